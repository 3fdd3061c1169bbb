/*
 * Runs one ad request off the main thread and hands the outcome to its listener on the main
 * thread. doInBackground checks connectivity, asks NetworkClient for the zone's ad, and returns
 * either a JSONObject or a BelvovikError. onPostExecute tells the two apart by type and calls
 * onSuccess with the ad's fields or calls onFailure. requestTime is stamped when the task is
 * built, so isExpired measures age from construction, not from execute.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the ad server for an ad for one zone. A task older than {@link #EXPIRY_MS} counts as
 * expired, so a new load may replace it.
 */
public final class AdLoadTask<T> extends AsyncTask<String, Void, Object> {

    static final String AD_URL = "http://www.conversions.example/ad/get.php";
    static final long EXPIRY_MS = 30 * 1000;

    private final Context context;
    private final Class<T> responseType;

    public AdLoadListener<T> listener;
    public long requestTime = System.currentTimeMillis();

    public AdLoadTask(Activity activity, Class<T> responseType) {
        this.context = activity.getApplicationContext();
        this.responseType = responseType;
    }

    /**
     * Example: with requestTime 1000 the task is expired once the clock passes 31000, since 31000
     * - 1000 must exceed 30000.
     */
    public final boolean isExpired() {
        return System.currentTimeMillis() - requestTime > EXPIRY_MS;
    }

    @Override
    protected Object doInBackground(String... zoneIds) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // Without an active, connected network no request is tried and the listener gets
        // NO_NETWORK.
        if (network == null || !network.isConnected()) {
            return BelvovikError.NO_NETWORK;
        }
        try {
            // Stores the application context that NetworkClient uses for its package header;
            // repeated calls only overwrite it.
            NetworkClient.init(context);
            Map<String, String> params = new HashMap<>();
            // Only the first argument is read; executing with none throws inside the try and ends
            // as REQUEST_FAILED.
            params.put("zone", zoneIds[0]);
            // A null body makes this a GET, and redirects are not followed, so a 3xx reply fails
            // the success check below.
            NetworkClient.Response<T> response = NetworkClient.request(AD_URL, params, null, responseType, false);
            if (!response.isSuccessful()) {
                return BelvovikError.REQUEST_FAILED;
            }
            // A 204 reply passes the success check, but its empty body gives NO_AD here.
            if (response.body == null || response.body.toString().isEmpty()) {
                return BelvovikError.NO_AD;
            }
            // A body that is not a JSON object throws JSONException, which is caught below, so
            // onPostExecute only ever sees a JSONObject or a BelvovikError.
            return new JSONObject(response.body.toString());
        } catch (Exception e) {
            return BelvovikError.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no listener the result is dropped; a cancelled task never reaches this method,
        // because AsyncTask calls onCancelled instead.
        if (listener == null) {
            return;
        }
        if (result instanceof BelvovikError) {
            listener.onFailure((BelvovikError) result);
        } else {
            JSONObject ad = (JSONObject) result;
            // Missing keys fall back to "", "", 0 and false, so {"url":"u","refresh":30} gives
            // onSuccess("u", "", 30, false).
            listener.onSuccess(ad.optString("url"), ad.optString("html"), ad.optInt("refresh"), ad.optBoolean("video"));
        }
    }
}
