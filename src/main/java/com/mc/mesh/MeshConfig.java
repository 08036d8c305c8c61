package com.mc.mesh;

/**
 * How face meshes are built: mode 0 uses the full 106-point landmark mesh.
 */
public final class MeshConfig {
    public static int mode = 0;

    private MeshConfig() {
    }
}
