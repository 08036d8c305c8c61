/*
 * Renders each incoming frame's texture into a window surface obtained from an encoder holder,
 * producing the frames of the merged output video. init() builds a fixed Config into an encoder
 * setup, binds an EGL window surface to the encoder's input Surface and creates a pass-through GL
 * filter. prepare(), setSize() and render() then work under the read lock, and release() tears
 * everything down under the write lock. Per-frame state (last input size, crop texture
 * coordinates, frame counter, start time) persists between render() calls and is reused until the
 * input size changes.
 */
package com.mc.videokit.kit.merge;

import android.view.Surface;

import com.mc.egl.EglCore;
import com.mc.egl.EglSurface;
import com.mc.egl.EglWindowSurface;
import com.mc.encoder3.VideoEncoder;
import com.mc.encoder4.EncoderConfig;
import com.mc.encoder.EncoderHolder;
import com.mc.filter.PassthroughFilter;
import com.mc.gl.GlFilter;
import com.mc.transform.FrameBuffer;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.videokit.utils.MCLogger;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Renders incoming frames into the encoder's input surface. activeConfig is non-null only between a
 * successful initialize() and release(); the read/write lock keeps frame work from overlapping
 * setup or teardown.
 */
public final class MergeConsumer extends BaseRenderer {
  private static final String TAG = "MCConsumer";

  /**
   * Immutable copy of a Builder, read field by field through the Builder's static getters.
   */
  public static final class Config {
    public static final class Builder {
      public final File outputFile;
      public final int width;
      public boolean priorSoftwareEncoder;
      public String mimeType;
      public int colorFormat;
      public int bitRate;
      public int bufferSize;
      public final int height;
      public final EglCore eglCore;

      public static EglCore getEglCore(Builder builder) {
        return builder.eglCore;
      }

      /**
       * Ignores the builder and returns 1.0f, so every Config built here has playbackSpeed 1.
       */
      public static float getPlaybackSpeed(Builder builder) {
        return 1.0f;
      }

      public static int getHeight(Builder builder) {
        return builder.height;
      }

      public static int getWidth(Builder builder) {
        return builder.width;
      }

      public static File getOutputFile(Builder builder) {
        return builder.outputFile;
      }

      public static boolean isPriorSoftwareEncoder(Builder builder) {
        return builder.priorSoftwareEncoder;
      }

      public static String getMimeType(Builder builder) {
        return builder.mimeType;
      }

      public static int getColorFormat(Builder builder) {
        return builder.colorFormat;
      }

      public static int getBitRate(Builder builder) {
        return builder.bitRate;
      }

      public static int getBufferSize(Builder builder) {
        return builder.bufferSize;
      }

      public Builder(EglCore eglCore, File outputFile, int width, int height) {
        this.eglCore = eglCore;
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        // Default buffer size is three bytes per pixel, e.g. 1280x720 gives 2,764,800; the field
        // is public and non-final, so callers may overwrite it.
        this.bufferSize = width * height * 3;
      }
    }

    public final float playbackSpeed;
    public final int height;
    public final boolean priorSoftwareEncoder;
    public final int colorFormat;
    public final int bufferSize;
    public final EglCore eglCore;
    public final int width;
    public final String mimeType;
    public final int bitRate;
    public final File outputFile;

    public Config(Builder builder) {
      this.eglCore = Builder.getEglCore(builder);
      this.playbackSpeed = Builder.getPlaybackSpeed(builder);
      this.height = Builder.getHeight(builder);
      this.width = Builder.getWidth(builder);
      this.outputFile = Builder.getOutputFile(builder);
      this.priorSoftwareEncoder = Builder.isPriorSoftwareEncoder(builder);
      this.mimeType = Builder.getMimeType(builder);
      this.colorFormat = Builder.getColorFormat(builder);
      this.bitRate = Builder.getBitRate(builder);
      this.bufferSize = Builder.getBufferSize(builder);
    }
  }

  public final Config config;
  public Config activeConfig;
  public final EncoderHolder encoderHolder;
  public EglWindowSurface eglSurface;
  public final EglCore eglCore;
  public final ReentrantReadWriteLock lock;
  /**
   * Size of the last rendered input frame; both start at 0, so the first frame always triggers the
   * texture-coordinate recompute.
   */
  public int width;
  public int height;

