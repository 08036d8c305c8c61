// Stand-in for Huawei Audio Kit's HwAudioKit (not served by the registry; the kit binds to a Huawei device's audio service).
// This machine has no such service: initialize() reports 2 (not supported) and no feature is created.
package com.huawei.multimedia.audiokit.interfaces;

import android.content.Context;

public class HwAudioKit {

    public enum FeatureType {
        HWAUDIO_FEATURE_KARAOKE
    }

    private final IAudioKitCallback callback;

    public HwAudioKit(Context context, IAudioKitCallback callback) {
        this.callback = callback;
    }

    public void initialize() {
        if (callback != null) {
            callback.onResult(2);
        }
    }

    public boolean isFeatureSupported(FeatureType type) {
        return false;
    }

    public Object createFeature(FeatureType type) {
        return null;
    }

    public void destroy() {
    }
}
