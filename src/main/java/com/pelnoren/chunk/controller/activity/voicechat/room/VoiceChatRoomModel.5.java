package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomPreloadDressEntity;
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.List;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * 语音聊天室数据模型
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    private final MessageSender mMessageSender;

    private VoiceChatRoomConsole mVoiceChatRoomConsole;

    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;

    @Override
    public void requestPreloadDressInfo(Context context){
        if (mVoiceChatRoomConsole == null || context == null) {
            return;
        }
        // The context is captured so that the parse callback can pass it to preloadDress after the
        // request completes.
        final Context finalContext = context;
        final String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        // An empty or missing room id means there is no room to query, so no request is sent.
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected VoiceChatRoomPreloadDressEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                VoiceChatRoomPreloadDressEntity entity = new VoiceChatRoomPreloadDressEntity(object);
                if (entity.assertSelfNonNull()) {
                    VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                    // The console is read again here because parsing runs after the request
                    // returns, when the console may have been cleared or the user may have
                    // switched rooms. A response for another room id must not trigger a preload.
                    if (console == null
                            || !TextUtils.equals(console.room().provideRoomId(), entity.getRoomId())) {
                        return entity;
                    }
                    // Preload only acts while the response says the room is "playing" and still
                    // belongs to the current room; otherwise the parsed entity is returned
                    // untouched.
                    if ("playing".equals(entity.getStage())) {
                        List<MemberPreloadDressInfo> preloadDressInfo = entity.getPreloadDressInfo();
                        // The list is iterated without a null check, so this relies on
                        // assertSelfNonNull having vetted the entity; null elements are skipped
                        // individually.
                        for (MemberPreloadDressInfo info : preloadDressInfo) {
                            if (info != null) {
                                preloadDress(finalContext, info);
                            }
                        }
                    }
                }
                return entity;
            }
        }).interfaceName("/v3/api/room/preload/resource")
                .param("roomId", roomId)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSyncRoomStatus(Context context, final boolean isDisconnected, final boolean isJoinGroupSucceed, boolean isReconnect){
        if (context == null) {
            return;
        }
        String roomId = null;
        if (mVoiceChatRoomConsole != null) {
            roomId = mVoiceChatRoomConsole.room().provideRoomId();
        }
        // Unlike the other requests, only null is rejected here, so an empty room id still
        // triggers the request.
        if (roomId == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatStatusSyncEntity entity) { }

            @Override
            protected void onRequestFailed(int errorCode, String message) { }

            @Override
            protected VoiceChatStatusSyncEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                VoiceChatStatusSyncEntity entity = new VoiceChatStatusSyncEntity(object);
                // Status is applied during parsing, not in onRequestSuccess, which is left empty.
                // The console is re-read in case it was cleared while the request was in flight.
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console != null) {
                    // The false argument is passed as-is next to the caller's disconnect and
                    // join-group flags, so the same sync path serves reconnects and first joins.
                    console.syncStatus(entity, false, isDisconnected, isJoinGroupSucceed);
                }
                return entity;
            }
        }).interfaceName("/v3/api/room/information").httpMethodEnum(HttpMethodEnum.GET)
                .param("roomId", roomId).param("syncMessage", "1")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The isReconnect parameter is sent only when true; the server sees its absence as a
        // normal sync.
        if (isReconnect) {
            builder.param("isReconnect", "1");
        }
        builder.isShowToast(false).buildOwn().enqueue();
    }

    @Override
    public void requestSyncRtcConfig(Context context){
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                // Missing fields default to 0 and an empty signature, and these defaults are still
                // forwarded to updateRtcConfig.
                int sdkAppId = object.optInt("sdkAppId", 0);
                String userSig = object.optString("userSig", "");
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console != null) {
                    console.config().updateRtcConfig(sdkAppId, userSig);
                }
                // GENERIC_OBJECT is returned as a non-null result after a successful parse, while
                // a null JSON body returns null.
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/my/trtc").httpMethodEnum(HttpMethodEnum.GET).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", "chatRoom").isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestNotifyPrivateChatRemindCount() {
        mMessageSender.s(29);
    }

    @Override
    public void requestIntercept(boolean isIntercept) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.intercept(isIntercept);
        }
    }

    @Override
    public void requestOpenMicrophone(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            // The local microphone is toggled before any room id check, so the local state changes
            // even when no message or request can be sent. The trailing 0 selects the all-room
            // voice mode, and the team variant passes 1.
            mVoiceChatRoomConsole.audio().openMicrophone(sendRequest, 0);
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                // Room members are notified through the message channel first. The HTTP call below
                // is skipped when the context is null, but the message is still sent.
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, false, 0, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestOpenMicrophoneTeam(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.audio().openMicrophone(sendRequest, 1);
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                // The team variant sends voice mode 1 in both the message and the voiceMode
                // request parameter. The open-to-all variant omits voiceMode.
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, false, 1, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .param("voiceMode", "1")
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestCloseMicrophone(Context context, boolean sendRequest, boolean sendMediaStreamInfoUpdateMessage) {
        if (mVoiceChatRoomConsole != null) {
            // Closing passes voice mode 0 and forwards whether a media stream info update should
            // be broadcast.
            mVoiceChatRoomConsole.audio().closeMicrophone(sendRequest, 0, sendMediaStreamInfoUpdateMessage);
            if (sendRequest) {
                String roomId = mVoiceChatRoomConsole.room().provideRoomId();
                if (roomId == null || roomId.length() <= 0) {
                    return;
                }
                // The true flag marks the microphone as closed in the status message, the inverse
                // of the open paths.
                mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, true, 0, VoiceChatRoomConfig.provideServerTimeMillis());
                if (context != null) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.DELETE)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestSwitchMicrophone(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            if (mVoiceChatRoomConsole.audio().isMicrophoneEnabled()) {
                // When toggling, a close never broadcasts a media stream info update.
                requestCloseMicrophone(context, sendRequest, false);
            } else {
                requestOpenMicrophone(context, sendRequest);
            }
        }
    }

    @Override
    public void requestSwitchMicrophoneAll(Context context, boolean sendRequest) {
        // This always opens in all-room mode and never closes, despite the switch naming.
        if (mVoiceChatRoomConsole != null) {
            requestOpenMicrophone(context, sendRequest);
        }
    }

    @Override
    public void requestSwitchMicrophoneTeam(Context context, boolean sendRequest) {
        if (mVoiceChatRoomConsole != null) {
            requestOpenMicrophoneTeam(context, sendRequest);
        }
    }

    @Override
    public void notifyServerMicrophoneState(Context context, boolean isFree, int voiceMode) {
        if (mVoiceChatRoomConsole != null) {
            String roomId = mVoiceChatRoomConsole.room().provideRoomId();
            if (roomId == null || roomId.length() <= 0) {
                return;
            }
            // The closed flag is the inverse of isFree. A free microphone is announced with POST
            // and the given voice mode, while a non-free one uses DELETE without a mode.
            mVoiceChatRoomConsole.message().sendMicrophoneStatusChangedMessage(roomId, !isFree, voiceMode, VoiceChatRoomConfig.provideServerTimeMillis());
            if (context != null) {
                if (isFree) {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.POST)
                            .param("roomId", roomId)
                            .param("voiceMode", String.valueOf(voiceMode))
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                } else {
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v3/api/room/voice").httpMethodEnum(HttpMethodEnum.DELETE)
                            .param("roomId", roomId)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false).buildOwn().enqueue();
                }
            }
        }
    }

    @Override
    public void requestAddToVoiceBlacklist(int userId) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId);
        }
    }

    @Override
    public void requestRemoveFromVoiceBlacklist(int userId) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().removeFromVoiceBlacklist(userId);
        }
    }

    @Override
    public void requestRefreshTextBlacklist(int[] idArray) {
        if (mVoiceChatRoomConsole != null) {
            mVoiceChatRoomConsole.member().refreshTextBlacklist(idArray);
        }
    }

    @Override
    public void requestSendChatMessage(CharSequence text, List<AtUserEntity> userList) {
        if (mVoiceChatRoomConsole != null) {
            String roomId = mVoiceChatRoomConsole.room().provideRoomId();
            if (roomId == null || roomId.length() == 0) {
                return;
            }
            mVoiceChatRoomConsole.message().sendGroupChatMessage(roomId, text, userList, VoiceChatRoomConfig.provideServerTimeMillis());
        }
    }

    @Override
    public GuessSongStyleChooseEntity provideStyle() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.guessSongGame().provideStyle() : null;
    }

    @Override
    public GuessSongGameConfigEntity provideGuessSongGameConfig() {
        VoiceChatRoomConfigEntity entity = null;
        if (mVoiceChatRoomConsole != null) {
            entity = mVoiceChatRoomConsole.config().provideVoiceChatRoomConfig();
        }
        return entity != null ? entity.getGuessSongGameConfig() : null;
    }

    @Override
    public boolean provideBlueTeamAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null && mVoiceChatRoomConsole.member().isBlueTeamAnyIdleNoLockSeat();
    }

    @Override
    public boolean provideRedTeamAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null && mVoiceChatRoomConsole.member().isRedTeamAnyIdleNoLockSeat();
    }

    @Override
    public void requestChatRoomTurnMic(Context context, final boolean hasManagePermission, final String reason, final boolean isRequestSpeechTimeOut) {
        if (context == null) return;
        // The console is captured once so that the success callback can still reach the same
        // console's audio module after a later reset.
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) return;
        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) return;

        final String finalRoomId = roomId;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
                    @Override
                    protected void onRequestSuccess(final VoiceChatRoomMemberChangeEntity entity) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                        if (subscriber != null) {
                            if (isRequestSpeechTimeOut) {
                                subscriber.onRequestSpeechTimeOut();
                            }
                        }
                        if (hasManagePermission) {
                            // A "self" reason counts as a user action; any other reason, including
                            // null, is reported as "kicked" when stopping background music.
                            String playMode = TextUtils.equals("self", reason) ? "userAction" : "kicked";
                            requestStopBgMusic(true, playMode); //关闭背景音乐
                            console.audio().setUserOperateHostEffectEnabled(false);
                        }
                        // This re-read differs from the captured console above; the guess-song
                        // event fires only if a console is still present now.
                        VoiceChatRoomConsole currentConsole = mVoiceChatRoomConsole;
                        if (currentConsole != null) {
                            currentConsole.guessSongGame().eventSongQuizSeatOffCustom(provideMemberCount(), 0);  //抢唱下麦自定义事件
                        }
                        VoiceChatRoomManager currentInstance = VoiceChatRoomManager.currentNullableInstance();
                        if (currentInstance != null) {
                            // The punishment end time goes to the manager's guess-draw module
                            // here, and to the console config during parsing.
                            currentInstance.getGuessDrawGameModule().updatePunishmentEndTime(entity.getPunishmentEndTime()); //惩罚结束时间
                        }
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber currentSubscriber = mRequestSubscriber;
                        if (currentSubscriber != null) {
                            currentSubscriber.onRequestToWatcherSuccess();
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestChangeIdentityToWatcherFailed(false, errorCode, message);
                        }
                    }

                    @Override
                    protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject object) {
                        if (object == null) {
                            return null;
                        }
                        VoiceChatRoomMemberChangeEntity entity = new VoiceChatRoomMemberChangeEntity(object);
                        // An entity that fails its own check is returned without touching the
                        // console, so no member-changed message is broadcast for it.
                        if (!entity.assertSelfNonNull()) {
                            return entity;
                        }
                        VoiceChatRoomConsole currentConsole = mVoiceChatRoomConsole;
                        if (currentConsole != null) {
                            currentConsole.config().setPunishmentEndTime(entity.getPunishmentEndTime());    //惩罚结束时间
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = entity.getSeatMode();
                            // The 3 is the member-change type passed as-is. A missing seat mode is
                            // sent as an empty server name so the message is still built.
                            currentConsole.message().sendMemberChangedMessage(finalRoomId,
                                    3, entity.getMembers(), entity.getExclusiveSeats(), entity.getSeatApplyNum(),
                                    entity.getLastUpdateTime(), entity.getMemberNum(), entity.getWatchUserUpdateTime(),
                                    VoiceChatRoomConfig.provideServerTimeMillis(), entity.getLockSeats(), entity.getLockSeatUpdateTime(),
                                    entity.getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, entity.getAutoStartTime());
                        }
                        return entity;
                    }
                }).interfaceName("/v3/api/room/seat").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", finalRoomId);
        // Reason is sent only when non-empty, which also covers null.
        if (!TextUtils.isEmpty(reason)) {
            builder.param("reason", reason);
        }
        builder.buildOwn().enqueue();
    }

    @Override
    public void onChangeStyleClick(FragmentActivity activity, int selectedStyleId, int classifyId, String roomId) {
        if (activity == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<GuessSongStyleChooseEntity>() {
            @Override
            protected void onRequestSuccess(GuessSongStyleChooseEntity entity) {
                // The subscriber is told of success before the console check, so the UI is
                // notified even if the room was torn down meanwhile.
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedChangeStyleSuccess();
                }
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (console == null) {
                    return;
                }
                VoiceChatRoomConsole.MessageConsole messageConsole = console.message();
                if (messageConsole != null) {
                    // The style change is broadcast to the room id the console currently holds,
                    // which may differ from the roomId argument sent to the server.
                    messageConsole.sendStyleChange(console.room().provideRoomId(), entity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
            }

            @Override
            protected GuessSongStyleChooseEntity onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                return new GuessSongStyleChooseEntity(object);
            }
        }).interfaceName("/v3/api/songquiz/style")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("styleId", String.valueOf(selectedStyleId))
                .param("roomId", String.valueOf(roomId))
                .param("classifyId", String.valueOf(classifyId))
                .isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void requestCheckCurrentTreasureBox(Context context, final String channel, final String id, final String type,
                                               final int x, final int y, final int width, final int height,
                                               PointF downPoint, long currentMillis) {
        // The console and room id are checked before the context, so a null context with no room
        // simply returns.
        if (mVoiceChatRoomConsole == null) {
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }
        if (context == null) {
            return;
        }
        final Context finalContext = context;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    // Box geometry and the id are echoed back to the subscriber from the call
                    // arguments, not from the response.
                    subscriber.onRequestCheckCurrentTreasureBoxSucceed(id, type, x, y, width, height);
                }
            }
        }).interfaceName("/api/room/treasure").httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", channel)
                .param("treasureId", id)
                .param("roomId", roomId);
        // 有点击位置时附带坐标、时间和设备 USB 状态
        if (downPoint != null) {
            builder.param("px", String.valueOf(downPoint.x)).
                    param("py" ,String.valueOf(downPoint.y))
                    .param("mv", String.valueOf(currentMillis));
            // A failure while reading the device USB status is reported and swallowed, so the
            // treasure request is still sent without bu.
            try {
                builder.param("bu", String.valueOf(DeviceConfig.usbStatus(finalContext)));
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }
}
