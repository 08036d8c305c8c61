/*
 * Routes a request to enter a room to the flow for its room type, and reports the result through a
 * single JumpRoomCallback. jumpRoom is the only public entry. It first refuses to start while the
 * app status config says another room request is pending. It then wraps the caller's callback and
 * branches on RoomTypeEnum: some types issue a network request, some first ask for a microphone
 * permission, and the two game home pages first check local game resources. The normal-room path
 * also records the pending room in AppStatusConfig and clears it when the request fails or
 * finishes. After a normal room loads, it syncs the user's avatar and the recent-visit list on a
 * background task before calling back on the UI thread.
 */
package com.pelnoren.chunk.model.room;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.MeRecentVisitHelper;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollRoomRequest;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomConfig;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallback;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomRequest;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.flashroom.duet.request.FlashDuetRoomRequest;
import com.pelnoren.chunk.model.groom.GoldenMelodyRoomData;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomRequest;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.chunk.model.wantplay.WantPlayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.List;

import org.json.JSONObject;

/**
 * desc   : * 跳转房间请求接口
 */
@SuppressWarnings("ALL")
public final class JumpRoomRequest {
    /**
     * Holds no fields, so one instance can serve several jumps; everything a request needs travels
     * in method parameters and the anonymous callbacks.
     */
    public JumpRoomRequest() {
    }

    //region 接口

    /**
     * 跳转到具体房间
     *
     * @param act
     * @param enterRoomConfig 请求参数
     * @param callback        结果回调
     */
    public void jumpRoom(final Activity act, final EnterRoomConfig enterRoomConfig, final JumpRoomCallback callback) {
        final RoomConfig.RoomTypeEnum roomType = enterRoomConfig.getRoomType();
        final String roomId = enterRoomConfig.getRoomId();

        // Rejects the jump at once, with code -1 and an empty message, while the status config
        // reports some room request still pending. This goes straight to the caller's callback,
        // before the wrapper exists, so no invite-failure report is sent. With no status config at
        // all, the jump proceeds.
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null && !appStatusConfig.isNotRequestingAnyRoom()) {
            callback.onRequestJumpRoomInfoFailed(this, roomId, roomType, -1, "", null);
            return;
        }

