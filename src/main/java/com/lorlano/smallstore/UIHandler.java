/*
 * Passes every message it handles to each registered OnUIRefresh listener in registration order.
 * The concurrent queue lets listeners change during dispatch.
 */
package com.lorlano.smallstore;

import android.os.Handler;
import android.os.Message;

import com.lorlano.smallstore.infc.OnUIRefresh;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * UI界面的统一消息管理类
 */
public class UIHandler extends Handler{
    private ConcurrentLinkedQueue<OnUIRefresh> listeners=new ConcurrentLinkedQueue<OnUIRefresh>();

    public UIHandler(){

    }

    public void register(OnUIRefresh listener){
        // An equal listener is not added twice, so it receives each message once.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void unRegister(OnUIRefresh listener){
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
       /* 将所有消息进行转发*/
        for (OnUIRefresh listener:listeners){
            listener.onRefresh(msg);
        }
    }
}
