package com.pelnoren.chunk.controller.activity.voicechat.room;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import java.util.LinkedList;
import java.util.List;

/**
 * Model side of the voice chat room: it turns callbacks from the room, audio, member and
 * chat-remind modules into numbered messages on mMessageSender. Most callbacks only forward their
 * arguments, so the message number and the order of packed values must match whatever reads them.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    /**
     * The remind callback fires with eight counts and keeps only the latest set in
     * mPrivateChatRemindCounts before signalling message 29. Readers should take the counts from
     * the array rather than from the message.
     */
    private final IMManagerPartyExtChat.IRemindChatMessageCountListener mPrivateChatRemindListener = new IMManagerPartyExtChat.IRemindChatMessageCountListener() {

        @Override
        public void onExtChatNotifyOfUnreadChatMessageCountChanged(long countPrivate, long countChat,
                                                                   long countRoom, long countInvite,
                                                                   long countFavorite, long countMutual,
                                                                   long countFollow, int countExtra) {
            // The slots follow the parameter order: 0 private, 1 chat, 2 room, 3 invite, 4
            // favorite, 5 mutual, 6 follow, 7 extra. The int extra count is widened to long.
            mPrivateChatRemindCounts[0] = countPrivate;
            mPrivateChatRemindCounts[1] = countChat;
            mPrivateChatRemindCounts[2] = countRoom;
            mPrivateChatRemindCounts[3] = countInvite;
            mPrivateChatRemindCounts[4] = countFavorite;
            mPrivateChatRemindCounts[5] = countMutual;
            mPrivateChatRemindCounts[6] = countFollow;
            mPrivateChatRemindCounts[7] = countExtra;
            mMessageSender.s(29);
        }

    };

    /**
     * Fixed at eight slots, one per remind count. It is overwritten in place on every callback and
     * is never reallocated.
     */
    private final long[] mPrivateChatRemindCounts = new long[8];
    private final VoiceChatRoomModuleSubscriber mRoomModuleSubscriber = new VoiceChatRoomModuleSubscriber() {
        @Override
        public void onJoinGroupSucceed() {
            mMessageSender.s(4);
        }

        @Override
        public void onJoinGroupFailed() {
            mMessageSender.s(5);
        }

        @Override
        public void onGroupDisconnected() {
            // Message 6 reports the disconnect at once. Message 7 is the delayed follow-up.
            mMessageSender.s(6);
            // Delayed by 10 s; cancelled again when the group reconnects
            mMessageSender.r(7);
            mMessageSender.sd(7, 10_000L);
        }

        @Override
        public void onGroupReconnected() {
            // A reconnect inside the 10 s window cancels the pending 7, so only message 8 is seen.
            // After the window has passed, both 7 and 8 will have been sent.
            mMessageSender.r(7);
            mMessageSender.s(8);
        }

        @Override
        public void onGroupRecycled() {
            mMessageSender.s(9);
        }

        @Override
        public void onShouldNotInAnyRoom() {
            mMessageSender.s(10);
        }

        @Override
        public void onFirstSyncStatusFinished() {
            mMessageSender.s(11);
        }

        @Override
        public void onScreenRecordSwitchStatusChanged(boolean isOn) {
            // Booleans travel as int arguments, 1 for true and 0 for false, with a null object.
            // The same packing is used by the other flag-only messages.
            mMessageSender.s(12, null, isOn ? 1 : 0, 0);
        }

        @Override
        public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, VoiceChatRoomGameResourceConfigEntity entity) {
            // The order here differs from the parameter list: the new mode comes first and the old
            // mode third. A reader of 37 must index oa[0] as the new mode and oa[2] as the old
            // one.
            Object[] oa = new Object[4];
            oa[0] = newMode;
            oa[1] = seatMode;
            oa[2] = oldMode;
            oa[3] = entity;
            mMessageSender.s(37, oa);
        }

        @Override
        public void onRoomPlayModePrechanged(boolean onlyRefreshData, VoiceChatRoomConfig.VoiceRoomPlayModeEnum prechangedPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode prechangedSeatMode, VoiceChatRoomGameResourceConfigEntity entity) {
            // Packed as play mode, seat mode, then the onlyRefreshData flag as a boxed Boolean,
            // then the entity.
            mMessageSender.s(98, new Object[]{prechangedPlayMode, prechangedSeatMode, onlyRefreshData, entity});
        }

        @Override
        public void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfigEntity) {
            // provideOA is used here, while the play-mode handler above builds a plain new array.
            // Both yield an array that is then filled at every index before sending.
            Object[] oa = provideOA(3);
            oa[0] = playMode;
            oa[1] = newSeatMode;
            oa[2] = resourceConfigEntity;
            mMessageSender.s(38, oa);
        }

        @Override
        public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum newMicPermission) {
            mMessageSender.s(36, newMicPermission);
        }

        @Override
        public void onReceivedRoomPasswordChanged(boolean needPassword, String oldPassword) {
            mMessageSender.s(35, new Object[]{needPassword, oldPassword});
        }

        @Override
        public void onReceivedRoomNameChanged(String newName) {
            mMessageSender.s(34, newName);
        }

        @Override
        public void onReceivedRoomWillDestroy(boolean forced, long leftSeconds) {
            // leftSeconds goes as the object argument and the forced flag as the first int, 1 when
            // forced.
            mMessageSender.s(39, leftSeconds, forced ? 1 : 0, 0);
        }

        @Override
        public void onReceivedRoomDestroyed() {
            mMessageSender.s(40);
        }

        @Override
        public void onReceivedSomeGameMessageButPlayModeIsChat() {
            mMessageSender.s(49);
        }

        @Override
        public void onRoomBackgroundChanged(int oldBgId, String newBg) {
            mMessageSender.s(51, new Object[]{oldBgId, newBg});
        }

        @Override
        public void onRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity) {
            mMessageSender.s(53, puzzleRootEntity);
        }

        @Override
        public void onRoomPuzzleEnd() {
            mMessageSender.s(52);
        }

        @Override
        public void onReceivedPuzzleClose() {
            mMessageSender.s(85);
        }

        @Override
        public void onReceivedEndPuzzle(int seat, boolean isAnswerRight, boolean isRobot, VoiceChatRoomPuzzleEndMessage message) {
            // The seat comes first and the message second, even though the parameters put the
            // message last.
            mMessageSender.s(54, new Object[]{seat, message, isAnswerRight, isRobot});
        }

        @Override
        public void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage m) {
            mMessageSender.s(55, m);
        }


        @Override
        public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage m) {
            mMessageSender.s(57, m);
        }

        @Override
        public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage m) {
            mMessageSender.s(58, m);
        }

        @Override
        public void onRoomVoteCreate(VoteEntity vote) {
            mMessageSender.s(59, vote);
        }

        // Intentionally empty callbacks send nothing, so the view gets no message for these
        // events.
        @Override
        public void onInitialedNewRoom() {
        }

        @Override
        public void onGameProcedureTimeout() {
            mMessageSender.s(60);
        }

        @Override
        public void onReceivedPraiseUser(GuessSongPraiseTitleMessage m) {
        }

        @Override
        public void onReceiveRoomTreasureCaptchaChanged(boolean needCaptcha) {
            mMessageSender.s(70, needCaptcha);
        }

        @Override
        public void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode newReceiveMode, boolean brandNew) {
            Object[] oa = provideOA(2);
            oa[0] = newReceiveMode;
            oa[1] = brandNew;
            mMessageSender.s(69, oa);
        }

        @Override
        public void onReceivedTreasureBoxAppearMessageInPreview(RoomTreasureBoxAppearMessage m) {
            mMessageSender.s(71, m);
        }

        @Override
        public void onReceivedTreasureBoxFinishMessageInPreview(RoomTreasureBoxFinishMessage m) {
            mMessageSender.s(72, m);
        }

        @Override
        public void onRoomWantPlayInfoUpDate(RoomWantPlayInfo info, boolean isNew) {
        }

        @Override
        public void onReceivedSeatInvite(VoiceChatRoomInviteSeatMessage message) {
            mMessageSender.s(77, message);
        }

        @Override
        public void onSelfAdminStatusChanged(boolean isAdmin, boolean isSubAdmin, boolean proposeAdmin) {
            // isAdmin is passed as the object argument, while the sub-admin and propose flags go
            // as 0/1 ints.
            mMessageSender.s(81, isAdmin, isSubAdmin ? 1 : 0, proposeAdmin ? 1 : 0);
        }

        @Override
        public void onRoomExclusiveSeatSwitchChanged(boolean enable) {
            mMessageSender.s(82, enable);
        }

        @Override
        public void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage m) {
            mMessageSender.s(95, m);
        }

        @Override
        public void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage m) {
            mMessageSender.s(101, m);
        }

        @Override
        public void onReceivedShowGuessSongFollowGuide(int type) {
            mMessageSender.s(88, type);
        }

        @Override
        public void onRoomPrivateStateChanged(boolean nowPrivate) {
            mMessageSender.s(92, nowPrivate);
        }

        @Override
        public void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage m) {
            mMessageSender.s(94, m);
        }

        @Override
        public void onReceivedVipLevelNot(String toastMessage) {
            mMessageSender.s(93, toastMessage);
        }

        @Override
        public void onReceivedGuessDrawStateChange(String state) {
            mMessageSender.s(96,state);
        }
    };
    private final VoiceChatRoomAudioModuleSubscriber mAudioModuleSubscriber = new VoiceChatRoomAudioModuleSubscriber() {
        @Override
        public void onRtcConfigMismatched() {
            mMessageSender.s(23);
        }

        // Delayed by 5 s; cancelled again when the stream reconnects
        @Override
        public void onAudioStreamDisconnected() {
            // This works like the group disconnect above: an earlier pending 24 is removed so only
            // one delayed notice is pending, fired 5 s after the latest disconnect.
            mMessageSender.r(24);
            mMessageSender.sd(24, 5_000L);
        }

        @Override
        public void onAudioStreamReconnected() {
            // A reconnect within 5 s cancels notice 24, so a short stream drop only surfaces as
            // 25.
            mMessageSender.r(24);
            mMessageSender.s(25);
        }

        @Override
        public void onMicrophoneStatusChanged(boolean isEnabled, boolean isOpen) {
            // The first int is the enabled flag and the second is the open flag.
            mMessageSender.s(26, null, isEnabled ? 1 : 0, isOpen ? 1 : 0);
        }

        @Override
        public void onSpeakerStatusChanged(boolean isOpen) {
            mMessageSender.s(27, null, isOpen ? 1 : 0, 0);
        }

        @Override
        public void onAudioFocusStatusChanged(boolean hasFocus) {

        }

        @Override
        public void onReceivedHostEffectStatusChanged(boolean enableEffect) {
            mMessageSender.s(50, null, enableEffect ? 1 : 0, 0);
        }

        @Override
        public void onEffectStatusChanged(boolean canUseEffect, boolean used) {

        }

        @Override
        public void onBgmEffectStatusChanged(boolean hasBgm) {

        }

        @Override
        public void onLoopbackStatusChanged(boolean openLoopback, boolean hasBgm) {

        }

        @Override
        public void onBgMusicPlayFinish(boolean randomMode) {
            mMessageSender.s(56, null, randomMode ? 1 : 0, 0);
        }

        @Override
        public void onVoiceRecognitionStarted() {
            // The game subscriber may not be set yet, so the callback is dropped in that case
            // rather than queued.
            if (null != mGameSubscriber) {
                mGameSubscriber.onVoiceRecognitionStarted(true);
            }
        }

        @Override
        public void onRtcConnected() {

        }
    };
    private final VoiceChatRoomMemberModuleSubscriber mMemberModuleSubscriber = new VoiceChatRoomMemberModuleSubscriber() {
        @Override
        public void onAudioBlacklistMemberNeedAddOnceMore(final int userId) {
            // The re-add is posted with no delay instead of being called inline, so it runs later
            // from the sender's queue rather than inside the member module callback.
            mMessageSender.p(() -> requestAddToVoiceBlacklist(userId), 0L);
        }

        @Override
        public void onUserAudioBlacklistStatusUpdated(int userId, boolean isBlock) {
            mMessageSender.s(13, null, userId, isBlock ? 1 : 0);
        }

        @Override
        public void onSelfIdentityChanged(int identity, boolean isSpecialGod, int seatNum) {
            // isSpecialGod goes as the object argument, with identity and seat number as the two
            // ints.
            mMessageSender.s(14, isSpecialGod, identity, seatNum);
        }

        @Override
        public void onSelfNotInMemberList() {
            mMessageSender.s(15);
        }

        @Override
        public void onSelfBeKicked(@VoiceChatRoomKickChangeReason int kickReason) {
            mMessageSender.s(16, null, kickReason, 0);
        }

        @Override
        public void onSelfOwnerStatusChanged(boolean nowOwner, boolean nowAdmin, boolean isAdmin) {
            Object[] oa = provideOA(3);
            // The three flags are boxed as Integer 0/1 here, not as Boolean as in the other packed
            // arrays.
            oa[0] = nowOwner ? 1 : 0;
            oa[1] = nowAdmin ? 1 : 0;
            oa[2] = isAdmin ? 1 : 0;
            mMessageSender.s(17, oa);
        }

        @Override
        public void onSelfSpeakingStatusChanged(boolean isSpeaking) {
            mMessageSender.s(18, null, isSpeaking ? 1 : 0, 0);
        }

        @Override
        public void onNotSelfActorOnlineStatusChanged(long jointChorusUserId, int seatNum, int isOnline) {

        }

        @Override
        public void onSelfRealSpeakingStatusChanged(boolean isSpeaking) {
            mMessageSender.s(19, null, isSpeaking ? 1 : 0, 0);
        }

        @Override
        public void onMemberListChanged(boolean needAttention, boolean needAnimation, boolean needHandleButNoChange, VoiceChatRoomMemberEntity[] usersInfo, @VoiceChatRoomSeatChangeReason int[] changReasons, List<Integer> changedSeatNum) {
            // The slots are users, changed seats, the no-change flag as 0/1, then the reasons.
            // needAttention and needAnimation travel as the two int arguments instead.
            Object[] oa = provideOA(4);
            oa[0] = usersInfo;
            oa[1] = changedSeatNum;
            oa[2] = needHandleButNoChange ? 1 : 0;
            oa[3] = changReasons;
            mMessageSender.s(20, oa, needAttention ? 1 : 0, needAnimation ? 1 : 0);
        }

        @Override
        public void onMemberCountChanged(int memberCount) {
            mMessageSender.s(21, null, memberCount, 0);
        }

        @Override
        public void onSeatApplyNumChanged(int size) {
            mMessageSender.s(22, null, size, 0);
        }

        @Override
        public void onPreparedMemberCountChanged(int preparedNum) {
        }

        @Override
        public void onReceivedForbiddenMicStateChanged(boolean m, VoiceChatRoomMemberEntity entity) {
            mMessageSender.s(43, new Object[]{m, entity});
        }

        @Override
        public void onReceivedRemoveMicByOwner(int userId, int seatNum) {
            // Both ints are used: the first is the user id and the second is the seat number.
            mMessageSender.s(44, null, userId, seatNum);
        }

        @Override
        public void onReceivedSeatApplied(MicApplyUserEntity entity) {
            mMessageSender.s(41, entity);
        }

        @Override
        public void onReceivedGuessSongSeatApplied(MicApplyUserEntity entity) {
            mMessageSender.s(42, entity);
        }

        @Override
        public void onExclusiveListChanged(VoiceChatRoomMemberEntity[] members, int[] oldExIds) {
            Object[] oa = provideOA(2);
            oa[0] = members;
            oa[1] = oldExIds;
            mMessageSender.s(84, oa);
        }

        @Override
        public void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity member, GuessSongRoomAnswerMessage message) {
            // Only the member is forwarded. The answer message parameter is not included in
            // message 61.
            Object[] oa = provideOA(1);
            oa[0] = member;
            mMessageSender.s(61, oa);
        }

    };
    private Subscription mGuessSongSubscription;
    private Subscription mRoomSubscription;
    private Subscription mMessageSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMemberSubscription;
    private Subscription mGiftSubscription;
    private Subscription mRoomActivitiesSubscription;
    /**
     * This initialTag field is kept alongside the subscriptions. Its meaning is not shown here.
     */
    private long initialTag;
    private Subscription mGameAutoOperatedSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mGameSubscription;
    private List<AtUserEntity> atUser;
    private VoiceChatRoomConsole mVoiceChatRoomConsole;
    private Subscription mSharkBiteSubscription;
    private Subscription mPraiseSubscription;
    /**
     * Every module callback above goes through this sender, so it must be assigned before any
     * subscriber is registered. A callback arriving earlier would hit a null sender.
     */
    private final MessageSender mMessageSender;
    private InnerHandler mHandler;
    private CompereBGSUsedStatisticsEntity mStatistics = null;
    private Subscription mGuessDrawsubscription;
    private VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    /**
     * Holds chat messages in arrival order. LinkedList gives cheap removal from either end.
     */
    private LinkedList<AbsRoomChatMessage<?>> mCachedMessages;
    private VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxRoomModuleSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    private VoiceChatRoomDataTransform.DataTransformHolder mInitialDataHolder;
    private VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    private CharSequence mSavedGroupChatText;
    private VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;
    private Subscription mSingerDuelProcessSubscription;
    private VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private Subscription mTreasureBoxSubscription;
}
