package com.mc.videokit.kit.record.filter.makeup;

import com.mc.blend.BlendMode;

/**
 * Immutable makeup resource; frames are shown one after another, each for intervalNanoseconds,
 * following loopType.
 */
public final class MCCameraRecorderMakeupResource {

    public final MCCameraRecorderMakeupFrame[] frames;
    public final float intensity;
    public final int loopType;
    public final long intervalNanoseconds;
    public final BlendMode settings;

    /**
     * 美妆资源
     *
     * @param frames 美妆图片
     * @param intensity 强度
     * @param loopType 播放循环方式
     * @param intervalNanoseconds 每张图片的播放时长
     * @param settings 混合配置
     */
    public MCCameraRecorderMakeupResource(MCCameraRecorderMakeupFrame[] frames, float intensity, int loopType, long intervalNanoseconds, BlendMode settings) {
        // The array is stored by reference, not copied.
        this.frames = frames;
        this.intensity = intensity;
        this.loopType = loopType;
        this.intervalNanoseconds = intervalNanoseconds;
        this.settings = settings;
    }

}
