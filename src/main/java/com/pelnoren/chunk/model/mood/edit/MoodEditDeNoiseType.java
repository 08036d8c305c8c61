/*
 * Turns the audio engine's noise-reduction effect list into MoodEditDeNoiseType values and selects
 * one by engine id, by default flag or by position. Every lookup reruns provideDeNoiseValues,
 * which queries EffectUtils and wraps only effects whose sid has a name string, so instances from
 * separate calls are distinct objects and, lacking an equals override, unequal. An empty result
 * yields a placeholder with engine id -1, never null. getSubmitDeNoiseType converts an engine id
 * to a submission label.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class MoodEditDeNoiseType {

    public static final int DEFAULT_ENGINE_ID = 1;
    public static final int NO_STRENGTH = -1;

    public final int engineId;
    public final boolean isVipType;
    public final boolean supportStrength;
    public final int defaultStrengthValue;
    public final int maxStrengthValue;
    public final int nameStringRes;
    public final int drawableRes;
    public final String serverParamName;
    public final boolean isDefaultType;

    private MoodEditDeNoiseType(int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, int nameStringRes, int drawableRes, String serverParamName, boolean isDefaultType) {
        this.engineId = engineId;
        this.isVipType = isVipType;
        this.supportStrength = supportStrength;
        this.defaultStrengthValue = defaultStrengthValue;
        this.nameStringRes = nameStringRes;
        this.drawableRes = drawableRes;
        this.serverParamName = serverParamName;
        this.isDefaultType = isDefaultType;
        this.maxStrengthValue = maxStrengthValue;
    }

    /**
     * Placeholder used only when no effect maps: id -1, no strength, name resource -1, empty
     * server name, max 100.
     */
    private MoodEditDeNoiseType() {
        this.engineId = -1;
        this.isVipType = false;
        this.supportStrength = false;
        this.nameStringRes = -1;
        this.drawableRes = 0;
        this.serverParamName = "";
        this.defaultStrengthValue = -1;
        this.isDefaultType = false;
        this.maxStrengthValue = 100;
    }

    /**
     * Null effects and unmapped sids are dropped. select becomes isDefaultType and name becomes
     * serverParamName, while max strength is fixed at 100. The result may be empty but never null.
     */
    public static MoodEditDeNoiseType[] provideDeNoiseValues() {
        EffectInfo[] effects = EffectUtils.getEffectInfos(EffectType.PreviewDeNoise);
        ArrayList<MoodEditDeNoiseType> types = new ArrayList<>();
        if (effects != null && effects.length > 0) {
            for (EffectInfo effect : effects) {
                if (effect != null) {
                    int[] stringAndDrawableRes = parseNameStringResAndDrawableRes(effect.sid);
                    if (stringAndDrawableRes != null) {
                        MoodEditDeNoiseType type = new MoodEditDeNoiseType(effect.sid, effect.vip, effect.strength, EffectUtils.getDefaultStrength(EffectType.PreviewDeNoise, effect.sid), 100, stringAndDrawableRes[0], stringAndDrawableRes[1], effect.name, effect.select);
                        types.add(type);
                    }
                }
            }
        }
        MoodEditDeNoiseType[] typeArray = new MoodEditDeNoiseType[types.size()];
        types.toArray(typeArray);
        return typeArray;
    }

    /**
     * The loop ends at the first exact match and, until then, keeps the latest default-flagged
     * entry. Without a match it falls back to that default, then the first entry, then the
     * placeholder. Example: [id 3 default, id 2] looked up with 9 yields id 3.
     */
    public static MoodEditDeNoiseType lookForAudioEngineId(int audioEngineId) {
        MoodEditDeNoiseType[] types = provideDeNoiseValues();
        MoodEditDeNoiseType defaultType = null;
        MoodEditDeNoiseType foundType = null;
        if (types != null && types.length > 0) {
            for (MoodEditDeNoiseType type : types) {
                if (type != null) {
                    if (type.engineId == audioEngineId) {
                        foundType = type;
                        break;
                    } else if (type.isDefaultType) {
                        defaultType = type;
                    }
                }
            }
        }
        if (foundType == null) {
            if (defaultType != null) {
                foundType = defaultType;
            } else if (types.length > 0) {
                foundType = types[0];
            } else {
                foundType = new MoodEditDeNoiseType();
            }
        }
        return foundType;
    }

    /**
     * Unlike lookForAudioEngineId, this takes the first default-flagged entry, else the first
     * entry, else the placeholder.
     */
    public static MoodEditDeNoiseType getDefaultOrFirstMoodDeNoiseType() {
        MoodEditDeNoiseType[] types = provideDeNoiseValues();
        if (types.length > 0) {
            for (MoodEditDeNoiseType type : types) {
                if (type.isDefaultType) {
                    return type;
                }
            }
            return types[0];
        } else {
            return new MoodEditDeNoiseType();
        }
    }

    /**
     * Ids 1 to 4 map, with 1 and 4 sharing the high_nr name and every drawable set to NO_STRENGTH;
     * any other id gives null and is skipped.
     */
    private static int[] parseNameStringResAndDrawableRes(int eid) {
        switch (eid) {
            case 1:
                return new int[]{R.string.mood_edit_adjustment_panel_high_nr, NO_STRENGTH};
            case 2:
                return new int[]{R.string.mood_edit_adjustment_panel_low_nr, NO_STRENGTH};
            case 3:
                return new int[]{R.string.mood_edit_adjustment_panel_med_nr, NO_STRENGTH};
            case 4:
                return new int[]{R.string.mood_edit_adjustment_panel_high_nr, NO_STRENGTH};
        }
        return null;
    }

    /**
     * 2, 3 and 4 become "low", "med" and "high"; 1 and any other value give null, so callers must
     * handle null.
     */
    public static String getSubmitDeNoiseType(int deNoiseType) {
        String type;
        switch (deNoiseType) {
            case 2:
                type = "low";
                break;
            case 3:
                type = "med";
                break;
            case 4:
                type = "high";
                break;
            case 1:
            default:
                type = null;
        }
        return type;
    }

    /**
     * Only 1 counts as none, matching the null that getSubmitDeNoiseType returns for 1.
     */
    public static boolean isNoneType(int serverValue) {
        return serverValue == 1;
    }

}
