/*
 * Drives the app's dashboard into the turnover list, the wallet, the withdrawal screen and the
 * bank account form under Robolectric. Each test checks what the screens show against the test
 * server's JSON state and against the server's profit reply. profit() and withdrawals() read the
 * server side directly, so a test can compare counts before and after a submit. cashScreen() walks
 * dashboard, wallet and cash screen in that order and waits for the amount to load. Tests that add
 * rows to the shared server state remove them in a finally block, so later tests see the data
 * unchanged.
 */
package com.lorlano.smallstore.order;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlano.smallstore.AppTestBase;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.analyze.CXCashActivity;
import com.lorlano.smallstore.activity.analyze.CXCashUpdataActivity;
import com.lorlano.smallstore.activity.analyze.CXDataAnalyzeListActivity;
import com.lorlano.smallstore.activity.analyze.CXWalletCashActivity;
import com.lorlano.smallstore.bean.analyze.CXAnalyzeOrderListData;
import com.lorlano.smallstore.bean.analyze.CXWalletCashInfoResult;
import com.lorlano.smallstore.db.DataManager;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48-J51: turnover analysis, wallet, withdrawal and the bank account. */
public class WalletTest extends AppTestBase {

    /**
     * Posts with the stored session token, so it only works after a login such as the one
     * dashboard() performs; returns the reply's "data" object, which carries checkProfit,
     * lastcheck, bank and branch.
     */
    private static JsonObject profit() {
        return post("/companyinfo/profit", new JsonObject(), DataManager.getInstance().getToken()).getAsJsonObject("data");
    }

    private static int withdrawals() {
        // Counts the records the server holds, not the rows on screen, so a rise of one after a
        // submit shows the server recorded it.
        return server.state().getAsJsonArray("withdrawals").size();
    }

