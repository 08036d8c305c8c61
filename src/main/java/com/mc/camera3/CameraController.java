/*
 * Opens one Android camera through the legacy Camera API and streams its preview into a
 * SurfaceTexture. It sets the preview size, focus and frame rate from a RenderConfig. openCamera
 * first calls closeCamera, so opening again replaces the previous device. It then stores the
 * config and the resulting FrameInfo in public fields, which CameraErrorListener and
 * CameraPreviewListener read on every callback. closeCamera clears those fields, so both listeners
 * skip any late callback. Every failure is reported to config.source, as onInitFailed or
 * onPreviewChanged depending on showError.
 */
package com.mc.camera3;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import com.mc.b0.CameraListener;
import com.mc.camera.CameraUtils;
import com.mc.config.FrameInfo;
import com.mc.config.RenderConfig;
import com.mc.config.Size;
import com.mc.videokit.utils.MCLogger;

import java.io.IOException;

/**
 * 摄像头采集控制器
 */
public final class CameraController {

    /**
     * The device that is currently open, or null once closed. CameraErrorListener compares its
     * camera argument with this field, so errors from a released device are ignored.
     */
    public Camera camera;

    public RenderConfig cameraConfig;
    public FrameInfo previewConfig;
    public boolean hasFrontCamera;

    /**
     * True only when openCamera created surfaceTexture itself. closeCamera releases the texture
     * only in that case and leaves a texture passed in by the caller untouched.
     */
    public boolean ownsSurfaceTexture;
    public SurfaceTexture surfaceTexture;

    public final CameraUtils sizeSelector;

    public CameraController() {
        sizeSelector = new CameraUtils();
    }

    /**
     * tryOpen only picks the log message; the teardown is the same either way. Each field is
     * copied to a local and nulled before it is released, so a second call, or a listener firing
     * in the meantime, sees null rather than a half-released object.
     */
    public void closeCamera(boolean tryOpen) {

        MCLogger.d(TAG, tryOpen ? "try close before open." : "be called close.");

        Camera camera = this.camera;
        this.camera = null;
        if (null != camera) {
            try {
                // Callbacks are detached before stopPreview, so no frame or error reaches the
                // listeners while the device is stopping.
                camera.setPreviewCallback(null);
                camera.setErrorCallback(null);
                try {
                    camera.setPreviewTexture(null);
                } catch (IOException e) {
                    MCLogger.e(TAG, "clear preview texture error : ", e);
                }
                camera.stopPreview();
            } catch (Exception e) {
                MCLogger.e(TAG, "stop camera error : ", e);
            } finally {
                // release runs in finally, so the device is freed even when detaching or stopping
                // threw.
                try {
                    camera.release();
                } catch (Exception e) {
                    MCLogger.e(TAG, "release camera error : ", e);
                }
            }
        }

        SurfaceTexture surfaceTexture = this.surfaceTexture;
        this.surfaceTexture = null;
        if (surfaceTexture != null
                && ownsSurfaceTexture) {
            surfaceTexture.release();
        }

        RenderConfig renderConfig = cameraConfig;
        // Both listeners check these two fields for null, so clearing them makes every later
        // callback a no-op.
        cameraConfig = null;
        previewConfig = null;

    }

