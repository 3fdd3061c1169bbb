// Stand-in for Google Play services' advertising id: the device's advertising id is the system
// property advertising.id; without it, this is a device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * This stub reads the system property advertising.id; Google Play services' own method asks
     * the Play services app on the device for the id.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (System.getProperty("advertising.id") == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return new Info(System.getProperty("advertising.id"));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
