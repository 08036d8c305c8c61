/*
 * Feeds decoded video into a GL texture through a SurfaceTexture. init creates the texture, wraps
 * it in a SurfaceTexture and Surface, and starts the decoder on the file with optional looping.
 * output decodes the frame at a position, latches it with updateTexImage and fills the frame with
 * the texture id, size and transform matrix. A failed init calls release to undo whatever was
 * created, and the element counts as initialised only when prepared is set and the decoder's video
 * decoder reports itself initialized.
 */
package com.mc.texture4;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.mc.datasource.DataSource;
import com.mc.datasource.FileDataSource;
import com.mc.decoder.VideoDecoder;
import com.mc.glutil.GlUtils;
import com.mc.player.DecoderController;
import com.mc.stream.StreamInfo;
import com.mc.videokit.utils.MCLogger;

import java.io.File;

public final class VideoTextureElement extends OutputPool {
    public final DecoderController decoder;
    public final DataSource source;
    public final boolean loop;
    /**
     * One array is reused for every frame and handed to frames by reference, so each output
     * overwrites the matrix seen by earlier frames.
     */
    public final float[] transformMatrix;
    public boolean prepared;
    public SurfaceTexture surfaceTexture;
    public int textureId;
    public int width;
    public int height;

    public VideoTextureElement(String path, boolean loop) {
        this.source = new FileDataSource(new File(path));
        this.loop = loop;
        textureId = -1;
        transformMatrix = new float[16];
        decoder = new DecoderController();
    }

    @Override
    public void init() {
        MCLogger.d("MCEglTextureElement", "be called init.");
        if (!prepared) {
            try {
                MCLogger.d("MCEglTextureElement", "process init.");
                textureId = GlUtils.createTexture();
                surfaceTexture = new SurfaceTexture(textureId);
                StreamInfo info = decoder.initialize(source, new Surface(surfaceTexture), loop);
                if (info != null) {
                    width = info.width;
                    height = info.height;
                    prepared = true;
                } else {
                    // Info is null when the stream cannot be read; release then frees the texture
                    // and SurfaceTexture already created.
                    release();
                    MCLogger.e("MCEglTextureElement", "init error: can not decode video information.");
                }
            } catch (Exception e) {
                MCLogger.e("MCEglTextureElement", "init error:", e);
                release();
            }
        }
    }

    @Override
    public void release() {
        MCLogger.d("MCEglTextureElement", "be called release.");
        // Checking textureId as well as prepared lets this clean up after an init that created the
        // texture but never finished.
        if (prepared || textureId != -1) {
            try {
                decoder.release();
                SurfaceTexture surfaceTexture = this.surfaceTexture;
                this.surfaceTexture = null;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (textureId != -1) {
                    GlUtils.deleteTexture(textureId);
                    textureId = -1;
                }
                prepared = false;
            } catch (Exception e) {
                MCLogger.e("MCEglTextureElement", "release error:", e);
            }
        }
    }

    @Override
    public boolean isInitialed() {
        return prepared && ((VideoDecoder) decoder.videoDecoder).initialized;
    }

    @Override
    public boolean shouldUpdate(long position) {
        return decoder.isFrameDue(position);
    }

    @Override
    public void output(OutputFrame output, long position) {
        OutputFrame frame = (OutputFrame) output;
        if (prepared) {
            try {
                ((VideoDecoder) decoder.videoDecoder).decodeFrameAt(position);
                // updateTexImage must run on the thread whose GL context owns the texture; the
                // matrix read next maps texture coordinates for the latched frame.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                frame.textureId = textureId;
                frame.width = width;
                frame.height = height;
                frame.transformMatrix = transformMatrix;
                frame.ready = true;
            } catch (Exception e) {
                MCLogger.e("MCEglTextureElement", "output error:", e);
            }
        }
    }
}
