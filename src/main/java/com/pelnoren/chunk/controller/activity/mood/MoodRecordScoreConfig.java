/*
 * Holds the perfect, great and good values plus seven graded proportion entries from D up to SSS.
 * They come either from fixed defaults or from one of two JSON shapes. parse wraps the JSON
 * constructor and turns any exception into a null result, so callers get either a fully populated
 * config or null, never a half-filled one. buildDefault gives the fixed set. toJson writes the
 * flat shape, whose keys match the branch taken when isMoodChorusDisplay is true, so
 * parse(config.toJson(), true) reads back the same numbers.
 */
package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.party.R;

import org.json.JSONObject;

public final class MoodRecordScoreConfig {

    /**
     * Any exception from the constructor, such as a missing key or a value getInt cannot read as a
     * number, is swallowed and yields null. Callers must null-check the result and may fall back
     * to buildDefault.
     */
    public static MoodRecordScoreConfig parse(JSONObject jsonObject, boolean isMoodChorusDisplay) {
        MoodRecordScoreConfig config = null;
        try {
            config = new MoodRecordScoreConfig(jsonObject, isMoodChorusDisplay);
            if (!config.isValid()) {
                config = null;
            }
        } catch (Exception ignore) {
        }
        return config;
    }

    public static MoodRecordScoreConfig buildDefault() {
        return new MoodRecordScoreConfig();
    }

    public final int perfect;
    public final int great;
    public final int good;
    /**
     * Indexed from lowest grade to highest: index 0 is D and index 6 is SSS, each paired with its
     * label and drawable. toJson and both constructors rely on this fixed order.
     */
    public final MoodRecordProportion[] proportions;

    /**
     * Set to true as the last step of each constructor, after every other field is assigned.
     */
    private final boolean isValid;

    private MoodRecordScoreConfig() {
        this.perfect = 80;
        this.great = 70;
        this.good = 55;

        // Defaults rise with the index, from 15 for D up to 95 for SSS. The JSON constructor
        // copies whatever numbers it reads and does not check this order.
        this.proportions = new MoodRecordProportion[7];
        proportions[6] = new MoodRecordProportion(95, "SSS", R.drawable.scoring_test_sss);
        proportions[5] = new MoodRecordProportion(85, "SS", R.drawable.scoring_test_ss);
        proportions[4] = new MoodRecordProportion(75, "S", R.drawable.scoring_test_s);
        proportions[3] = new MoodRecordProportion(60, "A", R.drawable.scoring_test_a);
        proportions[2] = new MoodRecordProportion(50, "B", R.drawable.scoring_test_b);
        proportions[1] = new MoodRecordProportion(30, "C", R.drawable.scoring_test_c);
        proportions[0] = new MoodRecordProportion(15, "D", R.drawable.scoring_test_d);

        this.isValid = true;
    }

    private MoodRecordScoreConfig(JSONObject jsonObject, boolean isMoodChorusDisplay) throws Exception {
        this.proportions = new MoodRecordProportion[7];
        // The chorus display reads a flat object, for example {perfect:80, great:70, good:55,
        // sss:95, ..., d:15}. Otherwise the values come nested as score.perfect and
        // level.SSS.proportion.
        if (isMoodChorusDisplay) {
            this.perfect = jsonObject.getInt("perfect");
            this.great = jsonObject.getInt("great");
            this.good = jsonObject.getInt("good");

            proportions[6] = new MoodRecordProportion(jsonObject.getInt("sss"), "SSS", R.drawable.scoring_test_sss);
            proportions[5] = new MoodRecordProportion(jsonObject.getInt("ss"), "SS", R.drawable.scoring_test_ss);
            proportions[4] = new MoodRecordProportion(jsonObject.getInt("s"), "S", R.drawable.scoring_test_s);
            proportions[3] = new MoodRecordProportion(jsonObject.getInt("a"), "A", R.drawable.scoring_test_a);
            proportions[2] = new MoodRecordProportion(jsonObject.getInt("b"), "B", R.drawable.scoring_test_b);
            proportions[1] = new MoodRecordProportion(jsonObject.getInt("c"), "C", R.drawable.scoring_test_c);
            proportions[0] = new MoodRecordProportion(jsonObject.getInt("d"), "D", R.drawable.scoring_test_d);
        } else {
            JSONObject score = jsonObject.getJSONObject("score");
            this.perfect = score.getInt("perfect");
            this.great = score.getInt("great");
            this.good = score.getInt("good");

            JSONObject level = jsonObject.getJSONObject("level");
            proportions[6] = new MoodRecordProportion(level.getJSONObject("SSS").getInt("proportion"), "SSS", R.drawable.scoring_test_sss);
            proportions[5] = new MoodRecordProportion(level.getJSONObject("SS").getInt("proportion"), "SS", R.drawable.scoring_test_ss);
            proportions[4] = new MoodRecordProportion(level.getJSONObject("S").getInt("proportion"), "S", R.drawable.scoring_test_s);
            proportions[3] = new MoodRecordProportion(level.getJSONObject("A").getInt("proportion"), "A", R.drawable.scoring_test_a);
            proportions[2] = new MoodRecordProportion(level.getJSONObject("B").getInt("proportion"), "B", R.drawable.scoring_test_b);
            proportions[1] = new MoodRecordProportion(level.getJSONObject("C").getInt("proportion"), "C", R.drawable.scoring_test_c);
            proportions[0] = new MoodRecordProportion(level.getJSONObject("D").getInt("proportion"), "D", R.drawable.scoring_test_d);
        }

        this.isValid = true;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Writes only the flat key set, using each proportion's percent. An exception inside the try
     * leaves the keys put so far, and the object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("perfect", this.perfect);
            jsonObject.put("great", this.great);
            jsonObject.put("good", this.good);

            jsonObject.put("sss", proportions[6].percent);
            jsonObject.put("ss", proportions[5].percent);
            jsonObject.put("s", proportions[4].percent);
            jsonObject.put("a", proportions[3].percent);
            jsonObject.put("b", proportions[2].percent);
            jsonObject.put("c", proportions[1].percent);
            jsonObject.put("d", proportions[0].percent);
        } catch (Exception ignore) {
        }
        return jsonObject;
    }

}
