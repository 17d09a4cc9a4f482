/*
 * Lets a store set up or edit a prize draw: a title, a participant count, start and end times, and
 * a list of prize rows, each holding a chosen product, its quantity and a level label. Launched
 * with a prizeId extra, it starts with one empty row when the id is zero; otherwise it requests
 * the saved draw and rebuilds the rows from the reply. Server replies reach onRefresh through the
 * UI handler registered in initViews and are routed by API path in handleReturnObj. A row click
 * records its index in mIndex, so onActivityResult knows which row receives the product picked in
 * CXStoreBargainModelListActivity. Saving validates every field, posts the whole draw with its
 * prizes array, and the save reply closes the screen.
 */
package com.lorlano.smallstore.activity.prize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorlano.PopWindow;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.bargain.CXStoreBargainModelListActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.data.StoreBargainModelResult;
import com.lorlano.smallstore.data.prize.CXPrizeDetailsResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXStoreAddPrizeActivity extends BaseActivity implements OnUIRefresh {

    private TextView headMsgTv;
    private RelativeLayout headRll;
    private TextView headTitleTv;
    private ImageView mHeaderLeft;
    private LinearLayout mAddPrizeLl;
    private TextView mAddModelsTv;
    private RelativeLayout deleteSpecRl;
    private TextView addMsgTv;
    private EditText mProductPeopleTv;
    private TextView mCouponStartTimeMsgTv;
    private TextView mCouponEndTimeMsgTv;
    private EditText mGroupProductContentTv;
    private TextView mProductSaveTv;

    /**
     * Rebuilt on each time-field tap by initTimePicker; the submit and cancel handlers read this
     * field, so it refers to the picker currently shown.
     */
    private TimePickerView pvTime;
    private PopWindow popWindow;
    private RelativeLayout mFrameLayout;
    private StoreBargainModelResult.DataBean modelData;
    /**
     * Child index of the row whose product is being chosen; that row's click handler sets it and
     * onActivityResult reads it to pick the row to fill.
     */
    private int mIndex = 0;
    /**
     * addPrizeView looks this up in itemIconShow to place a new row right after it; the add
     * button's click is the only place that assigns it.
     */
    private View mRecordView;
    private int productId, num, prizeId;
    private String productUrl;

    /**
     * Last time chosen in a picker, formatted by getTime; the start and end pickers share it, and
     * it is copied into the tapped field on submit.
     */
    protected String  dataTime =  GetTimeFormat.getNewDayTime();

    /**
     * Each row's delete area, kept in the same order as the rows of mAddPrizeLl: addPrizeView
     * inserts into both at the same index and delBtn removes from both, so a position found here
     * is the child index to remove.
     */
    private LinkedList<RelativeLayout> itemIconShow;
    private boolean isClick = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_add_prize);
    }

    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy; while registered, server replies arrive in
        // onRefresh.
        Utils.registerUIHandler(this);
        // Zero when no id is passed; initData treats zero as creating a new draw and any other
        // value as editing an existing one.
        prizeId = getIntent().getIntExtra("prizeId", 0);
        headRll = (RelativeLayout) findViewById(R.id.head_rl);
        mHeaderLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("\u53d1\u8d77\u62bd\u5956");
        headMsgTv.setText("\u4fdd\u5b58");
        mAddPrizeLl = (LinearLayout) findViewById(R.id.add_prize_ll);
        mAddModelsTv = (TextView) findViewById(R.id.add_models_tv);
        mProductPeopleTv = (EditText) findViewById(R.id.product_people_tv);
        mCouponStartTimeMsgTv = (TextView) findViewById(R.id.coupon_start_time_msg_tv);
        mCouponEndTimeMsgTv = (TextView) findViewById(R.id.coupon_end_time_msg_tv);
        mGroupProductContentTv = (EditText) findViewById(R.id.group_product_content_tv);
        mProductSaveTv = (TextView) findViewById(R.id.product_save_tv);
        itemIconShow = new LinkedList<RelativeLayout>();
    }

    @Override
    protected void initData() {
        // In edit mode no empty row is added; handleReturnObj adds one row per saved prize once
        // the reply arrives.
        if (prizeId != 0) {
            getPrizeResult();
        } else {
            addPrizeView();
        }
    }

    @Override
    protected void initListeners() {
        mHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXStoreAddPrizeActivity.this.finish();
            }
        });
        mProductSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAddModelsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the existing rows. With four rows (4 > 3) the add is refused with a
                // toast, and with three a fourth row is added, so this button never makes a fifth
                // row.
                if (mAddPrizeLl.getChildCount() > 3) {
                    T.showShort(CXStoreAddPrizeActivity.this, "\u6700\u591a\u6dfb\u52a04\u4e2a\u62bd\u5956\u9879\u76ee");
                } else {
                    mRecordView = v;
                    addPrizeView();
                    // addPrizeView reassigns addMsgTv and deleteSpecRl to the row it just
                    // inflated, so these two lines change only the new row: its text is set and
                    // its delete area, hidden at inflation, is shown.
                    addMsgTv.setText("\u6dfb\u52a0\u5956\u54c1");
                    deleteSpecRl.setVisibility(View.VISIBLE);
                }
            }
        });

        mCouponStartTimeMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 marks the start field; on submit, initTimePicker also overwrites the end
                // field for this type.
                onUpPopTimer(mCouponStartTimeMsgTv,0);
            }
        });
        mCouponEndTimeMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpPopTimer(mCouponEndTimeMsgTv,1);
            }
        });
        mProductSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAddPrizeInfo();
            }
        });
    }

    /**
     * Fetches a saved draw by id; the reply comes back through onRefresh, and handleReturnObj
     * matches it by the same API path string.
     */
    private void getPrizeResult() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id", prizeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/raffle/user/get");
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: participant count,
     * each row's quantity, total quantity against participants, start time present and not before
     * now, end time present and not before now, and share title. While the request is built, each
     * row's quantity and level label are checked as well. The draw is posted only when all checks
     * pass.
     */
    private void getAddPrizeInfo() {
        String title = mGroupProductContentTv.getText().toString();
        String num = mProductPeopleTv.getText().toString();
        String startTime = mCouponStartTimeMsgTv.getText().toString();
        String endTime = mCouponEndTimeMsgTv.getText().toString();
        if (num.trim().isEmpty()) {
            T.showShort(CXStoreAddPrizeActivity.this, "\u8bf7\u8f93\u5165\u53c2\u4e0e\u4eba\u6570");
        } else {
            int count = 0;
            if (mAddPrizeLl.getChildCount() > 0) {
                for (int i = 0; i < mAddPrizeLl.getChildCount(); i++) {
                    View view = mAddPrizeLl.getChildAt(i);

                    EditText prizeNumEdt = (EditText) view.findViewById(R.id.goods_product_num_tv);
                    String prizeNum = prizeNumEdt.getText().toString().trim();
                    if (prizeNum.isEmpty()) {
                        T.showShort(CXStoreAddPrizeActivity.this, "\u8bf7\u8f93\u5165\u5546\u54c1\u6570\u91cf");
                        return;
                    }
                    // Sums the quantities of all rows; for rows holding 2 and 3, the total is 5.
                    count += Integer.parseInt(prizeNum);
                }
            }
            int peopleNum = Integer.parseInt(num);
            // The participant count must cover every prize: with a total of 5, a count of 4 is
            // refused while 5 passes.
            if (peopleNum < count) {
                T.showShort(CXStoreAddPrizeActivity.this, "\u5f53\u524d\u62bd\u5956\u4eba\u6570\u5c0f\u4e8e\u5956\u54c1\u6570");
            } else if (startTime.trim().isEmpty()) {
                T.showShort(CXStoreAddPrizeActivity.this, "\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
            } else {
                // Both times are compared with the current minute string from GetTimeFormat, and a
                // negative result refuses the chosen time.
                int time = GetTimeFormat.compareTime(startTime,GetTimeFormat.getNowMinuteStr());
                if (time<0){
                    T.showShort(CXStoreAddPrizeActivity.this, "\u5f53\u524d\u5f00\u59cb\u65f6\u95f4\u5c0f\u4e8e\u73b0\u5728\u65f6\u95f4");
                }else if (endTime.trim().isEmpty()) {
                    T.showShort(CXStoreAddPrizeActivity.this, "\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4");
                } else if (GetTimeFormat.compareTime(endTime,GetTimeFormat.getNowMinuteStr())<0) {
                    T.showShort(CXStoreAddPrizeActivity.this, "\u5f53\u524d\u7ed3\u675f\u65f6\u95f4\u5c0f\u4e8e\u73b0\u5728\u65f6\u95f4");
                } else if (title.trim().isEmpty()) {
                    T.showShort(CXStoreAddPrizeActivity.this, "\u8bf7\u8f93\u5165\u5206\u4eab\u6807\u9898\u4fe1\u606f");
                } else {
                    JSONObject jsObj = new JSONObject();
                    JSONArray arrayTemp = new JSONArray();
                    try {
                        // Zero for a new draw, otherwise the id being edited, so the same save
                        // call serves both cases.
                        jsObj.put("id", prizeId);
                        jsObj.put("title", title);
                        // The participant count and each prize number are sent as the typed text,
                        // not as parsed integers.
                        jsObj.put("number", num);
                        jsObj.put("started", startTime);
                        jsObj.put("ended", endTime);
                        jsObj.put("price", 0);
                        int level = 0;
                        if (mAddPrizeLl.getChildCount() > 0) {
                            for (int i = 0; i < mAddPrizeLl.getChildCount(); i++) {
                                View view = mAddPrizeLl.getChildAt(i);
                                TextView prizeTitleTv = (TextView) view.findViewById(R.id.goods_product_name_tv);
                                EditText prizeNumEdt = (EditText) view.findViewById(R.id.goods_product_num_tv);
                                TextView prizeTypeTv = (TextView) view.findViewById(R.id.goods_product_type_tv);
                                TextView prizeIdTv = (TextView) view.findViewById(R.id.goods_product_id_tv);
                                if (prizeNumEdt.getText().toString().trim().isEmpty()){
                                    T.showShort(CXStoreAddPrizeActivity.this,"\u8bf7\u8f93\u5165\u5546\u54c1\u6570\u91cf");
                                    return;
                                }else {
                                    // A blank level label stops the save before any request is
                                    // sent, because the return leaves the method from inside the
                                    // try block.
                                    if (prizeTypeTv.getText().toString().trim().isEmpty()){
                                        T.showShort(CXStoreAddPrizeActivity.this,"\u8bf7\u9009\u62e9\u5546\u54c1\u62bd\u5956\u7b49\u7ea7");
                                        return;
                                    }else {
                                        // map the prize label back to its level index
                                        String prizeMsg = prizeTypeTv.getText().toString().trim();
                                        if (prizeMsg.equals("\u4e00\u7b49\u5956")) {
                                            level = 0;
                                        } else if (prizeMsg.equals("\u4e8c\u7b49\u5956")) {
                                            level = 1;
                                        } else if (prizeMsg.equals("\u4e09\u7b49\u5956")) {
                                            level = 2;
                                        } else if (prizeMsg.equals("\u56db\u7b49\u5956")) {
                                            level = 3;
                                        }
                                    }
                                }
                                JSONObject prizeObj = new JSONObject();
                                // pid comes from the row's id field, which onActivityResult or
                                // handleReturnObj fills.
                                prizeObj.put("pid", prizeIdTv.getText().toString());
                                prizeObj.put("title", prizeTitleTv.getText().toString());
                                prizeObj.put("number", prizeNumEdt.getText().toString());
                                // level is the label's position in levels (first label 0 through
                                // fourth 3), the same numbering that handleReturnObj reads back.
                                prizeObj.put("level", level);
                                arrayTemp.put(prizeObj);
                            }
                            jsObj.put("prizes", arrayTemp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress dialog is shown just before posting; the save branch of
                    // handleReturnObj then finishes the activity.
                    MyUtils.showNewDialog(this,"\u6b63\u5728\u63d0\u4ea4\u6570\u636e\uff0c\u8bf7\u7a0d\u7b49...");
                    MyUtils.postToServer(this, jsObj, null, "/raffle/save");
                }
            }
        }

    }

    @Override
    public void onRefresh(Object obj) {
        // Only Message objects are handled: what 0 carries a Bundle with the API path and reply
        // body, and what 1 is ignored.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            switch (msg.what) {
                case 0:
                    handleReturnObj((Bundle) msg.obj);
                    break;
                case 1:
                    break;
            }

        }
    }

    /**
     * Dispatches by the apiName in the bundle; replies for any other path have no effect.
     */
    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/raffle/user/get")) {
            Gson gson = new Gson();
            final CXPrizeDetailsResult detailsResult = gson.fromJson(apiResult, CXPrizeDetailsResult.class);
            // Nothing is rebuilt when the reply has no data object.
            if (detailsResult.getData() != null) {
                CXPrizeDetailsResult.DataBean dataResult = detailsResult.getData();
                // All rows are added first, since each addPrizeView relabels every row by its
                // position; the loop below then sets each row's own level. In edit mode initData
                // adds no empty row first, so child i is prize i.
                for (int i = 0; i < dataResult.getPrizes().size(); i++) {
                    addPrizeView();
                }
                for (int i = 0; i < dataResult.getPrizes().size(); i++) {
                    // headIcon is final so that the bitmap callback below, which runs after
                    // loading, can reach this row's image view.
                    final ImageView headIcon = (ImageView) mAddPrizeLl.getChildAt(i).findViewById(R.id.add_head_iv);
                    TextView name = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_name_tv);
                    TextView num = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_num_tv);
                    TextView type = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_type_tv);
                    TextView prizeId = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_id_tv);
                    // The first load decodes a bitmap without disk caching and passes it, with the
                    // row's image view, to ImageUtils.getAutoImageXY.
                    Glide.with(this)
                            .load(dataResult.getPrizes().get(i).getImgurl())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ImageUtils.getAutoImageXY(CXStoreAddPrizeActivity.this, bitmap, headIcon);
                                }
                            });
                    // The second load puts the same image into the view with fit-center and
                    // cross-fade, caches it fully on disk, and shows moic_f while loading or on
                    // error.
                    Glide.with(this)
                            .load(dataResult.getPrizes().get(i).getImgurl())
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.moic_f)
                            .error(R.mipmap.moic_f)
                            .into(headIcon);
                    name.setText(dataResult.getPrizes().get(i).getTitle());
                    // Appending an empty string turns the numeric values into text.
                    num.setText(dataResult.getPrizes().get(i).getNumber() + "");
                    prizeId.setText(dataResult.getPrizes().get(i).getPid() + "");
                    // Reverse of the mapping in getAddPrizeInfo, and it replaces the positional
                    // label that ininClick set: levels 0, 1 and 2 get the first three labels, and
                    // any other value, including negatives, gets the fourth.
                    if (dataResult.getPrizes().get(i).getLevel() == 0) {
                        type.setText("\u4e00\u7b49\u5956");
                    } else if (dataResult.getPrizes().get(i).getLevel() == 1) {
                        type.setText("\u4e8c\u7b49\u5956");
                    } else if (dataResult.getPrizes().get(i).getLevel() == 2) {
                        type.setText("\u4e09\u7b49\u5956");
                    } else {
                        type.setText("\u56db\u7b49\u5956");
                    }

                }
                // The top-level fields are filled after the rows, from the same data object.
                mProductPeopleTv.setText(dataResult.getNumber()+"");
                mCouponStartTimeMsgTv.setText(dataResult.getStarted());
                mCouponEndTimeMsgTv.setText(dataResult.getEnded());
                mGroupProductContentTv.setText(dataResult.getTitle());
            }
        } else if (apiName.equals("/raffle/save")) {
            // Any save reply leads here and closes the screen; the reply body is not read.
            T.showShort(CXStoreAddPrizeActivity.this,"\u6dfb\u52a0\u62bd\u5956\u6210\u529f");
            finish();
        }
    }

    /**
     * Inflates one prize row, wires its delete area to delBtn, inserts it into both mAddPrizeLl
     * and itemIconShow, then rebinds all rows through ininClick.
     */
    private void addPrizeView() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_prize_add_head, null, false);
        deleteSpecRl = (RelativeLayout) view.findViewById(R.id.procut_delete_icon_rll);
        addMsgTv = (TextView) view.findViewById(R.id.add_msg_tv);
        // New rows start with a hidden delete area; the add button handler shows it for the rows
        // it creates.
        deleteSpecRl.setVisibility(View.GONE);
        deleteSpecRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delBtn(view);
            }
        });
        // insert right after the recorded item when it is known, otherwise append
        int iIndex = -1;
        for (int i = 0; i < itemIconShow.size(); i++) {
            if (itemIconShow.get(i) == mRecordView) {
                iIndex = i;
                break;
            }
        }
        if (iIndex >= 0) {
            iIndex += 1;
            itemIconShow.add(iIndex, deleteSpecRl);
            mAddPrizeLl.addView(view, iIndex);
        } else {
            itemIconShow.add(deleteSpecRl);
            mAddPrizeLl.addView(view);
        }
        // Once two or more rows exist, the first row's delete area is shown; delBtn hides it again
        // when only one row remains.
        if (mAddPrizeLl.getChildCount() > 1) {
            mAddPrizeLl.getChildAt(0).findViewById(R.id.procut_delete_icon_rll).setVisibility(View.VISIBLE);
        }
        // Rebinding after each insert keeps the captured indexes and level labels in step with the
        // new row positions.
        ininClick();
    }

    /**
     * For each row by position: attaches textWatcher to the quantity field, makes both the add
     * area and the name open the product list with mIndex set to that position, and sets the level
     * label to levels[i].
     */
    private void ininClick() {
        for (int i = 0; i < mAddPrizeLl.getChildCount(); i++) {
            RelativeLayout addSpecRl = (RelativeLayout) mAddPrizeLl.getChildAt(i).findViewById(R.id.procut_add_icon_rll);
            TextView name = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_name_tv);
            TextView type = (TextView) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_type_tv);
            EditText numEdt = (EditText) mAddPrizeLl.getChildAt(i).findViewById(R.id.goods_product_num_tv);
            numEdt.getText().toString();
            numEdt.addTextChangedListener(textWatcher);
            // Captured per pass; values from earlier passes are dropped because each pass sets new
            // click listeners on the add area and name, replacing the old ones.
            final int finalI = i;
            addSpecRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        mIndex = finalI;
                        CXStoreBargainModelListActivity.gotoActivity(CXStoreAddPrizeActivity.this);
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIndex = finalI;
                    CXStoreBargainModelListActivity.gotoActivity(CXStoreAddPrizeActivity.this);
                }
            });
            // Positional labelling: row 0 gets the first label and row 3 the fourth; levels has
            // four entries, matching the four-row limit of the add button.
            type.setText(levels[i]);
        }
    }

    /**
     * view is the clicked delete area; its position in itemIconShow, found by identity, is the
     * child index removed from mAddPrizeLl.
     */
    private void delBtn(View view) {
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
                mAddPrizeLl.removeViewAt(iIndex);
            }
            // With one row left, its delete area is hidden, so the last row cannot be deleted.
            if (mAddPrizeLl.getChildCount() < 2) {
                mAddPrizeLl.getChildAt(0).findViewById(R.id.procut_delete_icon_rll).setVisibility(View.GONE);
            }
            // Renumbers the remaining rows: deleting the middle of three rows moves the third to
            // index 1, so it gets the second level label and its clicks now set mIndex to 1.
            ininClick();
            return;
        }
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Opens a time picker in a drop-down popup below the header; textView receives the result, and
     * type 0 means the start field while 1 means the end field.
     */
    public void onUpPopTimer(TextView textView,int type) {
        View customView = View.inflate(this, R.layout.act_timer_dialog, null);
        // mFrameLayout must be set before initTimePicker, which passes it to the picker as its
        // decor view.
        mFrameLayout = (RelativeLayout) customView.findViewById(R.id.content);
        initTimePicker(textView,type);
        pvTime.show(customView, false);
        // The popup holds customView and is anchored to headRll; the picker's own buttons dismiss
        // both the popup and the picker.
        popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopDown)
                .setView(customView)
                .show(headRll);
    }

    /**
     * Builds a fresh picker on each call, bound to msgTime and type through the listeners it
     * creates.
     */
    private void initTimePicker(TextView msgTime,int type) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 12, 31);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Runs when returnData is called and formats the wheel selection into dataTime.
                dataTime = getTime(date);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final Button btSubmit = (Button) v.findViewById(R.id.negativeButton);
                        Button btCancel = (Button) v.findViewById(R.id.positiveButton);
                        btSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData must run before the text is set; otherwise the field
                                // would show the previously picked time.
                                pvTime.returnData();
                                msgTime.setText(dataTime+"");
                                pvTime.dismiss();
                                popWindow.dismiss();
                                // Picking a start time also resets the end field to the value of
                                // GetTimeFormat.getNewDayTimeDay(20).
                                if (type == 0){
                                    mCouponEndTimeMsgTv.setText(GetTimeFormat.getNewDayTimeDay(20));
                                }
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
                .setType(new boolean[]{false, true,true, true, true, false})
                .setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mFrameLayout)
                .setBackgroundId(0xFF0000)

                .setOutSideCancelable(false)
                .build();
        pvTime.setKeyBackCancelable(false);

    }

    /**
     * Formats to minute precision with the pattern yyyy-MM-dd HH:mm, which is what the time fields
     * show and what getAddPrizeInfo sends as started and ended.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11 with a "model" extra is handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data.hasExtra("model")) {
                    // The selected model supplies the product id, title and small image URL; the
                    // fields productId and productUrl keep the latest choice.
                    modelData = (StoreBargainModelResult.DataBean) data.getSerializableExtra("model");
                    this.productId = modelData.getProductid();
                    productUrl = modelData.getImgsmall();

                    // mIndex was set by the row click that opened the list, so the product fills
                    // that row's id, name and image.
                    TextView productId = (TextView) mAddPrizeLl.getChildAt(mIndex).findViewById(R.id.goods_product_id_tv);
                    TextView name = (TextView) mAddPrizeLl.getChildAt(mIndex).findViewById(R.id.goods_product_name_tv);
                    final ImageView headIcon = (ImageView) mAddPrizeLl.getChildAt(mIndex).findViewById(R.id.add_head_iv);

                    // The same two-step image load as in handleReturnObj: a bitmap for
                    // ImageUtils.getAutoImageXY, then a cached, fitted load into the view.
                    Glide.with(this)
                            .load(productUrl)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ImageUtils.getAutoImageXY(CXStoreAddPrizeActivity.this, bitmap, headIcon);
                                }
                            });
                    Glide.with(this)
                            .load(productUrl)
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.moic_f)
                            .error(R.mipmap.moic_f)
                            .into(headIcon);

                    productId.setText(modelData.getProductid() + "");
                    name.setText(modelData.getTitle());

                }
            }

        }
    }

    /**
     * The order defines the level numbers: indexes 0 to 3 are what getAddPrizeInfo sends and what
     * handleReturnObj maps back to a label.
     */
    private String[] levels = {"\u4e00\u7b49\u5956", "\u4e8c\u7b49\u5956", "\u4e09\u7b49\u5956", "\u56db\u7b49\u5956"};

    /**
     * Pass 0 to create a new draw, or an existing id to edit it.
     */
    public static void gotoActivity(Activity con, int prizeId) {
        Intent intent = new Intent(con, CXStoreAddPrizeActivity.class);
        intent.putExtra("prizeId", prizeId);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops reply delivery to this screen once it is destroyed.
        Utils.unRegisterUIHandler(this);
    }
}
