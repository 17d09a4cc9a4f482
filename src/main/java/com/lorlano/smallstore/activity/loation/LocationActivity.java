/*
 * Lets the user start and stop a location lookup through a bound CxLocationServer. A button click
 * binds the service with conn. Once connected, a LocationCallback is set on the service, and the
 * first non-null AMapLocation it delivers has its city shown in tvResult, after which the activity
 * unbinds itself. The bound flag is shared by the click handler, the callback and onDestroy, so
 * unbindService is called only while a binding is held.
 */
package com.lorlano.smallstore.activity.loation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseCheckPermissionsActivity;
import com.lorlano.smallstore.service.CxBaseServiceConnection;
import com.lorlano.smallstore.service.CxLocationServer;
import com.lorlano.smallstore.utils.CXLogUtil;

public class LocationActivity extends BaseCheckPermissionsActivity implements  View.OnClickListener {

    private Button btLocation;
    private TextView tvResult;
    //声明mlocationClient对象
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;
    private CxLocationServer.SmallStoreBinder storeBinder;
    /**
     * Last non-null location delivered by the service callback; it is used only to show and log
     * the city.
     */
    private AMapLocation mLocation;
    private CxLocationServer.SmallStoreBinder smallStoreBinder;
    /**
     * True from the bind request until one of the unbind paths clears it; every unbind call checks
     * or resets it.
     */
    private boolean bound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();
    }

    private void initView() {
        tvResult = (TextView)findViewById(R.id.tv_result);
        btLocation = (Button)findViewById(R.id.bt_location);
        btLocation.setOnClickListener(this);
        tvResult.setText("正在定位...");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_location:
                // The branch follows the button's current label. When it shows the start text, the
                // click binds the service and switches to the stop text; otherwise it unbinds and
                // switches back.
                if(btLocation.getText().equals("开始定位")){
                    btLocation.setText("停止定位");
                    tvResult.setText("正在定位...");
                    bindLorlanoService();
                }else {
                    btLocation.setText("开始定位");
                    tvResult.setText("定位停止");
                    if (bound) {
                        unbindService(conn);
                        bound = false;
                    }
                }

                break;
            default:

                break;
        }
    }






    /*
    * 服务的连接
    * */

    private void bindLorlanoService() {
        Intent intent = new Intent(this, CxLocationServer.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        // Set right after the bind request so that a stop click or onDestroy will later release
        // conn.
        bound = true;

    }


    private ServiceConnection conn = new CxBaseServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the service hands back its SmallStoreBinder object from the
            // same process.
            storeBinder = (CxLocationServer.SmallStoreBinder) service;
            //设置父子回调
            storeBinder.getService().setOnLocationCallback(new CxLocationServer.LocationCallback() {
                @Override
                public void onLocation(AMapLocation aLocation) {
                    CXLogUtil.e("正在定位....");

                    // A null location is only logged, and the binding stays open.
                    if (aLocation != null){
                        mLocation =aLocation;
                        tvResult.setText("正在定位..."+mLocation.getCity());
                        CXLogUtil.e(mLocation.getCity());
                        // Unbinding after the first usable fix ends the lookup. bound is cleared
                        // so that onDestroy does not unbind a second time.
                        unbindService(conn);
                        bound = false;
                    }else {
                        CXLogUtil.e( " null de location");
                    }
                }
            });

        }
    };

    @Override
    protected void onDestroy() {
        // Releases a binding that is still open when the activity goes away, for example when no
        // location arrived before the screen closed.
        if (bound) {
            unbindService(conn);
        }
        super.onDestroy();
    }

}
