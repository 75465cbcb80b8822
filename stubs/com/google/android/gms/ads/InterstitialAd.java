// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity
// calls. Loading marks an ad loaded; showing one only logs it and closes it at once, as if the
// player had closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.i(TAG, "Interstitial ad shown for " + adUnitId);
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
