package com.mc.render6;

import android.os.Handler;
import android.os.Looper;

import com.mc.egl.EglCore;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.render5.Pipeline;
import com.mc.render5.Producer;
import com.mc.track.TrackState;

import java.nio.FloatBuffer;

/**
 * A frame producer living on a render looper: init sets it up there (prepareThread), release
 * tears it down (drawPipeline). renderFrame draws a source texture through a filter into a
 * width x height texture, runs the frame through the bound pipeline and hands it to the listener
 * (the render manager, which draws it on each consumer).
 */
public abstract class GlRenderer implements Producer<TrackState> {

    public int width;
    public int height;
    public Looper renderLooper;
    public EglCore core;
    public Pipeline<TrackState> pipeline;
    public ProducerListener<TrackState> listener;
    public volatile boolean initialized;
    public final TrackState lastFrame = new TrackState();
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;

    public GlRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void prepareThread(Looper looper);

    public abstract void drawPipeline();

    @Override
    public void init(final Looper looper, EglCore core) {
        this.core = core;
        this.renderLooper = looper;
        if (Looper.myLooper() == looper) {
            setUp(looper);
        } else {
            new Handler(looper).post(() -> setUp(looper));
        }
    }

    final void setUp(Looper looper) {
        if (!initialized) {
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            textureBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
            prepareThread(looper);
            initialized = true;
        }
    }

    @Override
    public void release() {
        if (initialized) {
            initialized = false;
            drawPipeline();
            lastFrame.recycle();
        }
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height) {
        setSize(width, height);
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachPipeline(Pipeline<?> pipeline) {
        this.pipeline = (Pipeline<TrackState>) pipeline;
    }

    @Override
    public void attachDispatcher(ProducerListener<TrackState> listener) {
        this.listener = listener;
    }

    /**
     * Starts the bound pipeline before a frame goes through it.
     */
    public void flushPipeline() {
        Pipeline<TrackState> p = pipeline;
        if (p != null && !p.isReady()) {
            p.start();
        }
    }

    /**
     * Runs the last frame through the pipeline again.
     */
    public void dispatchReady() {
        Pipeline<TrackState> p = pipeline;
        if (p != null && p.isReady() && lastFrame.valid) {
            p.process(lastFrame);
        }
    }

    public void renderFrame(GlFilter filter, int textureId, int textureWidth, int textureHeight, long timestampNs,
                            byte[] data, int dataWidth, int dataHeight, int rotation) {
        if (!initialized || filter == null) {
            return;
        }
        filter.setupFramebuffer(width, height);
        filter.setDisplaySize(textureWidth > 0 ? textureWidth : width, textureHeight > 0 ? textureHeight : height);
        filter.setFrameSize(width, height);
        int output = filter.applyFilter(textureId, vertexBuffer, textureBuffer);
        lastFrame.faceId = output;
        lastFrame.width = width;
        lastFrame.height = height;
        lastFrame.timestampMs = timestampNs;
        lastFrame.valid = output != -1;
        Pipeline<TrackState> p = pipeline;
        if (p != null && p.isReady() && lastFrame.valid) {
            p.process(lastFrame);
        }
        ProducerListener<TrackState> l = listener;
        if (l != null && lastFrame.valid) {
            l.onFrameAvailable(lastFrame);
        }
    }
}
