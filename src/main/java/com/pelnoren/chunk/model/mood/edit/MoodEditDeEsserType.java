/*
 * Turns the audio engine's de-esser effect list into MoodEditDeEsserType values and picks one by
 * engine id, by default flag or by position. provideDeEsserValues queries EffectUtils on every
 * call, so each lookup builds fresh instances. With equals not overridden, instances from separate
 * calls never compare equal. When no effect maps, a placeholder with engine id -1 is returned
 * instead of null. Static helpers convert server values for submission and for the close check.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class MoodEditDeEsserType {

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

    private MoodEditDeEsserType(int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, int nameStringRes, int drawableRes, String serverParamName, boolean isDefaultType) {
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
    private MoodEditDeEsserType() {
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
     * Skips null effects and sids without a mapping. The engine's select flag becomes
     * isDefaultType and its name becomes serverParamName, while max strength is fixed at 100.
     * Returns an empty array rather than null.
     */
    public static MoodEditDeEsserType[] provideDeEsserValues() {
        EffectInfo[] effects = EffectUtils.getEffectInfos(EffectType.PreviewDeEsser);
        ArrayList<MoodEditDeEsserType> types = new ArrayList<>();
        if (effects != null && effects.length > 0) {
            for (EffectInfo effect : effects) {
                if (effect != null) {
                    int[] stringAndDrawableRes = parseNameStringResAndDrawableRes(effect.sid);
                    if (stringAndDrawableRes != null) {
                        MoodEditDeEsserType type = new MoodEditDeEsserType(effect.sid, effect.vip, effect.strength, EffectUtils.getDefaultStrength(EffectType.PreviewDeEsser, effect.sid), 100, stringAndDrawableRes[0], stringAndDrawableRes[1], effect.name, effect.select);
                        types.add(type);
                    }
                }
            }
        }
        MoodEditDeEsserType[] typeArray = new MoodEditDeEsserType[types.size()];
        types.toArray(typeArray);
        return typeArray;
    }

    /**
     * Stops at the first exact id match, remembering the latest default-flagged entry seen before
     * it. With no match it falls back to that default, then the first entry, then the placeholder.
     * Example: types [id 2 default, id 1] and id 5 give id 2. With two default entries and no
     * match this returns the later one, while getDefaultOrFirstMoodDeEsserType returns the
     * earlier.
     */
    public static MoodEditDeEsserType lookForAudioEngineId(int audioEngineId) {
        MoodEditDeEsserType[] types = provideDeEsserValues();
        MoodEditDeEsserType defaultType = null;
        MoodEditDeEsserType foundType = null;
        if (types != null && types.length > 0) {
            for (MoodEditDeEsserType type : types) {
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
                foundType = new MoodEditDeEsserType();
            }
        }
        return foundType;
    }

    /**
     * First default-flagged entry, else the first entry, else the placeholder.
     */
    public static MoodEditDeEsserType getDefaultOrFirstMoodDeEsserType() {
        MoodEditDeEsserType[] types = provideDeEsserValues();
        if (types.length > 0) {
            for (MoodEditDeEsserType type : types) {
                if (type.isDefaultType) {
                    return type;
                }
            }
            return types[0];
        } else {
            return new MoodEditDeEsserType();
        }
    }

    /**
     * Engine id 1 is the one named with public_off below.
     */
    public static MoodEditDeEsserType findCloseType() {
        return lookForAudioEngineId(1);
    }

    /**
     * Only ids 1 and 2 map, both with NO_STRENGTH as the drawable resource; any other id returns
     * null, which drops that effect.
     */
    private static int[] parseNameStringResAndDrawableRes(int eid) {
        switch (eid) {
            case 1:
                return new int[]{R.string.public_off, NO_STRENGTH};
            case 2:
                return new int[]{R.string.public_on, NO_STRENGTH};
        }
        return null;
    }

    /**
     * Server value 2 becomes 1; every other value, 1 included, becomes 0.
     */
    public static int getSubmitDeEsserType(int serverValue) {
        int type;
        switch (serverValue) {
            case 2:
                type = 1;
                break;
            default:
                type = 0;
        }
        return type;
    }

    public static boolean isCloseType(int serverValue) {
        return serverValue == 1;
    }

}
