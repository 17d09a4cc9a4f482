package com.lorlano.smallstore;

import android.app.Application;
import android.content.Intent;

import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.service.CxLocationServer;

import org.xutils.x;

public class AppApplication extends Application {
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // Both made here on the main thread: MainThread would otherwise race the screens for the
        // DataManager and create the UI handler on its own looper.
        DataManager.getInstance();
        RuntimeInfo.uiHandler = new UIHandler();
        MainAction.getInstance().start(this);
    }

    public Intent getPetServiceIntent() {
        return new Intent(this, CxLocationServer.class);
    }
}
