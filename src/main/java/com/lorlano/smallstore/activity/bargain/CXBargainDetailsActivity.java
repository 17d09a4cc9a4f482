/*
 * Shows one bargain product passed in through the intent as a serialized DataBean: its image,
 * title, current price, struck-through original price, an HTML intro in a WebView, and a countdown
 * to the record's end time. initViews reads the bean and binds the views, initData fills them and
 * starts a one-second timer, and initListeners wires the back and share buttons. After the header
 * image is laid out, the scroll offset fades a header bar from transparent to white. onRefresh
 * handles server replies passed to it. The activity registers with Utils.registerUIHandler in
 * initViews and unregisters in onDestroy, which also stops the timer.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.bargain.BargainListData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.scrollview.ObservableScrollView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特价专区商品详情
 */
public class CXBargainDetailsActivity extends BaseActivity implements OnUIRefresh, ObservableScrollView.OnObservableScrollViewListener {
    private ImageView avatarIconImage;
    private TextView goodsNameTv, priceTv, originalPriceTv, timerTv;//商品名称 价格 原价 倒计时
    private WebView webView;
    private BargainListData.DataBean dataBean;

    private ObservableScrollView mObservableScrollView;
    private LinearLayout mHeaderContent;
    /**
     * Scroll distance over which the header fades in: the header image height minus the header bar
     * height, measured after layout. For example, a 900 px image and a 150 px bar give 750.
     */
    private int mHeight;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_bargain_details);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        // Every later step reads dataBean, so the activity must be started with a "dataBean"
        // extra, as gotoActivity does.
        dataBean = (BargainListData.DataBean) getIntent().getSerializableExtra("dataBean");
        avatarIconImage = (ImageView) findViewById(R.id.good_details_icon);
        goodsNameTv = (TextView) findViewById(R.id.good_details_name);
        priceTv = (TextView) findViewById(R.id.details_mem_pricetv);
        originalPriceTv = (TextView) findViewById(R.id.yuanJia_tv);
        timerTv = (TextView) findViewById(R.id.auction_end_time_tv);
        webView = (WebView) findViewById(R.id.hl_wbv);
        mObservableScrollView = (ObservableScrollView) findViewById(R.id.sv_main_content);
        mHeaderContent = (LinearLayout) findViewById(R.id.ll_header_content);
    }

    @Override
    protected void initData() {
        ViewTreeObserver viewTreeObserver = avatarIconImage.getViewTreeObserver();
        // Views have no height until the first layout pass, so mHeight is computed in this
        // callback and the scroll listener is attached only afterwards. The callback removes
        // itself first, so later layouts do not run it again.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                avatarIconImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = avatarIconImage.getHeight() - mHeaderContent.getHeight();
                mObservableScrollView.setOnObservableScrollViewListener(CXBargainDetailsActivity.this);
            }
        });
        Glide.with(this).load(dataBean.getImgsmall()).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(avatarIconImage);
        goodsNameTv.setText(dataBean.getTitle());
        originalPriceTv.setText(dataBean.getOriginalprice() + "");
        // Strikes through the original price so it reads as the old price next to the current one.
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        priceTv.setText(dataBean.getPrice() + "");

        // Starts the countdown; the runnable reposts itself every second until onDestroy removes
        // it.
        handler.postDelayed(runnable, 1000);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // The intro is an HTML string rendered directly rather than a URL, with no base URL for
        // resolving relative links.
        webView.loadDataWithBaseURL(null, dataBean.getIntro(), "text/html", "UTF-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        //返回
        findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //分享商品
        findViewById(R.id.share_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share content is built from the product's small image, share text, share URL and
                // title, plus the current user's uid; 1 is passed as the last argument to
                // ShareUtilsActivity.
                Profile mProfile = DataManager.getInstance().getProfile();
                ShareContentBean shareContentData = new ShareContentBean();
                shareContentData.setUserId(mProfile.getUid());
                shareContentData.setSharePicUrl(dataBean.getImgsmall());
                shareContentData.setShareContent(dataBean.getShareintro());
                shareContentData.setShareUrl(dataBean.getShareurl());
                shareContentData.setShareTitle(dataBean.getTitle());
                ShareUtilsActivity.gotoActivity(CXBargainDetailsActivity.this, shareContentData, 1);
            }
        });
    }


    /**
     * Posts the product id as "pid" to "/zero/kanrecord"; handleReturnObj matches the reply by
     * that same path.
     */
    private void getBarginInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("pid", dataBean.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null,
                "/zero/kanrecord");
    }

    Handler handler = new Handler();
    /**
     * When the bean has a record, each tick compares its end time with the current time. A
     * negative difference clears the status label and shows "已结束"; otherwise the status shows
     * "正在进行" and the timer shows the formatted time left. Without a record the labels stay as they
     * are, but the runnable still reschedules itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dataBean.getRecord() != null) {
                long coutTime = GetTimeFormat.countTotalTime(dataBean.getRecord().getEndtime(),
                        GetTimeFormat.getNowSecondStr());
                if (coutTime < 0) {
                    ((TextView) findViewById(R.id.timer_start_tv)).setText("");
                    timerTv.setText("已结束");
                } else {
                    ((TextView) findViewById(R.id.timer_start_tv)).setText("正在进行");
                    timerTv.setText("距结束 " + GetTimeFormat.formatTime(coutTime));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };


    @Override
    public void onRefresh(Object obj) {
        if (obj != null) {
            if (obj instanceof Message) {
                Message msg = (Message) obj;
                if (msg.what == 0) {
                    handleReturnObj((Bundle) msg.obj);
                }
            }
        }
    }

    /**
     * apiName must be present, because equals is called on it.
     */
    void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/zero/kanrecord")) {
            Gson gson = new Gson();
        }
    }

    private boolean isFirst = true;

    @Override
    public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
        if (t <= 0) {
            mHeaderContent.setBackgroundColor(Color.argb(0, 48, 63, 159));
            findViewById(R.id.textView1).setVisibility(View.GONE);
        } else if (t > 0 && t < mHeight) {
            float scale = (float) t / mHeight;
            float alpha = (255 * scale);
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView1)).setTextColor(Color.argb((int) alpha, 0, 0, 0));
            mHeaderContent.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            mHeaderContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开商品详情
     */
    public static void gotoActivity(Activity con, BargainListData.DataBean dataBean) {
        // The bean travels as a Serializable extra under the key that initViews reads.
        Intent intent = new Intent(con, CXBargainDetailsActivity.class);
        intent.putExtra("dataBean", dataBean);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止倒计时刷新
        handler.removeCallbacks(runnable);
        // Pairs with the Utils.registerUIHandler call in initViews.
        Utils.unRegisterUIHandler(this);
    }
}
