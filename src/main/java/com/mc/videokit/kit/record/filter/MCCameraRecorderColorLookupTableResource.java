/*
 * Immutable bundle of lookup-table frames with loop type, per-frame interval in nanoseconds and
 * intensity, handed to VideoFilterConsole.switchFilter.
 */
package com.mc.videokit.kit.record.filter;

public final class MCCameraRecorderColorLookupTableResource {

    /**
     * The array reference is stored as given, so later writes to the caller's array show through
     * this final field.
     */
    public final MCCameraRecorderColorLookupTableFrame[] frames;
    public final int loopType;
    public final long intervalNanoseconds;
    public final float intensity;

    /**
     * 切换滤镜
     *
     * @param frames 滤镜图片
     * @param loopType 播放循环方式
     * @param intervalNanoseconds 每张图片的播放时长
     * @param intensity 滤镜强度
     */
    public MCCameraRecorderColorLookupTableResource(MCCameraRecorderColorLookupTableFrame[] frames, int loopType, long intervalNanoseconds, float intensity) {
        this.frames = frames;
        this.loopType = loopType;
        this.intervalNanoseconds = intervalNanoseconds;
        this.intensity = intensity;
    }

}
