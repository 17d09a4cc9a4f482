/*
 * Robolectric tests that drive the store's product list and its off-shelf product preview against
 * a fake server whose JSON state is read and changed through server.state(). Each test reaches a
 * screen, waits until rows or text arrive, clicks buttons inside adapter-built rows, waits for a
 * toast and then checks both the screen and the server's products array. The helpers build row
 * views straight from the list adapter and find rows by their name text. Tests that add products
 * to the shared array or change a seeded product put them back in finally blocks, so the next test
 * sees the seeded data.
 */
package com.lorlano.smallstore.goods;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.goods.CXGoodsDetailHActivity;
import com.lorlano.smallstore.activity.goods.CXStoreAddGroupActivity;
import com.lorlano.smallstore.activity.goods.CXStoreGoodsListActivity;
import com.lorlano.smallstore.bean.GoodListData;
import com.lorlano.smallstore.data.StoreAddGroupResult;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 the product list and J25 the preview of an off-shelf product. */
public class GoodsListTest extends AppTestBase {

    /**
     * Scans the server's products array linearly and returns null when no id matches; the delete
     * test relies on that null.
     */
    static JsonObject product(long id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Saves a product at the server as the add screen does, and answers its id. */
    static long saveProduct(String title, int display) {
        // Id 0 marks a new product; the assigned id is read back afterwards as the largest id in
        // the products array, so this expects the new product to get an id above every existing
        // one.
        JsonObject b = new JsonObject();
        b.addProperty("id", 0);
        b.addProperty("title", title);
        b.addProperty("detail", "<p>" + title + "</p>");
        b.addProperty("unit", "个");
        // The image path comes from the title's hashCode, so different titles usually get
        // different paths; a negative hash simply gives a path such as /img/-42.png.
        b.addProperty("imgurl", server.baseUrl() + "/img/" + title.hashCode() + ".png");
        JsonArray menus = new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("menuid", "4");
        menus.add(m);
        b.add("menus", menus);
        // All three prices are 12.5 and all three rates 0.1, so any price field the list shows
        // reads the same.
        for (String k : new String[]{"price", "marketprice", "memberprice"}) {
            b.addProperty(k, "12.5");
        }
        for (String k : new String[]{"retailrate", "retailrate1", "chonglebaorate"}) {
            b.addProperty(k, "0.1");
        }
        b.addProperty("stock", "9");
        b.addProperty("discount", 0);
        b.addProperty("display", display);
        post("/company/product/save", b, DataManager.getInstance().getToken());
        long id = 0;
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("products")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
        }
        return id;
    }

    /**
     * Builds a fresh view for position i with no convertView, so it reflects the adapter's data at
     * call time; clicks on it run the adapter's handlers for that position even after the list
     * changes.
     */
    static View row(CXStoreGoodsListActivity a, int i) {
        ListView lv = a.findViewById(R.id.content_view);
        return lv.getAdapter().getView(i, null, lv);
    }

