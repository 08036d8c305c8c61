// Stand-in for the device's camera (android.hardware.Camera, whose service this host lacks): one
// front camera, and while its preview runs a frame of one colour (NV21, the preview size) every
// 1/30 s to the preview callback, on the looper of the thread that started it; the
// preview texture's timestamp is the frame's time.
package com.mc.videokit.shadows;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class ShadowFrontCamera extends ShadowCamera {

    private static final long FRAME_MILLIS = 1000 / 30;

    @RealObject
    private Camera camera;
    private Handler frames;
    private SurfaceTexture texture;
    private byte[] frame;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        this.texture = texture;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        Camera.Size size = camera.getParameters().getPreviewSize();
        frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        stopFrames();
        frames = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        frames.post(this::deliverFrame);
    }

    private void deliverFrame() {
        if (isPreviewing() && !isReleased()) {
            if (texture != null) {
                ((ShadowFrameTexture) Shadow.extract(texture)).timestampNs = SystemClock.elapsedRealtimeNanos();
            }
            invokePreviewCallback(frame);
            frames.postDelayed(this::deliverFrame, FRAME_MILLIS);
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        stopFrames();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        stopFrames();
    }

    private void stopFrames() {
        if (frames != null) {
            frames.removeCallbacksAndMessages(null);
        }
    }
}
