/*
 * Shows the participant records of one raffle, loaded ten per page from "/raffle/records", and
 * lets a record's button post a state change to "/raffle/recordstate". The raffle id comes from
 * the "prizeId" extra set by gotoActivity, and every records request sends it. Replies reach
 * onRefresh through the handler registered in initViews, and handleReturnObj routes them by path.
 * Each page's rows are split by level between two lists with their own adapters. pageIndex,
 * isFresh and isLoad control paging the same way as on the raffle list screen.
 */
package com.lorlano.smallstore.activity.prize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.prize.CXPrizePeopleListAdapter;
import com.lorlano.smallstore.adapter.prize.CXPrizePeopleNoListAdapter;
import com.lorlano.smallstore.data.prize.CXPrizePeopleListResult;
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

public class CXPrizePeopleListActivity extends BaseActivity implements OnUIRefresh {
    private ImageView mHeaderLeft;
    private TextView headTitleTv;
    private TextView headMsgTv;
    private ListView contentView;
    private ListView contentViewNo;
    private List<CXPrizePeopleListResult.DataBean> peopleList;
    private CXPrizePeopleListAdapter peopleListAdapter;
    private List<CXPrizePeopleListResult.DataBean> peopleNoList;
    private CXPrizePeopleNoListAdapter peopleNoListAdapter;
    private PullToRefreshLayout pullToRefreshLayout;

    private int pageIndex = 1;
    private boolean isFresh = false;
    private boolean isLoad = false;
    /**
     * Raffle whose records are shown. It is 0 when the activity was started without the "prizeId"
     * extra.
     */
    private int raffleId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_prize_people_list);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        raffleId = getIntent().getIntExtra("prizeId", 0);
        mHeaderLeft = findViewById(R.id.header_left);
        headTitleTv = findViewById(R.id.header_title);
        headMsgTv = findViewById(R.id.header_right);
        headTitleTv.setText("抽奖信息");
        headMsgTv.setText("保存");
        contentView = findViewById(R.id.content_view);
        contentViewNo = findViewById(R.id.content_view_no);
        pullToRefreshLayout = findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        peopleList = new ArrayList<>();
        peopleNoList = new ArrayList<>();
        // The item button posts state 3 for the tapped record's id. The reply only shows a toast
        // and does not reload the lists.
        peopleListAdapter = new CXPrizePeopleListAdapter(this, peopleList, new CXPrizePeopleListAdapter.ItemDownrClickListener() {
            @Override
            public void down(int position) {
                getPrizePeopleRequst(peopleList.get(position).getId());
            }
        });
        peopleNoListAdapter = new CXPrizePeopleNoListAdapter(this, peopleNoList);
        contentView.setAdapter(peopleListAdapter);
        contentViewNo.setAdapter(peopleNoListAdapter);
        // Loads page 1 when the views are created; a pull down reloads it and a pull up adds the
        // next page. This screen does not reload in onResume.
        getPrizePeopleListRequst();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        mHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            {
                pageIndex = 1;
                isFresh = true;
                getPrizePeopleListRequst();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            {
                if (!isLoad) {
                    // Only one load-more runs at a time: further pull-ups are ignored until a list
                    // reply with data or a failure clears isLoad.
                    isLoad = true;
                    pageIndex = pageIndex + 1;
                    getPrizePeopleListRequst();
                }
            }

        }
    }

    private void getPrizePeopleListRequst() {
        JSONObject jsObj = new JSONObject();
        try {
            // Sends level -1 along with the raffle id and the paging values. Rows are sorted by
            // level only after the reply arrives.
            jsObj.put("level", -1);
            jsObj.put("raffleid", raffleId);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/raffle/records");
    }

    private void getPrizePeopleRequst(String recordId) {
        JSONObject jsObj = new JSONObject();
        try {
            // recordid is sent as a string, as DataBean.getId() returns it here.
            jsObj.put("recordid", recordId);
            jsObj.put("state", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/raffle/recordstate");
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                // Only what == 0 carries a reply Bundle. Any other Message is a failure and only
                // matters during a load-more.
                handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad = false;
                pageIndex = pageIndex - 1;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Both pull-to-refresh states are finished on every successful reply, whichever of them
        // started the request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/raffle/records")) {
            Gson gson = new Gson();
            CXPrizePeopleListResult peopleListResult = gson.fromJson(apiResult, CXPrizePeopleListResult.class);
            if (peopleListResult.getData() != null) {
                // A fresh load clears both lists together, so rows from an earlier page 1 never
                // mix with the new one.
                if (isFresh) {
                    isFresh = false;
                    peopleList.clear();
                    peopleNoList.clear();
                }
                isLoad = false;
                for (CXPrizePeopleListResult.DataBean dataBean : peopleListResult.getData()) {
                    // Rows with a level above -1 go to the main list, and rows at -1 or below go
                    // to the second list. For example, levels 0, -1 and 2 give two main rows and
                    // one second-list row.
                    if (dataBean.getLevel() > -1) {
                        peopleList.add(dataBean);
                    } else {
                        peopleNoList.add(dataBean);
                    }
                }
                peopleListAdapter.notifyDataSetChanged();
                peopleNoListAdapter.notifyDataSetChanged();
                showNodaView();
            }
        } else if (apiName.equals("/raffle/recordstate")) {
            T.showShort(this, "已完成");
        }
    }

    private void showNodaView() {
        // Only the main list is checked. If a page holds just rows at level -1 or below, the
        // no-data panel shows and both lists and the second-list section are hidden, though those
        // rows are still loaded.
        if (peopleList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp = "当前还未有参与抽奖的人";
            TextView nodataTv = findViewById(R.id.nodata_tv);
            nodataTv.setText(msgTemp);
            contentView.setVisibility(View.GONE);
            contentViewNo.setVisibility(View.GONE);

            findViewById(R.id.prize_start_no_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);

            findViewById(R.id.prize_start_no_ll).setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            contentViewNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the raffle id as the "prizeId" extra that initViews reads back.
     */
    public static void gotoActivity(Activity con, int prizeId) {
        Intent intent = new Intent(con, CXPrizePeopleListActivity.class);
        intent.putExtra("prizeId", prizeId);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in initViews, so replies stop reaching this activity.
        Utils.unRegisterUIHandler(this);
    }
}
