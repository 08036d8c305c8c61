package com.mc.camera;

/**
 * Perspective camera of a 3D layer: viewport size, vertical field of view, clip planes and the
 * eye distance.
 */
public final class CameraConfig {
    public int width;
    public int height;
    public float fovy;
    public float zNear;
    public float zFar;
    public float eyeZ;
}
