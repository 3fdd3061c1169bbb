/*
 * Tests DettaglioSerie, the series screen, on data from the server or from its <id>.json cache in
 * the files directory, when offline, for detail broadcasts that must be rejected, for downloads
 * through DownloadManager, and for playback with the internal player. text, row and rowTitle read
 * values from the screen and from freshly built list rows. sendDetail broadcasts a detail as the
 * response to a request would arrive and lets the screen handle it. setUp puts the device online,
 * and tearDown closes what each test opened.
 */
package it.obvanex.iluvanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.calrolin.bdarenaconnector.utils.BDUniqueIdentifierUtilsTest;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DettaglioSerieTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(true);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    static String text(DettaglioSerie activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View row(DettaglioSerie activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.filmati);
        // Passing no recycled view makes the adapter build a fresh row from its current data, so
        // titles reflect the latest downloads and seen marks.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowTitle(DettaglioSerie activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.titolo)).getText().toString();
    }

    /** The detail JSON that the stand-in server gives for series 2. */
    private static String secondSeries() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server/serie/2.json").toPath()), "UTF-8");
    }

    /** Hands the screen a series' detail JSON from the sender, as ServerAccessService does, and lets it load. */
    private void sendDetail(Context sender, String json, String serieid) throws InterruptedException {
        // The action and extra names must match the ones the screen listens for, or the broadcast
        // is ignored.
        sender.sendBroadcast(new Intent("it.exampledev.iluvanime.response.detail")
                .putExtra("it.exampledev.iluvanime.data.detail", json)
                .putExtra("it.exampledev.iluvanime.data.serieid", serieid));
        // Broadcasts are delivered on the main thread, so Host.run must run before the screen
        // shows any change.
        Host.run(100);
    }

    @Test
    public void showsEachSeriesFromTheServerAndCachesIt() throws Exception {
        // Series 1 is shown field by field with three episode rows, and its detail is cached as
        // 1.json.
        DettaglioSerie first = Host.openSeries("1");
        assertEquals("Cielo di Vetro", text(first, R.id.titolo));
        assertTrue(text(first, R.id.sinossi).startsWith("Nella città di Aurea"));
        assertEquals("Categoria: Fantasy", text(first, R.id.categoria));
        assertEquals("Episodi: 3", text(first, R.id.episodi));
        assertEquals("Fansub: Vetro Subs", text(first, R.id.subbers));
        assertEquals(3, ((ListView) first.findViewById(R.id.filmati)).getAdapter().getCount());
        assertEquals("Episodio 2 - La torre", rowTitle(first, 1));
        assertTrue(new File(app.getFilesDir(), "1.json").exists());

        DettaglioSerie second = Host.openSeries("2");
        assertEquals("Ronin del Mare", text(second, R.id.titolo));
        assertEquals("Episodio 1 - La partenza", rowTitle(second, 0));
    }

    @Test
    public void offlineShowsTheCacheOrSaysThereIsNone() throws Exception {
        // Offline with no cache, the screen only says the data can't be reached.
        Host.prepareDevice(false);
        Host.openSeries("2");
        assertTrue(ShadowToast.showedToast("Rete non disponibile, impossibile accedere ai dati"));

        // With 2.json copied into the cache, the same offline open shows the series and says it
        // came from the cache.
        Files.write(new File(app.getFilesDir(), "2.json").toPath(), Files.readAllBytes(new File("stubs/server/serie/2.json").toPath()));
        DettaglioSerie cached = Host.openSeries("2");
        assertEquals("Ronin del Mare", text(cached, R.id.titolo));
        assertTrue(ShadowToast.showedToast("Rete non disponibile, recuperati dati dalla cache"));
    }

    @Test
    public void onlySimpleCacheNamesAreReadOrWritten() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        String json = secondSeries();
        // A series id containing a slash still has its detail shown, but no "sub" directory is
        // created, so the id is not used as a cache path.
        sendDetail(app, json, "sub/2");
        assertEquals("Ronin del Mare", text(activity, R.id.titolo));
        assertFalse(new File(app.getFilesDir(), "sub").exists());

        Host.prepareDevice(false);
        Files.write(new File(app.getFilesDir(), "2.json").toPath(), json.getBytes("UTF-8"));
        // Offline, the id "x/../2" does not reach the cached 2.json, and the screen says there is
        // no data.
        Host.openSeries("x/../2");
        assertTrue(ShadowToast.showedToast("Rete non disponibile, impossibile accedere ai dati"));
    }

    @Test
    public void aSeriesWithAMissingFieldIsNotShown() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        // Renaming the "subname" key makes the detail invalid: the screen keeps series 1, and the
        // same JSON in the cache shows no dialog when opened.
        String json = secondSeries().replace("\"subname\"", "\"sub\"");
        sendDetail(app, json, "2");
        assertEquals("Cielo di Vetro", text(activity, R.id.titolo));

        Host.prepareDevice(false);
        Files.write(new File(app.getFilesDir(), "2.json").toPath(), json.getBytes("UTF-8"));
        Host.openSeries("2");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDetailFromAnotherAppIsNeitherCachedNorShown() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The broadcast comes from the context of another installed package, and the screen
        // neither shows nor caches what it carries.
        sendDetail(app.createPackageContext("com.example.other", 0), secondSeries(), "2");
        assertEquals("Cielo di Vetro", text(activity, R.id.titolo));
        assertFalse(new File(app.getFilesDir(), "2.json").exists());
    }

    @Test
    public void downloadQueuesTheFileAndAFinishedOneCanBeDeleted() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        // The download button of the first row sends the stats request with tipo=D and queues the
        // episode's video URI with DownloadManager.
        row(activity, 0).findViewById(R.id.download).performClick();
        Host.run(300);
        assertTrue(StandInServer.requests.contains("GET /stats.php?id=101&tipo=D"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        android.database.Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://api.iluvanime.example/video/cielo01.mp4", shadowOf(request).getUri().toString());

        // Leaderboard 2 is read before and after the completion so it can be seen to rise by one.
        float downloads = BDUniqueIdentifierUtilsTest.arena().get(2);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completed download is reported through ACTION_DOWNLOAD_COMPLETE carrying its id; the
        // row then gets " (scaricato)" and a toast names the episode.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.run(100);
        assertEquals("Episodio 1 - Il risveglio (scaricato)", rowTitle(activity, 0));
        assertTrue(ShadowToast.showedToast("Download di Episodio 1 - Il risveglio terminato."));
        assertEquals(downloads + 1, BDUniqueIdentifierUtilsTest.arena().get(2), 0);

        // A file named after the last part of the video URI, in the external files directory, is
        // what marks an episode as downloaded; pressing the button again deletes it and removes
        // the suffix.
        File file = new File(app.getExternalFilesDir(null), "cielo01.mp4");
        Files.write(file.toPath(), new byte[] {1});
        row(activity, 0).findViewById(R.id.download).performClick();
        Host.run(100);
        assertFalse(file.exists());
        assertEquals("Episodio 1 - Il risveglio", rowTitle(activity, 0));
    }

    @Test
    public void aDownloadedFileIsFoundByItsName() throws Exception {
        // A file already present before the screen opens marks only its own episode, 2, as
        // downloaded.
        Files.write(new File(app.getExternalFilesDir(null), "cielo02.mp4").toPath(), new byte[] {1});
        DettaglioSerie activity = Host.openSeries("1");
        assertEquals("Episodio 2 - La torre (scaricato)", rowTitle(activity, 1));
        assertEquals("Episodio 3 - Il vento", rowTitle(activity, 2));
    }

    @Test
    public void choosingTheInternalPlayerPlaysTheEpisodeAndMarksItSeen() throws Exception {
        DettaglioSerie activity = Host.openSeries("1");
        activity.startVideo();
        Host.run(100);
        // startVideo sends the stats request with tipo=V before the chooser is answered.
        assertTrue(StandInServer.requests.contains("GET /stats.php?id=101&tipo=V"));
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.run(100);

        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoStream.class.getName(), played.getComponent().getClassName());
        VideoStream player = Robolectric.buildActivity(VideoStream.class, played).setup().get();
        // The player's title joins the series and episode titles with " - ", and the video view
        // plays the episode's URI.
        assertEquals("Cielo di Vetro - Episodio 1 - Il risveglio", player.getTitle().toString());
        assertEquals("http://api.iluvanime.example/video/cielo01.mp4",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.video)).getVideoURIString());
        // Playing marks the first row as seen with the spuntaverde drawable.
        assertEquals(R.drawable.spuntaverde, shadowOf(((android.widget.ImageView) row(activity, 0).findViewById(R.id.spuntaVisto))
                .getDrawable()).getCreatedFromResId());

        // "ignoto" is added without saving, so after the reload only the episode saved by playing,
        // 101, is still present.
        CommonData.getInstance().aggiungiFilmato("ignoto");
        app.onCreate();
        assertTrue(CommonData.getInstance().filmatoPresente("101"));
        assertFalse(CommonData.getInstance().filmatoPresente("ignoto"));
    }
}
