// Stand-in for the Arena SDK (see BDArenaConnector): one achievement and how much of it is done.
package com.calrolin.bdarenaconnector.data;

public class BDArenaAchievementData {

    private final int achievementId;
    private float percentComplete;

    public BDArenaAchievementData(int achievementId) {
        this.achievementId = achievementId;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public float getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(float percentComplete) {
        this.percentComplete = percentComplete;
    }
}
