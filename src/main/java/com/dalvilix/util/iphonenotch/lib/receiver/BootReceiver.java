/*
 * Starts the notch service on device boot or after this app is updated, but only when the saved
 * preferences and the overlay permission allow it; boot needs the auto-start flag as well.
 */
package com.dalvilix.util.iphonenotch.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;
import com.dalvilix.util.iphonenotch.lib.helper.PermissionHelper;
import com.dalvilix.util.iphonenotch.lib.service.ServiceNotch;

/**
 * Restarts the notch service after boot or after an app update.
 */
public class BootReceiver extends BroadcastReceiver {
    private final String TAG = "BootReceiver";

    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Auto-start defaults to false when unset, so a boot broadcast with the flag off falls
        // through both branches and does nothing.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && PreferenceUtility.readBooleanFromSharedPreferences(context, PreferenceUtility.KEY_AUTO_START, false)) {
            Log.i(TAG, "Receiver ACTION_BOOT_COMPLETED fired");
            startService(context);
        } else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Log.i(TAG, "Receiver ACTION_MY_PACKAGE_REPLACED fired");
            startService(context);
        }
    }

    private void startService(Context context) {
        // The active flag must be set (default false) and overlay drawing granted; otherwise no
        // service is started.
        if (PreferenceUtility.readBooleanFromSharedPreferences(context, PreferenceUtility.KEY_ACTIVE, false) && PermissionHelper.isOverlayDrawGranted(context)) {
            context.startService(new Intent(context, ServiceNotch.class));
        }
    }
}
