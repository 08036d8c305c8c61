package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabComplainVoteMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MicAccompanyLyricMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicPreInviteDuetDeputyFullInformationMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAbstractMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedRemindMessage;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerAddMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerDeleteMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerSortMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.RoomStreamConfigChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import java.util.ArrayList;

/**
 * Routes parsed room IM messages to the sub-managers and forwards UI-facing events to the
 * registered IRoomListener. Mode flags are volatile because they are read on the message-handling
 * thread. Callbacks are skipped silently while no listener is set.
 */
public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {
    private GoldenMelodyGrabManager mGoldenMelodyGrabManager;
    private IRoomListener mIRoomListener;
    /**
     * Starts true, so gifts, multi-gifts and treasure-box events go straight to the listener
     * instead of through mGiftManager and mTreasureBoxManager until this is switched off.
     */
    private volatile boolean isLimiterMode = true;
    private volatile boolean isGoldenMelodyMode = false;
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    /**
     * The 1000L argument is in the same units as the manager's own timing; here it is passed once
     * at construction and never changed.
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();

    private void onRoomQuit(RoomQuitMessage msg) {
        // The field is copied to a local so the null check and the call use the same instance.
        GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
        // In golden-melody mode the grab manager owns member state, so the local member count and
        // chat are left as they are. If the grab manager is null, the normal path runs even in
        // that mode.
        if (isGoldenMelodyMode && grabManager != null) grabManager.processRoomQuitMessage(msg);
        else {
            // The count is decremented before it is read, so the sequence manager sees the count
            // after this member left.
            mConfigurationManager.decRoomMemberCount();
            mMembersAndMicSequenceManager.processRoomQuitMessage(msg, mConfigurationManager.getMemberCount());
            mChatMessagesManager.processRoomQuitMessage(msg);
        }
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceivedRoomQuitMessage(msg.getSender());
    }

    private void onRoomRoomKicked(RoomKickedMessage msg) {
        GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
        if (isGoldenMelodyMode && grabManager != null) grabManager.processRoomKickedMessage(msg);
        else {
            // 因重新登录被踢出时，不减少房间人数
            if (msg.getKickedReason() != RoomKickedMessage.KickedReasonEnum.RELOGIN) mConfigurationManager.decRoomMemberCount();
            mMembersAndMicSequenceManager.processRoomKickedMessage(msg, mConfigurationManager.getMemberCount());
        }
        RoomKickedMessage.KickedReasonEnum reason = msg.getKickedReason();
        if (reason != null) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceivedRoomKickedMessages(reason, msg.getUser(), msg.getSender(), msg.getForbiddenReleaseTime(), msg.getSendTime());
            }
        }
    }

    private void onRoomAdminChangeMessage(AbsRoomMessage msg) {
        if (msg instanceof RoomManagerAddMessage) mConfigurationManager.processRoomAdminAddMessage((RoomManagerAddMessage) msg);
        else if (msg instanceof RoomManagerDeleteMessage) mConfigurationManager.processRoomAdminDeleteMessage((RoomManagerDeleteMessage) msg);
        else if (msg instanceof RoomManagerSortMessage) mConfigurationManager.processRoomAdminSortMessage((RoomManagerSortMessage) msg);
    }

    private void onRoomInfoChangedMessage(RoomInfoChangedMessage msg) {
        mConfigurationManager.processRoomInfoChangedMessage(msg);
    }

    private void onRoomMicQueueChanged(MicQueueAbstractMessage msg) {
        mMembersAndMicSequenceManager.processMicSequenceChangedMessage(msg);
        int count = msg.getMicQueueLen();
        // The listener is told only when the stored queue length actually changed, so repeated
        // equal lengths are quiet.
        boolean isChanged = mConfigurationManager.updateMicSequenceCount(count);
        IRoomListener listener = mIRoomListener;
        if (isChanged && listener != null) listener.onMicSequenceCountChanged(count);
    }

    private void onRoomSingerChanged(final MicSingerChangedMessage msg) {
        LastTaskEntity lastTaskEntity = msg.getOldTask();
        // The previous task's compere time is closed before the new queue is applied, so the
        // duration is charged to the old task.
        if (lastTaskEntity != null) statisticsCompereUsedDurationByAnchorRemoved(lastTaskEntity.getTaskId(), false);
        MicQueueUserEntity need = null;
        boolean isSelfSinger = false, isMyselfSinging = false;
        String groupId = null, activityTaskId = null;
        mAudioEngineManager.setCheckPushStreamState(msg.hasCheckBadName());
        mAudioEngineManager.setStreamLowLatencyMode(msg.isLowLatencyMode());
        ArrayList<MicQueueUserEntity> mics = msg.getMicQueue();
        // Only the head of the queue is the current singer; an empty or null queue leaves all
        // flags false, which turns compere mode off.
        if (mics != null && mics.size() > 0 && (need = mics.get(0)) != null) {
            isSelfSinger = need.isCompere() || need.isDefaultAccompany();
            isMyselfSinging = BaseUserConfig.ins().isLogin(need.getUserId());
            if (isMyselfSinging) {
                activityTaskId = need.getTaskId();
                groupId = mConfigurationManager.getGroupId();
            }
        }
        mAudioEngineManager.setSingCompereMode(isSelfSinger);
        mVoiceSeatsManager.processSingerChangedMessage(msg);
        mMembersAndMicSequenceManager.processSingerChangedMessage(msg);
        int count = msg.getMicQueueLen();
        boolean countIsChanged = mConfigurationManager.updateMicSequenceCount(count);
        IRoomListener listener = mIRoomListener;
        if (listener != null) {
            if (countIsChanged) listener.onMicSequenceCountChanged(count);
            // Group and task ids are filled only when the local user is the singer, so this
            // callback never gets nulls from that branch.
            if (isMyselfSinging) listener.onReceivedMicSingerChangedToSelfMessage(groupId, msg.getRoomId(), msg.getRoomCode(), activityTaskId, msg.getSendTime());
        }
        // 用户进行唱歌切换后，礼物展示需要被清空
        synchronized (mGiftManager) {
            mGiftManager.reset();
        }
    }

    private void onRoomDuetChanged(MicDuetChangedMessage msg) {
        CurrentDuetDeputyUserEntity duetUser = msg.getCurrentDuetDeputyUser();
        // When no deputy is present, the duet section is recorded with a null duet id and user id
        // 0.
        if (duetUser != null) mRoomStatisticsModule.updateDuetSectionStatisticsModule(msg.getTaskId(), duetUser.getDuetId(), duetUser.getUserId());
        else mRoomStatisticsModule.updateDuetSectionStatisticsModule(msg.getTaskId(), null, 0);
        mMembersAndMicSequenceManager.processDuetChangedMessage(msg);
        // 存在上一位合唱副唱时，清除其礼物展示
        if (msg.getPreDuetDeputyUser() != null)
            mGiftManager.clearPreDeputyGiftMessages();
    }

    private void onPreInviteDuetDeputyFullInformation(MicPreInviteDuetDeputyFullInformationMessage msg) {
        mMembersAndMicSequenceManager.processPreInviteDuetDeputyFullInformationMessage(msg);
    }

    private void onRoomForbidChatChanged(MemberForbidChatMessage msg) {
        mConfigurationManager.processForbiddenChatMessage(msg);
    }

    private void onRoomForbidChatChanged(MemberForbidChatCanceledMessage msg) {
        mConfigurationManager.processForbiddenChatCanceledMessage(msg);
    }

    private void onRoomForbidMicChanged(MemberForbidMicMessage msg) {
        mConfigurationManager.processForbiddenMicMessage(msg);
    }

    private void onRoomForbidMicChanged(MemberForbidMicCanceledMessage msg) {
        mConfigurationManager.processForbiddenMicCanceledMessage(msg);
    }

    private void onRoomToolsVoteChanged(ToolsVotesAbstractMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onToolOfVoted(msg);
    }

    private void onRoomFollowed(OtherFollowedMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onFollowed(msg.getUser(), msg.getMessage());
    }

    private void onRoomSingResult(OtherSingResultMessage msg) {
        mRoomStatisticsModule.processSingResultMessage(msg);
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onGiftStatistics(msg);
    }

    private void onRoomRechargeResult(OtherRechargeMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRechargeResult(msg);
    }

    private void onRoomGiftMessage(OtherGiftMessage msg) {
        BaseUserEntity need = null;
        // A gift counts only if its task id matches the current singer's task. The mic queue head
        // is tried first, then the golden-melody singer. Gifts for any other task are dropped in
        // both modes.
        MicQueueUserEntity first = mMembersAndMicSequenceManager.getFirstMicSequence();
        if (first != null) {
            if (TextUtils.equals(first.getTaskId(), msg.getTaskId())) need = first;
            else need = null;
        } else {
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            if (grabManager != null) {
                GoldenMelodyGrabUserEntity grabUserEntity = grabManager.getCurrentSongSinger();
                if (grabUserEntity != null) {
                    String taskId = grabUserEntity.provideTaskId();
                    if (TextUtils.equals(taskId, msg.getTaskId()))
                        need = grabUserEntity;
                    else
                        need = null;
                }
            }
        }
        if (need != null) {
            if (isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedGiftInLimiterMode(msg);
                // The listener is notified before the critical-hit check runs.
                checkGiftRewardCriticalHitInLimiterMode(msg);
            } else synchronized (mGiftManager) {
                mGiftManager.processOtherGiftMessage(msg, need);
            }
        }
    }

    private void onLevelUpgradeMessage(LevelUpgradeMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceiveLevelUpgradeMessage(msg.getUser(), msg.getLevelInfo(), msg.getSendTime(), msg.getKdNum());
    }

    private void onCharmRewardMessage(CharmRewardMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) {
            listener.onReceiveCharmReward(msg.getSender(), msg.getRewards(), msg.getAnimationId(), msg.getCharmNum(), msg.getNoticeText());
        }
    }

    /**
     * All chat-manager access goes through its own monitor, so the chat list is serialized across
     * threads.
     */
    private void processGroupTextChatMessage(AbsRoomChatMessage<?> msg, boolean isShowMember, boolean isShowEnter) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupTextChatMessage(msg, isShowMember, isShowEnter);
        }
    }

    private void processGroupStickerChatMessage(RoomChatStickerMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupStickerChatMessage(msg);
        }
    }

    private void processGroupAccompanyShareChatMessage(MemberAccompanyShareMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupAccompanyShareChatMessage(msg);
        }
    }

    private void processGroupAccompanyGroupShareChatMessage(MemberAccompanyGroupShareMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupAccompanyGroupShareChatMessage(msg);
        }
    }

    private void processBroadcastTextChatMessage(MemberChatMessage msg, boolean isShowMember, boolean isShowEnter) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processBroadcastTextChatMessage(msg, isShowMember, isShowEnter);
        }
    }

    private void onMemberChatMessageResponse(AbsRoomChatMessage message) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processChatMessageResponse(message);
        }
    }

    private void onMicSingerChangedRemindMessage(MicSingerChangedRemindMessage msg) {
        // Remind messages older than 15 seconds of server-adjusted time are dropped whole,
        // statistics included. For example, a message sent at 100000 ms is handled up to 114999 ms
        // and ignored from 115000 ms.
        if (TimeFormat.getServerTimeMillisByLocal() - msg.getSendTime() < 15 * 1000) {
            MicQueueUserEntity need = null;
            LastTaskEntity lastTaskEntity = msg.getOldTask();
            if (lastTaskEntity != null) statisticsCompereUsedDurationByAnchorRemoved(lastTaskEntity.getTaskId(), false);
            mAudioEngineManager.setCheckPushStreamState(msg.hasCheckBadName());
            mMembersAndMicSequenceManager.processSingerChangedRemindMessage(msg);
            ArrayList<MicQueueUserEntity> mics = msg.getMicQueue();
            if (mics != null && mics.size() > 0 && (need = mics.get(0)) != null && BaseUserConfig.ins().isLogin(need.getUserId())) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedMicQueueRemind(need.getTaskId());
            }
        }
    }

    private void onRoomStreamConfigChangedMessage(RoomStreamConfigChangedMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRoomStreamConfigChanged(msg.getStreamConfig());
    }

    private void onOtherMultiGiftMessage(OtherMultiGiftMessage msg) {
        if (isLimiterMode) {
            checkMultiGiftRewardCriticalHitInLimiterMode(msg);
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedMultiGiftInLimiterMode(msg);
        } else {
            // Statistics are recorded only outside limiter mode and before singer matching, so
            // gifts for other tasks are still counted.
            mRoomStatisticsModule.processGiftMessage(msg);
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            // The lookup order is the reverse of onRoomGiftMessage: whenever a grab manager
            // exists, the mic queue is not consulted.
            if (grabManager != null) {
                GoldenMelodyGrabUserEntity grabUserEntity = grabManager.getCurrentSongSinger();
                // getTaskId() is dereferenced directly here, so a message without a task id would
                // throw; onRoomGiftMessage compares with TextUtils.equals instead.
                if (grabUserEntity != null && msg.getTaskId().equals(grabUserEntity.provideTaskId())) {
                    synchronized (mGiftManager) {
                        mGiftManager.processOtherMultiGiftMessage(msg, grabUserEntity);
                    }
                }
            } else {
                MicQueueUserEntity first = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (first != null && msg.getTaskId().equals(first.getTaskId())) {
                    synchronized (mGiftManager) {
                        mGiftManager.processOtherMultiGiftMessage(msg, first);
                    }
                }
            }
        }
    }

    private void onRoomWeekRankingMessage(RoomWeekRankingMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRoomWeekRankingMessage(msg);
    }

    private void onRoomTreasureBoxAppearMessage(RoomTreasureBoxAppearMessage msg) {
        // Treasure boxes are accepted only when the message is valid and belongs to the room
        // currently held in the configuration, so messages for another room are dropped.
        if (msg != null && msg.isValid() && mConfigurationManager.isSameRoom(msg.getRoomId(), msg.getRoomCode(), msg.getRoomType())) {
            if (isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedTreasureBoxAppearMessageInLimiterMode(msg);
            } else {
                synchronized (mTreasureBoxManager) {
                    if (mTreasureBoxManager != null) mTreasureBoxManager.processTreasureBoxAppearedMessage(msg);
                }
            }
        }
    }

    private void onRoomTreasureBoxFinishMessage(RoomTreasureBoxFinishMessage msg) {
        if (isLimiterMode) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedTreasureBoxFinishMessageInLimiterMode(msg);
        } else {
            synchronized (mTreasureBoxManager) {
                if (mTreasureBoxManager != null) mTreasureBoxManager.processTreasureBoxFinishedMessage(msg);
            }
        }
    }

    private void onMicQueueDeleteReasonMessage(MemberMicQueueDeleteReasonMessage msg) {
        BaseUserEntity user = msg.getUser();
        // Only removals of the local user are forwarded; the user must not be null.
        if (BaseUserConfig.ins().isLogin(user.getUserId())) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceivedDeleteMicReasonMessage(msg.getSender(), msg.getReason(), msg.isSinger(), msg.getTime());
            }
        }
    }

    private void onMicAccompanyLyricMessage(MicAccompanyLyricMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceivedMicAccompanyLyricMessage(msg.getTaskId(), msg.getLyric());
    }

    private void onSystemSettingsMessage(SystemSettingsMessage msg) {
        // Invalid settings change neither the configuration nor the listener state.
        if (msg != null && msg.isValid()) {
            mConfigurationManager.processSystemSettingsMessage(msg);
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedSystemSettings(msg);
        }
    }

    private void processGoldenMelodyOwnerComplainVoteMessage(GoldenMelodyRoomGrabComplainVoteMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onGoldenMelodyOwnerComplainVoteMessage(msg.getComplainId(), msg.getComplainUserId(), msg.getExpiresTime(), msg.getComplainVoteText(), msg.getTargetUser());
    }
}
