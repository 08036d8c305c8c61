/*
 * Turns the audio engine's live-voice effect list into fixed UI descriptors, each pairing an
 * engine effect with a display string and an icon resource. provideSupportedEffects asks
 * EffectUtils for the LiveVoice effects and skips null entries and any sid that has no resource
 * mapping. It builds a fresh array on every call. lookForEngineId and defaultTone both scan that
 * array, so each lookup queries the engine again, and both return null when nothing matches.
 */
package com.pelnoren.chunk.model.room.audio;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效类型（需要UI展示）
 */
public final class RoomEffectType {

    /**
     * 音效名称（字符串ID）
     */
    public final int nameStringRes;

    /**
     * 音效图标
     */
    public final int drawableRes;

    /**
     * 音效名称（引擎）
     */
    public final String engineName;

    /**
     * 音效ID（引擎）
     */
    public final int engineId;

    /**
     * 是否需要vip
     */
    public final boolean isVipType;

    /**
     * 是否支持调节强度
     */
    public final boolean supportStrength;

    /**
     * 默认强度
     */
    public final int defaultStrengthValue;

    /**
     * 最大强度
     */
    public final int maxStrengthValue;

    /**
     * 默认选中类型
     */
    public final boolean isDefaultType;

    /**
     * Values are stored unchecked; provideSupportedEffects always passes 100 as maxStrengthValue
     * and the engine's select flag as isDefaultType.
     */
    public RoomEffectType(int nameStringRes, int drawableRes, String engineName, int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, boolean isDefaultType) {
        this.nameStringRes = nameStringRes;
        this.drawableRes = drawableRes;
        this.engineName = engineName;
        this.engineId = engineId;
        this.isVipType = isVipType;
        this.supportStrength = supportStrength;
        this.defaultStrengthValue = defaultStrengthValue;
        this.maxStrengthValue = maxStrengthValue;
        this.isDefaultType = isDefaultType;
    }

    /**
     * Returns the first entry with this engineId, or null. For example, engineId 9 gives null
     * because only sids 1 to 7 are mapped, so such an effect never enters the list.
     */
    public static RoomEffectType lookForEngineId(int engineId) {
        RoomEffectType[] types = RoomEffectType.provideSupportedEffects();
        RoomEffectType target = null;
        for (RoomEffectType type : types) {
            if (null != type && type.engineId == engineId) {
                target = type;
                break;
            }
        }

        return target;
    }

    /**
     * 获取默认的效果类型
     */
    public static RoomEffectType defaultTone() {
        RoomEffectType[] types = provideSupportedEffects();
        RoomEffectType effectType = null;
        // An empty array leaves the result null; when several entries carry isDefaultType, the
        // first in engine order wins.
        if (null != types && types.length > 0) {
            for (RoomEffectType type : types) {
                if (type.isDefaultType) {
                    effectType = type;
                    break;
                }
            }
        }
        return effectType;
    }

    public static RoomEffectType[] provideSupportedEffects() {
        List<RoomEffectType> types = new ArrayList<RoomEffectType>();
        // Only LiveVoice effects are read here; a null or empty engine result yields an empty
        // array, not null.
        EffectInfo[] effectInfos = EffectUtils.getEffectInfos(com.pelnoren.audioengine.model.EffectType.LiveVoice);
        if (effectInfos != null && effectInfos.length > 0) {
            for (EffectInfo effectInfo : effectInfos) {
                if (effectInfo != null) {
                    // The sid picks the string and icon; an unmapped sid returns null and that
                    // effect is dropped, so the engine can list effects this UI never shows.
                    int[] arr = parseNameStringResAndDrawableRes(effectInfo.sid);
                    if (arr != null) {
                        // Default strength is asked of the engine per sid, while the maximum is
                        // fixed at 100.
                        types.add(new RoomEffectType(arr[0], arr[1], effectInfo.name, effectInfo.sid, effectInfo.vip, effectInfo.strength, EffectUtils.getDefaultStrength(com.pelnoren.audioengine.model.EffectType.LiveVoice, effectInfo.sid), 100, effectInfo.select));
                    }
                }
            }
        }

        RoomEffectType[] effectTypes = new RoomEffectType[types.size()];
        types.toArray(effectTypes);

        return effectTypes;
    }

    private static int[] parseNameStringResAndDrawableRes(int sid) {

        int[] arr = null;

        // Maps sids 1 to 7 to a pair where index 0 is the name string and index 1 the drawable,
        // the order provideSupportedEffects unpacks; any other sid yields null.
        switch (sid) {
            case 1:
                //原创
                arr = new int[]{R.string.room_tune_effect_type_originalSound, R.drawable.public_library_icn_effects_original};
                break;
            case 2:
                //电音
                arr = new int[]{R.string.room_tune_effect_type_electronicSound, R.drawable.public_library_icn_effects_electronic};
                break;
            case 3:
                //颤音
                arr = new int[]{R.string.room_tune_effect_type_vibrato, R.drawable.public_library_icn_effects_vibrato};
                break;
            case 4:
                //合唱
                arr = new int[]{R.string.room_tune_effect_type_harmony, R.drawable.public_library_icn_effects_harmony};
                break;
            case 5:
                //萝莉
                arr = new int[]{R.string.room_tune_effect_type_baby, R.drawable.public_library_icn_effects_baby};
                break;
            case 6:
                //大叔
                arr = new int[]{R.string.room_tune_effect_type_uncle, R.drawable.public_library_icn_effects_uncle};
                break;
            case 7:
                //立体声
                arr = new int[]{R.string.room_tune_effect_type_stereo, R.drawable.public_library_icn_effects_stereo};
                break;
        }

        return arr;
    }

    /**
     * Matches the sid that parseNameStringResAndDrawableRes maps to the harmony resources, so
     * callers can compare an engineId against it.
     */
    public static int chorusEngineId() {
        // 合唱
        return 4;
    }
}
