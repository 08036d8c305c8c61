/*
 * Renders an accompaniment track and a control voice into one output file with AudioRender,
 * applying volumes, delay, effect, voice enhancement, equalizer, pitch, de-esser, de-noise and
 * time-range settings. mergeAudio checks the output file, configures the render in one pass and
 * runs it. It then maps the result to a code and releases the render in a finally block.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio;

import android.content.Context;

import com.pelnoren.audioengine.AudioRender;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

import java.io.File;

public class AudioMerger extends VideoExportCore {

    /**
     * Built once from the Context and reused by each mergeAudio call, which inits it first and
     * releases it last; cancel works on this same render.
     */
    private final AudioRender mRender;


    public AudioMerger(Context context) {
        mRender = new AudioRender(context);
    }

    /**
     * 取消渲染
     */
    public void cancel() {
        mRender.cancel();
    }

    public interface AudioMergerProgressListener {
        public void onAudioMergeProgress(float proress);
    }

    public AudioMergeResult mergeAudio(File file, int effectId, int effectStrength, int voiceId, int voiceStrength, MoodEditEqualizerType equalizerType, final String controlVoiceFilePath, int controlVolume, int accoVoiceFilePath, final String accompanyVoiceFilePath, int accoVolume, int audioBytesControlStart, int audioBytesControlEnd, int accompanySoundPitch, boolean movingAcoustic, int deNoiseId, int deEsserId, final AudioMergerProgressListener progressListener) {
        String msg;
        int code;
        if (!checkFileAvailable(file)) {
            msg = "create audio file failed.";
            code = ERROR_CODE_CREATE_AUDIO_FILE_FAILED;
        } else {
            try {

                // Argument order is accompaniment path, then control voice, then output path.
                mRender.init(accompanyVoiceFilePath, controlVoiceFilePath, file.getAbsolutePath());
                mRender.setAccoVolume(accoVolume);
                mRender.setVoiceVolume(controlVolume);
                // The delay value comes from the int parameter accoVoiceFilePath.
                mRender.setDelay(accoVoiceFilePath);
                mRender.setEffectId(effectId);
                // Strength setters run for values of 0 or more, so a negative value such as -1
                // leaves the render's own strength.
                if (effectStrength >= 0) mRender.setEffectStrength(effectStrength);

                //设置人声增强
                mRender.setVoiceId(voiceId);
                if (voiceStrength >= 0) mRender.setVoiceStrength(voiceStrength);
                if (equalizerType != null) {
                    mRender.setEqId(equalizerType.engineId);
                    if (equalizerType.supportStrength) {
                        for (MoodEditEQParams p : equalizerType.params) {
                            mRender.setEQGain(p.id, p.getGain());
                        }
                    }
                }
                mRender.setAccoPitch(accompanySoundPitch);
                mRender.setDurationAlignToAcco(movingAcoustic);
                if (deEsserId != -1) {
                    mRender.setDeEsserId(deEsserId);
                }
                if (deNoiseId != -1) {
                    mRender.setDeNoiseId(deNoiseId);
                }
                // Start and end are passed on unchecked, so their order is up to the caller.
                mRender.setControlTime(audioBytesControlStart, audioBytesControlEnd);
                // The listener is attached after every other setting, and only when a progress
                // listener is given.
                if (progressListener != null) {
                    mRender.setListener(new AudioRender.AudioRenderListener() {
                        @Override
                        public void onAudioRenderProgress(float progress) {
                            progressListener.onAudioMergeProgress(progress);
                        }
                    });
                }
                final int run = mRender.run();
                // 0 maps to SUCCEED and 1 to ERROR_CODE_CANCELED; any other result maps to
                // ERROR_CODE_RENDER_AUDIO_FAILED, and getError is read in all three cases.
                if (run == 0) {
                    code = SUCCEED;
                } else if (run == 1) {
                    code = ERROR_CODE_CANCELED;
                } else {
                    code = ERROR_CODE_RENDER_AUDIO_FAILED;
                }
                msg = mRender.getError();
            } finally {
                // Release runs even when a setter or run throws; the exception then propagates and
                // no result is returned.
                mRender.release();
            }
        }
        return new AudioMergeResult(code, msg);
    }

}
