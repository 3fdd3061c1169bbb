// Stand-in for the Arena SDK (see BDArenaConnector): sign-in and ad events.
package com.calrolin.bdarenaconnector.core;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

public interface BDArenaConnectorListener {

    void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error);

    void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline);

    void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(LinearLayout targetView, BDArenaError error);

    void arenaAdvConnectorDidReceiveAdForBannerView(LinearLayout targetView);

    void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout targetView, BDArenaError error);

    void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout targetView, int reason);

    void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView);
}
