// Stand-in for the Umeng social SDK's UMShareAPI: no WeChat is reached; the profile it reports is
// the one set with setPlatformInfo (by tests or the start command), and none set means an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private static Map<String, String> platformInfo;

    /** The profile the next getPlatformInfo reports (keys such as openid, name, iconurl, unionid); null clears it. */
    public static void setPlatformInfo(Map<String, String> info) {
        platformInfo = info == null ? null : new HashMap<>(info);
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platformInfo == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable("no " + platform + " account"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(platformInfo));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are reported at once by the calls above, so nothing waits for an activity result.
    }

    public void release() {
        instance = null;
    }
}
