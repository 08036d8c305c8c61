/*
 * Sends the room mic queue HTTP requests through the OwnRequest builder and reports each result to
 * one IModelCallback set with setCallback. The queue fetch (GET), compere join (POST), priority
 * move (PATCH) and removal (DELETE) share the path /api/room/micqueues, while removing a duet
 * singer uses a DELETE on /api/room/duet/sing. Each request is enqueued, and each success or
 * failure handler checks mCallback for null, so results that arrive while it is null are dropped.
 * Input checks return without calling back, so a caller gets neither success nor failure for
 * rejected input.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.MicQueueResponseEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RoomMicSequenceModel implements RoomMicSequenceContract.IModel {

    /**
     * Null until setCallback; it is read when a response arrives, so a later setCallback also
     * redirects requests already in flight.
     */
    private IModelCallback mCallback;

    /**
     * Package-private; the fragment in this package creates it in provideModel.
     */
    RoomMicSequenceModel() {
    }

    @Override
    public void setCallback(IModelCallback modelCallback) {
        mCallback = modelCallback;
    }

    /**
     * 从服务端请求当前队列情况
     *
     * @param context 上下文
     * @param roomId  房间ID
     */
    @Override
    public void requestServerMicSequences(Context context, final String roomId) {
        // Returns without any callback, so a waiting presenter gets no result for a null context
        // or empty roomId.
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", roomId);
        // GET with no toast and no loading indicator; errors reach the UI only through
        // onRequestServerFail.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MicQueueResponseEntity>() {
            @Override
            protected void onRequestSuccess(MicQueueResponseEntity data) {
                if (mCallback != null) {
                    // The queue length from the response, not the list size, becomes the
                    // waitSingCount passed to the callback.
                    mCallback.onRequestServerMicSuccess(data.getMicQueue(), data.getMicQueueLen());
                }
            }

            @Override
            protected void onRequestFailed(int failCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestServerFail(failCode, msg);
                }
            }

            @Override
            protected MicQueueResponseEntity onParseData(JSONObject data) {
                return data == null ? null : new MicQueueResponseEntity(data);
            }
        }).interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    /**
     * 自己(主持麦)请求麦序
     *
     * @param context 上下文
     * @param roomId  房间ID
     */
    @Override
    public void requestCompereMicSequence(Context context, final String roomId) {
        // Same silent rejection of a null context or empty roomId as the queue fetch.
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", roomId);
        // Sent on the same path as the other queue requests; isCompere=1 marks this POST as a
        // compere join.
        param.put("isCompere", "1");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {
            @Override
            protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity data) {
                if (mCallback != null) {
                    mCallback.onCompereMicSequenceSuccess(roomId, data);
                }
            }

            @Override
            protected void onRequestFailed(int failCode, String msg) {
                if (mCallback != null) {
                    mCallback.onCompereMicSequenceFail(failCode, msg);
                }
            }

            @Override
            protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject data) {
                return data == null ? null : new AppendOrPriorMicQueueResponseEntity(data);
            }
        }).interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    /**
     * 添加至优先麦
     *
     * @param context     上下文
     * @param roomId      房间ID
     * @param micSequence 请求的麦序信息
     */
    @Override
    public void priorityMicSequence(Context context, final String roomId, MicQueueUserEntity micSequence) {
        // Only the entry is checked here; context and roomId are passed to the builder as given.
        if (micSequence == null) {
            return;
        }

        // A final reference is captured by the anonymous callback so success and failure report
        // the same entry that was sent.
        final MicQueueUserEntity user = micSequence;
        // PATCH sends roomId and the entry's taskId as separate params and shows the default
        // loading indicator.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {
            @Override
            protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity data) {
                if (mCallback != null) {
                    mCallback.onPriorityMicSequenceSuccess(roomId, user, data);
                }
            }

            @Override
            protected void onRequestFailed(int failCode, String msg) {
                if (mCallback != null) {
                    mCallback.onPriorityMicSequenceFail(user, failCode, msg);
                }
            }

            @Override
            protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject data) {
                return data == null ? null : new AppendOrPriorMicQueueResponseEntity(data);
            }
        }).interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", micSequence.getTaskId())
                .buildOwn()
                .enqueue();
    }

    /**
     * 删除麦序
     *
     * @param context     上下文
     * @param roomId      房间ID
     * @param micSequence 请求的麦序信息
     */
    @Override
    public void deleteMicSequence(Context context, String roomId, MicQueueUserEntity micSequence) {
        // Passes a null reason list, so the request carries no reasonIds param.
        deleteMicSequence(context, roomId, micSequence, null);
    }

    @Override
    public void deleteMicSequence(Context context, final String roomId, MicQueueUserEntity micSequence, List<MicqueueRemoveReasonEntity> reason) {
        // Rejects input silently without a callback, like the other queue requests.
        if (context == null || TextUtils.isEmpty(roomId) || micSequence == null) {
            return;
        }
        String taskId = micSequence.getTaskId();
        String userId = micSequence.getUserIdString();
        final MicQueueUserEntity user = micSequence;

        // The info param tells self-removal from removal by someone else: if the entry's userId is
        // the logged-in user, APP_USER_SELF, otherwise APP_REMOVE.
        MicSequenceData.MoveReasonEnum reasonEnum = BaseUserConfig.ins().isLogin(userId) ? MicSequenceData.MoveReasonEnum.APP_USER_SELF : MicSequenceData.MoveReasonEnum.APP_REMOVE;
        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", roomId);
        // taskId is left out of the request when it is empty.
        if (!TextUtils.isEmpty(taskId)) {
            param.put("taskId", taskId);
        }
        param.put("info", reasonEnum.getReason());
        // Reason ids are joined with commas and no trailing comma, e.g. ids 3 and 7 give "3,7"; an
        // empty list still sends reasonIds as an empty string.
        if (reason != null) {
            StringBuilder reasonIds = new StringBuilder();
            Iterator<MicqueueRemoveReasonEntity> iterator = reason.iterator();
            while (iterator.hasNext()) {
                MicqueueRemoveReasonEntity entity = iterator.next();
                reasonIds.append(entity.reasonId);
                if (iterator.hasNext()) {
                    reasonIds.append(",");
                }
            }
            param.put("reasonIds", reasonIds.toString());
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RemoveMicQueueResponseEntity>() {
            @Override
            protected void onRequestSuccess(RemoveMicQueueResponseEntity data) {
                if (mCallback != null) {
                    // The reason list is passed back as it was given, so the caller can tell which
                    // reasons the removal used.
                    mCallback.onDeleteMicSuccess(roomId, user, data, reason);
                }
            }

            @Override
            protected void onRequestFailed(int failCode, String msg) {
                if (mCallback != null) {
                    mCallback.onDeleteMicFail(user, failCode, msg);
                }
            }

            @Override
            protected RemoveMicQueueResponseEntity onParseData(JSONObject data) {
                return data == null ? null : new RemoveMicQueueResponseEntity(data);
            }
        }).interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 切歌 为唱歌者下麦
     *
     * @param context              上下文
     * @param roomId               房间ID
     * @param micQueueUserEntity   麦上的队列实体(主唱)
     * @param currentDuetDeputyUserEntity 唱歌者的signer
     * @param reason               操作理由
     */
    @Override
    public void requestSingerUnderMic(Context context, String roomId, MicQueueUserEntity micQueueUserEntity, CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity, MicSequenceData.MoveReasonEnum reason) {
        if (micQueueUserEntity == null || currentDuetDeputyUserEntity == null) {
            return;
        }
        // Sized for the four params put in below.
        HashMap<String, String> param = new HashMap<>(5);
        param.put("roomId", roomId);
        param.put("taskId", micQueueUserEntity.getTaskId());
        param.put("duetId", currentDuetDeputyUserEntity.getDuetId());
        // A null reason is sent as an empty string, while the success callback still receives the
        // null.
        param.put("reason", reason == null ? "" : reason.getReason());
        // SimpleCallback ignores the response body; success reports back the entries and reason
        // that were passed in.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (mCallback != null) {
                    mCallback.onSingerUnderMicSucceed(micQueueUserEntity, currentDuetDeputyUserEntity, reason);
                }
            }

            @Override
            protected void onRequestFailed(int failCode, String msg) {
                if (mCallback != null) {
                    mCallback.onSingerUnderMicFailed(failCode, msg);
                }
            }
        }).interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .filterErrorCode(142009)
                .buildOwn()
                .enqueue();
    }
}
