/*
 * Opens an ad link through NativeFeatureListener and, only when an app was started, sends a local
 * broadcast whose action ends with the given view hash.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Opens an ad's link and tells the ad's owner, through a local broadcast suffixed with the view
 * hash, that the user left the application.
 */
public final class UrlHandler {

    private final Context context;
    private final NativeFeatureListener nativeFeatureListener;

    public UrlHandler(Context context, NativeFeatureListener nativeFeatureListener) {
        this.context = context;
        this.nativeFeatureListener = nativeFeatureListener;
    }

    public void open(String url, int viewHash) {
        if (nativeFeatureListener.open(url)) {
            // With viewHash 42 the action ends in leftapp42, so only a receiver registered for
            // that exact action, in this process, hears it.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.belvovik.mobileads.mraid.MRAIDBrowser.leftapp" + viewHash));
        }
    }
}
