/*
 * Drives the coupon list and the add-coupon screen through their views against the in-process
 * server, then checks the server's stored coupons and the list rows. Rows are matched on their
 * condition text, which count and row build from a coupon's target, so each test seeds or saves
 * coupons with targets of its own. Tabs are switched by clicking their views, and reloads are
 * forced by pausing and resuming the list's controller. The static server's state is shared
 * between tests, so seeded coupons are removed afterwards.
 */
package com.lorlano.smallstore.coupon;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.coupon.CXCouponListActivity;
import com.lorlano.smallstore.activity.coupon.CXStoreAddCouponActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32, J33: the coupon list and adding a coupon. */
public class CouponTest extends StoreTestBase {

    /**
     * Counting rather than finding lets a test tell a row shown once from one that a reload has
     * duplicated.
     */
    private static long count(CXCouponListActivity a, String target) {
        return rows(a, R.id.content_view).stream().filter(r -> rowText(r, R.id.coupon_price_tv).equals("满" + target + "元可用")).count();
    }

    /**
     * get() throws when no row matches, which fails the test.
     */
    private static View row(CXCouponListActivity a, String target) {
        return rows(a, R.id.content_view).stream().filter(r -> rowText(r, R.id.coupon_price_tv).equals("满" + target + "元可用")).findFirst().get();
    }

