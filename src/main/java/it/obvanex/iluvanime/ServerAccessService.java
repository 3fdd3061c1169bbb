/*
 * IntentService whose start helpers each queue one intent, which its single worker thread handles
 * in order. A detail request fetches serie.php for an id and broadcasts the raw reply with that
 * id. A stats request calls stats.php and ignores the reply, and a reload request only broadcasts,
 * with no server call. Failures are logged and no broadcast follows, so a screen waiting for a
 * detail reply gets nothing.
 */
package it.obvanex.iluvanime;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the app's server off the main thread. Answers go back to the screens as broadcasts.
 */
public class ServerAccessService extends IntentService {

    private static final String ACTION_DETAIL = "it.exampledev.iluvanime.action.detail";
    private static final String ACTION_STATS = "it.exampledev.iluvanime.action.stats";
    private static final String ACTION_RELOAD = "it.exampledev.iluvanime.action.reload";
    private static final String EXTRA_ID = "it.exampledev.iluvanime.extra.id";
    private static final String EXTRA_TIPO = "it.exampledev.iluvanime.extra.tipo";

    public ServerAccessService() {
        super("ServerAccessService");
    }

    public static void startDetailsSerie(Context context, String idserie) {
        context.startService(new Intent(context, ServerAccessService.class).setAction(ACTION_DETAIL).putExtra(EXTRA_ID, idserie));
    }

    /**
     * Tells the server that a video was seen ("V") or downloaded ("D").
     */
    public static void startUpdateStats(Context context, String idfilmato, String tipo) {
        context.startService(new Intent(context, ServerAccessService.class).setAction(ACTION_STATS)
                .putExtra(EXTRA_ID, idfilmato).putExtra(EXTRA_TIPO, tipo));
    }

    public static void startReloadList(Context context) {
        context.startService(new Intent(context, ServerAccessService.class).setAction(ACTION_RELOAD));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, so the blocking get calls here never touch the main thread.
        String action = intent.getAction();
        String id = intent.getStringExtra(EXTRA_ID);
        try {
            if (ACTION_DETAIL.equals(action)) {
                // The server_url string is a plain prefix, so it must end where serie.php can
                // follow directly; the id is URL-encoded as the query value.
                String detail = get(Uri.parse(getString(R.string.server_url) + "serie.php").buildUpon()
                        .appendQueryParameter("id", id).build().toString());
                // sendBroadcast is global, not local; receivers tell replies apart by the serie id
                // extra.
                sendBroadcast(new Intent("it.exampledev.iluvanime.response.detail")
                        .putExtra("it.exampledev.iluvanime.data.detail", detail)
                        .putExtra("it.exampledev.iluvanime.data.serieid", id));
            } else if (ACTION_STATS.equals(action)) {
                get(Uri.parse(getString(R.string.server_url) + "stats.php").buildUpon().appendQueryParameter("id", id)
                        .appendQueryParameter("tipo", intent.getStringExtra(EXTRA_TIPO)).build().toString());
            } else if (ACTION_RELOAD.equals(action)) {
                sendBroadcast(new Intent("it.exampledev.iluvanime.response.reload"));
            }
        } catch (IOException e) {
            // Only IOException is caught; the log line names the action, for example the detail
            // action after an HTTP 404.
            Log.e("ServerAccessService", action + ": " + e);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the call, including 204 or a redirect that was not
            // followed; for example, a 404 throws an IOException that names the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects every byte until end of stream before decoding as UTF-8, so multi-byte
            // characters split across buffers stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Disconnect runs whether the read succeeds or throws.
            connection.disconnect();
        }
    }
}
