/*
 * Produces frames from a still Bitmap. prepare builds the geometry and a FlipFilter and marks the
 * bitmap for upload. Each renderFrame uploads the bitmap the first time, draws it through the
 * filter and writes the output texture, size and timestamp into the TrackState. uploadBitmap
 * center-crops through texture coordinates so the picture matches the target aspect ratio. A
 * ReentrantLock serializes renderFrame, prepare and release; each makes GL calls, which need the
 * GL context current on the calling thread.
 */
package com.mc.producer2;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES30;

import com.mc.pipeline2.RenderPipelineBase;
import com.mc.filter.FlipFilter;
import com.mc.render5.Frame;
import com.mc.track.TrackState;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.videokit.utils.MCLogger;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class BitmapProducer extends RenderPipelineBase {

    public final Bitmap bitmap;
    public final ReentrantLock lock;

    /**
     * Set by prepare and cleared by release. renderFrame writes nothing to the track while this is
     * false.
     */
    public boolean ready;

    /**
     * Set by prepare. The next renderFrame clears it and loads the bitmap into textureId.
     */
    public boolean needsUpload;

    public FlipFilter renderer;
    /**
     * Each GL id is -1 while unallocated, and release sets it back to -1 after deleting it.
     */
    public int vertexBufferId;
    public int texCoordBufferId;
    public int textureId;

    // 绘制大小
    public final int targetWidth;
    public final int targetHeight;

    /**
     * Cropped source size in pixels, rounded to the nearest pixel by uploadBitmap.
     */
    public int textureWidth;
    public int textureHeight;

    /**
     * Frame time used only when useSystemTime is false; otherwise System.nanoTime() is read on
     * every frame.
     */
    public long timestamp;
    public final boolean useSystemTime;

    /**
     * A target width or height of 0 or less turns cropping off, so the whole bitmap is used.
     */
    public BitmapProducer(boolean useSystemTime, Bitmap bitmap, int targetWidth, int targetHeight) {

        this.useSystemTime = useSystemTime;
        this.bitmap = bitmap;
        this.textureId = -1;
        this.texCoordBufferId = -1;
        this.vertexBufferId = -1;
        this.cropRect = new RectF(0, 0, 1, 1);
        this.lock = new ReentrantLock();
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Always returns 0; the real output goes into the TrackState fields. If an exception is thrown
     * and logged, track.valid is not set by this call.
     */
    @Override
    public long renderFrame(Frame frame, boolean isTransfer) {
        TrackState track = (TrackState) frame;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (!ready) {
                // Before prepare(), or after release(), the track is not written.
                return 0;
            }

            // The upload is deferred to the draw call. The old texture is deleted first, and
            // loadBitmapTexture is then passed -1 as the previous id.
            if (needsUpload) {
                lock.lock();
                try {
                    if (needsUpload) {
                        needsUpload = false;

                        final int oldTextureId = textureId;
                        if (oldTextureId != -1)
                            GlUtils.deleteTexture(oldTextureId);

                        textureId = -1;
                        if (bitmap != null)
                            textureId = GlUtils.loadBitmapTexture(bitmap, textureId);
                    }
                } finally {
                    lock.unlock();
                }
            }

            // faceId receives the filter's output texture. FilterRenderer later reads it as its
            // input.
            track.faceId = renderer.applyFilter(textureId, vertexBufferId, texCoordBufferId);
            track.timestampMs = useSystemTime ? System.nanoTime() : timestamp;
            track.width = targetWidth;
            track.height = targetHeight;
            track.valid = true;
        } catch (Exception e) {
            MCLogger.e(TAG, "produce exception:", e);
        } finally {
            lock.unlock();
        }

        return 0;
    }

    @Override
    public void prepare() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // A null or recycled bitmap leaves ready false, so renderFrame keeps returning without
            // writing the track.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            uploadBitmap(bitmap);

            this.needsUpload = true;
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
     * Deletes the texture, the filter and both buffers, resetting their ids to -1 or null, so a
     * later prepare builds them all again.
     */
    @Override
    public void release() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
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
     * Crops by pulling the texture coordinates inward by equal amounts on both sides; the bitmap
     * itself is never resized. Example: a 1000 x 1000 bitmap with a 200 x 100 target gives
     * expectedRatio 2.0, above realistRatio 1.0. Then useHeight is 500, changeY is 0.5, cropRect
     * spans 0.25 to 0.75 vertically, and each V end moves in by a quarter of its span.
     */
    public final void uploadBitmap(Bitmap bitmap) {
        float[] textureCoordinate = GlConstants.TEXTURE_COORDS;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float useWidth = width * 1.0f;
        float useHeight = height * 1.0f;

        if (targetWidth > 0 && targetHeight > 0) {
            float expectedRatio = 1.0f * targetWidth / targetHeight;
            float realistRatio = 1.0f * width / height;

            // This is an exact float comparison, so any difference at all leads to a crop.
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
                    // The bitmap is wider than the target, so its width is trimmed instead, with
                    // equal margins left and right in both cropRect and the U coordinates.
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

        // Adding 0.5 before the int cast rounds to the nearest pixel, so 499.6 becomes 500.
        textureWidth = (int) (useWidth + 0.5f);
        textureHeight = (int) (useHeight + 0.5f);

        // The coordinate buffer is created once and refilled on every call. The vertex buffer
        // holds fixed coordinates and is filled only when it is created.
        if (texCoordBufferId == -1) {
            texCoordBufferId = GlUtils.createBuffer();
        }
        FloatBuffer textureCoordinateBuffer = GlUtils.createFloatBuffer(textureCoordinate);
        GlUtils.uploadBuffer(texCoordBufferId, textureCoordinateBuffer);
        ((Buffer) textureCoordinateBuffer).clear();

        if (vertexBufferId == -1) {
            vertexBufferId = GlUtils.createBuffer();
            final FloatBuffer verticesBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            GlUtils.uploadBuffer(vertexBufferId, verticesBuffer);
            ((Buffer) verticesBuffer).clear();
        }

        // The filter draws at the cropped texture size and outputs at the target size.
        renderer = new FlipFilter();
        renderer.initProgram();
        renderer.setDisplaySize(textureWidth, textureHeight);
        renderer.setupFramebuffer(textureWidth, textureHeight);
        renderer.setFrameSize(targetWidth, targetHeight);
    }

    private static final String TAG = "MCBitmapProducer";
}
