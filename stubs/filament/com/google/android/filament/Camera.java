// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

public class Camera {
    public enum Fov {
        VERTICAL,
        HORIZONTAL
    }

    private final int entity;

    Camera(int entity) {
        this.entity = entity;
    }

    public int getEntity() {
        return entity;
    }

    public void setExposure(float aperture, float shutterSpeed, float sensitivity) {
    }

    public void lookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
                       double upX, double upY, double upZ) {
    }

    public void setProjection(double fovInDegrees, double aspect, double near, double far, Fov direction) {
    }
}
