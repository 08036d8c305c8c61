/*
 * Receives parsed IM messages and group attributes from the parser callback and sorts each into
 * one of five blocking queues by its base type. Every queued item is then turned into an integer
 * event that EventObservable.notify publishes to observers. Each arrival puts one item and submits
 * one RunnableOnWorker task to a pool whose unbounded work queue keeps it at a single worker
 * thread, so tasks run one after another in submission order. A task serves the system queue first
 * and room chat second, and only when both are empty does it poll private, AI chat and group once
 * each, so a later system message can overtake earlier chat. The volatile isRunning flag, raised
 * by start() and lowered by stop(), gates both intake and dispatch. IEventConstant holds the event
 * ids, and ICallbackListener receives level-upgrade messages in addition to their event.
 */
package com.pelnoren.chunk.app.im;

import com.pelnoren.chunk.app.common.event.EventObservable;
import com.pelnoren.chunk.app.im.group.AbsGroupAttribute;
import com.pelnoren.chunk.app.im.group.GroupBasicAttribute;
import com.pelnoren.chunk.app.im.group.GroupFlashAttribute;
import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute;
import com.pelnoren.chunk.app.im.group.GroupSettingAttribute;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.BecomeYachtMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteCreateMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteHintMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomWantPlayChangedMessage;
import com.pelnoren.chunk.app.im.message.CoupleLimitMessage;
import com.pelnoren.chunk.app.im.message.FeedChorusMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentLikeMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentMessage;
import com.pelnoren.chunk.app.im.message.FeedGiftsMessage;
import com.pelnoren.chunk.app.im.message.FeedLikeMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabRoomDismissedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabVoteConfigUpdateMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyOwnerStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabCampaignPreparingMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabCampaignStartMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabComplainVoteMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabRankMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabResultMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabSingFinishedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomResourceProgressMessage;
import com.pelnoren.chunk.app.im.message.GroupChatUserRoleChangedMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberLocalSysMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MicAccompanyLyricMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetModeChangedMessage;
import com.pelnoren.chunk.app.im.message.MicPreInviteDuetDeputyFullInformationMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAddMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.im.message.MicQueueDeleteMessage;
import com.pelnoren.chunk.app.im.message.MicQueuePriorityMessage;
import com.pelnoren.chunk.app.im.message.MicQueueReplacedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedRemindMessage;
import com.pelnoren.chunk.app.im.message.NotificationMessage;
import com.pelnoren.chunk.app.im.message.NoviceTaskMessage;
import com.pelnoren.chunk.app.im.message.OtherBroadcastAwardMessage;
import com.pelnoren.chunk.app.im.message.OtherDressBackMessage;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherGoldRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherIntoOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingInOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.OtherTaskMessage;
import com.pelnoren.chunk.app.im.message.OtherVipRechargeMessage;
import com.pelnoren.chunk.app.im.message.PaySuccessMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateBlackListMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommon2Message;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerAddMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerDeleteMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerSortMessage;
import com.pelnoren.chunk.app.im.message.RoomPromoRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomStreamConfigChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureCaptchaChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.ServerMaintainMessage;
import com.pelnoren.chunk.app.im.message.SingerDuelInvitationStatusMessage;
import com.pelnoren.chunk.app.im.message.SingerDuelMatchTeamMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesCreateMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesDeleteMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesFinishedMessage;
import com.pelnoren.chunk.app.im.message.UserDecorationBuffChangeMessage;
import com.pelnoren.chunk.app.im.message.VipLevelChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomMatchStateMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsAgreeCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsInviteCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinAgreeMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinApplyMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinInviteMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinRejectMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsModeChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.im.message.c2c.ActivityRoomLockedMessage;
import com.pelnoren.chunk.app.im.message.c2c.UserMedalChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollBalanceChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollNoPlayer;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomKickOut;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomMachineStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomQueueChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomRoomSuccessRecordMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStartGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomUserBannedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyApplyMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyChangeMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchFailMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchSuccessMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomPlayModeChangedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatOwnerChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyKickOutMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomCancelSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelChangeMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelCloseMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelOpenMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMicrophoneStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomOtherOpenMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPlayModePreChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRemoveMicByOwnerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomWatcherKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.guess.song.GuessSongChatAnswerPreNotifyMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameChangeSingerCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameInterruptedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceChatAutoStartMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceGuessSongSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.system.IMGroupRecycledMessage;
import com.pelnoren.chunk.app.im.message.system.ResConfMessage;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameInterruptedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySwapMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameResourceStatusChangedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBitePlayerOutMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteSnatchSyncMessage;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Extends EventObservable to get notify(int, Object[]) and getEventFamily(), and implements the
 * parser's callback interface so a MessageParser can hand it messages through onNewMessage and
 * onReceiveGroupAttribute. The constructor is package-private, so instances can only be created
 * from within com.pelnoren.chunk.app.im.
 */
public class MessageDispenser extends EventObservable implements MessageParser.IMessageParserCallbackListener {

    /**
     * Set once by the constructor and used only for LevelUpgradeMessage, which is forwarded here
     * after its event is published. It is never null-checked, so the constructor must receive a
     * non-null listener before such a message arrives.
     */
    private final ICallbackListener mMessageDispenserCallbackListener;

    /**
     * Event ids passed as the first argument of notify. As interface fields they are implicitly
     * public static final, so their values are compiled into every class that reads them, and
     * changing a value requires recompiling those readers. The values run from 1024 to 1241 with
     * no duplicate and no gap, but declaration order does not follow numeric order. A new id must
     * not reuse a taken number, or two kinds of message would reach observers under one id.
     */
    public interface IEventConstant {

        /**
         * Base of the numbering: every event id this dispenser publishes is 1024 or above.
         */
        int EVENT_ROOM_ENTER = 1024;
        int EVENT_ROOM_QUIT = 1025;
        int EVENT_ROOM_INFO_CHANGED = 1026;
        int EVENT_ROOM_KICKED = 1027;
        int EVENT_ROOM_MANAGER_ADD = 1028;
        int EVENT_ROOM_MANAGER_DELETE = 1029;
        int EVENT_ROOM_MANAGER_SORT = 1030;
        int EVENT_MIC_QUEUE_ADD = 1031;
        int EVENT_MIC_QUEUE_DELETE = 1032;
        int EVENT_QUEUE_PRIORITY = 1033;
        int EVENT_MIC_SINGER_CHANGED = 1034;
        int EVENT_MEMBER_FORBID_CHAT = 1035;
        int EVENT_MEMBER_CANCELED_FORBID_CHAT = 1036;
        int EVENT_MEMBER_FORBID_MIC = 1037;
        int EVENT_MEMBER_CANCELED_FORBID_MIC = 1038;
        int EVENT_MEMBER_CHAT = 1039;
        int EVENT_TOOLS_VOTES_CREATE = 1040;
        int EVENT_TOOLS_VOTES_DELETE = 1041;
        int EVENT_TOOLS_VOTES_FINISHED = 1042;
        int EVENT_OTHER_TASK = 1043;
        int EVENT_OTHER_FOLLOWED = 1044;
        int EVENT_OTHER_GIFT = 1045;
        int EVENT_OTHER_SING_RESULT = 1046;
        int EVENT_OTHER_RECHARGE = 1047;
        int EVENT_OTHER_BROADCAST_AWARD = 1048;
        /**
         * The values are out of sequence here: 1053 and 1055 are declared before 1050 and 1049,
         * and 1051 and 1052 sit much further down with the chat constants. Search by value, not by
         * position, when picking a free number.
         */
        int EVENT_LEVEL_UPGRADE = 1053;
        int EVENT_MEMBER_LOCAL_SYS = 1055;
        int EVENT_OTHER_USER_SING_IN_OWN_ROOM = 1050;
        int EVENT_OTHER_USER_INTO_OWN_ROOM = 1049;
        int EVENT_CHARM_REWARD = 1054;
        //语音房 上麦申请 主播端显示 用户等待动画
        int EVENT_VOICE_SEATS_JOIN_APPLY = 1056;
        //  用户上麦 主播端显示此用户在麦位上
        int EVENT_VOICE_SEATS_JOIN = 1057;
        //  主播拒绝语音上麦请求
        int EVENT_VOICE_SEATS_JOIN_REJECT = 1058;
        //  用户下麦
        int EVENT_VOICE_SEATS_LEAVE = 1059;
        //  麦位模式切换
        int EVENT_VOICE_SEATS_MODE_CHANGED = 1060;
        //  切换用户上下麦
        int EVENT_VOICE_SEATS_STATUS_CHANGED = 1061;

