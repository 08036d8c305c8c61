// Stand-in for eglPresentationTimeANDROID (a device's EGL extension): keeps the time of the next
// frame swapped into the surface, for ShadowEncoderEgl.
package com.mc.videokit.shadows;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class ShadowEncoderEglExt {

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
        ShadowEncoderEgl.PRESENTATION_NS.put(surface, timeNs);
        return true;
    }
}
