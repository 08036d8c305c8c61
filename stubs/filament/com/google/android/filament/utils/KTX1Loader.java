// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.utils;

import com.google.android.filament.Engine;
import com.google.android.filament.IndirectLight;
import com.google.android.filament.Skybox;

import java.nio.Buffer;

public class KTX1Loader {
    public static IndirectLight createIndirectLight(Engine engine, Buffer buffer) {
        return new IndirectLight();
    }

    public static Skybox createSkybox(Engine engine, Buffer buffer) {
        return new Skybox();
    }
}
