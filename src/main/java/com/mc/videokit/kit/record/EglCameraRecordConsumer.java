/*
 * Records camera texture frames into a video encoder. init builds the encoder from defaultConfig,
 * wraps its input surface in an EGL window surface on sharedContext, compiles a passthrough filter
 * and installs a handler on the looper. render draws each frame with a pause-adjusted timestamp,
 * then sends message 1 so ConsumerHandler drains encoder output on the looper. init and release
 * hold the write lock while activeConfig is set or cleared; render, setSize and the drain hold the
 * read lock and recheck activeConfig. Through startCallback, cast to RecordStarter, the consumer
 * reaches the recorder to pause the face pipeline, set its record clock start and post progress.
 */
package com.mc.videokit.kit.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.mc.encoder3.VideoEncoder;
import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.encoder.EncoderHolder;
import com.mc.encoder4.EncoderConfig;
import com.mc.facefilter.FaceFilterGroup;
import com.mc.filter.PassthroughFilter;
import com.mc.track.TrackState;
import com.mc.transform.FrameBuffer;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.handler.HandlerWrapper;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.timeline.RecordClock;
import com.mc.timing.TimeListener;
import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EglCameraRecordConsumer extends BaseRenderer {
    public final EglCore sharedContext;
    public final ConsumerConfig defaultConfig;
    public final Looper looper;
    public final HandlerWrapper frameSync;
    public final FrameBuffer geometry;
    public final EncoderHolder renderer;
    /**
     * init and release hold the write lock while they create or tear down the surface, filter and
     * encoder. Drawing and draining hold the read lock, so they never run against half-released
     * state.
     */
    public final ReentrantReadWriteLock stateLock;

    /**
     * Non-null means initialized: init sets it to defaultConfig and release sets it back to null.
     * Each method checks it without the lock, then again after locking.
     */
    public ConsumerConfig activeConfig;
    public EglWindowSurface eglEnv;
    public GlFilter filter;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    /**
     * Running total of paused time, kept as a negative shift that is added to every frame
     * timestamp.
     */
    public long timeOffset;
    /**
     * Timestamp of the first frame seen while paused. -1 means not in a pause, and any value of
     * zero or less is treated the same way.
     */
    public long pauseTime;

    /**
     * Size of the last drawn frame. release zeroes it, so the next recording's first frame
     * recomputes the texture coordinates.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Wall-clock time of init, from which delayMillis is measured.
     */
    public long startTimeMillis;
    public boolean started;
    public boolean paused;
    /**
     * Nano-time origin for the sped-up timeline; drawFrame sets it on the first frame drawn at a
     * speed other than 1.
     */
    public long startNanos;
    /**
     * Counts drawn frames for the speed-based skipping in processFrame.
     */
    public int frameCount;

    /**
     * Only plain objects are allocated here; GL, EGL and encoder resources are created in init.
     */
    public EglCameraRecordConsumer(Looper looper, ConsumerConfig config) {
        sharedContext = config.sharedContext;

        renderer = new EncoderHolder();
        stateLock = new ReentrantReadWriteLock();

        this.looper = looper;
        defaultConfig = config;
        frameSync = new HandlerWrapper();
        geometry = new FrameBuffer();
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean init() {
        MCLogger.d("MCEglCameraRecordConsumer", "be called init.");
        // The second check under the write lock means only one caller builds resources. Any later
        // call, or a call after success, returns false.
        if (activeConfig == null) {
            stateLock.writeLock().lock();
            try {
                if (activeConfig == null) {
                    // The start delay counts from this moment, and started stays false until
                    // render passes the delay.
                    startTimeMillis = System.currentTimeMillis();
                    started = false;

                    activeConfig = defaultConfig;

                    vertexBuffer = GlUtils.createFloatBuffer(GlConstants.FULL_RECT_VERTICES);
                    EncoderConfig.EncoderConfigBuilder builder = new EncoderConfig.EncoderConfigBuilder(
                            defaultConfig.outputFile, defaultConfig.width, defaultConfig.height);
                    builder.audioEnabled = defaultConfig.useAudio;
                    builder.mimeType = defaultConfig.label;
                    builder.frameRate = defaultConfig.bitRate;
                    builder.iFrameInterval = defaultConfig.frameRate;
                    builder.bitRate = defaultConfig.frameSize;
                    builder.looper = looper;
                    // The encoder reports elapsed recording time in microseconds; this callback
                    // turns it into throttled progress messages.
                    builder.callback = new TimeListener() {
                        @Override
                        public void onTime(long timeUs) {
                            // Once release clears activeConfig, or another config becomes active,
                            // encoder time reports are ignored.
                            if (activeConfig == defaultConfig) {
                                StartListener c = defaultConfig.startCallback;
                                if (c != null) {
                                    RecordStarter starter = (RecordStarter) c;
                                    // For example, timeUs 2,500,000 gives 2500 ms; with
                                    // lastReportedTime 2000 and an interval of 400, 500 > 400, so
                                    // progress is posted and 2500 is stored.
                                    long timeMs = timeUs / 1000L;
                                    MCCameraRecorder recorder = starter.recorder;
                                    MCCameraRecorderRecordParams current = recorder.recordParams;
                                    MCCameraRecorderRecordParams params = starter.params;
                                    // Report progress only for the recording that is still active, throttled by the interval.
                                    if (current == params && params.callback != null
                                            && timeMs - starter.lastReportedTime > params.progressCallbackInterval) {
                                        starter.lastReportedTime = timeMs;
                                        // A pooled two-slot array carries the user callback and
                                        // elapsed milliseconds to the dispatcher under code 9.
                                        Object[] args = recorder.messagePool.obtain(2);
                                        args[0] = starter.params.callback;
                                        args[1] = timeMs;
                                        starter.recorder.callbackDispatcher.post(9, args);
                                    }
                                }
                            }
                        }
                    };
                    // Yields the encoder's input surface, or null if the encoder could not be
                    // prepared.
                    Surface surface = renderer.prepare(new EncoderConfig(builder));

                    if (surface != null) {
                        // The window surface is made current so the filter program below is
                        // compiled in this context.
                        eglEnv = new EglWindowSurface(sharedContext, surface, false);
                        eglEnv.makeCurrent();

                        GlUtils.checkGlError();

                        filter = new PassthroughFilter();
                        filter.initProgram();
                        ConsumerHandler handler = new ConsumerHandler(looper, this);
                        // Any handler from an earlier session is released before the new one is
                        // installed.
                        frameSync.releaseHandler(true);
                        frameSync.handler = handler;

                        // Pause state starts clear for each new recording.
                        timeOffset = 0;
                        paused = false;
                        pauseTime = -1;
                        return true;
                    } else {
                        MCLogger.d("MCEglCameraRecordConsumer", "initial failed could not create output surface.");
                        // activeConfig is already set here, so release runs in full under the
                        // reentrant write lock, undoes the partial setup and clears activeConfig;
                        // init then returns false.
                        release();
                    }
                }
            } finally {
                stateLock.writeLock().unlock();
            }
        }
        return false;
    }

    @Override
    public void release() {
        MCLogger.d("MCEglCameraRecordConsumer", "be called release.");
        if (activeConfig != null) {
            stateLock.writeLock().lock();
            try {
                if (activeConfig != null) {
                    // The field is cleared first and the surface is made current, so the filter
                    // and surface are destroyed with their context current.
                    EglWindowSurface surface = eglEnv;
                    eglEnv = null;

                    if (surface != null) {
                        surface.makeCurrent();
                    }

                    ConsumerConfig config = activeConfig;
                    activeConfig = null;

                    frameSync.releaseHandler(true);
                    timeOffset = 0;
                    paused = false;
                    pauseTime = -1;

                    GlFilter filter = this.filter;
                    this.filter = null;
                    if (filter != null) {
                        filter.destroy();
                    }

                    if (surface != null) {
                        surface.release();
                    }

                    // Uses drain(true), unlike the per-frame drain(false), before the encoder
                    // itself is released.
                    renderer.drain(true);
                    ((VideoEncoder) renderer.encoder).release();

                    FloatBuffer buf = vertexBuffer;
                    vertexBuffer = null;
                    if (buf != null) {
                        buf.clear();
                    }

                    buf = texCoordBuffer;
                    texCoordBuffer = null;
                    videoWidth = 0;
                    videoHeight = 0;
                    if (buf != null) {
                        buf.clear();
                    }

                    // The record clock start goes back to -1 so the face pipeline no longer keeps
                    // this recording's start time.
                    StartListener sc = config.startCallback;
                    if (sc != null) {
                        FaceFilterGroup pipeline = ((RecordStarter) sc).recorder.pipeline;
                        if (pipeline != null) {
                            RecordClock clock = pipeline.recordClock;
                            if (clock != null) {
                                clock.startTimestamp = -1L;
                            }
                        }
                    }
                }
            } finally {
                stateLock.writeLock().unlock();
            }
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public void render(Frame frame) {
        TrackState textureFrame = (TrackState) frame;
        // Frames with negative timestamps are dropped, and the unlocked check skips locking when
        // nothing is initialized.
        if (textureFrame.timestampMs >= 0 && activeConfig != null) {
            stateLock.readLock().lock();
            try {
                final ConsumerConfig config = activeConfig;
                if (config != null) {
                    if (paused) {
                        // Only the first paused frame records pauseTime and freezes the pipeline
                        // and its animation clock; every paused frame is dropped without drawing.
                        if (pauseTime <= 0) {
                            pauseTime = textureFrame.timestampMs;
                            StartListener c = config.startCallback;
                            if (c != null) {
                                FaceFilterGroup pipeline = ((RecordStarter) c).recorder.pipeline;
                                if (pipeline != null) {
                                    pipeline.paused = true;
                                    RecordClock clock = pipeline.getAnimationClock();
                                    if (clock != null) {
                                        clock.paused = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (pauseTime > 0) {
                            // Shift following timestamps back by the time spent paused.
                            timeOffset -= (textureFrame.timestampMs - pauseTime);
                            pauseTime = -1;
                            StartListener c = config.startCallback;
                            if (c != null) {
                                FaceFilterGroup pipeline = ((RecordStarter) c).recorder.pipeline;
                                if (pipeline != null) {
                                    pipeline.paused = false;
                                    RecordClock clock = pipeline.getAnimationClock();
                                    if (clock != null) {
                                        clock.paused = false;
                                    }
                                }
                            }
                        }

                        // This also runs on the first frame after init, because the stored size
                        // starts at zero.
                        if (videoWidth != textureFrame.width || videoHeight != textureFrame.height) {
                            videoWidth = textureFrame.width;
                            videoHeight = textureFrame.height;
                            updateBuffers();
                        }

                        // With delayMillis 0 or less, recording starts on the first frame.
                        // Otherwise frames are dropped until that many milliseconds have passed
                        // since init; with 3000, frames in the first three seconds are skipped.
                        if (!started) {
                            if (config.delayMillis <= 0) {
                                MCLogger.d("MCEglCameraRecordConsumer", "no delay start, start now.");
                                started = true;
                                StartListener c = config.startCallback;
                                if (c != null) {
                                    ((RecordStarter) c).start(textureFrame.timestampMs);
                                }
                                processFrame(textureFrame);
                                // Message 1 asks the looper's handler to drain encoder output
                                // after each frame.
                                frameSync.sendEmpty(1);
                            } else if (System.currentTimeMillis() - startTimeMillis >= config.delayMillis) {
                                MCLogger.d("MCEglCameraRecordConsumer", "delay start reached, start now.");
                                started = true;
                                StartListener c = config.startCallback;
                                if (c != null) {
                                    ((RecordStarter) c).start(textureFrame.timestampMs);
                                }
                                processFrame(textureFrame);
                                frameSync.sendEmpty(1);
                            }
                        } else {
                            processFrame(textureFrame);
                            frameSync.sendEmpty(1);
                        }
                    }
                }
            } finally {
                stateLock.readLock().unlock();
            }
        }
    }

    @Override
    public void consumeEmpty() {
        // Only logs; no frame is produced.
        MCLogger.e("MCEglCameraRecordConsumer", "this impl not support consume empty product.");
    }

    @Override
    public void setSize(int width, int height) {
        // The width and height arguments are ignored; coordinates are recomputed from the stored
        // frame size and the configured output size.
        if (activeConfig != null) {
            stateLock.readLock().lock();
            try {
                if (activeConfig != null) {
                    updateBuffers();
                }
            } finally {
                stateLock.readLock().unlock();
            }
        }
    }

    public final void processFrame(TrackState frame) {
        // Speed 1 draws every frame; otherwise a frame is drawn only when frameCount is divisible
        // by the truncated speed. ConsumerConfig always sets speed to 1.
        final float speed = activeConfig.speed;
        // At higher speeds only every n-th frame is rendered.
        if (speed == 1 || frameCount % (int) speed == 0) {
            drawFrame(frame.faceId, frame.timestampMs, speed);
            frameCount++;
        }
    }

    public final void drawFrame(int textureId, long timestamp, float speed) {
        // Draws the texture into the encoder surface and swaps to hand the frame to the encoder
        // with its presentation time.
        eglEnv.makeCurrent();
        filter.processFrame(textureId, vertexBuffer, texCoordBuffer);
        long ts = timestamp + timeOffset;
        if (speed != 1) {
            long nowTimeNs = System.nanoTime();
            if (startNanos <= 0) {
                startNanos = nowTimeNs;
            }

            // Elapsed real time is divided by speed; at speed 2, one second (1,000,000,000 ns)
            // after startNanos gives startNanos + 500,000,000.
            ts = (long) (startNanos + (nowTimeNs - startNanos) / speed);
        }
        eglEnv.setPresentationTime(ts);
        eglEnv.swapBuffers();
    }

    public final void updateBuffers() {
        // Crop texture coordinates map the incoming frame size onto the configured output size.
        geometry.computeCropTexCoords(1, videoWidth, videoHeight, defaultConfig.width, defaultConfig.height);
        if (texCoordBuffer == null) {
            texCoordBuffer = GlUtils.createFloatBuffer(geometry.texCoords);
        } else {
            texCoordBuffer.clear();
            // After the first allocation the buffer is reused and rewound to position 0, so the
            // filter reads from the start.
            texCoordBuffer.put(geometry.texCoords).position(0);
        }
        filter.setDisplaySize(videoWidth, videoHeight);
        filter.setFrameSize(defaultConfig.width, defaultConfig.height);
    }

    /**
     * Declares no methods; the consumer casts startCallback to RecordStarter to use it.
     */
    public interface StartListener {
    }

    /**
     * Immutable copy of a Builder's values, taken once at construction.
     */
    public static final class ConsumerConfig {
        public final int height;
        public final int width;
        public final File outputFile;
        public final boolean useAudio;
        public final EglCameraRecordConsumer.StartListener startCallback;
        public final String label;
        public final int bitRate;
        public final int frameRate;
        public final int frameSize;
        public final EglCore sharedContext;
        public final float speed;
        public final long delayMillis;

        public ConsumerConfig(EglCameraRecordConsumer.ConsumerConfig.Builder builder) {
            this.height = EglCameraRecordConsumer.ConsumerConfig.Builder.getHeight(builder);
            this.width = EglCameraRecordConsumer.ConsumerConfig.Builder.getWidth(builder);
            this.outputFile = EglCameraRecordConsumer.ConsumerConfig.Builder.getOutputFile(builder);
            this.useAudio = EglCameraRecordConsumer.ConsumerConfig.Builder.getUseAudio(builder);
            this.startCallback = EglCameraRecordConsumer.ConsumerConfig.Builder.getStartCallback(builder);
            this.label = EglCameraRecordConsumer.ConsumerConfig.Builder.getLabel(builder);
            this.bitRate = EglCameraRecordConsumer.ConsumerConfig.Builder.getBitRate(builder);
            this.frameRate = EglCameraRecordConsumer.ConsumerConfig.Builder.getFrameRate(builder);
            this.frameSize = EglCameraRecordConsumer.ConsumerConfig.Builder.getFrameSize(builder);
            this.sharedContext = EglCameraRecordConsumer.ConsumerConfig.Builder.getSharedContext(builder);
            // Speed is fixed at 1 whatever the builder holds.
            EglCameraRecordConsumer.ConsumerConfig.Builder.getSpeed(builder);
            this.speed = 1F;
            this.delayMillis = EglCameraRecordConsumer.ConsumerConfig.Builder.getDelayMillis(builder);
        }

        /**
         * Required values are final and set in the constructor; optional fields are public and
         * default to false, null or 0.
         */
        public static final class Builder {
            public final EglCore sharedContext;
            public final File outputFile;
            public final int width;
            public final int height;
            public boolean useAudio;
            public EglCameraRecordConsumer.StartListener startCallback;
            public String label;
            public int bitRate;
            /**
             * The default of 0 starts recording on the first frame.
             */
            public long delayMillis;
            public int frameRate;
            public int frameSize;

            public Builder(EglCore sharedEglContext, File outputFile, int width, int height) {
                this.sharedContext = sharedEglContext;
                this.outputFile = outputFile;
                this.width = width;
                this.height = height;
                // For example, 1280 × 720 × 3 gives 2,764,800.
                this.frameSize = width * height * 3;
            }

            /**
             * Static accessors read by the ConsumerConfig constructor.
             */
            public static final int getFrameRate(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.frameRate;
            }

            public static final int getFrameSize(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.frameSize;
            }

            public static final EglCore getSharedContext(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.sharedContext;
            }

            /**
             * Always returns 1, ignoring the builder.
             */
            public static final float getSpeed(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return 1.0F;
            }

            public static final long getDelayMillis(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.delayMillis;
            }

            public static final int getHeight(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.height;
            }

            public static final int getWidth(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.width;
            }

            public static final File getOutputFile(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.outputFile;
            }

            public static final boolean getUseAudio(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.useAudio;
            }

            public static final EglCameraRecordConsumer.StartListener getStartCallback(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.startCallback;
            }

            public static final String getLabel(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.label;
            }

            public static final int getBitRate(EglCameraRecordConsumer.ConsumerConfig.Builder $this) {
                return $this.bitRate;
            }
        }
    }

    /**
     * Runs on the consumer's looper and holds the consumer weakly, so pending messages do not keep
     * it alive; messages that arrive after it is collected are dropped.
     */
    public static final class ConsumerHandler extends Handler {
        public final WeakReference<EglCameraRecordConsumer> consumerRef;

        public ConsumerHandler(Looper looper, EglCameraRecordConsumer consumer) {
            super(looper);
            consumerRef = new WeakReference<>(consumer);
        }

        @Override
        public void handleMessage(Message msg) {
            EglCameraRecordConsumer consumer = consumerRef.get();
            if (consumer == null) {
                return;
            }

            // Only message 1 is handled. It drains pending encoder output without ending it, and
            // is skipped once release has cleared activeConfig.
            if (msg.what == 1) {
                if (consumer.activeConfig != null) {
                    consumer.stateLock.readLock().lock();
                    try {
                        if (consumer.activeConfig != null) {
                            consumer.renderer.drain(false);
                        }
                    } finally {
                        consumer.stateLock.readLock().unlock();
                    }
                }
            }
        }
    }
}
