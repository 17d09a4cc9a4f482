/*
 * Connects CXAddSerTypeAct's views to its fields, sends taps on its two buttons to its onClick,
 * and undoes all of this in unbind. The constructor looks up each view under the given root and
 * keeps the two button views, so that unbind can detach their listeners later. Unbind may run only
 * once per binding.
 */
package com.lorlano.smallstore.activity.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;

public class CXAddSerTypeAct_ViewBinding implements Unbinder {
  private CXAddSerTypeAct target;

  private View btnSureView;
  private View cancelBtnView;

  @UiThread
  public CXAddSerTypeAct_ViewBinding(CXAddSerTypeAct target) {
    // Without an explicit root the activity's decor view is searched, so the layout has to be set
    // before binding or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CXAddSerTypeAct_ViewBinding(final CXAddSerTypeAct target, View source) {
    this.target = target;

    View view;
    target.typeDes = Utils.findRequiredViewAsType(source, R.id.type_des, "field 'typeDes'", EditText.class);
    target.typePrice = Utils.findRequiredViewAsType(source, R.id.type_price, "field 'typePrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.btn_sure, "field 'btnSure'", LinearLayout.class);
    btnSureView = view;
    // The debouncing listener ignores a tap that lands before the main thread has re-enabled it,
    // so a fast double tap on confirm reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", LinearLayout.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CXAddSerTypeAct target = this.target;
    // A second unbind throws. The target is nulled first, which marks the bindings as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeDes = null;
    target.typePrice = null;
    target.btnSure = null;
    target.cancelBtn = null;

    // Removing the listeners means a tap after unbind cannot call onClick on an activity whose
    // fields are already null.
    btnSureView.setOnClickListener(null);
    btnSureView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
