// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): only what BazookaController calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        Log.i("MobileAds", "RewardedAd.loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(MobileAds.noFill
                ? () -> callback.onRewardedAdFailedToLoad(3) : () -> callback.onRewardedAdLoaded());
    }

    /** Shows the ad as if it was watched to the end and then closed. */
    public void show(Activity activity, RewardedAdCallback callback) {
        Log.i("MobileAds", "RewardedAd.show " + adUnitId);
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {});
        callback.onRewardedAdClosed();
    }
}
