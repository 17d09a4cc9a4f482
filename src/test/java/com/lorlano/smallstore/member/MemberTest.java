/*
 * Robolectric tests drive the member list, member detail, balance history and member-level
 * screens, and check both what the screens show and what the test server's JSON state holds
 * afterwards. Small helpers look up a member by uid or a level by number in that state, render
 * list rows through the adapter, and open a member's detail by nickname from the list. Balance
 * changes go through amountDialog, which returns only after a reply toast appears, so each request
 * is answered before the next one is sent. Tests that add users, members or ledger entries remove
 * them in a finally block, so the arrays get back their earlier contents even when an assertion
 * fails.
 */
package com.lorlano.smallstore.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.member.AssertListActivity;
import com.lorlano.smallstore.activity.member.CXListMemberActivity;
import com.lorlano.smallstore.activity.member.CXMemberActivity;
import com.lorlano.smallstore.activity.member.CXMemberDetailsActivity;
import com.lorlano.smallstore.activity.member.UserDetailsActivity;
import com.lorlano.smallstore.activity.member.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37-J41: members, their balance and history, member levels. */
public class MemberTest extends AppTestBase {

    /** Logs in, opens the dashboard and taps an entry once the store is known to be approved. */
    static Intent dashboardEntry(int entry) {
        MainActivity main = dashboard();
        click(main, entry);
        // The intent the tap fired, or null if the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so the row reflects the
     * adapter's current data even though it is not attached to the list.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * The id must name a TextView inside the row, or the cast or the getText call throws.
     */
    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static void tap(ListView lv, int i) {
        // Position and id are both i, and the listener receives the same kind of freshly built row
        // that rowText reads.
        lv.performItemClick(row(lv, i), i, i);
    }

    private static JsonObject member(int uid) {
        // Searches every company's members and returns the first one with this uid, or null when
        // none has it.
        for (JsonElement e : server.state().getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject level(int memlv) {
        for (JsonElement e : server.state().getAsJsonArray("memberLevels")) {
            JsonObject o = e.getAsJsonObject();
            // Only levels belonging to companyUid 1 are considered, so a memlv defined by another
            // company is never returned.
            if (o.get("companyUid").getAsInt() == 1 && o.get("memlv").getAsInt() == memlv) {
                return o;
            }
        }
        return null;
    }

    private static int ledgerSize() {
        // Counts entries for all members and companies, so callers compare a count taken before
        // and after an action rather than an absolute number.
        return server.state().getAsJsonArray("ledger").size();
    }

    /** Opens the member list and taps the member with this nickname. */
    private static UserDetailsActivity openMember(String nickname) {
        loginOwner();
        CXListMemberActivity list = start(CXListMemberActivity.class);
        ListView lv = list.findViewById(R.id.content_view);
        // Waits for at least three rows before scanning, so the search does not run over a list
        // that is still empty.
        waitUntil(() -> lv.getAdapter().getCount() >= 3);
        // The loop does not stop at the first match, so every row with this nickname is tapped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (nickname.equals(rowText(lv, i, R.id.user_name))) {
                tap(lv, i);
            }
        }
        UserDetailsActivity d = next(list, UserDetailsActivity.class);
        // The detail screen fills its fields asynchronously; returning before the name appears
        // would let callers assert on an empty screen.
        waitUntil(() -> nickname.equals(text(d, R.id.user_name)));
        return d;
    }

    /**
     * Opens the recharge (person_right_iv) or deduction (consume_price) dialog, fills it, confirms and
     * waits for the toast that its reply brings, so that the requests reach the server one by one.
     */
    private static void amountDialog(Activity a, int button, String cash, String remark) {
        // Taking the count before the click means the wait below only ends on a toast this dialog
        // caused, not on one shown earlier.
        int toasts = ShadowToast.shownToastCount();
        click(a, button);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.message)).setText(cash);
        // Callers pass null for the recharge dialog, and the remark field is then left untouched.
        if (remark != null) {
            ((EditText) d.findViewById(R.id.remark)).setText(remark);
        }
        d.findViewById(R.id.negativeButton).performClick();
        // Any new toast ends the wait, including a refusal such as an empty-amount toast, so
        // refused amounts return here just as accepted ones do.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Types key by key, so the field's input filters see each keystroke. */
    private static void keys(Activity a, int id, String s) {
        EditText et = a.findViewById(id);
        // Clearing first means the field holds only the keys typed here.
        et.setText("");
        for (char c : s.toCharArray()) {
            // Appending one character at a time makes the field's InputFilters judge each
            // insertion on its own; for example typing 12 into a rate field leaves 1, because the
            // second key is refused.
            et.getText().append(String.valueOf(c));
        }
    }

