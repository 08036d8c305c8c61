/*
 * Wraps the accompaniment requests: the collected-song ids, collecting and uncollecting a song,
 * queueing a song on the mic, replacing a queued song, and a guest OAuth check. Collection
 * requests all go through one AccompanyCollectData owned by this model, and the mic and replace
 * requests go through the current RoomManager. Each result is forwarded to a single optional
 * AccompanyCommonCallback. The callback is null-checked when the result arrives, so setCallback
 * may be called before or after a request, and a null callback just drops the result.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class AccompanyCommonModel {


    /**
     * Lives as long as this model and is shared by the id-list, collect and cancel requests.
     */
    private final AccompanyCollectData mCollectData = new AccompanyCollectData();

    /**
     * Read when each asynchronous result arrives, not when the request starts, so replacing it
     * while a request is pending redirects that result.
     */
    private AccompanyCommonCallback mCallback;

    public void setCallback(AccompanyCommonCallback callback) {
        mCallback = callback;
    }

    /**
     * 请求已收藏的挑唱id
     *
     * @param context
     */
    public void requestCollectedAccompanyIds(Context context) {
        // Only success is forwarded: the lambda has no failure path, so a failed fetch produces no
        // callback.
        mCollectData.requestCollectedAccompanyIds(context, () -> {
            if (mCallback != null) {
                mCallback.onRequestCollectedAccompanyIdsSuccess();
            }
        });
    }

    public void requestSongMic(Context context, final AccompanyInfo info, MicDuetParamEntity param) {
        // When currentNullableInstance returns null, nothing is requested and the callback gets
        // neither success nor failure.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            roomManager.requestMicSequence(context, info, param, new RoomManager.IMicSequenceListener() {
                @Override
                public boolean onFail(int code, String msg) {
                    // Hands the callback's boolean back to RoomManager, or false when no callback
                    // is set.
                    return mCallback != null && mCallback.onRequestSongMicFail(code, msg);
                }

                @Override
                public void onSuccess(boolean fromHost, RoomConfig.RoomSingCountMode singCountMode) {
                    if (mCallback != null) {
                        // info and param are passed back with the result, so the callback knows
                        // which song and duet settings were queued.
                        mCallback.onRequestSongMicSuccess(fromHost, singCountMode, info, param);
                    }
                }
            });
        }
    }

    public void requestReplaceSong(Context context, MicQueueUserEntity micQueueUserEntity, AccompanyInfo info, MicDuetParamEntity param) {
        // As with requestSongMic, no RoomManager instance means no request and no callback at all.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            roomManager.requestReplaceSong(context, micQueueUserEntity, info, param, new MicSequenceData.IMicSequenceReplaceSongListener() {
                @Override
                public void onFail(int code, String msg) {
                    if (mCallback != null) {
                        mCallback.onRequestReplaceSongFail(code, msg);
                    }
                }

                @Override
                public void onSuccess(ReplaceMicQueueResponseEntity replaceMicQueueResponseEntity, MicQueueUserEntity singBean, AccompanyInfo accompanyInfo) {
                    if (mCallback != null) {
                        mCallback.onRequestReplaceSongSuccess(replaceMicQueueResponseEntity, singBean, accompanyInfo);
                    }
                }
            });
        }
    }

    /**
     * 收藏某首歌
     *
     * @param beatId
     */
    public void collectAccompany(Context context, final int beatId, String type, String scene) {
        // Runs with no loading indicator. beatId is captured because onSuccess carries no data, so
        // this is the only way to report which song was collected.
        mCollectData.requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_NONE, beatId, type, scene, new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                if (mCallback != null) {
                    mCallback.onCollectAccompanySuccess(beatId);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onCollectAccompanyFail(errorCode, msg);
                }
            }
        });
    }

    /**
     * 取消收藏某首歌
     *
     * @param info
     */
    public void cancelCollectAccompany(Context context, final AccompanyInfo info) {
        // info must be non-null, because getBeatId is called at once. Only success reaches the
        // callback, carrying the same info object; a failure produces no callback.
        mCollectData.cancelCollectedAccompany(context, info.getBeatId(), () -> {
            if (mCallback != null) {
                mCallback.onCancelCollectAccompanySuccess(info);
            }
        });
    }

    /**
     * Reports to the caller's callback directly, not to mCallback. It passes 240019 to
     * filterErrorCode and sends the current epoch milliseconds as appTime.
     */
    public void requestGuestCheckOauth(Context context, OwnRequest.SimpleCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/guest/check/oauth")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(240019)
                .param("appTime", String.valueOf(System.currentTimeMillis()))
                .buildOwn().enqueue();
    }

    /**
     * Receives the results of this model's requests, each called from the matching request
     * listener.
     */
    public interface AccompanyCommonCallback {

        void onRequestCollectedAccompanyIdsSuccess();

        boolean onRequestSongMicFail(int errorCode, String msg);

        void onRequestSongMicSuccess(boolean fromHost, RoomConfig.RoomSingCountMode singCountMode, AccompanyInfo info, MicDuetParamEntity param);

        void onRequestReplaceSongFail(int code, String msg);

        void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity replaceMicQueueResponseEntity, MicQueueUserEntity singBean, AccompanyInfo accompanyInfo);

        void onCollectAccompanySuccess(int beatId);

        void onCollectAccompanyFail(int code, String msg);

        void onCancelCollectAccompanySuccess(AccompanyInfo info);
    }
}