        //主播邀请连麦， 用户端动画
        int EVENT_VOICE_SEATS_JOIN_INVITE = 1062;
        //  点击用户头像，上麦，弹窗
        int EVENT_VOICE_SEATS_JOIN_AGREE = 1063;
        // 点击同意后，禁止弹窗
        int EVENT_VOICE_SEATS_AGREE_CALLBACK = 1064;
        // 主播点击邀请后， 动画开启 ，禁用按钮
        int EVENT_VOICE_SEATS_INVITE_CALLBACK = 1065;
        // 换主唱房间提醒
        int EVENT_MIC_SINGER_CHANGED_REMIND = 1066;
        //房间流设置信息改变（反推流开关状态，推流分辨率，推流比特率等）
        int EVENT_STREAM_CONFIG_CHANGED = 1067;
        // 多个美图和多个礼物赠送
        int EVENT_MULTI_SEND_GIFT = 1068;
        //房间周榜
        int EVENT_ROOM_WEEK_RANKING = 1069;
        ///主播开宝箱
        int EVENT_ROOM_TREASURE_BOX_APPEAR = 1070;
        ///结束宝箱
        int EVENT_ROOM_TREASURE_BOX_FINISH = 1071;
        ///房间广播通知
        int EVENT_ROOM_COMMON_MESSAGE = 1072;
        ///麦位队列删除原因
        int EVENT_MIC_QUEUE_DELETE_REASON_MESSAGE = 1073;
        ///主题抢唱房间开始抢唱（区别于OtherBroadcastAward通知）
        int EVENT_GRAB_CAMPAIGN_START_MESSAGE = 1074;
        ///抢唱结果通知
        int EVENT_GRAB_RESULT_MESSAGE = 1075;
        ///抢唱唱歌结束
        int EVENT_GRAB_SING_FINISHED_MESSAGE = 1076;
        ///抢唱房间抢唱排行
        int EVENT_GRAB_RANK_MESSAGE = 1077;
        ///抢唱房间信息变更
        int EVENT_GRAB_INFO_CHANGED = 1078;
        ///抢唱房主状态变更(下播/离开房间/返回房间)
        int EVENT_GRAB_OWNER_STATUS_CHANGED = 1079;
        ///抢唱房间解散
        int EVENT_GRAB_ROOM_DISMISSED = 1080;
        ///抢唱房间资源下载详情
        int EVENT_GRAB_RESOURCE_PROGRESS = 1081;
        //开始准备抢唱
        int EVENT_GRAB_CAMPAIGN_PREPARING_MESSAGE = 1082;
        //金币充值通知
        int EVENT_OTHER_GOLD_RECHARGE = 1083;

        /**
         * Continues the run after 1083 and is published for MicQueueReplacedMessage from the
         * system queue.
         */
        int EVENT_MIC_QUEUE_REPLACED = 1084;
        //私聊黑名单消息
        int EVENT_CHAT_BLACKLIST = 1085;
        // 伴唱歌词
        int EVENT_ACCOMPANY_LYRIC = 1086;
        //作品评论通知
        int EVENT_FEED_COMMENT = 1087;
        //作品点赞通知
        int EVENT_FEED_LINK = 1088;

        /**
         * From 1089 to 1099 these ids are published from the system queue, except
         * EVENT_MEMBER_STICKER_CHAT, which the room chat queue uses for RoomChatStickerMessage.
         */
        int EVENT_VIP_RECHARGE = 1089;
        int EVENT_MEMBER_STICKER_CHAT = 1090;
        int EVENT_SYSTEM_SETTINGS = 1091;
        int EVENT_FEED_COMMENT_LIKE = 1092;
        int EVENT_GRAB_COMPLAIN_VOTE = 1093;
        int EVENT_GRAB_COMPLAIN_VOTE_CONFIG_UPDATE = 1094;
        int EVENT_DRESS_UP_BACK = 1095;
        int EVENT_ROOM_RED_PACKET_APPEAR = 1096;
        int EVENT_ROOM_RED_PACKET_DISAPPEAR = 1097;

        /**
         * Feed chorus and notification messages are published through the system queue as 1098 and
         * 1099.
         */
        int EVENT_FEED_CHORUS = 1098;
        int EVENT_NOTIFICATION_MESSAGE = 1099;

        /**
         * The word-game ids are declared out of order: the subject change is 1101 and the actor
         * change is 1100.
         */
        int EVENT_GUESS_ROOM_WORD_CHANGED = 1101;
        int EVENT_GUESS_ROOM_ACTOR_CHANGED = 1100;
        int EVENT_GUESS_ROOM_GAME_OVER = 1102;

        /**
         * Used for VoiceChatRoomMemberChangedMessage. The neighbouring ids serve the kicked,
         * prepared-status and room-switch messages, and the dispatch chain tests the kicked
         * message before the changed one.
         */
        int EVENT_GUESS_ROOM_MEMBER_CHANGED = 1103;
        int EVENT_GUESS_ROOM_MEMBER_KICKED = 1104;
        int EVENT_GUESS_ROOM_MEMBER_PREPARED = 1105;
        int EVENT_GUESS_ROOM_SWITCH = 1106;

        int EVENT_IM_GROUP_RECYCLED = 1107;

        //道具使用通知
        int EVENT_USER_DECORATION_BUFF_CHANGE = 1108;

        /**
         * Watcher kicks use 1109, separate from member kicks at 1104, so observers can tell the
         * two apart by id alone.
         */
        int EVENT_GUESS_ROOM_WATCHER_KICKED = 1109;

