/*
 * Drives the login screens under Robolectric against the test server: the agreement dialog with
 * its permission request, sign-in with account and password, and WeChat sign-in that goes through
 * mobile binding. Each check reads back what the app left in shared state: the "login"
 * preferences, the latest toast, the shown dialogs, the activity started next and the DataManager
 * singleton's token and profile. The WeChat tests hand an identity to UMShareAPI, and the After
 * hook clears it so the next test starts without one.
 */
package com.lorlano.smallstore.login;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.lorlano.permission.core.PermissionRequestActivity;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.login.BindMobileActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.activity.login.LoginSignActivity;
import com.lorlano.smallstore.db.DataManager;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 agreement and permissions, J3 password login, J4 WeChat login with J8 binding. */
public class LoginTest extends AccountSteps {
    /**
     * The permissions the permission screen is answered for. answer() builds a result array with
     * one entry per element, so a permission added here needs another entry in that array.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    @After
    public void clearWechat() {
        // wechatWithoutIdentityShowsTheError depends on no platform info being set, so the
        // identity from the binding test must not carry over.
        UMShareAPI.setPlatformInfo(null);
    }

    private static boolean agreed() {
        // "isLogin" defaults to true and the result is negated, so agreed() is true only after the
        // app has stored false under that key in the "login" preferences.
        // agreeingGrantsAndStopsTheDialog shows this happens once the permissions are granted.
        return !RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isLogin", true);
    }

    /** Opens LoginActivity, taps a button of the agreement dialog and answers the permission screen. */
    private static LoginActivity answer(int button, int result, boolean rationale) {
        // Until agreement is stored, starting LoginActivity shows the agreement dialog, so the
        // next assertion fails if the dialog is missing.
        LoginActivity login = start(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(button).performClick());
        // In these tests, only negativeButton leads to the permission screen. The other button
        // ends LoginActivity instead, as the last step of refusingOrLeavingKeepsTheDialog checks.
        if (button == R.id.negativeButton) {
            // The intent that LoginActivity started is replayed into a real
            // PermissionRequestActivity so that its result handling actually runs.
            PermissionRequestActivity req = Robolectric.buildActivity(PermissionRequestActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            for (String p : PERMS) {
                // The rationale flag picks the outcome of a denial: false gives the "授权失败" toast
                // and true gives "授权取消", as refusingOrLeavingKeepsTheDialog asserts.
                shadowOf(req.getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
            }
            // When granting, the shadow application also holds the permissions, so later
            // permission checks agree with the result array.
            if (result == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
            }
            // Every permission gets the same answer, for example four PERMISSION_DENIED entries,
            // delivered under request code 200.
            req.onRequestPermissionsResult(200, PERMS, new int[]{result, result, result, result});
            // The permission screen finishes whether the answer was grant or deny.
            assertTrue(req.isFinishing());
        }
        return login;
    }

    @Test
    public void agreeingGrantsAndStopsTheDialog() {
        answer(R.id.negativeButton, PackageManager.PERMISSION_GRANTED, false);
        assertTrue(agreed());
        // Counting shown dialogs before and after a second start proves that no new agreement
        // dialog appears once agreement is stored.
        int shown = ShadowDialog.getShownDialogs().size();
        start(LoginActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingOrLeavingKeepsTheDialog() {
        answer(R.id.negativeButton, PackageManager.PERMISSION_DENIED, false);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        answer(R.id.negativeButton, PackageManager.PERMISSION_DENIED, true);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse(agreed());
        // With positiveButton no permission screen opens, so the result argument is ignored and
        // only LoginActivity finishing is checked.
        assertTrue(answer(R.id.positiveButton, 0, false).isFinishing());
    }

    @Test
    public void passwordLoginOpensMainAndStoresTheSession() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The phone icon leads to the password sign-in screen.
        click(login, R.id.phone_icone_iv);
        LoginSignActivity sign = next(login, LoginSignActivity.class);
        type(sign, R.id.account, OWNER);
        type(sign, R.id.password, OWNER_PWD);
        click(sign, R.id.login);
        started(sign, MainActivity.class);
        // both login screens start the dashboard on one login; the manifest keeps one instance
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                login.getPackageManager().getActivityInfo(new ComponentName(login, MainActivity.class), 0).launchMode);
        // A successful login shows the login_succeed string and stores the account and a profile
        // whose uid is 1.
        assertEquals(str(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
        DataManager dm = DataManager.getInstance();
        assertEquals(OWNER, dm.getAccount().getUsername());
        assertEquals(1, dm.getProfile().getUid());
        // Loading the user with the stored token returns uid 1 even though the body asks for uid
        // 0, which shows the server accepts the saved session token.
        JsonObject me = new JsonObject();
        me.addProperty("uid", 0);
        assertEquals(1, post("/user/load", me, dm.getToken()).getAsJsonObject("data").get("uid").getAsInt());
    }

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndNoNetwork() {
        // Empty fields are refused on the device, and each refusal shows the hint string for the
        // missing field.
        signIn("", OWNER_PWD);
        assertEquals(str(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        signIn(OWNER, "");
        assertEquals(str(R.string.hint_pwd), ShadowToast.getTextOfLatestToast());
        LoginSignActivity sign = signIn(OWNER, "654321");
        waitForToast("用户名或密码错误");
        // After a wrong password no activity has been started.
        assertTrue(shadowOf(sign).peekNextStartedActivity() == null);
        // Nothing listens on port 1 of the loopback address, so the next sign-in request cannot
        // connect and ends with the network_disconnect toast.
        System.setProperty("smallstore.server", "http://127.0.0.1:1/server");
        sign = signIn(OWNER, OWNER_PWD);
        waitForToast(str(R.string.network_disconnect));
        assertTrue(shadowOf(sign).peekNextStartedActivity() == null);
        // Neither failed sign-in leaves a token behind.
        assertTrue(DataManager.getInstance().getToken() == null);
    }

    @Test
    public void wechatLoginOfANewUserBindsAMobileThenOpensMain() {
        Map<String, String> wx = new HashMap<>();
        // openid and unionid are built from fresh mobile numbers, so each run signs in as a WeChat
        // user the server has not seen.
        wx.put("openid", "o" + newMobile());
        wx.put("name", "阿花");
        wx.put("iconurl", "");
        wx.put("unionid", "u" + newMobile());
        UMShareAPI.setPlatformInfo(wx);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.weixin);
        // The intent LoginActivity started is used to open the binding screen.
        BindMobileActivity bind = start(BindMobileActivity.class, started(login, BindMobileActivity.class));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        // A checked value of 0 marks the profile as not yet bound to a mobile; after binding it is
        // 1 both in DataManager and in the server's user record.
        assertEquals(0, DataManager.getInstance().getProfile().getChecked());

        String mobile = newMobile();
        // requestCode obtains a verification code for the new number, and that code is typed into
        // the binding form.
        type(bind, R.id.validatecode, requestCode(bind, mobile));
        click(bind, R.id.reg_register);
        waitForToast("绑定成功");
        assertEquals(1, DataManager.getInstance().getProfile().getChecked());
        assertEquals(1, user(mobile).get("checked").getAsInt());
        // The nickname stored for the bound mobile is the name from the WeChat identity.
        assertEquals("阿花", user(mobile).get("nickname").getAsString());

        // The platform info is still set, so a second WeChat sign-in with the now-bound identity
        // goes straight to MainActivity.
        login = start(LoginActivity.class);
        click(login, R.id.weixin);
        started(login, MainActivity.class);
    }

    @Test
    public void wechatWithoutIdentityShowsTheError() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.weixin);
        // Without platform info the sign-in only shows a toast starting with "授权错误" and starts
        // nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权错误"));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
