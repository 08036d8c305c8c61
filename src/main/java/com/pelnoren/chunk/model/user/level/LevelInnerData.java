package com.pelnoren.chunk.model.user.level;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The level configuration bundled with the app, used until a downloaded one is cached: levels 1
 * to 100, each with the medal and bubble drawables of its five-level step. No title and no text
 * colour are given, so UserLevelView picks the colour by level.
 */
public class LevelInnerData {
    private static final String LEVEL_INNER_VERSION = "1";
    private static final int MAX_LEVEL = 100;

    public static String getLevelInnerVersion() {
        return LEVEL_INNER_VERSION;
    }

    /**
     * {"version": ..., "levels": {"1": {"medalImage": ..., "sliceImage": ...}, ...}}
     */
    public JSONObject getLocalLevelData() {
        try {
            JSONObject levels = new JSONObject();
            for (int level = 1; level <= MAX_LEVEL; level++) {
                String tag = String.format(Locale.ENGLISH, "%02d", tagIndex(level));
                JSONObject entry = new JSONObject();
                entry.put("medalImage", "public_medal_leveltag" + tag);
                entry.put("sliceImage", "public_bubble_leveltag" + tag);
                levels.put(String.valueOf(level), entry);
            }
            JSONObject data = new JSONObject();
            data.put("version", LEVEL_INNER_VERSION);
            data.put("levels", levels);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Levels under 10 share the first drawables, then each five levels step on, except that
     * 35 to 44 share the seventh; 100 and above take the nineteenth.
     */
    private static int tagIndex(int level) {
        if (level < 10) {
            return 1;
        } else if (level < 35) {
            return level / 5;
        } else if (level < 45) {
            return 7;
        } else if (level < 100) {
            return (level - 45) / 5 + 8;
        }
        return 19;
    }
}
