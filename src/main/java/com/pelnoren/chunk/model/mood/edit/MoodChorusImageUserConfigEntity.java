/*
 * Parses a user's image placement from a JSON object with keys x, y, w, h and r into immutable
 * left, top, width, height and rotation values.
 */
package com.pelnoren.chunk.model.mood.edit;

import org.json.JSONObject;

public final class MoodChorusImageUserConfigEntity {

    public final int left;// x轴左上角
    public final int top;// y轴左上角
    public final int width;
    public final int height;
    public final float rotation;

    /**
     * A null object throws IllegalArgumentException. Since getInt and getDouble throw
     * JSONException for missing or non-numeric keys, any absent field fails the whole
     * construction.
     */
    public MoodChorusImageUserConfigEntity(JSONObject json) throws Exception {
        if (json == null) {
            throw new IllegalArgumentException("json object can not be null!");
        }
        left = json.getInt("x");
        top = json.getInt("y");
        width = json.getInt("w");
        height = json.getInt("h");
        rotation = (float) json.getDouble("r");
    }
}
