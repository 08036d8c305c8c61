package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.OpenVoiceSeatsActivity;
import com.pelnoren.chunk.controller.activity.roomsub.background.ChangeRoomBackgroundActivity;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.guide.RedEnvelopePageActivity;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.RoomManagerDisplayActivity;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.share.ShareAccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.backpack.box.BackpackDistributeBoxActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager;
import com.pelnoren.chunk.controller.dialog.GiftPanelDialogV2;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.room.micqueue.RtcConfigEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemMsgEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Presenter for the room screen. It turns user actions into calls on mModel and instructions to
 * mView, and receives model, network, event, barrage, tuning, entrance-animation and mic-order
 * callbacks.
 */
public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback,//活动，移动网络检测，事件监听，弹幕相关
        RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {//调音相关，播放入场动画，调整排麦顺序监听

    private volatile Runnable mDelayDismissFreeGiftHintRunnable;

    @Override
    public void selectSongs(boolean isFastClick) {
        boolean showVideoGuide = false;
        //未上麦、没有座位且未看过引导视频时，优先播放已缓存的引导视频
        if (isFastClick && !mModel.querySelfIsOnMic() && mModel.provideOwnVoiceSeat() == null
                && !VideoExaminer.ins().queryUserViewedRoomGuideVideo(BaseUserConfig.ins().getUserIdInt())) {
            VideoExaminer.Pair queryResult = VideoExaminer.ins().queryHasCachedRoomGuideVideo();
            // A null result means no video is cached, so the code falls through to the normal
            // headset check.
            if (queryResult != null) {
                Bundle extras = new Bundle();
                extras.putParcelable("entity", (Parcelable) queryResult.first);
                extras.putString("video_path", ((File) queryResult.second).getAbsolutePath());
                extras.putString("cover_path", ((File) queryResult.third).getAbsolutePath());
                mView.onReceivedOpenActivityForResultInstructions(RoomVideoGuideActivity.class, extras, 121, false);
                showVideoGuide = true;
            }
        }
        // The accompany screen opens only after the headset check's action runs.
        if (!showVideoGuide) {
            checkHeadset(new HintAction() {
                @Override
                public void onAction() {
                    openAccompanyActivity();
                }
            });
        }
    }

    @Override
    public void showVoiceControl(boolean as) {
        if (this.hasFlag(16)) {
            TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
            MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();

            if (mTuneParameters != null && mic != null) {
                boolean selfIsSinger = BaseUserConfig.ins().isLogin(mic.getUserId());
                // For a compere entry, only the compere themself gets the voice control dialog.
                if (mic.isCompere()) {
                    if (selfIsSinger) {
                        mView.onReceivedShowVoiceControlDialogInstructions(
                                this.hasFlag(524288),
                                this.hasFlag(8388608),
                                this.hasFlag(33554432),
                                as,
                                this.isSelfSinging(),
                                mTuneParameters,
                                this);
                    }
                } else {
                    NormalRoomPushStreamParams params = null;
                    CurrentDuetDeputyUserEntity deputy = mic.getCurrentDuetDeputyUser();
                    // The singer uses the anchor stream params and the duet deputy uses the deputy
                    // params. Anyone else gets null, and no dialog opens.
                    if (selfIsSinger) {
                        params = this.mModel.providePushAnchorStreamParams();
                    } else if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                        params = this.mModel.providePushDeputyStreamParams();
                    }
                    // The push params must belong to the song currently on the first mic. Params
                    // left over from another task ID do not open the tune dialog.
                    if (params != null && TextUtils.equals(mic.getTaskId(), params.getTaskId())) {
                        mView.onReceivedShowSingTuneDialogInstructions(mic, selfIsSinger, params, mTuneParameters, this.hasFlag(8388608),
                                this.hasFlag(33554432), this);
                    }
                }
            }
            // This toast check runs whether or not a dialog was opened.
            if (!this.hasFlag(524288)) {
                this.showSystemVolumeTooLowToast();
            }
        } else {
            // When flag 16 is not set, nothing is shown and only flag 2048 is recorded.
            this.addFlag(2048);
        }
    }


    @Override
    public void openVoiceSeatsControl() {
        RoomConfig.VoiceSeatStatusEnum mVoiceSeatStatus = mModel.provideRoomVoiceSeatStatus();
        RoomConfig.RoleEnum mRole = mModel.provideUserCurrentIdentity();
        // Any user may open the seat control when seats are Active. When seats are Inactive, only
        // managers and owners may open it.
        if (mVoiceSeatStatus == RoomConfig.VoiceSeatStatusEnum.Active ||
                (mVoiceSeatStatus == RoomConfig.VoiceSeatStatusEnum.Inactive
                        && (mRole == RoomConfig.RoleEnum.MANAGER || mRole == RoomConfig.RoleEnum.OWNER))) {
            this.mView.onReceivedOpenVoiceSeatsControlInstructions(
                    mModel.provideRoomCurrentId(),
                    mRole
            );
            // The seat hint is dismissed only when the control actually opens.
            this.mView.onReceivedDismissVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void openVoiceSeatsActivity() {
        Bundle extras = new Bundle();
        extras.putString("roomId", this.mModel.provideRoomCurrentId());
        this.mView.onReceivedOpenActivityInstructions(OpenVoiceSeatsActivity.class, extras, false);
    }

    @Override
    public void changeRoomBackground() {
        Bundle extras = new Bundle();
        extras.putString("roomId", this.mModel.provideRoomCurrentId());
        extras.putInt("id", this.mModel.provideRoomCurrentBackgroundId());
        this.mView.onReceivedOpenActivityInstructions(ChangeRoomBackgroundActivity.class, extras, false);
    }

    @Override
    public void privateChat() {
        this.mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
    }

    @Override
    public void openRedPacketEntrance() {
        this.mView.onReceivedOpenActivityForResultInstructions(RedEnvelopePageActivity.class, null, 711, false);
    }

    @Override
    public void openCurrentRedPacket() {
        RedPacketEntity entity = mModel.provideCurrentTopRedPacket();
        if (entity != null) {
            // A packet at or before its receive time cannot be opened yet.
            if (TimeFormat.getServerTimeMillisByLocal() <= entity.getReceiveTime()) {
                mView.onReceivedToastNotify(R.string.red_packet_is_cold);
            } else if (TimeFormat.getServerTimeMillisByLocal() >= entity.getOverdueTime()) {
                mView.onReceivedToastNotify(R.string.red_packet_is_unavailable);
                mModel.skipRedPacket(entity);
            } else {
                // The dialog's second argument is true only for a fans packet whose sender is
                // already a friend.
                mView.onReceivedOpenReceiveRedPacketDialogInstructions(entity, entity.isFansRedPacket() && IMManagerParty.instance().getExtChat().hasFriend(entity.getToUser().getUserId()), new InteriorRedPacketDialogListener());
            }
        }
    }

    @Override
    public void showRoomManagers() {
        this.mView.onReceivedOpenActivityInstructions(RoomManagerDisplayActivity.class, null, false);
    }

    @Override
    public void shareRoom() {
        String roomId = this.mModel.provideRoomCurrentId();
        RoomConfig.RoomTypeEnum roomType = this.mModel.provideCurrentRoomType();
        // A null room type is sent as an empty string.
        String roomTypeValue = roomType == null ? "" : roomType.type;

        Intent intent = new Intent(this.mView.onProvideViewInstance(), NewShareActivity.class);
        intent.putExtra("roomCode", this.mModel.provideRoomCurrentCode());
        intent.putExtra("share_index", 0);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomType", roomTypeValue);
        intent.putExtra("roomMode", this.mModel.provideUserCurrentIdentity());
        intent.putExtra("branchRoomPlayMode", this.mModel.provideRoomCurrentPlayMode().branchValue);
        this.mView.onReceivedOpenActivityForResultInstructions(intent, 200, false);
    }

    @Override
    public void shareAccompany() {
        ShareAccompanyActivity.Companion.open(this.mView.onProvideViewInstance());
    }

    @Override
    public void onReviseRoomPasswordEdit() {
        this.mView.onReceivedEditRoomPasswordInstructions(this.mModel.provideRoomCurrentPassword(), new HintAction2<String>() {

            @Override
            public void onAction(String data) {
                mModel.requestRoomModeActivityStatus(mView.onProvideViewInstance(), data);
            }
        });
    }

    @Override
    public void wantPlay() {
        new WantPlayManager().showRoomWantPlayPanel(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), "roomWant");
    }

    @Override
    public void switchDuetLowLatencyMode() {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Only the lead singer of a duet may toggle low-latency mode. Every other case, including
        // no current mic, shows the same toast.
        if (mic == null || !mic.isDuet() || !BaseUserConfig.ins().isLogin(mic.getUserId())) {
            this.mView.onReceivedToastNotify(R.string.room_duet_low_latency_only_anchor_can_operate);
            return;
        }
        TuneParametersModule module = this.mModel.provideTuneParametersModule();
        if (module == null) {
            return;
        }

        // This is a toggle: the new state is the inverse of the state stored in the tuning module.
        boolean lowLatencyEnabled = !module.duet().isLowLatencyModeEnabled();
        module.duet().setLowLatencyModeEnabled(lowLatencyEnabled);

        // The mic's RTC config is kept in step with the module so both hold the same value.
        RtcConfigEntity rtcConfig = mic.getRtcConfig();
        if (rtcConfig != null) {
            rtcConfig.updateLoLatencyModeEnabled(lowLatencyEnabled);
        }

        // Local listeners are updated before the server request is sent, so the UI does not wait
        // for the network.
        this.onReceivedCurrentSongLowLatencyModeChanged(true, mic, mic);

        this.mModel.requestNotifyDuetLowLatencyModeChanged(this.mView.onProvideViewInstance(), mic.getTaskId(), lowLatencyEnabled, true);

        GiftConfigEntity giftConfig = mic.getGiftConfig();
        RoomManager mRoomManager = RoomManager.currentNullableInstance();
        if (mRoomManager != null && giftConfig != null) {
            mRoomManager.setHighTrackModel(giftConfig);
        }
    }

    @Override
    public void showGiftsPanel() {
        // Read the pending free-gift-hint runnable into a local and null the field before acting.
        // A second showGiftsPanel call then sees null and cannot cancel or run the same runnable
        // twice.
        Runnable delayRunnable = this.mDelayDismissFreeGiftHintRunnable;
        mDelayDismissFreeGiftHintRunnable = null;
        if (delayRunnable != null) {
            // Cancel the delayed post first, then run the runnable now, so the hint is dismissed
            // exactly once and does not fire again later.
            this.mModel.requestCancelDelayedTask(delayRunnable);
            delayRunnable.run();
        }

        this.mView.onReceivedShowGiftPanelInstructions(
                null,
                this.provideBackpackItemsObservable(),
                new GiftPanelDialogV2.GiftPanelDialogListener() {
                    @Override
                    public void onBuyKDClicked() {
                        UserAccountActivity.Companion.open(mView.onProvideViewInstance(), 0, mModel.provideRoomCurrentId());
                    }

                    @Override
                    public void onSendGiftClicked(final ImagePresentEntity giftEntity, RoomConfig.RoomSendGiftMode mode,
                                                  MicQueueUserEntity leadSingerUser, CurrentDuetDeputyUserEntity deputyUser) {
                        final MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
                        // A gift needs a current first mic as its recipient. Without one, the user
                        // only gets a dialog.
                        if (mic == null) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable,
                                    200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null
                            );
                            return;
                        }

                        final RoomGiftSendCacheEntity temp = new RoomGiftSendCacheEntity(giftEntity, mode, leadSingerUser, deputyUser);

                        // Sending to all mics charges twice only when both a lead singer and a
                        // duet deputy are present. For example, a price of 10 then costs 20 coins
                        // or 2 backpack items.
                        final int giftCount = (temp.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC && temp.getLeadMic() != null && temp.getDeputyUser() != null) ?
                                2 : 1;
                        if (giftEntity instanceof BackpackItemImagePresentDelegateEntity) {
                            long retainCount = provideBackpackItemsObservable().decItemCount(
                                    (BackpackItemImagePresentDelegateEntity) giftEntity, giftCount
                            );

                            // A negative remainder means the backpack had fewer items than
                            // giftCount, so nothing is sent.
                            if (retainCount >= 0) {
                                mModel.requestUpdateGiftAutoSendTracks(temp);
                                mModel.requestSendGift(mView.onProvideViewInstance(), temp, mic);
                            } else {
                                mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                            }
                        } else {
                            // Coin gifts check the locally cached balance, not the server.
                            long kdRetain = BaseUserConfig.ins().getKdNum();
                            long needPay = giftEntity.getPrice() * giftCount;

                            if (kdRetain < needPay) {
                                dismissGiftPanelAndShowRechargeDialog();
                            } else {
                                // The balance is reduced locally before the send request so the
                                // panel can show the new amount right away.
                                BaseUserConfig.ins().decKdNumOnBurst(needPay);
                                mModel.requestUpdateGiftAutoSendTracks(temp);
                                mModel.requestSendGift(mView.onProvideViewInstance(), temp, mic);
                                mView.onReceivedGiftsPanelKDNumUpdated();
                            }
                        }
                    }

                    @Override
                    public void onUseBackpackItemClicked(BackpackItemDetailEntity item) {
                        if (item != null) {
                            // Only "treasure" items open the box distribution screen. Any other
                            // type just shows its tip, if it has a message.
                            switch (item.getType()) {
                                case "treasure":
                                    BackpackDistributeBoxActivity.open(
                                            mView.onProvideViewInstance(),
                                            item.getIntItemId(),
                                            159,
                                            mModel.provideRoomCurrentCode(),
                                            false
                                    );
                                    break;
                                default:
                                    BackpackItemMsgEntity msg = item.getMsg();
                                    if (msg != null) {
                                        mView.onReceivedToastNotify(msg.getTip());
                                    }
                            }
                        }
                    }

                    @Override
                    public void onGiftPanelDismiss() {
                        mView.onReceivedGiftsPanelDismiss();
                        // The bottom indicator goes back to 0 when the gift panel closes and is
                        // set to 4 when it opens.
                        mView.onReceivedRoomActBottomInIndicator(0);
                    }

                    @Override
                    public void onGiftPanelShow() {
                        mView.onReceivedGiftsPanelShow();
                        mView.onReceivedRoomActBottomInIndicator(4);
                    }
                },
                mModel.provideSendComboGiftSendMode()
        );

        MicQueueUserEntity leadSinger = mModel.provideMicSequenceCurrentFirst();
        if (leadSinger != null) {
            mView.onReceivedGiftsPanelLeadSingerUpdated(leadSinger);
        }

        this.mModel.requestGifts(this.mView.onProvideViewInstance(), true);

    }

    @Override
    public void showRoomMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", this.mModel.provideRoomCurrentId());
        bundle.putString("roomType", this.mModel.provideCurrentRoomType().type);
        bundle.putInt("room_member_num", this.mModel.provideRoomCurrentMembersCount());
        this.mView.onReceivedOpenActivityForResultInstructions(MembersDisplayActivity.class, bundle, 334, false);

    }

    @Override
    public void showMessageEdit(boolean switchToKeyboard, int initialKeyboard) {
        SpannableStringBuilder savedText = this.mModel.provideSavedChatText();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("initial_text", savedText);
        bundle.putInt("initial_keyboard", initialKeyboard);
        bundle.putBoolean("is_support_multi_line", true);
        bundle.putBoolean("auto_close", switchToKeyboard);
        bundle.putString("room_id", this.mModel.provideRoomCurrentId());
        int color = this.mModel.provideCurrentTextInputAtHighLightColor(this.mView.onProvideViewInstance());
        bundle.putInt("high_light_link_color", color);
        // Opening straight to the keyboard always uses input method 1. Otherwise flag 16777216
        // selects method 2.
        if (switchToKeyboard) {
            bundle.putInt("input_method", 1);
        } else {
            bundle.putInt("input_method", this.hasFlag(16777216) ? 2 : 1);
        }

        ArrayList<AtUserEntity> atInfo = this.mModel.provideCurrentlyAtInfo();
        // The at-user list is attached only when it is non-empty.
        if (atInfo != null && atInfo.size() > 0) {
            bundle.putParcelableArrayList("at_info", atInfo);
        }

        this.mView.onReceivedOpenActivityForResultInstructions(TextInputActivity.class, bundle, 327, false);
    }

    @Override
    public void sendChatMessage() {

        SpannableStringBuilder text = this.mModel.provideSavedChatText();
        // A user who is not logged in is returned silently, with no toast.
        if (!BaseUserConfig.ins().isLogin()) {
            return;
        } else if (TextUtils.isEmpty(text)) {
            this.mView.onReceivedToastNotify(R.string.none_message_content);
            return;
        }
        long banTime = this.mModel.provideUserCurrentForbiddenTalkTime();
        if (CommonUtils.isBan(banTime)) {
            // This value is used both to pick the plural form and as the format argument.
            int day = TimeFormat.getTimeLeftInMinutes(banTime);
            String promot = this.mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.shut_up_remind, day, day);
            this.mView.onReceivedToastNotify(promot);
        } else {
            // The saved text is sent before it is cleared. Clearing it first would send an empty
            // message.
            this.mModel.requestSendSavedChatMessage();
            this.mModel.saveChatText(new SpannableStringBuilder(), null);
            this.mView.onReceivedChatTextChanged("");
        }
    }

    @Override
    public void processMessageLink(String url) {
        new WebIntent.Builder(mView.onProvideViewInstance())
                .setData(url)
                .build()
                .show();
    }

    @Override
    public void resendMessage(final AbsRoomChatMessage message) {
        long banTime = this.mModel.provideUserCurrentForbiddenTalkTime();
        if (CommonUtils.isBan(banTime)) {
            int day = TimeFormat.getTimeLeftInMinutes(banTime);
            String promot = this.mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.shut_up_remind, day, day);
            this.mView.onReceivedToastNotify(promot);
        } else {
            // A resend needs confirmation, and it is offered only when the user is not banned from
            // talking. The ban check matches the one in sendChatMessage.
            this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_detail_resend_message, R.string.confirm, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestResendMessage(message);
                }
            }, null);
        }
    }

}
