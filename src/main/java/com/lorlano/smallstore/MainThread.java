/*
 * Prepares a looper, creates the MainHandler if absent so it binds to this thread, runs
 * MainAction.init, then loops.
 */
package com.lorlano.smallstore;

import android.os.Looper;

public class MainThread extends Thread {
    @Override
    public void run() {
        Looper.prepare();
        if (MainAction.getInstance().getMainHandler() == null) {
            MainAction.getInstance().setMainHandler(new MainHandler());
        }
        //初始化
        MainAction.getInstance().init();
        Looper.loop();
    }
}
