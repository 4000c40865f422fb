/*
 * Drives the settings screen for a notch overlay. onCreate binds two switches and a set of
 * tappable rows, and PreferenceUtility persists their state so it survives restarts. Turning the
 * activate switch on starts ServiceNotch only when overlay drawing is granted; otherwise the
 * switch is flipped back and the service is stopped. The premium flag read from preferences
 * decides whether ads load, and the Checkout inventory callback can later rewrite that flag and
 * run loadAds again. The overlay permission screen and the purchase flow both return through
 * onActivityResult, which forwards every result to Checkout before checking the overlay request
 * code.
 */
package com.dalvilix.util.iphonenotch;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvilix.util.iphonenotch.lib.Utility.Constants;
import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;
import com.dalvilix.util.iphonenotch.lib.Utility.Utilities;
import com.dalvilix.util.iphonenotch.lib.helper.AdsHelper;
import com.dalvilix.util.iphonenotch.lib.helper.PermissionHelper;
import com.dalvilix.util.iphonenotch.lib.service.ServiceNotch;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private static final String TAG = "ActivityMain";

    private FirebaseAnalytics mFirebaseAnalytics;

    public AdsHelper adsHelper;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; it is zero
     * until then, so the first press never exits.
     */
    private long appExit;

    private SwitchButton switchActivate;
    private SwitchButton switchAutoStart;

    private RelativeLayout wrapperPermission, wrapperStyle, wrapperBuyPremium, wrapperRateApp, wrapperLikeUs, wrapperOtherApps, wrapperEmailUs, wrapperExit;

    private TextView textNotchStyle;

    private InterstitialAd adInterstitial;

    /**
     * Premium state: isFirstRun sets it from preferences, InventoryCallback overwrites it, and
     * loadAds reads it to choose between loading ads and hiding the banner.
     */
    private boolean isPro;

    /**
     * Started in setupIAB and stopped in onDestroy, so its purchase flow and inventory requests
     * live only as long as this activity.
     */
    private ActivityCheckout mCheckout;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind a translucent status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );
        setContentView(R.layout.activity_main);
        // Runs before the switches are read, so on a first run the defaults are already stored; it
        // also sets isPro, which loadAds depends on.
        isFirstRun();
        switchActivate = findViewById(R.id.switch_activate_lockscreen);
        switchActivate.setOnCheckedChangeListener(this);
        switchActivate.setChecked(PreferenceUtility.readBooleanFromSharedPreferences(this, PreferenceUtility.KEY_ACTIVE, false));
        switchAutoStart = findViewById(R.id.switch_auto_start);
        switchAutoStart.setOnCheckedChangeListener(this);
        switchAutoStart.setChecked(PreferenceUtility.readBooleanFromSharedPreferences(this, PreferenceUtility.KEY_AUTO_START, false));
        textNotchStyle = findViewById(R.id.text_notch_style);
        // The stored style is used as an index into the style names array, so it must stay within
        // that array's bounds; Constants.NOTCH_STYLE_IPHONE is the default index.
        textNotchStyle.setText(getResources().getStringArray(R.array.array_notch_style)[PreferenceUtility.readIntFromSharedPreferences(getApplicationContext(), PreferenceUtility.KEY_NOTCH_STYLE, Constants.NOTCH_STYLE_IPHONE)]);
        wrapperPermission = findViewById(R.id.wrapper_permission);
        wrapperPermission.setOnClickListener(this);
        wrapperStyle = findViewById(R.id.wrapper_style);
        wrapperStyle.setOnClickListener(this);
        wrapperBuyPremium = findViewById(R.id.wrapper_buy_premium);
        wrapperBuyPremium.setOnClickListener(this);
        wrapperRateApp = findViewById(R.id.wrapper_rate_app);
        wrapperRateApp.setOnClickListener(this);
        wrapperLikeUs = findViewById(R.id.wrapper_like_us);
        wrapperLikeUs.setOnClickListener(this);
        wrapperOtherApps = findViewById(R.id.wrapper_other_apps);
        wrapperOtherApps.setOnClickListener(this);
        wrapperEmailUs = findViewById(R.id.wrapper_email_us);
        wrapperEmailUs.setOnClickListener(this);
        wrapperExit = findViewById(R.id.wrapper_exit);
        wrapperExit.setOnClickListener(this);
        // This first loadAds uses the premium flag from preferences; the inventory requested in
        // setupIAB may report later and call loadAds again with the store's answer.
        setFbAnalytics();
        setupIAB();
        loadAds();
    }

    private void isFirstRun() {
        // The block below runs only when this returns true, and it then stores the flag as false
        // so later launches skip the reset.
        boolean firstRun = PreferenceUtility.readBooleanFromSharedPreferences(getApplicationContext(), PreferenceUtility.KEY_FIRST_TIME);
        if(firstRun) {
            PreferenceUtility.saveBooleanInSharedPreferences(this, PreferenceUtility.KEY_FIRST_TIME, false);
            PreferenceUtility.saveBooleanInSharedPreferences(this, PreferenceUtility.KEY_ACTIVE, false);
            PreferenceUtility.saveBooleanInSharedPreferences(this, PreferenceUtility.KEY_AUTO_START, false);
            PreferenceUtility.saveIntInSharedPreferences(this, PreferenceUtility.KEY_NOTCH_STYLE, Constants.NOTCH_STYLE_IPHONE);
            PreferenceUtility.saveBooleanInSharedPreferences(this, "COM_AFD_UTIL_IPHONENOTCH.PREF.premium", false);
        }
        // Read on every launch, not only the first, so isPro reflects the last stored purchase
        // state.
        isPro = PreferenceUtility.readBooleanFromSharedPreferences(getApplicationContext(), "COM_AFD_UTIL_IPHONENOTCH.PREF.premium", false);
    }

    private void setFbAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Both values are in milliseconds: a session counts after 5 seconds of activity and ends
        // after 1,000,000 ms (about 16.7 minutes) of inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }

    private void loadAds() {
        // Non-premium users get a banner and a preloaded interstitial; for premium users the
        // banner view is only hidden. The interstitial is kept for showFullScreenAd, which shows
        // it when the service is stopped.
        if (!isPro) {
            MobileAds.initialize(this, getString(R.string.ad_id_app));
            adsHelper = new AdsHelper(this);
            if (adsHelper != null) {
                adsHelper.loadBannerAd(R.id.adview_setting_banner);
                adInterstitial = adsHelper.loadInterstitialAd(getString(R.string.ad_unit_id_interstitial), false);
            }
        } else {
            findViewById(R.id.adview_setting_banner).setVisibility(View.GONE);
        }
    }

    private void setupIAB() {
        Billing billing = MainApplication.getInstance().getBilling();
        // Ties billing to this activity, so purchase results arrive through onActivityResult
        // below.
        mCheckout = Checkout.forActivity(this, billing);
        mCheckout.start();
        mCheckout.createPurchaseFlow(new PurchaseListener());
        // InventoryCallback receives the loaded purchases and updates isPro and the stored premium
        // flag from them.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new InventoryCallback());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wrapper_permission:
                if (PermissionHelper.isOverlayDrawGranted(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Permission is already granted!", Toast.LENGTH_LONG).show();
                } else {
                    getDrawOverlayPermission();
                }
                break;
            case R.id.wrapper_style:
                // Captured as final so the dialog callback can map the chosen index back to a
                // style name.
                final String[] notchStyles = getResources().getStringArray(R.array.array_notch_style);
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_title_notch_style)
                        .iconRes(R.drawable.dialog_status_info)
                        .autoDismiss(true)
                        .items(R.array.array_notch_style)
                        .itemsCallbackSingleChoice(PreferenceUtility.readIntFromSharedPreferences(getApplicationContext(), PreferenceUtility.KEY_NOTCH_STYLE, Constants.NOTCH_STYLE_IPHONE), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                PreferenceUtility.saveIntInSharedPreferences(getApplicationContext(), PreferenceUtility.KEY_NOTCH_STYLE, which);
                                textNotchStyle.setText(notchStyles[which].toUpperCase());
                                // restart the service so the new style is applied
                                if (switchActivate.isChecked()) {
                                    // stopService also removes the overlay view and may show a
                                    // loaded interstitial before the service starts again with the
                                    // new style.
                                    stopService();
                                    startService();
                                }
                                // Returning true accepts the selection so the dialog can dismiss
                                // itself.
                                return true;
                            }
                        })

                        .show();
                break;
            case R.id.wrapper_buy_premium:
                // whenReady defers the purchase until billing is connected; the outcome reaches
                // PurchaseListener by way of onActivityResult.
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@NonNull BillingRequests requests) {
                        // Passing null means no developer payload is attached to the purchase.
                        requests.purchase(ProductTypes.IN_APP, "com.dalvilix.util.iphonenotch.pro", null, mCheckout.getPurchaseFlow());
                    }
                });
                break;
            case R.id.wrapper_rate_app:
                // The market URI prefix from resources is joined with this package name to open
                // this app's own store page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_market_uri) + getPackageName())));
                break;
            case R.id.wrapper_like_us:
                String likeUsLink = getResources().getString(R.string.join_facebook_url);
                String likeUsUri = getResources().getString(R.string.join_facebook_uri);
                Uri uri;
                // index 0: installed flag, index 1: version code
                ArrayList<Integer> packageInfo = Utilities.isPackageExists(ActivityMain.this, "com.facebook.katana", true);
                if (packageInfo.get(0) == 1) {
                    // Installed versions at or above this version code get the newer URI form with
                    // the web link appended; older versions get the fixed page URI.
                    if (packageInfo.get(1) >= 3002850) {
                        uri = Uri.parse(getString(R.string.join_facebook_uri_new) + likeUsLink);
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                    } else {
                        uri = Uri.parse(likeUsUri);
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                    }
                } else {
                    // Without the app installed, the plain web link opens in whatever app handles
                    // it.
                    uri = Uri.parse(likeUsLink);
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                }
                break;
            case R.id.wrapper_email_us:
                // The type message/rfc822 narrows the chooser to mail apps; the address and
                // subject come from string resources.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.app_complete_action)));
                break;
            case R.id.wrapper_other_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.view_other_apps_uri))));
                break;
            case R.id.wrapper_exit:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by isMyServiceRunning so no second start request is sent while ServiceNotch is
     * running.
     */
    public void startService() {
        if (!isMyServiceRunning(ServiceNotch.class)) {
            startService(new Intent(this, ServiceNotch.class));
        }
    }

    /**
     * Acts only when the service is running: it stops the service, removes the overlay view
     * through ServiceNotch.removeView, then shows the interstitial if one is loaded. When the
     * service is not running, no ad is shown.
     */
    public void stopService() {
        if (isMyServiceRunning(ServiceNotch.class)) {
            stopService(new Intent(this, ServiceNotch.class));
            ServiceNotch.removeView();
            showFullScreenAd();
        }
    }

    /**
     * Settings.ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23, hence the annotation; the user
     * returns from the settings screen through onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getDrawOverlayPermission() {
        try {
            // The package: URI opens the overlay setting for this app. The request code is matched
            // in onActivityResult.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, PermissionHelper.PERMISSION_OVERLAY_CODE);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent, an error toast is shown instead of opening
            // settings.
            Toast.makeText(getApplicationContext(), getString(R.string.overlay_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded for every request code so Checkout can complete a pending purchase flow.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionHelper.PERMISSION_OVERLAY_CODE) {
            // The permission is read again instead of trusting resultCode, and the overlay starts
            // only when the activate switch is on.
            if (PermissionHelper.isOverlayDrawGranted(getApplicationContext()) && switchActivate.isChecked()) {
                startService();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous press came within 2000 ms. For example, presses at t=10000
        // and t=11500 exit because 10000+2000 > 11500; a second press at t=12500 only shows the
        // toast again and resets the timer.
        if (appExit + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.app_exit_click), Toast.LENGTH_SHORT).show();
            appExit = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Checkout started in setupIAB before the activity is torn down.
        mCheckout.stop();
        super.onDestroy();
    }

    public void showFullScreenAd() {
        // Null for premium users, because loadAds never creates it for them; isLoaded skips
        // showing an ad that is still loading.
        if (adInterstitial != null) {
            if (adInterstitial.isLoaded()) {
                adInterstitial.show();
            }
        }
    }

    /**
     * Matches by fully qualified class name against the running services list; Integer.MAX_VALUE
     * as the limit asks for every entry.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.switch_activate_lockscreen:
                if (isChecked) {
                    if (PermissionHelper.isOverlayDrawGranted(getApplicationContext())) {
                        // KEY_ACTIVE is saved as true only after the permission check passes.
                        PreferenceUtility.saveBooleanInSharedPreferences(ActivityMain.this, PreferenceUtility.KEY_ACTIVE, true);
                        startService();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please grant permission.", Toast.LENGTH_SHORT).show();
                        // Posted so the switch is unchecked after this change callback returns,
                        // not while the switch is still delivering it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                switchActivate.setChecked(false);
                            }
                        });
                        PreferenceUtility.saveBooleanInSharedPreferences(ActivityMain.this, PreferenceUtility.KEY_ACTIVE, false);
                        // Stops a service still running from an earlier session; stopService does
                        // nothing when the service is not running.
                        stopService();
                    }
                } else {
                    PreferenceUtility.saveBooleanInSharedPreferences(ActivityMain.this, PreferenceUtility.KEY_ACTIVE, false);
                    stopService();
                }
                break;
            case R.id.switch_auto_start:
                // Only stores the flag; nothing is started here.
                PreferenceUtility.saveBooleanInSharedPreferences(ActivityMain.this, PreferenceUtility.KEY_AUTO_START, isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when loadInventory finishes and refreshes isPro and the stored premium flag from the
     * store's purchase list.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            // When billing is unsupported, isPro and the stored flag keep the values read at
            // startup, and ads are not reloaded.
            if (!product.supported) {
                // billing is not supported, user can't purchase anything
                Log.i(TAG, "In-app purchase not supported");
            } else {
                if (product.isPurchased("com.dalvilix.util.iphonenotch.pro")) {
                    Log.i(TAG, "In-app purchased already. Updating settings");
                    isPro = true;
                    PreferenceUtility.saveBooleanInSharedPreferences(getApplicationContext(), "COM_AFD_UTIL_IPHONENOTCH.PREF.premium", true);
                } else {
                    Log.i(TAG, "In-app not purchased");
                    isPro = false;
                    PreferenceUtility.saveBooleanInSharedPreferences(getApplicationContext(), "COM_AFD_UTIL_IPHONENOTCH.PREF.premium", false);
                }
                // Runs again after onCreate's call, now with the store's answer: a purchase found
                // here hides the banner; otherwise ads are initialized and loaded anew.
                loadAds();
            }
        }
    }

    /**
     * Handles the outcome of the purchase started from the premium row. It only logs and shows a
     * toast; isPro and the stored flag are set only by InventoryCallback.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase result) {
            super.onSuccess(result);
            Log.i(TAG, "In-app purchase success");
            Toast.makeText(getApplicationContext(), "Thanks for the coffee.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            super.onError(response, e);
            Log.e(TAG, "In-app purchase error");
        }
    }
}
