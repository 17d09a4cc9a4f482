/*
 * Ties the new-service-item screen's views to fields of the target activity. Only the header's
 * left view gets a click listener, and it calls the no-argument onClick. The right header view is
 * bound only as a text field and never receives taps. unbind clears the four fields and the one
 * listener, once.
 */
package com.lorlano.smallstore.activity.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;

public class CXCompSerNewItem_ViewBinding implements Unbinder {
  private CXCompSerNewItem target;

  private View headLeftView;

  @UiThread
  public CXCompSerNewItem_ViewBinding(CXCompSerNewItem target) {
    // Searches the window's decor view, so the layout must already be set, or the required lookups
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CXCompSerNewItem_ViewBinding(final CXCompSerNewItem target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "field 'fanhui6' and method 'onClick'");
    target.fanhui6 = Utils.castView(view, R.id.header_left, "field 'fanhui6'", ImageView.class);
    headLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is not passed on, since the target's handler takes no argument.
        target.onClick();
      }
    });
    target.headMsgTv = Utils.findRequiredViewAsType(source, R.id.header_right, "field 'headMsgTv'", TextView.class);
    target.headTitleTv = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headTitleTv'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CXCompSerNewItem target = this.target;
    // A second unbind fails here rather than repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fanhui6 = null;
    target.headMsgTv = null;
    target.headTitleTv = null;
    target.listview = null;

    // Only the left view had a listener, so it is the only one detached.
    headLeftView.setOnClickListener(null);
    headLeftView = null;
  }
}
