/*
 * Describes the voice-changing effects the audio engine offers for preview, pairing engine
 * metadata with a name string and an icon. provideToneValues builds the list from the PreviewVoice
 * effects in EffectUtils, keeping only the ids that parseNameStringResAndDrawableRes maps. Every
 * other lookup method searches a freshly built copy of that list, so each call returns new
 * objects. A tone can be found by engine id, by the engine-reported serverParamName, or as the
 * default entry.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.content.res.Resources;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public final class MoodEditToneType {

    /**
     * Engine id of the unprocessed voice; getMoodEditToneTypeOriginal looks up this id.
     */
    public static final int ORIGINAL_TYPE = 1;
    public static final int NO_STRENGTH = -1;

    public final int engineId;
    public final boolean isVipType;
    public final boolean supportStrength;
    public final int defaultStrengthValue;
    public final int nameStringRes;
    public final int drawableRes;
    public final String serverParamName;
    public final boolean isDefaultType;
    public final int maxStrengthValue;

    private MoodEditToneType(int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, int nameStringRes, int drawableRes, String serverParamName, boolean isDefaultType) {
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
     * Placeholder returned when no voice effect is mapped: id -1, no name or icon, an empty server
     * name, no strength and a maximum of 100.
     */
    private MoodEditToneType() {
        engineId = -1;
        isVipType = false;
        supportStrength = false;

        nameStringRes = -1;
        drawableRes = 0;
        serverParamName = "";

        defaultStrengthValue = NO_STRENGTH;
        isDefaultType = false;

        maxStrengthValue = 100;
    }

    /**
     * Skips null entries and unmapped ids. The default strength comes from EffectUtils for each
     * id, and the maximum is fixed at 100. Returns an empty array, never null, when no entry
     * qualifies.
     */
    public static MoodEditToneType[] provideToneValues() {
        EffectInfo[] effectInfos = EffectUtils.getEffectInfos(EffectType.PreviewVoice);

        List<MoodEditToneType> container = new ArrayList<>();
        if (effectInfos != null && effectInfos.length > 0) {
            for (EffectInfo each : effectInfos) {

                if (each == null) {
                    continue;
                }

                int[] ret = parseNameStringResAndDrawableRes(each.sid);

                if (ret == null) {
                   continue;
                }

                container.add(new MoodEditToneType(each.sid, each.vip ,each.strength, EffectUtils.getDefaultStrength(EffectType.PreviewVoice, each.sid),100, ret[0], ret[1], each.name, each.select));

            }
        }

        MoodEditToneType[] toneTypes = new MoodEditToneType[container.size()];

        container.toArray(toneTypes);

        return toneTypes;
    }

    /**
     * Falls back in order from an exact id match to a default-flagged entry (the last one if there
     * are several), then to the first entry, then to the placeholder, so it never returns null.
     * Asking for id 4, which is unmapped, yields the default or the first tone.
     */
    public static MoodEditToneType lookForAudioEngineId(int engineId) {

        MoodEditToneType[] toneTypes = provideToneValues();

        MoodEditToneType ret = null;

        MoodEditToneType def = null;

        if (toneTypes != null && toneTypes.length > 0) {
            for (MoodEditToneType each : toneTypes) {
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
                if (toneTypes.length > 0) {
                    ret = toneTypes[0];
                } else {
                    ret = new MoodEditToneType();
                }
            }
        }

        return ret;
    }

    /**
     * Uses a case-sensitive match on serverParamName. When no tone matches, it returns the given
     * def, which may be null.
     */
    public static MoodEditToneType lookForServerName(String serverName, MoodEditToneType def) {

        MoodEditToneType[] toneTypes = provideToneValues();

        MoodEditToneType ret = def;

        if (toneTypes != null && toneTypes.length > 0) {
            for (MoodEditToneType each : toneTypes) {
                if (each == null) {
                    continue;
                }
                if (each.serverParamName.equals(serverName)) {
                    ret = each;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Returns serverName as given when res is null, when the name is null or empty, or when no
     * tone has that name. One fixed literal name resolves to its own resource before the list is
     * searched.
     */
    public static String findToneText(Resources res, String serverName) {
        String toneText = serverName;

        if (res != null && serverName != null && serverName.length() > 0) {
            if ("外国人".equals(serverName)) {
                return res.getString(R.string.effect_type_foreigner);
            }

            MoodEditToneType[] toneTypes = provideToneValues();

            String defToneText = null;
            for (MoodEditToneType each : toneTypes) {
                if (each.serverParamName.equals(serverName)) {
                    defToneText = res.getString(each.nameStringRes);
                    break;
                }
            }
            if (defToneText != null) {
                toneText = defToneText;
            }

        }

        return toneText;
    }

    /**
     * Takes the first default-flagged tone, otherwise the first tone, otherwise the placeholder.
     * Unlike lookForAudioEngineId, the first default entry wins here, not the last.
     */
    public static MoodEditToneType defaultTone() {

        MoodEditToneType defaultType = null;

        MoodEditToneType[] types = provideToneValues();
        if (types != null&&types.length > 0) {
            for (MoodEditToneType each : types) {
                if (each.isDefaultType) {
                    defaultType = each;
                    break;
                }
            }

            if (defaultType == null) {
                defaultType = types[0];
            }

        } else {
            defaultType = new MoodEditToneType();
        }
        return defaultType;
    }

    /**
     * Returns {name string, icon} for ids 1, 2, 3, 6, 7, 8 and 9. Ids 4, 5 and any other value
     * give null, which drops that tone.
     */
    private static int[] parseNameStringResAndDrawableRes(int engineId) {
        int[] ret = null;
        switch (engineId) {
            case 2:
                ret = new int[]{R.string.room_tune_effect_type_baby, R.drawable.public_library_icn_effects_baby};
                break;
            case 3:
                ret = new int[]{R.string.room_tune_effect_type_uncle, R.drawable.public_library_icn_effects_uncle};
                break;
            case 9:
                ret = new int[]{R.string.room_tune_effect_type_stereo, R.drawable.public_library_icn_effects_stereo};
                break;
            case 7:
                ret = new int[]{R.string.effect_type_vibrato, R.drawable.public_library_icn_effects_vibrato};
                break;
            case 8:
                ret = new int[]{R.string.effect_type_harmony, R.drawable.public_library_icn_effects_harmony};
                break;
            case 6:
                ret = new int[]{R.string.effect_type_electronic, R.drawable.public_library_icn_effects_electronic};
                break;
            case 1:
                ret = new int[]{R.string.effect_type_original, R.drawable.public_library_icn_effects_original};
                break;
        }
        return ret;
    }

    /**
     * This need not be the original tone: if the engine does not report id 1, the fallback chain
     * of lookForAudioEngineId applies.
     */
    public static MoodEditToneType getMoodEditToneTypeOriginal() {
        return lookForAudioEngineId(ORIGINAL_TYPE);
    }

    /**
     * Id 8, which parseNameStringResAndDrawableRes maps to the harmony name and icon.
     */
    public static int chorusEngineId(){
        return 8;
    }

}
