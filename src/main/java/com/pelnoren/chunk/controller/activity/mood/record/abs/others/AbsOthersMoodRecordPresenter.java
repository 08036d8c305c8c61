/*
 * Shared base for the other mood-record presenters. When the view is destroyed it closes video
 * recording and flushes stored record volumes. It also offers helpers that persist user settings
 * through the app helper and compute recording time limits from the accompaniment. Subclasses
 * supply closeVideoRecord and the rest of the presenter contract.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;

import java.io.File;

public abstract class AbsOthersMoodRecordPresenter<V extends AbsOthersMoodRecordContract.IView, M extends AbsOthersMoodRecordContract.IModel> extends AbsOthersMoodRecordContract.IPresenter<V, M> {

    @Override
    protected void onIViewDestroyed() {
        // Base teardown runs first, then video recording is closed, and only afterwards are the
        // cached volume values written to disk.
        super.onIViewDestroyed();
        closeVideoRecord();
        HelperUtils.getHelperAppInstance().syncMoodRecordVolumesToDisk();
    }


    /**
     * 用户操作{录制耳返音量}，写入本地存储
     *
     * @param b 音量大小
     */
    protected final void writeMoodRecordVoiceVolume(int b) {
        HelperUtils.getHelperAppInstance().setMoodRecordHeadsetBackVolume(b);
    }

    /**
     * 读取用户操作{录制耳返音量}，从本地存储
     */
    protected final int readSavedMoodRecordVoiceVolume() {
        return HelperUtils.getHelperAppInstance().getMoodRecordHeadsetBackVolume();
    }

    /**
     * 用户操作{录制伴奏音量}，写入本地存储
     *
     * @param b 音量大小
     */
    protected final void writeMoodRecordAccompanyVolume(int b) {
        HelperUtils.getHelperAppInstance().setMoodRecordAccompanyVolume(b);
    }

    /**
     * 读取用户操作{录制伴奏音量}，存储于本地存储
     *
     * @return 伴奏音量大小
     */
    protected final int readSavedMoodRecordAccompanyVolume() {
        return HelperUtils.getHelperAppInstance().getMoodRecordAccompanyVolume();
    }


    /**
     * 用户操作{录制时，是否禁用耳返}，写入本地存储
     *
     * @param b 是否开启
     */
    protected final void writeUserOperateLoopbackOn(boolean b) {
        HelperUtils.getHelperAppInstance().setMoodLoopBack(b ? 1 : 0);
    }

    /**
     * 读取用户操作{录制时，是否禁用耳返}，存储于本地存储
     *
     * @return {1:true/0:false}
     */
    protected final boolean readUserOperateLoopbackOn() {
        return HelperUtils.getHelperAppInstance().getMoodLoopBack() != 0;
    }

    /**
     * 用户操作{对点唱录制，做歌词选择提示感知}，写入本地存储
     */
    protected final void writeSongsMoodRecordSelectLyricHint() {
        // Writes 1 only; the matching reader returns true for any non-zero value.
        HelperUtils.getHelperAppInstance().setSongsMoodRecordSelectLyricHint(1);
    }

    /**
     * 读取用户操作{对点唱录制，做歌词选择提示感知}，存储于本地存储
     *
     * @return true:看过提示
     */
    protected final boolean readSongsMoodRecordSelectLyricHint() {
        return HelperUtils.getHelperAppInstance().getSongsMoodRecordSelectLyricHint() != 0;
    }

    /**
     * 计算录音最大时长
     *
     * @param accompany  伴奏对象
     * @param endTime    结束时间
     * @return 返回录音{最大}时长
     */
    protected final int calculateRecordModeRecordDuration(MoodMusicEntity accompany,int endTime) {
        // With no accompaniment the fixed 60050 limit is used; otherwise the remainder after
        // endTime, e.g. duration 180000 and endTime 30000 give 150000, and an endTime past the
        // duration yields a negative value.
        if (accompany == null)
            return 60050;
        return accompany.getDuration() - endTime;
    }

    protected final <T extends AbsMoodResourceEntity> T filterResource(T moodResourceEntity) {
        // Returns the entity only when its local file exists; null input, a null file or a missing
        // file all yield null, so callers can treat null as not yet usable.
        if (moodResourceEntity == null)
            return null;
        File resourceFile = moodResourceEntity.getLocalFile();
        if (resourceFile == null || !resourceFile.exists())
            return null;
        return moodResourceEntity;
    }

    protected final int calculateUseRecordEndTimeMillis(MoodMusicEntity accompany,int endTime) {
        // Without an accompaniment the end is pushed 60050 past endTime, e.g. 5000 gives 65050;
        // with one the result is always 0.
        if (accompany == null)
            return endTime + 60050;
        return 0;
    }
}
