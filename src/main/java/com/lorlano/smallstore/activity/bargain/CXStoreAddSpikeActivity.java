/*
 * Sets up the shared bargain add/edit screen for the 秒杀 offer. It supplies the save endpoint and
 * the header title, labels the price field 秒杀价 and hides the quantity row.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.view.View;

import com.lorlano.smallstore.data.StoreBargainListResult;

/**
 * 添加/编辑 ---秒杀
 */
public class CXStoreAddSpikeActivity extends CXStoreAddBargainActivity {

    @Override
    protected String getSaveUrl() {
        return "/company/miaosha/save";
    }

    @Override
    protected String getHeadTitle() {
        return "添加秒杀活动";
    }

    @Override
    protected void initFieldViews() {
        priceNameTv.setText("秒杀价");
        numberLl.setVisibility(View.GONE);
    }

    public static void gotoActivity(Activity con, StoreBargainListResult.DataBean resultData) {
        // Passing this class makes the parent's launcher open this screen rather than another
        // bargain type; resultData is the list entry handed on unchanged.
        gotoActivity(con, CXStoreAddSpikeActivity.class, resultData);
    }
}
