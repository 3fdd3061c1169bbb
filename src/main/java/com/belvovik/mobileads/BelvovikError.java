/*
 * Lists the ad failures reported to listeners, each pairing a fixed numeric code from 1 to 6 with
 * a readable message.
 */
package com.belvovik.mobileads;

public enum BelvovikError {
    NO_NETWORK(1, "No network connection"),
    NO_AD(2, "No ads available"),
    REQUEST_FAILED(3, "Error in request"),
    NETWORK_FAILURE(4, "Network lost"),
    NOT_READY(5, "Ad was not loaded, nothing to display"),
    ALREADY_DISPLAYED(6, "Interstitial is already displayed");

    private int errorCode;
    private String errorMessage;

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Enum constructors run once per constant, and nothing else in the enum writes these fields,
     * so the values never change.
     */
    BelvovikError(int errCode, String errMessage) {
        this.errorCode = errCode;
        this.errorMessage = errMessage;
    }

    // Thrown when a received ad has no content to show
    public static final class ErrorException extends Exception {}
}
