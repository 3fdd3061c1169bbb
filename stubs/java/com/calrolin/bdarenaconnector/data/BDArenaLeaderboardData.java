// Stand-in for the Arena SDK (see BDArenaConnector): one leaderboard and the player's score on it.
package com.calrolin.bdarenaconnector.data;

public class BDArenaLeaderboardData {

    private final int leaderboardId;
    private final String name;
    private int score;

    public BDArenaLeaderboardData(int leaderboardId, String name) {
        this.leaderboardId = leaderboardId;
        this.name = name;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
