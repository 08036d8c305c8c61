// Stand-in for libAudioEngine (a device's native library, not on this machine): ChorusRecorder's
// skill count, none counted since nothing is sung here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.ChorusRecorder;
import com.pelnoren.audioengine.model.SkillResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ChorusRecorder.class, isInAndroidSdk = false)
public class ShadowChorusRecorder {

    @Implementation
    protected SkillResult getSkillResult() {
        return new SkillResult();
    }
}
