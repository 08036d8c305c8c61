// Stand-in for libAudioEngine (a device's native library, not on this machine): EffectUtils'
// effect database holds effects 1 to 10 of each type, the first the default, none for VIP and none
// of adjustable strength (the stand-in applies no effect); no equalizer bands; the voice,
// accompaniment and chorus volumes run from 0 to 100, 50 by default.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.model.EQParam;
import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.utils.EffectUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EffectUtils.class, isInAndroidSdk = false)
public class ShadowEffectUtils {

    @Implementation
    protected static EffectInfo[] getIds(int type) {
        EffectInfo[] effects = new EffectInfo[10];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new EffectInfo();
            effects[i].sid = i + 1;
            effects[i].name = "effect " + (i + 1);
            effects[i].select = i == 0;
        }
        return effects;
    }

    @Implementation
    protected static EQParam[] getEQParams() {
        return new EQParam[0];
    }

    @Implementation
    protected static int getVoiceVolumeMax() {
        return 100;
    }

    @Implementation
    protected static int getVoiceVolumeDef() {
        return 50;
    }

    @Implementation
    protected static int getAccoVolumeMax() {
        return 100;
    }

    @Implementation
    protected static int getAccoVolumeDef() {
        return 50;
    }

    @Implementation
    protected static int getChorusVolumeMax() {
        return 100;
    }

    @Implementation
    protected static int getChorusVolumeDef() {
        return 50;
    }
}
