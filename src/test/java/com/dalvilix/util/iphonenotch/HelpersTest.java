/*
 * Checks the helper classes under Robolectric: interstitial ads, error and alert dialogs,
 * snackbars, permission checks, package lookups and the shared-preference wrapper. Tests that need
 * a window launch ActivityMain through AppStart.launch. The rest call static helpers with the
 * application context and first set system state through Robolectric shadows (granted permissions,
 * app ops, secure settings, installed packages), so each helper's answer is checked both ways.
 */
package com.dalvilix.util.iphonenotch;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;
import com.dalvilix.util.iphonenotch.lib.Utility.Utilities;
import com.dalvilix.util.iphonenotch.lib.helper.AdsHelper;
import com.dalvilix.util.iphonenotch.lib.helper.PermissionHelper;
import com.dalvilix.util.iphonenotch.lib.helper.ViewHelper;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails unless a dialog is showing before the click and closed after it, so every caller also
     * proves the button dismisses; the dialog is returned so its text can still be read.
     */
    private static MaterialDialog clickLatestDialog(DialogAction action) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void interstitialShowsOnceLoadedAndClosingCanExit() {
        ActivityMain activity = AppStart.launch();
        // Without the second argument, the ad is shown once loaded, and closing it leaves the
        // activity running.
        new AdsHelper(activity).loadInterstitialAd("unit");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // With true, the ad comes back loaded, and closing it after show() finishes the activity.
        InterstitialAd ad = new AdsHelper(activity).loadInterstitialAd("unit", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
        ad.show();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorDialogClosesOrMailsTheDeveloper() {
        ActivityMain activity = AppStart.launch();
        // Positive only closes the dialog; no activity starts.
        ViewHelper.displayErrorDialog(activity, R.string.dialog_title_notch_style, R.string.overlay_error);
        clickLatestDialog(DialogAction.POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewHelper.displayErrorDialog(activity, R.string.dialog_title_notch_style, R.string.overlay_error);
        // Neutral starts a chooser whose wrapped send intent mails the developer with a fixed
        // subject and the error body text.
        clickLatestDialog(DialogAction.NEUTRAL);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList(activity.getString(R.string.dev_email)), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Notch Overlay: error report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.app_email_body_error), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void alertDialogsShowTheirTextAndCloseOnTheirButton() {
        ActivityMain activity = AppStart.launch();
        // Three overloads: text from a resource, plain text, and one that also takes a label
        // resource, which the positive button then shows.
        ViewHelper.displayAlertDialog(activity, R.string.dialog_title_notch_style, R.string.overlay_error, R.drawable.dialog_status_info);
        assertEquals(activity.getString(R.string.overlay_error), clickLatestDialog(DialogAction.POSITIVE).getContentView().getText().toString());
        ViewHelper.displayAlertDialog(activity, R.string.dialog_title_notch_style, "Plain text", R.drawable.dialog_status_info);
        assertEquals("Plain text", clickLatestDialog(DialogAction.POSITIVE).getContentView().getText().toString());
        ViewHelper.displayAlertDialog(activity, R.string.dialog_title_notch_style, R.string.overlay_error, R.drawable.dialog_status_error, R.string.app_exit_click);
        assertEquals(activity.getString(R.string.app_exit_click), clickLatestDialog(DialogAction.POSITIVE).getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void snackShowsMessageUntilItsActionIsClicked() {
        ActivityMain activity = AppStart.launch();
        // LENGTH_INDEFINITE keeps the snack up until its action is clicked; two seconds of idle
        // let it animate out, so its text view is gone from the hierarchy.
        ViewHelper.displaySnack(activity, R.string.app_exit_click, "Dismiss", Snackbar.LENGTH_INDEFINITE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_exit_click), ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Dismiss", action.getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void permissionChecksFollowTheSystem() {
        // Runtime permissions follow Robolectric's granted set, which starts without CAMERA.
        assertFalse(PermissionHelper.isPermissionGrantedFor(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.isPermissionGrantedFor(app, Manifest.permission.CAMERA));

        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // Write-settings access is read from app ops for this uid and package: MODE_ERRORED counts
        // as denied and MODE_ALLOWED as granted.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(PermissionHelper.isWriteSettingsGranted(app));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionHelper.isWriteSettingsGranted(app));

        // The colon-separated listener setting must contain an entry for this package; another
        // app's listener alone gives false.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other/.Listener");
        assertFalse(PermissionHelper.isNotificationPermissionGranted(app));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other/.Listener:" + app.getPackageName() + "/.Listener");
        assertTrue(PermissionHelper.isNotificationPermissionGranted(app));
    }

    @Test
    public void packageLookupsReportInstalledAndVersion() {
        assertEquals("1.0", Utilities.getVersionName(app));
        // The result is a list: [0] when absent, [1] when present, and with the flag true also the
        // version code, so [1, 42] for version 42.
        assertEquals(Collections.singletonList(0), Utilities.isPackageExists(app, "com.example.absent", true));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.present";
        info.versionCode = 42;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(Arrays.asList(1, 42), Utilities.isPackageExists(app, "com.example.present", true));
        assertEquals(Collections.singletonList(1), Utilities.isPackageExists(app, "com.example.present", false));
    }

    @Test
    public void preferencesStoreEachTypeAndDefaultMissingKeys() {
        // A missing key reads as false, 0, an empty string or 0f, or as the given default, and the
        // string read returns a null default as is.
        assertFalse(PreferenceUtility.readBooleanFromSharedPreferences(app, "b"));
        assertFalse(PreferenceUtility.readBooleanFromMultiSharedPreferences(app, "b"));
        assertTrue(PreferenceUtility.readBooleanFromSharedPreferences(app, "b", true));
        assertEquals(0, PreferenceUtility.readLongFromSharedPreferences(app, "l"));
        assertEquals(7, PreferenceUtility.readLongFromSharedPreferences(app, "l", 7));
        assertEquals(0, PreferenceUtility.readIntFromSharedPreferences(app, "i"));
        assertEquals(7, PreferenceUtility.readIntFromSharedPreferences(app, "i", 7));
        assertEquals("", PreferenceUtility.readStringFromSharedPreferences(app, "s"));
        assertNull(PreferenceUtility.readStringFromSharedPreferences(app, "s", null));
        assertEquals(0f, PreferenceUtility.readFloatFromSharedPreferences(app, "f"), 0f);

        PreferenceUtility.saveBooleanInSharedPreferences(app, "b", true);
        PreferenceUtility.saveLongInSharedPreferences(app, "l", 5L);
        PreferenceUtility.saveIntInSharedPreferences(app, "i", 5);
        PreferenceUtility.saveStringInSharedPreferences(app, "s", "text");
        PreferenceUtility.saveFloatInSharedPreferences(app, "f", 1.5f);
        // readBooleanFromMultiSharedPreferences sees the value stored by
        // saveBooleanInSharedPreferences.
        assertTrue(PreferenceUtility.readBooleanFromMultiSharedPreferences(app, "b"));
        // A stored value wins over the default: 5, not 7.
        assertEquals(5, PreferenceUtility.readLongFromSharedPreferences(app, "l", 7));
        assertEquals(5, PreferenceUtility.readIntFromSharedPreferences(app, "i", 7));
        assertEquals("text", PreferenceUtility.readStringFromSharedPreferences(app, "s"));
        assertEquals(1.5f, PreferenceUtility.readFloatFromSharedPreferences(app, "f"), 0f);

        // Once removed, the key reads as missing again, so false.
        PreferenceUtility.removeFromSharedPreferences(app, "b");
        assertFalse(PreferenceUtility.readBooleanFromSharedPreferences(app, "b"));
    }
}
