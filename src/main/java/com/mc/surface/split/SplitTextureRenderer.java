/*
 * Renders tracked frames into a window surface through a DualViewFilter. The geometry from a
 * FrameBuffer goes into the buffer passed second to the filter, and a flip table goes into the
 * third. init binds the surface, builds both buffers and the filter, and marks the renderer ready.
 * setSize and render rebuild the geometry once frame and view sizes are all nonzero. prepare,
 * render and finish make the surface current, draw, and swap.
 */
package com.mc.surface.split;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.gl.GlFilter;
import com.mc.transform.FrameBuffer;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.dualview.DualViewFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class SplitTextureRenderer extends BaseRenderer {
    /**
     * Weak, so this renderer never keeps the SurfaceTexture alive; init returns false once it is
     * gone.
     */
    public final WeakReference<SurfaceTexture> surfaceRef;
    public final EglCore eglCore;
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

    public SplitTextureRenderer(EglCore eglCore, SurfaceTexture surface) {
        this.surfaceRef = new WeakReference<>(surface);
        this.eglCore = eglCore;
        meshGeometry = new FrameBuffer();
    }

    @Override
    public boolean init() {
        SurfaceTexture surface = surfaceRef.get();
        // The isReleased check applies only on API 26 and later, where that method exists.
        if (surface == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && surface.isReleased())) {
            return false;
        }

        // A repeated init releases the previous window surface and filter before creating new
        // ones.
        if (eglSurface != null) {
            eglSurface.release();
        }
        eglSurface = new EglWindowSurface(eglCore, surface);
        // Sampler setup and the filter program need this context current.
        eglSurface.makeCurrent();
        GlUtils.setupSampler();

        releaseBuffers();
        // Here vertexBuffer starts from TEXTURE_NO_ROTATION and texCoordBuffer from TEXTURE_FLIP;
        // updateTransform later overwrites only vertexBuffer.
        vertexBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_NO_ROTATION);
        texCoordBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_FLIP);

        if (filter != null) {
            filter.destroy();
        }
        filter = new DualViewFilter();
        filter.initProgram();

        // Sizes kept from before a release let a re-init restore the geometry immediately.
        if (frameWidth != 0 && frameHeight != 0 && viewWidth != 0 && viewHeight != 0) {
            updateTransform();
        }

        initialized = true;
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        // Same size means no rebuild.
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
        // The cast happens before the initialized check, so any Frame passed in must be a
        // TrackState.
        TrackState track = (TrackState) frame;

        if (!initialized) {
            return;
        }

        // A rebuild waits for the view size if it is still zero.
        if (frameWidth != track.width || frameHeight != track.height) {
            frameWidth = track.width;
            frameHeight = track.height;

            if (viewWidth != 0 && viewHeight != 0) {
                updateTransform();
            }
        }

        // The argument order differs from the other two renderers: vertexBuffer, holding the
        // computed geometry, goes second and the flip table goes third.
        filter.processFrame(track.faceId, vertexBuffer, texCoordBuffer);
        eglSurface.setPresentationTime(track.timestampMs);
    }

    public final void updateTransform() {
        // the geometry is computed for half of the frame width
        meshGeometry.computeScaleTexCoords(2, frameWidth / 2, frameHeight, viewWidth, viewHeight);
        // releaseBuffers nulls both buffers together, so one null check decides whether both are
        // recreated.
        if (vertexBuffer == null) {
            releaseBuffers();
            vertexBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_NO_ROTATION);
            texCoordBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_FLIP);
        }

        ((Buffer) vertexBuffer).clear();
        ((Buffer) vertexBuffer.put(meshGeometry.vertices)).position(0);
        // setDisplaySize gets the full frameWidth, not the halved value, which used integer
        // division (for example, 1921 becomes 960).
        filter.setDisplaySize(frameWidth, frameHeight);
        filter.setFrameSize(viewWidth, viewHeight);
    }

    @Override
    public void consumeEmpty() {
        if (!initialized) {
            return;
        }

        eglSurface.makeCurrent();
        // Presents the surface with a nanoTime stamp and without a filter draw.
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
        // A no-op unless initialized, so double release is harmless; the sizes remain for the next
        // init.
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

        initialized = false;
    }

    public final void releaseBuffers() {
        // clear only resets position and limit; dropping the references is what frees the buffers.
        FloatBuffer texCoordBuffer = this.texCoordBuffer;
        this.texCoordBuffer = null;
        if (texCoordBuffer != null) {
            ((Buffer) texCoordBuffer).clear();
        }

        FloatBuffer vertexBuffer = this.vertexBuffer;
        this.vertexBuffer = null;
        if (vertexBuffer != null) {
            ((Buffer) vertexBuffer).clear();
        }
    }
}
