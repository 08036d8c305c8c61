/*
 * Callbacks a host implements to act on a single AccompanyInfo item: requesting it, collecting or
 * cancelling a collection, room clicks with duet parameters, host music, mood recording, detail
 * view, the sing-type panel, opening VIP and restricted song adds.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;

/**
 * @describe 处理宿主接口的回调
 */
public interface IAccompanyDataHandleListener {
    void onRequestAccompanyInfo(AccompanyInfo accompanyInfo);
    void onCollectAccompany(AccompanyInfo accompanyInfo, int collectType);
    void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity);
    void onAddHostMusic(AccompanyInfo accompanyInfo);
    void onMoodRecord(AccompanyInfo accompanyInfo);

    void toAccompanyDetail(AccompanyInfo accompanyInfo);

    void onCancelCollect(AccompanyInfo accompanyInfo);

    void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo);

    void openVip(int from);
    /**
     * 房间内，房主或麦主没有点歌权限，点击点歌时回调
     */
    void onRoomRestrictAddSong(AccompanyInfo accompanyInfo);
}
