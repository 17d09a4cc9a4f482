/*
 * Shows the store's profit total and a paged list of profit log entries, with pull-to-refresh and
 * load-more. initData starts two requests: /companyinfo/profit for the total and the last check
 * time, and /companyinfo/profitlogs for page 1 at 10 rows. Both replies come back through
 * onRefresh, where handleReturnObj tells them apart by apiName. RefreshLis, getWalletCashInfo and
 * the reply handlers share pageIndex, isFresh and isLoad, which keep at most one load-more in
 * flight and hold a refresh until that load-more ends. Taps open the analysis list, dated from the
 * last check time, or the cash screen.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXStoreWalletCashListAdapter;
import com.lorlano.smallstore.bean.analyze.CXCashInfoData;
import com.lorlano.smallstore.bean.analyze.CXWalletCashInfoResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


public class CXWalletCashActivity extends BaseActivity implements OnUIRefresh{
    private TextView mShopTurnoverTv;
    private LinearLayout mOrderLL;
    private LinearLayout mOrderMemberLL;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;

    private List<CXWalletCashInfoResult.DataBean> walletCashList;
    private CXStoreWalletCashListAdapter walletCashListAdapter;
    private String timerStr;
    private int pageIndex = 1;
    /**
     * isFresh delays clearing the list until the refreshed page arrives, so old rows stay visible
     * while the request is pending. isLoad blocks further load-more requests until a log reply
     * or a failure comes back.
     */
    private boolean isFresh = false;
    private boolean isLoad = false;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_wallet_cash);
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_color)
                .statusBarDarkFont(true, 0.2f)
                .init();
        Utils.registerUIHandler(this);
        mShopTurnoverTv = (TextView) findViewById(R.id.shop_turnover_tv);
        mOrderLL = (LinearLayout) findViewById(R.id.order_LL);
        mOrderMemberLL = (LinearLayout) findViewById(R.id.order_member_LL);
        pullToRefreshLayout = findViewById(R.id.refresh_view);
        contentView = findViewById(R.id.content_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        walletCashList = new ArrayList<>();
        walletCashListAdapter = new CXStoreWalletCashListAdapter(this, walletCashList);
        contentView.setAdapter(walletCashListAdapter);
    }

    @Override
    protected void initData() {
        // The item layout is reused as a fixed column header by showing its head part and hiding
        // its row part; as a ListView header it stays outside walletCashList.
        View itemHeadView = View.inflate(this, R.layout.act_wallet_cash_item, null);
        LinearLayout itemHeadLL = itemHeadView.findViewById(R.id.item_head_ll);
        RelativeLayout itemContentRL = itemHeadView.findViewById(R.id.item_content_rl);
        itemHeadLL.setVisibility(View.VISIBLE);
        itemContentRL.setVisibility(View.GONE);
        contentView.addHeaderView(itemHeadView);
        // The two requests are independent, and their replies may come in either order because
        // each one is routed by apiName.
        getCashMoney();
        getWalletCashInfo();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.fanhui_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((ImageView)findViewById(R.id.fanhui_6)).setImageResource(R.mipmap.back_head_w);
        mOrderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // timerStr stays null until the profit reply sets it from lastcheck.
                CXDataAnalyzeListActivity.gotoActivity(CXWalletCashActivity.this, GetTimeFormat.strToDateYMD(timerStr));
            }
        });
        mOrderMemberLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CXCashActivity.gotoActivity(CXWalletCashActivity.this);
            }
        });
    }


    private void getCashMoney() {
        MyUtils.postToServer(this, null, null, "/companyinfo/profit");
    }

    private void getWalletCashInfo() {
        // A refresh while a load-more is pending goes out once that reply is in, so the late page
        // never lands in the refreshed list.
        if (isLoad && pageIndex == 1) {
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            // pageIndex starts at 1 and grows by one for each load-more, so after two load-mores
            // it asks for page 3 with 10 rows per page.
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/companyinfo/profitlogs");
    }


    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            // what 0 carries a reply bundle. A failed profit request or refresh changes no state,
            // and isFresh stays true, so the next page that arrives still clears the list.
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more: the next one asks for the same page again, or the refresh
                // that waited for it goes out now.
                isLoad = false;
                pullToRefreshLayout.loadmoreFinish(0);
                if (pageIndex == 1) {
                    getWalletCashInfo();
                } else {
                    // For example, a load-more that raised pageIndex from 2 to 3 and then failed
                    // rolls it back to 2, so the next pull asks for page 3 again.
                    pageIndex--;
                }
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Ends the refresh and load animations on every reply, including the profit reply.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/companyinfo/profit")) {
            Gson gson = new Gson();
            CXCashInfoData cashInfo = gson.fromJson(apiResult, CXCashInfoData.class);
            // A reply without data leaves the total and timerStr as they were.
            if (cashInfo.getData() != null) {
                timerStr = cashInfo.getData().getLastcheck();
                // Concatenating with "" turns the value into text before it reaches setText,
                // whatever its numeric type.
                mShopTurnoverTv.setText("" + cashInfo.getData().getCheckProfit());
            }
        } else if (apiName.equals("/companyinfo/profitlogs")) {
            Gson gson = new Gson();
            CXWalletCashInfoResult walletCashResult = gson.fromJson(apiResult, CXWalletCashInfoResult.class);
            // The reply to a load-more that a refresh waited for is dropped, and the refresh goes
            // out.
            if (isLoad && pageIndex == 1) {
                isLoad = false;
                getWalletCashInfo();
                return;
            }
            isLoad = false;
            // A log reply without data changes neither the list nor isFresh, although isLoad is
            // already cleared.
            if (walletCashResult.getData() != null) {
                // After a refresh, the first page replaces the list: if 25 rows were shown and the
                // refresh returns 10, the list then holds just those 10.
                if (isFresh){
                    walletCashList.clear();
                    isFresh = false;
                }
                walletCashList.addAll(walletCashResult.getData());
                walletCashListAdapter.notifyDataSetChanged();
                // Emptiness is checked again after each page, so the placeholder and the list swap
                // as rows arrive or disappear.
                showNodaView();
            }

        }
    }

    void showNodaView() {
        // Only data rows are counted; the header view is not in walletCashList, so a list showing
        // just the header still gets the placeholder.
        if (walletCashList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.nodata_rl).setBackgroundColor(getResources().getColor(R.color.white));
            String msgTemp = "暂无提现信息";
            ((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public static void gotoActivity(Activity con){
        Intent intent = new Intent(con, CXWalletCashActivity.class);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }

    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A refresh also resets paging, so later load-mores continue from page 2.
            pageIndex = 1;
            isFresh = true;
            getWalletCashInfo();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // pageIndex rises before the request, so a failed reply or one dropped for a refresh
            // must lower or reset it, as onRefresh and handleReturnObj do.
            if (!isLoad){
                isLoad = true;
                pageIndex += 1;
                getWalletCashInfo();
            }
        }
    }
}
