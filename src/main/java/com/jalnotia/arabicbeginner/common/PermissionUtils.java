package com.jalnotia.arabicbeginner.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Check if permission is granted
     *
     * @param compatActivity instance of {@link android.support.v7.app.ActionBarActivity} or
     *                       {@link android.support.v4.app.FragmentActivity}
     * @param permission     String permission name
     * @return true if granted, otherwise false
     */
    public static boolean isPermissionGranted(Activity compatActivity, String permission) {
        // Permission is automatically granted on sdk<23 upon installation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(compatActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permission
     *
     * @param compatActivity instance of {@link android.support.v7.app.ActionBarActivity} or
     *                       {@link android.support.v4.app.FragmentActivity}
     * @param requestCode    int
     * @param permissions    Set of permissions to request
     */
    public static void requestPermission(Activity compatActivity, int requestCode, String... permissions) {
        // Below API 16 nothing is requested and no result callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(compatActivity, permissions, requestCode);
        }
    }

    /**
     * Callback check permission result
     *
     * @param grantResults grantResults[0] return from #onRequestPermissionsResult()
     * @return true if granted, otherwise false
     */
    public static boolean isGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
