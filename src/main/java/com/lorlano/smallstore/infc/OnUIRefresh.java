package com.lorlano.smallstore.infc;

/**
 * Receives what UIHandler dispatches (a Message) or, for MyBackActivity, a reply Bundle.
 */
public interface OnUIRefresh {
    void onRefresh(Object obj);
}
