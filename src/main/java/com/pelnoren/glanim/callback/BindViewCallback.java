package com.pelnoren.glanim.callback;

/**
 * Hears, on the main thread, whether an animation got onto its view.
 */
public interface BindViewCallback {
    void onAttached();

    void onDetached();

    void onDetachedByError();
}
