/*
 * Models one equalizer band as the audio engine reports it: an engine id, a frequency and a name
 * resource, plus a gain kept within [-20, 20] and a display value derived from that gain.
 * provideSupportedEQParams builds the band list from EffectUtils and drops bands that have no name
 * resource. toJsonObj and parseFromJson turn a band array into an id-to-gain JSON object and back
 * again. A new band has gain 0 until setGain is called.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.audioengine.model.EQParam;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoodEditEQParams {

    /**
     * Bounds enforced by clampGain; setGain sends every stored gain through them.
     */
    public static final float MAX_GAIN_VALUE = 20;
    public static final float MIN_GAIN_VALUE = -20;

    public static final float EACH_GAIN_STEP = 5;

    public static final float DISPLAY_MULTI = 2;

    public final int id;
    public final float fre;
    public final int nameStringRes;
    private float gain;
    private float displayGain;

    public MoodEditEQParams(int id, float fre, int nameStringRes) {
        this.id = id;
        this.fre = fre;
        this.nameStringRes = nameStringRes;
    }

    /**
     * Keeps the engine's order but skips null entries and any id outside 1 to 7, because
     * findEQParamNameStringRes returns -1 for those ids.
     */
    public static MoodEditEQParams[] provideSupportedEQParams() {
        EQParam[] eqParams = EffectUtils.getEQParams();
        List<MoodEditEQParams> container = new ArrayList<>();
        for (EQParam each : eqParams) {
            if (each == null) {
                continue;
            }
            int nameStringRes = findEQParamNameStringRes(each.id);
            if (nameStringRes != -1) {
                container.add(new MoodEditEQParams(each.id, each.fre, nameStringRes));
            }
        }
        MoodEditEQParams[] params = new MoodEditEQParams[container.size()];
        container.toArray(params);
        return params;
    }

    /**
     * Each key is a band id as a string and each value is that band's stored gain. A null or empty
     * array gives an empty object, and a band whose put throws is logged and left out.
     */
    public static JSONObject toJsonObj(MoodEditEQParams[] params) {
        JSONObject obj = new JSONObject();
        if (params != null && params.length > 0) {
            for (MoodEditEQParams each : params) {
                try {
                    obj.put(String.valueOf(each.id).trim(), each.getGain());
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
            }
        }
        return obj;
    }

    /**
     * Always starts from a fresh engine band list, so ids in obj that the engine does not report
     * are ignored. A band missing from obj gets gain 0, and a null obj leaves every gain at 0.
     */
    public static MoodEditEQParams[] parseFromJson(JSONObject obj) {
        MoodEditEQParams[] params = provideSupportedEQParams();
        if (params != null && obj != null) {
            try {
                for (MoodEditEQParams each : params) {
                    each.setGain((float) obj.optDouble(String.valueOf(each.id), 0));
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    public float getGain() {
        return gain;
    }

    /**
     * Clamps first and then derives displayGain from the clamped value, so the two values always
     * agree: setGain(25) stores 20 and displays 40, and setGain(-7.5) stores -7.5 and displays
     * -15.
     */
    public MoodEditEQParams setGain(float gain) {

        gain = clampGain(gain);

        this.gain = gain;

        displayGain = this.gain * DISPLAY_MULTI;

        return this;
    }

    public float getDisplayGain() {
        return displayGain;
    }

    public static float clampGain(float gain) {
        if (gain > MAX_GAIN_VALUE) {
            gain = MAX_GAIN_VALUE;
        } else if (gain < MIN_GAIN_VALUE) {
            gain = MIN_GAIN_VALUE;
        }

        return gain;
    }

    /**
     * Returns -1 for any id other than 1 to 7, and callers treat that as an unsupported band.
     */
    public static int findEQParamNameStringRes(int id) {
        int nameStringRes = -1;
        switch (id) {
            case 1:
                nameStringRes = R.string.eq_params_1;
                break;
            case 2:
                nameStringRes = R.string.eq_params_2;
                break;
            case 3:
                nameStringRes = R.string.eq_params_3;
                break;
            case 4:
                nameStringRes = R.string.eq_params_4;
                break;
            case 5:
                nameStringRes = R.string.eq_params_5;
                break;
            case 6:
                nameStringRes = R.string.eq_params_6;
                break;
            case 7:
                nameStringRes = R.string.eq_params_7;
                break;
        }
        return nameStringRes;
    }

    public float getMaxGainValue() {
        return MAX_GAIN_VALUE;
    }

    public float getMinGainValue() {
        return MIN_GAIN_VALUE;
    }

}
