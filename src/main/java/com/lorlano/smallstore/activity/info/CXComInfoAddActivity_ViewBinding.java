/*
 * Binds the activity's fields to their views and routes both header views' clicks to the
 * activity's onClick. The constructor must run before the fields are used, and unbind undoes it.
 * Clicks pass through DebouncingOnClickListener before they reach onClick.
 */
package com.lorlano.smallstore.activity.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;

public class CXComInfoAddActivity_ViewBinding implements Unbinder {
  private CXComInfoAddActivity target;

  private View headLeftView;
  private View headRightView;

  @UiThread
  public CXComInfoAddActivity_ViewBinding(CXComInfoAddActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CXComInfoAddActivity_ViewBinding(final CXComInfoAddActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout, and the description text is used in that
    // error message.
    view = Utils.findRequiredView(source, R.id.header_left, "field 'fanhui6' and method 'onClick'");
    target.fanhui6 = Utils.castView(view, R.id.header_left, "field 'fanhui6'", ImageView.class);
    // Kept so that unbind can detach the click listener.
    headLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headTitleTv = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_right, "field 'headMsgTv' and method 'onClick'");
    target.headMsgTv = Utils.castView(view, R.id.header_right, "field 'headMsgTv'", TextView.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", EditText.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", EditText.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", EditText.class);
    target.tvAddr = Utils.findRequiredViewAsType(source, R.id.tv_addr, "field 'tvAddr'", EditText.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", EditText.class);
    target.bg_rl = Utils.findRequiredViewAsType(source, R.id.bg_rl, "field 'bg_rl'", RelativeLayout.class);
    target.bg_iv = Utils.findRequiredViewAsType(source, R.id.bg_iv, "field 'bg_iv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CXComInfoAddActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fanhui6 = null;
    target.headTitleTv = null;
    target.headMsgTv = null;
    target.tvName = null;
    target.tvTel = null;
    target.tvTime = null;
    target.tvAddr = null;
    target.tvContent = null;
    target.bg_rl = null;
    target.bg_iv = null;

    // Detaching the listeners stops them from calling into the released activity.
    headLeftView.setOnClickListener(null);
    headLeftView = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
  }
}
