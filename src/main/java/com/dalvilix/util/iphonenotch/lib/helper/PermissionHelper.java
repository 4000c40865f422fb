package com.dalvilix.util.iphonenotch.lib.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Set;

/**
 * Class is used to handle any permission checks in one standard class
 *
 */
public class PermissionHelper {

    /**
     * This is an intent action for the overlay settings screen, not a manifest permission name.
     */
    public final static String PERMISSION_OVERLAY_MANIFEST = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
    /**
     * Request code paired with the overlay settings action; it must differ from other request
     * codes the calling activity uses.
     */
    public final static int PERMISSION_OVERLAY_CODE = 99;

    /**
     * Checks and returns whether the Manifest permission requested has been granted.
     *
     * @param context  - Activity context
     * @param manifest - Requested permission name like android.permission.PERM_NAME
     * @return boolean - Whether the permission is granted or not
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGrantedFor(Context context, String manifest) {
        // Below Marshmallow, permissions are granted at install time, so this returns true without
        // checking.
        return (!checkIsMarshmallow()) || (context.checkSelfPermission(manifest) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isOverlayDrawGranted(Context context) {
        // Before Marshmallow there is no runtime overlay permission, so true is returned.
        return (!checkIsMarshmallow()) || Settings.canDrawOverlays(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isWriteSettingsGranted(Context context) {
        // Below Marshmallow this also returns true without checking.
        return (!checkIsMarshmallow()) || Settings.System.canWrite(context);
    }

    /**
     * Checks if the current API level is that of Marshmallow or above
     *
     * @return - Whether if current system is Marshmallow or above
     */
    private static boolean checkIsMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if the current package has read notification permission
     *
     * @param context - Current activity context
     * @return - Whether notification access permission has been granted or not
     */
    public static boolean isNotificationPermissionGranted(Context context) {
        // True only when this app's exact package name is among the enabled notification
        // listeners; an empty set gives false.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        for (String packageName : packageNames) {
            if (packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
