/*
 * Lets the user enter or edit one service type's name and price and hands them back to the screen
 * that started it, as an activity result. gotoActivity packs name, price, id and list position
 * into the intent and starts this screen with request code 1000. initViews fills in both fields
 * when a position is given. The confirm button checks the input and returns the values with result
 * code 1001; cancel finishes without setting a result.
 */
package com.lorlano.smallstore.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.utils.T;

/**
 * 功能：添加/修改服务种类
 */
public class CXAddSerTypeAct extends BaseActivity {

    @BindView(R.id.type_des)
    EditText typeDes;
    @BindView(R.id.type_price)
    EditText typePrice;
    @BindView(R.id.btn_sure)
    LinearLayout btnSure;
    @BindView(R.id.cancel_btn)
    LinearLayout cancelBtn;
    /**
     * List index of the row being edited; -1 means a new row. The value is sent back unchanged so
     * the caller knows which row to replace.
     */
    int postion=-1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_ser_type);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // When the intent carries no position, the default -1 leaves both fields empty, as for a
        // new type.
        postion=getIntent().getIntExtra("postion", -1);
        if(postion!=-1)
        {
            typeDes.setText(getIntent().getStringExtra("typename"));
            typePrice.setText(getIntent().getStringExtra("typeprice"));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
    public static void  gotoActivity(Activity con,String typename,String typeprice,int typeId,int postion ) {
        Intent intent = new Intent(con, CXAddSerTypeAct.class);
        intent.putExtra("typename", typename);
        intent.putExtra("typeprice", typeprice);
        intent.putExtra("typeId", typeId);
        intent.putExtra("postion", postion);
        con.startActivityForResult(intent,1000);
    }
    @OnClick({R.id.btn_sure, R.id.cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // The emptiness test runs before trimming, so a field holding only spaces passes
                // here. After trimming it is empty, fails to parse and ends at the zero-price
                // toast.
                if(!typeDes.getText().toString().isEmpty()&&!typePrice.getText().toString().isEmpty())
                {
                    String typename=typeDes.getText().toString().trim();
                    String typeprice=typePrice.getText().toString().trim();
                    // A result is returned only for a price above zero; zero, a negative price or
                    // text that is no number (a lone ".") shows the toast and keeps the screen open.
                    float price=0;
                    try {
                        price=Float.parseFloat(typeprice);
                    } catch (NumberFormatException e) {
                    }
                    if(price>0)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("typename", typename);
                        // The trimmed text is returned rather than the parsed float, so "12.50"
                        // stays "12.50". The caller parses it again, which succeeds because only
                        // values that parse to more than zero reach this point.
                        intent.putExtra("typeprice", typeprice);
                        intent.putExtra("typeId", getIntent().getIntExtra("typeId", 0));
                        intent.putExtra("postion", postion);
                        // The caller reads these extras only when request code 1000 and result
                        // code 1001 arrive together.
                        setResult(1001, intent);
                        finish();
                    }else
                    {
                        T.showShort(getApplicationContext(),"价格不能为零！");
                    }
                }else
                {
                    T.showShort(getApplicationContext(),"填写数据不能为空");
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }
}
