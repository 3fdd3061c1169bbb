/*
 * Shows one anime series' details and episode list, and puts a chain of ads in front of each
 * episode before offering a player. onCreate shows a blocking progress dialog, then either asks
 * ServerAccessService for the series JSON or, when offline, reads the cached copy.
 * JSONDetailReceiver parses that JSON into serieTrovata, and displayDettaglio fills the views.
 * Tapping an episode stores posizione and starts an AdColony ad; if that fails, control falls
 * through Unity Ads, the Belvovik interstitial and a BDArena clip, and their completion callbacks
 * call startVideo. startVideo lets the user pick the internal or an external player and records
 * views, leaderboard scores and achievement progress, while download-complete broadcasts swap in
 * local files.
 */
package it.obvanex.iluvanime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.mobileads.BelvovikError;
import com.belvovik.mobileads.BelvovikListener;
import com.belvovik.mobileads.ui.BelvovikInterstitial;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaAchievements;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorListener;
import com.calrolin.bdarenaconnector.core.BDArenaLeaderboards;
import com.calrolin.bdarenaconnector.core.BDArenaLeaderboardsListener;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdColonyAdListener so the episode click handler can pass this activity as the
 * listener of each AdColony video ad.
 */
public class DettaglioSerie extends Activity implements AdColonyAdListener {

    /**
     * Registered for three broadcasts in onCreate; it also owns serieTrovata, the parsed series
     * that startVideo, displayDettaglio and the download handler all read.
     */
    private JSONDetailReceiver receiver;
    /**
     * Episode picked by the latest startVideo call; the player dialog's click handler reads it
     * after startVideo has returned, so a later startVideo call changes what an open dialog acts
     * on.
     */
    private Filmati f;
    /**
     * Index of the tapped list row, set before the ad chain begins and read by startVideo once an
     * ad step ends; it indexes getListaEpisodi(), which matches the rows because the adapter is
     * built from that list.
     */
    private int posizione;
    private List<ResolveInfo> appList;
    /**
     * Aliases of this for use inside the anonymous and inner classes below, where this means the
     * inner object.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Assigned at the end of onCreate and queried by the receiver when a download completes.
     */
    private DownloadManager dm;
    /**
     * Fallback ad, shown when neither AdColony nor Unity Ads plays; closing it starts the video.
     */
    private BelvovikInterstitial mInterstitial;
    private final UnityAdsListener unityAdsListener = new UnityAdsListener();
    /**
     * Blocking, non-cancelable dialog shown while loading; it is dismissed by displayDettaglio, by
     * a JSON parse failure, or when offline with no cache.
     */
    ProgressDialog pDialog;
    /**
     * Refreshes the episode list; null until displayDettaglio has run once, which is why the
     * download handler checks it.
     */
    private Runnable reloadList;
    /**
     * Hosts the BDArena ad clip; made visible only while a clip is ready or playing.
     */
    private RelativeLayout clipContainer;
    /**
     * Loading view plus the Italian countdown and click-through texts for the BDArena clip, which
     * is requested when the interstitial reports NOT_READY.
     */
    BDArenaAdClipConfigData config;

