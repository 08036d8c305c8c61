// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.gltfio;

public class FilamentInstance {
    private final Animator animator = new Animator();

    public Animator getAnimator() {
        return animator;
    }
}
