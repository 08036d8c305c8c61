// Stand-in for Huawei Audio Kit's IAudioKitCallback (not served by the registry; the kit binds to a Huawei device's audio service).
package com.huawei.multimedia.audiokit.interfaces;

public interface IAudioKitCallback {

    void onResult(int resultCode);
}
