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

import java.nio.file.Files;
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
        data.aggiungiSerie("8");

        app.onCreate();
        assertTrue(data.seriePresente("7"));
        assertFalse(data.seriePresente("8"));
        assertTrue(data.filmatoPresente("701"));
        assertEquals(1, data.numFilmatiPresenti());
        data.aggiungiSerie("9");
        assertTrue(data.seriePresente("9"));
    }

    @Test
    public void utilitiesReadBackWhatTheyWrite() throws Exception {
        assertNull(Utilities.readFileAsString(app, "assente.txt"));
        assertTrue(Utilities.writeStringToFile(app, "f.txt", "riga1\nriga2"));
        assertEquals("riga1riga2", Utilities.readFileAsString(app, "f.txt"));
        assertTrue(Utilities.writeStringToFile(app, "f.txt", ""));
        assertEquals("", Utilities.readFileAsString(app, "f.txt"));
        assertFalse(Utilities.writeStringToFile(app, "no/dir.txt", "x"));

        boolean admob = new String(Files.readAllBytes(Paths.get("/etc/hosts"))).contains("admob");
        assertEquals(admob, Utilities.isAdBlockInstalled());
    }
}
