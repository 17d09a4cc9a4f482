/*
 * Downloads an app package and opens the installer, for two callers: downLoadFile runs the
 * transfer on a new thread and posts progress, dismissal and the install or error toast to the
 * given Handler, so the ProgressDialog is only touched on that handler's thread, while
 * DownloadService uses the package-level apkFile, download and installIntent directly. download
 * reports progress through the Progress callback and throws IOException on any failure, which both
 * callers catch.
 */
package com.lorlano.smallstore.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.net.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 强制升级: downloads the new package while a progress dialog is shown, then opens the installer.
 */
public class UpdateInfoService {

    /**
     * Package-private so DownloadService, in the same package, can pass its own progress sink.
     */
    interface Progress {
        void onProgress(int percent);
    }

    private Activity activity;

    public UpdateInfoService(Activity activity) {
        this.activity = activity;
    }

    /**
     * handler must run on the thread that owns pd, normally the main thread; the values it sets
     * are percents from 1 to 100.
     */
    public void downLoadFile(final String url, final ProgressDialog pd, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                final File file = apkFile(activity);
                try {
                    download(url, file, new Progress() {
                        @Override
                        public void onProgress(final int percent) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pd.setProgress(percent);
                                }
                            });
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            activity.startActivity(installIntent(activity, file));
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    static File apkFile(Context context) {
        // Fixed name in the app's own external downloads folder, so each download overwrites the
        // last one.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smallstore.apk");
    }

    /**
     * Saves url to file through HttpURLConnection; progress reports each new whole percent from 1.
     */
    static void download(String url, File file, Progress progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(MyUtils.serverUrl(url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        // -1 when the server sends no length; then total > 0 fails and no progress is reported at
        // all.
        long total = conn.getContentLength();
        file.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int last = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow. With total 2,000,000 and full
                    // 8192-byte reads, the first read gives 819,200 / 2,000,000 = 0, no report;
                    // after three reads 2,457,600 / 2,000,000 = 1 is reported. A read that jumps
                    // several percents reports only the new value.
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        progress.onProgress(percent);
                    }
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
    }

    static Intent installIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageUtils.getUriForFile(context, file),
                "application/vnd.android.package-archive");
        // Read permission lets the installer open the file's URI; NEW_TASK lets a non-activity
        // context such as DownloadService start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
