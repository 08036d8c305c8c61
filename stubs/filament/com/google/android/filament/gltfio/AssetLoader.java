// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;

import java.nio.Buffer;

/**
 * Accepts GLB / glTF data (it must start with the glTF magic or a JSON object) and makes an asset
 * with a fresh root entity; null for anything else.
 */
public class AssetLoader {
    private final EntityManager entities;

    public AssetLoader(Engine engine, MaterialProvider provider, EntityManager entities) {
        this.entities = entities;
    }

    public FilamentAsset createAsset(Buffer buffer) {
        if (!(buffer instanceof java.nio.ByteBuffer)) {
            return null;
        }
        java.nio.ByteBuffer bytes = (java.nio.ByteBuffer) buffer;
        int start = bytes.position();
        if (bytes.remaining() < 4) {
            return null;
        }
        boolean glb = bytes.get(start) == 'g' && bytes.get(start + 1) == 'l' && bytes.get(start + 2) == 'T'
                && bytes.get(start + 3) == 'F';
        boolean gltf = bytes.get(start) == '{';
        return glb || gltf ? new FilamentAsset(entities.create()) : null;
    }

    public void destroyAsset(FilamentAsset asset) {
    }

    public void destroy() {
    }
}
