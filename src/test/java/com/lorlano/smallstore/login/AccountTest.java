/*
 * Tests registering, the first profile step, forgotten and changed passwords, binding a mobile to
 * a WeChat login, and switching between saved accounts. Each test builds its user through
 * AccountSteps and drives the screens. It then checks toasts together with the server's user
 * records and what DataManager keeps locally. sessionUid asks the server whose token is stored,
 * which is how the tests tell which account is logged in.
 */
package com.lorlano.smallstore.login;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.AccountSwitchActivity;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.login.BindMobileNewActivity;
import com.lorlano.smallstore.activity.login.ChangePwdActivity;
import com.lorlano.smallstore.activity.login.ForgetActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.activity.login.LoginSignActivity;
import com.lorlano.smallstore.activity.login.RegisterActivity;
import com.lorlano.smallstore.activity.setting.ModifyPwdActivity;
import com.lorlano.smallstore.activity.setting.NoForgetActivity;
import com.lorlano.smallstore.activity.setting.ProfileGuideActivity;
import com.lorlano.smallstore.activity.setting.SettingActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.db.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5-J7, J9, J10, J13, J14: register, first profile, passwords, binding, account switching. */
public class AccountTest extends AccountSteps {

    /**
     * Loads the profile with uid 0 under the saved token and returns the uid in the reply, that
     * is, the user the server ties the token to.
     */
    private static long sessionUid() {
        JsonObject me = new JsonObject();
        me.addProperty("uid", 0);
        return post("/user/load", me, DataManager.getInstance().getToken()).getAsJsonObject("data").get("uid").getAsLong();
    }

    private static void loggedIn(String mobile, String pwd) {
        // Returns only once sign-in has started the main screen.
        started(signIn(mobile, pwd), MainActivity.class);
    }

    private static RegisterActivity registerScreen() {
        LoginSignActivity sign = start(LoginSignActivity.class);
        click(sign, R.id.header_right);
        return next(sign, RegisterActivity.class);
    }

    private static void fillRegister(RegisterActivity reg, String pwd, String code, boolean agree) {
        type(reg, R.id.password, pwd);
        type(reg, R.id.validatecode, code);
        ((CheckBox) reg.findViewById(R.id.agree_cb)).setChecked(agree);
        click(reg, R.id.reg_register);
    }

