package com.lorlano.smallstore.utils.net;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.concurrent.Executor;

public class DownLoadUtil {
    /** One at a time: xUtils' download lock takes paths that differ only near the end for the same. */
    private static final Executor ONE_BY_ONE = new PriorityExecutor(1, true);

    /** Saves url to savePath with xUtils; the callback runs on the main thread. */
    public static void DownLoadFile(String url, String savePath, MyCallBack<File> callback) {
        RequestParams params = new RequestParams(MyUtils.serverUrl(url));
        params.setSaveFilePath(savePath);
        params.setExecutor(ONE_BY_ONE);
        x.http().get(params, callback);
    }
}
