package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener,
        EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    private Runnable mRoomCollectHintRunnable;
    private ImageVerifyDialog mImageVerifyDialog;
    @Override
    public void onTurnAnchorAvatar2NormalStatusTaskMatched(MicQueueUserEntity entity) {
        mView.onReceivedTurnAnchorAvatar2NormalStatus();
    }

    @Override
    public void onTurnDeputyAvatar2NormalStatusTaskMatched(CurrentDuetDeputyUserEntity entity) {
        mView.onReceivedTurnDeputyAvatar2NormalStatus();
    }

    @Override
    public void onRequestCollectSongSucceed(int beatId) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // The status changes only if the collected beat belongs to the current first singer. The
        // chat message is still built either way.
        if (null != microphoneQueuePersonInformation && null != microphoneQueuePersonInformation.getAccompany() && microphoneQueuePersonInformation.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(microphoneQueuePersonInformation.getUserId())) == beatId) {
            mView.onReceivedAccompanyCollectStatusChanged(2);
        }
        Resources resources = mView.onProvideViewInstance().getResources();
        String textContent = resources.getString(R.string.golden_melody_first_collect_hint_1);
        SpannableStringBuilder builder = new SpannableStringBuilder(textContent);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.yc_main));
        // Only the middle string is coloured. The span is exclusive at both ends, so the text
        // appended afterwards stays uncoloured.
        int beginPosition = builder.length();
        builder.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
        builder.setSpan(colorSpan, beginPosition, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
        mModel.requestBuildLocalAllPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onRequestCollectSongFailed(final int beatId, int resultCode, String msg) {
        int resourceId = R.string.golden_melody_collect_failed;
        if (beatId == -1) {
            mView.onReceivedToastNotify(resourceId);
            return;
        }
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // The failure is ignored unless it concerns the beat of the singer now first in the
        // sequence. This drops replies for a song that has already changed.
        if (null != microphoneQueuePersonInformation && null != microphoneQueuePersonInformation.getAccompany() && microphoneQueuePersonInformation.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(microphoneQueuePersonInformation.getUserId())) == beatId) {
            // Code 350005 opens a VIP upsell dialog whose text includes the collect limit,
            // coloured. Code 350002 switches to the "full" toast.
            if (resultCode == 350005) {
                final FragmentActivity activity = mView.onProvideViewInstance();
                String contentText = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                String maxText = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                int begin = builder.length();
                builder.append(maxText);
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                // The positive action opens the VIP shop with Origin 20 and no transition
                // animation. The negative action does nothing.
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, builder, R.string.accompany_collect_open_vip, new HintAction() {
                    @Override
                    public void onAction() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 20);
                        Intent intent = new Intent(activity, VipShopActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }, R.string.accompany_collect_not_open_vip, null).show();
            } else {
                if (resultCode == 350002) {
                    resourceId = R.string.golden_melody_collect_failed_by_fulled;
                }
                mView.onReceivedToastNotify(resourceId);
            }
        }
    }

    @Override
    public void onRequestAnchorInformationSucceed(String taskId, String duetId, boolean hasAnchor, AnchorOrDuetDeputyDressInfo anchorInfo, boolean hasDuet, AnchorOrDuetDeputyDressInfo duetInfo) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // Replies whose taskId no longer matches the current first singer are ignored. The deputy
        // additionally has to match duetId.
        if (null != microphoneQueuePersonInformation && TextUtils.equals(microphoneQueuePersonInformation.getTaskId(), taskId)) {
            processAnchorAnim(microphoneQueuePersonInformation, anchorInfo, false);
            if (microphoneQueuePersonInformation.isDuet()) {
                CurrentDuetDeputyUserEntity currentDuetDeputyUser = microphoneQueuePersonInformation.getCurrentDuetDeputyUser();
                if (null != currentDuetDeputyUser && TextUtils.equals(currentDuetDeputyUser.getDuetId(), duetId)) {
                    processDuetDeputyAnim(microphoneQueuePersonInformation, currentDuetDeputyUser, duetInfo, false);
                }
            }
        }
    }


    @Override
    public void onReceivedAudioFocusChanged(boolean isMeet) {
        if (isMeet) {
            removeFlag(1024);
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int newMode) {
        // A call or VoIP mode during focus loss sets flag 1024. If the user is singing or is the
        // duet deputy, they are taken off the mic with the phone calling reason. Any other mode
        // clears the flag.
        if (newMode == AudioManager.MODE_IN_COMMUNICATION || newMode == AudioManager.MODE_IN_CALL) {
            // 收麦
            addFlag(1024);
            mModel.provideMicSequenceCurrentFirst();
            // The lead singer's count-down and voice control dialogs are closed before removal.
            // The deputy has no such dialogs to close.
            if (isSelfSinging()) {
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            } else if (isSelfDuetDeputySinging()) {
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            }
        } else {
            removeFlag(1024);
        }
    }

    @Override
    public void onReceivedMicAccompanyLyric(String taskId, NewLyricInfo partLyric) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // Lyrics are saved only for the current task. They are sent to the view only when flag
        // 4194304 is set.
        if (null != microphoneQueuePersonInformation && TextUtils.equals(microphoneQueuePersonInformation.getTaskId(), taskId)) {
            addFlag(256);
            mModel.saveCurrentLyric(partLyric);
            if (hasFlag(4194304)) {
                NewLyricInfo lyricInfo = partLyric;
                // In half song duet mode the lyric is cut to the rows before the locked section's
                // row index. The end is index minus 1, so it is inclusive.
                if (null != partLyric && microphoneQueuePersonInformation.isDuetHalfSongMode()) {
                    lyricInfo = partLyric.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(partLyric) - 1);
                }
                RoomConfig.SingModeEnum singMode = null;
                // A duet always uses NORMAL mode, whatever the room's sing mode is.
                if (microphoneQueuePersonInformation.isDuet()) {
                    singMode = RoomConfig.SingModeEnum.NORMAL;
                } else {
                    singMode = mModel.provideRoomCurrentSingMode();
                }
                mView.onReceivedDelayedLyric(microphoneQueuePersonInformation, lyricInfo, singMode == RoomConfig.SingModeEnum.REFRAIN, singMode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
            }
        }
    }

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage msg) {
        if (null == msg) {
            return;
        }
        // The sticker switch is pushed to the model only when the state changes. The server
        // message and the room configs update the same flag, so it is not pushed twice.
        boolean isEnable = msg.getChartletSwitch() == 1;
        if (hasFlag2(32) != isEnable) {
            if (isEnable) {
                addFlag2(32);
            } else {
                removeFlag2(32);
            }
            mModel.setStickerServerSwitch(isEnable, 2, 2000L);
        }
    }

    @Override
    public void onUpdateRoomConfigsSucceed() {
        boolean isEnable = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
        if (hasFlag2(32) != isEnable) {
            if (isEnable) {
                addFlag2(32);
            } else {
                removeFlag2(32);
            }
            mModel.setStickerServerSwitch(isEnable, 2, 2000L);
        }
    }

    /**
     * The retry happens only while flag 16384 is clear and the same room is current. Both
     * conditions are checked again after the one second delay, so leaving the room or setting the
     * flag stops the retry loop.
     */
    @Override
    public void onRequestSyncRoomRedPacketsFailed(String roomId, int errorCode, String errorMessage) {
        if (!hasFlag(16384) && TextUtils.equals(mModel.provideRoomCurrentId(), roomId)) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int status, Object[] args) {
                    if (!hasFlag(16384) && TextUtils.equals(mModel.provideRoomCurrentId(), roomId)) {
                        mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());
                    }
                }
            }).postToUI(1000L);
        }
    }

    /**
     * The fans packet's sender is cached locally as followed, but never when the sender is the
     * logged-in user.
     */
    @Override
    public void onRequestOpenRedPacketSucceed(RedPacketEntity redPacket, RedPacketResultResponseEntity result, ReceiveRedPacketDialogResultReceiver receiver) {
        if (redPacket.isFansRedPacket()) {
            BaseUserEntity baseUserEntity = redPacket.getToUser();
            if (null != baseUserEntity && baseUserEntity.assertSelfNonNull() && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
                IMManagerParty.instance().getExtChat().callAsyncPrivateFriendLocal(mView.onProvideViewInstance(), baseUserEntity, RelationShipEnum.Followed.value);
            }
        }
        // The receiver is refreshed and finished before the packet is skipped and the balance
        // credited.
        receiver.refreshReceiveSucceed(result.receiveKdNum, redPacket.isPromoRedPacket());
        receiver.receiveRequestFinished();
        mModel.skipRedPacket(redPacket);
        BaseUserConfig.ins().insKdNumOnBurst(result.receiveKdNum);
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onRequestOpenRedPacketFailed(RedPacketEntity redPacketEntity, ReceiveRedPacketDialogResultReceiver receiver, int errorCode, String errorMessage) {
        // Code 110055 on a fans packet also records the sender as followed, the same as on
        // success.
        if (redPacketEntity.isFansRedPacket() && errorCode == 110055) {
            BaseUserEntity baseUserEntity = redPacketEntity.getToUser();
            if (null != baseUserEntity && baseUserEntity.assertSelfNonNull() && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
                IMManagerParty.instance().getExtChat().callAsyncPrivateFriendLocal(mView.onProvideViewInstance(), baseUserEntity, RelationShipEnum.Followed.value);
            }
        }
        // Codes 110055, 110053 and 110052 are final outcomes, so the packet is skipped. Other
        // codes only finish the request and leave the packet in place.
        if (errorCode == 110055) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_no_remind, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110053) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_has_received, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110052) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_has_timeout, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110056) {
            mView.onReceivedToastNotify(errorMessage);
            receiver.receiveRequestFinished();
        } else {
            mView.onReceivedToastNotify(errorMessage);
            receiver.receiveRequestFinished();
        }
    }

    /**
     * With verification required, the open dialog appears only after the image check succeeds. The
     * dialog is kept in a field so the collect hint can see whether it is showing.
     */
    @Override
    public void onRequestRedPacketVerifySucceed(boolean isNeedVerify, final RedPacketEntity redPacket) {
        Runnable openRedPacketRunnable = new Runnable() {
            @Override
            public void run() {
                mView.onReceivedOpenReceiveRedPacketDialogInstructions(redPacket, false, new InteriorRedPacketDialogListener());
            }
        };
        if (isNeedVerify) {
            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "promotionRedPack", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                @Override
                public void onVerifySucceed() {
                    openRedPacketRunnable.run();
                }
            });
            DialogHint.make(mImageVerifyDialog).show();
        } else {
            openRedPacketRunnable.run();
        }
    }

    @Override
    public void onRequestCollectRoomSuccess(int hitNum) {
        mView.onReceivedToastNotify(R.string.collect_room_success_msg);
        mModel.saveRoomCollectStatus(true);
        mView.onReceivedRoomCollectStatusChanged(true);
        // The local chat message appears only when hitNum is 1.
        if (hitNum == 1) {
            mModel.requestBuildLocalAllPageSystemChatMessage(mView.onProvideViewInstance().getResources().getString(R.string.collect_room_success_message),
                    TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onRequestCollectRoomFail(int errorCode, String errorMessage) {
        // Code 110046 means the collect limit was reached. Every other code gets the generic
        // failure toast.
        if (errorCode == 110046) {
            mView.onReceivedToastNotify(R.string.collect_room_fail_limit_msg);
        } else {
            mView.onReceivedToastNotify(R.string.collect_room_fail_msg);
        }
    }

    @Override
    public void onRequestUnCollectRoomSuccess(int hitNum) {
        mModel.saveRoomCollectStatus(false);
        mView.onReceivedRoomCollectStatusChanged(false);
    }

    /*******************************房间活动***************************/
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;

    @Override
    public void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity reward, RoomActivityEntity roomActivity) {
        long rewardKdNum = reward.getRewardKdNum();
        mView.onReceivedClaimRoomActivitySucceed(reward);
        // A reward of zero leaves the balance and the gifts panel untouched.
        if (rewardKdNum != 0) {
            BaseUserConfig.ins().insKdNumOnBurst(rewardKdNum);
            mView.onReceivedGiftsPanelKDNumUpdated();
        }
        // The free gift hint appears at most once. The flag is set before showing, so a second
        // reward with items will not show it again.
        if (reward.hasItems() && !HelperUtils.getHelperAppInstance().hasDoneFreeGiftHint()) {
            HelperUtils.getHelperAppInstance().setHasDoneFreeGiftHint();
            mView.onReceivedShowFreeGiftHintInstructions();
            // The runnable clears the field only if it is still the current one, so an older
            // runnable that fires late cannot null out a newer one. The dismiss call itself always
            // runs.
            mDelayDismissFreeGiftHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDelayDismissFreeGiftHintRunnable == this) {
                        mDelayDismissFreeGiftHintRunnable = null;
                    }
                    mView.onReceivedDismissFreeGiftHintInstructions();
                }
            };
            mModel.requestRunDelayedTask(mDelayDismissFreeGiftHintRunnable, 6000L);
        }
        // The activity is skipped on every success, whether or not the reward had items.
        mModel.skipRoomActivity(roomActivity);
    }

    @Override
    public void onRequestClaimRoomActivityFailed(final RoomActivityEntity roomActivity, int errorCode, String errorMessage) {
        // For this code the activity is skipped only after the user acknowledges the dialog. Any
        // other failure keeps the activity and just shows a toast.
        if (errorCode == 140053) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorMessage, R.string.mood_publish_known, new HintAction() {
                @Override
                public void onAction() {
                    mModel.skipRoomActivity(roomActivity);
                }
            });
        } else {
            mView.onReceivedToastNotify(errorMessage);
        }
    }

    @Override
    public void onRequestFollowUserStatusChanged(final BaseUserEntity baseUserEntity, boolean isFollow) {
        mView.onRequestFollowUserStatusChanged(baseUserEntity, isFollow);
    }

    @Override
    public void onRequestRoomFloatWindowSucceed() {
        checkNeedShowFloatingWindow();
    }

    @Override
    public void onReceivedRoomLabelChanged(RoomLabelListEntity roomLabelListEntity) {
        mView.onReceivedRoomLabelChanged(roomLabelListEntity);
    }

    @Override
    public void onReceivedPromoRedPacketChanged(RedPacketEntity redPacketEntity, long serverStartOrStopTime) {
        mView.onReceivedPromoRedPacketChanged(redPacketEntity, serverStartOrStopTime);
    }

    @Override
    public void onReceivedPromoRedColdTImeUUpdate(long coldTime, int coldTimeSeek) {
        mView.onReceivedPromoRedColdTImeUUpdate(coldTime, coldTimeSeek);
    }

    @Override
    public void onMyPromoRedPacketChanged(boolean isPromoRedPacketEntity, long svrStartOrStopTime) {
        mView.onMyPromoRedPacketChanged(isPromoRedPacketEntity, svrStartOrStopTime);
    }

    /**
     * Queries can return out of order or repeat, so any hint already scheduled is cancelled first.
     * Only the newest reply can schedule one, and a rejected reply still clears the pending hint.
     */
    @Override
    public void onQueryRoomCollectHintShownCountSucceed(final String roomId, final int userId, boolean canShowTip, int postponeTimeS) {
        final Runnable runnable = mRoomCollectHintRunnable;
        mRoomCollectHintRunnable = null;
        if (null != runnable) {
            mModel.requestCancelDelayedTask(runnable);
        }
        // A negative postpone, a server refusal, or a room already collected ends here and leaves
        // no hint pending.
        if (!canShowTip || postponeTimeS < 0 || mModel.provideCollectRoomStatus()) {
            return;
        }
        final String roomCurrentId = mModel.provideRoomCurrentId();
        final RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
        if (TextUtils.equals(roomCurrentId, roomId) && BaseUserConfig.ins().isLogin(userId) && roleEnum != RoomConfig.RoleEnum.OWNER && roleEnum != RoomConfig.RoleEnum.MANAGER) {
            // The runnable checks that it is still the field's current value, so a hint replaced
            // or cancelled after being posted does nothing. Room, login, collect status and role
            // are checked again at run time because any of them may change during the delay.
            mRoomCollectHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mRoomCollectHintRunnable == this) {
                        mRoomCollectHintRunnable = null;
                        String roomCurrentId = mModel.provideRoomCurrentId();
                        RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
                        if (TextUtils.equals(roomCurrentId, roomId) && BaseUserConfig.ins().isLogin(userId) && !mModel.provideCollectRoomStatus() && roleEnum != RoomConfig.RoleEnum.OWNER && roleEnum != RoomConfig.RoleEnum.MANAGER) {
                            // The collect hint is held back while the image verification dialog is
                            // showing, so the two never overlap.
                            if (null == mImageVerifyDialog || !mImageVerifyDialog.isShowing()) {
                                // The shown count is appended only when the view reports that it
                                // actually displayed the hint.
                                if (mView.onReceivedShowRoomCollectionHint(roomId, mModel.provideRoomCurrentName(), mModel.provideRoomCurrentOwner())) {
                                    mModel.requestAppendRoomCollectHintShownCount(mView.onProvideViewInstance(), userId, roomId);
                                }
                            }
                        }
                    }
                }
            };
            // The delay is given in seconds and converted to milliseconds. A postpone of 3 gives
            // 3000L. The long literal keeps large second values from overflowing int.
            mModel.requestRunDelayedTask(mRoomCollectHintRunnable, postponeTimeS * 1000L);
        }
    }
}
