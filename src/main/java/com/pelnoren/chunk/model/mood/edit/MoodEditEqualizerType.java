/*
 * Describes the equalizer presets the audio engine offers for preview, pairing engine metadata
 * (id, VIP flag, strength support, default strength, server name, default flag) with name and icon
 * resources. provideEQValues reads the PreviewEQ list from EffectUtils and keeps only the ids that
 * parseNameStringResAndDrawableRes knows; lookForAudioEngineId then picks one entry from that
 * list. Every preset holds two band arrays, params and originalParams, built by separate calls, so
 * editing gains in one does not change the other. Every lookup builds new objects, so state set on
 * one instance is not seen by a later lookup.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MoodEditEqualizerType {

    /**
     * Engine id of the custom preset, which maps to the custom name and icons below.
     */
    public static final int CUSTOMIZE_ENGINE_ID = 2;


    public static final int NO_STRENGTH = -1;

    public final int engineId;
    public final boolean isVipType;
    public final boolean supportStrength;
    public final int defaultStrengthValue;
    public final int nameStringRes;
    public final int drawableSelectRes;
    public final int drawableUnSelectRes;
    public final String serverParamName;
    public final boolean isDefaultType;
    public final int maxStrengthValue;

    /**
     * The edited band gains; generateParamsToJson and parseParamsFromJson read and write only this
     * array.
     */
    public final MoodEditEQParams[] params;
    /**
     * A second, independent band list; nothing in this class writes its gains.
     */
    public final MoodEditEQParams[] originalParams;


    private MoodEditEqualizerType(int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, int nameStringRes, int drawableSelectRes, int drawableUnSelectRes, String serverParamName, boolean isDefaultType) {
        this.engineId = engineId;
        this.isVipType = isVipType;
        this.supportStrength = supportStrength;
        this.defaultStrengthValue = defaultStrengthValue;
        this.nameStringRes = nameStringRes;
        this.drawableSelectRes = drawableSelectRes;
        this.drawableUnSelectRes = drawableUnSelectRes;
        this.serverParamName = serverParamName;
        this.isDefaultType = isDefaultType;
        this.maxStrengthValue = maxStrengthValue;

        params = MoodEditEQParams.provideSupportedEQParams();

        originalParams = MoodEditEQParams.provideSupportedEQParams();
    }

    /**
     * Placeholder returned when the engine reports no usable preset: id -1, no name or icons, an
     * empty server name and no strength.
     */
    private MoodEditEqualizerType() {
        engineId = -1;
        isVipType = false;
        supportStrength = false;

        nameStringRes = -1;
        drawableSelectRes = 0;
        drawableUnSelectRes = 0;
        serverParamName = "";

        defaultStrengthValue = NO_STRENGTH;
        isDefaultType = false;

        maxStrengthValue = 100;

        params = MoodEditEQParams.provideSupportedEQParams();

        originalParams = MoodEditEQParams.provideSupportedEQParams();
    }

    public boolean isSetEQParams = false;
    public boolean isOriginalSetEQParams = false;


    /**
     * Drops null entries and ids without resources. Asks EffectUtils for each id's default
     * strength and fixes the maximum strength at 100. Returns an empty array, not null, when no
     * entry qualifies.
     */
    public static MoodEditEqualizerType[] provideEQValues() {
        EffectInfo[] effectInfos = EffectUtils.getEffectInfos(EffectType.PreviewEQ);

        List<MoodEditEqualizerType> container = new ArrayList<>();
        if (effectInfos != null && effectInfos.length > 0) {
            for (EffectInfo each : effectInfos) {

                if (each == null) {
                    continue;
                }

                int[] ret = parseNameStringResAndDrawableRes(each.sid);

                if (ret == null) {
                    continue;
                }

                container.add(new MoodEditEqualizerType(each.sid, each.vip, each.strength, EffectUtils.getDefaultStrength(EffectType.PreviewEQ, each.sid), 100, ret[0], ret[1], ret[2], each.name, each.select));

            }
        }

        MoodEditEqualizerType[] equalizerTypes = new MoodEditEqualizerType[container.size()];

        container.toArray(equalizerTypes);

        return equalizerTypes;
    }

    /**
     * Picks, in this order: the entry whose engineId matches; otherwise a default-flagged entry,
     * the last one in the list if there are several; otherwise the first entry; otherwise the
     * placeholder. The result is never null, so an unknown id such as 99 still yields a usable
     * object.
     */
    public static MoodEditEqualizerType lookForAudioEngineId(int engineId) {

        MoodEditEqualizerType[] equalizerTypes = provideEQValues();

        MoodEditEqualizerType ret = null;

        MoodEditEqualizerType def = null;

        if (equalizerTypes != null && equalizerTypes.length > 0) {
            for (MoodEditEqualizerType each : equalizerTypes) {
                if (each == null) {
                    continue;
                }
                if (each.engineId == engineId) {
                    ret = each;
                    break;
                } else {
                    if (each.isDefaultType) {
                        def = each;
                    }
                }
            }
        }

        if (ret == null) {
            if (def != null) {
                ret = def;
            } else {
                if (equalizerTypes.length > 0) {
                    ret = equalizerTypes[0];
                } else {
                    ret = new MoodEditEqualizerType();
                }
            }
        }

        return ret;
    }

    /**
     * Returns {name string, selected icon, unselected icon} for the ten ids 1 to 10, and null for
     * any other id, which drops that preset.
     */
    private static int[] parseNameStringResAndDrawableRes(int engineId) {
        int[] ret = null;
        switch (engineId) {
            case 3:
                ret = new int[]{R.string.effect_type_eq_bright, R.drawable.public_library_icn_eq_bright_selected, R.drawable.public_library_icn_eq_bright_unselected};
                break;
            case 4:
                ret = new int[]{R.string.effect_type_eq_warm, R.drawable.public_library_icn_eq_warm_selected, R.drawable.public_library_icn_eq_warm_unselected};
                break;
            case 5:
                ret = new int[]{R.string.effect_type_eq_clarity, R.drawable.public_library_icn_eq_clear_selected, R.drawable.public_library_icn_eq_clear_unselected};
                break;
            case 7:
                ret = new int[]{R.string.effect_type_eq_heavy, R.drawable.public_library_icn_eq_heavy_selected, R.drawable.public_library_icn_eq_heavy_unselected};
                break;
            case 8:
                ret = new int[]{R.string.effect_type_eq_soft, R.drawable.public_library_icn_eq_soft_selected, R.drawable.public_library_icn_eq_soft_unselected};
                break;
            case 9:
                ret = new int[]{R.string.effect_type_eq_electro, R.drawable.public_library_icn_eq_electro_selected, R.drawable.public_library_icn_eq_electro_unselected};
                break;
            case 10:
                ret = new int[]{R.string.effect_type_eq_phone, R.drawable.public_library_icn_eq_phone_selected, R.drawable.public_library_icn_eq_phone_unselected};
                break;
            case CUSTOMIZE_ENGINE_ID:
                ret = new int[]{R.string.effect_type_eq_custom, R.drawable.public_library_icn_eq_custom_selected, R.drawable.public_library_icn_eq_custom_unselected};
                break;
            case 1:
                ret = new int[]{R.string.effect_type_eq_none, R.drawable.public_library_icn_eq_nonne_selected, R.drawable.public_library_icn_eq_nonne_unselected};
                break;
            case 6:
                ret = new int[]{R.string.effect_type_eq_hq, R.drawable.public_library_icn_eq_hq_selected, R.drawable.public_library_icn_eq_hq_unselected};
                break;


        }
        return ret;
    }

    /**
     * Serializes params, not originalParams, as an id-to-gain JSON object.
     */
    public JSONObject generateParamsToJson() {
        return MoodEditEQParams.toJsonObj(params);
    }

    /**
     * Unlike MoodEditEQParams.parseFromJson, this writes into the existing params in place. Each
     * band missing from obj is reset to gain 0, and setGain clamps the others.
     */
    public void parseParamsFromJson(JSONObject obj) {
        try {
            if (params != null && obj != null) {
                for (MoodEditEQParams each : params) {
                    each.setGain((float) obj.optDouble(String.valueOf(each.id), 0));
                }
            }
        } catch (Exception e) {
        }
    }

}
