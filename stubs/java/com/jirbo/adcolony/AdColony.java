// Stand-in for the AdColony ad service, which can't be had here: it never has an ad ready.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

    /**
     * Both bodies are empty here; in AdColony, pause and resume follow the activity's lifecycle.
     */
    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
