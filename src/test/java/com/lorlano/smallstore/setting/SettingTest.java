/*
 * Tests the owner's profile screen, the settings screen, feedback, the about pages, logging out
 * and deleting the account, checking both the local store (DataManager) and the test server's JSON
 * state. Each test snapshots the server state before it runs and writes the snapshot back
 * afterwards. profile() and settings() open the screens from the dashboard after saving a
 * mobile-login Account. child() and answer() carry out the start-for-result round trip by hand,
 * because Robolectric does not deliver a child's result by itself; answer() must follow the
 * child() call for the same screen, since they share the recorded request. reload() rebuilds the
 * DataManager singleton from its database to act as a fresh app start.
 */
package com.lorlano.smallstore.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.login.BindMobileNewActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.activity.login.ShowProcal;
import com.lorlano.smallstore.activity.setting.EditorActivity;
import com.lorlano.smallstore.activity.setting.ExitActivity;
import com.lorlano.smallstore.activity.setting.ModifyPwdActivity;
import com.lorlano.smallstore.activity.setting.MyAboutActivity;
import com.lorlano.smallstore.activity.setting.MyBackActivity;
import com.lorlano.smallstore.activity.setting.NoForgetActivity;
import com.lorlano.smallstore.activity.setting.ProfileActivity;
import com.lorlano.smallstore.activity.setting.SettingActivity;
import com.lorlano.smallstore.activity.setting.SexActivity;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.service.CxLocationServer;
import com.lorlano.smallstore.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11, J12, J55-J58: profile, settings, feedback, about, logout and deleting the account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends AppTestBase {
    /**
     * Deep copy of the whole server state, taken before each test.
     */
    private JsonObject kept;
    /**
     * The dashboard opened by profile(), kept so the logout and delete tests can check that it
     * finishes too.
     */
    private MainActivity main;
    /**
     * The start-for-result request recorded by child() and answered by answer().
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void keep() {
        // deepCopy keeps the snapshot apart from the live state, which the test changes.
        kept = server.state().deepCopy();
    }

    @After
    public void restore() {
        // Writes each saved top-level entry back, replacing the changed one; a top-level key added
        // during the test and missing from the snapshot stays.
        for (Map.Entry<String, JsonElement> e : kept.entrySet()) {
            server.state().add(e.getKey(), e.getValue());
        }
    }

    /**
     * Finds the user with uid 1 in the server state; returns null when there is none.
     */
    private static JsonObject owner() {
        for (JsonElement e : server.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == 1) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The owner's profile screen, opened from the dashboard after a mobile login (which also stores the account). */
    private ProfileActivity profile(String platform) {
        main = dashboard();
        Account account = new Account();
        account.setUsername(OWNER);
        // The stored password is the MD5 of the owner's password with "gsdef" appended, the same
        // form loginState() sends.
        account.setPassword(StringUtils.getMD5Str(OWNER_PWD + "gsdef"));
        // The platform decides how the settings screen's password row behaves ("android" or
        // "weixin" in these tests).
        account.setPlatform(platform);
        DataManager.getInstance().saveAccount(account);
        click(main, R.id.personal_center);
        return next(main, ProfileActivity.class);
    }

    private SettingActivity settings(String platform) {
        ProfileActivity p = profile(platform);
        click(p, R.id.settings_layout);
        return next(p, SettingActivity.class);
    }

    /** Starts the screen `from` asked a result of. */
    private <T extends Activity> T child(Activity from, int id, Class<T> cls) {
        click(from, id);
        // The click must have started the expected screen for a result; the request is kept for
        // answer().
        request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return start(cls, request.intent);
    }

    /** Hands the finished child's result back to `from`, and waits for the local profile the reply stores. */
    private void answer(Activity from, Activity child, java.util.function.Predicate<Profile> stored) {
        // The child must have finished itself, or there is no result to hand back.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Polls, because the local profile is replaced only when the server's reply arrives.
        waitUntil(() -> stored.test(DataManager.getInstance().getProfile()));
    }

    @Test
    public void profileFieldsAreStoredAndShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the location service and registers its binder, so the profile screen's bind to
        // CxLocationServer reaches this instance, whose listener the test later calls.
        CxLocationServer loc = Robolectric.buildService(CxLocationServer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CxLocationServer.class),
                loc.onBind(new Intent(app, CxLocationServer.class)));
        ProfileActivity p = profile("android");
        assertEquals("店长小王", text(p, R.id.editor));
        assertEquals("男", text(p, R.id.sex));

        EditorActivity e = child(p, R.id.nickname_layout, EditorActivity.class);
        assertEquals("店长小王", text(e, R.id.editor));
        type(e, R.id.editor, "宠物店老李");
        click(e, R.id.header_right);
        answer(p, e, pr -> "宠物店老李".equals(pr.getNickname()));
        e = child(p, R.id.phone_layout, EditorActivity.class);
        type(e, R.id.editor, "13912345678");
        click(e, R.id.header_right);
        answer(p, e, pr -> "13912345678".equals(pr.getMobile()));
        e = child(p, R.id.home_layout, EditorActivity.class);
        type(e, R.id.editor, "和平路8号");
        click(e, R.id.header_right);
        answer(p, e, pr -> "和平路8号".equals(pr.getAddress()));
        // the screen sets the sex on the kept profile at once: wait for the one the reply stores
        Profile sent = DataManager.getInstance().getProfile();
        SexActivity s = child(p, R.id.sex_layout, SexActivity.class);
        click(s, R.id.girl_layout);
        click(s, R.id.header_right);
        // pr != sent compares identity, so the wait ends only when the stored profile is a new
        // object from the reply, not the kept one the screen already changed.
        answer(p, s, pr -> pr != sent && pr.getSex() == 2);

        click(p, R.id.loc_info);
        assertEquals("正在定位...", text(p, R.id.loc_tv));
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("上海市");
        // Delivers the fix through the location client's listener, as the library would on a real
        // location.
        listener(loc).onLocationChanged(fix);
        waitUntil(() -> text(p, R.id.loc_tv).equals("上海市"));

        JsonObject u = owner();
        assertEquals("宠物店老李", u.get("nickname").getAsString());
        assertEquals("13912345678", u.get("mobile").getAsString());
        assertEquals("和平路8号", u.get("address").getAsString());
        assertEquals(2, u.get("sex").getAsInt());
        // A fresh screen reads the stored profile, so these values must have been kept, not only
        // shown.
        ProfileActivity again = start(ProfileActivity.class);
        assertEquals("宠物店老李", text(again, R.id.editor));
        assertEquals("13912345678", text(again, R.id.phone));
        assertEquals("和平路8号", text(again, R.id.home));
        assertEquals("女", text(again, R.id.sex));
    }

    /** The listener the location service gave its AMap client, as the client calls it with a fix. */
    private static AMapLocationListener listener(CxLocationServer loc) throws Exception {
        // Reads the service's private client field, then searches the client's object graph for
        // the listener.
        Field f = CxLocationServer.class.getDeclaredField("locationClient");
        f.setAccessible(true);
        AMapLocationListener l = find(f.get(loc), 0, new java.util.IdentityHashMap<>());
        assertTrue("no listener", l != null);
        return l;
    }

    /**
     * Depth-first search: returns o if it is a listener. Otherwise it gives up on null, beyond
     * depth 4, or on an object already seen, compared by identity so cycles end. It then tries
     * each element of an Iterable, then non-static, non-primitive fields of classes named
     * com.amap.* or com.loc.*, up the superclass chain, stopping at the first listener found.
     */
    private static AMapLocationListener find(Object o, int depth, Map<Object, Object> seen) throws Exception {
        if (o instanceof AMapLocationListener) {
            return (AMapLocationListener) o;
        }
        if (o == null || depth > 4 || seen.put(o, o) != null) {
            return null;
        }
        AMapLocationListener l = null;
        if (o instanceof Iterable) {
            for (Object x : (Iterable<?>) o) {
                l = l != null ? l : find(x, depth + 1, seen);
            }
        }
        // A java.util list does not match the name pattern, so its fields are skipped; its
        // elements were already searched as an Iterable.
        for (Class<?> c = o.getClass(); l == null && c != null && c.getName().matches("com\\.(amap|loc)\\..*"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (l == null && !f.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    l = find(f.get(o), depth + 1, seen);
                }
            }
        }
        return l;
    }

    private static void write(OutputStream out, int w, int h) throws Exception {
        // try-with-resources closes the caller's stream after a blank w by h bitmap is written to
        // it as a JPEG at quality 90.
        try (OutputStream o = out) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity p = profile("android");
        click(p, R.id.avatar_layout);
        // The dialog's second item leads to the camera, as the ACTION_IMAGE_CAPTURE check shows;
        // the first item leads to picking a picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writes a 300×300 picture at the output URI the capture intent names, as a camera would.
        write(p.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 300);
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // A camera result leads to a crop request; that crop is left unanswered, and the gallery
        // path below finishes the upload.
        assertEquals("com.android.camera.action.CROP", shadowOf(p).getNextStartedActivityForResult().intent.getAction());

        click(p, R.id.avatar_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(p.getCacheDir(), "me.jpg");
        write(new FileOutputStream(photo), 400, 300);
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        // The crop request takes the picked file as its input.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        write(p.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 300);
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The avatar URL changes to a server /files/ address only after the upload's reply.
        waitUntil(() -> DataManager.getInstance().getProfile().getAvatar().startsWith(server.baseUrl() + "/files/"));
        // The cropped picture is 300 wide, but the copy saved under avatar/ is 130 pixels wide.
        assertEquals(130, BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/chongxinstore/avatar/avatar.jpg").getWidth());
        assertEquals(DataManager.getInstance().getProfile().getAvatar(), owner().get("avatar").getAsString());
    }

    @Test
    public void editorRefusesEmptyValueAndBadMobile() {
        ProfileActivity p = profile("android");
        EditorActivity e = child(p, R.id.nickname_layout, EditorActivity.class);
        type(e, R.id.editor, "  ");
        click(e, R.id.header_right);
        waitForToast("请勿提交空值");
        assertFalse(e.isFinishing());
        e = child(p, R.id.phone_layout, EditorActivity.class);
        // Rejected in turn: a number starting 10, ten digits, twelve digits, and one with a
        // letter.
        for (String bad : new String[]{"10012345678", "1391234567", "139123456789", "2391234567a"}) {
            type(e, R.id.editor, bad);
            click(e, R.id.header_right);
            waitForToast("请输入正确的电话号码");
            assertFalse(e.isFinishing());
        }
        // The server's mobile is unchanged, still the owner's login name.
        assertEquals(OWNER, owner().get("mobile").getAsString());
    }

    @Test
    public void settingsPushSwitchPasswordRowAndVersion() throws Exception {
        SettingActivity s = settings("android");
        assertEquals("当前版本：V 1.0.0", text(s, R.id.version_tv));
        click(s, R.id.push);
        // The switch state is read straight from the stored account after each tap.
        assertEquals(1, DataManager.getInstance().getAccount().getMsgNotify());
        // Rebuilding the store from the database shows the value was saved, not only held in
        // memory.
        reload();
        assertEquals(1, DataManager.getInstance().getAccount().getMsgNotify());
        click(s, R.id.push);
        assertEquals(0, DataManager.getInstance().getAccount().getMsgNotify());
        click(s, R.id.modify_pwd_layout);
        next(s, ModifyPwdActivity.class);
        click(s, R.id.update_version_rll);
        waitForToast("当前已经是最新版本了");
    }

    @Test
    public void passwordRowOfWechatAccountFollowsBinding() {
        SettingActivity s = settings("weixin");
        // With a "weixin" account whose profile is bound, the row shows the bind label, shows
        // bind_tv and hides the arrow.
        assertEquals("绑定手机", text(s, R.id.set_password));
        assertEquals(View.VISIBLE, s.findViewById(R.id.bind_tv).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.arrow).getVisibility());
        click(s, R.id.modify_pwd_layout);
        next(s, NoForgetActivity.class);
        // Clearing checked on the in-memory profile makes a newly started settings screen treat
        // the account as unbound.
        DataManager.getInstance().getProfile().setChecked(0);
        SettingActivity unbound = start(SettingActivity.class);
        assertNotEquals(View.VISIBLE, unbound.findViewById(R.id.bind_tv).getVisibility());
        click(unbound, R.id.modify_pwd_layout);
        next(unbound, BindMobileNewActivity.class);
    }

    @Test
    public void feedbackIsSaved() {
        SettingActivity s = settings("android");
        click(s, R.id.feedback_layout);
        MyBackActivity b = next(s, MyBackActivity.class);
        type(b, R.id.back_edit, "希望增加夜间模式");
        click(b, R.id.post_btn);
        waitForToast("提交成功");
        JsonArray all = server.state().getAsJsonArray("feedback");
        JsonObject f = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("希望增加夜间模式", f.get("content").getAsString());
        assertEquals(1, f.get("uid").getAsLong());
    }

    private static String page(Activity from) {
        ShowProcal sp = next(from, ShowProcal.class);
        // Returns the URL the opened ShowProcal screen last loaded into its web view.
        return shadowOf((WebView) sp.findViewById(R.id.ysxy_web)).getLastLoadedUrl();
    }

    @Test
    public void aboutOpensAgreementPages() {
        SettingActivity s = settings("android");
        click(s, R.id.about_layout);
        MyAboutActivity a = next(s, MyAboutActivity.class);
        click(a, R.id.user_agreement_tv);
        assertEquals("file:///android_asset/user_agreement.html", page(a));
        click(a, R.id.privacy_policy_tv);
        assertEquals("file:///android_asset/privacy_policy.html", page(a));
    }

    @Test
    public void quitWipesTheSessionAndOpensLogin() throws Exception {
        SettingActivity s = settings("android");
        // Seeds a preference, so an empty "userInfo" file afterwards shows that logging out
        // cleared it.
        s.getSharedPreferences("userInfo", 0).edit().putString("userNickname", "店长小王").commit();
        click(s, R.id.quit);
        next(s, LoginActivity.class);
        assertTrue(s.isFinishing() && main.isFinishing());
        assertTrue(s.getSharedPreferences("userInfo", 0).getAll().isEmpty());
        // The token and profile must be gone from the database, not just from memory.
        reload();
        assertNull(DataManager.getInstance().getToken());
        assertNull(DataManager.getInstance().getProfile());
    }

    @Test
    public void deleteAccountRemovesTheUser() throws Exception {
        SettingActivity s = settings("android");
        click(s, R.id.exit_layout);
        ExitActivity x = next(s, ExitActivity.class);
        click(x, R.id.protocal);
        assertEquals("file:///android_asset/privacy_policy.html", page(x));
        ((CheckBox) x.findViewById(R.id.agree_cb)).setChecked(true);
        click(x, R.id.exit_tv);
        waitForToast("注销账号成功！！！");
        next(x, LoginActivity.class);
        assertTrue(main.isFinishing());
        reload();
        assertNull(DataManager.getInstance().getToken());
        // A login with the old credentials no longer gets state 0, which the untouched account
        // gets.
        assertNotEquals(0, loginState());
    }

    /** The local store as the next start of the app reads it. */
    private static void reload() throws Exception {
        // Clears the singleton so the next getInstance() starts empty and loadDataFromDb() fills
        // it from storage.
        setStatic(DataManager.class, "instance", null);
        DataManager.getInstance().loadDataFromDb();
    }

    private static int loginState() {
        JsonObject body = new JsonObject();
        body.addProperty("username", OWNER);
        body.addProperty("password", StringUtils.getMD5Str(OWNER_PWD + "gsdef"));
        // Logs in with the owner's credentials without a token and returns the reply's state: 0
        // while the account exists, as the other tests use it.
        return post("/user/login", body, null).get("state").getAsInt();
    }

    @Test
    public void emptyFeedbackAndUntickedAgreementSendNothing() {
        SettingActivity s = settings("android");
        click(s, R.id.feedback_layout);
        MyBackActivity b = next(s, MyBackActivity.class);
        type(b, R.id.back_edit, "   ");
        click(b, R.id.post_btn);
        waitForToast("请勿提交空值");
        click(s, R.id.exit_layout);
        ExitActivity x = next(s, ExitActivity.class);
        click(x, R.id.exit_tv);
        waitForToast("您还未同意《宠信账号注销需知》");
        // Neither refusal may change the server: the feedback list equals the snapshot and the
        // account still logs in.
        assertEquals(kept.get("feedback"), server.state().get("feedback"));
        assertEquals(0, loginState());
        assertFalse(x.isFinishing());
    }
}
