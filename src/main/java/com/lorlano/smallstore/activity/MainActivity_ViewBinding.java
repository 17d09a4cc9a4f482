/*
 * Binds MainActivity's view fields to views found by id, routes clicks from five views to
 * MainActivity.onClick, and undoes both in unbind. The one-argument constructor searches the
 * activity window's decor view, while the two-argument one accepts any root view. Every lookup
 * goes through a Utils.findRequired* call, which fails with a message naming the field or method
 * when the id is absent. unbind may run only once, since a second call throws
 * IllegalStateException.
 */
package com.lorlano.smallstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlano.smallstore.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * This field and the four below keep the five click views only so that unbind can detach their
   * listeners.
   */
  private View view2131296732;

  private View view2131296735;

  private View view2131296731;

  private View view2131296733;

  private View view2131296736;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searching the decor view covers the whole window, so this must run after the activity's
    // content is set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // A single local is reused for each click view in turn, and each one is copied into its own
    // field before the next lookup.
    View view;
    // The AsType lookups also check the view's class, so a layout whose id points at another
    // widget type fails here with the field name.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'textViewTitle'", TextView.class);
    target.avatarIv = Utils.findRequiredViewAsType(source, R.id.round_avater_iv, "field 'avatarIv'", ImageView.class);
    target.tvname = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvname'", TextView.class);
    target.personalCenterIv = Utils.findRequiredViewAsType(source, R.id.personal_center, "field 'personalCenterIv'", ImageView.class);
    target.couponCheck = Utils.findRequiredViewAsType(source, R.id.coupon_check, "field 'couponCheck'", LinearLayout.class);
    target.posterCheck = Utils.findRequiredViewAsType(source, R.id.poster_check, "field 'posterCheck'", LinearLayout.class);
    target.prizeCheck = Utils.findRequiredViewAsType(source, R.id.prize_check, "field 'prizeCheck'", LinearLayout.class);
    target.bargainCheck = Utils.findRequiredViewAsType(source, R.id.bargain_check, "field 'bargainCheck'", LinearLayout.class);
    target.hairRingCheck = Utils.findRequiredViewAsType(source, R.id.hair_ring_check, "field 'hairRingCheck'", LinearLayout.class);
    target.newBenefitsCheck = Utils.findRequiredViewAsType(source, R.id.new_benefits_ll, "field 'newBenefitsCheck'", LinearLayout.class);
    target.spikeCheck = Utils.findRequiredViewAsType(source, R.id.spike_check_ll, "field 'spikeCheck'", LinearLayout.class);
    target.turnoverLL = Utils.findRequiredViewAsType(source, R.id.turnover_ll, "field 'turnoverLL'", LinearLayout.class);
    target.orderLL = Utils.findRequiredViewAsType(source, R.id.order_LL, "field 'orderLL'", LinearLayout.class);
    target.orderAppLL = Utils.findRequiredViewAsType(source, R.id.order_member_LL, "field 'orderAppLL'", LinearLayout.class);
    target.memberLL = Utils.findRequiredViewAsType(source, R.id.member_dj, "field 'memberLL'", LinearLayout.class);
    target.coupCheck1LL = Utils.findRequiredViewAsType(source, R.id.coup_check1, "field 'coupCheck1LL'", LinearLayout.class);
    target.turnoverTv = Utils.findRequiredViewAsType(source, R.id.shop_turnover_tv, "field 'turnoverTv'", TextView.class);
    target.numberTv = Utils.findRequiredViewAsType(source, R.id.shop_num_tv, "field 'numberTv'", TextView.class);
    target.memberTv = Utils.findRequiredViewAsType(source, R.id.shop_member_tv, "field 'memberTv'", TextView.class);
    target.storeOrderLL = Utils.findRequiredViewAsType(source, R.id.store_order_ll, "field 'storeOrderLL'", LinearLayout.class);
    target.storeGroupLL = Utils.findRequiredViewAsType(source, R.id.store_group_ll, "field 'storeGroupLL'", LinearLayout.class);
    target.eCodeLL = Utils.findRequiredViewAsType(source, R.id.e_code_ll, "field 'eCodeLL'", LinearLayout.class);
    // The five views from here on get no field in MainActivity, only a click listener.
    view = Utils.findRequiredView(source, R.id.ll_baseinfo, "method 'onClick'");
    view2131296732 = view;
    // The debouncing listener drops a click that arrives before the previous one has finished, so
    // a quick double tap reaches onClick once. All five views call the same onClick, which must
    // tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_servitem, "method 'onClick'");
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_addr, "method 'onClick'");
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_companbbs, "method 'onClick'");
    view2131296733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sharecomp, "method 'onClick'");
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released, so the null check above rejects any later call.
    this.target = null;

    // Releasing every bound field leaves MainActivity holding no views after unbinding.
    target.textViewTitle = null;
    target.avatarIv = null;
    target.tvname = null;
    target.personalCenterIv = null;
    target.couponCheck = null;
    target.posterCheck = null;
    target.prizeCheck = null;
    target.bargainCheck = null;
    target.hairRingCheck = null;
    target.newBenefitsCheck = null;
    target.spikeCheck = null;
    target.turnoverLL = null;
    target.orderLL = null;
    target.orderAppLL = null;
    target.memberLL = null;
    target.coupCheck1LL = null;
    target.turnoverTv = null;
    target.numberTv = null;
    target.memberTv = null;
    target.storeOrderLL = null;
    target.storeGroupLL = null;
    target.eCodeLL = null;

    // Removing the listeners breaks the link from each view back to the activity through the
    // anonymous listener classes.
    view2131296732.setOnClickListener(null);
    view2131296732 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296733.setOnClickListener(null);
    view2131296733 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
  }
}
