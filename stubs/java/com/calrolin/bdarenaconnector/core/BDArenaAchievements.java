// Stand-in for the Arena SDK (see BDArenaConnector): the achievements of arena.json, with the
// reported percentages kept for later loads.
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class BDArenaAchievements {

    private final BDArenaConnector connector;
    private List<BDArenaAchievementData> achievements;

    public BDArenaAchievements(BDArenaConnector connector) {
        this.connector = connector;
    }

    private synchronized List<BDArenaAchievementData> achievements() {
        if (achievements == null) {
            achievements = new ArrayList<>();
            JSONArray data = BDArenaSettings.data().optJSONArray("achievements");
            for (int i = 0; i < data.length(); i++) {
                achievements.add(new BDArenaAchievementData(data.optJSONObject(i).optInt("id")));
            }
        }
        return achievements;
    }

    public void loadAchievements() {
        final List<BDArenaAchievementData> answer = new ArrayList<>(achievements());
        connector.notifyObservers(observer -> observer.arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(answer));
    }

    public void reportAchievement(int achievementId, float percentComplete) {
        for (BDArenaAchievementData achievement : achievements()) {
            if (achievement.getAchievementId() == achievementId) {
                achievement.setPercentComplete(percentComplete);
            }
        }
    }
}
