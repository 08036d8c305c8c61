/*
 * Decodes a video DataSource into a SurfaceTexture bound to a GL texture, draws each decoded image
 * through an ExternalTextureFilter sized to the video, and reports the filter's output texture,
 * timestamp and size in a TrackState. prepare builds the texture, decoder, GPU buffers and filter
 * under the write lock. renderFrame decodes and draws under the read lock, suspend rewinds the
 * decoder to time 0, and release frees everything. The initialized flag is tested before taking a
 * lock and again after it, so calls made before prepare or after release return without locking.
 */
package com.mc.producer2;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.view.Surface;

import com.mc.datasource.DataSource;
import com.mc.decoder.VideoDecoder;
import com.mc.filter.ExternalTextureFilter;
import com.mc.player.DecoderController;
import com.mc.gl.GlFilter;
import com.mc.render5.Frame;
import com.mc.pipeline2.RenderPipelineBase;
import com.mc.stream.StreamInfo;
import com.mc.track.TrackState;
import com.mc.videokit.utils.MCLogger;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * video file producer.
 */
public final class VideoFileProducer extends RenderPipelineBase {

    private static final String TAG = "MCVideoFileProducer";

    /**
     * The write lock guards prepare, suspend and release, and the read lock guards renderFrame, so
     * a frame is never drawn while the decoder or GL objects are being built or freed.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public final DataSource source;
    public final boolean looping;

    public final float[] transformMatrix;

    /**
     * A value of -1 in textureId or either buffer id means no GL object is held; prepare and
     * release test for it.
     */
    public int textureId;
    public int texCoordBuffer;
    public int vertexBuffer;
    public SurfaceTexture surfaceTexture;

    public int videoWidth;
    public int videoHeight;

    public ExternalTextureFilter renderer;

    public boolean initialized;
    public final DecoderController decoder;


    public VideoFileProducer(final DataSource source, final boolean looping) {
        this.source = source;
        this.looping = looping;

        new RectF(0, 0, 1, 1);

        this.textureId = -1;
        this.texCoordBuffer = -1;
        this.vertexBuffer = -1;
        this.transformMatrix = new float[16];

        this.decoder = new DecoderController();
    }


