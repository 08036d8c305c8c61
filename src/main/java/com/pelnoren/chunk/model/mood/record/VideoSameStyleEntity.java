/*
 * Holds a filter id and an effect-or-sticker id for a video style as final values. It also has a
 * mutable preassemblingEffect slot, which the constructor leaves null.
 */
package com.pelnoren.chunk.model.mood.record;

import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;

/**
 * <p>
 * "videoSameStyle":{
 * "filterId":24,  //色彩特效id
 * "preassemblingEffectIdOrFaceStickerId":12   //特效/贴纸id
 * }
 * </p>
 */
public class VideoSameStyleEntity {
    /**
     * 滤镜id
     */
    public final int filterId;
    /**
     * 视效或贴纸id
     */
    public final int preassemblingEffectIdOrFaceStickerId;

    /**
     * 视效
     */
    public MoodVideoPreassemblingEffectResourceEntity preassemblingEffect;

    public VideoSameStyleEntity(int filterId, int preassemblingEffectIdOrFaceStickerId) {
        this.filterId = filterId;
        this.preassemblingEffectIdOrFaceStickerId = preassemblingEffectIdOrFaceStickerId;
    }
}