        //region 接口再回调监听
        final JumpRoomRequest.JumpRoomCallback interiorCallback = new JumpRoomRequest.JumpRoomCallback() {
            // The wrapper forwards every event to the caller's callback only when that callback is
            // non-null, so branches that use it tolerate a null callback. The one place it adds
            // behaviour is the failure handler.
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, RoomEntity roomEntity) {
                if (callback != null) {
                    callback.onRequestNormalRoomInfoSucceed(jumpRoomRequest, roomEntity);
                }
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                if (callback != null) {
                    callback.onRequestGrabRoomInfoSucceed(jumpRoomRequest, goldenMelodyRoomEntity);
                }
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest jumpRoomRequest, GoldenMelodyHomeStyleEntity goldenMelodyHomeStyleEntity) {
                if (callback != null) {
                    callback.onGrabRoomNoNeedRequest(jumpRoomRequest, goldenMelodyHomeStyleEntity);
                }
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest jumpRoomRequest, VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity voiceChatRoomConfigEntity) {
                if (callback != null) {
                    callback.onRequestVoiceChatRoomSucceed(jumpRoomRequest, voiceChatRoomEntity, voiceChatRoomConfigEntity);
                }
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest jumpRoomRequest, ClawDollRoomInfo clawDollRoomInfo, String fromClawRoomFrom) {
                if (callback != null) {
                    callback.onRequestClawDollRoomSucceed(jumpRoomRequest, clawDollRoomInfo, fromClawRoomFrom);
                }
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest jumpRoomRequest, String source) {
                if (callback != null) {
                    callback.onRequestNoviceTeachingRoomSucceed(jumpRoomRequest, source);
                }
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashCarouselRoomEntity flashCarouselRoomEntity) {
                if (callback != null) {
                    callback.onRequestFlashCarouselRoomSucceed(jumpRoomRequest, flashCarouselRoomEntity);
                }
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashDuetRoomEntity flashDuetRoomEntity) {
                if (callback != null) {
                    callback.onRequestFlashDuetRoomSucceed(jumpRoomRequest, flashDuetRoomEntity);
                }
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest jumpRoomRequest, String roomId, RoomConfig.RoomTypeEnum roomType, int errorCode, String message, String inviteId) {
                if (callback != null) {
                    callback.onRequestJumpRoomInfoFailed(jumpRoomRequest, roomId, roomType, errorCode, message, inviteId);
                }
                // After forwarding a failure, reports the failed invite join whenever the failure
                // carries a non-empty inviteId. Paths that pass "" or null as inviteId, such as
                // the normal, grab and claw-doll requests, never trigger this report.
                if (!TextUtils.isEmpty(inviteId)) {
                    //上报接收邀请进房间失败
                    new WantPlayData().reportWantPlayInviteJoinRoomRailed(act, inviteId);
                }
            }

            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest jumpRoomRequest) {
                if (callback != null) {
                    callback.onJumpToVoiceChatRoomResourcesDownloadPage(jumpRoomRequest);
                }
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest jumpRoomRequest, String fromFrom, SingerDuelForInviteesEntity singerDuelForInviteesEntity) {
                if (callback != null) {
                    callback.onRequestSingerDuelHomePageSucceed(jumpRoomRequest, fromFrom, singerDuelForInviteesEntity);
                }
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest jumpRoomRequest, String fromFrom) {
                if (callback != null) {
                    callback.onRequestSharkBiteHomePageSucceed(jumpRoomRequest, fromFrom);
                }
            }
        };
        //endregion

        //Activity为空,直接回调失败
        if (act == null) {
            // Failing here rather than proceeding keeps later branches from needing an Activity
            // null check. The inviteId is passed so a failed invite is still reported.
            interiorCallback.onRequestJumpRoomInfoFailed(this, enterRoomConfig.getRoomId(), roomType, -1, "", enterRoomConfig.getInviteId());
            return;
        }

        // Each branch either starts asynchronous work or fails at once; jumpRoom itself returns
        // nothing, and every outcome arrives through a callback.
        if (roomType == RoomConfig.RoomTypeEnum.Normal) {//普通房
            this.requestNormalRoomInfo(act, enterRoomConfig.getRoomId(), enterRoomConfig.getShareCode(), enterRoomConfig.getInviteUserId(), enterRoomConfig.getFrom(), null, interiorCallback, enterRoomConfig.getSource());
        } else if (roomType == RoomConfig.RoomTypeEnum.Grab) {//猜拍房间
            // A non-empty roomId, for example "1024", joins that grab room through the team-fight
            // invite request. A null or empty roomId falls to the match modes below, which need a
            // style entity.
            if (roomId != null && roomId.length() > 0) {//指定房间号的,直接请求该房间
                this.requestGoldenMelodyRoom(act, roomId, enterRoomConfig.getFrom(), interiorCallback);
            } else {
                final GoldenMelodyHomeStyleEntity goldenMelodyHomeStyleEntity = enterRoomConfig.getGrabRoomStyle();
                if (goldenMelodyHomeStyleEntity != null) {
                    String grabMatch = enterRoomConfig.getGrabMatch();
                    // grabMatch is compared with the name fields of three RoomConfig.GrabMatch
                    // values. If it equals none of them, including null, no request is started and
                    // no callback fires.
                    if (TextUtils.equals(grabMatch, RoomConfig.GrabMatch.matchQuick.name)) {//快速开始
                        this.requestGoldenMelodyRoomQuickStart(act, interiorCallback);
                    } else if (TextUtils.equals(grabMatch, RoomConfig.GrabMatch.matchRandom.name)) {//随机匹配
                        this.requestGoldenMelodyRoomMatchRandom(act, goldenMelodyHomeStyleEntity.getStyleId(), interiorCallback);
                    } else if (TextUtils.equals(grabMatch, RoomConfig.GrabMatch.matchPk.name)) {//组队开战
                        this.requestStartWithTeamFightMode(act, goldenMelodyHomeStyleEntity.getStyleId(), interiorCallback);
                    }
                } else {
                    // Reached only when the grab jump has neither a room id nor a style entity. It
                    // fails with code -1 and the config's inviteId.
                    interiorCallback.onRequestJumpRoomInfoFailed(this, roomId, roomType, -1, "", enterRoomConfig.getInviteId());
                }
            }
        } else if (roomType == RoomConfig.RoomTypeEnum.VoiceChat) {//语音房
            // The voice-chat request starts only after the microphone permission screen reports
            // the permission as granted. On denial, or through onEnumIsNull, no callback is
            // invoked, so the caller gets no failure event for those outcomes.
            TransPagePermissionActivity.openTransPagePermission(act, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, new TransPagePermissionListener() {
                @Override
                public void onEnumIsNull() {
                }

                @Override
                public void onPermissionResult(boolean isGranted, PermissionsTypeV2 requestPermissionsTypeV2, long requestPermissionsTypeId) {
                    if (isGranted) {
                        requestVoiceChatRoom(act, enterRoomConfig, roomId, enterRoomConfig.getInviteUserId(), enterRoomConfig.getSource(), enterRoomConfig.getChatPlayMode(), enterRoomConfig.getInviteId(), enterRoomConfig.getAutoSeatNo(), enterRoomConfig.getAutoCreateRoom(), enterRoomConfig.getSeatMode(), enterRoomConfig.getStyleId(), interiorCallback);
                    }
                }
            });
        } else if (roomType == RoomConfig.RoomTypeEnum.ClawDoll && roomId != null && roomId.length() > 0) {//娃娃机房,需指定房间号
            // This branch also needs a non-empty roomId. A claw-doll jump without one matches no
            // branch and ends in the final else with code -1.
            this.requestClawDollRoom(act, roomId, enterRoomConfig.getShareCode(), interiorCallback);
        } else if (roomType == RoomConfig.RoomTypeEnum.NoviceTeaching) {//新人教学房
            // No network request is made for this type. Success is reported as soon as the
            // speech-recognition microphone permission is granted, and a denial produces no
            // callback.
            TransPagePermissionActivity.openTransPagePermission(act, PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION, new TransPagePermissionListener() {
                @Override
                public void onEnumIsNull() {
                }

                @Override
                public void onPermissionResult(boolean isGranted, PermissionsTypeV2 requestPermissionsTypeV2, long requestPermissionsTypeId) {
                    if (isGranted) {
                        final String finalSource = enterRoomConfig.getSource();
                        interiorCallback.onRequestNoviceTeachingRoomSucceed(JumpRoomRequest.this, finalSource);
                    }
                }
            });
        } else if (roomType == RoomConfig.RoomTypeEnum.FlashCarousel) {
            // Unlike the branches above, both flash room types hand the caller's own callback to
            // the request, not the wrapper. So their failures skip the invite-failure report, and
            // the null check the wrapper would add does not apply.
            requestFlashCarouselRoom(act, enterRoomConfig.getRoomId(), enterRoomConfig.getSource(), enterRoomConfig.getFrom(), callback);
        } else if (roomType == RoomConfig.RoomTypeEnum.FlashDuet) {
            requestFlashDuetRoom(act, enterRoomConfig.getRoomId(), enterRoomConfig.getSource(), callback);
        } else if (roomType == RoomConfig.RoomTypeEnum.SingerDuelHome) {
            // Before the home page is opened, the SingerDuel game resources are checked against
            // the resource config that enterRoomConfig supplies for that mode. Exactly one of the
            // four callback methods below decides the outcome.
            VoiceChatRoomGameResourceManager.checkGameResource(
                    act,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                    enterRoomConfig.provideVoiceChatRoomResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel),
                    new VoiceChatRoomGameResourceCheckCallback() {
                        @Override
                        public void onResourcePrepared(VoiceChatRoomGameResourceManager resourceManager, boolean alreadyChecked, VoiceChatRoomGameResourceConfigEntity localResourceEntity) {
                            // The resources are ready, so the source and invitees entity are
                            // passed on for opening the SingerDuel home page. No room request is
                            // made.
                            interiorCallback.onRequestSingerDuelHomePageSucceed(JumpRoomRequest.this, enterRoomConfig.getSource(), enterRoomConfig.getInviteesEntity());
                        }

                        // The checked local result is stored into enterRoomConfig first, so the
                        // download page receives it together with the rest of the config. The
                        // caller is then told that the flow moved to the download page rather than
                        // into a room.
                        @Override
                        public void onResourceMismatched(VoiceChatRoomGameResourceManager resourceManager, VoiceChatRoomGameResourceConfigEntity localResourceEntity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int resourceMismatchedState) {
                            //先把已检查的资源的结果填充到房间配置中
                            enterRoomConfig.appendVoiceChatRoomResourceConfig(localResourceEntity);
                            //然后跳转到下载页面
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.openResourceDownloadPage(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel, act, enterRoomConfig);
                            //回调
                            interiorCallback.onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest.this);
                        }

                        @Override
                        public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager resourceManager) {
                            // The failure callback fires from the dialog's dismiss listener with
                            // the fixed code 443070, so the caller hears about the failure only
                            // once the user closes the hint.
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, act, R.string.voice_chat_room_game_resource_need_higher_app_ver, R.string.confirm, null)
                                    .extraSetDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            interiorCallback.onRequestJumpRoomInfoFailed(
                                                    JumpRoomRequest.this,
                                                    roomId,
                                                    roomType,
                                                    443070,
                                                    "",
                                                    enterRoomConfig.getInviteId()
                                            );
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onResourceCheckFailed(VoiceChatRoomGameResourceManager resourceManager, boolean alreadyChecked, int errorCode, String errorInfo) {
                            // Passes the resource manager's own error code and text through
                            // unchanged, together with the original roomId, roomType and inviteId.
                            interiorCallback.onRequestJumpRoomInfoFailed(
                                    JumpRoomRequest.this,
                                    roomId,
                                    roomType,
                                    errorCode,
                                    errorInfo,
                                    enterRoomConfig.getInviteId()
                            );
                        }
                    }
            );
        } else if (roomType == RoomConfig.RoomTypeEnum.SharkBiteHome) {
            // Follows the same four-way resource check as the SingerDuel branch, but for the
            // SharkBite mode. On success it reports only the source.
            VoiceChatRoomGameResourceManager.checkGameResource(
                    act,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite,
                    enterRoomConfig.provideVoiceChatRoomResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite),
                    new VoiceChatRoomGameResourceCheckCallback() {
                        @Override
                        public void onResourcePrepared(VoiceChatRoomGameResourceManager resourceManager, boolean alreadyChecked, VoiceChatRoomGameResourceConfigEntity localResourceEntity) {
                            // A ready SharkBite resource set goes straight to the home-page
                            // callback with the source. No room request and no invitees entity are
                            // involved.
                            interiorCallback.onRequestSharkBiteHomePageSucceed(JumpRoomRequest.this, enterRoomConfig.getSource());
                        }

                        @Override
                        public void onResourceMismatched(VoiceChatRoomGameResourceManager resourceManager, VoiceChatRoomGameResourceConfigEntity localResourceEntity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int resourceMismatchedState) {
                            //先把已检查的资源的结果填充到房间配置中
                            enterRoomConfig.appendVoiceChatRoomResourceConfig(localResourceEntity);
                            //然后跳转到下载页面
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.openResourceDownloadPage(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite, act, enterRoomConfig);
                            //回调
                            interiorCallback.onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest.this);
                        }

                        @Override
                        public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager resourceManager) {
                            // Shows the same higher-version hint as the SingerDuel branch. The
                            // failure, code 443070, is reported when the hint is dismissed.
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, act, R.string.voice_chat_room_game_resource_need_higher_app_ver, R.string.confirm, null)
                                    .extraSetDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            interiorCallback.onRequestJumpRoomInfoFailed(
                                                    JumpRoomRequest.this,
                                                    roomId,
                                                    roomType,
                                                    443070,
                                                    "",
                                                    enterRoomConfig.getInviteId()
                                            );
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onResourceCheckFailed(VoiceChatRoomGameResourceManager resourceManager, boolean alreadyChecked, int errorCode, String errorInfo) {
                            interiorCallback.onRequestJumpRoomInfoFailed(
                                    JumpRoomRequest.this,
                                    roomId,
                                    roomType,
                                    errorCode,
                                    errorInfo,
                                    enterRoomConfig.getInviteId()
                            );
                        }
                    }
            );
        } else {
            // Catches any room type not handled above, including a claw-doll jump with no room id,
            // and fails with code -1.
            interiorCallback.onRequestJumpRoomInfoFailed(this, roomId, roomType, -1, "", enterRoomConfig.getInviteId());
            return;
        }
    }
    //endregion

    //region 请求开始/失败/成功的接口

    private void requestNormalRoomInfo(final Activity act, final String roomId, final String shareCode, final String inviteUserId, final String from, final String password, final JumpRoomRequest.JumpRoomCallback callback, final String source) {
        // Requests membership of a normal room. Before sending, it marks the room as the pending
        // request; the failure and success paths compare against that mark before they notify.
        // roomId may be null or empty, in which case the request carries no roomId and the
        // returned entity decides the room.
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.saveRequestingRoom(roomId, RoomConfig.RoomTypeEnum.Normal);
        }

        // The loading dialog, the password retry and all result handling live in this callback.
        // The builder below then sets the endpoint and optional parameters before enqueueing.
        final OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(
                act,
                new OwnRequest.OwnRequestCallback<RoomEntity>() {
                    @Override
                    protected void onRequestStart() {
                        // Shows the loading dialog only while the Activity is not finishing. It is
                        // made non-cancelable so the user cannot dismiss it by back press or
                        // outside touch while the request runs.
                        if (!act.isFinishing()) {
                            DialogHint.makeLoadingDialog(act).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                        }
                    }

                    @Override
                    protected void onRequestEnd() {
                        // Removes the loading dialog, which was shown with priority -1, through
                        // hideBelowPriority(-1). This runs at request end whether or not the
                        // request succeeded.
                        DialogHint.hideBelowPriority(-1);
                    }

                    @Override
                    protected void onRequestSuccess(RoomEntity roomEntity) {
                        // When no roomId was requested, the user config stores the room the server
                        // returned, along with the type converted from the entity.
                        if (roomId == null || roomId.length() <= 0) {
                            BaseUserConfig.ins().setRoomId(roomEntity.getRoomId()).setRoomType(roomEntity.convertRoomType());
                        }

                        // roomId is passed as the key for the pending-request check inside the
                        // sync. It is the same value saveRequestingRoom stored, even when empty,
                        // so the comparison there can match.
                        JumpRoomRequest.this.syncSelfAvatarAndRecentlyRoomAndRoomConfigs(roomId, roomEntity, callback);
                        // Closes any password dialog left open from an earlier failed attempt,
                        // once a retry with a password succeeds.
                        EditPasswordDialog.close();
                    }

                    @Override
                    protected RoomEntity onParseData(JSONObject dataObjectJSON) {
                        return new RoomEntity(dataObjectJSON);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                        // Proceeds only if this request is still the pending one, clearing the
                        // mark as it checks. If the status config is missing, or the mark no
                        // longer matches, the failure is dropped without notifying the callback.
                        if (appStatusConfig == null || !appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.Normal)) {
                            return;
                        }

                        // Error codes 110023 and 110026 lead to a password prompt, but only when
                        // the Activity is a FragmentActivity. Any other code, or a plain Activity,
                        // reports the failure with an empty inviteId.
                        if ((act instanceof FragmentActivity) && (errorCode == 110023 || errorCode == 110026)) {
                            // On submit, the dialog calls this method again with the entered
                            // password. That retry marks the pending room again, since the failure
                            // check above has just cleared it.
                            if (!EditPasswordDialog.isShowing(act)) {
                                DialogHint
                                        .make(EditPasswordDialog.make(2, (FragmentActivity) act, password == null ? "" : password, true, inputPassword ->
                                                JumpRoomRequest.this.requestNormalRoomInfo(act, roomId, shareCode, inviteUserId, from, inputPassword, callback, source)))
                                        .show();
                            } else {
                                // When the password dialog is already showing, as after a wrong
                                // retry, the server message appears as a toast and the dialog
                                // stays open for another attempt.
                                ToastUtils.showText(message);
                            }
                        } else {
                            callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, roomId, RoomConfig.RoomTypeEnum.Normal, errorCode, message, "");
                        }
                    }
                }
        );
        // This request sets HttpRequestLoadingEnum.HTTP_LOADING_NONE, and the loading dialog is
        // shown from onRequestStart instead. The two password codes are passed to filterErrorCode.
        ownRequestBuilder
                .interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(110026, 110023)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Each optional parameter is sent only when non-empty, so a null or "" value is left out
        // of the POST entirely. For example, the first attempt has no password, so no password
        // field is sent.
        if (!TextUtils.isEmpty(roomId)) {
            ownRequestBuilder.param("roomId", roomId);
        }
        if (!TextUtils.isEmpty(inviteUserId)) {
            ownRequestBuilder.param("inviteUserId", inviteUserId);
        }
        if (!TextUtils.isEmpty(from)) {
            ownRequestBuilder.param("from", from);
        }
        if (!TextUtils.isEmpty(password)) {
            ownRequestBuilder.param("password", password);
        }
        if (!TextUtils.isEmpty(shareCode)) {
            ownRequestBuilder.param("shareCode", shareCode);
        }
        if (!TextUtils.isEmpty(source)) {
            ownRequestBuilder.param("source", source);
        }
        ownRequestBuilder.buildOwn().enqueue();
    }

    /**
     * Joins a specific grab room through the team-fight invite request, using the current user's
     * integer id and the from value. This helper and the three below share the same failure
     * handling.
     */
    private void requestGoldenMelodyRoom(final Activity act, final String roomId, final String from, final JumpRoomCallback callback) {
        new GoldenMelodyRoomData(act, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                callback.onRequestGrabRoomInfoSucceed(JumpRoomRequest.this, goldenMelodyRoomEntity);
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String message) {
                // Codes 440050 and 440048 show the server's message in a cancelable dialog. Every
                // failure code, these two included, is then reported to the callback.
                if (errorCode == 440050) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                } else if (errorCode == 440048) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                }

                //跳转进入房间失败
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, roomId, RoomConfig.RoomTypeEnum.Grab, errorCode, message, "");
            }
        }).requestAcceptTeamFightInvite(roomId, BaseUserConfig.ins().getUserIdInt(), from);
    }

    /**
     * Starts a grab game in quick-start mode with no style and no room id, so its failures report
     * a null roomId.
     */
    private void requestGoldenMelodyRoomQuickStart(final Activity act, final JumpRoomCallback callback) {
        new GoldenMelodyRoomData(act, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                callback.onRequestGrabRoomInfoSucceed(JumpRoomRequest.this, goldenMelodyRoomEntity);
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String message) {
                // Shows the server message for the same two codes as the direct-join path before
                // reporting the failure.
                if (errorCode == 440050) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                } else if (errorCode == 440048) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                }

                //跳转进入房间失败
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, null, RoomConfig.RoomTypeEnum.Grab, errorCode, message, "");
            }
        }).requestStartWithQuickStartMode();
    }

    /**
     * Random matching uses the selected style id and the score mode read from the campaign config
     * at call time.
     */
    private void requestGoldenMelodyRoomMatchRandom(final Activity act, final int styleId, final JumpRoomCallback callback) {
        new GoldenMelodyRoomData(act, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                callback.onRequestGrabRoomInfoSucceed(JumpRoomRequest.this, goldenMelodyRoomEntity);
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String message) {
                // Reports failure with a null roomId, because matching had not produced a room
                // when it failed.
                if (errorCode == 440050) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                } else if (errorCode == 440048) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                }

                //跳转进入房间失败
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, null, RoomConfig.RoomTypeEnum.Grab, errorCode, message, "");
            }
        }).requestStartWithRandomMatchMode(styleId, GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode());
    }

    /**
     * Team-fight start uses the style id and the current campaign score mode, just like random
     * matching but through a different request method.
     */
    private void requestStartWithTeamFightMode(final Activity act, final int styleId, final JumpRoomCallback callback) {
        new GoldenMelodyRoomData(act, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                callback.onRequestGrabRoomInfoSucceed(JumpRoomRequest.this, goldenMelodyRoomEntity);
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String message) {
                // Shows the same dialogs for codes 440050 and 440048, then reports the failure
                // with the Grab type.
                if (errorCode == 440050) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                } else if (errorCode == 440048) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, act, message, R.string.confirm, null).show();
                }

                //跳转进入房间失败
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, null, RoomConfig.RoomTypeEnum.Grab, errorCode, message, "");
            }
        }).requestStartWithTeamFightMode(styleId, GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode());
    }

    /**
     * Forwards the entry options from EnterRoomConfig to the voice-chat request, with null in the
     * second argument. The resource config for any play mode the request asks about is supplied
     * from enterRoomConfig.
     */
    private void requestVoiceChatRoom(final Activity act, final EnterRoomConfig enterRoomConfig, String roomId, String inviteUserId, String source, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, String inviteId, int autoSeatNo, boolean autoCreateRoom, VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode, Integer styleId, final JumpRoomCallback callback) {
        new VoiceChatRoomRequest().requestEnterGuessVoiceChatRoom(act, roomId, null, inviteUserId, source, playModeEnum, inviteId, autoSeatNo, autoCreateRoom, voiceChatRoomSeatMode, styleId, new VoiceChatRoomRequest.RequestVoiceChatRoomCallback() {
            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage() {
                // This notification passes null instead of this instance as the JumpRoomRequest
                // argument.
                callback.onJumpToVoiceChatRoomResourcesDownloadPage(null);
            }

            @Override
            public VoiceChatRoomGameResourceConfigEntity onProvideGameResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
                return enterRoomConfig.provideVoiceChatRoomResourceConfig(playMode);
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                // Failures carry the inviteId, so a failed invite into a voice-chat room is
                // reported through the wrapper.
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, roomId, RoomConfig.RoomTypeEnum.VoiceChat, errorCode, message, inviteId);
            }

            @Override
            public void onRequestSucceed(VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity voiceChatRoomConfigEntity) {
                callback.onRequestVoiceChatRoomSucceed(JumpRoomRequest.this, voiceChatRoomEntity, voiceChatRoomConfigEntity);
                // After the success callback, when the room config has a positive
                // getMaxJoinTimesOfRecommendRoom, the helper records the current user with a count
                // of 1.
                if (voiceChatRoomConfigEntity.getMaxJoinTimesOfRecommendRoom() > 0) {
                    HelperUtils.getHelperAppInstance().saveNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId(), 1);
                }
            }
        });
    }

    /**
     * Uses the forced claw-doll entry request with the share code. The source that the request
     * returns is passed on as the from value of the success callback.
     */
    private void requestClawDollRoom(final Activity act, final String roomId, String shareCode, final JumpRoomCallback callback) {
        new ClawDollRoomRequest().forceRequestEnterClawDollRoom(act, roomId, shareCode, new ClawDollRoomRequest.ForceRequestClawDollRoomCallback() {
            @Override
            public void onRequestSucceed(ClawDollRoomInfo clawDollRoomInfo, String source) {
                callback.onRequestClawDollRoomSucceed(JumpRoomRequest.this, clawDollRoomInfo, source);
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                // Fails with an empty inviteId, so no invite report follows a claw-doll failure.
                callback.onRequestJumpRoomInfoFailed(JumpRoomRequest.this, roomId, RoomConfig.RoomTypeEnum.ClawDoll, errorCode, message, "");
            }
        });
    }

    /**
     * Runs in three steps: a background task, then a UI task it posts, then more background work.
     * The success callback fires only from the UI step. requestRepeatId is the roomId originally
     * requested, and it is compared with the pending-room mark before notifying.
     */
    private void syncSelfAvatarAndRecentlyRoomAndRoomConfigs(final String requestRepeatId, final RoomEntity roomEntity, final JumpRoomRequest.JumpRoomCallback callback) {
        new Task(-1,
                (task, code, arg) -> {
                    // arg[0] is the roomEntity passed to this task, so roomEntity1 and roomEntity
                    // refer to the same object.
                    RoomEntity roomEntity1 = (RoomEntity)arg[0];
                    //同步房间内自己的头像地址
                    List<MembersUserEntity> membersUserEntities = roomEntity1.getMembers();
                    if (membersUserEntities != null) {
                        // Null members are skipped. The loop stops at the first member whose id
                        // matches the logged-in user; that user's portrait is copied only if
                        // non-null.
                        for (MembersUserEntity membersUserEntity : membersUserEntities) {
                            if (membersUserEntity == null) {
                                continue;
                            }
                            if (BaseUserConfig.ins().isLogin(membersUserEntity.getUserIdString())) {
                                String portrait = membersUserEntity.getPortrait();
                                if (portrait != null) {
                                    BaseUserConfig.ins().setUserPortrait(portrait);
                                }
                                break;
                            }
                        }
                    }

                    // Posted to the UI thread after the avatar sync, but it does not wait for the
                    // recent-visit insert below, which continues on the background task.
                    new Task(-1,
                            (task1, code1, arg1) -> {
                                HelperUtils.getHelperAppInstance().setRoomTreasureCaptchaSwitch(roomEntity.isSystemTreasureCaptcha());
                                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                if (appStatusConfig != null && appStatusConfig.equalAndClearRequestingRoom(requestRepeatId, RoomConfig.RoomTypeEnum.Normal)) {
                                    // Inside this lambda, this is still the JumpRoomRequest
                                    // instance, since lambdas do not rebind this. The callback
                                    // fires only if the pending mark equals requestRepeatId and is
                                    // cleared; otherwise the success is silently dropped.
                                    callback.onRequestNormalRoomInfoSucceed(this, (RoomEntity)arg1[0]);
                                }

                                // Here the threshold is read from the helper's stored value, not
                                // from the entity, unlike the voice-chat path.
                                if (HelperUtils.getHelperAppInstance().getMaxJoinTimesOfRecommendRoom() > 0) {
                                    HelperUtils.getHelperAppInstance().saveNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId(), 1);
                                }
                            },
                            roomEntity1
                    ).postToUI();

                    // Rooms with no owner are not added to the recent-visit history.
                    if (roomEntity.getOwner() == null) {
                        return;
                    }
                    //保存最近访问房间的记录
                    RecentlyRoomInfo recentlyRoomInfo = new RecentlyRoomInfo(roomEntity);

                    // The history insert runs on the background task, so it does not block the UI
                    // callback above.
                    MeRecentVisitHelper.getHelper().insert(recentlyRoomInfo);
                },
                roomEntity
        ).postToBackground();
    }

    /**
     * Failures report a null roomId and a null inviteId, whatever roomId was requested.
     */
    private void requestFlashCarouselRoom(Activity act, String roomId, String source, String from, final JumpRoomCallback callback) {
        new FlashCarouselRoomRequest().requestEnterFlashCarouselRoom(act,
                roomId,
                source,
                from,
                new FlashCarouselRoomRequest.RequestFlashCarouselRoomCallback() {
                    @Override
                    public void onRequestFailed(int errorCode, String errorMsg) {
                        // The callback here is whatever jumpRoom passed in, which is the caller's
                        // own callback rather than the wrapper.
                        callback.onRequestJumpRoomInfoFailed(
                                JumpRoomRequest.this,
                                null,
                                RoomConfig.RoomTypeEnum.FlashCarousel,
                                errorCode,
                                errorMsg,
                                null
                        );
                    }

                    @Override
                    public void onRequestSucceed(FlashCarouselRoomEntity flashCarouselRoomEntity) {
                        callback.onRequestFlashCarouselRoomSucceed(
                                JumpRoomRequest.this,
                                flashCarouselRoomEntity
                        );
                    }
                });
    }

    /**
     * fromForm receives the config's source value. Failures report a null roomId and a null
     * inviteId.
     */
    private void requestFlashDuetRoom(Activity act, String roomId, String fromForm, final JumpRoomCallback callback) {
        new FlashDuetRoomRequest().requestEnterFlashDuetRoom(act,
                roomId,
                fromForm,
                new FlashDuetRoomRequest.Callback() {
                    @Override
                    public void onRequestEnterFlashDuetRoomFailed(int errorCode, String errorMsg) {
                        callback.onRequestJumpRoomInfoFailed(
                                JumpRoomRequest.this,
                                null,
                                RoomConfig.RoomTypeEnum.FlashDuet,
                                errorCode,
                                errorMsg,
                                null
                        );
                    }

                    @Override
                    public void onRequestEnterFlashDuetRoomSucceed(FlashDuetRoomEntity flashDuetRoomEntity) {
                        // Forwards the entity directly to the callback given by jumpRoom.
                        callback.onRequestFlashDuetRoomSucceed(JumpRoomRequest.this, flashDuetRoomEntity);
                    }
                });
    }
    //endregion

    //region 接口定义

    public interface JumpRoomCallback {

        /**
         * Called on the UI thread from the sync task, and only if the pending normal-room mark
         * still matched the requested id.
         */
        void onRequestNormalRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, RoomEntity roomEntity);

        /**
         * Shared by all four grab paths: the direct join by room id and the quick, random and
         * team-fight starts.
         */
        void onRequestGrabRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, GoldenMelodyRoomEntity goldenMelodyRoomEntity);

        void onGrabRoomNoNeedRequest(JumpRoomRequest jumpRoomRequest, GoldenMelodyHomeStyleEntity goldenMelodyHomeStyleEntity);

        /**
         * Also receives the room config entity; jumpRoom uses it to decide the new-user room
         * count.
         */
        void onRequestVoiceChatRoomSucceed(JumpRoomRequest jumpRoomRequest, VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity voiceChatRoomConfigEntity);

        /**
         * The third argument is the source string returned by the claw-doll request.
         */
        void onRequestClawDollRoomSucceed(JumpRoomRequest jumpRoomRequest, ClawDollRoomInfo clawDollRoomInfo, String fromClawRoomFrom);

        /**
         * Fired once the speech-recognition microphone permission is granted; source comes from
         * the enter config.
         */
        void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest jumpRoomRequest, String source);

        /**
         * Fired with the entity returned by the flash carousel request.
         */
        void onRequestFlashCarouselRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashCarouselRoomEntity flashCarouselRoomEntity);

        /**
         * Fired with the entity returned by the flash duet request.
         */
        void onRequestFlashDuetRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashDuetRoomEntity flashDuetRoomEntity);

        /**
         * The one failure channel for all room types. roomId, inviteId and message may each be
         * null or empty depending on the path, and -1 marks failures decided locally rather than
         * by a request.
         */
        void onRequestJumpRoomInfoFailed(JumpRoomRequest jumpRoomRequest, String roomId, RoomConfig.RoomTypeEnum roomType, int errorCode, String message, String inviteId);

        /**
         * Means the flow moved to a resource download page instead of a room. From the voice-chat
         * path, the JumpRoomRequest argument is null.
         */
        void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest jumpRoomRequest);

        /**
         * Carries the source as fromFrom plus the invitees entity from the enter config, after the
         * SingerDuel resources are ready.
         */
        void onRequestSingerDuelHomePageSucceed(JumpRoomRequest jumpRoomRequest, String fromFrom, SingerDuelForInviteesEntity singerDuelForInviteesEntity);

        /**
         * Carries only the source as fromFrom, after the SharkBite resources are ready.
         */
        void onRequestSharkBiteHomePageSucceed(JumpRoomRequest jumpRoomRequest, String fromFrom);

    }

    //endregion
}
