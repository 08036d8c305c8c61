// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

/**
 * Material parameters are kept by name.
 */
public class MaterialInstance {
    private final String name;
    private final Map<String, float[]> parameters = new HashMap<>();

    public MaterialInstance(String name) {
        this.name = name;
    }

    public static MaterialInstance duplicate(MaterialInstance other, String name) {
        MaterialInstance copy = new MaterialInstance(name);
        copy.parameters.putAll(other.parameters);
        return copy;
    }

    public String getName() {
        return name;
    }

    public void setParameter(String name, float x) {
        parameters.put(name, new float[]{x});
    }

    public void setParameter(String name, float x, float y, float z) {
        parameters.put(name, new float[]{x, y, z});
    }

    public void setParameter(String name, float x, float y, float z, float w) {
        parameters.put(name, new float[]{x, y, z, w});
    }
}
