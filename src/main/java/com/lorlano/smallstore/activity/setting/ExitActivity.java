/*
 * Account-deletion screen: the delete button sends a request to "/user/delete" only after the
 * agreement checkbox is ticked. Replies arrive through OnUIRefresh, which is registered with Utils
 * in initViews and unregistered in onDestroy. A Message with what 0 whose Bundle names
 * "/user/delete" starts local cleanup: the token and all tables are deleted, the "userInfo"
 * preferences are cleared, LoginActivity opens in a fresh task, and both MainActivity and this
 * screen finish.
 */
package com.lorlano.smallstore.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.activity.login.ShowProcal;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.gyf.immersionbar.ImmersionBar;

public class ExitActivity extends BaseActivity implements OnUIRefresh {
	private TextView titleTv;
	private CheckBox agreeCb;
	private TextView protocalTv;
	private Button exitTv;

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_exit);
	}

	@Override
	protected void initViews() {
		// Pairs with unRegisterUIHandler in onDestroy; without it the server reply never reaches
		// onRefresh.
		Utils.registerUIHandler(this);
		ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
		titleTv = (TextView) findViewById(R.id.header_title);
		agreeCb = (CheckBox) findViewById(R.id.agree_cb);
		protocalTv = (TextView) findViewById(R.id.protocal);
		exitTv = (Button) findViewById(R.id.exit_tv);
	}

	@Override
	protected void initData() {
		titleTv.setText("宠信小店账号注销需知");
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The background only signals the checkbox state; the click handler checks isChecked again
		// before sending anything.
		agreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					exitTv.setBackgroundResource(R.mipmap.login_btn);
				} else {
					exitTv.setBackgroundResource(R.mipmap.login_btn_1);
				}
			}
		});

		protocalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ShowProcal with code 2; the about screen uses codes 0 and 1 for its two
				// links.
				ShowProcal.gotoActivity(ExitActivity.this, 2);
			}
		});

		exitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!agreeCb.isChecked()) {
					T.showShort(ExitActivity.this, "您还未同意《宠信账号注销需知》");
				} else {
					getDeleteUserInfo();
				}
			}
		});
	}

	private void getDeleteUserInfo() {

		MyUtils.postToServer(ExitActivity.this, null, null, "/user/delete");
	}

	@Override
	public void onRefresh(Object obj) {
		// Other object types and any what other than 0 are ignored.
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			if (msg.what == 0) {
				handleReturnObj((Bundle) msg.obj);
			}
		}
	}

	private void handleReturnObj(Bundle bundleTemp) {

		String apiName = bundleTemp.getString("apiName");
		bundleTemp.getString("apiContent");
		// Replies for any other api name leave the account and local data untouched.
		if (apiName.equals("/user/delete")) {
			T.showShort(ExitActivity.this, "注销账号成功！！！");
			DataManager.getInstance().deleteToken();
			DataManager.getInstance().deleteAlltable();
			SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			// commit writes synchronously, so the preferences are empty before the login screen
			// starts.
			editor.commit();

			Intent intent = new Intent();
			intent.setClass(ExitActivity.this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the existing task, so Back cannot return
			// to screens of the deleted account.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			// The main screen is finished as well, through the instance returned by
			// MainActivity.getInst().
			MainActivity.getInst().finish();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unRegisterUIHandler(this);
	}
}
