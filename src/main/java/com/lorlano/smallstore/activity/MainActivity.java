/*
 * Store-owner home screen: initData requests the order list, the income figure and the latest app
 * version, and onResume reloads the user and company records, all through MyUtils.postNewServer
 * with this activity as the requester. Replies arrive as NetResult events on EventBus while the
 * screen is started, and handleReturnObj routes them by API path into views and fields. The
 * checked flag from /company/load gates most tiles: a value above 0 opens the target screen,
 * anything else shows the not-opened dialog. A newer server version brings up an update dialog,
 * and the address row reaches the map screen only through the permission aspect.
 */
package com.lorlano.smallstore.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.analyze.CXDataAnalyzeListActivity;
import com.lorlano.smallstore.activity.analyze.CXWalletCashActivity;
import com.lorlano.smallstore.activity.bargain.CXStoreBargainListActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.coupon.CXCouponListActivity;
import com.lorlano.smallstore.activity.goods.CXStoreGoodsListActivity;
import com.lorlano.smallstore.activity.group.CXStoreGroupListActivity;
import com.lorlano.smallstore.activity.hair.HairRingActivity;
import com.lorlano.smallstore.activity.info.CXComInfoAddActivity;
import com.lorlano.smallstore.activity.info.CXCompNoticeActivity;
import com.lorlano.smallstore.activity.member.CXListMemberActivity;
import com.lorlano.smallstore.activity.member.CXMemberActivity;
import com.lorlano.smallstore.activity.order.CXAppOrderListActivity;
import com.lorlano.smallstore.activity.poster.CXStorePosterListActivity;
import com.lorlano.smallstore.activity.prize.CXPrizeListActivity;
import com.lorlano.smallstore.activity.service.CXCompSerNewItem;
import com.lorlano.smallstore.activity.setting.ProfileActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.bean.CompanyInfo;
import com.lorlano.smallstore.bean.LoadProfileResult;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.bean.UpdataResult;
import com.lorlano.smallstore.bean.analyze.CXAnalyzeOrderData;
import com.lorlano.smallstore.data.ShopListData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.service.DownloadService;
import com.lorlano.smallstore.service.UpdateInfoService;
import com.lorlano.smallstore.utils.CXLogUtil;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnUIRefresh{

    @BindView(R.id.textView_title)
    TextView textViewTitle;

    @BindView(R.id.name)
    TextView tvname;
    @BindView(R.id.round_avater_iv)
    ImageView avatarIv;
    @BindView(R.id.personal_center)
    ImageView personalCenterIv;
    @BindView(R.id.shop_num_tv)
    TextView numberTv;
    @BindView(R.id.shop_member_tv)
    TextView memberTv;
    @BindView(R.id.shop_turnover_tv)
    TextView turnoverTv;
    @BindView(R.id.order_LL)
    LinearLayout orderLL;
    @BindView(R.id.order_member_LL)
    LinearLayout orderAppLL;
    @BindView(R.id.turnover_ll)
    LinearLayout turnoverLL;
    @BindView(R.id.new_benefits_ll)
    LinearLayout newBenefitsCheck;
    @BindView(R.id.bargain_check)
    LinearLayout bargainCheck;
    @BindView(R.id.spike_check_ll)
    LinearLayout spikeCheck;
    @BindView(R.id.coupon_check)
    LinearLayout couponCheck;
    @BindView(R.id.prize_check)
    LinearLayout prizeCheck;
    @BindView(R.id.store_order_ll)
    LinearLayout storeOrderLL;
    @BindView(R.id.store_group_ll)
    LinearLayout storeGroupLL;

    @BindView(R.id.poster_check)
    LinearLayout posterCheck;
    @BindView(R.id.e_code_ll)
    LinearLayout eCodeLL;
    @BindView(R.id.coup_check1)
    LinearLayout coupCheck1LL;
    @BindView(R.id.member_dj)
    LinearLayout memberLL;
    @BindView(R.id.hair_ring_check)
    LinearLayout hairRingCheck;
    /**
     * Profile built from the /user/load and /company/load replies; the address, share and
     * name-refresh paths read it, and it stays null until one of those replies arrives.
     */
    Profile mProfile;
    /**
     * Profile loaded in onCreate; it is the value written into the saved state, which is how a
     * recreated activity detects a restore.
     */
    private Profile profile;

    /**
     * Set once DownloadService connects; onDestroy asks it whether the download was canceled
     * before stopping the service.
     */
    private DownloadService.DownloadBinder binder;
    private ProgressDialog progressDialog;
    private UpdateInfoService updateInfoService;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while it
     * is set.
     */
    private boolean isBinded;
    /**
     * Read from the launching intent's uId extra, 0 when absent, and sent as uid in both profile
     * requests and to the service-item screen.
     */
    private long uId;
    /**
     * Checked value from the last /company/load reply; it stays -1 until then, so every gated tile
     * shows the not-opened dialog until the company record has loaded.
     */
    private int userChecked = -1;
    /**
     * QR value shown by the e-code tile; null until /company/load sets it.
     */
    private String payQr;
    /**
     * This field and introduction start as empty strings, so the fallback share content built in
     * onClick has non-null text even before the company reply.
     */
    private String shareQr="";
    private String introduction="";
    /**
     * Built either by the /company/load branch or lazily by the share row; once non-null it is
     * reused for every later share.
     */
    private ShareContentBean shareContentData;
    /**
     * Evaluated once, when the activity object is created, not per request; sent as the date of
     * the order-list request.
     */
    protected String dataTime =  GetTimeFormat.getNewDayTime();

    /**
     * On connection the binder is kept, the callback is registered and only then is the download
     * started, so the callback is in place when the download begins.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            System.out.println("服务启动!!!");
            isBinded = true;
            binder.addCallback(callback);
            binder.start();
        }
    };
    private DownloadService.ICallbackResult callback = new DownloadService.ICallbackResult() {
        @Override
        public void OnBackResult(Object result) {
            if(!"finish".equals(result)){
                int progress =(int) result;
            }
        }
    };

    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Request code for the company-info editor; onActivityResult matches it by the literal 101, so
     * the two must stay equal.
     */
    int COMINFORESULT = 101;

    public static MainActivity getInst() {
        if (insta == null) insta = new MainActivity();
        return insta;
    }

    /**
     * Assigned in initViews to the running activity, which is the instance getInst then returns.
     */
    static MainActivity insta;

    // 权限切面所需的连接点与注解缓存
    private static Annotation locPermissionAnnotation;
    /**
     * Static description of the requestLocPermission execution, built once in the static
     * initializer and shared by every permission call; the annotation field above is filled lazily
     * on the first call.
     */
    private static JoinPoint.StaticPart locPermissionJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Uses AspectJ's runtime Factory to describe a method-execution join point for the private,
     * no-argument, void requestLocPermission of this class; these signature strings must keep
     * matching that method if it is renamed or given parameters.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        locPermissionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "requestLocPermission", "com.lorlano.smallstore.activity.MainActivity", "",
                        "", "", "void"), 786);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system restores the activity with a saved profile, the screen does not rebuild
        // itself: it opens SplashActivity and finishes, so startup runs again from the splash
        // screen. On a fresh start, or with no saved profile, the profile comes from DataManager.
        if (savedInstanceState != null){
            if(savedInstanceState.getSerializable("profile")!=null){
                profile = (Profile)savedInstanceState.getSerializable("profile");
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }else{
                profile = DataManager.getInstance().getProfile();
            }
        }else{
            profile = DataManager.getInstance().getProfile();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the profile under the key onCreate checks, which is what triggers the splash
        // redirect on restore.
        savedInstanceState.putSerializable("profile", profile);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.act_company_info);
    }

    @Override
    protected void initViews() {
        insta = this;
        CXLogUtil.setLogTag("way");
        ImmersionBar.with(this).statusBarColor(R.color.main_color).statusBarDarkFont(true, 0.2f).init();
        // Binds the @BindView fields and the @OnClick handler; the listeners set up in
        // initListeners dereference those fields.
        ButterKnife.bind(this);
        // Paired with unRegisterUIHandler in onDestroy.
        Utils.registerUIHandler(this);
        uId =getIntent().getLongExtra("uId", 0);

    }

    @Override
    protected void initData() {
       // Three independent requests; each reply comes back later through onMessage and is
       // dispatched by its path, and each updates different views, so their arrival order does not
       // matter.
       getNetData();
       getOrdersMoney();
       getUpdateMsg();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // While stopped the screen receives no NetResult events, so replies that arrive then are
        // not applied to the views.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.fanhui_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Long press opens account switching; returning false leaves the event unconsumed.
        avatarIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(MainActivity.this,AccountSwitchActivity.class));
                return false;
            }
        });
        personalCenterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,ProfileActivity.class));
            }
        });
        // Shop tiles go through initStartActivity, which opens the screen only for a checked
        // company.
        turnoverLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXDataAnalyzeListActivity.class);
            }
        });
        orderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXWalletCashActivity.class);
            }
        });
        orderAppLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXAppOrderListActivity.class);
            }
        });
        coupCheck1LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initStartActivity(CXListMemberActivity.class);
            }
        });
        memberLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXMemberActivity.class);
            }
        });
        // One list screen serves three tiles, told apart by the type extra 0, 1 and 2.
        bargainCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStoreBargainListActivity.class,0);
            }
        });
        newBenefitsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStoreBargainListActivity.class,1);
            }
        });
        spikeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStoreBargainListActivity.class,2);
            }
        });
        couponCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXCouponListActivity.class);
            }
        });
        prizeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXPrizeListActivity.class);
            }
        });
        posterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStorePosterListActivity.class);
            }
        });
        storeOrderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same order list that orderAppLL opens, here with an explicit type of 0.
                initStartActivity(CXAppOrderListActivity.class,0);
            }
        });
        storeGroupLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStoreGroupListActivity.class);
            }
        });
        // Same gate as initStartActivity (for an int, >= 1 and > 0 agree); it opens the QR screen
        // with payQr as loaded from the company record.
        eCodeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userChecked>=1){
                    QRCodeActivity.gotoActivity(MainActivity.this, payQr);
                }else{
                    showNotOpenedDialog();
                }
            }
        });
        hairRingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(HairRingActivity.class);
            }
        });
        // Looked up directly instead of bound, but gated the same way.
        findViewById(R.id.store_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStartActivity(CXStoreGoodsListActivity.class);
            }
        });
    }

    /**
     * Opens the screen only when userChecked is positive; -1 (not yet loaded), 0 and negative
     * values all show the not-opened dialog.
     */
    private void initStartActivity(Class activity){
        if(userChecked>0){
            startActivity(new Intent(this,activity));
        }else {
            showNotOpenedDialog();
        }
    }
    /**
     * Same gate, adding the type extra that the target list screen reads.
     */
    private void initStartActivity(Class activity,int type){
        if(userChecked>0){
            Intent intent = new Intent(this,activity);
            intent.putExtra("type",type);
            startActivity(intent);
        }else {
            showNotOpenedDialog();
        }
    }

    @Override
    protected void onResume() {
        // Reloads the user and company records on every return to the screen, so edits made on
        // other screens and a changed checked flag are picked up.
        super.onResume();
        initUserInfo();
        getUserInfo();
    }



    @Override
    protected void onDestroy() {
        // Unbinds only if bound, because unbinding a connection that is not bound throws
        // IllegalArgumentException. The service is stopped only when its binder reports the
        // download canceled; otherwise the started service keeps running after this screen is
        // gone.
        Utils.unRegisterUIHandler(this);
        if (isBinded) {
            System.out.println(" onDestroy   unbindservice");
            unbindService(conn);
        }
        if (binder != null&&binder.isCanceled()) {
            System.out.println(" onDestroy  stopservice");
            Intent it = new Intent(this, DownloadService.class);
            stopService(it);
        }
        super.onDestroy();
    }

    /**
     * Requests the income figure with day 0; the /companyinfo/info reply fills turnoverTv.
     */
    private void getOrdersMoney() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("day",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/companyinfo/info", this);
    }
    /**
     * Its reply is handled under /user/load.
     */
    private void initUserInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid",uId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/user/load", this);
    }

    /**
     * Fetches the company record for uId; the /company/load reply sets userChecked, the QR values
     * and the share content.
     */
    private void getUserInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid",uId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/company/load", this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetResult event) {
            if (event.obj.equals(this)) {
                handleReturnObj(event.apiString, event.resultString);
            }
    }


    /**
     * Dispatches on the exact API path that was passed to postNewServer, and ignores unknown
     * paths; the parsing branches act only when the parsed data is present.
     */
    void handleReturnObj(String apiName, String apiResult) {
        if (apiName.equals("/user/load")) {
            Gson gson = new Gson();
            final LoadProfileResult listResult = gson.fromJson(apiResult, LoadProfileResult.class);
            CXLogUtil.i(apiResult);
            // The fresh profile takes its company from the stored profile, and it is saved only
            // when its uid equals the stored uid, so a reply for a different uid never replaces
            // the stored profile.
            if (listResult.getData() != null) {
                mProfile = listResult.getData();
                if (DataManager.getInstance().getProfile()!=null){
                    mProfile.setCompany(DataManager.getInstance().getProfile().getCompany());
                    if(DataManager.getInstance().getProfile().getUid() == listResult.getData().getUid()){
                        DataManager.getInstance().saveProfile(listResult.getData());
                    }
                }
            }
        } else if (apiName.equals("/company/load")) {
            Gson gson = new Gson();
            CompanyInfo companyInfo = gson.fromJson(apiResult, CompanyInfo.class);
            if (companyInfo.getData() != null) {
                // The checked flag that gates the shop tiles; see initStartActivity.
                userChecked =companyInfo.getData().getChecked();
                payQr =companyInfo.getData().getPayqr();
                shareQr =companyInfo.getData().getShareqr();
                introduction =companyInfo.getData().getIntroduction();
                tvname.setText(companyInfo.getData().getName());
                Glide.with(getApplicationContext())
                        .load(companyInfo.getData().getLogo()).into(avatarIv);
                // Share content is built here from the company record, and the share row then uses
                // it instead of its profile-based fallback.
                shareContentData= new ShareContentBean();
                shareContentData.setShareTitle(companyInfo.getData().getName());
                shareContentData.setUserId(companyInfo.getData().getUid());
                shareContentData.setSharePicUrl(companyInfo.getData().getLogo());
                shareContentData.setShareContent(companyInfo.getData().getIntroduction()+"-宠信小店");
                shareContentData.setShareUrl(companyInfo.getData().getShareurl());//分享链接
                //object_id（原始ID），path（分享路径）
                shareContentData.setOriginalId("YOUR_MINIPROGRAM_ORIGINAL_ID");
                shareContentData.setShareWechatUrl(companyInfo.getData().getOpenShare().getPath());//分享转换小程序链接
                shareContentData.setShareQr(shareQr);//小程序二维码
                shareContentData.setIntroduction(introduction);//企业简介
                // The whole company reply is attached to the stored profile, which is saved again,
                // so later /user/load replies can copy the company from it.
                mProfile = DataManager.getInstance().getProfile();
                mProfile.setCompany(companyInfo);
                DataManager.getInstance().saveProfile(mProfile);

            }

        }else if (apiName.equals("/company/order/list")) {
            Gson gson = new Gson();
            ShopListData shopListData = gson.fromJson(apiResult, ShopListData.class);
            if(shopListData!=null&&shopListData.getData()!=null){
                // Counts are concatenated onto an empty string so that setText receives text
                // rather than an int, which it would treat as a resource ID.
                numberTv.setText(""+shopListData.getData().getNumber());
                memberTv.setText(""+shopListData.getData().getMember());
            }
        }else if (apiName.equals("/companyinfo/info")) {
            Gson gson = new Gson();
            CXAnalyzeOrderData orderData = gson.fromJson(apiResult, CXAnalyzeOrderData.class);
            if(orderData.getData()!=null){
                turnoverTv.setText(""+orderData.getData().getIncome());
            }
        }else if (apiName.equals("/company/location")) {
            T.showShort(getApplicationContext(),"地址修改成功");
        }else if (apiName.equals("/appversion/update")) {
            Gson gson = new Gson();
            final UpdataResult updataResult = gson.fromJson(apiResult, UpdataResult.class);
            if(updataResult.getData()!=null){
                // Prompts only when the installed version is strictly lower than the server's; an
                // equal or newer build shows nothing.
                if(compareVersion(getVersionName(),updataResult.getData().getVersion())==-1){
                    showUpdateDialog(updataResult);
                }
            }
        }
    }

    public static int compareVersion(String version1 ,String version2){
        if(version1.equals(version2)){
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length,version2Array.length);
        int diff = 0;
        // The assignment inside the condition keeps diff from the last compared pair, so after the
        // loop diff is 0 only if every shared part matched.
        while (index<minLen && (diff = Integer.parseInt(version1Array[index])
                -Integer.parseInt(version2Array[index])) == 0){
            index ++;
        }
        if (diff == 0){
            for (int i =index ; i<version1Array.length;i++){
                if(Integer.parseInt(version1Array[i])>0){
                    return 1;
                }
            }
            for (int i = index; i<version2Array.length; i++){
                if(Integer.parseInt(version2Array[i])>0){
                    return -1;
                }
            }
            return 0;
        }else{
            return  diff>0?1:-1;
        }
    }

    /**
     * Version name of the installed package, compared against the server's version.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }
    /**
     * Type 0 can be dismissed with back or an outside touch and any other type cannot. Type 1 also
     * gets no cancel button and downloads in the foreground behind a progress dialog, while other
     * types download through DownloadService.
     */
    private void showUpdateDialog(final UpdataResult updataResult){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("检测到新的版本，请更新!");
        builder.setMessage(updataResult.getData().getIntro());
        if(updataResult.getData().getType()==0){
            builder.setCancelable(true);
        }else{
            builder.setCancelable(false);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){//监听
                // Both download paths need mounted external storage; otherwise only a toast
                // appears, and the dialog has already closed on the button press.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if(updataResult.getData().getType()==1){
                        downFile(updataResult.getData().getPatch(), updataResult.getData().getType());
                    }else{
                        Intent it = new Intent(MainActivity.this, DownloadService.class);
                        it.putExtra("url", updataResult.getData().getPatch());
                        // Started as well as bound, so the service outlives an unbind; binding
                        // delivers the binder to conn, which starts the download.
                        startService(it);
                        bindService(it, conn, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(updataResult.getData().getType()!=1) { //不是强制升级时,其它按钮不做处理
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.create().show();
    }
    /**
     * The progress dialog cannot be dismissed by back or an outside touch; the dialog and
     * downloadHandler are handed to UpdateInfoService together with the url.
     */
    void downFile(String url, int flag){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("\nPetTrust.apk"+" 正在下载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.show();
        updateInfoService = new UpdateInfoService(MainActivity.this);
        updateInfoService.downLoadFile(url, progressDialog, downloadHandler);

    }

    /**
     * Asks for the latest version of a fixed platform key; the reply is handled under
     * /appversion/update.
     */
    private void getUpdateMsg() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("platform", "PetTrustBiz-android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/appversion/update", this);
    }

    /**
     * Requests the first page of 10 orders for dataTime; the reply fills the order count and
     * member count views.
     */
    private void getNetData() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("date", dataTime);
            jsObj.put("page", 1);
            jsObj.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/company/order/list", this);
    }
    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            if (msg.what == 0) {
            }
        }
    }

    /**
     *  Permission 注解代表动态申请权限，实际调用经由权限切面转发
     */
    @Permission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void requestLocPermission() {
        // Rather than running the map step directly, this builds a join point for the call, wraps
        // this activity and that point in a RequestLocPermissionClosure, and hands both to
        // TimPermissionAspect.aroundJointPoint together with the @Permission annotation;
        // proceeding through the closure runs requestLocPermissionBody.
        try {
            JoinPoint point = Factory.makeJP(locPermissionJoinPoint, this, this);
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            Object[] state = {this, point};
            ProceedingJoinPoint proceedingPoint = new RequestLocPermissionClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = locPermissionAnnotation;
            // Reads the annotation by reflection on the first call only, then caches it in the
            // static field.
            if (annotation == null) {
                annotation = MainActivity.class.getDeclaredMethod("requestLocPermission")
                        .getAnnotation(Permission.class);
                locPermissionAnnotation = annotation;
            }
            aspect.aroundJointPoint(proceedingPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, is rethrown unchanged through sneakyThrow, because
            // this method declares no exceptions.
            throw MainActivity.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * 授权通过后执行：打开地图修改店铺位置
     */
    static final void requestLocPermissionBody(MainActivity activity, JoinPoint point) {
        // Coordinates come from mProfile's company record as strings; with no company attached,
        // both arguments are null.
        if (activity.mProfile.getCompany() != null) {
            ShopMapModifyActivity.gotoActivity(activity, "" + activity.mProfile.getCompany().getData().getLongtitude(),
                    "" + activity.mProfile.getCompany().getData().getLatitude());
        } else {
            ShopMapModifyActivity.gotoActivity(activity, null, null);
        }
    }

    /**
     * Permission Canceled
     */
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200(){
        T.showShort(this,"授权取消");
    }
    /**
     * Counterpart of cancelCode200 for a denied request with code 200; the toast points the user
     * to the permission settings.
     */
    @PermissionDenied(requestCode = 200)
    private void denyCode200(){
        T.showShort(this,"授权失败,请在设置打开权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the company-info editor's result is handled, whatever the resultCode, so the name
        // refreshes even after the editor is canceled.
        switch (requestCode) {
            case 101:
                  reFreshInfo();
                break;
            default:
        }
    }

    private void reFreshInfo() {
        // Uses mProfile as last set by a reply; nothing changes while no company record is
        // attached.
        if (mProfile!=null&&mProfile.getCompany()!=null){
            tvname.setText(""+ mProfile.getCompany().getData().getName());
        }
    }

    @OnClick({R.id.ll_baseinfo, R.id.ll_addr,R.id.ll_servitem,R.id.ll_sharecomp,R.id.ll_companbbs})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_baseinfo:
                if(userChecked>0){
                    startActivityForResult( new Intent(MainActivity.this, CXComInfoAddActivity.class),COMINFORESULT);
                }else {
                    showNotOpenedDialog();
                }

                break;
            case R.id.ll_addr:
                if(userChecked>0){
                    // Goes through the permission aspect; the map screen opens only from
                    // requestLocPermissionBody.
                    requestLocPermission();
                }else {
                    showNotOpenedDialog();
                }

                break;

            case R.id.ll_servitem:
                if(userChecked>0){
                    Intent intent = new Intent(this,CXCompSerNewItem.class);
                    // The service-item screen gets the same uid that the load requests use.
                    intent.putExtra("uId",uId);
                    startActivity(intent);
                }else {
                    showNotOpenedDialog();
                }

                break;
            case R.id.ll_companbbs:
                initStartActivity(CXCompNoticeActivity.class);
                break;
            case R.id.ll_sharecomp:
                if(userChecked>0){
                    // Before the company reply arrives, the share content is built from the user
                    // profile, with a fallback link and no mini-program path, and kept for later
                    // clicks.
                    if(shareContentData!=null){
                        ShareUtilsActivity.gotoActivity(this,shareContentData,4);
                    }else{
                        shareContentData= new ShareContentBean();
                        shareContentData.setShareTitle(mProfile.getNickname());
                        shareContentData.setUserId(mProfile.getUid());
                        shareContentData.setSharePicUrl(mProfile.getAvatar());
                        shareContentData.setShareContent(mProfile.getNickname()+"-宠信小店");
                        shareContentData.setShareUrl("http://shop.example/shop/index?companyid="+mProfile.getUid());//分享链接
                        //object_id（原始ID），path（分享路径）
                        shareContentData.setOriginalId("YOUR_MINIPROGRAM_ORIGINAL_ID");
                        shareContentData.setShareWechatUrl(null);//分享转换小程序链接
                        shareContentData.setShareQr(shareQr);//小程序二维码
                        shareContentData.setIntroduction(introduction);//企业简介
                        ShareUtilsActivity.gotoActivity(this,shareContentData,4);
                    }

                }else {
                    showNotOpenedDialog();
                }
                break;
        }
    }
    /**
     * Custom dialog for a company that is not yet checked; its copy button puts a fixed account ID
     * on the clipboard and then closes the dialog.
     */
    void showNotOpenedDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dia_location_nor, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("未开通商家版");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("复制微信号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "demo_wechat_id");
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                T.showShort(MainActivity.this, "已经复制到剪贴板");
                dialog.dismiss();
            }
        });
        builder.createView(view).show();
    }

    /**
     * 不声明受检异常地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked and erased at runtime, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (E) thrown;
    }
}
