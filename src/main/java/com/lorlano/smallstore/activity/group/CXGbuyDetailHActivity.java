/*
 * Shows one group-buy product. The page at the URL passed in the intent is loaded into a WebView
 * that keeps link navigation inside itself, and the price, group-size and saving labels are filled
 * from a GBuyListData extra. initData reads both extras, so it must run before initListeners,
 * which uses goodListData for the prices and then calls initView. Only when the product's joined
 * value is 1 does the screen register for UI callbacks and post a request for the product's
 * group-buy records. That reply reaches onRefresh and is parsed into chongxinbuyList by
 * handleReturnObj.
 */
package com.lorlano.smallstore.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Chongxinbuy;
import com.lorlano.smallstore.bean.GBuyListData;
import com.lorlano.smallstore.data.FetchChongxinbuyResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团商品详情
 */
public class CXGbuyDetailHActivity extends BaseActivity implements OnUIRefresh {
    private TextView headTitleTv;
    private TextView headMsgTv;
    private TextView groupPriceTv;
    private TextView alonePriceTv;

    private WebView webView;
    /**
     * Product summary read from the goodListData extra in initData; the price labels are set only
     * when it is non-null.
     */
    private GBuyListData goodListData;

    /**
     * Stays null until a loadgbuy reply with non-null data arrives; each such reply replaces it
     * with a new list holding that reply's records.
     */
    private List<Chongxinbuy> chongxinbuyList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_gb_d_h);
    }

    @Override
    protected void initViews() {
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("商品详情");
        headMsgTv.setVisibility(View.GONE);
        headMsgTv.setText("分享");
        webView = (WebView) findViewById(R.id.hl_wbv);
        groupPriceTv = (TextView) findViewById(R.id.group_price);
        alonePriceTv = (TextView) findViewById(R.id.alone_price);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both keys must match the ones written by gotoActivity.
        String urlstring = intent.getStringExtra("urlString");
        goodListData = (GBuyListData) intent.getSerializableExtra("goodListData");
        WebSettings setting = webView.getSettings();
        // Single-column layout together with a wide viewport and overview mode makes the page fit
        // the screen width instead of showing it at desktop size.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        webView.loadUrl(urlstring);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 设置在当前WebView控件中进行跳转，而不是调取另外一个浏览器
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (goodListData != null) {
            groupPriceTv.setText("￥" + goodListData.getPrice());
            alonePriceTv.setText("￥" + goodListData.getOriginalprice());
        }
        initView();
    }

    private void initView() {
        TextView member = (TextView) findViewById(R.id.num);

        member.setText(goodListData.getNumber() + "人团");
        TextView profit = (TextView) findViewById(R.id.profit);
        // Example: an original price of 59.9 and a group price of 49.9 give a saving near 10.0,
        // which the pattern ##0.00 shows as 10.00; a saving of 0.5 shows as 0.50, since the zeros
        // force one integer digit and two decimals.
        float priceDiff = goodListData.getOriginalprice() - goodListData.getPrice();
        DecimalFormat fnum = new DecimalFormat("##0.00");
        profit.setText(""+fnum.format(priceDiff));

        // Registration comes before the request so the reply can reach onRefresh; when joined is
        // not 1, no request is made and chongxinbuyList stays null.
        if (goodListData.getJoined() == 1) {
            ((TextView) findViewById(R.id.commit)).setText("开团中,邀请好友");
            Utils.registerUIHandler(this);
            getNetData();
        }

    }

    private void getNetData() {
        JSONObject jsObj = new JSONObject();
        try {
            // A JSONException is only printed, and the request is sent anyway.
            jsObj.put("gbproductid", goodListData.getGpid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply is matched back to this request in handleReturnObj by its apiName.
        MyUtils.postToServer(this,
                jsObj, null,
                "/groupbuyproduct/loadgbuy");


    }

    @Override
    protected void onDestroy() {
       // Runs on every destroy, including when initView never registered this screen.
       Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    private void getPrice() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("productid", 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this,
                jsObj, null,
                "/product/load");

    }

    /**
     * Entry point for other screens; goodListData travels as a Serializable extra and is cast back
     * in initData.
     */
    public static void gotoActivity(Activity con, String urlString, GBuyListData goodListData) {
        Intent intent = new Intent(con, CXGbuyDetailHActivity.class);
        intent.putExtra("urlString", urlString);
        intent.putExtra("goodListData", goodListData);


        con.startActivity(intent);
    }

    @Override
    public void onRefresh(Object obj) {
        // Only Messages whose what is 0 are handled; any other object or code is ignored.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                // msg.obj is read as a Bundle holding apiName and apiContent.
                handleReturnObj((Bundle) msg.obj);
            }

        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/groupbuyproduct/loadgbuy")) {
            Gson gson = new Gson();
            FetchChongxinbuyResult gbuyResult;
            gbuyResult = gson.fromJson(apiResult, FetchChongxinbuyResult.class);
            // A reply with null data leaves the previous list as it was.
            if(gbuyResult.getData()!=null){
                chongxinbuyList =  new ArrayList<>();
                chongxinbuyList.addAll(gbuyResult.getData());
            }
        }

    }
}
