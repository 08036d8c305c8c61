package com.pelnoren.chunk.controller.fragment.accompany;

import com.pelnoren.chunk.model.room.MicQueueUserEntity;

/**
 * @describe 伴奏相关操作接口
 */
public interface IRoomAccompanyListener {

    /**
     * 点歌，申请合唱成功
     *
     * @param resultKey resultKey
     * @param isMic     是否为麦主
     * @param isRefresh isRefresh
     */
    void onReceivedSongMicSuccess(String resultKey, boolean isMic, boolean isRefresh);

    /**
     * 替换歌曲成功
     *
     * @param entity  {@link MicQueueUserEntity}
     * @param isBegin 是否是开始演唱
     */
    void onReceivedReplaceSongSuccess(MicQueueUserEntity entity, boolean isBegin);

    /**
     * 申请主持人成功
     *
     * @param entity    {@link MicQueueUserEntity}
     * @param isCompere 是否时主持人
     */
    void onReceiveCompereSuccess(MicQueueUserEntity entity, boolean isCompere);

}
