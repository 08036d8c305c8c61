/*
 * Builds FaceValues from a JSON object of face-shaping amounts, reading each with getDouble and
 * narrowing it to float into a fixed slot of values. getDouble throws JSONException when a key is
 * missing or not numeric, so every key is required.
 */
package com.mc.params;

import com.mc.api.Marker;
import com.mc.warp.FaceValues;

import org.json.JSONException;
import org.json.JSONObject;

public final class FaceParams implements Marker {

    public final FaceValues faceValues;

    public FaceParams(JSONObject params) throws JSONException {
        faceValues = new FaceValues();
        // Slots are filled in the order 0, 5, 1, 3, 4, 8, 10, 7, 6, 9, 11; slot 2 is not written
        // here.
        faceValues.values[0] = (float) params.getDouble("thinFace");
        faceValues.values[5] = (float) params.getDouble("bigEye");
        faceValues.values[1] = (float) params.getDouble("shaveFace");
        faceValues.values[3] = (float) params.getDouble("chin");
        faceValues.values[4] = (float) params.getDouble("eyeDistance");
        faceValues.values[8] = (float) params.getDouble("thinNose");
        faceValues.values[10] = (float) params.getDouble("proboscis");
        faceValues.values[7] = (float) params.getDouble("eyePosition");
        faceValues.values[6] = (float) params.getDouble("eyeLength");
        faceValues.values[9] = (float) params.getDouble("philtrum");
        faceValues.values[11] = (float) params.getDouble("mouthLength");
    }
}
