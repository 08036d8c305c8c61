package com.mc.egl;

/**
 * Offscreen (pbuffer) EGL surface of a fixed size.
 */
public class EglSurfaceHolder extends EglSurface {

    public EglSurfaceHolder(EglCore core, int width, int height) {
        super(core);
        this.surface = core.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }
}
