/*
 * Turns an ad link into an ACTION_VIEW intent when its scheme is allowed, and its return value
 * tells whether an app took the link.
 */
package com.belvovik.mobileads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Opens what an ad links to with the device's own apps: the browser for web links, and the phone
 * or messages for tel: and sms: links when those features are supported.
 */
public final class NativeFeatureListener {

    private final Context context;
    private final List<String> supportedFeatures;

    public NativeFeatureListener(Context context, List<String> supportedFeatures) {
        this.context = context;
        this.supportedFeatures = supportedFeatures;
    }

    /**
     * @return whether an app was started for the url
     */
    public boolean open(String url) {
        String scheme = Uri.parse(url).getScheme();
        // Any scheme that begins with http passes, and other schemes pass only when listed; with
        // the SDK's list, tel:123 passes, while mailto: and a relative link with no scheme do not.
        // The check is case-sensitive.
        if (scheme == null || (!scheme.startsWith("http") && !supportedFeatures.contains(scheme))) {
            return false;
        }
        try {
            // NEW_TASK lets a context that is not an activity start the activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the method returns false instead of throwing.
            return false;
        }
    }
}
