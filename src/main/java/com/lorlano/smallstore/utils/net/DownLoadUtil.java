package com.lorlano.smallstore.utils.net;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class DownLoadUtil {
    /** Saves url to savePath with xUtils; the callback runs on the main thread. */
    public static void DownLoadFile(String url, String savePath, MyCallBack<File> callback) {
        RequestParams params = new RequestParams(MyUtils.serverUrl(url));
        params.setSaveFilePath(savePath);
        x.http().get(params, callback);
    }
}
