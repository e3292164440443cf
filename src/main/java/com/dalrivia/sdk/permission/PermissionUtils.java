/*
 * Static helpers for permission checks: getDeniedList returns the requested permissions that are
 * currently denied, and isVersionCodeM tests the platform version.
 */
package com.dalrivia.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Whether the platform version is above M.
     *
     */
    public static boolean isVersionCodeM(){
       // The comparison is strict, so API 23 gives false and API 24 gives true.
       return Build.VERSION.SDK_INT>Build.VERSION_CODES.M;
    }

    /**
     * Returns a list of rejected permissions.
     *
     */
    public static List<String> getDeniedList(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        // An empty argument list returns an empty list, never null.
        if (permissions.length == 0) return deniedList;
        for (String permission : permissions) {
            boolean denied = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
            // Denied permissions keep the order in which they were passed.
            if (denied) deniedList.add(permission);
        }
        return deniedList;
    }
}
