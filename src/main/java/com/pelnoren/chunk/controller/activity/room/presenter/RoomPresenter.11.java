package com.pelnoren.chunk.controller.activity.room.presenter;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.FullScreenLyricActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.party.R;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber
        , NetworkUtils.MobileNetworkListener, EventObserver
        , RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener
        , CarDecorationAnimationObservable.EnterRoomAnimationCallback
        , MicSequenceAdjustManager.MicSequenceAdjustListener {

    private int preNormalModeDuration;
    private int preProgress;
    private final MicSequenceAdjustManager mMicSequenceAdjustManager;
    private final DuetHalfModeDeputyPopupHintTask mDuetHalfModeDeputyPopupHintTask;

    @Override
    public void onReceivedNextDuetDeputyPreparing(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy, PreDuetDeputyUserEntity preDeputy, int audioTaskId) {
        //副唱变更，关闭相关弹窗
        dismissAllWhileDeputyChangedDialogs();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();//取消延迟关闭声波动画

        MicQueueUserEntity firstMic = mModel.provideMicSequenceCurrentFirst();
        //不是第一首歌没进行合唱，不更新副唱流
        if (firstMic == null || anchor == null || !firstMic.isDuet() || !TextUtils.equals(firstMic.getTaskId(), anchor.getTaskId())) {
            return;
        }
        // Clearing flag2 16384 lets onReceivedDuetDeputyReachedNewSectionWithInterval switch the
        // new deputy's avatar to follow status again. Without it, the flag set for the previous
        // deputy would block that.
        removeFlag2(16384);//重置副唱头像跟随状态标记
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);

        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();//取消展示"一键关闭远端副唱自动音量控制"

        // Saved only after the first-mic check passes, so the audioTaskId is never replaced by a
        // message for a song that is not singing.
        mModel.saveAudioTaskId(audioTaskId);//进行合唱，更新全局audioTaskId

        boolean isAnchor = BaseUserConfig.ins().isLogin(anchor.getUserId());
        // Anyone who is not the anchor drops the remote duet volume subscription. The anchor keeps
        // it, because only the anchor can be shown the remote auto volume popup below.
        if (!isAnchor) {
            unsubscribeDuetRemoteVolume();
        }
        boolean isDeputy = false;

        // A null deputy means the deputy seat was only vacated. isDeputy stays false and only the
        // preDeputy branch below applies.
        if (deputy != null) {
            isDeputy = BaseUserConfig.ins().isLogin(deputy.getUserId());
            if (isAnchor) {
                //推流流更新
                mModel.requestUpdateDuetDeputyStream(anchor, deputy);
                //提示 副唱加入
                if (deputy.isInvite()) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, deputy.getNickname(), R.string.room_duet_user_joined_by_invite);
                } else {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, deputy.getNickname(), R.string.room_duet_user_joined);
                }
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
                TuneParametersModule module = mModel.provideTuneParametersModule();
                // The popup appears only when remote auto volume control is still off and the
                // helper allows it at the current server time.
                if (module != null && !module.duet().isDuetRemoteAutoVolumeControlEnabled() && HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(TimeFormat.getServerTimeMillisByLocal())) {
                    //展示"一键关闭远端副唱自动音量控制"
                    mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(true);
                }
            } else if (isDeputy) {
                //自己是副唱，准备合唱
                handleDuetDeputyPrepare(anchor, deputy, audioTaskId);
            } else {
                if (mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo()) {
                    processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), true);
                } else {
                    processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
                }
            }
        }

        // preDeputy and deputy can both be present in one message, a replacement. The new deputy
        // is handled first, then the departure of the old one.
        if (preDeputy != null) {
            MicSequenceData.MoveReasonEnum reasonEnum = MicSequenceData.MoveReasonEnum.look(preDeputy.getReason());
            boolean isPreDeputy = BaseUserConfig.ins().isLogin(preDeputy.getUserId());
            if (isAnchor) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_DUET_REMOVE, preDeputy.getReason());
                // Passing null as the deputy stops pushing the old deputy's stream from the anchor
                // side.
                mModel.requestUpdateDuetDeputyStream(anchor, null);
                if (reasonEnum == MicSequenceData.MoveReasonEnum.APP_USER_SELF) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, preDeputy.getNickname(), R.string.room_duet_user_leaved);
                } else if (reasonEnum == MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, preDeputy.getNickname(), R.string.room_duet_invite_failed_by_microphone_permission);
                }
            } else if (isPreDeputy) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_REMOVE, preDeputy.getReason());
                // The order matters for the removed deputy. The push-reached flag and the pending
                // half-mode popup task are cleared before the removal is processed, so neither
                // fires for a duet that has ended.
                mModel.saveNotifyPushStreamReached(false);
                mModel.requestCancelDelayedTask(mDuetHalfModeDeputyPopupHintTask);//移除Task
                processSelfDeputyRemovedAfterServerNotify(preDeputy.getDuetId(), reasonEnum, anchor);
                mView.onReceivedDismissVoiceControlDialogInstructions();

                //判断是不是自己导致的模式切换，通知服务器
                boolean modeChangedBySelfRequest = mModel.provideDuetDeputyStreamModeChangedBySelfRequest(preDeputy.getDuetId());
                if (!modeChangedBySelfRequest) {
                    mView.onReceivedPushDuetDeputyStreamReconnected();
                    mModel.saveDuetDeputyStreamModeChangedBySelfRequest(preDeputy.getDuetId());
                    mModel.notifyServerDuetDeputyFinished(mView.onProvideViewInstance(), preDeputy.getTaskId(), preDeputy.getDuetId(), preDeputy.getReason());
                    mModel.setNotifyPullStreamStarted(true);
                    mModel.requestPullStream(false, audioTaskId, null);

                }
            }
        }

        //通知主播or副唱角色变更
        mView.onReceivedDuetDeputyChanged(isAnchor, isDeputy, mModel.provideSelfIsAppliedDuetDeputy(), anchor, deputy, !hasFlag2(32768));
        //其他人的副唱数据信息都由该处进行更新
        notifyOthersDuetDeputyChanged(anchor, deputy, preDeputy);
        //更新副唱麦序信息
        mModel.requestChangeDuetDeputyMic(deputy);

        //开关打开时，通知服务器已收到合唱变更消息
        if (mMicSequenceAdjustManager.isSwitchOn()) {
            if (isAnchor) {
                mModel.requestNotifyServerDuetChangeMessageReceived(mView.onProvideViewInstance(), anchor.getTaskId()
                        , deputy == null ? null : deputy.getDuetId(), preDeputy == null ? null : preDeputy.getDuetId());
            } else if (isDeputy) {
                mModel.requestNotifyServerDuetChangeMessageReceived(mView.onProvideViewInstance(), anchor.getTaskId()
                        , deputy == null ? null : deputy.getDuetId(), preDeputy == null ? null : preDeputy.getDuetId());
            }
        }

    }

    @Override
    public void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy) {
        //刷新副唱装扮
        CurrentDuetDeputyUserEntity duetDeputy = mModel.provideMicSequenceCurrentDuetDeputy();
        // The dress refresh applies only if this message still matches the current deputy's task
        // and duet ids. An older invite that has since been replaced is ignored. deputy must not
        // be null, since getTaskId is called on it directly.
        if (duetDeputy != null && TextUtils.equals(duetDeputy.getTaskId(), deputy.getTaskId())
                && TextUtils.equals(duetDeputy.getDuetId(), deputy.getDuetId())
        ) {
            boolean isAnchor = BaseUserConfig.ins().isLogin(anchor.getUserId());
            boolean isDuetDeputy = BaseUserConfig.ins().isLogin(deputy.getUserId());
            // The anchor always sees the queue-top animation without the dress flag. The deputy
            // and other users see it only when the room shows duets on the mic queue and the
            // deputy allows showing dress info.
            if (isAnchor) {
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
            } else if (isDuetDeputy) {
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo());
            } else {
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo());
            }
        }
    }

    @Override
    public void onReceivedSingingEnded(BaseUserEntity user) {
        // The user id from the message is compared as an int with the logged-in user, which tells
        // the view whether this user's own singing ended.
        mView.onReceivedSingingFinished(user.getUserId() == BaseUserConfig.ins().getUserIdInt());
    }

    @Override
    public void onReceivedOwnMicDeletedByPermissionDenied() {
        // With flag 16 set, the dialog goes through the view. Otherwise it is built directly on
        // the top Activity in ActivityStack.
        if (hasFlag(16)) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_check_record_permission_mic, R.string.go_setting, R.string.cancel,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            //去开启权限
                            CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                        }
                    }, null);
        } else {
            DialogHint.make(DialogConfig.Type.Cancelable, ActivityStack.getTop(), R.string.room_check_record_permission_mic, R.string.go_setting,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            //去开启权限
                            CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                        }
                    }, R.string.cancel, null).show();
        }
    }

    @Override
    public void onReceivedSelfMicRemovedByThirdPartyReason(long duration) {
        // duration is treated as an absolute server-time deadline in milliseconds. Example:
        // deadline 1000030000 with server time 1000000000 gives a 30000 ms countdown, shown as 30
        // s. A passed deadline shows nothing.
        long countDown = duration - TimeFormat.getServerTimeMillisByLocal();
        if (countDown > 0) {
            mView.onReceivedShowMicAutoBringHintInstructions(countDown / 1000);
        }
    }

    @Override
    public void onReceivedMicAutoBringMessage(String singer, String song, long timestamp) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_auto_priority, singer, song);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, timestamp);
    }

    @Override
    public void onReceivedSingingNetworkUnstable() {
        //网络异常下麦提示
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.network_error_downmic, R.string.confirm, null);
    }

    @Override
    public void onReceivedKdNumChanged() {
        //更新礼物面板KD数
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onReceivedKdRecharged() {
        //更新礼物面板KD数
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onReceivedMembersMismatching() {
        mModel.requestSyncServerMemberList(mView.onProvideViewInstance());
    }

    @Override
    public void onReceivedMicSequenceRequestIsFirstMic(MicQueueUserEntity mine, boolean isFirst) {
        //记录该任务，不再提示【轮到你了】
        if (mine != null) {
            mModel.saveDoNotNotifyYourTurnTask(mine.getTaskId());
        }
    }

    @Override
    public void onReceivedMicSingerChangedToSelfMessage(String password, String taskId, String userId, String username, long mqttReceivedTime, boolean changedToSelf) {
        // Receipt of the singer-changed message is reported to the server only when the helper's
        // logging switch is on. The local receive time and the server time are both sent.
        if(HelperUtils.getHelperAppInstance().hasSingerChangedLoggingSwitch()) {
            mModel.silenceNotifyServerReceivedMicSingerChangedMessage(mView.onProvideViewInstance(), password, taskId, userId, username, mqttReceivedTime, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity anchor, PreDuetDeputyUserEntity pre) {
        MicSequenceData.MoveReasonEnum moveReasonEnum = MicSequenceData.MoveReasonEnum.look(pre.getReason());
        boolean isSelfDeputy = BaseUserConfig.ins().isLogin(pre.getUserId());
        // Only the removed deputy, and only when the anchor's removal caused it, is told why.
        // Other move reasons and other users get no hint here.
        if (isSelfDeputy && moveReasonEnum == MicSequenceData.MoveReasonEnum.SER_ANCHOR_REMOVED) {
            String remark = mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed);
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, anchor.getNickname(), remark);
        }
    }

    @Override
    public void onReceivedSingerMismatched() {
        mMicSequenceAdjustManager.adjustByMicSequenceMessage();
    }

    @Override
    public void onReceivedRemoteSingerPushEnd(int userId) {
        mMicSequenceAdjustManager.adjustByRemotePushEnd(userId);
    }

    @Override
    public void onReceivedStreamSingerChanged(int streamId, int ownerId, int streamType, int originUrlType) {
        mMicSequenceAdjustManager.adjustByStreamSingerChanged(streamId, ownerId, streamType, originUrlType);
    }

    @Override
    public void onReceivedSingerSyncFinished() {
        // Sync finished, so the adjusting state and the related flags are cleared before the
        // loading overlay is dismissed. Flag bit 536870912 and flag2 bit 131072 are cleared.
        mMicSequenceAdjustManager.refreshIsAdjusting(false);
        removeFlag(536870912);
        removeFlag2(131072);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
    }

    @Override
    public void onReceivedMicQueueRemind(String taskId) {
        mModel.requestNotifyServerNotRemindMic(mView.onProvideViewInstance(), taskId);
    }

    /* 合唱 */

    @Override
    public void onReceivedDuetNewSectionSingStartCharacterDetermined(String password, LyricDuetSection section, boolean isAnchor, int duetUserId) {
        // Only even sections are handled, and only when this client is the anchor. Odd sections
        // and other roles do nothing here.
        if (section.isEvenSection()) {//偶数段
            if (isAnchor) {
                MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
                // The section must belong to the current first mic. The user id has to match
                // duetUserId and the task id has to match password, or a late message could
                // highlight lyrics of another song.
                if (anchor != null && anchor.getUserId() == duetUserId && TextUtils.equals(anchor.getTaskId(), password)) {//当前主唱的段落
                    int start = section.getStartLineIndex();
                    int end = section.getEndLineIndex();
                    mView.onReceivedDuetEvenSectionSingedByAnchor(start, end);
                    //其他人需要高亮选中的歌词段落
                    notifyOthersDuetEvenSectionSingedByAnchor(anchor, start, end);
                }
            }
        }
    }

    @Override
    public void onReceivedDuetSectionSingCharacterChanged(String password, LyricDuetSection section, int newCharacterIndex, int duetUserId) {//主唱切换演唱字符后
        // Unlike the start handler, this one does not check isAnchor. Any client whose first mic
        // matches duetUserId and password highlights the section and forwards it.
        if (section.isEvenSection()) {//偶数段
            MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
            if (anchor != null && anchor.getUserId() == duetUserId && TextUtils.equals(anchor.getTaskId(), password)) {//当前主唱的段落
                int start = section.getStartLineIndex();
                int end = section.getEndLineIndex();
                mView.onReceivedDuetEvenSectionSingedByAnchor(start, end);
                //其他人需要高亮选中的歌词段落
                notifyOthersDuetEvenSectionSingedByAnchor(anchor, start, end);
            }
        }
    }

    @Override
    public void onReceivedDuetAnchorReachedNewSectionWithInterval(String password, int userId, int sectionIndexInterval) {//收到主唱进入新段落的消息
        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        // Switches to follow status at most once per flag lifetime, when flag2 8192 is not yet
        // set. It applies only to another user's anchor who is at least 3 sections ahead of this
        // client. Example: an interval of 2 is ignored and 3 triggers it.
        if (!hasFlag2(8192) && !BaseUserConfig.ins().isLogin(userId) && sectionIndexInterval >= 3) {
            if (anchor != null && TextUtils.equals(anchor.getTaskId(), password)) {
                addFlag2(8192);
                checkNeedTurnAnchorAvatar2FollowStatus(anchor);
            }
        }
    }

    @Override
    public void onReceivedDuetDeputyReachedNewSectionWithInterval(String password, String duetId, int userId, int sectionIndexInterval) {//收到副唱进入新段落的消息
        CurrentDuetDeputyUserEntity deputy = mModel.provideMicSequenceCurrentDuetDeputy();
        // This mirrors the anchor case with flag2 16384, but also requires that the duetId match
        // the current deputy. A message about a replaced deputy is then dropped.
        if (!hasFlag2(16384) && !BaseUserConfig.ins().isLogin(userId) && sectionIndexInterval >= 3) {
            if (deputy != null && TextUtils.equals(deputy.getTaskId(), password) && TextUtils.equals(deputy.getDuetId(), duetId)) {
                addFlag2(16384);
                checkNeedTurnDeputyAvatar2FollowStatus(deputy);
            }
        }
    }


    @Override
    public void onReceivedAnchorBeRemoved(int userId, String userName, int ownerId, String ownerName) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_exit1_msg, userName, ownerName);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
        // When this user is the one removed, it is marked with flag 32 and flag 2048 is cleared.
        // The countdown and tuning dialogs are then closed so the microphone is released.
        if (BaseUserConfig.ins().isLogin(userId)) {
            addFlag(32);
            removeFlag(2048);
            //下麦取消倒计时、关闭调音并取消麦克风占用
            mView.onReceivedDismissCountDownDialogInstructions();
            mView.onReceivedDismissVoiceControlDialogInstructions();
            mView.onReceivedReleaseCompereVoiceControlDialogInstructions();

        }
    }

    @Override
    public void onReceivedMicSequenceRemoved(int userId, String userName, int ownerId, String ownerName, String songName) {
        // No message when the owner removed their own song.
        if (ownerId != userId) {
            String message = mView.onProvideViewInstance().getString(R.string.room_mic_exit_msg, userName, songName, ownerName);
            mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedMicSequencePrior(int userId, String userName, int ownerId, String ownerName, String songName) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_prior_msg, userName, songName, ownerName);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedMicSequenceReplaced(String password, AccompanyEntity dataInfo, AccompanyEntity oldDataInfo, long mqttTimeStamp) {
        // The replacement notice is built only when the password and both the old and new
        // accompaniment are present. Otherwise the message is dropped without notice.
        if (password != null && dataInfo != null && oldDataInfo != null) {
            String message = mView.onProvideViewInstance().getString(R.string.room_mic_replaced_msg, password,
                    oldDataInfo.convertAccompanyName(), dataInfo.convertAccompanyName());
            mModel.requestBuildLocalAllPageSystemChatMessage(message, mqttTimeStamp);
        }
    }

    @Override
    public void onReceivedStreamProgressUpdated(int mode, int duration, int progress, int singerModeDuration) {
        preNormalModeDuration = singerModeDuration;
        // preProgress is given the total duration here, not the current progress.
        preProgress = duration;
        // With flag 16 set, progress always reaches the view. Otherwise it is skipped while
        // FullScreenLyricActivity is on top, though other listeners are still notified below.
        if (hasFlag(16)) {
            mView.onReceivedStreamProgressUpdated(progress, duration);
        } else {
            if (!(ActivityStack.getTop() instanceof FullScreenLyricActivity)) {
                mView.onReceivedStreamProgressUpdated(progress, duration);
            }
        }
        notifyOthersLyricProgressChanged(progress, duration);

        // Hands a pulled half-song duet over to the full duet mode only while at least 3000 ms
        // remain and progress is still below singerModeDuration. Example: duration 200000,
        // progress 120000, singerModeDuration 150000 qualifies; progress 198500 does not, with
        // only 1500 ms left.
        if (duration - progress >= 3000L && progress < singerModeDuration) {
            if (StreamConfig.StreamMode.isPullingSing(mode)) {
                MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
                //拉流中的半曲合唱，切换合唱模式
                if (current != null && current.isDuetHalfSongMode()) {
                    onReceivedDuetModeChanged(current.getTaskId(), 0, 1);
                    mModel.processDuetProgressCrossedHalfModeDuration(current);
                }
            }
        }
    }


    @Override
    public void onReceivedStreamStatusChanged(int mode, int changeStatus) {
        // changeStatus runs 1 to 4: preparing, started, finishing, finished. Each handles only the
        // role that matches the stream mode, so events for a stream this client no longer owns are
        // ignored.
        if (changeStatus == 1) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//自己正在推流
                mView.onReceivedStreamPreparing(mode);
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamPreparing(mode);
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {//正在拉流
                mView.onReceivedStreamPreparing(mode);
            }
        } else if (changeStatus == 2) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//已经推流
                notifyPushStreamStarted();
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                notifyPushDuetDeputyStreamStarted();
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {//已经拉流
                notifyPullStreamStarted();
            }
        } else if (changeStatus == 3) {
            // With flag 524288 set, finishing and finished events for the main push and pull are
            // suppressed, but deputy stream events still go through.
            if (StreamConfig.StreamMode.isPushingSing(mode) && !hasFlag(524288) && isSelfSinging()) {
                mView.onReceivedStreamFinishing(mode);
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamFinishing(mode);
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && !hasFlag(524288) && isOtherSinging()) {
                mView.onReceivedStreamFinishing(mode);
            }
        } else if (changeStatus == 4) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//已经推流
                // The saved lyric is cleared only when the main singer's push or pull finishes. A
                // deputy ending keeps it, because the song is still going on.
                mModel.clearSavedLyric();
                mView.onReceivedStreamFinished(mode);
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamFinished(mode);
                mView.onReceivedDismissVoiceControlDialogInstructions();
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && !hasFlag(524288) && isOtherSinging()) {
                mModel.clearSavedLyric();
                mView.onReceivedStreamFinished(mode);
            }
        }
    }


}
