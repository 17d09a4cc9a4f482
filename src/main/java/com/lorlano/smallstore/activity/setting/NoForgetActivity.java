/*
 * Forgot-password verification screen. Tapping the validate button with a non-empty mobile starts
 * a 60-second countdown and sends message 10001 to MainAction, carrying a ValidateInfo with the
 * mobile and type "forgetpassword". The register button runs checkCode, which posts the typed code
 * to "/user/confirmcode" with "?sid=" plus the token from CachedData's ValidateInfo. Replies reach
 * onRefresh through RuntimeInfo.uiHandler, which is registered in initViews and unregistered on
 * the back button and in onDestroy. A reply with what 0 opens ChangePwdActivity for the mobile and
 * closes this screen, 10002 is ignored, and any other code shows msg.obj as a toast.
 */
package com.lorlano.smallstore.activity.setting;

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
import com.lorlano.smallstore.activity.login.ChangePwdActivity;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoForgetActivity extends BaseActivity implements
        OnUIRefresh {
	private TextView protocalView;
    /**
     * Code, mobile and password inputs; this screen reads only the first two.
     */
    private EditText validateEditor,mobileEditor,passwordEditor;
    private Button btnValidate;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_forget);
    }

	@Override
	protected void initViews() {
        View registerMobile = findViewById(R.id.register_mobile);
        // 26 of 255 leaves the background at roughly 10% opacity.
        registerMobile.getBackground().setAlpha(26);// 0~255透明度值
        
        // Pairs with the unRegister calls in the back handler and in onDestroy.
        RuntimeInfo.uiHandler.register(this);
        validateEditor = (EditText) findViewById(R.id.validatecode);
        mobileEditor = (EditText) findViewById(R.id.mobile);
        passwordEditor = (EditText) findViewById(R.id.password);
        btnValidate = (Button) findViewById(R.id.validate);
        
        validateEditor.getBackground().setAlpha(26);// 0~255透明度值
        passwordEditor.getBackground().setAlpha(26);// 0~255透明度值
    }

	@Override
	protected void initData() {
		
		// A single timer with 60000 ms total and 1000 ms ticks gives about 60 label updates; it is
		// created once and reused on every tap.
		final TimeCount time = new TimeCount(60000, 1000);

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String mobile = mobileEditor.getText().toString().trim();
            	if(StringUtils.isEmpty(mobile)){
                    Toast.makeText(RuntimeInfo.context, R.string.hint_mobile, Toast.LENGTH_SHORT).show();
            	}else{
            		// The countdown starts before the request is sent, so it runs whatever the
            		// server answers.
            		time.start();
                	ValidateInfo validateInfo = new ValidateInfo();
                    validateInfo.setMobile(mobile);
                    validateInfo.setType("forgetpassword");
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    // request a verification code
                    msg.what = 10001;
                    msg.obj = validateInfo;
                    MainAction.getInstance().sendMessage(msg);
            	}
 
            }
        });
	}

	@Override
	protected void initListeners() {

        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuntimeInfo.uiHandler.unRegister(NoForgetActivity.this);
                finish();
            }
        });

		findViewById(R.id.reg_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        checkCode();
			}
		});

	}

	/**
	 * 验证码确认
	 */
	protected void checkCode() {
        String code = validateEditor.getEditableText().toString().trim();
        // An empty code stops here, so no request is sent.
        if(TextUtils.isEmpty(code)){
        	T.showShort(getApplicationContext(), "请填写验证码");
        	return;
        }
    
        JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("code", code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String apiString = "/user/confirmcode";
		// The session token travels as a query string appended after the path.
		String endString = "?sid="
				+ CachedData.getInstance().getValidateInfo().getToken();

        // The path and the sid suffix are passed separately; this activity receives the reply.
        MyUtils.postToServer(this, jsObj, apiString, endString,this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.header_title)).setText(R.string.change_pwd);
		((Button)findViewById(R.id.reg_register)).setText(R.string.change_pwd);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
        // Every callback is treated as a Message; its what value selects the branch.
        Message msg = (Message) obj;
        switch (msg.what) {
        // 10002 produces no toast, unlike the default branch.
        case 10002:
        	break;
        case 0:
        	//if verify successfully
        	ChangePwdActivity.gotoActivity(this, mobileEditor.getText().toString().trim());
        	finish();
        	break;
        default:
            // For any other code, msg.obj is expected to hold the text to display.
            Toast.makeText(RuntimeInfo.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
            break;
        }
    }
    
    
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnValidate.setText("重获验证码");
			// Makes the button usable again so a new code can be requested.
			btnValidate.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is made unclickable on each tick, so the shared timer cannot be restarted
			// until onFinish runs.
			btnValidate.setClickable(false);
			// Integer division truncates, so 45300 ms remaining is shown as 45 seconds.
			btnValidate.setText("已发送 " + millisUntilFinished / 1000+"秒");
		}
	}
}
