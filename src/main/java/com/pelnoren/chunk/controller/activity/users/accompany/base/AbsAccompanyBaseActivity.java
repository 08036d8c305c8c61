/*
 * Base activity for accompaniment lists that forwards each adapter callback unchanged to
 * mPresenter, so list behaviour lives in the presenter. The view refresh hooks and the initData
 * and initViews lifecycle steps are left empty here.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.controller.adapter.accompany.BaseAccompanyAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;

/**
 * Activity 端伴奏列表基类，列表事件交给 presenter 处理
 */
public abstract class AbsAccompanyBaseActivity<V extends AbsAccompanyBaseContract.IViewActivity, P extends AbsAccompanyBaseContract.IPresenterActivity<V, M>, M extends AbsAccompanyBaseContract.IModel> extends
        BaseMVPFrameActivity<P, M> implements AbsAccompanyBaseContract.IViewActivity,
        BaseAccompanyAdapter.IBaseAccompanySongListener {

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity) {
        mPresenter.onRoomAccompanyClick(accompanyInfo, paramEntity);
    }

    @Override
    public void onAddHostMusic(AccompanyInfo accompanyInfo) {
        mPresenter.onAddHostMusic(accompanyInfo);
    }

    @Override
    public void openVip(int isYearOpen) {
        mPresenter.openVip(isYearOpen);
    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {
        mPresenter.onMoodRecord(accompanyInfo);
    }

    /**
     * Not an override; it lets a caller pass its own userIds, while the listener overload below
     * always sends "beat".
     */
    public void onCollectAccompany(AccompanyInfo info, int collectType, String userIds) {
        mPresenter.onCollectAccompany(info, collectType, userIds);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo info, int collectType) {
        // The adapter callback has no userIds argument, so the fixed string "beat" is passed in
        // that slot.
        mPresenter.onCollectAccompany(info, collectType, "beat");
    }

    @Override
    public void openAccompanySingTypeSelectPanel(AccompanyInfo info) {
        mPresenter.openAccompanySingTypeSelectPanel(info);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo info) {
        mPresenter.toAccompanyDetail(info);
    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        mPresenter.onRoomRestrictAddSong(accompanyInfo);
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
        mPresenter.onAddImportAccompanyToHostMusic(accompanyInfo);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        mPresenter.playOrPauseOriginal(accompanyInfo);
    }

    /**
     * Playback, data-change and item-change notifications are ignored at this level; nothing
     * refreshes unless a subclass overrides them.
     */
    @Override
    public void onReceivePlayStartOrPause(int beatId, boolean isPlaying) {

    }

    @Override
    public void notifyDataChange() {

    }

    @Override
    public void notifyItemChangeById(int id) {

    }

    /**
     * Both lifecycle hooks are empty, so this base sets up no views or data.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }
}
