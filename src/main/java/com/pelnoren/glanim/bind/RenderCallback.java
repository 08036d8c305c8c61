package com.pelnoren.glanim.bind;

/**
 * Hears, on the render thread, whether rendering onto a surface started or stopped.
 */
public interface RenderCallback {
    void onAttached();

    void onDetached();

    void onDetachedByError();
}
