/*
 * Gives chorus recording presenters shared helpers. Two boolean settings, the in-ear loopback flag
 * and the lyric-selection hint, are kept through the app helper as integers. A script's exclusive
 * audio is turned into a music entity whose local file path comes from the resources generator.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.chorus;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptExclusivesEntity;

public abstract class AbsChorusMoodRecordPresenter<V extends AbsChorusMoodRecordContract.IView, M extends AbsChorusMoodRecordContract.IModel> extends AbsChorusMoodRecordContract.IPresenter<V, M> {

    /**
     * 用户操作{录制时，是否禁用耳返}，写入本地存储
     *
     * @param b 是否开启
     */
    protected final void writeUserOperateLoopbackOn(boolean b) {
        // Stored as 1 or 0; the reader below treats any non-zero value as on.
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
     * 用户操作{对同唱录制，做歌词选择提示感知}，写入本地存储
     */
    protected final void writeChorusMoodRecordSelectLyricHint() {
        // Only ever writes 1, so once set the hint reads as seen; nothing here clears it.
        HelperUtils.getHelperAppInstance().setChorusMoodRecordSelectLyricHint(1);
    }

    /**
     * 读取用户操作{对同唱录制，做歌词选择提示感知}，存储于本地存储
     *
     * @return true:看过提示
     */
    protected final boolean readChorusMoodRecordSelectLyricHint() {
        return HelperUtils.getHelperAppInstance().getChorusMoodRecordSelectLyricHint() != 0;
    }

    /**
     * 生成剧本专用音乐资源
     */
    protected final MoodMusicEntity generateScriptExclusiveMusic(MoodScriptDetailEntity entity, MoodResourcesFileGenerator generator, boolean withEmoticon) {
        if (entity == null)
            return null;
        MoodScriptExclusivesEntity exclusivesEntity = entity.getExclusives();
        // Returns null when the script has no exclusives or they carry no audio, so callers must
        // handle a missing accompaniment.
        if (exclusivesEntity == null || !exclusivesEntity.hasAudio())
            return null;
        // Metadata comes from the exclusives, while the file location is generated from the script
        // id, resources URL and audio file name; the generator is dereferenced here, so it must be
        // non-null.
        return new MoodMusicEntity(exclusivesEntity.getAudioId(), exclusivesEntity.getAudioUrl(),
                exclusivesEntity.getAudioMd5(), exclusivesEntity.getAudioName(),
                exclusivesEntity.getAudioDuration(), generator.generateMoodScriptMusicResource(entity.getId(),
                entity.getResourcesUrl(), exclusivesEntity.getAudioFileName()),
                true, false, false, 0, withEmoticon);
    }
}