    @Override
    public void prepare() {
        if (initialized) {
            return;
        }

        lock.writeLock().lock();
        try {
            // Checked again under the lock, since another thread may have finished prepare between
            // the first check and taking the lock.
            if (initialized) {
                return;
            }

            textureId = GlUtils.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);

            final Surface face = new Surface(surfaceTexture);
            // A null StreamInfo means the stream size could not be read, and everything built so
            // far is freed in the else branch.
            final StreamInfo info = decoder.initialize(source, face, looping);
            if (info != null) {
                this.videoWidth = info.width;
                this.videoHeight = info.height;

                // -1 marks a buffer that has not been created yet.
                if (vertexBuffer == -1) {
                    vertexBuffer = GlUtils.createBuffer();
                }
                // Vertex and texture-coordinate data are copied once into GPU buffers, so each
                // frame passes only buffer ids to the filter.
                final FloatBuffer vertex = GlUtils.createFloatBuffer(GlConstants.VERTICES);
                GlUtils.uploadBuffer(vertexBuffer, vertex);
                ((Buffer) vertex).clear();

                if (texCoordBuffer == -1) {
                    texCoordBuffer = GlUtils.createBuffer();
                }
                final FloatBuffer texCoord = GlUtils.createFloatBuffer(GlConstants.TEX_COORDS);
                GlUtils.uploadBuffer(texCoordBuffer, texCoord);
                ((Buffer) texCoord).clear();

                // Frame, display and framebuffer sizes all equal the video size, so a 1280x720
                // video draws into a 1280x720 framebuffer.
                renderer = new ExternalTextureFilter();
                renderer.initProgram();
                renderer.setFrameSize(videoWidth, videoHeight);
                renderer.setDisplaySize(videoWidth, videoHeight);
                renderer.setupFramebuffer(videoWidth, videoHeight);

                initialized = true;
            } else {
                // initialized is still false here, so release returns at its first check; what was
                // made above is freed here instead.
                decoder.release();
                face.release();
                surfaceTexture.release();
                surfaceTexture = null;
                GlUtils.deleteTexture(textureId);
                textureId = -1;
                release();
                MCLogger.e(TAG, "init error: can not decode video information.");
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public long renderFrame(final Frame recycledFrame, final boolean waitKeyFrame) {
        final TrackState frame = (TrackState) recycledFrame;

        long timeMs = -1;
        if (initialized) {
            lock.readLock().lock();
            try {
                if (initialized) {
                    // A negative value means no frame was produced; the frame is then marked
                    // invalid and that value is returned.
                    timeMs = ((VideoDecoder) decoder.videoDecoder).decodeNextFrame();
                    if (timeMs >= 0) {
                        // Latches the newest decoded image into textureId; the transform matrix
                        // read next belongs to this latched image, so the order matters.
                        surfaceTexture.updateTexImage();

                        surfaceTexture.getTransformMatrix(transformMatrix);
                        renderer.setTransformMatrix(transformMatrix);
                        // faceId receives the texture id returned by the filter, not textureId
                        // itself.
                        frame.faceId = renderer.applyFilter(textureId, vertexBuffer, texCoordBuffer);
                        frame.timestampMs = timeMs;
                        frame.width = videoWidth;
                        frame.height = videoHeight;
                        frame.valid = true;
                    } else {
                        frame.width = videoWidth;
                        frame.height = videoHeight;
                        frame.valid = false;
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
        }
        // Stays -1 when not initialized, and the frame is then left untouched.
        return timeMs;
    }


    @Override
    public boolean isReady() {
        return initialized;
    }


    @Override
    public void suspend() {
        if (!initialized) {
            MCLogger.e(TAG, "can not reset because is not initialed.");
            return;
        }

        lock.writeLock().lock();
        try {
            if (initialized) {
                // flushTo(0) rewinds the decoder so the next renderFrame decodes from the start of
                // the stream.
                MCLogger.d(TAG, "be called reset.");
                ((VideoDecoder) decoder.videoDecoder).flushTo(0);
            } else {
                MCLogger.e(TAG, "can not reset because is not initialed.");
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public void release() {
        if (!initialized) {
            return;
        }

        lock.writeLock().lock();
        {
            try {
                if (!initialized) {
                    return;
                }

                // Each handle is copied to a local and its field reset to null or -1 before it is
                // freed, so the field shows the sentinel even if freeing throws.
                final GlFilter exRenderer = renderer;
                renderer = null;
                if (exRenderer != null) {
                    exRenderer.destroy();
                }

                final int exVertexBuffer = vertexBuffer;
                vertexBuffer = -1;
                if (exVertexBuffer != -1) {
                    GLES30.glDeleteBuffers(1, new int[]{exVertexBuffer}, 0);
                }

                final int exTexCoordBuffer = texCoordBuffer;
                texCoordBuffer = -1;
                if (exTexCoordBuffer != -1) {
                    GLES30.glDeleteBuffers(1, new int[]{exTexCoordBuffer}, 0);
                }

                // The decoder is released before the SurfaceTexture wrapped by its output Surface,
                // and the texture behind that is deleted last.
                decoder.release();

                final SurfaceTexture exSurfaceTexture = surfaceTexture;
                surfaceTexture = null;
                if (exSurfaceTexture != null) {
                    exSurfaceTexture.release();
                }

                if (textureId != -1) {
                    GlUtils.deleteTexture(textureId);
                    textureId = -1;
                }

                // Cleared only after every resource is freed, so a later prepare builds everything
                // again.
                initialized = false;
            } finally {
                lock.writeLock().unlock();
            }
        }
    }
}
