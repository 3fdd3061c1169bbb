package com.belvovik.mobileads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.belvovik.mobileads.BelvovikError;
import com.belvovik.mobileads.BelvovikListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.obvanex.iluvanime.DettaglioSerie;
import it.obvanex.iluvanime.Host;
import it.obvanex.iluvanime.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BelvovikInterstitialTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Unlike the banner test, every callback is recorded here, so a test can assert the full
     * sequence from load to close.
     */
    private final BelvovikListener recorder = new BelvovikListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(BelvovikError error) { events.add(error.name()); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("leftapp"); }
    };

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(true);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private static void tapEpisode(DettaglioSerie activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.filmati);
        // getView with no recycled view builds the first episode's row, and performItemClick taps
        // it as the user would; Host.run lets the tap's handling finish.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.run(100);
    }

    /** Starts the ad screen the activity asked for and lets the ad's page load. */
    private static ActivityController<BelvovikActivity> showStartedAd(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the component proves the ad screen was started rather than the player.
        assertEquals(BelvovikActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BelvovikActivity> ad = Robolectric.buildActivity(BelvovikActivity.class, intent).setup();
        WebView page = ad.get().player.mraidView;
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Offerta del giorno"));
        // The page load is completed by hand; after it, the ad page must be the first child of the
        // content view.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        Host.run(50);
        assertSame(page, ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0));
        return ad;
    }

    private static void click(ActivityController<BelvovikActivity> ad, String url) throws Exception {
        WebView page = ad.get().player.mraidView;
        // shouldOverrideUrlLoading receives the URL as if the ad page had navigated to it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        Host.run(50);
    }

    private static List<CharSequence> chooser() {
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void anEpisodeTapShowsTheAdAndClosingItOpensThePlayerChooser() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        // Opening a series already requests an ad for the app's zone, before any episode is
        // tapped.
        assertTrue(StandInServer.requests.contains("GET /ad/get.php?zone=YOUR_BELVOVIK_ZONE_ID"));
        tapEpisode(activity);

        ActivityController<BelvovikActivity> ad = showStartedAd(activity);
        assertTrue(BelvovikActivity.isShowing());
        click(ad, "mraid://close");
        // The close URL finishes the ad screen, but isShowing only turns false once the activity
        // is destroyed and the main thread has run.
        assertTrue(ad.get().isFinishing());
        ad.destroy();
        Host.run(50);
        assertFalse(BelvovikActivity.isShowing());
        // Only after the ad is gone does the chooser appear, with "Player interno" as its first
        // item.
        assertEquals("Player interno", chooser().get(0));
    }

    @Test
    public void aTapWithNoAdReadyGoesOnToThePlayerChooser() throws Exception {
        Host.prepareDevice(false);
        // Offline, the series comes from a cached 1.json copied into the files directory, so the
        // screen fills in while no ad can load.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.json").toPath(),
                Files.readAllBytes(new File("stubs/server/serie/1.json").toPath()));
        DettaglioSerie activity = Host.openSeries("1");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With no ad ready, the tap goes straight to the chooser.
        tapEpisode(activity);
        assertEquals("Player interno", chooser().get(0));
    }

    @Test
    public void theInterstitialReportsItsWholeLife() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BelvovikInterstitial interstitial = new BelvovikInterstitial();
        interstitial.setAdListener(recorder);
        // showAd before any load reports NOT_READY.
        interstitial.showAd(activity);

        // An id with a space sends no request and no event; UNKNOWN_ZONE sends one request and
        // reports NO_AD, and the repeated loadAd issued while that load runs adds nothing.
        interstitial.setZoneId("bad zone");
        interstitial.loadAd(activity);
        interstitial.setZoneId("UNKNOWN_ZONE");
        interstitial.loadAd(activity);
        interstitial.loadAd(activity);
        Host.run(300);
        assertEquals(Arrays.asList("NOT_READY", "NO_AD"), events);
        assertFalse(StandInServer.requests.contains("GET /ad/get.php?zone=bad zone"));
        assertEquals(1, StandInServer.requests.stream().filter(r -> r.endsWith("zone=UNKNOWN_ZONE")).count());

        interstitial.setZoneId("YOUR_BELVOVIK_ZONE_ID");
        interstitial.loadAd(activity);
        Host.run(300);
        // With the app's zone the ad loads and the interstitial reports ready.
        assertTrue(interstitial.isReady());
        interstitial.showAd(activity);
        ActivityController<BelvovikActivity> ad = showStartedAd(activity);
        // A second showAd while the ad is on screen reports ALREADY_DISPLAYED.
        interstitial.showAd(activity);
        click(ad, "http://advertiser.example/offerta");
        // A web link opens outside the app as the data of the started intent and is reported as
        // leftapp.
        assertEquals("http://advertiser.example/offerta", shadowOf(ad.get()).getNextStartedActivity().getDataString());
        click(ad, "mraid://close");
        ad.destroy();
        Host.run(50);
        // "closed" arrives only after the ad screen is destroyed and the main thread has run.
        assertEquals(Arrays.asList("NOT_READY", "NO_AD", "loaded", "opened", "ALREADY_DISPLAYED", "leftapp", "closed"), events);
    }

    @Test
    public void offlineTheLoadFailsWithNoNetwork() throws Exception {
        Host.prepareDevice(false);
        BelvovikInterstitial interstitial = new BelvovikInterstitial();
        interstitial.setAdListener(recorder);
        interstitial.setZoneId("YOUR_BELVOVIK_ZONE_ID");
        interstitial.loadAd(Robolectric.buildActivity(Activity.class).setup().get());
        Host.run(200);
        // Offline, the load fails with NO_NETWORK and nothing else.
        assertEquals(Arrays.asList("NO_NETWORK"), events);
    }
}
