/*
 * Describes how a mood recording stopped. It holds the notation, an integer reason, the voice and
 * instrument files with their MD5 values and the duration. It also holds four time-based record
 * lists for fingering switches, chord presses, pitch and lyric scrolling. The full constructor
 * keeps the list references it receives, so later changes made by the caller show through.
 */
package com.pelnoren.chunk.model.mood.record.play;

import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.LyricScrolledRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;

import java.util.ArrayList;

public class PlayMoodRecordStoppedParams {

    public final NotationEntity notation;
    public final int reason;

    public final String voicePath;
    public final String voiceFileMD5;
    public final String musicInstrumentPath;
    public final String musicInstrumentFileMD5;
    public final int duration;


    public final ArrayList<MusicFingeringSwitchRecordEntity> fingeringRecordWithTimes;
    public final ArrayList<ChordPressRecordEntity> chordPressRecord;
    public final ArrayList<PitchRecordEntity> pitchRecord;
    public final ArrayList<LyricScrolledRecordEntity> lyricScrolledRecord;

    public PlayMoodRecordStoppedParams(NotationEntity notation,
            int reason,
            String voicePath, String voiceFileMD5, String musicInstrumentPath, String musicInstrumentFileMD5,
            int duration,
            ArrayList<MusicFingeringSwitchRecordEntity> fingeringRecordWithTimes, ArrayList<ChordPressRecordEntity> chordPressRecord,
            ArrayList<PitchRecordEntity> pitchRecord,
            ArrayList<LyricScrolledRecordEntity> lyricScrolledRecord) {
        this.notation = notation;
        this.reason = reason;
        this.voicePath = voicePath;
        this.voiceFileMD5 = voiceFileMD5;
        this.musicInstrumentPath = musicInstrumentPath;
        this.musicInstrumentFileMD5 = musicInstrumentFileMD5;
        this.duration = duration;
        this.fingeringRecordWithTimes = fingeringRecordWithTimes;
        this.chordPressRecord = chordPressRecord;
        this.pitchRecord = pitchRecord;
        this.lyricScrolledRecord = lyricScrolledRecord;
    }

    /**
     * Short form for a stop with no recorded output: empty strings, zero duration and new empty
     * lists, so every field is non-null on this path.
     */
    public PlayMoodRecordStoppedParams(NotationEntity notationEntity, int reason) {
        this.notation = notationEntity;
        this.reason = reason;
        voicePath = "";
        voiceFileMD5 = "";
        musicInstrumentPath = "";
        musicInstrumentFileMD5 = "";
        duration = 0;
        // Each list is a fresh instance, so no two objects built this way share one.
        fingeringRecordWithTimes = new ArrayList<>();
        chordPressRecord = new ArrayList<>();
        pitchRecord = new ArrayList<>();
        lyricScrolledRecord = new ArrayList<>();
    }
}
