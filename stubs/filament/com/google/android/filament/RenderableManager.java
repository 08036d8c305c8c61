// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

import android.util.SparseArray;

/**
 * Renderables of entities; here an entity's instance is the entity number, and each has one
 * primitive with its own material.
 */
public class RenderableManager {
    private final SparseArray<MaterialInstance> materials = new SparseArray<>();
    private final SparseArray<int[]> layers = new SparseArray<>();

    public int getInstance(int entity) {
        return entity;
    }

    public int getPrimitiveCount(int instance) {
        return 1;
    }

    public MaterialInstance getMaterialInstanceAt(int instance, int primitiveIndex) {
        MaterialInstance material = materials.get(instance * 64 + primitiveIndex);
        if (material == null) {
            material = new MaterialInstance("material_" + instance + "_" + primitiveIndex);
            materials.put(instance * 64 + primitiveIndex, material);
        }
        return material;
    }

    public void setMaterialInstanceAt(int instance, int primitiveIndex, MaterialInstance material) {
        materials.put(instance * 64 + primitiveIndex, material);
    }

    public void setLayerMask(int instance, int select, int values) {
        layers.put(instance, new int[]{select, values});
    }

    public void setScreenSpaceContactShadows(int instance, boolean enabled) {
    }
}
