// Stand-in for the Arena SDK (see BDArenaConnector): its settings, and the data file arena.json
// that holds its leaderboards and achievements.
package com.calrolin.bdarenaconnector.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BDArenaSettings {

    /** The Arena REST API; the system property "arena.rest.url" overrides it. */
    public static String getArenaRestApiURL() {
        return System.getProperty("arena.rest.url", "http://rest.arena.example/");
    }

    static JSONObject data() {
        try (InputStream in = BDArenaSettings.class.getResourceAsStream("/arena.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("arena.json can't be read", e);
        }
    }
}
