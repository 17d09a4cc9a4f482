/*
 * A password reset screen: the user enters a mobile number, asks for a verification code, then
 * submits that code for checking. The code request is a Message with what 10001 carrying a
 * ValidateInfo of type "forgetpassword", sent to MainAction, and it starts a 60-second countdown
 * that locks the button. The code is posted to /user/confirmcode, and the reply comes back through
 * onRefresh because initViews registers the activity with RuntimeInfo.uiHandler. A result with
 * what 0 opens ChangePwdActivity for the same mobile. Registration is undone by the back button
 * and in onDestroy.
 */
package com.lorlano.smallstore.activity.login;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUIRefresh so server and MainAction results can be delivered to onRefresh on the UI
 * handler.
 */
public class ForgetActivity extends BaseActivity implements OnUIRefresh {

    private EditText validateEditor;
    private EditText mobileEditor;
    private EditText passwordEditor;
    private Button btnValidate;
    private TextView protocalView;





    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_forget);
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent_40f)     //顶部状态栏颜色
                .statusBarDarkFont(true, 0.2f)        //修改成暗色模式
                .init();
        View view = findViewById(R.id.register_mobile);
        // An alpha of 26 out of 255 leaves the field background at about 10% opacity.
        view.getBackground().setAlpha(26);
        // Registration must happen before any request is sent, or its reply has no listener to
        // reach.
        RuntimeInfo.uiHandler.register(this);
        validateEditor = findViewById(R.id.validatecode);
        mobileEditor = findViewById(R.id.mobile);
        passwordEditor = findViewById(R.id.password);
        btnValidate = findViewById(R.id.validate);
        validateEditor.getBackground().setAlpha(26);
        passwordEditor.getBackground().setAlpha(26);
    }

    @Override
    protected void initData() {
        ImageView left = findViewById(R.id.header_left);
        left.setImageResource(R.mipmap.back_head_w);
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters before finishing so the handler stops calling into a closing
                // activity.
                RuntimeInfo.uiHandler.unRegister(ForgetActivity.this);
                ForgetActivity.this.finish();
            }
        });

        // Runs for 60,000 ms with a tick every 1,000 ms. onTick shows whole seconds, so 59,400 ms
        // left shows as 59.
        final TimeCount time = new TimeCount(60000, 1000);

        btnValidate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String mobile = mobileEditor.getText().toString().trim();
                if (StringUtils.isEmpty(mobile)) {
                    Toast.makeText(RuntimeInfo.context, R.string.hint_mobile, Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for the full minute even if sending fails.
                    time.start();// 开始计时
                    ValidateInfo validate = new ValidateInfo();
                    validate.setMobile(mobile);
                    // The type string tells the receiver which flow the code is for.
                    validate.setType("forgetpassword");
                    Message msg = Message.obtain();
                    msg.what = 10001;
                    msg.obj = validate;
                    MainAction.getInstance().sendMessage(msg);
                }
            }
        });
        findViewById(R.id.reg_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 验证验证码是否正确
     */
    protected void checkCode(){
        // Only a non-blank code is posted; blank input just shows a toast.
        String code = validateEditor.getEditableText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            T.showShort(getApplicationContext(), "请填写验证码");
        }else{
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("code", code);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String apiString = "/user/confirmcode";
            // The sid parameter is the token stored in CachedData's ValidateInfo, so that object
            // must already be present when the user submits.
            String endString = "?sid=" + CachedData.getInstance().getValidateInfo().getToken();
            // Passes the activity as the listener, so the result arrives in onRefresh.
            MyUtils.postToServer(this, jsObj, apiString, endString,this);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.forgetPwd);
        ((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forget, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering a second time after the back button has no visible effect here.
        RuntimeInfo.uiHandler.unRegister(ForgetActivity.this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(Object obj) {
        // Assumes every delivered object is a Message.
        Message msg = (Message) obj;
        switch (msg.what) {
            case 10002:
                break;
            case 0:
                // The mobile is read from the field when the result arrives, so edits made after
                // requesting change what ChangePwdActivity receives.
                ChangePwdActivity.gotoActivity(this, mobileEditor.getText().toString().trim());
                finish();
                break;
            default:
                // Any code other than 0 or 10002 is treated as an error whose msg.obj is the
                // message text.
                String error = (String) msg.obj;
                Toast.makeText(RuntimeInfo.context, error, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Inner class, so its callbacks reach the activity's btnValidate directly.
     */
    class TimeCount extends CountDownTimer {// 参数为总时间,和计时的时间单位
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Once the countdown ends, the button is relabelled and can request a new code.
            btnValidate.setText("重获验证码");
            btnValidate.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabled on every tick, not just once, so the button stays locked for the whole
            // countdown.
            btnValidate.setClickable(false);
            btnValidate.setText("已发送 " + millisUntilFinished / 1000 + "秒");
        }
    }

}
