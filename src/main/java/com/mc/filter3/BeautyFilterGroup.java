/*
 * Chains six GL passes into a skin-smoothing effect. The input is blurred to a local mean, the
 * square-mean pass output is blurred the same way, and the variance pass subtracts the squared
 * mean from that blurred result. The denoise pass combines the input with the mean and variance
 * textures. The skin pass then blends the denoised image with the original according to how close
 * each smoothed pixel is to the colour taken from lookupTable. Every lifecycle and size callback
 * is forwarded to all six passes, with the four statistics passes working at a size reduced by
 * scale.
 */
package com.mc.filter3;

import com.mc.gl.GlBufferFilter;
import com.mc.gl.UniformVec3Task;
import com.mc.mesh.MeshState;

import java.nio.FloatBuffer;

public final class BeautyFilterGroup extends GlBufferFilter {
    public final DoubleBlurFilter firstBlur;
    public final SquareMeanFilter squareMeanFilter;
    public final DoubleBlurFilter secondBlur;
    public final VarianceFilter varianceFilter;
    public final DenoiseFilter denoiseFilter;
    public final SkinToneFilter skinFilter;
    /**
     * Supplies the reference skin colour through tempPoint; while it is null every render entry
     * point passes the input through untouched.
     */
    public MeshState lookupTable;
    /**
     * Fraction of the display size used by the blur, square-mean and variance passes; the denoise
     * and skin passes keep the full size.
     */
    public float scale = 0.1f;

    public BeautyFilterGroup() {
        firstBlur = new DoubleBlurFilter();
        squareMeanFilter = new SquareMeanFilter();
        secondBlur = new DoubleBlurFilter();
        varianceFilter = new VarianceFilter();
        denoiseFilter = new DenoiseFilter();
        skinFilter = new SkinToneFilter();
    }

    // Renders the mean, variance and denoised textures and hands them to the skin filter.
    public final void runPasses(MeshState lookupTable, int textureId, FloatBuffer vertices, FloatBuffer textures) {
        // Each result id is stored on the filter that reads it before that filter runs, because
        // its onBeforeDraw binds whatever id the field holds at draw time.
        int avgTextureId = firstBlur.processBuffers(textureId, vertices, textures);
        int powSourceTextureId = squareMeanFilter.processBuffers(textureId, vertices, textures);
        int powAvgTextureId = secondBlur.processBuffers(powSourceTextureId, vertices, textures);
        varianceFilter.powAvgTextureId = powAvgTextureId;
        int stddevTextureId = varianceFilter.processBuffers(avgTextureId, vertices, textures);
        denoiseFilter.avgTextureId = avgTextureId;
        denoiseFilter.stddevTextureId = stddevTextureId;
        int smoothTextureId = denoiseFilter.processBuffers(textureId, vertices, textures);
        skinFilter.textureId = smoothTextureId;
        // The skin colour is queued as a UniformVec3Task keyed by skinLocation rather than set
        // here. Drawing the skin pass is left to the caller, which renders it either to a texture
        // or as the final frame.
        skinFilter.enqueue(skinFilter.skinLocation, new UniformVec3Task(skinFilter, skinFilter.skinLocation, lookupTable.tempPoint));
    }

    @Override
    public int onTransformTexture(int textureId, int frameWidth, int frameHeight) {
        if (textureId == -1) {
            return textureId;
        }

        MeshState lookupTable = this.lookupTable;
        if (lookupTable == null) {
            return textureId;
        }

        // Same sequence as runPasses but through applyFilter with an explicit frame size; the skin
        // pass draws over the original texture, with the denoised one bound as its second input.
        int avgTextureId = firstBlur.applyFilter(textureId, frameWidth, frameHeight);
        int powSourceTextureId = squareMeanFilter.applyFilter(textureId, frameWidth, frameHeight);
        int powAvgTextureId = secondBlur.applyFilter(powSourceTextureId, frameWidth, frameHeight);
        varianceFilter.powAvgTextureId = powAvgTextureId;
        int stddevTextureId = varianceFilter.applyFilter(avgTextureId, frameWidth, frameHeight);
        denoiseFilter.avgTextureId = avgTextureId;
        denoiseFilter.stddevTextureId = stddevTextureId;
        int smoothTextureId = denoiseFilter.applyFilter(textureId, frameWidth, frameHeight);
        skinFilter.textureId = smoothTextureId;
        skinFilter.enqueue(skinFilter.skinLocation, new UniformVec3Task(skinFilter, skinFilter.skinLocation, lookupTable.tempPoint));
        return skinFilter.applyFilter(textureId, frameWidth, frameHeight);
    }

