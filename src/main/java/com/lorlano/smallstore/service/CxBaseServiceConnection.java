package com.lorlano.smallstore.service;

import android.content.ComponentName;
import android.content.ServiceConnection;

/**
 * ServiceConnection whose users only handle the connection.
 */
public abstract class CxBaseServiceConnection implements ServiceConnection {

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
