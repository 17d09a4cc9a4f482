/*
 * Sends JSON POSTs over HttpURLConnection, one new thread per request, and returns each outcome on
 * the main thread through Reply. The three public post methods differ only in how they build the
 * URL and where they deliver: the shared uiHandler, a caller's OnUIRefresh, or EventBus.
 * stateError turns a reply into an error text, and every reply also closes the single shared
 * progress dialog opened by showNewDialog.
 */
package com.lorlano.smallstore.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the server on a background thread and hands the reply to the screens on the main
 * thread: Message what 0 with Bundle{apiName, apiContent} when state is 0, what 1 with the error
 * text otherwise (postToServer to the screens also shows that text).
 */
public class MyUtils {
    private static final String BASE_URL = "https://api.shop.example/server";
    /**
     * Replies are posted here so callbacks, toasts and dialog changes run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one dialog exists at a time; showing a new one closes the old.
     */
    private static ProgressDialog progressDialog;

    /** The URL as given, or with the part up to "/server" replaced by the smallstore.server property. */
    public static String serverUrl(String url) {
        // Example: with the property set to S, "X/server/goods/list" becomes S + "/goods/list";
        // the first "/server" is the one used.
        String server = System.getProperty("smallstore.server");
        int i = url.indexOf("/server");
        if (server == null || server.isEmpty() || i < 0) {
            return url;
        }
        return server + url.substring(i + "/server".length());
    }

    public static void postToServer(Context ctx, JSONObject json, String sid, final String apiString) {
        // An explicit sid wins over the stored token; with neither, no query is added.
        String token = sid != null ? sid : DataManager.getInstance().getToken();
        String url = BASE_URL + apiString + (token != null ? "?sid=" + token : "");
        post(url, json, new Reply() {
            @Override
            void onReply(String content, String error) {
                Message msg = Message.obtain();
                if (error == null) {
                    msg.what = 0;
                    msg.obj = replyBundle(apiString, content);
                } else {
                    msg.what = 1;
                    msg.obj = error;
                    // Only the error path shows a toast; success is silent.
                    T.showShort(RuntimeInfo.context, error);
                }
                RuntimeInfo.uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Answers the listener only. With an apiString it gets a Message as above; without one
     * (endString is then the path) it gets the Bundle itself, apiName being the last path part.
     */
    public static void postToServer(Context ctx, JSONObject json, final String apiString, final String endString,
                                    final OnUIRefresh listener) {
        String url = BASE_URL + (apiString != null ? apiString : "") + endString;
        String token = DataManager.getInstance().getToken();
        // Skips the token when endString already carries a sid query.
        if (!url.contains("?sid=") && token != null) {
            url += "?sid=" + token;
        }
        post(url, json, new Reply() {
            @Override
            void onReply(String content, String error) {
                if (error == null && apiString == null) {
                    // Example: endString "/shop/getInfo" gives apiName "getInfo"; with no slash
                    // the whole string is used.
                    listener.onRefresh(replyBundle(endString.substring(endString.lastIndexOf('/') + 1), content));
                    return;
                }
                Message msg = Message.obtain();
                if (error == null) {
                    msg.what = 0;
                    msg.obj = replyBundle(apiString, content);
                } else {
                    msg.what = 1;
                    msg.obj = error;
                }
                listener.onRefresh(msg);
            }
        });
    }

    /** Posts NetResult(obj, apiString, reply) on EventBus whatever the state; nothing when unreachable. */
    public static void postNewServer(Context ctx, JSONObject json, final String apiString, final Object obj) {
        String token = DataManager.getInstance().getToken();
        String url = BASE_URL + apiString + (token != null ? "?sid=" + token : "");
        post(url, json, new Reply() {
            @Override
            void onReply(String content, String error) {
                // content is null only when the request threw, so any server reply, failed state
                // included, is delivered.
                if (content != null) {
                    EventBus.getDefault().post(new NetResult(obj, apiString, content));
                }
            }
        });
    }

    public static void showNewDialog(Activity activity) {
        showNewDialog(activity, "加载中...");
    }

    public static void showNewDialog(Activity activity, String text) {
        dismissProgressDia(activity);
        // The owner is recorded so a later dismiss can tell whether the activity is gone.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public static void dismissProgressDia(Activity activity) {
        if (progressDialog != null) {
            // The stored owner activity is checked, not the argument, which post passes as null;
            // the field is cleared even when nothing is dismissed.
            if (progressDialog.isShowing() && !progressDialog.getOwnerActivity().isDestroyed()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static String readText(InputStream in) throws IOException {
        // getErrorStream may give null, read here as empty text.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Both delivery paths read the reply from the keys apiName and apiContent.
     */
    private static Bundle replyBundle(String apiName, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("apiName", apiName);
        bundle.putString("apiContent", content);
        return bundle;
    }

    private abstract static class Reply {
        /** content is the raw reply (null when the server was not reached); error is null when state is 0. */
        abstract void onReply(String content, String error);
    }

    /**
     * Each call starts its own thread; concurrent requests are not queued and can reply in any
     * order.
     */
    private static void post(final String url, final JSONObject json, final Reply reply) {
        new Thread() {
            @Override
            public void run() {
                String content = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    // A null body is sent as an empty JSON object.
                    os.write((json != null ? json.toString() : "{}").getBytes("UTF-8"));
                    os.close();
                    // From status 400 on, the error body is read, so a server's JSON error still
                    // reaches stateError.
                    content = readText(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream());
                    conn.disconnect();
                    error = stateError(content);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a network failure content stays null and the error is the disconnect
                    // text.
                    error = RuntimeInfo.context.getString(R.string.network_disconnect);
                }
                final String c = content;
                final String err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every reply, success or failure, closes the progress dialog before the
                        // callback runs.
                        dismissProgressDia(null);
                        reply.onReply(c, err);
                    }
                });
            }
        }.start();
    }

    /**
     * Example: {"state":1,"errormsg":"sold out"} gives "sold out". A missing state counts as 0 and
     * success; an empty or "null" errormsg, or a body that is not JSON, such as an empty one,
     * gives the data-error text.
     */
    private static String stateError(String content) {
        try {
            JSONObject jo = new JSONObject(content);
            if (jo.optInt("state", 0) == 0) {
                return null;
            }
            String msg = jo.optString("errormsg", "");
            if (!msg.isEmpty() && !"null".equals(msg)) {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RuntimeInfo.context.getString(R.string.network_data_error);
    }
}
