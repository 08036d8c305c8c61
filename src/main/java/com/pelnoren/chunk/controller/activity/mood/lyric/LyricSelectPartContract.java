/*
 * Defines the three roles of the lyric-part selection screen. The model keeps the accompaniment
 * entity, the lyric, the selected sentence range and a flag for whether that range was changed.
 * The view only renders the song name, the lyric and the range. The presenter reacts to back,
 * sing-all, sing-part and range updates, and decides how the screen finishes.
 */
package com.pelnoren.chunk.controller.activity.mood.lyric;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;

/**
 * <p>
 * <p/>
 * Describe: 选择唱歌部分的歌词段落的协议
 */

public interface LyricSelectPartContract {
    interface IModel extends MVPFrameContract.IModel {
        void saveInitialData(SongsAccompanyBaseEntity baseEntity, NewLyricInfo lyricInfo, int startIndex, int endIndex);

        SongsAccompanyBaseEntity provideBase();

        NewLyricInfo provideLyric();

        int provideSelectedStartIndex();

        int provideSelectedEndIndex();

        boolean provideIndexChanged();

        void updateSelectedPart(int startIndex, int endIndex);
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void onReceivedLyricInformation(String songName, boolean isUserSong, NewLyricInfo lyricInfo, int startIndex, int endIndex);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void handleBackPressed();

        public abstract void singAll();

        public abstract void singPart();

        public abstract void updateSelectedIndex(int startIndex, int endIndex);
    }
}
