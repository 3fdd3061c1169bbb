// Stand-in for the AdColony ad service (see AdColony): an ad, which this stand-in never shows.
package com.jirbo.adcolony;

public class AdColonyAd {

    /**
     * Always false here; in AdColony it tells whether the ad played.
     */
    public boolean shown() {
        return false;
    }
}
