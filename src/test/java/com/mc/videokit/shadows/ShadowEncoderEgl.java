// Stand-in for the device's EGL where it feeds a video encoder: a window surface made on an
// encoder's input surface hands each swapped frame, at the time eglPresentationTimeANDROID set
// (ShadowEncoderEglExt), to that encoder's stand-in (ShadowSurfaceEncoder). The rest is Robolectric's.
package com.mc.videokit.shadows;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(EGL14.class)
public class ShadowEncoderEgl extends ShadowEGL14 {

    private static final Map<EGLSurface, ShadowSurfaceEncoder> ENCODERS = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Long> PRESENTATION_NS = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        ShadowSurfaceEncoder encoder = ShadowSurfaceEncoder.BY_SURFACE.get(window);
        if (encoder != null) {
            ENCODERS.put(surface, encoder);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        ShadowSurfaceEncoder encoder = ENCODERS.get(surface);
        if (encoder != null) {
            encoder.frameSwapped(PRESENTATION_NS.getOrDefault(surface, 0L));
        }
        return ShadowEGL14.eglSwapBuffers(display, surface);
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        ENCODERS.remove(surface);
        PRESENTATION_NS.remove(surface);
        return true;
    }
}
