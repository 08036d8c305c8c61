/*
 * Runs each frame through an alpha-blend mask pass and then through an optional effect filter,
 * then rewrites the frame's texture id, width and height with the result. setFilter only records a
 * new effect in pendingEffect, and the next process call builds its GL program and framebuffer
 * with the current output size. Replaced effects wait in releaseQueue and are destroyed by
 * releaseQueued at the end of process or during stop. start creates the vertex and
 * texture-coordinate buffers and the mask program, and stop deletes them. stop also keeps the
 * current effect as pending so it is rebuilt after the next start.
 */
package com.mc.effect2;

import android.opengl.GLES30;

import com.mc.effect3.Rect2;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.render5.Frame;
import com.mc.render5.Pipeline;
import com.mc.texture3.AlphaBlendFilter;
import com.mc.texture3.EffectFilter;
import com.mc.track.TrackState;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class EffectGlFilter
        extends Pipeline {

    /**
     * Copied into the current effect on every frame, so a change takes effect on the next process
     * call.
     */
    public int screen_controller_enable;
    public boolean init = false;

    /* ============================ Texture ============================= */
    public final AlphaBlendFilter overMask = new AlphaBlendFilter();
    /**
     * Input size seen on the previous frame; start resets both to 0 so a frame with a nonzero
     * width or height recomputes the output size.
     */
    public int lastWidth;
    public int lastHeight;
    /**
     * Output size, from the mask's crop rect or from half the mask's view width and its full view
     * height; both the mask and the effect render at this size.
     */
    public int outWidth;
    public int outHeight;

    /* ============================ Buffer ============================= */
    public int vertexBufferId;
    public int texCoordBufferId;

    /* ============================ Effect ============================= */
    public EffectFilter currentEffect;
    /**
     * Set by setFilter and consumed by process; a later non-null setFilter before process replaces
     * it, so only the last one is applied.
     */
    public EffectFilter pendingEffect;
    /**
     * A LinkedBlockingQueue, so filters can be offered while another thread drains it;
     * releaseQueued destroys them.
     */
    public final LinkedBlockingQueue<GlFilter> releaseQueue = new LinkedBlockingQueue<>();

    public EffectGlFilter(boolean debug) {
    }

    @Override
    public void process(Frame frame) {
        TrackState trackState = (TrackState) frame;

        int inputWidth;
        int inputHeight;

        // The waiting effect is set up with the output size from before this frame's size check;
        // if the input size has changed, the block below sizes it again on this same frame.
        if (this.pendingEffect != null) {
            EffectFilter effectController = this.pendingEffect;
            this.pendingEffect = null;
            effectController.initProgram();
            effectController.setDisplaySize(outWidth, outHeight);// EffectGlFilter width height
            effectController.setupFramebuffer(outWidth, outHeight);// EffectGlFilter width height
            effectController.setFrameSize(outWidth, outHeight);// EffectGlFilter width height

            if (null != this.currentEffect) {
                // The old effect is only destroyed by releaseQueued at the end of this call, after
                // the new one has drawn.
                this.releaseQueue.offer(this.currentEffect);
            }

            this.currentEffect = effectController;
        }
        inputWidth = trackState.width;
        inputHeight = trackState.height;
        if (this.lastWidth != inputWidth || this.lastHeight != inputHeight) {
            this.lastWidth = inputWidth;
            this.lastHeight = inputHeight;

            this.overMask.displayWidth = inputWidth;
            this.overMask.displayHeight = inputHeight;
            this.overMask.onDisplaySizeChanged(inputWidth, inputHeight);// 设置滤镜 宽 高 以及矩阵

            // Example: with no crop rect and a mask view of 1440 by 1280, the output is 720 by
            // 1280; with a crop rect of 640 by 480, it is 640 by 480.
            this.outWidth = this.overMask.cropRect == null ? this.overMask.viewWidth / 2 : this.overMask.cropRect.width;
            this.outHeight = this.overMask.cropRect == null ? this.overMask.viewHeight : this.overMask.cropRect.height;
            this.overMask.setupFramebuffer(this.outWidth, this.outHeight);

            this.overMask.setFrameSize(this.outWidth, this.outHeight);

            if (null != currentEffect) {
                currentEffect.setDisplaySize(this.outWidth, this.outHeight);
                currentEffect.setupFramebuffer(this.outWidth, this.outHeight);
                currentEffect.setFrameSize(this.outWidth, this.outHeight);
            }
        }

        // The raw input texture is also handed to the effect, so the effect sees both the mask
        // output and the untouched input.
        int inputTextureId = trackState.faceId;

        // The mask pass uses its own baseCoordBuffer rather than texCoordBufferId.
        int faceId = overMask.applyFilter(inputTextureId, this.vertexBufferId, this.overMask.baseCoordBuffer);

        if (currentEffect != null) {
            currentEffect.screenControllerEnable = this.screen_controller_enable;
            currentEffect.inputTextureId = inputTextureId;
            // The effect gets the input size, not the output size, with 0 raised to 1 so a frame
            // with an empty size does not pass zero.
            currentEffect.width = Math.max(1, trackState.width);
            currentEffect.height = Math.max(1, trackState.height);
            faceId = currentEffect.applyFilter(faceId, vertexBufferId, texCoordBufferId);
        }

        // The next pipeline stage now sees the output texture at the output size instead of the
        // input.
        trackState.faceId = faceId;
        trackState.width = this.outWidth;// 输出宽
        trackState.height = this.outHeight;// 输出高

        releaseQueued();
    }

    @Override
    public void stop() {
        // Runs only once per start, so repeated stop calls are no-ops.
        if (this.init) {
            int bufferId = this.vertexBufferId;
            // -1 marks each buffer as deleted before the GL delete call.
            this.vertexBufferId = -1;
            if (bufferId != -1) {
                GLES30.glDeleteBuffers(1, new int[]{bufferId}, 0);
            }

            bufferId = this.texCoordBufferId;
            this.texCoordBufferId = -1;
            if (bufferId != -1) {
                GLES30.glDeleteBuffers(1, new int[]{bufferId}, 0);
            }

            this.overMask.destroy();

            if (currentEffect != null) {
                currentEffect.destroy();
                // The effect is rebuilt by the next process after start, unless a newer one waits.
                if (pendingEffect == null) {
                    pendingEffect = currentEffect;
                }
                currentEffect = null;
            }

            releaseQueued();

            this.init = false;
        }
    }

    public void setFilter(EffectFilter effectFilter) {
        // A null filter clears the effect at once, drops any waiting one (such as one kept by stop)
        // and queues the old one; a non-null filter waits in pendingEffect until the next process.
        if (effectFilter == null) {
            EffectFilter currentEffect0 = currentEffect;
            currentEffect = null;
            pendingEffect = null;
            if (currentEffect0 != null) {
                releaseQueue.offer(currentEffect0);
            }
        } else {
            pendingEffect = effectFilter;
        }
    }

    /**
     * Fields change only when the new rect differs, compared with equals. The output size reads
     * cropRect only when the input size changes, so a new crop rect alters the output size on the
     * next size change or after start.
     */
    public void setTransformParams(Rect2 cropRect, Rect2 rect2) {
        AlphaBlendFilter overTextureFilter = this.overMask;
        if (cropRect == null && overTextureFilter.cropRect != null
                || cropRect != null && !cropRect.equals(overTextureFilter.cropRect)) {
            overTextureFilter.cropRect = cropRect;
        }
        if (rect2 == null && overTextureFilter.overlayRect != null
                || rect2 != null && !rect2.equals(overTextureFilter.overlayRect)) {
            overTextureFilter.overlayRect = rect2;
        }
    }

    @Override
    public void start() {
        if (!this.init) {
            // clear only resets the buffer position after the data has been uploaded; it does not
            // erase the uploaded contents.
            FloatBuffer posVtx = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            this.vertexBufferId = GlUtils.generateBuffer();
            GlUtils.uploadBuffer(this.vertexBufferId, posVtx);
            ((Buffer) posVtx).clear();

            FloatBuffer texVtx = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
            this.texCoordBufferId = GlUtils.generateBuffer();
            GlUtils.uploadBuffer(this.texCoordBufferId, texVtx);
            ((Buffer) texVtx).clear();

            overMask.initProgram();

            // Zero makes the next frame with a nonzero size run the size block, which sizes the
            // mask and any effect.
            this.lastHeight = 0;
            this.lastWidth = 0;

            this.init = true;
        }
    }

    @Override
    public boolean isReady() {
        return this.init;
    }


    /**
     * Each filter is removed from the queue before destroy is called, so a filter that throws from
     * destroy is not retried; null entries are skipped.
     */
    public final void releaseQueued() {
        Iterator it = this.releaseQueue.iterator();
        while (it.hasNext()) {
            GlFilter filter = (GlFilter) it.next();
            it.remove();
            if (filter != null) {
                filter.destroy();
            }
        }
    }
}
