/*
 * Robolectric tests of the bargain, new-customer and spike screens reached from the dashboard, run
 * against the fake server state. Most tests seed an activity by posting the add screen's keys to
 * /company/<kind>/save, where kind is kan, newyi or miaosha. They then walk the list, add, edit
 * and detail screens and check rows, toasts and the server's activities array. Row lookup,
 * confirming dialogs, date picking and opening screens come from GroupTestBase. Products added to
 * the shared products array are removed again in finally blocks, but activities created here stay
 * in server state.
 */
package com.lorlano.smallstore.group;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.bargain.CXBargainDetailsActivity;
import com.lorlano.smallstore.activity.bargain.CXBenefitsDetailsActivity;
import com.lorlano.smallstore.activity.bargain.CXSpikeDetailsActivity;
import com.lorlano.smallstore.activity.bargain.CXStoreAddBargainActivity;
import com.lorlano.smallstore.activity.bargain.CXStoreAddSpikeActivity;
import com.lorlano.smallstore.activity.bargain.CXStoreBargainListActivity;
import com.lorlano.smallstore.activity.bargain.CXStoreBargainModelListActivity;
import com.lorlano.smallstore.db.DataManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29-J31: bargains, new-customer offers and spike sales from the dashboard. */
public class BargainTest extends GroupTestBase {

    /**
     * A row index of zero or more, matched on the group_name_tv text, counts as shown.
     */
    private static boolean shown(CXStoreBargainListActivity list, String title) {
        return row(list, R.id.group_name_tv, title) >= 0;
    }

    private static int activities() {
        // Answers 0 while the server state has no activities key yet, so a count can be taken
        // before the first save.
        return server.state().has("activities") ? server.state().getAsJsonArray("activities").size() : 0;
    }

