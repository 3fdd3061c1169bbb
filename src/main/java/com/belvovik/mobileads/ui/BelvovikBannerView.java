/*
 * Shows a banner ad in this view and reloads it on a timer. loadAd checks the zone, creates the
 * RefreshTimer on first use and starts an AdLoadTask that reports through a
 * BelvovikViewLoadListener. onAdReceived may adopt the server's refresh rate, stores the AdInfo,
 * notifies every registered listener and calls showAd, which swaps in a new MRAIDView. Each timer
 * tick calls loadAd again, and onPaused and onResumed pause and resume that timer.
 * internalListener forwards events to the single app listener set by setAdListener, and SavedState
 * carries the refresh settings, the timer's remaining time and the current ad across recreation.
 */
package com.belvovik.mobileads.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belvovik.mobileads.AdLoadTask;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikError;
import com.belvovik.mobileads.BelvovikListener;
import com.belvovik.mobileads.BelvovikView;
import com.belvovik.mobileads.BelvovikViewLoadListener;
import com.belvovik.mobileads.MraidViewCallback;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.RefreshTimer;
import com.belvovik.mobileads.models.AdInfo;
import com.belvovik.mobileads.mraid.MRAIDView;

public final class BelvovikBannerView extends BelvovikView
{
    private AdInfo adInfo;
    private BelvovikListener adListener;

    /**
     * Sentinel meaning the rate comes from the server: while refreshRate holds it, onAdReceived
     * applies the received ad's refreshRate.
     */
    public static final int REFRESH_RATE_FROM_SERVER = -1;
    /**
     * In seconds; the timer created on the first loadAd uses 60 * 1000 = 60000 as its interval.
     */
    public static final int REFRESH_RATE_DEFAULT = 60;

    private boolean autoRefreshEnabled = true;
    /**
     * Starts as the sentinel; setAutoRefreshRate or a state restore replaces it with a positive
     * number of seconds.
     */
    private int refreshRate = REFRESH_RATE_FROM_SERVER;

    private RefreshTimer refreshTimer;
    private MRAIDView mraidView;

    /**
     * Each tick reloads the banner through loadAd, which still applies its zone, pause and
     * in-progress checks.
     */
    private RefreshTimer.Callback timerCallback = new RefreshTimer.Callback() {
        @Override
        public final void onTick() {
            BelvovikBannerView.this.loadAd();
        }
    };

    private final BelvovikListener internalListener = new BelvovikListener() {
        @Override
        public final void onAdLoaded() {
            // onAdLoaded is the only forwarded event that is skipped once the view is destroyed;
            // the others are forwarded whenever an app listener is set.
            if (!isDestroyed()) {
                if (BelvovikBannerView.this.adListener != null) {
                    BelvovikBannerView.this.adListener.onAdLoaded();
                }
            }
        }

        @Override
        public final void onAdFailedToLoad(BelvovikError error) {
            if (BelvovikBannerView.this.adListener != null) {
                BelvovikBannerView.this.adListener.onAdFailedToLoad(error);
            }
        }

        @Override
        public final void onAdOpened() {
            if (BelvovikBannerView.this.adListener != null) {
                BelvovikBannerView.this.adListener.onAdOpened();
            }
        }

        @Override
        public final void onAdClosed() {
            if (BelvovikBannerView.this.adListener != null) {
                BelvovikBannerView.this.adListener.onAdClosed();
            }
        }

        @Override
        public final void onAdLeftApplication() {
            if (BelvovikBannerView.this.adListener != null) {
                BelvovikBannerView.this.adListener.onAdLeftApplication();
            }
        }
    };

    /**
     * Of these callbacks only close reaches the app listener, and onResize returns false for every
     * call.
     */
    private MraidViewCallback viewCallback = new MraidViewCallback() {
        @Override
        public final void onLoaded() {}

        @Override
        public final void onExpand() {}

        @Override
        public final void onClose(MRAIDView view) {
            if (BelvovikBannerView.this.adListener != null) {
                BelvovikBannerView.this.adListener.onAdClosed();
            }
        }

        @Override
        public final boolean onResize() {
            return false;
        }
    };

    public BelvovikBannerView(Context context) {
        super(context);
        initView();
    }

