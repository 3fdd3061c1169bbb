// Stand-in for the Arena SDK (see BDArenaConnector): one achievement and how much of it is done.
package com.calrolin.bdarenaconnector.data;

public class BDArenaAchievementData {

    private final int achievementId;
    private final String name;
    private float percentComplete;

    public BDArenaAchievementData(int achievementId, String name) {
        this.achievementId = achievementId;
        this.name = name;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public float getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(float percentComplete) {
        this.percentComplete = percentComplete;
    }
}
