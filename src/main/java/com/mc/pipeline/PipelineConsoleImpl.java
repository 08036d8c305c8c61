/*
 * Gives outside control over an MCSurfacePipeline that is held only weakly, so every method first
 * reads the pipeline into a local and returns quietly, or with null from createInputSurface, once
 * it has been collected. Each change is guarded by initialParams, checked once without the lock
 * and again after taking pipeline.lock, so the work happens only while the pipeline is initialised
 * and the lock is held. The three operations are: binding an output surface as a consumer, binding
 * the input SurfaceTexture as a producer, and swapping the producer for a still bitmap that writes
 * ending frames.
 */
package com.mc.pipeline;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.mc.producer2.BitmapProducer;
import com.mc.producer2.SurfaceProducer;
import com.mc.pipeline2.RenderPipelineBase;
import com.mc.render5.RenderThread;
import com.mc.videokit.kit.pipeline.EndingFrameListener;
import com.mc.videokit.kit.pipeline.MCSurfacePipeline;
import com.mc.videokit.kit.pipeline.SurfaceConsumer;
import com.mc.videokit.kit.pipeline.ThrottledFrameListener;
import com.mc.videokit.kit.pipeline.console.MCSurfacePipelineConsole;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;

public final class PipelineConsoleImpl implements MCSurfacePipelineConsole {

    /**
     * A weak reference does not keep the pipeline reachable, so a caller can hold this console
     * after the pipeline is gone.
     */
    public final WeakReference<MCSurfacePipeline> pipelineRef;

    public PipelineConsoleImpl(MCSurfacePipeline pipeline) {
        pipelineRef = new WeakReference<>(pipeline);
    }

    @Override
    public void bindOutputSurface(Surface surface, int width, int height) {
        MCSurfacePipeline pipeline = pipelineRef.get();
        if (null != pipeline) {
            if (pipeline.debugEnabled) {
                MCLogger.d("MCSurfacePipeline", "be called bind output surface.");
            }
            // Unlocked pre-check; the same test is repeated under the lock so the rebinding only
            // runs if the pipeline is still initialised once the lock is held.
            if (null != pipeline.initialParams) {
                pipeline.lock.lock();
                try {
                    if (null != pipeline.initialParams) {
                        SurfaceConsumer consumer = pipeline.consumer;
                        if (null != consumer) {
                            // Only one consumer is kept in pipeline.consumer, so the previous one
                            // loses its listener and is unbound from the render thread before
                            // being replaced.
                            consumer.frameListener = null;
                            pipeline.renderDispatcher.unbindConsumer(consumer);
                        }
                        long callbackIntervalMilliseconds =
                                pipeline.initialParams.callbackIntervalMilliseconds;
                        // The new consumer draws into the given surface using the pipeline's own
                        // EGL core.
                        consumer = new SurfaceConsumer(pipeline.eglCore, surface);
                        pipeline.consumer = consumer;
                        // Rendered frames on this consumer are reported through a listener
                        // throttled by the interval taken from the initial parameters.
                        consumer.frameListener =
                                new ThrottledFrameListener(pipeline, callbackIntervalMilliseconds);
                        pipeline.renderDispatcher.bindConsumer(consumer, width, height, false);
                    } else {
                        if (pipeline.debugEnabled) {
                            MCLogger.e("MCSurfacePipeline", "bind output surface failed: is not initialed.");
                        }
                    }
                } finally {
                    pipeline.lock.unlock();
                }
            } else {
                if (pipeline.debugEnabled) {
                    MCLogger.e("MCSurfacePipeline", "bind output surface failed: is not initialed.");
                }
            }
        }
    }

    @Override
    public Surface createInputSurface(int width, int height) {
        MCSurfacePipeline pipeline = pipelineRef.get();
        if (null == pipeline) {
            return null;
        }
        if (null != pipeline.initialParams) {
            pipeline.lock.lock();
            try {
                if (null != pipeline.initialParams) {
                    // The buffer size is set before the producer is built so incoming frames have
                    // the same width and height the producer is given.
                    pipeline.surfaceTexture.setDefaultBufferSize(width, height);
                    SurfaceProducer producer = new SurfaceProducer(
                            pipeline.surfaceTexture, width, height);
                    pipeline.renderer = producer;
                    pipeline.renderDispatcher.bindProducer(producer);
                }
            } finally {
                pipeline.lock.unlock();
            }
        }
        return pipeline.surface;
    }

