/*
 * Static state shared across threads: the app context, the UI handler, and the flag that
 * MainAction.init sets at startup.
 */
package com.lorlano.smallstore;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 存储系统运行时参数
 */
public class RuntimeInfo {

    public static Context context = null;

    public static String sysVersion;

    //用于在线程之间通讯的内容均放置到此消息队列中
    public static UIHandler uiHandler = null;

    //判断是否初始化成功
    public static AtomicBoolean isInitialized=new AtomicBoolean(false);



}
