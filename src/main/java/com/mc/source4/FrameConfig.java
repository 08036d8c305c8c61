package com.mc.source4;

import com.mc.listener.FrameListener;
import com.mc.listener.PlaybackListener;

/**
 * Groups a frame's width and height with a FrameListener, and optionally a PlaybackListener, into
 * an object whose fields are final. The builder takes width, height and the FrameListener in its
 * constructor. colorSpace can be assigned afterwards and is null unless set. FrameConfig copies
 * all four values from the builder once.
 */
public final class FrameConfig {
    public final int width;
    public final int height;
    public final FrameListener pixelFormat;
    public final PlaybackListener colorSpace;

    public FrameConfig(FrameConfigBuilder builder) {
        this.width = FrameConfigBuilder.getWidth(builder);
        this.height = FrameConfigBuilder.getHeight(builder);
        this.pixelFormat = FrameConfigBuilder.getPixelFormat(builder);
        this.colorSpace = FrameConfigBuilder.getColorSpace(builder);
    }

    public static final class FrameConfigBuilder {
        public final int width;
        public final int height;
        public final FrameListener pixelFormat;
        /**
         * Left null unless assigned before the builder is passed to FrameConfig.
         */
        public PlaybackListener colorSpace;

        public FrameConfigBuilder(int width, int height, FrameListener pixelFormat) {
            this.width = width;
            this.height = height;
            this.pixelFormat = pixelFormat;
        }

        public static int getWidth(FrameConfigBuilder builder) {
            return builder.width;
        }

        public static int getHeight(FrameConfigBuilder builder) {
            return builder.height;
        }

        public static FrameListener getPixelFormat(FrameConfigBuilder builder) {
            return builder.pixelFormat;
        }

        public static PlaybackListener getColorSpace(FrameConfigBuilder builder) {
            return builder.colorSpace;
        }
    }
}
