/*
 * Serves as the data model for a claw-machine room screen. It wraps one ClawDollRoomManager and
 * relays the manager's room, IM and websocket events through a private inner listener to the outer
 * listener the caller registers. Room config, member, player and queue reads go to the manager,
 * with fallback values when no config is loaded. The model also sends its own requests to the doll
 * API: leaving the room, giving up a game, liveness pings, room and member resync, and award
 * review reports. Two error codes from those requests are turned into room-disable and ban
 * callbacks. The heartbeat cycle shares the current subscriber field between
 * subscribeHeartbeatPacket, the private unsubscribe method, a main-looper handler and
 * goOnHeartbeatPacket.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.claw.ClawDollData;
import com.pelnoren.chunk.model.claw.ClawDollPinchEntity;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.claw.ClawDollRoomInstructionEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomUserEntity;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;
import com.pelnoren.chunk.model.claw.websocket.GameResultMsg;
import com.pelnoren.chunk.model.claw.websocket.QueueSuccessMsg;
import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Most getters read roomManager.getRoomConfig() on every call and do not cache it, so their
 * results follow whatever config the manager holds at that moment.
 */
public class ClawDollDataModel implements ClawDollContract.IModel{

    /**
     * Created before roomManager in the constructor because it is the manager's only event sink;
     * it stays fixed while the outer listener it forwards to can be swapped.
     */
    private final ClawDollRoomManager.IRoomListener mInnerRoomListener;
    /**
     * Built once with the inner listener; each room operation and state query on this model goes
     * to this instance.
     */
    private final ClawDollRoomManager roomManager;

    /**
     * Carries the heartbeat message to the HeartbeatPacketHandler installed by
     * subscribeHeartbeatPacket; goOnHeartbeatPacket queues the next heartbeat through it.
     */
    private final MessageSender mHeartbeatPacketMessageSender = new MessageSender();
    /**
     * At most one heartbeat subscriber at a time. A new subscribe call replaces the old one, and
     * the handler reads this field when each heartbeat message arrives.
     */
    private HeartbeatPacketSubscriber mHeartbeatPackerSubscriber;

    /**
     * Outer listener set by subRoomManagerListener. It may be null, and then every forwarded event
     * and every error mapped by handleNetworkError is dropped.
     */
    private ClawDollRoomManager.IRoomListener mRoomListener;

    /**
     * Chat draft kept only in memory on this model, so it survives view rebuilds but not the loss
     * of the model.
     */
    private CharSequence mChatInputText;

