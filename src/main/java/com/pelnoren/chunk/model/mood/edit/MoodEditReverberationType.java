/*
 * Describes the reverb effects the audio engine offers for preview, pairing engine metadata with a
 * name string and an icon. provideRecordValues reads the PreviewEffect list from EffectUtils and
 * keeps only the ids that parseNameStringResAndDrawableRes maps. The lookups, the display-text
 * helper and defaultReverberation each search a freshly built copy of that list, so every call
 * returns new objects. An entry is matched either by engine id or by serverParamName, the name the
 * engine reports for the effect.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.content.res.Resources;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public final class MoodEditReverberationType {


    /**
     * Marks a type with no strength; the placeholder uses it as its default strength.
     */
    public static final int NO_STRENGTH = -1;

    public final int engineId;
    public final boolean isVipType;
    public final boolean supportStrength;
    public final int defaultStrengthValue;
    public final int nameStringRes;
    /**
     * Each reverb keeps a single icon, unlike the selected and unselected pair kept for equalizer
     * presets.
     */
    public final int drawableRes;
    public final String serverParamName;
    public final boolean isDefaultType;
    public final int maxStrengthValue;

    private MoodEditReverberationType(int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, int nameStringRes, int drawableRes, String serverParamName, boolean isDefaultType) {
        this.engineId = engineId;
        this.isVipType = isVipType;
        this.supportStrength = supportStrength;
        this.nameStringRes = nameStringRes;
        this.drawableRes = drawableRes;
        this.serverParamName = serverParamName;
        this.defaultStrengthValue = defaultStrengthValue;
        this.isDefaultType = isDefaultType;
        this.maxStrengthValue = maxStrengthValue;

    }

    /**
     * Placeholder used when the engine yields no mapped reverb: id -1, no name or icon, an empty
     * server name and no strength.
     */
    private MoodEditReverberationType() {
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
     * Drops null entries and unmapped ids, asks EffectUtils for each default strength and fixes
     * the maximum at 100. Returns an empty array rather than null.
     */
    public static MoodEditReverberationType[] provideRecordValues() {
        EffectInfo[] effectInfos = EffectUtils.getEffectInfos(EffectType.PreviewEffect);

        List<MoodEditReverberationType> container = new ArrayList<>();
        if (effectInfos != null && effectInfos.length > 0) {
            for (EffectInfo each : effectInfos) {

                if (each == null) {
                    continue;
                }

                int[] ret = parseNameStringResAndDrawableRes(each.sid);

                if (ret == null) {
                    continue;
                }

                container.add(new MoodEditReverberationType(each.sid, each.vip, each.strength, EffectUtils.getDefaultStrength(EffectType.PreviewEffect, each.sid), 100, ret[0], ret[1], each.name, each.select));

            }
        }

        MoodEditReverberationType[] reverberationTypes = new MoodEditReverberationType[container.size()];

        container.toArray(reverberationTypes);

        return reverberationTypes;
    }

    /**
     * Order of choice: an exact engineId match; otherwise a default-flagged entry, the last one if
     * there are several; otherwise the first entry; otherwise the placeholder. The result is
     * therefore never null.
     */
    public static MoodEditReverberationType lookForAudioEngineId(int engineId) {

        MoodEditReverberationType[] reverberationTypes = provideRecordValues();

        MoodEditReverberationType ret = null;

        MoodEditReverberationType def = null;

        if (reverberationTypes != null && reverberationTypes.length > 0) {
            for (MoodEditReverberationType each : reverberationTypes) {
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
                if (reverberationTypes.length > 0) {
                    ret = reverberationTypes[0];
                } else {
                    ret = new MoodEditReverberationType();
                }
            }
        }

        return ret;
    }

    /**
     * Uses an exact, case-sensitive match on serverParamName, and a null serverName never matches.
     * When nothing matches, the caller's def is returned unchanged, and it may be null.
     */
    public static MoodEditReverberationType lookForServerName(String serverName, MoodEditReverberationType def) {

        MoodEditReverberationType[] reverberationTypes = provideRecordValues();

        MoodEditReverberationType ret = def;

        if (reverberationTypes != null && reverberationTypes.length > 0) {
            for (MoodEditReverberationType each : reverberationTypes) {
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
     * Returns serverName itself when res is null, when serverName is null or empty, or when no
     * reverb has that server name. One fixed literal name is mapped straight to a resource before
     * the list is searched, so it resolves even if the engine does not report it.
     */
    public static String findReverberationText(Resources res, String serverName) {
        String reverberationText = serverName;

        if (res != null && serverName != null && serverName.length() > 0) {
            if ("空灵".equals(serverName)) {
                return res.getString(R.string.effect_type_lyrical);
            }

            MoodEditReverberationType[] reverberationTypes = provideRecordValues();

            String defReverberationText = null;
            for (MoodEditReverberationType each : reverberationTypes) {
                if (each.serverParamName.equals(serverName)) {
                    defReverberationText = res.getString(each.nameStringRes);
                    break;
                }
            }
            if (defReverberationText != null) {
                reverberationText = defReverberationText;
            }

        }

        return reverberationText;
    }

    /**
     * Unlike lookForAudioEngineId, the first default-flagged entry wins here. With no default
     * entry it falls back to the first entry, and with an empty list to the placeholder.
     */
    public static MoodEditReverberationType defaultReverberation() {

        MoodEditReverberationType defaultType = null;

        MoodEditReverberationType[] types = provideRecordValues();
        if (types.length > 0) {
            for (MoodEditReverberationType each : types) {
                if (each.isDefaultType) {
                    defaultType = each;
                    break;
                }
            }

            if (defaultType == null) {
                defaultType = types[0];
            }

        } else {
            defaultType = new MoodEditReverberationType();
        }
        return defaultType;
    }

    /**
     * Returns {name string, icon} for id 1 and ids 4 to 10. Ids 2, 3 and any other value get null
     * and are left out of the list.
     */
    private static int[] parseNameStringResAndDrawableRes(int engineId) {
        int[] ret = null;
        switch (engineId) {
            case 4:
                ret = new int[]{R.string.effect_type_popular, R.drawable.public_library_icn_popular_selected};
                break;
            case 5:
                ret = new int[]{R.string.effect_type_quickly, R.drawable.public_library_icn_rap_selected};
                break;
            case 6:
                ret = new int[]{R.string.effect_type_sence, R.drawable.public_library_icn_livel_selected};
                break;
            case 7:
                ret = new int[]{R.string.effect_type_customize, R.drawable.public_library_icn_custom_selected};
                break;
            case 8:
                ret = new int[]{R.string.effect_type_bathroom, R.drawable.public_library_icn_bath_selected};
                break;
            case 9:
                ret = new int[]{R.string.effect_type_church, R.drawable.public_library_icn_church_selected};
                break;
            case 10:
                ret = new int[]{R.string.effect_type_hall, R.drawable.public_library_icn_hall_selected};
                break;
            case 1:
                ret = new int[]{R.string.effect_type_original, R.drawable.public_library_icn_vocal_selected};
                break;

        }
        return ret;
    }

    /**
     * Id 4 maps to the popular name resource; if the engine lacks that id, the usual fallback
     * chain of lookForAudioEngineId applies.
     */
    public static MoodEditReverberationType getMoodEditReverberationTypePopular() {
        return lookForAudioEngineId(4);
    }

}