    /**
     * Receives BDArena leaderboard, achievement and ad clip events, but only between onResume and
     * onPause, while it is registered.
     */
    private ArenaConnectorListener listener;
    BDArenaLeaderboards leaderboardsConnector = null;
    /**
     * Filled from positions 0, 1 and 2 of the loaded leaderboard list. classifica gets a point on
     * every player choice, downloads on every matching completed download, and firstViewers on an
     * episode's first view. Each stays null, and its score is skipped, until loading succeeds.
     */
    BDArenaLeaderboardData classifica = null;
    BDArenaLeaderboardData downloads = null;
    BDArenaLeaderboardData firstViewers = null;
    BDArenaAchievements achievementsConnector = null;
    /**
     * Null until loadAchievements succeeds; while it is null, a first view reports no achievement
     * progress.
     */
    List<BDArenaAchievementData> achievementsList = null;




	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_serie);
        TextView sinossi = (TextView) findViewById(R.id.sinossi);
        // Lets the synopsis scroll inside its fixed TextView.
        sinossi.setMovementMethod(new ScrollingMovementMethod());
        clipContainer = (RelativeLayout) findViewById(R.id.clip_container);

        listener = new ArenaConnectorListener(this);

        // Both loads are asynchronous; their results reach ArenaConnectorListener and fill the
        // leaderboard and achievement fields, which stay null until then.
        leaderboardsConnector = BDArenaConnector.getInstance().getLeaderboardsConnector();
        leaderboardsConnector.getLeaderboards();

        achievementsConnector = BDArenaConnector.getInstance().getAchievementsConnector();
        achievementsConnector.loadAchievements();


        config = new BDArenaAdClipConfigData();
        config.setShowLoadingView(true);
        config.setCountdownText("Il video partirà tra [remaining] secondi ");
        config.setClickThruAlertTitle("Grazie per il click!");
        config.setClickThruAlertMessage("Desideri aprire il sito web?");
        config.setClickThruAlertOpenButtonTitle("Si!");
        config.setClickThruAlertCancelButtonTitle("No, grazie");

        // Unity Ads is the second step of the ad chain, tried when the AdColony ad is not shown.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", unityAdsListener);


        // Loaded right away so it can be shown later, when the earlier ad steps fail.
        mInterstitial = new BelvovikInterstitial();
        mInterstitial.setZoneId("YOUR_BELVOVIK_ZONE_ID");


        mInterstitial.setAdListener(new BelvovikListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(BelvovikError belvovikError) {
                // Only a failed show stands in for a tap; a failed load must not start a video.
                if (belvovikError == BelvovikError.NOT_READY) {
                    BDArenaConnector.getInstance().advRequestAdClipInView(context, clipContainer, config);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing the interstitial ends the ad chain and opens the player choice.
                startVideo();

            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        mInterstitial.loadAd(this);

        // The detail action carries the series JSON and the reload action asks for a list refresh;
        // the download action lets finished downloads update the episode list.
        IntentFilter filter = new IntentFilter("it.exampledev.iluvanime.response.detail");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter filterReload = new IntentFilter("it.exampledev.iluvanime.response.reload");
        filterReload.addCategory(Intent.CATEGORY_DEFAULT);
        // One receiver handles all three filters, so the single unregisterReceiver in onDestroy
        // removes every registration.
        receiver = new JSONDetailReceiver();
        // Only senders holding the app's signature permission, i.e. ServerAccessService, reach these two.
        DettaglioSerie.this.registerReceiver(receiver, filter, "it.obvanex.iluvanime.permission.RESPONSE", null);
        DettaglioSerie.this.registerReceiver(receiver, filterReload, "it.obvanex.iluvanime.permission.RESPONSE", null);
        DettaglioSerie.this.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		pDialog = new ProgressDialog(this);
        pDialog.setTitle("Lista episodi");
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        // The series id comes from the launching intent. With a network the series is fetched
        // anew; otherwise the JSON that the receiver cached under idserie + ".json" is parsed
        // directly.
        String idserie = getIntent().getStringExtra("idserie");
        if (isNetworkAvailable(this)) {
            ServerAccessService.startDetailsSerie(this, idserie);
        } else {
            // The name check keeps an id with path separators from being read as a cache file;
            // when the check fails, response is null and the no-data branch runs. For example,
            // idserie 42 reads 42.json.
            String response = isNomeFileSemplice(idserie + ".json") ? Utilities.readFileAsString(this, idserie + ".json") : null;
            if(response!=null) {
                receiver.preparaDettaglioSerie(response);
                Toast toast = Toast.makeText(this, "Rete non disponibile, recuperati dati dalla cache", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // With neither network nor cache nothing gets displayed, so the dialog must be
                // dismissed here or the activity stays blocked.
                pDialog.dismiss();
                Toast toast = Toast.makeText(this, "Rete non disponibile, impossibile accedere ai dati", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        // Assigned after the receivers are registered; the download handler reads it only when a
        // completion broadcast arrives.
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);


    }

	@Override
	protected void onDestroy() {
        // unregisterReceiver removes all three registrations made with this one receiver.
        mInterstitial.destroy();
        DettaglioSerie.this.unregisterReceiver(receiver);
		super.onDestroy();
	}

    @Override
    public void onPause() {
        // AdColony pause and resume follow the lifecycle. The BDArena listener is detached while
        // the activity is not in the foreground, so arena callbacks, including clip completion, do
        // not reach it then.
        AdColony.pause();
        BDArenaConnector.getInstance().unregisterEventsObserver(listener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);
        BDArenaConnector.getInstance().registerEventsObserver(listener);
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        Log.d("AdColony", "onAdColonyAdStarted");
    }
    /**
     * Second step of the ad chain. If the AdColony ad was shown, the episode plays at once;
     * otherwise Unity Ads is tried if it has an ad ready, and the Belvovik interstitial is the
     * last resort, whose listener takes over from there.
     */
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        if (ad.shown()) {
            startVideo();
        } else if (UnityAds.isReady()) {
            UnityAds.show(this);
        } else {
            mInterstitial.showAd(this);
        }
        Log.d("AdColony", "onAdColonyAdAttemptFinished");
    }


    public void startVideo() {
        f = receiver.serieTrovata.getListaEpisodi().get(posizione);
        ServerAccessService.startUpdateStats(DettaglioSerie.this, f.getIdfilmato(), "V");
        Map<String, String> paramEventi = new HashMap<>();
        paramEventi.put("Serie", receiver.serieTrovata.getNomeserie());
        paramEventi.put("Episodio", f.getDescrizione());

        final ArrayList<CharSequence> items = new ArrayList<>();
        items.add("Player interno");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(f.getNomefile()), "video/*");
        // Queried against the remote URL even when a local copy exists; the chosen app later gets
        // the local path instead.
        appList = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : appList) {
            try {
                ApplicationInfo ai;
                ai = context.getPackageManager().getApplicationInfo(ri.activityInfo.packageName, 0);
                // Labels come from each app's ApplicationInfo, so two activities of the same app
                // show the same label twice.
                items.add(ai.loadLabel(getPackageManager()));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // build the item list dialog box
        AlertDialog.Builder alertListDialogBuilder = new AlertDialog.Builder(this);
        alertListDialogBuilder.setTitle(R.string.list_dialog_title);
        CharSequence[] itemsArray = items.toArray(new CharSequence[items.size()]);
        alertListDialogBuilder.setItems(itemsArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counts and rewards only the first view of an episode, as recorded in CommonData;
                // the id is saved at once, so a repeat choice skips this whole block.
                if (!CommonData.getInstance().filmatoPresente(f.getIdfilmato())) {
                    CommonData.getInstance().aggiungiFilmato(f.getIdfilmato());
                    CommonData.getInstance().saveFilmati(context);
                    f.setVisto(true);
                    // firstViewers gets one point per newly seen episode.
                    if (firstViewers != null) {
                        leaderboardsConnector.postScore(1, firstViewers.getLeaderboardId());                    }

                    if (achievementsList != null) {
                        // Progress is derived from the total of distinct episodes seen, counted
                        // after this one was added.
                        int numFilmati = CommonData.getInstance().numFilmatiPresenti();
                        for (BDArenaAchievementData aData: achievementsList) {
                            // Achievements already at 100 are left alone; every other id maps to a
                            // threshold count.
                            if (aData.getPercentComplete() < 100){
                                float percComplete = 0f;
                                switch (aData.getAchievementId()) {
                                    // Reported as complete once any episode has been seen.
                                    case 170:
                                        if (numFilmati >= 1) {
                                            achievementsConnector.reportAchievement(aData.getAchievementId(), 100);
                                        }
                                        break;
                                    case 171:
                                        // Fraction of 10 views, capped at 1 and sent as a
                                        // percentage: 7 views give 0.7, reported as 70, while 12
                                        // views give 1.2, capped and reported as 100.
                                        percComplete = (float) numFilmati / 10f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 172:
                                        // Same scheme with 50 views: 7 views report 14.
                                        percComplete = (float) numFilmati / 50f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 173:
                                        // Same scheme with thresholds of 100, 500, 1000, 5000 and
                                        // 10000 views in the cases below; 7 views report 7 here.
                                        percComplete = (float) numFilmati / 100f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 174:
                                        percComplete = (float) numFilmati / 500f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 175:
                                        percComplete = (float) numFilmati / 1000f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 176:
                                        percComplete = (float) numFilmati / 5000f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                    case 177:
                                        percComplete = (float) numFilmati / 10000f;
                                        if (percComplete > 1f) {
                                            percComplete = 1f;
                                        }
                                        percComplete = percComplete * 100f;
                                        achievementsConnector.reportAchievement(aData.getAchievementId(), percComplete);
                                        break;
                                }
                            }

                        }
                    }
                }
                // Posted on every choice, including repeat views, unlike the first-view score
                // above.
                if (classifica != null) {
                    leaderboardsConnector.postScore(1, classifica.getLeaderboardId());
                }

                // Index 0 is the internal VideoStream player; any other index is an external app
                // at which - 1 in appList.
                if (which == 0) {
                    Intent i = new Intent(context, VideoStream.class);
                    i.putExtra("descrizione", receiver.serieTrovata.getNomeserie() + " - " + f.getDescrizione());
                    // A downloaded local copy wins over the remote URL, for both kinds of player.
                    if (f.getNomefilelocale() == null) {
                        i.putExtra("nomefile", f.getNomefile());
                    } else {
                        i.putExtra("nomefile", f.getNomefilelocale());
                    }
                    startActivity(i);
                } else {
                    // setPackage limits the intent to the chosen app.
                    ResolveInfo ri = appList.get(which - 1);
                    Intent intentLaunch = new Intent(Intent.ACTION_VIEW);
                    intentLaunch.setPackage(ri.activityInfo.packageName);
                    if (f.getNomefilelocale() == null) {
                        intentLaunch.setDataAndType(Uri.parse(f.getNomefile()), "video/*");
                    } else {
                        intentLaunch.setDataAndType(Uri.parse(f.getNomefilelocale()), "video/*");
                    }
                    startActivity(intentLaunch);
                }
            }
        });

        AlertDialog dialog = alertListDialogBuilder.create();
        // Places the chooser at the top of the screen, like the toasts in this activity.
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER;
        dialog.show();
    }

	/**
	 * True only when the name has no directory part: 42.json passes, while ../42.json yields the
	 * name 42.json and fails. Guards both the cache read in onCreate and the cache write in the
	 * receiver.
	 */
	private static boolean isNomeFileSemplice(String nomeFile) {
		return new File(nomeFile).getName().equals(nomeFile);
	}

	/**
	 * Returns true at the first network in CONNECTED state among all networks the
	 * ConnectivityManager reports. Returns false when the service is missing, the array is null or
	 * no network is connected. Uses getAllNetworkInfo, hence the deprecation suppression.
	 */
	@SuppressWarnings("deprecation")
	private boolean isNetworkAvailable(Context context) {
		//Verifica stato accesso a internet
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++) {
					Log.w("INTERNET:", String.valueOf(i));
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.w("INTERNET:", "connected!");
						return true;
					}
				}
		}
		return false;
	}




    /**
     * Called by preparaDettaglioSerie after a successful parse, whether the JSON came from a
     * broadcast or from the cache. Dismisses the loading dialog, fills the header views and binds
     * the episodes to the list.
     */
    private void displayDettaglio() {
		pDialog.dismiss();
        TextView titolo = (TextView) findViewById(R.id.titolo);
        TextView sinossi = (TextView) findViewById(R.id.sinossi);
        TextView categoria = (TextView) findViewById(R.id.categoria);
        final ListView listView = (ListView) findViewById(R.id.filmati);
        TextView episodi = (TextView) findViewById(R.id.episodi);
        TextView subs = (TextView) findViewById(R.id.subbers);
        titolo.setText(receiver.serieTrovata.getNomeserie());
        sinossi.setText(receiver.serieTrovata.getSinossi());
        episodi.setText("Episodi: " + receiver.serieTrovata.getEpisodi());
        categoria.setText("Categoria: " + receiver.serieTrovata.getCategoria());
        subs.setText("Fansub: " + receiver.serieTrovata.getSubbers());

        // The adapter gets a new array, but the Filmati objects in it are shared, so the download
        // handler's setNomefilelocale shows up after notifyDataSetChanged.
        final FilmatiArrayAdapter faa = new FilmatiArrayAdapter(this, receiver.serieTrovata.getListaEpisodi().toArray(new Filmati[receiver.serieTrovata.getListaEpisodi().size()]));
        listView.setAdapter(faa);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Saved for startVideo, which runs only after the ad chain ends.
                posizione = position;

                // First step of the ad chain; onAdColonyAdAttemptFinished decides what follows.
                AdColonyVideoAd adColonyVideoAd = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID").withListener(DettaglioSerie.this);
                adColonyVideoAd.show();
            }
        });

        // Created here so it captures this adapter and list; receiver broadcasts run it on the UI
        // thread.
        reloadList = new Runnable() {
            @Override
            public void run() {
                faa.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        };


    }


    /**
     * Forwards BDArena callbacks to the activity: it stores the loaded leaderboards and
     * achievements, and drives the last ad step, the clip in clipContainer.
     */
    private class ArenaConnectorListener extends BDArenaConnectorAdapter implements
            BDArenaLeaderboardsListener, BDArenaConnectorListener {

        Context context;

        public ArenaConnectorListener(Context context) {
            this.context = context;
        }

        @Override
        public void arenaConnectorAuthFailedForLocalPlayerWithError(
                BDArenaError error) {
            // Shows a toast only when the configured app key equals that literal, ignoring case;
            // other auth failures pass silently.
            if (BDArenaConnector.getInstance().getAppKey().equalsIgnoreCase("YOUR_APP_KEY")) {
                Toast.makeText(this.context, "Hey dude, please initialize BDArenaConnector with your own real appKey...", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void arenaConnectorAuthReceivedForLocalPlayerWithData(
                BDArenaPlayerData localPlayerData, boolean alreadyMet,
                boolean isOffline) {
        }





        @Override
        public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(
                LinearLayout targetView, BDArenaError error) {
        }

        @Override
        public void arenaAdvConnectorDidReceiveAdForBannerView(
                LinearLayout targetView) {
        }

        @Override
        public void arenaAdvConnectorClipDidFailToReceiveAd(
                RelativeLayout targetView, BDArenaError error) {
            // A clip that fails to load still lets the episode start.
            startVideo();

        }

        @Override
        public void arenaAdvConnectorClipDidFinishPlayback(
                RelativeLayout targetView, int reason) {
            // The container is hidden again before the player choice opens.
            clipContainer.setVisibility(View.INVISIBLE);
            startVideo();

        }

        @Override
        public void arenaAdvConnectorClipReadyToPlay(
                RelativeLayout targetView) {
            // Made visible only once a clip is ready, then played in that same container.
            clipContainer.setVisibility(View.VISIBLE);
            BDArenaConnector.getInstance().advPlayAdClipInView(clipContainer);

        }

        @Override
        public void arenaLeaderboardsGetLeaderboardsDidFailWithError(
                BDArenaError error) {
        }

        @Override
        public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(
                List<BDArenaLeaderboardData> leaderboardsArray) {
            /**
             * Leaderboards can be used to post player's scores.
             */
            if (leaderboardsArray.size() > 0) {
                classifica = leaderboardsArray.get(0);
                downloads = leaderboardsArray.get(1);
                firstViewers = leaderboardsArray.get(2);
            }
        }

        @Override
        public void arenaAchievementsLoadAchievementsDidFailWithError(
                BDArenaError error) {
        }

        @Override
        public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(
                List<BDArenaAchievementData> achievementsArray) {
            // Keeps the list reference; startVideo reads each item's getPercentComplete to skip
            // finished achievements.
            achievementsList = achievementsArray;
        }

    }

	/**
	 * One receiver for three actions: the series JSON, a list reload request and DownloadManager
	 * completion. Its serieTrovata holds the parsed series for the whole activity.
	 */
	public class JSONDetailReceiver extends BroadcastReceiver {

		/**
		 * Starts empty and is filled field by field by preparaDettaglioSerie, so a parse failure
		 * can leave it partly filled.
		 */
		public Serie serieTrovata = new Serie();
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("it.exampledev.iluvanime.response.detail".equals(action)) {
				// The JSON is cached under the series id before parsing, so a later offline start
				// can read it; a response that then fails to parse is cached as well.
				String response = intent.getStringExtra("it.exampledev.iluvanime.data.detail");
                String idserie = intent.getStringExtra("it.exampledev.iluvanime.data.serieid");
                if (isNomeFileSemplice(idserie + ".json")) {
                    Utilities.writeStringToFile(DettaglioSerie.this, idserie + ".json", response);
                }
				preparaDettaglioSerie(response);
			}

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                // Only a download with a row for this id and a successful status updates the list;
                // the cursor is closed on every path.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String oriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // An episode matches when its remote URL equals the download's source URI;
                        // each match gets the local URI and one point on the downloads board.
                        for (Filmati f : serieTrovata.getListaEpisodi()) {
                            if (f.getNomefile().equals(oriString)) {
                                f.setNomefilelocale(uriString);
                                if (downloads != null) {
                                    leaderboardsConnector.postScore(1, downloads.getLeaderboardId());
                                }
                            }
                        }
                        // reloadList is null if the series has not been displayed yet.
                        if (reloadList != null) {
                            runOnUiThread(reloadList);
                        }
                        Toast toast = Toast.makeText(context, "Download di " + title + " terminato.",
                                Toast.LENGTH_LONG);
                        toast
                                .show();
                    }
                }
                c.close();
            }

            if ("it.exampledev.iluvanime.response.reload".equals(action)) {
                runOnUiThread(reloadList);
            }

		}
		
		/**
		 * Parses the series JSON into serieTrovata and then displays it. A missing key or a wrong
		 * type throws JSONException, which dismisses the loading dialog and skips display. Used
		 * both for broadcast responses and for the offline cache in onCreate.
		 */
		public void preparaDettaglioSerie(String response) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				serieTrovata.setId(jsonResponse.getString("id"));
				serieTrovata.setNomeserie(jsonResponse.getString("nomeserie"));
				serieTrovata.setDescbreve(jsonResponse.getString("descbreve"));
				serieTrovata.setCategoria(jsonResponse.getString("categoria"));
				// Decoded twice: the first pass turns escaped entities into markup text and the
				// second strips that markup, so &lt;b&gt;Ciao&lt;/b&gt; becomes <b>Ciao</b> and
				// then Ciao.
				serieTrovata.setSinossi(Html.fromHtml(Html.fromHtml(jsonResponse.getString("sinossi")).toString()).toString());
				serieTrovata.setTipo(jsonResponse.getString("tipo"));
				serieTrovata.setImmagine(jsonResponse.getString("immagine"));
				serieTrovata.setEpisodi(jsonResponse.getString("episodi"));
				serieTrovata.setSubbers(jsonResponse.getString("subname"));
		
				JSONArray filmati = jsonResponse.getJSONArray("listavideo");
				List<Filmati> listaFilmati = new ArrayList<>();
				for (int i=0;i<filmati.length();i++) {
					Filmati f = new Filmati();
					JSONObject item = filmati.getJSONObject(i);
					f.setIdfilmato(item.getString("id"));
					f.setIdserie(item.getString("idserie"));
					f.setDescrizione(item.getString("titolo"));
					f.setNomefile(item.getString("nomefile"));
					// Seen state comes from CommonData, which startVideo updates on a first view.
					f.setVisto(CommonData.getInstance().filmatoPresente(f.getIdfilmato()));
                    // a previously downloaded copy is looked up by the last path segment of the URL
                    String fileName = f.getNomefile().substring(f.getNomefile().lastIndexOf('/') + 1, f.getNomefile().length());
                    // For example, a nomefile ending in /a/ep01.mp4 looks for ep01.mp4 in the
                    // app's external files directory; when that file exists, its absolute path
                    // becomes the local copy that players prefer.
                    File file = new File(getExternalFilesDir(null), fileName);
                    if (file != null && file.exists()) {
                        f.setNomefilelocale(file.getAbsolutePath());
                    }
					listaFilmati.add(f);
				}
				// The list is replaced as a whole, so local paths set earlier by download
				// broadcasts are recomputed from the files on disk.
				serieTrovata.setListaEpisodi(listaFilmati);
			
				displayDettaglio();
			} catch (JSONException e) {
				Log.v("JSON:", "Impossibile interpretare l'oggetto JSON");
				pDialog.dismiss();
				
			}
		}
	}

    /**
     * Third step of the ad chain, reached when AdColony showed nothing and Unity Ads was ready.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // A completed Unity ad starts the episode; an error or skip falls back to the Belvovik
            // interstitial.
            switch (finishState) {
                case ERROR:
                case SKIPPED:
                    mInterstitial.showAd(activity);
                    break;
                case COMPLETED:
                    startVideo();
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // Any Unity Ads error also falls back to the interstitial.
            mInterstitial.showAd(activity);
        }
    }


}
