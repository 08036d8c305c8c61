/*
 * Applies a colour lookup table to the input texture in a fragment shader, with the LUT image
 * chosen by time. Each draw, shouldDraw clears queues retired by setFrames, then loadFrame asks
 * the FrameSelector for the frame covering startTime + timeOffset and, when it changed, takes its
 * bitmap from the BufferCacheQueue and uploads it as textureId; onBeforeDraw binds that texture.
 * onBooleanSet caches uniform locations after a link and sets uniformsReady, which gates uniform
 * writes; onProgramChanged undoes that and drops the queues and texture.
 */
package com.mc.lut;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.os.Looper;

import com.mc.cache.BitmapResource;
import com.mc.cache.BufferCacheQueue;
import com.mc.frames.FrameSelector;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;

import java.util.concurrent.LinkedBlockingQueue;

public final class LookupFilter extends GlFilter {
    public BufferCacheQueue<LookupImage> handler; // 换LUT时创建
    public FrameSelector<LookupImage> frameProvider; // 换LUT时创建
    public final LookupImage[] frames = new LookupImage[2]; // 只取当前和下一个
    /**
     * This resource's bitmap is the one in textureId; loadFrame compares it by identity with the
     * selected frame to avoid re-uploading the same LUT.
     */
    public LookupImage currentFrame;
    /**
     * startTime + timeOffset is the time shouldDraw passes to loadFrame.
     */
    public long startTime;
    public long timeOffset;
    public final LinkedBlockingQueue<BufferCacheQueue<LookupImage>> oldQueues = new LinkedBlockingQueue(); // 被替换的旧队列，等待清除

    /**
     * Shader mix weight: 0 keeps the input colour and 1 uses the LUT colour; it is kept here so it
     * can be pushed once a program is linked.
     */
    public float intensity = 1f;
    /**
     * The value of color_size is entries per colour axis, the cube root of the LUT's pixel count:
     * a 512×512 image has 262144 pixels, giving 64.
     */
    public float scale;

    public int textureId = -1; // LUT纹理
    /**
     * True only between a successful link and onProgramChanged; uniform writes and the cleanup
     * below depend on it.
     */
    public boolean uniformsReady;

    @Override
    public void onProgramChanged(boolean released) {
        if(uniformsReady) {
            BufferCacheQueue bufferHandler = handler;
            currentFrame = null;
            if(bufferHandler != null) {
                bufferHandler.clear();
            }
            BufferCacheQueue<LookupImage> bufferHandle;
            while((bufferHandle = oldQueues.poll()) != null) {
                bufferHandle.clear();
            }
            int glTexId = textureId;
            textureId = -1;
            if(glTexId != -1) {
                GlUtils.deleteTexture(glTexId);
            }
            uniformsReady = false;
        }
    }

