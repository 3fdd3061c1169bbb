// Stand-in for the Arena SDK (see BDArenaConnector): one leaderboard and the player's score on it.
package com.calrolin.bdarenaconnector.data;

public class BDArenaLeaderboardData {

    private final int leaderboardId;
    private int score;

    public BDArenaLeaderboardData(int leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
