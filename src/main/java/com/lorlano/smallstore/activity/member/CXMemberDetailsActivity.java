/*
 * Shows one membership level passed in by gotoActivity and lets the store edit its cash price and
 * four rate values. initData reads the RechargeOption from the intent, picks the level icon and
 * fills the inputs through getUpdataTv. The header-right view toggles between view and edit mode,
 * and getFocusable locks or unlocks the five inputs to match. A confirm tap sends the edited
 * values with MyUtils.postToServer, and the reply comes back through onRefresh, which returns the
 * screen to view mode and refills it from the server's data.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.RechargeOption;
import com.lorlano.smallstore.bean.RechargeOptionResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.EditInputFilter;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CXMemberDetailsActivity extends BaseActivity implements OnUIRefresh {
  private ImageView headBackIv;
  private TextView headTitleTv;
  /**
   * headMsgTv and updataTv are bound to the same header_right view, so the label set in initData
   * and the edit/cancel toggle act on one widget.
   */
  private TextView headMsgTv;
  private TextView updataTv;
  private ImageView iconBg;
  private TextView hyPriceTv;
  private EditText priceEdt, xizaoTv, meirongTv, goodsTv, yiliaoTv;
  private Button sureBtn;
  /**
   * Level being shown; initData and every later step dereference it, and its id is what the update
   * request targets.
   */
  private RechargeOption rechargeOption;

  /**
   * True in view mode and false while editing; the header toggle flips it, a successful update
   * resets it to true, and getFocusable reads it to lock or unlock the inputs.
   */
  private boolean isUpdata = true;

  @Override
  protected void setContentView() {
    setContentView(R.layout.act_store_member_details);
  }

  @Override
  protected void initViews() {
    Utils.registerUIHandler(this);
    headBackIv = (ImageView) findViewById(R.id.header_left);
    headTitleTv = (TextView) findViewById(R.id.header_title);
    headMsgTv = (TextView) findViewById(R.id.header_right);
    updataTv = (TextView) findViewById(R.id.header_right);
    iconBg = (ImageView) findViewById(R.id.hy_type_iv);
    hyPriceTv = (TextView) findViewById(R.id.msg_price);
    priceEdt = (EditText) findViewById(R.id.hy_recharge_et);
    xizaoTv = (EditText) findViewById(R.id.xizao_edt);
    meirongTv = (EditText) findViewById(R.id.meirong_edt);
    goodsTv = (EditText) findViewById(R.id.goods_edt);
    yiliaoTv = (EditText) findViewById(R.id.yiliao_edt);
    sureBtn = (Button) findViewById(R.id.open_member);
  }

  @Override
  protected void initData() {
    headTitleTv.setText("会员详情");
    headMsgTv.setVisibility(View.VISIBLE);
    headMsgTv.setText("修改");

    Intent intent = getIntent();
    // If the extra is absent, rechargeOption stays null and the memlv check below throws, so the
    // screen must be opened through gotoActivity with a non-null option.
    if(intent != null){
      rechargeOption = (RechargeOption)intent.getSerializableExtra("actdata");
    }

    // memlv 1 to 4 picks the gold, platinum, masonry and supreme icons; any other value keeps the
    // image already on the view.
    if (rechargeOption.getMemlv() == 1) {
      iconBg.setImageResource(R.mipmap.gold_member_1);
    } else if (rechargeOption.getMemlv() == 2) {
      iconBg.setImageResource(R.mipmap.platinum_member_1);
    } else if (rechargeOption.getMemlv() == 3) {
      iconBg.setImageResource(R.mipmap.masonry_members_1);
    } else if (rechargeOption.getMemlv() == 4) {
      iconBg.setImageResource(R.mipmap.supreme_member_1);
    }


    getUpdataTv(rechargeOption);
  }

  /**
   * The cash goes both to the price label with a ￥ prefix and to the editable price field, so a
   * cash of 199 shows as ￥199 and 199; each rate is turned into text by concatenation with an
   * empty string.
   */
  private void getUpdataTv(RechargeOption recharge) {
    hyPriceTv.setText("￥" + recharge.getCash());
    priceEdt.setText("" + recharge.getCash());
    xizaoTv.setText("" + recharge.getXizaorate());
    meirongTv.setText("" + recharge.getBeautyrate());
    goodsTv.setText("" + recharge.getProductrate());
    yiliaoTv.setText("" + recharge.getMedicalrate());
  }

  public void OnSureMember(View view){
    getUpdataMemberInfo();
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

    //修改 取消
    updataTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The first tap enters edit mode and reveals the confirm button, and the next tap cancels;
        // text typed so far is left in the fields on cancel.
        if (isUpdata) {
          isUpdata = false;
          updataTv.setText("取消");
          sureBtn.setVisibility(View.VISIBLE);
        } else {
          isUpdata = true;
          updataTv.setText("修改");
          sureBtn.setVisibility(View.GONE);
        }
        getFocusable();

      }
    });
  }

  /**
   * In edit mode it enables the inputs and leaves focusability to getInputMethod; in view mode it
   * makes them unfocusable and disabled, so taps cannot start typing.
   */
  private void getFocusable() {
    if (!isUpdata) {
      priceEdt.setEnabled(true);
      xizaoTv.setEnabled(true);
      meirongTv.setEnabled(true);
      goodsTv.setEnabled(true);
      yiliaoTv.setEnabled(true);
      getInputMethod();
    } else {
      priceEdt.setFocusable(false);
      xizaoTv.setFocusable(false);
      meirongTv.setFocusable(false);
      goodsTv.setFocusable(false);
      yiliaoTv.setFocusable(false);
      priceEdt.setEnabled(false);
      xizaoTv.setEnabled(false);
      meirongTv.setEnabled(false);
      goodsTv.setEnabled(false);
      yiliaoTv.setEnabled(false);
    }
  }

  /**
   * Runs on each entry to edit mode: opens the soft keyboard for the price field, asks each input
   * for focus in turn, and makes them focusable again, undoing the view-mode setFocusable(false)
   * calls.
   */
  private void getInputMethod() {

    InputMethodManager inputManager =
        (InputMethodManager) priceEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(priceEdt, 0);

    priceEdt.requestFocus();
    xizaoTv.requestFocus();
    meirongTv.requestFocus();
    goodsTv.requestFocus();
    yiliaoTv.requestFocus();

    priceEdt.setFocusable(true);
    xizaoTv.setFocusable(true);
    meirongTv.setFocusable(true);
    goodsTv.setFocusable(true);
    yiliaoTv.setFocusable(true);

    priceEdt.setFocusableInTouchMode(true);
    xizaoTv.setFocusableInTouchMode(true);
    meirongTv.setFocusableInTouchMode(true);
    goodsTv.setFocusableInTouchMode(true);
    yiliaoTv.setFocusableInTouchMode(true);

    // The four rate fields share one EditInputFilter instance; setFilters replaces any filters a
    // field had, and the price field gets none here.
    InputFilter[] filters = {new EditInputFilter(this)};
    xizaoTv.setFilters(filters);
    meirongTv.setFilters(filters);
    goodsTv.setFilters(filters);
    yiliaoTv.setFilters(filters);

    // Mirrors the price field into the ￥ label on each key event; returning false lets the key
    // reach the EditText so typing still works. Re-entering edit mode replaces this listener
    // rather than adding another.
    priceEdt.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        hyPriceTv.setText("￥"+ priceEdt.getText().toString());
        return false;
      }
    });
  }

  /**
   * Sends only when all five trimmed fields are non-empty; if any is blank it returns with no
   * request and no message. Values go as the trimmed strings keyed by the level's id, e.g. a cash
   * of " 199 " is sent as "199".
   */
  private void getUpdataMemberInfo() {
    String cashTemp = priceEdt.getText().toString().trim();
    if (!cashTemp.isEmpty()) {
      String xzTemp = xizaoTv.getText().toString().trim();
      if (!xzTemp.isEmpty()) {
        String mrTemp = meirongTv.getText().toString().trim();
        if (!mrTemp.isEmpty()) {
          String cpTemp = goodsTv.getText().toString().trim();
          if (!cpTemp.isEmpty()) {
            String ylTemp = yiliaoTv.getText().toString().trim();
            if (!ylTemp.isEmpty()) {
              JSONObject jsObj = new JSONObject();

              try {
                jsObj.put("id",rechargeOption.getId());
                jsObj.put("cash",cashTemp);
                jsObj.put("xizaorate",xzTemp);
                jsObj.put("beautyrate",mrTemp);
                jsObj.put("productrate",cpTemp);
                jsObj.put("medicalrate",ylTemp);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // This path is the apiName that handleReturnObj checks in the reply bundle, so both
              // strings must change together.
              MyUtils.postToServer(this, jsObj, null, "/company/memberlv/update");
            }
          }
        }
      }
    }
  }

  @Override
  public void onRefresh(Object obj) {
    // Only a Message with what 0 is handled, and its obj is taken to be a Bundle holding apiName
    // and apiContent; anything else is ignored.
    if (obj != null && obj instanceof Message) {
      Message msg = (Message) obj;
      if (msg.what == 0) {
        handleReturnObj((Bundle) msg.obj);
      }
    }
  }

  private void handleReturnObj(Bundle bundleTemp) {
    String apiName = bundleTemp.getString("apiName");
    String apiResult = bundleTemp.getString("apiContent");

    // On a parsed reply the screen returns to view mode (flag, label, hidden confirm button,
    // locked inputs) and is refilled from the level data the server returned, not from what was
    // typed.
    if (apiName.equals("/company/memberlv/update")) {
      Gson gson = new Gson();
      RechargeOptionResult option = gson.fromJson(apiResult,RechargeOptionResult.class);
      if (option != null){
        T.showShort(this, "会员修改成功");
        isUpdata = true;
        updataTv.setText("修改");
        sureBtn.setVisibility(View.GONE);
        getFocusable();

        hyPriceTv.setText("￥"+option.getData().getCash());
        priceEdt.setText("" + option.getData().getCash());
        xizaoTv.setText("" + option.getData().getXizaorate());
        meirongTv.setText("" + option.getData().getBeautyrate());
        goodsTv.setText("" + option.getData().getProductrate());
        yiliaoTv.setText("" + option.getData().getMedicalrate());
      }
    }
  }


  /**
   * Stores the option under actdata, the key initData reads.
   */
  public static void gotoActivity(Activity con, RechargeOption actdata) {
    Intent intent = new Intent(con, CXMemberDetailsActivity.class);
    intent.putExtra("actdata", actdata);
    con.startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerUIHandler in initViews, so the finished screen stops receiving onRefresh
    // calls.
    Utils.unRegisterUIHandler(this);
  }
}
