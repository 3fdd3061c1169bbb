// Stand-in for the device and its launcher: starts the app in Robolectric and plays the host's part
// (a connected network, mounted storage, running the services the app starts, letting the looper
// run), then prints what the screen shows. Run it as the README says; the tests use its helpers.
package it.obvanex.iluvanime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Host {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Test
    public void start() throws Exception {
        prepareDevice(true);
        Activity activity;
        if ("settings".equals(System.getProperty("screen"))) {
            activity = Robolectric.buildActivity(Settings.class).setup().get();
        } else {
            activity = openSeries(System.getProperty("serie", "1"));
        }
        run(1000);
        System.out.println(screen(activity));
    }

    /** Opens DettaglioSerie for the series, as the launcher does, and lets it load. */
    public static DettaglioSerie openSeries(String idserie) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DettaglioSerie.class).putExtra("idserie", idserie);
        ActivityController<DettaglioSerie> controller = Robolectric.buildActivity(DettaglioSerie.class, intent).setup();
        opened.add(controller);
        run(600);
        return controller.get();
    }

    /** Closes every screen openSeries opened, as leaving the app does. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Starts the stand-in server, mounts the storage and connects the network, or not. */
    public static void prepareDevice(boolean connected) throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : null);
    }

    /** For the given time, runs each service the app starts and lets the main looper run. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // A new IntentService is built for each started intent, and its onHandleIntent
                // runs here on the test thread straight away, without onStartCommand or onDestroy.
                // This differs from Android, which queues the intents for one running service and
                // handles them on that service's own worker thread.
                Robolectric.buildIntentService(ServerAccessService.class, intent).create().get().onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts, marks and check boxes on the activity's screen, its list's rows, dialog and last toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
            if (dialog.getListView() != null) {
                for (CharSequence item : shadowOf(dialog).getItems()) {
                    out.append("  - ").append(item).append('\n');
                }
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        File[] files = activity.getExternalFilesDir(null).listFiles();
        out.append("external files: ").append(files == null ? 0 : files.length).append('\n');
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append("row ").append(i).append(":");
                dump(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "")
                    .append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int resource = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append("   [").append(resource > 0 ? view.getResources().getResourceEntryName(resource) : "image").append("]\n");
        }
    }
}
