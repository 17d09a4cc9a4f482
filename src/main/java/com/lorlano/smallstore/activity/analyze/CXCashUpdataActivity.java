/*
 * Edits the bank account used for withdrawals and returns it to the caller. initData fills the
 * four fields from the "bankInfo" extra. Commit trims and checks the fields, keeps them in member
 * fields and posts them to the server. When the reply for that path arrives through onRefresh, a
 * BankInfo is built from the kept values and set as the RESULT_OK result on the starting intent,
 * and the screen closes.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.analyze.BankInfo;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CXCashUpdataActivity extends BaseActivity implements OnUIRefresh {
    private EditText mStoreCashNameEdt;
    private EditText mStoreCashBankEdt;
    private EditText mStoreCashBranchEdt;
    private EditText mStoreCashNumberEdt;
    private Button commit;
    private BankInfo bankInfo;
    /**
     * Values captured at submit time. The reply handler builds the returned BankInfo from these,
     * not from the editors, because the reply arrives later.
     */
    private String name;
    private String bank;
    private String branch;
    private String number;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_cash_update);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        mStoreCashNameEdt = findViewById(R.id.cash_name_tv);
        mStoreCashBankEdt = findViewById(R.id.cash_bank_tv);
        mStoreCashBranchEdt = findViewById(R.id.cash_branch_tv);
        mStoreCashNumberEdt = findViewById(R.id.cash_number_tv);
        commit = findViewById(R.id.commit_updata);
    }

    @Override
    protected void initData() {
        // A null extra leaves all four fields empty.
        bankInfo = (BankInfo) getIntent().getSerializableExtra("bankInfo");
        if (bankInfo != null) {
            mStoreCashNameEdt.setText(bankInfo.getName());
            mStoreCashBankEdt.setText(bankInfo.getBank());
            mStoreCashBranchEdt.setText(bankInfo.getBranch());
            mStoreCashNumberEdt.setText(bankInfo.getNumber());
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.cash_updata_finish_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCashInfoUpdata();
            }
        });
    }

    /*
    * 校验并提交修改后的银行信息*/
    private void getCashInfoUpdata() {
        name = mStoreCashNameEdt.getText().toString().trim();
        bank = mStoreCashBankEdt.getText().toString().trim();
        branch = mStoreCashBranchEdt.getText().toString().trim();
        number = mStoreCashNumberEdt.getText().toString().trim();

        // Fields are checked in this order and only the first empty one is reported; nothing is
        // posted until all four have text. Example: with name and bank filled but branch blank,
        // the branch message is shown and the method stops.
        if (name.isEmpty()) {
            T.showShort(this, "银行账户不能为空");
        } else if (bank.isEmpty()) {
            T.showShort(this, "银行类型不能为空");
        } else if (branch.isEmpty()) {
            T.showShort(this, "银行地址不能为空");
        } else if (number.isEmpty()) {
            T.showShort(this, "银行账号不能为空");
        } else {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("name", name);
                jsObj.put("bank", bank);
                jsObj.put("branch", branch);
                jsObj.put("number", number);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            MyUtils.postToServer(this, jsObj, null, "/companyinfo/cashinfo");
        }
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Message) {
            Message rMsg = (Message) obj;
            // Only what 0, the server reply carried as a Bundle, is handled.
            switch (rMsg.what) {
                case 0:
                    Bundle bundle = (Bundle) rMsg.obj;
                    handleReturnObj(bundle);
                    break;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        // Replies for other API paths are ignored. The result goes back on the same intent under
        // the key "bankInfo", which CXCashActivity reads in onActivityResult.
        if (apiName.equals("/companyinfo/cashinfo")) {
            T.showShort(this, "修改成功");
            BankInfo bankInfo = new BankInfo();
            bankInfo.setName(name);
            bankInfo.setBank(bank);
            bankInfo.setBranch(branch);
            bankInfo.setNumber(number);
            getIntent().putExtra("bankInfo", bankInfo);
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }

    public static void gotoActivity(Activity con, BankInfo bankInfo) {
        Intent intent = new Intent(con, CXCashUpdataActivity.class);
        intent.putExtra("bankInfo", bankInfo);
        // Request code 1001 must match the check in CXCashActivity.onActivityResult, or the result
        // is dropped.
        con.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registration in initViews.
        Utils.unRegisterUIHandler(this);
    }
}
