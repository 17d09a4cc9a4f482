/*
 * Ties the notice screen's views to fields of the target activity and sends taps on the header's
 * left and right views to the activity's onClick(View). unbind clears those fields and detaches
 * both listeners, and it may be called only once. The binding must be built after the layout is
 * set, because every lookup is required.
 */
package com.lorlano.smallstore.activity.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;

public class CXCompNoticeActivity_ViewBinding implements Unbinder {
  private CXCompNoticeActivity target;

  private View headLeftView;
  private View headRightView;

  @UiThread
  public CXCompNoticeActivity_ViewBinding(CXCompNoticeActivity target) {
    // Searches the whole window, so the activity's content view must already be set, or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CXCompNoticeActivity_ViewBinding(final CXCompNoticeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "field 'fanhui6' and method 'onClick'");
    target.fanhui6 = Utils.castView(view, R.id.header_left, "field 'fanhui6'", ImageView.class);
    // Kept only so unbind can remove this view's click listener later.
    headLeftView = view;
    // The debouncing listener drops repeat taps until the main thread has handled the first, so a
    // fast double tap reaches onClick once.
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
    // The notice text is an EditText, so the screen can edit it as well as show it.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CXCompNoticeActivity target = this.target;
    // A second unbind fails here instead of repeating silently; the target is dropped first so no
    // later call can reach the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fanhui6 = null;
    target.headTitleTv = null;
    target.headMsgTv = null;
    target.tvContent = null;

    // Listeners are removed because they hold the target activity, which would otherwise stay
    // reachable from these views.
    headLeftView.setOnClickListener(null);
    headLeftView = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
  }
}
