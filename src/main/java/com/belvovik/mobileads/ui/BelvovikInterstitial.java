/*
 * Loads and shows full-screen ads without being a view itself. loadAd checks the zone and runs an
 * AdLoadTask. On success it wraps the response in an AdInfo, prepares video files when needed, and
 * stores an intent for BelvovikActivity carrying the zone, the AdInfo and instanceHash, then sets
 * the state to ready. showAd registers closeReceiver for local broadcasts whose actions end in
 * instanceHash and starts that intent; the receiver maps the closed, leftapp and opened actions to
 * the app listener. A load must succeed before showAd, and destroy cancels loading and unregisters
 * the receiver.
 */
package com.belvovik.mobileads.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvovik.mobileads.AdLoadListener;
import com.belvovik.mobileads.AdLoadTask;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikError;
import com.belvovik.mobileads.BelvovikListener;
import com.belvovik.mobileads.BelvovikView;
import com.belvovik.mobileads.models.AdInfo;

/**
 * A class that allows showing interstitial ads to your users.
 * Usage:
 * <pre>{@code // create and assign zone ID:
 * BelvovikInterstitial interstitial = new BelvovikInterstitial();
 * interstitial.setZoneId("MY_INTERSTITIAL_ZONE_ID");
 *
 * // set a listener so the ad can be displayed when BelvovikListener's onAdLoaded() is called
 * interstitial.setAdListener(listener);
 *
 * // then load the ad
 * interstitial.loadAd(activity);
 *
 * // and once it is loaded, show it
 * interstitial.showAd(activity);
 * }</pre>
 */
public final class BelvovikInterstitial
{
    private final String tag = BelvovikInterstitial.class.getSimpleName();
    /**
     * Appended to broadcast actions and passed to BelvovikActivity as view_hash_extra, so only this
     * instance's receiver matches its activity's broadcasts.
     */
    private final int instanceHash = this.hashCode();
    /**
     * Null until a load succeeds and cleared when a new load starts, so showAd reports NOT_READY
     * in between.
     */
    private Intent adIntent;
    private LocalBroadcastManager broadcastManager;

    private AdLoadTask<String> loadTask;
    /**
     * Holds one of the AdState values; isReady compares it with STATE_READY.
     */
    private int state = AdState.STATE_IDLE;

    private String zoneId;

    BelvovikListener adListener;

    public final String getZoneId() {
        return zoneId;
    }

    public final void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public final void loadAd(final Activity activity) {
        String zoneToLoad;

        if (Belvovik.isTestMode()) {
            zoneToLoad = "TEST_INTERSTITIAL_ZONE_ID";
        } else {
            zoneToLoad = getZoneId();
        }

        if (!BelvovikView.isZoneIdValid(zoneToLoad)) {
            Log.e("[Mobile_Ads_SDK]", "Zone ID is not valid.");
            return;
        }

        // Set before the in-progress check, so a call that returns because a task is still running
        // also leaves the state as loading.
        this.state = AdState.STATE_LOADING;

        if (this.loadTask != null) {
            if (!this.loadTask.isExpired()) {
                Log.d(tag, String.format("[LOAD AD] Ad loading is already in progress, last request time: %1$tT %1$tD", this.loadTask.requestTime));
                return;
            } else {
                Log.d(tag, String.format("[LOAD AD] Ad loading is already in progress, but too old (%1$tT %1$tD) - aborting old task", this.loadTask.requestTime));
                this.loadTask.cancel(true);
            }
        }

        // Dropping the old intent means a previously loaded ad can no longer be shown once a new
        // load starts.
        this.adIntent = null;

        this.loadTask = new AdLoadTask<>(activity, String.class);
        this.loadTask.listener = new AdLoadListener<String>() {
            @Override
            public final void onSuccess(String url, String encodedHtml, int refreshTime, boolean isVideo) {
                // Clearing the task first lets a later loadAd start a new one straight away.
                BelvovikInterstitial.this.loadTask = null;

                try {
                    AdInfo info = new AdInfo(url, encodedHtml, refreshTime, isVideo);

                    // For video ads, BelvovikView.prepareVideoFiles runs on the html before the
                    // empty content check.
                    if (info.isVideo) {
                        BelvovikView.prepareVideoFiles(info.html, activity);
                    }

                    if (info.html == null || info.html.isEmpty()) {
                        throw new BelvovikError.ErrorException();
                    }

                    BelvovikInterstitial.this.adIntent = new Intent(activity, BelvovikActivity.class);

                    BelvovikInterstitial.this.adIntent.putExtra("com.belvovik.mobileads.AD_ZONE_TAG", BelvovikInterstitial.this.getZoneId());
                    BelvovikInterstitial.this.adIntent.putExtra(BelvovikView.class.getSimpleName(), info);
                    // BelvovikActivity reads this as viewHash and appends it to every action it
                    // broadcasts.
                    BelvovikInterstitial.this.adIntent.putExtra("view_hash_extra", BelvovikInterstitial.this.instanceHash);

                    BelvovikInterstitial.this.state = AdState.STATE_READY;
                    BelvovikInterstitial.this.notifyOfSuccess();
                } catch (Exception ex) {
                    Log.d(tag, "[LOAD AD] Subclass wan't able to prepare ad\n" + ex.getMessage());
                    // Any exception during preparation is turned into a BelvovikError by
                    // BelvovikView.getBelvovikErrorFrom and reported like a failed load.
                    onFailure(BelvovikView.getBelvovikErrorFrom(ex));
                }
            }

            @Override
            public final void onFailure(BelvovikError error) {
                Log.d(tag, "[LOAD AD] The ad loading task failed: " + error);

                BelvovikInterstitial.this.loadTask = null;
                // A failure returns the state to idle, so isReady is false afterwards.
                BelvovikInterstitial.this.state = AdState.STATE_IDLE;

                BelvovikInterstitial.this.notifyOfError(error);
            }
        };

        this.loadTask.execute(zoneToLoad);
    }

