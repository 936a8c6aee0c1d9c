// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): only what BazookaController calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /** Set only by a test: every load then answers with the failed callback (code 3, no fill). */
    public static boolean noFill = false;

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize");
    }
}