        /**
         * Claw-doll ids run from 1110 to 1120. The dispatch chain does not test them in numeric
         * order: balance change, 1117, is tested before room status, 1110.
         */
        int EVENT_CLAW_DOLL_ROOM_STATUS_CHANGE = 1110;
        int EVENT_CLAW_DOLL_ROOM_MACHINE_STATUS_CHANGE = 1111;
        int EVENT_CLAW_DOLL_ROOM_READY_NEW_GAME = 1112;
        int EVENT_CLAW_DOLL_ROOM_START_GAME = 1113;
        int EVENT_CLAW_DOLL_ROOM_QUEUE_CHANGE = 1114;
        int EVENT_CLAW_DOLL_ROOM_GAME_SUCCESS_RESULT = 1115;
        int EVENT_CLAW_DOLL_ROOM_SUCCESS_RECORD = 1116;
        int EVENT_CLAW_DOLL_USER_BALANCE_CHANGE = 1117;
        int EVENT_CLAW_DOLL_USER_USER_BANNED = 1118;
        int EVENT_CLAW_DOLL_NO_PLAYER = 1119;
        int EVENT_CLAW_DOLL_KICK_OUT = 1120;

        //活动房——红包雨，宝箱提示
        int EVENT_ROOM_RED_PACKET_PROMO_APPEAR = 1121;
        /**
         * 1121 is published for PromoRedPacketAppearMessage and 1122 for
         * RoomPromoRedPacketDisappearMessage. The chain tests the disappear type first.
         */
        int EVENT_ROOM_RED_PACKET_PROMO_FINISH = 1122;
        int EVENT_ROOM_TREASURE_CAPTCHA = 1123;
        //支付成功通知
        int EVENT_RECHARGE_BRANCH_STAT = 1124;
        int EVENT_BECOME_YACHT = 1125;
        //天籁打歌房用户更新
        int EVENT_DUET_CHANGED = 1126;
        //  预邀请天籁打歌副唱，请求用户完整信息
        int EVENT_PRE_INVITE_DUET_DEPUTY_FULL_INFORMATION = 1127;
        //  天籁打歌邀请通知
        int EVENT_DUET_APPLY = 1128;
        // 天籁打歌邀请消息
        int EVENT_DUET_INVITE = 1129;
        //  天籁打歌切换模式 接唱 or 合唱
        int EVENT_DUET_MODE_CHANGED = 1130;
        //  天籁打歌邀请触达
        int EVENT_DUET_INVITE_RECEIPT = 1131;
        //  动态中有人送礼物 我也收到消息
        int EVENT_FEED_GIFT = 1132;
        //  天籁打歌预邀请
        int EVENT_DUET_PRE_INVITE = 1133;
        //低延时信息改变消息(是否开启低延时,以及低延时强度soprano)
        int EVENT_DUET_LOW_LATENCY_CHANGED = 1134;
        /**
         * 1135 goes to MicQueueChangedMessage and is distinct from the add, delete and replaced
         * ids, 1031, 1032 and 1084.
         */
        int EVENT_MIC_QUEUE_CHANGE = 1135;
        /**
         * 1136 and 1137 are chosen by the room chat queue for MemberAccompanyShareMessage and
         * MemberAccompanyGroupShareMessage. Other room chat types without their own branch fall
         * back to EVENT_MEMBER_CHAT.
         */
        int EVENT_MEMBER_CHAT_ACCOMPANY_SHARE = 1136;
        int EVENT_MEMBER_CHAT_ACCOMPANY_GROUP_SHARE = 1137;

        //当前场次的资源规格
        int EVENT_RES_CONFIG = 1138;
        //预加载装扮状态
        int EVENT_PRELOAD_DRESS = 1139;

        //语音房信息变更
        int EVENT_VOICE_CHAT_ROOM_INFO_CHANGED = 1140;
        //语音房销毁
        int EVENT_VOICE_CHAT_ROOM_DESTROY = 1141;
        //麦克风状态改变
        int EVENT_VOICE_CHAT_ROOM_MICROPHONE_STATUS_CHANGED = 1142;
        //申请上麦回调
        int EVENT_SEAT_APPLY_INFO = 1143;
        //申请排麦回调，丑团猜歌双人麦
        int EVENT_GUESS_SONG_APPLY_INFO = 1144;
        //移除麦位
        int EVENT_REMOVE_MIC_BY_OWNER = 1145;
        // 问题完成通知
        int CHAT_ROOM_PUZZLE_END = 1146;
        // 问题开始通知
        int CHAT_ROOM_PUZZLE_CREATE = 1147;
        // 问题回答通知
        int CHAT_ROOM_PUZZLE_ANSWER = 1148;
        //开启Cp情侣限制模式
        int EVENT_COUPLE_LIMIT = 1151;

        //风格变更
        int EVENT_GUESS_SONG_STYLE_CHANGED = 1152;
        //议题变更
        int EVENT_GUESS_SONG_SUBJECT_CHANGED = 1153;
        //猜歌有人发言
        int EVENT_GUESS_SONG_SUBJECT_ANSWER = 1154;
        //猜歌有人发言正确
        int EVENT_GUESS_SONG_SUBJECT_ANSWER_CORRECT = 1155;
        //猜歌结束
        int EVENT_GUESS_SONG_GAME_OVER = 1156;
        //跳过此歌
        int EVENT_GUESS_SONG_SUBJECT_SKIPPED = 1157;
        //房间内赠送礼物通知
        int EVENT_CHAT_ROOM_SEND_GIFT = 1158;
        //房间内主动邀请连麦消息动画
        int EVENT_CHAT_ROOM_SEAT_INVITE = 1159;
        //刷新房间内数量相关
        int EVENT_ROOM_COMMON_MESSAGE_2= 1160;
        //user invite->join
        int EVENT_VOICE_ROOM_INVITE_JOIN = 1161;
        //room invite other user
        int EVENT_VOICE_ROOM_INVITE_CREATE = 1162;
        //是否打开了其他游戏或者处于默认无打开状态
        int EVENT_VOICE_ROOM_OTHER_OPEN = 1163;
        //房间内用户想听歌说咩
        int EVENT_VOICE_ROOM_WANT_PLAY_CHANGED = 1164;
        //猜歌表情
        int EVENT_VOICE_ROOM_CHAT_EMOTE = 1165;
        //接受邀请进房提示
        int EVENT_CHAT_ROOM_INVITE_HINT = 1166;
        //猜歌聊天消息头像下方显示文字以及获得礼物
        int EVENT_GUESS_SONG_PRAISE_USER = 1170;
        //猜歌新手任务
        int EVENT_GUESS_SONG_NOVICE_TASK = 1171;
        //活动房
        int EVENT_ACTIVITY_ROOM_LOCKED = 1172;
        //单个勋章变更
        int EVENT_MEDAL_CHANGE_MESSAGE = 1173;
        //猜歌发送游戏盒子面板
        int EVENT_GAME_BOX_PANEL_OPEN = 1174;
        //猜歌关闭游戏盒子面板
        int EVENT_GAME_BOX_PANEL_CLOSE = 1175;
        //猜歌游戏盒子玩法变更
        int EVENT_GAME_BOX_PANEL_CHANGE = 1176;

