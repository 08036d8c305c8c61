/*
 * Base fragment for accompaniment song lists. It sits between the song adapter and the presenter.
 * As the adapter's listener, it forwards each song action (add to mic queue, host music, collect,
 * VIP, detail, original playback) straight to mPresenter. The view callbacks are empty defaults
 * that a subclass overrides where it must react. The refresh listener field is stored here for
 * subclasses and outside callers to use.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.controller.adapter.accompany.BaseAccompanyAdapter;
import com.pelnoren.chunk.controller.fragment.accompany.sub.IAccompanyRefreshListener;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

/**
 * 伴奏 Fragments 基础抽象类
 */
public abstract class AbsAccompanyBaseFragment<V extends AbsAccompanyBaseContract.IViewFragment, P extends AbsAccompanyBaseContract.IPresenterFragment<V, M>, M extends AbsAccompanyBaseContract.IModel>
        extends BaseMVPFrameFragment2<P, M> implements
        AbsAccompanyBaseContract.IViewFragment,
        BaseAccompanyAdapter.IBaseAccompanySongListener {

    /** 伴奏刷新监听 */
    public IAccompanyRefreshListener mAccompanyRefreshListener;

    public AbsAccompanyBaseFragment() {
    }

    /**
     * Returns this so the setter can be chained right after the fragment is constructed. This
     * class only stores the listener and never calls it.
     */
    public AbsAccompanyBaseFragment setAccompanyRefreshListener(IAccompanyRefreshListener mAccompanyRefreshListener) {
        this.mAccompanyRefreshListener = mAccompanyRefreshListener;
        return this;
    }

    /** 设置要替换的歌曲 */
    public void setReplaceSong(MicQueueUserEntity oldSongEntity) {
        // When no presenter is attached yet, the song to replace is dropped rather than kept for
        // later.
        if (mPresenter != null) {
            mPresenter.setReplaceSong(oldSongEntity);
        }
    }

    /**
     * Each concrete list decides how to reload its data; the base class gives no default.
     */
    public abstract void onRefreshData();

    /**
     * Empty by default, so a subclass that does not override it ignores per-item updates.
     */
    @Override
    public void notifyItemChangeById(int songId) {

    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo songEntity, MicDuetParamEntity duetParam) {
        mPresenter.onRoomAccompanyClick(songEntity, duetParam);
    }

    @Override
    public void onAddHostMusic(AccompanyInfo songEntity) {
        mPresenter.onAddHostMusic(songEntity);
    }

    @Override
    public void openVip(int typePayTip) {
        mPresenter.openVip(typePayTip);
    }

    @Override
    public void onMoodRecord(AccompanyInfo songEntity) {
        mPresenter.onMoodRecord(songEntity);
    }

    /**
     * Overload for callers that name their own action source; the adapter-facing overload below
     * always passes "beat".
     */
    public void onCollectAccompany(AccompanyInfo songEntity, int variable, String actionSource) {
        mPresenter.onCollectAccompany(songEntity, variable, actionSource);
    }

    /**
     * Adapter entry point; it fixes the action source to "beat" before handing off to the
     * presenter.
     */
    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo, int variable) {
        mPresenter.onCollectAccompany(accompanyInfo, variable, "beat");
    }

    @Override
    public void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo) {
        mPresenter.openAccompanySingTypeSelectPanel(accompanyInfo);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
        mPresenter.toAccompanyDetail(accompanyInfo);
    }

    /**
     * Empty hook; a subclass overrides it to redraw the whole list.
     */
    @Override
    public void notifyDataChange() {

    }

    /**
     * Empty hook; a subclass overrides it to mark the song identified by accompanyId as queued, or
     * to show a failure, including for duets.
     */
    @Override
    public void onNotifySongMicSuccess(String accompanyId, boolean hasSuccess, boolean isDuet) {

    }

    /**
     * Empty hook; a subclass overrides it to reflect a replaced queue entry.
     */
    @Override
    public void onNotifyReplaceSongSuccess(MicQueueUserEntity replaceSong, boolean isBeat) {

    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        mPresenter.onRoomRestrictAddSong(accompanyInfo);
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo addImportAccompanyInfo) {
        mPresenter.onAddImportAccompanyToHostMusic(addImportAccompanyInfo);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        mPresenter.playOrPauseOriginal(accompanyInfo);
    }

    /**
     * Empty hook; a subclass overrides it to update play or pause state.
     */
    @Override
    public void onReceivePlayStartOrPause(int event, boolean isPlay) {

    }

    /**
     * Empty hook; a subclass overrides it to update the collect state of the given accompaniment.
     */
    @Override
    public void onNotifyCollectDataChanged(boolean isCollect, AccompanyInfo oldAccompanyInfo) {

    }

}
