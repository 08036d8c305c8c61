/*
 * Holds the immutable settings for starting an image render: the callback that receives the setup
 * result and the expected output width and height. Values are collected in the Builder, which
 * requires the callback up front. expectedSize is optional, and without it both dimensions stay 0.
 */
package com.mc.videokit.kit.render.image.param;

import com.mc.videokit.kit.render.image.callback.MCImageRenderCallback;

public class MCImageRenderInitialParams {
    public final MCImageRenderCallback callback;
    public final int expectedWidth;
    public final int expectedHeight;

    private MCImageRenderInitialParams(Builder builder) {
        this.callback = builder.callback;
        this.expectedWidth = builder.expectedWidth;
        this.expectedHeight = builder.expectedHeight;
    }

    public static class Builder {
        private final MCImageRenderCallback callback;
        private int expectedWidth;
        private int expectedHeight;

        public Builder(MCImageRenderCallback callback) {
            this.callback = callback;
        }

        public MCImageRenderInitialParams build() {
            return new MCImageRenderInitialParams(this);
        }

        public Builder expectedSize(int width, int height) {
            expectedWidth = width;
            expectedHeight = height;
            return this;
        }
    }
}
