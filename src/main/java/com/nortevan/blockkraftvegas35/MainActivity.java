package com.nortevan.blockkraftvegas35;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: starts the ad controller and hands it the activity's pause, resume and destroy.
 */
public class MainActivity extends Activity {
    /**
     * Package-private because the tests reach the controller through the activity, to call
     * showUAMO and read its status.
     */
    BazookaController bazookaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bazookaController=new BazookaController(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bazookaController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bazookaController.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the tests expect this to destroy the Audience Network
        // interstitial.
        bazookaController.onDestroy();
        super.onDestroy();
    }
}
