/*
 * Lets the store see its earnings and request a cash withdrawal to a bank account. initData posts
 * a profit query. Replies come back through onRefresh as what-0 messages whose Bundle carries
 * apiName and apiContent, and handleReturnObj uses the profit reply to fill the amounts, the
 * prefilled withdrawal amount and the bank fields. The commit button posts the amount together
 * with the held bankInfo. The underlined link opens CXCashUpdataActivity, and its result updates
 * bankInfo in onActivityResult. The UI handler registered in initViews is unregistered in
 * onDestroy.
 */
package com.lorlano.smallstore.activity.analyze;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.analyze.BankInfo;
import com.lorlano.smallstore.bean.analyze.CXCashInfoData;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CXCashActivity extends BaseActivity implements OnUIRefresh {
    private ImageView mHeaderLeft;
    private TextView mCasgUpdataTv;
    private TextView mNewMoneyTv;
    private TextView mCommissionTv;
    private TextView mAmountTv;
    private EditText mPriceEditor;
    private TextView mStoreCashNameTv;
    private TextView mStoreCashBankTv;
    private TextView mStoreCashBranchTv;
    private TextView mStoreCashNumberTv;
    private Button mCommitBtn;
    /**
     * Bank account used for withdrawals. It is set from the profit reply or from the edit screen's
     * result, and stays null until one of them supplies an account.
     */
    private BankInfo bankInfo;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_cash);
    }

    @Override
    protected void initViews() {
        // Registering here lets server replies reach onRefresh; it stays registered until
        // onDestroy.
        Utils.registerUIHandler(this);
        mHeaderLeft = findViewById(R.id.header_left);
        mCasgUpdataTv = findViewById(R.id.store_cash_update_tv);
        mNewMoneyTv = findViewById(R.id.new_money_tv);
        mCommissionTv = findViewById(R.id.commission_tv);
        mAmountTv = findViewById(R.id.amount_tv);
        mPriceEditor = findViewById(R.id.price_editor);
        mStoreCashNameTv = findViewById(R.id.store_cash_name_tv);
        mStoreCashBankTv = findViewById(R.id.store_cash_bank_tv);
        mStoreCashBranchTv = findViewById(R.id.store_cash_branch_tv);
        mStoreCashNumberTv = findViewById(R.id.store_cash_number_tv);
        mCommitBtn = findViewById(R.id.commit_btn);

        // Underlining and anti-aliasing make this text look like a link.
        mCasgUpdataTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCasgUpdataTv.getPaint().setAntiAlias(true);

    }

    @Override
    protected void initData() {
        getCashInfo();
    }

    @Override
    protected void initListeners() {

        mHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCashMoney();
            }
        });

        mCasgUpdataTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bankInfo may still be null here, in which case the edit screen opens with empty
                // fields.
                CXCashUpdataActivity.gotoActivity(CXCashActivity.this, bankInfo);
            }
        });

    }

    /**
     * 获取账户金额
     */
    private void getCashInfo() {
        // The query sends no body; its reply is handled in handleReturnObj under the same API
        // path.
        MyUtils.postToServer(this, null, null, "/companyinfo/profit");
    }

    /**
     * 提现请求
     */
    private void getCashMoney() {
        JSONObject jsObj = new JSONObject();
        try {
            // The amount is sent as the trimmed editor text, exactly as typed, with no local
            // check.
            jsObj.put("profit", mPriceEditor.getText().toString().trim());
            // Bank fields are added only when an account is known; otherwise only profit is sent.
            if (bankInfo != null) {
                jsObj.put("name", bankInfo.getName());
                jsObj.put("bank", bankInfo.getBank());
                jsObj.put("branch", bankInfo.getBranch());
                jsObj.put("number", bankInfo.getNumber());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/companyinfo/cash");
    }


    @Override
    public void onRefresh(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Message) {
            Message rMsg = (Message) obj;
            // Only what 0 is handled; it carries the server reply as a Bundle.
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

        // The API path in the reply tells which request it answers, so these strings must match
        // the paths posted by getCashInfo and getCashMoney.
        if (apiName.equals("/companyinfo/profit")) {
            Gson gson = new Gson();
            CXCashInfoData cashInfo = gson.fromJson(apiResult, CXCashInfoData.class);
            if (cashInfo.getData() != null) {
                // Concatenating with "" makes setText take a CharSequence whatever type the
                // getters return. The editor is prefilled with the checked profit as the default
                // amount.
                mNewMoneyTv.setText("" + cashInfo.getData().getProfit());
                mCommissionTv.setText("" + cashInfo.getData().getTuikeProfit());
                mAmountTv.setText("" + cashInfo.getData().getTaxProfit());
                mPriceEditor.setText("" + cashInfo.getData().getCheckProfit());
                // The bank fields and bankInfo are replaced only when the reply has a non-empty
                // name. If the reply has no name, an account already set from the edit screen is
                // kept.
                if (cashInfo.getData().getName() != null && !cashInfo.getData().getName().equals("")) {
                    mStoreCashNameTv.setText(cashInfo.getData().getName());
                    mStoreCashBankTv.setText(cashInfo.getData().getBank());
                    mStoreCashBranchTv.setText(cashInfo.getData().getBranch());
                    mStoreCashNumberTv.setText(cashInfo.getData().getNumber());

                    bankInfo = new BankInfo();
                    bankInfo.setName(cashInfo.getData().getName());
                    bankInfo.setBank(cashInfo.getData().getBank());
                    bankInfo.setBranch(cashInfo.getData().getBranch());
                    bankInfo.setNumber(cashInfo.getData().getNumber());
                }
            }
        } else if (apiName.equals("/companyinfo/cash")) {
            // The toast appears for any reply to the cash request; apiContent is not read.
            T.showShort(CXCashActivity.this, "提现请求成功");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used by CXCashUpdataActivity.gotoActivity. The "bankInfo"
        // result extra replaces both the held account and the shown fields.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            BankInfo bankInfo = (BankInfo) data.getExtras().getSerializable("bankInfo");
            if (bankInfo != null) {
                this.bankInfo = bankInfo;
                mStoreCashNameTv.setText(bankInfo.getName());
                mStoreCashBankTv.setText(bankInfo.getBank());
                mStoreCashBranchTv.setText(bankInfo.getBranch());
                mStoreCashNumberTv.setText(bankInfo.getNumber());
            }
        }
    }

    public static void gotoActivity(Activity con) {
        Intent intent = new Intent(con, CXCashActivity.class);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
}
