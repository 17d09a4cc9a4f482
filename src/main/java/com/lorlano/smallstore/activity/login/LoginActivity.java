/*
 * Entry login screen offering phone sign-in, which opens LoginSignActivity, or third-party sign-in
 * through UMShareAPI on the WEIXIN platform. On first use the "isLogin" preference defaults to
 * true, so an agreement dialog is shown. Agreeing calls requestAll, which passes through
 * TimPermissionAspect, and its body, requestAllBody, stores false so the dialog is skipped later.
 * A successful authorization posts the profile data to /user/thirdlogin. The reply reaches
 * onRefresh, and handleReturnObj saves the account, token, profile and user before opening
 * BindMobileActivity or MainActivity.
 */
package com.lorlano.smallstore.activity.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.LoginResultInfos;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.CXLogUtil;
import com.lorlano.smallstore.utils.SystemUtil;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnUIRefresh {

    private RelativeLayout loginBg;
    private CheckBox agreeCb;
    private TextView protocalView;

    /**
     * Name of the preferences file that handleReturnObj fills with the signed-in user's nickname,
     * avatar, id and role.
     */
    private static String USERINFO = "userInfo";
    private SharedPreferences sharedPreferences;
    /**
     * Preferences file holding only the "isLogin" flag that controls the agreement dialog.
     */
    private SharedPreferences loginPreferences;


    @Override
    protected void setContentView() {
        setContentView(R.layout.act_login_sign);
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent_40f)     //顶部状态栏颜色
                .statusBarDarkFont(true, 0.2f)        //修改成暗色模式
                .init();
        // Needed so results from the network helpers reach onRefresh. It is paired with
        // unRegisterUIHandler in onDestroy.
        Utils.registerUIHandler(this);
        loginBg = (RelativeLayout) findViewById(R.id.login_bg);
        agreeCb = (CheckBox) findViewById(R.id.agree_cb);
        protocalView = (TextView) findViewById(R.id.protocal);
        protocalView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        CXLogUtil.setLogTag("way");
        // One specific device model gets its own background image; every other model gets the
        // default.
        if(SystemUtil.getSystemModel().equals("Redmi 6 Pro")){
            loginBg.setBackgroundResource(R.mipmap.login_sign_bg_xiaomi);
        }else{
            loginBg.setBackgroundResource(R.mipmap.login_sign_bg);
        }

        sharedPreferences = getSharedPreferences(USERINFO, MODE_PRIVATE);
        loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Defaults to true when the key was never written. The dialog therefore appears until
        // requestAllBody stores false.
        boolean isLogin = loginPreferences.getBoolean("isLogin", true);
        if (isLogin) {
            showAgreementDialog();
        }
        // Runs on every start; it only creates the folder when it is missing.
        createFile();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.phone_icone_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginActivity.this.startActivity(new Intent(LoginActivity.this, LoginSignActivity.class));
            }
        });
        findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onClickWeiXin();
            }
        });
        protocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ShowProcal.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Builds the agreement dialog. The two text links open ShowProcal with page 0 or page 1. The
     * positive button is the exit choice and finishes the activity, while the negative button
     * agrees and calls requestAll.
     */
    void showAgreementDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dia_xieyi_nor, null);
        TextView user_agreement_tv = view.findViewById(R.id.user_agreement_tv);
        TextView privacy_policy_tv = view.findViewById(R.id.privacy_policy_tv);
        user_agreement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProcal.gotoActivity(LoginActivity.this, 0);
            }
        });
        privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProcal.gotoActivity(LoginActivity.this, 1);
            }
        });

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("同意并继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // requestAll runs before the dialog is dismissed, so the permission flow starts
                // while the dialog is still up.
                requestAll();
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.createView(view);
        dialog.show();
    }

    /**
     * Static description of requestAll's execution, created once in the static block and reused
     * for every join point built in requestAll.
     */
    private static JoinPoint.StaticPart requestAllJoinPoint;
    static
    {
        initJoinPoints();
    }
    private static void initJoinPoints()
    {
        // Describes requestAll on this class as taking no parameters and returning void.
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
        requestAllJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig
                ("2", "requestAll", "com.lorlano.smallstore.activity.login.LoginActivity", "", "", "", "void"), 201);
    }


    /**
     * The aspect reads these four permissions from this annotation at run time.
     */
    @Permission({
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    })
    private void requestAll() {
        // Builds a join point for this call and packs the activity and that point into the state
        // array for RequestAllClosure. It then hands the closure and the Permission annotation to
        // TimPermissionAspect. The aspect decides whether proceeding reaches requestAllBody.
        ProceedingJoinPoint proceedingPoint = null;
        try {
            JoinPoint point = Factory.makeJP(requestAllJoinPoint, this, this);
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            Object[] state = new Object[2];
            state[0] = this;
            state[1] = point;
            proceedingPoint = new RequestAllClosure(state).linkClosureAndJoinPoint(69648);
            // The annotation is looked up by reflection on the first call only, then cached in the
            // static permissionAnnotation.
            Annotation annotation = permissionAnnotation;
            if (annotation == null) {
                annotation = LoginActivity.class.getDeclaredMethod("requestAll", new Class[0]).getAnnotation(Permission.class);
                permissionAnnotation = annotation;
            }
            aspect.aroundJointPoint(proceedingPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // rethrow lets any Throwable, checked ones included, escape a method that declares
            // none.
            throw rethrow(throwable);
        }
    }

    // Body of requestAll, run by the permission aspect once the permissions are handled
    static final void requestAllBody(LoginActivity activity, JoinPoint joinPoint) {
        // Writing false here suppresses the agreement dialog on later launches. commit writes
        // synchronously before returning.
        SharedPreferences.Editor editor = activity.loginPreferences.edit();
        editor.putBoolean("isLogin", false);
        editor.commit();
    }
    private static Annotation permissionAnnotation;

    /**
     * Methods tied by annotation to request code 200; each shows a short toast when that request
     * is cancelled or denied.
     */
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        T.showShort(this, "授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        T.showShort(this, "授权失败");
    }

    private void toInstallPermissionSettingIntent() {
        // Opens the system setting for installing unknown apps for this package. The result
        // returns with request code 10001 through onActivityResult.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
        startActivityForResult(intent,10001);
    }

    void onClickWeiXin() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        // Authorization results arrive in authListener.
        mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to UMShareAPI lets it finish the authorization and call
        // authListener.
        UMShareAPI.get(this ).onActivityResult( requestCode, resultCode, data);
    }

    //授权监听
    UMAuthListener authListener = new UMAuthListener() {
        //授权开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(LoginActivity.this , "正在获取授权", Toast.LENGTH_SHORT).show();
        }

        //授权成功的回调
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(LoginActivity.this , "授权完成, 正在登陆...", Toast.LENGTH_LONG).show();
            // Only action 2 with non-null data proceeds to loginIn; any other case is just logged.
            if (action == 2 && data != null) {
                loginIn(data);
            } else {
                CXLogUtil.e("Login 发生错误：" + action);
            }
        }

        //授权失败的回调
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this , "授权错误：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        //授权取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this , "取消登录", Toast.LENGTH_LONG).show();
        }
    };

    void loginIn(Map<String, String> data) {
        JSONObject jsObj = new JSONObject();
        try {
            // Maps the authorization fields onto the server's login fields: openid becomes the
            // token, name the nickname, iconurl the avatar and unionid the usid.
            jsObj.put("token", data.get("openid").toString());
            jsObj.put("nickname", data.get("name").toString());
            jsObj.put("platform", "android");
            jsObj.put("type", "weixin");
            jsObj.put("avatar", data.get("iconurl").toString());
            jsObj.put("usid", data.get("unionid").toString());
            jsObj.put("clientid", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String apiString = "/user/thirdlogin";
        // The reply is expected back in onRefresh as what 0 with a Bundle, and handleReturnObj
        // matches it by this same API path.
        MyUtils.postToServer(this, jsObj,null, apiString);
    }

    @Override
    public void onRefresh(Object obj) {
        // instanceof is already false for null, so the null test adds nothing to the check.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            int msgWhat = msg.what;
            CXLogUtil.i("LoginActivity onRefresh: " + msgWhat + "   ");
            // 10008 opens MainActivity, shows msg.obj as text and closes this screen. 10009 only
            // shows the text. 10005 just closes.
            if (msgWhat == 10008) {
                startActivity(new Intent(this, MainActivity.class));
                Utils.Toast((String) msg.obj);
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            }else if (msgWhat == 10009) {
                Utils.Toast((String) msg.obj);
            }else if (msgWhat == 10005) {
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            } else if (msgWhat == 0 && msg.obj instanceof Bundle) {
                handleReturnObj((Bundle) msg.obj);
            }
        }
    }




    void handleReturnObj(Bundle bundle){
        // getString returns null when "apiName" is missing, so the equals call needs that key in
        // the Bundle.
        String apiName = bundle.getString("apiName");
        String apiResult = bundle.getString("apiContent");
        if (apiName.equals("/user/thirdlogin")) {
            Gson gson = new Gson();
            // The reply is parsed by Gson into LoginResultInfos; its data field is the Profile
            // used for all the saves below.
            LoginResultInfos loginResultInfos = gson.fromJson(apiResult, LoginResultInfos.class);
            DataManager.getInstance().saveAccount(creatAccoutn(loginResultInfos));
            String token = loginResultInfos.getToken();
            DataManager.getInstance().saveToken(token);
            DataManager.getInstance().saveProfile(loginResultInfos.getData());
            User user = new User();
            // uid is cast to int to fit both User and the int preference.
            user.setUid((int) loginResultInfos.getData().getUid());
            user.setAvatar(loginResultInfos.getData().getAvatar());
            user.setNickname(loginResultInfos.getData().getNickname());
            user.setRole(loginResultInfos.getData().getRole());
            DataManager.getInstance().saveUser(user);
            // Mirrors the user fields into the "userInfo" preferences as well as DataManager.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("userNickname", loginResultInfos.getData().getNickname());
            edit.putString("userAvatar", loginResultInfos.getData().getAvatar());
            edit.putInt("userID", (int) loginResultInfos.getData().getUid());
            edit.putInt("userRole", loginResultInfos.getData().getRole());
            edit.commit();
            CXLogUtil.i("login success fetchfeeds");
            // A profile whose checked value is not 1 is sent to BindMobileActivity instead of the
            // main screen.
            if(loginResultInfos.getData().getChecked() != 1){
                startActivity(new Intent(this, BindMobileActivity.class));
            }else{
                startActivity(new Intent(this, MainActivity.class));
            }
            Utils.Toast("登陆成功");
            RuntimeInfo.uiHandler.unRegister(this);
            finish();
        }
    }


    /**
     * Builds the Account saved for a third-party login. The password is empty and the platform is
     * always "weixin". The version is the fixed "1.0.0", and the system version comes from
     * RuntimeInfo.
     */
    Account creatAccoutn(LoginResultInfos loginResultInfos){
        Account ac = new Account();
        Profile profile = loginResultInfos.getData();

        ac.setUsername(profile.getNickname());
        ac.setPassword("");
        ac.setPlatform("weixin");

        ac.setSystemversion(RuntimeInfo.sysVersion);
        ac.setVersion("1.0.0");
        return ac;
    }

    private void createFile(){
        // Folder at the root of external storage. The result of mkdirs is not checked.
        File pictureFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/");
        if (!pictureFolder.exists()) {
            try {
                pictureFolder.mkdirs();
            } catch (Exception e) { }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases UMShareAPI's hold on this activity and removes the UI handler registration made
        // in initViews.
        UMShareAPI.get(this ).release();
        Utils.unRegisterUIHandler(this);

    }

    /**
     * Generic trick: E is inferred as RuntimeException at the call site, so the cast lets checked
     * throwables pass unchecked. The return type lets callers write "throw rethrow(...)".
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
