/*
 * In-memory state for one selection session. saveInitialData stores the entities and the starting
 * range without touching indexChanged. Only a later updateSelectedPart with a range that differs
 * from the stored one sets the flag to true, and nothing resets it afterwards. The presenter reads
 * the flag when building the sing-part result.
 */
package com.pelnoren.chunk.controller.activity.mood.lyric;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;

/**
 * <p>
 * <p/>
 * Describe: 选择唱歌部分的歌词段落的模型
 */

public final class LyricSelectPartModel implements LyricSelectPartContract.IModel {
    private SongsAccompanyBaseEntity base;
    private NewLyricInfo lyric;
    private int startIndex;
    private int endIndex;
    private boolean indexChanged = false;

    @Override
    public void saveInitialData(SongsAccompanyBaseEntity base, NewLyricInfo lyric, int startIndex, int endIndex) {
        this.base = base;
        this.lyric = lyric;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public SongsAccompanyBaseEntity provideBase() {
        return base;
    }

    @Override
    public NewLyricInfo provideLyric() {
        return lyric;
    }

    @Override
    public int provideSelectedStartIndex() {
        return startIndex;
    }

    @Override
    public int provideSelectedEndIndex() {
        return endIndex;
    }

    @Override
    public boolean provideIndexChanged() {
        return indexChanged;
    }

    @Override
    public void updateSelectedPart(int startIndex, int endIndex) {
        // If either bound differs, the range and the flag are updated. For example, with a stored
        // range of 2..5, an update to 2..5 leaves the flag false, while 2..6 sets it.
        if (startIndex != this.startIndex || this.endIndex != endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            indexChanged = true;
        }
    }
}
