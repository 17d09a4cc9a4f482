/*
 * Pages through the store's orders. Replies come back through the handler registered with Utils
 * into onRefresh. Three fields coordinate pull-to-refresh and load-more: pageIndex is the page
 * last asked for, isFresh marks that the next data replaces the list, and isLoad marks a load-more
 * in flight. A refresh resets to page 1. A load-more bumps the page, and onRefresh undoes that
 * bump when the load-more fails.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXStoreAnalyzeListAdapter;
import com.lorlano.smallstore.bean.analyze.CXAnalyzeOrderListData;
import com.lorlano.smallstore.bean.analyze.CXAnalyzeOrderListResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's paid orders from "/companyinfo/orders", 10 per page, from the given date on (all
 * when none). Tapping a row opens the order.
 */
public class CXDataAnalyzeListActivity extends BaseActivity implements OnUIRefresh {

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private List<CXAnalyzeOrderListData> resultList;
    private CXStoreAnalyzeListAdapter adapter;
    /**
     * May be null, which sends no date filter.
     */
    private String date;
    /**
     * 1-based; incremented before a load-more is sent and decremented back if it fails.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh and cleared once a reply with data has replaced the list.
     */
    private boolean isFresh = false;
    /**
     * While true, further load-more gestures are ignored, and a refresh waits.
     */
    private boolean isLoad = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_data_analyze_list);
    }

    @Override
    protected void initViews() {
        // Removed again in onDestroy.
        Utils.registerUIHandler(this);
        date = getIntent().getStringExtra("date");
        ((TextView) findViewById(R.id.header_title)).setText("营业额明细");
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        resultList = new ArrayList<>();
        adapter = new CXStoreAnalyzeListAdapter(this, resultList);
        contentView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getNetData();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes resultList directly, since the list view has no header rows.
                CXOrderDetailsActivity.gotoActivity(CXDataAnalyzeListActivity.this,
                        resultList.get(position).getBuyid(), resultList.get(position).getUid());
            }
        });
    }

    private void getNetData() {
        // A refresh while a load-more is pending goes out once that reply is in, so the late page
        // never lands in the refreshed list.
        if (isLoad && pageIndex == 1) {
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            // The key is left out entirely when no date was given.
            if (date != null) {
                jsObj.put("date", date);
            }
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply comes back as a Message to onRefresh.
        MyUtils.postToServer(this, jsObj, null, "/companyinfo/orders");
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            // what 0 carries a reply Bundle; any other value is a failure, and only a failed
            // load-more is handled.
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more: the next one asks for the same page again, or the refresh
                // that waited for it goes out now.
                isLoad = false;
                pullToRefreshLayout.loadmoreFinish(0);
                // Example: a load-more asked for page 3, then a refresh set pageIndex to 1 and was
                // held back. On this failure the held refresh is sent now. Without a refresh,
                // pageIndex drops from 3 to 2, so the next load-more asks for page 3 again.
                if (pageIndex == 1) {
                    getNetData();
                } else {
                    pageIndex--;
                }
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/companyinfo/orders")) {
            // Both indicators are stopped, since the reply may answer either gesture.
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            Gson gson = new Gson();
            CXAnalyzeOrderListResult listResult = gson.fromJson(apiResult, CXAnalyzeOrderListResult.class);
            // The reply to a load-more that a refresh waited for is dropped, and the refresh goes
            // out.
            if (isLoad && pageIndex == 1) {
                isLoad = false;
                getNetData();
                return;
            }
            isLoad = false;
            // A reply with null data leaves both the list and isFresh as they were.
            if (listResult.getData() != null) {
                if (isFresh) {
                    resultList.clear();
                    isFresh = false;
                }
                resultList.addAll(listResult.getData());
                adapter.notifyDataSetChanged();
                showNodaView();
            }
        }
    }

    /**
     * Swaps the list for the empty-state view when no orders are held.
     */
    void showNodaView() {
        if (resultList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.nodata_tv)).setText("暂无订单信息");
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public static void gotoActivity(Activity con, String date) {
        Intent intent = new Intent(con, CXDataAnalyzeListActivity.class);
        intent.putExtra("date", date);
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
            // The old rows stay on screen until the page-1 reply clears them.
            pageIndex = 1;
            isFresh = true;
            getNetData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // A second load-more before the first answers would skip a page, so it is dropped.
            if (!isLoad) {
                isLoad = true;
                pageIndex += 1;
                getNetData();
            }
        }
    }
}
