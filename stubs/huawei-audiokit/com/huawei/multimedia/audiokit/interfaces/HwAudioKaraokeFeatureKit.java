// Stand-in for Huawei Audio Kit's HwAudioKaraokeFeatureKit (not served by the registry; a Huawei device's karaoke feature).
// Never created on this machine (HwAudioKit.createFeature gives null); every call reports failure.
package com.huawei.multimedia.audiokit.interfaces;

public class HwAudioKaraokeFeatureKit {

    public enum ParameName {
        CMD_SET_VOCAL_VOLUME_BASE
    }

    public boolean isKaraokeFeatureSupport() {
        return false;
    }

    public int enableKaraokeFeature(boolean enable) {
        return -1;
    }

    public int setParameter(ParameName name, int value) {
        return -1;
    }

    public void destroy() {
    }
}
