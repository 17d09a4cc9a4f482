/*
 * Shows a payment QR image. gotoActivity puts the caller's string under the "payQr" extra and
 * starts this activity, and initData reads that extra back and has Glide load it into qr_code_iv.
 * The extra key must match in both places.
 */
package com.lorlano.smallstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;

public class QRCodeActivity extends BaseActivity {

    private ImageView mHeaderLeft;
    private TextView mTitleTv;
    private ImageView qrCodeIv;
    private String payQr;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_qr_code);
    }

    @Override
    protected void initViews() {
        mHeaderLeft = (ImageView) findViewById(R.id.header_left);
        mTitleTv = (TextView) findViewById(R.id.header_title);
        qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
    }

    @Override
    protected void initData() {
        // The value is null when the activity starts without this extra, and Glide then receives a
        // null model.
        payQr = getIntent().getStringExtra("payQr");
        mTitleTv.setText("收款码");

        // Glide.with(this) ties the request to this activity's lifecycle, so the load is cancelled
        // when the activity is destroyed.
        Glide.with(this).load(payQr).into(qrCodeIv);
    }

    @Override
    protected void initListeners() {
        mHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Keeps the extra key alongside the code that reads it, so callers only pass the string and
     * the starting activity.
     */
    public static void gotoActivity(Activity con, String payQr) {
        Intent intent = new Intent(con, QRCodeActivity.class);
        intent.putExtra("payQr", payQr);
        con.startActivity(intent);
    }
}