        //猜歌自动开始
        int EVENT_GUESS_SONG_AUTO_START = 1177;
        //你画我猜游戏结束
        int EVENT_DRAW_GUESS_PLAY_FINISHED  = 1178;
        //您画我猜游戏回放状态变更
        int EVENT_DRAW_GUESS_REPLAY_STATUS_CHANGED = 1179;
        //你画我猜游戏结果（排名）
        int EVENT_DRAW_GUESS_RESULT = 1180;
        //您画我猜状态变更
        int EVENT_DRAW_GUESS_DRAW_STATUS_CHANGED = 1181;
        //新的一轮开始
        int EVENT_DRAW_GUESS_TURN_START = 1182;
        //投票状态变更
        int EVENT_DRAW_GUESS_VOTE_STATUS_CHANGED = 1183;
        //房间提示
        int EVENT_CHAT_ROOM_TIPS = 1184;
        //你画我猜 点赞
        int EVENT_CHAT_ROOM_WORK_LIKE = 1185;
        //你画我猜 鸡蛋
        int EVENT_CHAT_ROOM_WORK_EGG = 1186;

        //群基本属性
        int EVENT_GROUP_BASIC_ATTRIBUTE = 1187;
        //群公告属性
        int EVENT_GROUP_NOTICE_ATTRIBUTE = 1188;
        //群设置属性
        int EVENT_GROUP_SETTING_ATTRIBUTE = 1189;
        //群成员角色变更
        int EVENT_GROUP_MUTE_SETTING = 1190;

        //家族群主变更
        int EVENT_FAMILY_USER_CHANGED = 1168;
        //用户vip等级变更
        int EVENT_VIP_LEVEL_CHANGED = 1191;
        //猜歌回答前置消息 好友聊天界面语音房提示
        int EVENT_GUESS_SONG_CHAT_ANSWER_PRE_NOTIFY = 1192;

        //闪聊申请 标志用户显示置灰/解除置灰
        int EVENT_FLASH_APPLY_NOTIFY = 1193;
        //闪聊游戏轮次变更通知 用于房主显示与退出管理权限
        int EVENT_FLASH_ROUND_CHANGE_NOTIFY = 1194;
        //服务端因数量不够私聊匹配失败
        int EVENT_FLASH_APPLY_FAIL_NOTIFY = 1195;
        //服务端私聊匹配成功 将数量清零
        int EVENT_FLASH_APPLY_SUCCESS_NOTIFY = 1196;
        //闪聊打歌房用户上麦下麦
        int EVENT_FLASH_MEMBER_ATTRIBUTE = 1197;
        //闪聊打歌房开始唱歌唱完
        int EVENT_FLASH_DUET_ROOM_RECEIPT = 1198;
        //闪聊打歌房开始唱歌
        int EVENT_FLASH_DUET_ROOM_START_SING = 1200;
        //闪聊打歌房资源准备完毕
        int EVENT_FLASH_DUET_ROOM_RESOURCE_PREPARED = 1199;
        //执行切歌和切换麦位
        int EVENT_FLASH_DUET_ROOM_NEXT_SONG = 1201;
        //闪聊打歌房用户切换
        int EVENT_FLASH_DUET_ROOM_USER_SWITCHS = 1202;
        //闪聊 发出邀请
        int EVENT_FLASH_DUET_ROOM_BEAT_INVITATION = 1203;
        //邀请结果
        int EVENT_FLASH_DUET_ROOM_BEAT_INVITATION_RESULT = 1204;
        //接唱合唱切换
        int EVENT_FLASH_DUET_ROOM_PLAY_MODE_CHANGED = 1205;
        //打歌房暂停 销毁
        int EVENT_FLASH_DUET_ROOM_DESTROY_CHANGED = 1206;
        // 天籁打歌房跳过此歌
        int EVENT_FLASH_DUET_ROOM_SKIP = 1207;


        /**
         * Shark-bite ids run from 1228 to 1240, one per SharkBite message class, and the dispatch
         * chain tests them in the same order they are declared here.
         */
        int EVENT_SHARK_BITE_GAME_START = 1228;
        int EVENT_SHARK_BITE_PREPARE_CARD = 1229;
        int EVENT_SHARK_BITE_PLAYED_DIAGNOSTIC = 1230;
        int EVENT_SHARK_BITE_DIAGNOSTIC_RESULT = 1231;
        int EVENT_SHARK_BITE_PLAYED_SNATCH_CARD = 1232;
        int EVENT_SHARK_BITE_SNATCH_CARD_RESULT = 1233;
        int EVENT_SHARK_BITE_PLAYED_SWAP_CARD = 1234;
        int EVENT_SHARK_BITE_TOOTH_RESULT = 1235;
        int EVENT_SHARK_BITE_GAME_OVER = 1236;
        int EVENT_SHARK_BITE_INTERRUPTED = 1237;
        int EVENT_SHARK_BITE_RESOURCE_STATUS_CHANGED = 1238;
        int EVENT_SHARK_BITE_SNATCH_CARD_SYNC = 1239;
        int EVENT_SHARK_BITE_PLAYER_OUTED = 1240;


        /**
         * Published for ServerMaintainMessage. Its number follows the shark-bite block, although
         * its branch sits before those in the dispatch chain.
         */
        int EVENT_STOP_SERVICE = 1241;

        //天籁加入公会 被踢出公会消息
        int EVENT_FAMILY_INFO_CHANGED = 1167;
        /**
         * Every AbsGroupChatMessage taken from the group queue is published under 1150. A
         * FamilyChatOwnerChangeMessage is also published under EVENT_FAMILY_USER_CHANGED, and that
         * event comes first.
         */
        int EVENT_FAMILY_GROUP_CHAT = 1150;
        /**
         * Used only by the system-queue branch for FamilyKickOutMessage. A message reaches that
         * branch only if onNewMessage placed it in the system queue, which means it extends none
         * of the four routed base types.
         */
        int EVENT_FAMILY_KICK_OUT = 1169;

        //天籁 单聊
        int EVENT_CHAT = 1051;
        //天籁 聊天关系改变
        int EVENT_CHAT_RELATIONSHIP_CHANGED = 1052;

        /**
         * Every AbsAIChatMessage is published under this single id, because the AI chat queue has
         * no per-type mapping.
         */
        int EVENT_AI_CHAT = 1149;

        //猜歌主题 批句赛
        int EVENT_SINGER_DUEL_STYLE_CHANGE = 1208;
        //猜歌游戏开始
        int EVENT_SINGER_DUEL_GAME_START = 1209;
        //猜歌玩家手牌变化
        int EVENT_SINGER_DUEL_PLAYER_CHANGED_CARD = 1210;
        //猜歌，预备发牌
        int EVENT_SINGER_DUEL_PREPARE_CARD = 1211;
        //批句赛 ，预备弃牌
        int EVENT_SINGER_DUEL_PREPARE_DISCARD = 1212;
        //批句赛 选择歌曲
        int EVENT_SINGER_DUEL_SELECT_SONG_CHANGED = 1213;
        //批句赛 开始唱歌
        int EVENT_SINGER_DUEL_START_SING = 1214;
        //批句赛 抢卡结果
        int EVENT_SINGER_DUEL_PLAYED_GRAB_CARD_RESULT = 1215;
        //批句赛，最终歌手切牌
        int EVENT_SINGER_DUEL_PLAYED_CHANGE_SINGER_CARD = 1216;
        //批句赛，端游抢卡
        int EVENT_SINGER_DUEL_PLAYED_GRAB_CARD = 1217;
        //批句赛，结算结果
        int EVENT_SINGER_DUEL_SETTLEMENT_RESULT = 1218;
        //批句赛，砍人牌换挑战者
        int EVENT_SINGER_DUEL_RAID_CARD_SWITCH_PLAYER = 1219;
        //批句赛，扣血动画
        int EVENT_SINGER_DUEL_PLAYER_DYING = 1220;
        //批句赛，最终结果
        int EVENT_SINGER_DUEL_FINAL_RESULT = 1221;
        //批句赛，战队匹配
        int EVENT_SINGER_DUEL_TEAM_MATCH = 1222;
        //批句赛，匹配状态
        int EVENT_SINGER_DUEL_MATCH_STATE = 1223;
        //批句，邀请状态变更
        int EVENT_SINGER_DUEL_INVITE_STATUS_CHANGE = 1224;