    /**
     * Runs the forgot-password screen with an empty code, then a wrong one, then the right one,
     * which starts the new-password screen. The wrong code is 111111 when the real one is 000000
     * and 000000 otherwise, so it never matches.
     */
    private static ChangePwdActivity forgetUntilNewPassword(String mobile) {
        LoginSignActivity sign = start(LoginSignActivity.class);
        click(sign, R.id.forgot_pwd);
        ForgetActivity forget = next(sign, ForgetActivity.class);
        String code = requestCode(forget, mobile);
        click(forget, R.id.reg_register);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.validatecode, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.reg_register);
        waitForToast("验证码错误");
        type(forget, R.id.validatecode, code);
        click(forget, R.id.reg_register);
        return start(ChangePwdActivity.class, started(forget, ChangePwdActivity.class));
    }

    /**
     * On this screen the two password fields carry the mobile and mobile_con ids.
     */
    private static void newPassword(android.app.Activity a, String one, String two) {
        type(a, R.id.mobile, one);
        type(a, R.id.mobile_con, two);
        click(a, R.id.reg_register);
    }

    private static ModifyPwdActivity modifyScreen() {
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.modify_pwd_layout);
        return next(settings, ModifyPwdActivity.class);
    }

    private static void modify(ModifyPwdActivity m, String old, String pwd, String confirm) {
        type(m, R.id.old_pwd, old);
        type(m, R.id.new_pwd, pwd);
        type(m, R.id.confirm_pwd, confirm);
        click(m, R.id.confirm_save_tv);
    }

    @Test
    public void registerThenFirstProfileOpensMain() {
        RegisterActivity reg = registerScreen();
        String mobile = newMobile();
        fillRegister(reg, "abc123", requestCode(reg, mobile), true);
        ProfileGuideActivity guide = start(ProfileGuideActivity.class, started(reg, ProfileGuideActivity.class));
        // Registration leaves the new user logged in: the server ties the saved token to that
        // user's uid.
        assertEquals(str(R.string.register_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals((long) user(mobile).get("uid").getAsLong(), sessionUid());
        type(guide, R.id.editor, "小店主");
        click(guide, R.id.done);
        started(guide, MainActivity.class);
        // The nickname lands both on the server and in the local profile.
        assertEquals("小店主", user(mobile).get("nickname").getAsString());
        assertEquals("小店主", DataManager.getInstance().getProfile().getNickname());
        loggedIn(mobile, "abc123");
    }

    @Test
    public void registerRefusesMissingFieldsNoNetworkBadPasswordAndWrongCode() {
        RegisterActivity reg = registerScreen();
        click(reg, R.id.reg_register);
        assertEquals(str(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        // Pointing the server address at port 1 on loopback makes the code request fail to
        // connect. The address is set back before the real request.
        System.setProperty("smallstore.server", "http://127.0.0.1:1/server");
        type(reg, R.id.mobile, mobile);
        click(reg, R.id.validate);
        waitForToast(str(R.string.network_disconnect));
        System.setProperty("smallstore.server", server.baseUrl());
        String code = requestCode(reg, mobile);
        // abc12 has five characters and abcdefghij1234567 has seventeen, both outside the
        // six-to-sixteen range. Each is refused at once, with no wait.
        fillRegister(reg, "abc12", code, true);
        assertEquals(str(R.string.hint_pwd_wrong), ShadowToast.getTextOfLatestToast());
        fillRegister(reg, "abcdefghij1234567", code, true);
        assertEquals(str(R.string.hint_pwd_wrong), ShadowToast.getTextOfLatestToast());
        fillRegister(reg, "abc123", "", true);
        assertEquals(str(R.string.validate_code), ShadowToast.getTextOfLatestToast());
        fillRegister(reg, "abc123", code, false);
        assertEquals(str(R.string.is_agree), ShadowToast.getTextOfLatestToast());
        fillRegister(reg, "abc123", code.equals("000000") ? "111111" : "000000", true);
        waitForToast("验证码错误");
        // None of the refused attempts created a user.
        assertNull(user(mobile));
    }

    @Test
    public void forgottenPasswordIsReplacedAndLogsIn() {
        String mobile = registered("abc123");
        ChangePwdActivity change = forgetUntilNewPassword(mobile);
        newPassword(change, "12345", "12345");
        assertEquals("密码长度请限制在6到16位之间", ShadowToast.getTextOfLatestToast());
        newPassword(change, "xyz789", "xyz788");
        assertEquals("两次密码不一样，请确认", ShadowToast.getTextOfLatestToast());
        newPassword(change, "xyz789", "xyz789");
        waitForToast("修改成功，请登陆");
        started(change, LoginActivity.class);
        // The old password no longer works.
        signIn(mobile, "abc123");
        waitForToast("用户名或密码错误");
        loggedIn(mobile, "xyz789");
    }

    @Test
    public void modifyPasswordWhileLoggedIn() {
        String mobile = registered("abc123");
        loggedIn(mobile, "abc123");
        ModifyPwdActivity m = modifyScreen();
        modify(m, "", "xyz789", "xyz789");
        assertEquals("请不要提交空值!", ShadowToast.getTextOfLatestToast());
        modify(m, "abc123", "xyz78", "xyz78");
        assertEquals(str(R.string.hint_pwd_wrong), ShadowToast.getTextOfLatestToast());
        modify(m, "abc123", "xyz789", "xyz780");
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        modify(m, "abc124", "xyz789", "xyz789");
        waitForToast("原密码错误");
        modify(m, "abc123", "xyz789", "xyz789");
        waitForToast(str(R.string.modify_pwd_succeed));
        // The locally kept account password is the hash of the new one.
        assertEquals(hash("xyz789"), DataManager.getInstance().getAccount().getPassword());
        loggedIn(mobile, "xyz789");
    }

    @Test
    public void wechatUserBindsAMobileFromSettings() {
        wechatLogin(false);
        SettingActivity settings = start(SettingActivity.class);
        // An unbound WeChat user sees the bind label, and the same row opens binding instead of
        // the password change.
        assertEquals("绑定手机", text(settings, R.id.set_password));
        click(settings, R.id.modify_pwd_layout);
        BindMobileNewActivity bind = next(settings, BindMobileNewActivity.class);
        String mobile = newMobile();
        type(bind, R.id.validatecode, requestCode(bind, mobile));
        click(bind, R.id.reg_register);
        waitForToast("绑定成功");
        assertEquals(1, DataManager.getInstance().getProfile().getChecked());
        // The mobile is attached to the logged-in WeChat user, not to a new account.
        assertEquals(sessionUid(), user(mobile).get("uid").getAsLong());
        assertEquals(1, user(mobile).get("checked").getAsInt());
    }

    @Test
    public void boundWechatUserChangesPasswordBySms() {
        String mobile = wechatLogin(true);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.modify_pwd_layout);
        // For a bound user the same row opens the SMS route instead.
        NoForgetActivity noForget = next(settings, NoForgetActivity.class);
        type(noForget, R.id.validatecode, requestCode(noForget, mobile));
        click(noForget, R.id.reg_register);
        ChangePwdActivity change = start(ChangePwdActivity.class, started(noForget, ChangePwdActivity.class));
        newPassword(change, "sms123", "sms123");
        waitForToast("修改成功，请登陆");
        started(change, LoginActivity.class);
        loggedIn(mobile, "sms123");
    }

    @Test
    public void addSwitchToAndDeleteAnAccount() {
        String other = registered("abc123");
        long otherUid = user(other).get("uid").getAsLong();
        loginOwner();
        MainActivity main = start(MainActivity.class);
        // A long press on the avatar opens the account switcher.
        main.findViewById(R.id.round_avater_iv).performLongClick();
        AccountSwitchActivity sw = start(AccountSwitchActivity.class, started(main, AccountSwitchActivity.class));
        click(sw, R.id.header_right);
        // The add-account dialog takes the other user's mobile and password, and its negative
        // button confirms.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.message)).setText(other);
        ((TextView) d.findViewById(R.id.remark)).setText("abc123");
        d.findViewById(R.id.negativeButton).performClick();
        waitForToast("添加成功");
        ListView list = sw.findViewById(R.id.account_list);
        assertEquals(1, list.getAdapter().getCount());
        // Adding an account does not switch: the session stays with the owner, uid 1.
        assertEquals(1, sessionUid());
        // Tapping the saved account switches the session, and the local profile follows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForToast("切换成功");
        assertTrue(sw.isFinishing());
        assertEquals(otherUid, sessionUid());
        assertEquals(otherUid, DataManager.getInstance().getProfile().getUid());

        sw = start(AccountSwitchActivity.class);
        list = sw.findViewById(R.id.account_list);
        View row = list.getAdapter().getView(0, null, list);
        // The row's long-click listener is called directly. Confirming the dialog deletes the only
        // saved account, so the empty-state view shows and no operator profiles remain.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sw.findViewById(R.id.no_data_tv).getVisibility());
        assertTrue(DataManager.getInstance().getOperProfiles().isEmpty());
    }
}
