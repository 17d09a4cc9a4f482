/*
 * Checks which runtime permissions an activity still lacks, asks only for those through
 * PermissionRequestActivity, and reduces the outcome to one of two IPermissionsResult calls; a
 * single shared instance serves every caller.
 */
package com.lorlano.smallstore.utils.permission;

import android.app.Activity;

import com.lorlano.permission.core.PermissionRequestActivity;

public class PermissionsUtils {
    /**
     * The same request code is used for every request.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        // Created on first use and then kept in the static field.
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /** Asks for the permissions not granted yet; the result answers on the main thread. */
    public void chekPermissions(Activity context, String[] permissions, final IPermissionsResult result) {
        String[] missing = PermissionRequestActivity.missing(context, permissions);
        // With nothing missing, pass is called at once and no request starts.
        if (missing.length == 0) {
            result.passPermissons();
            return;
        }
        PermissionRequestActivity.request(context, missing, REQUEST_CODE,
                new PermissionRequestActivity.OnResult() {
                    @Override
                    public void onResult(boolean granted, boolean denied) {
                        // granted alone decides; every other outcome calls forbitPermissons.
                        if (granted) {
                            result.passPermissons();
                        } else {
                            result.forbitPermissons();
                        }
                    }
                });
    }
}