    @Override
    public void stopPipelineAndWriteEndingFrames(Bitmap lastFrameBitmap,
                                                 long lastFrameDuration,
                                                 long transitionDuration,
                                                 boolean persist) {
        MCSurfacePipeline pipeline = pipelineRef.get();
        if (null == pipeline) {
            return;
        }
        if (pipeline.debugEnabled) {
            MCLogger.d("MCSurfacePipeline", "be called stop pipeline and write ending frames.");
        }
        if (null != lastFrameBitmap && !lastFrameBitmap.isRecycled()) {
            if (null != pipeline.initialParams) {
                pipeline.lock.lock();
                try {
                    if (null != pipeline.initialParams) {
                        SurfaceTexture texture = pipeline.surfaceTexture;
                        SurfaceConsumer consumer = pipeline.consumer;
                        // Any missing piece aborts here; the finally block still releases the
                        // lock.
                        if (null == texture || null == consumer) {
                            if (null == consumer && null != texture) {
                                if (pipeline.debugEnabled) {
                                    MCLogger.e("MCSurfacePipeline",
                                            "stop pipeline and write ending frames failed: there is not any consumer bind.");
                                }
                                return;
                            }

                            if (null == texture && null != consumer) {
                                if (pipeline.debugEnabled) {
                                    MCLogger.e("MCSurfacePipeline",
                                            "stop pipeline and write ending frames failed: there is not any consumer bind.");
                                }
                                return;
                            }

                            // Both texture and consumer null: returns without logging.
                            return;
                        }
                        BitmapProducer producer = new BitmapProducer(false, lastFrameBitmap,
                                lastFrameBitmap.getWidth(), lastFrameBitmap.getHeight());
                        long startTime = pipeline.currentPosition
                                + (transitionDuration * 1000000L);
                        producer.timestamp = startTime;
                        // Removing the SurfaceTexture listener stops the input texture from
                        // notifying about new frames while ending frames are written.
                        texture.setOnFrameAvailableListener(null);
                        consumer.frameListener = new EndingFrameListener(
                                pipeline, transitionDuration * 1000000L,
                                startTime + (lastFrameDuration * 1000000L),
                                producer);
                        // The current producer is cleared from the pipeline and posted to the
                        // render thread with message code 2 to be unbound.
                        RenderPipelineBase r = pipeline.renderer;
                        if (null != r) {
                            pipeline.renderer = null;
                            RenderThread renderThread = pipeline.renderDispatcher;
                            if (renderThread.debugLog) {
                                MCLogger.d("MCRender", "be called unbind producer.");
                            }
                            renderThread.messenger.post(2, r);
                        }
                        // The sticker drawer is unbound the same way (message code 4) unless
                        // persist is true, in which case it keeps drawing over the ending frames.
                        QuadRenderer pipe = pipeline.stickerDrawer;
                        if (null != pipe && !persist) {
                            pipeline.stickerDrawer = null;
                            RenderThread renderThread = pipeline.renderDispatcher;
                            if (renderThread.debugLog) {
                                MCLogger.d("MCRender", "be called unbind pipeline.");
                            }
                            renderThread.messenger.post(4, pipe);
                        }
                        // The bitmap producer becomes the renderer and a render is requested at
                        // once so the first ending frame is drawn without waiting for input.
                        pipeline.renderer = producer;
                        pipeline.renderDispatcher.bindProducer(producer);
                        pipeline.renderDispatcher.requestRender(true);
                        // The initial callback is posted with code 4 on the pipeline's callback
                        // queue.
                        pipeline.callbackQueue.post(4, pipeline.initialParams.callback);
                    } else {
                        if (pipeline.debugEnabled) {
                            MCLogger.e("MCSurfacePipeline", "stop pipeline and write ending frames failed: is not initialed.");
                        }
                    }
                } finally {
                    pipeline.lock.unlock();
                }
            } else {
                if (pipeline.debugEnabled) {
                    MCLogger.e("MCSurfacePipeline", "stop pipeline and write ending frames: is not initialed.");
                }
            }
        } else {
            if (pipeline.debugEnabled) {
                MCLogger.e("MCSurfacePipeline", "stop pipeline and write ending frames failed: bitmap is null or recycled.");
            }
        }
    }
}
