/*
 * Tests BelvovikConversion.reportConversion, which sends a GET to /ad/event.php carrying the
 * campaign, the type and any extra parameters, then logs the outcome under the "[Mobile_Ads_SDK]"
 * tag. The first test checks the request line and the log after each call, including how entries
 * in the caller's map interact with the arguments; the second checks that bad arguments throw at
 * once.
 */
package com.belvovik.mobileads.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import it.obvanex.iluvanime.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BelvovikConversionTest {

    private static String lastEvent() {
        // The most recent request line the server recorded, which here is always the conversion
        // just sent.
        return StandInServer.requests.get(StandInServer.requests.size() - 1);
    }

    private static String lastLog() {
        // Message of the newest log entry under the SDK's tag.
        return ShadowLog.getLogsForTag("[Mobile_Ads_SDK]").get(ShadowLog.getLogsForTag("[Mobile_Ads_SDK]").size() - 1).msg;
    }

    @Test
    public void conversionsReachTheServerWithTheirParameters() throws Exception {
        Host.prepareDevice(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BelvovikConversion tracker = new BelvovikConversion(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("CUSTOM_ID", "demoID");
        tracker.reportConversion(12345, "purchase", params);
        Host.run(300);
        String event = lastEvent();
        assertTrue(event, event.startsWith("GET /ad/event.php?"));
        for (String param : new String[] {"campaign=12345", "type=purchase", "CUSTOM_ID=demoID"}) {
            assertTrue(event, event.contains(param));
        }
        assertEquals("Conversion tracked", lastLog());

        // The map's own "type" entry wins over the type argument: the request carries
        // type=signup-from-app, while the campaign is still 777 from the argument.
        params.put("type", "signup-from-app");
        tracker.reportConversion(777, "install", params);
        Host.run(300);
        assertTrue(lastEvent(), lastEvent().contains("campaign=777") && lastEvent().contains("type=signup-from-app"));

        // With a "campaign" entry of "none" in the map, the server's answer is logged as a bad
        // response instead of being thrown back to the caller.
        params.put("campaign", "none");
        tracker.reportConversion(777, "install", params);
        Host.run(300);
        assertEquals("Conversion tracking failed: bad response", lastLog());
    }

    @Test
    public void badCampaignsAndTypesThrow() {
        BelvovikConversion tracker = new BelvovikConversion(Robolectric.buildActivity(Activity.class).get());
        // Campaign 0, an empty type and a null type are each rejected with
        // IllegalArgumentException straight from the call.
        assertThrows(IllegalArgumentException.class, () -> tracker.reportConversion(0, "purchase", null));
        assertThrows(IllegalArgumentException.class, () -> tracker.reportConversion(1, "", null));
        assertThrows(IllegalArgumentException.class, () -> tracker.reportConversion(1, null, null));
    }
}