    public ClawDollDataModel() {
        // Each callback checks mRoomListener at the moment the event fires, so a listener
        // registered or replaced later starts receiving events at once without rebuilding the
        // manager.
        mInnerRoomListener = new ClawDollRoomManager.IRoomListener() {
            // This is the only callback that is not forwarded. Room info from the manager stops
            // here, while syncRoomInfo calls mRoomListener.requestRoomSuccess itself.
            @Override
            public void requestRoomSuccess(ClawDollRoomInfo roomInfo) {

            }

            @Override
            public void onEnterRoom() {
                if (mRoomListener != null){
                    mRoomListener.onEnterRoom();
                }
            }

            @Override
            public void onEnterSameRoom() {
                if (mRoomListener != null){
                    mRoomListener.onEnterSameRoom();
                }
            }

            @Override
            public void onRoomDisable() {
                if (mRoomListener != null){
                    mRoomListener.onRoomDisable();
                }
            }

            @Override
            public void onRoomRest() {
                if (mRoomListener != null){
                    mRoomListener.onRoomRest();
                }
            }

            @Override
            public void onRoomProcurement() {
                if (mRoomListener != null){
                    mRoomListener.onRoomProcurement();
                }
            }

            @Override
            public void onRoomMaintain() {
                if (mRoomListener != null){
                    mRoomListener.onRoomMaintain();
                }
            }

            @Override
            public void onShowMaintainDialog() {
                if (mRoomListener != null){
                    mRoomListener.onShowMaintainDialog();
                }
            }

            @Override
            public void onRoomEnabled() {
                if (mRoomListener != null){
                    mRoomListener.onRoomEnabled();
                }
            }

            @Override
            public void onRoomDormant() {
                if (mRoomListener != null){
                    mRoomListener.onRoomDormant();
                }
            }

            @Override
            public void onRoomStatusUnknown() {
                if (mRoomListener != null){
                    mRoomListener.onRoomStatusUnknown();
                }
            }

            @Override
            public void onRoomPlayGame(ClawDollRoomPlayerEntity playerEntity) {
                if (mRoomListener != null) {
                    mRoomListener.onRoomPlayGame(playerEntity);
                }
            }



            @Override
            public void onIMJoinRoomFailed(String reason) {
                if (mRoomListener != null){
                    mRoomListener.onIMJoinRoomFailed(reason);
                }
            }

            @Override
            public void onReceivedIMUserBalanceChange() {
                if (mRoomListener != null){
                    mRoomListener.onReceivedIMUserBalanceChange();
                }
            }

            @Override
            public void onReceivedIMReadyNewGameMsg(ClawDollRoomReadyNewGameMessage message) {
                if (mRoomListener != null) {
                    mRoomListener.onReceivedIMReadyNewGameMsg(message);
                }
            }

            @Override
            public void onReceivedIMQueueChangeMsg(ClawDollRoomQueueEntity queueEntity) {
                if (mRoomListener != null) {
                    mRoomListener.onReceivedIMQueueChangeMsg(queueEntity);
                }
            }

            @Override
            public void onReceivedIMPlayerChanged(ClawDollRoomPlayerEntity entity, int changeType) {
                if (mRoomListener != null){
                    mRoomListener.onReceivedIMPlayerChanged(entity, changeType);
                }
            }

            @Override
            public void onReceivedIMGameSuccessResultMsg(ClawDollRoomGameSuccessResultMessage message) {
                if (mRoomListener != null) {
                    mRoomListener.onReceivedIMGameSuccessResultMsg(message);
                }
            }

            @Override
            public void onReceivedIMGameSuccessRecordChanged(ClawDollSuccessesRecordEntity successesRecordEntity) {
                if (mRoomListener != null) {
                    mRoomListener.onReceivedIMGameSuccessRecordChanged(successesRecordEntity);
                }
            }

            @Override
            public void onReceivedRoomChatMsg(MemberChatMessage memberChatMessage) {
                if (mRoomListener != null) {
                    mRoomListener.onReceivedRoomChatMsg(memberChatMessage);
                }
            }

            @Override
            public void onRoomMemberChanged(List<ClawDollRoomMemberEntity> roomMembers, int addOrDelete) {
                if (mRoomListener != null){
                    mRoomListener.onRoomMemberChanged(roomMembers, addOrDelete);
                }
            }

            /**
             * 以下为 websocket
             */
            @Override
            public void onSocketStartGame(StartGameMsg startGameMsg, boolean isRoomPlayerReturn) {
                if (mRoomListener != null){
                    mRoomListener.onSocketStartGame(startGameMsg, isRoomPlayerReturn);
                }
            }

            @Override
            public void onSocketNotEnoughCoin() {
                if (mRoomListener != null){
                    mRoomListener.onSocketNotEnoughCoin();
                }
            }

            @Override
            public void onSocketQueueFull() {
                if (mRoomListener != null){
                    mRoomListener.onSocketQueueFull();
                }
            }

            @Override
            public void onSocketError(int code, String message) {
                if (mRoomListener != null){
                    mRoomListener.onSocketError(code, message);
                }
            }

            @Override
            public void onSocketDisconnect() {
                if (mRoomListener != null){
                    mRoomListener.onSocketDisconnect();
                }
            }

            @Override
            public void onSocketQueueSuccess(QueueSuccessMsg queueSuccessMsg) {
                if (mRoomListener != null){
                    mRoomListener.onSocketQueueSuccess(queueSuccessMsg);
                }
            }

            @Override
            public void onUserBan(String message) {
                if (mRoomListener != null){
                    mRoomListener.onUserBan(message);
                }
            }

            @Override
            public void onSocketGameResult(GameResultMsg gameResultMsg) {
                if (mRoomListener != null){
                    mRoomListener.onSocketGameResult(gameResultMsg);
                }
            }

            @Override
            public void onIMDisConnected() {
                if (mRoomListener != null){
                    mRoomListener.onIMDisConnected();
                }
            }

            @Override
            public void onClawed() {
                if (mRoomListener != null){
                    mRoomListener.onClawed();
                }
            }

            @Override
            public void onSyncMember() {
                if (mRoomListener != null){
                    mRoomListener.onSyncMember();
                }
            }

            @Override
            public void onSyncRoomInfo() {
                if (mRoomListener != null){
                    mRoomListener.onSyncRoomInfo();
                }
            }

            @Override
            public void onReconnectGame() {
                if (mRoomListener != null){
                    mRoomListener.onReconnectGame();
                }
            }

            @Override
            public void onReceivedDismissResultDialog() {
                if (mRoomListener != null){
                    mRoomListener.onReceivedDismissResultDialog();
                }
            }
        };
        // The manager is built only after the inner listener exists, because the listener is
        // passed in here and both fields are final.
        roomManager = new ClawDollRoomManager(mInnerRoomListener);
    }

