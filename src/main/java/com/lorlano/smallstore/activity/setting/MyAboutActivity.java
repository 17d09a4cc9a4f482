/*
 * Static about screen: the header back button closes it, and two text links open ShowProcal with
 * codes 0 and 1. It loads no data and has no result.
 */
package com.lorlano.smallstore.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.login.ShowProcal;

public class MyAboutActivity extends BaseActivity{
	private ImageView mHeaderLeft;
	private TextView headTitleTv;
	private TextView headMsgTv;
	private TextView userAgreementTv,privacyPolicyTv;
	private TextView protocalView;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_about);
	}
	
	@Override
	protected void initViews() {
		mHeaderLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
		userAgreementTv=(TextView) findViewById(R.id.user_agreement_tv);
		privacyPolicyTv=(TextView) findViewById(R.id.privacy_policy_tv);
        headTitleTv.setText("关于宠信小店");
        // The right header text is set, but this screen attaches no listener to it.
        headMsgTv.setText("保存");
	} 

	@Override
	protected void initData() {
    }

	@Override
	protected void initListeners() {
		mHeaderLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		userAgreementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 0 is used for the user-agreement link and code 1 for the privacy-policy
				// link below.
				ShowProcal.gotoActivity(MyAboutActivity.this, 0);
			}
		});
		privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowProcal.gotoActivity(MyAboutActivity.this, 1);
			}
		});

	}
}
