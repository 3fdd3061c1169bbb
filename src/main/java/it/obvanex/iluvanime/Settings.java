/*
 * Shows the settings screen, binding one checkbox to a boolean preference and offering handlers
 * that delete files from the app's external files directory by extension. Each delete handler
 * takes a View, calls deleteBySuffix with its extension, then shows a short toast. The checkbox
 * state is read in onCreate and written back in setMemoryMode, both through the same preferences
 * file and key.
 */
package it.obvanex.iluvanime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

public class Settings extends Activity {

	/**
	 * Key read in onCreate and written in setMemoryMode; both use the "it.example.iluvanime"
	 * preferences file.
	 */
	public static final String memorySaveKey = "it.example.iluvanime.MemorySave";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		CheckBox risparmioEnergia = (CheckBox) findViewById(R.id.chkNoImages);
		SharedPreferences prefs = getSharedPreferences("it.example.iluvanime", MODE_PRIVATE);
		// A missing key defaults to true, so the box starts checked until the user changes it.
		risparmioEnergia.setChecked(prefs.getBoolean(memorySaveKey, true));
	}
	
	/**
	 * Lists only the top level of the external files directory, so files inside subdirectories are
	 * not touched.
	 */
	private void deleteBySuffix(String suffix) {
		File[] files = getExternalFilesDir(null).listFiles();
		for (File f : files) {
			if (f.isFile()) {
				// A null or empty suffix deletes every file, which is how pulisciTutto clears
				// everything.
				if (suffix != null && suffix.length() > 0) {
					// Takes the text after the last dot, e.g. "clip.tar.mp4" gives "mp4"; a path
					// with no dot yields the whole path.
					String suf = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1);
					if (suf.equals(suffix)) {
						f.delete();
					}
				}
				else {
					f.delete();
				}
			}
		}
	}
	
	public void pulisciJSON(View v) {
		deleteBySuffix("json");
		
		Toast toast = Toast.makeText(this, "Tutta la cache è stata pulita.", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void pulisciImmagini(View v) {
		deleteBySuffix("jpg");
		
		Toast toast = Toast.makeText(this, "Tutte le immagini sono state eliminate.", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void pulisciFilmati(View v) {
		deleteBySuffix("mp4");
		
		Toast toast = Toast.makeText(this, "Tutti i filmati sono stati eliminati.", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void pulisciTutto(View v) {
		deleteBySuffix("");
		
		Toast toast = Toast.makeText(this, "Tutti i dati sono stati eliminati.", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void setMemoryMode(View v) {
		CheckBox risparmioEnergia = (CheckBox) v;
		SharedPreferences prefs = getSharedPreferences("it.example.iluvanime", MODE_PRIVATE);

	    // apply() commits the change asynchronously without blocking the click.
	    prefs.edit().putBoolean(memorySaveKey, risparmioEnergia.isChecked()).apply();
	}

}
