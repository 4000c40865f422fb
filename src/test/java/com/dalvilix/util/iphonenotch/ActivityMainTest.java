/*
 * Drives ActivityMain under Robolectric and checks what each switch and row does: what it stores
 * in shared preferences, which services and activities it starts, and which dialogs, toasts and
 * overlay windows appear. Most tests launch through AppStart.launch, which binds the test billing
 * service and waits for billing's first log line. They then act on views and run the main looper
 * so that posted work finishes before the asserts. Overlay windows are read from Robolectric's
 * window manager shadow, and ServiceNotch's static view is cleared after every test.
 */
package com.dalvilix.util.iphonenotch;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;
import com.dalvilix.util.iphonenotch.lib.service.ServiceNotch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void takeOverlayDown() {
        // ServiceNotch keeps its view in static fields that outlive a single test; without this, a
        // view left by one test would make the next test's start skip adding its own.
        ServiceNotch.removeView();
    }

    /**
     * A key that was never written reads as false.
     */
    private boolean stored(String key) {
        return PreferenceUtility.readBooleanFromSharedPreferences(app, key);
    }

    /** Toggles a switch as a tap does, and lets its animation end. */
    private static void tap(ActivityMain activity, int id) {
        ((SwitchButton) activity.findViewById(id)).toggle();
        // One second of simulated main-looper time also runs delayed callbacks, which a plain
        // idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent click(ActivityMain activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the started activity is read; the read consumes
        // it, so the result is null when nothing new started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans every service start recorded so far, so a start from earlier in the same test still
     * counts unless clearStartedServices runs first.
     */
    private boolean notchStarted() {
        boolean started = false;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started |= new ComponentName(app, ServiceNotch.class).equals(intent.getComponent());
        }
        return started;
    }

    /** Tells Robolectric's activity manager that the overlay service runs, as Android would. */
    private void markServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ServiceNotch.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** Runs the service as Android would after a start, and returns the overlay views on screen. */
    private List<View> startOverlay() {
        // Robolectric only records startService calls and doesn't run them, so the test creates
        // the service and calls onStartCommand itself.
        Robolectric.buildService(ServiceNotch.class).create().startCommand(0, 1);
        return overlays();
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // Keeps only TYPE_APPLICATION_OVERLAY windows, which leaves out the activity's own
            // window; this relies on running at API 26 or later, where ServiceNotch picks that
            // type.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    @Test
    public void startShowsStoredSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_ACTIVE, true);
        // Style 2 must appear on launch as the label "Black".
        PreferenceUtility.saveIntInSharedPreferences(app, PreferenceUtility.KEY_NOTCH_STYLE, 2);
        ActivityMain activity = AppStart.launch();
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_activate_lockscreen)).isChecked());
        // Auto start was never stored, so its switch starts off.
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_auto_start)).isChecked());
        assertEquals("Black", ((TextView) activity.findViewById(R.id.text_notch_style)).getText().toString());
        assertTrue(FirebaseAnalytics.getInstance(app).collectionEnabled);
        assertSame(app, MainApplication.getInstance());
    }

    @Test
    public void firstRunWritesDefaults() {
        // With the first-run flag set, launch replaces the stored style 2 with the default, so the
        // label reads "iPhone" rather than "Black", and it clears the flag.
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_FIRST_TIME, true);
        PreferenceUtility.saveIntInSharedPreferences(app, PreferenceUtility.KEY_NOTCH_STYLE, 2);
        ActivityMain activity = AppStart.launch();
        assertFalse(stored(PreferenceUtility.KEY_FIRST_TIME));
        assertEquals("iPhone", ((TextView) activity.findViewById(R.id.text_notch_style)).getText().toString());
    }

    @Test
    public void activateStartsOverlayAndDeactivateRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityMain activity = AppStart.launch();
        // With permission granted, the first tap stores the active flag and starts ServiceNotch.
        tap(activity, R.id.switch_activate_lockscreen);
        assertTrue(stored(PreferenceUtility.KEY_ACTIVE));
        assertTrue(notchStarted());
        // The recorded start puts nothing on screen, so startOverlay runs the service by hand to
        // get one overlay.
        assertEquals(1, startOverlay().size());

        // Set before the second tap, so a lookup of running services finds ServiceNotch.
        markServiceRunning();
        tap(activity, R.id.switch_activate_lockscreen);
        assertFalse(stored(PreferenceUtility.KEY_ACTIVE));
        // The second tap must stop ServiceNotch and take its window off the screen; the dialog
        // that follows is checked only for showing.
        assertEquals(ServiceNotch.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(overlays().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activateWithoutPermissionTurnsBackOff() {
        // Without overlay permission the tap is rolled back: a toast asks for permission, the
        // switch returns to off, nothing is stored and no service starts.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityMain activity = AppStart.launch();
        tap(activity, R.id.switch_activate_lockscreen);
        assertEquals("Please grant permission.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_activate_lockscreen)).isChecked());
        assertFalse(stored(PreferenceUtility.KEY_ACTIVE));
        assertFalse(notchStarted());
    }

    @Test
    public void styleDialogStoresChoiceAndRestartsOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_ACTIVE, true);
        // Stored style 1 must be the preselected item of the three-item dialog.
        PreferenceUtility.saveIntInSharedPreferences(app, PreferenceUtility.KEY_NOTCH_STYLE, 1);
        ActivityMain activity = AppStart.launch();
        click(activity, R.id.wrapper_style);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getItems().size());
        assertEquals(1, dialog.getSelectedIndex());
        // Clicks the row at adapter position 2, as a tap would; the choice must be stored as 2 and
        // shown as "BLACK".
        dialog.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceUtility.readIntFromSharedPreferences(app, PreferenceUtility.KEY_NOTCH_STYLE));
        assertEquals("BLACK", ((TextView) activity.findViewById(R.id.text_notch_style)).getText().toString());
        // KEY_ACTIVE was stored as true before launch, so choosing a style also starts
        // ServiceNotch.
        assertTrue(notchStarted());
    }

    @Test
    public void overlayLooksDifferentForEachStyle() {
        List<Object> looks = new ArrayList<>();
        // Styles 0, 1 and 2 must each give a different drawable; removeView between rounds is
        // needed, or the next start would skip adding a view and overlays() would still return the
        // old one.
        for (int style = 0; style < 3; style++) {
            PreferenceUtility.saveIntInSharedPreferences(app, PreferenceUtility.KEY_NOTCH_STYLE, style);
            List<View> overlays = startOverlay();
            assertEquals(1, overlays.size());
            // The resource id the drawable was loaded from tells which picture setImageResource
            // was given.
            Object look = shadowOf(((ImageView) overlays.get(0)).getDrawable()).getCreatedFromResId();
            assertFalse(looks.contains(look));
            looks.add(look);
            ServiceNotch.removeView();
        }
    }

    @Test
    public void permissionRowAsksOnlyWhenNotGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityMain activity = AppStart.launch();
        // With permission already granted the row starts no activity and only shows a toast.
        assertNull(click(activity, R.id.wrapper_permission));
        assertEquals("Permission is already granted!", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(false);
        // Without permission, the row opens the system overlay-permission screen for this package
        // with request code 99.
        click(activity, R.id.wrapper_permission);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Coming back granted while the switch is still off must not start the overlay.
        shadowOf(activity).receiveResult(request.intent, ActivityMain.RESULT_OK, null);
        assertFalse(notchStarted());

        // With the switch on, coming back with the permission granted starts the overlay.
        tap(activity, R.id.switch_activate_lockscreen);
        // Drops the start recorded by the tap, so the final notchStarted can only see a start
        // caused by the permission result.
        shadowOf(app).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.wrapper_permission);
        request = shadowOf(activity).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, ActivityMain.RESULT_OK, null);
        assertTrue(notchStarted());
    }

    @Test
    public void autoStartSwitchStoresFlag() {
        ActivityMain activity = AppStart.launch();
        tap(activity, R.id.switch_auto_start);
        assertTrue(stored(PreferenceUtility.KEY_AUTO_START));
    }

    @Test
    public void billingWithoutPurchaseLeavesUserUnpaid() {
        ActivityMain activity = AppStart.launch();
        // Launch writes the premium key as false even without a purchase; presence is checked on
        // the preference file itself because a read returns false either way.
        assertTrue(app.getSharedPreferences("COM_AFD_UTIL_IPHONENOTCH.PREF", 0).contains(PreferenceUtility.KEY_PREMIUM));
        assertFalse(stored(PreferenceUtility.KEY_PREMIUM));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview_setting_banner).getVisibility());

        // The test billing service refuses every buy request, so buying logs an error and premium
        // stays false.
        click(activity, R.id.wrapper_buy_premium);
        assertTrue(AppStart.settleUntilLogged("In-app purchase error"));
        assertFalse(stored(PreferenceUtility.KEY_PREMIUM));
    }

    @Test
    public void premiumHidesBannerWhenBillingIsUnsupported() {
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_PREMIUM, true);
        // Built without AppStart.launch's billing binding, so billing is reported unsupported and
        // the stored premium flag alone hides the banner.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(AppStart.settleUntilLogged("In-app purchase not supported"));
        assertTrue(stored(PreferenceUtility.KEY_PREMIUM));
        assertEquals(View.GONE, activity.findViewById(R.id.adview_setting_banner).getVisibility());
    }

    @Test
    public void outboundRowsOpenTheirLinks() {
        ActivityMain activity = AppStart.launch();
        // Rate opens the market details link for this package, and the other-apps row opens the
        // URI from string resources.
        assertEquals("market://details?id=" + app.getPackageName(), click(activity, R.id.wrapper_rate_app).getDataString());
        assertEquals(activity.getString(R.string.view_other_apps_uri), click(activity, R.id.wrapper_other_apps).getDataString());

        // The email row starts a chooser; its EXTRA_INTENT holds the send intent with the
        // developer address and the app name as subject.
        Intent chooser = click(activity, R.id.wrapper_email_us);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(activity.getString(R.string.dev_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void likeUsPicksLinkByFacebookVersion() {
        ActivityMain activity = AppStart.launch();
        String page = activity.getString(R.string.join_facebook_url);
        assertEquals(page, click(activity, R.id.wrapper_like_us).getDataString());

        // With no Facebook app the web page opens; version 3002849 gives the plain app URI, and
        // 3002850 gives the newer URI with the page URL appended.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(activity.getString(R.string.join_facebook_uri), click(activity, R.id.wrapper_like_us).getDataString());

        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(activity.getString(R.string.join_facebook_uri_new) + page, click(activity, R.id.wrapper_like_us).getDataString());
    }

    @Test
    public void exitRowAndDoubleBackFinish() {
        ActivityMain activity = AppStart.launch();
        // The first back press only warns with a toast; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_exit_click), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ActivityMain other = AppStart.launch();
        // The exit row finishes the activity at once, without the two-press warning.
        click(other, R.id.wrapper_exit);
        assertTrue(other.isFinishing());
    }
}
