/*
 * Shows one product's detail page. It takes a product id from the launching intent and posts it to
 * the /product/load endpoint through MyUtils; the reply arrives later in onRefresh, through the
 * Utils UI-handler registration made in initViews. handleReturnObj parses the reply with Gson,
 * rebuilds goodListData and the share fields from it, appends any video URL to the image list,
 * then calls initData(DataBean). That method fills the banner or single image, the web
 * description, the prices and the button handlers. After the top view is laid out, its height
 * minus the header's height becomes mHeight, the scroll distance over which the header fades in. A
 * bottom dialog for picking a model and quantity reads the same goodsDetailsData, so it needs a
 * loaded reply first.
 */
package com.lorlano.smallstore.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.BannerAdapter;
import com.lorlano.smallstore.adapter.ComListviewAdapter;
import com.lorlano.smallstore.bean.GoodListData;
import com.lorlano.smallstore.bean.GoodsDetailsData;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.ScreenUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDetailsDialog;
import com.lorlano.smallstore.view.scrollview.ObservableScrollView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUIRefresh to receive server replies and the scroll-view listener to fade the header
 * while the page scrolls.
 */
public class CXGoodsDetailHActivity extends BaseActivity implements OnUIRefresh, ObservableScrollView.OnObservableScrollViewListener {
    private WebView webView;
    private ImageView avatarIconImage;
    private TextView goodsNameTv, memberNameTv, memPriceTv, originalPriceTv, marketPriceTv, exchangsNumTv;
    /**
     * Product id from the "gId" extra, 0 when the extra is absent; it is used only when no
     * goodListData came with the intent.
     */
    private int gId;
    private GoodsDetailsData goodsDetailsData;
    /**
     * Starts as the serialized extra, if any, and is replaced by a copy built from each server
     * reply; the share button and later resumes read the product from it.
     */
    private GoodListData goodListData;
    private GoodListData resultData;
    /**
     * originalId and shareWechatUrl come from the reply's openShare block and keep their previous
     * values (null at first) when a reply has none.
     */
    private String originalId;
    private String shareWechatUrl;
    private int volume = 0;
    private RelativeLayout IconRll;
    private RelativeLayout PagerRll;
    private ViewPager viewPager;
    private TextView fanYeTv;
    private LinearLayout mHeaderContent;
    /**
     * Scroll distance in pixels over which the header goes from transparent to opaque; it stays 0
     * until a global-layout pass has measured the top view.
     */
    private int mHeight;
    private ObservableScrollView mObservableScrollView;


    @Override
    protected void setContentView() {
        setContentView(R.layout.act_goods_de_h);
    }

    @Override
    protected void initViews() {
        // Registers for server replies, which arrive in onRefresh; onDestroy undoes this
        // registration.
        Utils.registerUIHandler(this);
        Intent intent = getIntent();
        gId = intent.getIntExtra("gId", 0);
        goodListData = (GoodListData) intent.getSerializableExtra("goodListData");
        webView = (WebView) findViewById(R.id.hl_wbv);
        avatarIconImage = (ImageView) findViewById(R.id.good_details_icon);
        goodsNameTv = (TextView) findViewById(R.id.good_details_name);
        memberNameTv = (TextView) findViewById(R.id.details_mem_price_1);
        memPriceTv = (TextView) findViewById(R.id.details_mem_pricetv);
        originalPriceTv = (TextView) findViewById(R.id.details_original_pricetv);
        marketPriceTv = (TextView) findViewById(R.id.details_market_pricetv);
        exchangsNumTv = (TextView) findViewById(R.id.good_details_exchangs_num);
        IconRll = (RelativeLayout) findViewById(R.id.good_details_rll);
        PagerRll = (RelativeLayout) findViewById(R.id.good_view_pager_rll);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        //让viewPager保持一个正方形
        int screenWidth = ScreenUtils.getScreenWidth(CXGoodsDetailHActivity.this);
        // The side equals the screen width, so a 1080 px wide screen gives a 1080 x 1080 pager.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = screenWidth;
        params.width = screenWidth;
        viewPager.setLayoutParams(params);
        fanYeTv = (TextView) findViewById(R.id.fanye_tv);
        mObservableScrollView = (ObservableScrollView) findViewById(R.id.sv_main_content);
        mHeaderContent = (LinearLayout) findViewById(R.id.ll_header_content);
    }

