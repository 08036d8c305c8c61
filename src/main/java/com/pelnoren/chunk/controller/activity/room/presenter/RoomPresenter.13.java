package com.pelnoren.chunk.controller.activity.room.presenter;

import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.AudioPermissionManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.party.R;

public class RoomPresenter extends RoomContract.IPresenter implements
        RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener,
        EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    @Override
    public void onReceivedUserIntoVoiceSeats(int index, VoiceSeatsUserEntity user, BaseUserEntity operator, int roomManagerType, StreamConfigEntity streamConfig) {
        if (user != null) {
            // 67108864: some user is on a voice seat
            if (!hasFlag(67108864)) {
                addFlag(67108864);
                // Runs once when the first user takes a seat, because the flag guards it; later
                // users joining a second seat skip this block.
                mModel.clearStreamModeChangedBySelfRequest();
                // Only a listener pulls the interact stream, and only while no mic-sequence singer
                // exists; the seated user pushes instead, and a singer's stream carries the audio.
                if (!BaseUserConfig.ins().isLogin(user.getUserId()) && mModel.provideMicSequenceCurrentFirst() == null) {
                    mModel.requestPullInteractStream(false, streamConfig);//拉互动流
                }
            }
            mView.onReceivedUserIntoVoiceSeats(index, user.getPortrait(), user);
            String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_user_appended, user.getNickname());
            mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats(int index, VoiceSeatsUserEntity user, BaseUserEntity operator, VoiceSeatsLeaveMessage.LeaveReasonEnum reason) {
        if (user != null) {
            // The flag is cleared only when both seats are empty; one user leaving while the other
            // stays keeps the interact pull running.
            if (mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null) {
                removeFlag(67108864);
                if (!BaseUserConfig.ins().isLogin(user.getUserId()) && mModel.provideMicSequenceCurrentFirst() == null) {
                    mModel.requestStopPullInteractStream();
                }
            }
            mView.onReceivedUserLeaveVoiceSeats(index, hasFlag(67108864));
            //移除提示
            if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove && operator != null) {
                String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_user_removed, user.getNickname(), operator.getNickname());
                mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
            }
        }
    }

    @Override
    public void onReceivedVoiceSeatsModeChanged(int voiceSeatsMode, BaseUserEntity operator) {
        if (operator != null) {
            String msg;
            if (voiceSeatsMode == 2) {
                msg = mView.onProvideViewInstance().getString(R.string.voice_seats_mode_changed_to_free, operator.getNickname());
            } else {
                msg = mView.onProvideViewInstance().getString(R.string.voice_seats_mode_changed_to_apply, operator.getNickname());
            }
            mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum status) {
        // In Duet play mode the seat status is always shown as Ungained, whatever the server sent,
        // so the seat entry stays inactive while a duet runs.
        if (mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
            status = RoomConfig.VoiceSeatStatusEnum.Ungained;
        }
        mView.onReceivedVoiceSeatsStatusChanged(status);
        if (status == RoomConfig.VoiceSeatStatusEnum.Active) {
            mView.onReceivedDismissVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void onReceivedSelfJoinVoiceSeat(int uiJoinType, VoiceSeatsUserEntity user, BaseUserEntity operator, StreamConfigEntity streamConfig) {
        // 16777216: the current user is on a voice seat
        if (!hasFlag(16777216)) {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            // Joining requires a connected headset. Without one the user is sent straight back off
            // the seat with reason takeOffHeadset, which later shows the headset dialog in
            // onReceivedSelfLeaveVoiceSeat.
            if (roomManager != null && roomManager.isHeadsetConnected()) {
                addFlag(16777216);
                mView.onReceivedSelfIntoOrLeaveVoiceSeat(true, hasFlag2(8));
                // uiJoinType 2 is an invitation and names the operator, empty when operator is
                // null; 1 is an approved request; other values show no hint.
                if (uiJoinType == 2) {
                    String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_self_is_invited, operator == null ? "" : operator.getNickname());
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
                } else if (uiJoinType == 1) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed);
                }
                AudioLogManager.instance().onJoinInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//连麦日志
                // A saved task id of -1 means none is saved and is sent as 0.
                int savedAudioTaskId = mModel.provideSavedAudioTaskId();
                mModel.requestPushInteractStream(
                        false,
                        user,
                        savedAudioTaskId == -1 ? 0 : savedAudioTaskId,
                        streamConfig
                );//上互动流
            } else {
                mModel.requestLeaveVoiceSeats(
                        mView.onProvideViewInstance(),
                        user,
                        VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset
                );//没有头戴下麦
            }
        }
    }

    @Override
    public void onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum reason, BaseUserEntity operator) {
        if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_seats_removed_by_admin, R.string.confirm, null);
        } else if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset) {//未连接头戴无法发言，已为您下麦
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_take_off_headset, R.string.confirm, null);
        }
        // These reasons are normal, user- or admin-driven exits and are logged as info; any other
        // reason is logged as an error.
        boolean isClickOn = reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userLeaveRoom ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userKicked ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userself ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userStartSinging ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userIntoOtherRoom ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset;
        if (isClickOn) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.STOP_INTERACT, reason.getCode());
        } else {
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.STOP_INTERACT, reason.getCode());
        }
        // Cleanup runs only if this user was marked as seated, so a duplicate leave event does not
        // stop streams twice.
        if (hasFlag(16777216)) {
            removeFlag(16777216);
            mView.onReceivedCloseVoiceSeatsSpeakingAnimInstructions();
            BaseUserEntity current = mModel.provideMicSequenceCurrentFirst();
            VoiceSeatsUserEntity voiceSeats1 = mModel.provideVoiceSeat1User();
            VoiceSeatsUserEntity voiceSeats2 = mModel.provideVoiceSeat2User();
            // Another user still holds a seat or the mic sequence has a current singer, so the
            // interact session must stay up; only this user's push stops. Otherwise nobody else is
            // interacting and the whole interact stream is torn down.
            if ((voiceSeats1 != null && !BaseUserConfig.ins().isLogin(voiceSeats1.getUserId())) ||
                    (voiceSeats2 != null && !BaseUserConfig.ins().isLogin(voiceSeats2.getUserId())) ||
                    current != null) {
                // If the current singer is this user, no pull is restarted here; the singer path
                // keeps its own stream.
                if (current == null || !BaseUserConfig.ins().isLogin(current.getUserId())) {
                    //还有人在连麦中，只需要下麦
                    AudioLogManager.instance().onQuitInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//停连麦日志
                    mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                }
            } else {
                // Stopping the interact push is followed by re-subscribing network delay probing
                // with the room's ping config, so latency monitoring resumes once this user is off
                // the seat.
                mModel.requestStopPushInteractStream();//停互动流
                PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                mModel.subscribeNetworkDelay(mView.onProvideViewInstance(),
                        pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                AudioLogManager.instance().onQuitInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//停连麦日志
            }
            mView.onReceivedSelfIntoOrLeaveVoiceSeat(false, hasFlag2(8));
        }
    }

    @Override
    public void onReceivedNewVoiceSeatsRequest() {
        RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
        if (roleEnum == RoomConfig.RoleEnum.MANAGER || roleEnum == RoomConfig.RoleEnum.OWNER) {
            mView.onReceivedShowVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void onReceivedSelfIsOnVoiceSeatsMismatched(boolean isOn, VoiceSeatsUserEntity user) {
        // Reconciles local state with the server's view. Locally seated but server says off: run
        // the normal leave path as a self leave. Locally off but server says on: mark seated
        // first, then ask for fresh interact addresses (mode 1).
        if (hasFlag(16777216)) {
            if (!isOn) {
                onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum.userself, null);
            }
        } else {
            if (isOn) {
                if (user != null) {
                    // The flag is set before the request so a join event arriving meanwhile is
                    // ignored by onReceivedSelfJoinVoiceSeat.
                    addFlag(16777216);
                    mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), user, 1);
                }
            }
        }
    }

    @Override
    public void onReceivedInteractAddressMismatched(VoiceSeatsUserEntity user) {
        // Mode 2 requests new addresses for an address mismatch, as opposed to mode 1 for a
        // seat-state mismatch.
        mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), user, 2);
    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestRejected(String nickname, BaseUserEntity user) {
        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_request_rejected);
    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestAllowed(VoiceSeatsTicketEntity ticket, BaseUserEntity user) {
        // Joining after an approved request goes through the headset and audio permission check;
        // on failure the server is told with the ticket id so the seat is not held.
        checkPermission(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                mModel.requestJoinVoiceSeats(mView.onProvideViewInstance(), 1, ticket.getTicketId());
            }

            @Override
            public void onFail() {
                FragmentActivity activity = mView.onProvideViewInstance();
                mModel.notifyServerJoinVoiceSeatsFailed(mView.onProvideViewInstance(), 1, 1, ticket.getTicketId());
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed_has_not_permission);
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    roomManager.modifyVoiceSeatsAllowedCallbackMessage(activity.getString(R.string.voice_seats_allowed_callback, BaseUserConfig.ins().getUserNickname()), user);
                }
            }
        });
    }

    @Override
    public void onReceivedOwnVoiceSeatsInviteJoin(VoiceSeatsTicketEntity ticket, BaseUserEntity user) {
        // Same flow as an approved request but with join type 2; the inviter's name is shown only
        // when the inviter is known.
        checkPermission(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                mModel.requestJoinVoiceSeats(mView.onProvideViewInstance(), 2, ticket.getTicketId());
            }

            @Override
            public void onFail() {
                FragmentActivity activity = mView.onProvideViewInstance();
                if (user != null) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, activity.getString(R.string.voice_seats_invited_failed, user.getNickname()));
                }
                mModel.notifyServerJoinVoiceSeatsFailed(activity, 1, 1, ticket.getTicketId());
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    roomManager.modifyVoiceSeatsInvitedCallbackMessage(activity.getString(R.string.voice_seats_invited_callback, BaseUserConfig.ins().getUserNickname()), user);
                }
            }
        });
    }

    /**
     * With a headset connected, only the audio permission check runs. Without one, API 31 and
     * above first offers the Bluetooth permission, since headset detection can depend on it, then
     * rechecks the headset; older versions go straight to the no-headphones hint.
     */
    private void checkPermission(final AudioPermissionManager.AsyncResultListener listener) {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && roomManager.isHeadsetConnected()) {
            roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), listener);
        } else {
            if (Build.VERSION.SDK_INT >= 31) {
                final FragmentActivity activity = mView.onProvideViewInstance();
                DialogHint.make(
                        DialogConfig.Type.Cancelable,
                        1,
                        activity,
                        R.string.room_none_open_bluetooth_hint,
                        R.string.room_bluetooth_open_new,
                        new HintAction() {
                            @Override
                            public void onAction() {
                                mView.onReceivedRequestPermission(
                                        PermissionsTypeV2.VOICE_SEATS_BLUETOOTH,
                                        new SimpleIonDialogClickListener() {
                                            @Override
                                            public void onPermissionResult(boolean hasPermission,
                                                                           PermissionsTypeV2 type, long requestFlag) {
                                                super.onPermissionResult(hasPermission, type, requestFlag);
                                                // A denied permission ends here with no callback to
                                                // the listener, so neither onSuccess nor onFail
                                                // runs.
                                                if (hasPermission) {
                                                    RoomManager roomManager = RoomManager.currentNullableInstance();
                                                    if (roomManager != null) {
                                                        // Headset state is refreshed after the grant because
                                                        // it may have been unknown before the permission was
                                                        // given.
                                                        roomManager.refreshHeadsetConnectedAfterPermission();
                                                        if (roomManager.isHeadsetConnected()) {
                                                            roomManager.getAudioPermissionManager()
                                                                    .check(mView.onProvideViewInstance(), listener);
                                                        } else {
                                                            withoutPlugInHeadphonesHint();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        },
                        R.string.room_not_open_bluetooth,
                        null)
                        .show();
            } else {
                withoutPlugInHeadphonesHint();
            }
        }
    }

    private void withoutPlugInHeadphonesHint() {
        FragmentActivity activity = mView.onProvideViewInstance();
        Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_voice_seat_none_microphone_hint);
        // The hint is shown only when the HTML string produced text; the extra line is added only
        // when the stream manager reports hardware support.
        if (spanned != null && spanned.length() > 0) {
            boolean supportHw = StreamManager.ins().supportHw();
            if (supportHw) {
                mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.i_known, null, R.string.room_none_microphone_hint_extra);
            } else {
                mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.i_known, null);
            }
        }
    }

    @Override
    public void onReceivedInteractChanged(int index, boolean added) {
        mView.onReceivedVoiceSeatsSpeakingChanged(index, added);
    }

    @Override
    public void onReceivedVoiceSeatsAllowedCallback(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
        }
    }

    @Override
    public void onReceivedVoiceSeatsInvitedCallback(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
        }
    }

    @Override
    public void onReceivedVoiceSeatsSyncUser(int index, VoiceSeatsUserEntity user) {
        // Sync recomputes the occupied-seat flag from both seats instead of toggling it, so it
        // stays right whatever order events arrive in.
        if (mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null) {
            removeFlag(67108864);
        } else {
            addFlag(67108864);
        }
        // A null user means the seat at index is now empty.
        if (user == null) {
            mView.onReceivedUserLeaveVoiceSeats(index, hasFlag(67108864));
        } else {
            mView.onReceivedUserIntoVoiceSeats(index, user.getPortrait(), user);
        }
    }

    @Override
    public void onMicNetworkInstabilityCheckTimeout() {
        mView.onReceivedToastNotify(R.string.room_network_instability_hint);
    }

    @Override
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long available) {
        mView.onReceivedRoomActivityColdTimeCountDownUpdated(available);
    }

    @Override
    public void onReceivedRoomActivityClosed() {
        mView.onReceivedRoomActivityClosed();
    }
}
