/*
 * Connects an AdLoadTask to its view. Each outcome first clears the view's pending task, then
 * either builds an AdInfo for onAdReceived or tells every app listener about the error.
 */
package com.belvovik.mobileads;

import com.belvovik.mobileads.models.AdInfo;

/**
 * The load listener a view hands its {@link AdLoadTask}: a loaded ad becomes an {@link AdInfo} for
 * the view, and failures go to the view's listeners.
 */
public final class BelvovikViewLoadListener implements AdLoadListener<String> {

    private final BelvovikView view;

    public BelvovikViewLoadListener(BelvovikView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String url, String encodedHtml, int refreshTime, boolean isVideo) {
        view.loadingThread = null;
        try {
            // The AdInfo is built inside the try, so html that is not valid Base64 is reported
            // like any exception from onAdReceived and mapped by getBelvovikErrorFrom.
            view.onAdReceived(new AdInfo(url, encodedHtml, refreshTime, isVideo));
        } catch (Exception ex) {
            onFailure(BelvovikView.getBelvovikErrorFrom(ex));
        }
    }

    @Override
    public void onFailure(BelvovikError error) {
        view.loadingThread = null;
        for (BelvovikListener listener : view.belvovikListeners) {
            listener.onAdFailedToLoad(error);
        }
    }
}
