/*
 * Callback pair that receives either the fields of a loaded ad or one error explaining why the
 * load gave none.
 */
package com.belvovik.mobileads;

/**
 * Receives the result of an {@link AdLoadTask}, on the main thread.
 */
public interface AdLoadListener<T> {

    void onSuccess(String url, String encodedHtml, int refreshTime, boolean isVideo);

    void onFailure(BelvovikError error);
}
