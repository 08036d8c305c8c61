package com.mc.videokit.kit.merge.element;

/**
 * One image of an image sequence with the time it is shown.
 */
public final class MCMediaMergerSourceImage {
    public final String path;

    /**
     * Display time in nanoseconds, unlike the millisecond values in the merge params.
     */
    public final long durationNanoseconds;

    /**
     * Instantiates a new media merger source image.
     *
     * @param path image path
     * @param durationNanoseconds duration-nanoseconds
     */
    public MCMediaMergerSourceImage(String path, long durationNanoseconds) {
        this.path = path;
        this.durationNanoseconds = durationNanoseconds;
    }
}
