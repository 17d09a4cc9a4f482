/*
 * Shows the store's group-buy products on two tabs, selected by deleted (0 for the active tab, 1
 * for the taken-down tab), loaded ten per page from /company/group/product/list with pull-down
 * refresh and pull-up load-more. Shared fields drive each request: deleted is the tab, pageIndex
 * the page, isFresh makes the next list reply replace the list rather than extend it, and isLoad
 * blocks a second load-more while one is pending. Every request carries a callback from forTab
 * that captures the tab at send time, so replies for a tab the user has since left are dropped;
 * accepted replies pass through onRefresh to handleReturnObj. Rows open the detail screen or the
 * share screen, and a row action takes a product down or deletes it. After the screen has been
 * paused, each resume reloads page 1.
 */
package com.lorlano.smallstore.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.goods.CXStoreAddGroupActivity;
import com.lorlano.smallstore.activity.order.CXAppOrderListActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.CXStoreGroupListAdapter;
import com.lorlano.smallstore.bean.GBuyListData;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.StoreAddGroupResult;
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

public class CXStoreGroupListActivity extends BaseActivity implements View.OnClickListener, OnUIRefresh {
    private TextView headTitleTv;
    private TextView headMsgTv;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    /**
     * Marker views for the two tabs; hideallView hides both before onClick shows the one for the
     * chosen tab.
     */
    View noPayView, doneView;
    /**
     * Row index of the latest take-down, read when the delete reply arrives; a second action
     * before that reply overwrites it.
     */
    private int position = 0;
    /**
     * Stays false until the first onPause, so the first onResume does not repeat the load already
     * made in initData.
     */
    boolean reloadOnResume = false;
    private RelativeLayout nopayRl;
    private RelativeLayout doneRl;
    /**
     * 1-based page sent as page; reset to 1 by every refresh, tab switch and resume reload.
     */
    private int pageIndex = 1;
    /**
     * Set by each reset to page 1 and cleared by the first list reply with data, which clears the
     * list before appending.
     */
    private boolean isFresh = false;
    /**
     * True from a pull-up until its reply: cleared by a list reply with data, or by forTab on
     * failure, which also steps pageIndex back.
     */
    private boolean isLoad = false;
    /**
     * Current tab, sent as the deleted filter and compared with the tab captured by forTab.
     */
    private int deleted = 0;
    private List<StoreAddGroupResult.DataBean> groupResultList;
    private CXStoreGroupListAdapter listAdapter;


    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_group_list);
    }

    @Override
    protected void initViews() {
        // Paired with unRegisterUIHandler in onDestroy.
        Utils.registerUIHandler(this);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("团购列表");
        ((TextView) findViewById(R.id.add_msg_tv)).setText("添加团购");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("客户订单");
        nopayRl = (RelativeLayout) findViewById(R.id.nopayRl);
        noPayView =  findViewById(R.id.noPayView);
        doneRl = (RelativeLayout) findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        contentView.setDividerHeight(10);
    }

    @Override
    protected void initData() {
        groupResultList = new ArrayList<StoreAddGroupResult.DataBean>();

        // The adapter is given groupResultList itself, so the clear, addAll and remove calls in
        // handleReturnObj, each followed by notifyDataSetChanged, are what update the rows.
        listAdapter = new CXStoreGroupListAdapter(this, groupResultList, new CXStoreGroupListAdapter.ItemLowerClickListener() {
            @Override
            public void lower(int gpId, int delete, int position) {

                // remembered so the item can be removed once the server confirms
                CXStoreGroupListActivity.this.position = position;
                updataGroupInfo(gpId, delete);

            }
        }, new CXStoreGroupListAdapter.ItemShareClickListener() {
            @Override
            public void share(int postion) {
                // The share content is copied field by field from the tapped item into a
                // ShareContentBean for ShareUtilsActivity.
                ShareContentBean shareContentData = new ShareContentBean();
                shareContentData.setShareTitle(groupResultList.get(postion).getTitle());
                shareContentData.setShareContent(groupResultList.get(postion).getShareIntro() + " ");
                shareContentData.setSharePicUrl(groupResultList.get(postion).getImgindex());
                shareContentData.setShareUrl(groupResultList.get(postion).getShareUrl());
                shareContentData.setShareQr(groupResultList.get(postion).getShowimg());
                shareContentData.setOriginalId(groupResultList.get(postion).getOpenShare().getOriginalid());
                shareContentData.setShareWechatUrl(groupResultList.get(postion).getOpenShare().getPath());

                ShareUtilsActivity.gotoActivity(CXStoreGroupListActivity.this, shareContentData, 3);


            }
        });
        contentView.setAdapter(listAdapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's detailurl becomes the URL the detail screen loads, while the copy
                // below puts the item's intro into the GBuyListData detailurl field; the copied
                // joined value decides whether the detail screen fetches group-buy records.
                String url = groupResultList.get(position).getDetailurl();
                GBuyListData goodListDataTemp = new GBuyListData();

                StoreAddGroupResult.DataBean dataBean = groupResultList.get(position);
                goodListDataTemp.setGpid(dataBean.getGpid());
                goodListDataTemp.setTitle(dataBean.getTitle());
                goodListDataTemp.setProductid(dataBean.getProductid());
                goodListDataTemp.setPrice(dataBean.getPrice());
                goodListDataTemp.setOriginalprice(dataBean.getOriginalprice());
                goodListDataTemp.setNumber(dataBean.getNumber());
                goodListDataTemp.setCurrenttime(dataBean.getCurrenttime());
                goodListDataTemp.setEndtime(dataBean.getEndtime());
                goodListDataTemp.setJoined(dataBean.getJoined());
                goodListDataTemp.setShareIntro(dataBean.getShareIntro());
                goodListDataTemp.setShowimg(dataBean.getShowimg());
                goodListDataTemp.setDetailurl(dataBean.getIntro());
                goodListDataTemp.setImgindex(dataBean.getImgindex());


                CXGbuyDetailHActivity.gotoActivity(CXStoreGroupListActivity.this, url, goodListDataTemp);
            }
        });

        // First load of tab 0, page 1; isFresh is false here, but the list is still empty, so
        // appending gives the same result.
        getGroupList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, so coming back from the detail, share, order or add screens reloads
        // the list.
        reloadOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: after adding a group-buy and returning, pageIndex goes back to 1 and isFresh
        // makes the reply replace the list, so the new product shows.
        if (reloadOnResume) {
            pageIndex = 1;
            isFresh = true;
            getGroupList();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nopayRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXAppOrderListActivity.gotoActivity(CXStoreGroupListActivity.this, 1);
            }
        });
        findViewById(R.id.add_group_rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CXStoreGroupListActivity.this, CXStoreAddGroupActivity.class));
            }
        });
    }

    private void getGroupList() {
        JSONObject jsObj = new JSONObject();
        try {

            // deleted filters by tab, while page and size pick a 10-item page.
            jsObj.put("deleted", deleted);
            jsObj.put("page", pageIndex);

            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // forTab captures deleted as it is now, not as it is when the reply arrives.
        MyUtils.postToServer(this,
                jsObj, "/company/group/product/list",
                "", forTab(deleted));

    }

    /** Hands a reply on while its tab is still shown; that of a tab left meanwhile is dropped. */
    private OnUIRefresh forTab(final int tab) {
        return new OnUIRefresh() {
            @Override
            public void onRefresh(Object obj) {
                Message msg = (Message) obj;
                if (msg.what != 0) {
                    // Error text is shown no matter which tab the reply belongs to.
                    T.showShort(CXStoreGroupListActivity.this, (String) msg.obj);
                    // A failed load-more lets the next pull-up ask for the same page again.
                    if (isLoad && tab == deleted) {
                        // Example: a pull-up on page 2 set pageIndex to 3; after this failure it
                        // is 2 again, and the next pull-up asks for 3.
                        isLoad = false;
                        pageIndex = pageIndex - 1;
                    }
                } else if (tab == deleted) {
                    // onRefresh checks what again and hands the Bundle to handleReturnObj.
                    CXStoreGroupListActivity.this.onRefresh(msg);
                }
            }
        };
    }

    /**
     * delete is the flag the adapter passes for the row. The reply is tied to the current tab, so
     * if the user switches tabs before it arrives, the confirmation is dropped and the row
     * disappears only after a later reload.
     */
    private void updataGroupInfo(int gpId, int delete) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id", gpId);
            jsObj.put("deleted", delete);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this,
                jsObj, "/company/group/product/delete",
                "", forTab(deleted));
    }

    void hideallView() {
        noPayView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.doneRl:
                hideallView();
                // Switching tabs resets to page 1 with isFresh set. The old rows stay until the
                // new reply replaces them, while the tab marker changes at once.
                deleted = 1;
                pageIndex = 1;
                isFresh = true;
                getGroupList();
                doneView.setVisibility(View.VISIBLE);
                break;

            case R.id.nopayRl:
                hideallView();
                deleted = 0;
                pageIndex = 1;
                isFresh = true;
                getGroupList();

                noPayView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            }

        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Both gestures are ended on every accepted reply, since the reply does not say which one
        // started the request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/company/group/product/list")) {
            Gson gson = new Gson();
            StoreAddGroupResult result = gson.fromJson(apiResult, StoreAddGroupResult.class);

            // A reply with null data changes nothing: the list, isFresh and isLoad keep their
            // values.
            if (result.getData() != null) {
                if (isFresh) {
                    groupResultList.clear();
                    isFresh = false;
                }

                isLoad = false;

                // Each item is tagged with the tab it was loaded on: a ten-item page on tab 1 gets
                // switchType 1 on all ten.
                for (int i = 0; i < result.getData().size(); i++) {
                    if(deleted == 0){
                        result.getData().get(i).setSwitchType(0);
                    }else{
                        result.getData().get(i).setSwitchType(1);
                    }

                }
                // An empty page appends nothing but still reaches showNodaView, so an empty first
                // page shows the no-data view.
                groupResultList.addAll(result.getData());
                listAdapter.notifyDataSetChanged();
                showNodaView();
            }

        } else if (apiName.equals("/company/group/product/delete")) {
            // On the active tab, the confirmed item is removed locally at the saved position. On
            // the taken-down tab, page 1 is fetched again with isFresh set, so the list is rebuilt
            // from that reply.
            if (deleted == 0) {
                groupResultList.remove(position);
                listAdapter.notifyDataSetChanged();
                T.showShort(CXStoreGroupListActivity.this, "下架成功");
            } else {
                pageIndex = 1;
                isFresh = true;
                getGroupList();
                T.showShort(CXStoreGroupListActivity.this, "删除成功");
            }
        }
    }

    private void showNodaView() {
        // Checked after every list reply with data, against the whole accumulated list rather than
        // the last page.
        if (groupResultList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the list with no extras, so it starts on tab 0.
     */
    public static void gotoActivity(Activity con) {
        Intent intent = new Intent(con, CXStoreGroupListActivity.class);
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
            // Same reset as the tab switch and resume reload, applied to the current tab.
            pageIndex = 1;
            isFresh = true;
            getGroupList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-ups while a load-more is pending are ignored, so pageIndex advances once per
            // outstanding request.
            if (!isLoad) {
                isLoad = true;
                pageIndex = pageIndex + 1;
                getGroupList();
            }


        }
    }

}
