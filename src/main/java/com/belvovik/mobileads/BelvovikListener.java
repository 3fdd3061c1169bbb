/*
 * Callbacks an app registers on a BelvovikView; failed loads arrive through onAdFailedToLoad from
 * BelvovikViewLoadListener.
 */
package com.belvovik.mobileads;

/**
 * Tells an app what happens to its ad.
 */
public interface BelvovikListener {

    void onAdLoaded();

    void onAdFailedToLoad(BelvovikError belvovikError);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
