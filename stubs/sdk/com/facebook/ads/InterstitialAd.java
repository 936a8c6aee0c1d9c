// Stand-in for the Audience Network SDK (an ad service is not rebuilt here): only what BazookaController calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean loaded = false;
    private boolean invalidated = false;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        Log.i("AudienceNetwork", "InterstitialAd " + placementId);
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        Log.i("AudienceNetwork", "InterstitialAd.loadAd " + placementId);
        listener = config.listener;
        // Answers from noFill on the next looper pass, where the real SDK fetches an ad over the
        // network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AudienceNetworkAds.noFill) {
                listener.onError(this, new AdError());
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /** Shows the ad as if it was seen and then dismissed. */
    public void show() {
        Log.i("AudienceNetwork", "InterstitialAd.show " + placementId);
        // Fires both callbacks at once, unlike the real SDK's ad screen.
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        Log.i("AudienceNetwork", "InterstitialAd.destroy " + placementId);
        loaded = false;
        invalidated = true;
    }

    public static class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
