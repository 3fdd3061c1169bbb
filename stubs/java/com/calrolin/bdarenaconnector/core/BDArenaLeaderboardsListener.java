// Stand-in for the Arena SDK (see BDArenaConnector): leaderboard answers.
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

public interface BDArenaLeaderboardsListener {

    void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError error);

    void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboardsArray);
}
