/*
 * Immutable setup values for a surface pipeline, filled in through a builder: sticker frame
 * sources, the interval between callbacks in milliseconds, and the callback itself. The builder
 * takes the callback up front, sets the interval to 500 by default and starts with no stickers.
 * build passes the builder to the private constructor, which copies the three values into final
 * fields.
 */
package com.mc.videokit.kit.pipeline.param;

import android.content.res.Resources;

import com.mc.frame.FrameSource;
import com.mc.frame.ResourceSource;
import com.mc.videokit.kit.pipeline.callback.MCSurfacePipelineCallback;

import java.util.ArrayList;
import java.util.List;

public final class MCSurfacePipelineInitialParams {

    public final List<FrameSource> stickers;

    public final long callbackIntervalMilliseconds;

    public final MCSurfacePipelineCallback callback;

    private MCSurfacePipelineInitialParams(Builder builder) {
        // The list is handed over, not copied, so stickers appended to the builder after build
        // also show up in instances already built from it.
        this.stickers = builder.stickers;
        this.callbackIntervalMilliseconds = builder.callbackIntervalMilliseconds;
        this.callback = builder.callback;
    }

    public static class Builder {

        private final List<FrameSource> stickers;

        private long callbackIntervalMilliseconds;

        private final MCSurfacePipelineCallback callback;

        public Builder(MCSurfacePipelineCallback callback) {
            this.callback = callback;
            stickers = new ArrayList<>();
            callbackIntervalMilliseconds = 500;
        }

        public Builder callbackIntervalMilliseconds(long callbackIntervalMilliseconds) {
            this.callbackIntervalMilliseconds = callbackIntervalMilliseconds;
            return this;
        }

        /**
         * Each call wraps one drawable resource in a ResourceSource and appends it, so stickers
         * keep their call order. displayType is stored in the params' translateY field and scale
         * in its width field.
         */
        public Builder appendSticker(Resources res, int loopType, int fps, int resId, int displayType, int scale) {
            ResourceSource.ResourceParams params = new ResourceSource.ResourceParams(res, loopType, fps, resId);
            params.translateY = displayType;
            params.width = scale;
            stickers.add(new ResourceSource(params));
            return this;
        }

        public MCSurfacePipelineInitialParams build() {
            return new MCSurfacePipelineInitialParams(this);
        }
    }
}
