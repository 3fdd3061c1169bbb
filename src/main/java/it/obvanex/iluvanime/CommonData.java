/*
 * Process-wide singleton holding a login flag and two in-memory ID lists: watched videos and
 * preferred series. The load methods replace each list from a file. The save methods overwrite
 * that file with the list joined by ";". The lists start empty, so loadFilmati/loadSerie must run
 * before lookups reflect saved data.
 */
package it.obvanex.iluvanime;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonData {

	private boolean arenaSuccessfulLogin;
	
	private List<String> filmatiVisti;
	private List<String> seriePreferite;

	private static CommonData instance = null;
    protected CommonData() {
    	   
    	arenaSuccessfulLogin = false;
    	
    	filmatiVisti = new ArrayList<>();
    	seriePreferite = new ArrayList<>();
    	
    }

    public static CommonData getInstance() {
        if (instance == null) {
            instance = new CommonData();
        }
        return instance;
     }

	public boolean isArenaSuccessfulLogin() {
		return arenaSuccessfulLogin;
	}

	public void setArenaSuccessfulLogin(boolean arenaSuccessfulLogin) {
		this.arenaSuccessfulLogin = arenaSuccessfulLogin;
	}
	
	/**
	 * Duplicates are not filtered, so adding the same ID twice stores it twice.
	 */
	public void aggiungiFilmato(String idFilmato) {
		filmatiVisti.add(idFilmato);
	}
	
	public void aggiungiSerie(String idSerie) {
		seriePreferite.add(idSerie);
	}
	
	public boolean filmatoPresente(String idFilmato) {
		return filmatiVisti.contains(idFilmato);
	}
	
	public boolean seriePresente(String idSerie) {
		return seriePreferite.contains(idSerie);
	}
	
	public void saveFilmati(Context context) {
		// For example, ["a","b"] is saved as "a;b". An ID containing ";" would come back as two
		// entries after loading.
		String stringaFilmati = TextUtils.join(";", filmatiVisti);
		Utilities.writeStringToFile(context, "fvisti.csv", stringaFilmati);
	}
	
	public void saveSerie(Context context) {
		String stringaSerie = TextUtils.join(";", seriePreferite);
		Utilities.writeStringToFile(context, "spref.csv", stringaSerie);
	}
	
	/**
	 * A missing file gives an empty list. Otherwise the saved list fully replaces the current one,
	 * discarding unsaved additions.
	 */
	public void loadFilmati(Context context) {
		String stringaFilmati = Utilities.readFileAsString(context, "fvisti.csv");
		
		String[] filmati;
		
		if (stringaFilmati != null) {		
			filmati = TextUtils.split(stringaFilmati, ";"); 
			filmatiVisti = new ArrayList<String>();
			
			for (int i = 0; i < filmati.length; i++) {
				filmatiVisti.add(filmati[i]);
			}
		}else {
			filmatiVisti = new ArrayList<String>();
		}
	}
	
	public void loadSerie(Context context) {
		String stringaSerie = Utilities.readFileAsString(context, "spref.csv");
		
		if (stringaSerie != null) {
			// copied into a resizable list so aggiungiSerie can add to it
			seriePreferite = new ArrayList<String>(Arrays.asList(TextUtils.split(stringaSerie, ";"))); 
		}else {
			seriePreferite = new ArrayList<String>();
		}
	}

	/**
	 * Counts list entries, so duplicates are counted each time.
	 */
	public int numFilmatiPresenti() {
		return filmatiVisti.size();
	}
				
}
