// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

import java.util.LinkedHashSet;
import java.util.Set;

public class Scene {
    private IndirectLight indirectLight;
    private Skybox skybox;
    private final Set<Integer> entities = new LinkedHashSet<>();

    public IndirectLight getIndirectLight() {
        return indirectLight;
    }

    public void setIndirectLight(IndirectLight light) {
        indirectLight = light;
    }

    public Skybox getSkybox() {
        return skybox;
    }

    public void setSkybox(Skybox skybox) {
        this.skybox = skybox;
    }

    public void addEntities(int[] list) {
        for (int entity : list) {
            entities.add(entity);
        }
    }

    public void removeEntities(int[] list) {
        for (int entity : list) {
            entities.remove(entity);
        }
    }
}
