/*
 * Builds UI descriptors for the engine's LiveEffect reverbs, mapping sids 2 to 10 to a name string
 * and a selected-state icon; unmapped sids are dropped. Unlike the voice-effect lookup,
 * lookWithDefault never returns null. It falls back to defaultReverberation, which takes the
 * engine-flagged default, otherwise the first supported entry, and throws
 * ReverberationNoneException only when the list is empty. Every lookup rebuilds the list from the
 * engine.
 */
package com.pelnoren.chunk.model.room.audio;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 混响效果类型
 */
public final class RoomReverberationType {

    /**
     * 效果名称（字符串ID）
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
     * 是否默认
     */
    public final boolean isDefaultType;

    /**
     * 构造函数
     *
     * @param nameStringRes        效果名称字符串资源ID
     * @param engineName           引擎中该效果类型的名称
     * @param engineId             引擎中该效果类型的id
     * @param isVipType            是否需要vip权限
     * @param defaultStrengthValue 默认强度
     */
    public RoomReverberationType(int nameStringRes, int drawableRes, String engineName, int engineId, boolean isVipType, boolean supportStrength, int defaultStrengthValue, int maxStrengthValue, boolean isDefaultType) {
        // Values are kept as given; provideSupportedReverberations passes the engine's vip,
        // strength and select flags and a fixed maximum of 100.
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
     * 查找混响效果，如果没有找到，返回默认值
     *
     * @param engineId 引擎混响ID
     * @return 混响效果
     */
    public static RoomReverberationType lookWithDefault(int engineId) {

        // look gives null for an unknown id. For example, sid 1 has no mapping, so it never
        // appears and the default reverb is returned instead.
        RoomReverberationType target = look(engineId);

        return target == null ? defaultReverberation() : target;
    }

    /**
     * @return if no matched, then return null
     */
    protected static RoomReverberationType look(int engineId) {

        RoomReverberationType[] reverberationTypes = provideSupportedReverberations();

        RoomReverberationType target = null;

        // The first match wins; null entries are skipped.
        for (RoomReverberationType type : reverberationTypes) {
            if (null != type && type.engineId == engineId) {
                target = type;
                break;
            }
        }

        return target;
    }

    /**
     * 默认的混响效果
     */
    public static RoomReverberationType defaultReverberation() {


        RoomReverberationType[] types = provideSupportedReverberations();
        RoomReverberationType target = null;
        // The first entry the engine flags as default wins.
        for (RoomReverberationType type : types) {
            if (type.isDefaultType) {
                target = type;
                break;
            }
        }
        // With no flagged entry the first supported reverb is used; only an empty list throws, so
        // lookWithDefault can throw as well.
        if (null == target) {
            if (null == types || types.length < 1) {
                throw new ReverberationNoneException();
            } else {
                target = types[0];
            }
        }
        return target;
    }

    public static RoomReverberationType[] provideSupportedReverberations() {
        List<RoomReverberationType> types = new ArrayList<RoomReverberationType>();
        // Reads LiveEffect entries, where RoomEffectType reads LiveVoice; a null or empty result
        // gives an empty array.
        EffectInfo[] effectInfos = EffectUtils.getEffectInfos(com.pelnoren.audioengine.model.EffectType.LiveEffect);
        if (effectInfos != null && effectInfos.length > 0) {
            for (EffectInfo effectInfo : effectInfos) {
                if (effectInfo != null) {
                    // Effects whose sid has no resource mapping are left out.
                    int[] arr = parseNameStringResAndDrawableRes(effectInfo.sid);
                    if (arr != null) {
                        // The default strength comes from the engine for this sid under
                        // LiveEffect; the maximum is fixed at 100.
                        types.add(new RoomReverberationType(arr[0], arr[1], effectInfo.name, effectInfo.sid, effectInfo.vip, effectInfo.strength, EffectUtils.getDefaultStrength(com.pelnoren.audioengine.model.EffectType.LiveEffect, effectInfo.sid), 100, effectInfo.select));
                    }
                }
            }
        }
        RoomReverberationType[] effectTypes = new RoomReverberationType[types.size()];
        types.toArray(effectTypes);

        return effectTypes;
    }

    private static int[] parseNameStringResAndDrawableRes(int sid){
        int[] arr = null;

        // Index 0 is the name string and index 1 the selected-state icon; sid 1 and sids above 10
        // yield null and are filtered out by the caller.
        switch (sid) {
            case 2:
                //个性（歌手）
                arr = new int[]{R.string.effect_type_vocalist, R.drawable.public_library_icn_singer_selected};
                break;
            case 3:
                //饱受（配音）
                arr = new int[]{R.string.effect_type_professional, R.drawable.public_library_icn_professional_selected};
                break;
            case 4:
                //达人（顶级）
                arr = new int[]{R.string.effect_type_advanced, R.drawable.public_library_icn_top_selected};
                break;
            case 5:
                //明星（主持）
                arr = new int[]{R.string.effect_type_emcee, R.drawable.public_library_icn_host_selected};
                break;
            case 6:
                //原创（自定义）
                arr = new int[]{R.string.effect_type_custom, R.drawable.public_library_icn_custom_selected};
                break;
            case 7:
                //洗澡间
                arr = new int[]{R.string.room_tune_effect_type_bathroom, R.drawable.public_library_icn_bath_selected};
                break;
            case 8:
                //教堂
                arr = new int[]{R.string.room_tune_effect_type_church, R.drawable.public_library_icn_church_selected};
                break;
            case 9:
                arr = new int[]{R.string.room_tune_effect_type_hall, R.drawable.public_library_icn_hall_selected};
                break;
            case 10:
                //流行
                arr = new int[]{R.string.effect_type_popular, R.drawable.public_library_icn_popular_selected};
                break;
        }
        return arr;
    }

    /**
     * 没有混响效果的异常
     */
    public final static class ReverberationNoneException extends IllegalStateException {

    }

}