        //批句，房间预播放模式改变
        int EVENT_SINGER_DUEL_PLAY_MODE_PRECHANGED = 1225;
        //批句，猜歌游戏中途结束
        int EVENT_SINGER_DUEL_INTERRUPTED = 1226;
        //取消上麦申请
        int EVENT_VOICE_CHAT_CANCEL_APPLY = 1227;

    }


    /**
     * Volatile because start() and stop() write it on the caller's thread while the pool thread
     * reads it; without that, the worker could keep seeing a stale true after stop(). It starts
     * false, so anything delivered before start() is dropped at the gate in onNewMessage.
     */
    private volatile boolean isRunning;

    /**
     * Fed one RunnableOnWorker per accepted item. It holds tasks, not messages: the messages
     * themselves wait in the five queues below.
     */
    private final ThreadPoolExecutor mExecutor;
    /**
     * Holds room chat messages that were not already claimed by the private check. It is served
     * second, right after the system queue.
     */
    private final LinkedBlockingQueue<AbsRoomChatMessage> mMessageQueueOfNormal;
    /**
     * Private messages. This queue is polled only when the system and room chat queues are both
     * empty at that moment.
     */
    private final LinkedBlockingQueue<PrivateAbstractMessage> mMessageQueueOfPrivate;
    /**
     * AI chat messages, polled in the same pass as private and group items once the two higher
     * queues are empty.
     */
    private final LinkedBlockingQueue<AbsAIChatMessage> mMessageQueueOfAIChat;
    /**
     * Typed Object because it carries two unrelated kinds: AbsGroupChatMessage from onNewMessage
     * and AbsGroupAttribute from onReceiveGroupAttribute. The worker tells them apart with
     * instanceof.
     */
    private final LinkedBlockingQueue<Object> mQueueOfGroup;
    /**
     * Catch-all for every AbstractMessage that matches none of the four routed base types. It has
     * top priority in each task, and only one of its items is handled per task.
     */
    private final LinkedBlockingQueue<AbstractMessage> mMessageQueueOfSys;


