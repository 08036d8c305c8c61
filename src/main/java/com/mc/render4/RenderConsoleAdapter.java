/*
 * Forwards MCImageRenderConsole calls to an ImageFrameProducer and asks a RenderThread to redraw.
 * Both are held weakly, and each call returns silently once either has been collected.
 * updateProgress only moves the producer's startTime and requests a render with false. Each reset
 * method swaps in a new element built from a path or a list and requests a render with true.
 */
package com.mc.render4;

import com.mc.videokit.kit.render.image.console.MCImageRenderConsole;
import com.mc.videokit.kit.render.image.element.DynamicElement;
import com.mc.videokit.kit.render.image.element.MCImageRenderDynamicImagesImageElement;
import com.mc.texture4.BitmapElement;
import com.mc.texture4.VideoTextureElement;
import com.mc.render5.RenderThread;
import com.mc.track.TrackState;
import com.mc.image.ImageFrameProducer;

import java.lang.ref.WeakReference;
import java.util.List;

public final class RenderConsoleAdapter implements MCImageRenderConsole {

    /**
     * Weak references keep this adapter from holding the render thread and producer alive.
     */
    public final WeakReference<RenderThread<TrackState>> encoderRef;
    public final WeakReference<ImageFrameProducer> targetRef;

    /**
     * Only weak references are kept, so the caller must hold the render thread and producer
     * elsewhere for calls to take effect.
     */
    public RenderConsoleAdapter(RenderThread<TrackState> encoder, ImageFrameProducer target) {
        encoderRef = new WeakReference<>(encoder);
        targetRef = new WeakReference<>(target);
    }

    @Override
    public void updateProgress(long progress) {
        RenderThread<TrackState> encoder = encoderRef.get();
        ImageFrameProducer target = targetRef.get();
        if (null == target || null == encoder) {
            return;
        }
        target.startTime = progress;
        encoder.requestRender(false);
    }

    @Override
    public void resetVideoElement(String path) {
        RenderThread<TrackState> encoder = encoderRef.get();
        ImageFrameProducer target = targetRef.get();
        if (null == target || null == encoder) {
            return;
        }
        target.setElement(new VideoTextureElement(path, false));
        encoder.requestRender(true);
    }

    @Override
    public void resetFixedImageElement(String path) {
        RenderThread<TrackState> encoder = encoderRef.get();
        ImageFrameProducer target = targetRef.get();
        if (null == target || null == encoder) {
            return;
        }
        target.setElement(new BitmapElement(path));
        encoder.requestRender(true);
    }

    @Override
    public void resetDynamicImageElements(List<DynamicElement> elements) {
        RenderThread<TrackState> encoder = encoderRef.get();
        ImageFrameProducer target = targetRef.get();
        if (null == target || null == encoder) {
            return;
        }
        target.setElement(new MCImageRenderDynamicImagesImageElement(elements));
        encoder.requestRender(true);
    }

}