    /**
     * Finds the row by buyid rather than by position, because the tests do not fix the row order;
     * an absent buyid fails with that buyid as the message.
     */
    private static String kind(ListView lv, String buyid) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((CXAnalyzeOrderListData) lv.getAdapter().getItem(i)).getBuyid().equals(buyid)) {
                return OrdersTest.rowText(lv, i, R.id.stor_order_type_tv);
            }
        }
        throw new AssertionError(buyid);
    }

    private static CXCashActivity cashScreen() {
        MainActivity main = OrdersTest.dashboard();
        click(main, R.id.order_LL);
        CXWalletCashActivity wallet = next(main, CXWalletCashActivity.class);
        click(wallet, R.id.order_member_LL);
        CXCashActivity cash = next(wallet, CXCashActivity.class);
        // The amount field is filled only when the profit reply arrives, so callers can read it as
        // the withdrawable amount once this returns.
        waitUntil(() -> !text(cash, R.id.price_editor).isEmpty());
        return cash;
    }

    @Test
    public void turnoverAnalysisFromDashboardListsPaidOrders() {
        MainActivity main = OrdersTest.dashboard();
        click(main, R.id.turnover_ll);
        CXDataAnalyzeListActivity a = next(main, CXDataAnalyzeListActivity.class);
        // Counts orders whose state is 1 to 3, the ones the turnover list is expected to show; for
        // states 0, 1, 3 and 4 this gives 2.
        int paid = 0;
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            int st = e.getAsJsonObject().get("state").getAsInt();
            paid += st >= 1 && st <= 3 ? 1 : 0;
        }
        ListView lv = a.findViewById(R.id.content_view);
        // A copy is needed because the lambda can only capture an effectively final variable, and
        // paid changes in the loop.
        int n = paid;
        waitUntil(() -> lv.getAdapter().getCount() == n);
        assertEquals("拼团成功", kind(lv, "100007"));
        assertEquals("砍价", kind(lv, "100005"));
        assertEquals("拼团中", kind(lv, "100009"));
    }

    @Test
    public void walletShowsWithdrawableAndOpensAnalysisFromLastCheck() {
        MainActivity main = OrdersTest.dashboard();
        click(main, R.id.order_LL);
        CXWalletCashActivity wallet = next(main, CXWalletCashActivity.class);
        JsonObject p = profit();
        // the layout's "0.00" stands until the reply, which writes the amount as "" + double
        waitUntil(() -> !"0.00".equals(text(wallet, R.id.shop_turnover_tv)));
        // Compared as doubles with a 0.001 margin, because the screen text comes from "" + double,
        // so 12.5 shows as "12.5" rather than "12.50".
        assertEquals(p.get("checkProfit").getAsDouble(), Double.parseDouble(text(wallet, R.id.shop_turnover_tv)), 0.001);
        ListView lv = wallet.findViewById(R.id.content_view);
        // The list holds a header row plus one row per withdrawal; with no withdrawals the
        // empty-list text must show instead. && binds tighter than ||, so the second branch
        // applies only when there are none.
        waitUntil(() -> lv.getAdapter().getCount() == 1 + withdrawals() || withdrawals() == 0
                && "暂无提现信息".equals(text(wallet, R.id.nodata_tv)));
        click(wallet, R.id.order_LL);
        Intent in = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CXDataAnalyzeListActivity.class.getName(), in.getComponent().getClassName());
        // The analysis screen is opened with the first ten characters of lastcheck as its "date"
        // extra.
        assertEquals(p.get("lastcheck").getAsString().substring(0, 10), in.getStringExtra("date"));
    }

    @Test
    public void withdrawalTakesTheTypedAmountToTheAccountThenAllAndAThirdFindsNothingLeft() {
        CXCashActivity cash = cashScreen();
        // Read before any withdrawal, because the second request uses it to take whatever is left.
        double check = profit().get("checkProfit").getAsDouble();
        assertEquals(check, Double.parseDouble(text(cash, R.id.price_editor)), 0.001);
        click(cash, R.id.store_cash_update_tv);
        CXCashUpdataActivity u = next(cash, CXCashUpdataActivity.class);
        type(u, R.id.cash_name_tv, "李四");
        type(u, R.id.cash_bank_tv, "工商银行");
        type(u, R.id.cash_branch_tv, "文三路支行");
        type(u, R.id.cash_number_tv, "6222020000000001");
        click(u, R.id.commit_updata);
        waitForToast("修改成功");
        // Robolectric does not hand a finished child's result back by itself; passing it on lets
        // the cash screen pick up the new account before the withdrawal is sent.
        shadowOf(cash).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        int before = withdrawals();
        type(cash, R.id.price_editor, "1");
        click(cash, R.id.commit_btn);
        waitForToast("提现请求成功");
        assertEquals(before + 1, withdrawals());
        // The new record is appended, so it sits at the old count's index.
        JsonObject w = server.state().getAsJsonArray("withdrawals").get(before).getAsJsonObject();
        assertEquals(1.0, w.get("profit").getAsDouble(), 0.001);
        assertEquals("工商银行", w.get("bank").getAsString());
        assertEquals("6222020000000001", w.get("number").getAsString());
        // Requests the rest of the balance; with checkProfit 10.0 the first request takes 1 and
        // this one 9.0, leaving 0.
        type(cash, R.id.price_editor, "" + (check - 1));
        click(cash, R.id.commit_btn);
        // Waits on the server's count rather than on a toast, since the server record is what the
        // next assertion reads.
        waitUntil(() -> withdrawals() == before + 2);
        assertEquals(0.0, profit().get("checkProfit").getAsDouble(), 0.001);
        // With nothing left to withdraw, the submit is expected to show the refusal toast and add
        // no record.
        click(cash, R.id.commit_btn);
        waitForToast("暂无可提现金额");
        assertEquals(before + 2, withdrawals());
    }

    @Test
    public void refreshDuringALoadShowsTheNewFirstPageOnly() throws Exception {
        JsonArray ws = server.state().getAsJsonArray("withdrawals");
        JsonArray added = new JsonArray();
        // Twelve zero-amount withdrawals: eleven with old times from 09:00:10 to 09:00:20, and one
        // dated far ahead so it sorts to the top of a newest-first list.
        for (int i = 0; i < 12; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("companyUid", 1);
            w.addProperty("profit", 0);
            w.addProperty("state", 1);
            // the last one is a withdrawal made while the list is open
            w.addProperty("created", i < 11 ? "2000-01-01 09:00:" + (10 + i) : "2999-01-01 09:00:00");
            added.add(w);
        }
        // Only eleven go in before the screen opens; a first page shows the header and ten of
        // them, so one old row is left for a second page.
        for (int i = 0; i < 11; i++) {
            ws.add(added.get(i));
        }
        try {
            MainActivity main = OrdersTest.dashboard();
            click(main, R.id.order_LL);
            CXWalletCashActivity wallet = next(main, CXWalletCashActivity.class);
            ListView lv = wallet.findViewById(R.id.content_view);
            waitUntil(() -> lv.getAdapter().getCount() == 11);
            // Added only after the first page is on screen, so only a new request can show it.
            ws.add(added.get(11));
            PullToRefreshLayout.OnRefreshListener pull = pull(wallet);
            // Starts the second-page request. Its reply must not be appended to the list that the
            // refresh below rebuilds.
            pull.onLoadMore(null);
            // the load's reply is in before the pull down
            long end = System.currentTimeMillis() + 15000;
            // Polls every 20 ms until the main looper has queued work, and fails once 15 seconds
            // pass.
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // After the refresh, the far-dated record is the first row under the header, and the
            // count stays at header plus one page (11), with no stale second page appended.
            pull.onRefresh(null);
            waitUntil(() -> "2999-01-01 09:00:00".equals(((CXWalletCashInfoResult.DataBean) lv.getItemAtPosition(1)).getCreated()));
            assertEquals(11, lv.getAdapter().getCount());
        } finally {
            // Removes each added object from the live server array, whether the test passed or
            // failed.
            for (JsonElement w : added) {
                ws.remove(w);
            }
        }
    }

    @Test
    public void walletLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray ws = server.state().getAsJsonArray("withdrawals");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("companyUid", 1);
            w.addProperty("profit", 0);
            w.addProperty("state", 1);
            // Seconds run from 10 to 19, so the record at 09:00:10 is the oldest.
            w.addProperty("created", "2000-01-01 09:00:" + (10 + i));
            added.add(w);
        }
        ws.addAll(added);
        try {
            MainActivity main = OrdersTest.dashboard();
            click(main, R.id.order_LL);
            CXWalletCashActivity wallet = next(main, CXWalletCashActivity.class);
            ListView lv = wallet.findViewById(R.id.content_view);
            // the header and ten rows; the oldest withdrawal is left for the second page
            waitUntil(() -> lv.getAdapter().getCount() == 11);
            pullUpAfterAFailedOne(wallet);
            // The second page should append the oldest record at the bottom of the list.
            waitUntil(() -> "2000-01-01 09:00:10".equals(((CXWalletCashInfoResult.DataBean) lv.getItemAtPosition(lv.getCount() - 1)).getCreated()));
        } finally {
            added.forEach(ws::remove);
        }
    }

    @Test
    public void turnoverLoadsTheNextPageAfterAFailedPullUp() throws Exception {
        JsonArray orders = server.state().getAsJsonArray("orders");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 10; i++) {
            // deepCopy gives each order its own object, so the template order is not changed and
            // each copy can be removed on its own. The buyids run from 800000 to 800009 and the
            // buytimes from 2000-01-10 to 2000-01-19.
            JsonObject o = OrdersTest.order("100002").deepCopy();
            o.addProperty("buyid", "80000" + i);
            o.addProperty("buytime", "2000-01-1" + i + " 09:00:00");
            added.add(o);
        }
        orders.addAll(added);
        try {
            MainActivity main = OrdersTest.dashboard();
            click(main, R.id.turnover_ll);
            CXDataAnalyzeListActivity a = next(main, CXDataAnalyzeListActivity.class);
            ListView lv = a.findViewById(R.id.content_view);
            // the oldest paid order is left for the second page
            waitUntil(() -> lv.getAdapter().getCount() == 10);
            pullUpAfterAFailedOne(a);
            // 800000 carries the oldest buytime, 2000-01-10, so it should be the last row after
            // the second page.
            waitUntil(() -> "800000".equals(((CXAnalyzeOrderListData) lv.getItemAtPosition(lv.getCount() - 1)).getBuyid()));
        } finally {
            added.forEach(orders::remove);
        }
    }

    @Test
    public void bankAccountNeedsAllFourFieldsThenShowsOnCashScreen() {
        CXCashActivity cash = cashScreen();
        click(cash, R.id.store_cash_update_tv);
        CXCashUpdataActivity u = next(cash, CXCashUpdataActivity.class);
        // Parallel arrays: the field id, a valid value for it, and the toast expected when that
        // field alone is blank.
        int[] ids = {R.id.cash_name_tv, R.id.cash_bank_tv, R.id.cash_branch_tv, R.id.cash_number_tv};
        String[] values = {"王小明", "招商银行", "杭州西湖支行", "6225880012345678"};
        String[] refusals = {"银行账户不能为空", "银行类型不能为空", "银行地址不能为空", "银行账号不能为空"};
        // In each round field i gets a single space and the other three get valid values, so each
        // refusal is checked on its own, and whitespace counts as empty.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                type(u, ids[j], j == i ? " " : values[j]);
            }
            click(u, R.id.commit_updata);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // The last round left a space in the number field; typing the valid number makes all four
        // fields valid.
        type(u, R.id.cash_number_tv, values[3]);
        click(u, R.id.commit_updata);
        waitForToast("修改成功");
        assertTrue(u.isFinishing());
        shadowOf(cash).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        assertEquals("王小明", text(cash, R.id.store_cash_name_tv));
        assertEquals("6225880012345678", text(cash, R.id.store_cash_number_tv));
        // Bank and branch are checked in the server's reply, since the cash screen assertions
        // cover only the name and the number.
        JsonObject p = profit();
        assertEquals("招商银行", p.get("bank").getAsString());
        assertEquals("杭州西湖支行", p.get("branch").getAsString());
    }
}
