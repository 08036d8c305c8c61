package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.dialog.room.RoomDuetDeputyWillStartDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.party.R;

public class RoomPresenter extends RoomContract.IPresenter
        implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener,
        EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private OuterAccompanyDownload mCurrentDuetDeputyInviteDownloader;

    private int mPoorNetworkPingCount;

    private int mPoorNetworkPingCountMax;

    private long mPoorNetworkPingNumber;

    private int preNormalModeDuration;

    private int preProgress;

    private final MicSequenceAdjustManager mMicSequenceAdjustManager;

    private final Runnable mTurnAnchorAvatarRunnable;

    private final DuetHalfModeAnchorPopupHintTask mDuetHalfModeAnchorPopupHintTask;

    /**
     * 当前房间正在播放的模式改变了（合唱、独唱等）
     *
     * @param owner           操作者
     * @param notifyTimeMs    通知时的服务器时间戳
     * @param currentMode     当前正在生效的模式
     * @param isChangedToSolo 是否是变成了独唱模式
     */
    @Override
    public void onReceivedRoomPlayModeChanged(BaseUserEntity owner, long notifyTimeMs,
                                              RoomConfig.RoomPlayMode currentMode, int[] currentList,
                                              boolean isChangedToSolo, boolean isDuetDeputyBeRemovedWhileChanging2Solo) {
        Resources res = mView.onProvideViewInstance().getResources();
        final String ownerName = owner == null ? null : owner.getNickname();
        // With a null mode there is no name. The chat and immersive hints are skipped, but the
        // dialogs below may still format the string with a null name.
        final String currentModeName = currentMode == null ? null : res.getString(currentMode.nameStringRes);
        /******************************************************** 在聊天窗口显示一条弹幕 start *****************************************************************/
        if (currentModeName != null) {
            // The immersive hint always uses the text without the owner. Only the local chat
            // message gets the owner name.
            String localAllPageSystemChatMessage = res.getString(R.string.room_play_mode_changed_immersive_hint, currentModeName);
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, localAllPageSystemChatMessage);

            if (!TextUtils.isEmpty(ownerName)) {
                String localAllPageSystemChatMssageWithOwnerName =
                        res.getString(R.string.room_play_mode_changed_hint, ownerName, currentModeName);
                localAllPageSystemChatMessage = localAllPageSystemChatMssageWithOwnerName;
            }
            //注意：发送的消息只在当前设备显示，不同步给其他用户
            mModel.requestBuildLocalAllPageSystemChatMessage(localAllPageSystemChatMessage, notifyTimeMs);
        }
        /******************************************************** 在聊天窗口显示一条弹幕 end *****************************************************************/

        mView.onReceivedRoomPlayModeChanged(currentMode, mModel.provideRoomCurrentSingMode());
        boolean isShowDialog = false;
        if (isChangedToSolo) {//如果是变成了独唱模式，要给出弹窗提示
            mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                    res.getString(R.string.room_duet_mic_queue_changed_to_solo_hint, currentModeName), R.string.confirm, null);
            isShowDialog = true;
        } else if (isDuetDeputyBeRemovedWhileChanging2Solo) {
            mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                    res.getString(R.string.room_pre_join_duet_deputy_removed_hint, currentModeName), R.string.confirm, null);
            isShowDialog = true;
        }
        // In duet mode every seat is reported as Ungained, whatever the model holds.
        if (currentMode == RoomConfig.RoomPlayMode.Duet) {
            //合唱模式下麦位状态统一为未获得
            mView.onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum.Ungained);
        } else {//非合唱模式，根据实际情况发送麦位状态的通知
            mView.onReceivedVoiceSeatsStatusChanged(mModel.provideRoomVoiceSeatStatus());
            //非合唱模式下，取消合唱嘉宾邀请的伴奏下载
            if (mCurrentDuetDeputyInviteDownloader != null) {
                mCurrentDuetDeputyInviteDownloader.cancel();
                // This avoids a second stacked dialog when one of the branches above has already
                // shown one for this change.
                if (!isShowDialog) {
                    mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                            res.getString(R.string.room_pre_join_duet_deputy_removed_hint, currentModeName), R.string.confirm, null);
                }
            }
        }
    }

    /**
     * 收到房间播放模式的可见性的改变通知
     *
     * @param currentVisible 当前是否可见(true:可见；false:不可见)
     */
    @Override
    public void onReceivedShowRoomPlayModeChanged(boolean currentVisible) {
        mView.onReceivedRoomShowPlayModeChanged(currentVisible);
    }

    /**
     * 收到 麦上人 网络延时的改变通知
     *
     * @param hostName 主机地址
     * @param port     端口号
     * @param url      请求的Url
     * @param status   请求状态
     * @param delay    延时
     */
    @Override
    public void onReceivedNetworkDelayChanged(String hostName, int port, String url, int status, int delay) {
        mView.onReceivedNetworkDelayChanged(delay);
        //连续判断delay值，当delay的值小于线上监听的值X，就记为0次，如果连续N次都大于线上监听的值X，就执行提示观众当前网络较差
        if (hasFlag2(16)) {
            // A delay of zero or less counts as a failed ping, not a good one. Only a positive
            // delay at or below mPoorNetworkPingNumber resets the streak.
            if(delay > 0 && delay <= mPoorNetworkPingNumber){
                mPoorNetworkPingCount = 0;
            }else{
                mPoorNetworkPingCount++;
                // The toast appears only when the streak goes past the maximum, not when it
                // reaches it. With a maximum of 3, the fourth bad reading in a row shows it. The
                // counter is then reset, so the next toast needs another full streak.
                if(mPoorNetworkPingCount > mPoorNetworkPingCountMax){
                    mPoorNetworkPingCount = 0;
                    mView.onReceivedToastNotify(R.string.room_poor_network);
                }
            }
        }
    }

    /**
     * 切换到下一位跟唱时的回调
     *
     * @param currentStayMicSingInfoEntity 当前要唱歌的用户的基本信息
     * @param decorationEntity             当前要唱歌的用户的装扮信息
     * @param keyNum                       音频任务ID
     */
    @Override
    public void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity,
                                              MicQueueUserEntity currentStayMicSingInfoEntity,
                                              DecorationEntity decorationEntity, int keyNum,
                                              StreamConfigEntity streamConfigEntity, boolean isAppLiveNeedSwitchRoom,
                                              AnchorOrDuetDeputyDressInfo dressInfo, int loadingResourceDuration,
                                              boolean showSingingHint) {
        if (lastTaskEntity != null) {
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.notifyServerAnchorFinished(mView.onProvideViewInstance(), lastTaskEntity.getTaskId(), lastTaskEntity.getMoveReason());
            }
        }
        reportPushStreamRecord();
        if (!hasFlag(16777216)) {
            AudioLogManager.instance().onSingerChanged(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal,
                    currentStayMicSingInfoEntity.getTaskId(), lastTaskEntity == null ? null : lastTaskEntity.getMoveReason());
        }
        // AudioLogManager and the push-stream report above still run when flag 16384 is set.
        // Everything after this point is skipped, so no flags, saved state or dialogs are reset
        // for the new singer.
        if (hasFlag(16384))
            return;
        final boolean isCompere = currentStayMicSingInfoEntity.isCompere();
        /******************************************************** 清除标记和记忆数据 start *****************************************************************/
        if (lastTaskEntity != null) {
            // The previous task id is marked before the new audio task id is saved.
            // onReceivedNoneNextSinger uses this mark so that one task switches push/pull mode
            // only once.
            mModel.saveAnchorStreamModeChangedBySelfRequest(lastTaskEntity.getTaskId());
        }
        mModel.saveAudioTaskId(keyNum);
        // No pull-stream-started notification is expected when the compere sings. In that case the
        // stream status is pushed locally further down.
        mModel.setNotifyPullStreamStarted(!isCompere);
        mModel.clearSavedLyric();
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
        mModel.clearDuetDeputyStreamModeChangedBySelfRequest();
        mModel.requestStopAndResetAnyGiftAutoSend(currentStayMicSingInfoEntity.getTaskId());
        mView.onReceivedDismissAutoSendGiftCustomCountDialogInstructions();
        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
        // The same masks are cleared when there is no next singer. Keep both handlers in step if
        // the per-singer flags change.
        removeFlag(1625819520);
        removeFlag2(172036);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
        mView.onReceivedDismissPushStreamFailedDialogInstructions();
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);
        TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
        if (tuneParametersModule != null) {
            tuneParametersModule.clearHasShowSmartGuideHintDuringCurrentSing();
        }

        dismissAllWhileAnchorChangedDialogs();
        dismissAllWhileDeputyChangedDialogs();
        /******************************************************** 清除标记和记忆数据 end *****************************************************************/
        /******************************************************** 本次要唱歌的用户信息解析 start *****************************************************************/
        if (isCompere) {
            // The flags are added only after the bulk removeFlag above. Reversing the order would
            // wipe the new singer's state immediately.
            addFlag(524288);
        }
        boolean isMine = currentStayMicSingInfoEntity.getUserId() == BaseUserConfig.ins().getUserIdInt();
        if (isMine) {
            addFlag(1073741824);
            //自己即将开始唱歌时，跳过当前的红包动画
            mView.onReceivedSkipCurrentRedPacketAnimationInstructions();
        } else if (isAppLiveNeedSwitchRoom) {//当前用户要去APP房
            // The same flag as for the user's own turn is set when the user must move to the app
            // room, even though someone else is singing.
            addFlag(1073741824);
        }
        /******************************************************** 本次要唱歌的用户信息解析 end *****************************************************************/
        //无论当前用户是否在唱歌，都要执行的数据
        final boolean isDismissPullStream2SingError = mView.onReceivedDismissPullStreamFailedDialogInstructions();
        mView.onReceivedDismissCountDownDialogInstructions();
        //当前没有唱歌的用户都可能处于推流失败或拉流失败的状态，下一次唱歌时要解除失败状态，开始重连
        mView.onReceivedPushStreamReconnected();
        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedPullStreamReconnected();
        //不管当前有没有主播或者嘉宾，先关闭麦序上主播和嘉宾的动画
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissVoiceControlDialogInstructions();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();
        unsubscribeDuetRemoteVolume();
        /******************************************************** 根据是否有上一个用户区分不同的拉流或推流操作 start *****************************************************************/
        if (lastTaskEntity == null) {//当前没有上一个用户，此时，如果当前用户是自己，要准备唱歌，否则就去拉别人的流
            if (isMine) {
                handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
            } else {
                if (!hasFlag(16777216)) {
                    mModel.requestPullStream(hasFlag(67108864), keyNum, streamConfigEntity);
                } else {//跟随APP直播房间模式下只切换互动音频任务ID
                    mModel.requestChangeInteractAudioTaskId(keyNum);
                }
            }
        } else {//如果当前有上一个用户，根据上一个用户是否是自己区分处理
            MicSequenceData.MoveReasonEnum moveReason = MicSequenceData.MoveReasonEnum.look(lastTaskEntity.getMoveReason());
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.requestCancelDelayedTask(mDuetHalfModeAnchorPopupHintTask);
                if (isMine) {
                    if (mModel.provideIsPushingStream()) {
                        // Flag 32 is added only when a push stream is still live from this user's
                        // previous turn, immediately before preparing the next one.
                        addFlag(32);
                    }
                    handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
                } else {
                    if (!hasFlag(16777216)) {
                        mModel.requestPullStream(false, keyNum, streamConfigEntity);
                    } else {//跟随APP直播房间模式下只切换互动音频任务ID
                        mModel.requestChangeInteractAudioTaskId(keyNum);
                    }
                }
                // When the previous singer was this user, the server is notified first, at the top
                // of this method. The local removal handling runs only after the new push or pull
                // has been requested.
                processSelfAnchorRemovedAfterServerNotify(lastTaskEntity.getTaskId(), moveReason);
            } else {
                //麦位开启时，若上一个用户因切换频道或推流中断被移除，稍等0.5秒再处理
                if (mModel.provideIsRoomVoiceSeatsOn() && (MicSequenceData.MoveReasonEnum.SER_CHANGE_CHANNEL == moveReason || MicSequenceData.MoveReasonEnum.SER_RTMP_DOWN == moveReason)) {
                    try {
                        // The 500 ms pause happens only when voice seats are on and the previous
                        // singer, who was not this user, was moved for a channel change or a
                        // stream drop. It blocks the calling thread before this user's push or
                        // pull for the new singer starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                if (isMine) {
                    handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
                } else {
                    if (!hasFlag(16777216)) {
                        // The first argument is true only when no pull-stream failure dialog was
                        // dismissed above. So a viewer who was showing a pull error gets the
                        // opposite value from one who was not.
                        mModel.requestPullStream(!isDismissPullStream2SingError, keyNum, streamConfigEntity);
                    } else {//跟随APP直播房间模式下只切换互动音频任务ID
                        mModel.requestChangeInteractAudioTaskId(keyNum);
                    }
                }
                // Gift statistics are checked only when someone else was the previous singer. The
                // self-singer path uses processSelfAnchorRemovedAfterServerNotify instead.
                checkNeedShowSendPresentStatistics(lastTaskEntity.getTaskId(), lastTaskEntity);
            }
        }
        /******************************************************** 根据是否有上一个用户区分不同的拉流或推流操作 end *****************************************************************/
        if (!hasFlag(16)) {
            notifyOthersSingerChanged();
        }
        mView.onReceivedSingPreparing(isMine, currentStayMicSingInfoEntity,
                decorationEntity == null ? null : decorationEntity.getSliceImage(), loadingResourceDuration);
        /*******************************************************更新半首信息 start***************************************************************/
        if (currentStayMicSingInfoEntity.isDuetHalfSongMode()) {
            addFlag2(2048);
            // The half-song end time is saved only in half-song duet mode. Otherwise -1 and false
            // clear it, which is the value onReceivedDuetModeChanged also writes.
            mModel.saveDuetHalfSongModeEndTimeMillis(currentStayMicSingInfoEntity.getDuetHalfDuration(), isMine);
        } else {
            removeFlag2(2048);
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
        }
        /******************************************************** 更新半首信息 end ***************************************************************/
        CurrentDuetDeputyUserEntity duetDeputyUserEntity = currentStayMicSingInfoEntity.getCurrentDuetDeputyUser();
        boolean isDuetDeputy = false;
        if (!isMine && duetDeputyUserEntity != null) {
            // A duet deputy is looked for only when the lead singer is not this user, so the user
            // cannot be both.
            isDuetDeputy = BaseUserConfig.ins().isLogin(duetDeputyUserEntity.getUserId());
        }
        if (isDuetDeputy) {//自己是本次合唱的嘉宾，提示即将开始
            Activity activity = ActivityStack.getTopWithoutFinish();
            if (activity != null && !activity.isFinishing()) {
                DialogHint.make(new RoomDuetDeputyWillStartDialog(activity)).show();
            }
        }
        mView.onReceivedGiftsPanelLeadSingerUpdated(currentStayMicSingInfoEntity);

        //唱歌的人不是主持人也不是自己时，请求他的歌词
        if (!isCompere && !isMine) {
            // A duet always asks for NORMAL lyrics, whatever sing mode the room is in.
            mModel.requestSingingLyric(currentStayMicSingInfoEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode(), currentStayMicSingInfoEntity.getAccompany());
        }
        if (!isMine) {//唱歌的人不是自己时，处理主播的动画
            processAnchorAnim(currentStayMicSingInfoEntity, dressInfo, showSingingHint);
            if (isCompere) {
                // The compere produces no pulled stream, so status 18/2 is reported here directly.
                onReceivedStreamStatusChanged(18, 2);
            }
        }
        mMicSequenceAdjustManager.reset(currentStayMicSingInfoEntity.getUserId(), keyNum);
        mView.onReceivedEnableCarDecorationInstructions(isCompere || !isMine);
        mModel.requestChangeGiftLeadMic(currentStayMicSingInfoEntity);
        // These -1 values mean there is no saved progress. onReceivedDuetModeChanged restores
        // progress only when both values are set.
        preNormalModeDuration = -1;
        preProgress = -1;
        //根据唱歌者的礼物配置设置高音轨道模式
        GiftConfigEntity giftConfig = currentStayMicSingInfoEntity.getGiftConfig();
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && giftConfig != null) {
            roomManager.setHighTrackModel(giftConfig);
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
    }

    @Override
    public void onReceivedDuetModeChanged(String taskId, int oldDuetMode, int duetMode) {
        MicQueueUserEntity currentStayMicSingInfoEntity = mModel.provideMicSequenceCurrentFirst();
        // Changes for any task other than the current first entry in the mic sequence are ignored.
        if (currentStayMicSingInfoEntity == null || !TextUtils.equals(currentStayMicSingInfoEntity.getTaskId(), taskId))
            return;
        boolean isSelf = mModel.queryAnchorStreamModeChangedBySelfRequest(taskId);
        // A change this user requested is assumed to be handled where the request was made, so it
        // is not applied twice.
        if (isSelf) return;
        NewLyricInfo lyricInfo;
        if (oldDuetMode == 0) {//半首变全首
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
            // When a half song becomes a full song, the saved full-length progress is restored
            // only if a value was recorded after the last singer change.
            if (preNormalModeDuration != -1 && preProgress != -1) {
                mView.onReceivedStreamProgressUpdated(preNormalModeDuration, preProgress);
            }
        }
        lyricInfo = mModel.provideCurrentLyric();
        mView.onReceivedDuetModeChanged(oldDuetMode, duetMode, currentStayMicSingInfoEntity, lyricInfo);
        processDuetSectionSingCharacterRecords(taskId);
        // The mode event is sent after the view has been updated and the section records have been
        // processed.
        EventProxy.notifyEvent(32, oldDuetMode, duetMode);
    }

    /**
     * 没有更多的歌再唱了，切换房间主播的麦序结束
     */
    @Override
    public void onReceivedNoneNextSinger(LastTaskEntity lastTaskEntity, StreamConfigEntity streamConfigEntity) {
        /******************************************************** 清除标记和记忆数据 start *****************************************************************/
        //上一个唱歌的是自己时，通知服务器结束
        if (lastTaskEntity != null) {
            final String stayTaskId = lastTaskEntity.getTaskId();
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.notifyServerAnchorFinished(mView.onProvideViewInstance(), stayTaskId, lastTaskEntity.getMoveReason());
                mModel.requestCancelDelayedTask(mDuetHalfModeAnchorPopupHintTask);
                processSelfAnchorRemovedAfterServerNotify(stayTaskId, MicSequenceData.MoveReasonEnum.look(lastTaskEntity.getMoveReason()));
            }
        }
        reportPushStreamRecord();
        if (!hasFlag(16777216)) {
            // Unlike onReceivedNextSingerPreparing, lastTaskEntity is dereferenced here without a
            // null check.
            AudioLogManager.instance().onSingerChanged(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal, lastTaskEntity.getMoveReason());
        }
        removeFlag(1625819520);
        removeFlag2(172036);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
        mView.onReceivedDismissPushStreamFailedDialogInstructions();
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);
        //不管当前有没有主播或者嘉宾，先关闭麦序上主播和嘉宾的动画
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissVoiceControlDialogInstructions();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();
        mModel.clearSavedAudioTaskId();
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
        mModel.clearDuetDeputyStreamModeChangedBySelfRequest();
        mModel.requestStopAndResetAnyGiftAutoSend(null);
        mView.onReceivedDismissAutoSendGiftCustomCountDialogInstructions();
        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
        unsubscribeDuetRemoteVolume();
        /******************************************************** 清除标记和记忆数据 end *****************************************************************/
        /******************************************************** 做一些初始化操作 start *****************************************************************/
        //同一个任务只处理一次推拉流状态的切换
        final String taskId = lastTaskEntity.getTaskId();
        // This check, together with the save, ensures each task switches stream mode only once,
        // even if this callback repeats. This user's stream goes to pull-interact mode 5 or stops
        // pushing; other users' streams go to mode 18 or stop pulling.
        if (!mModel.provideAnchorStreamModeChangedBySelfRequest(taskId)) {
            mModel.saveAnchorStreamModeChangedBySelfRequest(taskId);
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                if (hasFlag(67108864)) {
                    mModel.requestChangeStreamMode2PullInteract(5, streamConfigEntity);
                } else {
                    mModel.requestStopPushStream(streamConfigEntity);
                    PingConfigEntity pingConfigEntity = mModel.provideRoomPingConfig();
                    // After this user stops pushing, network-delay pinging is restarted with the
                    // room ping config. Those readings feed onReceivedNetworkDelayChanged.
                    mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), pingConfigEntity.getInterval(), pingConfigEntity.getPing(),
                            pingConfigEntity.getClosePing(), pingConfigEntity.getMaxStable(), pingConfigEntity.getVerifyUrl());
                }
            } else {
                if (hasFlag(67108864)) {
                    mModel.requestChangeStreamMode2PullInteract(18, streamConfigEntity);
                } else {
                    mModel.requestStopPullStream(streamConfigEntity);
                }
            }
        }
        /******************************************************** 做一些初始化操作 end *****************************************************************/
        mModel.clearSavedLyric();
        mView.onReceivedDismissCountDownDialogInstructions();
        mView.onReceivedDismissPullStreamFailedDialogInstructions();
        //当前没有下一位唱歌的人的时候，不论自己当前的状态是什么，都要解除中断状态
        mView.onReceivedPushStreamReconnected();
        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedPullStreamReconnected();
        //当前没有下一位唱歌的人的时候通知一下用户  添加系统聊天消息，告知观众再等一会
        final String noneMicHint = mView.onProvideViewInstance().getString(R.string.room_none_mic_remind);
        // The time is taken from local time adjusted to server time, because this event carries no
        // server timestamp.
        mModel.requestBuildLocalAllPageSystemChatMessage(noneMicHint, TimeFormat.getServerTimeMillisByLocal());
        if (!hasFlag(16)) {
            notifyOthersSingerChanged();
        }
        mView.onReceivedGiftsPanelLeadSingerUpdated(null);
        checkNeedShowSendPresentStatistics(taskId, lastTaskEntity);
        // Zero user and zero task mean there is no current singer to adjust around.
        mMicSequenceAdjustManager.reset(0, 0);
        // With nobody singing, car decorations are always enabled.
        mView.onReceivedEnableCarDecorationInstructions(true);
        dismissAllWhileAnchorChangedDialogs();
        dismissAllWhileDeputyChangedDialogs();
        preNormalModeDuration = -1;
        preProgress = -1;
    }
}
