/*
 * Edits the delivery name, phone and address of an order passed in by the caller and posts the
 * change to the server. gotoActivity starts the screen for a result with request code 11 and puts
 * the order under "addressDto". initData copies that order into the inputs. The save button
 * validates them into mAddressDto, and postServer sends them with the buyid of the incoming order.
 * The reply reaches onRefresh through the handler registered with Utils in initViews, and a
 * matching update reply returns mAddressDto to the caller and closes the screen.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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


public class CXStoreAddressEditorActivity extends BaseActivity implements OnUIRefresh {
    private ImageView header_left;
    private EditText nameEdt, siteEdt, tellEdt;
    private TextView header_right;
    TextView locTextView;
    private TextView titleTv;
    /**
     * mAddressDto collects the edited values to send and return, while addressDto holds the order
     * received from the caller and only supplies its buyid to the request.
     */
    AddressDto mAddressDto;
    private AddressDto addressDto;
    private boolean isEdit = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_editor2);
    }

    @Override
    protected void initViews() {
        // Registers this screen to receive onRefresh calls for server replies; onDestroy
        // unregisters it, so the two calls stay paired.
        Utils.registerUIHandler(this);
        titleTv = findViewById(R.id.header_title);
        header_right = findViewById(R.id.header_right);
        header_right.setVisibility(View.VISIBLE);
        nameEdt = findViewById(R.id.name);
        tellEdt = findViewById(R.id.tell);
        siteEdt = findViewById(R.id.site);
        header_left = findViewById(R.id.header_left);
        locTextView = findViewById(R.id.loc_tv);
    }

    @Override
    protected void initData() {
        titleTv.setText("编辑地址");
        header_right.setText("保存");
        mAddressDto = new AddressDto();
        initView();
    }

    @Override
    protected void initListeners() {
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleData();
            }
        });
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Accepts only an 11-character string whose first digit is 1 and second is 3 to 9, because
     * matches() checks the whole string: "13812345678" passes, while "12812345678" and
     * "1381234567" fail. Empty or null input returns false before the regex runs.
     */
    public boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    @Override
    protected void onDestroy() {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be present, since its getters are called on it directly; the key is
            // the one gotoActivity writes.
            addressDto = (AddressDto) intent.getSerializableExtra("addressDto");
            nameEdt.setText(addressDto.getName());
            tellEdt.setText(addressDto.getTelephone());
            siteEdt.setText(addressDto.getAddress());
            isEdit = true;
        }
    }

    protected void handleData() {
        String nameTemp = nameEdt.getText().toString().trim();
        String telTemp = tellEdt.getText().toString().trim();
        String addrTemp = siteEdt.getText().toString().trim();
        if (TextUtils.isEmpty(nameTemp)) {
            T.showShort(getApplicationContext(), "请输入收货人姓名");
            return;
        }
        // The checks run in order and stop at the first failure, so each tap shows at most one
        // toast.
        if (!isMobileNO(telTemp)) {
            T.showShort(getApplicationContext(), "请输入正确的电话号码");
            return;
        }
        if (TextUtils.isEmpty(addrTemp)) {
            T.showShort(getApplicationContext(), "请输入收货人详细地址");
            return;
        }
        // Text in loc_tv, when present, is put in front of the typed address with no separator:
        // "Area A" and "Bldg 1" become "Area ABldg 1".
        String locTemp = locTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(locTemp)) {
            addrTemp = locTemp + addrTemp;
        }
        mAddressDto.setName(nameTemp);
        mAddressDto.setTelephone(telTemp);
        mAddressDto.setAddress(addrTemp);
        postServer();
    }

    private void postServer() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("buyid", addressDto.getBuyid());
            jsObj.put("address", mAddressDto.getAddress());
            jsObj.put("name", mAddressDto.getName());
            jsObj.put("telephone", mAddressDto.getTelephone());
            // remarks is always sent as an empty string with this update.
            jsObj.put("remarks", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/buy/update");
    }

    void handleReturnObj(Bundle bundleTemp){

        String apiName = bundleTemp.getString("apiName");
        bundleTemp.getString("apiContent");

        // Replies to other APIs are ignored, and the reply content is not parsed, so any reply
        // under this name counts as success.
        if (apiName.equals("/company/buy/update")){
            // The result goes out under the key "AddressDto" with a capital A, unlike the incoming
            // "addressDto" key.
            getIntent().putExtra("AddressDto", mAddressDto);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message){
            // Only what == 0 is handled, and other message codes are dropped.
            switch (((Message) obj).what){
                case 0:
                    handleReturnObj((Bundle) ((Message) obj).obj);
                    break;
            }
        }
    }

    public static void gotoActivity(Activity con, AddressDto addressDto) {
        Intent intent = new Intent(con, CXStoreAddressEditorActivity.class);
        intent.putExtra("addressDto", addressDto);
        // Request code 11 lets the caller tell this result apart in onActivityResult.
        con.startActivityForResult(intent, 11);
    }

}