    /**
     * showError chooses how a failure is reported: onInitFailed when true, onPreviewChanged when
     * false.
     */
    public void openCamera(
            Context context,
            SurfaceTexture surfaceTexture,
            RenderConfig config, boolean showError) {

        // A null config returns silently, because there is no listener to report to.
        if (config == null) return;

        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the display rotation cannot be read, so the open is reported as
        // failed before any device is touched.
        if (!(systemService instanceof WindowManager)) {
            // 摄像头已经不可用了。
            CameraListener source = config.source;
            if (source != null) {
                if (showError) {
                    source.onInitFailed();
                } else {
                    source.onPreviewChanged();
                }
            }
            return;
        }
        WindowManager manager = (WindowManager) systemService;

        MCLogger.d(TAG, "be called open.");

        try {
            // Frees any previous device, and an owned texture, before a new one is opened.
            this.closeCamera(true);

            int id;
            int frontCameraId = -1;
            int backCameraId = -1;

            boolean mirror = false;
            int sensorOrientation = 0;
            int cameraWantedPreviewOrientation = 0;

            int numberOfCameras = Camera.getNumberOfCameras();
            android.hardware.Camera.CameraInfo frontCameraInfo = null;
            android.hardware.Camera.CameraInfo backCameraInfo = null;
            android.hardware.Camera.CameraInfo tempCameraInfo = new android.hardware.Camera.CameraInfo();
            // Every camera is scanned. A later front camera overwrites an earlier one, so the last
            // front camera wins, while the backCameraId == -1 test keeps the first back camera. A
            // fresh CameraInfo is allocated after each match so the stored info is not overwritten
            // by the next query.
            for (int i = 0; i < numberOfCameras; ++i) {
                Camera.getCameraInfo(i, tempCameraInfo);
                if (tempCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    hasFrontCamera = true;
                    frontCameraId = i;
                    frontCameraInfo = tempCameraInfo;
                    tempCameraInfo = new android.hardware.Camera.CameraInfo();
                } else if (tempCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                        && backCameraId == -1) {
                    backCameraId = i;
                    backCameraInfo = tempCameraInfo;
                    tempCameraInfo = new android.hardware.Camera.CameraInfo();
                }
            }

            // Stored before the device opens; on failure, the catch path's closeCamera(false)
            // clears it again.
            this.cameraConfig = config;

            // The front camera is used only when one exists and config.flip is set. Otherwise the
            // back camera is used, and with neither available the open fails.
            if (frontCameraId != -1 && config.flip) {
                id = frontCameraId;
                sensorOrientation = frontCameraInfo.orientation;
                mirror = false;

                cameraWantedPreviewOrientation = sizeSelector.getDisplayOrientation(manager, frontCameraInfo);
            } else if (backCameraId != -1) {
                id = backCameraId;
                sensorOrientation = backCameraInfo.orientation;
                mirror = true;

                cameraWantedPreviewOrientation = sizeSelector.getDisplayOrientation(manager, backCameraInfo);
            } else {
                // 摄像头已经不可用了。
                MCLogger.e(TAG, "open failed. can not find camera id.");
                CameraListener source = config.source;
                if (source != null) {
                    if (showError) {
                        source.onInitFailed();
                    } else {
                        source.onPreviewChanged();
                    }
                }
                return;
            }

            camera = Camera.open(id);
            camera.setDisplayOrientation(cameraWantedPreviewOrientation);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(true);
            // Continuous video focus is set only on the back camera, and only when
            // selectContinuousVideoFocus returns true. cancelAutoFocus is called before the mode
            // change.
            if (id == backCameraId
                    && sizeSelector.selectContinuousVideoFocus(parameters)) {
                camera.cancelAutoFocus();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // The size chooseSize returns may differ from config.size. Both sizes are kept in the
            // FrameInfo below.
            android.hardware.Camera.Size preferredPreviewSize = sizeSelector.chooseSize(
                    cameraWantedPreviewOrientation,
                    parameters.getSupportedPreviewSizes(),
                    config.size.width,
                    config.size.height,
                    2);
            parameters.setPreviewSize(preferredPreviewSize.width, preferredPreviewSize.height);

            MCLogger.d(TAG,
                    "preview expected size: %1$d x %2$d , realistic size: %3$d x %4$d , previewOrientation: %5$d",
                    config.size.width,
                    config.size.height,
                    preferredPreviewSize.width,
                    preferredPreviewSize.height,
                    cameraWantedPreviewOrientation);
            // When chooseFpsRange returns null, the range already in the parameters is read back
            // instead. This way the FrameInfo always carries a minimum and a maximum fps.
            int[] fixedPreviewFpsRange = sizeSelector.chooseFpsRange(parameters, config.fps);
            if (fixedPreviewFpsRange != null) {
                parameters.setPreviewFpsRange(
                        fixedPreviewFpsRange[0],
                        fixedPreviewFpsRange[1]);
            } else {
                fixedPreviewFpsRange = new int[2];
                parameters.getPreviewFpsRange(fixedPreviewFpsRange);
            }

            previewConfig = new FrameInfo(
                    sensorOrientation,
                    cameraWantedPreviewOrientation,
                    fixedPreviewFpsRange[0],
                    fixedPreviewFpsRange[1],
                    config.size,
                    new Size(preferredPreviewSize.width, preferredPreviewSize.height),
                    mirror
            );

            // Parameters are applied before the preview texture is attached and before
            // startPreview.
            camera.setParameters(parameters);
            // When no texture is given, one is made on texture name 0 and detached from the GL
            // context at once, so a GL thread can attach it to its own texture later.
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(0);
                surfaceTexture.detachFromGLContext();
                ownsSurfaceTexture = true;
            } else {
                ownsSurfaceTexture = false;
            }
            this.surfaceTexture = surfaceTexture;
            // Both listeners keep this controller and read its fields on every callback.
            camera.setErrorCallback(new CameraErrorListener(this));
            camera.setPreviewTexture(this.surfaceTexture);
            camera.setPreviewCallback(new CameraPreviewListener(this));
            camera.startPreview();

            CameraListener source = config.source;
            if (source != null) {
                // Reported only after startPreview has returned without throwing.
                source.onCameraOpened(this.surfaceTexture, previewConfig);
            }
        } catch (Exception e) {
            MCLogger.e(TAG, "open failed.", e);
            // Frees whatever was opened before the failure, including an owned texture, and clears
            // both configs.
            closeCamera(false);

            // 摄像头已经不可用了。
            CameraListener source = config.source;
            if (source != null) {
                if (showError) {
                    source.onInitFailed();
                } else {
                    source.onPreviewChanged();
                }
            }
        }
    }

    private static final String TAG = "MCCamera";
}
