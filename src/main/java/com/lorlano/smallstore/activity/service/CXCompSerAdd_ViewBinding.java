/*
 * Ties the service-add screen's views to fields of the target activity. A tap on the header's left
 * view goes to onClick(View), and a tap on the right one goes to the no-argument onClick. unbind
 * clears the four fields and both listeners once. The binding must be built after the layout is
 * set, because each lookup is required.
 */
package com.lorlano.smallstore.activity.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.view.noscrollview.NoScrollListView;

public class CXCompSerAdd_ViewBinding implements Unbinder {
  private CXCompSerAdd target;

  private View headLeftView;
  private View headRightView;

  @UiThread
  public CXCompSerAdd_ViewBinding(CXCompSerAdd target) {
    // Searches the window's decor view, so setContentView must already have run, or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CXCompSerAdd_ViewBinding(final CXCompSerAdd target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.header_left, "field 'backBtn'", ImageView.class);
    // Kept only so unbind can remove this view's click listener.
    headLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headTitleTv = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_right, "field 'save' and method 'onClick'");
    target.save = Utils.castView(view, R.id.header_right, "field 'save'", TextView.class);
    headRightView = view;
    // onClick() here is the no-argument overload, which saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The list view type must match the layout's view, or the typed lookup fails.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", NoScrollListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CXCompSerAdd target = this.target;
    // A second unbind fails here; the target is nulled before anything else so later calls cannot
    // reach the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.headTitleTv = null;
    target.save = null;
    target.listview = null;

    // Detaching the listeners drops their references to the target activity.
    headLeftView.setOnClickListener(null);
    headLeftView = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
  }
}
