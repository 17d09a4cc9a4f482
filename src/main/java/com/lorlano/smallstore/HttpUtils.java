/*
 * Keeps one AsyncHttpClient shared by all callers and posts JSON bodies through it. Callers must
 * go through getInstance because the constructor is private.
 */
package com.lorlano.smallstore;

import android.content.Context;

import com.lorlano.smallstore.utils.net.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

/**
 * Posts a JSON body with the async-http client; the handler answers on the caller's looper.
 */
public class HttpUtils {
    private static HttpUtils instance;
    private AsyncHttpClient client = new AsyncHttpClient();

    private HttpUtils() {
    }

    /**
     * synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void sendData(Context context, String url, String json, AsyncHttpResponseHandler handler) {
        // The JSON text is encoded as UTF-8 and sent with content type application/json to the
        // path as mapped by MyUtils.serverUrl.
        StringEntity entity = new StringEntity(json, "UTF-8");
        client.post(context, MyUtils.serverUrl(url), entity, "application/json", handler);
    }
}
