/*
 * Base view that owns an ad's zone id, its app listeners, the AdLoadTask in flight and the paused
 * and destroyed flags, and leaves display and lifecycle reactions to subclasses. Window visibility
 * changes drive onPaused and onResumed. destroy cancels the pending load before it calls
 * onDestroyed. BelvovikViewLoadListener writes loadingThread and calls onAdReceived, and routes
 * any exception from it through getBelvovikErrorFrom. prepareVideoFiles is a static helper that
 * caches a video ad's files before playback.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvovik.mobileads.models.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the SDK's ad views: zone, listeners, the load in progress, and the paused and destroyed
 * states. A view is paused while its window is not visible.
 */
public abstract class BelvovikView extends FrameLayout {

    /** The MRAID features the SDK's views support. */
    public static final List<String> suportedFeaturesList = Arrays.asList("sms", "tel", "inlineVideo");

    private static final Pattern VIDEO_SOURCE = Pattern.compile("src=\"(https?://[^\"]+\\.(?:mp4|webm|3gp))\"");

    protected final String TAG = getClass().getSimpleName();
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without a
     * ConcurrentModificationException; each change copies the list.
     */
    protected final List<BelvovikListener> belvovikListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only while a load is pending: the load listener clears it on either outcome, and
     * destroy cancels and clears it.
     */
    protected AdLoadTask<String> loadingThread;
    protected boolean hasAdReady;
    protected NativeFeatureListener mraidNativeFeatureListener;

    private String zoneId;
    private boolean paused;
    private boolean destroyed;

    public BelvovikView(Context context) {
        super(context);
        init();
    }

    public BelvovikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelvovikView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BelvovikView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Every constructor runs this after the FrameLayout is set up, so getContext already
        // returns the view's context.
        mraidNativeFeatureListener = new NativeFeatureListener(getContext(), suportedFeaturesList);
    }

    public static boolean isZoneIdValid(String zoneId) {
        // Accepts only a non-empty run of letters, digits, underscore and hyphen: "zone_1" passes,
        // while "", "zone 1" and null fail.
        return zoneId != null && zoneId.matches("[A-Za-z0-9_-]+");
    }

    /**
     * Fetches the video files that a video ad's html plays into the app's cache, in the background,
     * so that they are on the device when the ad plays.
     */
    public static void prepareVideoFiles(String html, Activity activity) {
        final File cache = activity.getCacheDir();
        final List<String> urls = new ArrayList<>();
        // A null html is treated as empty, which gives no URLs and a thread with nothing to do.
        Matcher matcher = VIDEO_SOURCE.matcher(html == null ? "" : html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        // URLs are collected on the caller's thread; the downloads run one after another on a new
        // thread for each call.
        new Thread(() -> {
            for (String url : urls) {
                // The file name is the URL's last path segment, so a URL ending in /a/clip.mp4 is
                // stored as clip.mp4; two URLs with the same last segment share one file, and the
                // later one is skipped.
                File file = new File(cache, url.substring(url.lastIndexOf('/') + 1));
                // An existing file is kept as it is, so a repeated call downloads nothing again.
                if (!file.exists()) {
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        // A failed download deletes the partial file, so a later exists check does
                        // not take it for a complete one.
                        file.delete();
                    }
                }
            }
        }).start();
    }

    public static BelvovikError getBelvovikErrorFrom(Exception ex) {
        // Maps an exception from onAdReceived to an error: ErrorException gives NO_AD, any
        // IOException gives NETWORK_FAILURE, and anything else gives REQUEST_FAILED.
        if (ex instanceof BelvovikError.ErrorException) {
            return BelvovikError.NO_AD;
        }
        if (ex instanceof IOException) {
            return BelvovikError.NETWORK_FAILURE;
        }
        return BelvovikError.REQUEST_FAILED;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void addAdListener(BelvovikListener listener) {
        belvovikListeners.add(listener);
    }

    public void removeAdListener(BelvovikListener listener) {
        belvovikListeners.remove(listener);
    }

    public boolean hasAdReady() {
        return hasAdReady;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as paused, so a change from one to the other, or any
        // change after destroy, calls neither onPaused nor onResumed.
        if (destroyed || paused == (visibility != View.VISIBLE)) {
            return;
        }
        paused = visibility != View.VISIBLE;
        if (paused) {
            onPaused();
        } else {
            onResumed();
        }
    }

    public void destroy() {
        // Set first, so visibility changes that arrive during or after teardown are ignored.
        destroyed = true;
        if (loadingThread != null) {
            // Cancelling keeps the task's onPostExecute from running, so the load listener never
            // reports to a destroyed view.
            loadingThread.cancel(true);
            loadingThread = null;
        }
        onDestroyed();
    }

    protected abstract void showAd();

    protected abstract void onPaused();

    protected abstract void onResumed();

    protected abstract void onAdReceived(AdInfo info) throws Exception;

    protected abstract void onDestroyed();
}
