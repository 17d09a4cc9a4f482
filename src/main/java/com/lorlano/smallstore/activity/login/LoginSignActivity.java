/*
 * Presents a login form, checks that both fields are filled, and hands the credentials to
 * MainAction as a Message. Results come back later through onRefresh, which dispatches on the
 * message code. A success code opens MainActivity, a failure code only shows a toast, and code 0
 * carries a Bundle naming an API, which handleReturnObj uses to store a third-party login result
 * in DataManager before navigating. The result paths in onRefresh that close the screen unregister
 * it from the UI handler first, so no later replies reach a finished activity.
 */
package com.lorlano.smallstore.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.MainAction;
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
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.Utils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.regex.Pattern;

public class LoginSignActivity extends BaseActivity implements OnUIRefresh {

  private EditText userNameEditor;
  private EditText passwordEditor;
  private TextView registerView;
  private TextView forgotPwdView;


  private SharedPreferences sharedPreferences;
  /**
   * Name of the private SharedPreferences file opened in initData.
   */
  private static String USERINFO = "userInfo";

  @Override
  protected void setContentView() {
    setContentView(R.layout.login);
  }

  @Override
  protected void initViews() {

    //透明状态栏
    ImmersionBar.with(this)
      .statusBarColor(R.color.transparent_40f)
      .statusBarDarkFont(true, 0.2f)
      .init();

    // Hooks this activity up as the OnUIRefresh receiver; onRefresh and handleReturnObj later call
    // RuntimeInfo.uiHandler.unRegister(this) before finishing.
    Utils.registerUIHandler(this);

    View loginLayout = findViewById(R.id.login_layout);
    // An alpha of 26 out of 255 leaves the background about 10% opaque.
    loginLayout.getBackground().setAlpha(26);

    userNameEditor = (EditText)findViewById(R.id.account);
    passwordEditor = (EditText)findViewById(R.id.password);
    registerView = (TextView)findViewById(R.id.header_right);
    forgotPwdView = (TextView)findViewById(R.id.forgot_pwd);
  }

  @Override
  protected void initData() {
    sharedPreferences = getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
    if(DataManager.getInstance().getAccount()!=null){
      String usrNmae = DataManager.getInstance().getAccount().getUsername();
      // matches() needs the whole username to be digits, so a stored "13800000000" is prefilled,
      // but a nickname such as "Tom" (which creatAccoutn saves as the username after a third-party
      // login) is not.
      Pattern pattern = Pattern.compile("[0-9]*");
      if(pattern.matcher(usrNmae).matches()){
        userNameEditor.setText(usrNmae);
      }
    }
  }

  @Override
  protected void initListeners() {

    findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // setFlags replaces every paint flag rather than adding one, so anti-aliasing is switched back
    // on right after.
    forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    forgotPwdView.getPaint().setAntiAlias(true);
    forgotPwdView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(LoginSignActivity.this, ForgetActivity.class));
      }
    });

    findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Username is checked before password, so one click shows at most one toast.
        if (StringUtils.isEmpty(userNameEditor.getText().toString())) {
            Toast.makeText(LoginSignActivity.this, R.string.hint_mobile,Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(passwordEditor.getText().toString())) {
            Toast.makeText(LoginSignActivity.this, R.string.hint_pwd, Toast.LENGTH_SHORT).show();
        } else {
          loginIn();
        }
      }
    });


    registerView.setText(R.string.register);
    registerView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          startActivity(new Intent(LoginSignActivity.this, RegisterActivity.class));
        }
    });

  }

  /**
   * 设置最大高宽比
   */
  public void setMaxAspect() {
    ApplicationInfo applicationInfo = null;
    try {
      //需要指定 PackageManager.GET_META_DATA
      applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (applicationInfo == null) {
      throw new IllegalArgumentException(" get application info = null ");
    }
    applicationInfo.metaData.putString("android.max_aspect", "2.1");
  }

    void loginIn(){
        // The server gets an MD5 digest of the typed password with the fixed suffix "gsdef"
        // appended, not the typed text, so changing the suffix changes every digest sent.
        String pwd = StringUtils.getMD5Str(passwordEditor.getText().toString() + "gsdef");
        Account account = new Account();
        account.setUsername(userNameEditor.getText().toString());
        account.setPassword(pwd);
        account.setPlatform("android");
        account.setSystemversion(RuntimeInfo.sysVersion);
        account.setVersion("1.0.0");

        // Code 10007 carries the Account to MainAction, which is given this activity just before
        // the send; the reply arrives later through onRefresh, not as a return value.
        Message msg = Message.obtain();
        msg.what = 10007;
        msg.obj = account;
        MainAction.getInstance().getContext(this);
        MainAction.getInstance().sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.login);
        registerView.setText(R.string.register);
    }

    @Override
    public void onRefresh(Object obj) {
        // Objects that are not a Message are ignored, and so are codes other than 10008, 10009,
        // 10005 and 0.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            int what = msg.what;
            // 10008 opens MainActivity and shows msg.obj, which must be a String; 10009 only shows
            // the text and leaves the form open.
            if (what == 10008) {
                startActivity(new Intent(this, MainActivity.class));
                Utils.Toast((String) msg.obj);
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            } else if(what == 10009){
                Utils.Toast((String) msg.obj);
            }else  if(what == 10005) {
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            }else if(what == 0){
                if(msg.obj instanceof Bundle) {
                    Bundle dataBundle = (Bundle)msg.obj;
                    handleReturnObj(dataBundle);
                }
            }
        }
    }

    /**
     * The Bundle carries "apiName" and "apiContent"; only "/user/thirdlogin" is acted on, and its
     * content is parsed with Gson into LoginResultInfos.
     */
    void handleReturnObj(Bundle bundleTemp){
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if(apiName.equals("/user/thirdlogin")) {
          Gson gson = new Gson();
          LoginResultInfos  loginResultInfos = gson.fromJson(apiResult, LoginResultInfos.class);
          // Account, token, profile and a User built from the profile fields are all stored before
          // the next screen opens, so that screen can read them from DataManager.
          DataManager.getInstance().saveAccount(creatAccoutn(loginResultInfos));
          String token = loginResultInfos.getToken();
          DataManager.getInstance().saveToken(token);
          DataManager.getInstance().saveProfile(loginResultInfos.getData());

          User user = new User();
          user.setUid((int)loginResultInfos.getData().getUid());
          user.setAvatar(loginResultInfos.getData().getAvatar());
          user.setNickname(loginResultInfos.getData().getNickname());
          user.setRole(loginResultInfos.getData().getRole());
          DataManager.getInstance().saveUser(user);

          // Only checked == 1 goes straight to MainActivity; 0 or any other value sends the user
          // to BindMobileActivity first.
          if(loginResultInfos.getData().getChecked()!=1){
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
     * Builds the stored account for a third-party login: the nickname stands in as the username,
     * the password is empty and the platform is "weixin".
     */
    Account creatAccoutn(LoginResultInfos loginResultInfos){
      Profile data =  loginResultInfos.getData();
      Account account = new Account();
      account.setUsername(data.getNickname());
      account.setPassword("");
      account.setPlatform("weixin");
      account.setSystemversion(RuntimeInfo.sysVersion);
      account.setVersion("1.0.0");
      return account;
    }

}
