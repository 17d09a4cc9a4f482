/*
 * Asks for runtime permissions from its own screen and hands the outcome back. A caller first
 * filters the list with missing, then calls request, which stores the callback in a static field
 * and starts this screen. onCreate asks the system. onRequestPermissionsResult turns the answers
 * into two flags, closes the screen and calls the stored callback.
 */
package com.lorlano.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent screen that asks Android for permissions and reports the answer.
 */
public class PermissionRequestActivity extends Activity {
    /**
     * Intent extra keys; request writes them and onCreate reads them back.
     */
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST_CODE = "requestCode";

    /**
     * granted is true only when every requested permission was granted.
     */
    public interface OnResult {
        /** denied: a refusal the system will not ask again ("don't ask again"). */
        void onResult(boolean granted, boolean denied);
    }

    /**
     * Holds one callback at a time, so a second request before the first is answered replaces it.
     */
    private static OnResult pending;

    /** The permissions of the list that are not granted yet. */
    public static String[] missing(Context context, String[] permissions) {
        // Example: asking for camera and storage with only camera granted returns just the storage
        // permission.
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Returns an empty array when every permission is already granted.
        return missing.toArray(new String[0]);
    }

    public static void request(Context context, String[] permissions, int requestCode, OnResult onResult) {
        // Stored before the screen starts, since the answer comes back to a different instance.
        pending = onResult;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request code falls back to 0 when the extra is missing.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result (an interrupted request) gives granted false and denied false.
        boolean granted = grantResults.length > 0;
        boolean denied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // After a refusal, a false rationale answer means the user chose "don't ask
                // again". Example: two permissions, the second refused that way, gives granted
                // false and denied true.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    denied = true;
                }
            }
        }
        // Read and cleared before the callback runs, so a callback that starts another request
        // keeps its new pending value.
        OnResult onResult = pending;
        pending = null;
        finish();
        // Closes the screen without a transition animation.
        overridePendingTransition(0, 0);
        if (onResult != null) {
            onResult.onResult(granted, denied);
        }
    }
}
