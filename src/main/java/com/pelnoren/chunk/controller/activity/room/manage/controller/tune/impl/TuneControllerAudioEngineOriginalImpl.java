/*
 * Maps a three-state original-sing mode onto two sing engine flags, guide open and guide smart
 * mode: 0 is closed, 1 is open without smart mode, 2 is open with smart mode. setOriginalSingMode
 * writes that pair and getOriginalStatus reads it back into the same numbers.
 * findNextOriginalStatus cycles 0, 1, 2, 0 from the current engine state. Guide volume is read and
 * written on the engine, and its default and maximum come from EffectUtils.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;

public final class TuneControllerAudioEngineOriginalImpl implements TuneController.OriginalSing {

    @Override
    public void setOriginalSingMode(int mode) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null == singEngine) {
            return;
        }
        // Each branch checks the current flag before changing it, so only differing settings reach
        // the engine; a mode other than 0, 1 or 2 matches no case and leaves the engine untouched.
        switch (mode) {
            case 0: // 关闭
                if (singEngine.guideIsOpen()) {
                    singEngine.guideClose();
                }
                if (singEngine.guideGetSmartMode()) {
                    singEngine.guideSetSmartMode(false);
                }
                break;
            case 1: // 原唱
                if (!singEngine.guideIsOpen()) {
                    singEngine.guideOpen();
                }
                if (singEngine.guideGetSmartMode()) {
                    singEngine.guideSetSmartMode(false);
                }
                break;
            case 2: // 智能原唱
                if (!singEngine.guideIsOpen()) {
                    singEngine.guideOpen();
                }
                if (!singEngine.guideGetSmartMode()) {
                    singEngine.guideSetSmartMode(true);
                }
                break;

        }
    }

    @Override
    public boolean hasOriginalSing() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        return null != singEngine && singEngine.guideCanOpen();
    }

    @Override
    public int getOriginalStatus() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            if (singEngine.guideIsOpen()) {
                // Smart mode only counts while the guide is open; a closed guide reports 0 even if
                // smart mode is still set.
                if (singEngine.guideGetSmartMode()) {
                    return 2;
                }
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int findNextOriginalStatus() {
        int mode = getOriginalStatus();
        int nextMode;
        switch (mode) {
            case 2:
                nextMode = 0;
                break;
            case 1:
                nextMode = 2;
                break;
            // Any value other than 1 or 2, including 0, advances to 1. For example, 1 gives 2,
            // then 2 gives 0.
            default:
                nextMode = 1;
        }
        return nextMode;
    }

    @Override
    public float provideOriginalSingVolume() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getVolumeGuide();
        }
        return 0;
    }

    @Override
    public int provideOriginalSingDefaultVolume() {
        return EffectUtils.getGuideVolumeDef();
    }

    @Override
    public int provideOriginalSingMaxVolume() {
        return EffectUtils.getGuideVolumeMax();
    }

    @Override
    public void changeOriginalSingVolume(float volume) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        // The volume is written only while the guide is open and the value differs, so a change
        // requested while it is closed is dropped.
        if (null != singEngine && singEngine.guideIsOpen() && singEngine.getVolumeGuide() != volume) {
            singEngine.setVolumeGuide(volume);
        }
    }

}
