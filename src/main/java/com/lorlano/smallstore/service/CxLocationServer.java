/*
 * Runs the AMap location client inside a bound service: onCreate builds a client for a single
 * high-accuracy fix with address, onBind hands out a binder whose getService returns the service,
 * and setOnLocationCallback stores the listener and starts locating. The client's listener
 * forwards each result to the stored callback, and onDestroy stops and releases the client.
 * Callers bind, get the service through the binder, then set the callback.
 */
package com.lorlano.smallstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位服务: bind it, set a LocationCallback and one AMap fix is delivered to it (null when the
 * location fails).
 */
public class CxLocationServer extends Service {

    public interface LocationCallback {
        void onLocation(AMapLocation location);
    }

    public class SmallStoreBinder extends Binder {
        public CxLocationServer getService() {
            return CxLocationServer.this;
        }
    }

    /**
     * One binder instance is returned for every bind, so all clients reach the same service and
     * share its single callback.
     */
    private final SmallStoreBinder binder = new SmallStoreBinder();
    private AMapLocationClient locationClient;
    private LocationCallback locationCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per startLocation call; the client stops after delivering it.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (locationCallback != null) {
                    locationCallback.onLocation(location != null && location.getErrorCode() == 0 ? location : null);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the callback and starts locating.
     */
    public void setOnLocationCallback(LocationCallback callback) {
        // Set before startLocation so the first result already finds it; a later call replaces the
        // previous callback and starts a new fix.
        locationCallback = callback;
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // Stops and releases the client; it must not be used after this.
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }
}
