/*
 * Binds to CxLocationServer when data loads and takes the first location the service reports. It
 * then unbinds, shows the coordinates and address, and reveals the save button. Saving sends that
 * location and closes the screen. The opener comes in through the static fromActivity, which
 * gotoActivity sets before starting and onDestroy clears, so the screen must be opened through
 * gotoActivity.
 */
package com.lorlano.smallstore.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.service.CxBaseServiceConnection;
import com.lorlano.smallstore.service.CxLocationServer;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the store position it was given and the current one, and saves the current one with
 * "/company/location". The reply is posted for the screen that opened this one.
 */
public class ShopMapModifyActivity extends BaseActivity {

    /**
     * Static so that gotoActivity can hand the opener over before this instance exists.
     */
    private static Activity fromActivity;

    private TextView shopLocTv;
    private TextView currentLocTv;
    private TextView saveTv;
    /**
     * Stays null until a non-null location arrives; the save button is only shown after that, so
     * its handler can read it.
     */
    private AMapLocation mLocation;
    /**
     * True only while bound; the callback and onDestroy both check it, so unbindService is called
     * at most once.
     */
    private boolean isBinded;

    /**
     * On connect, registers a location callback on the service; the callback does all the work.
     */
    private ServiceConnection conn = new CxBaseServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CxLocationServer.SmallStoreBinder storeBinder = (CxLocationServer.SmallStoreBinder) service;
            storeBinder.getService().setOnLocationCallback(new CxLocationServer.LocationCallback() {
                @Override
                public void onLocation(AMapLocation location) {
                    // Calls that arrive after the first one, or after onDestroy unbound, are
                    // ignored.
                    if (!isBinded) {
                        return;
                    }
                    // One reading is enough, so the service is released before the result is
                    // shown.
                    unbindService(conn);
                    isBinded = false;
                    // A null location shows the failure text and leaves the save button hidden.
                    if (location != null) {
                        mLocation = location;
                        currentLocTv.setText("当前位置：" + location.getLongitude() + "，" + location.getLatitude()
                                + "\n" + location.getAddress());
                        saveTv.setVisibility(View.VISIBLE);
                    } else {
                        currentLocTv.setText("定位失败");
                    }
                }
            });
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_shop_map_modify);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_title)).setText("店铺位置");
        saveTv = (TextView) findViewById(R.id.header_right);
        saveTv.setText("保存");
        // Hidden until a location is known, so nothing can be saved without one.
        saveTv.setVisibility(View.GONE);
        shopLocTv = (TextView) findViewById(R.id.shop_loc_tv);
        currentLocTv = (TextView) findViewById(R.id.current_loc_tv);
    }

    @Override
    protected void initData() {
        String longtitude = getIntent().getStringExtra("longtitude");
        String latitude = getIntent().getStringExtra("latitude");
        // A missing extra and the literal text "null" both count as unset; only the longitude is
        // checked.
        if (longtitude == null || "null".equals(longtitude)) {
            shopLocTv.setText("店铺位置：未设置");
        } else {
            shopLocTv.setText("店铺位置：" + longtitude + "，" + latitude);
        }
        currentLocTv.setText("正在定位...");
        // isBinded takes bindService's return value, so a failed bind leaves nothing for onDestroy
        // to unbind.
        isBinded = bindService(new Intent(this, CxLocationServer.class), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsObj = new JSONObject();
                try {
                    // Coordinates are sent as strings, built by concatenation with an empty
                    // string.
                    jsObj.put("longtitude", "" + mLocation.getLongitude());
                    jsObj.put("latitude", "" + mLocation.getLatitude());
                    jsObj.put("address", mLocation.getAddress());
                    jsObj.put("district", mLocation.getDistrict());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen closes without waiting, and fromActivity is passed along as the
                // screen the reply is meant for.
                MyUtils.postNewServer(ShopMapModifyActivity.this, jsObj, "/company/location", fromActivity);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (isBinded) {
            unbindService(conn);
            isBinded = false;
        }
        // Cleared so the static field does not keep the opener once this screen is gone.
        fromActivity = null;
        super.onDestroy();
    }

    /**
     * Stores the opener, then starts the screen with the current store coordinates as strings.
     */
    public static void gotoActivity(Activity con, String longtitude, String latitude) {
        fromActivity = con;
        Intent intent = new Intent(con, ShopMapModifyActivity.class);
        intent.putExtra("longtitude", longtitude);
        intent.putExtra("latitude", latitude);
        con.startActivity(intent);
    }
}
