/*
 * Turns a scoring configuration JSON into an ordered list of grade levels. Each level holds a
 * name, a drawable resource, a proportion and a max/min pair. parse() fills the list and
 * getLevels() returns it, so getLevels() on a fresh instance returns null until parse has seen a
 * "sing.level" object. getDefConfig() gives a built-in JSON string in the same shape, which can be
 * wrapped in a JSONObject and passed to parse. Levels are always appended in the fixed order SSS,
 * SS, S, A, B, C, D, N, whatever the key order in the source.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MoodEditScoreConfig {

    /**
     * Null until parse finds "sing.level". Each such parse replaces it with a new list. A parse
     * whose source lacks "sing" or "level" leaves the previous value in place.
     */
    private ArrayList<Level> levels;

    /**
     * Every lookup uses opt* methods, so missing or mistyped keys are skipped rather than thrown.
     * A source with no "sing" object changes nothing.
     */
    public void parse(JSONObject source) {
        JSONObject sing = source.optJSONObject("sing");
        if (sing != null) {
            JSONObject level = sing.optJSONObject("level");
            if (level != null) {
                // The list is created as soon as "level" exists. A level object with none of the
                // eight known keys therefore yields an empty list, not null, and any other keys
                // are ignored.
                levels = new ArrayList<>();
                JSONObject SSS = level.optJSONObject("SSS");
                if (SSS != null) {
                    JSONObject surpass = SSS.optJSONObject("surpass");
                    // The -1 defaults survive only when "surpass" is absent. If "surpass" exists
                    // but lacks "max" or "min", optInt yields 0 instead. Numeric strings are
                    // coerced, so the default config's "99" and "97" for SSS become max 99 and min
                    // 97.
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    // The proportion falls back to 0 when missing. Level takes max before min,
                    // matching this call order.
                    levels.add(new Level("SSS", R.drawable.scoring_test_sss, SSS.optInt("proportion"), max, min));
                }

                JSONObject SS = level.optJSONObject("SS");
                if (SS != null) {
                    JSONObject surpass = SS.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("SS", R.drawable.scoring_test_ss, SS.optInt("proportion"), max, min));
                }

                JSONObject S = level.optJSONObject("S");
                if (S != null) {
                    JSONObject surpass = S.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("S", R.drawable.scoring_test_s, S.optInt("proportion"), max, min));
                }

                JSONObject A = level.optJSONObject("A");
                if (A != null) {
                    JSONObject surpass = A.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("A", R.drawable.scoring_test_a, A.optInt("proportion"), max, min));
                }

                JSONObject B = level.optJSONObject("B");
                if (B != null) {
                    JSONObject surpass = B.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("B", R.drawable.scoring_test_b, B.optInt("proportion"), max, min));
                }

                JSONObject C = level.optJSONObject("C");
                if (C != null) {
                    JSONObject surpass = C.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("C", R.drawable.scoring_test_c, C.optInt("proportion"), max, min));
                }

                JSONObject D = level.optJSONObject("D");
                if (D != null) {
                    JSONObject surpass = D.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    levels.add(new Level("D", R.drawable.scoring_test_d, D.optInt("proportion"), max, min));
                }

                JSONObject N = level.optJSONObject("N");
                if (N != null) {
                    JSONObject surpass = N.optJSONObject("surpass");
                    int max = -1, min = -1;
                    if (surpass != null) {
                        max = surpass.optInt("max");
                        min = surpass.optInt("min");
                    }
                    // N is the only level built with resource 0, meaning no drawable is attached
                    // to it.
                    levels.add(new Level("N", 0, N.optInt("proportion"), max, min));
                }

            }
        }

    }

    public ArrayList<Level> getLevels() {
        return levels;
    }


    /**
     * Besides "level", this JSON has "score" and "showScore" sections that parse never reads. N
     * comes first in the string but is still added last, so parsing it gives eight levels, with
     * SSS first (proportion 95, max 99, min 97) and N last (proportion 0, max 20, min 10).
     */
    public String getDefConfig() {
        return "{\"sing\":{\"score\":{\"perfect\":\"80\",\"great\":\"70\",\"good\":\"55\"},\"showScore\":{\"sentence\":\"5\",\"time\":\"10\"},\"level\":{\"N\":{\"surpass\":{\"max\":\"20\",\"min\":\"10\"},\"proportion\":\"0\"},\"SSS\":{\"surpass\":{\"max\":\"99\",\"min\":\"97\"},\"proportion\":\"95\"},\"SS\":{\"surpass\":{\"max\":\"96\",\"min\":\"94\"},\"proportion\":\"85\"},\"S\":{\"surpass\":{\"max\":\"93\",\"min\":\"90\"},\"proportion\":\"75\"},\"A\":{\"surpass\":{\"max\":\"89\",\"min\":\"80\"},\"proportion\":\"60\"},\"B\":{\"surpass\":{\"max\":\"79\",\"min\":\"70\"},\"proportion\":\"50\"},\"C\":{\"surpass\":{\"max\":\"69\",\"min\":\"55\"},\"proportion\":\"30\"},\"D\":{\"surpass\":{\"max\":\"54\",\"min\":\"30\"},\"proportion\":\"15\"}}}}";
    }

    /**
     * An immutable value holder for one parsed grade. All fields are final and set once in the
     * constructor.
     */
    public static class Level {

        public final String name;
        public final int max;
        public final int min;
        public final int res;
        public final int proportion;

        /**
         * Parameter order is name, resource, proportion, max, min. Swapping max and min here would
         * silently invert every parsed range.
         */
        public Level(String name, int resouce, int proportion, int max, int min) {
            this.name = name;
            this.max = max;
            this.min = min;

            this.res = resouce;
            this.proportion = proportion;
        }
    }
}
