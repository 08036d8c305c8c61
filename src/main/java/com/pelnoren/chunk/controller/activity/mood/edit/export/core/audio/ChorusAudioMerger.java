/*
 * Passes a base path, a chorus list, an accompaniment path and an output path to a ChorusRender.
 * It sets effect, enhancement, pitch, volume, equalizer, delay, time-range, de-esser and de-noise
 * options, then runs the render. mergeAudio returns an AudioMergeResult whose code comes from the
 * run result, and releases the render in a finally block once the output file check has passed.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio;

import android.content.Context;

import com.pelnoren.audioengine.ChorusRender;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

import java.io.File;

public class ChorusAudioMerger extends VideoExportCore {

    /**
     * Built once from the Context; every mergeAudio call inits and releases it, and cancel acts on
     * it.
     */
    private final ChorusRender mRender;


    public ChorusAudioMerger(Context context) {
        mRender = new ChorusRender(context);
    }

    /**
     * 取消渲染
     */
    public void cancel() {
        mRender.cancel();
    }

    public interface AudioMergerProgressListener {
        public void onAudioMergeProgress(float progress);
    }

    public AudioMergeResult mergeAudio(File file, int effectId, int effectStrength, int voiceId, int voiceStrength, MoodEditEqualizerType equalizerType, String chorusListUrl, int controlVolume, String accompanyVoiceFilePath, int chorusVolume, int chorusDelay, String basePath, int accoVolume, int startAudioBytesControlStart, int endAudioBytesControlStart, int endAudioBytesControlEnd, int accompanySoundPitch, boolean movingAcoustic, int deNoiseId, int deEsserId, final AudioMergerProgressListener progressListener) {
        String msg;
        int code;
        if (!checkFileAvailable(file)) {
            msg = "create audio file failed.";
            code = ERROR_CODE_CREATE_AUDIO_FILE_FAILED;
        } else {
            try {

                // Init order is base path, chorus list, accompaniment, then output path.
                mRender.init(basePath, chorusListUrl, accompanyVoiceFilePath, file.getAbsolutePath());
                mRender.setEffectId(effectId);
                // Unlike AudioMerger and BeatMerger, strengths here are set only when above zero,
                // so both 0 and negatives leave the render's own value.
                if (effectStrength > 0) {
                    mRender.setEffectStrength(effectStrength);
                }
                mRender.setVoiceId(voiceId);
                if (voiceStrength > 0) {
                    mRender.setVoiceStrength(voiceStrength);
                }
                mRender.setAccoPitch(accompanySoundPitch);
                mRender.setAccoVolume(accoVolume);
                mRender.setChorusVolume(controlVolume);
                mRender.setVoiceVolume(chorusVolume);
                if (equalizerType != null) {
                    mRender.setEqId(equalizerType.engineId);
                    if (equalizerType.supportStrength) {
                        for (MoodEditEQParams p : equalizerType.params) {
                            mRender.setEQGain(p.id, p.getGain());
                        }
                    }
                }
                mRender.setVoiceDelay(chorusDelay);
                // The three control values are passed in parameter order, with no checks on their
                // order.
                mRender.setControlTime(startAudioBytesControlStart,endAudioBytesControlStart,endAudioBytesControlEnd);
                mRender.setDurationAlignToAcco(movingAcoustic);
                // -1 means no de-esser or de-noise id is set.
                if (deEsserId != -1) {
                    mRender.setDeEsserId(deEsserId);
                }
                if (deNoiseId != -1) {
                    mRender.setDeNoiseId(deNoiseId);
                }
                // The progress listener is attached last, just before run.
                if (progressListener != null) {
                    mRender.setListener(new ChorusRender.ChorusRenderListener() {
                        @Override
                        public void onAudioRenderProgress(float progress) {
                            progressListener.onAudioMergeProgress(progress);
                        }
                    });
                }
                final int run = mRender.run();
                // Result 0 is SUCCEED and 1 is ERROR_CODE_CANCELED; anything else, for example 2,
                // is ERROR_CODE_RENDER_AUDIO_FAILED.
                if (run == 0) {
                    code = SUCCEED;
                } else if (run == 1) {
                    code = ERROR_CODE_CANCELED;
                } else {
                    code = ERROR_CODE_RENDER_AUDIO_FAILED;
                }
                // getError is read on every outcome, before the finally block releases the render.
                msg = mRender.getError();
            } finally {
                mRender.release();
            }
        }
        return new AudioMergeResult(code, msg);
    }

}