    /**
     * Builds the pool and five empty queues but does not enable dispatch. start() must run before
     * onNewMessage or onReceiveGroupAttribute accepts anything.
     */
    MessageDispenser(ICallbackListener messageDispenserCallbackListener) {
        mMessageDispenserCallbackListener = messageDispenserCallbackListener;
        // Unbounded, so ThreadPoolExecutor never needs a thread beyond the core size of 1. The
        // pool adds threads above the core only when the work queue refuses an offer, and an
        // unbounded LinkedBlockingQueue never refuses. The maximum of 10 is therefore never
        // reached, and tasks run one at a time in submission order.
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // Core size 1, maximum 10, and a 60-second keep-alive for idle threads. The custom factory
        // only names each thread and raises its priority.
        mExecutor = new ThreadPoolExecutor(1, 10, 60, TimeUnit.SECONDS, workQueue,new ThreadFactory() {
            // Per-executor counter, so names go pa-msg-1, pa-msg-2 and so on, rising each time the
            // pool creates a thread, for example after an idle worker has timed out.
            private final AtomicLong threadCount = new AtomicLong(1);
            @Override
            public Thread newThread(Runnable runnable) {
                // getAndIncrement returns 1 for the first thread and then 2, so each name is
                // unique within this executor even if two threads were created at once.
                Thread thread = new Thread(runnable, "pa-msg-" + threadCount.getAndIncrement());
                // Maximum priority asks the scheduler to favour the dispatch thread. The scheduler
                // treats it as a hint, not a guarantee.
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });
        // Lets even the single core thread exit after 60 seconds without a task, so an idle
        // dispenser holds no thread. The next execute() starts a fresh one, which takes the next
        // number in the thread name.
        mExecutor.allowCoreThreadTimeOut(true);
        // All five queues are unbounded, so put() never waits for space. It can still throw
        // InterruptedException if the calling thread is interrupted.
        mMessageQueueOfNormal = new LinkedBlockingQueue<>();
        mMessageQueueOfPrivate = new LinkedBlockingQueue<>();
        mMessageQueueOfAIChat = new LinkedBlockingQueue<>();
        mQueueOfGroup = new LinkedBlockingQueue<>();
        mMessageQueueOfSys = new LinkedBlockingQueue<>();
    }



    /**
     * Only raises the flag, since the pool and queues already exist from the constructor.
     */
    protected void start() {
        isRunning = true;
    }

    /**
     * Lowering the flag first makes both intake methods refuse new items, and makes any task that
     * starts afterwards return without polling.
     */
    protected void stop() {
        isRunning = false;
        // Drops pending system and room chat messages, so they are never published.
        mMessageQueueOfSys.clear();
        mMessageQueueOfNormal.clear();
        // shutdown() stops the pool from accepting tasks. shutdownNow() then interrupts the worker
        // and removes queued RunnableOnWorker tasks; the list of removed tasks it returns is
        // ignored here. After this, execute() rejects work, so a later start() on this instance
        // would not bring dispatch back.
        mExecutor.shutdown();
        mExecutor.shutdownNow();
    }


    /**
     * Called by the parser for each decoded message. Messages are routed by base type and the
     * first match wins: private, then room chat, then AI chat, then group chat, with everything
     * else going to the system queue. Exactly one task is submitted per accepted message, which
     * keeps the number of submitted tasks equal to the number of items queued.
     */
    @Override
    public void onNewMessage(AbstractMessage message) {
        // Null messages, and messages that arrive while the dispenser is stopped, are dropped
        // silently: they are neither queued nor logged.
        if (message == null || !isRunning) return;
        try {
            // Tested before AbsRoomChatMessage, so a class that extends both bases ends up in the
            // private queue.
            if (message instanceof PrivateAbstractMessage) {
                mMessageQueueOfPrivate.put((PrivateAbstractMessage) message);
            } else if (message instanceof AbsRoomChatMessage) {
                mMessageQueueOfNormal.put((AbsRoomChatMessage) message);
            } else if (message instanceof AbsAIChatMessage) {
                mMessageQueueOfAIChat.put((AbsAIChatMessage) message);
            } else if (message instanceof AbsGroupChatMessage) {
                // Stored in the shared group queue next to group attributes, so group chat and
                // attribute updates are served in their joint arrival order.
                mQueueOfGroup.put(message);
            } else {
                // Any AbstractMessage of another type lands here, and the worker's long instanceof
                // chain then decides its event id.
                mMessageQueueOfSys.put(message);
            }
            // One task per put is what makes every item eventually consumed, because each task
            // takes at least one item whenever any queue holds one. A task can take up to three
            // items (private, AI chat and group), which leaves later tasks to find empty queues
            // and do nothing.
            mExecutor.execute(new RunnableOnWorker());
        } catch (InterruptedException e) {
            LogUtil.d("MessageDispenser", e);
        }
    }

    /**
     * Feeds group attribute updates straight into the group queue, skipping the type routing of
     * onNewMessage. The same null and stopped checks apply, and one task is submitted per accepted
     * attribute.
     */
    @Override
    public void onReceiveGroupAttribute(AbsGroupAttribute attribute) {
        if (attribute == null || !isRunning) return;
        try {
            // Attributes always go to the group queue, where the worker later sorts them into the
            // four attribute events.
            mQueueOfGroup.put(attribute);
            mExecutor.execute(new RunnableOnWorker());
        } catch (InterruptedException e) {
            LogUtil.d("MessageDispenser", e);
        }
    }

    // Dispatches queued messages: a system or room chat message ends the run; otherwise private, AI chat and group queues are each polled once
    private class RunnableOnWorker implements Runnable {

        /**
         * Runs on the single pool thread. Priority example: with private message P queued first
         * and system message S queued second, the first task polls the system queue and publishes
         * S. The second task finds the system and room chat queues empty and publishes P, so S
         * overtakes P even though it arrived later.
         */
        @Override
        public void run() {
            // A task that starts after stop() takes nothing from any queue, so its items stay
            // where they are.
            if (!isRunning) return;
            // poll() returns null at once on an empty queue instead of blocking, which is what
            // lets one task fall through to the next queue.
            AbstractMessage messageOfNotice = mMessageQueueOfSys.poll();
            if (messageOfNotice != null) {
                // A chain of instanceof tests in which the first match wins, so a subclass must be
                // tested before any listed superclass, or its own branch never runs. Each branch
                // wraps the message in a one-element Object array and publishes it under its id;
                // for example, a RoomEnterMessage becomes event 1024. The calls are qualified with
                // MessageDispenser.this because an unqualified notify inside this inner class
                // would resolve to the inner class's inherited Object.notify and fail to compile.
                if (messageOfNotice instanceof RoomEnterMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_ENTER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomQuitMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_QUIT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomInfoChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_INFO_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomKickedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_KICKED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomManagerAddMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_MANAGER_ADD, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomManagerDeleteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_MANAGER_DELETE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomManagerSortMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_MANAGER_SORT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicQueueAddMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_QUEUE_ADD, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicQueueDeleteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_QUEUE_DELETE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicQueuePriorityMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_QUEUE_PRIORITY, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicSingerChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_SINGER_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MemberForbidChatMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_FORBID_CHAT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MemberForbidChatCanceledMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CANCELED_FORBID_CHAT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MemberForbidMicMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_FORBID_MIC, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MemberForbidMicCanceledMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CANCELED_FORBID_MIC, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ToolsVotesCreateMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_TOOLS_VOTES_CREATE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ToolsVotesDeleteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_TOOLS_VOTES_DELETE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ToolsVotesFinishedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_TOOLS_VOTES_FINISHED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherTaskMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_TASK, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherFollowedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_FOLLOWED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherGiftMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_GIFT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherSingResultMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_SING_RESULT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherRechargeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_RECHARGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherBroadcastAwardMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_BROADCAST_AWARD, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof LevelUpgradeMessage) {
                    // LevelUpgradeMessage is the one system message with a second consumer.
                    // Observers get event 1053 first, then the callback listener receives the same
                    // object. Both run on the pool thread, so a slow listener delays every later
                    // message.
                    LevelUpgradeMessage levelUpgradeMessage = (LevelUpgradeMessage) messageOfNotice;
                    MessageDispenser.this.notify(IEventConstant.EVENT_LEVEL_UPGRADE, new Object[]{levelUpgradeMessage});
                    // Throws NullPointerException on the pool thread if the constructor was given
                    // a null listener. That exception ends this task, after the message has
                    // already been published to observers.
                    mMessageDispenserCallbackListener.onTransferToChat(levelUpgradeMessage);
                } else if (messageOfNotice instanceof MemberLocalSysMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_LOCAL_SYS, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherSingInOwnRoomMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_USER_SING_IN_OWN_ROOM, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherIntoOwnRoomMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_USER_INTO_OWN_ROOM, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof CharmRewardMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHARM_REWARD, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsJoinApplyMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_JOIN_APPLY, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsJoinMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_JOIN, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsJoinRejectMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_JOIN_REJECT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsLeaveMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_LEAVE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsModeChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_MODE_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_STATUS_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsJoinInviteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_JOIN_INVITE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsJoinAgreeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_JOIN_AGREE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsAgreeCallbackMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_AGREE_CALLBACK, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceSeatsInviteCallbackMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_SEATS_INVITE_CALLBACK, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicSingerChangedRemindMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_SINGER_CHANGED_REMIND, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomStreamConfigChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_STREAM_CONFIG_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherMultiGiftMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MULTI_SEND_GIFT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof RoomWeekRankingMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_WEEK_RANKING, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof RoomTreasureBoxAppearMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_TREASURE_BOX_APPEAR, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof RoomTreasureBoxFinishMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_TREASURE_BOX_FINISH, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof RoomCommonMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_COMMON_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof MemberMicQueueDeleteReasonMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_QUEUE_DELETE_REASON_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyRoomGrabCampaignStartMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_CAMPAIGN_START_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyRoomGrabResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_RESULT_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyRoomGrabSingFinishedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_SING_FINISHED_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyRoomGrabRankMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_RANK_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyRoomInfoChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_INFO_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyOwnerStatusChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_OWNER_STATUS_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GoldenMelodyGrabRoomDismissedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_ROOM_DISMISSED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GoldenMelodyRoomResourceProgressMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_RESOURCE_PROGRESS, new Object[]{messageOfNotice});
                } else if(messageOfNotice instanceof GoldenMelodyRoomGrabCampaignPreparingMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_CAMPAIGN_PREPARING_MESSAGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof OtherGoldRechargeMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_OTHER_GOLD_RECHARGE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof MicQueueReplacedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_QUEUE_REPLACED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicAccompanyLyricMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ACCOMPANY_LYRIC, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof FeedCommentMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FEED_COMMENT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof FeedLikeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FEED_LINK, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherVipRechargeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VIP_RECHARGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof SystemSettingsMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_SYSTEM_SETTINGS, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof FeedCommentLikeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FEED_COMMENT_LIKE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GoldenMelodyRoomGrabComplainVoteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_COMPLAIN_VOTE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof GoldenMelodyGrabVoteConfigUpdateMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GRAB_COMPLAIN_VOTE_CONFIG_UPDATE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof OtherDressBackMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRESS_UP_BACK, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomRedPacketAppearMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_RED_PACKET_APPEAR, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomRedPacketDisappearMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_RED_PACKET_DISAPPEAR, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof FeedChorusMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FEED_CHORUS, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof NotificationMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_NOTIFICATION_MESSAGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessWordGameSubjectChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_WORD_CHANGED, new Object[]{messageOfNotice});
                }  else if (messageOfNotice instanceof GuessWordGameActorChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_ACTOR_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessWordGameGameOverMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_GAME_OVER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomMemberKickedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_MEMBER_KICKED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomMemberChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_MEMBER_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatGamePreparedStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_MEMBER_PREPARED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomRoomSwitchMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_SWITCH, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof IMGroupRecycledMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_IM_GROUP_RECYCLED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof UserDecorationBuffChangeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_USER_DECORATION_BUFF_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomWatcherKickedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_ROOM_WATCHER_KICKED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollBalanceChangeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_USER_BALANCE_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomStatusMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_STATUS_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomMachineStatusMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_MACHINE_STATUS_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomGameSuccessResultMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_GAME_SUCCESS_RESULT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomStartGameMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_START_GAME, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomQueueChangeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_QUEUE_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomRoomSuccessRecordMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_SUCCESS_RECORD, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomReadyNewGameMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_ROOM_READY_NEW_GAME, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomUserBannedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_USER_USER_BANNED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollNoPlayer) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_NO_PLAYER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ClawDollRoomKickOut) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CLAW_DOLL_KICK_OUT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomPromoRedPacketDisappearMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_RED_PACKET_PROMO_FINISH, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof PromoRedPacketAppearMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_RED_PACKET_PROMO_APPEAR, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomTreasureCaptchaChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_TREASURE_CAPTCHA, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof PaySuccessMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_RECHARGE_BRANCH_STAT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof BecomeYachtMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_BECOME_YACHT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicDuetChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicPreInviteDuetDeputyFullInformationMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_PRE_INVITE_DUET_DEPUTY_FULL_INFORMATION, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomDuetApplyMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_APPLY, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomDuetInviteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_INVITE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicDuetModeChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_MODE_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomDuetInviteReceiptMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_INVITE_RECEIPT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof FeedGiftsMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FEED_GIFT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof RoomDuetPreInviteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_PRE_INVITE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicDuetLowLatencyChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DUET_LOW_LATENCY_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MicQueueChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MIC_QUEUE_CHANGE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ResConfMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_RES_CONFIG, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof MemberPreloadDressMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_PRELOAD_DRESS, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomInfoChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_CHAT_ROOM_INFO_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomDestroyMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_CHAT_ROOM_DESTROY, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomMicrophoneStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_CHAT_ROOM_MICROPHONE_STATUS_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomSeatApplyMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_SEAT_APPLY_INFO, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceGuessSongSeatApplyMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_APPLY_INFO, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomRemoveMicByOwnerMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_REMOVE_MIC_BY_OWNER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomPuzzleEndMessage) {
                    MessageDispenser.this.notify(IEventConstant.CHAT_ROOM_PUZZLE_END, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomPuzzleCreateMessage) {
                    MessageDispenser.this.notify(IEventConstant.CHAT_ROOM_PUZZLE_CREATE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomPuzzleAnswerMessage) {
                    MessageDispenser.this.notify(IEventConstant.CHAT_ROOM_PUZZLE_ANSWER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof CoupleLimitMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_COUPLE_LIMIT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomStyleChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_STYLE_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomSubjectChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_SUBJECT_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomSubjectAnswerMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_SUBJECT_ANSWER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomAnswerMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_SUBJECT_ANSWER_CORRECT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomGameOverMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_GAME_OVER, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessSongRoomSubjectSkipMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_SUBJECT_SKIPPED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomGiftMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_SEND_GIFT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof VoiceChatRoomInviteSeatMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_SEAT_INVITE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof RoomCommon2Message) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ROOM_COMMON_MESSAGE_2, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof ChatRoomInviteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_ROOM_INVITE_JOIN, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof ChatRoomInviteCreateMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_ROOM_INVITE_CREATE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceChatRoomOtherOpenMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_ROOM_OTHER_OPEN, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof ChatRoomWantPlayChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_ROOM_WANT_PLAY_CHANGED, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceRoomChatEmoteMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_ROOM_CHAT_EMOTE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof ChatRoomInviteHintMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_INVITE_HINT, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof FamilyInfoChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FAMILY_INFO_CHANGED, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof FamilyKickOutMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_FAMILY_KICK_OUT, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof GuessSongPraiseTitleMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_PRAISE_USER, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof NoviceTaskMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_NOVICE_TASK, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof ActivityRoomLockedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_ACTIVITY_ROOM_LOCKED, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof UserMedalChangeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_MEDAL_CHANGE_MESSAGE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceChatRoomGameBoxPanelOpenMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GAME_BOX_PANEL_OPEN, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceChatRoomGameBoxPanelCloseMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GAME_BOX_PANEL_CLOSE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceChatRoomGameBoxPanelChangeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GAME_BOX_PANEL_CHANGE, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VoiceChatAutoStartMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_AUTO_START, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof GuessDrawFinishedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_PLAY_FINISHED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawReplayStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_REPLAY_STATUS_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawResultMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_RESULT, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_DRAW_STATUS_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawTurnStartMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_TURN_START, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawVoteStatusChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_DRAW_GUESS_VOTE_STATUS_CHANGED, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof ChatRoomTipsMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_TIPS, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawWorkLikeMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_WORK_LIKE, new Object[]{messageOfNotice});
                } else if (messageOfNotice instanceof GuessDrawWorkEggMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_ROOM_WORK_EGG, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof GroupChatUserRoleChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_GROUP_MUTE_SETTING, new Object[]{messageOfNotice});
                }else if (messageOfNotice instanceof VipLevelChangedMessage) {
                    MessageDispenser.this.notify(IEventConstant.EVENT_VIP_LEVEL_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof GuessSongChatAnswerPreNotifyMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_GUESS_SONG_CHAT_ANSWER_PRE_NOTIFY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashRoomLobbyApplyMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_APPLY_NOTIFY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashRoomLobbyChangeMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_ROUND_CHANGE_NOTIFY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashRoomLobbyMatchFailMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_APPLY_FAIL_NOTIFY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashRoomLobbyMatchSuccessMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_APPLY_SUCCESS_NOTIFY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomReceiptMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_RECEIPT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomNextSongMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_NEXT_SONG, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomUserSwitchsMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_USER_SWITCHS, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomResourcePreparedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_RESOURCE_PREPARED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomStartSingMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_START_SING, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomInviteMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_BEAT_INVITATION, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomInviteResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_BEAT_INVITATION_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomPlayModeChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_PLAY_MODE_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomRoomDestroyMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_DESTROY_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof FlashDuetRoomSkipMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_DUET_ROOM_SKIP, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelStyleChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_STYLE_CHANGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameStartMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_GAME_START, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGamePlayerChangedCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAYER_CHANGED_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGamePrepareCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PREPARE_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGamePrepareDiscardCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PREPARE_DISCARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameSelectSongChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_SELECT_SONG_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameStartSingMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_START_SING, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameGrabCardResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAYED_GRAB_CARD_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameChangeSingerCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAYED_CHANGE_SINGER_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameGrabCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAYED_GRAB_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameCardSettlementResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_SETTLEMENT_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameRaidCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_RAID_CARD_SWITCH_PLAYER, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGamePlayerDyingMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAYER_DYING, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameFinalResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_FINAL_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelMatchTeamMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_TEAM_MATCH, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof VoiceRoomMatchStateMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_MATCH_STATE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelInvitationStatusMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_INVITE_STATUS_CHANGE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof VoiceChatRoomPlayModePreChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_PLAY_MODE_PRECHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SingerDuelGameInterruptedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SINGER_DUEL_INTERRUPTED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof VoiceChatRoomCancelSeatApplyMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_VOICE_CHAT_CANCEL_APPLY, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof ServerMaintainMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_STOP_SERVICE, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGameStartMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_GAME_START, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePrepareCardMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_PREPARE_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePlayDiagnosticMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_PLAYED_DIAGNOSTIC, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePlayDiagnosticResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_DIAGNOSTIC_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePlaySnatchMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_PLAYED_SNATCH_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePlaySnatchResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_SNATCH_CARD_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGamePlaySwapMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_PLAYED_SWAP_CARD, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGameExtractToothResultMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_TOOTH_RESULT, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGameOverMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_GAME_OVER, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGameInterruptedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_INTERRUPTED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteGameResourceStatusChangedMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_RESOURCE_STATUS_CHANGED, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBiteSnatchSyncMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_SNATCH_CARD_SYNC, new Object[]{messageOfNotice});
                }else if(messageOfNotice instanceof SharkBitePlayerOutMessage){
                    MessageDispenser.this.notify(IEventConstant.EVENT_SHARK_BITE_PLAYER_OUTED, new Object[]{messageOfNotice});
                }
                // Returning here limits a task to one system message, even when that message
                // matched no branch: an unmatched type is removed from the queue and published
                // nowhere. The other queues wait for later tasks, which exist because each
                // accepted item submitted one.
                return;
            }
            // Checks the flag again before touching the room chat queue, because stop() may have
            // run while the system queue was being polled.
            if (!isRunning) return;
            AbsRoomChatMessage messageOfMic = mMessageQueueOfNormal.poll();
            if (messageOfMic != null) {
                // Checked after poll(), so a stop() that lands between the poll and the dispatch
                // still suppresses publication, and the polled message is dropped.
                if (isRunning) {
                    if (messageOfMic instanceof MemberChatMessage) {
                        MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CHAT, new Object[]{messageOfMic});
                    } else if (messageOfMic instanceof RoomChatStickerMessage) {
                        MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_STICKER_CHAT, new Object[]{messageOfMic});
                    } else if (messageOfMic instanceof MemberAccompanyShareMessage) {
                        MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CHAT_ACCOMPANY_SHARE, new Object[]{messageOfMic});
                    } else if (messageOfMic instanceof MemberAccompanyGroupShareMessage) {
                        MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CHAT_ACCOMPANY_GROUP_SHARE, new Object[]{messageOfMic});
                    } else {
                        MessageDispenser.this.notify(IEventConstant.EVENT_MEMBER_CHAT, new Object[]{messageOfMic});
                    }
                }
                // A room chat message also ends the task, so private, AI chat and group items are
                // reached only when both the system and room chat queues were empty.
                return;
            }
            // From here on the task does not return between queues, so one run can publish one
            // private, one AI chat and one group item.
            PrivateAbstractMessage messageOfPrivate = mMessageQueueOfPrivate.poll();
            if (messageOfPrivate != null) {
                if (isRunning) {
                    // PrivateBlackListMessage gets 1085, and every other private message gets
                    // EVENT_CHAT, 1051.
                    if (messageOfPrivate instanceof PrivateBlackListMessage) {
                        MessageDispenser.this.notify(IEventConstant.EVENT_CHAT_BLACKLIST, new Object[]{messageOfPrivate});
                    } else {
                        MessageDispenser.this.notify(IEventConstant.EVENT_CHAT, new Object[]{messageOfPrivate});
                    }
                }
            }

            //天籁AI Chat
            AbsAIChatMessage messageAIChat = mMessageQueueOfAIChat.poll();
            // Polled even when no private message was found, so AI chat does not depend on the
            // private queue having traffic.
            if (messageAIChat!= null) {
                if (isRunning) {
                    // AI chat has no subtype mapping, so every item is published as 1149.
                    MessageDispenser.this.notify(IEventConstant.EVENT_AI_CHAT, new Object[]{messageAIChat});
                }
            }
            // Group chat and group attributes share this queue, so one poll returns either kind;
            // its Object type forces the instanceof split below.
            Object messageOfGroup = mQueueOfGroup.poll();
            if(messageOfGroup!=null){
                // Only these two kinds can enter the queue, because onNewMessage adds only group
                // chat messages and onReceiveGroupAttribute adds only attributes.
                if(messageOfGroup instanceof AbsGroupChatMessage){
                    AbsGroupChatMessage groupChatMessage = (AbsGroupChatMessage) messageOfGroup;
                    if (isRunning) {
                        // An owner-change message produces two events, first 1168 and then the
                        // general group chat 1150, so observers of 1150 still see it as chat.
                        if(groupChatMessage instanceof FamilyChatOwnerChangeMessage){
                            MessageDispenser.this.notify(IEventConstant.EVENT_FAMILY_USER_CHANGED, new Object[]{groupChatMessage});
                        }
                        MessageDispenser.this.notify(IEventConstant.EVENT_FAMILY_GROUP_CHAT, new Object[]{groupChatMessage});
                    }
                }else if(messageOfGroup instanceof AbsGroupAttribute){
                    // Attributes of any type other than the four tested below are polled and
                    // dropped without an event.
                    AbsGroupAttribute groupAttr = (AbsGroupAttribute)messageOfGroup;
                    if (isRunning) {
                        // Basic, notice and setting attributes map to 1187, 1188 and 1189.
                        // GroupFlashAttribute maps to EVENT_FLASH_MEMBER_ATTRIBUTE, 1197.
                        if(groupAttr instanceof GroupBasicAttribute){
                            MessageDispenser.this.notify(IEventConstant.EVENT_GROUP_BASIC_ATTRIBUTE, new Object[]{groupAttr});
                        }else if(groupAttr instanceof GroupNoticeAttribute){
                            MessageDispenser.this.notify(IEventConstant.EVENT_GROUP_NOTICE_ATTRIBUTE, new Object[]{groupAttr});
                        }else if(groupAttr instanceof GroupSettingAttribute){
                            MessageDispenser.this.notify(IEventConstant.EVENT_GROUP_SETTING_ATTRIBUTE, new Object[]{groupAttr});
                        }else if(groupAttr instanceof GroupFlashAttribute){
                            MessageDispenser.this.notify(IEventConstant.EVENT_FLASH_MEMBER_ATTRIBUTE, new Object[]{groupAttr});
                        }
                    }
                }
            }



        }
    }

    /**
     * Returns 0 as the family value EventObservable asks for; how that value is used is decided by
     * the base class.
     */
    @Override
    public int getEventFamily() {
        return 0;
    }


    /**
     * Single-method callback that receives each LevelUpgradeMessage on the pool thread after its
     * event has been published. Dispatch of every later item waits until it returns.
     */
    public interface ICallbackListener {
        void onTransferToChat(LevelUpgradeMessage messageOfLevelUpgrade);
    }
}
