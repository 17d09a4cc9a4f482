/*
 * Screen for creating or editing a store product: it collects banner images, name, categories,
 * unit, member discount, detail text and either one set of prices or a list of spec rows, then
 * posts them as JSON to the save endpoint. A non-zero productId first posts a load request, and
 * getDataProducts fills the form from the reply. Server replies come back through onRefresh, which
 * handleReturnObj routes by API name to fill the form or to show a toast and finish. Images go
 * through pick or camera, then crop, then a background upload whose URL reaches the main thread
 * through one of two Handlers, chosen by selectType and iIndex as set in selectDialog. Spec rows
 * live in addLL, with itemIconShow holding each row's delete icon at the same index, and
 * isOpenSpec decides whether product-level or per-row fields are validated and sent.
 */
package com.lorlano.smallstore.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.PopWindow;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.BannerAdapter;
import com.lorlano.smallstore.data.StoreProductDetailsResult;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.CxFileUtil;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.ScreenUtils;
import com.lorlano.smallstore.utils.UploadUtil;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 添加商品
 */
public class CXAddGoodsActivity extends BaseActivity implements OnUIRefresh {

    private EditText goodsProductNameTv;//商品名

    private TextView goodsProductTv;//分组

    private EditText mProductPriceTv;//商品价格、

    private EditText mProductYuanjiaTv;//商品原价

    private EditText mProductMemberTv;//商品会员价

    /**
     * This and the next two ratio fields get an EditInputFilter in initData, which limits typed
     * values to at most 1 with at most two decimal places.
     */
    private EditText mProductDistributionTv;//商品普通分销比例

    private EditText mProductDistributionTv1;//商品会员分销比例

    private EditText mProductFClbTv;//商品返宠乐宝比例

    private EditText mProductNumTv;//商品库存

    private TextView addModelsTv;//添加规格

    private EditText goodsProductUnitTv;//单位

    private ImageView goodsMumberIv;//会员折扣

    private RelativeLayout goodsDetailsRll;//选择商品详情

    private TextView goodsDetailsStartTv;//是否添加商品详情

    private ImageView goodsProductDetailsIv;

    /**
     * Holds the delete icon of the most recently inflated spec row; addBtnView overwrites it for
     * each new row.
     */
    private ImageView deleteSpecIv;
    //图片文件路径
    private String bgIvStr;

    /**
     * Container of spec rows, one item_add_goods_models view per spec; its child order matches
     * itemIconShow and is the order rows are sent under models.
     */
    private LinearLayout addLL;

    /**
     * Placeholder with the first add-image button, shown while there are no banner images;
     * refreshHeadIcon hides it and shows goodsViewRll.
     */
    private RelativeLayout procutIconRll;

    /**
     * Set before saves started from the header button or, for an existing product, the second
     * bottom button; handleReturnObj uses it only to pick which success toast follows the save
     * reply.
     */
    private boolean isSave = false;

    /**
     * True while spec rows are used. It decides whether product-level or per-row prices are
     * validated and sent.
     */
    private boolean isOpenSpec = false;

    //商品类型
    private RelativeLayout groupProductRll;

    /**
     * Product-level price, ratio and stock section; hidden whenever spec rows are used and shown
     * again when the last row is deleted.
     */
    private LinearLayout prouctInfoLL;//产品的信息

    private ImageView headerLeft;
    private TextView headTitleTv;

    private TextView saveTv;
    private RelativeLayout goodsViewRll;
    private ViewPager viewPager;

    private ImageView addHeadIv;//添加图标

    private ImageView addHeadIv1;//添加图标

    /**
     * Page counter in the form current/total, set by refreshHeadIcon and its page listener.
     */
    private TextView fanyeTv;//分页

    /**
     * Rebuilt on each refreshHeadIcon call from the list passed in.
     */
    private BannerAdapter adapter;

    /**
     * Shows the category state; it gets a done label in green once categories are loaded or
     * chosen.
     */
    private TextView goodsProductTypeTv;

    /**
     * Delete icons of the spec rows, kept at the same indexes as addLL's children so delBtn can
     * find a row's position from its icon.
     */
    private LinkedList<ImageView> itemIconShow;

    private TextView mCancelTv;

    private LinearLayout mItemCameraLl;

    private LinearLayout mItemImageLl;

    private LinearLayout mItemMsgLl;

    private LinearLayout mItemVideoLl;

    private ImageView goodsProductIv;

    private int _id = 0;

    //获取图片上传返回的地址
    private String iconUrl;

    //会员折扣状态
    private int discount = 0;

    //上架状态
    private int display = 0;

    //传入的上下架状态
    private int disStart = 2;

    //用来判断选择图片是规格还是轮播图
    private int selectType = 0;

    //添加商品的轮播图片
    private List<String> mImgs;

    /**
     * Selected category ids as strings; each is sent as a menuid entry, and an empty list blocks
     * saving. A category result replaces it with a sorted, de-duplicated list, and a loaded
     * product appends its ids.
     */
    private List<String> newList;

    private String specUrl;

    /**
     * Target of the next image upload, set by selectDialog: -1 for a banner image, otherwise the
     * row's index in addLL, read by handlerIcon when the upload URL arrives.
     */
    private int iIndex = -1;

    /**
     * Spec image entries: addBtnView inserts specUrl alongside each new row and handlerIcon
     * appends each uploaded row URL.
     */
    private List<String> specImags;

    private TextView productStart1Tv;

    private TextView productStart2Tv;

    /**
     * Detail text from the details result (request code 1002) or from the loaded product; sent as
     * detail and required by getIsEmpty in both modes.
     */
    private String details;

