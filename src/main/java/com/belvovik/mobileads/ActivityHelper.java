/*
 * Climbs from an activity through getParent until none is left, so an embedded activity gives its
 * outermost host and a top-level activity comes back unchanged.
 */
package com.belvovik.mobileads;

import android.app.Activity;

public final class ActivityHelper {

    /**
     * The activity that owns the window: the parent of an embedded activity, else the activity.
     */
    public static Activity from(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }
}
