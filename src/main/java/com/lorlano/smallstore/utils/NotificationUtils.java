/*
 * Builds and posts status-bar notifications through one lazily created instance that wraps the
 * application context. getInstance first fetches the system NotificationManager into a static
 * field and then constructs the instance. On Android 8.0 and later, the constructor registers the
 * CHANNEL_ID channel. Each send method builds a NotificationCompat.Builder and posts it through
 * getManager(); on 8.0+ the builder is tied to the channel, and below 8.0 it is given a default
 * priority. Simple notifications use a fixed id 1 or an id the caller supplies, while progress
 * notifications use id 0, so a new post replaces the earlier one with the same id.
 */
package com.lorlano.smallstore.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorlano.smallstore.AppApplication;
import com.lorlano.smallstore.R;

/**
 * 通知
 */

public class NotificationUtils extends ContextWrapper {

    /**
     * The channel created in the constructor and both builders share this id, so notifications
     * posted on 8.0+ go into that channel.
     */
    public static final String CHANNEL_ID = "channel_01";
    /**
     * volatile so the unlocked read in getInstance sees a fully constructed instance that another
     * thread published.
     */
    private static volatile NotificationUtils instance;
    /**
     * The application context, set once inside getInstance before the instance is built.
     */
    private static Context context;

//    通知渠道的名字
    private static final String CHANNEL_NAME= "示例商城";
//    通知渠道的描述
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
//    通知管理区
    private static NotificationManager mManager;

    /**
     * Because the constructor is public, building an instance directly also creates the channel;
     * getManager then fetches the manager through this wrapper if the static field is still null.
     */
    public NotificationUtils(Context base) {
        super(base);
        //判断SDK版本是否大于8.0 8.0以上需要创建渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }


    /**
     * 单例
     * @return
     */
    public static NotificationUtils getInstance(){
        // The constructor's getManager() reuses the manager fetched here under the lock.
        if (instance == null) {
            synchronized (NotificationManager.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    // Uses the application context, so the singleton keeps no reference to any
                    // Activity.
                    context = AppApplication.getInstance().getApplicationContext();
                    mManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    instance = new NotificationUtils(context);
                }
            }
        }
        return instance;
    }


    /**
     * 创建通道
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // IMPORTANCE_DEFAULT lets posts make sound but not pop up as heads-up notifications.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        //是否绕过请勿打扰模式
        channel.canBypassDnd();
        //闪光
        channel.enableLights(false);
        //锁屏不显示通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        //指定闪光是的灯光颜色
        channel.setLightColor(Color.RED);
        //是否允许显示角标
        channel.canShowBadge();
        //是否震动
        channel.enableVibration(false);
        channel.getAudioAttributes();
        channel.getGroup();
        //设置不绕过请勿打扰模式
        channel.setBypassDnd(false);
        //震动的模式长度为0，所以不震动
        channel.setVibrationPattern(new long[]{0});
        //是否显示灯光
        channel.shouldShowLights();


        // Once a channel with this id exists, the system keeps the user's choices and ignores most
        // settings passed in later calls.
        getManager().createNotificationChannel(channel);
    }

    /**
     * 获取通知管理
     * @return
     */
    private NotificationManager getManager() {
        // Falls back to this wrapper's own service lookup when getInstance has not filled the
        // static field, for example when the constructor was called directly.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * 发送简单通知
     * @param title
     * @param content
     */
    public void  sendNotification(String title, String content) {
        NotificationCompat.Builder nb = getNotification(title,content);
        // Fixed id 1, so a second call replaces the first notification instead of adding another.
        getManager().notify(1, nb.build());
    }

    /**
     * 构建简单通知
     * @param title
     * @param content
     * @return
     */
    private NotificationCompat.Builder getNotification(String title, String content) {
        // On 8.0+ the builder must name a channel or the post is not shown; below 8.0 there are no
        // channels, so the priority sets how the notification is ranked.
        NotificationCompat.Builder builder = null;
        // 8.0以上通知设计
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.mipmap.ic_launcher_icon);
        // The notification is removed from the bar when the user taps it.
        builder.setAutoCancel(true);
        return builder;

    }

    /**
     * 发送通知
     * @param id
     * @param title
     * @param content
     */
    public void  sendNotification(int id, String title, String content) {
        NotificationCompat.Builder nb = getNotification(title,content);
        // Posting again with the same id updates that notification in place.
        getManager().notify(id, nb.build());
    }

    /**
     * 发送下载通知，显示有进度的通知
     * @param title
     * @param content
     */
    public void  sendNotificationProgress(String title, String content, int progress,
                                          RemoteViews view, PendingIntent contentIntent) {
        NotificationCompat.Builder nb = getNotificationProgress(title,content, progress, view, contentIntent);
        // Fixed id 0, so each progress update rewrites the same download notification instead of
        // stacking new ones.
        getManager().notify(0, nb.build());
    }

    /**
     * 构建下载通知
     *
     * @param title
     * @param content
     * @param progress
     * @param view
     * @param contentIntent
     * @return
     */
    private NotificationCompat.Builder getNotificationProgress(String title,String content, int progress, RemoteViews view, PendingIntent contentIntent) {

        NotificationCompat.Builder builder = null;
        // 8.0以上通知设计
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        // Only the first post under id 0 alerts; later progress updates change the notification
        // silently.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher_icon);
        // Decodes the launcher bitmap on every call, so each progress update pays that decoding
        // cost.
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher_icon));
        // Progress from 1 to 99 shows a bar out of 100 and appends the percent, so content
        // "Downloading " with 42 shows "Downloading 42%". Every other value, including 0, 100 and
        // out-of-range numbers, takes the finished branch.
        if (progress > 0 && progress < 100) {
            builder.setProgress(100, progress, false);
            builder.setContentText(content + progress + "%");
        } else {
            // A max and progress of 0 with a determinate bar removes the bar.
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(true); //设置点击过后消息消失
        builder.setWhen(System.currentTimeMillis());
        // Tapping the notification runs contentIntent; a null value leaves it with no tap action.
        builder.setContentIntent(contentIntent);
        return builder;
    }

}