    private static String day(int offset) {
        // Adds whole days of 86400000 ms in the default time zone; the long literal keeps offset *
        // 86400000L out of int overflow, so day(-1) is yesterday's date as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Logs in and creates an activity of the kind with the keys its add screen sends. */
    private static void create(String kind, int productid, String title, String price, String originalprice,
                               int number, String starttime, String endtime) {
        // Logs in first so the token is current, then requires a reply state of 0; for example
        // kind kan posts to /company/kan/save.
        loginOwner();
        JsonObject b = new JsonObject();
        b.addProperty("id", 0);
        b.addProperty("productid", productid);
        b.addProperty("title", title);
        b.addProperty("price", price);
        b.addProperty("originalprice", originalprice);
        b.addProperty("number", number);
        b.addProperty("starttime", starttime);
        b.addProperty("endtime", endtime);
        assertEquals(0, post("/company/" + kind + "/save", b, DataManager.getInstance().getToken()).get("state").getAsInt());
    }

    @Test
    public void bargainAddedShowsOnShelfThenTakenDownAndDeleted() {
        // Starts yesterday and ends in three days, so it is live, and number 5 shows as 5人助力.
        create("kan", 1, "幼犬粮砍价", "59", "99", 5, day(-1) + " 09:00", day(3) + " 21:00:00");
        ActivityController<CXStoreBargainListActivity> ctl = fromDashboard(R.id.bargain_check, CXStoreBargainListActivity.class);
        CXStoreBargainListActivity list = ctl.get();
        waitUntil(() -> shown(list, "幼犬粮砍价"));
        assertEquals("5人助力", rowText(list, row(list, R.id.group_name_tv, "幼犬粮砍价"), R.id.group_num_tv));
        click(list, R.id.add_group_rll);
        CXStoreAddBargainActivity add = next(list, CXStoreAddBargainActivity.class);
        click(add, R.id.bargain_product_tv);
        // Choosing 豆腐猫砂 is what gives the saved record productid 2 and originalprice 45.0,
        // although the form never had an original price typed in.
        choose(add, openForResult(add, CXStoreBargainModelListActivity.class), "豆腐猫砂");
        assertEquals("豆腐猫砂", text(add, R.id.bargain_product_tv));
        type(add, R.id.bargain_title_edt, "猫砂砍一刀");
        type(add, R.id.bargain_price_edt, "19.9");
        type(add, R.id.bargain_number_edt, "6");
        pick(add, R.id.bargain_end_time_tv, 3);
        click(add, R.id.save_ll);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        JsonObject saved = stored("activities", "title", "猫砂砍一刀");
        assertEquals("kan", saved.get("kind").getAsString());
        assertEquals(2, saved.get("productid").getAsInt());
        assertEquals(45.0, saved.get("originalprice").getAsDouble(), 0.01);

        // Pausing and resuming the list makes it load again, so the newly saved bargain appears.
        ctl.pause().resume();
        waitUntil(() -> shown(list, "猫砂砍一刀"));
        int i = row(list, R.id.group_name_tv, "猫砂砍一刀");
        assertEquals("6人助力", rowText(list, i, R.id.group_num_tv));
        clickRow(list, i);
        CXBargainDetailsActivity detail = next(list, CXBargainDetailsActivity.class);
        assertEquals("猫砂砍一刀", text(detail, R.id.good_details_name));

        // On the on-shelf tab lower_tv takes the bargain down after confirm; after doneRl switches
        // tabs the same button deletes it.
        clickInRow(list, "猫砂砍一刀", R.id.lower_tv);
        confirm();
        waitForToast("下架成功");
        waitUntil(() -> !shown(list, "猫砂砍一刀"));
        click(list, R.id.doneRl);
        clickInRow(list, "猫砂砍一刀", R.id.lower_tv);
        confirm();
        waitForToast("删除成功");
        waitUntil(() -> !shown(list, "猫砂砍一刀"));
        assertNull(stored("activities", "title", "猫砂砍一刀"));
    }

    @Test
    public void newCustomerOfferTakenDownRelistedAndShown() {
        // An empty end time and number 0 are accepted for a new-customer offer.
        create("newyi", 2, "新客猫砂福利", "29", "45", 0, day(-1) + " 09:00", "");
        CXStoreBargainListActivity list = fromDashboard(R.id.new_benefits_ll, CXStoreBargainListActivity.class).get();
        assertEquals("新人惠", text(list, R.id.header_title));
        clickInRow(list, "新客猫砂福利", R.id.lower_tv);
        confirm();
        waitForToast("下架成功");
        waitUntil(() -> !shown(list, "新客猫砂福利"));
        assertEquals(0, stored("activities", "title", "新客猫砂福利").get("display").getAsInt());
        click(list, R.id.doneRl);
        // On the off-shelf tab lower_tv relists instead, so the row leaves this tab and display
        // goes back to 1.
        clickInRow(list, "新客猫砂福利", R.id.lower_tv);
        confirm();
        waitForToast("上架成功");
        waitUntil(() -> !shown(list, "新客猫砂福利"));
        assertEquals(1, stored("activities", "title", "新客猫砂福利").get("display").getAsInt());

        // Switching back with nopayRl brings the relisted offer into view again.
        click(list, R.id.nopayRl);
        waitUntil(() -> shown(list, "新客猫砂福利"));
        clickRow(list, row(list, R.id.group_name_tv, "新客猫砂福利"));
        CXBenefitsDetailsActivity detail = next(list, CXBenefitsDetailsActivity.class);
        waitUntil(() -> "新客猫砂福利".equals(text(detail, R.id.good_details_name)));
        assertEquals("29.0", text(detail, R.id.details_mem_pricetv));
        assertEquals("45.0", text(detail, R.id.details_original_pricetv));
    }

    @Test
    public void spikeShownThenEditedFromOffShelf() {
        // Starts tomorrow at 10:00, so it has not begun, and its row shows the start time instead
        // of a helper count.
        create("miaosha", 3, "逗猫棒秒杀", "9.9", "15", 0, day(1) + " 10:00", day(1) + " 12:00:00");
        CXStoreBargainListActivity list = fromDashboard(R.id.spike_check_ll, CXStoreBargainListActivity.class).get();
        waitUntil(() -> shown(list, "逗猫棒秒杀"));
        String start = stored("activities", "title", "逗猫棒秒杀").get("starttime").getAsString();
        // Compared with the stored start time, so any formatting the server applies to 10:00 is
        // allowed for.
        assertEquals("开始时间：" + start, rowText(list, row(list, R.id.group_name_tv, "逗猫棒秒杀"), R.id.group_num_tv));
        clickRow(list, row(list, R.id.group_name_tv, "逗猫棒秒杀"));
        CXSpikeDetailsActivity detail = next(list, CXSpikeDetailsActivity.class);
        waitUntil(() -> "逗猫棒秒杀".equals(text(detail, R.id.good_details_name)));
        assertEquals("9.9", text(detail, R.id.details_mem_pricetv));

        clickInRow(list, "逗猫棒秒杀", R.id.lower_tv);
        confirm();
        waitForToast("下架成功");
        waitUntil(() -> !shown(list, "逗猫棒秒杀"));
        click(list, R.id.doneRl);
        // commitTv on an off-shelf row opens the spike edit screen filled with the saved values.
        clickInRow(list, "逗猫棒秒杀", R.id.commitTv);
        CXStoreAddSpikeActivity edit = next(list, CXStoreAddSpikeActivity.class);
        assertEquals("秒杀价", text(edit, R.id.bargain_price_name_tv));
        assertEquals("9.9", text(edit, R.id.bargain_price_edt));
        type(edit, R.id.bargain_price_edt, "8.8");
        click(edit, R.id.save_ll);
        waitForToast("保存成功");
        JsonObject saved = stored("activities", "title", "逗猫棒秒杀");
        assertEquals(8.8, saved.get("price").getAsDouble(), 0.001);
        // Editing only the price must leave the stored start time unchanged.
        assertEquals(start, saved.get("starttime").getAsString());
    }

    @Test
    public void saveRefusesMissingProductEmptyPriceAndEndBeforeStart() {
        CXStoreBargainListActivity list = fromDashboard(R.id.bargain_check, CXStoreBargainListActivity.class).get();
        click(list, R.id.add_group_rll);
        CXStoreAddBargainActivity add = next(list, CXStoreAddBargainActivity.class);
        // Counted before the first refusal; each refused save must keep the screen open and add
        // nothing.
        int before = activities();
        type(add, R.id.bargain_price_edt, "10");
        // Checks run in order: product first, then price, then end time, so each step fixes the
        // earlier fault and leaves only the next one.
        click(add, R.id.save_ll);
        waitForToast("请选择商品");

        click(add, R.id.bargain_product_tv);
        choose(add, openForResult(add, CXStoreBargainModelListActivity.class), "幼犬粮 2kg");
        type(add, R.id.bargain_price_edt, "");
        click(add, R.id.save_ll);
        waitForToast("请输入砍价底价");

        type(add, R.id.bargain_price_edt, "10");
        // An end date one day back puts the end before the start.
        pick(add, R.id.bargain_end_time_tv, -1);
        click(add, R.id.save_ll);
        waitForToast("结束时间不能早于开始时间");
        assertTrue(!add.isFinishing());
        assertEquals(before, activities());
    }

    @Test
    public void takeDownAfterLoadingMoreKeepsTheFirstPage() throws Exception {
        // Eleven bargains, 整点砍0 to 整点砍10; the newest must be on the first load and the oldest
        // appear only after another page.
        for (int i = 0; i <= 10; i++) {
            create("kan", 1, "整点砍" + i, "59", "99", 5, day(-1) + " 09:00", day(3) + " 21:00:00");
        }
        CXStoreBargainListActivity list = fromDashboard(R.id.bargain_check, CXStoreBargainListActivity.class).get();
        waitUntil(() -> shown(list, "整点砍10"));
        pullUpAfterAFailedOne(list);
        waitUntil(() -> shown(list, "整点砍0"));
        clickInRow(list, "整点砍10", R.id.lower_tv);
        confirm();
        waitForToast("下架成功");
        // After taking down 整点砍10 the list must still hold 整点砍9 from the first page, not only the
        // page loaded last.
        waitUntil(() -> !shown(list, "整点砍10") && shown(list, "整点砍9"));
    }

    @Test
    public void productPickerLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray products = server.state().getAsJsonArray("products");
        JsonArray added = new JsonArray();
        // Twenty-one priced products, ids 1000 to 1020; the picker must show 试吃装20 first and reach
        // 试吃装0 only by paging.
        for (int i = 0; i <= 20; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", 1000 + i);
            p.addProperty("companyUid", 1);
            p.addProperty("title", "试吃装" + i);
            p.addProperty("display", 1);
            p.addProperty("price", 1);
            added.add(p);
        }
        products.addAll(added);
        try {
            CXStoreBargainListActivity list = fromDashboard(R.id.bargain_check, CXStoreBargainListActivity.class).get();
            click(list, R.id.add_group_rll);
            CXStoreAddBargainActivity add = next(list, CXStoreAddBargainActivity.class);
            click(add, R.id.bargain_product_tv);
            CXStoreBargainModelListActivity pick = openForResult(add, CXStoreBargainModelListActivity.class);
            waitUntil(() -> row(pick, R.id.goods_name_tv, "试吃装20") >= 0);
            pullUpAfterAFailedOne(pick);
            waitUntil(() -> row(pick, R.id.goods_name_tv, "试吃装0") >= 0);
        } finally {
            added.forEach(products::remove);
        }
    }

