/*
 * Reads and writes the duet remote auto volume control flag on the current sing engine from
 * AudioEngine. A missing engine reads as disabled, and a write with no engine is dropped.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;

public abstract class TuneControllerAudioEngineDuetImpl implements TuneController.Duet {

    @Override
    public boolean isDuetRemoteAutoVolumeControlEnabled() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getDuetEnableRemoteAutoVolumeControl();
        }
        return false;
    }

    /**
     * The initial value is a fixed false, whatever the engine reports through the getter above.
     */
    @Override
    public boolean initialDuetRemoteAutoVolumeControlEnabled() {
        // 默认关闭
        return false;
    }

    @Override
    public void setDuetRemoteAutoVolumeControlEnabled(boolean b) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            singEngine.setDuetEnableRemoteAutoVolumeControl(b);
        }
    }

}
