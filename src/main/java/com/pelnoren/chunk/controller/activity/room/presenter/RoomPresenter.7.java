package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.roomsub.RoomNoticeActivity;
import com.pelnoren.chunk.controller.dialog.room.GiftCustomSetCountDialog;
import com.pelnoren.chunk.controller.dialog.room.ReviseRoomPlayModeDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreReportDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter
        implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener,
        EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private CarDecorationAnimationObservable mAnimationFactory;

    private int mCurrentIndex;
    private final RoomConfig.NoneStaticUtils mUtils;
    private final RedPacketAnimationIdObservable mRedPacketAnimationIdObservable;

    /**
     * Resends the cached gift at this index to the current first mic user. It checks the backpack
     * stock or the coin balance before sending, and nothing is sent when the cache slot is empty.
     */
    @Override
    public void resendGift(final int index) {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        RoomGiftSendCacheEntity gift = mModel.providePrePresent(index);
        if (null == gift) return;
        int price;
        // A gift aimed at the duet deputy can only go out while the singer still has a deputy
        // attached. Any other mode only needs a singer on the mic.
        if (null != singer && (gift.getSendMode_2() != RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                || null != singer.getCurrentDuetDeputyUser())) {
            // Price works as a multiplier. Sending to all mics costs double only when both the
            // lead and the deputy are present, so a 30-coin gift costs 60 coins here.
            if (gift.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC && null != gift.getLeadMic() && null != gift.getDeputyUser()) {
                price = 2;
            } else {
                price = 1;
            }
            if (null != gift.getBackpackItem()) {
                // A non-negative result means enough backpack items were left to cover the
                // multiplier. A negative result means the stock ran out, and any running auto-send
                // is stopped.
                if (provideBackpackItemsObservable().decItemCount(gift.getBackpackItem().getIntItemId(), price) >= 0) {
                    // The auto-send track is refreshed before the request so that it matches the
                    // gift being sent.
                    mModel.requestUpdateGiftAutoSendTracks(gift);
                    mModel.requestSendGift(mView.onProvideViewInstance(), gift, singer);

                } else {
                    mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                    mModel.requestCompleteAnyGiftAutoSend();
                }
            } else {
                long kdCount = BaseUserConfig.ins().getKdNum();
                // The product is computed in long so the multiplied price cannot overflow int.
                long useCount = price * (long) gift.getPrice();
                // When the balance is too low, auto-send is stopped before the recharge prompt so
                // that the loop does not keep retrying.
                if (kdCount < useCount) {
                    mModel.requestCompleteAnyGiftAutoSend();
                    dismissGiftPanelAndShowRechargeDialog();
                } else {
                    // The coins are deducted locally right away, and the panel is then told to
                    // redraw the balance, without waiting for the request.
                    BaseUserConfig.ins().decKdNumOnBurst(useCount);
                    mModel.requestResendGift(mView.onProvideViewInstance(), singer, index);
                    mView.onReceivedGiftsPanelKDNumUpdated();
                }
            }
        } else if (null != singer) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null);
        }

    }

    @Override
    public void autoSendGift(int index, int period) {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        RoomGiftSendCacheEntity gift = mModel.providePrePresent(index);
        if (null == gift) return;
        // The same deputy-presence rule as in resendGift applies here. Without a singer, auto-send
        // is still started.
        if (null != singer && gift.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC && null == singer.getCurrentDuetDeputyUser()) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mModel.requestStartGiftAutoSend(index, period);
        }
    }

    @Override
    public void autoSendCustomCountGift(final int trackIndex) {
        final MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        final RoomGiftSendCacheEntity gift = mModel.providePrePresent(trackIndex);
        if (null == gift) return;
        if (null != singer && (gift.getSendMode_2() != RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                || null != singer.getCurrentDuetDeputyUser())) {
            // The count dialog answers later, so the callback re-checks the state it relies on.
            mView.onReceivedOpenAutoSendGiftCustomCountDialogInstructions(new GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener() {
                @Override
                public void onGetEditedContent(int count) {
                    MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
                    // The callback does nothing if the first mic user changed while the dialog was
                    // open, compared by task id.
                    if (null == sing || !TextUtils.equals(sing.getTaskId(), singer.getTaskId())) {
                        return;
                    }
                    RoomGiftSendCacheEntity current = mModel.providePrePresent(trackIndex);
                    // If the slot now holds a different gift, the tracks are re-registered with
                    // the gift captured when the dialog opened.
                    if (null == current || gift.getGiftId() != current.getGiftId()) {
                        mModel.requestUpdateGiftAutoSendTracks(gift);
                    }
                    mModel.requestStartGiftAutoSend(trackIndex, count);
                }
            });
        } else if (null != singer) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null);
        }
    }

    @Override
    public void stopAutoSendGift(int index) {
        mModel.requestStopGiftAutoSend(index);
    }

    @Override
    public void autoSendGiftIntervalDown() {
        // A non-positive result means no slower step is left, and the interval is kept as it is.
        long newSpeed = mUtils.lookAutoSendGiftDownedInterval(mModel.provideCurrentAutoSendGiftInterval());
        if (newSpeed > 0) {
            mModel.requestChangeGiftAutoSendInterval(newSpeed);
        }
        // The down control stays enabled only if one more step beyond the new value exists. Up is
        // always possible after stepping down.
        boolean down = mUtils.lookAutoSendGiftDownedInterval(newSpeed) > 0;
        boolean up = true;
        mView.onReceivedAutoSendGiftSpeedStatusChanged(down, up);
    }

    @Override
    public void autoSendGiftIntervalUp() {
        long newSpeed = mUtils.lookAutoSendGiftUppedInterval(mModel.provideCurrentAutoSendGiftInterval());
        if (newSpeed > 0) {
            mModel.requestChangeGiftAutoSendInterval(newSpeed);
        }
        boolean down = true;
        // This mirrors autoSendGiftIntervalDown: up stays enabled only if a further faster step
        // exists.
        boolean up = mUtils.lookAutoSendGiftUppedInterval(newSpeed) > 0;
        mView.onReceivedAutoSendGiftSpeedStatusChanged(down, up);
    }

    @Override
    public void removeSelfMicSequence() {
        // The singer asks for confirmation before leaving. A logged-in duet deputy gets its own
        // dialog, and any other user gets nothing.
        final MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        if (null != singer) {
            CurrentDuetDeputyUserEntity deputy = singer.getCurrentDuetDeputyUser();
            if (BaseUserConfig.ins().isLogin(singer.getUserId())) {
                HintAction ac = new HintAction() {
                    @Override
                    public void onAction() {
                        // The action runs after confirmation, so the room and the current singer
                        // are looked up again. Nothing happens if the user is no longer the first
                        // singer.
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        MicQueueUserEntity user = mModel.provideMicSequenceCurrentFirst();
                        if (null != roomManager && null != user && BaseUserConfig.ins().isLogin(user.getUserId())) {
                            // -1 means an immediate removal. A duet never waits for the delayed
                            // cutoff.
                            long millis = -1;
                            if (!user.isDuet()) {
                                millis = roomManager.getMembersAndMicSequenceManager().provideDelayCutoffTime();
                            }
                            // With a delay of at least 500 ms, the push is muted first and the
                            // removal happens after the view's finish countdown. Shorter delays
                            // remove at once.
                            if (millis >= 500) {
                                TuneParametersModule tune = mModel.provideTuneParametersModule();
                                if (null != tune) {
                                    tune.tune().mutePush();
                                }
                                mView.onReceivedStopSingingPrepareToFinish(millis, new Runnable() {
                                    @Override
                                    public void run() {
                                        removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                                    }
                                });
                            } else {
                                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                            }
                        }
                    }
                };
                // Without a deputy, a plain confirm dialog is used. With a deputy, the singer is
                // warned that the duet ends too.
                if (null == deputy) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                            200, R.string.room_mic_quit_tip, R.string.confirm, R.string.cancel, ac, null);
                } else {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(),
                            R.string.room_duet_quit_anchor_hint_desc, R.string.confirm, ac, R.string.cancel, null)
                            .title(R.string.room_duet_quit_anchor_hint_title).show();
                }
            } else if (null != deputy && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                FragmentActivity activity = mView.onProvideViewInstance();
                String des = activity.getString(R.string.room_duet_quit_deputy_hint_desc, singer.getNickname());
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, des, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        // The check is repeated on confirmation in case the deputy already left
                        // the duet while the dialog was shown.
                        if (isSelfDuetDeputySinging()) {
                            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                        }
                    }
                }, R.string.cancel, null).title(R.string.room_duet_quit_deputy_hint_title).show();
            }
        }
    }

    @Override
    public void nextEnterRoomAnim() {
        // The field is read into a local once so the null check and both calls use the same
        // instance.
        CarDecorationAnimationObservable animationFactory = this.mAnimationFactory;
        if (null != animationFactory) {
            // resume runs before onPlayCompleted so that the next queued entry animation can
            // start.
            animationFactory.resume();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    public void clearEnterRoomAnim() {
        CarDecorationAnimationObservable animationFactory = this.mAnimationFactory;
        if (null != animationFactory) {
            // The queue is cleared first, so that onPlayCompleted finds nothing left to play.
            animationFactory.clear();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    public void nextRedPacketAnim() {
        mRedPacketAnimationIdObservable.done();
    }

    @Override
    public void clearRedPacketAnim() {
        // The pending ids are cleared before done() for the same reason, so that nothing further
        // is played.
        mRedPacketAnimationIdObservable.clear();
        mRedPacketAnimationIdObservable.done();
    }

    @Override
    public void openVoiceSeatSpeak() {
        // Speaking is opened only while this flag is set. The guide flag below is handled
        // regardless.
        if (hasFlag(16777216)) {
            mModel.openVoiceSeatSpeak();
        }
        // The guide is marked as shown both in memory and in persisted helper state so it does not
        // appear again.
        if (hasFlag2(8)) { // 关闭语音连麦引导
            removeFlag2(8);
            HelperUtils.getHelperAppInstance().setShownNormalRoomVoiceSeatGuide();
            mView.onReceivedCloseVoiceSeatsGuideInstructions();
        }
    }

    @Override
    public void closeVoiceSeatSpeak() {
        if (hasFlag(16777216)) {
            mModel.closeVoiceSeatSpeak();
        }
    }

    @Override
    public void getCurrentTreasureBox(int x, int y, int width, int height, PointF density, long surplus) {
        TreasureEntity treasure = mModel.provideCurrentTreasureBox();
        if (null != treasure) {
            boolean isOpenCaptcha = HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch();
            // The verified claim path is taken only when the captcha switch is on and the room
            // uses the safety-verify mode. Otherwise the box is claimed directly.
            if (isOpenCaptcha && mModel.provideRoomTreasureBoxReceiveMode() == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                mModel.requestCheckCurrentTreasureBox(mView.onProvideViewInstance(), mModel.provideCurrentRoomType().getNewType(),
                        treasure.getTreasureId(), treasure.getTreasureType(), x, y, width, height, density, surplus);
            } else {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), mModel.provideCurrentRoomType().getNewType(), false,
                        treasure.getTreasureId(), treasure.getTreasureType(), x, y, width, height, density, surplus);
            }
        }
    }

    @Override
    public void reviseBarrageMode(boolean show) {
        // The barrage flag is set before the model and view are told, so flag checks during those
        // calls see it as on.
        if (show) {
            addFlag(8);
            mModel.requestOpenBarrages();
            mView.onReceivedOpenBarragesInstructions();
            // Chat subscription is handled only when the current index is 1 and it is not already
            // active. Otherwise flag 65536 is recorded for later.
            if (mCurrentIndex == 1 && !hasFlag(512) && !hasFlag2(256)) {
                if (hasFlag(8192)) {
                    addFlag2(256); // 激活聊天消息
                    mModel.subscribeChatMessages(true);
                } else {
                    addFlag(65536);
                }
            }
        } else {
            removeFlag(8);
            mModel.requestCloseBarrages();
            mView.onReceivedCloseBarragesInstructions();
        }
    }

    @Override
    public void reviseStickerMode(boolean openSticker) {
        // The fixed 2 and 2000L arguments are passed through as they are.
        mModel.setStickerLocalSwitch(openSticker, 2, 2000L);
    }

    @Override
    public void reviseRoomSongCountMode() {
        OperatorConfig.OneItem<RoomConfig.RoomSingCountMode>[] items = buildRoomSingCountModeOperateItems(mModel.provideRoomCurrentSingCountMode());
        mView.onReceivedOneItemOperatorTable(OperatorConfig.Type.LightOne, items);
    }

    @Override
    public void reviseRoomCutSingMode() {
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>[] items = buildRoomCutSongModeOperateItems(mModel.provideRoomCurrentCutSongMode());
        mView.onReceivedTwoItemOperatorTable(OperatorConfig.Type.LightTwo, items);
    }

    @Override
    public void reviseRoomPlayMode() {
        ReviseRoomPlayModeDialog.Companion.show(mView.onProvideViewInstance(), mModel.provideRoomCurrentPlayMode(),
                new ReviseRoomPlayModeDialog.ReviseRoomPlayModeDialogListener() {
                    @Override
                    public void onPlayModeClicked(final RoomConfig.RoomPlayMode playMode) {
                        Resources res = mView.onProvideViewInstance().getResources();
                        // The hint text differs depending on whether singing is enabled in the
                        // duet room.
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(),
                                mModel.provideDuetRoomEnableSing() ? playMode.hintStringRes : playMode.duetRoomDisableSingHintStringRes,
                                R.string.confirm, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        mModel.reviseRoomPlayMode(mView.onProvideViewInstance(), playMode);
                                    }
                                }, R.string.cancel, null).title(res.getString(R.string.room_play_mode_change_confirm_hint, res.getString(playMode.nameStringRes)))
                                .show();
                    }
                });
    }

    @Override
    public void reportRoom() {
        DialogHint.make(RoomMoreReportDialog.show(mView.onProvideViewInstance(), ReportManager.ReportType.room,
                mModel.provideRoomCurrentId())).show();
    }

    @Override
    public void reviseSingMode() {
        // Sing mode cannot be changed in Duet play mode.
        if (mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
            mView.onReceivedToastNotify(R.string.room_mode_not_support_sing_mode);
            return;
        }
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        if (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER) { // 房主或管理员
            RoomConfig.SingModeEnum mode = mModel.provideRoomCurrentSingMode();
            mView.onReceivedThreeItemOperatorTable(OperatorConfig.Type.LightThree, buildSingModeOperateItems(mode));
        }
    }

    @Override
    public void reviseRestrictMode() {
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        if (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER) { // 房主或管理员
            RoomConfig.RoomRestrictMode mode = mModel.provideRoomCurrentRestrictMode();
            OperatorTable.make(OperatorConfig.Type.LightFive, mView.onProvideViewInstance()).addItems(buildRestrictModeOperateItems(mode)).show();
        }
    }

    @Override
    public void reviseRoomPublic(boolean isPublic) {
        // A room with a password cannot be made public as it is. The dialog offers to remove the
        // password and publish in one request.
        if (isPublic && mModel.provideIsRoomPasswordOn()) {
            FragmentActivity activity = mView.onProvideViewInstance();
            if (null != activity) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_setting_pwd_tips,
                        R.string.room_setting_remove_pwd_tips, new HintAction() { // 去除密码
                            @Override
                            public void onAction() {
                                mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), mModel.provideRoomCurrentPassword(), false, true);
                            }
                        }, R.string.room_setting_i_known_tips, new HintAction() {
                            @Override
                            public void onAction() {
                                // Declining or cancelling resets the public switch in the view to
                                // off, because the change was not applied.
                                mView.onReceivedRoomPublicChanged(false, mModel.provideUserCurrentIdentity());
                            }
                        }).extraSetOutsideCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mView.onReceivedRoomPublicChanged(false, mModel.provideUserCurrentIdentity());
                            }
                        }).show();
                // The return prevents the direct public request when the dialog was shown. A null
                // activity falls through to that request.
                return;
            }
        }
        mModel.reviseRoomPublic(mView.onProvideViewInstance(), isPublic);
    }

    @Override
    public void reviseRoomNotice() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomCurrentId());
        bundle.putString("room_notice", mModel.provideRoomCurrentNotice());
        mView.onReceivedOpenActivityInstructions(RoomNoticeActivity.class, bundle, false);
    }

    @Override
    public void reviseRoomPassword(boolean openPassword) {
        if (openPassword) { // 开启密码
            // The edited password is sent through requestRoomModeActivityStatus and not straight
            // to reviseRoomPassword.
            mView.onReceivedEditRoomPasswordInstructions(mModel.provideRoomCurrentPassword(), new HintAction2<String>() {
                @Override
                public void onAction(String text) {
                    mModel.requestRoomModeActivityStatus(mView.onProvideViewInstance(), text);
                }
            });
        } else { // 去除密码
            // Turning the password off passes the current password along with false.
            mModel.reviseRoomPassword(mView.onProvideViewInstance(), mModel.provideRoomCurrentPassword(), false);
        }
    }

    @Override
    public void reviseBanMicMode() {
        RoomConfig.BanMicModeEnum mode = mModel.provideRoomCurrentBanMicMode();
        mView.onReceivedOneItemOperatorTable(OperatorConfig.Type.LightOne, buildBanMicModeOperateItems(mode));
    }

    @Override
    public void onReceivedRoomMembersChanged(List<MembersUserEntity> members) {
        mView.onReceivedRoomMembersChanged(members);
    }

    @Override
    public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> sequence) {
        mView.onReceivedTopThreeMicSequenceChanged(sequence);
    }

    @Override
    public void onReceivedRoomMembersCountChanged(int total) {
        mView.onReceivedOnlineCountsChanged(total);
    }

}
