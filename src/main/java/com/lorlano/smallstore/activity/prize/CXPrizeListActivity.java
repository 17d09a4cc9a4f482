/*
 * Shows the store's raffles in a paged list fetched ten at a time from "/raffle/list" under one of
 * two tabs, and lets each row open its participant screen, be shared, or have a display change
 * posted for it. Requests go out through MyUtils.postToServer. Replies come back to onRefresh as a
 * Message, and handleReturnObj routes them by their "apiName" path. The fields pageIndex, isFresh,
 * isLoad and display are shared by the list requests and their replies. A pull-down, a tab switch
 * or onResume asks for page 1 with isFresh set, so the next list reply replaces the rows; a
 * pull-up asks for the next page and appends.
 */
package com.lorlano.smallstore.activity.prize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.prize.CXPrizeListAdapter;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.prize.CXPrizeListResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUIRefresh so that, once registered with Utils, server replies reach onRefresh.
 * Implements OnClickListener for the two tab rows.
 */
public class CXPrizeListActivity extends BaseActivity implements View.OnClickListener, OnUIRefresh {
    private TextView headTitleTv;
    private TextView headMsgTv;
    private ListView contentView;
    /**
     * Backing list shared with listAdapter. It is cleared and refilled in place, so the adapter
     * sees each change after notifyDataSetChanged, and every position passed to a callback indexes
     * into it.
     */
    private List<CXPrizeListResult.DataBean> prizeList;
    private CXPrizeListAdapter listAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private RelativeLayout nopayRl;
    private View noPayView;
    private RelativeLayout doneRl;
    private View doneView;
    /**
     * One-based page number sent as "page". A pull-up raises it; a pull-down, a tab switch,
     * onResume and a display reply reset it to 1; a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * When set, the next list reply with non-null data clears the rows before adding its own, so
     * that reply replaces the list instead of extending it.
     */
    private boolean isFresh = false;
    /**
     * While true, further load-more requests are ignored. It is cleared by a list reply that has
     * non-null data, or by a failed reply.
     */
    private boolean isLoad = false;
    /**
     * Selected tab, 0 or 1. It is sent as "deleted" in the list request, copied into each loaded
     * row's switchType, and decides what the share callback does.
     */
    private int display = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_prize_list);
    }

    @Override
    protected void initViews() {
        // Registers for reply delivery to onRefresh. onDestroy removes the registration.
        Utils.registerUIHandler(this);
        headTitleTv = findViewById(R.id.header_title);
        headMsgTv = findViewById(R.id.header_right);
        headTitleTv.setText("抽奖");
        headMsgTv.setText("抽奖记录");
        nopayRl = findViewById(R.id.nopayRl);
        noPayView = findViewById(R.id.noPayView);
        doneRl = findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = findViewById(R.id.content_view);
        prizeList = new ArrayList<>();
        listAdapter = new CXPrizeListAdapter(this, prizeList, new CXPrizeListAdapter.ItemDeleteClickListener() {
            @Override
            public void delete(int postion, int type) {
                // Type 0 opens the participant screen for the tapped raffle's id.
                if (type == 0) {
                    CXPrizePeopleListActivity.gotoActivity(CXPrizeListActivity.this, prizeList.get(postion).getId());
                } else {
                    // Any type other than 0 posts display=1 for this raffle. When the reply
                    // arrives, the list is reloaded without it.
                    getPrizeStartRequst(prizeList.get(postion).getId(), 1);
                }
            }
        }, new CXPrizeListAdapter.ItemShareClickListener() {
            @Override
            public void share(int postion) {
                // Only tab 0 builds share content. On the other tab the same button opens the
                // participant screen.
                if (display == 0) {
                    ShareContentBean shareContentData = new ShareContentBean();

                    shareContentData.setShareTitle(prizeList.get(postion).getTitle());

                    shareContentData.setShareContent("");

                    // Uses the first image URL as the share picture, so the raffle needs at least
                    // one image.
                    shareContentData.setSharePicUrl(prizeList.get(postion).getImgurls().get(0));
                    shareContentData.setShareUrl(prizeList.get(postion).getShareimg());
                    shareContentData.setOriginalId(prizeList.get(postion).getOpenShare().getOriginalid());
                    shareContentData.setShareWechatUrl(prizeList.get(postion).getOpenShare().getPath());

                    // 分享类型 3：抽奖
                    ShareUtilsActivity.gotoActivity(CXPrizeListActivity.this, shareContentData, 3);
                } else {
                    CXPrizePeopleListActivity.gotoActivity(CXPrizeListActivity.this, prizeList.get(postion).getId());
                }
            }
        });
        contentView.setAdapter(listAdapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CXPrizePeopleListActivity.gotoActivity(CXPrizeListActivity.this, prizeList.get(position).getId());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, including after the add screen or a
        // participant screen is closed, so the list is rebuilt from page 1.
        pageIndex = 1;
        isFresh = true;
        getPrizeListRequst();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.add_group_rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CXStoreAddPrizeActivity.gotoActivity(CXPrizeListActivity.this, 0);
            }
        });
        nopayRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
    }

    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            {
                pageIndex = 1;
                isFresh = true;
                getPrizeListRequst();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            {
                // Lets only one load-more run at a time. For example, with page 2 requested, a
                // second pull-up before the reply is ignored, so the page cannot jump to 3 and
                // skip rows.
                if (!isLoad) {
                    isLoad = true;
                    pageIndex = pageIndex + 1;
                    getPrizeListRequst();
                }
            }

        }
    }

    private void getPrizeListRequst() {
        // Builds the request body: deleted = display, page = pageIndex, size = 10. The reply is
        // matched in handleReturnObj by this same path.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("deleted", display);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/raffle/list");
    }

    /**
     * Posts the given display value for one raffle id. The only caller here passes 1.
     */
    private void getPrizeStartRequst(int prizeId, int start) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("display", start);
            jsObj.put("id", prizeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/raffle/display");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switching tabs hides both indicators, sets display, and reloads from page 1 with
            // isFresh set, so the new tab's reply replaces the old tab's rows. Then it shows the
            // chosen indicator.
            case R.id.nopayRl:
                hideallView();
                display = 0;
                pageIndex = 1;
                isFresh = true;
                getPrizeListRequst();
                noPayView.setVisibility(View.VISIBLE);
                break;
            case R.id.doneRl:
                hideallView();
                display = 1;
                pageIndex = 1;
                isFresh = true;
                getPrizeListRequst();
                doneView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Hides both tab indicators, so exactly one is visible after the caller shows its own.
     */
    void hideallView() {
        noPayView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(Object obj) {
        // Only a Message with what == 0 carries a reply Bundle. Anything else is a failure.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad = false;
                pageIndex = pageIndex - 1;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Both pull-to-refresh states are finished on every successful reply, because either a
        // refresh or a load-more may be waiting for it.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        // Only the two paths this screen posts are handled. A reply for any other path just
        // finishes the pull states.
        if (apiName.equals("/raffle/list")) {
            Log.i("way", "-- " + apiResult);
            Gson gson = new Gson();
            CXPrizeListResult prizeListResult = gson.fromJson(apiResult, CXPrizeListResult.class);
            if (prizeListResult.getData() != null) {
                if (isFresh) {
                    isFresh = false;
                    prizeList.clear();
                }
                isLoad = false;
                // Tags each new row with the tab it was loaded under: 0 when display is 0,
                // otherwise 1.
                for (int i = 0; i < prizeListResult.getData().size(); i++) {
                    if (display == 0) {
                        prizeListResult.getData().get(i).setSwitchType(0);
                    } else {
                        prizeListResult.getData().get(i).setSwitchType(1);
                    }

                }
                // New rows are appended. For example, page 1 returning 10 rows and page 2
                // returning 4 leaves 14 rows, while a fresh page 1 first drops the older ones.
                prizeList.addAll(prizeListResult.getData());
                listAdapter.notifyDataSetChanged();
                showNodaView();
            }
        } else if (apiName.equals("/raffle/display")) {
            // Page 1 is reloaded in place of the rows, as a position taken at the tap may be stale
            // by now.
            pageIndex = 1;
            isFresh = true;
            getPrizeListRequst();
            T.showShort(this, "下架成功！");
        }
    }

    private void showNodaView() {
        // An empty list shows the no-data panel with its message and hides the list. Any rows
        // bring the list back and hide the panel.
        if (prizeList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp = "当前未设置抽奖活动";
            TextView nodataTv = findViewById(R.id.nodata_tv);
            nodataTv.setText(msgTemp);

            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);

            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the screen without extras. The first load happens in onResume.
     */
    public static void gotoActivity(Activity con) {
        Intent intent = new Intent(con, CXPrizeListActivity.class);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops reply delivery to this destroyed activity.
        Utils.unRegisterUIHandler(this);
    }
}
