/*
 * Drives entry into a voice chat room in stages. It records the pending room in the app status
 * config, fetches the room config and checks that the game resources for the room's play mode are
 * ready. It then posts the member request, whose result goes to the caller's
 * RequestVoiceChatRoomCallback. Most outcomes are delivered only when equalAndClearRequestingRoom
 * matches this roomId, so saveRequestingRoom must run first. Failures pass through
 * processEnterRoomError, which may prompt for a password and retry, auto-create a room and
 * re-enter it, open the create page, or just toast and report.
 */
package com.pelnoren.chunk.model.guess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.database.cache.MeRecentVisitHelper;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import org.json.JSONObject;

/**
 * @description: 语音聊天室 - 网络请求类
 */
public final class VoiceChatRoomRequest {

    /**
     * 请求语音聊天室配置 时 回调处理接口类
     */
    private class RequestCallback implements VoiceChatRoomConfigRequest.VoiceChatRoomConfigRequestCallback {

        /**
         * These fields hold the arguments of one entry attempt. Every later stage reuses the same
         * values: the member request, the download page, error handling and a password retry.
         */
        private final Context context;
        private final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode;
        private final boolean isAutoCreateRoom;
        private final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;
        private final Integer styleId;
        private final RequestVoiceChatRoomCallback callback;
        private final String roomId;
        private final String password;
        private final String inviteUserId;
        private final String source;
        private final String inviteId;
        private final int autoSeatNo;

        public RequestCallback(Context context, String roomId, String password, String inviteUserId, String source, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, String inviteId, int autoSeatNo, boolean isAutoCreateRoom, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, Integer styleId, RequestVoiceChatRoomCallback callback) {
            this.context = context;
            this.playMode = playMode;
            this.isAutoCreateRoom = isAutoCreateRoom;
            this.seatMode = seatMode;
            this.styleId = styleId;
            this.callback = callback;
            this.roomId = roomId;
            this.password = password;
            this.inviteUserId = inviteUserId;
            this.source = source;
            this.inviteId = inviteId;
            this.autoSeatNo = autoSeatNo;
        }