    @Override
    protected void initData() {
        // An id carried by goodListData wins over the plain gId extra; gotoActivity sets only gId,
        // so that path takes the else branch.
        if (goodListData != null) {
            getProductId(goodListData.getProductid());
        } else {
            getProductId(gId);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The product is requested again every time the activity resumes, by the same id as in
        // initData.
        getProductId(goodListData != null ? goodListData.getProductid() : gId);
    }

    /**
     * Reads the current display width in pixels from the resources' display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cart icon depends on whether resultData holds a value when the activity becomes
        // visible.
        if (resultData != null) {
            ((ImageView) findViewById(R.id.cart_iv)).setImageResource(R.mipmap.cart_n_r);
        } else {
            ((ImageView) findViewById(R.id.cart_iv)).setImageResource(R.mipmap.cart_n);
        }

        MyUtils.dismissProgressDia(this);
    }

    /**
     * Builds the page from one parsed DataBean. It is called only from handleReturnObj after each
     * reply, so every reply adds a new adapter, page listener and layout listener.
     */
    private void initData(final GoodsDetailsData.DataBean dataBean) {
        // The list already includes any video URL appended in handleReturnObj, so a product that
        // has only a video still takes the banner branch.
        if (dataBean.getImgurls().size() > 0) {//轮播图片
            // The small image is put first, so pages run small image, gallery images, then video;
            // two gallery images plus a video give four pages and the counter starts at 1/4.
            if (dataBean.getImgsmall() != null) {
                List<String> image = new ArrayList<>();
                image.add(dataBean.getImgsmall());
                dataBean.getImgurls().addAll(0, image);

            }
            ViewTreeObserver viewTreeObserver = viewPager.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so mHeight is measured once. The scroll listener
                    // is attached only here, so no scroll event runs while mHeight is still 0; at
                    // 0, every positive offset would fall to the fully opaque branch.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // For example, a 1080 px pager under a 150 px header gives mHeight 930.
                    mHeight =
                            viewPager.getHeight() - mHeaderContent.getHeight();
                    //3.设置scrollView的监听接口
                    mObservableScrollView.setOnObservableScrollViewListener(CXGoodsDetailHActivity.this);
                }
            });
            IconRll.setVisibility(View.GONE);
            PagerRll.setVisibility(View.VISIBLE);
            fanYeTv.setText("1/" + dataBean.getImgurls().size());
            final BannerAdapter adapter = new BannerAdapter(this);
            adapter.update(dataBean.getImgurls());//添加图片
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // The selected page decides: the video page plays with sound, an image page
                    // mutes the video. Each shows its own number.
                    int i = position % dataBean.getImgurls().size();
                    // A page counts as video when its URL contains .mp4.
                    if (dataBean.getImgurls().get(i).contains(".mp4")) {
                        fanYeTv.setVisibility(View.VISIBLE);
                        // position % size + 1 is added as an int before the string join, so
                        // position 2 of 4 pages shows 3/4.
                        fanYeTv.setText(position % dataBean.getImgurls().size() + 1 + "/" + dataBean.getImgurls().size());

                        // The volume is set on the shared JZMediaManager instance, so it applies
                        // to whatever video that manager is playing.
                        JZMediaManager.instance().jzMediaInterface.setVolume(1f, 1f);

                    } else {
                        JZMediaManager.instance().jzMediaInterface.setVolume(0f, 0f);//播放视频静音
                        fanYeTv.setText(position % dataBean.getImgurls().size() + 1 + "/" + dataBean.getImgurls().size());
                    }


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            //1、拿到要操作的布局控件
            ViewTreeObserver viewTreeObserver = avatarIconImage.getViewTreeObserver();
            // Same one-shot measurement as the pager branch, here using the single image's height.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //视图树观察者回调该方法
                    //在回调中移除监听，获取宽高
                    avatarIconImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mHeight = avatarIconImage.getHeight() - mHeaderContent.getHeight();
                    //3.设置scrollView的监听接口
                    mObservableScrollView.setOnObservableScrollViewListener(CXGoodsDetailHActivity.this);
                }
            });
            // Without a gallery, only the square single image is shown, loaded from imgsmall with
            // the avatar image as placeholder and on error.
            IconRll.setVisibility(View.VISIBLE);
            PagerRll.setVisibility(View.GONE);
            //让头像保持一个正方形
            int screenWidth = ScreenUtils.getScreenWidth(CXGoodsDetailHActivity.this);
            ViewGroup.LayoutParams params = avatarIconImage.getLayoutParams();
            params.height = screenWidth;
            params.width = screenWidth;
            avatarIconImage.setLayoutParams(params);
            Glide.with(this).load(dataBean.getImgsmall()).crossFade().diskCacheStrategy
                    (DiskCacheStrategy.SOURCE).placeholder(R.mipmap.avatar).error(R.mipmap
                    .avatar).into(avatarIconImage);
        }

        // Single-column layout with a wide viewport and overview mode fits the description page to
        // the WebView width; JavaScript is enabled for that page.
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // The description loads from detailurl2, not detailurl.
        webView.loadUrl(dataBean.getDetailurl2());
        //加载新连接不会跳转到浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 表示在WebView中加载（注意返回值为true）
                return true;// 表示在该方法内部处理
            }
        });


        // Labels and the back, home, share and commit handlers are set only when DataManager has a
        // stored profile; without one they stay empty and do nothing.
        Profile mProfile = DataManager.getInstance().getProfile();
        if (mProfile != null) {
            goodsNameTv.setText(dataBean.getProduct());
            // goodsDetailsData is always set by handleReturnObj before it calls here, so this
            // writes the sales line again with the same count.
            if (goodsDetailsData != null)
                exchangsNumTv.setText("销量：" + dataBean.getCount());
            memPriceTv.setText("" + dataBean.getMemberprice());
            originalPriceTv.setText("" + dataBean.getPrice());
            marketPriceTv.setText("市场价：" + dataBean.getMarketprice());//显示删除线
            // setFlags replaces every paint flag, leaving only strike-through.
            marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
            findViewById(R.id.good_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CXGoodsDetailHActivity.this, MainActivity.class));
                }
            });
            findViewById(R.id.share_good).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile is read again at click time, and its uid identifies the sharer.
                    // Picture, text, title and link come from goodListData as rebuilt from the
                    // last reply, and the text falls back to the product name when there is no
                    // share intro.
                    Profile mProfile = DataManager.getInstance().getProfile();
                    ShareContentBean shareContentData = new ShareContentBean();
                    shareContentData.setUserId(mProfile.getUid());
                    shareContentData.setSharePicUrl(goodListData.getImgsmall());
                    if (goodListData.getShareintro() != null) {
                        shareContentData.setShareContent(goodListData.getShareintro());
                    } else {
                        shareContentData.setShareContent(goodListData.getProduct());
                    }
                    shareContentData.setShareUrl("http://shop.example/shop/detail_open?id=" + goodListData.getProductid());
                    shareContentData.setShareTitle(goodListData.getProduct());
                    shareContentData.setOriginalId(originalId);
                    shareContentData.setShareWechatUrl(shareWechatUrl);
                    ShareUtilsActivity.gotoActivity(CXGoodsDetailHActivity.this, shareContentData, 2);
                }
            });
            findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Subtracts two floats and rounds half-up to two decimals, dropping float noise: 0.3f and 0.1f
     * widen to 0.30000001192… and 0.10000000149…, so their difference 0.20000001043… rounds to
     * 0.20 and returns as 0.2f.
     */
    public static float sub(float value1, float value2) {
        BigDecimal b1 = new BigDecimal(Double.valueOf(value1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(value2));
        return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    //商品详情 请求参数：productid
    private void getProductId(int productId) {
        // Body is {"productid": id}. The reply is not a return value; it comes back asynchronously
        // in onRefresh under apiName "/product/load".
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("productid", productId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(CXGoodsDetailHActivity.this, jsObj, null, "/product/load");
    }

    @Override
    public void onRefresh(Object obj) {
        // Only a Message with what 0 is handled; any other what value or object type is dropped
        // without feedback.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {//调用成功
                Bundle bundle = (Bundle) msg.obj;
                handleReturnObj(bundle);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // The bundle carries the endpoint name and the raw JSON reply; apiName must be present,
        // since equals is called on it.
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");

        if (apiName.equals("/product/load")) {
            Log.i("way", "CXGoodsDetailHActivity: " + apiResult);
            Gson gson = new Gson();

            // Each reply gives a fresh object, so the insertions into its image list, below and in
            // initData, start from the server's list every time.
            goodsDetailsData = gson.fromJson(apiResult, GoodsDetailsData.class);
            volume = goodsDetailsData.getData().getCount();
            exchangsNumTv.setText("销量：" + volume);
            // A new GoodListData mirrors the reply's fields for later use by the share button and
            // onResume; ptc type and id are fixed at 0.
            goodListData = new GoodListData();
            goodListData.setSumNum(goodsDetailsData.getData().getSumNum());
            goodListData.setImgsmall(goodsDetailsData.getData().getImgsmall());
            goodListData.setDetailUrl(goodsDetailsData.getData().getDetailurl());
            goodListData.setDetailurl2(goodsDetailsData.getData().getDetailurl2());
            goodListData.setImgurl(goodsDetailsData.getData().getImgurl());
            goodListData.setMarketprice(goodsDetailsData.getData().getMarketprice());
            goodListData.setMemberprice(goodsDetailsData.getData().getMemberprice());
            goodListData.setPrice(goodsDetailsData.getData().getPrice());
            goodListData.setPrice1(goodsDetailsData.getData().getPrice1());
            goodListData.setPrice2(goodsDetailsData.getData().getPrice2());
            goodListData.setPrice3(goodsDetailsData.getData().getPrice3());
            goodListData.setPrice4(goodsDetailsData.getData().getPrice4());
            goodListData.setProduct(goodsDetailsData.getData().getProduct());
            goodListData.setProductid(goodsDetailsData.getData().getProductid());
            goodListData.setType(goodsDetailsData.getData().getType());
            goodListData.setUnit(goodsDetailsData.getData().getUnit());
            goodListData.setPtcType(0);
            goodListData.setPtcId(0);
            if (goodsDetailsData.getData().getOpenShare() != null) {
                originalId = goodsDetailsData.getData().getOpenShare().getOriginalid();
                shareWechatUrl = goodsDetailsData.getData().getOpenShare().getPath();
            }
            // The video URL is appended after the images, so it becomes the last pager page.
            if (goodsDetailsData.getData().getVideo() != null) {
                List<String> vedio = new ArrayList<>();
                vedio.add(goodsDetailsData.getData().getVideo().getUrl());
                goodsDetailsData.getData().getImgurls().addAll(vedio);
            }


            initData(goodsDetailsData.getData());
        }

    }

    /**
     * Starts the page with only a product id, so initData requests the product by gId.
     */
    public static void gotoActivity(Activity con, int gId) {
        Intent intent = new Intent(con, CXGoodsDetailHActivity.class);
        intent.putExtra("gId", gId);
        con.startActivity(intent);
    }

    private ListView dialog_listView;
    private LinearLayout dialog_confirm_ll;
    private RelativeLayout custom_dialog_close;
    private ComListviewAdapter comListviewAdapter;
    private ArrayList<GoodsDetailsData> listData;
    private CustomDetailsDialog dialog;
    private int sumTemp = 1;
    private RelativeLayout tv_item_minus_comm_detail, tv_item_add_comm_detail;
    private TextView dialog_goods_name, goods_type, dialog_goods_price, tv_item_number_comm_detail;
    private ImageView dialog_img;

    /**
     * Opens a bottom dialog for choosing a model and quantity of goodsDetailsData, full width and
     * 70% of the screen height (a 1920 px display gives 1344 px). The header starts from model 0,
     * so the models list must not be empty.
     */
    public void Dialog(ArrayList<GoodListData> goodListData, final GoodListData catData, boolean isPay) {
        dialog = new CustomDetailsDialog(this, R.style.Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满
        lp.height = (int) (d.getHeight() * 0.7);// 高度设置为屏幕的0.7
        window.setAttributes(lp);

        dialog_listView = (ListView) dialog.findViewById(R.id.dialog_listView);
        dialog_confirm_ll = (LinearLayout) dialog.findViewById(R.id.dialog_confirm_ll);
        custom_dialog_close = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_close);
        dialog_goods_name = (TextView) dialog.findViewById(R.id.dialog_goods_name);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialog_goods_price = (TextView) dialog.findViewById(R.id.dialog_goods_price);
        TextView dialog_goods_nmb = (TextView) dialog.findViewById(R.id.dialog_goods_nmb);
        tv_item_minus_comm_detail = (RelativeLayout) dialog.findViewById(R.id.tv_item_minus_comm_detail);
        tv_item_number_comm_detail = (TextView) dialog.findViewById(R.id.tv_item_number_comm_detail);
        tv_item_add_comm_detail = (RelativeLayout) dialog.findViewById(R.id.tv_item_add_comm_detail);
        goods_type = (TextView) dialog.findViewById(R.id.goods_type);
        dialog_goods_name.setText("￥" + goodsDetailsData.getData().getModels().get(0).getPrice());
        dialog_goods_price.setText("销量：" + goodsDetailsData.getData().getModels().get(0).getCount());
        String show = "";
        String img_url = goodsDetailsData.getData().getImgsmall();
        goods_type.setVisibility(View.VISIBLE);
        goods_type.setText("选择商品种类");
        string = show;
        Glide.with(getApplicationContext()).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.load_failed).placeholder(R.drawable.load_failed).into(dialog_img);


        // A model choice arrives as a SWITCH_PAGE message whose data holds the model index as a
        // string under "count" and its name under "type_name". The index is stored as countId and
        // picks the price and sales shown; a non-numeric count makes parseInt throw.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SWITCH_PAGE:
                        count = Integer.parseInt(msg.getData().getString("count"));
                        type_name = msg.getData().getString("type_name");
                        goodsDetailsData.getData().setCountId(count);
                        dialog_goods_name.setText("￥" + goodsDetailsData.getData().getModels().get(count).getPrice());
                        dialog_goods_price.setText("销量：" + goodsDetailsData.getData().getModels().get(count).getCount());
                        goods_type.setText("选择商品：" + type_name);
                        break;

                    default:
                        break;
                }
            }
        };

        listData = new ArrayList<>();
        // The adapter gets this handler and a list that holds only goodsDetailsData, added below.
        comListviewAdapter = new ComListviewAdapter(listData, getApplicationContext(), mHandler);
        dialog_listView.setAdapter(comListviewAdapter);
        custom_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_item_minus_comm_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts from the quantity stored in the data bean, not from sumTemp. At
                // 1, a tap shows a toast and leaves the quantity at 1.
                sumTemp = goodsDetailsData.getData().getSumNum();
                sumTemp = sumTemp - 1;
                if (sumTemp < 1) {
                    sumTemp = 1;
                    T.showShort(getApplicationContext(), "您最少需要选择1个");
                } else {
                    goodsDetailsData.getData().setSumNum(sumTemp);
                    tv_item_number_comm_detail.setText(sumTemp + "");
                }
            }
        });
        tv_item_add_comm_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding works the same way with a cap of 99: from 99, a tap computes 100, shows
                // the toast and keeps 99.
                sumTemp = goodsDetailsData.getData().getSumNum();
                sumTemp = sumTemp + 1;
                if (sumTemp > 99) {
                    sumTemp = 99;
                    T.showShort(getApplicationContext(), "您一次最多只能购买99个");
                } else {
                    goodsDetailsData.getData().setSumNum(sumTemp);
                    tv_item_number_comm_detail.setText(sumTemp + "");
                }
            }
        });
        listData.add(goodsDetailsData);
        dialog_confirm_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog only after a model name has arrived through the
                // handler; while type_name is still empty it just shows a toast.
                if (type_name.equals("") && TextUtils.isEmpty(type_name)) {
                    T.showShort(CXGoodsDetailHActivity.this, "请先选择一种商品规格");
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * count is the index of the selected model and type_name its name, both written by the dialog
     * handler; SWITCH_PAGE is the what value that handler reacts to.
     */
    int count = 0;
    private String string = "";
    private final int SWITCH_PAGE = 291;
    private String type_name = "";

    @Override
    public void onBackPressed() {
        // The video player gets the back key first; the activity goes back only when backPress
        // returns false.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every video on pause stops playback when the page is left.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
        // The header fades with scroll offset t: at or above the top it is transparent with the
        // title hidden, and at mHeight or beyond it is fully white.
        if (t <= 0) {
            //手指拖拽的时候，ScrollView的滚动现在为0，也就是处于顶部的时候
            //TitleView隐藏
            mHeaderContent.setBackgroundColor
                    (Color.argb(0, 0x30, 0x3f, 0x9f));
            findViewById(R.id.textView1).setVisibility(View.GONE);

        } else if (t > 0 && t < mHeight) {
            //产生一个渐变
            float scale = (float) t / mHeight;
            // With mHeight 930 and t 465, scale is 0.5 and alpha 127.5, cast to 127 for both the
            // title's black text and the white background.
            float alpha = (255 * scale);
            //滚动渐渐的显示
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView1)).setTextColor(Color
                    .argb((int) alpha, 0, 0, 0));
            mHeaderContent.setBackgroundColor(Color.argb((int) alpha,
                    255, 255, 255));
        } else {
            //255,完全显示
            mHeaderContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the UI-handler registration made in initViews before the activity is destroyed.
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }
}
