/*
 * Tests the poster list by category, the poster detail screen with its picture save, and the feed
 * with its picture viewer and share dialog under Robolectric with native graphics, so bitmaps
 * really decode and compress. Data comes from the test server's state, which some tests extend and
 * restore in a finally block. Saved pictures are checked two ways: files appearing in the external
 * "chongxinstore" folder, and the media-scanner broadcasts counted by scans(). One test puts a
 * small HTTP relay between the app and the server to hold back one kind of request until the test
 * releases it.
 */
package com.lorlano.smallstore.poster;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.hair.HairRingActivity;
import com.lorlano.smallstore.activity.hair.ShowPicDetailActivity;
import com.lorlano.smallstore.activity.poster.CXStorePosterDetailsActivity;
import com.lorlano.smallstore.activity.poster.CXStorePosterListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J52-J54: posters and the one-click moments feed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterTest extends AppTestBase {

    /** Logs in, opens the dashboard and taps an entry once the store is known to be approved. */
    private static <T extends android.app.Activity> T fromDashboard(int entry, Class<T> cls) {
        MainActivity main = dashboard();
        click(main, entry);
        return next(main, cls);
    }

    @Before
    public void mountStorage() {
        // Runs before each test, so saving to external storage is not refused for want of mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /**
     * Only a decoded bitmap counts as shown; a null drawable or any other drawable type means the
     * picture has not arrived.
     */
    private static boolean shown(ImageView iv) {
        return iv.getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Counts every media-scanner broadcast the application has sent. Robolectric builds a fresh
     * application per test, so the count starts at zero in each test.
     */
    private static int scans() {
        int n = 0;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void j52PostersByCategoryWithRefreshAndLoadMore() throws Exception {
        JsonArray posters = server.state().getAsJsonArray("posters");
        // Ten posters in category 2, using the server's own image paths so their pictures load.
        for (int i = 0; i < 10; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", 100 + i);
            p.addProperty("categoryid", 2);
            p.addProperty("title", "促销" + i);
            p.addProperty("url", server.baseUrl() + "/img/poster3s.png");
            p.addProperty("image", server.baseUrl() + "/img/poster3.png");
            posters.add(p);
        }
        CXStorePosterListActivity list = fromDashboard(R.id.poster_check, CXStorePosterListActivity.class);
        ListView menu = list.findViewById(R.id.listview1);
        GridView grid = list.findViewById(R.id.content_view);
        // At start the menu lists two categories and the grid shows the first category's two
        // posters.
        waitUntil(() -> menu.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 2);
        assertEquals("节日", rowText(menu.getAdapter().getView(0, null, menu), R.id.type));
        assertEquals("中秋海报", rowText(grid.getAdapter().getView(0, null, grid), R.id.good_content));

        // Selects the second category. Its first row is a poster from the server's original data,
        // not one of the ten added.
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> grid.getAdapter().getCount() == 10);
        assertEquals("满减海报", rowText(grid.getAdapter().getView(0, null, grid), R.id.good_content));
        pullUpAfterAFailedOne(list);
        // Category 2 holds eleven posters, so the next page brings one more row.
        waitUntil(() -> grid.getAdapter().getCount() == 11);
        pull(list).onRefresh(null);
        // A refresh drops back to the first page of ten.
        waitUntil(() -> grid.getAdapter().getCount() == 10);

        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CXStorePosterDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is started with the id of the first poster in the grid as "posterId".
        assertEquals(3, intent.getIntExtra("posterId", 0));
    }

    /** The category-0 posters that the screen asks for at start come in after the first category's. */
    @Test
    public void j52LateCategoryZeroPostersStayOutOfTheFirstCategory() throws Exception {
        // A category-0 poster has a small picture URL but no "image" field.
        JsonObject p = new JsonObject();
        p.addProperty("id", 130);
        p.addProperty("categoryid", 0);
        p.addProperty("title", "全部海报");
        p.addProperty("url", server.baseUrl() + "/img/poster1s.png");
        JsonArray posters = server.state().getAsJsonArray("posters");
        posters.add(p);
        // late holds back category-0 requests; answered turns true once a category-0 reply has
        // been sent.
        CountDownLatch late = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        ExecutorService pool = Executors.newCachedThreadPool();
        // Hands each call on to the server, the category-0 list only once the test lets it go.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(pool);
        // Forwards each call to the test server: the path loses its "/server" prefix and the token
        // comes from the query, which must start with "sid=". The reply is sent as a 200 with its
        // exact byte length.
        relay.createContext("/", ex -> {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            boolean categoryZero = body.has("categoryid") && body.get("categoryid").getAsInt() == 0;
            try {
                // Category-0 requests wait up to 15 seconds for the latch; a zero timeout lets
                // every other request pass at once.
                late.await(categoryZero ? 15 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String api = ex.getRequestURI().getPath().substring("/server".length());
            byte[] reply = post(api, body, ex.getRequestURI().getQuery().substring("sid=".length()))
                    .toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
            // Changes false to true only for a category-0 reply; other replies try false to false
            // and leave it unchanged.
            answered.compareAndSet(false, categoryZero);
        });
        relay.start();
        // Points the smallstore.server property at the relay's port; the finally block sets it
        // back to the test server's base URL.
        System.setProperty("smallstore.server", "http://127.0.0.1:" + relay.getAddress().getPort() + "/server");
        try {
            loginOwner();
            CXStorePosterListActivity list = start(CXStorePosterListActivity.class);
            GridView grid = list.findViewById(R.id.content_view);
            // The first category's two posters arrive while the category-0 request is still held.
            waitUntil(() -> grid.getAdapter().getCount() == 2);
            late.countDown();
            waitUntil(answered::get);
            // The sleep and the looper idle let the late reply's callback run on the main thread
            // before the grid is checked.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("中秋海报", rowText(grid.getAdapter().getView(0, null, grid), R.id.good_content));
        } finally {
            // Counts down again, so a failed test does not leave a held relay thread waiting out
            // its 15 seconds.
            late.countDown();
            System.setProperty("smallstore.server", server.baseUrl());
            relay.stop(0);
            pool.shutdown();
            posters.remove(p);
        }
    }

    /** The screens name a saved picture by the millisecond: a second save waits for the next one. */
    private static void nextMillisecond() {
        // Busy-waits until the clock has moved past the millisecond read here.
        long saved = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > saved);
    }

    @Test
    public void j53PosterShownAndSavedTwice() {
        loginOwner();
        CXStorePosterListActivity list = start(CXStorePosterListActivity.class);
        GridView grid = list.findViewById(R.id.content_view);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        CXStorePosterDetailsActivity detail = next(list, CXStorePosterDetailsActivity.class);
        ImageView image = detail.findViewById(R.id.imageView1);
        waitUntil(() -> shown(image));

        // Counts the folder's files before saving; the folder may not exist yet, so the count then
        // starts at zero.
        File dir = new File(Environment.getExternalStorageDirectory(), "chongxinstore");
        int files = dir.exists() ? dir.list().length : 0;
        click(detail, R.id.header_right);
        // Without the wait, both saves could land in the same millisecond and share one file name,
        // leaving one file instead of two.
        nextMillisecond();
        click(detail, R.id.header_right);
        assertEquals(detail.getString(R.string.msg_save_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(files + 2, dir.list().length);
        assertEquals(2, scans());
    }

    @Test
    public void j53SaveBeforeThePosterPictureHasCome() {
        JsonObject p = new JsonObject();
        p.addProperty("id", 120);
        p.addProperty("categoryid", 1);
        p.addProperty("title", "待上传海报");
        p.addProperty("url", server.baseUrl() + "/img/poster1s.png");
        // The picture URL points at a file under /files/ that the screen cannot load, unlike the
        // poster paths under /img/.
        p.addProperty("image", server.baseUrl() + "/files/poster120.png");
        JsonArray posters = server.state().getAsJsonArray("posters");
        posters.add(p);
        try {
            loginOwner();
            CXStorePosterListActivity list = start(CXStorePosterListActivity.class);
            GridView grid = list.findViewById(R.id.content_view);
            // The first category's two posters plus the one added here.
            waitUntil(() -> grid.getAdapter().getCount() == 3);
            grid.performItemClick(null, 2, 2);
            CXStorePosterDetailsActivity detail = next(list, CXStorePosterDetailsActivity.class);
            // Saves without waiting for a picture, so the error toast is expected and no scan is
            // broadcast.
            click(detail, R.id.header_right);
            assertEquals(detail.getString(R.string.msg_save_pic_error), ShadowToast.getTextOfLatestToast());
            assertEquals(0, scans());
        } finally {
            posters.remove(p);
        }
    }

    @Test
    public void j54FeedLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray feeds = server.state().getAsJsonArray("feeds");
        JsonArray added = new JsonArray();
        // Nine feeds without pictures; with the server's own feeds they fill the first page of
        // ten, and one is left for the next page.
        for (int i = 0; i < 9; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("id", 100 + i);
            f.addProperty("title", "洗护" + i);
            f.add("imgurls", new JsonArray());
            added.add(f);
        }
        feeds.addAll(added);
        try {
            HairRingActivity hair = fromDashboard(R.id.hair_ring_check, HairRingActivity.class);
            ListView lv = hair.findViewById(R.id.content_view);
            waitUntil(() -> lv.getAdapter().getCount() == 10);
            pullUpAfterAFailedOne(hair);
            waitUntil(() -> lv.getAdapter().getCount() == 11);
            // The last added feed, "洗护8", is expected as the eleventh row.
            assertEquals("洗护8", rowText(lv.getAdapter().getView(10, null, lv), R.id.topic));
        } finally {
            added.forEach(feeds::remove);
        }
    }

    @Test
    public void j54FeedsPicturesAndShare() throws Exception {
        HairRingActivity hair = fromDashboard(R.id.hair_ring_check, HairRingActivity.class);
        ListView lv = hair.findViewById(R.id.content_view);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("新品猫粮到店，欢迎选购", rowText(first, R.id.topic));
        // The second feed's row has the single-picture view, while the first feed's row has a grid
        // of two.
        assertTrue(second.findViewById(R.id.imageView1) != null);
        GridView grid = first.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the second picture opens the viewer on it, so its counter reads "2/2".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.feed_pic_iv).performClick();
        ShowPicDetailActivity pics = next(hair, ShowPicDetailActivity.class);
        assertEquals("2/2", text(pics, R.id.textView1));
        // The viewer keeps its page views in a private list, read here by reflection to get the
        // second page's image view.
        Field pages = ShowPicDetailActivity.class.getDeclaredField("pageview");
        pages.setAccessible(true);
        ImageView shownPic = ((java.util.List<View>) pages.get(pics)).get(1).findViewById(R.id.imageView1);
        waitUntil(() -> shown(shownPic));
        click(pics, R.id.saveBtn);
        // As in the poster test, the two saves need different milliseconds to give two files.
        nextMillisecond();
        click(pics, R.id.saveBtn);
        assertEquals(pics.getString(R.string.msg_save_pic), ShadowToast.getTextOfLatestToast());

        // Sharing downloads pictures to external storage, so the storage permissions are granted
        // first.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int before = scans();
        first.findViewById(R.id.share_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片已下载到相册", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ClipboardManager cm = (ClipboardManager) hair.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("新品猫粮到店，欢迎选购", cm.getPrimaryClip().getItemAt(0).getText().toString());
        waitUntil(() -> scans() == before + 2);
        for (String url : new String[]{server.baseUrl() + "/img/feed1a.png", server.baseUrl() + "/img/feed1b.png"}) {
            File f = new File(Environment.getExternalStorageDirectory(), "chongxinstore/" + url.replaceAll("[^\\w]", "") + ".jpg");
            assertTrue(f.length() > 0);
        }
        // The negative button leaves the app for the outside sharing app, whose package the
        // started intent must target.
        dialog.findViewById(R.id.negativeButton).performClick();
        Intent wx = shadowOf(hair).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
    }
}