    /**
     * Replaces any current subscriber. With a null subscriber no handler is installed and nothing
     * is sent, yet a subscription object is still returned; its isUnsubscribed reports true
     * because the subscriber reference is null.
     */
    @Override
    public Subscription subscribeHeartbeatPacket(HeartbeatPacketSubscriber subscriber) {
        mHeartbeatPackerSubscriber = subscriber;
        if (mHeartbeatPackerSubscriber != null) {
            // A fresh handler holding only a weak reference to this model is installed on every
            // non-null subscribe, and the first heartbeat message is then sent to it.
            mHeartbeatPacketMessageSender.initial(new HeartbeatPacketHandler(this));
            mHeartbeatPacketMessageSender.s(HeartbeatPacketHandler.MSG_HEARTBEAT_PACKET);
        }
        // The subscription keeps weak references, so holding it does not keep this model or the
        // subscriber alive.
        return new HeartbeatPacketSubscription(this, subscriber);
    }

    /**
     * Reached only through HeartbeatPacketSubscription.unsubscribe.
     */
    private void unsubscribeHeartbeatPacket(HeartbeatPacketSubscriber subscriber) {
        // The identity check means a stale subscription from a replaced subscriber cannot cancel
        // the heartbeat of the subscriber that replaced it.
        if (mHeartbeatPackerSubscriber == subscriber) {
            mHeartbeatPackerSubscriber = null;
            mHeartbeatPacketMessageSender.release(true);
        }
    }

    /**
     * Plain assignment: a second call replaces the first listener, and passing null silences all
     * forwarded events.
     */
    @Override
    public void subRoomManagerListener(ClawDollRoomManager.IRoomListener listener) {
        mRoomListener = listener;
    }

    @Override
    public void enterRoomInfo(ClawDollRoomInfo roomInfo)  {
        roomManager.joinRoom(roomInfo);
    }

    @Override
    public void resetRoom() {
        roomManager.reset();
    }

