/*
 * Passes an original voice path and an optional control voice path to an AudioFileLinker that
 * writes the output file, with optional enhancement, equalizer, de-esser and de-noise settings.
 * link checks the output file, configures and runs the linker, maps its run result to a code and
 * reports peak data. Once the file check passes, the linker is released in a finally block.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio;

import com.pelnoren.audioengine.utils.AudioFileLinker;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

import java.io.File;

public class AudioLinker extends VideoExportCore {

    /**
     * One linker per instance: each link call runs init first and release last, and cancel acts on
     * this same object.
     */
    private final AudioFileLinker mLinker = new AudioFileLinker();

    /**
     * 取消渲染
     */
    public void cancel() {
        mLinker.cancel();
    }

    public interface AudioLinkerProgressListener {
        void onAudioLinkProgress(float progress);
    }

    public interface AudioLinkerPeakListener {
        void onReceivedPeakOfOriginalVoice(float peek, float peekGain, boolean eqApplied);
    }


    public AudioMergeResult link(boolean normalized,
                                 File file,
                                 String originalVoiceFilePath,
                                 String controlVoiceFilePath,
                                 int controlVoiceDelay,
                                 boolean needApplyEnhance,
                                 MoodEditEqualizerType equalizerType,
                                 int enhanceId,
                                 int enhanceStrength,
                                 int deNoiseId,
                                 int deEsserId,
                                 final AudioLinkerProgressListener progressListener,
                                 final AudioLinkerPeakListener peekListener) {
        String msg;
        int code;
        // If the output file cannot be created, the linker is not touched at all, not even
        // released.
        if (!checkFileAvailable(file)) {
            msg = "create audio file failed.";
            code = ERROR_CODE_CREATE_AUDIO_FILE_FAILED;
        } else {
            try {
                // A null control voice path is replaced with an empty string, so init gets a
                // non-null value.
                mLinker.init(originalVoiceFilePath, controlVoiceFilePath == null ? "" : controlVoiceFilePath, file.getAbsolutePath());
                if (progressListener != null) {
                    mLinker.setListener(new AudioFileLinker.AudioFileLinkListener() {
                        @Override
                        public void onAudioFileLinkProgress(float progress) {
                            progressListener.onAudioLinkProgress(progress);
                        }
                    });
                }
                mLinker.setOutFileType(1);
                mLinker.setStartTime(controlVoiceDelay);
                mLinker.setAutoGain(normalized);
                // When needApplyEnhance is false, every setting in this block is skipped, de-esser
                // and de-noise included. Strength is set only when above zero, so 0 keeps the
                // linker's own value.
                if (needApplyEnhance) {
                    mLinker.setVoiceId(enhanceId);
                    if (enhanceStrength > 0)
                        mLinker.setVoiceStrength(enhanceStrength);
                    if (equalizerType != null) {
                        mLinker.setEqId(equalizerType.engineId);
                        // Per-band gains are sent only for equalizer types that support strength;
                        // other types set just the engine id.
                        if (equalizerType.supportStrength) {
                            for (MoodEditEQParams p : equalizerType.params) {
                                mLinker.setEQGain(p.id, p.getGain());
                            }
                        }
                    }
                    // -1 means no de-esser or de-noise was chosen.
                    if (deEsserId != -1) {
                        mLinker.setDeEsserId(deEsserId);
                    }
                    if (deNoiseId != -1) {
                        mLinker.setDeNoiseId(deNoiseId);
                    }
                }
                final int run = mLinker.run();
                // Run result 0 becomes SUCCEED and 1 becomes ERROR_CODE_CANCELED; any other value,
                // for example -3, becomes ERROR_CODE_LINK_ORIGINAL_VOICE_FAILED.
                if (run == 0) {
                    code = SUCCEED;
                } else if (run == 1) {
                    code = ERROR_CODE_CANCELED;
                } else {
                    code = ERROR_CODE_LINK_ORIGINAL_VOICE_FAILED;
                }
                msg = mLinker.getError();
                if (peekListener != null) {
                    // The peak listener fires whatever the run result, and peak, gain and
                    // haveEffect are read before the finally block releases the linker.
                    peekListener.onReceivedPeakOfOriginalVoice(mLinker.getPeak(), mLinker.getGain(), mLinker.haveEffect());
                }
            } finally {
                // There is no catch, so an engine exception still releases the linker but then
                // propagates instead of producing a result.
                mLinker.release();
            }
        }
        return new AudioMergeResult(code, msg);
    }

}