    public int colorSizeLocation; // color_size
    public int intensityLocation; // intensity
    public int lutLocation; // color_lookup_table

    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        // 清除旧缓存
        BufferCacheQueue<LookupImage> bufferHandler;
        while((bufferHandler = oldQueues.poll()) != null) {
            bufferHandler.clear();
        }
        // color_size is set only when a frame covers the time, and the draw also needs a live
        // texture.
        boolean frameLoaded = loadFrame(this.startTime + this.timeOffset);
        if(frameLoaded) {
            GLES30.glUniform1f(this.colorSizeLocation, this.scale);
        }
        return frameLoaded && this.textureId != -1;
    }

    @Override
    public void onBeforeDraw() {
        if(uniformsReady && textureId != -1) {
            // Unit 1 keeps the LUT apart from the input image sampled through inputTexture.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
            GLES30.glUniform1i(this.lutLocation, 1);
        }
    }

    /**
     * Returns false when no queue or selector is set or no frame covers time; otherwise true,
     * even if the new bitmap could not be loaded.
     */
    public final boolean loadFrame(long time) {
        BufferCacheQueue<LookupImage> handle = handler;
        FrameSelector<LookupImage> selector = frameProvider;
        if(handle == null || selector == null) {
            return false;
        }
        selector.selectFrames(frames, time); // 取当前和下一个frame
        boolean loaded = true;
        if(frames[0] != currentFrame) { // 相異則更新
            BitmapResource previousFrame = currentFrame;
            currentFrame = null; // 先置空
            if(previousFrame != null) {
                previousFrame.release();
            }
            // When no frame covers this time, the texture is deleted and the -1 id makes
            // shouldDraw return false.
            if(frames[0] == null) {
                int texId = textureId;
                textureId = -1;
                if(texId != -1) {
                    GlUtils.deleteTexture(texId); // 釋放opengl tex。
                }
                loaded = false;
            } else {
                LookupImage frame = handle.takeResource(frames[0], frames[1]);
                if(frame != null) {
                    Bitmap bitmap = frame.bitmap;
                    // A missing or recycled bitmap leaves currentFrame null, so the next call sees
                    // a difference and tries again.
                    if(bitmap != null && !bitmap.isRecycled()) {
                        // scale = cbrt(width * height)
                        scale = (float) Math.cbrt(bitmap.getWidth() * bitmap.getHeight());
                        textureId = GlUtils.loadTexture(bitmap, textureId);
                        frame.release();
                        currentFrame = frame;
                    }
                }
            }
        }
        // Clearing the slots keeps the shared array from holding frame references between calls.
        frames[0] = null;
        frames[1] = null;
        return loaded;
    }

    public LookupFilter() {
        // Shader example with color_size 64: the LUT is an 8×8 grid of 64×64 tiles (texture_size
        // 512). Blue 0.5 gives table_index 31.5, so tile 31 (row 3, column 7) and tile 32 (row 4,
        // column 0) are sampled at the red and green offset and blended half and half. The result
        // is then mixed with the input by intensity, and the 0.5 / texture_size terms aim at texel
        // centres.
        super(
            // vertexShader
            "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n"
            // fragmentShader
            , "precision lowp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputTexture;\nuniform float color_size;\nuniform float intensity;\nuniform sampler2D color_lookup_table;\nvoid main() {\n    vec4 t_color = texture2D(inputTexture, textureCoordinate);\n    float row_column_count = sqrt(color_size);\n    float each_table_range = 1.0 / row_column_count;\n    float texture_size = color_size * row_column_count;\n    float table_index = t_color.b * (color_size - 1.0);\n    vec2 s_cell;\n    s_cell.y = floor(floor(table_index) / row_column_count) * each_table_range + (0.5 / texture_size);\n    s_cell.x = mod(floor(table_index), row_column_count) * each_table_range + (0.5 / texture_size);\n    vec2 e_cell;\n    e_cell.y = floor(ceil(table_index) / row_column_count) * each_table_range + (0.5 / texture_size);\n    e_cell.x = mod(ceil(table_index), row_column_count) * each_table_range + (0.5 / texture_size);\n    float r_offset = t_color.r * (each_table_range - (1.0 / texture_size));\n    float g_offset = t_color.g * (each_table_range - (1.0 / texture_size));\n    vec4 s_color = texture2D(color_lookup_table, vec2(s_cell.x + r_offset, s_cell.y + g_offset));\n    vec4 e_color = texture2D(color_lookup_table, vec2(e_cell.x + r_offset, e_cell.y + g_offset));\n    gl_FragColor = vec4(mix(t_color.rgb, mix(s_color.rgb, e_color.rgb, fract(table_index)).rgb, intensity), t_color.w);\n}"
        );
    }

    @Override
    public void onBooleanSet(int programId, boolean linked) {
        // An unlinked program leaves the locations and uniformsReady unchanged.
        if(linked) {
            colorSizeLocation = GLES30.glGetUniformLocation(programId, "color_size");
            lutLocation = GLES30.glGetUniformLocation(programId, "color_lookup_table");
            intensityLocation = GLES30.glGetUniformLocation(programId, "intensity");
            // Push the intensity stored before the program existed, since setFrames can only set
            // it once uniformsReady is true.
            setFloat(intensityLocation, this.intensity);
            uniformsReady = true;
        }
    }

    // 旧队列放入oldQueues等待清除；lutFrames不为空时重新创建，并设置intensity
    public void setFrames(Looper looper, LookupImage[] lutFrames, int mode, long interval, float newIntensity) {
        // The old queue is never cleared here; it waits in oldQueues for the draw thread. A
        // null lutFrames leaves the filter without a LUT.
        BufferCacheQueue<LookupImage> handle = handler;
        handler = null;
        frameProvider = null;
        if(handle != null) {
            oldQueues.offer(handle);
        }
        if(lutFrames != null) {
            handler = new BufferCacheQueue<LookupImage>(looper);
            frameProvider = new FrameSelector<LookupImage>(lutFrames, mode, interval);
        }
        // Only a changed intensity triggers a uniform write; mode and interval go unchanged to the
        // new FrameSelector.
        if(this.intensity != newIntensity) {
            this.intensity = newIntensity;
            if(uniformsReady) {
                setFloat(intensityLocation, newIntensity);
            }
        }
    }
}
