/*
 * Model layer for accompaniment screens that wraps a single AccompanyCommonModel and relays its
 * results to one outer IModelCallback. The constructor registers an anonymous callback on the
 * common model. Each result then flows common model → that anonymous class → mCallback, which
 * setCallback installs and which may be null. Requests go the other way, passed directly to the
 * common model with renamed methods. The one exception is requestAccompanyInfo, which builds a
 * separate AccompanyData.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyCommonModel;
import com.pelnoren.chunk.model.accompany.AccompanyData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;

public class AbsAccompanyBaseModel implements AbsAccompanyBaseContract.IModel {

    /**
     * Created with the model and never reassigned, so every request and result in this class goes
     * through this one instance.
     */
    private final AccompanyCommonModel mCommonModel = new AccompanyCommonModel();
    /**
     * Stays null until setCallback is called; while null, the relay below drops every result.
     */
    private AbsAccompanyBaseContract.IModel.IModelCallback mCallback;

    public AbsAccompanyBaseModel() {
        /*伴奏数据更新监听*/
        mCommonModel.setCallback(new AccompanyCommonModel.AccompanyCommonCallback() {
            @Override
            public void onCollectAccompanySuccess(int addCollect) {
                if (mCallback != null) {
                    mCallback.onCollectAccompanySuccess(addCollect);
                }
            }

            @Override
            public boolean onRequestSongMicFail(int res, String message) {
                if (mCallback != null) {
                    return mCallback.onRequestSongMicFail(res, message);
                }
                return false;
            }

            @Override
            public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity responseEntity, MicQueueUserEntity old, AccompanyInfo nowData) {
                if (mCallback != null) {
                    mCallback.onRequestReplaceSongSuccess(responseEntity, old, nowData);
                }
            }

            @Override
            public void onCollectAccompanyFail(int code, String message) {
                if (mCallback != null) {
                    mCallback.onCollectAccompanyFail(code, message);
                }
            }

            @Override
            public void onRequestReplaceSongFail(int code, String message) {
                if (mCallback != null) {
                    mCallback.onRequestReplaceSongFail(code, message);
                }
            }

            @Override
            public void onRequestSongMicSuccess(boolean hasReplace, RoomConfig.RoomSingCountMode nowMode, AccompanyInfo nowData, MicDuetParamEntity duetParam) {
                if (mCallback != null) {
                    mCallback.onRequestSongMicSuccess(hasReplace, nowMode, nowData, duetParam);
                }
            }

            @Override
            public void onCancelCollectAccompanySuccess(AccompanyInfo accompanyData) {
                if (mCallback != null) {
                    mCallback.onCancelCollectAccompanySuccess(accompanyData);
                }
            }

            // This result is deliberately not relayed, so IModelCallback never hears about
            // collected-id loads through this model.
            @Override
            public void onRequestCollectedAccompanyIdsSuccess() {

            }
        });
    }

    /**
     * 开始录音点歌流程的监听
     *
     * @param callback callback
     */
    @Override
    public void setCallback(AbsAccompanyBaseContract.IModel.IModelCallback callback) {
        // Replaces any earlier callback, so only the most recently set one receives results.
        this.mCallback = callback;
    }

    @Override
    public void reMicQueue(Context context, com.pelnoren.chunk.model.accompany.AccompanyInfo accompanyData, com.pelnoren.chunk.model.accompany.MicDuetParamEntity data) {
        // Queueing a song for the mic maps onto the common model's requestSongMic; the result
        // comes back through onRequestSongMicSuccess or onRequestSongMicFail.
        mCommonModel.requestSongMic(context, accompanyData, data);
    }

    @Override
    public void onReplaceSong(Context context, MicQueueUserEntity oldSong, com.pelnoren.chunk.model.accompany.AccompanyInfo newSong, com.pelnoren.chunk.model.accompany.MicDuetParamEntity duetParam) {
        // The outcome arrives through onRequestReplaceSongSuccess or onRequestReplaceSongFail
        // above.
        mCommonModel.requestReplaceSong(context, oldSong, newSong, duetParam);
    }

    @Override
    public void onCollectAccompany(Context context, int result, int id, String songId, String actionSource) {
        // The id argument is not passed on; the common model receives only result, songId and
        // actionSource.
        mCommonModel.collectAccompany(context, result, songId, actionSource);
    }

    @Override
    public void onCancelCollectAccompany(Context context, AccompanyInfo accompanyData) {
        mCommonModel.cancelCollectAccompany(context, accompanyData);
    }

    @Override
    public void requestAccompanyInfo(FragmentActivity context, String accompanyId, AccompanyInfo originalAccompanyInfo) {
        // Each call creates a fresh AccompanyData, and no callback is given here. Nothing is
        // returned, and whatever it loads does not pass through mCallback in this class.
        AccompanyData data = new AccompanyData();
        data.requestData(context, accompanyId, originalAccompanyInfo);
    }
}
