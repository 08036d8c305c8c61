/*
 * Switches the recorder's video source by posting code 3 on its processDispatcher. The payload is
 * either the recorder's camera source or a new FrameRenderer built from the given bitmap elements.
 * The recorder is held weakly, so both methods return without effect once it has been collected.
 */
package com.mc.facefilter;

import com.mc.camera2.FrameRenderer;
import com.mc.videokit.kit.record.MCCameraRecorder;
import com.mc.videokit.kit.record.console.MCCameraRecorderVideoSourceConsole;
import com.mc.videokit.kit.record.param.MCCameraRecorderTextureVideoSourceElement;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;

public final class VideoSourceConsoleAdapter implements MCCameraRecorderVideoSourceConsole {

    public final WeakReference<MCCameraRecorder> recorderRef;

    public VideoSourceConsoleAdapter(final MCCameraRecorder recorder) {
        this.recorderRef = new WeakReference<>(recorder);
    }

    @Override
    public void changeVideoSourceToCamera() {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called switch video source to camera.");
        }

        // Both source switches use the same message code; only the payload object tells them
        // apart.
        recorder.processDispatcher.post(
                3,
                recorder.cameraSource
        );
    }

    @Override
    public void changeVideoSourceToTexture(MCCameraRecorderTextureVideoSourceElement... elements) {
        MCCameraRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }

        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "be called switch video source.");
        }

        // The output width, height and frame rate come from initialParams, so without them nothing
        // is posted.
        if (recorder.initialParams == null) {
            return;
        }

        FrameRenderer.RenderConfig config = new FrameRenderer.RenderConfig();
        config._width = recorder.initialParams.width;
        config._height = recorder.initialParams.height;
        config._frameRate = recorder.initialParams.expectFPS;

        // Null elements are skipped, and each remaining one becomes a sprite in argument order. An
        // empty argument list still posts a renderer with no sprites.
        for (MCCameraRecorderTextureVideoSourceElement element : elements) {
            if (element == null) {
                continue;
            }

            FrameRenderer.Sprite.SpriteBuilder sb =
                    new FrameRenderer.Sprite.SpriteBuilder(element.bitmap);
            sb.scaleX = element.scaleX;
            sb.scaleY = element.scaleY;
            sb.rotation = element.rotation;
            sb.alpha = element.rotationDegreeOffsetPerMillisecond;
            sb.x = element.translationX;
            sb.y = element.translationY;
            FrameRenderer.Sprite sprite = new FrameRenderer.Sprite(sb);
            config._sprites.add(sprite);
        }

        // Every call builds a new renderer from the config just filled in.
        recorder.processDispatcher.post(
                3,
                new FrameRenderer(config)
        );
    }
}