    static String name(CXStoreGoodsListActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.prouct_name_tv)).getText().toString();
    }

    /**
     * Answers -1 when no row has the name, which is why callers test for >= 0; every pass rebuilds
     * a row view.
     */
    static int indexOf(CXStoreGoodsListActivity a, String name) {
        for (int i = 0; i < count(a); i++) {
            if (name(a, i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static int count(CXStoreGoodsListActivity a) {
        return ((ListView) a.findViewById(R.id.content_view)).getAdapter().getCount();
    }

    /**
     * The assertion fails if no click listener is attached, and idling the main looper runs any
     * posted work before the next check.
     */
    static void tap(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listTakesOffDeletesAndPromotes() {
        MainActivity main = dashboard();
        long id = saveProduct("测试下架品", 1);
        click(main, R.id.store_goods);
        CXStoreGoodsListActivity list = next(main, CXStoreGoodsListActivity.class);
        // The new product is expected first, so the list must put the newest product at the top.
        waitUntil(() -> count(list) > 0 && name(list, 0).equals("测试下架品"));
        // Kept so the take-off step can prove that exactly one row left the on-shelf tab.
        int onShelf = count(list);
        // seeded 豆腐猫砂: one paid order of 2 (the unpaid one does not count)
        View seeded = row(list, indexOf(list, "豆腐猫砂"));
        assertEquals("总销量:2", ((TextView) seeded.findViewById(R.id.prouct_num_tv)).getText().toString());

        // 推广: a group buy built from the product, its one default model
        tap(row(list, 0), R.id.item_ext_ll);
        // Tapping item_ext_ll on an on-shelf row opens a popup sheet; its own item_ext_ll is the
        // promote entry.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(sheet.findViewById(R.id.item_ext_ll).performClick());
        Intent group = shadowOf(list).getNextStartedActivity();
        assertEquals(CXStoreAddGroupActivity.class.getName(), group.getComponent().getClassName());
        StoreAddGroupResult.DataBean bean = (StoreAddGroupResult.DataBean) group.getSerializableExtra("resultData");
        assertEquals(1, group.getIntExtra("typeGroup", 0));
        assertEquals("测试下架品", bean.getTitle());
        assertEquals(1, bean.getModels().size());
        // The default model carries a stock of 50, not the 9 saved on the product.
        assertEquals(50, bean.getModels().get(0).getStock());

        tap(row(list, 0), R.id.item_lower_ll);
        waitForToast("下架成功");
        assertEquals(0, product(id).get("display").getAsInt());
        assertEquals(onShelf - 1, count(list));

        // On the off-shelf tab the same item_lower_ll button deletes instead of taking off, so the
        // product leaves the server's array.
        click(list, R.id.doneRl);
        waitUntil(() -> count(list) > 0 && name(list, 0).equals("测试下架品"));
        tap(row(list, 0), R.id.item_lower_ll);
        waitForToast("删除成功");
        assertNull(product(id));
    }

    @Test
    public void listLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        // Eleven extra products, ids 1000 to 1010, go into the shared array; 试吃装10 must be on the
        // first load and 试吃装0 appear only once another page arrives.
        JsonArray products = server.state().getAsJsonArray("products");
        JsonArray added = new JsonArray();
        for (int i = 0; i <= 10; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", 1000 + i);
            p.addProperty("companyUid", 1);
            p.addProperty("title", "试吃装" + i);
            p.addProperty("display", 1);
            added.add(p);
        }
        products.addAll(added);
        try {
            MainActivity main = dashboard();
            click(main, R.id.store_goods);
            CXStoreGoodsListActivity list = next(main, CXStoreGoodsListActivity.class);
            waitUntil(() -> indexOf(list, "试吃装10") >= 0);
            pullUpAfterAFailedOne(list);
            waitUntil(() -> indexOf(list, "试吃装0") >= 0);
        } finally {
            // JsonArray.remove matches by equals, so exactly these objects leave the shared state.
            added.forEach(products::remove);
        }
    }

    @Test
    public void previewShowsOffShelfProduct() {
        loginOwner();
        JsonObject off = new JsonObject();
        // Seeded product 2 is taken off shelf so it shows on the off-shelf tab; the finally block
        // posts display 1 to restore it.
        off.addProperty("productid", 2);
        off.addProperty("display", 0);
        post("/company/product/display", off, DataManager.getInstance().getToken());
        try {
            CXStoreGoodsListActivity list = start(CXStoreGoodsListActivity.class);
            click(list, R.id.doneRl);
            waitUntil(() -> indexOf(list, "豆腐猫砂") >= 0);
            // On the off-shelf tab item_ext_ll opens the preview directly, without the popup
            // sheet.
            tap(row(list, indexOf(list, "豆腐猫砂")), R.id.item_ext_ll);
            CXGoodsDetailHActivity d = next(list, CXGoodsDetailHActivity.class);
            waitUntil(() -> text(d, R.id.good_details_name).equals("豆腐猫砂"));
            assertEquals("42.0", text(d, R.id.details_mem_pricetv));
            assertEquals("45.0", text(d, R.id.details_original_pricetv));
            assertEquals("市场价：55.0", text(d, R.id.details_market_pricetv));
            assertEquals("销量：2", text(d, R.id.good_details_exchangs_num));
            // imgsmall, the one image, the video: each page shows its own number, only the video's is loud
            assertEquals("1/3", text(d, R.id.fanye_tv));
            ViewPager pager = d.findViewById(R.id.viewpager);
            // Moving to the second page and idling gets the video page built before preparedVideo
            // looks for its player.
            pager.setCurrentItem(1);
            ShadowLooper.idleMainLooper();
            android.media.MediaPlayer mp = preparedVideo(pager);
            pager.setCurrentItem(2);
            assertEquals("3/3", text(d, R.id.fanye_tv));
            assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);
            pager.setCurrentItem(1);
            assertEquals("2/3", text(d, R.id.fanye_tv));
            assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
            // The description page is fetched over HTTP from the URL the WebView last loaded, to
            // check its body text.
            String url = shadowOf((android.webkit.WebView) d.findViewById(R.id.hl_wbv)).getLastLoadedUrl();
            assertTrue(get(url).contains("结团快，少粉尘"));
        } finally {
            // Reuses the same request body with display set back to 1.
            off.addProperty("display", 1);
            post("/company/product/display", off, DataManager.getInstance().getToken());
        }
    }

    @Test
    public void previewGivenListDataReloadsThatProduct() {
        loginOwner();
        GoodListData item = new GoodListData();
        item.setProductid(2);
        ActivityController<CXGoodsDetailHActivity> c = Robolectric.buildActivity(CXGoodsDetailHActivity.class,
                new Intent().putExtra("goodListData", item)).create().start();
        CXGoodsDetailHActivity d = c.get();
        ViewPager pager = d.findViewById(R.id.viewpager);
        // Waits for the first load from onCreate/onStart, then keeps that adapter to tell a reload
        // apart.
        waitUntil(() -> pager.getAdapter() != null);
        Object shown = pager.getAdapter();
        c.resume();
        // Stops on either a new adapter or a toast, so a failing reload fails fast on the next
        // assertion instead of timing out.
        waitUntil(() -> pager.getAdapter() != shown || ShadowToast.shownToastCount() > 0);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("豆腐猫砂", text(d, R.id.good_details_name));
    }

    @Test
    public void takeOffBeforeTheOtherTabArrivesKeepsItsRows() throws Exception {
        loginOwner();
        // Saved with display 0, so it belongs on the off-shelf tab the test switches to.
        saveProduct("测试仓库品", 0);
        long id = saveProduct("测试上架品", 1);
        CXStoreGoodsListActivity list = start(CXStoreGoodsListActivity.class);
        waitUntil(() -> count(list) > 0 && name(list, 0).equals("测试上架品"));
        // Held before the tab switch, so its click handler still belongs to the on-shelf row at
        // position 0.
        View onShelf = row(list, 0);
        // the off-shelf tab's list is on its way when the user takes the shown row off
        Handler replies = (Handler) getStatic(MyUtils.class, "mainHandler");
        assertTrue(list.findViewById(R.id.doneRl).performClick());
        long end = System.currentTimeMillis() + 15000;
        while (!replies.hasMessages(0)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Taking the row off while that reply is still queued is the race under test.
        assertTrue(onShelf.findViewById(R.id.item_lower_ll).performClick());
        waitForToast("下架成功");
        assertEquals(0, product(id).get("display").getAsInt());
        // The warehouse product heading the list shows the off-shelf tab's rows survived the
        // take-off.
        assertEquals("测试仓库品", name(list, 0));
    }

    static String get(String url) {
        // The \A delimiter matches only at the start of input, so next() returns the whole body;
        // any failure, including an empty body, is rethrown unchecked.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
