/*
 * Draws tracked frames onto an EGL window surface that wraps a SurfaceTexture, scaling the picture
 * to fit the view while keeping its aspect ratio. init builds the surface, the coordinate buffers
 * and a passthrough glFilter, and every later entry point does nothing until init has succeeded.
 * When enabled, render first draws the frame once into an offscreen texture through
 * externalFilter, then feeds that texture to overlayFilter. Otherwise, or when no texture was
 * produced, glFilter draws the frame directly. Filters dropped by recycleFilters go into
 * releaseQueue and are released later from render or release. stateLock guards enabled, both extra
 * filters and outputTextureId.
 */
package com.mc.facefilter;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.filter.PassthroughFilter;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.filter.OverlayFilter;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class SurfaceTextureRenderer extends BaseRenderer {

    public final EglCore eglContext;
    public final WeakReference<SurfaceTexture> surfaceTextureRef;
    /**
     * Filters waiting for their GL release; recycleFilters fills it and releaseQueuedFilters
     * drains it.
     */
    public final LinkedBlockingQueue<GlFilter> releaseQueue;

    public EglWindowSurface eglWindowSurface;
    public GlFilter glFilter;

    /**
     * View size comes from setSize and frame size from the last rendered frame; the aspect fit is
     * recomputed only when all four values are nonzero.
     */
    public int viewWidth;
    public int viewHeight;
    public int frameWidth;
    public int frameHeight;

    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;

    /**
     * Set only by a successful init and cleared by release; render, prepare, finish and
     * consumeEmpty check it before touching the surface.
     */
    public boolean initialized;

    public boolean enabled;
    public GlFilter externalFilter;
    public OverlayFilter overlayFilter;
    /**
     * A value of -1 means no offscreen texture is cached; renderToTexture fills it and
     * recycleFilters resets it.
     */
    public int outputTextureId;

    public final ReentrantLock stateLock;

    public SurfaceTextureRenderer(
            final EglCore eglContext,
            final SurfaceTexture surfaceTexture) {
        this.eglContext = eglContext;
        this.surfaceTextureRef = new WeakReference<>(surfaceTexture);
        this.releaseQueue = new LinkedBlockingQueue<>();
        this.enabled = false;
        this.outputTextureId = -1;
        this.stateLock = new ReentrantLock();
    }

    @Override
    public boolean init() {
        final SurfaceTexture surfaceTexture = surfaceTextureRef.get();
        if (surfaceTexture == null) {
            MCLogger.e("MCConsumer",
                    "init error: surface texture is released.");
            return false;
        }
        // isReleased exists only from API 26, so on older devices the weak-reference check is the
        // only test.
        if (Build.VERSION.SDK_INT >= 26 && surfaceTexture.isReleased()) {
            MCLogger.e("MCConsumer",
                    "init error: surface texture is released.");
            return false;
        }
        boolean success = true;
        try {
            // Re-running init replaces any earlier window surface after releasing it first.
            if (eglWindowSurface != null) {
                eglWindowSurface.release();
                eglWindowSurface = null;
            }
            eglWindowSurface = new EglWindowSurface(
                    eglContext,
                    surfaceTexture
            );
            eglWindowSurface.makeCurrent();
            GlUtils.setupGlState();

            // Buffers start with the default full-screen coordinates; updateAspectFit below then
            // rescales the vertices if both sizes are already known.
            releaseBuffers();
            vertexBuffer = GlUtils.createFloatBuffer(
                    GlConstants.VERTEX_COORDS
            );
            textureBuffer = GlUtils.createFloatBuffer(
                    GlConstants.TEXTURE_COORDS
            );

            if (glFilter != null) {
                glFilter.release();
            }
            glFilter = new PassthroughFilter();
            glFilter.init();
            if (frameWidth != 0 && frameHeight != 0 && viewWidth != 0 && viewHeight != 0) {
                updateAspectFit();
            }

            // The filter state is reset under the lock, so a freshly initialised renderer always
            // starts in the disabled, direct-draw path.
            stateLock.lock();
            try {
                enabled = false;
                outputTextureId = -1;
            } finally {
                stateLock.unlock();
            }

            initialized = true;
        } catch (Exception e) {
            // On failure the surface is torn down and initialized stays false, so later calls do
            // nothing until init runs again.
            MCLogger.e("MCConsumer",
                    "init error:", e);
            if (eglWindowSurface != null) {
                eglWindowSurface.release();
                eglWindowSurface = null;
            }
            initialized = false;
            success = false;
        }
        return success;
    }

    @Override
    public void render(Frame f) {
        final TrackState frame = (TrackState) f;
        if (!initialized) {
            return;
        }
        // Filters recycled since the last frame are released here, before any drawing.
        releaseQueuedFilters();
        // A change in frame size re-runs the aspect fit; for example, a switch from 1280x720 to
        // 720x1280 flips the quad from letterboxed to pillarboxed.
        if (frameWidth != frame.width
                || frameHeight != frame.height) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            if (viewWidth != 0 && viewHeight != 0) {
                updateAspectFit();
            }
        }
        if (enabled) {
            boolean didDraw = false;
            stateLock.lock();
            try {
                // renderToTexture returns -1 when disabled, and then this block draws nothing.
                final int sourceTextureId = renderToTexture(frame);
                if (sourceTextureId != -1) {
                    if (overlayFilter == null) {
                        overlayFilter = new OverlayFilter();
                        overlayFilter.init();
                        // The overlay is created lazily on the first enabled frame and sized from
                        // that frame and the current view; later size changes do not resize it.
                        overlayFilter.initFrameBuffer(frame.width, frame.height);
                        overlayFilter.setInputSize(frame.width, frame.height);
                        overlayFilter.setOutputSize(viewWidth, viewHeight);
                    }
                    overlayFilter.inputTextureId = sourceTextureId;
                    overlayFilter.processFrame(frame.faceId, vertexBuffer, textureBuffer);
                    didDraw = true;
                }
            } finally {
                stateLock.unlock();
            }
            // If no offscreen texture was available, the frame is still drawn directly so the
            // output is not left blank.
            if (!didDraw) {
                glFilter.processFrame(frame.faceId, vertexBuffer, textureBuffer);
            }
        } else {
            glFilter.processFrame(frame.faceId, vertexBuffer, textureBuffer);
        }
        // The frame timestamp is passed as the presentation time; the buffer swap happens later in
        // finish.
        eglWindowSurface.setPresentationTime(frame.timestampMs);
    }

    /**
     * Returns -1 when disabled. On the first call it creates a passthrough filter with a
     * framebuffer sized to the frame and draws the frame into it. Later calls return the cached
     * outputTextureId without drawing again until recycleFilters resets it. Temporary buffers with
     * the default coordinates are used, so the offscreen texture covers the whole frame rather
     * than the aspect-fit quad.
     */
    public final int renderToTexture(TrackState frame) {
        if (!enabled) {
            return -1;
        }
        if (externalFilter == null) {
            externalFilter = new PassthroughFilter();
            externalFilter.init();
            externalFilter.initFrameBuffer(frame.width, frame.height);
            externalFilter.setInputSize(frame.width, frame.height);
            externalFilter.setOutputSize(frame.width, frame.height);

            FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(
                    GlConstants.VERTEX_COORDS
            );
            FloatBuffer textureBuffer = GlUtils.createFloatBuffer(
                    GlConstants.TEXTURE_COORDS
            );
            this.outputTextureId = externalFilter.drawToTexture(
                    frame.faceId, vertexBuffer, textureBuffer
            );
            vertexBuffer.clear();
            textureBuffer.clear();
        } else {
            if (outputTextureId == -1) {
                FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(
                        GlConstants.VERTEX_COORDS
                );
                FloatBuffer textureBuffer = GlUtils.createFloatBuffer(
                        GlConstants.TEXTURE_COORDS
                );
                this.outputTextureId = externalFilter.drawToTexture(
                        frame.faceId, vertexBuffer, textureBuffer
                );
                vertexBuffer.clear();
                textureBuffer.clear();
            }
        }
        return outputTextureId;
    }

    @Override
    public void consumeEmpty() {
        if (!initialized) {
            return;
        }
        // consumeEmpty presents a cleared frame, stamped with the current System.nanoTime(), when
        // there is nothing to draw.
        eglWindowSurface.makeCurrent();
        GlUtils.clearViewport(viewWidth, viewHeight);
        eglWindowSurface.setPresentationTime(System.nanoTime());
        eglWindowSurface.swapBuffers();
    }

    @Override
    public void setSize(int width, int height) {
        // A repeat of the same size is ignored; otherwise the fit is recomputed only once a frame
        // size is known.
        if (viewWidth == width && viewHeight == height) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        if (frameWidth != 0 && frameHeight != 0) {
            updateAspectFit();
        }
    }

    @Override
    public void finish() {
        if (!initialized) {
            return;
        }
        eglWindowSurface.swapBuffers();
    }

    @Override
    public void prepare() {
        if (!initialized) {
            return;
        }
        eglWindowSurface.makeCurrent();
    }

    @Override
    public void release() {
        if (!initialized) {
            return;
        }
        // The field is cleared first, but the surface is made current so that the filter releases
        // below run against its context; the surface itself is released last.
        final EglWindowSurface windowSurface = eglWindowSurface;
        eglWindowSurface = null;
        if (windowSurface != null) {
            windowSurface.makeCurrent();
        }

        stateLock.lock();
        try {
            enabled = false;
            recycleFilters();
        } finally {
            stateLock.unlock();
        }

        // Filters just recycled are released at once, since no further render call will drain the
        // queue.
        releaseQueuedFilters();

        releaseBuffers();

        if (glFilter != null) {
            glFilter.release();
            glFilter = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
        }
        initialized = false;
    }

    public void disableFilters() {
        stateLock.lock();
        try {
            enabled = false;
            recycleFilters();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Scales the default quad so the frame keeps its ratio inside the view. For a 1280x720 frame
     * (ratio 1.778) in a 1080x1920 view (ratio 0.5625), the view ratio is smaller, so scaleX = 1
     * and scaleY = 0.5625 / 1.778 ≈ 0.316: full width, letterboxed height. In the opposite case,
     * scaleY = 1 and the width shrinks. The first eight vertex values are taken as x,y pairs for
     * four corners.
     */
    public final void updateAspectFit() {
        float[] vertex = GlConstants.VERTEX_COORDS;
        final float frameRadio = frameWidth / (float) frameHeight;

        final float viewRatio = viewWidth / (float) viewHeight;
        final float scaleX, scaleY;
        if (viewRatio >= frameRadio) {
            scaleY = 1.0f;
            scaleX = scaleY * frameRadio / viewRatio;
        } else {
            scaleX = 1.0f;
            scaleY = scaleX * viewRatio / frameRadio;
        }

        vertex = new float[]{
                vertex[0] * scaleX, vertex[1] * scaleY,
                vertex[2] * scaleX, vertex[3] * scaleY,
                vertex[4] * scaleX, vertex[5] * scaleY,
                vertex[6] * scaleX, vertex[7] * scaleY
        };

        // If no vertex buffer exists yet, both buffers are created here. glFilter must already
        // exist, because its sizes are set at the end.
        if (vertexBuffer == null) {
            releaseBuffers();
            vertexBuffer = GlUtils.createFloatBuffer(
                    GlConstants.VERTEX_COORDS
            );
            textureBuffer = GlUtils.createFloatBuffer(
                    GlConstants.TEXTURE_COORDS
            );
        }
        vertexBuffer.clear();
        // The position is reset to 0 after put, so GL reads the vertices from the start.
        vertexBuffer.put(vertex).position(0);

        glFilter.setInputSize(frameWidth, frameHeight);
        glFilter.setOutputSize(viewWidth, viewHeight);
    }

    /**
     * Both callers hold stateLock. The filters are only queued, not released, so this makes no GL
     * calls and needs no current context.
     */
    public final void recycleFilters() {
        final GlFilter temp = externalFilter;
        externalFilter = null;
        if (temp != null) {
            releaseQueue.offer(temp);
        }

        final OverlayFilter overlay = overlayFilter;
        overlayFilter = null;
        if (overlay != null) {
            releaseQueue.offer(overlay);
        }
        outputTextureId = -1;
    }

    /**
     * clear only resets each buffer's position and limit; dropping the field references is what
     * discards the buffers.
     */
    public final void releaseBuffers() {
        final FloatBuffer textureBuffer = this.textureBuffer;
        this.textureBuffer = null;
        if (textureBuffer != null) {
            textureBuffer.clear();
        }

        final FloatBuffer vertexBuffer = this.vertexBuffer;
        this.vertexBuffer = null;
        if (vertexBuffer != null) {
            vertexBuffer.clear();
        }
    }

    /**
     * Each filter is released and then removed through the iterator, so the queue ends up empty.
     */
    public final void releaseQueuedFilters() {
        final Iterator<GlFilter> iterator = releaseQueue.iterator();
        while (iterator.hasNext()) {
            final GlFilter filter = iterator.next();
            if (filter != null) {
                filter.release();
            }
            iterator.remove();
        }
    }
}
