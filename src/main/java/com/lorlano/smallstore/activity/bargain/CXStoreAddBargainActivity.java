/*
 * Adds or edits a bargain activity. The "resultData" extra decides the mode: present means edit
 * and prefill, absent means add with default times. The product comes back from the model list
 * screen through onActivityResult. Start and end times are picked in a PopWindow dropped below the
 * header. Saving validates the form and posts it to getSaveUrl; a reply under that name closes the
 * screen. Subclasses change only getSaveUrl, getHeadTitle and initFieldViews.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lorlano.PopWindow;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.data.StoreBargainListResult;
import com.lorlano.smallstore.data.StoreBargainModelResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑 ---疯狂砍价
 * 新人惠和秒杀继承本页，只换保存地址、标题和显示的字段。
 */
public class CXStoreAddBargainActivity extends BaseActivity implements OnUIRefresh {
    /**
     * Anchor for the time popup, which fills the screen below it.
     */
    private RelativeLayout headRll;
    private TextView headTitleTv, productTv, startTimeTv, endTimeTv;
    /**
     * Protected so subclasses can relabel it; its text also fills the empty-price warning.
     */
    protected TextView priceNameTv;
    private EditText titleEdt, priceEdt, originalPriceEdt, numberEdt, totalEdt, shareIntroEdt;
    /**
     * Its visibility decides whether "number" is sent, so a subclass hides it to drop that field.
     */
    protected LinearLayout numberLl;
    private LinearLayout saveLl;
    /**
     * Rebuilt on every onUpPop; the button listeners refer to this field, so they act on the
     * newest picker.
     */
    private TimePickerView pvTime;
    /**
     * The picker's decor view, taken from the popup's layout; it must be set before initTimePicker
     * runs.
     */
    private RelativeLayout mFrameLayout;
    /**
     * Kept so the picker buttons can close the popup along with the picker.
     */
    private PopWindow popWindow;
    /**
     * Non-null means edit mode.
     */
    private StoreBargainListResult.DataBean resultData;
    /**
     * updataId stays 0 for a new activity; productId 0 means no product chosen, and getSaveBargain
     * then refuses to save.
     */
    private int updataId = 0, productId = 0;
    /**
     * Comes from the edited activity or from the chosen model's getImgsmall.
     */
    private String imgindex;
    /**
     * Written by onTimeSelect and read right after by the confirm button.
     */
    private String dataTime;

    /**
     * Used both for posting and for recognising the reply, so an override changes both together.
     */
    protected String getSaveUrl() {
        return "/company/kan/save";
    }

    protected String getHeadTitle() {
        return "添加砍价活动";
    }

