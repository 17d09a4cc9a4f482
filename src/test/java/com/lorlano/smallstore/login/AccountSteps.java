/*
 * Shared steps for the login and account tests. They make fresh mobiles, register or log in users
 * straight through the test server's API, and drive the sign-in and code-request screens.
 * Verification codes are read from the server rather than received. The WeChat session is stored
 * in DataManager the way the app would store it, so tests can start on a screen already logged in.
 * started and user look things up in the started-intent queue and the server's user records.
 */
package com.lorlano.smallstore.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.login.LoginSignActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.StringUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/** Steps the login and account tests share. */
abstract class AccountSteps extends AppTestBase {

    /**
     * Gives 139 followed by eight zero-padded random digits; for example 5 becomes 13900000005, an
     * eleven-digit mobile.
     */
    static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * The MD5 of the password with a fixed suffix appended; tests compare it with the password
     * DataManager keeps for the account.
     */
    static String hash(String pwd) {
        return StringUtils.getMD5Str(pwd + "gsdef");
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The screen of that class the given one started (other starts are skipped). */
    static Intent started(Activity from, Class<?> cls) {
        // Each poll drains the whole started-intent queue. Intents of other classes are consumed
        // and lost, and if several match, the last one wins.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A user registered at the server, as RegisterActivity registers one. */
    static String registered(String pwd) {
        String mobile = newMobile();
        JsonObject b = new JsonObject();
        b.addProperty("mobile", mobile);
        // The code request's reply carries a token under data that authorises the register call,
        // and the code is taken from the server.
        String vt = post("/user/getcode", b, null).getAsJsonObject("data").get("token").getAsString();
        b = new JsonObject();
        b.addProperty("username", mobile);
        b.addProperty("password", pwd);
        b.addProperty("code", server.lastCode(mobile));
        post("/user/register", b, vt);
        return mobile;
    }

    /** A WeChat login stored as LoginActivity stores it; bound to a new mobile when asked. */
    static String wechatLogin(boolean bound) {
        JsonObject b = new JsonObject();
        // A fresh mobile makes the openid unique, so each call creates a new third-party user.
        b.addProperty("token", "openid" + newMobile());
        b.addProperty("nickname", "微信用户");
        b.addProperty("type", "weixin");
        JsonObject reply = post("/user/thirdlogin", b, null);
        String token = reply.get("token").getAsString();
        String mobile = null;
        if (bound) {
            mobile = newMobile();
            b = new JsonObject();
            b.addProperty("mobile", mobile);
            b.addProperty("type", "bind");
            // Binding asks for a bind code under the login token and confirms it with the reply's
            // token. The profile is then loaded again so the stored profile reflects the binding.
            String vt = post("/user/getcode", b, token).getAsJsonObject("data").get("token").getAsString();
            b = new JsonObject();
            b.addProperty("code", server.lastCode(mobile));
            post("/user/confirmcode", b, vt);
            b = new JsonObject();
            b.addProperty("uid", 0);
            reply = post("/user/load", b, token);
        }
        // The account is stored with an empty password and the weixin platform. The method returns
        // null when not bound.
        Account account = new Account();
        account.setUsername("微信用户");
        account.setPassword("");
        account.setPlatform("weixin");
        DataManager.getInstance().saveAccount(account);
        DataManager.getInstance().saveToken(token);
        DataManager.getInstance().saveProfile(new Gson().fromJson(reply.get("data"), Profile.class));
        return mobile;
    }

    /** Asks for a code on a screen with the mobile/validate views and waits for the reply. */
    static String requestCode(Activity a, String mobile) {
        // Clearing the validate info first stops the wait below from passing on a token left over
        // from an earlier request.
        CachedData.getInstance().setValidateInfo(null);
        type(a, R.id.mobile, mobile);
        click(a, R.id.validate);
        // read through Gson: the getter would store a blank over a reply that lands meanwhile
        waitUntil(() -> new Gson().toJson(CachedData.getInstance()).contains("\"token\""));
        return server.lastCode(mobile);
    }

    static LoginSignActivity signIn(String mobile, String pwd) {
        LoginSignActivity a = start(LoginSignActivity.class);
        type(a, R.id.account, mobile);
        type(a, R.id.password, pwd);
        click(a, R.id.login);
        return a;
    }

    static JsonObject user(String mobile) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("users")) {
            if (mobile.equals(e.getAsJsonObject().has("mobile") ? e.getAsJsonObject().get("mobile").getAsString() : null)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
