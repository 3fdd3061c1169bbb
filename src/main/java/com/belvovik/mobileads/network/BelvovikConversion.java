package com.belvovik.mobileads.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belvovik.mobileads.NetworkClient;
import com.belvovik.mobileads.RequestParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Used for reporting and tracking conversions.
 * Usage:
 * <pre>
 * {@code // custom parameters can be attached with the request:
 * HashMap<String, String> params = new HashMap<String, String>();
 * params.put("CUSTOM_ID", "demoID");
 *
 * BelvovikConversion tracker = new BelvovikConversion(myActivity);
 * tracker.reportConversion(12345, "purchase", params);
 * }</pre>
 */
public final class BelvovikConversion
{
    /**
     * A weak reference, so the tracker does not keep the activity alive. get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Create conversion tracking object.
     *
     * @param activity the activity that will be used as context; it is only held by a weak reference.
     */
    public BelvovikConversion(@NonNull Activity activity)
    {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Tracks and reports conversion event to the network. Throws an IllegalArgumentException if the
     * parameters are not correct.
     *
     * @param campaignID the campaign ID, must be positive
     * @param conversionType the conversion type ID or keyword, must not be empty
     * @param additionalParams a HashMap with additional parameters that will be attached to the
     *                         request, may be null
     */
    public final void reportConversion(int campaignID, String conversionType, HashMap<String, String> additionalParams)
    {
        // Checks run on the caller's thread before any task starts, so bad input fails at once
        // with IllegalArgumentException.
        if (campaignID <= 0) {
            throw new IllegalArgumentException("Invalid campaign ID.");
        }

        if (conversionType == null || conversionType.isEmpty()) {
            throw new IllegalArgumentException("Invalid conversion type : empty.");
        }

        // If the activity has already been collected, get() yields null and the ConversionTask
        // constructor throws NullPointerException on the caller's thread.
        ConversionTask conversionTask = new ConversionTask(activityRef.get());
        // Set before execute() so the background thread sees it. The caller's map is shared, not
        // copied, so changes made before the task runs are picked up.
        conversionTask.params = additionalParams;

        // The campaign ID travels as a string. trackConversion reads it at index 0 and the
        // conversion type at index 1.
        conversionTask.execute(String.valueOf(campaignID), conversionType);
    }

    static final class ConversionTask extends AsyncTask<String, String, Void>
    {
        private Activity activity;
        HashMap<String, String> params;

        public ConversionTask(Activity activity) {
            if (activity == null) {
                throw new NullPointerException("Context can't be null");
            }

            this.activity = activity;
        }

        @Override
        protected final Void doInBackground(String... inputParams) {
            return trackConversion(inputParams);
        }

        private Void trackConversion(String... inputParams) {
            if (this.activity != null) {
                try {
                    NetworkClient.init(this.activity);

                    String campaignID = inputParams[0];
                    String conversionType = inputParams[1];

                    // User parameters are added after the built-in ones, so a key present in both
                    // ends up with the user's value.
                    Map<String, String> getParams = RequestParams.forConversion(campaignID, conversionType);
                    if (this.params != null) {
                        getParams.putAll(this.params);
                    }

                    NetworkClient.Response response = NetworkClient.request("http://www.conversions.example/ad/event.php", getParams, null, String.class, false);

                    if (response.isSuccessful()) {
                        Log.d("[Mobile_Ads_SDK]", "Conversion tracked");
                    } else {
                        Log.e("[Mobile_Ads_SDK]", "Conversion tracking failed: bad response");
                    }
                } catch (Exception ex) {
                    Log.e("[Mobile_Ads_SDK]", "Install tracker: Conversion tracking failed, error: " + ex);
                }
            }

            return null;
        }
    }
}