    /**
     * Runs at the end of initViews, once every field view has been found.
     */
    protected void initFieldViews() {
        priceNameTv.setText("砍价底价");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_add_bargain);
    }

    @Override
    protected void initViews() {
        // Read first, because initData checks it to choose between edit and add.
        resultData = (StoreBargainListResult.DataBean) getIntent().getSerializableExtra("resultData");
        Utils.registerUIHandler(this);
        headRll = (RelativeLayout) findViewById(R.id.head_rl);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        // The header's right button is hidden; saving goes through saveLl.
        findViewById(R.id.header_right).setVisibility(View.GONE);
        productTv = (TextView) findViewById(R.id.bargain_product_tv);
        titleEdt = (EditText) findViewById(R.id.bargain_title_edt);
        priceNameTv = (TextView) findViewById(R.id.bargain_price_name_tv);
        priceEdt = (EditText) findViewById(R.id.bargain_price_edt);
        originalPriceEdt = (EditText) findViewById(R.id.bargain_originalprice_edt);
        numberLl = (LinearLayout) findViewById(R.id.bargain_number_ll);
        numberEdt = (EditText) findViewById(R.id.bargain_number_edt);
        totalEdt = (EditText) findViewById(R.id.bargain_total_edt);
        startTimeTv = (TextView) findViewById(R.id.bargain_start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.bargain_end_time_tv);
        shareIntroEdt = (EditText) findViewById(R.id.bargain_shareintro_edt);
        saveLl = (LinearLayout) findViewById(R.id.save_ll);
        headTitleTv.setText(getHeadTitle());
        initFieldViews();
    }

    @Override
    protected void initData() {
        // Both the product label and the title field take the stored title.
        if (resultData != null) {// 编辑活动
            updataId = resultData.getId();
            productId = resultData.getProductid();
            imgindex = resultData.getImgindex();
            productTv.setText(resultData.getTitle());
            titleEdt.setText(resultData.getTitle());
            priceEdt.setText("" + resultData.getPrice());
            originalPriceEdt.setText("" + resultData.getOriginalprice());
            numberEdt.setText("" + resultData.getNumber());
            totalEdt.setText("" + resultData.getTotal());
            startTimeTv.setText(resultData.getStarttime());
            endTimeTv.setText(resultData.getEndtime());
            shareIntroEdt.setText(resultData.getShareintro());
        } else {// 添加活动
            // New activities start with the times from GetTimeFormat.
            startTimeTv.setText(GetTimeFormat.getNewDayTimeHos());
            endTimeTv.setText(GetTimeFormat.getNewDayTimeAddDay());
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
        productTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXStoreBargainModelListActivity.gotoActivity(CXStoreAddBargainActivity.this);
            }
        });
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpPop(startTimeTv);
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpPop(endTimeTv);
            }
        });
        saveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSaveBargain();
            }
        });
    }

    // 保存活动信息
    public void getSaveBargain() {
        // Times are taken as the displayed text and compared by GetTimeFormat.compareTime, where a
        // positive result means the start is later than the end.
        String startTime = startTimeTv.getText().toString();
        String endTime = endTimeTv.getText().toString();
        String price = priceEdt.getText().toString().trim();
        String originalPrice = originalPriceEdt.getText().toString().trim();
        // Checks run in order and only the first failure is shown. Example: with no product and an
        // empty price, only "请选择商品" appears and nothing is sent.
        if (productId == 0) {
            T.showShort(this, "请选择商品");
        } else if (price.isEmpty()) {
            T.showShort(this, "请输入" + priceNameTv.getText());
        } else if (GetTimeFormat.compareTime(startTime, endTime) > 0) {
            T.showShort(this, "结束时间不能早于开始时间");
        } else {
            JSONObject jsObj = new JSONObject();
            try {
                // id 0 for a new activity, otherwise the edited one's id.
                jsObj.put("id", updataId);
                jsObj.put("productid", productId);
                jsObj.put("title", titleEdt.getText().toString().trim());
                jsObj.put("price", price);
                // The original price is left out of the body when the field is empty.
                if (!originalPrice.isEmpty()) {
                    jsObj.put("originalprice", originalPrice);
                }
                // number is sent only while its row is visible.
                if (numberLl.getVisibility() == View.VISIBLE) {
                    jsObj.put("number", numberEdt.getText().toString());
                }
                jsObj.put("total", totalEdt.getText().toString());
                jsObj.put("starttime", startTime);
                jsObj.put("endtime", endTime);
                jsObj.put("shareintro", shareIntroEdt.getText().toString());
                jsObj.put("imgindex", imgindex);
                // display is always sent as 1.
                jsObj.put("display", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The reply arrives through the registered UI handler in onRefresh.
            MyUtils.postToServer(this, jsObj, null, getSaveUrl());
        }
    }

    @Override
    public void onRefresh(Object obj) {
        // Only what 0 replies are handled; failures produce no message here.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
                handleReturnObj((Bundle) msg.obj);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        // Any reply named as the save URL counts as success, and the screen closes.
        if (apiName.equals(getSaveUrl())) {
            T.showShort(this, "保存成功");
            finish();
        }
    }

    // 时间选择
    public void onUpPop(final TextView msgTime) {
        // A fresh layout is inflated each time, so every popup gets its own picker host.
        View customView = View.inflate(this, R.layout.act_timer_dialog, null);
        mFrameLayout = (RelativeLayout) customView.findViewById(R.id.content);
        // Must come after mFrameLayout is set, because the picker is built into that view.
        initTimePicker(msgTime);

        pvTime.show(customView, false);
        // The popup hangs from headRll; its height is what remains below the header.
        popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopDown)
                .setView(customView)
                .show(headRll);
    }

    private void initTimePicker(final TextView msgTime) {
        // The picker opens on the current time.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 12, 31);
        // onTimeSelect only stores the formatted time; the confirm button writes it to the field.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataTime = getTime(date);
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The view with id negativeButton confirms and the one with positiveButton
                // cancels.
                Button btSubmit = (Button) v.findViewById(R.id.negativeButton);
                Button btCancel = (Button) v.findViewById(R.id.positiveButton);
                btSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the wheel values to onTimeSelect, which fills dataTime
                        // before setText reads it.
                        pvTime.returnData();
                        msgTime.setText("" + dataTime);
                        pvTime.dismiss();
                        popWindow.dismiss();
                    }
                });
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvTime.dismiss();
                        popWindow.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{false, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mFrameLayout)
                .setBackgroundId(0x00FF0000)
                .setOutSideCancelable(false)
                .build();

        // Together with setOutSideCancelable(false), only the two buttons close the picker.
        pvTime.setKeyBackCancelable(false);
    }

    /**
     * Minute precision matches the picker, which hides the seconds wheel.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only an OK result with request code 11 that carries a "model" extra.
        if (resultCode == RESULT_OK && requestCode == 11 && data.hasExtra("model")) {
            StoreBargainModelResult.DataBean modelData = (StoreBargainModelResult.DataBean) data.getSerializableExtra("model");
            productId = modelData.getProductid();
            // The model's small image becomes the activity image.
            imgindex = modelData.getImgsmall();
            productTv.setText(modelData.getTitle());
            titleEdt.setText(modelData.getTitle());
            // The model price fills the original price; the bargain price is left for the user.
            originalPriceEdt.setText("" + modelData.getPrice());
        }
    }

    /**
     * Passing null opens the screen in add mode.
     */
    public static void gotoActivity(Activity con, StoreBargainListResult.DataBean resultData) {
        gotoActivity(con, CXStoreAddBargainActivity.class, resultData);
    }

    /**
     * Lets a subclass open itself with the same "resultData" extra.
     */
    static void gotoActivity(Activity con, Class<?> cls, StoreBargainListResult.DataBean resultData) {
        Intent intent = new Intent(con, cls);
        intent.putExtra("resultData", resultData);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops replies from reaching this screen once it is gone.
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
}
