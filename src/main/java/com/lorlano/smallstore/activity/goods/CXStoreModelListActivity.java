/*
 * Lets the user pick either a group-buy template or a product, and returns the choice to the
 * caller as a StoreModelListDate.DataBean under the "model" extra. Two tabs share one ListView.
 * modelType decides which adapter is shown, which endpoint is posted, and which reply is kept.
 * Requests go out through MyUtils.postToServer, and their replies come back later through
 * onRefresh into handleReturnObj. pageIndex, isFresh and isLoad are shared by search, tab
 * switches, pull-down and pull-up. A fresh request resets to page 1 and makes the next kept reply
 * replace the list, while load-more raises the page and appends.
 */
package com.lorlano.smallstore.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXStoreModelListAdapter;
import com.lorlano.smallstore.adapter.CXStoreModelListProductAdapter;
import com.lorlano.smallstore.data.StoreModelListDate;
import com.lorlano.smallstore.data.StoreProductResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 从团购模板列表:/company/group/templates 或者 产品列表:/company/product/list 中选择
 */

public class CXStoreModelListActivity extends BaseActivity implements OnUIRefresh, View.OnClickListener {
    /**
     * Rows of the template tab. The adapter holds this same instance, so it is only ever cleared
     * and refilled in place, never reassigned.
     */
    private List<StoreModelListDate.DataBean> modelList;
    /**
     * Rows of the product tab, held the same way by productAdapter.
     */
    private List<StoreProductResult.DataBean> productList;
    private CXStoreModelListAdapter adapter;
    private CXStoreModelListProductAdapter productAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private EditText commentEdt;
    private Button commentBtn;
    private RelativeLayout nopayRl, doneRl;
    /**
     * 0 means the template tab and 1 the product tab. It drives item clicks, the endpoint used and
     * which replies are accepted.
     */
    private int modelType = 0;
    /**
     * 1-based page sent as "page"; both requests ask for 10 rows per page.
     */
    private int pageIndex = 1;
    /**
     * isFresh makes the next kept reply clear the list first. isLoad marks a pull-up in flight,
     * blocks another one, and lets a failure roll pageIndex back.
     */
    private boolean isFresh = false, isLoad = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_model);
    }

    @Override
    protected void initViews() {
        // Registration that lets server replies reach onRefresh; onDestroy undoes it.
        Utils.registerUIHandler(this);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        commentEdt = (EditText) findViewById(R.id.commentEdt);
        commentBtn = (Button) findViewById(R.id.commentBtn);
        nopayRl = (RelativeLayout) findViewById(R.id.nopayRl);
        noPayView = findViewById(R.id.noPayView);
        doneRl = (RelativeLayout) findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        getModelInfo();//获取团购模板（默认选中状态，不经过点击监听）
    }

    @Override
    protected void initData() {
        headTitleTv.setText("添加团购");
        headMsgTv.setVisibility(View.GONE);
        modelList = new ArrayList<>();
        productList = new ArrayList<>();
        adapter = new CXStoreModelListAdapter(this, modelList);
        productAdapter = new CXStoreModelListProductAdapter(this, productList);

        contentView.setAdapter(adapter);
        // The caller's modelType 1 opens the product tab.
        if (getIntent().getIntExtra("modelType", 0) == 1) {
            // Switching here sends a product request on top of the template request already sent
            // from initViews. The late template reply is then dropped because modelType is 1.
            onClick(doneRl);
        }
        // position indexes the list of the active tab, which matches the adapter currently set on
        // contentView.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (modelType == 0) {
                    // A template without sub-models gets one synthesized model with id 0 built
                    // from its own fields, so the caller receives a non-empty models list.
                    if (modelList.get(position).getModels() == null
                            || modelList.get(position).getModels().size() < 1) {
                        StoreModelListDate.DataBean.ModelsBean modelsBean = new StoreModelListDate.DataBean.ModelsBean();
                        List<StoreModelListDate.DataBean.ModelsBean> fallbackModels = new ArrayList<>();
                        modelsBean.setId(0);
                        modelsBean.setPid(modelList.get(position).getProductid());
                        modelsBean.setTitle(modelList.get(position).getTitle());
                        modelsBean.setPrice(modelList.get(position).getPrice());
                        modelsBean.setMarketprice(modelList.get(position).getOriginalprice());
                        modelsBean.setImgurl(modelList.get(position).getImgindex());
                        fallbackModels.add(modelsBean);
                        modelList.get(position).setModels(fallbackModels);
                    }
                    // The result rides on this activity's own launch intent, which setResult then
                    // hands back.
                    CXStoreModelListActivity.this.getIntent().putExtra("model", (Serializable) modelList.get(position));
                } else {
                    // A product is converted into the template bean shape, so the caller receives
                    // one type from either tab.
                    StoreModelListDate.DataBean dataBean = new StoreModelListDate.DataBean();

                    // The timestamp is now, gpid 0 and number 5 are fixed, marketprice maps to
                    // originalprice, and imgsmall fills both showimg and imgindex.
                    dataBean.setCurrenttime(GetTimeFormat.getNewDayTimeHos());
                    dataBean.setProductid(productList.get(position).getProductid());
                    dataBean.setTitle(productList.get(position).getTitle());
                    dataBean.setDetailurl(productList.get(position).getDetailurl());
                    dataBean.setPrice(productList.get(position).getPrice());
                    dataBean.setOriginalprice(productList.get(position).getMarketprice());
                    dataBean.setGpid(0);
                    dataBean.setNumber(5);
                    dataBean.setIntro(productList.get(position).getDetailurl2());
                    dataBean.setShowimg(productList.get(position).getImgsmall());
                    dataBean.setImgindex(productList.get(position).getImgsmall());
                    dataBean.setType(productList.get(position).getType());
                    // Same single-model fallback as the template branch, built from the converted
                    // bean's fields.
                    if (productList.get(position).getModels() == null || productList.get(position).getModels().size() < 1) {
                        StoreModelListDate.DataBean.ModelsBean modelsBean = new StoreModelListDate.DataBean.ModelsBean();
                        List<StoreModelListDate.DataBean.ModelsBean> fallbackModels = new ArrayList<>();
                        modelsBean.setId(0);
                        modelsBean.setPid(dataBean.getProductid());
                        modelsBean.setTitle(dataBean.getTitle());
                        modelsBean.setPrice(dataBean.getPrice());
                        modelsBean.setMarketprice(dataBean.getOriginalprice());
                        modelsBean.setImgurl(dataBean.getImgindex());
                        fallbackModels.add(modelsBean);
                        dataBean.setModels(fallbackModels);
                    } else {
                        dataBean.setModels(productList.get(position).getModels());
                    }
                    CXStoreModelListActivity.this.getIntent().putExtra("model", (Serializable) dataBean);
                }
                // The caller sees RESULT_OK for request code 11, set in gotoActivity.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A search restarts at page 1 with the box text as key, and isFresh makes the
                // reply replace the current rows.
                pageIndex = 1;
                isFresh = true;
                if (modelType == 0) {
                    getModelInfo();
                } else {
                    getProductList();
                }
            }
        });
        nopayRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
    }

    /**
     * Header views and the two tab underline views, assigned in initViews.
     */
    TextView headTitleTv, headMsgTv;
    View noPayView, doneView;


    private void getModelInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("key", commentEdt.getText().toString());
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply arrives asynchronously, and handleReturnObj recognises it by this same path
        // string.
        MyUtils.postToServer(this, jsObj, null, "/company/group/templates");
    }

    private void getProductList() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("key", commentEdt.getText().toString());
            jsObj.put("display", 1);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Compared with the template request, this one also sends display set to 1.
        MyUtils.postToServer(this, jsObj, null, "/company/product/list");
    }

    @Override
    public void onClick(View view) {
        // Each tab click resets to page 1 and swaps the adapter before requesting. The reply
        // handler then empties the other tab's list.
        switch (view.getId()) {
            case R.id.nopayRl:
                hideallView();
                pageIndex = 1;
                isFresh = true;
                modelType = 0;
                contentView.setAdapter(adapter);
                getModelInfo();
                noPayView.setVisibility(View.VISIBLE);
                break;
            case R.id.doneRl:
                hideallView();
                pageIndex = 1;
                isFresh = true;
                modelType = 1;
                contentView.setAdapter(productAdapter);
                getProductList();
                doneView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Both underlines are hidden first so that exactly one is shown after the switch.
     */
    void hideallView() {
        noPayView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(Object obj) {
        // Message code 0 is a reply. Its obj is expected to be a Bundle holding "apiName" and
        // "apiContent". Any other code is a failure.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            // A failed refresh leaves isFresh set, so the next kept reply still replaces the list.
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            } else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad = false;
                // For example, a pull-up raised pageIndex from 2 to 3 and the request failed, so
                // it goes back to 2 and the next pull-up asks for 3 again.
                pageIndex = pageIndex - 1;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // The pull-to-refresh and load-more indicators are ended on every response, whatever the
        // endpoint, so they never stay spinning.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        // A reply whose name matches neither path only ends the indicators.
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/company/group/templates")) {
            Gson gson = new Gson();
            StoreModelListDate modelListDate = gson.fromJson(apiResult, StoreModelListDate.class);
            // A reply that arrives after the user switched to the product tab is dropped.
            if (modelListDate.getData() != null && modelType == 0) {
                // Emptying the other tab's list means switching back shows no stale rows once this
                // tab's reply has been applied.
                productList.clear();
                if (isFresh) {
                    modelList.clear();
                    isFresh = false;
                }
                // Clearing isLoad lets the next pull-up ask for the following page. For example,
                // after a refresh at page 1, a pull-up sends page 2 and its 10 rows are appended.
                isLoad = false;
                // Without isFresh the rows are appended, so a page with no rows leaves the list
                // unchanged.
                modelList.addAll(modelListDate.getData());
                adapter.notifyDataSetChanged();
                // The placeholder or the list is chosen from the total row count after the merge.
                showNodaView();
            }
        } else if (apiName.equals("/company/product/list")) {
            Gson gson = new Gson();
            StoreProductResult result = gson.fromJson(apiResult, StoreProductResult.class);
            if (result.getData() != null && modelType == 1) {
                // This mirrors the template branch: a late reply is dropped, the inactive template
                // list is emptied, and a refresh replaces rather than appends.
                modelList.clear();
                if (isFresh) {
                    productList.clear();
                    isFresh = false;
                }
                isLoad = false;
                productList.addAll(result.getData());
                productAdapter.notifyDataSetChanged();
                showProductNodaView();
            }
        }
    }

    /**
     * Shows the shared nodata_rl placeholder instead of the list when there are no templates; the
     * product variant below uses the same placeholder and text.
     */
    private void showNodaView() {
        if (modelList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp = "亲，还没有你选择的类型哦~";
            ((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void showProductNodaView() {
        if (productList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp = "亲，还没有你选择的类型哦~";
            ((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the picker for result with request code 11. modelType 1 opens the product tab, and
     * any other value opens templates.
     */
    public static void gotoActivity(Activity con, int modelType) {
        Intent intent = new Intent(con, CXStoreModelListActivity.class);
        intent.putExtra("modelType", modelType);
        con.startActivityForResult(intent, 11);
    }

    /**
     * Bridges the pull gestures to the same requests used by search and tab switches, on whichever
     * tab is active.
     */
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down works like a search: page 1, and the reply replaces the rows.
            pageIndex = 1;
            isFresh = true;
            if (modelType == 0) {
                getModelInfo();
            } else {
                getProductList();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The guard stops the page from being raised twice while a request is pending. For
            // example, 1 becomes 2 and further pull-ups are ignored until the reply or a failure.
            if (!isLoad) {
                isLoad = true;
                pageIndex = pageIndex + 1;
                if (modelType == 0) {
                    getModelInfo();
                } else {
                    getProductList();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        Utils.unRegisterUIHandler(this);
    }
}
