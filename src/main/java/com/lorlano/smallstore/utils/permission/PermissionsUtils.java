package com.lorlano.smallstore.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lorlano.permission.core.PermissionRequestActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /** Asks for the permissions not granted yet; the result answers on the main thread. */
    public void chekPermissions(Activity context, String[] permissions, final IPermissionsResult result) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons();
            return;
        }
        PermissionRequestActivity.request(context, missing.toArray(new String[0]), REQUEST_CODE,
                new PermissionRequestActivity.OnResult() {
                    @Override
                    public void onResult(boolean granted, boolean denied) {
                        if (granted) {
                            result.passPermissons();
                        } else {
                            result.forbitPermissons();
                        }
                    }
                });
    }
}