    /**
     * Sends a DELETE to game/right for the current machine. There is no callback, toast or loading
     * UI, so the caller learns nothing about the outcome.
     */
    @Override
    public void giveUpStartGame(Context context) {
        String machineId = getMachineId();
        // getMachineId gives an empty string when no room config is loaded. In that case no
        // request is made.
        if (TextUtils.isEmpty(machineId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/game/right")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("machineId", machineId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public ClawDollRoomConfig provideRoomConfig(){
        return roomManager.getRoomConfig();
    }

    @Override
    public int provideRoomStatus(){
        return roomManager.provideRoomStatus();
    }

    @Override
    public void saveChatInputText(CharSequence text)  {
        mChatInputText = text;
    }

    @Override
    public CharSequence provideChatInputText(){
        return mChatInputText;
    }

    @Override
    public ClawDollRoomUserEntity provideMeInfo(){
        return roomManager.getMe();
    }

    @Override
    public String provideUserSig(){
        return roomManager.provideUserSig();
    }

    @Override
    public ArrayList<ClawDollSuccessesRecordEntity> provideClawSuccessesRecordList(){
        return roomManager.provideClawSuccessesRecordList();
    }

    @Override
    public List<ClawDollRoomMemberEntity> provideMember(){
        return roomManager.provideMember();
    }

    @Override
    public int provideRoomMemberCount(){
        return roomManager.provideRoomMemberCount();
    }

    @Override
    public ClawDollRoomPlayerEntity providePlayer(){
        return roomManager.providePlayer();
    }

    @Override
    public ClawDollRoomQueueEntity provideRoomQueue(){
        return roomManager.provideRoomQueue();
    }

    /**
     * Returns the same manager value as provideRoomStatus.
     */
    @Override
    public int getRoomStatus(){
        return roomManager.provideRoomStatus();
    }


    /**
     * Example: with a config whose machine id is 12, the result is "12". With no config, the
     * result is the empty string.
     */
    @Override
    public String getMachineId(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return  String.valueOf(roomConfig == null ? "" : roomConfig.getMachineId());
    }

    /**
     * Returns 0 when no config is loaded. goOnHeartbeatPacket treats any id that is not above 0 as
     * no room.
     */
    @Override
    public int getRoomId(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null ? roomConfig.getRoomId() : 0;
    }

    /**
     * Returns null, not an empty list, when either the config or its pinch section is missing, so
     * callers must check for null.
     */
    @Override
    public List<ClawDollPrizesEntity> provideRoomPinchPrizesInfo(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null && roomConfig.getPinch() != null ? roomConfig.getPinch().getPrizes() : null;
    }

    /**
     * Returns the pinch section itself, or null when there is no config.
     */
    @Override
    public ClawDollPinchEntity provideRoomPinchInfo(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null && roomConfig.getPinch() != null ? roomConfig.getPinch() : null;
    }

    /**
     * Unlike the pinch prizes, this result is never null. It is a new list, empty without a
     * config, filled with the config's prize entries otherwise, so changes a caller makes to it do
     * not alter the list held by the config.
     */
    @Override
    public List<ClawDollPrizesEntity> provideRoomPrizesInfo(){
        List<ClawDollPrizesEntity> prizesList = new ArrayList<>();
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        if (roomConfig != null && roomConfig.getPrizes() != null){
            prizesList.addAll(roomConfig.getPrizes());
        }

        return prizesList;
    }

    /**
     * Returns the current user's grabbed count, or 0 when the manager has no user entity yet.
     */
    @Override
    public int providePinchCount(){
        ClawDollRoomUserEntity me = roomManager.getMe();
        return me != null ? me.getGrabbedCount() : 0;
    }

    /**
     * Only a stored value of exactly 1 counts as presentable. A missing config, 0 or any other
     * number gives false.
     */
    @Override
    public boolean provideIsPresentable(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null && roomConfig.getIsPresentable() == 1;
    }

    /**
     * Returns the empty string only when there is no config. Otherwise it passes on whatever the
     * config holds.
     */
    @Override
    public String provideCleanNotice() {
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null ? roomConfig.getCleanNotice() : "";
    }

    /**
     * Returns null when there is no config, so callers must check before iterating.
     */
    @Override
    public ArrayList<ClawDollRoomInstructionEntity> provideRoomInstruction(){
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        return roomConfig != null ? roomConfig.getInstruction() : null;
    }

    @Override
    public void requestStartGame(Context context, boolean isTyphoonCard) {
        roomManager.requestStartGame(context, isTyphoonCard);
    }

    @Override
    public void moveClaw(int direction){
        roomManager.moveClaw(direction);
    }

    @Override
    public void stopMoveClaw(){
        roomManager.stopMoveClaw();
    }

    @Override
    public void claw(){
        roomManager.claw();
    }

    @Override
    public void sendChatMsg(String text){
        roomManager.sendChatMsg(text);
    }

    /**
     * Quiet leave: no loading dialog and no listener. The request is skipped when no room config
     * is loaded.
     */
    @Override
    public void exitRoom(Context context) {
        exitRoom(context, false, null);
    }

    @Override
    public boolean inQueue() {
        return roomManager.inQueue();
    }

    /**
     * The music switch is stored app-wide through the helper instance, not per room or per model.
     */
    @Override
    public boolean provideMusicSwitch() {
        return HelperUtils.getHelperAppInstance().getClawDollMusicSwitch();
    }

    @Override
    public void setMusicSwitch(boolean switchValue) {
        HelperUtils.getHelperAppInstance().setClawDollMusicSwitch(switchValue);
    }

    @Override
    public boolean canRoomDormant() {
        return roomManager.canRoomDormant();
    }

    @Override
    public void onRoomDormant() {
        roomManager.onRoomDormant();
    }

    @Override
    public String provideUserAvatar() {
        ClawDollRoomUserEntity user = roomManager.getMe();
        return user != null ? user.getAvatar() : "";
    }

    @Override
    public boolean playerIsSelf() {
        return roomManager.playerIsSelf();
    }

    @Override
    public void requestCancelRoomDormant() {
        roomManager.cancelRoomDormant();
    }

    @Override
    public boolean canLoadingVideo() {
        return roomManager.canLoadingVideo();
    }

    /**
     * POSTs the room id to rooms/live only when a config exists and its id is above 0.
     */
    @Override
    public void goOnHeartbeatPacket(Context context) {
        ClawDollRoomConfig roomConfig = provideRoomConfig();
        if (roomConfig != null) {
            int roomId = roomConfig.getRoomId();
            if (roomId > 0) {
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                        .host(ServerConfig.getDollAPI())
                        .interfaceName("/api/portal/rooms/live")
                        .param("roomId", String.valueOf(roomId))
                        .httpMethodEnum(HttpMethodEnum.POST)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .isShowToast(false)
                        .buildOwn()
                        .enqueue();
            }
        }
        // 45 秒后再次发送心跳
        mHeartbeatPacketMessageSender.sd(HeartbeatPacketHandler.MSG_HEARTBEAT_PACKET, 45000L);
    }

    @Override
    public boolean isGaming() {
        return roomManager.isGaming();
    }

    @Override
    public boolean isProcurement() {
        return roomManager.isProcurement();
    }

    @Override
    public int getRoomAwardType() {
        return roomManager.getAwardType();
    }

    @Override
    public boolean isGameCoinRoom() {
        return roomManager.isGameCoinRoom();
    }

    /**
     * Refetches room info with GET rooms. The result goes straight to the outer listener's
     * requestRoomSuccess, and a loading dialog is shown while the request runs.
     */
    @Override
    public void syncRoomInfo(Context context, String prizeId) {
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        if (roomConfig == null){
            return ;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomConfig.getRoomIdStr());
        // prizeId is added only when it is non-empty. Passing null or "" asks with roomId alone.
        if (!TextUtils.isEmpty(prizeId)) {
            params.put("prizeId", prizeId);
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ClawDollRoomInfo>() {

            @Override
            protected void onRequestStart() {
                // The dialog is shown only for an Activity that is not finishing. Any other
                // context gets no loading UI.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    DialogHint.makeLoadingDialog((Activity) context)
                            .priority(-1)
                            .redefineCancelable(false)
                            .redefineCancelableOutsideTouch(false)
                            .show();
                }
            }

            // Delivered only when an outer listener is set. roomManager is not updated here.
            @Override
            protected void onRequestSuccess(ClawDollRoomInfo data) {
                if (mRoomListener != null){
                    mRoomListener.requestRoomSuccess(data);
                }
            }

            @Override
            protected void onRequestEnd() {
                // Hiding uses the same priority -1 as the show call and only needs an Activity, so
                // it also runs when no dialog was shown.
                if (context instanceof Activity) {
                    DialogHint.hideBelowPriority((Activity) context, -1);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                handleNetworkError(errorCode, errorMessage);
            }

            // A null data object yields null, and onRequestSuccess then passes null on to
            // requestRoomSuccess.
            @Override
            protected ClawDollRoomInfo onParseData(JSONObject dataJb) {
                if (dataJb == null){
                    return null;
                }
                return new ClawDollRoomInfo(dataJb);
            }

        }).host(ServerConfig.getDollAPI())
        .interfaceName("/api/portal/rooms")
        .httpMethodEnum(HttpMethodEnum.GET)
        .param(params)
        .filterErrorCode(700007, 700003)
        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
        buildOwn().enqueue();
    }



    /**
     * Refreshes the member list into roomManager by way of ClawDollData. Failures go through the
     * same error mapping as syncRoomInfo. Without a room config nothing happens.
     */
    @Override
    public void syncMember(Context context) {
        // A new ClawDollData is made for every call, so no state carries over between syncs.
        ClawDollData clawDollData = new ClawDollData();
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        if (roomConfig != null) {
            clawDollData.requestRoomMemberList(context, roomConfig.getRoomId(), 0L, false, false, new ClawDollData.IRoomMemberListCallback() {
                @Override
                public void onSuccess(List<ClawDollRoomMemberEntity> memberList, boolean isFromCache) {
                    roomManager.syncMemberList(memberList);
                }

                @Override
                public void onFiled(int code, String msg, boolean isFromCache) {
                    handleNetworkError(code,msg);
                }
            });
        }
    }

    /**
     * Only 700007 and 700003 are acted on, as room disable and user ban. Every other code, and
     * these two with no outer listener set, is ignored.
     */
    private void handleNetworkError(int errorCode, String errorMessage){
        // 700007: 房间不可用, 700003: 用户被封禁
        if (errorCode == 700007){
            if (mRoomListener != null){
                mRoomListener.onRoomDisable();
            }
        }else if (errorCode == 700003){
            if (mRoomListener != null){
                mRoomListener.onUserBan(errorMessage);
            }
        }
    }

    /**
     * Like exitRoom(Context) but with a loading dialog and a listener for the result. If no room
     * config is loaded, the listener is never called.
     */
    @Override
    public void requestQuitRoom(Context context, IExitRoomListener listener) {
        exitRoom(context, true, listener);
    }

    @Override
    public boolean canStartGame() {
        return roomManager.canStartGame();
    }

    @Override
    public boolean isBalanceEnough() {
        return roomManager.isBalanceEnough();
    }

    /**
     * Sends roomId and awardId to rooms/detail with POST, ignoring the result.
     */
    @Override
    public void requestReportAwardReview(Context context, int roomId, String awardId, String awardPrizeId) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/rooms/detail")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", String.valueOf(roomId))
                .param("awardId", awardId);
        // Example: an awardPrizeId of "0" or "" leaves prizeId out, so only roomId and awardId are
        // sent; "57" adds prizeId=57.
        if (!TextUtils.isEmpty(awardPrizeId) && !"0".equals(awardPrizeId)) {
            builder.param("prizeId", awardPrizeId);
        }
        builder.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
               .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Shared by both exit paths. It returns before building any request when no config is loaded,
     * so in that case neither IExitRoomListener method runs.
     */
    private void exitRoom(final Context context, final boolean isShowLoading, final IExitRoomListener listener) {
        ClawDollRoomConfig roomConfig = roomManager.getRoomConfig();
        if (roomConfig == null) {
            return;
        }
        int roomId = roomConfig.getRoomId();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {

            @Override
            protected void onRequestStart() {
                // The loading dialog appears only for requestQuitRoom, because exitRoom(Context)
                // passes false.
                if (isShowLoading) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        DialogHint.makeLoadingDialog((Activity) context)
                                .priority(-1)
                                .redefineCancelable(false)
                                .redefineCancelableOutsideTouch(false)
                                .show();
                    }
                }
            }

            @Override
            protected void onRequestSuccess(Object data) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected void onRequestEnd() {
                if (isShowLoading) {
                    if (context instanceof Activity) {
                        DialogHint.hideBelowPriority((Activity) context, -1);
                    }
                }
            }

        }).host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/rooms")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", String.valueOf(roomId))
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                buildOwn().enqueue();
    }

    /**
     * Turns heartbeat messages into subscriber callbacks on the main thread.
     */
    private static final class HeartbeatPacketHandler extends Handler {

        private static final int MSG_HEARTBEAT_PACKET = 1;

        private final WeakReference<ClawDollDataModel> mModelReference;

        private HeartbeatPacketHandler(ClawDollDataModel model) {
            // Bound to the main looper, so onHeartbeatPack always runs on the UI thread, whatever
            // thread sent the message.
            super(Looper.getMainLooper());
            // A weak reference means a queued heartbeat does not keep the model alive. Once the
            // model is collected, messages are dropped.
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the subscriber field when the message is handled, so a heartbeat queued before
            // unsubscribe goes nowhere once the field is null.
            ClawDollDataModel model = mModelReference.get();
            if (model != null) {
                switch (msg.what) {
                    case MSG_HEARTBEAT_PACKET: {
                        if (model.mHeartbeatPackerSubscriber != null) {
                            model.mHeartbeatPackerSubscriber.onHeartbeatPack();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handle given to the heartbeat subscriber. It never stops a heartbeat that was taken over by
     * a later subscriber.
     */
    private static final class HeartbeatPacketSubscription implements Subscription {

        private final WeakReference<ClawDollDataModel> mModelReference;
        private final WeakReference<HeartbeatPacketSubscriber> mSubscriberReference;

        private HeartbeatPacketSubscription(ClawDollDataModel model, HeartbeatPacketSubscriber subscriber) {
            mModelReference = new WeakReference<>(model);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        /**
         * Reports true when the model or subscriber has been collected, or when the model now
         * holds a different subscriber, such as after a later subscribe call.
         */
        @Override
        public boolean isUnsubscribed() {
            ClawDollDataModel model = mModelReference.get();
            HeartbeatPacketSubscriber subscriber = mSubscriberReference.get();
            return model == null || subscriber == null || model.mHeartbeatPackerSubscriber != subscriber;
        }

        /**
         * The references are cleared only after a successful unsubscribe. If either target was
         * already collected, the call does nothing.
         */
        @Override
        public void unsubscribe() {
            ClawDollDataModel model = mModelReference.get();
            HeartbeatPacketSubscriber subscriber = mSubscriberReference.get();
            if (model != null && subscriber != null) {
                model.unsubscribeHeartbeatPacket(subscriber);
                mModelReference.clear();
                mSubscriberReference.clear();
            }
        }
    }

    /**
     * Result callback for requestQuitRoom. The methods run only when a room config existed and the
     * DELETE request was sent.
     */
    public interface IExitRoomListener {

        void onSuccess();

        void onFailed(int errorCode, String errorMessage);

    }
}
