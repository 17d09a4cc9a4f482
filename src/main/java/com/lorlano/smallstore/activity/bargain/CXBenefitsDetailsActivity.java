/*
 * Shows a product fetched from the server by id. The activity reads "benefitsId" from the intent,
 * posts it to "/activity/newyi/info", and fills the screen when the Gson-parsed reply reaches
 * onRefresh. A product with a non-empty image list gets a square, swipeable ViewPager whose first
 * page is the index image; a product without one gets a single square image. The detail page loads
 * from a URL in a WebView. The name, prices, back button and share button are filled only when a
 * user profile exists. As in the bargain screen, scrolling fades in a header bar once the top
 * media has been laid out.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.BannerAdapter;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.bargain.BenfitsDetailsInfo;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.ScreenUtils;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.scrollview.ObservableScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 助力商品详情
 */
public class CXBenefitsDetailsActivity extends BaseActivity implements OnUIRefresh, ObservableScrollView.OnObservableScrollViewListener {
    private ImageView avatarIconImage;

    private ObservableScrollView mSvMainContent;
    private RelativeLayout mGoodDetailsRll;
    private RelativeLayout mGoodViewPagerRll;
    private LinearLayout mLlHeaderContent;
    private ViewPager mViewpager;
    private TextView mFanyeTv;
    private RelativeLayout mRelativeLayout;
    private TextView mGoodDetailsName;
    private TextView mDetailsMemPricetv;
    private TextView originalPriceTv;
    private WebView mHlWbv;

    /**
     * Fade distance for the header: the height of whichever top view is shown (pager or single
     * image) minus the header bar height, set in a layout callback.
     */
    private int mHeight;
    /**
     * Product id taken from the intent; it is 0 when the extra is absent.
     */
    private int benefitsId;



    @Override
    protected void setContentView() {
        setContentView(R.layout.act_benefits_details);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        mSvMainContent = (ObservableScrollView) findViewById(R.id.sv_main_content);
        mGoodDetailsRll = (RelativeLayout) findViewById(R.id.good_details_rll);
        avatarIconImage = (ImageView) findViewById(R.id.good_details_icon);
        mGoodViewPagerRll = (RelativeLayout) findViewById(R.id.good_view_pager_rll);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        // The pager is sized to a square of screen width, for example 1080 × 1080 on a 1080 px
        // wide screen.
        int width = ScreenUtils.getScreenWidth(this);
        int height = width;
        ViewGroup.LayoutParams params = mViewpager.getLayoutParams();
        params.height = height;
        params.width = width;
        mViewpager.setLayoutParams(params);
        mFanyeTv = (TextView) findViewById(R.id.fanye_tv);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        mGoodDetailsName = (TextView) findViewById(R.id.good_details_name);
        mDetailsMemPricetv = (TextView) findViewById(R.id.details_mem_pricetv);
        originalPriceTv = (TextView) findViewById(R.id.details_original_pricetv);
        mHlWbv = (WebView) findViewById(R.id.hl_wbv);
        mLlHeaderContent = (LinearLayout) findViewById(R.id.ll_header_content);
    }

