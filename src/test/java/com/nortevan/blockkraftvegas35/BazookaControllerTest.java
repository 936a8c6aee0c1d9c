/*
 * Drives MainActivity under Robolectric through StartApp.launch and judges the app only from
 * outside: by the lines the ad SDK classes write to ShadowLog, by the HEAD and GET counts of a
 * local ConfigServer, and by the dialogs ShadowDialog records. A test may create one ConfigServer
 * over config.json in a fresh temporary folder. tearDown stops that server and resets the static
 * noFill and notReady switches, which would otherwise carry into later tests. Time passes only by
 * idling the main looper's simulated clock, so the app's delays cost no real waiting.
 */
package com.nortevan.blockkraftvegas35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import adsconfig.ConfigServer;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The app's jobs, through MainActivity as it starts, with the stand-ins observed by their log. */
@RunWith(RobolectricTestRunner.class)
public class BazookaControllerTest {
    /**
     * With both keys present, the app is expected to load and show an Audience Network
     * interstitial with fan-1 as its placement.
     */
    private static final String BOTH_KEYS = "{\"interstitialad\": \"fan-1\", \"rewardedvideoad\": \"fan-2\"}";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        MobileAds.noFill = false;
        AudienceNetworkAds.noFill = false;
        UnityAds.notReady = false;
    }

    /** Serves body as the config (null: no file, so 404) and launches the app. */
    private ActivityController<MainActivity> launchWithConfig(String body) throws Exception {
        // The file is written only for a non-null body, so a null body leaves no file and the
        // server answers 404.
        File file = new File(folder.getRoot(), "config.json");
        if (body != null) {
            Files.write(file.toPath(), body.getBytes());
        }
        // One server per test is reused across launches; it reads the file on every GET, so
        // rewriting the file changes what the next launch receives.
        if (server == null) {
            server = new ConfigServer(file.toPath());
        }
        return StartApp.launch();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Matches by substring, so ".show" counts both InterstitialAd.show and RewardedAd.show lines.
     */
    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** The tag's log line that stands back lines before the last (0: the last). */
    private static String lastLogged(String tag, int back) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // back 0 gives the last item; fewer than back + 1 items throws.
        return items.get(items.size() - 1 - back).msg;
    }

    // config

    @Test
    public void configWithBothKeysSetsUpEverySdkAndShowsAudienceNetworkInterstitial() throws Exception {
        launchWithConfig(BOTH_KEYS);
        assertEquals(1, server.heads.get());
        assertEquals(1, server.gets.get());
        assertEquals(1, logged("AudienceNetwork", "initialize"));
        assertEquals(1, logged("AudienceNetwork", "InterstitialAd.loadAd fan-1"));
        assertEquals(1, logged("AudienceNetwork", "InterstitialAd.show fan-1"));
        assertEquals(1, logged("MobileAds", "initialize"));
        // Unity may log initialize more than once, so only its presence is checked.
        assertTrue(logged("UnityAds", "initialize") > 0);
    }

    @Test
    public void configAnswerOtherThan200SkipsGetAndAudienceNetwork() throws Exception {
        launchWithConfig(null);
        assertEquals(1, server.heads.get());
        // After a 404 on HEAD the app never sends the GET.
        assertEquals(0, server.gets.get());
        assertUnavailablePath();
    }

    @Test
    public void configServerDownTakesUnavailablePath() throws Exception {
        // No server is started here, so the app's connection fails.
        StartApp.launch();
        assertUnavailablePath();
    }

    private static void assertUnavailablePath() {
        assertEquals(0, ShadowLog.getLogsForTag("AudienceNetwork").size());
        assertEquals(1, logged("MobileAds", "initialize"));
        assertTrue(logged("UnityAds", "initialize") > 0);
    }

    @Test
    public void configNotJsonOrMissingAKeySetsUpNoSdk() throws Exception {
        // ShadowLog is cleared on each pass so both bodies are judged alone; the final count of 2
        // GETs shows that each body was fetched.
        for (String body : new String[] {"not json", "{\"interstitialad\": \"fan-1\"}"}) {
            ShadowLog.clear();
            launchWithConfig(body);
            assertEquals(body, 0, ShadowLog.getLogsForTag("AudienceNetwork").size()
                    + ShadowLog.getLogsForTag("MobileAds").size() + ShadowLog.getLogsForTag("UnityAds").size());
        }
        assertEquals(2, server.gets.get());
    }

    // the show cycle, with one chain: a pause and a resume leave only the resumed one

    /** Runs the cycle to its next loading dialog, checks it, and returns the ad shown behind it. */
    private static String nextAdBehindDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Polls in 100 ms steps until a newer dialog replaces the one seen before; the 120 s cap
        // allows at most 1201 steps.
        for (int ms = 0; ShadowDialog.getLatestDialog() == before; ms += 100) {
            assertTrue("no loading dialog within 120 s", ms <= 120000);
            idle(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoading);
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ProgressBar);
        TextView text = (TextView) root.getChildAt(1);
        assertEquals("Loading Ads...", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // The loading dialog must ignore the back key.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Timing from when the dialog is seen at time t: no show by t + 1100 ms, exactly one more
        // by t + 1200 ms, and the dialog gone by t + 1600 ms.
        int shows = logged("MobileAds", ".show");
        idle(1100);
        assertEquals(shows, logged("MobileAds", ".show"));
        idle(100);
        assertEquals(shows + 1, logged("MobileAds", ".show"));
        idle(400);
        assertFalse(dialog.isShowing());
        // Index 1, because after a show the app logs a new loadAd as its last line, which the
        // callers check.
        return lastLogged("MobileAds", 1);
    }

    @Test
    public void interstitialPathShowsTheAdBehindTheLoadingDialog() throws Exception {
        StartApp.launch().pause().resume();
        // No dialog may appear during the first 89.9 simulated seconds after the resume.
        idle(89900);
        assertNull(ShadowDialog.getLatestDialog());
        // The empty loop runs cycles until an interstitial is the ad shown, for at most 30 cycles.
        for (int i = 0; i < 30 && !nextAdBehindDialog().startsWith("InterstitialAd.show"); i++) {
        }
        assertTrue(lastLogged("MobileAds", 0).startsWith("InterstitialAd.loadAd"));
    }

    @Test
    public void rewardedPathShowsTheAdAndLoadsANewOne() throws Exception {
        StartApp.launch().pause().resume();
        for (int i = 0; i < 30 && !nextAdBehindDialog().startsWith("RewardedAd.show"); i++) {
        }
        assertTrue(lastLogged("MobileAds", 0).startsWith("RewardedAd.loadAd"));
    }

    // fallbacks when no AdMob ad is loaded: each cycle, on either path, requests a new AdMob ad

    /** Runs the cycle for 20 minutes and returns how many cycles ran. */
    private static int cyclesIn20Minutes() {
        // Each cycle requests one new AdMob ad, so the rise in loadAd lines counts the cycles.
        int loads = logged("MobileAds", ".loadAd");
        idle(20 * 60000);
        int cycles = logged("MobileAds", ".loadAd") - loads;
        // 20 minutes is 1,200,000 ms, so at least 10 cycles means one every 2 minutes on average.
        assertTrue(cycles >= 10);
        // With no ad loaded, no loading dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        return cycles;
    }

    @Test
    public void withoutAdMobFillUnityIsShown() throws Exception {
        MobileAds.noFill = true;
        StartApp.launch().pause().resume();
        // One Unity show per cycle.
        assertEquals(cyclesIn20Minutes(), logged("UnityAds", "show"));
    }

    @Test
    public void typeTwoFallsBackToAudienceNetworkWhenUnityIsNotReady() throws Exception {
        MobileAds.noFill = true;
        UnityAds.notReady = true;
        launchWithConfig(BOTH_KEYS).pause().resume();
        // The extra 1 is the interstitial shown at launch from the config, on top of one show per
        // cycle.
        assertEquals(1 + cyclesIn20Minutes(), logged("AudienceNetwork", "InterstitialAd.show"));
    }

    @Test
    public void typeOneWithUnityNotReadyShowsNothing() throws Exception {
        MobileAds.noFill = true;
        UnityAds.notReady = true;
        StartApp.launch().pause().resume();
        cyclesIn20Minutes();
        assertEquals(0, logged("UnityAds", "show") + logged("AudienceNetwork", "show"));
    }

    // lifecycle and showUAMO

    @Test
    public void pauseStopsTheCycleResumeRestartsItDestroyReleasesAudienceNetwork() throws Exception {
        ActivityController<MainActivity> app = launchWithConfig(BOTH_KEYS).pause();
        // Three paused minutes bring no dialog; two minutes after resume, one has appeared.
        idle(180000);
        assertNull(ShadowDialog.getLatestDialog());
        app.resume();
        idle(120000);
        assertNotNull(ShadowDialog.getLatestDialog());
        app.pause().stop().destroy();
        // Destroying the activity releases the fan-1 interstitial exactly once.
        assertEquals(1, logged("AudienceNetwork", "InterstitialAd.destroy fan-1"));
    }

    @Test
    public void showUAMOShowsAnAdAtOnce() throws Exception {
        // showUAMO skips the timer, so the show lands within 1.2 s.
        StartApp.launch().get().bazookaController.showUAMO();
        idle(1200);
        assertEquals(1, logged("MobileAds", ".show"));
    }
}
