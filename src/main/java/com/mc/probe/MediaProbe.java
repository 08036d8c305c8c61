package com.mc.probe;

import com.mc.extractor.ExtractorWrapper;
import com.mc.source2.SourceHolder;

import java.io.File;

/**
 * 媒体文件探测器。用于判断媒体文件是否有音视频轨道。
 */
public final class MediaProbe {

    /**
     * Opens the file, counts its tracks and releases the extractor; returns true only if at least
     * one track exists.
     */
    public static boolean hasStreams(final String path) {
        ExtractorWrapper wrapper = new ExtractorWrapper();
        SourceHolder.Builder builder = new SourceHolder.Builder(new File(path));
        boolean result;
        try {
            wrapper.initialize(new SourceHolder(builder));
            result = wrapper.getTrackCount() > 0;
        } finally {
            // Released before returning so the file handle is not held, also when an exception
            // is thrown earlier.
            wrapper.state.release();
        }
        return result;
    }
}
