/*
 * Exercises MainActivity and the screens it opens against the test server's in-memory JSON state:
 * today's figures, the dialog for a store that is not yet open, the optional and forced app
 * updates, the payment QR, sharing and moving the store's position. Expected values are computed
 * from server.state() arrays or read back from them after an action. Services such as
 * DownloadService and CxLocationServer are built by Robolectric and registered for bindService, so
 * the activity binds to the instance the test can reach. Tests that add an app version remove it
 * in a finally block so that the update dialog does not appear in other tests.
 */
package com.lorlano.smallstore.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.QRCodeActivity;
import com.lorlano.smallstore.activity.ShopMapModifyActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.service.CxLocationServer;
import com.lorlano.smallstore.service.DownloadService;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.NotificationUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J19, J59: the dashboard, the update, the payment QR, sharing and the store position. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestBase {

    private static JsonObject company() {
        // Reads the first company record in the server state. The tests treat it as the store the
        // dashboard shows.
        return server.state().getAsJsonArray("companies").get(0).getAsJsonObject();
    }


    @Test
    public void dashboardShowsTodaysFigures() {
        MainActivity m = dashboard();
        String today = GetTimeFormat.getNewDayTime();
        int number = 0;
        double income = 0;
        // Recomputes the dashboard figures from the raw orders. An order counts when it belongs to
        // company 1 and its buytime starts with today's date string, and its paycount adds to
        // income only when its state is 1, 2 or 3. For example, two orders today with state 2 and
        // paycount 30, and state 0 and paycount 20, give number 2 and income 30.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("companyUid").getAsLong() == 1 && o.get("buytime").getAsString().startsWith(today)) {
                number++;
                int state = o.get("state").getAsInt();
                income += state >= 1 && state <= 3 ? o.get("paycount").getAsDouble() : 0;
            }
        }
        // The values become strings in the form the TextViews show them, and they are copied into
        // finals so the lambda below can read them.
        final String n = "" + number;
        final double paid = income;
        final String members = "" + server.state().getAsJsonArray("members").size();
        // the layout shows "0" until the replies arrive: wait for the figures themselves
        waitUntil(() -> text(m, R.id.shop_num_tv).equals(n) && text(m, R.id.shop_member_tv).equals(members)
                && Math.abs(Double.parseDouble(text(m, R.id.shop_turnover_tv)) - paid) < 0.001);
        assertEquals(1, DataManager.getInstance().getProfile().getCompany().getData().getChecked());
    }

    @Test
    public void unapprovedStoreShowsDialogOnEveryEntry() {
        // Registers a fresh mobile through the getcode and register endpoints. The code comes from
        // server.lastCode, and the verification token returned by getcode is reused for the
        // register call.
        String mobile = "13700001111";
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        String vt = post("/user/getcode", code, null).getAsJsonObject("data").get("token").getAsString();
        JsonObject reg = new JsonObject();
        reg.addProperty("username", mobile);
        reg.addProperty("password", "654321");
        reg.addProperty("platform", "android");
        reg.addProperty("code", server.lastCode(mobile));
        JsonObject r = post("/user/register", reg, vt);
        // The token and profile are stored straight into DataManager, so MainActivity opens as
        // this new user without going through the login screens.
        DataManager.getInstance().saveToken(vt);
        DataManager.getInstance().saveProfile(new com.google.gson.Gson().fromJson(r.get("data"), Profile.class));
        MainActivity m = start(MainActivity.class);
        // The blocking dialog depends on the profile's company, so the clicks wait until it has
        // loaded.
        waitUntil(() -> DataManager.getInstance().getProfile().getCompany() != null);
        // Every listed entry must show the "未开通商家版" dialog and start no activity.
        // getNextStartedActivity consumes the intent it returns, so each pass only sees starts
        // caused by its own click.
        int[] entries = {R.id.ll_baseinfo, R.id.ll_addr, R.id.ll_servitem, R.id.ll_sharecomp, R.id.ll_companbbs,
                R.id.e_code_ll, R.id.store_goods, R.id.turnover_ll, R.id.bargain_check, R.id.coupon_check};
        for (int id : entries) {
            click(m, id);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("未开通商家版", ((android.widget.TextView) d.findViewById(R.id.dialog_title)).getText().toString());
            assertNull(shadowOf(m).getNextStartedActivity());
            d.dismiss();
        }
        // The last dismissed dialog is shown again, and its negativeButton copies to the clipboard
        // and shows a confirmation toast.
        ShadowDialog.getLatestDialog().show();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        waitForToast("已经复制到剪贴板");
    }

    private static JsonObject newVersion(int type) {
        // Builds an app version record whose type is 0 for the optional update or 1 for the forced
        // one, with version "9.9.<type>" and a patch URL on the test server. It is appended to the
        // live state, so every caller must pass the returned object to dropVersion.
        JsonObject v = new JsonObject();
        v.addProperty("platform", "PetTrustBiz-android");
        v.addProperty("version", "9.9." + type);
        v.addProperty("intro", "新版本" + type);
        v.addProperty("type", type);
        v.addProperty("patch", server.baseUrl() + "/img/new" + type + ".apk");
        server.state().getAsJsonArray("appVersions").add(v);
        return v;
    }

    private static void dropVersion(JsonObject v) {
        // Removes that same record from the array, leaving appVersions as it was before
        // newVersion.
        server.state().getAsJsonArray("appVersions").remove(v);
    }

    @Test
    public void optionalUpdateDownloadsWithProgressNotification() throws Exception {
        JsonObject v = newVersion(0);
        try {
            // Clears the static mManager field of NotificationUtils, so any manager kept there
            // from an earlier test is not used in this one.
            setStatic(NotificationUtils.class, "mManager", null);
            Application app = RuntimeEnvironment.getApplication();
            Intent it = new Intent(app, DownloadService.class).putExtra("url", v.get("patch").getAsString());
            // The service is created here and its binder registered for its ComponentName, so the
            // activity's bindService connects to this instance.
            DownloadService service = Robolectric.buildService(DownloadService.class, it).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(it));
            MainActivity m = dashboard();
            // The update dialog only appears after the version reply arrives, so the test waits
            // for it.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本0", shadowOf(d).getMessage().toString());
            assertTrue(shadowOf(d).isCancelable());
            // External storage is reported as mounted before the tap, and the downloaded file is
            // later checked under the external "Download" files directory.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button starts DownloadService with the patch URL as its "url" extra.
            assertEquals(v.get("patch").getAsString(), shadowOf(app).getNextStartedService().getStringExtra("url"));
            android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
            // When the download completes, the activity starts an ACTION_VIEW intent. By then a
            // progress notification has been posted and smallstore.apk is non-empty.
            waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
            assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
            assertTrue(new File(app.getExternalFilesDir("Download"), "smallstore.apk").length() > 0);
        } finally {
            // The version is removed even when an assertion fails, so it cannot reach later tests.
            dropVersion(v);
        }
    }

    @Test
    public void forcedUpdateDownloadsUnderProgressDialog() {
        JsonObject v = newVersion(1);
        try {
            MainActivity m = dashboard();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The forced update cannot be cancelled and shows no negative button.
            assertFalse(shadowOf(d).isCancelable());
            assertFalse(d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The forced update shows its progress in a ProgressDialog titled "正在下载" rather than
            // in a notification.
            ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("正在下载", shadowOf(pd).getTitle().toString());
            waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(m).getNextStartedActivity().getType());
            // When the package-archive intent starts, the progress dialog has closed at a progress
            // of 100.
            assertFalse(pd.isShowing());
            assertEquals(100, pd.getProgress());
        } finally {
            dropVersion(v);
        }
    }

    @Test
    public void paymentQrShowsStoreImage() {
        MainActivity m = dashboard();
        click(m, R.id.e_code_ll);
        QRCodeActivity q = next(m, QRCodeActivity.class);
        assertEquals("收款码", text(q, R.id.header_title));
        // The store's payqr value reaches QRCodeActivity as the "payQr" extra, and the image view
        // gets a drawable once it has loaded.
        assertEquals(company().get("payqr").getAsString(), q.getIntent().getStringExtra("payQr"));
        waitUntil(() -> ((ImageView) q.findViewById(R.id.qr_code_iv)).getDrawable() != null);
    }

    @Test
    public void shareStoreAsPictureAndMiniProgram() {
        MainActivity m = dashboard();
        click(m, R.id.ll_sharecomp);
        // The share screen is started for a result with request code 550.
        assertEquals(550, shadowOf(m).peekNextStartedActivityForResult().requestCode);
        ShareUtilsActivity s = next(m, ShareUtilsActivity.class);
        // Sharing waits until the share image has loaded into its view.
        waitUntil(() -> ((ImageView) s.findViewById(R.id.share_image_iv)).getDrawable() != null);
        click(s, R.id.friend);
        // ShareAction.getLast returns the most recent share action. A moments share carries the
        // store introduction as text and a UMImage as media.
        ShareAction a = ShareAction.getLast();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, a.getPlatform());
        assertEquals(company().get("introduction").getAsString(), a.getText());
        assertTrue(a.getMedia() instanceof UMImage);
        click(s, R.id.wechat);
        // The WeChat share is built asynchronously, so the test waits until a new action replaces
        // the previous one.
        waitUntil(() -> ShareAction.getLast() != a);
        UMMin min = (UMMin) ShareAction.getLast().getMedia();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLast().getPlatform());
        // The mini program path ends with the company's uid, for example
        // "pages/index/index?companyid=1" for uid 1.
        assertEquals("pages/index/index?companyid=" + company().get("uid").getAsString(), min.getPath());
        waitForToast("分享成功");
    }

    @Test
    public void shareWebPageWithoutMiniProgram() {
        ShareContentBean b = new ShareContentBean();
        b.setShareTitle("商品");
        b.setShareContent("好商品");
        b.setShareUrl(server.baseUrl() + "/product/detail?id=1");
        // fromWh 3 with a ShareContentBean opens the screen for a web page: the moments button and
        // share_RL stay hidden, and the WeChat share carries a UMWeb with the bean's URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareUtilsActivity.class)
                .putExtra("shareData", b).putExtra("fromWh", 3);
        ShareUtilsActivity s = start(ShareUtilsActivity.class, intent);
        assertFalse(s.findViewById(R.id.friend).isShown());
        assertFalse(s.findViewById(R.id.share_RL).isShown());
        click(s, R.id.wechat);
        UMWeb web = (UMWeb) ShareAction.getLast().getMedia();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLast().getPlatform());
        assertEquals(b.getShareUrl(), web.toUrl());
        waitForToast("分享成功");
    }

    @Test
    public void storePositionTakesCurrentLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location service is bound the same way as the download service, and fine location is
        // granted so the position screen can ask for fixes.
        CxLocationServer loc = Robolectric.buildService(CxLocationServer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CxLocationServer.class),
                loc.onBind(new Intent(app, CxLocationServer.class)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity m = dashboard();
        waitUntil(() -> DataManager.getInstance().getProfile().getCompany() != null);
        click(m, R.id.ll_addr);
        ShopMapModifyActivity s = next(m, ShopMapModifyActivity.class);
        // Before any fix, the screen shows the stored coordinates with full-width punctuation,
        // exactly as asserted.
        assertEquals("店铺位置：120.15，30.28", text(s, R.id.shop_loc_tv));
        // A fix is built by hand and delivered through the listener found in the service's client.
        // After the looper runs, its address appears as the current location.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(120.2);
        fix.setLatitude(30.3);
        fix.setAddress("新地址2号");
        fix.setDistrict("上城区");
        listener(loc).onLocationChanged(fix);
        idle();
        assertTrue(text(s, R.id.current_loc_tv).contains("新地址2号"));
        // header_right saves the position, and the server's company then holds longitude 120.2
        // under the key "longtitude" and the new address.
        click(s, R.id.header_right);
        waitForToast("地址修改成功");
        assertEquals("120.2", company().get("longtitude").getAsString());
        assertEquals("新地址2号", company().get("address").getAsString());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as the posts made by click and listener
        // handlers.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The listener the location service gave its AMap client, as the client would call it. */
    private static AMapLocationListener listener(CxLocationServer loc) throws Exception {
        // locationClient is a private field of CxLocationServer, so it is read by reflection.
        Field f = CxLocationServer.class.getDeclaredField("locationClient");
        f.setAccessible(true);
        // An IdentityHashMap tracks visited objects by identity, so cycles and shared objects are
        // searched only once whatever their equals methods do.
        AMapLocationListener l = find(f.get(loc), 0, new java.util.IdentityHashMap<>());
        assertTrue("no listener", l != null);
        return l;
    }

    /**
     * Depth-first search through collections and the instance fields of AMap objects for the first
     * AMapLocationListener. It returns null when none is found within depth 4.
     */
    private static AMapLocationListener find(Object o, int depth, java.util.Map<Object, Object> seen) throws Exception {
        // put returns the previous value, which is non-null for an object already visited. Depth
        // above 4 also stops the search, so at most five levels from the client are searched.
        if (o == null || depth > 4 || seen.put(o, o) != null) {
            return null;
        }
        if (o instanceof AMapLocationListener) {
            return (AMapLocationListener) o;
        }
        // Collections are searched element by element at the next depth, and a collection with no
        // match ends that branch.
        if (o instanceof Iterable) {
            for (Object x : (Iterable<?>) o) {
                AMapLocationListener l = find(x, depth + 1, seen);
                if (l != null) {
                    return l;
                }
            }
            return null;
        }
        String pkg = o.getClass().getName();
        // Only objects whose class name starts with com.amap or com.loc, and that are not enums,
        // have their fields searched. The condition reads as: enum, or neither prefix.
        if (o instanceof Enum || !pkg.startsWith("com.amap") && !pkg.startsWith("com.loc")) {
            return null;
        }
        // Superclasses are followed only while their names start with "com.", so fields of Object
        // and other platform classes are never read.
        for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("com."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Primitive fields cannot hold a listener, and static fields are skipped because
                // they belong to no single client.
                if (!f.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    AMapLocationListener l = find(f.get(o), depth + 1, seen);
                    if (l != null) {
                        return l;
                    }
                }
            }
        }
        return null;
    }
}
