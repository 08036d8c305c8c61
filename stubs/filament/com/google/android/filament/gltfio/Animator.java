// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.gltfio;

/**
 * Animations of a loaded asset. The stand-in asset carries none.
 */
public class Animator {
    public int getAnimationCount() {
        return 0;
    }

    public String getAnimationName(int index) {
        return null;
    }

    public float getAnimationDuration(int index) {
        return 0f;
    }

    public void applyAnimation(int index, float time) {
    }

    public void updateBoneMatrices() {
    }
}
