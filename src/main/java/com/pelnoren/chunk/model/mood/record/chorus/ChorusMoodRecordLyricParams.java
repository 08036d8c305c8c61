/*
 * Groups the lyric and timing values for one chorus recording pass into an immutable object. It
 * holds the recording character, a flag for processing the source voice, begin and end bounds, and
 * smoothing and advance offsets. It also holds a starting lyric index, the lyric, its sentences, a
 * skip time and the end time of the last full sentence.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;

import java.util.List;

public class ChorusMoodRecordLyricParams {

    public final SongsMoodRecordPartInfo accompanyPartInfo;
    public final int selfRecordCharacter;
    public final boolean processSourceVoice;
    public final int begin;
    public final int end;
    public final int smoothTime;
    public final int advanceRecordOffsetTimeMillis;
    public final int beginLyricIndex;
    public final NewLyricInfo lyric;
    public final List<NewLrcSentence> sentences;
    public final int skipTime;
    public final int fullSentencesLastEndTimeMillis;

    public ChorusMoodRecordLyricParams(
            SongsMoodRecordPartInfo accompanyPartInfo,
            int selfRecordCharacter,
            boolean processSourceVoice,
            int begin,
            int end,
            int smoothTime,
            int advanceRecordOffsetTimeMillis,
            int beginLyricIndex,
            NewLyricInfo lyric,
            int skipTime,
            int fullSentencesLastEndTimeMillis
    ) {
        this.accompanyPartInfo = accompanyPartInfo;
        this.selfRecordCharacter = selfRecordCharacter;
        this.begin = begin;
        this.end = end;
        this.smoothTime = smoothTime;
        this.advanceRecordOffsetTimeMillis = advanceRecordOffsetTimeMillis;
        this.beginLyricIndex = beginLyricIndex;
        this.lyric = lyric;
        // The sentence list is fetched from the lyric once, here. A null lyric therefore yields
        // null sentences instead of throwing, so readers must check sentences for null before
        // iterating.
        this.sentences = lyric == null ? null : lyric.getSentences();
        this.skipTime = skipTime;
        this.fullSentencesLastEndTimeMillis = fullSentencesLastEndTimeMillis;
        this.processSourceVoice = processSourceVoice;
    }

}
