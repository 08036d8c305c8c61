package com.mc.image;

import com.mc.filter.ExternalTextureFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.task.RenderTask;
import com.mc.texture4.OutputFrame;
import com.mc.texture4.OutputPool;
import com.mc.track.TrackState;

import java.nio.FloatBuffer;

/**
 * Produces the frames of an image element (a still or animated image, a video, a timed image
 * list) at startTime. Video elements give an external texture, which is first drawn into a
 * width x height texture; other elements pass their texture through. A new element set from any
 * thread takes over on the next frame.
 */
public class ImageFrameProducer extends RenderTask {

    public final int width;
    public final int height;
    public OutputPool element;
    public volatile OutputPool pendingElement;
    public volatile boolean elementChanged;
    public ExternalTextureFilter externalFilter;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public int lastTextureId = -1;
    public int lastWidth;
    public int lastHeight;
    public boolean ready;

    public ImageFrameProducer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setElement(OutputPool element) {
        pendingElement = element;
        elementChanged = true;
    }

    final void swapElement() {
        if (elementChanged) {
            elementChanged = false;
            OutputPool old = element;
            element = pendingElement;
            if (old != null && old != element && old.isInitialed()) {
                old.release();
            }
            lastTextureId = -1;
        }
    }

    @Override
    public void prepare() {
        swapElement();
        if (element != null && !element.isInitialed()) {
            element.init();
        }
        ready = true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Returns startTime, or -1 when there is no element to draw.
     */
    @Override
    public long renderFrame(TrackState frame, boolean needToUpdateTexture) {
        swapElement();
        OutputPool element = this.element;
        if (element == null) {
            frame.valid = false;
            return -1;
        }
        if (!element.isInitialed()) {
            element.init();
        }
        long time = startTime;
        if (lastTextureId == -1 || element.shouldUpdate(time)) {
            OutputFrame output = element.dequeueOutput();
            element.output(output, time);
            if (output.ready) {
                if (output.transformMatrix != null) {
                    lastTextureId = drawExternal(output);
                    lastWidth = width;
                    lastHeight = height;
                } else {
                    lastTextureId = output.textureId;
                    lastWidth = output.width;
                    lastHeight = output.height;
                }
            }
            element.releaseOutput(output);
        }
        frame.faceId = lastTextureId;
        frame.width = lastWidth;
        frame.height = lastHeight;
        frame.timestampMs = time;
        frame.valid = lastTextureId != -1;
        return time;
    }

    final int drawExternal(OutputFrame output) {
        if (externalFilter == null) {
            externalFilter = new ExternalTextureFilter();
            externalFilter.initProgram();
            externalFilter.setupFramebuffer(width, height);
            externalFilter.setDisplaySize(output.width, output.height);
            externalFilter.setFrameSize(width, height);
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            textureBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
        }
        externalFilter.setTransformMatrix(output.transformMatrix);
        return externalFilter.applyFilter(output.textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public void suspend() {
        startTime = 0;
        lastTextureId = -1;
    }

    @Override
    public void release() {
        if (element != null && element.isInitialed()) {
            element.release();
        }
        if (externalFilter != null) {
            externalFilter.destroy();
            externalFilter = null;
        }
        lastTextureId = -1;
        ready = false;
    }
}
