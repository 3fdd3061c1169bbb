/*
 * Robolectric tests of the Settings activity. The first checks that unticking the no-images check
 * box still holds in a Settings activity built afterwards. The second fills the app's external
 * files folder with files and checks which of them each cleaning method removes. Each test builds
 * its own activity with setup(), so the second activity in the first test can only see what the
 * first one stored.
 */
package it.obvanex.iluvanime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theCheckBoxIsKeptAcrossStarts() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBox box = (CheckBox) settings.findViewById(R.id.chkNoImages);
        // A new Settings activity starts with the box ticked, so the click below unticks it.
        assertTrue(box.isChecked());
        box.performClick();

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        // The second activity must show the box unticked, so the click has to be kept outside the
        // first activity.
        assertFalse(((CheckBox) again.findViewById(R.id.chkNoImages)).isChecked());
    }

    @Test
    public void eachButtonRemovesJustItsFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        File dir = settings.getExternalFilesDir(null);
        // The names test the edges of the match: an upper-case extension, ".json" in the middle of
        // a name, a bare "json", and a folder named sub.json.
        for (String name : new String[] {"a.json", "b.jpg", "c.mp4", "d.JSON", "e.json.txt", "json"}) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "sub.json").mkdir();

        // The methods are called directly with a null view, not through a button click.
        settings.pulisciJSON(null);
        // Only a.json goes: the match is case-sensitive and applies to the end of the name, and
        // the sub.json folder is kept.
        assertArrayEquals(new String[] {"b.jpg", "c.mp4", "d.JSON", "e.json.txt", "json", "sub.json"}, names(dir));
        settings.pulisciImmagini(null);
        settings.pulisciFilmati(null);
        assertArrayEquals(new String[] {"d.JSON", "e.json.txt", "json", "sub.json"}, names(dir));
        settings.pulisciTutto(null);
        // pulisciTutto removes every remaining plain file whatever its name, but it still leaves
        // the folder.
        assertArrayEquals(new String[] {"sub.json"}, names(dir));
    }

    private static String[] names(File dir) {
        // The order of list() is not fixed, so the names are sorted before they are compared.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }
}
