/*
 * Settings screen that shows and toggles the message-notification flag stored in the account,
 * routes the password row by login platform and bind state, and signs the user out. initViews
 * registers the live instance in the static inst and looks up the rows. initData reads the account
 * to set the push switch and runs checkUserPlatForm, and onResume runs checkUserPlatForm again so
 * the row follows later changes. Sign-out wipes the token, all tables, the WEIXIN authorization
 * and the userInfo preferences before restarting at LoginActivity in a fresh task.
 */
package com.lorlano.smallstore.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.login.BindMobileNewActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.CXLogUtil;
import com.lorlano.smallstore.utils.T;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private View backView;
	/**
	 * 修改密码
	 */
	private View modifyPwdLayout;
	private View exitLayout;
	@Override
	protected void setContentView() {
		setContentView(R.layout.setting);
	}
	/**
	 * 消息通知
	 */
	private View pushMsgLayout;
	/**
	 * 意见反馈
	 */
	private View feedbackLayout;
	/**
	 * 关于
	 */
	private View aboutLayout;
	
	/**
	 * 推送开关
	 */
	private ImageView pushOnOffView;

	/**
	 * Mirrors the account's msgNotify: true when it is 0, false for any other value; set in
	 * initData and flipped on each toggle.
	 */
	private boolean isPushOn = true;
	private TextView versionTv;

	/**
	 * Holds the running activity from initViews until onDestroy so other screens can reach it
	 * through getInst.
	 */
	static SettingActivity inst;
	/**
	 * Returns the instance registered by initViews; when none is registered it constructs one
	 * directly.
	 */
	public static SettingActivity getInst(){
		if (inst == null) {
			inst = new SettingActivity();
		}
		return inst;
	}

	/**
	 * Passed to deleteOauth at sign-out; only onComplete and onCancel act, logging the returned
	 * data or the action code, and showing a toast on cancel.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		/**
		 * @desc 授权开始的回调
		 * @param platform 平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * @desc 授权成功的回调
		 * @param platform 平台名称
		 * @param action 行为序号
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if (action == 2 && data != null) {
				StringBuilder sbuilder = new StringBuilder();
				Set<String> keys = data.keySet();
				CXLogUtil.i(data.toString());
			} else {
				CXLogUtil.e("Login 发生错误：" + action);
			}

		}
		/**
		 * @desc 授权失败的回调
		 * @param platform 平台名称
		 * @param action 行为序号
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform 平台名称
		 * @param action 行为序号
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText( SettingActivity.this,"取消登录", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onDestroy() {
		// Dropping the static reference here keeps the destroyed activity from staying reachable
		// through getInst.
		this.inst = null;//清空
		super.onDestroy();

	}

	@Override
	protected void initViews() {
		inst = this;
		initFindView();
	}

	/**
	 * The account read in initData; the push toggle edits and saves this same object, so initData
	 * must have run before any toggle click.
	 */
	Account accountTemp;
	@Override
	protected void initData() {
		initSetListen();
		// 消息开关状态
		accountTemp = DataManager.getInstance().getAccount();
		// msgNotify 0 means notifications on, shown with push_on; any other value shows push_off.
		// Relies on initFindView having already set pushOnOffView.
		if (accountTemp.getMsgNotify()==0) {
			isPushOn=true;
			pushOnOffView.setImageResource(R.mipmap.push_on);
		}else {
			isPushOn=false;
			pushOnOffView.setImageResource(R.mipmap.push_off);
		}

		checkUserPlatForm();
	}

	@Override
	protected void initListeners() {
		// 显示版本号
		versionTv = (TextView) findViewById(R.id.version_tv);
		// For a versionName of 1.2 this shows 当前版本：V 1.2.
		versionTv.setText("当前版本：V " +getVersionName());
	}
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			// Flag 0 requests only the basic package fields, which include versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	/**
	 * Replaces the password row's click handling set in initFindView: android-platform accounts
	 * open ModifyPwdActivity, while other accounts see the row relabelled as phone binding and
	 * open BindMobileNewActivity unless the profile's checked flag is 1.
	 */
	private void checkUserPlatForm() {
		Account account = DataManager.getInstance().getAccount();

		if (account.getPlatform() != null && account.getPlatform().equals("android")) {
			modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingActivity.this, ModifyPwdActivity.class));
				}
			});
		} else {
			TextView passwordTv = (TextView) findViewById(R.id.set_password);
			ImageView pwdIv = (ImageView) findViewById(R.id.modify_pwd_logo);
			passwordTv.setText("绑定手机");
			pwdIv.setImageResource(R.mipmap.bind_ph_icon);
			Profile profile = DataManager.getInstance().getProfile();
			// With checked 1 the arrow gives way to the bound label and the listener from
			// initFindView stays in place, so a tap still reaches NoForgetActivity through
			// onClick.
			if (profile.getChecked()==1) {
				findViewById(R.id.arrow).setVisibility(View.GONE);
				findViewById(R.id.bind_tv).setVisibility(View.VISIBLE);
			}else {
				modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(SettingActivity.this, BindMobileNewActivity.class));
					}
				});
			}

		}
	}


	private void initSetListen() {
		findViewById(R.id.quit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Local credentials and cached tables are removed before navigating, so
						// LoginActivity starts with no stored session.
						DataManager.getInstance().deleteToken();
						DataManager.getInstance().deleteAlltable();
						// Revokes the WEIXIN authorization; the outcome arrives at authListener.
						UMShareAPI.get(SettingActivity.this).deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
						SharedPreferences userSp = getSharedPreferences("userInfo",MODE_PRIVATE);
						SharedPreferences.Editor editor = userSp.edit();
						editor.clear();
						// commit writes synchronously, so the cleared userInfo file is on disk
						// before this activity and MainActivity are finished.
						editor.commit(); 
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this,
								LoginActivity.class);
						// NEW_TASK with CLEAR_TASK drops every activity in the app's task, so Back
						// from the login screen cannot return to a signed-in page.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						// Also finishes the main screen through its static instance.
						MainActivity.getInst().finish();//关闭登录前activity
						finish();
					}
				});
		findViewById(R.id.update_version_rll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No update check runs; this row always reports the app as current.
				T.showShort(SettingActivity.this,"当前已经是最新版本了");
			}
		});
	}

	/**
	 * 初始化控件
	 */
	void initFindView() {
		backView = findViewById(R.id.header_left);

		modifyPwdLayout = findViewById(R.id.modify_pwd_layout);
		pushMsgLayout = findViewById(R.id.push_msg_layout);
		feedbackLayout = findViewById(R.id.feedback_layout);
		aboutLayout = findViewById(R.id.about_layout);
		exitLayout = findViewById(R.id.exit_layout);
		// 消息推送开关
		pushOnOffView = (ImageView) findViewById(R.id.push);
		
		// Every row, including the password row, starts with this activity as its listener;
		// checkUserPlatForm may later replace the password row's listener.
		pushOnOffView.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		pushMsgLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText( getResources().getString(
				R.string.setting));
		// Re-reads account and profile on each resume, so the password row follows a platform or
		// bind change made on another screen.
		checkUserPlatForm();
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == modifyPwdLayout) {
			// 密码管理
			startActivity(new Intent(getApplicationContext(),
					NoForgetActivity.class));
		} else if (v == feedbackLayout) {
			// 意见反馈
			startActivity(new Intent(getApplicationContext(),
					MyBackActivity.class));
		} else if (v == aboutLayout) {
			// 关于我们
			startActivity(new Intent(getApplicationContext(),
					MyAboutActivity.class));
		} else if (v == exitLayout) {
			startActivity(new Intent(getApplicationContext(),
					ExitActivity.class));
		} else if (v == pushOnOffView) {
			// Writes the opposite state before flipping the flag: on becomes msgNotify 1 with
			// push_off, off becomes msgNotify 0 with push_on, and saveAccount persists the
			// accountTemp read in initData.
			if (isPushOn) {
				accountTemp.setMsgNotify(1);
				DataManager.getInstance().saveAccount(accountTemp);
				pushOnOffView.setImageResource(R.mipmap.push_off);
			} else {
				accountTemp.setMsgNotify(0);
				DataManager.getInstance().saveAccount(accountTemp);
				pushOnOffView.setImageResource(R.mipmap.push_on);
			}
			isPushOn = !isPushOn;
		} 
	}

	
}
