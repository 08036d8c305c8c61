/*
 * Reads an audio file's duration in milliseconds from its container metadata with
 * MediaMetadataRetriever. It returns -1 when the file has no audio track or no duration, or when
 * opening or parsing fails.
 */
package com.mc.videokit.kit.analysis;

import android.media.MediaMetadataRetriever;

import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.io.FileInputStream;

/**
 * 音频信息分析
 */
public final class MCAudioInformationAnalyzer {

    public final File audioFile;

    public MCAudioInformationAnalyzer(File audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * 解析音频时长(单位:毫秒)
     * @return 时长
     */
    public int analyzeAudioDurationMilliseconds() {
        MediaMetadataRetriever retriever = null;
        FileInputStream fileInputStream = null;
        try {
            int duration = -1;
            retriever = new MediaMetadataRetriever();
            // The retriever is given the stream's file descriptor, so a missing or unreadable file
            // throws here and ends in the catch.
            fileInputStream = new FileInputStream(audioFile);
            retriever.setDataSource(fileInputStream.getFD());
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // The duration is read only when the has-audio key equals "yes", ignoring case;
            // otherwise -1 is kept.
            if (hasAudio != null && "yes".equalsIgnoreCase(hasAudio)) {
                String audioTimeMills = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (audioTimeMills != null) {
                    // A non-numeric value throws NumberFormatException, which the catch turns into
                    // -1.
                    duration = Integer.parseInt(audioTimeMills);
                }
            }
            return duration;
        } catch (Exception e) {
            MCLogger.e("MCAudioAnalyzer", "decode frames error.", e);
        } finally {
            // Also runs after the return inside the try; it closes both objects and swallows any
            // error either close throws.
            if (retriever != null) {
                try {
                    retriever.close();
                } catch (Error | Exception ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Error | Exception ignored) {
                }
            }
        }
        return -1;
    }

}
