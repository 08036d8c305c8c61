/*
 * Produces frames from an external SurfaceTexture, such as the camera preview texture. prepare
 * detaches the texture and builds the geometry and an ExternalTextureFilter. The first renderFrame
 * after that attaches the texture to a new GL texture on the rendering thread. Each later
 * renderFrame latches the newest image, copies its transform matrix and timestamp, draws it
 * through the filter and writes the output texture, size and timestamp into the TrackState. A
 * ReentrantLock serializes renderFrame, prepare and release.
 */
package com.mc.producer2;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Build;

import com.mc.pipeline2.RenderPipelineBase;
import com.mc.filter.ExternalTextureFilter;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.videokit.utils.MCLogger;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class SurfaceProducer extends RenderPipelineBase {

    public final SurfaceTexture surfaceTexture;
    public final ReentrantLock lock;
    /**
     * Refreshed from the SurfaceTexture on each frame it is usable and then passed to the filter.
     * It keeps its last value when the texture is missing or released.
     */
    public final float[] transformMatrix;

    public boolean ready;

    /**
     * Set by prepare, so the next renderFrame attaches the texture on the thread that draws.
     */
    public boolean needsAttach;

    public ExternalTextureFilter renderer;
    public int textureId;
    public int vertexBufferId;
    public int texCoordBufferId;

    /**
     * Source and target sizes come from the same constructor arguments. Their ratios therefore
     * always match, and updateGeometry never crops.
     */
    public final int sourceWidth;
    public final int sourceHeight;

    // 绘制大小
    public final int targetWidth;
    public final int targetHeight;

    public int textureWidth;
    public int textureHeight;

    public SurfaceProducer(SurfaceTexture surfaceTexture, int width, int height) {
        this.lock = new ReentrantLock();
        this.transformMatrix = new float[16];
        this.surfaceTexture = surfaceTexture;

        this.textureId = -1;
        this.texCoordBufferId = -1;
        this.vertexBufferId = -1;
        this.cropRect = new RectF(0, 0, 1, 1);
        this.sourceWidth = width;
        this.targetWidth = width;
        this.sourceHeight = height;
        this.targetHeight = height;
    }

    /**
     * Returns the SurfaceTexture timestamp in nanoseconds. It returns -1 when not ready, when the
     * texture is missing or released, or when an exception is logged before the timestamp is read.
     */
    @Override
    public long renderFrame(Frame frame, boolean isTransfer) {
        TrackState track = (TrackState) frame;
        final ReentrantLock lock = this.lock;
        lock.lock();
        long timestamp = -1;
        try {
            if (!ready) {
                return -1;
            }

            final SurfaceTexture surfaceTexture = this.surfaceTexture;
            // isReleased exists only from API 26, so on API 25 and below the texture is used
            // without that check. When the texture is null or released, the filter still draws the
            // last attached texture and the track gets timestamp -1.
            if (surfaceTexture != null
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                    || !surfaceTexture.isReleased())) {
                // Attaching here binds the texture to the GL context of whichever thread calls
                // renderFrame. Any old GL texture is deleted first.
                if (needsAttach) {
                    int oldTextureId = textureId;
                    if (oldTextureId != -1) {
                        GlUtils.deleteTexture(oldTextureId);
                    }
                    textureId = GlUtils.createTexture();
                    surfaceTexture.attachToGLContext(textureId);
                    needsAttach = false;
                }

                // updateTexImage latches the newest frame into textureId, which needs the attached
                // context to be current.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                timestamp = surfaceTexture.getTimestamp();
            }

            renderer.setTransformMatrix(transformMatrix);
            track.faceId = renderer.applyFilter(textureId, vertexBufferId, texCoordBufferId);
            track.timestampMs = timestamp;
            track.width = targetWidth;
            track.height = targetHeight;
            track.valid = true;
        } catch (Exception e) {
            MCLogger.e(TAG, "produce exception:", e);
        } finally {
            lock.unlock();
        }

        return timestamp;
    }

    @Override
    public void prepare() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // 先 detach，之后在 produce 中重新 attach。
            try {
                // Any exception from detaching, for example when the texture is not attached to
                // any context, is ignored.
                surfaceTexture.detachFromGLContext();
            } catch (Exception ignore) {
            }

            updateGeometry();

            this.needsAttach = true;
            this.ready = true;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Suspending is not supported; the call is only logged.
     */
    @Override
    public void suspend() {
        MCLogger.e(TAG, "this producer can not reset.");
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Detaches the texture so its GL texture can be deleted. The SurfaceTexture itself is not
     * released here.
     */
    @Override
    public void release() {

        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            try {
                surfaceTexture.detachFromGLContext();
            } catch (Exception ignore) {
            }
            final int oldTextureId = textureId;
            if (oldTextureId != -1) {
                GlUtils.deleteTexture(oldTextureId);
                textureId = -1;
            }

            if (renderer != null) {
                renderer.destroy();
                renderer = null;
            }

            final int oldVertexId = vertexBufferId;
            vertexBufferId = -1;
            if (oldVertexId != -1)
                GLES30.glDeleteBuffers(1, new int[]{oldVertexId}, 0);

            final int oldTextureCoordinateId = texCoordBufferId;
            texCoordBufferId = -1;
            if (oldTextureCoordinateId != -1)
                GLES30.glDeleteBuffers(1, new int[]{oldTextureCoordinateId}, 0);

            ready = false;
        } finally {
            lock.unlock();
        }
    }

    public final RectF cropRect;

    /**
     * Same center-crop as BitmapProducer, but driven by sourceWidth and sourceHeight. Example:
     * with 1280 x 720 for both sizes, both ratios are the same float, so nothing is cropped and
     * textureWidth and textureHeight become 1280 and 720.
     */
    public final void updateGeometry() {
        float[] textureCoordinate = GlConstants.TEXTURE_COORDS;

        int width = sourceWidth;
        int height = sourceHeight;

        float useWidth = width * 1.0f;
        float useHeight = height * 1.0f;

        if (targetWidth > 0 && targetHeight > 0) {
            float expectedRatio = 1.0f * targetWidth / targetHeight;
            float realistRatio = 1.0f * width / height;

            if (expectedRatio != realistRatio) {
                if (expectedRatio > realistRatio) {
                    useHeight = width / expectedRatio;
                    float changeY = (height - useHeight) * 1.0f / height;
                    cropRect.left = 0;
                    cropRect.right = 1.0f;
                    cropRect.top = changeY / 2.0f;
                    cropRect.bottom = 1.0f - changeY / 2.0f;

                    float changeV = (textureCoordinate[5] - textureCoordinate[1]) * changeY / 2.0f;
                    textureCoordinate = new float[]{
                            textureCoordinate[0], textureCoordinate[1] + changeV,
                            textureCoordinate[2], textureCoordinate[3] + changeV,
                            textureCoordinate[4], textureCoordinate[5] - changeV,
                            textureCoordinate[6], textureCoordinate[7] - changeV
                    };
                } else {
                    useWidth = expectedRatio * height;
                    float changeX = (width - useWidth) * 1.0f / width;
                    cropRect.left = changeX / 2.0f;
                    cropRect.right = 1.0f - changeX / 2.0f;
                    cropRect.top = 0;
                    cropRect.bottom = 1.0f;

                    float changeU = (textureCoordinate[2] - textureCoordinate[0]) * changeX / 2.0f;
                    textureCoordinate = new float[]{
                            textureCoordinate[0] + changeU, textureCoordinate[1],
                            textureCoordinate[2] - changeU, textureCoordinate[3],
                            textureCoordinate[4] + changeU, textureCoordinate[5],
                            textureCoordinate[6] - changeU, textureCoordinate[7]
                    };
                }
            }
        }

        textureWidth = (int) (useWidth + 0.5f);
        textureHeight = (int) (useHeight + 0.5f);

        FloatBuffer textureCoordinateBuffer = GlUtils.createFloatBuffer(textureCoordinate);

        if (texCoordBufferId == -1) {
            texCoordBufferId = GlUtils.createBuffer();
        }
        GlUtils.uploadBuffer(texCoordBufferId, textureCoordinateBuffer);
        ((Buffer) textureCoordinateBuffer).clear();

        if (vertexBufferId == -1) {
            vertexBufferId = GlUtils.createBuffer();
            final FloatBuffer verticesBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            GlUtils.uploadBuffer(vertexBufferId, verticesBuffer);
            ((Buffer) verticesBuffer).clear();
        }

        // A new filter is made on each call; the old one is destroyed first.
        if (renderer != null) {
            renderer.destroy();
        }
        renderer = new ExternalTextureFilter();
        renderer.initProgram();
        renderer.setDisplaySize(textureWidth, textureHeight);
        renderer.setupFramebuffer(textureWidth, textureHeight);
        renderer.setFrameSize(targetWidth, targetHeight);
    }

    private static final String TAG = "MCSurfaceProducer";
}
