/*
 * Runs the sign-up screen. The validate button sends the mobile number with code 10001 and starts
 * a 60-second countdown that blocks repeat requests. The register button checks the mobile number,
 * password length, code and agreement box in turn, then sends an Account with code 10004 and
 * disables itself. Replies reach onRefresh, which re-enables the button, toasts any String
 * payload, and on 10005 moves on to ProfileGuideActivity. The activity registers with
 * RuntimeInfo.uiHandler in initViews and unregisters on the back arrow, on 10005 and in onDestroy.
 */
package com.lorlano.smallstore.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.setting.ProfileGuideActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.Utils;
import com.gyf.immersionbar.ImmersionBar;

public class RegisterActivity extends BaseActivity implements OnUIRefresh {


    private EditText mobileEditor;
    private EditText passwordEditor;
    private EditText validateEditor;
    private Button regBtn;
    private Button btnValidate;

    private TextView protocalView;

    private TextView userAgreementTv;//用户协议
    private TextView privacyPolicyTv;//隐私政策

    private CheckBox agreeCb;


    @Override
    protected void setContentView() {
        setContentView(R.layout.register);
    }

    @Override
    protected void initViews() {

        //透明状态栏
        ImmersionBar.with(this)
          .statusBarColor(R.color.transparent_40f)
          .statusBarDarkFont(true, 0.2f)
          .init();

        View registerMobile = findViewById(R.id.register_mobile);
        registerMobile.getBackground().setAlpha(26);

        // Registered here, before any listener can send a request, so replies to 10001 and 10004
        // reach onRefresh.
        RuntimeInfo.uiHandler.register(this);
        validateEditor = (EditText) findViewById(R.id.validatecode);
        mobileEditor = (EditText) findViewById(R.id.mobile);
        passwordEditor = (EditText) findViewById(R.id.password);
        btnValidate = (Button) findViewById(R.id.validate);
        protocalView = (TextView) findViewById(R.id.protocal);
        userAgreementTv = (TextView) findViewById(R.id.user_agreement_tv);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy_policy_tv);
        agreeCb = (CheckBox) findViewById(R.id.agree_cb);


        // Same 26/255 alpha as the container, about 10% opaque.
        validateEditor.getBackground().setAlpha(26);
        passwordEditor.getBackground().setAlpha(26);

    }

    @Override
    protected void initData() {
        ((ImageView)findViewById(R.id.header_left)).setImageResource(R.mipmap.back_head_w);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuntimeInfo.uiHandler.unRegister(RegisterActivity.this);
                finish();
            }
        });

        // One timer is shared by every click: 60000 ms in total with a tick every 1000 ms.
        final TimeCount time = new TimeCount(60000, 1000);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String mobile = mobileEditor.getText().toString();
                // Only emptiness is checked here; the number's format is not.
                if (StringUtils.isEmpty(mobile)) {
                    Toast.makeText(RuntimeInfo.context, R.string.hint_mobile,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request is sent and does not wait for a
                    // reply.
                    time.start();
                    ValidateInfo validateInfo = new ValidateInfo();
                    validateInfo.setMobile(mobile);
                    Message msg = Message.obtain();
                    msg.what = 10001;
                    msg.obj = validateInfo;
                    MainAction.getInstance().sendMessage(msg);
                }
            }
        });

        regBtn = (Button) findViewById(R.id.reg_register);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(mobileEditor.getText().toString())) {
                    Toast.makeText(RuntimeInfo.context, R.string.hint_mobile, Toast.LENGTH_SHORT).show();
                } else {
                    // Length is checked on the trimmed text: "  ab12  " trims to 5 characters and
                    // is rejected, while "abc123" (6) passes; the Account below gets the untrimmed
                    // text.
                    String password = passwordEditor.getText().toString().trim();
                    if (password.length() > 16 || password.length() < 6) {
                        Toast.makeText(RuntimeInfo.context, R.string.hint_pwd_wrong, Toast.LENGTH_SHORT).show();
                    }else if (StringUtils.isEmpty(validateEditor.getText().toString())) {
                        Toast.makeText(RuntimeInfo.context, R.string.validate_code, Toast.LENGTH_SHORT).show();
                    } else  if (!agreeCb.isChecked()) {
                        Toast.makeText(RuntimeInfo.context, R.string.is_agree, Toast.LENGTH_SHORT).show();
                    }else {
                        // Stays disabled until onRefresh receives any reply, so a second tap
                        // cannot send a duplicate 10004.
                        regBtn.setClickable(false);
                        Account account = new Account();
                        account.setUsername(mobileEditor.getText().toString());
                        account.setPassword(passwordEditor.getText().toString());
                        account.setPlatform("android");
                        account.setSystemversion(RuntimeInfo.sysVersion);
                        account.setVersion("1.0.0");
                        account.setCode(validateEditor.getText().toString().trim());

                        Message msg = Message.obtain();
                        msg.what = 10004;
                        msg.obj = account;
                        MainAction.getInstance().sendMessage(msg);
                    }
                }
            }
        });

        userAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 makes ShowProcal load the user agreement, and type 1 the privacy policy.
                ShowProcal.gotoActivity(RegisterActivity.this,0);
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProcal.gotoActivity(RegisterActivity.this,1);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.register);
        ((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here also covers leaving by the system back key, which skips the
        // header_left listener.
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(Object obj) {
        // Re-enabled on every reply, including those to the verification-code request.
        regBtn.setClickable(true);
        Message msg = (Message) obj;
        int what = msg.what;
        // 10002 produces no UI; any other code shows a String payload as a toast, and 10005 also
        // opens ProfileGuideActivity and closes this screen.
        if (what != 10002) {
            if (what == 10005) {
                RuntimeInfo.uiHandler.unRegister(this);
                startActivity(new Intent(RuntimeInfo.context, ProfileGuideActivity.class));
                finish();
            }
            if(msg.obj instanceof String){
                Toast.makeText(RuntimeInfo.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Inner class so it can change btnValidate directly; it turns the button back on only when the
     * full minute has run.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnValidate.setText("重获验证码");
            btnValidate.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnValidate.setClickable(false);
            // Integer division drops the fraction: 45500 ms left shows "已发送 45秒".
            btnValidate.setText("已发送 " + millisUntilFinished / 1000+"秒");
        }
    }


    private final String UrlString = "http://www.baidu.com";


}