    public final void showAd(Activity activity) {
        // Only one BelvovikActivity at a time. If one is already showing, the listener gets
        // ALREADY_DISPLAYED.
        if (!BelvovikActivity.isShowing()) {
            if (this.adIntent == null) {
                notifyOfError(BelvovikError.NOT_READY);
            } else {
                // The stored manager tells unregisterCloseReceiver that a registration exists.
                this.broadcastManager = LocalBroadcastManager.getInstance(activity);

                IntentFilter closeFilter = new IntentFilter();

                closeFilter.addAction("com.belvovik.mobileads.mraid.MRAIDBrowser.closed" + this.instanceHash);
                closeFilter.addAction("com.belvovik.mobileads.mraid.MRAIDBrowser.leftapp" + this.instanceHash);
                closeFilter.addAction("com.belvovik.mobileads.mraid.MRAIDBrowser.opened" + this.instanceHash);

                // Registered before the activity starts, so the opened broadcast the activity
                // sends is received.
                this.broadcastManager.registerReceiver(this.closeReceiver, closeFilter);

                activity.startActivity(this.adIntent);
            }
        } else {
            notifyOfError(BelvovikError.ALREADY_DISPLAYED);
        }
    }

    public final void destroy() {
        // The listener is cleared first, so later callbacks find no listener to notify.
        this.adListener = null;

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        unregisterCloseReceiver();
    }

    public final void setAdListener(BelvovikListener listener) {
        this.adListener = listener;
    }

    public final boolean isReady() {
        return this.state == AdState.STATE_READY;
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The catch logs a NullPointerException raised while dispatching, for example from a
            // null action or from a listener, and does not let it propagate.
            try {
                if (action.equals("com.belvovik.mobileads.mraid.MRAIDBrowser.closed" + BelvovikInterstitial.this.instanceHash)) {
                    // Only the closed action unregisters the receiver, before the listener runs.
                    // The leftapp and opened actions keep it listening.
                    BelvovikInterstitial.this.unregisterCloseReceiver();
                    if (BelvovikInterstitial.this.adListener != null) {
                        BelvovikInterstitial.this.adListener.onAdClosed();
                    }
                } else if (action.equals("com.belvovik.mobileads.mraid.MRAIDBrowser.leftapp" + BelvovikInterstitial.this.instanceHash)) {
                    if (BelvovikInterstitial.this.adListener != null) {
                        BelvovikInterstitial.this.adListener.onAdLeftApplication();
                    }
                } else if (action.equals("com.belvovik.mobileads.mraid.MRAIDBrowser.opened" + BelvovikInterstitial.this.instanceHash)) {
                    if (BelvovikInterstitial.this.adListener != null) {
                        BelvovikInterstitial.this.adListener.onAdOpened();
                    }
                }
            } catch (NullPointerException e) {
                Log.e("[Mobile_Ads_SDK]", "Ad listener failed: " + e);
            }
        }
    };

    private void notifyOfSuccess() {
        if (this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    /**
     * Reports through onAdFailedToLoad, including the show-time errors NOT_READY and
     * ALREADY_DISPLAYED, and does nothing when no listener is set.
     */
    public final void notifyOfError(BelvovikError error) {
        if (this.adListener != null) {
            this.adListener.onAdFailedToLoad(error);
        }
    }

    private void unregisterCloseReceiver() {
        // Nulling the manager makes a second call, for example destroy after a close, do nothing.
        if (this.broadcastManager != null) {
            this.broadcastManager.unregisterReceiver(this.closeReceiver);
            this.broadcastManager = null;
        }
    }

    /**
     * Plain int constants: idle before loading or after a failure, loading while a task runs, and
     * ready once the intent is built.
     */
    static final class AdState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_READY = 3;
    }
}
