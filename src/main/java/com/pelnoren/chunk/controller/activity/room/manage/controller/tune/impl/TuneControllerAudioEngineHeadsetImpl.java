/*
 * Reads and sets the headset loopback flag on the current sing engine; with no engine, loopback
 * reports off and toggling does nothing.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;

public abstract class TuneControllerAudioEngineHeadsetImpl implements TuneController.Headset {

    @Override
    public boolean isLoopbackOn() {
        // The engine is fetched afresh on each call, and the null check covers the case where none
        // is available.
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getEnableLoopback();
        }
        return false;
    }

    @Override
    public void toggleLoopback(boolean open, boolean result) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            singEngine.setEnableLoopback(open);
        }
    }

}
