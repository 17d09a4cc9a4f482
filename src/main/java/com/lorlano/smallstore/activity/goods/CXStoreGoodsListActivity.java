/*
 * Shows a store's products one page at a time, filtered by a display flag that the two tabs set to
 * 1 (nopayRl) or 0 (doneRl), and lets each row be edited, shared, previewed, put into a new group,
 * or have its display changed. Requests are posted with MyUtils.postToServer, and replies arrive
 * in onRefresh as Messages whose Bundle names the posted path; handleReturnObj picks the branch by
 * that name. Tabs, pull-down and resume set pageIndex to 1 and set isFresh, so the next list reply
 * replaces the rows, while pull-up appends the next page. Between a request and its reply, the
 * shared fields pageIndex, isFresh, isLoad, display, lowerItem and displayStaty carry what the
 * reply needs.
 */
package com.lorlano.smallstore.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.PopWindow;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.CXStoreGoodsListAdapter;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.StoreAddGroupResult;
import com.lorlano.smallstore.data.StoreModelListDate;
import com.lorlano.smallstore.data.StoreProductResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class CXStoreGoodsListActivity extends BaseActivity implements View.OnClickListener, OnUIRefresh {
    private TextView headTitleTv;
    private TextView headMsgTv;
    /**
     * 上架商品
     */
    private RelativeLayout nopayRl;
    /**
     * 下架商品
     */
    private RelativeLayout doneRl;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private List<StoreProductResult.DataBean> goodsResultList;
    private CXStoreGoodsListAdapter listAdapter;
    /**
     * Row whose display change is waiting for a reply; it is set by the adapter's lower callback
     * and removed from goodsResultList when the display reply arrives.
     */
    private StoreProductResult.DataBean lowerItem;
    View noPayView;
    View doneView;
    /**
     * Stays false until the first onPause, so only a return to this screen reloads the list; once
     * set it is never cleared.
     */
    boolean reloadOnResume = false;
    /**
     * One-based page number sent as "page". Refreshes set it to 1, load-more adds one, and a
     * failed load-more takes it back by one.
     */
    private int pageIndex = 1;
    /**
     * When true, the next list reply with data clears the rows before appending and then resets
     * this flag.
     */
    private boolean isFresh = false;
    /**
     * True while a load-more request is outstanding, which blocks further pull-ups; a list reply
     * with data or a failure message clears it.
     */
    private boolean isLoad = false;
    /**
     * Filter sent with every list request and used to tag each row's switchType; it starts at 1,
     * the nopayRl tab's value.
     */
    private int display = 1;
    /**
     * Display value of the pending change. It is -1 before any change, and any value other than 1
     * or 0 leads to the 删除成功 toast.
     */
    private int displayStaty = -1;

    private LinearLayout addMsgLL;
    private LinearLayout addExtLL;
    private LinearLayout mItemExyLL;
    private TextView mCancelTv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_group_list);
    }

    @Override
    protected void initViews() {
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("商品列表");
        TextView addGoodsTv = (TextView) findViewById(R.id.add_msg_tv);
        addGoodsTv.setText("添加商品");
        headMsgTv.setVisibility(View.GONE);
        // Registers this screen to receive onRefresh calls; onDestroy unregisters it, so the two
        // calls must stay paired.
        Utils.registerUIHandler(this);
        nopayRl = (RelativeLayout) findViewById(R.id.nopayRl);
        noPayView = findViewById(R.id.noPayView);
        doneRl = (RelativeLayout) findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        contentView.setDividerHeight(10);
    }

    @Override
    protected void initData() {
        goodsResultList = new ArrayList<>();
        // The adapter gets the same list object, so the adds and removals below only reach the
        // screen after notifyDataSetChanged. It also gets four callbacks: display change, share,
        // preview and the extra menu.
        listAdapter = new CXStoreGoodsListAdapter(this, goodsResultList, new CXStoreGoodsListAdapter.ItemLowerClickListener() {
            @Override
            public void lower(int productId, int display, int index) {
                // Remembers which product the display change is for. The display response removes
                // that product's row, if a list refresh in between has not replaced it.
                lowerItem = goodsResultList.get(index);
                updateProductDisplay(productId, display);
            }
        }, new CXStoreGoodsListAdapter.ItemShareClickListener() {
            @Override
            public void share(int postion) {
                // Builds the share content from the row at postion, adding a space after the
                // detail text and passing 3 as the last argument to the share screen.
                ShareContentBean shareContentBean = new ShareContentBean();
                shareContentBean.setShareTitle(goodsResultList.get(postion).getTitle());
                shareContentBean.setShareContent(goodsResultList.get(postion).getDetail() + " ");
                shareContentBean.setSharePicUrl(goodsResultList.get(postion).getImgsmall());
                shareContentBean.setShareUrl(goodsResultList.get(postion).getShareurl());
                shareContentBean.setAppId(goodsResultList.get(postion).getOpenShare().getAppid());
                shareContentBean.setOriginalId(goodsResultList.get(postion).getOpenShare().getOriginalid());
                shareContentBean.setShareWechatUrl(goodsResultList.get(postion).getOpenShare().getPath());
                ShareUtilsActivity.gotoActivity(CXStoreGoodsListActivity.this, shareContentBean, 3);
            }
        }, new CXStoreGoodsListAdapter.ItemPreviewClickListener() {
            @Override
            public void preview(int productId) {
                CXGoodsDetailHActivity.gotoActivity(CXStoreGoodsListActivity.this, productId);
            }
        }, new CXStoreGoodsListAdapter.ItemExtClickListener() {
            @Override
            public void ext(int postion) {
                // Opens the bottom menu for the row, whose only action creates a group from this
                // product.
                selectDialog(postion);
            }
        });
        contentView.setAdapter(listAdapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the edit screen with the row's product id and the switchType set when the
                // list reply arrived.
                StoreProductResult.DataBean result = goodsResultList.get(position);
                CXAddGoodsActivity.gotoActivity(CXStoreGoodsListActivity.this, result.getProductid(), result.getSwitchType());
            }
        });
        getProductList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as opening the edit, share or group screen, makes the next onResume
        // reload page 1 with the current filter.
        reloadOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            pageIndex = 1;
            isFresh = true;
            getProductList();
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
        findViewById(R.id.add_group_rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same edit screen as a row click, but with product id 0 and 2 where a
                // row click passes its own id and switchType.
                CXAddGoodsActivity.gotoActivity(CXStoreGoodsListActivity.this, 0, 2);
            }
        });
    }

    private void getProductList() {
        // For display 1 and page 2 the body is {"display":1,"page":2,"size":10}. If a put throws,
        // the error is only printed and the request is still posted.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("display", display);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This path is returned as apiName, and handleReturnObj compares it by exact string.
        MyUtils.postToServer(CXStoreGoodsListActivity.this, jsObj, null, "/company/product/list");
    }

    private void updateProductDisplay(int productid, int display) {
        // Records the requested display value so the display response can pick its toast. Together
        // with lowerItem, it describes the single pending display change.
        displayStaty = display;
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("productid", productid);
            jsObj.put("display", display);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(CXStoreGoodsListActivity.this, jsObj, null, "/company/product/display");
    }

    void hideallView() {
        noPayView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nopayRl:
                // Switching tabs hides both tab indicators, sets the filter, and asks for page 1
                // with isFresh set, so the old rows stay on screen until the reply clears them.
                hideallView();
                display = 1;
                pageIndex = 1;
                isFresh = true;
                getProductList();
                noPayView.setVisibility(View.VISIBLE);
                break;
            case R.id.doneRl:
                hideallView();
                display = 0;
                pageIndex = 1;
                isFresh = true;
                getProductList();
                doneView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 自定义dialog
     */
    private void selectDialog(int position) {
        // Inflates a fresh menu view on each call and overwrites the four view fields with its
        // children, hiding add_msg_ll and showing add_ext_ll.
        View view = View.inflate(this, R.layout.item_goods_details_select, null);
        addMsgLL = (LinearLayout) view.findViewById(R.id.add_msg_ll);
        addExtLL = (LinearLayout) view.findViewById(R.id.add_ext_ll);
        mItemExyLL = (LinearLayout) view.findViewById(R.id.item_ext_ll);
        mCancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        addMsgLL.setVisibility(View.GONE);
        addExtLL.setVisibility(View.VISIBLE);
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(view)
                .show();
        mItemExyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新建拼团
                StoreAddGroupResult.DataBean dataBean = new StoreAddGroupResult.DataBean();
                // Fills the new group from the row at position, with start and current time from
                // getNewDayTimeHos, end time from getNewDayTimeAddDay, and fixed gpid 0, number 5
                // and type 0.
                dataBean.setCurrenttime(GetTimeFormat.getNewDayTimeHos());
                dataBean.setProductid(goodsResultList.get(position).getProductid());
                dataBean.setTitle(goodsResultList.get(position).getTitle());
                dataBean.setDetailurl(goodsResultList.get(position).getDetailurl());
                dataBean.setGpid(0);
                dataBean.setNumber(5);
                dataBean.setStarttime(GetTimeFormat.getNewDayTimeHos());
                dataBean.setEndtime(GetTimeFormat.getNewDayTimeAddDay());
                dataBean.setIntro(goodsResultList.get(position).getDetailurl2());
                dataBean.setShowimg(goodsResultList.get(position).getImgsmall());
                dataBean.setImgindex(goodsResultList.get(position).getImgsmall());

                // The group screen receives the product's models list itself rather than a copy; a
                // product sent without one gets a new list.
                dataBean.setModels(goodsResultList.get(position).getModels() != null ? goodsResultList.get(position).getModels() : new ArrayList<StoreModelListDate.DataBean.ModelsBean>());
                // A product without models gets one default model built from its own title, prices
                // and image, with id 0, stock 50 and checked. It is added to the product's own
                // models list when it has one, so it stays on the list item after the dialog closes.
                if (goodsResultList.get(position).getModels() == null || goodsResultList.get(position).getModels().size() == 0) {
                    StoreModelListDate.DataBean.ModelsBean modelsBean = new StoreModelListDate.DataBean.ModelsBean();
                    modelsBean.setId(0);
                    modelsBean.setTitle(goodsResultList.get(position).getTitle());
                    modelsBean.setPrice(goodsResultList.get(position).getPrice());
                    modelsBean.setMarketprice(goodsResultList.get(position).getMarketprice());
                    modelsBean.setChecked(true);
                    modelsBean.setStock(50);
                    modelsBean.setImgurl(goodsResultList.get(position).getImgurl());
                    dataBean.getModels().add(modelsBean);
                }
                dataBean.setType(0);
                // Hands the filled bean to the group screen with 1 as the mode argument, then
                // closes the menu.
                CXStoreAddGroupActivity.gotoActivity(CXStoreGoodsListActivity.this, 1, dataBean);
                popWindow.dismiss();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(Object obj) {
        // Objects that are not Messages are ignored.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            // Messages with what == 0 are replies, and their obj is expected to be a Bundle holding
            // apiName and apiContent. Any other is a failure.
            if (msg.what == 0)
                handleReturnObj((Bundle) msg.obj);
            else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad = false;
                // For example, if a pull-up asked for page 3 and failed, pageIndex returns to 2,
                // and the next onLoadMore sends 3 again.
                pageIndex = pageIndex - 1;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Ends the pull and load-more animations for any handled response, not only list
        // responses.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        // Only the two posted paths are handled; any other apiName just ends the animations.
        if (apiName.equals("/company/product/list")) {
            Gson gson = new Gson();
            StoreProductResult result = gson.fromJson(apiResult, StoreProductResult.class);
            // A reply with null data changes neither the rows nor isFresh or isLoad.
            if (result.getData() != null) {
                if (isFresh) {
                    goodsResultList.clear();
                    isFresh = false;
                }
                isLoad = false;
                // Each new row's switchType comes from the current filter: 0 when display is 0,
                // and 1 for any other value.
                for (int i = 0; i < result.getData().size(); i++) {
                    if (display == 0) {
                        result.getData().get(i).setSwitchType(0); // 下架
                    } else {
                        result.getData().get(i).setSwitchType(1); // 上架
                    }
                }
                // New rows are appended after the existing ones, so load-more pages accumulate in
                // the order they arrive.
                goodsResultList.addAll(result.getData());
                listAdapter.notifyDataSetChanged();
                // Updates the empty placeholder after every list reply with data, including a
                // refresh that returned no rows.
                showNodaView();
            }
        } else if (apiName.equals("/company/product/display")) {
            // The reply body is not inspected. Any display reply removes lowerItem when the list
            // is not empty, and the toast still shows if that row is no longer in the list.
            if (goodsResultList.size() > 0) {
                // The toast follows displayStaty: 1 shows 上架成功, 0 shows 下架成功, and any other value
                // shows 删除成功. The row is removed in all three cases.
                if (displayStaty == 1) {
                    goodsResultList.remove(lowerItem);
                    listAdapter.notifyDataSetChanged();
                    com.lorlano.smallstore.utils.T.showShort(this, "上架成功");
                } else if (displayStaty == 0) {
                    goodsResultList.remove(lowerItem);
                    listAdapter.notifyDataSetChanged();
                    com.lorlano.smallstore.utils.T.showShort(this, "下架成功");
                } else {
                    goodsResultList.remove(lowerItem);
                    listAdapter.notifyDataSetChanged();
                    com.lorlano.smallstore.utils.T.showShort(this, "删除成功");
                }
            }
        }
    }

    private void showNodaView() {
        // An empty list hides the ListView and shows the nodata block with a fixed message;
        // otherwise the block is hidden again.
        if (goodsResultList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            TextView nodataTv = (TextView) findViewById(R.id.nodata_tv);
            nodataTv.setText("当前未添加新的商品");
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }

    /**
     * Starts this screen with no extras; it always opens on the display 1 filter.
     */
    public static void gotoActivity(Activity con) {
        Intent intent = new Intent(con, CXStoreGoodsListActivity.class);
        con.startActivity(intent);
    }

    /**
     * Pull-down and pull-up handlers for the refresh layout; their animations end in
     * handleReturnObj.
     */
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down asks for page 1 and marks it fresh, whatever page had been loaded before.
            pageIndex = 1;
            isFresh = true;
            getProductList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Ignores pull-ups while one load-more is outstanding, so pageIndex rises only once
            // per request.
            if (!isLoad) {
                isLoad = true;
                pageIndex++;
                getProductList();
            }
        }
    }
}
