/*
 * Tests CommonData, which keeps favourite series and seen episodes in memory, saves them and
 * reloads them when app.onCreate runs, together with the file helpers in Utilities. isOpen checks
 * whether this process still holds a file open by comparing the links in /proc/self/fd with the
 * file's real path.
 */
package it.obvanex.iluvanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CommonDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouriteSeriesAndSeenEpisodesSurviveANewStart() {
        CommonData data = CommonData.getInstance();
        data.aggiungiSerie("7");
        data.aggiungiFilmato("701");
        data.saveSerie(app);
        data.saveFilmati(app);
        // "8" is added after saving, so the reload below must drop it while keeping "7" and "701".
        data.aggiungiSerie("8");

        app.onCreate();
        assertTrue(data.seriePresente("7"));
        assertFalse(data.seriePresente("8"));
        assertTrue(data.filmatoPresente("701"));
        // Exactly one episode remains after the reload, and adding a series afterwards still
        // works.
        assertEquals(1, data.numFilmatiPresenti());
        data.aggiungiSerie("9");
        assertTrue(data.seriePresente("9"));
    }

    /** Whether this process still holds the file open, as /proc/self/fd lists it. */
    private static boolean isOpen(File file) throws IOException {
        // The real path is compared because /proc/self/fd links point to resolved paths.
        Path path = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(path)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    public void utilitiesReadBackWhatTheyWrite() throws Exception {
        // A missing file gives null rather than an empty string.
        assertNull(Utilities.readFileAsString(app, "assente.txt"));
        assertTrue(Utilities.writeStringToFile(app, "f.txt", "riga1\nriga2"));
        // Lines are joined with no separator on reading, so "riga1\nriga2" comes back as
        // "riga1riga2", and the file is not left open afterwards.
        assertEquals("riga1riga2", Utilities.readFileAsString(app, "f.txt"));
        assertFalse(isOpen(new File(app.getFilesDir(), "f.txt")));
        assertTrue(Utilities.writeStringToFile(app, "f.txt", ""));
        // An empty file reads back as "" and not null, while writing into a missing directory
        // returns false.
        assertEquals("", Utilities.readFileAsString(app, "f.txt"));
        assertFalse(Utilities.writeStringToFile(app, "no/dir.txt", "x"));

        // The expected answer is whether /etc/hosts mentions "admob".
        boolean admob = new String(Files.readAllBytes(Paths.get("/etc/hosts"))).contains("admob");
        assertEquals(admob, Utilities.isAdBlockInstalled());
    }
}
