package com.mc.gl;

import android.os.Handler;
import android.os.Looper;

import com.mc.egl.EglCore;
import com.mc.egl.EglSurfaceHolder;

/**
 * Gives a render thread a current context before any window surface exists: a 1x1 offscreen
 * surface of the core, made current on the looper's thread.
 */
public final class GlHelper {

    public final EglCore core;
    public final Handler handler;
    public EglSurfaceHolder surface;

    public GlHelper(EglCore core, Looper looper) {
        this.core = core;
        this.handler = new Handler(looper);
        if (looper == Looper.myLooper()) {
            attach();
        } else {
            handler.post(this::attach);
        }
    }

    final void attach() {
        if (surface == null && core.context != null) {
            surface = new EglSurfaceHolder(core, 1, 1);
            surface.makeCurrent();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        EglSurfaceHolder s = surface;
        surface = null;
        if (s != null) {
            s.release();
        }
    }
}
