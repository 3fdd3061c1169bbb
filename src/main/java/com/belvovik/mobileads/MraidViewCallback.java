/*
 * Implemented by InterstitialController, which passes on load, expand and close and returns false
 * from onResize.
 */
package com.belvovik.mobileads;

import com.belvovik.mobileads.mraid.MRAIDView;

/**
 * What an {@link MRAIDView} tells its owner: the ad's page loaded, it was shown expanded (full
 * screen), it asked to close, or to resize.
 */
public interface MraidViewCallback {

    void onLoaded();

    void onExpand();

    void onClose(MRAIDView view);

    boolean onResize();
}