    @Test
    public void newCustomerOfferGalleryPlaysTheVideoAloudOnItsPageOnly() throws Exception {
        JsonObject p = new JsonObject();
        // Id 1100 keeps clear of the seeded products; the three media URLs are an image, a video
        // and another image.
        p.addProperty("id", 1100);
        p.addProperty("companyUid", 1);
        p.addProperty("title", "视频猫砂");
        p.addProperty("price", 45);
        JsonArray imgs = new JsonArray();
        for (String url : new String[]{"/img/p2.png", "/files/p2.mp4", "/img/p2b.png"}) {
            imgs.add(server.baseUrl() + url);
        }
        p.add("imgurls", imgs);
        server.state().getAsJsonArray("products").add(p);
        try {
            create("newyi", 1100, "视频新客价", "29", "45", 0, day(-1) + " 09:00", "");
            CXStoreBargainListActivity list = fromDashboard(R.id.new_benefits_ll, CXStoreBargainListActivity.class).get();
            waitUntil(() -> shown(list, "视频新客价"));
            clickRow(list, row(list, R.id.group_name_tv, "视频新客价"));
            CXBenefitsDetailsActivity detail = next(list, CXBenefitsDetailsActivity.class);
            ViewPager pager = detail.findViewById(R.id.viewpager);
            // The gallery has four pages: the index image, then the product's image, video and
            // image.
            waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
            // Moving next to the video page and idling lets preparedVideo find its player.
            pager.setCurrentItem(1);
            ShadowLooper.idleMainLooper();
            // pages: the index image, then the product's image, video and image; the video starts muted
            MediaPlayer mp = preparedVideo(pager);
            assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
            // Only the video's own page turns the sound on; moving to the last page mutes it
            // again.
            pager.setCurrentItem(2);
            assertEquals("3/4", text(detail, R.id.fanye_tv));
            assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);
            pager.setCurrentItem(3);
            assertEquals("4/4", text(detail, R.id.fanye_tv));
            assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        } finally {
            server.state().getAsJsonArray("products").remove(p);
        }
    }
}
