// Stand-in for Unity Ads (an ad service is not rebuilt here): only what BazookaController calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    /** Set only by a test: no placement is then ready. */
    public static boolean notReady = false;
    private static boolean initialized = false;
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    public static void initialize(Context context, String gameId, boolean testMode) {
        Log.i("UnityAds", "initialize " + gameId);
        initialized = true;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isReady(String placementId) {
        boolean ready = initialized && !notReady;
        Log.i("UnityAds", "isReady " + placementId + ": " + ready);
        return ready;
    }

    /** Plays the placement to the end for every listener. */
    public static void show(Activity activity, String placementId) {
        Log.i("UnityAds", "show " + placementId);
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
