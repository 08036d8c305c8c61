/*
 * Immutable render settings read from a mutable Builder: a camera listener, a flip flag, a frame
 * rate and an output size. The Builder starts with flip true, fps 60 and no size, and the
 * RenderConfig constructor substitutes 720×720 when size is still null.
 */
package com.mc.config;

import com.mc.b0.CameraListener;

public final class RenderConfig {
  public final CameraListener source;
  public final boolean flip;
  public final int fps;
  public final Size size;

  public RenderConfig(Builder builder) {
    this.source = Builder.getSource(builder);
    this.flip = Builder.isFlip(builder);
    this.fps = Builder.getFps(builder);
    Size size = Builder.getSize(builder);
    this.size = size == null ? new Size(720, 720) : size;
  }

  public static class Builder {
    public final CameraListener source;
    public boolean flip;
    public Size size;
    public int fps;

    public Builder(CameraListener source) {
      this.flip = true;
      this.source = source;
      this.fps = 60;
    }

    /**
     * Copies every field of an existing config so an altered copy can be built; the flip default
     * set first is overwritten by the copied value.
     */
    public Builder(RenderConfig copy) {
      this.flip = true;
      this.source = copy.source;
      this.flip = copy.flip;
      this.size = copy.size;
      this.fps = copy.fps;
    }

    public static CameraListener getSource(Builder builder) {
      return builder.source;
    }

    public static boolean isFlip(Builder builder) {
      return builder.flip;
    }

    public static int getFps(Builder builder) {
      return builder.fps;
    }

    public static Size getSize(Builder builder) {
      return builder.size;
    }
  }
}
