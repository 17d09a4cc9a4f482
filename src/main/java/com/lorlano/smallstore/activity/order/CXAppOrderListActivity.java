/*
 * Shows a paged list of app orders, filtered by a tab state, an order type from the intent and the
 * search box text. getStoreOrdersData sends each fetch with ten rows per page. Replies come back
 * through onRefresh into handleReturnObj, which appends them or replaces the list and then toggles
 * the no-data panel. Tabs, search and pull-to-refresh reset to page 1, and load-more steps
 * pageIndex up under the isLoad flag. A page-1 request made while a load-more is pending waits for
 * that reply or its failure, then goes out.
 */
package com.lorlano.smallstore.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.analyze.CXOrderDetailsActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.order.CXAppListAdapter;
import com.lorlano.smallstore.bean.CXAPPOrderResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXAppOrderListActivity extends BaseActivity implements View.OnClickListener, OnUIRefresh {

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private CXAppListAdapter adapter;
    private List<CXAPPOrderResult.DataBean> resultList;
    View noPayView,noSendView,sellView,doneView;
    private EditText searchEdt;
    private RelativeLayout allRl,nopayRl,doneRl,noSendRl;
    /**
     * Sent as "ordertype" on every request. It is taken from the intent extra and stays 0 when the
     * extra is absent.
     */
    private int type = 0;
    /**
     * When true, the screen opens on the state-3 tab instead of the default state 1.
     */
    private boolean done;
    /**
     * 1-based page number sent as "page". With size 10, page 3 asks for the third block of ten
     * orders.
     */
    private int pageIndex = 1;
    /**
     * isFresh makes the next reply with data replace the list instead of appending to it. isLoad
     * blocks a second load-more until its reply or failure arrives.
     */
    private boolean isFresh = false, isLoad = false;
    private int state = 1;// 发送给服务器的订单状态筛选值
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_app_orders);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        // The current value 0 is passed as the default, so a missing extra keeps type at 0.
        type = getIntent().getIntExtra("type",type);
        done = getIntent().getBooleanExtra("done",false);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("APP订单");
        searchEdt = findViewById(R.id.commentEdt);
        allRl = (RelativeLayout) findViewById(R.id.allRl);
        sellView = findViewById(R.id.sellView);
        nopayRl = (RelativeLayout) findViewById(R.id.nopayRl);
        noPayView = findViewById(R.id.noPayView);
        doneRl = (RelativeLayout) findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);
        noSendRl = (RelativeLayout) findViewById(R.id.noSendRl);
        noSendView = findViewById(R.id.noSendView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        contentView.setDividerHeight(8);
    }

    @Override
    protected void initData() {
        // Selects the state-3 tab before the first fetch, so the first request already carries
        // state 3.
        if (done){
            hideallView();
            doneView.setVisibility(View.VISIBLE);
            state = 3;
        }
        // Must run before getStoreOrdersData, because handleReturnObj writes into resultList and
        // calls the adapter.
        initModle();
        getStoreOrdersData();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXAppOrderListActivity.this.finish();
            }
        });
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes resultList directly, since it is the adapter's own backing
                // list and no header rows are added.
                CXOrderDetailsActivity.gotoActivity(CXAppOrderListActivity.this,
                        resultList.get(position).getBuyid(),resultList.get(position).getUid());
            }
        });
        findViewById(R.id.commentBtn).setOnClickListener(this);
        allRl.setOnClickListener(this);
        nopayRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
        noSendRl.setOnClickListener(this);
    }

    private void initModle() {
        resultList = new ArrayList<>();
        // The adapter is handed the same list object that handleReturnObj later clears and fills,
        // followed by notifyDataSetChanged.
        adapter = new CXAppListAdapter(this, resultList);
        contentView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Search sets state 0 and leaves the tab underline as it was. The search text itself
            // is read in getStoreOrdersData, so every later request carries it too.
            case R.id.commentBtn:
                isFresh = true;
                state = 0;
                pageIndex = 1;
                getStoreOrdersData();
                break;
            case R.id.allRl:
                hideallView();
                state = 1;
                pageIndex = 1;
                isFresh = true;
                getStoreOrdersData();
                // The underline is shown right after the request goes out. The reply arrives later
                // through onRefresh.
                sellView.setVisibility(View.VISIBLE);
                break;
            case R.id.nopayRl:
                hideallView();
                state = 2;
                pageIndex = 1;
                isFresh = true;
                getStoreOrdersData();
                noPayView.setVisibility(View.VISIBLE);
                break;

            case R.id.doneRl:
                hideallView();
                doneView.setVisibility(View.VISIBLE);
                state = 3;
                pageIndex = 1;
                isFresh = true;
                getStoreOrdersData();
                break;

            case R.id.noSendRl:
                hideallView();
                noSendView.setVisibility(View.VISIBLE);
                state = 4;
                pageIndex = 1;
                isFresh = true;
                getStoreOrdersData();
                break;
        }
    }

    /**
     * Hides all four tab underlines. Each tab handler then shows only its own.
     */
    void hideallView(){
        noPayView.setVisibility(View.GONE);
        noSendView.setVisibility(View.GONE);
        sellView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    private void getStoreOrdersData() {
        // Page 1 asked while a load-more is pending (refresh, tab or search) goes out once that
        // reply is in, so the late page never lands in the new list.
        if (isLoad && pageIndex == 1) {
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("state",state);
            jsObj.put("ordertype",type);
            jsObj.put("key",searchEdt.getText().toString());
            jsObj.put("page",pageIndex);
            jsObj.put("size",10);

        } catch (JSONException e) {
            // If put fails, the request is still posted with whatever fields were added.
            e.printStackTrace();
        }
        MyUtils.postToServer(this,jsObj,null,"/company/buy/list");
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {// 网络接口请求成功数据处理
                    handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more: the next one asks for the same page again, or the page 1
                // that waited for it goes out now.
                isLoad = false;
                pullToRefreshLayout.loadmoreFinish(0);
                // pageIndex is 1 here only if a refresh, tab or search reset it while the
                // load-more was pending. That waiting request is sent now that isLoad is false.
                if (pageIndex == 1) {
                    getStoreOrdersData();
                } else {
                    // For example, load-more moved pageIndex from 2 to 3 and failed. This brings
                    // it back to 2, so the next load-more asks for page 3 again.
                    pageIndex--;
                }
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Ends the pull animations for every reply, including replies from other endpoints and
        // replies without data.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");

        if (apiName.equals("/company/buy/list")) {
            Gson gson = new Gson();
            CXAPPOrderResult result = gson.fromJson(apiResult, CXAPPOrderResult.class);
            // The reply to a load-more that page 1 waited for is dropped, and page 1 goes out.
            if (isLoad && pageIndex == 1) {
                isLoad = false;
                getStoreOrdersData();
                return;
            }
            // Clearing isLoad here lets the next load-more request go out, with or without data.
            isLoad = false;
            // A reply with null data leaves the list and isFresh as they were.
            if (result.getData() != null){
                if (isFresh) {
                    resultList.clear();
                    isFresh = false;
                }
                resultList.addAll(result.getData());
                adapter.notifyDataSetChanged();
                // After a replacing reply with an empty data list, resultList is empty and the
                // no-data panel shows.
                showNodaView();
            }
        }
    }

    /**
     * Shows either the no-data panel or the list, never both.
     */
    private void showNodaView() {
        if (resultList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp = "暂时没有信息！";
            ((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Leaves the "done" extra unset, so the screen opens on the default state-1 tab.
     */
    public static void gotoActivity(Activity con, int type) {
        Intent intent = new Intent(con, CXAppOrderListActivity.class);
        intent.putExtra("type",type);
        con.startActivity(intent);
    }

    /**
     * Passing true for done opens the screen on the state-3 tab.
     */
    public static void gotoActivity(Activity con, int type, boolean done) {
        Intent intent = new Intent(con, CXAppOrderListActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("done",done);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initViews.
        Utils.unRegisterUIHandler(this);
    }

    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Keeps the current state and search text, resetting only the page and replace flag.
            pageIndex = 1;
            isFresh = true;
            getStoreOrdersData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // A second pull before the first reply arrives is ignored. For example, pageIndex
            // stays 2 instead of jumping to 3 and skipping a page.
            if (!isLoad) {
                isLoad = true;
                pageIndex++;
                getStoreOrdersData();
            }
        }
    }
}
