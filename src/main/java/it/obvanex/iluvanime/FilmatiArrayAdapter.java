/*
 * Builds each row of a list of Filmati entries and wires the row's single button to either delete
 * or download the entry's file. getView picks the branch from whether nomefilelocale is null.
 * Deleting removes the file, clears that field and asks ServerAccessService to reload the list.
 * Downloading reports a "D" stat, queues the file with the system DownloadManager and may show an
 * AdColony video ad. Both branches derive the same file path, so a downloaded file is the one the
 * delete button later removes.
 */
package it.obvanex.iluvanime;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.File;

public class FilmatiArrayAdapter extends ArrayAdapter<Filmati> {

    private final Context context;
    private final Filmati[] elementi;

    public FilmatiArrayAdapter(Context context, Filmati[] elementi) {
        super(context, R.layout.filmati_cell, elementi);
        this.context = context;
        this.elementi = elementi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so each call inflates and looks up a new row view.
        View rowView = inflater.inflate(R.layout.filmati_cell, parent, false);
        TextView titolo = (TextView) rowView.findViewById(R.id.titolo);
        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        ImageView spuntaVisto = (ImageView) rowView.findViewById(R.id.spuntaVisto);
        ImageButton download = (ImageButton) rowView.findViewById(R.id.download);
        // position indexes the same array handed to the superclass, so it must lie within that
        // array's bounds.
        final Filmati f = elementi[position];
        String descrizione = f.getDescrizione();
        if (f.isVisto()) {
            spuntaVisto.setImageResource(R.drawable.spuntaverde);
        } else {
            spuntaVisto.setImageResource(R.drawable.spuntagrigia);
        }

        if (f.getNomefilelocale() != null) {
            download.setImageResource(R.drawable.cestino);
            // Only the local copy gets the suffix; the entry's own description stays unchanged for
            // the toast messages.
            descrizione += " (scaricato)";
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the text after the last '/', e.g. "a/b/ep1.mp4" gives "ep1.mp4"; with
                    // no '/' lastIndexOf is -1 and the whole string is kept.
                    String nomeFile = f.getNomefile().substring(f.getNomefile().lastIndexOf('/') + 1, f.getNomefile().length());
                    File file = new File(context.getExternalFilesDir(null), nomeFile);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    // The field is cleared after the delete, whether or not a file was actually
                    // found there.
                    f.setNomefilelocale(null);
                    ServerAccessService.startReloadList(context);
                    Toast toast = Toast.makeText(context, "File " + f.getDescrizione() + " eliminato.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } else {
            download.setImageResource(R.drawable.download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat request is sent before the download is queued.
                    ServerAccessService.startUpdateStats(context, f.getIdfilmato(), "D");
                    String nomeFile = f.getNomefile().substring(f.getNomefile().lastIndexOf('/') + 1, f.getNomefile().length());
                    File file = new File(context.getExternalFilesDir(null), nomeFile);
                    // Any earlier file under this name is removed before the new download is
                    // queued.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(f.getNomefile()));
                    // Saves to the root of the app's external files directory, the same path the
                    // delete branch builds.
                    request.setDestinationInExternalFilesDir(context, null, nomeFile);
                    request.setTitle(f.getDescrizione());
                    request.setDescription("ILuvAnime: download in corso");
                    // The returned download id is discarded, and nomefilelocale is not set here.
                    dm.enqueue(request);
                    Toast toast = Toast.makeText(context, "Download di " + f.getDescrizione() + " avviato.", Toast.LENGTH_LONG);
                    toast.show();

                    AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID").withListener(null);
                    // The ad is shown only if isReady reports it ready; otherwise nothing is
                    // shown.
                    if (ad.isReady()) {
                        ad.show();
                    }
                }
            });
        }
        // Set after the branch so the "(scaricato)" suffix is included when it applies.
        titolo.setText(descrizione);

        return rowView;
    }

}
