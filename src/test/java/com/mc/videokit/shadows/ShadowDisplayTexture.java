// Stand-in for the device's display where a TextureView shows: once the view in a window has a
// size, it gets its SurfaceTexture and tells its listener, as the hardware renderer does at the
// view's first frame on a device (this host draws in software, where a TextureView gets none). What
// is drawn into it is not shown.
package com.mc.videokit.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowDisplayTexture extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (view.getSurfaceTexture() == null && view.isAttachedToWindow() && width > 0 && height > 0) {
            SurfaceTexture surface = new SurfaceTexture(false);
            surface.setDefaultBufferSize(width, height);
            ReflectionHelpers.setField(view, "mSurface", surface);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        } else {
            reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
