package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.billingclient.api.ProxyBillingActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.view.holder.PromoRedPacketImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebPayWebActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.BuildConfig;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter<RoomContract.IModel, RoomContract.IView> implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {
    private final SparseIntArray mRelationShipRecorder;

    private List<SketchyPresentRankUserEntity> mSavedGiftRanking;
    private long mPreUpdateGiftRankingTimeForRequest;

    private int mCurrentIndex;

    @Override
    public void onSwitchRoomSucceed() {
        // Flag 128 marks a pending first-mic-queue handling for this switch; it is cleared below
        // only when a first mic-queue user exists, so one switch triggers the singer preparation
        // at most once.
        addFlag(128);

        int netWorkState = NetworkUtils.getNetWorkState();
        // State values 0 and 5 are excluded from the network-change hint; every other state shows
        // it once per successful switch.
        if (netWorkState != 5 && netWorkState != 0)
            showDeepGreenImmersiveHint(mView.onProvideViewInstance().getString(R.string.network_change_remind));

        mModel.joinGroup();

        PromoRedPacketImmersiveHintHolder.hide();
        mView.onReceivedClearBarragesInstructions();
        mView.onReceivedDismissRoomCollectionHint();
        mView.onReceivedRoomCodeChanged(mModel.provideRoomCurrentCode());
        mView.onReceivedOnlineCountsChanged(mModel.provideRoomCurrentMembersCount());
        mView.onReceivedRoomNameChanged(mModel.provideRoomCurrentName());
        mView.onReceivedFamilyNameplateChanged(mModel.provideRoomCurrentFamily());
        mView.onReceivedRoomCollectStatusChanged(mModel.provideCollectRoomStatus());
        mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(), mModel.provideRoomCurrentBackgroundRes());
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        BaseUserEntity roomOwner = mModel.provideRoomCurrentOwner();
        String ownerAvatarUrl = roomOwner != null ? roomOwner.getPortrait() : "";
        mView.onReceivedOwnerAvatarChanged(ownerAvatarUrl);
        List<SketchyPresentRankUserEntity> giftRanking = mModel.provideRoomCurrentRanking();
        mView.onReceivedGiftRankingChanged(giftRanking);
        // Kept so later ranking updates can be compared with or restored from the ranking shown
        // for this room.
        mSavedGiftRanking = giftRanking;

        // Page index 1 is re-entered through switchPage so that page's content reloads for the new
        // room; any other index sends the view back to the main page.
        if (mCurrentIndex == 1) {
            switchPage(1);
        } else {
            mView.onReceivedGoMainPageInstructions();
        }

        checkNeedShowFloatingWindow();

        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
        // 两个麦位上都没有用户
        boolean justForStreamHasConfigButWithOutSeatUser = mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null;

        // Flag 67108864 is raised only when at least one of the two voice seats has a user; a room
        // with a stream config but empty seats leaves it unset.
        if (!justForStreamHasConfigButWithOutSeatUser)
            addFlag(67108864);
        // Three outcomes: another user is first in the queue, so show their preparation; the seats
        // are occupied, so pull the interaction stream unless flag 16777216 is set; both seats are
        // empty, so only start network-delay probing with the room's ping config.
        if (firstMicQueueUser != null && hasFlag(128)) {
            removeFlag(128);
            // When the current user is first in the queue, no preparation notice is shown; the
            // stream is pulled only if a seat is occupied and flag 16777216 is absent.
            if (firstMicQueueUser.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                onReceivedNextSingerPreparingFancied(firstMicQueueUser, mModel.provideInitialSingerPendant());
            } else if (!justForStreamHasConfigButWithOutSeatUser && !hasFlag(16777216)) {
                mModel.requestPullInteractStreamByInitRoom(false);
            }
        } else if (!justForStreamHasConfigButWithOutSeatUser) {
            if (!hasFlag(16777216)) {
                mModel.requestPullInteractStreamByInitRoom(false);
            }
        } else {
            PingConfigEntity room_ping_config = mModel.provideRoomPingConfig();
            mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), room_ping_config.getInterval(), room_ping_config.getPing(), room_ping_config.getClosePing(), room_ping_config.getMaxStable(), room_ping_config.getVerifyUrl());
        }
    }

    @Override
    public void onConnectIMGroupSucceed(String groupJsonData) {
        // At most one deferred action runs after the group join, checked in this order: song
        // selection (flag 4), sharing (flag 1), then the room collection page (flag2 512).
        if (hasFlag(4))
            selectSongs(false);
        else if (hasFlag(1))
            shareRoom();
        else if (hasFlag2(512))
            openRoomCollectionActivity();

        // Group messages are processed before the limiter is removed and the room syncs start.
        processIMGroupConnectedMessages(groupJsonData);

        mModel.limiterRemoval();

        checkHasInitAutoSendGiftInterval();

        //检测房间红包活动
        mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());

        //请求房间活动闪图
        mModel.requestSyncRoomActivitiesDelay(mView.onProvideViewInstance());

        //非房主、非管理员且未收藏房间时，查询收藏提示已显示的次数
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        // The collect-hint count is queried only for plain members who have not collected the
        // room; owners and managers never see the hint.
        if(role != RoomConfig.RoleEnum.OWNER && role != RoomConfig.RoleEnum.MANAGER && !mModel.provideCollectRoomStatus()) {
            mModel.requestQueryRoomCollectHintShownCount(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(), mModel.provideRoomCurrentId());
        }
    }

    @Override
    public void onConnectIMGroupFailed() {
        notifyConnectionIntercept();
    }

    @Override
    public void onConnectIMGroupIntercepted() {
        notifyConnectionIntercept();
    }

    @Override
    public void onHeadsetStateChanged(boolean isHeadsetPlugged, boolean isConnectWithBluetooth, boolean supportWiredHeadset, boolean supportBluetoothHeadset) {
        // Both branches show the same wired-headset hint. They differ only when the headset is
        // removed: with the check active, the user leaves the mic, duet or seat; with it ignored,
        // an active original-sing track is switched off first, and the seat is left only when no
        // original track is playing.
        if (!BuildConfig.hasIgnoreCheckHeadset) {
            if (isHeadsetPlugged || isConnectWithBluetooth) {
                // The optimized-headset hint is for a wired-only connection, only on devices that
                // support the hardware path, are not on the block list and have not yet opened it,
                // and only when the current user is first in the mic queue.
                if (isHeadsetPlugged && !isConnectWithBluetooth) {
                    if (!StreamManager.ins().isBlockListDevice() && StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
                        if (firstMicQueueUser != null && BaseUserConfig.ins().isLogin(firstMicQueueUser.getUserId())) {
                            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_optimized_headset, R.string.public_i_known, null);
                        }
                    }
                }
            } else {
                if (isSelfSinging() || isSelfDuetDeputySinging()) {
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_TAKE_OFF_HEADSET);
                } else {
                    VoiceSeatsUserEntity ownVoiceSeatsUser = mModel.provideOwnVoiceSeat();
                    if (ownVoiceSeatsUser != null) {
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), ownVoiceSeatsUser, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
                    }
                }
            }
        } else {
            if (isHeadsetPlugged || isConnectWithBluetooth) {
                if (isHeadsetPlugged && !isConnectWithBluetooth) {
                    if (!StreamManager.ins().isBlockListDevice() && StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
                        if (firstMicQueueUser != null && BaseUserConfig.ins().isLogin(firstMicQueueUser.getUserId())) {
                            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_optimized_headset, R.string.public_i_known, null);
                        }
                    }
                }
            } else {
                TuneParametersModule tpModule = mModel.provideTuneParametersModule();
                // A non-zero original status means the original-sing track is playing; it is reset
                // to 0 and the user keeps the seat.
                if (tpModule != null && tpModule.originalSing().getOriginalStatus() != 0) {
                    mView.onReceivedToastNotify(R.string.original_stopped_by_headset);
                    tpModule.originalSing().setOriginalSingMode(0);
                } else {
                    VoiceSeatsUserEntity ownVoiceSeatsUser = mModel.provideOwnVoiceSeat();
                    if (ownVoiceSeatsUser != null) {
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), ownVoiceSeatsUser, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
                    }
                }
            }
        }

    }

    @Override
    public void onReceivedStartSingError(int initActionType, String errMsg) {
        mView.onReceivedToastNotify(errMsg);
    }

    @Override
    public void onReceivedStartDuetSingError(MicSequenceData.MoveReasonEnum moveReason, String taskId, String duetId) {
        MicQueueUserEntity currMicQueueUser = mModel.provideMicSequenceCurrentFirst();
        // The error is handled only if it matches both the current queue task and the current duet
        // id; stale errors from earlier tasks or duets are dropped.
        if (currMicQueueUser == null) return;
        if (!TextUtils.equals(currMicQueueUser.getTaskId(), taskId)) return;
        CurrentDuetDeputyUserEntity currDuetDeputyUser = currMicQueueUser.getCurrentDuetDeputyUser();
        if (currDuetDeputyUser == null) return;
        if (!TextUtils.equals(currDuetDeputyUser.getDuetId(), duetId)) return;
        // The final argument differs by role: false when the lead singer removes the deputy, true
        // when the deputy removes itself.
        if (BaseUserConfig.ins().isLogin(currMicQueueUser.getUserId())) {
            mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), currMicQueueUser, currDuetDeputyUser, moveReason, false);
        } else if (BaseUserConfig.ins().isLogin(currDuetDeputyUser.getUserId())) {
            mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), currMicQueueUser, currDuetDeputyUser, moveReason, true);
        }
    }

    @Override
    public void onHandleResidualMicSequence(String taskId) {
        mModel.requestRemoveResidualMicSequence(mView.onProvideViewInstance(), taskId);
    }

    @Override
    public void onReceivedKickFromRoom(final RoomKickedMessage.KickedReasonEnum reasonEnum, BaseUserEntity kd, BaseUserEntity operator, long currentTimeMillis) {
        // Only kicks that name the logged-in user are handled; a null reason or null target is
        // ignored.
        if (reasonEnum == null || kd == null || !BaseUserConfig.ins().isLogin(kd.getUserId())) return;
        if (reasonEnum == RoomKickedMessage.KickedReasonEnum.SYS_SEAT_MOVED) {
            // 262208 sets several flag bits at once. Flag 131072 ensures the burst balance is
            // saved only once, even if more kick messages arrive after release.
            addFlag(262208);
            mView.onReceivedDismissAllDialogsInstruction();
            if (!hasFlag(131072)) {
                BaseUserConfig.ins().saveKdNumOnBurst();
                addFlag(131072);
            }
            release();
            Bundle bundle = new Bundle();
            bundle.putString("room_clear_top", "1");
            mView.onReceivedOpenActivityInstructions(mView.onProvideViewInstance().getClass(), bundle, false);
        } else if (reasonEnum == RoomKickedMessage.KickedReasonEnum.RELOGIN && hasFlag2(64)) {
            addFlag2(128);
        } else {
            addFlag(262208);
            mView.onReceivedDismissAllDialogsInstruction();
            if (!hasFlag(131072)) {
                BaseUserConfig.ins().saveKdNumOnBurst();
                addFlag(131072);
            }
            release();

            // 跳过支付和文字输入页面，取栈顶的其他页面来显示提示
            Activity topActivity = ActivityStack.getTop(new ActivityStack.ConditionWithoutFinish() {
                @Override
                public boolean onCompare(Activity act) {
                    boolean r = super.onCompare(act);
                    return r && !(act instanceof ShopPayActivity || act instanceof WebPayWebActivity
                            || act instanceof ProxyBillingActivity || act instanceof TextInputActivity);
                }
            });
            if (topActivity == null)
                topActivity = mView.onProvideViewInstance();
            int kickedReasonHintId = reasonEnum.getHintResId();
            // -1 means the reason has no hint text, so the user is released without a dialog and
            // no room reopen is triggered.
            if (kickedReasonHintId != -1) {
                DialogHint.make(DialogConfig.Type.UnCancelable,
                        topActivity,
                        kickedReasonHintId,
                        R.string.confirm,
                        new HintAction() {
                            @Override
                            public void onAction() {
                                Bundle bundle = new Bundle();
                                bundle.putString("room_clear_top", "1");
                                mView.onReceivedOpenActivityInstructions(mView.getClass(), bundle, false);
                            }
                        })
                        .priority(400)
                        .show();
            }
        }
    }

    @Override
    public void onReceivedNoneLyric() {
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.no_lyrics, R.string.confirm, null);
    }

    @Override
    public void onRequestMultiSendGiftSucceed(long kdNumAccount, long currPrice, MicQueueUserEntity sinngerUser, ArrayList<SketchyPresentMultiMessageEntity> messages, long gifId) {
        BaseUserConfig.ins().insKdNumOnBurst(kdNumAccount);
        int singerId = sinngerUser.getUserId();
        // -1 means no follow relation to this singer has been recorded yet, so it is requested
        // once; later gifts to the same singer skip the request.
        if (mRelationShipRecorder.get(singerId, -1) == -1)
            mModel.requestUserAttentions(mView.onProvideViewInstance(), singerId);
        mView.onReceivedGiftsPanelKDNumUpdated();
        requestGiftRanking();
    }

    @Override
    public void onRequestMultiSendGiftFailed(int code, String msg) {
        // Every code above 100001 stops any automatic gift sending; a null task id is passed when
        // no one is on the mic.
        if (code > 100001) {
            MicQueueUserEntity micQueueUser = mModel.provideMicSequenceCurrentFirst();
            if (micQueueUser == null)
                mModel.requestStopAndResetAnyGiftAutoSend(null);
            else
                mModel.requestStopAndResetAnyGiftAutoSend(micQueueUser.getTaskId());
        }
        // 130002 opens the recharge dialog and re-syncs the balance; 150001 and 150007 reload the
        // gift list after confirmation; any other code is shown as a toast.
        if (code == 130002) {
            dismissGiftPanelAndShowRechargeDialog();
            mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
        } else if (code == 150001 || code == 150007) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_gift_invalid, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestGifts(mView.onProvideViewInstance(), false);
                }
            });
        } else {
            mView.onReceivedToastNotify(msg);
        }
    }

    @Override
    public void onRequestReviseSingModeSucceed(RoomConfig.SingModeEnum singMode) {
        mView.onReceivedSingModeChanged(mModel.provideRoomCurrentPlayMode(), singMode);
    }

    @Override
    public void onRequestReviseRoomPublicSucceed(boolean reviseToPublic) {
        mView.onReceivedRoomPublicChanged(reviseToPublic, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomPublicFailed(int code, String msg, boolean reviseToPublic) {
        // The view always shows the status the model holds, so a failed change falls back to the
        // remote public state.
        boolean remotePublicStatus = mModel.provideRoomCurrentPublicStatus();
        if (remotePublicStatus == reviseToPublic)
            mView.onReceivedRoomPublicChanged(reviseToPublic, mModel.provideUserCurrentIdentity());
        else
            mView.onReceivedRoomPublicChanged(remotePublicStatus, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseBanMicModeSucceed(RoomConfig.BanMicModeEnum mode) {
        mView.onReceivedRoomBanMicQueueChanged(mode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomNameSucceed(String changedRoomTitle) {
        mView.onReceivedRoomNameChanged(changedRoomTitle);
    }

    @Override
    public void onRequestReviseRoomNameFailed(int code, String msg) {
        // Only code 130011 shows a dialog; other rename failures are silent.
        if (code == 130011)
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
    }

    @Override
    public void onRequestReviseRoomPasswordSucceed(String newPwd, boolean enabled) {
        // When the password is disabled, the model's current password is shown instead of the new
        // value.
        mView.onReceivedRoomPasswordChanged(enabled ? newPwd : mModel.provideRoomCurrentPassword(), enabled, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomRestrictModeSucceed(RoomConfig.RoomRestrictMode mode) {
        mView.onReceivedRoomRestrictModeChanged(mode);
    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeSucceed(RoomConfig.RoomTreasureBoxReceiveMode mode) {
        mView.onRoomTreasureBoxReceiveModeChanged(HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomCutSingModeSucceed(String modeString) {
        mView.onReceivedRoomCutSingModeChanged(RoomConfig.RoomCutSongMode.look(modeString));
    }

    @Override
    public void onRequestReviseRoomSongCountModeSucceed(int count) {
        mView.onReceivedRoomSongCountModeChanged(RoomConfig.RoomSingCountMode.look(count));
    }

    @Override
    public void onRequestReviseRoomPlayModeSucceed(RoomConfig.RoomPlayMode mode) {
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
    }

    @Override
    public void onRequestReviseRoomPlayModeFailed(RoomConfig.RoomPlayMode mode, int code, String msg) {
        if (code == 142019) {
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestGiftsSucceed(List<ImagePresentEntity> gifts) {
        mView.onReceivedGiftPanelGiftsUpdated(gifts);
    }

    @Override
    public void onRequestGiftWeekRankingFailed(int code, String msg, long preTime, long req) {
        // The timestamp is rolled back only if it still belongs to this request; a newer request
        // that has already replaced it is left untouched.
        if (mPreUpdateGiftRankingTimeForRequest == req) {
            mPreUpdateGiftRankingTimeForRequest = preTime;
        }
    }

    @Override
    public void onRequestJoinVoiceSeatsFailed(int reason, String message, int code, String str) {
        mModel.notifyServerJoinVoiceSeatsFailed(mView.onProvideViewInstance(), 1, -1, message);
    }

    @Override
    public void onRequestNewInteractAddressSucceed(int state, VoiceSeatsUserEntity kdOnSeat, String interactStreamAddress, VoiceSeatInformationEntity seatInfo) {
        // Flag 16777216 must be set for address results to matter; without it both the success and
        // failure results are ignored.
        if (!hasFlag(16777216)) return;
        RoomManager currentRoomManager = RoomManager.currentNullableInstance();
        if (currentRoomManager != null)
            currentRoomManager.getVoiceSeatsManager().syncStreamConfig(seatInfo.getCurrentTime(), seatInfo.getStreamConfig());
        if (state == 1) {
            // State 1 means the seat assignment does not match the local state and is handled as a
            // mismatched join. Otherwise the stream is pushed with the saved audio task id, using
            // 0 when none is saved (-1).
            onReceivedSelfJoinVoiceSeatByMismatched(3, kdOnSeat, null, seatInfo.getStreamConfig());
        } else {
            int oldAudioSeatTaskId = mModel.provideSavedAudioTaskId();
            mModel.requestPushInteractStream(true, kdOnSeat, oldAudioSeatTaskId == -1 ? 0 : oldAudioSeatTaskId, seatInfo.getStreamConfig());
        }
    }

    @Override
    public void onRequestNewInteractAddressFailed(int reason, VoiceSeatsUserEntity kdOnSeat, String message, int state, String errMsg) {
        if (!hasFlag(16777216)) return;
        // Reason 3 does not cause the user to leave the seat.
        if (reason == 3) return;
        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), kdOnSeat, VoiceSeatsLeaveMessage.LeaveReasonEnum.unknownException);
    }

    @Override
    public boolean onRequestAppendMicSequenceFailed(int code, String msg) {
        // 110005 and 110006 show the server message; 140030 and 140031 show the on-demand-limit
        // text. It always returns true, so the failure counts as handled here.
        if (code == 110006 || code == 110005) {
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
        } else if (code == 140030 || code == 140031) {
            mView.onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable, 200, R.string.limit_setting_not_on_demand, R.string.confirm, null);
        } else {
            mView.onReceivedToastNotify(msg);
        }
        return true;
    }

    @Override
    public void onRequestRemoveCurrentMicSequenceSucceed(MicQueueUserEntity currMicQueueUser, MicSequenceData.MoveReasonEnum moveReasonEnum) {
        processAfterRemoveCurrMicSequence(currMicQueueUser, moveReasonEnum);
    }

}
