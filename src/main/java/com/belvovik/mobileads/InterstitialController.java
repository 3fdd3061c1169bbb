/*
 * Wraps an interstitial's MRAIDView and passes its page-loaded, expand and close callbacks to one
 * InterstitialListener, where expand becomes onOpened and close becomes onClosed. The view is
 * built in interstitial mode with no native feature listener, so link taps go only to the given
 * UrlOpenListener.
 */
package com.belvovik.mobileads;

import android.app.Activity;

import com.belvovik.mobileads.mraid.MRAIDView;

import java.lang.ref.WeakReference;

/**
 * Shows an interstitial's html in an {@link MRAIDView}: once loaded it is shown when
 * {@link #showWhenLoaded} is set, and its open and close reach the {@link InterstitialListener}.
 */
public final class InterstitialController implements MraidViewCallback {

    public boolean showWhenLoaded = true;
    public MRAIDView mraidView;
    /**
     * A weak reference, so the controller does not keep the activity alive.
     */
    public WeakReference<Activity> activityRef;

    private final InterstitialListener listener;

    public InterstitialController(Activity activity, String html, String[] supportedFeatures, InterstitialListener listener,
                                  UrlOpenListener urlOpenListener, boolean isVideo) {
        this.activityRef = new WeakReference<>(activity);
        // Set before the view is built, because the view starts loading its html inside its
        // constructor.
        this.listener = listener;
        this.mraidView = new MRAIDView(activity, html, supportedFeatures, this, null, true, isVideo);
        this.mraidView.urlOpenListener = urlOpenListener;
    }

    @Override
    public void onLoaded() {
        listener.onLoaded();
    }

    @Override
    public void onExpand() {
        listener.onOpened();
    }

    @Override
    public void onClose(MRAIDView view) {
        listener.onClosed();
    }

    @Override
    public boolean onResize() {
        // Every resize request is declined.
        return false;
    }
}
