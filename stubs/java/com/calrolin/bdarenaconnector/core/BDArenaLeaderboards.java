// Stand-in for the Arena SDK (see BDArenaConnector): the leaderboards of arena.json. The player's
// posted scores add up on each leaderboard and are kept for later loads.
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class BDArenaLeaderboards {

    private final BDArenaConnector connector;
    private List<BDArenaLeaderboardData> leaderboards;

    public BDArenaLeaderboards(BDArenaConnector connector) {
        this.connector = connector;
    }

    private synchronized List<BDArenaLeaderboardData> leaderboards() {
        if (leaderboards == null) {
            leaderboards = new ArrayList<>();
            JSONArray data = BDArenaSettings.data().optJSONArray("leaderboards");
            for (int i = 0; i < data.length(); i++) {
                leaderboards.add(new BDArenaLeaderboardData(data.optJSONObject(i).optInt("id")));
            }
        }
        return leaderboards;
    }

    public void getLeaderboards() {
        final List<BDArenaLeaderboardData> answer = new ArrayList<>(leaderboards());
        connector.notifyObservers(observer -> observer.arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(answer));
    }

    public void postScore(int score, int leaderboardId) {
        for (BDArenaLeaderboardData leaderboard : leaderboards()) {
            if (leaderboard.getLeaderboardId() == leaderboardId) {
                leaderboard.setScore(leaderboard.getScore() + score);
            }
        }
    }
}