    @Override
    public int onTransformBuffers(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        if (textureId == -1) {
            return textureId;
        }

        MeshState lookupTable = this.lookupTable;
        if (lookupTable == null) {
            return textureId;
        }
        runPasses(lookupTable, textureId, vertices, textures);
        return skinFilter.processBuffers(textureId, vertices, textures);
    }

    @Override
    public boolean onPrepareBuffers(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        if (textureId == -1) {
            return false;
        }

        MeshState lookupTable = this.lookupTable;
        if (lookupTable == null) {
            return false;
        }
        runPasses(lookupTable, textureId, vertices, textures);
        // Returns what the skin pass reports from drawing the final frame; false when there is no
        // texture or lookup table.
        return skinFilter.processFrame(textureId, vertices, textures);
    }

    @Override
    public void onSizeUpdated(int displayWidth, int displayHeight) {
        firstBlur.setFrameSize(displayWidth, displayHeight);
        squareMeanFilter.setFrameSize(displayWidth, displayHeight);
        secondBlur.setFrameSize(displayWidth, displayHeight);
        varianceFilter.setFrameSize(displayWidth, displayHeight);
        denoiseFilter.setFrameSize(displayWidth, displayHeight);
        skinFilter.setFrameSize(displayWidth, displayHeight);
    }

    @Override
    public void onDisplaySizeUpdated(int displayWidth, int displayHeight) {
        // Example: a 1080 x 1920 display with scale 0.1 gives 108 x 192 for the statistics passes
        // and a blur radius of (int)(1080 * 0.0416 * 0.1) = 4, so each blur direction averages 9
        // samples.
        int frameWidth = (int) (displayWidth * scale);
        int frameHeight = (int) (displayHeight * scale);
        int radius = (int) ((Math.min(displayWidth, displayHeight) * 0.0416f) * scale);
        firstBlur.setDisplaySize(frameWidth, frameHeight);
        firstBlur.setRadius(radius);
        squareMeanFilter.setDisplaySize(frameWidth, frameHeight);
        secondBlur.setDisplaySize(frameWidth, frameHeight);
        secondBlur.setRadius(radius);
        varianceFilter.setDisplaySize(frameWidth, frameHeight);
        denoiseFilter.setDisplaySize(displayWidth, displayHeight);
        skinFilter.setDisplaySize(displayWidth, displayHeight);
    }

    @Override
    public void onEnabledChanged() {
        firstBlur.initProgram();
        squareMeanFilter.initProgram();
        secondBlur.initProgram();
        varianceFilter.initProgram();
        denoiseFilter.initProgram();
        skinFilter.initProgram();
    }

    @Override
    public void onFramebufferSizeChanged(int width, int height) {
        // Framebuffers follow the same split as display sizes: the four statistics passes get
        // scaled buffers, and the denoise and skin passes get full-size ones.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        firstBlur.setupFramebuffer(scaledWidth, scaledHeight);
        squareMeanFilter.setupFramebuffer(scaledWidth, scaledHeight);
        secondBlur.setupFramebuffer(scaledWidth, scaledHeight);
        varianceFilter.setupFramebuffer(scaledWidth, scaledHeight);
        denoiseFilter.setupFramebuffer(width, height);
        skinFilter.setupFramebuffer(width, height);
    }

    @Override
    public void onProgramReleased() {
        firstBlur.destroy();
        squareMeanFilter.destroy();
        secondBlur.destroy();
        varianceFilter.destroy();
        denoiseFilter.destroy();
        skinFilter.destroy();
    }
}
