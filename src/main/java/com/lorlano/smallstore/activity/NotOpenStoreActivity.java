/*
 * Shows the store review screen. It loads activity_no_store_info, sets the header title to 店铺审核
 * and closes when the header's left image is tapped.
 */
package com.lorlano.smallstore.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;

public class NotOpenStoreActivity extends BaseActivity {
    ImageView fanhui6;
    TextView headTitleTv;
    TextView headMsgTv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_no_store_info);
    }

    @Override
    protected void initViews() {
        fanhui6 = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);

        // Only the title is set here; headMsgTv is bound but gets no text or listener, so it keeps
        // the state the layout gives it.
        headTitleTv.setText("店铺审核");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        fanhui6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
