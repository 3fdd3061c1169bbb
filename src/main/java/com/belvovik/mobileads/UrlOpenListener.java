package com.belvovik.mobileads;

/**
 * Called when the user follows a link in an ad.
 */
public interface UrlOpenListener {

    void onOpenUrl(String url);
}
