/*
 * Holds the SDK-wide test-mode flag, which starts false and is read here only through isTestMode.
 */
package com.belvovik.mobileads;

/**
 * SDK-wide settings. In test mode the views load the SDK's test zones instead of their own.
 */
public final class Belvovik {

    private static boolean testMode = false;

    public static boolean isTestMode() {
        return testMode;
    }
}
