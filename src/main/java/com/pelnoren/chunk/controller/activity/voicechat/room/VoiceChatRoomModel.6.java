package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.room.GetTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.QueryTreasureBoxResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * Model for the voice chat room screen. It builds and sends the room's HTTP requests and reports
 * their results to mRequestSubscriber. Each request reads the room id from mVoiceChatRoomConsole,
 * so when no console is set every request that needs it returns without sending anything.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {
    
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    
    private VoiceChatRoomConsole mVoiceChatRoomConsole;
    
    /**
     * Claims the treasure box treasureId in the current room. The screen position and size
     * arguments are not sent to the server; they are handed back unchanged to the subscriber so it
     * can place the result where the box was shown.
     */
    @Override
    public void requestGetCurrentTreasureBox(Context context, String roomType
            , final boolean isHasValidationPassed, final String treasureId, final String treasureType,
            final int xInScreen, final int yInScreen, final int maxWidth,
            final int maxHeight, PointF pointF, long moveValue) {
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0 || context == null) {
            return;
        }
        
        OwnRequest.OwnRequestBuilder builder
                = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<GetTreasureBoxResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(GetTreasureBoxResponseEntity entity) {
                        // The subscriber is read when the response arrives, not when the request
                        // is made, so a subscriber cleared in between receives nothing.
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestGetCurrentTreasureBoxSucceed(entity.getReceiveKdNum(),
                                    entity.getUser(), entity.getContent(), treasureType, xInScreen, yInScreen, maxWidth, maxHeight);
                        }
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        // On 110037 and 110038 the box is marked as taken in the local manager
                        // even though the claim failed, so it is not offered again. Only 110037 is
                        // reported to the subscriber as "no more"; 110038 and every other code
                        // take the general failure path.
                        if (errorCode == 110037
                                || errorCode == 110038) {
                            VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                            if (roomManager != null) {
                                roomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
                            }
                        }
                        if (mRequestSubscriber != null) {
                            if (errorCode == 110037) {
                                mRequestSubscriber.onRequestGetCurrentTreasureBoxFailedByNoMore(treasureType, xInScreen, yInScreen, maxWidth, maxHeight);
                            } else {
                                mRequestSubscriber.onRequestGetCurrentTreasureBoxFailed(isHasValidationPassed
                                        , treasureId
                                        , treasureType, xInScreen, yInScreen, maxWidth, maxHeight, errorCode, errorMessage);
                            }
                        }
                    }
                    
                    // Parsing runs before onRequestSuccess, so the box is marked as taken locally
                    // as soon as any non-null body arrives. A null body skips this step, and then
                    // no entity is built.
                    @Override
                    protected GetTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                        if (roomManager != null) {
                            roomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
                        }
                        return new GetTreasureBoxResponseEntity(jsonObject);
                    }
                });
        builder.interfaceName("/api/room/treasure")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", roomType)
                .param("treasureId", treasureId)
                .param("roomId", roomId)
                .param("isValidation", isHasValidationPassed ? "1" : "0");
        
        // The touch point, move value and USB status are sent only when a point was given. All
        // three go together, so a null pointF leaves out the whole group.
        if (pointF != null) {
            builder.param("px", String.valueOf(pointF.x))
                    .param("py", String.valueOf(pointF.y))
                    .param("mv", String.valueOf(moveValue));
            // An exception while reading the USB status is reported and then ignored, so the
            // request is still sent, just without "bu".
            try {
                builder.param("bu", String.valueOf(DeviceConfig.usbStatus(context)));
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Asks the server for the current treasure box state of this room. The result is applied to
     * the local treasure box manager during parsing; the success and failure callbacks are left
     * empty on purpose, so a failure changes nothing locally.
     */
    @Override
    public void requestSyncServerTreasureBoxStatus(Context context, String roomType, boolean isStateDiff) {
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0 || context == null) {
            return;
        }
        
        OwnRequest.OwnRequestBuilder builder
                = new OwnRequest.OwnRequestBuilder(context
                , new OwnRequest.OwnRequestCallback<QueryTreasureBoxResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(QueryTreasureBoxResponseEntity entity) {
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                    }
                    
                    @Override
                    protected QueryTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        QueryTreasureBoxResponseEntity entity = new QueryTreasureBoxResponseEntity(jsonObject);
                        // Only a response that passes assertSelfNonNull updates the local state,
                        // so a partial response cannot overwrite the current treasure list, count
                        // or version.
                        if (entity.assertSelfNonNull()) {
                            VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                            if (roomManager != null) {
                                roomManager.getTreasureBoxManager().syncServerTreasureBoxStatus(entity.getTreasure()
                                        , entity.getTreasureNum(), entity.getTreasureVersion());
                            }
                        }
                        return entity;
                    }
                });
        builder.interfaceName("/api/room/treasure")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", roomType);
        // The "isStateMismatched" flag is added only when the caller has found that local and
        // server state differ. When the flag is false the parameter is left out entirely rather
        // than sent as "0".
        if (isStateDiff) {
            builder.param("isStateMismatched", "1");
        }
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Changes the local receive mode without a server request. This does nothing when no room
     * manager currently exists.
     */
    @Override
    public void forceChangeLocalRoomTreasureBoxReceiveMode(VoiceChatRoomConfig
                                                                   .VoiceRoomTreasureBoxReceiveMode treasureBoxReceiveMode) {
        VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
        if (roomManager != null) {
            roomManager.getConfigurationManager().forceChangeRoomTreasureBoxReceiveMode(treasureBoxReceiveMode);
        }
    }
    
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex, String team) {
        requestChangeIdentityToPlayer(context, roomSeatIndex, team, "", null);
    }

    /**
     * Applies for seat roomSeatIndex, which is 0-based and is sent as 1-based seatNo (index 0
     * becomes "1"). The callback is called only when the server replies "successful". A reply of
     * "waiting", meaning the application is queued, does not call it.
     */
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex, String team
            ,String inviteId, final IChangeIdentityToPlayerCallback callback) {
        if (context == null) {
            return;
        }
        // The console is captured into a final local because the response callbacks use it later,
        // possibly after the field has changed.
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context
                , new OwnRequest.OwnRequestCallback<Pair<VoiceChatRoomMemberChangeEntity, String>>() {
            // Because the request is built with buildWithSerTimeOwn, this server-time overload is
            // where success is handled. The single-argument overload below is left empty.
            @Override
            protected void onRequestSuccess(Pair<VoiceChatRoomMemberChangeEntity, String> success, long serTime) {
                super.onRequestSuccess(success, serTime);
                if ("successful".equals(success.second)) {
                    if (callback != null) {
                        callback.onChangeIdentityToPlayerSuccess();
                    }
                    // The prepare timeout is passed on only to the game that matches the current
                    // play mode. Other modes ignore it.
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = console.room().provideRoomPlayMode();
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(success.first.getPrepareTimeout());
                    }else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(success.first.getPrepareTimeout());
                    }else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(success.first.getPrepareTimeout());
                    }
                }
            }
            
            @Override
            protected void onRequestSuccess(Pair<VoiceChatRoomMemberChangeEntity, String> success) {
            }
            
            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mRequestSubscriber != null) {
                    mRequestSubscriber.onRequestChangeIdentityToPlayerFailed(roomSeatIndex, errorCode, errorMessage);
                }
            }
            
            @Override
            protected Pair<VoiceChatRoomMemberChangeEntity, String> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                // Passing false means the member list is read from the nested "room" object, not
                // from the top level of the response.
                return parseJsonAndSendMemberChangedMessage(false, roomId, team, jsonObject);
            }
        });
        // Error code 443150 is passed to filterErrorCode; what that does to the code's handling is
        // up to OwnRequest.
        builder.interfaceName("/v3/api/room/seat/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(443150)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId);
        // A null team and an empty inviteId are both left out of the request instead of being sent
        // as empty values.
        if (team != null) {
            builder.param("team", team);
        }
        if (!TextUtils.isEmpty(inviteId)) {
            builder.param("inviteId",inviteId);
        }

        // The chosen voice mode is sent only in the singer duel 2v2 seat mode.
        if (provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                && provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
            builder.param("voiceMode", String.valueOf(console.audio().getUserOperatedVoiceMode()));
        }
        // isCloseVoice is the inverse of the user's microphone setting: "1" means the microphone
        // is off.
        builder.param("seatNo", String.valueOf(roomSeatIndex + 1))
                .param("isCloseVoice", console.audio().isUserOperateMicrophoneEnabled() ? "0" : "1")
                .buildWithSerTimeOwn()
                .enqueue();
    }
    
    /**
     * 广播入座信息
     */
    private Pair<VoiceChatRoomMemberChangeEntity, String> parseJsonAndSendMemberChangedMessage(
            boolean isOwnMemberChangedRequest
            , String roomId
            , String team
            , JSONObject jsonObject) {
        // Reads the status of a seat response and broadcasts the room change. It returns (entity,
        // status); when jsonObject is null both are null, and when the member data is not present
        // the entity is null.
        int roomSeatApplyNum = 0;
        VoiceChatRoomMemberChangeEntity changeEntity = null;
        String status = null;
        if (jsonObject != null) {
            status = jsonObject.optString("status");
            long prepareTimeout = 0;
            long autoStartTime = 0;
            // The timeouts are read only for "successful" and default to -1 when the field is
            // missing. For any other status they stay 0.
            if (status.equals("successful")) {
                prepareTimeout = jsonObject.optLong("prepareTimeout",-1);
                autoStartTime = jsonObject.optLong("autoStartTime", -1);
            }
            // Own requests carry the member data at the top level of the response. Other requests
            // carry it under "room", and without "room" nothing is broadcast and roomSeatApplyNum
            // stays 0.
            if (isOwnMemberChangedRequest) {
                changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                changeEntity.setPrepareTimeout(prepareTimeout);
                changeEntity.setAutoStartTime(autoStartTime);
                if (mVoiceChatRoomConsole != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    // Both branches broadcast the same member-changed message and differ only in
                    // where the data is read from, so a change to one usually needs the same
                    // change in the other.
                    mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId
                            , 3
                            , changeEntity.getMembers()
                            , changeEntity.getExclusiveSeats()
                            , changeEntity.getSeatApplyNum()
                            , changeEntity.getLastUpdateTime()
                            , changeEntity.getMemberNum()
                            , changeEntity.getWatchUserUpdateTime()
                            , VoiceChatRoomConfig.provideServerTimeMillis()
                            , changeEntity.getLockSeats()
                            , changeEntity.getLockSeatUpdateTime()
                            , changeEntity.getExclusiveSeatUpdateTime()
                            , seatMode != null ? seatMode.serverName : ""
                            , changeEntity.getAutoStartTime());
                }
                roomSeatApplyNum = changeEntity.getSeatApplyNum();
            } else if (jsonObject.has("room")) {
                changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject.optJSONObject("room"));
                changeEntity.setPrepareTimeout(prepareTimeout);
                changeEntity.setAutoStartTime(autoStartTime);
                if (mVoiceChatRoomConsole != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId
                            , 3
                            , changeEntity.getMembers()
                            , changeEntity.getExclusiveSeats()
                            , changeEntity.getSeatApplyNum()
                            , changeEntity.getLastUpdateTime()
                            , changeEntity.getMemberNum()
                            , changeEntity.getWatchUserUpdateTime()
                            , VoiceChatRoomConfig.provideServerTimeMillis()
                            , changeEntity.getLockSeats()
                            , changeEntity.getLockSeatUpdateTime()
                            , changeEntity.getExclusiveSeatUpdateTime()
                            , seatMode != null ? seatMode.serverName : ""
                            , changeEntity.getAutoStartTime());
                }
                roomSeatApplyNum = changeEntity.getSeatApplyNum();
            }
            // applyTime and firstApplyTime each default to the current server time when missing,
            // so a response missing both counts as a first application only if the two reads
            // return the same value.
            if (status.equals("waiting")) {
                long applyTime = jsonObject.optLong("applyTime", VoiceChatRoomConfig.provideServerTimeMillis());
                long firstApplyTime = jsonObject.optLong("firstApplyTime", VoiceChatRoomConfig.provideServerTimeMillis());
                if (mVoiceChatRoomConsole != null) {
                    // The team given by the caller takes priority; the team in the response is
                    // used only when the caller's team is empty.
                    String applyTeam = TextUtils.isEmpty(team)
                            ? jsonObject.optString("team")
                            : team;
                    int familyId = mVoiceChatRoomConsole.room().provideFamilyId();
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = provideRoomPlayMode();
                    // In guess song and singer duel every application is broadcast, together with
                    // whether it is the first one. In other modes only the first application is
                    // broadcast.
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
                            || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        mVoiceChatRoomConsole.message().sendRoomSeatApplyGuessSongMessageMessage(roomId
                                , familyId
                                , applyTime
                                , roomSeatApplyNum
                                , applyTeam
                                , applyTime==firstApplyTime
                                ,VoiceChatRoomConfig.provideServerTimeMillis());
                    }else {
                        if (applyTime == firstApplyTime) {
                            mVoiceChatRoomConsole.message().sendRoomSeatApplyMessageMessage(roomId
                                    , familyId
                                    , applyTime
                                    , roomSeatApplyNum
                                    , applyTeam
                                    , VoiceChatRoomConfig.provideServerTimeMillis());
                        }
                    }
                }
            } else if (status.equals("successful")) {
        
            }
        }
        return new Pair<>(changeEntity, status);
    }
    
    @Override
    public void requestChangeIdentityToPlayer(Context context, int roomSeatIndex) {
        requestChangeIdentityToPlayer(context, roomSeatIndex, null);
    }
    
    /**
     * Moves the user to seat roomSeatIndex, sent 1-based. The change is broadcast during parsing
     * and only when the response passes assertSelfNonNull; the success callback is left empty.
     */
    @Override
    public void requestChangeSeat(Context context, final int roomSeatIndex) {
        if (context == null) {
            return;
        }
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
                    @Override
                    protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        VoiceChatRoomMemberChangeEntity changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                        if (changeEntity.assertSelfNonNull()) {
                            // The field is read again here, not captured from the method, so a
                            // console that has been cleared since the request was sent is not
                            // used.
                            VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                            if (console != null) {
                                VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                                console.message().sendMemberChangedMessage(roomId
                                        , 3
                                        , changeEntity.getMembers()
                                        , changeEntity.getExclusiveSeats()
                                        , changeEntity.getSeatApplyNum()
                                        , changeEntity.getLastUpdateTime()
                                        , changeEntity.getMemberNum()
                                        , changeEntity.getWatchUserUpdateTime()
                                        , VoiceChatRoomConfig.provideServerTimeMillis()
                                        , changeEntity.getLockSeats()
                                        , changeEntity.getLockSeatUpdateTime()
                                        , changeEntity.getExclusiveSeatUpdateTime()
                                        , seatMode == null ? "" : seatMode.serverName
                                        , changeEntity.getAutoStartTime());
                            }
                            return changeEntity;
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity entity) {
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestChangeSeatFailed(roomSeatIndex, errorCode, errorMessage);
                        }
                    }
                });
        builder.interfaceName("/v3/api/room/seat")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("seatNo", String.valueOf(roomSeatIndex + 1))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Sends the quit request and ignores the result. There is no loading indicator and no
     * callback.
     */
    @Override
    public void requestQuitRoomAsync(Context context) {
        if (context == null) {
            return;
        }
        String roomId = provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback());
        builder.interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Quits the room and reports the result to the subscriber. When the context is an Activity
     * that is not finishing, a non-cancelable loading dialog at priority -1 is shown for the
     * length of the request.
     */
    @Override
    public void requestQuitRoom(Context context, boolean isNeedLoading) {
        if (context == null) {
            return;
        }
        String roomId = provideRoomId();
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Boolean>() {
                    @Override
                    protected void onRequestStart() {
                        if (context instanceof Activity) {
                            if (!((Activity) context).isFinishing()) {
                                DialogHint.makeLoadingDialog(((Activity) context))
                                        .priority(-1)
                                        .redefineCancelable(false)
                                        .redefineCancelableOutsideTouch(false)
                                        .show();
                            }
                        }
                    }
                    
                    @Override
                    protected Boolean onParseData(JSONObject jsonObject) {
                        // The flag counts only when "isShowQuickJoinBlock" is exactly 1. A null
                        // body, a missing field or any other value gives false.
                        return jsonObject != null ? jsonObject.optInt("isShowQuickJoinBlock", 0) == 1 : false;
                    }
                    
                    @Override
                    protected void onRequestSuccess(Boolean isNeedShowRoomShieldDialog) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestQuitRoomSucceed();
                        }
                        // The dialog is hidden after the subscriber has been told of success, and
                        // before the shield dialog is shown, so hiding it cannot also remove the
                        // shield dialog.
                        onHttpFinish();
                        
                        if (isNeedShowRoomShieldDialog) {
                            VoiceChatRoomShieldManager mRoomShieldManager = new VoiceChatRoomShieldManager();
                            mRoomShieldManager.showRoomShieldDialog(roomId);
                        }
                    }
                    
                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        if (mRequestSubscriber != null) {
                            mRequestSubscriber.onRequestQuitRoomFailed(errorCode, errorMessage);
                        }
                        onHttpFinish();
                    }
                    
                    private void onHttpFinish() {
                        if (context instanceof Activity) {
                            // This only hides dialogs below priority -1, and the loading dialog
                            // was shown at that priority. It runs on both success and failure so
                            // the dialog never stays on screen.
                            DialogHint.hideBelowPriority(((Activity) context), -1);
                        }
                    }
                });
        builder.interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(isNeedLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT :
                        HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Reports that screen capture is unavailable on this device. Nothing is sent when either the
     * reason or the device model is empty.
     */
    @Override
    public void requestScreenRecordError(Context context, String reason) {
        if (context == null) {
            return;
        }
        String deviceModel = DeviceConfig.getModel();
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(deviceModel)) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback());
        builder.interfaceName("/v3/api/unable/screencap")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("device", deviceModel)
                .param("reason", reason)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
    
    /**
     * Returns the watcher count from the console, or 0 when no console is set.
     */
    @Override
    public int provideMemberCount() {
        if (mVoiceChatRoomConsole != null) {
            return mVoiceChatRoomConsole.member().provideWatcherCount();
        }
        return 0;
    }
}
