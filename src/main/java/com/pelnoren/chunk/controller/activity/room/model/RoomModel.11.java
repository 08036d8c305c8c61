package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetApplyResponseEntity;
import com.pelnoren.chunk.model.room.usual.UsualRoomData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener
        , ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    private RoomManager mRoomManager;

    @Override
    public void requestSyncRoomActivities(Context context) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomCurrentId();
        // provideRoomCurrentId is expected to return a non-null string here, since length() is
        // called on it directly; an empty id means no current room and nothing is sent.
        if (roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityEntity>() {

            @Override
            protected void onRequestSuccess(RoomActivityEntity result) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
            }

            @Override
            protected RoomActivityEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // A missing "activity" object is still passed to the entity; whether it is usable
                // is decided by assertSelfNonNull below.
                RoomActivityEntity roomActivityEntity = new RoomActivityEntity(data.optJSONObject("activity"));
                if (roomActivityEntity.assertSelfNonNull()) {
                    RoomManager roomManager = mRoomManager;
                    if (roomManager != null) {
                        // Syncing happens inside the parse step, not in onRequestSuccess, and only
                        // when the parsed entity reports itself complete; mRoomManager is re-read
                        // here because the request may finish after the manager has been cleared.
                        roomManager.getRoomActivityManager().sync(roomId, roomActivityEntity);
                    }
                }
                return roomActivityEntity;
            }
        }).interfaceName("/api/room/activity")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomActivitiesDelay(final Context context) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) {
            return;
        }
        long delay = HelperUtils.getHelperAppInstance().getActivityRequestDelayTimeMillis();
        // A negative delay from the helper disables the delayed sync entirely; zero runs it at
        // once on the calling thread instead of posting it.
        if (delay >= 0) {
            Runnable delayedRunnable = new Runnable() {

                @Override
                public void run() {
                    // only sync if still in the same room
                    String currentRoomId = provideRoomCurrentId();
                    // The room id is captured when the task is scheduled; if the user has left or
                    // switched rooms by the time it fires, the sync is dropped so activities of
                    // another room are never requested.
                    if (TextUtils.equals(roomId, currentRoomId)) {
                        requestSyncRoomActivities(context);
                    }
                }
            };
            if (delay == 0) {
                delayedRunnable.run();
                return;
            }
            requestRunDelayedTask(delayedRunnable, delay);
        }
    }

    @Override
    public void requestCollectRoom(Context context, boolean isUnCollectRequest, String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (isUnCollectRequest) {
            new UsualRoomData().abortCollectRoom(context, roomId, new UsualRoomData.ICollectRoomCallback() {

                @Override
                public void onSuccess(int status) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestUnCollectRoomSuccess(status);
                    }
                }

                @Override
                public void onFail(int status, String errorMsg) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestUnCollectRoomFail(status, errorMsg);
                    }
                }
            });
        } else {
            new UsualRoomData().collectRoom(context, roomId, new UsualRoomData.ICollectRoomCallback() {

                @Override
                public void onSuccess(int status) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestCollectRoomSuccess(status);
                    }
                }

                @Override
                public void onFail(int status, String errorMsg) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestCollectRoomFail(status, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void requestClaimRoomActivity(Context context, final RoomActivityEntity activity) {
        if (context == null || activity == null) {
            return;
        }
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityRewardEntity>() {

            @Override
            protected void onRequestSuccess(RoomActivityRewardEntity result) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestClaimRoomActivitySucceed(result, activity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestClaimRoomActivityFailed(activity, errorCode, errorMsg);
                }
            }

            @Override
            protected RoomActivityRewardEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new RoomActivityRewardEntity(data);
            }
        }).interfaceName("/api/room/activity/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("activityId", activity.getActivityId())
                .param("roomId", roomId)
                .param("roomType", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowCloseClicked(Context context) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomFloatWindow(Context context) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object result) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRoomFloatWindowSucceed();
                }
            }

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                ArrayList<SuspensionInfo> suspensionList = null;
                JSONArray suspensionArray = contentJson.optJSONArray("suspensions");
                if (suspensionArray != null) {
                    int length = suspensionArray.length();
                    suspensionList = new ArrayList<>(length);
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            suspensionList.add(new SuspensionInfo(suspensionArray.optJSONObject(i)));
                        }
                    }
                }
                RoomConfig.RoomFloatWindowSourceEnum[] floatWindowSourceEnums = null;
                JSONArray sortArray = contentJson.optJSONArray("sort");
                if (sortArray != null) {
                    int length = sortArray.length();
                    floatWindowSourceEnums = new RoomConfig.RoomFloatWindowSourceEnum[length];
                    for (int i = 0; i < length; i++) {
                        // Each entry is mapped through parseEnum, so the array keeps the server's
                        // order and length even for strings parseEnum may not recognise.
                        floatWindowSourceEnums[i] = RoomConfig.RoomFloatWindowSourceEnum.parseEnum(sortArray.optString(i));
                    }
                }
                BaseUserConfig.ins().setRoomSuspensionList(suspensionList, floatWindowSourceEnums);
                // A non-null result is returned so the request counts as successful and
                // onRequestSuccess reaches the subscriber.
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/room/suspension")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestApplyDuetDeputy(Context context, final String taskId) {
        RoomManager roomManager = mRoomManager;
        String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomManager == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        RoomConfig.HeadsetStatus headsetStatus;
        if (roomManager.isWiredHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wired;
        } else if (roomManager.isBluetoothHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wireless;
        } else {
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }
        final RoomConfig.HeadsetStatus currentStatus = headsetStatus;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<DuetApplyResponseEntity>() {

            @Override
            protected void onRequestSuccess(DuetApplyResponseEntity result) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected DuetApplyResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                DuetApplyResponseEntity entity = new DuetApplyResponseEntity(data);
                // The local apply message is only marked as applied when the server says the
                // application is waiting.
                if (entity.isWaiting()) {
                    RoomManager roomManager = mRoomManager;
                    if (roomManager != null) {
                        roomManager.modifyDuetDeputyApplyMessage(taskId, true, currentStatus);
                    }
                }
                return entity;
            }
        }).interfaceName("/api/room/duet/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // The headset parameter is sent only when some headset is connected; with none it is left
        // out of the request.
        if (currentStatus != RoomConfig.HeadsetStatus.None) {
            builder.param("headset", currentStatus.serverValue);
        }
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestCancelApplyDuetDeputy(Context context, final String taskId) {
        RoomManager roomManager = mRoomManager;
        String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        // When roomId is non-empty, roomManager was non-null when roomId was read, so its use
        // below does not need its own null check.
        if (context == null || TextUtils.isEmpty(taskId) || roomId == null || roomId.length() == 0) {
            return;
        }
        RoomConfig.HeadsetStatus headsetStatus;
        if (roomManager.isWiredHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wired;
        } else if (roomManager.isBluetoothHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wireless;
        } else {
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }
        final RoomConfig.HeadsetStatus currentStatus = headsetStatus;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    roomManager.modifyDuetDeputyApplyMessage(taskId, false, currentStatus);
                }
                // The superclass result decides whether this counts as success, so the local
                // message change here happens before that decision.
                return super.onParseData(contentJson);
            }
        }).interfaceName("/api/room/duet/apply")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestAgreeApplyDuetDeputy(Context context, String taskId, int userId) {
        String roomId = provideRoomCurrentId();
        // The room id is sent as provided, even if empty; only context and taskId are checked.
        if (context == null || taskId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/apply/agree")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("userId", String.valueOf(userId))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestAllowDuetDeputyInvite(Context context, String taskId, String inviteId, int beatId) {
        if (context == null || inviteId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/invite/agree")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .param("beatId", String.valueOf(beatId))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRefuseDuetDeputyInvite(Context context, String taskId, String inviteId) {
        if (context == null || inviteId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/invite/refused")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRemoveCurrentDuetDeputy(final Context context, final MicQueueUserEntity anchorUser, final CurrentDuetDeputyUserEntity duetDeputyUser
            , final MicSequenceData.MoveReasonEnum removeReason, final boolean deputyIsSelf) {
        final String roomId = provideRoomCurrentId();
        final RoomManager roomManager = mRoomManager;
        if (context == null || duetDeputyUser == null || removeReason == null || roomManager == null) {
            return;
        }
        HashMap<String, String> currentSingParams = roomManager.getCurrentSingParams(context);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object result) {
                // Only when the removed deputy is the local user is the server told that this user
                // left the mic; anchorUser must then be non-null, since its task id is read
                // without a check.
                if (deputyIsSelf) {
                    notifyServerLeaveMicTuneParams(context, false, anchorUser.getTaskId(), duetDeputyUser.getDuetId(), removeReason.getReason());
                }
                if (mSubscriber != null) {
                    mSubscriber.onRequestRemoveCurrentDuetDeputySucceed(anchorUser, duetDeputyUser, removeReason);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRemoveCurrentDuetDeputyFailed(anchorUser, duetDeputyUser, removeReason, errorCode, errorMsg);
                }
            }
        }).interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", duetDeputyUser.getTaskId())
                .param("duetId", duetDeputyUser.getDuetId())
                .param("reason", removeReason.getReason())
                .paramAll(currentSingParams)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestNotifyDuetLowLatencyModeChanged(Context context, String taskId, boolean isLowLatencyMode, boolean fromAnchor) {
        if (context == null || TextUtils.isEmpty(taskId)) {
            return;
        }
        if (mRoomManager != null) {
            mRoomManager.modifyDuetLowLatencyModeChangedMessage(taskId, isLowLatencyMode, fromAnchor);
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/micqueue/config")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("taskId", taskId)
                .param("rtcDelay", isLowLatencyMode ? "1" : "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void notifyServerAnchorStarted(Context context, String taskId) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        notifyServerJoinMicTuneParams(context, true, taskId, null);
    }

    @Override
    public void notifyServerDuetDeputyStarted(Context context, String taskId, String duetId) {
        String roomId = provideRoomCurrentId();
        if (context == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(duetId)) {
            return;
        }
        notifyServerJoinMicTuneParams(context, false, taskId, duetId);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("duetId", duetId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void notifyServerAnchorFinished(Context context, String taskId, String reason) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        notifyServerLeaveMicTuneParams(context, true, taskId, null, reason);
        HashMap<String, String> statisticParams = roomManager.processAnchorFinished(taskId);
        if (statisticParams != null) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/room/duet/stat")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomId)
                    .paramAll(statisticParams)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    }

    @Override
    public void notifyServerDuetDeputyFinished(Context context, String taskId, String duetId, String reason) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        notifyServerLeaveMicTuneParams(context, false, taskId, duetId, reason);
    }

    @Override
    public void requestStartDuetStatistics(MicQueueUserEntity anchorUser, NewLyricInfo lyricInfo) {
        if (mRoomManager != null) {
            mRoomManager.startDuetStatistics(anchorUser, lyricInfo);
        }
    }

    @Override
    public void silenceSyncTrtcConfigs(Context context) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                int sdkAppId = contentJson.optInt("sdkAppId", 0);
                String userSig = contentJson.optString("userSig", "");
                BaseUserConfig.ins().updateNormalRoomTrtcParams(sdkAppId, userSig);
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/my/trtc")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void processDuetProgressCrossedHalfModeDuration(MicQueueUserEntity anchorUser) {
        if (mRoomManager != null) {
            mRoomManager.getMembersAndMicSequenceManager().processDuetProgressCrossedHalfModeDuration(anchorUser);
        }
    }

}
