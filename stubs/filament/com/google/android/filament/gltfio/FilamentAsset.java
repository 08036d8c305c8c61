// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.gltfio;

/**
 * A loaded glTF asset: here a root entity and no renderables, lights or named nodes.
 */
public class FilamentAsset {
    private final int root;
    private final FilamentInstance instance = new FilamentInstance();

    FilamentAsset(int root) {
        this.root = root;
    }

    public int getRoot() {
        return root;
    }

    public int[] getEntities() {
        return new int[0];
    }

    public int[] getLightEntities() {
        return new int[0];
    }

    public String[] getResourceUris() {
        return new String[0];
    }

    public FilamentInstance getInstance() {
        return instance;
    }

    public String getName(int entity) {
        return null;
    }

    public int popRenderables(int[] entities) {
        return 0;
    }

    public void releaseSourceData() {
    }
}
