/*
 * Builds the list of recording reverberation effects the app can offer from the audio engine's
 * RecordEffect entries. values() queries EffectUtils once, keeps each entry whose sid maps to a
 * known string and icon resource, and caches the resulting array for every later call.
 * defaultReverberation and lookForAudioEngineId both search that cache. Each type takes its engine
 * id and its VIP, strength and default flags from the engine entry, its default strength from
 * EffectUtils, and a fixed maximum strength of 100.
 */
package com.pelnoren.chunk.model.mood.record;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public final class MoodRecordReverberationType {

    /**
     * 混响在引擎里面的ID（即 engineId）
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReverberationType {}

    /**
     * 在引擎里面的ID
     */
    public final int engineId;
    /**
     * 名字的res
     */
    public final int nameStringRes;
    /**
     * res
     */
    public final int drawableRes;
    /**
     * 是否是VIP的类型
     */
    public final boolean isVipType;
    /**
     * 是否支持调节强度
     */
    public final boolean supportStrength;
    /**
     * 是否是默认类型
     */
    public final boolean isDefaultType;
    /**
     * 默认强度值
     */
    public final int defaultStrengthValue;
    /**
     * 最大强度值
     */
    public final int maxStrengthValue;

    /**
     * 混响类型
     *
     * @param engineId             引擎的id
     * @param nameStringRes        名字对应的res
     * @param drawableRes          res
     * @param isVipType            是否是VIP的类型
     * @param supportStrength      是否支持调节强度
     * @param isDefaultType        是否是默认类型
     * @param defaultStrengthValue 默认强度值
     * @param maxStrengthValue     最大强度值
     */
    private MoodRecordReverberationType(int engineId, int nameStringRes, int drawableRes, boolean isVipType, boolean supportStrength, boolean isDefaultType, int defaultStrengthValue, int maxStrengthValue) {
        this.engineId = engineId;
        this.nameStringRes = nameStringRes;
        this.drawableRes = drawableRes;
        this.isVipType = isVipType;
        this.supportStrength = supportStrength;
        this.isDefaultType = isDefaultType;
        this.defaultStrengthValue = defaultStrengthValue;
        this.maxStrengthValue = maxStrengthValue;
    }

    /**
     * Filled by the first values() call and non-null from then on. It holds an empty array when
     * the engine reports no usable effects.
     */
    private static MoodRecordReverberationType[] mMoodRecordReverberationTypes;

    /**
     * Builds the list lazily, checking outside and then inside the class lock so that only one
     * thread builds it. Entries that are null, or whose sid has no resource mapping, are skipped,
     * so the array can be shorter than the engine's list. For example, engine sids 1, 5 and 9
     * produce two types, for 5 and 9. The same cached array is returned to every caller, so a
     * change one caller makes to it is seen by all later callers, and engine changes after the
     * first call are not picked up.
     */
    public static MoodRecordReverberationType[] values() {
        if (mMoodRecordReverberationTypes == null) {
            synchronized (MoodRecordReverberationType.class) {
                if (mMoodRecordReverberationTypes == null) {
                    ArrayList<MoodRecordReverberationType> list = new ArrayList<>();
                    EffectInfo[] effectInfos = EffectUtils.getEffectInfos(EffectType.RecordEffect);
                    if (effectInfos != null && effectInfos.length > 0) {
                        for (EffectInfo info : effectInfos) {
                            if (info == null) {
                                continue;
                            }
                            int[] resIds = findNameStringResAndDrawableRes(info.sid);
                            if (resIds != null) {
                                // resIds[0] is the name string and resIds[1] the drawable,
                                // matching the order findNameStringResAndDrawableRes returns them.
                                // The engine's select flag becomes isDefaultType, and the maximum
                                // strength is always 100.
                                list.add(new MoodRecordReverberationType(info.sid, resIds[0], resIds[1], info.vip, info.strength, info.select, EffectUtils.getDefaultStrength(EffectType.RecordEffect, info.sid), 100));
                            }
                        }
                    }
                    mMoodRecordReverberationTypes = new MoodRecordReverberationType[list.size()];
                    list.toArray(mMoodRecordReverberationTypes);
                }
            }
        }
        return mMoodRecordReverberationTypes;
    }

    /**
     * Returns the first cached type flagged as default, in engine order. Returns null when no type
     * is flagged or the list is empty.
     */
    public static MoodRecordReverberationType defaultReverberation() {
        MoodRecordReverberationType[] types = values();
        for (MoodRecordReverberationType type : types) {
            if (type == null) {
                continue;
            }
            if (type.isDefaultType) {
                return type;
            }
        }
        return null;
    }

    /**
     * Linear search by engine sid. Returns null when no cached type has that id, which includes
     * sids dropped in values() because they had no resources.
     */
    public static MoodRecordReverberationType lookForAudioEngineId(int engineId) {
        MoodRecordReverberationType[] types = values();
        for (MoodRecordReverberationType type : types) {
            if (type == null) {
                continue;
            }
            if (type.engineId == engineId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Maps sids 2 through 10 to a {name string, drawable} pair. For example, 9 yields the hall
     * string and the hall icon. Any other sid returns null, which makes values() leave that effect
     * out.
     */
    private static int[] findNameStringResAndDrawableRes(int effectTypeSid) {
        if (effectTypeSid == 2) {
            return new int[]{R.string.effect_type_vocalist, R.drawable.public_library_icn_singer_selected};
        } else if (effectTypeSid == 3) {
            return new int[]{R.string.effect_type_professional, R.drawable.public_library_icn_professional_selected};
        } else if (effectTypeSid == 4) {
            return new int[]{R.string.effect_type_advanced, R.drawable.public_library_icn_top_selected};
        } else if (effectTypeSid == 5) {
            return new int[]{R.string.effect_type_original, R.drawable.public_library_icn_vocal_selected};
        } else if (effectTypeSid == 6) {
            return new int[]{R.string.effect_type_custom, R.drawable.public_library_icn_custom_selected};
        } else if (effectTypeSid == 7) {
            return new int[]{R.string.effect_type_bathroom, R.drawable.public_library_icn_bath_selected};
        } else if (effectTypeSid == 8) {
            return new int[]{R.string.effect_type_church, R.drawable.public_library_icn_church_selected};
        } else if (effectTypeSid == 9) {
            return new int[]{R.string.effect_type_hall, R.drawable.public_library_icn_hall_selected};
        } else if (effectTypeSid == 10) {
            return new int[]{R.string.effect_type_popular, R.drawable.public_library_icn_popular_selected};
        } else {
            return null;
        }
    }

}
