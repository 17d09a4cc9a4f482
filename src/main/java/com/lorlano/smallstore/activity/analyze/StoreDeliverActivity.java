/*
 * Sets how an order is shipped, either by express with a company and tracking number or by
 * delivery, and posts the choice with state 2 to /company/buy/state. gotoActivity starts the
 * screen for a result with request code 10. It passes the order under "addressDto" and a type that
 * picks edit or ship labels, and the order's name, phone and address are shown as text. Tapping a
 * shipping row sets selectType and updates the icons and the express fields, and the header button
 * sends the request. A matching reply shows a toast, returns RESULT_OK with the original intent
 * and closes the screen.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.AddressDto;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;


public class StoreDeliverActivity extends BaseActivity implements OnUIRefresh, View.OnClickListener{

    private TextView titleTv;
    private TextView saveTv;
    private TextView userNameTv, userTellTv, userAddressTv;

    private RelativeLayout deliverKdRll, deliverPsRll;
    private ImageView deliverKdIv, deliverPsIv;

    private LinearLayout expressLL;
    private EditText expressNumEdt, expressNameEdt;

    private AddressDto addressDto;

    /**
     * startType plus selectType is sent as "shiptype": 1 快递, 2 配送. selectType 0 selects the
     * deliver_kd row and shows the express fields, while 1 selects deliver_ps and hides them.
     */
    private int startType = 1;
    /**
     * type only picks the title and button labels: 0 shows 修改 and 保存, and any other value shows 发货
     * on both. It does not change what is sent.
     */
    private int type = 0;
    private int selectType = 0;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_deliver);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null){
            // addressDto is used without a null check in initData and updataDeliverInfo, so
            // callers must pass it.
            addressDto = (AddressDto) intent.getSerializableExtra("addressDto");
            type = intent.getIntExtra("type", 0);
        }
        Utils.registerUIHandler(this);
        titleTv = findViewById(R.id.header_title);
        saveTv = findViewById(R.id.header_right);
        saveTv.setVisibility(View.VISIBLE);
        userNameTv = findViewById(R.id.name_tv);
        userTellTv = findViewById(R.id.dianhua_tv);
        userAddressTv = findViewById(R.id.address_tv);

        deliverKdRll = findViewById(R.id.deliver_kd_rll);
        deliverPsRll = findViewById(R.id.deliver_ps_rll);
        expressLL = findViewById(R.id.express_ll);

        deliverKdIv = findViewById(R.id.deliver_kd_iv);
        deliverPsIv = findViewById(R.id.deliver_ps_iv);
        expressNumEdt = findViewById(R.id.express_num_tv);
        expressNameEdt = findViewById(R.id.express_name_tv);
    }

    @Override
    protected void initData() {
        if (type == 0){
            titleTv.setText("修改");
            saveTv.setText("保存");
        }else {
            titleTv.setText("发货");
            saveTv.setText("发货");
        }
        userNameTv.setText(addressDto.getName());
        userTellTv.setText(addressDto.getTelephone());
        userAddressTv.setText("收货地址："+addressDto.getAddress());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // updateExpress is not called at start, so the icons and the visibility of the express
        // fields follow the layout until a row is tapped, while selectType already starts at 0.
        deliverKdRll.setOnClickListener(this);
        deliverPsRll.setOnClickListener(this);

        findViewById(R.id.scan_iv).setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    private void updataDeliverInfo() {
        String textNameTemp = expressNameEdt.getText().toString().trim();
        String textTemp = expressNumEdt.getText().toString().trim();
        // The default company name applies only to express; for delivery the typed name is sent as
        // it is, even when empty.
        if (selectType == 0 && textNameTemp.isEmpty()){
            textNameTemp = "圆通快递";
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("buyid", addressDto.getBuyid());
            // state is always 2 here, in edit mode and ship mode alike.
            jsObj.put("state", 2);
            jsObj.put("shiptype", startType + selectType);
            jsObj.put("express", textNameTemp);
            // The tracking number is sent even when it is empty or when delivery is selected,
            // since no field is checked.
            jsObj.put("oddnumber", textTemp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/buy/state");
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message){
            Message msg = (Message) obj;
            if (msg.what == 0){
                handleReturnObj((Bundle) msg.obj);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        bundleTemp.getString("apiContent");

        // The reply body is not read, so any reply under this name is treated as success.
        if (apiName.equals("/company/buy/state")){
            T.showShort(this, "发货成功");
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    public static void gotoActivity(Activity con, int type, AddressDto addressDto){
        Intent intent = new Intent(con, StoreDeliverActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("addressDto", addressDto);
        // Request code 10 separates this result from those of the address screen (11) and the
        // remark screen (12) in the caller.
        con.startActivityForResult(intent,10);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.deliver_kd_rll:
                selectType = 0;
                updateExpress(selectType);
                break;
            case R.id.deliver_ps_rll:
                selectType = 1;
                updateExpress(selectType);
                break;
            case R.id.header_right:
                updataDeliverInfo();
                break;
        }
    }

    /**
     * Takes the selection (0 or 1), not the screen mode; any value other than 0 is handled like 1.
     */
    private void updateExpress(int selection) {
        if (selection == 0){
            deliverKdIv.setImageResource(R.mipmap.store_deliver_select);
            deliverPsIv.setImageResource(R.mipmap.store_deliver_nor);
            expressLL.setVisibility(View.VISIBLE);
        }else {
            deliverKdIv.setImageResource(R.mipmap.store_deliver_nor);
            deliverPsIv.setImageResource(R.mipmap.store_deliver_select);
            expressLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }

}
