/*
 * Renders tracked frames into a window surface through a PassthroughFilter and fits the frame
 * inside the view with its aspect ratio kept. It does this by scaling the corner positions of the
 * constant CUBE quad while the texture coordinates stay unrotated. The lifecycle matches the other
 * surface renderers: init binds the surface and builds buffers and the filter, setSize and render
 * feed sizes into updateTransform, and prepare, render and finish form one draw. release tears
 * down GL objects and clears the initialized flag but keeps the sizes.
 */
package com.mc.surface.scaled;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.mc.filter.PassthroughFilter;
import com.mc.gl.GlFilter;
import com.mc.render5.BaseRenderer;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class ScaledTextureRenderer extends BaseRenderer {
    /**
     * Weak reference, so a collected SurfaceTexture makes init fail instead of being kept alive
     * here.
     */
    public final WeakReference<SurfaceTexture> surfaceRef;
    public final EglCore eglCore;

    public EglWindowSurface eglSurface;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public int viewWidth;
    public int viewHeight;
    public int frameWidth;
    public int frameHeight;

    public GlFilter filter;
    public boolean initialized;

    public ScaledTextureRenderer(EglCore eglCore, SurfaceTexture surface) {
        this.surfaceRef = new WeakReference<>(surface);
        this.eglCore = eglCore;
    }

    @Override
    public boolean init() {
        SurfaceTexture surface = surfaceRef.get();
        // isReleased is only available from API 26, so older devices rely on the null check alone.
        if (surface == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && surface.isReleased())) {
            return false;
        }

        // Re-running init discards the old window surface and filter first.
        if (eglSurface != null) {
            eglSurface.release();
        }
        eglSurface = new EglWindowSurface(eglCore, surface);
        // GL work below needs this surface's context to be current.
        eglSurface.makeCurrent();
        GlUtils.setupSampler();

        releaseBuffers();
        texCoordBuffer = GlUtils.createBuffer(GlConstants.TEXTURE_NO_ROTATION);
        vertexBuffer = GlUtils.createBuffer(GlConstants.CUBE);

        if (filter != null) {
            filter.destroy();
        }
        filter = new PassthroughFilter();
        filter.initProgram();

        // Only runs on a re-init, since render and setSize fill the sizes; on a first init the
        // quad stays unscaled until both sizes are known.
        if (frameWidth != 0 && frameHeight != 0 && viewWidth != 0 && viewHeight != 0) {
            updateTransform();
        }

        initialized = true;
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        // Unchanged sizes return early, so repeated calls do not rebuild the geometry.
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
        // Any Frame that is not a TrackState throws here, before the initialized check.
        TrackState track = (TrackState) frame;

        if (!initialized) {
            return;
        }

        // A new frame size triggers a rebuild, but only once the view size is known.
        if (frameWidth != track.width || frameHeight != track.height) {
            frameWidth = track.width;
            frameHeight = track.height;

            if (viewWidth != 0 && viewHeight != 0) {
                updateTransform();
            }
        }

        // texCoordBuffer, passed second, always holds TEXTURE_NO_ROTATION; only vertexBuffer,
        // passed third, carries the aspect-fit scaling.
        filter.processFrame(track.faceId, texCoordBuffer, vertexBuffer);
        eglSurface.setPresentationTime(track.timestampMs);
    }

    public final void updateTransform() {
        // fit the frame inside the view while keeping its aspect ratio
        float[] textureCoords = GlConstants.TEXTURE_NO_ROTATION;
        // Example: a 1080x1920 view and a 1920x1080 frame give ratio = min(0.5625, 1.778) =
        // 0.5625, so the frame becomes 1080 by 607.5. The divisions need nonzero sizes, which
        // every caller checks first.
        float ratio = Math.min(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);
        float scaledWidth = frameWidth * ratio;
        float scaledHeight = frameHeight * ratio;
        // Continuing the example, scaleWidth = 1080 / 1080 = 1.0 and scaleHeight = 607.5 / 1920 ≈
        // 0.316, so the quad keeps its full width and shrinks to about 31.6% of its height.
        float scaleWidth = scaledWidth / viewWidth;
        float scaleHeight = scaledHeight / viewHeight;

        // Even indices are multiplied by scaleWidth and odd indices by scaleHeight; a new array is
        // built on every call so CUBE itself stays unchanged.
        float[] scaledCubeCoords = new float[]{
                GlConstants.CUBE[0] * scaleWidth,
                GlConstants.CUBE[1] * scaleHeight,
                GlConstants.CUBE[2] * scaleWidth,
                GlConstants.CUBE[3] * scaleHeight,
                GlConstants.CUBE[4] * scaleWidth,
                GlConstants.CUBE[5] * scaleHeight,
                GlConstants.CUBE[6] * scaleWidth,
                GlConstants.CUBE[7] * scaleHeight,
        };

        // Both buffers are nulled together by releaseBuffers, so checking texCoordBuffer covers
        // vertexBuffer as well.
        if (texCoordBuffer == null) {
            releaseBuffers();
            texCoordBuffer = GlUtils.createBuffer(textureCoords);
            vertexBuffer = GlUtils.createBuffer(GlConstants.CUBE);
        }

        ((Buffer) texCoordBuffer).clear();
        ((Buffer) texCoordBuffer.put(textureCoords)).position(0);
        ((Buffer) vertexBuffer).clear();
        ((Buffer) vertexBuffer.put(scaledCubeCoords)).position(0);
        // Frame dimensions go to setDisplaySize and view dimensions go to setFrameSize.
        filter.setDisplaySize(frameWidth, frameHeight);
        filter.setFrameSize(viewWidth, viewHeight);
    }

    @Override
    public void consumeEmpty() {
        if (!initialized) {
            return;
        }

        eglSurface.makeCurrent();
        GlUtils.setupViewport(viewWidth, viewHeight);
        // The draw timestamp is in nanoseconds, as is the track timestamp that render passes on.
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
        // No effect unless init succeeded, so calling it again after a release does nothing.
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
        // clear resets position and limit only; nulling the field is what drops the buffer.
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