    @Test
    public void j37ListSearchesAndOpensMember() throws Exception {
        CXListMemberActivity list = start(CXListMemberActivity.class, dashboardEntry(R.id.coup_check1));
        ListView lv = list.findViewById(R.id.content_view);
        // The list is expected to hold exactly the three seeded members before searching.
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        // The spaces around the term must not stop it from matching.
        type(list, R.id.commentEdt, " 旺财 ");
        click(list, R.id.commentBtn);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("旺财爸爸", rowText(lv, 0, R.id.user_name));
        // The alias column shows the member's phone number.
        assertEquals("13900000003", rowText(lv, 0, R.id.alias));
        tap(lv, 0);
        UserDetailsActivity d = next(list, UserDetailsActivity.class);
        waitUntil(() -> "旺财爸爸".equals(text(d, R.id.user_name)));
        assertEquals("13900000003", text(d, R.id.alias));
    }

    @Test
    public void listLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray users = server.state().getAsJsonArray("users");
        JsonArray members = server.state().getAsJsonArray("members");
        JsonArray added = new JsonArray();
        // Eight users and matching company-1 members get uids 100 to 107, giving eleven members in
        // all with the three seeded ones.
        for (int i = 0; i < 8; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("uid", 100 + i);
            u.addProperty("nickname", "新会员" + i);
            JsonObject m = new JsonObject();
            m.addProperty("companyUid", 1);
            m.addProperty("uid", 100 + i);
            users.add(u);
            members.add(m);
            added.add(u);
            added.add(m);
        }
        try {
            CXListMemberActivity list = start(CXListMemberActivity.class, dashboardEntry(R.id.coup_check1));
            ListView lv = list.findViewById(R.id.content_view);
            // the three seeded members and seven of these fill the first page
            waitUntil(() -> lv.getAdapter().getCount() == 10);
            pullUpAfterAFailedOne(list);
            // After the retry the second page adds the one remaining member: 3 + 8 = 11 rows.
            waitUntil(() -> lv.getAdapter().getCount() == 11);
            assertEquals("新会员7", rowText(lv, 10, R.id.user_name));
        } finally {
            // The added array holds both the user and the member objects; each is removed from
            // both arrays, and a remove that finds no equal element changes nothing.
            added.forEach(e -> {
                users.remove(e);
                members.remove(e);
            });
        }
    }

    @Test
    public void j38j39TopUpAndDeductShowNewBalanceAndHistory() {
        UserDetailsActivity d = openMember("豆豆妈");
        // The starting balance is read from the server so the expected texts do not depend on
        // seeded amounts.
        float start = member(2).get("profit").getAsFloat();
        ListView pets = d.findViewById(R.id.shop_user_listview);
        waitUntil(() -> pets.getAdapter().getCount() == 1);
        assertEquals("豆豆", rowText(pets, 0, R.id.shop_pet_name));
        assertEquals("母", rowText(pets, 0, R.id.shop_pet_sex));
        assertEquals("铂金会员", text(d, R.id.shop_member_type));
        // The label is the prefix followed by the float's own string form, so the expectations
        // build it the same way.
        assertEquals("余额：" + start, text(d, R.id.huiyuanlv));

        amountDialog(d, R.id.person_right_iv, "50", null);
        waitForToast("充值成功");
        waitUntil(() -> ("余额：" + (start + 50)).equals(text(d, R.id.huiyuanlv)));
        amountDialog(d, R.id.consume_price, "30.5", "美容");
        waitForToast("扣款成功");
        // A recharge of 50 followed by a deduction of 30.5 leaves a net change of 19.5.
        waitUntil(() -> ("余额：" + (start + 19.5f)).equals(text(d, R.id.huiyuanlv)));
        // The money field shows the bare number without the prefix.
        assertEquals(String.valueOf(start + 19.5f), text(d, R.id.shop_money));
        assertEquals(start + 19.5f, member(2).get("profit").getAsFloat(), 0.001);

        click(d, R.id.huiyuanlv);
        AssertListActivity history = next(d, AssertListActivity.class);
        ListView lv = history.findViewById(R.id.content_view);
        // At least three rows: the two new entries plus at least one that was already there.
        waitUntil(() -> lv.getAdapter().getCount() >= 3);
        assertEquals("余额详情", text(history, R.id.header_title));
        // Newest entries come first, so the deduction is row 0 and the recharge row 1.
        assertEquals("美容", rowText(lv, 0, R.id.content));
        assertEquals("-30.5", rowText(lv, 0, R.id.price));
        assertEquals("本月", rowText(lv, 0, R.id.createtime));
        // Only the first row of a month shows the month header; row 1 falls in the same month and
        // hides it.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.createtime_rl).getVisibility());
        assertEquals("充值", rowText(lv, 1, R.id.content));
        assertEquals("+50.0", rowText(lv, 1, R.id.price));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.createtime_rl).getVisibility());
    }

    @Test
    public void refusedAmountsLeaveBalanceAlone() {
        UserDetailsActivity d = openMember("旺财爸爸");
        float start = member(3).get("profit").getAsFloat();
        int entries = ledgerSize();
        // An empty recharge, an empty deduction and a deduction one unit above the balance are
        // each expected to be refused before the valid recharge of 20 goes through.
        amountDialog(d, R.id.person_right_iv, "", null);
        amountDialog(d, R.id.consume_price, "", "洗澡");
        amountDialog(d, R.id.consume_price, String.valueOf(start + 1), "洗澡");
        amountDialog(d, R.id.person_right_iv, "20", null);
        waitForToast("充值成功");
        waitUntil(() -> ("余额：" + (start + 20)).equals(text(d, R.id.huiyuanlv)));
        assertEquals(start + 20, member(3).get("profit").getAsFloat(), 0.001);
        // Only the accepted recharge adds a ledger entry; the three refused amounts add none.
        assertEquals(entries + 1, ledgerSize());
        assertFalse(ShadowToast.showedToast("扣款成功"));
        // The over-balance deduction shows the insufficient-balance toast, and the empty amounts
        // show the invalid-amount toast.
        assertTrue(ShadowToast.showedToast("余额不足") && ShadowToast.showedToast("请输入正确的金额"));
    }

    @Test
    public void memberWithoutPetsLevelOrHistory() {
        // This member has no pets, no level and, in the seeded data, no ledger entries.
        UserDetailsActivity d = openMember("咪咪");
        waitUntil(() -> d.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
        assertEquals("Ta还没有添加宠物!", text(d, R.id.nodata_tv));
        waitUntil(() -> "未开通".equals(text(d, R.id.shop_member_type)));
        // Tapping the level label with no membership only shows a toast and starts no screen.
        click(d, R.id.shop_member_type);
        assertEquals("暂未开通会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        // The money field opens the same history screen as the balance label.
        click(d, R.id.shop_money);
        AssertListActivity history = next(d, AssertListActivity.class);
        waitUntil(() -> history.findViewById(R.id.nodata_rl).getVisibility() == View.VISIBLE);
        assertEquals("暂无明细！", text(history, R.id.nodata_tv));
    }

    @Test
    public void historyLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray ledger = server.state().getAsJsonArray("ledger");
        JsonArray added = new JsonArray();
        // Eleven recharges for uid 4 with profits 1 to 11 and dates from the 11th (10 + 1) to the
        // 21st (10 + 11) of the same month.
        for (int i = 1; i <= 11; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("id", 1000 + i);
            e.addProperty("companyUid", 1);
            e.addProperty("uid", 4);
            e.addProperty("type", 1);
            e.addProperty("profit", i);
            e.addProperty("remarks", "充值" + i);
            e.addProperty("created", "2000-01-" + (10 + i) + " 09:00:00");
            added.add(e);
        }
        ledger.addAll(added);
        try {
            UserDetailsActivity d = openMember("咪咪");
            click(d, R.id.shop_money);
            AssertListActivity history = next(d, AssertListActivity.class);
            ListView lv = history.findViewById(R.id.content_view);
            // The first page holds ten entries, so one of the eleven must wait for a second page.
            waitUntil(() -> lv.getAdapter().getCount() == 10);
            pullUpAfterAFailedOne(history);
            waitUntil(() -> lv.getAdapter().getCount() == 11);
            // Entry 1 has the oldest date, so with newest first it is the eleventh row, on the
            // second page.
            assertEquals("充值1", rowText(lv, 10, R.id.content));
        } finally {
            added.forEach(ledger::remove);
        }
    }

    @Test
    public void j40BasicInfoShowsMembersLevelDiscounts() {
        UserDetailsActivity d = openMember("豆豆妈");
        click(d, R.id.mem_info);
        UserInfoActivity info = next(d, UserInfoActivity.class);
        assertEquals("豆豆妈", text(info, R.id.user_name));
        assertEquals("铂金会员", text(info, R.id.member_type_tv));
        // The balance and level name are asserted at once, while the rates below are waited for
        // because they arrive later.
        assertEquals("余额：" + member(2).get("profit").getAsFloat(), text(info, R.id.yuE_tv));
        JsonObject lv2 = level(2);
        // A rate is shown as the float's string form plus a suffix, so a stored 9 reads 9.0 and
        // 7.5 reads 7.5.
        waitUntil(() -> (lv2.get("xizaorate").getAsFloat() + "折").equals(text(info, R.id.xizao_edt)));
        assertEquals(lv2.get("beautyrate").getAsFloat() + "折", text(info, R.id.meirong_edt));
        assertEquals(lv2.get("productrate").getAsFloat() + "折", text(info, R.id.goods_edt));
        assertEquals(lv2.get("medicalrate").getAsFloat() + "折", text(info, R.id.yiliao_edt));
    }

    @Test
    public void earlierMemberScreenRechargesItsOwnMember() {
        UserDetailsActivity first = openMember("豆豆妈");
        // Starts the list directly rather than through openMember, which would log in again.
        CXListMemberActivity list = start(CXListMemberActivity.class);
        ListView lv = list.findViewById(R.id.content_view);
        waitUntil(() -> lv.getAdapter().getCount() >= 3);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("旺财爸爸".equals(rowText(lv, i, R.id.user_name))) {
                tap(lv, i);
            }
        }
        UserDetailsActivity second = next(list, UserDetailsActivity.class);
        waitUntil(() -> "旺财爸爸".equals(text(second, R.id.user_name)));
        // Both balances are read after both screens are open, so the assertions measure only the
        // recharge below.
        float doudou = member(2).get("profit").getAsFloat();
        float wangcai = member(3).get("profit").getAsFloat();
        // The recharge is made from the first screen while the second member's screen was opened
        // later; it must credit uid 2 and leave uid 3 alone.
        amountDialog(first, R.id.person_right_iv, "10", null);
        waitForToast("充值成功");
        assertEquals(doudou + 10, member(2).get("profit").getAsFloat(), 0.001);
        assertEquals(wangcai, member(3).get("profit").getAsFloat(), 0.001);
    }

    @Test
    public void j41EditLevelAndSeeItInTheList() throws Exception {
        // Built through a controller so the list can be paused, stopped and restarted later, the
        // way it would be behind the detail screen.
        ActivityController<CXMemberActivity> c = Robolectric.buildActivity(CXMemberActivity.class,
                dashboardEntry(R.id.member_dj)).setup();
        CXMemberActivity levels = c.get();
        ListView lv = levels.findViewById(R.id.store_member_listview);
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            // Rows appear in level order, row i showing level i + 1.
            assertEquals(level(i + 1).get("title").getAsString(), rowText(lv, i, R.id.member_type));
        }
        tap(lv, 3);
        CXMemberDetailsActivity detail = next(levels, CXMemberDetailsActivity.class);
        // The list is put in the stopped state, as it would be while the detail screen covers it.
        c.pause().stop();
        // The header button toggles edit mode; its label changes to cancel while editing and back
        // afterwards.
        click(detail, R.id.header_right);
        assertEquals("取消", text(detail, R.id.header_right));
        // The amounts are typed key by key so each field's filters accept them as a user would.
        keys(detail, R.id.hy_recharge_et, "2500");
        keys(detail, R.id.xizao_edt, "7.5");
        keys(detail, R.id.meirong_edt, "7.8");
        keys(detail, R.id.goods_edt, "8.5");
        keys(detail, R.id.yiliao_edt, "9");
        click(detail, R.id.open_member);
        waitForToast("会员修改成功");
        assertEquals("修改", text(detail, R.id.header_right));
        assertEquals("7.5", text(detail, R.id.xizao_edt));
        assertEquals(2500, level(4).get("cash").getAsDouble(), 0.001);
        assertEquals(7.8, level(4).get("beautyrate").getAsDouble(), 0.001);
        detail.finish();

        // Restarting the list is what makes it show the saved values; the wait covers the reload.
        c.restart().start().resume();
        waitUntil(() -> "洗澡：7.5折".equals(rowText(lv, 3, R.id.member_xz)));
        // Price is the currency sign plus the float's string form, so 2500 reads 2500.0, and a
        // rate of 9 reads 9.0.
        assertEquals("￥2500.0", rowText(lv, 3, R.id.member_price));
        assertEquals("医疗：9.0折", rowText(lv, 3, R.id.member_yl));
    }

    @Test
    public void rateFilterAndEmptyFieldStopTheUpdate() {
        loginOwner();
        CXMemberActivity levels = start(CXMemberActivity.class);
        ListView lv = levels.findViewById(R.id.store_member_listview);
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        tap(lv, 1);
        CXMemberDetailsActivity detail = next(levels, CXMemberDetailsActivity.class);
        click(detail, R.id.header_right);
        // The second key of 12 would exceed 10, so it is refused with a toast and only 1 remains.
        keys(detail, R.id.xizao_edt, "12");
        assertEquals("1", text(detail, R.id.xizao_edt));
        assertEquals("数字最大不超过10", ShadowToast.getTextOfLatestToast());
        keys(detail, R.id.meirong_edt, "9.555");
        // The third decimal is refused, leaving two decimal places.
        assertEquals("9.55", text(detail, R.id.meirong_edt));
        keys(detail, R.id.goods_edt, "10.5");
        // Keys after 10 are refused, since any further digit or decimal would pass the maximum,
        // leaving 10.
        assertEquals("10", text(detail, R.id.goods_edt));
        // Leaving the medical rate empty is meant to block saving.
        keys(detail, R.id.yiliao_edt, "");

        double cash = level(2).get("cash").getAsDouble();
        // The cash field has no per-key filter to exercise, so it is set in one step.
        type(detail, R.id.hy_recharge_et, "600");
        int toasts = ShadowToast.shownToastCount();
        // This save, with the medical rate empty, must neither send a request nor show a toast.
        click(detail, R.id.open_member);
        keys(detail, R.id.yiliao_edt, "8");
        click(detail, R.id.open_member);
        waitForToast("会员修改成功");
        // Exactly one toast since the snapshot: the success of the second save, none from the
        // blocked one.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(600, level(2).get("cash").getAsDouble(), 0.001);
        // Ensures the seeded cash differs from 600, so the assertion above really shows a change.
        assertTrue(cash != 600);
        // The server stores the filtered values: 1, 9.55 and the retyped 8.
        assertEquals(1, level(2).get("xizaorate").getAsDouble(), 0.001);
        assertEquals(9.55, level(2).get("beautyrate").getAsDouble(), 0.001);
        assertEquals(8, level(2).get("medicalrate").getAsDouble(), 0.001);
    }
}
