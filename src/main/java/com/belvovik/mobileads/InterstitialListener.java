/*
 * The load, open and close events that an InterstitialController passes on.
 */
package com.belvovik.mobileads;

/**
 * What an {@link InterstitialController} tells its screen.
 */
public interface InterstitialListener {

    void onLoaded();

    void onOpened();

    void onClosed();
}
