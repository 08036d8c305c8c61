// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

import android.util.SparseArray;

/**
 * Local transforms of entities; here an entity's instance is the entity number.
 */
public class TransformManager {
    private final SparseArray<float[]> transforms = new SparseArray<>();

    public int getInstance(int entity) {
        return entity;
    }

    public void setTransform(int instance, float[] localTransform) {
        transforms.put(instance, localTransform.clone());
    }
}
