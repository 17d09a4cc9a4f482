/*
 * Binds a mobile number to the current profile with an SMS code, using BaseActivity's setup hooks.
 * Tapping the validate button sends a ValidateInfo of type "bind" to MainAction under message code
 * 10001 and starts a one-minute countdown that keeps the button unclickable. Tapping register
 * posts the entered code to /user/confirmcode, with the cached token as sid. Replies come back as
 * onRefresh messages through RuntimeInfo.uiHandler, so the activity registers there in initViews
 * and unregisters in onDestroy. A what-0 reply for /user/confirmcode marks the profile as checked,
 * stores it and closes the screen.
 */
package com.lorlano.smallstore.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity implements OnUIRefresh {

	private EditText mobileEditor;
	private EditText validateEditor;
	private EditText passwordEditor;
	private Button btnValidate;
	private TextView protocalView;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bind_mobile);
	}
	@Override
	protected void initViews() {
		findViewById(R.id.register_mobile);
		// Registering lets onRefresh receive request results; onDestroy undoes it so a destroyed
		// activity gets no more callbacks.
		RuntimeInfo.uiHandler.register(this);
		validateEditor = (EditText) findViewById(R.id.validatecode);
		mobileEditor = (EditText)findViewById(R.id.mobile);
		passwordEditor = (EditText)findViewById(R.id.password);
		btnValidate = (Button)findViewById(R.id.validate);
	}
	@Override
	protected void initData() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText("绑定手机");
		TextView backTv = (TextView) findViewById(R.id.header_right);
		backTv.setText("返回");
		findViewById(R.id.header_right).setVisibility(View.VISIBLE);
		findViewById(R.id.header_left).setVisibility(View.GONE);
	}
	@Override
	protected void initListeners() {



		findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right header item acts as back: it opens LoginActivity and closes this
				// screen.
				startActivity(new Intent(BindMobileActivity.this, LoginActivity.class));
				finish();
			}
		});

		
		// 60000 ms in total with a 1000 ms tick gives a one-minute lock before resending; this
		// single timer is reused on every validate click.
		TimeCount time = new TimeCount(60000, 1000);
		
		btnValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileEditor.getText().toString().trim();
				// An empty number shows the hint toast and sends nothing, so the countdown does
				// not start.
				if(StringUtils.isEmpty(mobile)) {
					Toast.makeText(RuntimeInfo.context, 
							R.string.hint_mobile, Toast.LENGTH_SHORT).show();
				} else {
					time.start();
					ValidateInfo validateInfo = new ValidateInfo();
					validateInfo.setMobile(mobile);
					validateInfo.setType("bind");
					Message msg = Message.obtain();
					msg.what = 10001;
					msg.obj = validateInfo;
					MainAction.getInstance().sendMessage(msg);
					
				}
			}
		});
		 findViewById(R.id.reg_register).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				checkCode();
			 }
		 });


	}
	protected void checkCode() {
		// Because the text is trimmed, a code made only of spaces counts as empty and is rejected
		// before any request.
		String code = validateEditor.getEditableText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			com.lorlano.smallstore.utils.T.showShort(getApplicationContext(), "请填写验证码");
			return;
		}
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("code", code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String apiString = "/user/confirmcode";
		// getValidateInfo() must return a non-null object here, or the getToken call fails before
		// anything is posted.
		String endString = "?sid="+
				CachedData.getInstance().getValidateInfo().getToken();
		// The activity is passed as the OnUIRefresh target, and handleReturnObj later recognises
		// the reply by this same api path.
		MyUtils.postToServer(this, jsObj, apiString, endString, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forget, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		RuntimeInfo.uiHandler.unRegister(this);
		super.onDestroy();
	} 
	@Override
	public void onRefresh(Object obj) {
		Message msg = (Message)obj;
		// Only two codes act: 10003 shows an error toast, and 0 carries a Bundle that describes a
		// finished request. Codes 10001 and 10002 do nothing here.
		switch (msg.what) {
		case 10001:
			
			break;
		case 10002:
			
			break;
		case 10003:

			com.lorlano.smallstore.utils.T.showShort(getApplicationContext(), "出现错误,请查证手机号和验证码");
			break;
		case 0:
			Bundle bundleTemp=(Bundle)msg.obj;
			handleReturnObj(bundleTemp);

			break;

		default:
			break;
		}
	}
	void handleReturnObj(Bundle bundleTemp) {
		String apiName=bundleTemp.getString("apiName");
		bundleTemp.getString("apiContent");
		// Only a reply for the confirmcode path counts as success; any other api name leaves the
		// screen open.
		if (apiName.equals("/user/confirmcode")) {
			Profile profile = DataManager.getInstance().getProfile();
			// The checked value 1 is written, saved through DataManager and set as the current
			// profile before the toast and finish.
			profile.setChecked(1);
			DataManager.getInstance().saveProfile(profile);
			DataManager.getInstance().setProfile(profile);
			com.lorlano.smallstore.utils.T.showShort(getApplicationContext(), "绑定成功");
			finish();
		}

	}
	/**
	 * Countdown shown on btnValidate. Each tick disables the button and shows the whole seconds
	 * left; onFinish restores a resend label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btnValidate.setText("重获验证码");
			btnValidate.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btnValidate.setClickable(false);
			// Integer division floors the remaining time, so 45300 ms left shows 45.
			btnValidate.setText("已发送 " + millisUntilFinished / 1000 + "秒");
		}
	}
}
