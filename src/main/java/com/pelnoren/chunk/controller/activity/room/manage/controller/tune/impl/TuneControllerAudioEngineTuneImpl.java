/*
 * Drives a room singer's mixer controls on the current sing engine: push mute, voice mute,
 * accompaniment and voice volume, pitch, reverberation and voice effect with their strengths. The
 * volume, pitch, reverberation and effect getters fall back to an EffectUtils default, 0 or a
 * default enum value when there is no engine. Their setters skip the call when there is no engine
 * or the value is unchanged. Reverberation and effect live on the engine as integer ids and are
 * converted through each enum's engineId. Strength changes apply only to the type currently
 * selected on the engine.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;

public abstract class TuneControllerAudioEngineTuneImpl implements TuneController.Tune {

    @Override
    public void mutePush() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        // mutePush always turns mute on; setMutePush is the variant that can also clear it.
        singEngine.setMute(true);
    }

    @Override
    public void setMutePush(boolean mute) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        singEngine.setMute(mute);
    }

    @Override
    public boolean isMutePushing() {
        return AudioEngine.instance().singEngine().getMute();
    }

    @Override
    public void setMuteVoice(boolean mute) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        singEngine.setVoiceMute(mute);
    }

    @Override
    public boolean isMuteVoice() {
        return AudioEngine.instance().singEngine().getVoiceMute();
    }


    @Override
    public int provideDefaultPitchLevel() {
        // The default pitch is a fixed 0, the middle of the -5 to 5 range given by
        // providePitchMinLevel and providePitchMaxLevel.
        return 0;
    }

    @Override
    public float provideAccompanyVolume() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getVolumeAccompany();
        }
        // With no engine, the reported volume is the EffectUtils default, widened from int to
        // float.
        return provideAccompanyDefaultVolume();
    }

    @Override
    public int provideAccompanyDefaultVolume() {
        return EffectUtils.getAccoVolumeDef();
    }

    @Override
    public int provideAccompanyMaxVolume() {
        return EffectUtils.getAccoVolumeMax();
    }

    @Override
    public void changeAccompanyVolume(float volume) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        // The float comparison skips the write only when the requested volume exactly equals the
        // engine's current value.
        if (null != singEngine && singEngine.getVolumeAccompany() != volume) {
            singEngine.setVolumeAccompany(volume);
        }
    }

    @Override
    public float providePersonVolume() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getVolumeVoice();
        }
        return providePersonDefaultVolume();
    }

    @Override
    public int providePersonDefaultVolume() {
        return EffectUtils.getVoiceVolumeDef();
    }

    @Override
    public int providePersonMaxVolume() {
        return EffectUtils.getVoiceVolumeMax();
    }

    @Override
    public void changePersonVolume(float volume) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine && singEngine.getVolumeVoice() != volume) {
            singEngine.setVolumeVoice(volume);
        }
    }

    @Override
    public int providePitchLevel() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getPitch();
        }
        return 0;
    }

    @Override
    public void changePitchLevel(int level) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine && singEngine.getPitch() != level) {
            singEngine.setPitch(level);
        }
    }

    @Override
    public int providePitchMaxLevel() {
        return 5;
    }

    @Override
    public int providePitchMinLevel() {
        return -5;
    }

    @Override
    public RoomReverberationType provideReverberation() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            int reverberationEngineId = singEngine.getEffectId();
            // lookWithDefault turns the engine's numeric effect id back into a
            // RoomReverberationType; with no engine, defaultReverberation is returned instead.
            return RoomReverberationType.lookWithDefault(reverberationEngineId);
        }
        return RoomReverberationType.defaultReverberation();
    }

    @Override
    public void changeReverberation(RoomReverberationType reverberation) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            // reverberation must be non-null whenever an engine exists, since its engineId field
            // is read here.
            singEngine.setEffectId(reverberation.engineId);
        }
    }

    @Override
    public int provideReverberationStrength() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getEffectStrength();
        }
        return 0;
    }

    @Override
    public void changeReverberationStrength(RoomReverberationType reverberation, int strength) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        // Strength belongs to whichever effect id is active on the engine, so a call for another
        // type is ignored. For example, if the engine holds type A and the caller passes type B,
        // nothing changes.
        if (null != singEngine && singEngine.getEffectId() == reverberation.engineId) {
            singEngine.setEffectStrength(strength);
        }
    }

    @Override
    public RoomEffectType provideEffect() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            int voiceEngineId = singEngine.getVoiceId();
            // Voice effects use their own getVoiceId/setVoiceId pair, separate from the
            // reverberation effect id.
            return RoomEffectType.lookForEngineId(voiceEngineId);
        }
        return RoomEffectType.defaultTone();
    }

    @Override
    public void changeEffect(RoomEffectType effect) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            singEngine.setVoiceId(effect.engineId);
        }
    }

    @Override
    public int provideEffectStrength() {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        if (null != singEngine) {
            return singEngine.getVoiceStrength();
        }
        return 0;
    }

    @Override
    public void changeEffectStrength(RoomEffectType effect, int strength) {
        SingEngine singEngine = AudioEngine.instance().singEngine();
        // This is the same guard as for reverberation strength: the strength is written only while
        // effect is the voice effect currently set on the engine.
        if (null != singEngine && singEngine.getVoiceId() == effect.engineId) {
            singEngine.setVoiceStrength(strength);
        }
    }

}
