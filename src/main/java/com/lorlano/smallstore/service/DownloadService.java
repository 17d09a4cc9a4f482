/*
 * Downloads a new app package in the background for a bound client: onBind reads the url extra,
 * the client registers a callback and calls start through DownloadBinder, and a worker thread
 * saves the file through UpdateInfoService.download. Each new percent updates a progress
 * notification and is posted to the callback on the main thread, followed by the string "finish"
 * on success, after which the installer is launched. A failure shows a notification instead;
 * either way the service resets its running flag and stops itself.
 */
package com.lorlano.smallstore.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorlano.smallstore.utils.NotificationUtils;

import java.io.File;
import java.io.IOException;

/**
 * 后台下载新版本, with a progress notification; the installer opens when it is done.
 */
public class DownloadService extends Service {

    public interface ICallbackResult {
        void OnBackResult(Object result);
    }

    public class DownloadBinder extends Binder {

        public void addCallback(ICallbackResult callback) {
            DownloadService.this.callback = callback;
        }

        public void start() {
            startDownload();
        }

        /**
         * true while no download is running (not started, finished or failed).
         */
        public boolean isCanceled() {
            return canceled;
        }
    }

    private final DownloadBinder binder = new DownloadBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ICallbackResult callback;
    private String url;
    /**
     * Volatile because binder callers read it while the worker thread writes it; it starts true so
     * the first start runs.
     */
    private volatile boolean canceled = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The url comes only from the bind intent, so start must follow a bind that carried it.
        url = intent.getStringExtra("url");
        return binder;
    }

    private void startDownload() {
        // A start while a download runs is ignored.
        if (!canceled) {
            return;
        }
        canceled = false;
        new Thread() {
            @Override
            public void run() {
                File file = UpdateInfoService.apkFile(DownloadService.this);
                try {
                    UpdateInfoService.download(url, file, new UpdateInfoService.Progress() {
                        @Override
                        public void onProgress(int percent) {
                            NotificationUtils.getInstance().sendNotificationProgress("正在下载", "下载中 ", percent, null, null);
                            sendResult(percent);
                        }
                    });
                    Intent install = UpdateInfoService.installIntent(DownloadService.this, file);
                    // FLAG_UPDATE_CURRENT lets a repeat download reuse request code 0 with the new
                    // intent.
                    PendingIntent pending = PendingIntent.getActivity(DownloadService.this, 0, install,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationUtils.getInstance().sendNotificationProgress("下载完成", "", 100, null, pending);
                    sendResult("finish");
                    // Allowed from a service because installIntent adds FLAG_ACTIVITY_NEW_TASK.
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                    NotificationUtils.getInstance().sendNotification(0, "下载失败", "新版本下载失败，请稍后重试");
                }
                canceled = true;
                stopSelf();
            }
        }.start();
    }

    private void sendResult(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnBackResult(result);
                }
            }
        });
    }
}
