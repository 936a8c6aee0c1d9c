/*
 * Fetches a JSON ad configuration over HTTPS on a background thread, then on the UI thread sets up
 * AdMob and Unity Ads, plus the Audience Network interstitial when the config was read, and starts
 * a timed loop that shows a randomly chosen ad. doInBackground first probes the URL with a HEAD
 * request and reads the body into data only after a 200 reply. onPostExecute hands off to
 * parseJson, which parses data and calls showAds. Each tick, 90 to 120 seconds apart, picks an
 * interstitial or a rewarded ad and falls back to Unity placements, or to the Audience Network
 * interstitial when the config was read. The load callbacks set isInterLoaded and isVideoLoaded,
 * showPopup and showVideo read them, and onPause, onResume and onDestroy stop, restart and release
 * the cycle.
 */
package com.nortevan.blockkraftvegas35;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Runs the remote config fetch in the background, then sets up the ad SDKs on the UI thread and
 * starts a repeating show cycle. isConfigRead records whether the config was read; it decides
 * whether the Audience Network interstitial joins the rotation.
 */
public class BazookaController extends AsyncTask<Void,Void,String> {
    /**
     * Activity on whose UI thread every SDK call and dialog runs; all ad objects are created
     * against it.
     */
    private Activity mActivity;
    /**
     * showDia replaces this with a new instance each time, and hideDia dismisses whichever
     * instance is stored when its delay ends.
     */
    DialogLoading diLoading;
    /**
     * Response body built up by readConfig, each line appended with no newline between; parseJson
     * reads it only when isConfigRead is true.
     */
    private String data="";
    private String configUrl="https://ads-config.example/.json";

    /**
     * Written on the background thread in doInBackground and read on the UI thread; onPostExecute
     * runs only after doInBackground returns, so parseJson sees the final value.
     */
    private boolean isConfigRead=false;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * controller; showAds posts its repeating ticks here, and that queue is what onPause clears.
     */
    Handler handler;
    /**
     * AdMob interstitial, created once by initAdMobAndUnity and reused; it is reloaded after each
     * close and whenever a tick finds it not loaded.
     */
    private com.google.android.gms.ads.InterstitialAd popup=null;
    private RewardedAd videoAd;
    /**
     * Set true by the rewarded ad's load callback and false once the ad opens, closes, grants a
     * reward or fails to show; showVideo uses the AdMob ad only while it is true.
     */
    private boolean isVideoLoaded = false ;
    /**
     * Same role for the AdMob interstitial, driven by the listener attached in initAdMobAndUnity.
     */
    private boolean isInterLoaded = false ;

    /**
     * Audience Network interstitial, created only in the config branch of parseJson, so it stays
     * null when no config was read.
     */
    private InterstitialAd interstitialAd;

    /**
     * AsyncTask.execute must be called on the main thread, so the controller has to be built
     * there, which also binds handler to the main looper; any exception here is swallowed.
     */
    public BazookaController(Activity ac){
        try {
            mActivity=ac;
            handler=new Handler();
            this.execute();
        }catch (Exception e){
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The HEAD probe gates the full read, so an unreachable URL or a non-200 reply skips the
        // download and leaves isConfigRead false.
        if(check200(configUrl)){
            isConfigRead=readConfig(configUrl);
        }else{
            isConfigRead=false;
        }
        // No result is passed on; onPostExecute works from the fields set above.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute already runs on the UI thread, and runOnUiThread inside parseJson runs its
        // block at once when called from that thread.
        parseJson();
    }

    private void parseJson(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isConfigRead){
                        // getString throws JSONException when a key is missing, which jumps to the
                        // catch below and skips the rest of the setup, including showAds, so no
                        // ads are scheduled.
                        JSONObject json = new JSONObject(data);
                        String idPOPFAN=json.getString("interstitialad");
                        // Read only to require the key; the value is not used
                        json.getString("rewardedvideoad");

                        // Initialize the Audience Network SDK
                        AudienceNetworkAds.initialize(mActivity);

                        // Called from the UI thread, its runOnUiThread block runs immediately, so
                        // AdMob and its Unity call are set up before the lines below.
                        initAdMobAndUnity();

                        // Instantiate an InterstitialAd object.
                        interstitialAd = new InterstitialAd(mActivity, idPOPFAN);


                        // Create listeners for the Interstitial Ad
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Shows the Audience Network interstitial as soon as it finishes
                                // loading, independently of the showAds timer.
                                interstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };
                        // load the ad
                        interstitialAd.loadAd(
                                interstitialAd.buildLoadAdConfig()
                                        .withAdListener(interstitialAdListener)
                                        .build());


                        // Unity is initialized here and again inside initAdMobAndUnity with a
                        // different game id, so a later call can change the id in effect.
                        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID",false);

                        // All callbacks are empty, so Unity events change no state here; readiness
                        // is found by polling isReady in showPopup and showVideo.
                        UnityAds.addListener(new IUnityAdsListener() {

                            @Override
                            public void onUnityAdsStart(String s) {

                            }

                            @Override
                            public void onUnityAdsReady(String s) {

                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                            }
                        });

                    }else{
                        // Without a config interstitialAd stays null; showAds(false) below leads
                        // only to showUAMO, whose type 1 never reaches showInterFAN.
                        initAdMobAndUnity();
                        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID",false);

                        UnityAds.addListener(new IUnityAdsListener() {

                            @Override
                            public void onUnityAdsStart(String s) {

                            }

                            @Override
                            public void onUnityAdsReady(String s) {

                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                            }
                        });
                    }

