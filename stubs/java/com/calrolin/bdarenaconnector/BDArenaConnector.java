// Stand-in for the Arena game-services SDK (sign-in, leaderboards, achievements, ad clips), which
// can't be had here. Answers reach the observers registered when they arrive, on the main looper.
// Sign-in is always refused and no ad clip is ever available.
package com.calrolin.bdarenaconnector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.core.BDArenaAchievements;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaLeaderboards;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDUniqueIdentifierUtils;

import java.util.ArrayList;
import java.util.List;

public class BDArenaConnector {

    private static BDArenaConnector instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDArenaConnectorAdapter> observers = new ArrayList<>();
    private final BDArenaLeaderboards leaderboards = new BDArenaLeaderboards(this);
    private final BDArenaAchievements achievements = new BDArenaAchievements(this);
    private String appKey;

    public static synchronized BDArenaConnector getInstance() {
        if (instance == null) {
            instance = new BDArenaConnector();
        }
        return instance;
    }

    /** Gets the device id, then tries to sign the player in, which this stand-in refuses. */
    public void initialize(Context context, String appKey) {
        this.appKey = appKey;
        BDUniqueIdentifierUtils.getInstance().getBDUniqueIdentifier(context, new BDUniqueIdentifierUtils.UDIDGeneratorCallback() {
            @Override
            public void onUDIDReceived(String udid) {
                refuseSignIn();
            }

            @Override
            public void onError() {
                refuseSignIn();
            }
        });
    }

    private void refuseSignIn() {
        final BDArenaError error = new BDArenaError("Sign-in is not available for app key " + appKey);
        notifyObservers(observer -> observer.arenaConnectorAuthFailedForLocalPlayerWithError(error));
    }

    public String getAppKey() {
        return appKey;
    }

    public BDArenaLeaderboards getLeaderboardsConnector() {
        return leaderboards;
    }

    public BDArenaAchievements getAchievementsConnector() {
        return achievements;
    }

    public synchronized void registerEventsObserver(BDArenaConnectorAdapter observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterEventsObserver(BDArenaConnectorAdapter observer) {
        observers.remove(observer);
    }

    public void advRequestAdClipInView(Context context, final RelativeLayout targetView, BDArenaAdClipConfigData config) {
        final BDArenaError error = new BDArenaError("No ad clip available");
        notifyObservers(observer -> observer.arenaAdvConnectorClipDidFailToReceiveAd(targetView, error));
    }

    /** No clip is ever ready, so there is nothing to play. */
    public void advPlayAdClipInView(RelativeLayout targetView) {
    }

    public interface Event {
        void sendTo(BDArenaConnectorAdapter observer);
    }

    /** Posts the event to the main looper, for the observers registered when it runs. */
    public void notifyObservers(final Event event) {
        mainHandler.post(() -> {
            List<BDArenaConnectorAdapter> current;
            synchronized (BDArenaConnector.this) {
                current = new ArrayList<>(observers);
            }
            for (BDArenaConnectorAdapter observer : current) {
                event.sendTo(observer);
            }
        });
    }
}
