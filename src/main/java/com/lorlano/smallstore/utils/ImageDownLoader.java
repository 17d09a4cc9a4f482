package com.lorlano.smallstore.utils;

import android.app.Activity;

/**
 * 图片下载器 (the feed screen only creates it).
 */
public class ImageDownLoader {

    private Activity activity;

    public ImageDownLoader(Activity activity) {
        this.activity = activity;
    }
}
