package com.mc.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.mc.videokit.utils.MCLogger;

/**
 * One EGL display and context. Flags: 1 makes the config recordable (usable with a MediaCodec
 * input surface), 2 tries an OpenGL ES 3 context first and falls back to ES 2.
 */
public final class EglCore {

    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_TRY_GLES3 = 2;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config;
    public int glVersion;

    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            throw new RuntimeException("unable to initialize EGL14");
        }
        boolean recordable = (flags & FLAG_RECORDABLE) != 0;
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig config3 = chooseConfig(3, recordable);
            if (config3 != null) {
                EGLContext context3 = EGL14.eglCreateContext(display, config3, sharedContext,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && context3 != null
                        && context3 != EGL14.EGL_NO_CONTEXT) {
                    config = config3;
                    context = context3;
                    glVersion = 3;
                }
            }
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            EGLConfig config2 = chooseConfig(2, recordable);
            if (config2 == null) {
                throw new RuntimeException("unable to find a suitable EGLConfig");
            }
            EGLContext context2 = EGL14.eglCreateContext(display, config2, sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            checkEglError("eglCreateContext");
            config = config2;
            context = context2;
            glVersion = 2;
        }
    }

    private EGLConfig chooseConfig(int version, boolean recordable) {
        int renderableType = version >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if (recordable) {
            attributes[attributes.length - 3] = EGL_RECORDABLE_ANDROID;
            attributes[attributes.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0)
                || count[0] <= 0) {
            MCLogger.e("MCEgl", "unable to find RGBA8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    public EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof android.graphics.SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            MCLogger.e("MCEgl", "eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, eglSurface, what, value, 0);
        return value[0];
    }

    private static void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
