/*
 * Tests BDUniqueIdentifierUtils, which gives the device an id, keeps it encrypted in the
 * .arena_udid file on external storage, takes an advertising id when one is set and replaces a
 * changed one through the server. Each test starts with the file deleted, and newDeviceId asks for
 * a fresh id and expects exactly one callback. The public arena() helper reads current leaderboard
 * scores and achievement percentages through BDArenaConnector observers; DettaglioSerieTest uses
 * it as well, and the last test here uses it to show that watching an episode updates those
 * values.
 */
package com.calrolin.bdarenaconnector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import it.obvanex.iluvanime.DettaglioSerie;
import it.obvanex.iluvanime.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BDUniqueIdentifierUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ids passed to onUDIDReceived, or "error" when onError is called.
     */
    private final List<String> received = new ArrayList<>();
    private final BDUniqueIdentifierUtils.UDIDGeneratorCallback callback = new BDUniqueIdentifierUtils.UDIDGeneratorCallback() {
        public void onUDIDReceived(String udid) { received.add(udid); }
        public void onError() { received.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(true);
        // Pending work is run before the udid file is deleted, so each test starts with no saved
        // id.
        Host.run(300);
        udidFile().delete();
    }

    private static File udidFile() {
        return new File(Environment.getExternalStorageDirectory() + "/BDArenaConnector/.arena_udid");
    }

    /**
     * Deleting the file first forces a new id every call, and the size check makes sure the
     * callback fires exactly once.
     */
    private String newDeviceId() throws Exception {
        udidFile().delete();
        received.clear();
        BDUniqueIdentifierUtils.getInstance().getBDUniqueIdentifier(app, callback);
        Host.run(500);
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void aNewDeviceGetsAnIdFromTheServerAndKeepsItEncrypted() throws Exception {
        String first = newDeviceId();
        // The id is 36 characters of lower-case hex and hyphens, getSavedUDID reads the same id
        // back from the file, and the raw file never holds it as plain text.
        assertTrue(first, first.matches("[0-9a-f-]{36}"));
        assertEquals(first, BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
        assertFalse(new String(Files.readAllBytes(udidFile().toPath())).contains(first));

        String second = newDeviceId();
        // With the file gone, the next request yields a different id, which then becomes the saved
        // one.
        assertNotEquals(first, second);
        assertEquals(second, BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
    }

    @Test
    public void anAdvertisingIdIsSavedAndAChangedOneReplacesItThroughTheServer() throws Exception {
        try {
            // The advertising id is set through the "advertising.id" system property; it is used
            // as the id directly, with no server request, as the unchanged count shows.
            System.setProperty("advertising.id", "ad-id-A");
            int requests = StandInServer.requests.size();
            assertEquals("ad-id-A", newDeviceId());
            assertEquals(requests, StandInServer.requests.size());

            System.setProperty("advertising.id", "ad-id-B");
            // With the property changed, getSavedUDID(app) still returns the stored id at once;
            // the run that follows shows the call also started the replacement.
            assertEquals("ad-id-A", BDUniqueIdentifierUtils.getInstance().getSavedUDID(app));
            Host.run(1500);
            // The expected body is built the same way, with the hash from BDHashing.hashForUDID of
            // the old id then the new, and must equal the recorded request line exactly.
            String body = new JSONObject().put("old_udid", "ad-id-A").put("new_udid", "ad-id-B")
                    .put("hash", BDHashing.hashForUDID("ad-id-A", "ad-id-B")).toString();
            assertTrue(StandInServer.requests.contains("POST /ws/android_udid_replacer.php " + body));
            assertEquals("ad-id-B", BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
        } finally {
            // The property is cleared even if an assertion fails, so later tests see no
            // advertising id.
            System.clearProperty("advertising.id");
        }
    }

    @Test
    public void withStorageRemovedTheCallbackGetsAnError() throws Exception {
        // With external storage removed, the callback gets only onError.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BDUniqueIdentifierUtils.getInstance().getBDUniqueIdentifier(app, callback);
        Host.run(500);
        assertEquals(Arrays.asList("error"), received);
    }

    @Test
    public void onlyAFileWithTheArenaPrefixGivesAnId() throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        // DES keyed with the bytes of that string, which the assertions below show getSavedUDID
        // can decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("bdarenaconnector".getBytes())));
        udidFile().getParentFile().mkdirs();
        // The file holds Base64 of the encrypted text; with the "arenadaemon|" prefix,
        // getSavedUDID returns what follows the bar, here "abc".
        Files.write(udidFile().toPath(), BDBase64.encodeBytes(cipher.doFinal("arenadaemon|abc".getBytes())).getBytes());
        assertEquals("abc", BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
        // The same layout with any other prefix gives null.
        Files.write(udidFile().toPath(), BDBase64.encodeBytes(cipher.doFinal("otherdaemon|abc".getBytes())).getBytes());
        assertNull(BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
        // Text that is not Base64 also gives null instead of an exception.
        Files.write(udidFile().toPath(), "not base64 at all!".getBytes());
        assertNull(BDUniqueIdentifierUtils.getInstance().getSavedUDID(null));
    }

    /** Leaderboard scores and achievement percentages, as the Arena stand-in answers them now. */
    public static Map<Integer, Float> arena() throws Exception {
        // One map for both kinds: leaderboard ids map to their score as a float, achievement ids
        // to their percent complete.
        Map<Integer, Float> values = new HashMap<>();
        BDArenaConnectorAdapter observer = new BDArenaConnectorAdapter() {
            public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboards) {
                leaderboards.forEach(l -> values.put(l.getLeaderboardId(), (float) l.getScore()));
            }
            public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> achievements) {
                achievements.forEach(a -> values.put(a.getAchievementId(), a.getPercentComplete()));
            }
        };
        BDArenaConnector.getInstance().registerEventsObserver(observer);
        // Both requests are started, Host.run lets their answers reach the observer, and the
        // observer is then removed so later callbacks cannot write into this map.
        BDArenaConnector.getInstance().getLeaderboardsConnector().getLeaderboards();
        BDArenaConnector.getInstance().getAchievementsConnector().loadAchievements();
        Host.run(50);
        BDArenaConnector.getInstance().unregisterEventsObserver(observer);
        return values;
    }

    @Test
    public void watchingAnEpisodePostsScoresAndAchievements() throws Exception {
        DettaglioSerie activity = Host.openSeries("2");
        // app.onCreate re-runs the application's start-up; after it, the toast asking for a real
        // appKey is shown.
        app.onCreate();
        Host.run(600);
        assertTrue(ShadowToast.showedToast("Hey dude, please initialize BDArenaConnector with your own real appKey..."));
        Map<Integer, Float> before = arena();

        activity.startVideo();
        // Starts an episode and picks the chooser's first item, the internal player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Map<Integer, Float> after = arena();
        // Leaderboards 1 and 3 each rise by one, while leaderboard 2 is unchanged.
        assertEquals(before.get(1) + 1, after.get(1), 0);
        assertEquals(before.get(2), after.get(2), 0);
        assertEquals(before.get(3) + 1, after.get(3), 0);
        // Achievement 170 reads 100, 171 reads 10, 172 reads 2 and 177 reads 0.01 after this one
        // episode.
        assertEquals(100, after.get(170), 0);
        assertEquals(10, after.get(171), 0.001);
        assertEquals(2, after.get(172), 0.001);
        assertEquals(0.01f, after.get(177), 0.0001);
        Host.closeAll();
    }
}
