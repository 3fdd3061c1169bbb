/*
 * Robolectric tests that drive BelvovikBannerView through its first load, timed reloads, pausing,
 * saved-state restore and overlapping loads, and count the ad requests that StandInServer.requests
 * records for each zone. Each test builds its banner through banner(), which records load outcomes
 * into events and makes the banner the activity's content. wait() moves the simulated main-looper
 * clock and then lets Host finish whatever that released, so many minutes of refresh timing run
 * instantly. setUp clears the static request list before every test, so each count starts from
 * zero.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.belvovik.mobileads.mraid.MRAIDView;
import com.belvovik.mobileads.ui.BelvovikBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import it.obvanex.iluvanime.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BelvovikBannerViewTest {

    /**
     * Load outcomes in the order they arrive: "loaded", or the name of the BelvovikError. Open,
     * close and leave callbacks are ignored here.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(true);
        // requests is static and shared by every test, so it is emptied here; without this, the
        // counts asserted below would include earlier tests' requests.
        StandInServer.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BelvovikBannerView banner(String zone) {
        BelvovikBannerView banner = new BelvovikBannerView(activity);
        banner.setZoneId(zone);
        banner.setAdListener(new BelvovikListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(BelvovikError error) { events.add(error.name()); }
            public void onAdOpened() {}
            public void onAdClosed() {}
            public void onAdLeftApplication() {}
        });
        // Attaching the banner as the content view puts it in a live view hierarchy, where its ad
        // child can then be read with getChildAt(0).
        activity.setContentView(banner);
        return banner;
    }

    private static long requests(String zone) {
        // Matches on the ending "zone=" plus the zone, so one zone's count never includes
        // another's; "zone=NO_REFRESH_ZONE" does not end with "zone=BANNER_ZONE".
        return StandInServer.requests.stream().filter(r -> r.endsWith("zone=" + zone)).count();
    }

    private static void wait(int seconds) throws Exception {
        // idleFor advances the looper clock and fires every delayed runnable that falls due, such
        // as a refresh timer; Host.run then lets the request that was fired complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.run(300);
    }

    @Test
    public void aBannerShowsItsAdAndReloadsAtTheServersRate() throws Exception {
        BelvovikBannerView banner = banner("BANNER_ZONE");
        banner.loadAd();
        Host.run(300);
        assertEquals(1, events.size());
        assertEquals("loaded", events.get(0));
        MRAIDView ad = (MRAIDView) banner.getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Offerta del giorno"));
        // The ad view's height must come from the banner_height dimension resource, in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.banner_height), ad.getLayoutParams().height);

        // After 29 seconds the first request is still the only one, at 30 the second goes out and
        // at 60 the third, so the server gives this zone a 30-second rate.
        wait(29);
        assertEquals(1, requests("BANNER_ZONE"));
        wait(1);
        assertEquals(2, requests("BANNER_ZONE"));
        wait(30);
        assertEquals(3, requests("BANNER_ZONE"));

        // destroy must cancel the timer; otherwise 120 more seconds at a 30-second rate would add
        // four requests.
        banner.destroy();
        wait(120);
        assertEquals(3, requests("BANNER_ZONE"));
    }

    @Test
    public void aPausedBannerKeepsItsTimeLeftUntilResumed() throws Exception {
        BelvovikBannerView banner = banner("BANNER_ZONE");
        banner.loadAd();
        Host.run(300);
        // Ten seconds into a 30-second cycle, 20 seconds are left when the window goes away.
        wait(10);
        banner.dispatchWindowVisibilityChanged(View.GONE);
        assertTrue(banner.isPaused());
        wait(120);
        // A load asked for while paused sends nothing, so the count stays at one.
        banner.loadAd();
        assertEquals(1, requests("BANNER_ZONE"));

        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        // After resuming, the 20 saved seconds run again: nothing at 19, the refresh at 20.
        wait(19);
        assertEquals(1, requests("BANNER_ZONE"));
        wait(1);
        assertEquals(2, requests("BANNER_ZONE"));
    }

    @Test
    public void aRateOfZeroStopsRefreshing() throws Exception {
        banner("NO_REFRESH_ZONE").loadAd();
        Host.run(300);
        // With a rate of zero, 300 seconds pass with no reload and no further listener event.
        wait(300);
        assertEquals(1, requests("NO_REFRESH_ZONE"));
        assertEquals(1, events.size());
    }

    @Test
    public void aRestoredBannerKeepsItsAdRateAndTimeLeft() throws Exception {
        BelvovikBannerView banner = banner("BANNER_ZONE");
        banner.loadAd();
        Host.run(300);
        wait(10);
        // Going through a real Parcel shows the saved state can be written and read back, not
        // merely passed along as an object.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(banner.onSaveInstanceState(), 0);
        banner.destroy();
        // Rewinds to the start before reading; otherwise readParcelable would begin after the
        // written data.
        parcel.setDataPosition(0);
        // The banner's own class loader is passed so the saved-state class can be found when it is
        // read.
        Parcelable state = parcel.readParcelable(BelvovikBannerView.class.getClassLoader());

        BelvovikBannerView restored = banner("BANNER_ZONE");
        restored.onRestoreInstanceState(state);
        // The restored banner shows the saved ad with no new request, which the count of one at 19
        // seconds confirms.
        MRAIDView ad = (MRAIDView) restored.getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Offerta del giorno"));
        // Ten seconds had passed before saving, so the refresh falls 20 seconds after restore and
        // then every 30.
        wait(19);
        assertEquals(1, requests("BANNER_ZONE"));
        wait(1);
        assertEquals(2, requests("BANNER_ZONE"));
        wait(30);
        assertEquals(3, requests("BANNER_ZONE"));
    }

    @Test
    public void aBannerRestoredBeforeAnyRateStillTakesTheServersRate() throws Exception {
        // State saved from a banner that never loaded, so no rate or time left is stored in it.
        Parcelable state = banner("BANNER_ZONE").onSaveInstanceState();
        BelvovikBannerView restored = banner("BANNER_ZONE");
        // Runs whatever building the views queued, so the idle check below sees only what the
        // restore posted.
        shadowOf(Looper.getMainLooper()).idle();
        restored.onRestoreInstanceState(state);
        // Restoring a state without a rate must not start any timer.
        assertTrue("nothing is scheduled", shadowOf(Looper.getMainLooper()).isIdle());
        restored.loadAd();
        Host.run(300);
        wait(30);
        // Once loaded, the banner still follows the server's 30-second rate: a second request by
        // 30 seconds.
        assertEquals(2, requests("BANNER_ZONE"));
    }

    @Test
    public void onlyOneLoadRunsUntilItExpiresAndABadZoneLoadsNothing() throws Exception {
        // A zone with a space and "!" is never requested and, as the single event below shows,
        // reports nothing to its listener.
        banner("bad zone!").loadAd();
        BelvovikBannerView banner = banner("NO_REFRESH_ZONE");
        banner.loadAd();
        // loadingThread is the running AdLoadTask, read directly from the banner.
        AdLoadTask<String> first = banner.loadingThread;
        banner.loadAd();
        // A second loadAd while the first task runs keeps that same task instead of starting
        // another.
        assertSame(first, banner.loadingThread);
        // Moving requestTime back by EXPIRY_MS + 1 makes the task older than its expiry, so the
        // next loadAd cancels it and starts a new one.
        first.requestTime -= AdLoadTask.EXPIRY_MS + 1;
        banner.loadAd();
        Host.run(300);
        assertTrue(first.isCancelled());
        // Only the replacement load reports: one "loaded" and no event from the cancelled task.
        assertEquals(1, events.size());
        assertFalse(StandInServer.requests.stream().anyMatch(r -> r.contains("bad")));
    }
}
