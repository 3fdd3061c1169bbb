package com.belvovik.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvovik.mobileads.MraidViewCallback;
import com.belvovik.mobileads.NativeFeatureListener;
import com.belvovik.mobileads.UrlOpenListener;

/**
 * A WebView that shows an ad's html. The page's end of loading and its "mraid://close" request go
 * to the callback; the links the user follows go to {@link #urlOpenListener}.
 */
public final class MRAIDView extends WebView {

    private final MraidViewCallback callback;
    public UrlOpenListener urlOpenListener;

    public MRAIDView(Context context, String html, String[] supportedFeatures, MraidViewCallback callback,
                     NativeFeatureListener nativeFeatureListener, boolean isInterstitial, boolean isVideo) {
        super(context);
        this.callback = callback;
        if (nativeFeatureListener != null) {
            // A given NativeFeatureListener becomes the link handler; otherwise the handler stays
            // unset until an owner assigns it, as InterstitialController does.
            this.urlOpenListener = nativeFeatureListener::open;
        }
        getSettings().setJavaScriptEnabled(true);
        // Video ads may start playing without a tap, while other ads need one.
        getSettings().setMediaPlaybackRequiresUserGesture(!isVideo);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                MRAIDView.this.callback.onLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked first, so a close request never reaches the link listener.
                if (url.startsWith("mraid://close")) {
                    MRAIDView.this.callback.onClose(MRAIDView.this);
                } else if (urlOpenListener != null) {
                    urlOpenListener.onOpenUrl(url.startsWith("mraid://open") ? Uri.parse(url).getQueryParameter("url") : url);
                }
                // Returns true for every URL, so the WebView never leaves the ad's html; when no
                // listener is set, links are dropped.
                return true;
            }
        });
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Makes this view the content of its activity and reports it as expanded.
     */
    public void showAsInterstitial() {
        ((Activity) getContext()).setContentView(this);
        // Comes after setContentView, which needs the view's context to be an Activity; otherwise
        // the cast throws ClassCastException.
        callback.onExpand();
    }

    public void setTransparentBackground(boolean transparent) {
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    public void injectJavaScript(String javaScript) {
        // Passed to loadUrl unchanged, so it runs as script only when it starts with javascript:.
        loadUrl(javaScript);
    }
}
