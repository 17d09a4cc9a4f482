/*
 * While checking is on, each resume asks which location permissions are still missing and requests
 * only those. The first result for this request code turns checking off for the rest of this
 * instance's life, whatever the user chose.
 */
package com.lorlano.smallstore.activity.base;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.lorlano.permission.core.PermissionRequestActivity;

/**
 * Asks once, when first resumed, for the location permissions not granted yet.
 */
public abstract class BaseCheckPermissionsActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Subclasses may replace this array to check other permissions; it is read again on every
     * resume while checking is on.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            String[] denied = PermissionRequestActivity.missing(this, needPermissions);
            // When nothing is missing, no dialog is shown and checking stays on, so the next
            // resume checks again.
            if (denied.length > 0) {
                ActivityCompat.requestPermissions(this, denied, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Turned off even when the user refused, so the dialog is not raised again on the next
            // resume.
            isNeedCheck = false;
        }
    }
}
