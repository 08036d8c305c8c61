/*
 * Renders a control voice and a chord file into one output file with BeatRender, applying voice
 * and chord volumes, a chord delay, effect, voice enhancement and equalizer settings. mergeAudio
 * checks the output file, then configures and runs the render and maps its result to a code. Once
 * the file check has passed, it releases the render in a finally block.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio;

import android.content.Context;

import com.pelnoren.audioengine.BeatRender;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

import java.io.File;

public class BeatMerger extends VideoExportCore {

    /**
     * One render per instance: each mergeAudio call inits and releases it, and cancel acts on it.
     */
    private final BeatRender mRender;


    public BeatMerger(Context context) {
        mRender = new BeatRender(context);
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

    public AudioMergeResult mergeAudio(File file, int effectId, int effectStrength, int voiceId, int voiceStrength, MoodEditEqualizerType equalizerType, String controlVoiceFilePath,  int voiceVolume,int chordDelay, final String chordFilePath, int chordVolume, final AudioMergerProgressListener progressListener) {
        String msg;
        int code;
        if (!checkFileAvailable(file)) {
            msg = "create audio file failed.";
            code = ERROR_CODE_CREATE_AUDIO_FILE_FAILED;
        } else {
            try {

                // init takes the voice path, the chord path, an empty string for its third path,
                // and the output path.
                mRender.init(controlVoiceFilePath, chordFilePath,"", file.getAbsolutePath());
                mRender.setChordVolume(chordVolume);
                mRender.setVoiceVolume(voiceVolume);
                mRender.setEffectId(effectId);
                // Effect and voice strengths are applied only for values of 0 or more; -1 leaves
                // them unset.
                if (effectStrength >= 0) mRender.setEffectStrength(effectStrength);

                //设置人声增强
                mRender.setVoiceId(voiceId);
                if (voiceStrength >= 0) mRender.setVoiceStrength(voiceStrength);
                if (equalizerType != null) {
                    mRender.setEqId(equalizerType.engineId);
                    // Band gains are sent only when the equalizer type supports strength.
                    if (equalizerType.supportStrength) {
                        for (MoodEditEQParams p : equalizerType.params) {
                            mRender.setEQGain(p.id, p.getGain());
                        }
                    }
                }
                mRender.setChordDelay(chordDelay);
                if (progressListener != null) {
                    mRender.setListener(new BeatRender.BeatRenderListener() {
                        @Override
                        public void onAudioRenderProgress(float progress) {
                            progressListener.onAudioMergeProgress(progress);
                        }
                    });
                }
                final int run = mRender.run();
                // 0 gives SUCCEED and 1 gives ERROR_CODE_CANCELED; any other value gives
                // ERROR_CODE_RENDER_AUDIO_FAILED. An exception skips this mapping and propagates
                // after release.
                if (run == 0) {
                    code = SUCCEED;
                } else if (run == 1) {
                    code = ERROR_CODE_CANCELED;
                } else {
                    code = ERROR_CODE_RENDER_AUDIO_FAILED;
                }
                msg = mRender.getError();
            } finally {
                mRender.release();
            }
        }
        return new AudioMergeResult(code, msg);
    }

}
