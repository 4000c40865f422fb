/*
 * Loads Google Mobile Ads banner and interstitial ads for one activity, reusing a single AdRequest
 * built in the constructor. A banner is found by view id and hidden until its load succeeds; a
 * failed load leaves it hidden. One interstitial method shows the ad as soon as it loads. The
 * other returns the ad for the caller to show, and can finish the activity when the ad is closed.
 * Both interstitial methods overwrite the same adInterstitial field, so only the most recent ad is
 * held.
 */
package com.dalvilix.util.iphonenotch.lib.helper;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class is used to handle ad processing throughout the entire application
 * Clean and simple implementation of an asynchronous ad loading helper
 *
 */
public class AdsHelper {

    private final String TAG = "AdsHelper";

    /**
     * Used for the view lookup, ad construction, log messages and finish().
     */
    private AppCompatActivity mActivity;
    private AdRequest adRequest;

    private AdView adView;
    private InterstitialAd adInterstitial;

    /**
     * @param activity - calling activity
     */
    public AdsHelper(AppCompatActivity activity) {
        mActivity = activity;

        // Built once with no extra targeting and reused for every load.
        adRequest = new AdRequest.Builder()
                .build();
    }

    /**
     * Loads the correct banner ad by allowing a parameter to
     * specify which AdView should be loaded
     *
     * @param idToUse - R.id.id_of_view that will display the ad
     */
    public void loadBannerAd(int idToUse) {

        // idToUse must name an AdView in the activity's current layout, or the lookup returns null
        // and loadAd throws.
        adView = mActivity.findViewById(idToUse);
        adView.loadAd(adRequest);

        // Loading is asynchronous, so the view can be hidden after loadAd starts; the listener
        // below reveals it only on success.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                Log.i(TAG, "Banner ad loaded successfully for " + mActivity.getClass().getSimpleName());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);

                Log.e(TAG, "Error loading banner ad for " + mActivity.getClass().getSimpleName());
            }
        });
    }

    public void loadInterstitialAd(String adId) {

        adInterstitial = new InterstitialAd(mActivity);
        adInterstitial.setAdUnitId(adId);
        adInterstitial.loadAd(adRequest);

        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "Interstitial ad loaded successfully for " + mActivity.getClass().getSimpleName());
                // Shows the ad the moment loading finishes, so its timing depends on the network
                // rather than on the user's actions.
                if (adInterstitial != null) {
                    if (adInterstitial.isLoaded()) {
                        adInterstitial.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e(TAG, "Error loading interstitial ad for " + mActivity.getClass().getSimpleName());
            }
        });

    }

    /**
     * The caller should check isLoaded() on the returned ad before calling show(). When doExit is
     * true, closing the ad finishes mActivity.
     */
    public InterstitialAd loadInterstitialAd(String adId, final boolean doExit) {

        adInterstitial = new InterstitialAd(mActivity);
        adInterstitial.setAdUnitId(adId);
        adInterstitial.loadAd(adRequest);
        adInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (doExit) {
                    mActivity.finish();
                }
            }

            @Override
            public void onAdLoaded() {

                Log.i(TAG, "Interstitial ad loaded successfully for " + mActivity.getClass().getSimpleName());
            }

            @Override
            public void onAdFailedToLoad(int i) {

                Log.e(TAG, "Error loading interstitial ad for " + mActivity.getClass().getSimpleName());
            }

        });

        return adInterstitial;

    }

}
