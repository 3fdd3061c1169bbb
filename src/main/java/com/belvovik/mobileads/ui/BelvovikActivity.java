/*
 * Hosts a full-screen interstitial ad. startAd reads the AdInfo and view hash from the launching
 * intent and builds an InterstitialController. The controller's listener shows the MRAID view once
 * loaded, broadcasts opened and finishes the activity on close. The static current field marks the
 * instance on screen, so BelvovikInterstitial.showAd can refuse to start a second one. onPause and
 * onResume inject script that pauses or plays the ad's video, and onDestroy clears current and
 * broadcasts closed; every broadcast action carries the view hash so only the matching
 * BelvovikInterstitial reacts.
 */
package com.belvovik.mobileads.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvovik.mobileads.ActivityHelper;
import com.belvovik.mobileads.BelvovikView;
import com.belvovik.mobileads.InterstitialController;
import com.belvovik.mobileads.InterstitialListener;
import com.belvovik.mobileads.NativeFeatureListener;
import com.belvovik.mobileads.UrlHandler;
import com.belvovik.mobileads.UrlOpenListener;
import com.belvovik.mobileads.models.AdInfo;

import java.lang.ref.WeakReference;

public final class BelvovikActivity extends Activity
{
    // The instance currently on screen, null when none is shown
    static BelvovikActivity current;

    /**
     * Identity hash of this activity instance, used only in the log tag so that lines from
     * different instances can be told apart.
     */
    private final int instanceId = hashCode();
    protected final String tag = this.getClass().getSimpleName() + "(" + instanceId + ")";

    private int viewHash;

    InterstitialController player;

    /**
     * Each clicked URL gets a fresh NativeFeatureListener and UrlHandler, and the handler receives
     * viewHash together with the url.
     */
    private UrlOpenListener urlOpenListener = new UrlOpenListener() {
        @Override
        public final void onOpenUrl(String url) {
            NativeFeatureListener mraidNativeFeatureListener = new NativeFeatureListener(BelvovikActivity.this, BelvovikView.suportedFeaturesList);
            UrlHandler mraidController = new UrlHandler(BelvovikActivity.this, mraidNativeFeatureListener);
            mraidController.open(url, viewHash);
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before startAd, so isShowing already reports true while the ad is still loading.
        current = this;

        startAd();
    }

    private void startAd() {
        // Precondition: the launching intent carries an AdInfo under the BelvovikView simple name,
        // because adInfo is used below without a null check.
        AdInfo adInfo = getIntent().getParcelableExtra(BelvovikView.class.getSimpleName());
        // Defaults to 0 when absent. The value is appended to every broadcast action, so it must
        // equal the sender's instanceHash for BelvovikInterstitial to receive them.
        this.viewHash = getIntent().getIntExtra("view_hash_extra", 0);

        String html = adInfo.html;
        boolean isVideo = adInfo.isVideo;
        String[] supportedFeatures = BelvovikView.suportedFeaturesList.toArray(new String[BelvovikView.suportedFeaturesList.size()]);

        this.player = new InterstitialController(this, html, supportedFeatures, new InterstitialListener() {
            @Override
            public final void onLoaded() {
                InterstitialController controller = BelvovikActivity.this.player;
                // The view is shown only when the controller's showWhenLoaded flag is set; the
                // controller's activity reference is rebuilt from the MRAID view's context first.
                if (controller.showWhenLoaded) {
                    controller.activityRef = new WeakReference<>(ActivityHelper.from((Activity) controller.mraidView.getContext()));

                    controller.mraidView.showAsInterstitial();
                }
            }

            @Override
            public final void onOpened() {
                BelvovikActivity.this.sendBroadcastAction("com.belvovik.mobileads.mraid.MRAIDBrowser.opened");
            }

            @Override
            public final void onClosed() {
                // Finishing leads to onDestroy, which clears current and sends the closed
                // broadcast.
                BelvovikActivity.this.finish();
            }
        }, urlOpenListener, isVideo);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        Log.d(tag, "onNewIntent: " + intent);

        super.onNewIntent(intent);
        // Replacing the stored intent makes startAd read the new intent's AdInfo and view hash,
        // and it builds a new controller in place of the old one.
        setIntent(intent);

        startAd();
    }

    @Override
    protected final void onPause() {
        if (this.player != null) {
            if (this.player.mraidView != null) {
                // Pauses the video player with id vid1 in the ad page while the activity is in the
                // background; onResume plays it again after super.onResume.
                this.player.mraidView.injectJavaScript("javascript: videojs('vid1').pause();");
            }
        }

        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        if (this.player != null) {
            if (this.player.mraidView != null) {
                this.player.mraidView.injectJavaScript("javascript: videojs('vid1').play();");
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Clearing current lets BelvovikInterstitial.showAd start another interstitial afterwards.
        current = null;
        this.sendBroadcastAction("com.belvovik.mobileads.mraid.MRAIDBrowser.closed");
    }

    public static boolean isShowing() {
        return current != null;
    }

    final void sendBroadcastAction(String action) {
        // For example, the closed action with viewHash 12345 becomes the same action string ending
        // in "12345", matching the filter registered in BelvovikInterstitial.showAd.
        Intent intent = new Intent(action + this.viewHash);
        Log.d(tag, "... will send to broadcast : " + intent.getAction());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
