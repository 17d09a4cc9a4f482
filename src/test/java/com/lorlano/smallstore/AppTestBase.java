package com.lorlano.smallstore;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import smallstore.server.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the server replacement in-process, and a clean app state per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String OWNER = "13800000000";
    public static final String OWNER_PWD = "123456";
    protected static StoreServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = new StoreServer();
            server.start(0);
        }
        System.setProperty("smallstore.server", server.baseUrl());
        waitUntil(() -> RuntimeInfo.isInitialized.get());
    }

    @After
    public void resetStatics() throws Exception {
        MainHandler handler = MainAction.getInstance().getMainHandler();
        if (handler != null) {
            handler.getLooper().quit();
        }
        setStatic(MainAction.class, "instance", null);
        setStatic(DataManager.class, "instance", null);
        // a reply left pending at the end of a test would keep EventBus's main poster busy for good
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // FileProvider keeps the roots of the first test's temporary folders in a static cache
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
        RuntimeInfo.isInitialized.set(false);
        RuntimeInfo.uiHandler = null;
        RuntimeInfo.context = null;
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seeded owner in at the server and stores token and profile as a login does. */
    protected static JsonObject loginOwner() {
        JsonObject body = new JsonObject();
        body.addProperty("username", OWNER);
        body.addProperty("password", StringUtils.getMD5Str(OWNER_PWD + "gsdef"));
        body.addProperty("platform", "android");
        JsonObject reply = post("/user/login", body, null);
        DataManager.getInstance().saveToken(reply.get("token").getAsString());
        Profile profile = new com.google.gson.Gson().fromJson(reply.get("data"), Profile.class);
        DataManager.getInstance().saveProfile(profile);
        return reply;
    }

    /** A plain POST to the server replacement, as the app's net helpers send it. */
    protected static JsonObject post(String api, JsonObject body, String sid) {
        try {
            URL url = new URL(server.baseUrl() + api + (sid == null ? "" : "?sid=" + sid));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs the owner in and opens the dashboard once its store (its entries are gated on it) and the
     * profile that /user/load stores as a new object have both arrived.
     */
    protected static MainActivity dashboard() {
        loginOwner();
        Profile login = DataManager.getInstance().getProfile();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> intField(main, "userChecked") > 0 && DataManager.getInstance().getProfile() != login);
        return main;
    }

    protected static int intField(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null && v.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's pull listener, as a pull down (refresh) or up (load more) at its ends calls it. */
    protected static PullToRefreshLayout.OnRefreshListener pull(Activity a) throws Exception {
        Field f = PullToRefreshLayout.class.getDeclaredField("listener");
        f.setAccessible(true);
        return (PullToRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.refresh_view));
    }

    /** A pull-up while the server can't be reached (the screen shows the network error), then one that reaches it. */
    protected static void pullUpAfterAFailedOne(Activity a) throws Exception {
        System.setProperty("smallstore.server", "http://127.0.0.1:1/server");
        pull(a).onLoadMore(null);
        waitForToast(a.getString(R.string.network_disconnect));
        System.setProperty("smallstore.server", server.baseUrl());
        pull(a).onLoadMore(null);
    }

    /** Prepares the one video page of a banner pager with a player whose volume can be read. */
    protected static MediaPlayer preparedVideo(ViewPager pager) {
        MediaPlayer mp = new MediaPlayer();
        int videos = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.video_rll).getVisibility() == View.VISIBLE) {
                ViewGroup player = pager.getChildAt(i).findViewById(R.id.videoplayer);
                shadowOf((VideoView) player.getChildAt(0)).getOnPreparedListener().onPrepared(mp);
                videos++;
            }
        }
        assertEquals(1, videos);
        return mp;
    }
}