        @Override
        public void onRequestSucceed(VoiceChatRoomConfigEntity config) {
            // 检查房间对应的游戏资源是否就绪
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum resourcePlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(config.getRoomPlayMode());
            // An explicit playMode from the caller overrides the one the config reports. With
            // config GuessDraw and playMode null, the check uses GuessDraw.
            if (null != playMode) {
                resourcePlayMode = playMode;
            }
            // The mode is copied into a final local so the anonymous callback can pass it to the
            // download page.
            final VoiceChatRoomConfig.VoiceRoomPlayModeEnum resourceCheckPlayMode = resourcePlayMode;
            // The caller may supply the resource config; a null callback or a null return passes
            // null to the manager.
            VoiceChatRoomGameResourceConfigEntity offeredGameResourceConfig = null != callback ? callback.onProvideGameResourceConfig(resourcePlayMode) : null;
            VoiceChatRoomGameResourceManager.checkGameResource(context, resourcePlayMode, offeredGameResourceConfig, new VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {

                @Override
                public void onResourcePrepared(VoiceChatRoomGameResourceManager self, boolean prepared, VoiceChatRoomGameResourceConfigEntity resourceConfig) {
                    // The member request is only built when prepared is false; a true result does
                    // nothing further in this callback.
                    if (!prepared) {
                        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomEntity>() {

                            @Override
                            protected void onRequestStart() {
                                // The blocking loading dialog is shown only for an Activity that
                                // is not finishing. Its priority of -1 matches the
                                // hideBelowPriority call in onRequestEnd.
                                if(context instanceof Activity && !((Activity)context).isFinishing()) {
                                    DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                                }
                            }

                            @Override
                            protected void onRequestSuccess(VoiceChatRoomEntity voiceChatRoomEntity) {
                                // The room config object is updated in place with the duel status
                                // from the member response, so the caller receives it already
                                // current.
                                SingerDuelConfigEntity singerduelConfig = config.getSingerduelConfig();
                                // 更新PK状态
                                if(null != singerduelConfig) {
                                    singerduelConfig.initSingerDuelStatus(voiceChatRoomEntity.getSingerDuelStatus());
                                }
                                // 更新藏宝图验证码开关
                                HelperUtils.getHelperAppInstance().setVoiceChatRoomTreasureCaptchaSwitch(voiceChatRoomEntity.isSystemTreasureCaptcha());

                                // Rooms flagged autoStart are not recorded as recently visited.
                                // The database insert runs on a background task.
                                if (!voiceChatRoomEntity.isAutoStart()) {
                                    new Task(-1, (task, threadPriority, blockSignal) -> {
                                        MeRecentVisitHelper.getHelper().insert(new RecentlyRoomInfo(voiceChatRoomEntity)); //保存最近访问的房间
                                    }).postToBackground();
                                }
                                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                // Success reaches the caller only if this room still passes the
                                // pending-room check; otherwise the result is dropped.
                                if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                                    callback.onRequestSucceed(voiceChatRoomEntity, config);
                                }
                                // Closes any password dialog left open from a retry started by
                                // processEnterRoomError.
                                EditPasswordDialog.close();
                            }

                            @Override
                            protected void onRequestEnd() {
                                if(context instanceof Activity) {
                                    DialogHint.hideBelowPriority((Activity) context, -1);
                                }
                            }

                            @Override
                            protected void onRequestFailed(int errorCode, String errorMsg) {
                                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                // Member request failures go through the same error handling as
                                // config failures. All the original arguments are passed along so
                                // a retry can rebuild the request.
                                if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                                    processEnterRoomError(context, errorCode, errorMsg, roomId, password, inviteUserId, source, playMode, inviteId, autoSeatNo, isAutoCreateRoom, seatMode, styleId, callback);
                                }
                            }

                            @Override
                            protected VoiceChatRoomEntity onParseData(JSONObject jsonObject) {
                                // The entity carries this attempt's source, inviteId and
                                // autoSeatNo alongside the parsed data.
                                return new VoiceChatRoomEntity(jsonObject, source, inviteId, autoSeatNo);
                            }
                        }).interfaceName("/v3/api/room/members").httpMethodEnum(HttpMethodEnum.POST).isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
                        // Only non-empty optional values are sent; empty strings are left out of
                        // the request entirely.
                        if (!TextUtils.isEmpty(roomId)) {
                            builder.param("roomId", roomId);
                        }
                        if (!TextUtils.isEmpty(password)) {
                            builder.param("password", password);
                        }
                        if (!TextUtils.isEmpty(inviteUserId)) {  //用户id 有效，该字段才有效
                            builder.param("inviteUserId", inviteUserId);
                        }
                        if (!TextUtils.isEmpty(source)) { //来源
                            builder.param("source", source);
                        }
                        if (!TextUtils.isEmpty(inviteId)) {
                            builder.param("inviteId", inviteId);
                        }
                        // Unknown counts as no play mode and is not sent.
                        if (null != playMode && playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) { //自动开麦玩法
                            builder.param("autoPlayMode", playMode.type);
                        }
                        if (null != seatMode) { //自动麦位模式
                            builder.param("autoSeatMode", seatMode.serverName);
                        }
                        // styleId is a nullable Integer, so "no style" stays distinct from every
                        // id, including 0.
                        if (null != styleId) { //自动房间样式
                            builder.param("autoStyleId", String.valueOf(styleId));
                        }
                        builder.buildOwn().enqueue();
                    }
                }

