/*
 * Robolectric tests that drive the raffle screens end to end and check the results against the
 * collections that stored() and server.state() read back. Most tests reach the raffle list through
 * fromDashboard, which logs in first when sid is still null. Rows are found by title through row
 * and position, which render every adapter row again on each call, so a View already held does not
 * follow later data. Started screens are taken from the shadow's queue one intent at a time, so
 * each tap is followed by the check of the intent it started. Some tests add raffles or draw
 * records to the live server state before they open a screen.
 */
package com.lorlano.smallstore.coupon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.bargain.CXStoreBargainModelListActivity;
import com.lorlano.smallstore.activity.prize.CXPrizeListActivity;
import com.lorlano.smallstore.activity.prize.CXPrizePeopleListActivity;
import com.lorlano.smallstore.activity.prize.CXStoreAddPrizeActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34, J35, J36: raffles, creating one, and its participants. */
public class PrizeTest extends StoreTestBase {

    /**
     * Returns the first rendered row whose title equals title, or null when none does, so callers
     * can wait for a row either to show up or to go away.
     */
    private static View row(Activity a, String title) {
        return rows(a, R.id.content_view).stream().filter(r -> rowText(r, R.id.prize_title_tv).equals(title)).findFirst().orElse(null);
    }

    /**
     * Index of the first matching row in adapter order, or -1 if there is none. rows() walks
     * positions 0 to getCount()-1, so the index is also the adapter position that performItemClick
     * needs.
     */
    private static int position(Activity a, String title) {
        List<View> rows = rows(a, R.id.content_view);
        for (int i = 0; i < rows.size(); i++) {
            if (rowText(rows.get(i), R.id.prize_title_tv).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private static void assertOpensPeople(Activity from, long id) {
        // Pops the next started intent, so this must run right after the tap that opened the
        // participants screen and before anything else is started.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(CXPrizePeopleListActivity.class.getName(), i.getComponent().getClassName());
        // The raffle id travels as an int extra with default 0, and it is widened to long to
        // compare with the stored id.
        assertEquals(id, i.getIntExtra("prizeId", 0));
    }

    @Test
    public void raffleListShareOpenAndTakeDown() {
        login();
        // With id 0 each save adds a raffle. The second post below reuses this same body under a
        // new title, and both titles later show as separate rows.
        JsonObject body = new JsonObject();
        body.addProperty("id", 0);
        body.addProperty("title", "下架测试");
        body.addProperty("number", "30");
        // The start lies in the past and the end far ahead, so the raffle is running and its row
        // offers the take-down label checked below.
        body.addProperty("started", "2020-01-01 10:00");
        body.addProperty("ended", "2099-01-01 10:00");
        JsonArray prizes = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("pid", "1");
        p.addProperty("title", "幼犬粮");
        p.addProperty("number", "1");
        p.addProperty("level", 0);
        prizes.add(p);
        body.add("prizes", prizes);
        post("/raffle/save", body, sid);
        // The new id is read back from storage by title, because the save reply is not inspected;
        // this relies on the title being unique there.
        long id = stored("raffles").stream().filter(o -> o.get("title").getAsString().equals("下架测试")).findFirst().get().get("id").getAsLong();
        body.addProperty("title", "同时下架");
        post("/raffle/save", body, sid);

        CXPrizeListActivity list = fromDashboard(R.id.prize_check, CXPrizeListActivity.class).get();
        // The list fills after setup, so the test waits for the row before it reads it.
        waitUntil(() -> row(list, "下架测试") != null);
        assertEquals("下架", rowText(row(list, "下架测试"), R.id.prize_lower_tv));
        assertEquals("参与人数：30", rowText(row(list, "下架测试"), R.id.prize_number_tv));

        ListView lv = list.findViewById(R.id.content_view);
        // The item click needs both the row view and its position, and it must open the
        // participants of exactly this raffle.
        lv.performItemClick(row(list, "下架测试"), position(list, "下架测试"), 0);
        assertOpensPeople(list, id);
        // getNextStartedActivity consumes one intent per call, so the share intent is the next one
        // only because the item-click intent was popped above.
        row(list, "下架测试").findViewById(R.id.prize_share_tv).performClick();
        assertEquals(ShareUtilsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // two take-downs before either reply: both raffles leave the list, and no other
        waitUntil(() -> row(list, "同时下架") != null);
        // Both taps come before any wait, so both take-down requests are pending together; the
        // wait below checks that both rows leave and that the seeded raffle stays.
        row(list, "同时下架").findViewById(R.id.prize_lower_tv).performClick();
        row(list, "下架测试").findViewById(R.id.prize_lower_tv).performClick();
        waitForToast("下架成功！");
        waitUntil(() -> row(list, "下架测试") == null && row(list, "同时下架") == null);
        assertTrue(row(list, "周年庆抽奖") != null);
        // A taken-down raffle stays in storage with deleted set to 1 rather than being removed.
        assertTrue(stored("raffles").stream().anyMatch(o -> o.get("id").getAsLong() == id && o.get("deleted").getAsInt() == 1));

        // After doneRl the taken-down raffle is listed again. On that row share is hidden, and the
        // same label that took it down now opens its participants.
        click(list, R.id.doneRl);
        waitUntil(() -> row(list, "下架测试") != null);
        View down = row(list, "下架测试");
        assertEquals(View.GONE, down.findViewById(R.id.prize_share_tv).getVisibility());
        down.findViewById(R.id.prize_lower_tv).performClick();
        assertOpensPeople(list, id);
    }

    /** Taps a prize row's product and picks the first template in the picker screen. */
    private static void pickProduct(CXStoreAddPrizeActivity add, int rowIndex) {
        LinearLayout rowsLl = add.findViewById(R.id.add_prize_ll);
        rowsLl.getChildAt(rowIndex).findViewById(R.id.goods_product_name_tv).performClick();
        // The product tap asks for a result from the template list; popping the request here lets
        // a later call see the next one.
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CXStoreBargainModelListActivity.class.getName(), req.intent.getComponent().getClassName());
        // The picker is built from the requested intent, so it receives the extras the add screen
        // sent.
        CXStoreBargainModelListActivity models = Robolectric.buildActivity(CXStoreBargainModelListActivity.class, req.intent).setup().get();
        ListView lv = models.findViewById(R.id.content_view);
        // rowIndex doubles as the template index, so row 0 takes the first template and row 1 the
        // second, which yields the distinct product ids asserted later.
        waitUntil(() -> lv.getAdapter().getCount() > rowIndex);
        lv.performItemClick(lv.getAdapter().getView(rowIndex, null, lv), rowIndex, 0);
        assertTrue(models.isFinishing());
        // The result reaches the add screen only through receiveResult, which carries the picker's
        // own result intent.
        shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(models).getResultIntent());
    }

    private static String rowField(CXStoreAddPrizeActivity add, int rowIndex, int id) {
        // Reads a text field of the rowIndex-th prize row under add_prize_ll.
        return rowText(((LinearLayout) add.findViewById(R.id.add_prize_ll)).getChildAt(rowIndex), id);
    }

    private static void rowNumber(CXStoreAddPrizeActivity add, int rowIndex, String n) {
        ((TextView) ((LinearLayout) add.findViewById(R.id.add_prize_ll)).getChildAt(rowIndex)
                .findViewById(R.id.goods_product_num_tv)).setText(n);
    }

    @Test
    public void createdRaffleShowsInList() {
        // The controller is kept so that the list can be paused and resumed at the end.
        ActivityController<CXPrizeListActivity> ctl = fromDashboard(R.id.prize_check, CXPrizeListActivity.class);
        CXPrizeListActivity list = ctl.get();
        click(list, R.id.add_group_rll);
        CXStoreAddPrizeActivity add = nextCtl(list, CXStoreAddPrizeActivity.class).get();
        pickProduct(add, 0);
        // A second prize row must exist before a product can be picked for index 1.
        click(add, R.id.add_models_tv);
        pickProduct(add, 1);
        String pid0 = rowField(add, 0, R.id.goods_product_id_tv);
        String pid1 = rowField(add, 1, R.id.goods_product_id_tv);
        assertFalse(pid0.isEmpty() || pid0.equals(pid1));
        rowNumber(add, 0, "1");
        rowNumber(add, 1, "2");
        type(add, R.id.product_people_tv, "50");
        // Picking a start for tomorrow also fills the end field, which the next line checks.
        pick(add, R.id.coupon_start_time_msg_tv, 1);
        assertFalse(text(add, R.id.coupon_end_time_msg_tv).isEmpty());
        type(add, R.id.group_product_content_tv, "周末抽奖");
        click(add, R.id.product_save_tv);
        waitForToast("\u6dfb\u52a0\u62bd\u5956\u6210\u529f");
        assertTrue(add.isFinishing());

        JsonObject saved = stored("raffles").stream().filter(o -> o.get("title").getAsString().equals("周末抽奖")).findFirst().get();
        assertEquals(50, saved.get("number").getAsInt());
        // The stored start equals the field text exactly, so the saved format is the one the field
        // displays.
        assertEquals(text(add, R.id.coupon_start_time_msg_tv), saved.get("started").getAsString());
        JsonArray prizes = saved.getAsJsonArray("prizes");
        assertEquals(2, prizes.size());
        assertEquals(pid1, prizes.get(1).getAsJsonObject().get("pid").getAsString());
        // The second row is saved with level 1 and number 2, so the level follows the row's
        // position and the number comes from the row's text.
        assertEquals(1, prizes.get(1).getAsJsonObject().get("level").getAsInt());
        assertEquals(2, prizes.get(1).getAsJsonObject().get("number").getAsInt());

        // The new raffle is only waited for after pause and resume, which is when the list gets
        // the chance to load again.
        ctl.pause().resume();
        waitUntil(() -> row(list, "周末抽奖") != null);
    }

    private static void saveSays(CXStoreAddPrizeActivity add, String toast) {
        click(add, R.id.product_save_tv);
        // The toast is read at once, without waiting, so every check here must show its toast
        // synchronously on the click.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createRaffleChecks() {
        login();
        // The count is kept so the last line can prove that none of the rejected saves stored a
        // raffle.
        int before = stored("raffles").size();
        CXStoreAddPrizeActivity add = start(CXStoreAddPrizeActivity.class);
        saveSays(add, "\u8bf7\u8f93\u5165\u53c2\u4e0e\u4eba\u6570");
        type(add, R.id.product_people_tv, "2");
        saveSays(add, "\u8bf7\u8f93\u5165\u5546\u54c1\u6570\u91cf");
        // the quantities of all rows together may not exceed the participants
        rowNumber(add, 0, "1");
        click(add, R.id.add_models_tv);
        rowNumber(add, 1, "2");
        // Quantities 1 + 2 = 3 exceed 2 participants and are refused. With 3 participants the
        // check passes, so a total equal to the participants is allowed.
        saveSays(add, "\u5f53\u524d\u62bd\u5956\u4eba\u6570\u5c0f\u4e8e\u5956\u54c1\u6570");
        type(add, R.id.product_people_tv, "3");
        saveSays(add, "\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");

        // An offset of -1 day puts the start in the past.
        pick(add, R.id.coupon_start_time_msg_tv, -1);
        saveSays(add, "\u5f53\u524d\u5f00\u59cb\u65f6\u95f4\u5c0f\u4e8e\u73b0\u5728\u65f6\u95f4");
        pick(add, R.id.coupon_start_time_msg_tv, 1);
        // With the start tomorrow, an end of -1 day lies in the past and is refused; 2 days then
        // passes.
        pick(add, R.id.coupon_end_time_msg_tv, -1);
        saveSays(add, "\u5f53\u524d\u7ed3\u675f\u65f6\u95f4\u5c0f\u4e8e\u73b0\u5728\u65f6\u95f4");
        pick(add, R.id.coupon_end_time_msg_tv, 2);
        saveSays(add, "\u8bf7\u8f93\u5165\u5206\u4eab\u6807\u9898\u4fe1\u606f");

        // Two rows exist already, so two clicks reach four rows and the third is refused with a
        // toast, leaving four children.
        click(add, R.id.add_models_tv);
        click(add, R.id.add_models_tv);
        click(add, R.id.add_models_tv);
        assertEquals("\u6700\u591a\u6dfb\u52a04\u4e2a\u62bd\u5956\u9879\u76ee", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((LinearLayout) add.findViewById(R.id.add_prize_ll)).getChildCount());
        assertEquals(before, stored("raffles").size());
    }

    @Test
    public void participantsAndHandingOverAPrize() {
        CXPrizeListActivity list = fromDashboard(R.id.prize_check, CXPrizeListActivity.class).get();
        waitUntil(() -> row(list, "周年庆抽奖") != null);
        ((ListView) list.findViewById(R.id.content_view)).performItemClick(row(list, "周年庆抽奖"), position(list, "周年庆抽奖"), 0);
        CXPrizePeopleListActivity people = nextCtl(list, CXPrizePeopleListActivity.class).get();
        // content_view holds the winners and content_view_no those who did not win; the seeded
        // data gives two of the first and one of the second.
        waitUntil(() -> rows(people, R.id.content_view).size() == 2);
        assertEquals(1, rows(people, R.id.content_view_no).size());
        assertEquals("咪咪", rowText(rows(people, R.id.content_view_no).get(0), R.id.prize_name_tv));
        View winner = rows(people, R.id.content_view).stream().filter(r -> rowText(r, R.id.prize_name_tv).equals("旺财爸爸")).findFirst().get();
        assertEquals("二等奖", rowText(winner, R.id.prize_level_tv));
        assertEquals("确认领取", rowText(winner, R.id.prize_down_tv));
        winner.findViewById(R.id.prize_down_tv).performClick();
        waitForToast("已完成");
        // Handing over the prize sets state 3 on the draw record with id "2".
        assertTrue(stored("raffleRecords").stream().anyMatch(o -> o.get("id").getAsString().equals("2") && o.get("state").getAsInt() == 3));
        // the screen does not reload; opened again, the row shows the prize as handed over
        ((ListView) list.findViewById(R.id.content_view)).performItemClick(row(list, "周年庆抽奖"), position(list, "周年庆抽奖"), 0);
        CXPrizePeopleListActivity again = nextCtl(list, CXPrizePeopleListActivity.class).get();
        waitUntil(() -> rows(again, R.id.content_view).stream().anyMatch(r -> rowText(r, R.id.prize_name_tv).equals("旺财爸爸")
                && rowText(r, R.id.prize_down_tv).equals("已完成")));
    }

    @Test
    public void raffleListLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        // Seeded raffle 1 serves as the template for ten more raffles.
        JsonObject seeded = stored("raffles").stream().filter(o -> o.get("id").getAsLong() == 1).findFirst().get();
        JsonArray raffles = server.state().getAsJsonArray("raffles");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonObject r = seeded.deepCopy();
            // Ids 800 to 809 with numbered titles; each copy differs in id and title, so every
            // copy is a distinct element.
            r.addProperty("id", 800 + i);
            r.addProperty("title", "新品抽奖" + i);
            added.add(r);
        }
        // The copies go into the live collection, and the finally block takes them out again so
        // that later tests see the original list.
        raffles.addAll(added);
        try {
            CXPrizeListActivity list = fromDashboard(R.id.prize_check, CXPrizeListActivity.class).get();
            // newest first: the seeded raffle is left for the second page
            waitUntil(() -> row(list, "新品抽奖9") != null);
            pullUpAfterAFailedOne(list);
            waitUntil(() -> row(list, "周年庆抽奖") != null);
        } finally {
            // JsonArray.remove drops the first element equal to each copy; since the copies differ
            // in id and title, each call removes its own copy.
            added.forEach(raffles::remove);
        }
    }

