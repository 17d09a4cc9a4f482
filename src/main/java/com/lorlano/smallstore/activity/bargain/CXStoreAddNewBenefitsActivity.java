/*
 * Sets up the shared bargain add/edit screen for the 新人惠 offer. It supplies the save endpoint and
 * the header title, labels the price field 新人价 and hides the quantity row.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.view.View;

import com.lorlano.smallstore.data.StoreBargainListResult;

/**
 * 添加/编辑 ---新人惠
 */
public class CXStoreAddNewBenefitsActivity extends CXStoreAddBargainActivity {

    @Override
    protected String getSaveUrl() {
        return "/company/newyi/save";
    }

    @Override
    protected String getHeadTitle() {
        return "添加商品活动";
    }

    @Override
    protected void initFieldViews() {
        priceNameTv.setText("新人价");
        numberLl.setVisibility(View.GONE);
    }

    public static void gotoActivity(Activity con, StoreBargainListResult.DataBean resultData) {
        // Passing this class makes the parent's launcher open this screen rather than another
        // bargain type; resultData is the list entry handed on unchanged.
        gotoActivity(con, CXStoreAddNewBenefitsActivity.class, resultData);
    }
}
