// Stand-in for the Audience Network SDK (an ad service is not rebuilt here): only what BazookaController calls.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    /** Set only by a test: every load then answers with onError. */
    public static boolean noFill = false;

    public static void initialize(Context context) {
        Log.i("AudienceNetwork", "initialize");
    }
}
