package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.party.R;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private CarDecorationAnimationObservable mAnimationFactory;
    private final SparseArray<Long> mEnterRoomRecorder;
    private final RoomConfig.NoneStaticUtils mUtils;
    private final MicSequenceAdjustManager mMicSequenceAdjustManager;

    @Override
    public void onReceivedStreamConnectStatusChanged(int mode, int oldStatus, int newStatus) {
        if (StreamConfig.StreamConnectStatus.isConnected(newStatus)) {
            /** 推流已连接 */
            if (StreamConfig.StreamMode.isPushingSing(mode)) {
                mView.onReceivedPushStreamReconnected();
                /** 是否在重连状态 */
                if (hasFlag(268435456)) {
                    removeFlag(268435456);
                    mMicSequenceAdjustManager.adjustByStreamReconnected();
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedPushDuetDeputyStreamReconnected();
                /** 是否在重连状态 */
                if (hasFlag2(4096)) {
                    removeFlag2(4096);
                    mMicSequenceAdjustManager.adjustByStreamReconnected();
                }
            } else if (StreamConfig.StreamMode.isPullingSing(mode)) {
                mView.onReceivedPullStreamReconnected();
            }
        } else if (StreamConfig.StreamConnectStatus.isConnecting(newStatus)) {
            /** 推流正在重连 */
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {
                // This flag is set only when we are the singer and the push is reconnecting; the
                // connected branch clears it and adjusts the mic sequence once.
                addFlag(268435456);
                if (StreamConfig.StreamConnectStatus.isRtmpConnecting(newStatus)) {
                    // The reconnecting hint appears only when the old status was not "none". The
                    // very first connection attempt stays silent, and only a loss of an existing
                    // link is reported.
                    if (!StreamConfig.StreamConnectStatus.isRtmpNone(oldStatus)) {
                        mView.onReceivedPushStreamIntercepted(R.string.room_reconnecting);
                    }
                } else {
                    // The RTC check runs only when the RTMP check failed, so one transition shows
                    // at most one hint.
                    if (StreamConfig.StreamConnectStatus.isRtcConnecting(newStatus)) {
                        if (!StreamConfig.StreamConnectStatus.isRtcNone(oldStatus)) {
                            mView.onReceivedPushStreamIntercepted(R.string.room_rtc_reconnecting);
                        }
                    }
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                // This is the duet deputy counterpart of the singer's reconnect flag. It is kept
                // in the second flag set, so it is cleared with removeFlag2 and never with
                // removeFlag.
                addFlag2(4096);
                if (StreamConfig.StreamConnectStatus.isRtmpConnecting(newStatus)) {
                    if (!StreamConfig.StreamConnectStatus.isRtmpNone(oldStatus)) {
                        mView.onReceivedPushDuetDeputyStreamIntercepted(R.string.room_reconnecting);
                    }
                } else {
                    if (StreamConfig.StreamConnectStatus.isRtcConnecting(newStatus)) {
                        if (!StreamConfig.StreamConnectStatus.isRtcNone(oldStatus)) {
                            mView.onReceivedPushDuetDeputyStreamIntercepted(R.string.room_rtc_reconnecting);
                        }
                    }
                }
            } else if (!StreamConfig.StreamMode.isPullingSing(mode)
                    && StreamConfig.StreamMode.isPushingInteract(mode)) {
                if (hasFlag(16777216)) {
                    /** 重新请求互动推流地址 */
                    VoiceSeatsUserEntity seatsUserEntity = mModel.provideOwnVoiceSeat();
                    if (seatsUserEntity != null) {
                        mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), seatsUserEntity, 3);
                    }
                }
            }
        } else if (StreamConfig.StreamConnectStatus.isDisconnected(newStatus)) {
            /** 推流已断开 */
            if (StreamConfig.StreamConnectStatus.isDisconnected(oldStatus)) {
                // A repeated disconnect report is ignored, so the removal, dialogs and stop or
                // pull requests below run once per drop, not once per callback.
                return;
            }
            /** 麦位第一个位置的用户 */
            MicQueueUserEntity firstMic = mModel.provideMicSequenceCurrentFirst();
            if (firstMic == null) {
                return;
            }
            CurrentDuetDeputyUserEntity currentDeputy = firstMic.getCurrentDuetDeputyUser();

            // The anchor path applies only when the logged-in user owns the first mic slot. Other
            // listeners receiving the same status do nothing here.
            if (StreamConfig.StreamMode.isPushingSing(mode) && BaseUserConfig.ins().isLogin(firstMic.getUserId())) {
                // An RTC drop asks the server to remove the current duet deputy and keeps the
                // anchor on the mic. Every other drop tears down the anchor's own push.
                if (StreamConfig.StreamConnectStatus.isRtcDisconnected(newStatus)) {
                    mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), firstMic, currentDeputy, MicSequenceData.MoveReasonEnum.APP_ANCHOR_RTC_STREAM_INTERCEPTED, false);
                } else {
                    // The saved audio task is cleared, and the self-requested mode change is
                    // recorded, before removal is requested. Model callbacks that compare task ids
                    // then see this change as our own.
                    mModel.clearSavedAudioTaskId();
                    mModel.saveAnchorStreamModeChangedBySelfRequest(firstMic.getTaskId());
                    // With flag 67108864 set, the mode falls back to pulling the interact stream.
                    // Without it, pushing stops and network delay probing is restarted from the
                    // room ping config.
                    if (hasFlag(67108864)) {
                        mModel.requestChangeStreamMode2PullInteract(5, null);
                    } else {
                        mModel.requestStopPushStream(null);
                        PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(),
                                pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                    }
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION);
                    // This task id is saved so the anchor-removed notice is not shown a second
                    // time for the same task.
                    mModel.saveHasNotifiedAnchorRemovedTaskId(firstMic.getTaskId());
                    mView.onReceivedPushStreamReconnected();

                    if (mMicSequenceAdjustManager.isSwitchOn()) {
                        mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_push_rtmp_failed, new HintAction() {
                            @Override
                            public void onAction() {
                                // A removal request that failed earlier is resent quietly before
                                // the sequence is adjusted. Without this, the server may still
                                // list us on the mic.
                                String requestFailedTaskId = mModel.provideRequestRemoveByStreamErrorFailedTaskId();
                                if (!TextUtils.isEmpty(requestFailedTaskId)) {
                                    mModel.silenceRequestRemoveAnchorByStreamErrorAgain(mView.onProvideViewInstance(), requestFailedTaskId);
                                }
                                // The adjust manager checks this flag. The loading layer is shown
                                // only if it actually started an adjustment.
                                addFlag(536870912);
                                if (mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()) {
                                    mView.onReceivedShowLoadingMongolianLayerInstructions();
                                }
                            }
                        }, new HintAction() {
                            @Override
                            public void onAction() {
                                exitRoom(true);
                            }
                        });
                    } else {
                        // When sequence adjustment is switched off, there is no retry or exit
                        // choice. Only a cancelable single-button notice is shown.
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_push_rtmp_failed, R.string.confirm, null);
                    }
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && currentDeputy != null && BaseUserConfig.ins().isLogin(currentDeputy.getUserId())) {
                boolean isRtcDisconnected = StreamConfig.StreamConnectStatus.isRtcDisconnected(newStatus);
                MicSequenceData.MoveReasonEnum removeReason;
                int errorTipString;
                // An RTC drop and an RTMP drop pick different removal reasons, hint strings and
                // retry flags. The RTC case uses flag2 131072, and the other case uses flag
                // 536870912.
                if (isRtcDisconnected) {
                    removeReason = MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED;
                    errorTipString = R.string.room_duet_rtc_failed;
                } else {
                    removeReason = MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION;
                    errorTipString = R.string.room_push_rtmp_failed;
                }
                // The duet id is saved before removal, so the notice about the deputy being
                // removed is not shown twice.
                mModel.saveHasNotifiedDeputyRemovedDuetId(currentDeputy.getDuetId());
                // The former deputy falls back to listening by pulling the saved audio task's
                // stream.
                mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                removeSelfMicOrDuet(removeReason);
                mView.onReceivedPushDuetDeputyStreamReconnected();
                if (mMicSequenceAdjustManager.isSwitchOn()) {
                    mView.onReceivedShowPushStreamFailedDialogInstructions(errorTipString, new HintAction() {
                        @Override
                        public void onAction() {
                            DuetDeputyUserEntity provideRequestRemoveByStreamErrorFailedDeputy = mModel.provideRequestRemoveByStreamErrorFailedDeputy();
                            if (provideRequestRemoveByStreamErrorFailedDeputy != null) {
                                mModel.silenceRequestRemoveDeputyByStreamErrorAgain(mView.onProvideViewInstance(), provideRequestRemoveByStreamErrorFailedDeputy.getTaskId(), provideRequestRemoveByStreamErrorFailedDeputy.getDuetId());
                            }
                            // isRtcDisconnected is effectively final, which lets the retry action
                            // pick the matching flag later.
                            if (isRtcDisconnected) {
                                addFlag2(131072);
                            } else {
                                addFlag(536870912);
                            }
                            if (mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()) {
                                mView.onReceivedShowLoadingMongolianLayerInstructions();
                            }
                        }
                    }, new HintAction() {
                        @Override
                        public void onAction() {
                            exitRoom(true);
                        }
                    });
                } else {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorTipString, R.string.confirm, null);
                }
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {
                mModel.requestStopPullStreamByConnectFailed();
                mView.onReceivedPullStreamReconnected();
                mView.onReceivedShowPullStreamFailedDialogInstructions(new HintAction() {
                    @Override
                    public void onAction() {
                        mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                    }
                }, new HintAction() {
                    @Override
                    public void onAction() {
                        exitRoom(true);
                    }
                });
            } else if (StreamConfig.StreamMode.isPushingInteract(mode)) {
                // An interactive push drop leaves the voice seat only while flag 16777216 is set
                // and a seat is held. The local leave runs first, then the server request. The two
                // use different leave reasons.
                if (hasFlag(16777216)) {
                    /** 互动推流断开，离开麦位 */
                    VoiceSeatsUserEntity seatsUserEntity = mModel.provideOwnVoiceSeat();
                    if (seatsUserEntity != null) {
                        onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum.removedForRtmpPushStreamTimeout, null);
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), seatsUserEntity, VoiceSeatsLeaveMessage.LeaveReasonEnum.removedForRtmpConnectTimeout);
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedCompereAccompanyFinished(boolean autoSwitch) {
        /** 当前切换含有的损坏文件标志*/
        if (!autoSwitch && hasFlag(Integer.MIN_VALUE)) {
            /** 指定切换的文件损坏 */
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
            markCurrentCompereAccompanyDamaged();
        } else {
            /** 找下一个可以播放的伴奏 */
            AccompanyInfo accompanyInfo = findNextCompereAccompany(!autoSwitch);
            if (accompanyInfo != null) {
                mModel.requestSwitchCompereBGM(accompanyInfo);
            }
        }
        removeFlag(Integer.MIN_VALUE);
    }

    @Override
    public void onReceivedStreamAutoFinished(MicSequenceData.MoveReasonEnum reason) {
        // Auto-finished streams pass their own reason straight through.
        removeSelfMicOrDuet(reason);
    }

    @Override
    public void onReceivedPushStreamReachedDuetHalfModeEnd() {
        // At the end of duet half mode, the singer stops pushing and the deputy goes back to
        // pulling the saved audio stream. Anyone else does nothing.
        if (isSelfSinging()) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED);
            mModel.requestStopPushStream(null);
        } else if (isSelfDuetDeputySinging()) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED);
            mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
        }
    }

    @Override
    public void onReceivedPingHostChange(String hostAddresses) {
        // While flag 16384 is set, host changes do not restart delay probing.
        if (!hasFlag(16384)) {
            PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
            mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), hostAddresses, pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
        }
    }

    @Override
    public void onReceivedRecordSingSucceed() {
        String cacheSuccess = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_success_im);
        mModel.requestBuildLocalAllPageSystemChatMessage(cacheSuccess, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedRecordSingFailed(int errorCode) {
        String failedReason;
        // Error code 1 gets the storage-specific text. Every other code gets the generic failure
        // text.
        if (errorCode == 1) {
            failedReason = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_fail_storage);
        } else {
            failedReason = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_fail);
        }
        mModel.requestBuildLocalAllPageSystemChatMessage(failedReason, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long stranger, long follower, long fan, long friend, long twoWay, long multi, long all) {
        mView.onReceivedPrivateChatUnreadCountChanged(stranger, follower, fan, friend, twoWay, multi, all);
    }

    @Override
    public void onReceivedLevelUpMessage(final BaseUserEntity fromUser, final LevelUpNotificationEntity entity, long level_up_to, long kd_num) {
        /** 先发送系统消息 */
        String briefContent = LangManager.instance().findValidText(entity.getNoticeTexts());
        // A missing notice text becomes an empty string, so the formatted system message never
        // contains "null".
        if (briefContent == null) {
            briefContent = "";
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        mModel.requestSendIMGroupRoomCommonMessage(0, "", mUtils.getMultiLanguageString(activity, R.string.level_notification_message, fromUser.getNickname(), fromUser.getLevel(), briefContent));
        /** 处理其他业务 */
        if (kd_num != -1) {
            BaseUserConfig.ins().setKdNum(kd_num);
        }
        mView.onReceivedGiftsPanelKDNumUpdated();
        Activity top = ActivityStack.getTop();
        // The full animation plays only when flag 16 is set or the top activity is the room, text
        // input or video guide screen. Anywhere else a lighter immersive hint is shown.
        if (!hasFlag(16) && !(top instanceof RoomActivity2) && !(top instanceof TextInputActivity) && !(top instanceof RoomVideoGuideActivity)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint
                    , activity.getString(R.string.level_notification_message_hint, fromUser.getLevel())
                    , activity.getString(R.string.view)
                    , new HintAction() {
                        @Override
                        public void onAction() {
                            FragmentActivity activity = mView.onProvideViewInstance();
                            // The view is fetched again when the hint is tapped. Nothing is
                            // launched if that activity is finishing.
                            if (!activity.isFinishing()) {
                                UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
                            }
                        }
                    });
        } else {
            LottieAnimationManager.ins().generateLevelUpgradeAnimation(entity, fromUser.getLevel(), new LottieAnimationManager.AnimationGenerateCallback<LevelUpgradeAnimationEntity>() {
                @Override
                public void onBuildFinished(LevelUpgradeAnimationEntity obj) {
                    // The top activity is checked again after the animation is built, because the
                    // user may have left the room while it was built.
                    Activity top = ActivityStack.getTop();
                    if (hasFlag(16) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
                        if (obj != null) {
                            mView.onReceivedLevelUpNotification(obj, entity.getJumpLinkData());
                        }
                    } else {
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint
                                , activity.getString(R.string.level_notification_message_hint, fromUser.getLevel())
                                , activity.getString(R.string.view)
                                , new HintAction() {
                                    @Override
                                    public void onAction() {
                                        FragmentActivity activity = mView.onProvideViewInstance();
                                        if (!activity.isFinishing()) {
                                            UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedCharmReward(int kmiNum, long rewardId, List<LevelAndCharmRewardEntity> rewardsList, MultiLanguageString activity) {
        Activity top = ActivityStack.getTop();
        // Charm rewards are dropped entirely when the room is not in front. No fallback hint is
        // shown, unlike level-up.
        if (hasFlag(16) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
            LottieAnimationManager.ins().generateCharmRewardAnimation(kmiNum, rewardId, rewardsList, new LottieAnimationManager.AnimationGenerateCallback<CharmRewardsAnimationEntity>() {
                @Override
                public void onBuildFinished(CharmRewardsAnimationEntity entity) {
                    Activity top = ActivityStack.getTop();
                    if (entity == null) {
                        return;
                    }
                    if (hasFlag(16) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
                        mView.onReceivedCharmReward(entity);
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedEnterRoomMessageWithAnimation(int yachtId, BaseUserEntity user, boolean displayInScreen) {
        if (yachtId <= 0 || user == null) {
            return;
        }
        int userId = user.getUserId();
        Long enterTimestamp = mEnterRoomRecorder.get(userId);
        long now = System.currentTimeMillis();
        // A user's car entry animation plays at most once per 60 000 ms. For example, one entry at
        // t=0 and another at t=30 000 ms gives one animation, but another at t=61 000 ms plays
        // again. This uses local clock time.
        if (enterTimestamp == null || ((now - enterTimestamp) > 60 * 1000)) {
            mEnterRoomRecorder.put(userId, now);
            // The time is recorded even when no animation factory exists, so a later factory still
            // respects the window.
            if (mAnimationFactory != null) {
                mAnimationFactory.enqueue(yachtId, userId, user.getLevel(), user.getNickname(), user.getPortrait(), user.getYachtLevel(), user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()));
            }
        }
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(StreamConfigEntity config) {
        // A config change while we sing or act as deputy removes us from the mic. URLs are
        // switched only for everyone else.
        if (isSelfSinging() || isSelfDuetDeputySinging()) {
            /** 当前是否正在演唱中 */
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.SER_CHANGE_CHANNEL);
        } else {
            VoiceSeatsUserEntity self = mModel.provideOwnVoiceSeat();
            if (self == null) {
                // A listener without a seat switches the pull URL only when someone is singing or
                // holding seat 1 or 2.
                if (mModel.provideMicSequenceCurrentFirst() != null ||
                        mModel.provideVoiceSeat1User() != null || mModel.provideVoiceSeat2User() != null) {
                    /** 不在麦位中 且自己不在演唱者身份也无互动身份 */
                    mModel.requestChangePullUrl(config.getPlayStream());
                }
            } else {
                // The push URL follows our own interact slot. The peer URL is the other slot:
                // interact1 pushes to pushInteract1 and pulls interact2.
                boolean interact1Active = TextUtils.equals(self.getInteractType(), "interact1");
                mModel.requestChangeInteractUrl(interact1Active ? config.getPushInteract1() : config.getPushInteract2(), config.getAnchor(), interact1Active ? config.getInteract2() : config.getInteract1());
            }
        }
    }
}
