/*
 * Draws each TrackState frame's texture onto a window surface with a passthrough filter,
 * letterboxing it to fit the view. It then swaps buffers and reports the frame's timestamp, and
 * the time since the first drawn frame, to an optional FrameTimeListener. init must succeed before
 * render, pause, resume or release do anything. release undoes init so that init can be called
 * again.
 */
package com.mc.videokit.kit.pipeline;

import android.view.Surface;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.filter.PassthroughFilter;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class SurfaceConsumer extends BaseRenderer {

    public final EglCore eglCore;
    /**
     * Held weakly so that the consumer does not keep the Surface alive; init returns false once it
     * has been collected.
     */
    public final WeakReference<Surface> surfaceRef;

    /**
     * Set by a successful init and cleared by release; render, pause, resume and release do
     * nothing while it is false.
     */
    public boolean ready;
    public EglWindowSurface windowSurface;

    // 纹理处理器
    public GlFilter drawer;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    // 纹理大小
    public int frameWidth;
    public int frameHeight;

    // 显示区域大小
    public int viewWidth;
    public int viewHeight;

    /**
     * -1 until the first frame is drawn after init, so the first frame reports an elapsed time of
     * 0.
     */
    public long firstFrameTime;
    public FrameTimeListener frameListener;

    @Override
    public void consumeEmpty() {
        MCLogger.e("MCConsumer", "this impl not support consume empty product.");
    }

    @Override
    public boolean init() {

        Surface surface = surfaceRef.get();
        if (surface != null) {
            if (windowSurface != null) windowSurface.release();
            // Any previous window surface is released first. The new one is made current before GL
            // setup, because the GL calls that follow need a current context.
            windowSurface = new EglWindowSurface(eglCore, surface, false);
            windowSurface.makeCurrent();

            GlUtils.initGl();
            // Old buffers and filter are dropped before new ones are made, so calling init again
            // does not keep stale GL state.
            releaseBuffers();
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            texCoordBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);

            GlFilter drawer = this.drawer;
            if (drawer != null) {
                drawer.destroy();
                this.drawer = null;
            }
            this.drawer = new PassthroughFilter();
            this.drawer.initProgram();

            firstFrameTime = -1;
            this.ready = true;

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void render(Frame frame) {
        TrackState trackState = (TrackState) frame;
        if (ready) {
            // A change in frame size refits the quad only when the view size is known; otherwise
            // setSize does the fit later.
            if (frameWidth != trackState.width || frameHeight != trackState.height) {
                frameWidth = trackState.width;
                frameHeight = trackState.height;

                if (viewWidth != 0 && viewHeight != 0) {
                    updateAspectFit();
                }
            }
            drawer.processFrame(trackState.faceId, vertexBuffer, texCoordBuffer);

            // The frame's timestamp is used both as the EGL presentation time and as the time
            // passed to the listener.
            long presentationTime = trackState.timestampMs;
            windowSurface.setPresentationTime(presentationTime);
            windowSurface.swapBuffers();

            if (firstFrameTime == -1) firstFrameTime = presentationTime;

            FrameTimeListener frameListener = this.frameListener;
            if (frameListener != null) {
                frameListener.onFrameAvailable(presentationTime, presentationTime - firstFrameTime);
            }
        }
    }

    @Override
    public void setSize(int width, int height) {

        // An unchanged size returns early, so no refit is done.
        if (viewWidth == width && viewHeight == height) return;

        viewWidth = width;
        viewHeight = height;

        if (frameWidth != 0 && frameHeight != 0) {
            updateAspectFit();
        }
    }

    public final void updateAspectFit() {

        float[] vertexCoords = GlConstants.VERTEX_COORDS;

        float ratioWidth = frameWidth;
        float ratioHeight = frameHeight;
        // Scales the frame to fit inside the view, then expresses its size as a fraction of the
        // view. Example: a 1920x1080 frame in a 1080x1920 view gives scale = min(0.5625, 1.78) =
        // 0.5625, ratioWidth = 1.0 and ratioHeight of about 0.316, so the quad spans the full
        // width and about a third of the height. Only the first four x,y pairs of VERTEX_COORDS
        // are scaled.
        float scale = Math.min(viewWidth / ratioWidth, viewHeight / ratioHeight);
        ratioWidth = ratioWidth * scale / viewWidth;
        ratioHeight = ratioHeight * scale / viewHeight;
        vertexCoords = new float[]{
                vertexCoords[0] * ratioWidth, vertexCoords[1] * ratioHeight,
                vertexCoords[2] * ratioWidth, vertexCoords[3] * ratioHeight,
                vertexCoords[4] * ratioWidth, vertexCoords[5] * ratioHeight,
                vertexCoords[6] * ratioWidth, vertexCoords[7] * ratioHeight,};

        // Covers a call made before init created the buffers.
        if (vertexBuffer == null) {
            releaseBuffers();
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            texCoordBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
        }
        ((Buffer) vertexBuffer).clear();
        ((Buffer) vertexBuffer.put(vertexCoords)).position(0);

        drawer.setDisplaySize(frameWidth, frameHeight);
        drawer.setFrameSize(viewWidth, viewHeight);
    }

    @Override
    public void pause() {
        // Only the window surface is detached or made current; buffers and filter stay in place
        // for resume.
        if (ready) {
            windowSurface.detach();
        }
    }

    @Override
    public void resume() {
        if (ready) {
            windowSurface.makeCurrent();
        }
    }

    @Override
    public void release() {

        // Frame size is reset to 0, so the next frame after a new init refits the quad.
        if (ready) {
            releaseBuffers();

            GlFilter drawer = this.drawer;
            if (drawer != null) {
                drawer.destroy();
                this.drawer = null;
            }

            EglWindowSurface windowSurface = this.windowSurface;
            this.windowSurface = null;
            if (windowSurface != null) windowSurface.release();

            firstFrameTime = -1;
            frameWidth = 0;
            frameHeight = 0;
            this.ready = false;
        }
    }

    /**
     * Drops both buffer references; clear only resets their position and limit.
     */
    public final void releaseBuffers() {

        FloatBuffer texCoordBuffer = this.texCoordBuffer;
        this.texCoordBuffer = null;
        if (texCoordBuffer != null) ((Buffer) texCoordBuffer).clear();

        FloatBuffer vertexBuffer = this.vertexBuffer;
        this.vertexBuffer = null;
        if (vertexBuffer != null) ((Buffer) vertexBuffer).clear();
    }

    public SurfaceConsumer(EglCore eglCore, Surface surface) {
        surfaceRef = new WeakReference<>(surface);
        this.eglCore = eglCore;
    }

    /**
     * Called from render after each buffer swap with the frame's timestamp and the time since the
     * first drawn frame.
     */
    public interface FrameTimeListener {
        void onFrameAvailable(long presentationTimeNs, long elapsedNs);
    }
}