    //商品的id
    private int productId = 0;

    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Receives an uploaded banner URL from the upload thread, adds it to mImgs and redraws the
     * banner on the main thread, which the banner reads mImgs on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mImgs.add((String) msg.obj);
            refreshHeadIcon(mImgs);
        }
    };

    /**
     * Receives an uploaded spec image URL on the main thread. It loads the image into the icon of
     * row iIndex and writes the URL into that row's icon text view, which getSaveProuct reads as
     * the row's imgurl and requires to be non-empty. With iIndex -1 the URL is dropped.
     */
    Handler handlerIcon = new Handler() {
        public void handleMessage(Message msg) {
            String detailsInfo = (String) msg.obj;
            if (iIndex != -1) {
                specImags.add(detailsInfo);
                View childAt = addLL.getChildAt(iIndex);
                ImageView iconIv = (ImageView) childAt.findViewById(R.id.goods_product_icon_iv);
                TextView iconTv = (TextView) childAt.findViewById(R.id.goods_product_icon_tv);
                Glide.with(CXAddGoodsActivity.this).load(detailsInfo).into(iconIv);
                iconTv.setText(detailsInfo);
            }
        }
    };

    /**
     * The view last tapped to add a spec row; addBtnView inserts the new row right after the row
     * whose delete icon equals it, otherwise it appends.
     */
    private View mRecordView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_add_goods);
    }

    @Override
    protected void initViews() {
        // Registers this activity to receive server replies through onRefresh; onDestroy
        // unregisters it.
        Utils.registerUIHandler(this);
        headerLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        saveTv = (TextView) findViewById(R.id.header_right);
        addHeadIv = (ImageView) findViewById(R.id.add_head_iv);
        addHeadIv1 = (ImageView) findViewById(R.id.add_head_iv_1);
        fanyeTv = (TextView) findViewById(R.id.fanye_tv);
        procutIconRll = (RelativeLayout) findViewById(R.id.procut_icon_rll);
        goodsViewRll = (RelativeLayout) findViewById(R.id.goods_view_pager_rll);
        viewPager = (ViewPager) findViewById(R.id.prouct_viewpager);
        mMainLL = (LinearLayout) findViewById(R.id.add_main_ll);
        prouctInfoLL = (LinearLayout) findViewById(R.id.prouct_info_ll);
        goodsProductNameTv = (EditText) findViewById(R.id.goods_product_name_tv);
        groupProductRll = (RelativeLayout) findViewById(R.id.group_product_rll);
        goodsProductTv = (TextView) findViewById(R.id.goods_product_tv);
        goodsProductTypeTv = (TextView) findViewById(R.id.goods_product_type_tv);
        goodsProductIv = (ImageView) findViewById(R.id.goods_product_iv);
        addLL = (LinearLayout) findViewById(R.id.add_ll);
        mProductPriceTv = (EditText) findViewById(R.id.product_price_tv);
        mProductYuanjiaTv = (EditText) findViewById(R.id.product_original_price_tv);
        mProductMemberTv = (EditText) findViewById(R.id.product_member_price_tv);
        mProductDistributionTv = (EditText) findViewById(R.id.product_distribution_tv);
        mProductDistributionTv1 = (EditText) findViewById(R.id.product_distribution_tv1);
        mProductFClbTv = (EditText) findViewById(R.id.product_f_clb_tv);
        mProductNumTv = (EditText) findViewById(R.id.product_num_tv);
        addModelsTv = (TextView) findViewById(R.id.add_models_tv);
        goodsProductUnitTv = (EditText) findViewById(R.id.goods_product_unit_tv);
        goodsMumberIv = (ImageView) findViewById(R.id.goods_mumber_iv);
        goodsDetailsRll = (RelativeLayout) findViewById(R.id.goods_details_rll);
        goodsDetailsStartTv = (TextView) findViewById(R.id.goods_details_start_tv);
        goodsProductDetailsIv = (ImageView) findViewById(R.id.goods_product_details_iv);
        productStart1Tv = (TextView) findViewById(R.id.product_details_1_tv);
        productStart2Tv = (TextView) findViewById(R.id.product_details_2_tv);

        // Lists start empty; getDataProducts and the activity results may later replace mImgs and
        // newList with other list objects.
        mImgs = new ArrayList<>();
        newList = new ArrayList<>();
        itemIconShow = new LinkedList<>();
        specImags = new ArrayList<>();

    }

    @Override
    protected void initData() {
        saveTv.setText("保存");
        Intent intent = getIntent();
        // productId 0 means a new product; any other id puts the screen in edit mode and requests
        // that product's data.
        productId = intent.getIntExtra("productId", 0);
        disStart = intent.getIntExtra("disStart", 2);
        if (productId != 0) {
            // Only posts the load request; the form is filled later by getDataProducts when the
            // reply reaches handleReturnObj.
            getProductsInfo();
            headTitleTv.setText("修改商品");
            // The header save button appears only when editing.
            saveTv.setVisibility(View.VISIBLE);
        } else {
            headTitleTv.setText("添加商品");
            saveTv.setVisibility(View.GONE);
        }
        // disStart picks the two bottom button labels: 0 and 1 are states of an existing product,
        // and any other value, 2 by default, is the new-product flow with two save choices.
        if (disStart == 0) {
            productStart1Tv.setText("上架");
            productStart2Tv.setText("保存");
        } else if (disStart == 1) {
            productStart1Tv.setText("下架");
            productStart2Tv.setText("保存");
        } else {
            productStart1Tv.setText("放入仓库");
            productStart2Tv.setText("上架出售");
        }

        // Without images the add-image placeholder shows instead of the banner.
        if (mImgs.size() > 0) {
            refreshHeadIcon(mImgs);
        } else {
            procutIconRll.setVisibility(View.VISIBLE);
            goodsViewRll.setVisibility(View.GONE);
        }
        // Only the three ratio fields get the 0 to 1 filter; price and stock fields are not
        // filtered here.
        getInputFilter(mProductDistributionTv);
        getInputFilter(mProductDistributionTv1);
        getInputFilter(mProductFClbTv);
    }

    //创建输入框的过滤器
    private void getInputFilter(EditText editText) {
        // setFilters replaces whatever filters the field already had, for example any set in its
        // layout.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new EditInputFilter();
        editText.setFilters(filter);
    }

    @Override
    protected void initListeners() {
        // Outside the new-product flow a confirm dialog asks before leaving; only its negative
        // button finishes the activity, the positive one just closes the dialog.
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disStart != 2) {
                    com.lorlano.smallstore.view.CustomDialog.Builder builder = new com.lorlano.smallstore.view.CustomDialog.Builder(CXAddGoodsActivity.this);
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.createNew(R.layout.dia_add_product_nor).show();
                } else {
                    finish();
                }


            }
        });

        // Header save for an existing product: display becomes disStart when that is 0 or 1 and
        // otherwise keeps its current value, then the full form is validated and posted.
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSave = true;
                if (disStart == 0) {
                    display = 0;
                } else if (disStart == 1) {
                    display = 1;
                }
                getSaveProuct();
            }
        });

        // First add-image button, shown only in the empty placeholder, so it needs no count check.
        addHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType = 0;
                selectDialog(-1);
            }
        });

        addHeadIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows a pick only while there are at most 4 images, so this button can bring
                // the banner to 5 at most; with 5 it shows a toast instead.
                if (mImgs.size() <= 4) {
                    selectType = 0;
                    selectDialog(-1);
                } else {
                    com.lorlano.smallstore.utils.T.showShort(CXAddGoodsActivity.this, "最多添加5张图片");
                }
            }
        });

        groupProductRll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXGoodsMenusActivity.gotoActivity(CXAddGoodsActivity.this, newList);
            }
        });

        addModelsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to spec mode hides the product-level section and adds one empty row;
                // isOpenSpec then makes getIsEmpty skip the product-level fields and getSaveProuct
                // send models instead.
                mRecordView = view;
                prouctInfoLL.setVisibility(View.GONE);
                isOpenSpec = true;
                addBtnView();
            }
        });

        goodsMumberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // discount toggles between 0 and 1 with the matching icon; it is sent as is on
                // save and overwritten by a loaded product.
                if (discount == 0) {
                    goodsMumberIv.setImageResource(R.mipmap.goods_mumber_open);
                    discount = 1;
                } else {
                    goodsMumberIv.setImageResource(R.mipmap.goods_mumber_close);
                    discount = 0;
                }
            }
        });

        goodsDetailsRll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CXGoodsDetailsActivity.gotoActivity(CXAddGoodsActivity.this, details);
            }
        });

        productStart1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New product: this button saves with display 0. Existing product: it does not
                // save the form but posts a display change through updateProductDisplay, which
                // sends the opposite of disStart.
                if (disStart == 2) {
                    display = 0;
                    getSaveProuct();
                } else {
                    updateProductDisplay(disStart);
                }
            }
        });

        productStart2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New product: saves with display 1. Existing product: saves the form with display
                // equal to disStart and marks it as a save for the success toast.
                if (disStart == 2) {
                    display = 1;
                    getSaveProuct();
                } else {
                    isSave = true;
                    display = disStart;
                    getSaveProuct();
                }
            }
        });


    }

    /*
    获取单个商品数据
     */
    private void getProductsInfo() {

        // The reply arrives in handleReturnObj under the load API name and fills the form through
        // getDataProducts.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("pid", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.postToServer(this, jsObj, null, "/company/product/load");
    }

    /*
    商品上下架、删除操作
     */
    private void updateProductDisplay(int disType) {
        // Sends the opposite of the current state: disType 1 sends display 0, disType 0 sends
        // display 1, and any other value sends -1.
        int disPlayStart = -1;
        if (disType == 1) {
            disPlayStart = 0;
        } else if (disType == 0) {
            disPlayStart = 1;
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("productid", productId);
            jsObj.put("display", disPlayStart);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // On reply handleReturnObj shows a toast chosen by disStart and finishes.
        MyUtils.postToServer(this, jsObj, null, "/company/product/display");
    }

    /*
    保存商品
     */
    private void getSaveProuct() {
        // Unit and stock are read here but not checked by getIsEmpty.
        String title = goodsProductNameTv.getText().toString();
        String unit = goodsProductUnitTv.getText().toString();
        String price = mProductPriceTv.getText().toString();
        String marketprice = mProductYuanjiaTv.getText().toString();
        String memberprice = mProductMemberTv.getText().toString();
        String distribution = mProductDistributionTv.getText().toString();
        String distribution1 = mProductDistributionTv1.getText().toString();
        String fclb = mProductFClbTv.getText().toString();
        String stock = mProductNumTv.getText().toString();
        // getIsEmpty returns true when a required input is missing and has already shown a toast
        // naming it; only a false result lets the request be built.
        boolean empty = getIsEmpty(title, price, marketprice, memberprice, distribution, distribution1, fclb);
        if (!empty) {
            JSONObject jsObj = new JSONObject();
            JSONArray menusTemp = new JSONArray();
            JSONArray arrayTemp = new JSONArray();
            try {
                // id is productId, so 0 for a new product and the existing id when editing.
                jsObj.put("id", productId);
                jsObj.put("title", title);
                jsObj.put("detail", details);
                jsObj.put("unit", unit);
                // The first banner URL goes under imgurl and the rest under numbered keys: with
                // three images the keys are imgurl, imgurl1 and imgurl2.
                for (int i = 0; i < mImgs.size(); i++) {
                    if (i == 0) {
                        jsObj.put("imgurl", mImgs.get(i).toString());
                    } else {
                        jsObj.put("imgurl" + i, mImgs.get(i).toString());
                    }
                }

                // Each category id becomes an object with a menuid entry in the menus array, in
                // newList order.
                for (int i = 0; i < newList.size(); i++) {
                    JSONObject menuObjTemp = new JSONObject();
                    menuObjTemp.put("menuid", newList.get(i).toString());
                    menusTemp.put(menuObjTemp);
                }
                jsObj.put("menus", menusTemp);
                // Without specs, the product-level price, ratio and stock fields are sent. With
                // specs they are left out and each row goes under "models".
                if (!isOpenSpec) {
                    jsObj.put("price", price);
                    jsObj.put("marketprice", marketprice);
                    jsObj.put("memberprice", memberprice);
                    jsObj.put("retailrate", distribution);
                    jsObj.put("retailrate1", distribution1);
                    jsObj.put("chonglebaorate", fclb);
                    jsObj.put("stock", stock);
                } else {
                    // Rows are checked in order; the first row missing its spec name, price,
                    // original price, member price or image shows a toast and returns without
                    // posting anything. A row's stock and three ratio fields are not checked.
                    if (addLL.getChildCount() > 0) {
                        for (int i = 0; i < addLL.getChildCount(); i++) {
                            View childAt = addLL.getChildAt(i);
                            TextView specIdTv = (TextView) childAt.findViewById(R.id.product_spec_id_tv);
                            EditText specEdt = (EditText) childAt.findViewById(R.id.goods_product_spec_tv);
                            EditText priceEdt = (EditText) childAt.findViewById(R.id.goods_product_price_tv);
                            EditText yuanjiaEdt = (EditText) childAt.findViewById(R.id.goods_product_yuanjia_tv);
                            EditText memberEdt = (EditText) childAt.findViewById(R.id.goods_product_member_price_tv);
                            EditText numTv = (EditText) childAt.findViewById(R.id.goods_product_num_tv);
                            EditText distributionEdt = (EditText) childAt.findViewById(R.id.goods_product_distribution_tv);
                            EditText distribution1Edt = (EditText) childAt.findViewById(R.id.goods_product_distribution_tv1);
                            EditText fclbEdt = (EditText) childAt.findViewById(R.id.goods_product_f_clb_tv);
                            TextView iconTv = (TextView) childAt.findViewById(R.id.goods_product_icon_tv);
                            // The image URL is the text that handlerIcon or getDataProducts wrote
                            // into the icon text view, so a row whose image was never uploaded has
                            // empty text here.
                            String imageUrl = iconTv.getText().toString();
                            if (specEdt.getText().toString().trim().isEmpty()) {
                                com.lorlano.smallstore.utils.T.showShort(this, "请输入产品规格");
                                return;
                            } else {
                                if (priceEdt.getText().toString().trim().isEmpty()) {
                                    com.lorlano.smallstore.utils.T.showShort(this, "请输入产品价格");
                                    return;
                                } else {
                                    if (yuanjiaEdt.getText().toString().trim().isEmpty()) {
                                        com.lorlano.smallstore.utils.T.showShort(this, "请输入产品原价");
                                        return;
                                    } else {
                                        if (memberEdt.getText().toString().trim().isEmpty()) {
                                            com.lorlano.smallstore.utils.T.showShort(this, "请输入会员价");
                                            return;
                                        } else {
                                            if (imageUrl.trim().isEmpty()) {
                                                com.lorlano.smallstore.utils.T.showShort(this, "请上传图片信息");
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            JSONObject modelObjTemp = new JSONObject();
                            // For rows filled by getDataProducts, specIdTv holds the server model
                            // id, so an edited row is sent with its existing id.
                            modelObjTemp.put("id", specIdTv.getText().toString() != null ? specIdTv.getText().toString() : 0);
                            modelObjTemp.put("title", specEdt.getText().toString());
                            modelObjTemp.put("price", priceEdt.getText().toString());
                            modelObjTemp.put("marketprice", yuanjiaEdt.getText().toString());
                            modelObjTemp.put("memberprice", memberEdt.getText().toString());
                            modelObjTemp.put("retailrate", distributionEdt.getText().toString() != null ? distributionEdt.getText().toString() : 0);
                            modelObjTemp.put("retailrate1", distribution1Edt.getText().toString() != null ? distribution1Edt.getText().toString() : 0);
                            modelObjTemp.put("chonglebaorate", fclbEdt.getText().toString() != null ? fclbEdt.getText().toString() : 0);
                            modelObjTemp.put("imgurl", imageUrl);
                            modelObjTemp.put("stock", numTv.getText().toString());
                            arrayTemp.put(modelObjTemp);
                        }
                        // The row objects go under models in addLL order.
                        jsObj.put("models", arrayTemp);
                    }
                }

                // The member-discount toggle's state: 1 on, 0 off.
                jsObj.put("discount", discount);
                // display was set by the button that started this save.
                jsObj.put("display", display);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The save reply is handled in handleReturnObj, which shows a success toast and
            // finishes.
            MyUtils.postToServer(this, jsObj, null, "/company/product/save");
        }
    }

    /*
    获取当前商品的信息
     */
    private void getDataProducts(StoreProductDetailsResult.DataBean productResult) {
        // mImgs is replaced by the product's own list, so later banner additions go into that list
        // object.
        mImgs = productResult.getImgurls();
        refreshHeadIcon(mImgs);
        goodsProductNameTv.setText(productResult.getTitle());

        mProductPriceTv.setText(productResult.getPrice() + "");
        mProductYuanjiaTv.setText(productResult.getMarketprice() + "");
        mProductNumTv.setText(productResult.getStock() + "");
        // Loaded category ids are appended to newList as strings and the category label switches
        // to its done state.
        if (productResult.getMenus() != null && productResult.getMenus().size() > 0) {
            goodsProductTypeTv.setText("已添加");
            goodsProductTypeTv.setGravity(Gravity.RIGHT);
            goodsProductTypeTv.setTextColor(getResources().getColor(R.color.pet_gr));
            for (int i = 0; i < productResult.getMenus().size(); i++) {
                newList.add(productResult.getMenus().get(i).getId() + "");
            }

        } else {
            // Without menus the category row stays, so a category can be picked before saving.
            groupProductRll.setVisibility(View.VISIBLE);
        }
        // With models the form switches to spec mode and builds one row per model; each addBtnView
        // call appends its row, so with an empty addLL the new row is child i.
        if (productResult.getModels() != null && productResult.getModels().size() > 0) {
            prouctInfoLL.setVisibility(View.GONE);
            isOpenSpec = true;
            for (int i = 0; i < productResult.getModels().size(); i++) {
                addBtnView();
                View childAt = addLL.getChildAt(i);
                TextView specIdTv = (TextView) childAt.findViewById(R.id.product_spec_id_tv);
                EditText specEdt = (EditText) childAt.findViewById(R.id.goods_product_spec_tv);
                EditText priceEdt = (EditText) childAt.findViewById(R.id.goods_product_price_tv);
                EditText yuanjiaEdt = (EditText) childAt.findViewById(R.id.goods_product_yuanjia_tv);
                EditText numTv = (EditText) childAt.findViewById(R.id.goods_product_num_tv);
                EditText memberEdt = (EditText) childAt.findViewById(R.id.goods_product_member_price_tv);
                EditText distributionEdt = (EditText) childAt.findViewById(R.id.goods_product_distribution_tv);
                EditText distribution1Edt = (EditText) childAt.findViewById(R.id.goods_product_distribution_tv1);
                EditText fclbEdt = (EditText) childAt.findViewById(R.id.goods_product_f_clb_tv);
                ImageView iconIv = (ImageView) childAt.findViewById(R.id.goods_product_icon_iv);
                TextView iconTv = (TextView) childAt.findViewById(R.id.goods_product_icon_tv);
                specIdTv.setText(productResult.getModels().get(i).getId() + "");
                specEdt.setText(productResult.getModels().get(i).getTitle());
                priceEdt.setText(productResult.getModels().get(i).getPrice() + "");
                yuanjiaEdt.setText(productResult.getModels().get(i).getMarketprice() + "");
                numTv.setText(productResult.getModels().get(i).getStock() + "");
                memberEdt.setText(productResult.getModels().get(i).getMemberprice() + "");
                distributionEdt.setText(productResult.getModels().get(i).getRetailrate() + "");
                distribution1Edt.setText(productResult.getModels().get(i).getRetailrate1() + "");
                fclbEdt.setText(productResult.getModels().get(i).getChonglebaorate() + "");
                iconTv.setText(productResult.getModels().get(i).getImgurl() + "");
                // Glide shows the row image from its URL; the same URL in iconTv is what
                // getSaveProuct sends back.
                Glide.with(this).load(productResult.getModels().get(i).getImgurl()).into(iconIv);
            }
        } else {
            // Without models the product-level fields are filled and spec mode is off.
            prouctInfoLL.setVisibility(View.VISIBLE);
            isOpenSpec = false;
            mProductPriceTv.setText(productResult.getPrice() + "");
            mProductYuanjiaTv.setText(productResult.getMarketprice() + "");
            mProductMemberTv.setText(productResult.getMemberprice() + "");
            mProductDistributionTv.setText(productResult.getRetailrate() + "");
            mProductDistributionTv1.setText(productResult.getRetailrate1() + "");
            mProductFClbTv.setText(productResult.getChonglebaorate() + "");
            mProductNumTv.setText(productResult.getStock() + "");
        }
        goodsProductUnitTv.setText(productResult.getUnit());
        // The toggle icon follows the loaded discount: 0 shows the closed icon, any other value
        // the open one.
        discount = productResult.getDiscount();
        if (discount == 0) {
            goodsMumberIv.setImageResource(R.mipmap.goods_mumber_close);
        } else {
            goodsMumberIv.setImageResource(R.mipmap.goods_mumber_open);
        }
        details = productResult.getDetail();
        // The marker that details exist is shown only for non-empty text.
        if (details != null && !details.equals("")) {
            goodsDetailsStartTv.setVisibility(View.VISIBLE);
        }
    }

    /*
    判断当前输入框是否为空
     */
    private boolean getIsEmpty(String title, String price, String marketprice, String memberprice, String distribution,
                               String distribution1, String fclb) {
        // Starts as true, meaning something is missing, and becomes false only when every check in
        // the chosen branch passes; checks run in order and only the first failure's toast is
        // shown. Images, title and categories are always required; in single mode the prices,
        // three ratios and details follow, in spec mode only details, since rows are checked in
        // getSaveProuct.
        boolean emptyCheck = true;
        if (mImgs.size() < 1) {
            com.lorlano.smallstore.utils.T.showShort(this, "请添加商品图片");
        } else if (title.isEmpty()) {
            com.lorlano.smallstore.utils.T.showShort(this, "请输入产品名称");
        } else if (newList == null || newList.size() < 1) {
            com.lorlano.smallstore.utils.T.showShort(this, "请选择类目");
        } else if (!isOpenSpec) {
            if (price.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入产品价格");
            } else if (marketprice.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入产品原价");
            } else if (memberprice.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入会员价格");
            } else if (distribution.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入普通分销比[0-1]");
            } else if (distribution1.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入会员分销比[0-1]");
            } else if (fclb.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请输入宠乐宝返现比例[0-1]");
            } else if (details == null || details.isEmpty()) {
                com.lorlano.smallstore.utils.T.showShort(this, "请添加产品详情");
            } else {
                emptyCheck = false;
            }

        } else if (details == null || details.isEmpty()) {
            com.lorlano.smallstore.utils.T.showShort(this, "请添加产品详情");
        } else {
            emptyCheck = false;
        }
        return emptyCheck;
    }

    @Override
    public void onRefresh(Object obj) {

        // Only Message objects with what 0 are handled; their obj is a Bundle carrying apiName and
        // apiContent.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                Bundle bundleTemp = (Bundle) msg.obj;
                handleReturnObj(bundleTemp);
            }
        }
    }

    /**
     * Dispatches by apiName; a reply with any other name is ignored.
     */
    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");

        if (apiName.equals("/company/product/save")) {
            if (isSave) {
                com.lorlano.smallstore.utils.T.showShort(this, "保存成功");
            } else {
                com.lorlano.smallstore.utils.T.showShort(this, "添加成功");
            }
            finish();
        } else if (apiName.equals("/company/product/load")) {
            Gson gson = new Gson();
            // The load reply is parsed with Gson into StoreProductDetailsResult; without a data
            // object the form stays as it is.
            StoreProductDetailsResult detailsResult = gson.fromJson(apiResult, StoreProductDetailsResult.class);
            if (detailsResult.getData() != null) {
                getDataProducts(detailsResult.getData());
            }
        } else if (apiName.equals("/company/product/display")) {
            // disStart tells which action was sent: 0 and 1 show their own toasts, any other value
            // a third one, and the activity finishes in every case.
            if (disStart == 0) {
                com.lorlano.smallstore.utils.T.showShort(getApplicationContext(), "上架成功");
            } else if (disStart == 1) {
                com.lorlano.smallstore.utils.T.showShort(getApplicationContext(), "下架成功");
            } else {
                com.lorlano.smallstore.utils.T.showShort(this, "删除成功");
            }
            finish();
        }
    }

    /**
     * 申请读取和相机权限
     */
    @Permission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void requestCameraPermission(int type) {
        // type 0 opens the image picker. Any other type builds a new jpg path in a folder under
        // external storage, keeps it in bgIvStr and opens the camera with it, so the camera result
        // can later be cropped from that file.
        if (type == 0) {
            ImageUtils.pickImage(this);
        } else {
            bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
            ImageUtils.getImageFromCameraForBg(this, bgIvStr);
        }
    }

    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        // Tagged for a cancelled permission request with code 200; it only shows a toast.
        com.lorlano.smallstore.utils.T.showShort(this, "授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        // Tagged for a denied permission request with code 200; the toast points the user to the
        // system settings.
        com.lorlano.smallstore.utils.T.showShort(this, "授权失败,请在设置打开权限");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only successful results are handled. Images flow from pick or camera into a crop written
        // to bgIvStr, and the crop result starts the upload; selectType and iIndex, set by
        // selectDialog before the picker opened, decide where the uploaded URL goes.
        if (resultCode == RESULT_OK) {
            if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    // Makes sure the folder exists before the crop writes its output there; a
                    // failure of mkdirs is ignored.
                    File fileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/");
                    if (!fileTemp.exists()) {
                        try {
                            fileTemp.mkdirs();
                        } catch (Exception e) {

                        }
                    }
                    // Each crop gets a fresh path from GetTimeFormat.getRandTimeString, kept in
                    // bgIvStr for the crop result.
                    bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
                    ImageUtils.getCropGoodsImageForBg(this, uri, bgIvStr);
                }
            } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                // selectType 0 is a banner image; any other value is a spec row image handled by
                // loadImageUrl.
                if (selectType == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new Thread() {
                                    public void run() {
                                        String urlfile = Environment
                                                .getExternalStorageDirectory()
                                                .getAbsolutePath()
                                                + "/chongxinstore/"
                                                + GetTimeFormat.getNewTime()
                                                + ".jpg";
                                        // The cropped file is compressed into a new timestamped
                                        // file and then deleted, so only the compressed copy is
                                        // uploaded.
                                        PhotoUtil.compressImage(bgIvStr,
                                                urlfile);
                                        CxFileUtil.delete(new File(bgIvStr));
                                        File fileTemp = new File(urlfile);
                                        Map<String, File> map = new HashMap<String, File>();
                                        map.put("file", fileTemp);
                                        // The session token is appended as the sid query parameter
                                        // of the upload URL.
                                        String token = DataManager.getInstance().getToken();
                                        String url = "https://upload.example/server/upload/file?sid=" + token;
                                        String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                                        // A null upload result or a reply without data adds
                                        // nothing, and no toast tells the user.
                                        if (uploadAvatarResult != null) {
                                            JSONObject jsonObject;
                                            try {
                                                jsonObject = new JSONObject(uploadAvatarResult);
                                                if (jsonObject.has("data")) {
                                                    iconUrl = jsonObject.getString("data");
                                                    // The handler adds it to mImgs, so refreshHeadIcon
                                                    // rebuilds the banner with the new image last.
                                                    handler.sendMessage(handler.obtainMessage(22, iconUrl));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    loadImageUrl();
                }
            } else if (requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // The camera wrote the photo to bgIvStr, and the crop reads from and writes to
                // that same path.
                ImageUtils.getCropGoodsImageForBg(this, ImageUtils.getUriForFile(this, new File(bgIvStr)), bgIvStr);
            } else if (requestCode == 999) {
                // Request code 999 with a urls extra replaces the whole banner list and redraws
                // it.
                if (data.hasExtra("urls")) {
                    mImgs = (List<String>) data.getSerializableExtra("urls");
                    refreshHeadIcon(mImgs);
                }
            } else if (requestCode == 1001) {
                if (data.hasExtra("items")) {
                    // Chosen category ids are de-duplicated and sorted as strings by the TreeSet:
                    // 5, 12, 5 becomes 12, 5.
                    List<String> checkItemList = (List<String>) data.getSerializableExtra("items");
                    TreeSet<String> oldItemList = new TreeSet<String>(checkItemList);
                    newList = new ArrayList<String>(oldItemList);
                    goodsProductTypeTv.setGravity(Gravity.RIGHT);
                    goodsProductTypeTv.setText("已添加");
                    goodsProductTypeTv.setTextColor(getResources().getColor(R.color.pet_gr));

                }
            } else if (requestCode == 1002) {
                if (data.hasExtra("details")) {
                    // details is replaced and the detail marker shown for any non-null text,
                    // including empty text.
                    details = data.getStringExtra("details");
                    if (details != null) {
                        goodsDetailsStartTv.setVisibility(View.VISIBLE);
                    }

                }
            }

        }
    }


    //上传规格图片并获取地址
    private void loadImageUrl() {
        // Same compress-and-upload steps as the banner path, but the cropped file is kept and the
        // URL goes to handlerIcon for row iIndex. The work runs on a background thread, so only
        // the Handler touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Thread() {
                        public void run() {
                            String urlfile = Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/chongxinstore/"
                                    + GetTimeFormat.getNewTime()
                                    + ".jpg";
                            PhotoUtil.compressImage(bgIvStr,
                                    urlfile);
                            // The decoded bitmap is discarded; the upload sends the file itself.
                            BitmapFactory.decodeFile(urlfile);
                            File fileTemp = new File(urlfile);
                            Map<String, File> map = new HashMap<>();
                            map.put("file", fileTemp);
                            String token = DataManager.getInstance().getToken();
                            String url = "https://upload.example/server/upload/file?sid=" + token;
                            String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                            if (uploadAvatarResult != null) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(uploadAvatarResult);
                                    if (jsonObject.has("data")) {
                                        iconUrl = jsonObject.getString("data");
                                        handlerIcon.sendMessage(handlerIcon.obtainMessage(22, iconUrl));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*
    加载轮播图
     */
    private void refreshHeadIcon(List<String> model) {
        // Hides the placeholder and builds a new adapter for the given list on every call; callers
        // pass mImgs, which the page listener and item click also read.
        procutIconRll.setVisibility(View.GONE);
        goodsViewRll.setVisibility(View.VISIBLE);
        adapter = new BannerAdapter(this);
        // The pager is made square: width and height both equal the screen width.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int height = screenWidth;
        android.view.ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        params.width = screenWidth;
        viewPager.setLayoutParams(params);
        adapter.update(model);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < mImgs.size(); i++) {
                    // The counter shows the position modulo the image count plus one: with 3
                    // images, position 4 shows 2/3. Every loop pass sets the same text.
                    fanyeTv.setText(position % mImgs.size() + 1 + "/" + mImgs.size());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Resets the counter to the first page, for example 1/3 for three images.
        fanyeTv.setText("1" + "/" + model.size());
        adapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping an image opens the picture screen with mImgs and the tapped position.
                CXProductPictureActivity.gotoActivity(CXAddGoodsActivity.this, mImgs, position);
            }
        });
    }

    /**
     * 加载规格
     */
    private void addBtnView() {
        // Inflates one spec row, gives its three ratio fields the 0 to 1 filter and wires its
        // delete icon to delBtn.
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_goods_models, null, false);
        deleteSpecIv = (ImageView) view.findViewById(R.id.delete_spec_iv);
        EditText distributionEdt = (EditText) view.findViewById(R.id.goods_product_distribution_tv);
        EditText distribution1Edt = (EditText) view.findViewById(R.id.goods_product_distribution_tv1);
        EditText fclbEdt = (EditText) view.findViewById(R.id.goods_product_f_clb_tv);
        ImageView iconIv = (ImageView) view.findViewById(R.id.goods_product_icon_iv);
        getInputFilter(distributionEdt);
        getInputFilter(distribution1Edt);
        getInputFilter(fclbEdt);
        deleteSpecIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delBtn(view);
            }
        });
        // This local iIndex is separate from the field of the same name. The row goes right after
        // the row whose delete icon is mRecordView; when no icon matches, it is appended at the
        // end.
        int iIndex = -1;
        for (int i = 0; i < itemIconShow.size(); i++) {
            if (itemIconShow.get(i) == mRecordView) {
                iIndex = i;
                break;
            }
        }

        if (iIndex >= 0) {
            iIndex += 1;
            // specImags, itemIconShow and addLL get the row at the same index, which keeps
            // itemIconShow aligned with addLL's children.
            specImags.add(iIndex,specUrl);
            itemIconShow.add(iIndex, deleteSpecIv);
            addLL.addView(view, iIndex);
        } else {
            specImags.add(specUrl);
            itemIconShow.add(deleteSpecIv);
            addLL.addView(view);
        }
        // row is final so the click listener can look up the row's current index when tapped.
        final View row = view;
        if (addLL.getChildCount() > 0) {
            // Each pass replaces the same listener on this row's icon, so only the last one stays.
            // The icon opens selectDialog with the row's position at the time of the tap, as
            // deleting rows above it moves it up.
            for (int i = 0; i < addLL.getChildCount(); i++) {
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 1;
                        selectDialog(addLL.indexOfChild(row));
                    }
                });
            }
        }
    }

    /**
     * 删除规格
     *
     * @param view
     */
    private void delBtn(View view) {
        // Finds the tapped icon in itemIconShow and removes the row at that same index from addLL,
        // which relies on the two staying aligned.
        if (view != null) {
            int iIndex = -1;
            for (int i = 0; i < itemIconShow.size(); i++) {
                if (itemIconShow.get(i) == view) {
                    iIndex = i;
                    break;
                }
            }
            if (iIndex >= 0) {
                itemIconShow.remove(iIndex);
                addLL.removeViewAt(iIndex);
            }
            // Removing the last row shows the single-price section again, which is then what is
            // checked and saved.
            if (addLL.getChildCount() == 0) {
                prouctInfoLL.setVisibility(View.VISIBLE);
                isOpenSpec = false;
            }
        }
    }

    /**
     * Main content layout, assigned in initViews.
     */
    private LinearLayout mMainLL;

    //上传图片
    private void selectDialog(int postion) {
        // Stores the target for the upload result: -1 for a banner image, a row index for a spec
        // image. The popup offers gallery and camera; the message item is hidden and the video
        // item made invisible, so it keeps its space.
        iIndex = postion;
        View customView = View.inflate(this, R.layout.item_goods_details_select, null);
        mItemMsgLl = (LinearLayout) customView.findViewById(R.id.item_msg_ll);
        mItemImageLl = (LinearLayout) customView.findViewById(R.id.item_image_ll);
        mItemCameraLl = (LinearLayout) customView.findViewById(R.id.item_camera_ll);
        mItemVideoLl = (LinearLayout) customView.findViewById(R.id.item_video_ll_1);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);
        mItemMsgLl.setVisibility(View.GONE);
        mItemVideoLl.setVisibility(View.INVISIBLE);
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(customView).show();
        mItemMsgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mItemImageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed after the request starts; the picker or camera result
                // arrives in onActivityResult.
                requestCameraPermission(0);
                popWindow.dismiss();
            }
        });
        mItemCameraLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission(1);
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

    /**
     * productId 0 opens an empty form; disStart 0 or 1 gives an existing product's state and 2 the
     * new-product flow, as read in initData.
     */
    public static void gotoActivity(Activity con, int productId, int disStart) {
        Intent intent = new Intent(con, CXAddGoodsActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("disStart", disStart);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops server replies from reaching this finished activity through onRefresh.
        Utils.unRegisterUIHandler(this);
    }

    /*
    输入框的过滤
     */
    public class EditInputFilter implements InputFilter {
        /**
         * Keeps typed ratios to digits and a decimal point, at most MAX_VALUE (1) with at most
         * PONTINT_LENGTH (2) decimal places. Returning null keeps the typed text unchanged, and
         * returning dest's replaced range keeps the old text, which for a plain insert drops the
         * input.
         */
        public static final int PONTINT_LENGTH = 2;
        public static final int MAX_VALUE = 1;
        Pattern p = Pattern.compile("[0-9]*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // 删除等特殊字符，直接返回
            String oldtext = dest.toString();
            System.out.println(oldtext);
            // Empty source, as in a deletion, is kept as is.
            if ("".equals(source.toString())) {
                return null;
            }
            Matcher m = p.matcher(source);
            // Once dest has a point, only digits go on; before that a single point is also let
            // through. Input that fails these checks returns null, which leaves it unchanged and
            // skips the range and precision checks below.
            if (oldtext.contains(".")) {
                if (!m.matches()) {
                    return null;
                }
            } else {
                if (!m.matches() && !source.equals(".")) {
                    return null;
                }
            }
            if (!source.toString().equals("")) {
                //无法解析的输入（如以小数点开头）按0处理
                double dold;
                try {
                    // Parses the old text with the new input appended, as if typed at the end:
                    // typing 2 into an empty field gives 2, above 1, so it is dropped with a
                    // toast; typing a point into an empty field fails to parse and counts as 0, so
                    // it is kept.
                    dold = Double.parseDouble(oldtext + source.toString());
                } catch (NumberFormatException e) {
                    dold = 0;
                }
                if (dold > MAX_VALUE) {
                    com.lorlano.smallstore.utils.T.showShort(CXAddGoodsActivity.this, "数字最大不超过" + MAX_VALUE);
                    return dest.subSequence(dstart, dend);
                }
                // Blocks a point after a value of exactly 1: old text 1 plus a point parses to
                // 1.0, so it is refused with a toast.
                if (dold == MAX_VALUE && source.toString().equals(".")) {
                    com.lorlano.smallstore.utils.T.showShort(CXAddGoodsActivity.this, "数字最大不超过" + MAX_VALUE);
                    return dest.subSequence(dstart, dend);
                }
            }

            // 验证小数位精度是否正确
            if (oldtext.contains(".")) {
                // len counts the characters between the point and the edit position: old text 0.12
                // with a digit typed at the end gives dend 4, index 1, len 3 > 2, so the digit is
                // dropped; old text 0.1 gives len 2 and accepts 0.12.
                int index = oldtext.indexOf(".");
                int len = dend - index;
                if (len > PONTINT_LENGTH) {
                    // 小数位长度超出需要截取
                    return dest.subSequence(dstart, dend);
                }
            }
            // For a plain insert dstart equals dend, so this returns the source text unchanged.
            return dest.subSequence(dstart, dend) + source.toString();
        }
    }

}
