package com.pelnoren.chunk.controller.activity.room.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabVoteConfigUpdateMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetModeChangedMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AESUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChannelBean;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

/**
 * 房间消息总管
 * 一些全局状态变量判断，主要判断IM消息是否处理
 */


public final class RoomManager implements EventObserver
                                        , IMManagerPartyExtChat.IRemindChatMessageCountListener
{



    private IRoomListener mIRoomListener;

    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final AudioPermissionManager mAudioPermissionManager = new AudioPermissionManager();
    /**
     * The argument is passed to GiftMessagesManager as a millisecond value; 1000L is one second.
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);

    /**
     * Handles the result of a song request. It holds the Context weakly so that a pending request
     * does not keep a finished Activity alive, and it uses the Task tags to move work between the
     * background and the UI thread.
     */
    private  class innerRequestMicSequenceListener implements MicSequenceData.IRequestMicSequenceListener,ITaskHandler{
        private final int TAG_THREAD_PROCESS = 1;// 线程处理
        private final int TAG_SHOW_NO_LYRICS = 2;//显示无歌词对话框
        private final int TAG_RESULT= 3;// 请求结果处理
        private final int TAG_DELETE = 4;// 删除点歌任务

        private final WeakReference<Context> mContext;
        private final IMicSequenceListener mMicSequenceListener;

        private innerRequestMicSequenceListener(Context context , IMicSequenceListener listener)
        {
            mContext = new WeakReference<>(context);
            mMicSequenceListener = listener;
        }

        @Override
        public void onFail(int retCode, String retMessage)
        {
            final IMicSequenceListener l = mMicSequenceListener;
            if(l != null && l.onFail(retCode , retMessage))
                return;

            // 这几种错误码用对话框提示，其余用 Toast
            if(retCode != 110006 && retCode != 110005
                    && retCode != 140030 && retCode != 140031)
            {
                ToastUtils.showText(retMessage);
            }
            else
            {
                final Context context = mContext.get();
                if(context == null)
                    return;

                // A dialog can only be attached to an Activity. Other contexts fall back to a
                // toast. When the context has already been collected, nothing is shown.
                if(context instanceof Activity)
                    DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, retMessage ,  R.string.confirm, null).show();
                else
                    ToastUtils.showText(retMessage);
            }
        }

        @Override
        public void onSuccess(final String roomUserId, final String roomId, final String roomKey, final AppendOrPriorMicQueueResponseEntity micQueueResponseEntity, final AccompanyInfo songInfo)
        {
            // An empty user id or a null response is ignored, so nothing is cached and no listener
            // callback runs.
            if(TextUtils.isEmpty(roomUserId) || micQueueResponseEntity == null)
            {
                return;
            }
            final MicQueueUserEntity task = micQueueResponseEntity.getTask();

            // 预先存入等待队列缓存
            RoomManager.this.mMembersAndMicSequenceManager.appendOwnMicSequenceCache(task.getTaskId(), songInfo == null ? 0 : songInfo.getBeatId());

            // 如果播放权已经分配给自己，需要启动网络断线检测计时器
            if(micQueueResponseEntity.isFirst())
            {
                RoomManager.this.mMembersAndMicSequenceManager.startOwnMicNetworkInstabilityTimeCountDown(task.getTaskId());
            }

            // On the main thread the work is posted to the background. A caller that is already on
            // a worker thread processes it inline, which avoids an extra hop.
            if(Looper.myLooper() == Looper.getMainLooper())
                new Task(TAG_THREAD_PROCESS , this , roomUserId , roomId , roomKey , micQueueResponseEntity , songInfo).postToBackground();
            else
                onThreadProcess(roomUserId , roomId , roomKey , micQueueResponseEntity , songInfo);
        }

        /**
         * Runs off the main thread, because it checks the room identity and may stat the lyric
         * file on disk. It returns silently if the reply belongs to a room other than the current
         * one, so a late reply from a room the user has left cannot change the new room's mic
         * queue.
         */
        private void onThreadProcess(final String roomUserId, final String roomId, final String roomKey, final AppendOrPriorMicQueueResponseEntity micQueueResponseEntity, final AccompanyInfo songInfo)
        {
            if(!RoomManager.this.mConfigurationManager.isSameRoom(roomUserId, roomId , roomKey) || micQueueResponseEntity == null)
                return;

            final RoomConfig.RoomSingCountMode roomMode = RoomManager.this.mConfigurationManager.provideSingCountMode();

            final boolean isFirstMicSequence = micQueueResponseEntity.isFirst();
            if(!isFirstMicSequence)
            {
                // This path only runs when the task is not first. songInfo is read without a null
                // check here, even though onSuccess allows it to be null when it reads the beat
                // id.
                File file = new File(songInfo.getLocKsc());
                // A beat id of 0 is the same value onSuccess caches when there is no song info. A
                // nonzero beat with no local lyric file triggers the no-lyrics prompt, but the
                // song request still goes ahead.
                if(songInfo.getBeatId() != 0 && !file.exists())
                {
                    // In ONE mode the listener decides how to show the missing lyrics. In other
                    // modes a dialog is posted to the UI thread, because this method runs in the
                    // background.
                    if(roomMode == RoomConfig.RoomSingCountMode.ONE)
                    {
                        IRoomListener l = RoomManager.this.mIRoomListener;
                        if (l != null)
                            l.onRequestMicSequenceNoLyricsForGeneralMode();
                    }
                    else
                    {
                        new Task(TAG_SHOW_NO_LYRICS , this).postToUI();
                    }
                }
            }
            else// 开放播放权处理
            {
                IRoomListener l = RoomManager.this.mIRoomListener;
                if (l != null)
                {
                    l.onRequestedFirstMicSequence(micQueueResponseEntity.getTask());
                }
            }

            // When the slot is already ours, the result is sent straight to the UI without an
            // audio permission check. The permission branch below runs only for queued requests.
            if(isFirstMicSequence)
            {
                new Task(TAG_RESULT , this , true , roomMode).postToUI();
            }
            else
            {
                RoomManager.this.modifyMicSequenceAppend(micQueueResponseEntity);

                // The permission check is skipped when the logged-in user already holds the first
                // slot. It runs when the queue is empty or when someone else holds the first slot.
                final MicQueueUserEntity needCheckTask = RoomManager.this.mMembersAndMicSequenceManager.getFirstMicSequence();
                if(needCheckTask == null || !BaseUserConfig.ins().isLogin(needCheckTask.getUserIdString()))
                {
                    // mContext may already be cleared by the time this runs, so check can receive
                    // a null context.
                    RoomManager.this.mAudioPermissionManager.check(mContext.get(), new AudioPermissionManager.AsyncResultListener() {
                        @Override
                        public void onSuccess()
                        {
                            new Task(TAG_RESULT , innerRequestMicSequenceListener.this , isFirstMicSequence , roomMode).postToUI();
                        }

                        @Override
                        public void onFail()
                        {
                            // If permission is denied, the task that was just queued is removed
                            // from the server and from the local cache on the UI thread. This
                            // undoes the append done in onSuccess.
                            new Task(TAG_DELETE , innerRequestMicSequenceListener.this , micQueueResponseEntity.getTask()).postToUI();
                        }
                    });
                }
                else
                {
                    new Task(TAG_RESULT , this , isFirstMicSequence , roomMode).postToUI();
                }
            }
        }

        @Override
        public void handler(Task task, int tag, Object[] attach)
        {
            switch (tag)
            {
                case TAG_THREAD_PROCESS:
                    // TAG_THREAD_PROCESS expects exactly five attachments in the order used by
                    // onSuccess. If any of them has the wrong type, the task is dropped silently.
                    // A null songInfo also fails the instanceof check and is dropped here.
                    if(attach == null || attach.length != 5 || !(attach[0] instanceof String) || !(attach[1] instanceof String)|| !(attach[2] instanceof String)|| !(attach[3] instanceof AppendOrPriorMicQueueResponseEntity) || !(attach[4] instanceof AccompanyInfo))
                        return;

                    onThreadProcess((String)attach[0], (String)attach[1] , (String)attach[2] , (AppendOrPriorMicQueueResponseEntity)attach[3] , (AccompanyInfo)attach[4]);

                    return;

                case TAG_SHOW_NO_LYRICS:
                    final Context context = mContext.get();
                    if(context == null)
                        return;

                    // The no-lyrics dialog needs an Activity. With any other context nothing is
                    // shown, unlike onFail, which falls back to a toast.
                    if(context instanceof Activity)
                        DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, R.string.no_lyrics ,  R.string.confirm, null).show();

                    return;

                case TAG_RESULT:
                    // TAG_RESULT carries a toSing flag and a sing-count mode. The success toast is
                    // shown even when the listener is null.
                    if(attach == null || attach.length != 2 || !(attach[0] instanceof Boolean) || !(attach[1] instanceof RoomConfig.RoomSingCountMode))
                        return;

                    final IMicSequenceListener l = mMicSequenceListener;
                    if(l != null)
                        l.onSuccess((Boolean) attach[0], (RoomConfig.RoomSingCountMode) attach[1]);

                    ToastUtils.showText(R.string.room_order_song_succeed);
                    return;

                case TAG_DELETE:
                    // TAG_DELETE performs no attachment check. The attachment must be the
                    // MicQueueUserEntity that was posted when permission was denied.
                    final MicQueueUserEntity curTask = (MicQueueUserEntity)attach[0];

                    // 下麦
                    String taskId = curTask.getTaskId();
                    // The server-side removal comes before the cache removal, so the cache still
                    // lists the task while the removal is issued.
                    RoomManager.this.removeMicSequenceByPermissionDenied(mContext.get(), taskId);
                    RoomManager.this.mMembersAndMicSequenceManager.removeOwnMicSequenceCache(taskId);
                    return;
            }
        }
    }

    private void processGoldenMelodyOwnerComplainConfigUpdateMessage(GoldenMelodyGrabVoteConfigUpdateMessage message)
    {
        mConfigurationManager.updateComplainConfigInfo(new ComplainConfigInfo(message.isSwitchOn() , message.getExpireDuration() , message.getComplainText()));
    }

    private void processRoomNoticeUpdateMessage(RoomCommonMessage message)
    {
        mConfigurationManager.updateRoomNotice(message);
    }

    private void processDuetApplyMessage(RoomDuetApplyMessage message)
    {
        mMembersAndMicSequenceManager.processDuetApplyMessage(message);
    }

    private void processDuetInviteMessage(RoomDuetInviteMessage message)
    {
        BaseUserEntity inviteUser = message.getInviteUser();
        // The invite is handled only when the invited user is the logged-in user. Invites aimed at
        // other members are dropped.
        if(inviteUser == null || !inviteUser.assertSelfNonNull() || !BaseUserConfig.ins().isLogin(inviteUser.getUserId()))
            return;

        mMembersAndMicSequenceManager.processDuetInviteMessage(message);
    }

    private void processDuetPreInviteMessage(RoomDuetPreInviteMessage message)
    {
        BaseUserEntity inviteUser = message.getInviteUser();
        // Pre-invites use the same rule as invites: only those aimed at the logged-in user are
        // passed on.
        if(inviteUser == null || !inviteUser.assertSelfNonNull() || !BaseUserConfig.ins().isLogin(inviteUser.getUserId()))
            return;

        mMembersAndMicSequenceManager.processDuetPreInviteMessage(message);
    }

    private void processMicQueueChangedMessage(MicQueueChangedMessage message)
    {
        mMembersAndMicSequenceManager.processMicQueueChanged(message);
    }

    private void processDuetInviteReceiptMessage(RoomDuetInviteReceiptMessage message)
    {
        mMembersAndMicSequenceManager.processDuetInviteReceiptMessage(message);
    }

    private void processDuetModeChangedMessage(MicDuetModeChangedMessage message)
    {
        mMembersAndMicSequenceManager.processDuetModeChangedMessage(message);
    }

    private void processDuetLowLatencyChangedMessage(MicDuetLowLatencyChangedMessage message)
    {
        mMembersAndMicSequenceManager.processDuetLowLatencyChangedMessage(message);
    }

    private void processPreloadDressMessage(MemberPreloadDressMessage message)
    {
        mMembersAndMicSequenceManager.processPreloadDress(message);
    }

    /**
     * Only reward level 2 is reported. A sender with a missing user or missing fields is ignored.
     */
    private void checkGiftRewardCriticalHitInLimiterMode(OtherGiftMessage message)
    {
       final int reward = message.getRewardLevel();
       // 2 为暴击奖励
       if(reward != 2)
           return;

        final BaseUserEntity user = message.getSender();
        if(user == null || !user.assertSelfNonNull())
            return;

        final IRoomListener l = mIRoomListener;
        if(l != null)
        {
            l.onGiftRewardCriticalHitInLimiterMode(
                    message.getSendTime(), reward
                    , user.getUserId(), user.getNickname()
                    , message.getRewardMultiple(), message.getRewardKdNum(), message.getIntegral(), message.getBombBatter());
        }
    }

    private void checkMultiGiftRewardCriticalHitInLimiterMode(OtherMultiGiftMessage message)
    {
        final BaseUserEntity user = message.getSender();
        final ArrayList<SketchyPresentMultiMessageEntity> entities = message.getGifts();
        // Any exception here, such as a null gift list or reward list, ends the loop quietly.
        // Rewards already reported before the exception stay reported.
        try
        {
            for(SketchyPresentMultiMessageEntity entity : entities)
            {
                List<RewardEntity> rewards = entity.getReward();
                for(RewardEntity reward : rewards)
                {
                    int rewardLevel = reward.getLevel();
                    if(rewardLevel != 2)
                        continue;

                    // The sender is checked once for each level-2 reward rather than once up
                    // front, so a message without level-2 rewards never touches the sender.
                    if(user == null || !user.assertSelfNonNull())
                        continue;

                    final IRoomListener l = mIRoomListener;
                    if(l != null)
                    {
                        l.onGiftRewardCriticalHitInLimiterMode(
                                message.getSendTime(), rewardLevel
                                , user.getUserId(), user.getNickname()
                                , reward.getMultiple(), reward.getKdNum(), reward.getIntegral(), reward.getBombBatter());
                    }
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Returns null for empty input, a failed decrypt, malformed JSON, or a missing rtmp host, hub
     * or title. Callers only ever receive a bean with all three set.
     */
    private ChannelBean parseChannel(String channelOriginDataBase64)
    {
        if (TextUtils.isEmpty(channelOriginDataBase64))
            return null;

        String local = new AESUtils().des(channelOriginDataBase64,AppConfig.signAES());
        if (!TextUtils.isEmpty(local)) {
            char[] chars = local.toCharArray();
            StringBuilder builder = new StringBuilder();
            // Characters with value zero are stripped before parsing, so padding left by
            // decryption does not reach the JSON parser.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] > 0) {
                    builder.append(chars[i]);
                }
            }
            try {
                ChannelBean bean = new ChannelBean(builder.toString());

                // A missing hosts or live object also throws NullPointerException here, and it is
                // caught below just like the explicit checks.
                if(TextUtils.isEmpty(bean.getHosts().getLive().getRtmp()))
                    throw new NullPointerException("rtmp is empty");

                if (TextUtils.isEmpty(bean.getHub()))
                    throw new NullPointerException("hun is empty");

                if (TextUtils.isEmpty(bean.getTitle()))
                    throw new NullPointerException("title is empty");

                return bean;
            }
            catch (NullPointerException | JSONException e)
            {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A quit notice counts as a join failure only when it names the IM group of the current room.
     * Empty ids and other groups are ignored.
     */
    private void handleResidualGroupQuit(String groupId)
    {
        if (TextUtils.isEmpty(groupId))
        {
            return;
        }
        if (mConfigurationManager.isSameIMGroup(groupId))
        {
            final IRoomListener l = mIRoomListener;
            if(l != null)
                l.onJoinRoomFail();
        }
    }

    public void setHighTrackModel(GiftConfigEntity entity)
    {
        // A null config leaves the current high-track settings unchanged.
        if(entity == null) return;
        mGiftManager.setHighTrackModel(entity.getOrdinary(), entity.getSpecial(), entity.getSpecialPrice(), entity.getSpecialNum(), entity.getQueueNum());
    }

    public interface IRoomListener
    {
        void onIMConnected();
        void onIMConnecting();

        void onJoinRoomSuccess(String groupId);
        void onJoinRoomFail();

        void onNotifyIPChanged(String message);
        void onNotifyOfUnreadChatMessageCountChanged(long unreadChat , long unreadSystem, long unreadGroup , long unreadPrivate , long unreadAt , long unreadLike, long unreadOther);

        void onReceiveRoomEnterMessage(BaseUserEntity member , long time);
        void onReceiveLevelUpgradeMessage(BaseUserEntity member, LevelUpNotificationEntity notification ,long number,long time);
        void onFollowed(BaseUserEntity member , String nickname);
        void onReceivedUserBecomeYacht(BaseUserEntity member , int vipLevel);
        void onReceiveCharmReward(BaseUserEntity member, List<LevelAndCharmRewardEntity> levels , int levelInfoFlag, long time, MultiLanguageString extraMessage);
        void onReceivedVipLevelNot(String message);
        void onReceivedRoomKickedMessages(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity from , BaseUserEntity to , long kiledTime, final long banTime);
        void onReceivedRoomQuitMessage(BaseUserEntity member);
        void onReceivedTrtcConfigMismatched();

        /**
         * 房间流配置更新
         * @param information 配置信息
         */
        void onRoomStreamConfigChanged(final StreamConfigEntity information);

        /**
         * 请求点歌位，开放权限 回调
         */
        void onRequestedFirstMicSequence(final MicQueueUserEntity user);
        /**
         * 点歌后本地缺少歌词文件且房间为 ONE 模式时回调
         */
        void onRequestMicSequenceNoLyricsForGeneralMode();

        void onSingStart(String roomId , RoomConfig.SingModeEnum singMode , boolean isAlternation , NewLyricInfo lyricInfo , int voteId , int songTime , int duration);
        void onSingCompereStart();
        void onSingCompereFinish(boolean force);
        void onSingProgressChanged(int curMillisecond, int broadcastDuration , int line);
        void onSingMixMusicFinish();

        void onAudioModeChangedDuringAudioFocusLoss(int audioMode);

        void onDuetDeputySingStart(final String roomId, final RoomConfig.SingModeEnum mode, NewLyricInfo lyricInfo, int voteId);
        void onDuetDeputySingPrepared();
        void onDuetDeputySingProgressChanged(int curMillisecond, int broadcastDuration , int line);
        void onDuetAnchorReachedNewSectionWithInterval(String roomId, int anchorSingerSectionIndex , int preludeInterval);
        void onDuetDeputyReachedNewSectionWithInterval(String roomId, String targetSingStartMusicIndexString, int deputySingerSectionIndex, int preludeInterval);

        void onDuetNewSectionSingStartCharacterDetermined(String roomId, LyricDuetSection section, boolean audioPlayer, int voicePartIndex);

        void onDuetSingerChanged(int curSinger, int preSinger, int musicIndex, int voicePartIndex);
        void onDuetSectionSingCharacterChanged(String roomId, LyricDuetSection section, int character, int singer);

        void onRemoteSingerPushEnd(int moveReason);
        void onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum reason);
        void onSingFinish(MicSequenceData.MoveReasonEnum reason);
        void onDeleteMicByPermissionDenied();

        void onReceivedMicAccompanyLyricMessage(final String taskId, final String lyric);

        void onReceivedDeleteMicReasonMessage(final BaseUserEntity operator, List<MicqueueRemoveReasonEntity> reason, boolean deleteMySelf , long deleteTimeInMillions);

        void onRechargeResult(OtherRechargeMessage message);
        void onReceivedGiftInLimiterMode(OtherGiftMessage message);
        void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message);
        void onReceivedPromoRedPacketAppearMessage(PromoRedPacketAppearMessage message);
        void onReceivedTreasureBoxAppearMessageInLimiterMode(RoomTreasureBoxAppearMessage message);
        void onReceivedTreasureBoxFinishMessageInLimiterMode(RoomTreasureBoxFinishMessage message);
        void onReceiveRoomTreasureCaptchaChanged(boolean captcha);

        void onSaveSingRecordSucceed();
        void onSaveSingRecordFailed(@WorkInfoModel.WorkInfoFailReason final int reason);

        void onGiftStatistics(OtherSingResultMessage message);

        void onAudioFocusLoss();
        void onAudioFocusGain();

        void onReceivedSystemSettings(final SystemSettingsMessage message);

        void onGiftRewardCriticalHitInLimiterMode(long sendTime, int rewardLevel, int userId, String nickname, int rewardMultiple, int rewardKDNum, long integral, int bombBatter);
        void onReceivedMicSingerChangedToSelfMessage(final String sectionId, final String startSingMusicIndexString, final String timeString , final String taskId , final long sectionStarTime);

        void onStreamConnectStatusChanged(final int status , final int code , final int reason);
        void onStreamSingerChanged(int singer, int sectionIndex,int start,int end);
        void onPlayProgressChanged(int currentMillisecond,int broadcastDuration,int musicIndex,int voicePartIndex);
        void onReceivedMicQueueRemind(final String nickname);

        void onStartSingError(int errCode, String message);
        void onStartDuetError(MicSequenceData.MoveReasonEnum reason, final String startTime, final String userId);

        void onRoomWeekRankingMessage(RoomWeekRankingMessage message);
        void onGoldenMelodyOwnerComplainVoteMessage(int voteId , final int result , final int count, final MultiLanguageString text , final BaseUserEntity sender);
        void onToolOfVoted(ToolsVotesAbstractMessage message);

        /**
         * 麦序发生变动
         */
        void onMicSequenceCountChanged(final int micQueueCount);
    }

    /**
     * Callback for the result of a song request. Both methods run on the UI thread.
     */
    public interface IMicSequenceListener
    {
        /**
         * 处理失败
         * @return true-已处理完毕，接下来不要再处理； false-需要统一处理
         */
        boolean onFail(int retCode, String retMessage);

        void onSuccess(boolean toSing, RoomConfig.RoomSingCountMode roomSingCountMode);
    }

    /**
     * The subscription releases the room listener only while that listener is still the current
     * one. A stale subscription can therefore never clear a listener that replaced it.
     */
    private class IRoomSubscription implements Subscription
    {
        private IRoomListener listener;

        private IRoomSubscription(IRoomListener listener)
        {
            this.listener = listener;
        }

        @Override
        public boolean isUnsubscribed()
        {
            // The subscription counts as unsubscribed once it has been released, or once another
            // listener has taken mIRoomListener.
            return listener == null || listener != mIRoomListener;
        }

        @Override
        public void unsubscribe()
        {
            if(listener != null){
                // mIRoomListener is cleared only if it still points to this subscription's
                // listener. The local reference is dropped either way, so later calls do nothing.
                if(mIRoomListener == listener)
                    mIRoomListener = null;
                listener = null;
            }
        }
  }
}
