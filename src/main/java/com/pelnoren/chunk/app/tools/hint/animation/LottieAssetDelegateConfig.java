package com.pelnoren.chunk.app.tools.hint.animation;

/**
 * The size a Lottie image asset is drawn at, as the composition declares it; images loaded for the
 * asset are decoded and scaled to width x height.
 */
class LottieAssetDelegateConfig {
    final String id;
    final String fileName;
    final int width;
    final int height;

    LottieAssetDelegateConfig(String id, String fileName, int width, int height) {
        this.id = id;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }
}
