/*
 * A Runnable that captures every argument of SongsMoodRecordPresenter.performInnerStartRecord so
 * the start of recording can be handed off and run later. The constructor only stores references,
 * so mutable arguments such as lines, lyricInfo or the parameter objects are seen in whatever
 * state they are in when run executes. Each run call invokes the presenter again with the same
 * values.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;

import java.util.List;

final class SongsMoodRecordPresenterStartRecordTask implements Runnable {

    private final SongsMoodRecordPresenter presenter;
    private final int position;
    /**
     * A raw List, stored and passed on unchanged; no element type is checked here.
     */
    private final List lines;
    private final MoodScriptDetailEntity scriptDetail;
    private final MoodMusicEntity music;
    private final String title;
    private final SongsMoodRecordAccompanyInformationParams accompanyParams;
    private final int startTime;
    private final int endTime;
    private final NewLyricInfo lyricInfo;
    private final boolean flag;
    private final ChorusCharacterModule chorusModule;
    private final SongsMoodRecordLyricParams lyricParams;

    SongsMoodRecordPresenterStartRecordTask(SongsMoodRecordPresenter presenter, int position, List lines, MoodScriptDetailEntity scriptDetail, MoodMusicEntity music, String title, SongsMoodRecordAccompanyInformationParams accompanyParams, int startTime, int endTime, NewLyricInfo lyricInfo, boolean flag, ChorusCharacterModule chorusModule, SongsMoodRecordLyricParams lyricParams) {
        this.presenter = presenter;
        this.position = position;
        this.lines = lines;
        this.scriptDetail = scriptDetail;
        this.music = music;
        this.title = title;
        this.accompanyParams = accompanyParams;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lyricInfo = lyricInfo;
        this.flag = flag;
        this.chorusModule = chorusModule;
        this.lyricParams = lyricParams;
    }

    @Override
    public final void run() {
        // The argument order must match performInnerStartRecord exactly. position, startTime and
        // endTime are all ints, so a swap would still compile.
        presenter.performInnerStartRecord(position, lines, scriptDetail, music, title, accompanyParams, startTime, endTime, lyricInfo, flag, chorusModule, lyricParams);
    }
}