    @Test
    public void listTabsShareAndDelete() {
        ActivityController<CXCouponListActivity> ctl = fromDashboard(R.id.coupon_check, CXCouponListActivity.class);
        CXCouponListActivity list = ctl.get();
        // After the first row appears, the looper is run once more so that pending posts finish
        // before the exact count is checked.
        waitUntil(() -> count(list, "99") > 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(list, "99"));
        assertEquals(0, count(list, "199") + count(list, "100"));

        // Each tab click replaces the rows: after downRl only the 199 coupon shows, after doneRl
        // only the 100 coupon.
        click(list, R.id.downRl);
        waitUntil(() -> count(list, "199") == 1 && count(list, "99") == 0);
        click(list, R.id.doneRl);
        waitUntil(() -> count(list, "100") == 1 && count(list, "199") == 0);
        assertEquals("20.0", rowText(row(list, "100"), R.id.coupon_face_tv));

        // The coupon is saved straight at the server, so the list shows it only after the nopayRl
        // click loads that tab afresh.
        saveCoupon("77");
        click(list, R.id.nopayRl);
        waitUntil(() -> count(list, "77") == 1);

        // Only the started intent is checked; the share screen itself isn't started.
        row(list, "77").findViewById(R.id.coupon_share_ll).performClick();
        assertEquals(ShareUtilsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        row(list, "77").findViewById(R.id.coupon_delete_ll).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // In this delete dialog negativeButton is the confirming button, as the toast and the
        // server check that follow show.
        d.findViewById(R.id.negativeButton).performClick();
        waitForToast("删除成功！");
        assertFalse(stored("coupons").stream().anyMatch(o -> o.get("target").getAsString().equals("77")));
        waitUntil(() -> count(list, "77") == 0 && count(list, "99") == 1);
        // Pausing and resuming reloads the list, and the deleted coupon must not come back.
        ctl.pause().resume();
        waitUntil(() -> count(list, "99") == 1);
        assertEquals(0, count(list, "77"));
    }

    @Test
    public void backFromAddingAfterLoadingMoreShowsTheFirstPage() throws Exception {
        // login supplies the sid that saveCoupon sends.
        login();
        for (int i = 0; i < 10; i++) {
            saveCoupon(String.valueOf(500 + i));
        }
        try {
            ActivityController<CXCouponListActivity> ctl = fromDashboard(R.id.coupon_check, CXCouponListActivity.class);
            CXCouponListActivity list = ctl.get();
            waitUntil(() -> count(list, "509") == 1);
            // With ten more coupons the list spans more than one page. 509 shows on the first
            // page, and 99 only after the load-more that follows the failed one.
            pullUpAfterAFailedOne(list);
            waitUntil(() -> count(list, "99") == 1);
            click(list, R.id.add_group_rll);
            // Coming back from the add screen must reload from the first page: 509 and 500 each
            // show exactly once, rather than the list staying at the later page or repeating rows.
            ctl.pause().resume();
            waitUntil(() -> count(list, "509") == 1 && count(list, "500") == 1);
        } finally {
            // Every stored coupon whose target starts with 50 is removed, which covers the ten
            // seeded ones, even when an assertion failed.
            stored("coupons").stream().filter(o -> o.get("target").getAsString().startsWith("50"))
                    .forEach(o -> server.state().getAsJsonArray("coupons").remove(o));
        }
    }

    @Test
    public void addedCouponShowsInItsTab() {
        ActivityController<CXCouponListActivity> ctl = fromDashboard(R.id.coupon_check, CXCouponListActivity.class);
        CXCouponListActivity list = ctl.get();
        click(list, R.id.add_group_rll);
        // nextCtl starts the screen that the list asked for.
        CXStoreAddCouponActivity add = nextCtl(list, CXStoreAddCouponActivity.class).get();
        pick(add, R.id.coupon_start_time_msg_tv, 0);
        pick(add, R.id.coupon_end_time_msg_tv, 3);
        chooseType(add, R.id.medicalCb1);
        assertEquals("医疗折扣券", text(add, R.id.coupon_product_type_tv));
        type(add, R.id.coupon_product_num_tv, "20");
        type(add, R.id.coupon_product_dis_tv, "8.8");
        click(add, R.id.save_ll);
        waitForToast("添加优惠券成功");
        assertTrue(add.isFinishing());
        // Choosing the medical box is expected to save type 8, with the typed discount stored as
        // rate.
        JsonObject saved = stored("coupons").stream().filter(o -> o.get("type").getAsInt() == 8).findFirst().get();
        assertEquals(8.8, saved.get("rate").getAsDouble(), 0.001);
        // The stored end time must equal the text the screen shows, so the screen's format is what
        // gets saved.
        assertEquals(text(add, R.id.coupon_end_time_msg_tv), saved.get("endtime").getAsString());

        // After the reload, the new coupon's row shows its type text, 8.8 as its face value and 20
        // as its count.
        ctl.pause().resume();
        waitUntil(() -> rows(list, R.id.content_view).stream().anyMatch(r -> rowText(r, R.id.coupon_type_tv).equals("医疗折扣券")
                && rowText(r, R.id.coupon_face_tv).equals("8.8") && rowText(r, R.id.coupon_num_tv).equals("20")));
    }

    /**
     * Opens the type popup, clicks each given box in order, then clicks negativeButton, which
     * closes the popup and applies the choice, as the type text checked afterwards shows.
     */
    private static void chooseType(CXStoreAddCouponActivity add, int... boxes) {
        click(add, R.id.coupon_product_type_tv);
        View v = latestPopup();
        for (int box : boxes) {
            v.findViewById(box).performClick();
        }
        v.findViewById(R.id.negativeButton).performClick();
    }

    /**
     * The latest toast is read right after the click, with no waiting, so this suits only the
     * checks the screen makes before any request.
     */
    private static void saveSays(CXStoreAddCouponActivity add, String toast) {
        click(add, R.id.save_ll);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCouponChecksEachFieldByType() {
        login();
        // The count taken before lets the test prove that saves rejected by the checks stored
        // nothing.
        int before = stored("coupons").size();
        CXStoreAddCouponActivity add = start(CXStoreAddCouponActivity.class);
        saveSays(add, "请选择开始时间");
        pick(add, R.id.coupon_start_time_msg_tv, 0);
        saveSays(add, "请选择结束时间");
        pick(add, R.id.coupon_end_time_msg_tv, 1);
        saveSays(add, "请添加数量");
        type(add, R.id.coupon_product_num_tv, "5");
        saveSays(add, "请选择优惠券类型");

        // unchecking the only checked box checks all others; the first of them in order wins
        chooseType(add, R.id.mjCb, R.id.mjCb);
        assertEquals("折扣券", text(add, R.id.coupon_product_type_tv));
        assertEquals(View.VISIBLE, add.findViewById(R.id.coupon_dis_ll).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.coupon_product_mj_ll).getVisibility());
        // The discount row is shown and the other row hidden, so the next missing field reported
        // is the discount.
        saveSays(add, "请添加折扣");

        chooseType(add, R.id.vaccineCb);
        assertEquals("疫苗券", text(add, R.id.coupon_product_type_tv));
        assertEquals(View.VISIBLE, add.findViewById(R.id.coupon_product_mj_ll).getVisibility());
        type(add, R.id.coupon_product_dis_tv, "9");
        saveSays(add, "请添加面值大小");
        // 满 150 减 20, typed where the labels say
        typeBeside(add, "减", "20");
        // The face value is typed but the condition is still empty, so the save stops at the
        // condition check.
        saveSays(add, "请添加使用条件");
        assertEquals(before, stored("coupons").size());
        typeBeside(add, "满", "150");
        click(add, R.id.save_ll);
        waitForToast("添加优惠券成功");
        JsonObject saved = stored("coupons").stream().filter(o -> o.get("target").getAsString().equals("150")).findFirst().get();
        assertEquals(20.0, saved.get("facevalue").getAsDouble(), 0.001);
    }

    /** Types into the field of the row whose label reads the word. */
    /** A current coupon of type 4 (5 off at the given target), saved at the server as the add screen does. */
    private void saveCoupon(String target) {
        JsonObject c = new JsonObject();
        c.addProperty("starttime", "2020-01-01 00:00");
        c.addProperty("endtime", "2099-01-01 00:00");
        c.addProperty("number", "3");
        c.addProperty("type", 4);
        c.addProperty("facevalue", "5");
        c.addProperty("target", target);
        // The reply isn't checked, so a failed save shows up later only as a missing row.
        post("/company/coupon/record/save", c, sid);
    }

    /**
     * findViewsWithText matches parts of the text, ignoring case, so the exact label is filtered
     * for below. The text then goes into the second child (index 1) of the label's parent, so the
     * field must sit right after its label in the same parent.
     */
    private static void typeBeside(CXStoreAddCouponActivity add, String label, String text) {
        ArrayList<View> found = new ArrayList<>();
        add.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // get() fails the test when no view's text equals the label exactly.
        View l = found.stream().filter(v -> label.equals(((TextView) v).getText().toString())).findFirst().get();
        ((TextView) ((ViewGroup) l.getParent()).getChildAt(1)).setText(text);
    }
}
