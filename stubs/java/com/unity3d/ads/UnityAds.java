// Stand-in for the Unity Ads service, which can't be had here: no ad is ever ready, and showing
// one reports an error to the listener.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static IUnityAdsListener listener;

    /**
     * This stub only keeps the listener; Unity Ads also starts its service for gameId.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad is ready");
    }
}
