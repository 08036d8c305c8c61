/*
 * Draws tracked frames from a texture into a window surface backed by a SurfaceTexture, using an
 * OverlayFilter and geometry that a FrameBuffer computes from a fixed orientation, the frame size
 * and the view size. init binds an EGL window surface, creates the quad buffers and the filter,
 * and sets initialized. setSize and render record the view and frame sizes, and they rebuild the
 * geometry through updateTransform once all four sizes are nonzero. A draw cycle runs prepare
 * (make the surface current), then render (draw and stamp the time), then finish (swap). release
 * frees the buffers, the filter and the surface but keeps the sizes.
 */
package com.mc.surface.scaled;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.filter.OverlayFilter;
import com.mc.gl.GlFilter;
import com.mc.transform.FrameBuffer;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class OrientedTextureRenderer extends BaseRenderer {
    /**
     * Held weakly, so the renderer does not keep the SurfaceTexture alive; once it is collected,
     * init returns false.
     */
    public final WeakReference<SurfaceTexture> surfaceRef;
    public final EglCore eglCore;
    public final int orientation;
    /**
     * Refilled by updateTransform; its vertices array is copied into texCoordBuffer, which is the
     * second argument to processFrame.
     */
    public final FrameBuffer meshGeometry;

    public EglWindowSurface eglSurface;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public int viewWidth;
    public int viewHeight;
    public int frameWidth;
    public int frameHeight;

    public GlFilter filter;
    public boolean initialized;

    public OrientedTextureRenderer(EglCore eglCore, SurfaceTexture surface, int orientation) {
        this.surfaceRef = new WeakReference<>(surface);
        this.eglCore = eglCore;
        meshGeometry = new FrameBuffer();
        this.orientation = orientation;
    }

    @Override
    public boolean init() {
        SurfaceTexture surface = surfaceRef.get();
        // A released SurfaceTexture can only be detected on API 26 and later, where isReleased
        // exists.
        if (surface == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && surface.isReleased())) {
            return false;
        }

        // Calling init again replaces the previous window surface and filter rather than keeping
        // two.
        if (eglSurface != null) {
            eglSurface.release();
        }
        eglSurface = new EglWindowSurface(eglCore, surface);
        // The surface must be current before the sampler setup and the filter program build that
        // follow, since both issue GL calls.
        eglSurface.makeCurrent();
        GlUtils.setupSampler();

        releaseBuffers();
        texCoordBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_NO_ROTATION);
        vertexBuffer = GlUtils.createBuffer(GlConstants.CUBE);

        if (filter != null) {
            filter.destroy();
        }
        filter = new OverlayFilter();
        filter.initProgram();

        // Sizes survive release, so a re-init rebuilds the previous geometry at once; otherwise
        // the buffers keep their constant contents until both sizes arrive.
        if (frameWidth != 0 && frameHeight != 0 && viewWidth != 0 && viewHeight != 0) {
            updateTransform();
        }

        initialized = true;
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        if (viewWidth == width && viewHeight == height) {
            return;
        }

        viewWidth = width;
        viewHeight = height;

        if (initialized && frameWidth != 0 && frameHeight != 0) {
            updateTransform();
        }
    }

    @Override
    public void render(Frame frame) {
        // The cast runs before the initialized check, so every Frame passed in must be a
        // TrackState, even before init.
        TrackState track = (TrackState) frame;

        if (!initialized) {
            return;
        }

        // Geometry is rebuilt only when the frame size changes, not on every frame.
        if (frameWidth != track.width || frameHeight != track.height) {
            frameWidth = track.width;
            frameHeight = track.height;

            if (viewWidth != 0 && viewHeight != 0) {
                updateTransform();
            }
        }

        // render neither makes the surface current nor swaps it; prepare and finish do those steps
        // around it.
        filter.processFrame(track.faceId, texCoordBuffer, vertexBuffer);
        eglSurface.setPresentationTime(track.timestampMs);
    }

    public final void updateTransform() {
        // Callers reach this only with all four sizes nonzero; the result lands in
        // meshGeometry.vertices.
        meshGeometry.computeScaleTexCoords(orientation, frameWidth, frameHeight, viewWidth, viewHeight);

        // releaseBuffers nulls both buffers together, so checking one tells whether both must be
        // rebuilt.
        if (texCoordBuffer == null) {
            releaseBuffers();
            texCoordBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_NO_ROTATION);
            vertexBuffer = GlUtils.createBuffer(GlConstants.CUBE);
        }

        ((Buffer) texCoordBuffer).clear();
        ((Buffer) texCoordBuffer.put(meshGeometry.vertices)).position(0);
        // The filter receives the frame dimensions through setDisplaySize and the view dimensions
        // through setFrameSize.
        filter.setDisplaySize(frameWidth, frameHeight);
        filter.setFrameSize(viewWidth, viewHeight);
    }

    @Override
    public void consumeEmpty() {
        if (!initialized) {
            return;
        }

        eglSurface.makeCurrent();
        // No filter draw happens here; the surface is presented with the current nanoTime as its
        // stamp.
        GlUtils.setupViewport(viewWidth, viewHeight);
        eglSurface.setPresentationTime(System.nanoTime());
        eglSurface.swapBuffers();
    }

    @Override
    public void finish() {
        if (!initialized) {
            return;
        }

        eglSurface.swapBuffers();
    }

    @Override
    public void prepare() {
        if (!initialized) {
            return;
        }

        eglSurface.makeCurrent();
    }

    @Override
    public void release() {
        // Does nothing before init or after an earlier release, so a second call has no effect.
        if (!initialized) {
            return;
        }

        releaseBuffers();

        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        EglWindowSurface surface = eglSurface;
        eglSurface = null;

        if (surface != null) {
            surface.release();
        }

        // View and frame sizes are left untouched for the next init.
        initialized = false;
    }

    public final void releaseBuffers() {
        // clear only resets position and limit; dropping the field reference is what lets the
        // buffer be garbage collected.
        FloatBuffer vertexBuffer = this.vertexBuffer;
        this.vertexBuffer = null;
        if (vertexBuffer != null) {
            ((Buffer) vertexBuffer).clear();
        }

        FloatBuffer texCoordBuffer = this.texCoordBuffer;
        this.texCoordBuffer = null;
        if (texCoordBuffer != null) {
            ((Buffer) texCoordBuffer).clear();
        }
    }
}
