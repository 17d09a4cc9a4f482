/*
 * Declares an Activity field and a no-argument shareText method whose body is empty.
 */
package com.lorlano.smallstore.utils;

import android.app.Activity;

/**
 * 分享
 */

public class UMShareUtils {
    Activity activity;
    public UMShareUtils() {

    }

    public void shareText() {
    }
}
