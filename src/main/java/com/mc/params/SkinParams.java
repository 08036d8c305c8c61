/*
 * Builds a BeautyEngine from JSON, putting "whiten" in slot 0 and "smooth" in slot 1 as floats; a
 * missing or non-numeric key throws JSONException.
 */
package com.mc.params;

import com.mc.api.Marker;
import com.mc.beauty.BeautyEngine;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkinParams implements Marker {

    public final BeautyEngine skin;

    public SkinParams(JSONObject params) throws JSONException {
        skin = new BeautyEngine();
        skin.values[0] = (float) params.getDouble("whiten");
        skin.values[1] = (float) params.getDouble("smooth");
    }
}
