package com.mc.camera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Choices made when a camera is opened: display orientation, focus mode, preview size and
 * preview fps range.
 */
public final class CameraUtils {

    /**
     * Degrees to rotate the preview so it shows upright on the current display, mirrored for the
     * front camera.
     */
    public int getDisplayOrientation(WindowManager manager, Camera.CameraInfo info) {
        int rotation = manager.getDefaultDisplay().getRotation();
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public boolean selectContinuousVideoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * The supported preview size closest to the wanted one. Camera sizes are landscape, so for a
     * preview turned by 90 or 270 degrees the wanted size is swapped first. Among sizes at least
     * as large as wanted the smallest area wins; without any, the one closest in aspect ratio and
     * then in area. The tolerance is how far, in percent, the aspect ratio may differ for a size
     * to count as matching.
     */
    public Camera.Size chooseSize(int orientation, List<Camera.Size> sizes, int width, int height, int tolerance) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int wantedWidth = width;
        int wantedHeight = height;
        if (orientation == 90 || orientation == 270) {
            wantedWidth = height;
            wantedHeight = width;
        }
        float wantedRatio = wantedWidth / (float) wantedHeight;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            float ratio = size.width / (float) size.height;
            boolean ratioMatches = Math.abs(ratio - wantedRatio) * 100f <= tolerance * wantedRatio;
            if (ratioMatches && size.width >= wantedWidth && size.height >= wantedHeight
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            return best;
        }
        long wantedArea = (long) wantedWidth * wantedHeight;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs(size.width / (float) size.height - wantedRatio);
            long areaDiff = Math.abs((long) size.width * size.height - wantedArea);
            if (ratioDiff < bestRatioDiff - 0.001f
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.001f && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }

    /**
     * The supported fps range (in fps x 1000) that best holds the wanted frame rate: a fixed
     * range at it when there is one, else the narrowest range containing it; null when none does.
     */
    public int[] chooseFpsRange(Camera.Parameters parameters, int fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return null;
        }
        int wanted = fps * 1000;
        int[] best = null;
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (min <= wanted && wanted <= max) {
                if (best == null || max - min < best[1] - best[0]) {
                    best = new int[]{min, max};
                }
            }
        }
        return best;
    }
}
