/*
 * Groups what is needed to show accompaniment for a song mood recording: the accompaniment, script
 * and music objects, lyric and MIDI file paths, and an original-sing file with a flag for whether
 * to show it. All fields are final and set once by the constructor without checks, so null values
 * pass through unchanged.
 */
package com.pelnoren.chunk.model.mood.record.others.songs;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

import java.io.File;

public class SongsMoodRecordAccompanyInformationParams {
    public final AccompanyInfo accompany;
    public final MoodScriptDetailEntity script;
    public final MoodMusicEntity music;
    public final String lyricPath;
    public final String midiPath;
    public final File originalSingFile;
    public final boolean showOriginalSing;

    public SongsMoodRecordAccompanyInformationParams(AccompanyInfo accompany, MoodScriptDetailEntity script,
            MoodMusicEntity music, String lyricPath, String midiPath, File originalSingFile,
            boolean showOriginalSing) {
        this.accompany = accompany;
        this.script = script;
        this.music = music;
        this.lyricPath = lyricPath;
        this.midiPath = midiPath;
        this.originalSingFile = originalSingFile;
        this.showOriginalSing = showOriginalSing;
    }
}
