/*
 * Shows one merchant order on an Android screen and lets the merchant act on it. initViews reads
 * the order id and buyer uid from the intent, binds the views and posts an order-load request and
 * a user-load request. Order replies come back through onRefresh as a Bundle, and user replies
 * come through EventBus as a NetResult addressed to this activity. The order reply drives
 * everything shown: the four-step progress bar, delivery rows, buyer address, goods, amounts and
 * group-buy members, with a countdown ticked each second by a Timer and a main-thread Handler.
 * Buttons open other screens, a copy popup or a pickup-code dialog; onActivityResult applies
 * results under request codes 10, 11 and 12, and a confirmed pickup code closes the screen once
 * the server answers.
 */
package com.lorlano.smallstore.activity.analyze;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.CXStoreGroupOrderDetailAdapter;
import com.lorlano.smallstore.adapter.CXStoreOrderDetailAdapter;
import com.lorlano.smallstore.bean.AddressDto;
import com.lorlano.smallstore.bean.LoadProfileResult;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.bean.order.StoreOrderDetailsResult;
import com.lorlano.smallstore.bean.order.StoreOrderInfoData;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.AuditProgressView;
import com.lorlano.smallstore.view.CustomDialog;
import com.lorlano.smallstore.view.noscrollview.NoScrollListView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家订单详情
 **/
public class CXOrderDetailsActivity extends BaseActivity implements OnUIRefresh {
    /**
     * The four steps of the progress bar, in order. Each time an order state arrives,
     * progressStart sets all four of them together.
     */
    private AuditProgressView commitView, paymentView, shippingView, closureView;
    /**
     * expressLL and storeTypeLL are hidden or shown by order state in the load handler.
     * storeGroupLL is shown only when the order reply has a groups list.
     */
    LinearLayout expressLL, storeTypeLL, storeGroupLL;
    private TextView
            storeStartTv,//订单状态
            expressNameTv,//物流公司名称
            expressNumTv,//物流单号
            expressMsgTv,//物流信息

            userNameTv,//用户名
            userTellTv,//用户电话
            userAddressTv,//用户地址

            msgTv,//买家留言
            remarksTv,//商家备注

            totalIncomeTv,//总收入
            priveTv,//商品总金额

            orderNumTv,//订单号
            payTypeTv,//支付类型
            payTimerTv,//支付时间
            clbDiscountTv;//充值宝抵扣金额
    private RelativeLayout clbDiscountLL;//充值宝抵扣金额布局

    private TextView expressUpdataTv, updataTv, copyTv, storeTypeTv, freightTv;//订单状态栏上方按钮,运费


    private NoScrollListView noScrollListView;
    private CXStoreOrderDetailAdapter adapter;
    /**
     * The adapter's backing list. Each load reply clears it and refills it in place, so the
     * adapter keeps the same list instance.
     */
    private List<StoreOrderDetailsResult.DataBean.BuyInforsBean> goodsList;//订单商品集合

    /**
     * The group adapter's backing list. It is refilled in place on each load reply that carries
     * groups, in the same way as goodsList.
     */
    private List<StoreOrderDetailsResult.DataBean.GroupsBean> groupsList;//团购信息集合

    /**
     * buyId comes from the intent and is sent as "buyid". copyInfo and copyOrder are rebuilt each
     * time showCopyDialog runs and are read later by that popup's click listeners.
     */
    private String buyId, address, name, tell, copyInfo, copyOrder;
    private View updataLine, _msgLine, _remarksLine;
    private RelativeLayout msgRll, remarksRll;
    /**
     * Filled from the /user/load reply in the two-argument handleReturnObj.
     */
    private User buyerInfo;
    /**
     * Built by setInfoData from each load reply, so it stays null until the first reply. It is
     * passed to the delivery and address-editor screens, and its buyid is used by the pickup-code
     * request.
     */
    private AddressDto addressDto;
    /**
     * Built together with addressDto in setInfoData. showCopyDialog reads every field of it, so
     * the copy popup needs a load reply first.
     */
    private StoreOrderInfoData orderInfo;//用于分享发货信息

    /**
     * Compared with the size of groupsList to decide whether an invite footer row is added.
     */
    private int totalNumber = 0;//团购信息，总共团员多少
    /**
     * A value above 0 starts the countdown timer and shows "还差N人". A value of 0 or less shows
     * "团购成功".
     */
    private int leftNumber;//团购信息，还差多少成团（为0则成团）
    private NoScrollListView groupListView;
    /**
     * Created in initData with leftNumber as it is at that moment. This class does not pass later
     * values of the field to the adapter.
     */
    private CXStoreGroupOrderDetailAdapter groupAdapter;
    /**
     * Replaced on each load reply that has groups, with the previous timer cancelled first.
     * onDestroy also cancels it.
     */
    private Timer groupTimer;//团购倒计时定时器

