package com.mc.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore. width and height are -1 for window surfaces, whose size is
 * queried from EGL when needed.
 */
public class EglSurface {

    public final EglCore core;
    public EGLSurface surface = EGL14.EGL_NO_SURFACE;
    public int width = -1;
    public int height = -1;

    public EglSurface(EglCore core) {
        this.core = core;
    }

    public void makeCurrent() {
        core.makeCurrent(surface);
    }

    /**
     * Leaves the context current with no surface.
     */
    public void detach() {
        core.makeNothingCurrent();
    }

    public boolean swapBuffers() {
        return core.swapBuffers(surface);
    }

    public void setPresentationTime(long nsecs) {
        core.setPresentationTime(surface, nsecs);
    }

    public void releaseSurface() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            core.releaseSurface(surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
        width = height = -1;
    }

    public void release() {
        releaseSurface();
    }
}
