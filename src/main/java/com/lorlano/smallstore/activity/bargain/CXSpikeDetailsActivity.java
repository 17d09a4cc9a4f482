/*
 * Shows a spike-sale item in the new-customer detail screen. It fetches by the "spikeId" extra and
 * relabels the reply so the parent's parser accepts it.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀商品详情: the new-customer screen's layout and bean, loaded from /activity/miaosha/info.
 */
public class CXSpikeDetailsActivity extends CXBenefitsDetailsActivity {

    @Override
    protected void initData() {
        JSONObject jsObj = new JSONObject();
        try {
            // A missing extra sends id 0.
            jsObj.put("id", getIntent().getIntExtra("spikeId", 0));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/activity/miaosha/info");
    }

    @Override
    void handleReturnObj(Bundle bundleTemp) {
        // The reply has the shape of /activity/newyi/info, which is the only name the parent parses.
        if ("/activity/miaosha/info".equals(bundleTemp.getString("apiName"))) {
            // The Bundle is copied so the relabelled name does not change the received one; other
            // replies are ignored.
            Bundle bundle = new Bundle(bundleTemp);
            bundle.putString("apiName", "/activity/newyi/info");
            super.handleReturnObj(bundle);
        }
    }

    public static void gotoActivity(Activity con, int spikeId) {
        Intent intent = new Intent(con, CXSpikeDetailsActivity.class);
        intent.putExtra("spikeId", spikeId);
        con.startActivity(intent);
    }
}
