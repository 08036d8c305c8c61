/*
 * Declares three notification callbacks: one takes an AccompanyInfo with a collect flag, one a
 * MicQueueUserEntity with an edit flag, and one a string with two boolean flags.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public interface IAccompanyRefreshListener {
    void onNotifyCollectDataChanged(boolean isCollect, AccompanyInfo info);
    void onNotifyReplaceSongSuccess(MicQueueUserEntity userInfo, boolean isSongChangeEdit);
    void onNotifySongMicSuccess(String fromFlag, boolean isSongMicSuccess, boolean isPlayerMusicRecord);
}
