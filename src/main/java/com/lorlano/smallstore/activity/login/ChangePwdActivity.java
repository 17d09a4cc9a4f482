/*
 * Sets a new password for the mobile number passed in by gotoActivity. The two input fields must
 * hold the same text, 6 to 16 characters long. That text with a fixed suffix appended goes through
 * StringUtils.getMD5Str and is posted with the cached token and the mobile to
 * /user/chanagepassword. The reply arrives through RuntimeInfo.uiHandler in onRefresh. On success
 * the stored token is deleted, the MainActivity and SettingActivity instances are finished, and
 * LoginActivity is opened.
 */
package com.lorlano.smallstore.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.setting.SettingActivity;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity implements OnUIRefresh {

	private EditText mobileEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

        View view = findViewById(R.id.register_mobile);
        // setAlpha takes 0 to 255, so 26 leaves both field backgrounds about 10% opaque.
        view.getBackground().setAlpha(26);
        View view_con = findViewById(R.id.register_mobile_con);
        view_con.getBackground().setAlpha(26);
        ((ImageView)findViewById(R.id.header_left)).setImageResource(R.mipmap.back_head_w);
        ((TextView)findViewById(R.id.header_title)).setText(R.string.forgetPwd);
        ((TextView)findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.white));
		RuntimeInfo.uiHandler.register(this);
		mobileEditor = (EditText)findViewById(R.id.mobile);
		findViewById(R.id.reg_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwd();
			}
		});

        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops onRefresh deliveries before the screen closes through the left header.
				RuntimeInfo.uiHandler.unRegister(ChangePwdActivity.this);
				ChangePwdActivity.this.finish();
			}
		});
		
	}


	protected void changePwd() {
		String password = mobileEditor.getText().toString().trim();
		// Length is counted after trimming, and 6 to 16 characters inclusive pass: "abc12" (5) is
		// rejected and "abc123" (6) is accepted.
		if (password.length() > 16 || password.length() < 6 ) {
			T.showShort(getApplicationContext(), "密码长度请限制在6到16位之间");
		} else {
			String passwordAgain = ((EditText)findViewById(R.id.mobile_con)).getText().toString().trim();
			// The confirmation field is trimmed the same way, so spaces at either end don't cause
			// a mismatch.
			if (!password.equals(passwordAgain)) {
				T.showShort(getApplicationContext(), "两次密码不一样，请确认");
			} else {
				String mobileString = getIntent().getStringExtra("mobile");
				String salt = "gsdef";
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("token", CachedData.getInstance().getValidateInfo().getToken());
					// The JSON carries the getMD5Str result of the password plus the fixed suffix,
					// not the typed text.
					jsObj.put("password", StringUtils.getMD5Str(password + salt)); 
					jsObj.put("mobile", mobileString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Here the api path is the fourth argument, and it must match the string that
				// handleReturnObj checks.
				MyUtils.postToServer(this, jsObj, null, "/user/chanagepassword");
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.change_pwd, menu);
		return true;
	}
	@Override
	protected void onResume() {
		// onResume runs after onCreate, so this title replaces the forgetPwd title set there each
		// time the screen is shown.
		super.onResume();
		((TextView)findViewById(R.id.header_title)).setText(R.string.change_pwd);
	}

	@Override
	public void onRefresh(Object obj) {
		// Objects that are not Messages, and any code other than 0, are ignored.
		if (obj != null && obj instanceof Message) {
			switch (((Message)obj).what) {
			case 0:
				handleReturnObj((Bundle)((Message)obj).obj);
				break;

			default:
				break;
			}
		}
	}
	
	void handleReturnObj(Bundle bundleTemp) {
		String apiName=bundleTemp.getString("apiName");
		bundleTemp.getString("apiContent");
		if (apiName.equals("/user/chanagepassword") ) {
			T.showShort(getApplicationContext(), "修改成功，请登陆");
			// Deleting the token and finishing the MainActivity and SettingActivity instances
			// forces a new login. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
			// LoginActivity in the task.
			DataManager.getInstance().deleteToken();
			MainActivity.getInst().finish();
			SettingActivity.getInst().finish();
			Intent intent = new Intent();
			intent.setClass(this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Callers use this so that the "mobile" extra read in changePwd is present in the intent.
	 */
	public static void gotoActivity(Activity con, String mobile) {
		Intent intent = new Intent(con, ChangePwdActivity.class);
		intent.putExtra("mobile", mobile);
		con.startActivity(intent);
	}
}
