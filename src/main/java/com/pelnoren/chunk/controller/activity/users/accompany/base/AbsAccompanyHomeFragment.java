/*
 * Home-page fragment base that passes sing-mic success, replace success and collect changes to
 * mAccompanyRefreshListener when one is set, and drops them otherwise. The page can also stop
 * preview playback through the presenter.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public abstract class AbsAccompanyHomeFragment<V extends AbsAccompanyBaseContract.IViewFragment
        , P extends AbsAccompanyBaseContract.IPresenterHomeFragment<V, M>
        , M extends AbsAccompanyBaseContract.IModel>
        extends AbsAccompanyBaseFragment<V, P, M> {

    @Override
    public void onNotifySongMicSuccess(String songId, boolean isOpenSingCard, boolean isNeedClearData) {
        if (mAccompanyRefreshListener != null) {
            mAccompanyRefreshListener.onNotifySongMicSuccess(songId, isOpenSingCard, isNeedClearData);
        }
    }

    @Override
    public void onNotifyReplaceSongSuccess(MicQueueUserEntity entity, boolean isJoinRoom) {
        if (mAccompanyRefreshListener != null) {
            mAccompanyRefreshListener.onNotifyReplaceSongSuccess(entity, isJoinRoom);
        }
    }

    @Override
    public void onNotifyCollectDataChanged(boolean isCollect, AccompanyInfo entity) {
        if (mAccompanyRefreshListener != null) {
            mAccompanyRefreshListener.onNotifyCollectDataChanged(isCollect, entity);
        }
    }

    /**
     * Stops the preview and lifts the room mute through the presenter. It does nothing before a
     * presenter exists.
     */
    public void stopPlayback() {
        if (mPresenter != null) {
            mPresenter.stopPlayBack();
        }
    }
}
