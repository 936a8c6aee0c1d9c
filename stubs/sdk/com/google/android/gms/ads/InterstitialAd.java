// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): only what BazookaController calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("MobileAds", "InterstitialAd.loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(MobileAds.noFill
                ? () -> adListener.onAdFailedToLoad(3) : () -> adListener.onAdLoaded());
    }

    /** Shows the ad as if it was seen and then closed. */
    public void show() {
        Log.i("MobileAds", "InterstitialAd.show " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
