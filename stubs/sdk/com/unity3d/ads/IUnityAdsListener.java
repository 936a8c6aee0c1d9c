// Stand-in for Unity Ads (an ad service is not rebuilt here): only what BazookaController calls.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsStart(String placementId);
    void onUnityAdsReady(String placementId);
    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