    /**
     * Reassigned every time the pickup dialog opens. The dialog's confirm listener reads the
     * current instance.
     */
    private EditText codeEdt;//取货码
    /**
     * The data of the latest load reply. The countdown handler reads it and also advances its
     * currenttime in place on every tick.
     */
    private StoreOrderDetailsResult.DataBean dataResult;

    /**
     * Read from the "uId" extra, or 0 if that extra is missing, and sent as "uid" to /user/load.
     */
    private int Uid;//用户Uid
    private Button
            remarksBtn,//添加备注
            lookBtn,//购买记录
            contactBtn,//联系买家
            copyBtn,//复制订单
            deliverBtn,//去配送
            sureBtn;//确认订单完成

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_order_details);
    }
    @Override
    protected void initViews() {

        Intent intent = getIntent();
        if (intent != null) {
            buyId = getIntent().getStringExtra("buyId");
            Uid = getIntent().getIntExtra("uId", 0);
        }
        Utils.registerUIHandler(this);
        storeStartTv = (TextView) findViewById(R.id.store_start_tv);
        commitView = (AuditProgressView) findViewById(R.id.commit_view);//提交订单
        paymentView = (AuditProgressView) findViewById(R.id.payment_view);//买家付款
        shippingView = (AuditProgressView) findViewById(R.id.shipping_view);//商家发货
        closureView = (AuditProgressView) findViewById(R.id.closure_view);//确认

        expressLL = (LinearLayout) findViewById(R.id.store_express_ll);
        expressNameTv = (TextView) findViewById(R.id.express_name_tv);
        expressNumTv = (TextView) findViewById(R.id.express_number_tv);
        expressUpdataTv = (TextView) findViewById(R.id.express_updata_tv);
        expressMsgTv = (TextView) findViewById(R.id.express_msg_tv);

        userNameTv = (TextView) findViewById(R.id.name_tv);
        userTellTv = (TextView) findViewById(R.id.dianhua_tv);
        userAddressTv = (TextView) findViewById(R.id.address_tv);

        updataLine = findViewById(R.id.ar_updata_line);
        copyTv = (TextView) findViewById(R.id.copy_tv);
        updataTv = (TextView) findViewById(R.id.ar_updata_tv);

        _msgLine = findViewById(R.id._msg_line);
        msgRll = (RelativeLayout) findViewById(R.id._msg_ll);
        msgTv = (TextView) findViewById(R.id._msg_tv);
        _remarksLine = findViewById(R.id._remarks_line);
        remarksRll = (RelativeLayout) findViewById(R.id._remarks_ll);
        remarksTv = (TextView) findViewById(R.id._remarks_tv);

        remarksBtn = (Button) findViewById(R.id._remarks_btn);
        lookBtn = (Button) findViewById(R.id._look_btn);
        contactBtn = (Button) findViewById(R.id._contact_btn);

        noScrollListView = (NoScrollListView) findViewById(R.id.listview);
        priveTv = (TextView) findViewById(R.id.goods_price_tv_1);
        freightTv = (TextView) findViewById(R.id.freight_tv);
        clbDiscountLL = (RelativeLayout) findViewById(R.id.clb_discount_ll);
        clbDiscountTv = (TextView) findViewById(R.id.clb_discount_tv);
        totalIncomeTv = (TextView) findViewById(R.id.total_income_tv);
        storeTypeLL = (LinearLayout) findViewById(R.id.store_type_ll);
        storeTypeTv = (TextView) findViewById(R.id.store_type_tv);

        orderNumTv = (TextView) findViewById(R.id.order_num_tv);
        payTypeTv = (TextView) findViewById(R.id.pay_type_tv);
        payTimerTv = (TextView) findViewById(R.id.pay_time_tv);

        storeGroupLL = (LinearLayout) findViewById(R.id.store_group_ll);
        groupListView = (NoScrollListView) findViewById(R.id.group_List);

        copyBtn = (Button) findViewById(R.id.copy_btn);
        deliverBtn = (Button) findViewById(R.id.deliver_btn);
        sureBtn = (Button) findViewById(R.id.sure_btn);

        // The requests are sent last, after every view field is bound, because their replies write
        // to those views.
        getOrdersDetails();
        getUserInfo();
    }
    @Override
    protected void onPause() {
        super.onPause();
        isLoading = true;
    }
    @Override
    protected void initData() {
        // Only the last step gets end-of-flow icons. The other three progress views keep their own
        // icons.
        closureView.setDrawIconGray(R.mipmap.audit_uncomplete_end);
        closureView.setDrawIconBright(R.mipmap.audit_complete_end);
        goodsList = new ArrayList<>();
        adapter = new CXStoreOrderDetailAdapter(getApplicationContext(), goodsList);
        noScrollListView.setAdapter(adapter);
        noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        groupsList = new ArrayList<>();
        groupAdapter = new CXStoreGroupOrderDetailAdapter(this, groupsList, leftNumber);
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Every progress view is told it is one of 4 steps.
     */
    private static final int count = 4;

    /**
     * Maps an order state to the status label and the completed steps. State 0 completes only the
     * submit step, 1 adds payment, and 2 adds shipping. Any other value, for example 3, 4 or 6,
     * completes all four steps and is labelled 已完成; for 4 and 6 the load handler then relabels it
     * 已退款.
     */
    private void progressStart(int start) {
        if (start == 0) {
            storeStartTv.setText("待付款");//订单状态
            createView(commitView, count, true, true, true, false, "提交订单");
            createView(paymentView, count, false, false, false, false, "买家付款");
            createView(shippingView, count, false, false, false, false, "商家配送");
            createView(closureView, count, false, false, false, true, "确认完成");
        } else if (start == 1) {
            storeStartTv.setText("待发货");//订单状态
            createView(commitView, count, true, true, true, false, "提交订单");
            createView(paymentView, count, true, true, false, false, "买家付款");
            createView(shippingView, count, false, false, false, false, "商家配送");
            createView(closureView, count, false, false, false, true, "确认完成");
        } else if (start == 2) {
            storeStartTv.setText("已发货");//订单状态
            createView(commitView, count, true, true, true, false, "提交订单");
            createView(paymentView, count, true, true, false, false, "买家付款");
            createView(shippingView, count, true, true, false, false, "商家配送");
            createView(closureView, count, false, false, false, true, "确认完成");
        } else {
            storeStartTv.setText("已完成");//订单状态
            createView(commitView, count, true, true, true, false, "提交订单");
            createView(paymentView, count, true, true, false, false, "买家付款");
            createView(shippingView, count, true, true, false, false, "商家配送");
            createView(closureView, count, true, true, false, true, "确认完成");
        }
    }

    /**
     * Applies the six step settings to the given view and returns that same view. The callers here
     * ignore the return value.
     */
    public AuditProgressView createView(AuditProgressView v, int stepCount, boolean isCurrentComplete, boolean isNextComplete, boolean isFirstStep, boolean isLastStep, String text) {
        //创建自定义的审核进度条
        v.setStepCount(stepCount);//审核的步骤
        v.setIsCurrentComplete(isCurrentComplete);//是否已完成
        v.setIsNextComplete(isNextComplete);//下一步是否已完成
        v.setIsFirstStep(isFirstStep);//是否第一步
        v.setIsLastStep(isLastStep);//是否最后一步
        v.setText(text);//文本
        return v;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is the same view as expressUpdataTv, looked up again by id.
        findViewById(R.id.express_updata_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDeliverActivity.gotoActivity(CXOrderDetailsActivity.this, 0, addressDto);
            }
        });
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 copies or shares only the buyer's name, phone and address. Type 2, from
                // copyBtn, also includes the order lines.
                showCopyDialog(1);
            }
        });

        updataTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXStoreAddressEditorActivity.gotoActivity(CXOrderDetailsActivity.this, addressDto);
            }
        });
        remarksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CXStoreRemarksActivity.gotoActivity(CXOrderDetailsActivity.this, buyId);//添加或者修改备注
            }
        });
        lookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购买记录==团购记录
            }
        });
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //联系买家
            }
        });
        deliverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDeliverActivity.gotoActivity(CXOrderDetailsActivity.this, 1, addressDto);
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyDialog(2);
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure button is made visible only in the shipped state, or when a rebate
                // record has state 1.
                showPickupCodeDialog();
            }
        });
    }

    /**
     * Fills a full-screen popup from orderInfo. Type 1 shows only the address block and uses
     * copyInfo; any other type shows both blocks and uses copyOrder. orderInfo must already be set
     * by a load reply, because every field of it is read here.
     */
    void showCopyDialog(final int type) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dia_store_copy_nor, null);//订单商品信息复制

        if (type == 1) {
            inflate.findViewById(R.id.address_ll).setVisibility(View.VISIBLE);//买家信息
            inflate.findViewById(R.id.order_ll).setVisibility(View.GONE);//订单信息
        } else {
            inflate.findViewById(R.id.address_ll).setVisibility(View.VISIBLE);//买家信息
            inflate.findViewById(R.id.order_ll).setVisibility(View.VISIBLE);//订单信息
        }
        TextView copyNameTv = (TextView) inflate.findViewById(R.id.copy_name_tv);//买家姓名和电话
        TextView copyAddressTv = (TextView) inflate.findViewById(R.id.copy_address_tv);//买家地址

        TextView copyNumTv = (TextView) inflate.findViewById(R.id.copy_order_num_tv);//订单号
        TextView copyTimerTv = (TextView) inflate.findViewById(R.id.copy_order_time_tv);//下单时间
        TextView copyProductTv = (TextView) inflate.findViewById(R.id.copy_order_product_tv);//商品信息---商品标题
        TextView copyGoodsPriceTv = (TextView) inflate.findViewById(R.id.copy_goods_price_tv);//商品金额
        TextView copyFreightTv = (TextView) inflate.findViewById(R.id.copy_freight_price_tv);//运费
        TextView copyPriceTv = (TextView) inflate.findViewById(R.id.copy_price_tv);//订单金额

        LinearLayout copyLL = (LinearLayout) inflate.findViewById(R.id.wechat);//复制到剪切板功能
        LinearLayout friendLL = (LinearLayout) inflate.findViewById(R.id.friend);//分享功能

        // 设置PopupWindow的View
        copyNameTv.setText(orderInfo.getName() + "  " + orderInfo.getTelephone());
        copyAddressTv.setText(orderInfo.getAddress());

        copyNumTv.setText("订单编号：" + orderInfo.getBuyid());
        copyTimerTv.setText("下单时间：" + orderInfo.getOrderTime());
        copyProductTv.setText("商品信息：" + orderInfo.getProduct());
        copyGoodsPriceTv.setText("商品金额：￥" + orderInfo.getGoodsprice());
        copyFreightTv.setText("运费：￥" + orderInfo.getFreight());
        copyPriceTv.setText("订单金额：￥" + orderInfo.getPrice());

        // With name N, phone P and address A, copyInfo becomes "N  P\nA". The two spaces come from
        // the line above.
        copyInfo = copyNameTv.getText().toString() + "\n" + copyAddressTv.getText().toString();
        // Built from the displayed texts, so the labels such as "订单编号：" and "￥" are part of the
        // copied text. It starts with a newline, then copyInfo, then six order lines.
        copyOrder = "\n" + copyInfo + "\n" + copyNumTv.getText().toString() + "\n" + copyTimerTv.getText().toString() + "\n" + copyProductTv.getText().toString()
                + "\n" + copyGoodsPriceTv.getText().toString() + "\n" + copyFreightTv.getText().toString() + "\n" + copyPriceTv.getText().toString();

        copyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData;
                // The type is captured when the popup is built, so each popup copies its own
                // variant of the text.
                if (type == 1) {
                    clipData = ClipData.newPlainText("Label",//此处Label是标记，是你为复制到内存的文本内容设置的一个标记，
                            copyInfo);
                } else {
                    clipData = ClipData.newPlainText("Label",//此处Label是标记，是你为复制到内存的文本内容设置的一个标记，
                            copyOrder);
                }
                cmb.setPrimaryClip(clipData);
                T.showShort(CXOrderDetailsActivity.this, "已经复制到剪贴板");
            }
        });
        friendLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    handleShare(copyInfo);
                } else {
                    handleShare(copyOrder);
                }
            }
        });

        // The popup is MATCH_PARENT in both directions, so it covers the screen. A tap on the root
        // view dismisses it, while taps on the copy and share rows are handled by their own
        // listeners and leave it open.
        final PopupWindow popWin = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//创建PopupWindow实例
        popWin.setFocusable(true);// 取得焦点
        popWin.setTouchable(true);

        popWin.setOutsideTouchable(true);// 点击外部消失

        inflate.setOnClickListener(new View.OnClickListener() {// 点击popupwindow外让其消失
            @Override
            public void onClick(View v) {
                popWin.dismiss();

            }
        });

        popWin.showAsDropDown(inflate);// 设置layout在PopupWindow中显示的位置
    }

    //填写取货码
    void showPickupCodeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dia_recharge_nor, null);//打开填写取件码弹窗
        codeEdt = (EditText) view.findViewById(R.id.message);
        codeEdt.setHint("请输入取件码...");
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("请输入客户取件码");
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        codeEdt.getText().toString();
                        if(TextUtils.isEmpty(codeEdt.getText().toString())){
                            T.showShort(CXOrderDetailsActivity.this, "请输入取件码");
                        }else{
                             // updataDeliverInfo checks for an empty code a second time, so it
                             // also works for any other caller.
                             updataDeliverInfo(codeEdt.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
         builder.createView(view).show();
    }

    //订单信息接口
    private void getOrdersDetails() {
        final JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("buyid", buyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/buy/load");
    }
    /**
     * Posts {"uid": Uid} and passes this activity as the callback target. Its reply is handled by
     * the two-argument handleReturnObj through onMessage.
     */
    private void getUserInfo() {
        final JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid", Uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/user/load", this);
    }
    //物流信息更改
    private void updataDeliverInfo(String code) {
        if (TextUtils.isEmpty(code)) {
            T.showShort(CXOrderDetailsActivity.this, "请输入取件码");
        } else {
            final JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("buyid", addressDto.getBuyid());
                jsObj.put("state", 5);
                jsObj.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isSure = true;
            MyUtils.postToServer(this, jsObj, null, "/company/buy/state");
        }
    }
    /**
     * True only while a pickup-code state request is waiting for its answer.
     */
    private boolean isSure = false;
    /**
     * Set by onPause and never cleared, so only load replies that arrive before the first pause
     * add the invite footer.
     */
    boolean isLoading = false;

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            switch (msg.what) {
                // Only what == 0 carries an API result. what 1 is a refused or failed request: a
                // pickup code waiting for its answer is then no longer pending.
                case 0://接口请求
                    Bundle b = (Bundle) msg.obj;
                    handleReturnObj(b);
                    break;
                case 1:
                    isSure = false;
                    break;
            }
        }
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");//返回值
        if (apiName.equals("/company/buy/load")) {
            //订单详情
            Gson gson = new Gson();
            StoreOrderDetailsResult result = gson.fromJson(apiResult, StoreOrderDetailsResult.class);
            if (result.getData() != null) {
                //设置订单状态
                dataResult = result.getData();
                // A rebate record takes priority over the order state for the progress bar. For
                // example, order state 3 with a rebate record in state 0 shows step 1, 待发货.
                if (dataResult.getRebateRecordBean() != null) {
                    if (dataResult.getRebateRecordBean().getState() == 1) {
                        progressStart(2);//已发货
                    } else
                        progressStart(1);
                } else
                    progressStart(dataResult.getState());//配送状态//整个流程
                creatStart = dataResult.getState();
                totalNumber = dataResult.getTotalNumber();//团员数
                leftNumber = dataResult.getLeftNumber();//还差多数成团
                // Runs before the view updates, so addressDto and orderInfo already match this
                // reply when any button uses them.
                setInfoData(dataResult);
                // States 0 and 1 allow editing the address and delivering. All other states show
                // the copy link and fix the delivery details.
                if (dataResult.getState() == 0 || dataResult.getState() == 1) {//待付款或者待发货
                    expressLL.setVisibility(View.GONE);
                    storeTypeLL.setVisibility(View.GONE);
                    updataLine.setVisibility(View.VISIBLE);
                    updataTv.setVisibility(View.VISIBLE);
                    deliverBtn.setVisibility(View.VISIBLE);
                } else {
                    copyTv.setVisibility(View.VISIBLE);
                    if (dataResult.getState() == 2) {//已发货
                        sureBtn.setVisibility(View.VISIBLE);
                    } else
                        sureBtn.setVisibility(View.GONE);
                    if (dataResult.getState() == 3) {//已完成
                        expressMsgTv.setVisibility(View.GONE);
                        expressUpdataTv.setVisibility(View.GONE);//发货按钮消失了
                    } else if (dataResult.getState() == 6 || dataResult.getState() == 4) {//已退款
                        storeStartTv.setText("已退款");
                        expressUpdataTv.setVisibility(View.GONE);//发货按钮消失了
                    }
                    // After the state-specific changes, every state other than 0 and 1 shows the
                    // express row and hides the deliver and edit controls. Shiptype 0 then hides
                    // the express row again.
                    expressLL.setVisibility(View.VISIBLE);
                    deliverBtn.setVisibility(View.GONE);
                    updataLine.setVisibility(View.GONE);
                    updataTv.setVisibility(View.GONE);
                    if (dataResult.getShiptype() == 0) {//不需要配送
                        expressLL.setVisibility(View.GONE);
                        storeTypeTv.setText("自提");
                        deliverBtn.setVisibility(View.GONE);
                    } else {
                        if (dataResult.getOddNumbers() != null) {
                            expressNameTv.setText("" + dataResult.getExpress());//物流公司
                            expressNumTv.setText("" + dataResult.getOddNumbers());//物流单号
                            storeTypeTv.setText("" + dataResult.getExpress());//配送类型-1需物流配送

                            expressMsgTv.setVisibility(View.VISIBLE);//物流动态显示
                            // The express message text is set only for states 3 and 6. In other
                            // states it keeps whatever text the layout gives it.
                            if (dataResult.getState() == 3 || dataResult.getState() == 6)
                                expressMsgTv.setText("用户已收货");//物流动态
                        } else {
                            //不填写物流单号默认配送,不显示物流公司
                            expressNameTv.setText("配送");
                            storeTypeTv.setText("配送");//配送类型-1不需要物流配送
                            expressNumTv.setVisibility(View.GONE);
                            expressMsgTv.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs after the state branch and overrides it when a rebate record exists. For
                // example, order state 0 with rebate state 1 first shows deliverBtn, and this
                // block hides it again and shows sureBtn instead. The shiptype handling below
                // repeats the logic of the state branch.
                if (dataResult.getRebateRecordBean()!=null){
                    if (dataResult.getRebateRecordBean().getState()==1){//已发货
                        sureBtn.setVisibility(View.VISIBLE);
                    }else
                        sureBtn.setVisibility(View.GONE);
                    expressLL.setVisibility(View.GONE);//物流动态隐藏
                    deliverBtn.setVisibility(View.GONE);
                    updataLine.setVisibility(View.GONE);
                    updataTv.setVisibility(View.GONE);
                    storeTypeLL.setVisibility(View.VISIBLE);
                    if (dataResult.getShiptype() == 0) {//不需要配送
                        expressLL.setVisibility(View.GONE);
                        storeTypeTv.setText("自提");
                        deliverBtn.setVisibility(View.GONE);
                    } else {
                        if (dataResult.getOddNumbers() != null) {
                            expressNameTv.setText("" + dataResult.getExpress());//物流公司
                            expressNumTv.setText("" + dataResult.getOddNumbers());//物流单号
                            storeTypeTv.setText("" + dataResult.getExpress());//配送类型-1需物流配送

                            expressMsgTv.setVisibility(View.VISIBLE);//物流动态显示
                            if (dataResult.getState() == 3 || dataResult.getState() == 6)
                                expressMsgTv.setText("用户已收货");//物流动态
                        } else {
                            //不填写物流单号默认配送,不显示物流公司
                            expressNameTv.setText("配送");
                            storeTypeTv.setText("配送");//配送类型-1不需要物流配送
                            expressNumTv.setVisibility(View.GONE);
                            expressMsgTv.setVisibility(View.GONE);
                        }
                    }
                }
                // getAddress is dereferenced without a null check, so every load reply with data
                // must include an address.
                name = dataResult.getAddress().getName();
                tell = dataResult.getAddress().getTelephone();
                address = dataResult.getAddress().getAddress();
                userNameTv.setText(name);
                userTellTv.setText(tell);
                userAddressTv.setText("收货地址：" + address);
                // A null message hides the divider, the row and the text. A non-null message shows
                // the divider and sets the text, and the row keeps its layout visibility.
                if (dataResult.getMessage() != null) {//买家留言
                    _msgLine.setVisibility(View.VISIBLE);//是否为空
                    msgTv.setText(dataResult.getMessage());//买家留言
                } else {
                    _msgLine.setVisibility(View.GONE);//是否为空
                    msgRll.setVisibility(View.GONE);//是否为空
                    msgTv.setVisibility(View.GONE);//买家留言
                }

                // The button label tells whether a remark already exists. onActivityResult sets
                // the same label after a remark comes back under request code 12.
                if (dataResult.getRemarks() != null) {//商家备注
                    _remarksLine.setVisibility(View.VISIBLE);//是否为空
                    remarksTv.setText(dataResult.getRemarks());//商家备注
                    remarksBtn.setText("修改备注");
                } else {
                    _remarksLine.setVisibility(View.GONE);
                    remarksRll.setVisibility(View.GONE);//是否为空
                    remarksBtn.setText("添加备注");//商家备注
                }
                // setInfoData has already called size on getBuyInfors, so that list is non-null by
                // the time it is added here.
                goodsList.clear();
                goodsList.addAll(dataResult.getBuyInfors());
                adapter.notifyDataSetChanged();
                // Both the goods total here and the total income below show paycount.
                priveTv.setText("￥" + dataResult.getPaycount());//用于展开详情界面的总金额
                freightTv.setText("￥" + dataResult.getFreight());//运费
                // Compared with exactly 0.0f, so any nonzero deduction, including a tiny one,
                // shows the row.
                if (dataResult.getChonglebao() == 0.0f){
                    clbDiscountLL.setVisibility(View.GONE);//充值宝抵扣金额
                }else {
                    clbDiscountLL.setVisibility(View.VISIBLE);//充值宝抵扣金额
                    clbDiscountTv.setText("￥" + dataResult.getChonglebao());//充值宝抵扣金额
                }
                totalIncomeTv.setText("￥" + dataResult.getPaycount());//总收入

                orderNumTv.setText(dataResult.getBuyid());//订单号
                payTypeTv.setText(dataResult.getPaytype());//支付类型
                payTimerTv.setText(dataResult.getBuytime());//支付时间

                //判断团购信息是否存在
                if (dataResult.getGroups() != null) {
                    storeGroupLL.setVisibility(View.VISIBLE);
                    //团员信息
                    groupsList.clear();
                    groupsList.addAll(dataResult.getGroups());
                    groupAdapter.notifyDataSetChanged();
                    //还差多少人成团和剩余时间
                    if (groupTimer != null) {
                        groupTimer.cancel();
                    }
                    groupTimer = new Timer();
                    // First tick after one second, then every second. Each tick goes through
                    // handler, so the countdown views are updated on the main thread. A complete
                    // group has no countdown.
                    if (leftNumber > 0) {
                        groupTimer.schedule(new RequestTimerTask(), 1000, 1000);
                    }

                    // For example, leftNumber 2 shows "还差2人，剩余：" and the countdown text fills in
                    // on each tick. A complete group also hides the countdown view.
                    if (leftNumber > 0) {
                        ((TextView) findViewById(R.id.group_leftNumber_tv)).setText("还差" + leftNumber + "人，剩余：");
                    } else {
                        ((TextView) findViewById(R.id.group_leftNumber_tv)).setText("团购成功");
                        findViewById(R.id.group_data_tv).setVisibility(View.GONE);
                    }
                    // For example, totalNumber 3 with 2 members in groupsList adds one invite row
                    // as a footer, but only if no pause has happened yet.
                    if (groupsList.size() < totalNumber) {
                        if (!isLoading) {
                            View view = LayoutInflater.from(this).inflate(R.layout.item_group_order_de, null);
                            view.findViewById(R.id.group_suc_ll).setVisibility(View.GONE);//成团成功
                            view.findViewById(R.id.group_fail).setVisibility(View.VISIBLE);//邀请好友
                            //邀请好友
                            view.findViewById(R.id.group_share_btn).setOnClickListener(new View.OnClickListener() {//分享
                                @Override
                                public void onClick(View v) {
                                    ShareContentBean shareContentData = new ShareContentBean();
                                    shareContentData.setShareTitle(dataResult.getTitle() + " ");
                                    shareContentData.setShareContent(dataResult.getShareintro() + " ");
                                    shareContentData.setSharePicUrl(dataResult.getShareimg());
                                    shareContentData.setShareUrl(dataResult.getShareurl());
                                    // getRecord and its getOpenShare are dereferenced when the
                                    // button is tapped, so both must be present in the reply that
                                    // built this footer.
                                    shareContentData.setShareQr(dataResult.getRecord().getShareqr());//需要生成二维码左下角小程序码
                                    shareContentData.setOriginalId(dataResult.getRecord().getOpenShare().getOriginalid());
                                    shareContentData.setShareWechatUrl(dataResult.getRecord().getOpenShare().getPath());
                                    ShareUtilsActivity.gotoActivity(CXOrderDetailsActivity.this, shareContentData, 1);
                                }
                            });
                            groupListView.addFooterView(view);
                        }
                    }

                } else
                    storeGroupLL.setVisibility(View.GONE);
            }
        } else if (apiName.equals("/company/buy/state")) {
            // isSure is set only by updataDeliverInfo and cleared when that request is refused.
            // The activity closes only after a pickup-code confirmation, not on other state
            // responses.
            if (isSure) {
                T.showShort(CXOrderDetailsActivity.this, "订单完成");
                finish();
            }

        }
    }

    /**
     * Set from the state of each load reply.
     */
    private int creatStart = 0; //订单状态
    //接收网络回调信息
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetResult event) {
        if (event.obj.equals(this)) {
            handleReturnObj(event.apiString, event.resultString);
        }
    }
    /**
     * Handles only /user/load replies. It copies five profile fields into a new User, with the uid
     * narrowed to int, and getData must be non-null whenever the parsed result is.
     */
    void handleReturnObj(String apiName, String apiResult) {
        if (apiName.equals("/user/load")) {
            //拿到个人信息获取相关信息
            Gson gson = new Gson();
            LoadProfileResult listResult = gson.fromJson(apiResult, LoadProfileResult.class);
            if (listResult != null) {
                buyerInfo = new User();
                buyerInfo.setUid((int) listResult.getData().getUid());
                buyerInfo.setAvatar(listResult.getData().getAvatar());
                buyerInfo.setNickname(listResult.getData().getNickname());
                buyerInfo.setRole(listResult.getData().getRole());
                buyerInfo.setMemlv(listResult.getData().getMemlv());
            }
        }
    }

    /**
     * Creates new objects on every load reply rather than updating the old ones. The product title
     * and goods price come only from the first goods item. With three items, the copy text names
     * only the first one, while the order amount is the whole paycount. With no items, those two
     * fields stay unset.
     */
    private void setInfoData(StoreOrderDetailsResult.DataBean dataResult) {
        addressDto = new AddressDto();
        orderInfo = new StoreOrderInfoData();

        addressDto.setBuyid(dataResult.getBuyid());//订单Id
        addressDto.setName(dataResult.getAddress().getName());//用户
        addressDto.setTelephone(dataResult.getAddress().getTelephone());//电话
        addressDto.setAddress(dataResult.getAddress().getAddress());//地址

        orderInfo.setBuyid(dataResult.getBuyid());//订单Id
        orderInfo.setName(dataResult.getAddress().getName());//用户
        orderInfo.setTelephone(dataResult.getAddress().getTelephone());//电话
        orderInfo.setAddress(dataResult.getAddress().getAddress());//地址
        orderInfo.setOrderTime(dataResult.getBuytime());//下单时间
        if (dataResult.getBuyInfors().size() > 0) {
            orderInfo.setProduct(dataResult.getBuyInfors().get(0).getProduct());//商品信息-标题
            orderInfo.setGoodsprice(dataResult.getBuyInfors().get(0).getPrice());//商品金额
        }
        orderInfo.setFreight(dataResult.getFreight());//运费
        orderInfo.setPrice(dataResult.getPaycount());//订单总金额
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                deliverBtn.setVisibility(View.GONE);
                progressStart(2);
                updataTv.setVisibility(View.GONE);
                updataLine.setVisibility(View.GONE);
                //配送成功刷新数据
                getOrdersDetails();
            } else if (requestCode == 11) {//修改收货信息
                if (data.hasExtra("AddressDto")) {
                    AddressDto mAddressDto = (AddressDto) data.getSerializableExtra("AddressDto");
                    userNameTv.setText(mAddressDto.getName());
                    userTellTv.setText(mAddressDto.getTelephone());
                    userAddressTv.setText(mAddressDto.getAddress());
                }
            } else if (requestCode == 12) {
                String remarks = data.getStringExtra("remarks");
                remarksRll.setVisibility(View.VISIBLE);
                _remarksLine.setVisibility(View.VISIBLE);
                remarksTv.setText(remarks);
                remarksBtn.setText("修改备注");//商家备注
            }
        }
    }

    //分享信息
    void handleShare(String shareContent) {
    }

    /**
     * The "buyId" and "uId" extras are the keys that initViews reads.
     */
    public static void gotoActivity(Activity con, String buyId, int uId) {
        Intent intent = new Intent(con, CXOrderDetailsActivity.class);
        intent.putExtra("buyId", buyId);
        intent.putExtra("uId", uId);
        con.startActivity(intent);
    }

    /**
     * Returns the given "yyyy-MM-dd HH:mm:ss" time one second later, so ...23:59:59 rolls over to
     * the next day at 00:00:00. If parsing fails, diff stays 0 and the result is epoch 0 formatted
     * in the device time zone.
     */
    String timeOdd(String dateNow) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            Date d2 = df.parse(dateNow);
            diff = d2.getTime() + 1000;
        } catch (Exception e) {
        }
        Date dt = new Date(diff);
        String sDateTime = df.format(dt);
        return sDateTime;
    }

    /**
     * Splits the milliseconds into days, hours, minutes and seconds. For example, 90061000 becomes
     * 1 day with 3661000 left, then 1 hour, 1 minute and 1 second, giving "1天01时01分01秒". Days
     * appear only when above 0, hours, minutes and seconds appear for any non-negative input, and
     * milliseconds are dropped.
     */
    public String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour >= 0) {
            sb.append(checkDateNum(hour) + "时");
        }
        if (minute >= 0) {
            sb.append(checkDateNum(minute) + "分");
        }
        if (second >= 0) {
            sb.append(checkDateNum(second) + "秒");
        }
        if (milliSecond > 0) {
        }

        return sb.toString();
    }


    /**
     * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12".
     */
    String checkDateNum(long ss) {
        String ssd = "" + ss;
        if (ss < 10) {
            ssd = "0" + ssd;
        }
        return ssd;
    }

    /**
     * Returns end minus now in milliseconds. For example, an end of 12:00:10 and a now of 12:00:00
     * give 10000. If either string fails to parse, the result is 0.
     */
    long countTotalTime(String dateEnd, String dateNow) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            Date d1 = df.parse(dateEnd);
            Date d2 = df.parse(dateNow);
            diff = d1.getTime() - d2.getTime();

        } catch (Exception e) {
        }
        return diff;
    }

    /**
     * Created while the activity is constructed on the main thread, so tick messages from the
     * Timer thread are handled on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick first advances the stored current time by one second, while at
                    // least a second remains, and then recomputes what is left. For example, a
                    // current time of 12:00:00 and an end of 12:00:05 become 12:00:01 with 4000 ms
                    // left, shown as "00时00分04秒". Once 1000 ms or less remains, the label changes
                    // to 退款中 and the countdown text is hidden.
                    if (dataResult.getCurrenttime() != null && dataResult.getEndtime() != null) {
                        long time = countTotalTime(dataResult.getEndtime(), dataResult.getCurrenttime());
                        if (time >= 1000){
                            dataResult.setCurrenttime(timeOdd(dataResult.getCurrenttime()));
                        }
                        long cuTime = countTotalTime(dataResult.getEndtime(), dataResult.getCurrenttime());
                        if (cuTime > 1000) {
                            ((TextView) findViewById(R.id.group_data_tv)).setText(formatTime(cuTime));
                        } else {
                            ((TextView) findViewById(R.id.group_leftNumber_tv)).setText("退款中");
                            findViewById(R.id.group_data_tv).setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 定时器每秒发送消息，刷新团购剩余时间
     */
    class RequestTimerTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupTimer != null) {
            groupTimer.cancel();
        }
        Utils.unRegisterUIHandler(this);
    }
}
