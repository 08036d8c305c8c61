// Stand-in for libAudioEngine (a device's native library, not on this machine): PlayEngine's task
// (whose stream is played), kept as it is set; nothing is heard here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.PlayEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PlayEngine.class, isInAndroidSdk = false)
public class ShadowPlayEngine {

    private int taskId;

    @Implementation
    protected int getTaskId() {
        return taskId;
    }

    @Implementation
    protected void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