    @Override
    protected void initData() {
        // Only the id is known at this point; every other view stays empty until the server reply
        // is handled.
        benefitsId = getIntent().getIntExtra("benefitsId",0);
        getBenfitsInfo();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Sends {"id": benefitsId}; handleReturnObj picks out the reply by the same api path.
     */
    private void getBenfitsInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id", benefitsId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null,
                "/activity/newyi/info");
    }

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
     * The reply JSON is parsed into BenfitsDetailsInfo, and the views are filled only when its
     * data part is non-null. apiName must be present, because equals is called on it.
     */
    void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/activity/newyi/info")) {
            Gson gson = new Gson();
            BenfitsDetailsInfo detailsInfo = gson.fromJson(apiResult, BenfitsDetailsInfo.class);
            if (detailsInfo.getData() != null) {
                initData(detailsInfo.getData());
            }
        }
    }

    /**
     * Fills the screen from the parsed data. Each call changes the product's image list in place
     * and adds new layout and page listeners.
     */
    private void initData(BenfitsDetailsInfo.DataBean dataBean) {
        BenfitsDetailsInfo.DataBean.ProductBean productBean = dataBean.getProduct();

        // With at least one URL in imgurls, the pager path is taken; a null or empty list falls
        // back to the single image.
        if (productBean.getImgurls() != null && productBean.getImgurls().size()>0){
            if (productBean.getImgurls() != null){
                List<String> image = new ArrayList<>();
                image.add(dataBean.getImgindex());
                // The index image is inserted at position 0 of the product's own list, so it
                // becomes page one and the count grows by one. For example, three URLs become
                // four, and the counter starts at "1/4".
                productBean.getImgurls().addAll(0,image);
            }
            ViewTreeObserver viewTreeObserver = mViewpager.getViewTreeObserver();
            // Heights exist only after layout, so mHeight is taken from the pager here and the
            // scroll listener is attached only afterwards. The callback removes itself, so it runs
            // once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mViewpager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mHeight = mViewpager.getHeight() - mLlHeaderContent.getHeight();
                    mSvMainContent.setOnObservableScrollViewListener(CXBenefitsDetailsActivity.this);
                }
            });
            mGoodDetailsRll.setVisibility(View.GONE);
            mGoodViewPagerRll.setVisibility(View.VISIBLE);
            mFanyeTv.setText("1/"+productBean.getImgurls().size());
            // The adapter gets the same list object that the counter and the page listener index
            // into.
            BannerAdapter adapter = new BannerAdapter(this);
            adapter.update(productBean.getImgurls());
            mViewpager.setAdapter(adapter);
            mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // The list index is the position modulo the list size, and the counter shows that
                // index plus one. For example, position 5 with 4 entries gives index 1 and "2/4".
                // A URL containing ".mp4" counts as a video, which also makes the counter visible.
                @Override
                public void onPageSelected(final int position) {
                    // The selected page decides the volume: on for a video, off for an image.
                    int index = position % productBean.getImgurls().size();
                    if (productBean.getImgurls().get(index).contains(".mp4")){
                        mFanyeTv.setVisibility(View.VISIBLE);
                        mFanyeTv.setText((position % productBean.getImgurls().size() + 1)+"/"+productBean.getImgurls().size());
                        JZMediaManager.instance().jzMediaInterface.setVolume( 1.0f,  1.0f);
                    }else {
                        JZMediaManager.instance().jzMediaInterface.setVolume( 0.0f,  0.0f);
                        mFanyeTv.setText((position % productBean.getImgurls().size() + 1)+"/"+productBean.getImgurls().size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else {
            //设置商品图片
            ViewTreeObserver viewTreeObserver = avatarIconImage.getViewTreeObserver();
            // The same one-shot layout callback, this time measuring the single image instead of
            // the pager.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    avatarIconImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mHeight = avatarIconImage.getHeight() - mLlHeaderContent.getHeight();
                    mSvMainContent.setOnObservableScrollViewListener(CXBenefitsDetailsActivity.this);
                }
            });

            mGoodDetailsRll.setVisibility(View.VISIBLE);
            mGoodViewPagerRll.setVisibility(View.GONE);
            // The single image is also made a screen-width square, matching the pager's size.
            int width = ScreenUtils.getScreenWidth(this);
            int height = width;
            ViewGroup.LayoutParams params = avatarIconImage.getLayoutParams();
            params.height = height;
            params.width = width;
            avatarIconImage.setLayoutParams(params);
            Glide.with(this).load(productBean.getImgsmall()).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(avatarIconImage);
        }

        //设置商品详情
        WebSettings settings = mHlWbv.getSettings();
        // The detail page comes from detailurl2 as a URL rather than inline HTML. Clicked links
        // stay in this WebView, because the client loads them itself and returns true.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        mHlWbv.loadUrl(productBean.getDetailurl2());
        mHlWbv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //设置商品名称、价格、分享
        Profile mProfile = DataManager.getInstance().getProfile();
        // The title, new price, original price, and both the back and share listeners are set only
        // when DataManager returns a profile.
        if (mProfile != null){
            mGoodDetailsName.setText(dataBean.getTitle());
            mDetailsMemPricetv.setText(dataBean.getNewprice() + "");
            originalPriceTv.setText(dataBean.getOriginalprice() + "");
            // Strikes through the original price so it reads as the old price.
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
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
                    // Share text falls back to the title when shareintro is null. When the product
                    // has openShare, its originalid and path are used; otherwise both are set to
                    // null explicitly. 2 is passed as the last argument to ShareUtilsActivity.
                    Profile mProfile = DataManager.getInstance().getProfile();
                    ShareContentBean shareContentData = new ShareContentBean();
                    shareContentData.setUserId(mProfile.getUid());
                    shareContentData.setSharePicUrl(productBean.getImgsmall());

                    //授权群组分享内容
                    if (dataBean.getShareintro() != null){
                        shareContentData.setShareContent(dataBean.getShareintro());
                    }else {
                        shareContentData.setShareContent(dataBean.getTitle());
                    }
                    //授权群组分享
                    if (dataBean.getProduct().getOpenShare() != null){
                        shareContentData.setOriginalId(dataBean.getProduct().getOpenShare().getOriginalid());
                        shareContentData.setShareWechatUrl(dataBean.getProduct().getOpenShare().getPath());
                    }else {
                        shareContentData.setOriginalId(null);
                        shareContentData.setShareWechatUrl(null);
                    }
                    shareContentData.setShareUrl(dataBean.getShareurl());
                    shareContentData.setShareTitle(dataBean.getTitle());
                    ShareUtilsActivity.gotoActivity(CXBenefitsDetailsActivity.this, shareContentData, 2);
                }
            });
        }

    }

    /**
     * Starts the screen with the product id under "benefitsId", the key that initData reads.
     */
    public static void gotoActivity(Activity con,int bId){
        Intent intent = new Intent(con, CXBenefitsDetailsActivity.class);
        intent.putExtra("benefitsId",bId);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the Utils.registerUIHandler call in initViews.
        Utils.unRegisterUIHandler(this);
    }

    /**
     * Same fade as the bargain screen. The bar is transparent at the top, has an alpha of
     * 255·t/mHeight in between, and is opaque white from mHeight on. For example, t=300 with
     * mHeight=900 gives an alpha of 85.
     */
    @Override
    public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
        if (t <= 0) {
            mLlHeaderContent.setBackgroundColor(Color.argb(0, 48, 63, 159));
            findViewById(R.id.textView1).setVisibility(View.GONE);
        } else if (t > 0 && t < mHeight) {
            final float scale = (float)t / mHeight;
            float alpha = (255 * scale);
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textView1)).setTextColor(Color.argb((int) alpha,0,0,0));
            mLlHeaderContent.setBackgroundColor(Color.argb((int) alpha, 255,255,255));
        }else {
            mLlHeaderContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
        }
    }
}
