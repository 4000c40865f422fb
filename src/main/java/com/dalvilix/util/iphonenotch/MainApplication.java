/*
 * Holds one Billing instance for the whole app and exposes the application object through a static
 * getter assigned in onCreate, where crash reporting is also started. ActivityMain reaches billing
 * through getInstance, so it relies on onCreate having run first.
 */
package com.dalvilix.util.iphonenotch;

import android.app.Application;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.solovyev.android.checkout.Billing;

public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * Created together with the application object; the configuration supplies the public key that
     * Billing uses for purchases.
     */
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @NonNull
        @Override
        public String getPublicKey() {
            return "YOUR_PLAY_LICENSE_PUBLIC_KEY";
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public Billing getBilling() {
        return mBilling;
    }
}
