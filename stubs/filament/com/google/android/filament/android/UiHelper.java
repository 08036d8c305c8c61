// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.android;

import android.view.Surface;
import android.view.TextureView;

/**
 * Tracks the TextureView's surface and tells the renderer when it is there or gone.
 */
public class UiHelper {
    public enum ContextErrorPolicy {
        CHECK,
        DONT_CHECK
    }

    public interface RendererCallback {
        void onNativeWindowChanged(Surface surface);

        boolean onDetachedFromSurface();

        void onResized(int width, int height);
    }

    private RendererCallback callback;
    private Surface surface;

    public UiHelper(ContextErrorPolicy policy) {
    }

    public void setRenderCallback(RendererCallback callback) {
        this.callback = callback;
    }

    public void attachTo(TextureView view) {
        if (view.getSurfaceTexture() != null && callback != null) {
            surface = new Surface(view.getSurfaceTexture());
            callback.onNativeWindowChanged(surface);
            callback.onResized(view.getWidth(), view.getHeight());
        }
    }

    public boolean isReadyToRender() {
        return surface != null;
    }

    public long getSwapChainFlags() {
        return 0;
    }

    public void detach() {
        if (surface != null && callback != null) {
            callback.onDetachedFromSurface();
        }
        surface = null;
    }
}