  /**
   * Zero until the first frame rendered at a speed other than 1; then it anchors the scaled
   * presentation clock.
   */
  public long startNanos;
  public final FrameBuffer matrixHelper;
  public FloatBuffer vertexBuffer;
  public FloatBuffer textureBuffer;
  public int frameCount;
  public GlFilter renderer;

  @Override
  public void render(Frame frame) {
    TrackState product = (TrackState) frame;
    // Frames with negative timestamps are dropped; the unlocked null check skips the lock once
    // released, and the check is repeated under the lock because release() may run in between.
    if (product.timestampMs >= 0L && this.activeConfig != null) {
      this.lock.readLock().lock();
      try {
        // Local copy so the output size used below stays the one seen under the lock.
        Config activeConfig = this.activeConfig;
        if (activeConfig != null) {
          int frameWidth = product.width;
          int frameHeight = product.height;
          // recompute the texture coordinates whenever the input frame size changes
          if (this.width != frameWidth || this.height != frameHeight) {
            this.width = frameWidth;
            this.height = frameHeight;
            float[] matrix = matrixHelper.computeCropTexCoords(1, frameWidth, frameHeight, activeConfig.width, activeConfig.height);
            // clear() resets position and limit so put() writes from index 0; position(0)
            // afterwards rewinds it so the filter reads the new coordinates from the start.
            textureBuffer.clear();
            textureBuffer.put(matrix);
            textureBuffer.position(0);
            this.renderer.setDisplaySize(product.width, product.height);
          }
          long timestamp = product.timestampMs;
          int textureId = product.faceId;
          float playbackSpeed = this.activeConfig.playbackSpeed;
          // at higher speeds only every n-th frame is rendered
          if (playbackSpeed == 1.0f || this.frameCount % (int) playbackSpeed == 0) {
            this.renderFrame(textureId, timestamp, playbackSpeed);
            this.frameCount = this.frameCount + (1);
          }
          // Marks the encoder holder as active again after each frame; release() is the only place
          // that sets it back to draining.
          this.encoderHolder.setDraining(false);
        }
      } finally {
        this.lock.readLock().unlock();
      }
    }
  }

  @Override
  public void consumeEmpty() {
    MCLogger.e("MCConsumer", "this impl not support consume empty product.");
  }

  @Override
  public void finish() {
  }