                @Override
                public void onResourceMismatched(VoiceChatRoomGameResourceManager self, VoiceChatRoomGameResourceConfigEntity config, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int mismatchedState) {
                    // The resources exist but do not match. The entry arguments are packed into an
                    // EnterRoomConfig so the download page can resume entry. The caller is then
                    // told about the jump instead of receiving success or failure.
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                        EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat)
                                .inviteUserId(inviteUserId)
                                .source(source)
                                .chatPlayMode(playMode)
                                .inviteId(inviteId)
                                .autoSeatNo(autoSeatNo)
                                .autoCreateRoom(isAutoCreateRoom)
                                .seatMode(seatMode)
                                .setStyleId(styleId).build();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.openResourceDownloadPage(resourceCheckPlayMode, context, enterRoomConfig);
                        callback.onJumpToVoiceChatRoomResourcesDownloadPage();
                    }
                }

                @Override
                public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager self) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                        if(context instanceof Activity) {
                            // With an Activity, the failure with code 443070 is reported only when
                            // the user dismisses the dialog; without one, it is reported at once.
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, (Activity)  context, R.string.voice_chat_room_game_resource_need_higher_app_ver, R.string.confirm, null)
                                    .extraSetDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface unused) {
                                            callback.onRequestFailed(443070, null);
                                        }
                                    }).show();
                        } else {
                            callback.onRequestFailed(443070, null);
                        }
                    }

                }

                @Override
                public void onResourceCheckFailed(VoiceChatRoomGameResourceManager self, boolean isResourcePrepared, int errorCode, String errorMsg) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                        // The resource check's error is passed straight on, with no toast or retry
                        // handling.
                        callback.onRequestFailed(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onRequestFailed(int errorCode, String errorMsg) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            // Config request failures get the same pending-room check as every other stage before
            // any error handling runs.
            if (null != appStatusConfig && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat)) {
                processEnterRoomError(context, errorCode, errorMsg, roomId, password, inviteUserId, source, playMode, inviteId, autoSeatNo, isAutoCreateRoom, seatMode, styleId, callback);
            }
        }
    }

    /**
     * 请求进入语音聊天室
     *
     * @param context
     * @param roomId
     * @param inviteUserId
     * @param inviteId
     * @param callback
     */
    public void requestEnterGuessVoiceChatRoom(final Context context, final String roomId, final String password, final String inviteUserId, final String source, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final String inviteId,
                                               final int autoSeatNo, final boolean isAutoCreateRoom, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final Integer styleId, final RequestVoiceChatRoomCallback callback) {
        // Without a callback, nothing is requested, since no result could be delivered.
        if (null == callback) {
            return;
        }
        if (null == context) {
            // A null context is reported as failure code 0 with an empty message.
            callback.onRequestFailed(0, "");
            return;
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // Saving the pending room before the config request is what lets the later
        // equalAndClearRequestingRoom checks accept this attempt. With no status config, results
        // from the later stages are never delivered.
        if (null != appStatusConfig) {
            appStatusConfig.saveRequestingRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat);
        }
        VoiceChatRoomConfigRequest configRequest = new VoiceChatRoomConfigRequest();
        configRequest.requestVoiceChatRoomConfig(context, roomId, new RequestCallback(context, roomId, password, inviteUserId, source, playMode, inviteId, autoSeatNo, isAutoCreateRoom, seatMode, styleId, callback));
    }

    /**
     * Chooses a reaction by error code. Codes 443103 and 443104 ask for a password. Code 443010
     * with an empty roomId creates a room. Code 443167 with a message shows that message. Only the
     * password branch (on cancel or without a FragmentActivity) and the final fallback call
     * callback.onRequestFailed directly.
     */
    private void processEnterRoomError(Context context, int errorCode, String errorMsg,
                                       String roomId, String password, String inviteUserId,
                                       String source, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode,
                                       String inviteId, int autoSeatNo, boolean isAutoCreateRoom,
                                       VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, Integer styleId,
                                       RequestVoiceChatRoomCallback callback) {
        if (errorCode == 443103 || errorCode == 443104) {
            // The password dialog needs a FragmentActivity; any other context gets a toast and an
            // immediate failure report.
            if (!(context instanceof FragmentActivity)) {
                ToastUtils.showText(errorMsg);
                callback.onRequestFailed(errorCode, errorMsg);
                return;
            }
            Activity activity = (Activity) context;
            if (!EditPasswordDialog.isShowing(activity)) {
                // Confirming restarts the whole entry with the typed password, which calls
                // saveRequestingRoom again. Cancelling reports the original error. A null password
                // is shown as an empty field.
                DialogHint.make(EditPasswordDialog.make(2, (FragmentActivity) activity, null == password ? "" : password, true, password1 -> {
                    requestEnterGuessVoiceChatRoom(activity, roomId, password1, inviteUserId, source, playMode, inviteId, autoSeatNo, isAutoCreateRoom, seatMode, styleId, callback);
                }, () -> {
                    callback.onRequestFailed(errorCode, errorMsg);
                })).show();
            } else {
                // If the dialog is already open, a repeated password error calls resetState on it
                // and shows a toast instead of opening a second dialog.
                EditPasswordDialog.resetState();
                ToastUtils.showText(errorMsg);
            }
        } else if ((TextUtils.isEmpty(roomId)) && errorCode == 443010) {
            // isAutoCreateRoom decides between creating a room in the background and opening the
            // create page with the requested play and seat modes.
            if (isAutoCreateRoom) {
                autoCreateRoom(context, password, inviteUserId, source, playMode, inviteId, callback);
            } else {
                CreateGuessRoomActivity.Companion.open(context, playMode, seatMode);
            }
        } else if (!TextUtils.isEmpty(errorMsg) && errorCode == 443167) {
            // The message is shown in a dialog when possible and as a toast otherwise; the
            // callback is not told about this failure.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, errorMsg, R.string.confirm, null).show();
            } else {
                ToastUtils.showText(errorMsg);
            }
        } else {
            ToastUtils.showText(errorMsg);
            callback.onRequestFailed(errorCode, errorMsg);
        }
    }

    /**
     * Creates a room through a POST and re-enters it with the returned id. Only GuessDraw is
     * handled; for any other play mode, no request is made and the callback is not called.
     */
    private void autoCreateRoom(Context context, String password, String inviteUserId, String source,
                                VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, String inviteId,
                                RequestVoiceChatRoomCallback callback) {
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String>() {

                @Override
                protected void onRequestSuccess(String roomId) {
                    // The re-entry passes autoSeatNo -2, isAutoCreateRoom false, and no seat mode
                    // or style. Because auto-create is now off, a further 443010 with an empty id
                    // opens the create page instead of creating another room.
                    requestEnterGuessVoiceChatRoom(context, roomId, password, inviteUserId, source, playMode, inviteId, -2, false, null, null, callback);
                }

                @Override
                protected String onParseData(JSONObject jsonObject) {
                    // A missing object yields an empty id, so the re-entry runs with an empty
                    // roomId.
                    return null != jsonObject ? jsonObject.optString("roomId") : "";
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    // Creation failures go straight to the caller, without the pending-room check.
                    callback.onRequestFailed(errorCode, errorMsg);
                }
            }).interfaceName("/v3/api/room").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("playMode", playMode.type) // 房间类型
                    .param("name", context.getString(R.string.room_guess_create_room_name_hint)) // 房间名称
                    .param("seatPermission", String.valueOf(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat.type)) // 麦位控制权限
                    .buildOwn().enqueue();
        }
    }

    /**
     * 进入语音聊天室 回调接口类
     */
    public interface RequestVoiceChatRoomCallback {
        /**
         * 请求成功
         */
        void onRequestSucceed(VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity configEntity);

        /**
         * 请求失败
         *
         * @param errorCode
         * @param errorMsg
         */
        void onRequestFailed(int errorCode, String errorMsg);

        /**
         * 提供此房间对应的资源配置(选填)
         *
         * @param playMode
         * @return
         */
        VoiceChatRoomGameResourceConfigEntity onProvideGameResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode);

        /**
         * 跳转至资源下载页
         */
        void onJumpToVoiceChatRoomResourcesDownloadPage();
    }
}