    @Test
    public void participantsPageOnPullUpAndReloadOnPullDown() throws Exception {
        // deepCopy keeps the changes below off the stored raffle 1.
        JsonObject raffle = stored("raffles").stream().filter(o -> o.get("id").getAsLong() == 1).findFirst().get().deepCopy();
        raffle.addProperty("id", 900);
        raffle.addProperty("title", "人气抽奖");
        server.state().getAsJsonArray("raffles").add(raffle);
        // twelve drew: one won, eleven did not
        for (int i = 0; i < 12; i++) {
            JsonObject rec = new JsonObject();
            rec.addProperty("id", "900-" + i);
            rec.addProperty("raffleid", 900);
            // uid cycles 2, 3, 4; only i equal to 0 gets level 0, and the eleven others get -1, as
            // the comment above says.
            rec.addProperty("uid", 2 + i % 3);
            rec.addProperty("level", i == 0 ? 0 : -1);
            rec.addProperty("state", 0);
            server.state().getAsJsonArray("raffleRecords").add(rec);
        }
        CXPrizeListActivity list = fromDashboard(R.id.prize_check, CXPrizeListActivity.class).get();
        waitUntil(() -> row(list, "人气抽奖") != null);
        ((ListView) list.findViewById(R.id.content_view)).performItemClick(row(list, "人气抽奖"), position(list, "人气抽奖"), 0);
        CXPrizePeopleListActivity people = nextCtl(list, CXPrizePeopleListActivity.class).get();
        // The first page shows nine of the eleven non-winners; the pull-up after a failed one
        // brings the other two, for 11.
        waitUntil(() -> rows(people, R.id.content_view_no).size() == 9);
        pullUpAfterAFailedOne(people);
        waitUntil(() -> rows(people, R.id.content_view_no).size() == 11);
        // Pull-down reloads from the first page, so the list drops back to nine non-winners and
        // the single winner remains.
        pull(people).onRefresh(null);
        waitUntil(() -> rows(people, R.id.content_view_no).size() == 9);
        assertEquals(1, rows(people, R.id.content_view).size());
    }
}