    public BelvovikBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BelvovikBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BelvovikBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        if (isInEditMode()) {
            // In the layout editor a placeholder layout is inflated instead, and internalListener
            // is not registered.
            LayoutInflater.from(getContext()).inflate(R.layout.banner_placeholder, this);
        } else {
            // Adds internalListener to the base class's listener list, which onAdReceived
            // iterates; onDestroyed removes it again.
            addAdListener(this.internalListener);
        }
    }

    public final void loadAd() {
        String zoneToLoad;

        // Test mode overrides any zone set on the view.
        if (Belvovik.isTestMode()) {
            zoneToLoad = "TEST_BANNER_ZONE_ID";
        } else {
            zoneToLoad = getZoneId();
        }

        if (!BelvovikView.isZoneIdValid(zoneToLoad)) {
            Log.e("[Mobile_Ads_SDK]", "Zone ID is not valid.");
            return;
        }

        // Created once with the default interval but not started here; setAutoRefreshRate and
        // state restore may replace it.
        if (this.refreshTimer == null) {
            this.refreshTimer = new RefreshTimer(this.timerCallback, REFRESH_RATE_DEFAULT * 1000);
        }

        // A ready ad is not replaced while the view is paused; without a ready ad, loading goes
        // ahead even when paused.
        if (hasAdReady() && isPaused()) {
            return;
        }

        // A task that has not expired blocks a new request; an expired one is cancelled and
        // replaced by the new task below.
        if (this.loadingThread != null) {
            if (!this.loadingThread.isExpired()) {
                Log.d(TAG, String.format("[LOAD AD] Ad loading is already in progress, last request time: %1$tT %1$tD", this.loadingThread.requestTime));
                return;
            } else {
                Log.d(TAG, String.format("[LOAD AD] Ad loading is already in progress, but too old (%1$tT %1$tD) - aborting old task", this.loadingThread.requestTime));
                this.loadingThread.cancel(true);
            }
        }

        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        this.loadingThread = new AdLoadTask<>((Activity) getContext(), String.class);
        this.loadingThread.listener = new BelvovikViewLoadListener(this);

        this.loadingThread.execute(zoneToLoad);
    }

    @Override
    protected final void showAd() {
        // The old view is destroyed only after removeAllViews has run and the new view has been
        // added.
        MRAIDView previousView = this.mraidView;

        if (this.adInfo != null) {
            String html = this.adInfo.html;
            boolean isVideo = this.adInfo.isVideo;
            String[] supportedFeatures = suportedFeaturesList.toArray(new String[suportedFeaturesList.size()]);

            this.mraidView = new MRAIDView(getContext(), html, supportedFeatures, viewCallback, mraidNativeFeatureListener, false, isVideo);
            this.mraidView.setTransparentBackground(true);
        }

        removeAllViews();
        if (this.mraidView != null) {
            // The height is fixed by the banner_height dimension.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.banner_height));
            addView(this.mraidView, params);
        }

        if (previousView != null) {
            previousView.destroy();
        }
    }

    @Override
    protected final void onPaused() {
        if (this.refreshTimer != null) {
            // Only the inner timer is paused, so its remaining time is kept for onResumed.
            if (this.refreshTimer.timer.isRunning()) {
                this.refreshTimer.timer.pause();
            }
        }
    }

    @Override
    protected final void onResumed() {
        // The timer resumes only while auto refresh is enabled and it is not already running.
        if (this.autoRefreshEnabled && this.refreshTimer != null) {
            if (!this.refreshTimer.timer.isRunning()) {
                this.refreshTimer.timer.resume();

                Log.d(TAG, "[AUTO REFRESH] Timer resumed with " + this.refreshTimer.timer.getTimeLeft() + " time left");
            }
        }
    }

    @Override
    protected final void onAdReceived(AdInfo info) throws Exception {
        // This runs before the empty content check, so a rejected ad still sets the rate. For
        // example, a first ad with refreshRate 30 sets 30 seconds and later ads leave it alone; a
        // rate of 0 disables auto refresh but keeps the sentinel, so the next ad's rate is applied
        // again.
        if (this.refreshRate == REFRESH_RATE_FROM_SERVER) {
            setAutoRefreshRate(info.refreshRate);
        }

        // The exception is thrown before adInfo or hasAdReady change, so the previous ad stays on
        // screen.
        if (info.html == null || info.html.isEmpty()) {
            throw new BelvovikError.ErrorException();
        }

        this.adInfo = info;

        this.hasAdReady = true;
        // Every registered listener, including internalListener, gets onAdLoaded before showAd
        // rebuilds the view.
        for (BelvovikListener listener : this.belvovikListeners) {
            listener.onAdLoaded();
        }

        showAd();
    }

    @Override
    protected final void onDestroyed() {
        // Cancelling and dropping the timer stops any later tick from calling loadAd.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

        removeAdListener(this.internalListener);
        if (this.mraidView != null) {
            this.mraidView.destroy();
        }
    }

    public final void setAdListener(BelvovikListener listener) {
        this.adListener = listener;
    }

    private void setAutoRefreshEnabled(boolean enabled) {
        Log.d(TAG, "[AUTO REFRESH] Set auto refresh to: " + (enabled ? "enabled" : "disabled"));
        // Setting the same value again does nothing. While the view is paused the timer is left
        // alone, and onResumed later resumes it only if auto refresh is enabled.
        if (this.autoRefreshEnabled != enabled) {
            this.autoRefreshEnabled = enabled;

            if (this.autoRefreshEnabled && !isPaused() && this.refreshTimer != null) {
                this.refreshTimer.start();
            } else if (!this.autoRefreshEnabled && !isPaused() && this.refreshTimer != null) {
                this.refreshTimer.stop();
            }
        }
    }

    private void setAutoRefreshRate(int refreshRateSeconds) {
        Log.d(TAG, "[AUTO REFRESH] Set value to: " + refreshRateSeconds + " sec");
        if (this.refreshRate != refreshRateSeconds) {
            // A rate of 0 turns auto refresh off without being stored. Any other value, for
            // example 30, stops the current timer and builds one with a 30000 interval, started
            // only if auto refresh is on; refreshTimer must already exist, as it does once loadAd
            // has run.
            if (refreshRateSeconds == 0) {
                setAutoRefreshEnabled(false);
            } else {
                this.refreshRate = refreshRateSeconds;
                this.refreshTimer.stop();
                this.refreshTimer = new RefreshTimer(this.timerCallback, refreshRateSeconds * 1000);
                if (this.autoRefreshEnabled) {
                    this.refreshTimer.start();
                }
            }
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, this);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // States not written by this view go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState s = (SavedState) state;
            super.onRestoreInstanceState(s.getSuperState());

            if (!s.restored) {
                throw new IllegalStateException("No params, nothing to restore");
            } else {
                // Applied before the timer is rebuilt; the rebuilt timer below is started from the
                // saved flag on its own.
                setAutoRefreshEnabled(s.autoRefresh);

                // A positive saved rate rebuilds the timer with the saved time left, and starts it
                // only if auto refresh was on. The sentinel leaves the rate to the server.
                if (s.refreshRateSaved > 0) {
                    this.refreshRate = s.refreshRateSaved;
                    this.refreshTimer = new RefreshTimer(this.timerCallback, s.refreshRateSaved * 1000, s.timeLeft);
                    if (s.autoRefresh) {
                        this.refreshTimer.start();
                    }
                }

                // A saved ad is shown directly, and any pending load is cancelled first so it
                // cannot replace the restored ad.
                if (s.adInfo != null) {
                    if (this.loadingThread != null) {
                        this.loadingThread.cancel(true);
                        this.loadingThread = null;
                    }
                    this.adInfo = s.adInfo;
                    showAd();
                }
            }
        }
    }

    static class SavedState extends View.BaseSavedState
    {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private AdInfo adInfo;
        private boolean autoRefresh;
        private int refreshRateSaved;
        private long timeLeft;

        private boolean restored = false;

        /**
         * Reads in the same order writeToParcel writes: the flag byte, the rate, the time left,
         * then the ad.
         */
        private SavedState(Parcel in) {
            super(in);
            this.autoRefresh = in.readByte() != 0;
            this.refreshRateSaved = in.readInt();
            this.timeLeft = in.readLong();
            this.adInfo = in.readParcelable(AdInfo.class.getClassLoader());
            this.restored = true;
        }

        private SavedState(Parcelable superState, BelvovikBannerView view) {
            super(superState);

            this.autoRefresh = view.autoRefreshEnabled;
            this.refreshRateSaved = view.refreshRate;
            if (view.refreshTimer != null) {
                // Remaining time of the current interval, or 0 when no timer exists yet.
                this.timeLeft = view.refreshTimer.timer.getTimeLeft();
            } else {
                this.timeLeft = 0;
            }

            this.adInfo = view.adInfo;
            this.restored = true;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // The boolean is written as one byte, 1 for true and 0 for false; any change to this
            // order must be matched in the Parcel constructor.
            dest.writeByte(this.autoRefresh ? (byte)1 : (byte)0);
            dest.writeInt(this.refreshRateSaved);
            dest.writeLong(this.timeLeft);
            dest.writeParcelable(this.adInfo, flags);
        }
    }
}
