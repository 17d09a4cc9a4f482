package com.lorlano.smallstore.utils.net;

import org.xutils.common.Callback;

/**
 * Base xUtils callback; callers override what they need and call super.
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