  @Override
  public boolean init() {
    MCLogger.d(TAG, "be called init.");
    boolean created = false;
    // Returns false if already initialized; the null check is repeated under the write lock so two
    // concurrent callers cannot both build the encoder.
    if (this.activeConfig == null) {
      this.lock.writeLock().lock();
      try {
        if (this.activeConfig == null) {
          // activeConfig is set before the surface exists, so a failure below must go through
          // release() to clear it again.
          this.activeConfig = this.config;
          this.vertexBuffer = GlUtils.createBuffer(GlConstants.VERTEX_COORDS);
          this.textureBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_COORDS);

          EncoderHolder encoderHolder = this.encoderHolder;
          Config config = this.config;
          EncoderConfig.EncoderConfigBuilder encoderConfigBuilder = new EncoderConfig.EncoderConfigBuilder(config.outputFile, config.width, config.height);
          encoderConfigBuilder.audioEnabled = config.priorSoftwareEncoder;
          encoderConfigBuilder.mimeType = config.mimeType;
          encoderConfigBuilder.frameRate  = config.colorFormat;
          encoderConfigBuilder.iFrameInterval = config.bitRate;
          encoderConfigBuilder.bitRate = config.bufferSize;
          EncoderConfig encoderConfig = new EncoderConfig(encoderConfigBuilder);
          Surface surface = encoderHolder.prepare(encoderConfig);

          if (surface != null) {
            // The surface must be current before initProgram(), because GL program creation needs
            // a current context on this thread.
            this.eglSurface = new EglWindowSurface(this.eglCore, surface, false);
            this.eglSurface.makeCurrent();
            GlUtils.checkError();
            this.renderer = new PassthroughFilter();
            this.renderer.initProgram();
            created = true;
          } else {
            MCLogger.d(TAG, "initial failed could not create output surface.");
            // The write lock is reentrant for its holding thread, so release() can take it again
            // here; it clears activeConfig and tears down the encoder, and init() returns false.
            this.release();
          }
        }
      } finally {
        this.lock.writeLock().unlock();
      }
    }
    return created;
  }

  @Override
  public void setSize(int width, int height) {
    if (this.activeConfig != null) {
      this.lock.readLock().lock();
      try {
        if (this.activeConfig != null) {
          GlFilter renderer = this.renderer;
          renderer.frameWidth = width;
          renderer.frameHeight = height;
          renderer.onFrameSizeChanged(width, height);
        }
      } finally {
        this.lock.readLock().unlock();
      }
    }
  }

  @Override
  public void prepare() {
    if (this.activeConfig != null) {
      this.lock.readLock().lock();
      try {
        if (this.activeConfig != null) {
          this.eglSurface.makeCurrent();
        }
      } finally {
        this.lock.readLock().unlock();
      }
    }
  }

  /**
   * Does nothing unless initialized; clearing activeConfig first makes concurrent callers that arrive
   * after this see the consumer as released.
   */
  @Override
  public void release() {
    MCLogger.d(TAG, "be called release.");
    if (this.activeConfig != null) {
      this.lock.writeLock().lock();
      try {
        if (this.activeConfig != null) {
          // Fields are nulled before their objects are destroyed so no later reader under the lock
          // sees a released object.
          this.activeConfig = null;
          GlFilter renderer = this.renderer;
          this.renderer = null;

          if ((renderer) != null) {
            renderer.destroy();
          }
          EglWindowSurface eglSurface = this.eglSurface;
          this.eglSurface = null;
          if (eglSurface != null) {
            eglSurface.releaseSurface();
          }

          // The holder is marked draining before the encoder itself is released.
          this.encoderHolder.setDraining(true);
          ((VideoEncoder) this.encoderHolder.encoder).release();

          FloatBuffer vertexBuffer = this.vertexBuffer;
          this.vertexBuffer = null;
          if (vertexBuffer != null) {
            vertexBuffer.clear();
          }
          FloatBuffer textureBuffer = this.textureBuffer;
          this.textureBuffer = null;
          if ((textureBuffer) != null) {
            textureBuffer.clear();
          }
        }
      } finally {
        this.lock.writeLock().unlock();
      }
    }
  }

  /**
   * Caller must hold the read lock with activeConfig non-null, since renderer, buffers and surface are
   * read without checks.
   */
  public final void renderFrame(int textureId, long timeStampNs, float playbackSpeed) {
    // Draws the frame texture through the filter into the current EGL surface using the shared
    // vertex and texture-coordinate buffers.
    this.renderer.processFrame(textureId, this.vertexBuffer, this.textureBuffer);
    EglSurface eglSurface = this.eglSurface;
    long nanos = timeStampNs;
    // At speed 1 the frame's own timestamp is used. Otherwise time comes from the wall clock,
    // compressed by the speed: start 1,000 ns, now 3,000 ns, speed 2 gives 1,000 + 2,000 / 2 =
    // 2,000.
    if (playbackSpeed != 1.0f) {
      long currentTimeNanos = System.nanoTime();

      if (this.startNanos <= 0) {
        this.startNanos = currentTimeNanos;
      }
      nanos = (long) (this.startNanos + (currentTimeNanos - this.startNanos) / playbackSpeed);
    }
    eglSurface.setPresentationTime(nanos);
    // Swapping submits the drawn frame, stamped with the time above, to the encoder's input
    // surface.
    this.eglSurface.swapBuffers();
  }

  /**
   * Only stores collaborators; nothing is allocated on the GL side until init() runs.
   */
  public MergeConsumer(Config config) {
    this.config = config;
    this.eglCore = config.eglCore;
    this.encoderHolder = new EncoderHolder();
    this.lock = new ReentrantReadWriteLock();
    this.matrixHelper = new FrameBuffer();
  }
}
