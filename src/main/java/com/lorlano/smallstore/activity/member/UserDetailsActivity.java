/*
 * Shows one store member, identified by the uid in the launching intent, with balance, level,
 * counters and pets, and lets staff top up or deduct from the balance. initData sends a
 * member-info read and a pet-list read with MyUtils.postNewServer; onMessage takes NetResult
 * events and handleReturnObj(String, String) renders them. The recharge and deduct dialogs send
 * writes with MyUtils.postToServer, and those replies come through onRefresh into
 * handleReturnObj(Bundle), which shows a toast and re-reads the member info so the balances
 * refresh. The EventBus subscription lives from onStart to onStop, and the UI handler from
 * initViews to onDestroy.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXShopPetAdapter;
import com.lorlano.smallstore.bean.LoadProfileResult;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.PetInfo;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.data.FetchPetsResult;
import com.lorlano.smallstore.data.LoadUserInfoResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserDetailsActivity extends BaseActivity implements OnUIRefresh {

  private ImageView headBackIv;
  private TextView headTitleTv;
  private TextView headMsgTv;

  private ImageView avatar;
  private TextView userNameTv;
  private TextView mobileTv;
  private TextView yuETv;
  private TextView memberTypeTv;
  private TextView moneyTv;
  private TextView clbNumberTv;
  private TextView couponNumberTv;
  private ListView listView;

  private LinearLayout nodataLL;
  private TextView nodataTv;
  /**
   * The viewed member's profile, filled from the member info reply; empty until that arrives.
   */
  private Profile mProfile = new Profile();
  private ArrayList<PetInfo> petsList;
  private CXShopPetAdapter adapter;

  /**
   * Amount field of the recharge dialog, rebound each time showRechargeDialog inflates a fresh
   * layout; the confirm handler reads it.
   */
  EditText priceEdt;
  /**
   * The viewed member's uid, set in initData from the launching intent.
   */
  private int uId;


  /**
   * Amount and remark fields of the deduct dialog, rebound on each showConsumeDialog call.
   */
  EditText conSumePriceEdt, conSumeremarkEdt;

  @Override
  protected void setContentView() {
    setContentView(R.layout.act_shop_user_detail);
  }

  @Override
  protected void initViews() {
    findViewById(R.id.head_rl).setBackgroundColor(getResources().getColor(R.color.head_color));
    ImmersionBar.with(this).statusBarColor(R.color.main_color).statusBarDarkFont(true, 0.2f).init();
    Utils.registerUIHandler(this);
    headBackIv = (ImageView) findViewById(R.id.header_left);
    headTitleTv = (TextView) findViewById(R.id.header_title);
    headMsgTv = (TextView) findViewById(R.id.header_right);

    headTitleTv.setText("会员详情");
    headTitleTv.setTextColor(getResources().getColor(R.color.white));
    headBackIv.setImageResource(R.mipmap.back_head_w);

    avatar = (ImageView) findViewById(R.id.avatar);
    userNameTv = (TextView) findViewById(R.id.user_name);
    mobileTv = (TextView) findViewById(R.id.alias);
    yuETv = (TextView) findViewById(R.id.huiyuanlv);
    memberTypeTv = (TextView) findViewById(R.id.shop_member_type);
    moneyTv = (TextView) findViewById(R.id.shop_money);
    clbNumberTv = (TextView) findViewById(R.id.clb_num_tv);
    couponNumberTv = (TextView) findViewById(R.id.coupon_num_tv);
    listView = (ListView) findViewById(R.id.shop_user_listview);

    nodataLL = (LinearLayout) findViewById(R.id.nodata_ll);
    nodataTv = (TextView) findViewById(R.id.nodata_tv);
  }

  @Override
  protected void initData() {
    Intent intent = getIntent();
    // The uid travels under the key shopList, which gotoActivity writes; a missing extra gives 0,
    // which is then sent as the uid of every request.
    uId = intent.getIntExtra("shopList", 0);
    // Each reply is handled by its api name, so the info and pet replies need not return in order.
    getPerData();
    initPetList();
  }

  /**
   * The list and adapter are created before the request goes out, so a pet reply always finds them
   * set.
   */
  private void initPetList() {
    petsList = new ArrayList<PetInfo>();
    adapter = new CXShopPetAdapter(this, petsList);
    listView.setAdapter(adapter);
    getPetsData();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Guarded because EventBus throws when an already registered subscriber registers again;
    // onStop unregisters, so each return to the screen registers anew.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void initListeners() {
    // 返回事件
    headBackIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });


    //基本信息
    findViewById(R.id.mem_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UserInfoActivity.gotoActivity(UserDetailsActivity.this, mProfile);
      }
    });


    memberTypeTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This text is the one handleReturnObj writes for a memlv outside 1 to 4, so a member with
        // no level gets a toast instead of the profile screen.
        if (memberTypeTv.getText().equals("未开通")){
          T.showShort(UserDetailsActivity.this, "暂未开通会员");
        }else {
          UserInfoActivity.gotoActivity(UserDetailsActivity.this, mProfile);
        }
      }
    });

    //账户余额
    findViewById(R.id.huiyuanlv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The balance label and the money view both open the same balance history for this uid.
        AssertListActivity.gotoActivity(UserDetailsActivity.this, uId, "余额详情");
      }
    });

    //账户余额
    findViewById(R.id.shop_money).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AssertListActivity.gotoActivity(UserDetailsActivity.this, uId, "余额详情");
      }
    });

    //充值金额
    findViewById(R.id.person_right_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showRechargeDialog();
      }
    });

    //扣款金额
    findViewById(R.id.consume_price).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showConsumeDialog();
      }
    });

    //宠联宝
    findViewById(R.id.clb_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    //优惠券
    findViewById(R.id.coupon_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      }
    });
  }

  //充值金额
  void showRechargeDialog() {
    // Each call inflates a fresh layout and rebinds priceEdt to it. The button added with
    // setNegativeButton carries the confirm label and sends the amount; the one added with
    // setPositiveButton carries the cancel label and only dismisses.
    View view = LayoutInflater.from(this).inflate(R.layout.dia_recharge_nor, null);
    priceEdt = (EditText) view.findViewById(R.id.message);
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    builder.setTitle("充值金额");
    builder.setPositiveButton("取消",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        getRechargePrice(priceEdt.getText().toString());
        dialog.dismiss();
      }
    });

    builder.createView(view).show();
  }

  //扣款金额
  void showConsumeDialog() {
    // Same pattern as the recharge dialog, plus a remark field; confirm passes both texts
    // untrimmed to getConsumePrice.
    View view = LayoutInflater.from(this).inflate(R.layout.dia_consume_nor, null);
    conSumePriceEdt = (EditText) view.findViewById(R.id.message);
    conSumeremarkEdt = (EditText) view.findViewById(R.id.remark);
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    builder.setTitle("扣款金额");
    builder.setPositiveButton("取消",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        getConsumePrice(conSumePriceEdt.getText().toString(), conSumeremarkEdt.getText().toString());
        dialog.dismiss();
      }
    });

    builder.createView(view).show();
  }

  private void getPerData() {
    JSONObject jsObj = new JSONObject();
    try {
      jsObj.put("uid", uId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    MyUtils.postNewServer(UserDetailsActivity.this, jsObj, "/company/member/info", this);
  }

  private void getPetsData() {
    JSONObject jsObj = new JSONObject();
    try {
      // Asks for the first page of at most 100 pets; no further page is requested.
      jsObj.put("page", 1);
      jsObj.put("size", 100);
      jsObj.put("uid", uId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    MyUtils.postNewServer(UserDetailsActivity.this, jsObj, "/dog/list", this);
  }

  private void getRechargePrice(String recharge) {
    // The dialog text is sent as typed. This path is the apiName that handleReturnObj(Bundle)
    // matches to pick the success toast.
    if (recharge != null) {
      JSONObject jsObj = new JSONObject();
      try {
        jsObj.put("uid", uId);
        jsObj.put("cash", recharge);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      MyUtils.postToServer(this, jsObj, null, "/company/member/recharge");
    }
  }

  private void getConsumePrice(String cash, String remark) {
    if ((cash != null) && (remark != null)) {
      JSONObject jsObj = new JSONObject();
      try {
        jsObj.put("uid", uId);
        jsObj.put("cash", cash);
        jsObj.put("remark", remark);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      MyUtils.postToServer(this, jsObj, null, "/company/member/consume");
    }
  }


  @Override
  public void onRefresh(Object obj) {
    // Only what 0 messages are handled, and their obj must be a Bundle.
    if (obj != null && obj instanceof Message) {
      Message msg = (Message) obj;
      if (msg.what == 0) {
        handleReturnObj((Bundle) msg.obj);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(NetResult event) {
    // Only events whose obj equals this activity are handled, so replies addressed to other
    // screens are dropped.
    if (event.obj.equals(this)) {
      handleReturnObj(event.apiString, event.resultString);
    }
  }


  void handleReturnObj(String apiName, String apiResult) {
    // The reply is parsed twice: LoadUserInfoResult drives the labels here, while
    // LoadProfileResult's data replaces mProfile, the object the info and level taps pass to
    // UserInfoActivity. The avatar loads only when a URL is present, with the default avatar
    // drawable shown while loading and on failure.
    if (apiName.equals("/company/member/info")) {   //个人信息
      Gson gson = new Gson();
      LoadUserInfoResult listResult = gson.fromJson(apiResult, LoadUserInfoResult.class);
      if (listResult != null) {
        mProfile = gson.fromJson(apiResult, LoadProfileResult.class).getData();
        if (listResult.getData().getAvatar() != null) {
          String urlPic = listResult.getData().getAvatar();
          ImageOptions imageOptions = new ImageOptions.Builder()
              .setLoadingDrawableId(R.mipmap.avatar)
              .setFailureDrawableId(R.mipmap.avatar).build();

          x.image().bind(avatar, urlPic, imageOptions);
        }

        userNameTv.setText(listResult.getData().getNickname());
        mobileTv.setText(listResult.getData().getMobile());
        yuETv.setText("余额：" + listResult.getData().getProfit());

        // memlv maps 1 to gold, 2 to platinum, 3 to diamond and 4 to supreme; any other value,
        // e.g. 0, shows the not-opened label that the level click checks.
        if (listResult.getData().getMemlv() == 1) {
          memberTypeTv.setText("黄金会员");
        } else if (listResult.getData().getMemlv() == 2) {
          memberTypeTv.setText("铂金会员");
        } else if (listResult.getData().getMemlv() == 3) {
          memberTypeTv.setText("钻石会员");
        } else if (listResult.getData().getMemlv() == 4){
          memberTypeTv.setText("至尊会员");
        }else {
          memberTypeTv.setText("未开通");
        }

        // Money and counters come from the nested info object; the coupon total gets a counter
        // suffix, so 3 coupons show as 3张.
        moneyTv.setText(listResult.getData().getInfo().getProfit() + "");
        clbNumberTv.setText(listResult.getData().getInfo().getChonglebao() + "");
        couponNumberTv.setText(listResult.getData().getInfo().getCouponTotal() + "张");
      }
    } else if (apiName.equals("/dog/list")) {  //宠物列表
      Gson gson = new Gson();
      FetchPetsResult listResult = gson.fromJson(apiResult, FetchPetsResult.class);
      // Appends to the existing list; getPetsData is called only from initPetList, so this fills a
      // freshly created list. showNoData then shows the empty panel if nothing came back.
      petsList.addAll(listResult.getData());
      adapter.notifyDataSetChanged();
      showNoData();
    }
  }

  /**
   * Handles replies to the two balance writes: the toast depends on the path, and any reply
   * delivered here triggers a fresh member-info read so balance and counters show the new values.
   */
  private void handleReturnObj(Bundle bundleTemp) {
    String apiName = bundleTemp.getString("apiName");
    bundleTemp.getString("apiContent");

    if (apiName.equals("/company/member/recharge")) {
      T.showShort(this, "充值成功");
    }else if (apiName.equals("/company/member/consume")){
      T.showShort(this, "扣款成功");
    }
    getPerData();
  }


  /**
   * Shows the empty-pets panel and drops header dividers only when petsList is empty; the panel
   * text is set every time but is seen only in that case.
   */
  void showNoData() {
    nodataLL.setVisibility(View.GONE);
    listView.setHeaderDividersEnabled(true);
    if (petsList.size() > 0) {
      nodataLL.setVisibility(View.GONE);
      listView.setHeaderDividersEnabled(true);
    } else {
      nodataLL.setVisibility(View.VISIBLE);
      listView.setHeaderDividersEnabled(false);
    }
    String textStr = "Ta还没有添加宠物!";
    nodataTv.setText(textStr);
  }

  @Override
  public void onStop() {
    // Unregisters without a check; the guard in onStart keeps register and unregister paired
    // across stop and restart.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  public static void gotoActivity(Activity con, int uid) {
    Intent intent = new Intent(con, UserDetailsActivity.class);
    // The uid goes under shopList, the key initData reads.
    intent.putExtra("shopList", uid);
    con.startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerUIHandler in initViews.
    Utils.unRegisterUIHandler(this);
  }
}
