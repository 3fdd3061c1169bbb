// Stand-in for the Arena SDK (see BDArenaConnector): an observer of every event, doing nothing
// until overridden.
package com.calrolin.bdarenaconnector.core;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

public abstract class BDArenaConnectorAdapter implements BDArenaConnectorListener, BDArenaLeaderboardsListener {

    public void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error) {}

    public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline) {}

    public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(LinearLayout targetView, BDArenaError error) {}

    public void arenaAdvConnectorDidReceiveAdForBannerView(LinearLayout targetView) {}

    public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout targetView, BDArenaError error) {}

    public void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout targetView, int reason) {}

    public void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView) {}

    public void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError error) {}

    public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboardsArray) {}

    public void arenaAchievementsLoadAchievementsDidFailWithError(BDArenaError error) {}

    public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> achievementsArray) {}
}
