// Stand-in for the AdColony ad service (see AdColony): no video ad is ever ready, so show() ends
// the attempt at once, unshown.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        // This stub never calls onAdColonyAdStarted; AdColony calls it when an ad plays.
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
