/*
 * Puts a single image window above other apps at the top centre of the screen, with a picture
 * chosen by the stored notch style. The window is kept in two static fields that the running
 * service and the static removeView share. onStartCommand adds a window only while none is
 * recorded, so repeated starts don't stack copies. removeView takes the window down and clears the
 * record, so the next start adds a fresh one.
 */
package com.dalvilix.util.iphonenotch.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvilix.util.iphonenotch.R;
import com.dalvilix.util.iphonenotch.lib.Utility.Constants;
import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;

/**
 * Draws the notch overlay at the top centre of the screen, above other apps, in the stored style.
 * The overlay neither takes focus nor touches.
 */
public class ServiceNotch extends Service {

    /**
     * Static so that removeView, which runs without a service instance, reaches the same manager
     * that added the view; it is set only when a view is added.
     */
    private static WindowManager windowManager;
    /**
     * The view now on screen, or null; it also guards against adding a second overlay, and being
     * static it outlives any one service instance.
     */
    private static View notchView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (notchView == null) {
            ImageView view = new ImageView(this);
            // A missing key reads as the iPhone default, and any value other than the two named
            // styles also falls to the default branch, so both show the iPhone picture.
            switch (PreferenceUtility.readIntFromSharedPreferences(this, PreferenceUtility.KEY_NOTCH_STYLE, Constants.NOTCH_STYLE_IPHONE)) {
                case Constants.NOTCH_STYLE_ESSENTIAL:
                    view.setImageResource(R.drawable.notch_essential);
                    break;
                case Constants.NOTCH_STYLE_BLACK:
                    view.setImageResource(R.drawable.notch_black);
                    break;
                default:
                    view.setImageResource(R.drawable.notch_iphone);
                    break;
            }
            // From API 26 (Android 8.0) overlays must use TYPE_APPLICATION_OVERLAY, and earlier
            // releases take TYPE_SYSTEM_OVERLAY; NOT_TOUCHABLE lets taps pass through to the app
            // beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            // Recorded only after addView returns, so if adding throws, the next start tries again
            // instead of skipping.
            notchView = view;
        }
        // START_STICKY asks the system to restart the service after it is killed; the null check
        // above keeps a repeat start in the same process from adding a duplicate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes the overlay off the screen; does nothing when none is shown.
     */
    public static void removeView() {
        if (notchView != null) {
            windowManager.removeView(notchView);
            // Cleared so that a later start adds a new view rather than skipping.
            notchView = null;
        }
    }
}
