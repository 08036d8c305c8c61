// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the external resources of an asset; loading finishes at once.
 */
public class ResourceLoader {
    private final Map<String, Buffer> resources = new HashMap<>();
    private float progress;

    public ResourceLoader(Engine engine, boolean normalizeSkinningWeights) {
    }

    public ResourceLoader addResourceData(String uri, Buffer buffer) {
        resources.put(uri, buffer);
        return this;
    }

    public boolean asyncBeginLoad(FilamentAsset asset) {
        progress = 1f;
        return true;
    }

    public float asyncGetLoadProgress() {
        return progress;
    }

    public void asyncUpdateLoad() {
    }

    public void asyncCancelLoad() {
        progress = 0f;
    }

    public ResourceLoader evictResourceData() {
        resources.clear();
        return this;
    }

    public void destroy() {
        resources.clear();
    }
}
