/*
 * Shows a splash screen, fills app-wide runtime state, and then sends the user to the login,
 * mobile-binding or main screen. onCreate sets up RuntimeInfo, initialises the global ImageLoader,
 * starts the service and runs a short fade-in. When the fade starts, checkHaveToken picks a route
 * code from the stored token and profile and keeps it in msgLog. When the fade ends, onRefresh
 * turns that code into a screen change. The order matters: msgLog is written by the start callback
 * and read by the end callback.
 */
package com.lorlano.smallstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorlano.smallstore.AppApplication;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.UIHandler;
import com.lorlano.smallstore.activity.login.BindMobileActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.gyf.immersionbar.ImmersionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SplashActivity extends Activity implements OnUIRefresh {
    private static final String TAG = "SplashActivity";

    private SharedPreferences loginPreferences;
    /**
     * Route message chosen by checkHaveToken and consumed by onRefresh when the animation ends; it
     * stays null until the animation starts.
     */
    Message msgLog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ImmersionBar.with(this)
                .statusBarDarkFont(true,0.2f)
                .init();

        View layout = findViewById(R.id.splash);
        // The fade runs from 30% to full opacity over 100 ms, so the splash is on screen only
        // briefly before routing.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(100L);

        // These static fields are set before any route is taken, so they are already in place when
        // the next screen starts.
        RuntimeInfo.context = getApplicationContext();
        RuntimeInfo.uiHandler = new UIHandler();
        RuntimeInfo.uiHandler.register(this);

        // 加载ImageLoader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getApplicationContext());
        ImageLoader.getInstance().init(configuration); // 全局初始化此配置

        // 将OS 版本存入RuntimeInfo
        RuntimeInfo.sysVersion = Build.VERSION.RELEASE;

        // 启动PetService
        startService(AppApplication.getInstance().getPetServiceIntent());

        layout.startAnimation(fadeIn);
        // Routing depends on both callbacks: the start callback decides the route and the end
        // callback acts on it.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                checkHaveToken();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onRefresh(msgLog);
            }
        });
    }

    /**
     * 检查是否有token,决定跳转到主页、绑定手机页或登录页
     */
    private void checkHaveToken() {
        // The token is loaded first so that getToken reflects the stored data. Example: a token
        // with a profile whose checked value is 0 gives 20002 (bind mobile); a token with no
        // profile, or with checked 1, gives 10008 (main); no token gives 10000 (login).
        DataManager.getInstance().loadToken();
        if (DataManager.getInstance().getToken() != null) {
            Message msg = Message.obtain();
            // A missing profile is treated like a checked one and leads to the main screen.
            if (DataManager.getInstance().getProfile() != null && DataManager.getInstance().getProfile().getChecked() != 1) {
                msg.what = 20002;
            } else {
                msg.what = 10008;
            }
            msgLog = msg;

        } else {
            Message msg = Message.obtain();
            msg.what = 10000;
            msgLog = msg;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(Object obj) {
        // A null argument, such as msgLog before checkHaveToken has run, does nothing, so the
        // splash stays up.
        if (obj == null) {
            return;
        }
        if (obj instanceof Message) {
            Message msg = (Message) obj;
            int what=msg.what;
            // Each known code starts its screen, unregisters this activity from
            // RuntimeInfo.uiHandler and finishes the splash; any other code is ignored.
            if (msg.what == 10000) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            }else if (what == 10008) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            } else if (what == 20002) {
                startActivity(new Intent(getApplicationContext(), BindMobileActivity.class));
                RuntimeInfo.uiHandler.unRegister(this);
                finish();
            }
        }
    }

}
