package com.mc.egl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL surface over a Surface or SurfaceTexture. With releaseSurface set, release also releases
 * the Surface.
 */
public class EglWindowSurface extends EglSurface {

    public Surface windowSurface;
    public final boolean releaseSurface;

    public EglWindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        super(core);
        this.surface = core.createWindowSurface(surface);
        this.windowSurface = surface;
        this.releaseSurface = releaseSurface;
    }

    public EglWindowSurface(EglCore core, SurfaceTexture surface) {
        super(core);
        this.surface = core.createWindowSurface(surface);
        this.releaseSurface = false;
    }

    @Override
    public void release() {
        releaseSurface();
        if (windowSurface != null) {
            if (releaseSurface) {
                windowSurface.release();
            }
            windowSurface = null;
        }
    }
}
