/*
 * Runs once per process, before any activity is created, so both CommonData loads and the
 * connector setup finish before the first screen appears.
 */
package it.obvanex.iluvanime;

import android.app.Application;

import com.calrolin.bdarenaconnector.BDArenaConnector;

/**
 * The app's start: loads the seen videos and favourite series, then initializes the Arena connector.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonData.getInstance().loadFilmati(this);
        CommonData.getInstance().loadSerie(this);
        BDArenaConnector.getInstance().initialize(this, "YOUR_APP_KEY");
    }
}
