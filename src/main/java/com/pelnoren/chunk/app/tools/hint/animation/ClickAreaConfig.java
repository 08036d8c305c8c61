/*
 * An integer rectangle in the entity's source size, which the animation view scales to its
 * measured and laid-out frame.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickAreaConfig {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    /**
     * JSONObject.getInt throws JSONException when a key is missing or cannot be converted to an
     * int.
     */
    public ClickAreaConfig(JSONObject jsonObject) throws JSONException {
        left = jsonObject.getInt("left");
        top = jsonObject.getInt("top");
        width = jsonObject.getInt("width");
        height = jsonObject.getInt("height");
    }

    public ClickAreaConfig(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
