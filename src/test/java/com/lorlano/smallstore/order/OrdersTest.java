/*
 * Robolectric tests drive the order list, the order detail and the shipping, address, remark and
 * pickup-code flows, comparing the screens with the test server's orders array. buyids computes
 * from that array which order ids a filter should show for company 1 and order type 0, and rows
 * gathers the ids a list shows; tests wait until the two sets are equal, so row order and
 * duplicates do not matter. detail opens an order's detail screen directly by intent, logging in
 * only when no token is held. Editor screens started from the detail are followed by back, which
 * hands their result to the detail by hand before it is checked.
 */
package com.lorlano.smallstore.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.analyze.CXOrderDetailsActivity;
import com.lorlano.smallstore.activity.analyze.CXStoreAddressEditorActivity;
import com.lorlano.smallstore.activity.analyze.CXStoreRemarksActivity;
import com.lorlano.smallstore.activity.analyze.StoreDeliverActivity;
import com.lorlano.smallstore.activity.order.CXAppOrderListActivity;
import com.lorlano.smallstore.db.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42-J47: the order list, the order detail, shipping, address, remark and pickup completion. */
public class OrdersTest extends AppTestBase {


    static JsonObject order(String buyid) {
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("buyid").getAsString().equals(buyid)) {
                return e.getAsJsonObject();
            }
        }
        // A missing id fails the test at once with the id as its message, instead of returning
        // null.
        throw new AssertionError(buyid);
    }

    private static Set<String> buyids(Predicate<JsonObject> p) {
        Set<String> s = new HashSet<>();
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            // Matches only company 1 orders of order type 0, the same set the tests expect the
            // store's list to show.
            if (o.get("companyUid").getAsInt() == 1 && o.get("ordertype").getAsInt() == 0 && p.test(o)) {
                s.add(o.get("buyid").getAsString());
            }
        }
        return s;
    }

    private static Set<String> rows(ListView lv) {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The prefix is stripped so each row's text compares equal to a bare buyid.
            s.add(rowText(lv, i, R.id.order_buyid_tv).replace("订单号：", ""));
        }
        return s;
    }

    static String rowText(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private static ActivityController<CXOrderDetailsActivity> detail(String buyid) {
        // Logs in only when no token is held, so calling this after an earlier login does not log
        // in twice.
        if (DataManager.getInstance().getToken() == null) {
            loginOwner();
        }
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CXOrderDetailsActivity.class);
        in.putExtra("buyId", buyid);
        // The uid extra is read from the server's order so the screen receives the order's own
        // buyer.
        in.putExtra("uId", order(buyid).get("uid").getAsInt());
        ActivityController<CXOrderDetailsActivity> c = Robolectric.buildActivity(CXOrderDetailsActivity.class, in).setup();
        // Returns only once the order number is shown, meaning the detail has loaded.
        waitUntil(() -> buyid.equals(text(c.get(), R.id.order_num_tv)));
        return c;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // The result code and data are only final once the editor has finished.
        waitUntil(from::isFinishing);
        // The result is delivered with the editor's own starting intent, so the receiving screen
        // matches it to the request it made.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }


    private static void enterCode(String code) {
        // Fills the latest dialog's message field and confirms; it does not wait for any reply.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.message)).setText(code);
        d.findViewById(R.id.negativeButton).performClick();
    }

    @Test
    public void orderListFromDashboardFiltersByTabAndKey() {
        MainActivity main = dashboard();
        click(main, R.id.store_order_ll);
        CXAppOrderListActivity list = next(main, CXAppOrderListActivity.class);
        ListView lv = list.findViewById(R.id.content_view);
        // Without a filter the list must show every company-1, type-0 order.
        waitUntil(() -> rows(lv).equals(buyids(o -> true)));
        click(list, R.id.noSendRl);
        // The awaiting-shipment tab must show exactly the orders in state 1.
        waitUntil(() -> rows(lv).equals(buyids(o -> o.get("state").getAsInt() == 1)));
        assertEquals("待发货", rowText(lv, 0, R.id.order_state_tv));
        type(list, R.id.commentEdt, "旺财");
        click(list, R.id.commentBtn);
        // After the search the expected set is every order of uid 3 whatever its state, not only
        // those in state 1.
        waitUntil(() -> rows(lv).equals(buyids(o -> o.get("uid").getAsInt() == 3)));
        String first = rowText(lv, 0, R.id.order_buyid_tv).replace("订单号：", "");
        // A null view is passed, so the listener must work from the position alone.
        lv.performItemClick(null, 0, 0);
        assertEquals(first, shadowOf(list).getNextStartedActivity().getStringExtra("buyId"));
    }

    @Test
    public void orderListLoadsMoreAfterAFailedLoad() throws Exception {
        JsonArray orders = server.state().getAsJsonArray("orders");
        for (int i = 1; i <= 4; i++) {
            // Four copies of a seeded order get new ids and dates from the 1st to the 4th, enough
            // to spill past a first page of ten.
            JsonObject o = order("100001").deepCopy();
            o.addProperty("buyid", "90000" + i);
            o.addProperty("buytime", "2000-01-0" + i + " 09:00:00");
            orders.add(o);
        }
        try {
            MainActivity main = dashboard();
            click(main, R.id.store_order_ll);
            CXAppOrderListActivity list = next(main, CXAppOrderListActivity.class);
            ListView lv = list.findViewById(R.id.content_view);
            waitUntil(() -> lv.getAdapter().getCount() == 10);
            pullUpAfterAFailedOne(list);
            // After the retry every order, the four copies included, must be on screen.
            waitUntil(() -> rows(lv).equals(buyids(o -> true)));
        } finally {
            for (int i = 1; i <= 4; i++) {
                // Each copy is found again by its id and removed by equality.
                orders.remove(order("90000" + i));
            }
        }
    }

    @Test
    public void detailShowsOrderGroupCountdownAndCopiesOrder() {
        ActivityController<CXOrderDetailsActivity> c = detail("100009");
        CXOrderDetailsActivity d = c.get();
        assertEquals("待发货", text(d, R.id.store_start_tv));
        assertEquals("旺财爸爸", text(d, R.id.name_tv));
        assertEquals("￥79.0", text(d, R.id.total_income_tv));
        assertEquals(1, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.store_group_ll).getVisibility());
        assertEquals("还差1人，剩余：", text(d, R.id.group_leftNumber_tv));
        // The countdown reads optional days, then two-digit hours, minutes and seconds; waiting
        // for that form means it has started.
        waitUntil(() -> text(d, R.id.group_data_tv).matches("(\\d+天)?\\d\\d时\\d\\d分\\d\\d秒"));
        click(d, R.id.copy_btn);
        // The copy button opens a popup, and its wechat item is what copies the order text.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.wechat).performClick();
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("订单编号：100009"));
        // The screen is torn down at the end rather than left running.
        c.pause().stop().destroy();
    }

    @Test
    public void completeGroupStaysSuccessfulPastItsEndTime() {
        JsonObject gb = server.state().getAsJsonArray("groupBuys").get(0).getAsJsonObject();
        String end = gb.get("endtime").getAsString();
        // Moving the first group buy's end time into the past tests a completed group after its
        // deadline; the finally block puts the old time back.
        gb.addProperty("endtime", "2000-01-01 20:00:00");
        try {
            ActivityController<CXOrderDetailsActivity> c = detail("100007");
            assertEquals("团购成功", text(c.get(), R.id.group_leftNumber_tv));
            long later = System.currentTimeMillis() + 2500;
            // A wall-clock wait of 2.5 seconds gives any timer on the screen time to run before
            // the label is checked again.
            waitUntil(() -> System.currentTimeMillis() > later);
            assertEquals("团购成功", text(c.get(), R.id.group_leftNumber_tv));
            c.pause().stop().destroy();
        } finally {
            gb.addProperty("endtime", end);
        }
    }

    @Test
    public void shipByCourierShowsShippedDetail() {
        CXOrderDetailsActivity d = detail("100003").get();
        click(d, R.id.deliver_btn);
        StoreDeliverActivity s = next(d, StoreDeliverActivity.class);
        type(s, R.id.express_name_tv, "中通快递");
        type(s, R.id.express_num_tv, "ZT100");
        click(s, R.id.header_right);
        waitForToast("发货成功");
        // Without handing the result back, the detail would not learn that the order was shipped.
        back(d, s);
        waitUntil(() -> "ZT100".equals(text(d, R.id.express_number_tv)));
        assertEquals("已发货", text(d, R.id.store_start_tv));
        assertEquals("中通快递", text(d, R.id.express_name_tv));
        // Courier shipping moves the order to state 2 with shiptype 1.
        assertEquals(2, order("100003").get("state").getAsInt());
        assertEquals(1, order("100003").get("shiptype").getAsInt());
        click(d, R.id.express_updata_tv);
        StoreDeliverActivity e = next(d, StoreDeliverActivity.class);
        // Choosing the other shipping option in the editor must change the order's shiptype to 2.
        click(e, R.id.deliver_ps_rll);
        click(e, R.id.header_right);
        waitUntil(() -> order("100003").get("shiptype").getAsInt() == 2);
    }

    @Test
    public void editAddressShowsItInDetail() {
        CXOrderDetailsActivity d = detail("100001").get();
        click(d, R.id.ar_updata_tv);
        CXStoreAddressEditorActivity e = next(d, CXStoreAddressEditorActivity.class);
        type(e, R.id.name, "豆豆爸");
        type(e, R.id.site, "和平路18号");
        click(e, R.id.header_right);
        back(d, e);
        // These are asserted without waiting, right after the result is handed back.
        assertEquals("豆豆爸", text(d, R.id.name_tv));
        assertEquals("和平路18号", text(d, R.id.address_tv));
        JsonObject ad = order("100001").getAsJsonObject("address");
        assertEquals("豆豆爸", ad.get("name").getAsString());
        assertEquals("和平路18号", ad.get("address").getAsString());
    }

    @Test
    public void remarkShowsInDetail() {
        CXOrderDetailsActivity d = detail("100004").get();
        click(d, R.id._remarks_btn);
        CXStoreRemarksActivity r = next(d, CXStoreRemarksActivity.class);
        type(r, R.id.remarks_edt, "明早送达");
        click(r, R.id.header_right);
        back(d, r);
        assertEquals("明早送达", text(d, R.id._remarks_tv));
        // Once a remark exists, the button's label changes to the edit form.
        assertEquals("修改备注", text(d, R.id._remarks_btn));
        assertEquals("明早送达", order("100004").get("remarks").getAsString());
    }

    @Test
    public void addressAndRemarkEditorsRefuseEmptyFields() {
        CXOrderDetailsActivity d = detail("100002").get();
        click(d, R.id.ar_updata_tv);
        CXStoreAddressEditorActivity e = next(d, CXStoreAddressEditorActivity.class);
        // Each row holds name, phone, address and the expected toast, with one field left invalid:
        // an empty name, a blank phone, then an empty address.
        String[][] cases = {{"", "13900000003", "x", "请输入收货人姓名"}, {"a", " ", "x", "请输入正确的电话号码"},
                {"a", "13900000003", "", "请输入收货人详细地址"}};
        for (String[] k : cases) {
            type(e, R.id.name, k[0]);
            type(e, R.id.tell, k[1]);
            type(e, R.id.site, k[2]);
            click(e, R.id.header_right);
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        click(d, R.id._remarks_btn);
        CXStoreRemarksActivity r = next(d, CXStoreRemarksActivity.class);
        // A remark of only spaces counts as empty.
        type(r, R.id.remarks_edt, "  ");
        click(r, R.id.header_right);
        assertEquals("请输入你要备注的信息", ShadowToast.getTextOfLatestToast());
        // Neither editor may finish after a refusal.
        assertTrue(!e.isFinishing() && !r.isFinishing());
        // The refusals leave the order's stored address unchanged.
        assertEquals("到店自提", order("100002").getAsJsonObject("address").get("address").getAsString());
    }

    @Test
    public void pickupCodeEmptyOrWrongIsRefusedAndRightOneCompletes() {
        // a seeded courier order, shipped: the customer's code completes it
        ActivityController<CXOrderDetailsActivity> c = detail("100004");
        CXOrderDetailsActivity d2 = c.get();
        assertEquals(View.VISIBLE, d2.findViewById(R.id.sure_btn).getVisibility());
        click(d2, R.id.sure_btn);
        // The empty code is refused locally, so its toast is already there without waiting.
        enterCode("");
        assertEquals("请输入取件码", ShadowToast.getTextOfLatestToast());
        enterCode("000000");
        // The wrong code needs the server's reply, so its toast is waited for.
        waitForToast("提货码错误");
        assertEquals(2, order("100004").get("state").getAsInt());
        // a shipping edit after the refused code does not complete the order on screen
        click(d2, R.id.express_updata_tv);
        // The shipping editor is built from the intent the detail started, through a controller,
        // so it can be destroyed afterwards.
        ActivityController<StoreDeliverActivity> s = Robolectric.buildActivity(StoreDeliverActivity.class,
                shadowOf(d2).getNextStartedActivity()).setup();
        click(s.get(), R.id.header_right);
        waitForToast("发货成功");
        s.pause().stop().destroy();
        // The shipping edit must not close the detail; only the right code below does.
        assertFalse(d2.isFinishing());
        click(d2, R.id.sure_btn);
        // The correct code is read from the server's order.
        enterCode(order("100004").get("pickupCode").getAsString());
        waitForToast("订单完成");
        assertTrue(d2.isFinishing());
        // The right code moves the order from state 2 to state 3 and closes the detail.
        assertEquals(3, order("100004").get("state").getAsInt());
        c.pause().stop().destroy();
    }
}
