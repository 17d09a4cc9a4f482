/*
 * Lets the user write a remark for one order and saves it with the same update API that the
 * address editor uses. gotoActivity starts the screen for a result with request code 12 and the
 * order id under "buyId", which initViews reads while it registers for replies. Pressing 完成 posts
 * the trimmed text. When the update reply arrives, the screen returns the text under "remarks" and
 * closes.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CXStoreRemarksActivity extends BaseActivity implements OnUIRefresh {

    private TextView titleTv;
    private TextView msgTv;
    private EditText msgEdt;

    private String buyid;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_remarks);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        buyid = getIntent().getStringExtra("buyId");
        titleTv = findViewById(R.id.header_title);
        msgTv = findViewById(R.id.header_right);
        msgEdt = findViewById(R.id.remarks_edt);
    }

    @Override
    protected void initData() {
        titleTv.setText("备注");
        msgTv.setText("完成");
        msgTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRemarksInfo();
            }
        });
    }

    private void saveRemarksInfo() {
        String textTemp = msgEdt.getText().toString().trim();
        // Input made only of spaces counts as empty after trim and is refused with a toast.
        if (textTemp.isEmpty()){
            T.showShort(this, "请输入你要备注的信息");
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            // Only buyid and remarks are sent, unlike the address editor, which also sends name,
            // address and telephone.
            jsObj.put("buyid", buyid);
            jsObj.put("remarks", textTemp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/buy/update");
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message){
            Message msg = (Message) obj;
            // Only what == 0 leads anywhere, and any other code leaves the screen open with no
            // feedback.
            if (msg.what == 0){
                handleReturnObj((Bundle) msg.obj);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        bundleTemp.getString("apiContent");

        if (apiName.equals("/company/buy/update")){
            // The returned remark is read from the field again without trim, so it can differ from
            // the sent text by leading or trailing spaces.
            getIntent().putExtra("remarks", msgEdt.getText().toString());
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    public static void gotoActivity(Activity con, String buyId){
        Intent intent = new Intent(con, CXStoreRemarksActivity.class);
        intent.putExtra("buyId", buyId);
        con.startActivityForResult(intent,12);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
}
