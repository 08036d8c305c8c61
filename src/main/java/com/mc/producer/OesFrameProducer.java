/*
 * Renders frames from an OES SurfaceTexture through an external-texture filter on a dedicated
 * looper thread. prepareThread creates the SurfaceTexture, attaches it to a newly created OES
 * texture, builds the filter, installs any queued source and starts the handler; drawPipeline
 * tears all of it down in reverse. Sources change only through pendingSource: setPendingSource
 * stores it under lock and posts message 0, and the handler calls switchSource on the looper
 * thread, which releases the old source and configures the new one with this producer's texture
 * and callback. Each frame from the producer's own texture is latched, given its transform matrix
 * and rendered with its timestamp.
 */
package com.mc.producer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.filter.ExternalTextureFilter;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;
import com.mc.handler.HandlerWrapper;
import com.mc.render6.GlRenderer;
import com.mc.render8.FrameSource;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Renders frames arriving on an OES {@link SurfaceTexture} through an
 * {@link ExternalTextureFilter}. The texture is fed by the active
 * {@link FrameSource}; {@link #setPendingSource} queues a replacement that is
 * switched in on the producer thread.
 */
public final class OesFrameProducer extends GlRenderer {

    public SurfaceTexture surfaceTexture;
    public FrameSource activeSource;
    /**
     * Source waiting to become active; after teardown it may hold the former active source so it
     * is reinstalled on the next prepareThread.
     */
    public FrameSource pendingSource;
    public ExternalTextureFilter externalFilter;
    /**
     * Guards activeSource and pendingSource across the caller thread and the looper thread.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Message 0 switches in the pending source; message 1 calls dispatchReady.
     */
    public final HandlerWrapper messageQueue = new HandlerWrapper();
    public final FrameSource.FrameCallback frameCallback;
    public int textureId = -1;
    public final float[] transformMatrix = new float[16];
    public boolean running;
    /**
     * False while a frame is being rendered, true otherwise.
     */
    public boolean frameReady;
    public Looper looper;
    /**
     * When true, switching away from an active source also calls dispatchReady.
     */
    public final boolean flushOnSwitch;

    public OesFrameProducer(int width, int height, boolean flushOnSwitch) {
        super(width, height);
        this.flushOnSwitch = flushOnSwitch;
        frameCallback = new RendererFrameCallback() {
            @Override
            public void onFrameAvailable(SurfaceTexture st, int textureWidth, int textureHeight, byte[] data, int dataWidth, int dataHeight, int rotation) {
                // Frames from any other SurfaceTexture are still latched with updateTexImage so
                // that texture is not left holding an unconsumed frame.
                if (st == surfaceTexture) {
                    // Cleared for the whole render and restored in finally, so it returns to true
                    // even if rendering throws.
                    setFrameReady(OesFrameProducer.this, false);
                    try {
                        flushPipeline();
                        st.updateTexImage();
                        // The transform matrix belongs to the image just latched, so it must be
                        // read after updateTexImage.
                        surfaceTexture.getTransformMatrix(transformMatrix);
                        externalFilter.setTransformMatrix(transformMatrix);
                        renderFrame(externalFilter, textureId, textureWidth, textureHeight,
                                surfaceTexture.getTimestamp(), data, dataWidth, dataHeight, rotation);
                    } catch (Exception e) {
                        MCLogger.e("MCEglTextureFrameProducer",
                                "some error happend while process OES Frame:", e);
                    } finally {
                        setFrameReady(OesFrameProducer.this, true);
                    }
                } else {
                    st.updateTexImage();
                }
            }
        };
    }

    @Override
    public void prepareThread(Looper looper) {
        this.looper = looper;
        // The texture is detached and reattached to an OES texture this producer creates, so it
        // samples from a name the producer owns and deletes in drawPipeline; this must run where
        // the GL context is current.
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        textureId = GlUtils.createOesTexture();
        surfaceTexture.attachToGLContext(textureId);

        externalFilter = new ExternalTextureFilter();
        externalFilter.initProgram();
        // Installs a source queued before the thread started, or the one kept by an earlier
        // drawPipeline.
        switchSource(looper, surfaceTexture, frameCallback);
        ProducerHandler handler = new ProducerHandler(looper, this);
        messageQueue.releaseHandler(true);
        messageQueue.handler = handler;
        // Enables the handler's message cases.
        running = true;
        frameReady = true;
    }

    @Override
    public void drawPipeline() {
        // Cleared first so messages still delivered do not switch sources or dispatch during
        // teardown.
        running = false;
        messageQueue.releaseHandler(true);

        lock.lock();
        try {
            FrameSource pending = pendingSource;
            FrameSource active = activeSource;
            activeSource = null;
            // With a pending source, the active one is just released; without one, the released
            // active source is kept as pending so a later prepareThread reinstalls it.
            if (null != pending) {
                if (null != active) {
                    active.release();
                }
            } else {
                if (null != active) {
                    active.release();
                    pendingSource = active;
                }
            }
        } finally {
            lock.unlock();
        }

        final SurfaceTexture texture = surfaceTexture;
        surfaceTexture = null;
        if (null != texture) {
            try {
                // A failed detach is logged and the texture is still released.
                texture.detachFromGLContext();
            } catch (Exception e) {
                MCLogger.e("MCEglTextureFrameProducer",
                        "detach from gl context exception:" + OesFrameProducer.this, e);
            }
            texture.release();
        }

        looper = null;

        final GlFilter core = externalFilter;
        externalFilter = null;
        if (null != core) {
            core.destroy();
        }

        int id = textureId;
        textureId = -1;
        if (-1 != id) {
            GlUtils.deleteTexture(id);
        }
    }

    /**
     * Does nothing when no source is pending. Before the new source is configured, the old one is
     * released and a final updateTexImage latches any frame it left queued.
     */
    public final void switchSource(Looper looper, SurfaceTexture texture, FrameSource.FrameCallback callback) {
        lock.lock();
        try {
            FrameSource pending = pendingSource;
            if (null != pending) {
                pendingSource = null;
                FrameSource active = activeSource;
                if (null != active) {
                    active.release();
                    try {
                        texture.updateTexImage();
                    } catch (Exception e) {
                        MCLogger.e("MCEglTextureFrameProducer",
                                "update text image error while enqueue source : ", e);
                    }
                    if (flushOnSwitch) {
                        dispatchReady();
                    }
                }
                activeSource = pending;
                pending.configure(this, looper, texture, callback);
            }
        } finally {
            lock.unlock();
        }
    }

    public static boolean setFrameReady(OesFrameProducer producer, boolean ready) {
        producer.frameReady = ready;
        return ready;
    }

    /**
     * Returns whether the given source is the pending one, or the active one
     * when no source is pending.
     */
    public boolean setListener(FrameSource source) {
        // Reads the fields without taking the lock.
        FrameSource pending = pendingSource;
        return (pending == source) || (null == pending && source == activeSource);
    }

    /**
     * Queues a new frame source and posts a message that switches it in
     * on the producer thread.
     */
    public void setPendingSource(FrameSource source) {
        lock.lock();
        try {
            pendingSource = source;
            // At most one switch message is queued; because switchSource reads the field when
            // handled, calls with A then B before it runs install only B, and A is never
            // configured.
            if (!messageQueue.hasMessage(0)) {
                messageQueue.sendEmpty(0);
            }
        } finally {
            lock.unlock();
        }

    }

    public static final class ProducerHandler extends Handler {
        public final WeakReference<OesFrameProducer> ownerRef;

        public ProducerHandler(Looper looper, OesFrameProducer owner) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The producer is held weakly, so messages arriving after it is collected are ignored.
            final OesFrameProducer producer = ownerRef.get();
            if (null != producer) {
                switch (msg.what) {
                    case 0: {
                        if (producer.running) {
                            producer.switchSource(producer.looper, producer.surfaceTexture,
                                    producer.frameCallback);
                        }
                        break;
                    }
                    case 1: {
                        if (producer.running) {
                            producer.dispatchReady();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A frame callback that can name its producer.
     */
    public interface RendererCallbacks {
        OesFrameProducer getOwner();
    }

    /**
     * Inner class bound to a producer instance; getOwner returns that enclosing producer.
     */
    public abstract class RendererFrameCallback implements FrameSource.FrameCallback, RendererCallbacks {
        @Override
        public OesFrameProducer getOwner() {
            return OesFrameProducer.this;
        }
    }
}
