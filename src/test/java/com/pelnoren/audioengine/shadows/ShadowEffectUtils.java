// Stand-in for libAudioEngine (a device's native library, not on this machine): EffectUtils'
// effect database holds no equalizer bands here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.model.EQParam;
import com.pelnoren.audioengine.utils.EffectUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EffectUtils.class, isInAndroidSdk = false)
public class ShadowEffectUtils {

    @Implementation
    protected static EQParam[] getEQParams() {
        return new EQParam[0];
    }
}