                    // The first ad appears only after the first delay, at least 90 seconds from
                    // here.
                    showAds(isConfigRead);

                }catch (Exception e){}
            }
        });
    }


    /**
     * Appends each line to data and returns true once readLine reports end of stream; an I/O
     * failure returns false, but lines read before it stay in data.
     */
    private boolean readConfig(String link){
        HttpsURLConnection con = null;
        try {
            con = (HttpsURLConnection) new URL(link).openConnection();
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line="";

            // line starts as an empty string only so the loop is entered; readLine returns null at
            // end of stream, which ends it.
            while(line!=null){
                line = bufferedReader.readLine();
                if(line!=null){
                    data+=line;
                }
            }
            bufferedReader.close();
            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the connection is released either
            // way.
            if(con!=null) con.disconnect();
        }
        return false;
    }

    /**
     * Returns true only for an HTTP 200 reply to a HEAD request; any other status, including a
     * redirect, or any I/O error returns false.
     */
    private boolean check200(String link){
        HttpsURLConnection con = null;
        try{
            // setFollowRedirects is static, so this turns off redirect following for every
            // HttpURLConnection opened afterwards in the process; here a 301 or 302 reaches the
            // status check and fails it.
            HttpsURLConnection.setFollowRedirects(false);
            con = (HttpsURLConnection) new URL(link).openConnection();
            con.setRequestMethod("HEAD");
            // Only the connect timeout is set; reading the status line uses the default read
            // timeout.
            con.setConnectTimeout(5000);

            if(con.getResponseCode() == HttpsURLConnection.HTTP_OK){
                return true;
            }else{
                return false;
            }

        }catch(SocketTimeoutException e) {
            return false;
        }catch(IOException e) {
            return false;
        }finally {
            if(con!=null) con.disconnect();
        }
    }

    /**
     * Schedules one tick on handler after a random delay; each tick schedules the next, which
     * forms the loop.
     */
    private void showAds(final boolean isReadOk){
        try{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // nextInt(30000) yields 0 to 29999, so the delay lies between 90000 and 119999
                    // ms; 90000 plus 12345 gives 102345 ms, about 102 seconds.
                    int delay=90000+new Random().nextInt(30000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // true picks the rotation that can fall back to the Audience Network
                            // interstitial, false the one limited to AdMob and Unity.
                            if(isReadOk){
                                showFANUAMO();
                            }else{
                                showUAMO();
                            }
                            // Reschedules itself, so this runs until onPause clears the handler.
                            // It passes the current isConfigRead rather than isReadOk.
                            showAds(isConfigRead);
                        }
                    },delay);
                }
            });

        }catch (Exception e){}
    }

    /**
     * Coin flip between interstitial and rewarded with type 2, so when neither AdMob nor Unity has
     * an ad ready the Audience Network interstitial is tried.
     */
    private void showFANUAMO(){
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(new Random().nextBoolean()){
                            showPopup(2);
                        }else{
                            showVideo(2);
                        }
                    }catch (Exception e){}

                }
            });
        }catch (Exception e){}
    }

    /**
     * The popup==null guard makes repeated calls reuse the same interstitial and listener; each
     * call still requests a fresh load.
     */
    private void initAdMobAndUnity(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(mActivity);

                    if(popup==null){
                        popup = new com.google.android.gms.ads.InterstitialAd(mActivity);
                        popup.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
                        popup.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {
                                // Clearing the flag and reloading at once lets a later tick show a
                                // fresh interstitial; hideDia closes the dialog that showPopup
                                // opened.
                                isInterLoaded=false;
                                popup.loadAd(new AdRequest.Builder().build());
                                hideDia();

                            }
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                isInterLoaded=false;
                            }
                            @Override
                            public void onAdLeftApplication() {
                                isInterLoaded=false;
                            }
                            @Override
                            public void onAdOpened() {
                                // Cleared on open as well, so a showPopup call during display
                                // takes the fallback path instead of showing this ad again.
                                isInterLoaded=false;
                            }
                            @Override
                            public void onAdLoaded() {
                                isInterLoaded=true;
                            }
                        });
                    }

                    popup.loadAd(new AdRequest.Builder().build());

                    // videoAd is replaced before its load completes; createAndLoadRewardedAd
                    // updates isVideoLoaded only for the instance stored in videoAd.
                    videoAd = createAndLoadRewardedAd("YOUR_ADMOB_REWARDED_ID");

                    // When called from the UI thread this block runs at once, so this
                    // initialization comes before the one that follows in parseJson.
                    UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID_2",false);

                    UnityAds.addListener(new IUnityAdsListener() {

                        @Override
                        public void onUnityAdsStart(String s) {

                        }

                        @Override
                        public void onUnityAdsReady(String s) {

                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                        }
                    });

                }catch (Exception e){}
            }
        });

    }

    /**
     * Rotation used without a config: type 1 means a missing ad falls back only to Unity, never to
     * the Audience Network interstitial.
     */
    public void showUAMO(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(new Random().nextBoolean()){
                        showPopup(1);
                    }else{
                        showVideo(1);
                    }
                }catch (Exception e){}

            }
        });
    }

    /**
     * type sets the fallback when the AdMob interstitial isn't loaded: 1 tries only the Unity
     * video placement, 2 also tries the Audience Network interstitial.
     */
    private void showPopup(final int type){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (isInterLoaded) {
                        // The dialog appears first and the ad 1200 ms later; the 5000 ms hide
                        // below dismisses the dialog even if the close callback never runs.
                        showDia();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.show();
                            }
                        }, 1200);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideDia();
                            }
                        }, 5000);
                    } else {
                        if(type==1){
                            if (UnityAds.isReady("video")) {
                                UnityAds.show(mActivity, "video");
                            }
                        }else{
                            if (UnityAds.isReady("video")) {
                                UnityAds.show(mActivity, "video");
                            }else{
                                showInterFAN();
                            }
                        }
                        // Requests a new interstitial whenever none was ready, so a failed earlier
                        // load is retried before the next tick.
                        popup.loadAd(new AdRequest.Builder().build());
                    }
                }catch (Exception e){}

            }
        });
    }

    /**
     * Same decision as showPopup but for the AdMob rewarded ad, with the Unity rewardedVideo
     * placement as fallback.
     */
    private void showVideo(final int type){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isVideoLoaded) {
                        // Same timing as showPopup, with a 6000 ms fallback hide. The close
                        // callback reloads the rewarded ad and hides the dialog.
                        showDia();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Built at show time; each path clears isVideoLoaded, and only the
                                // close path loads a replacement.
                                RewardedAdCallback adCallback = new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                        isVideoLoaded = false;

                                    }

                                    @Override
                                    public void onRewardedAdClosed() {
                                        isVideoLoaded = false;
                                        videoAd = createAndLoadRewardedAd("YOUR_ADMOB_REWARDED_ID");
                                        hideDia();
                                    }

                                    @Override
                                    public void onUserEarnedReward(RewardItem reward) {
                                        isVideoLoaded = false;

                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(int errorCode) {
                                        isVideoLoaded = false;

                                    }
                                };
                                videoAd.show(mActivity, adCallback);
                            }
                        }, 1200);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideDia();
                            }
                        }, 6000);
                    } else {
                        if(type==1){
                            if (UnityAds.isReady("rewardedVideo")) {
                                UnityAds.show(mActivity, "rewardedVideo");
                            }
                        }else{
                            if (UnityAds.isReady("rewardedVideo")) {
                                UnityAds.show(mActivity, "rewardedVideo");
                            }else{
                                showInterFAN();
                            }
                        }
                        // Starts loading a new rewarded ad, so the flag can turn true again before
                        // the next tick.
                        videoAd = createAndLoadRewardedAd("YOUR_ADMOB_REWARDED_ID");
                    }
                }catch (Exception e){}

            }
        });
    }

    /**
     * Returns the ad at once while its load runs in the background; the callbacks compare against
     * videoAd, so the caller must store the result there.
     */
    public RewardedAd createAndLoadRewardedAd(String idReward) {
        RewardedAd rewardedAd = new RewardedAd(mActivity,idReward);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Only the current videoAd sets the flag, not an instance replaced while it loaded.
                if (rewardedAd == videoAd) isVideoLoaded = true;
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                if (rewardedAd == videoAd) isVideoLoaded = false;
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Builds a new dialog each call with a transparent window background and cancelling turned
     * off, so Back does not close it and only hideDia does.
     */
    private void showDia (){
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    diLoading=new DialogLoading(mActivity);
                    diLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    diLoading.setCancelable(false);
                    diLoading.show();
                }
            });
        }catch (Exception e){}
    }



    /**
     * Shows the Audience Network interstitial only when it is loaded and not invalidated;
     * otherwise nothing is shown on this tick.
     */
    private void showInterFAN(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!interstitialAd.isAdInvalidated()) {
                        if ((interstitialAd != null) && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }catch (Exception e){}
            }
        });

    }

    /**
     * Waits 400 ms, then dismisses whatever diLoading holds at that moment.
     */
    private void hideDia(){
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            diLoading.dismiss();
                        }
                    },400);
                }
            });
        }catch (Exception e){}
    }

    public void onPause(){
        if(handler!=null){
            // The null token removes every pending callback on this handler, including the next
            // scheduled ad. The showPopup/showVideo delays use separate Handlers and are not
            // cancelled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts the loop with a fresh random delay; calling it without an earlier onPause adds a
     * second loop on the same handler.
     */
    public void onResume(){
        if(handler==null){
            handler=new Handler();
        }
        this.showAds(isConfigRead);
    }

    /**
     * Releases only the Audience Network interstitial, which is null when no config was read,
     * hence the check.
     */
    public void onDestroy(){
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
