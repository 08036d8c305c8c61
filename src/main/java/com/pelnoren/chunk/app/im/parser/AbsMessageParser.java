/*
 * Turns decoded IM JSON into typed message objects and prepares outgoing group-chat images before
 * they are sent. Each parser reads one key and picks a Builder. Private chats compare content.type
 * with PrivateAbstractMessage.ContentType codes, group chats match a top-level numeric type, AI
 * chats match content.type, and room messages switch on the hash of the action string. Unmatched
 * private and group payloads go to MessageFactory fallbacks, unmatched AI types become a
 * version-upgrade message, and unmatched room actions give null. A logging-only Signal listener is
 * created with each parser, and messageSendIntercept uploads a missing image before it approves or
 * stops a send.
 */
package com.pelnoren.chunk.app.im.parser;

import android.content.Context;

import com.pelnoren.chunk.app.base.BaseApplication;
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
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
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
import com.pelnoren.chunk.app.im.message.ImageMessageUploadInterface;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberLocalSysMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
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
import com.pelnoren.chunk.app.im.message.OtherGoldRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherIntoOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingInOwnRoomMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.OtherTaskMessage;
import com.pelnoren.chunk.app.im.message.OtherVipRechargeMessage;
import com.pelnoren.chunk.app.im.message.PaySuccessMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateBlackListMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.im.message.PrivateFraudTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateGifImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationGuessMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateMoodNoticeMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateRelationshipChangedMessage;
import com.pelnoren.chunk.app.im.message.PrivateRoomCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateVipGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateVoiceCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.im.message.PrivateYachtMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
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
import com.pelnoren.chunk.app.im.message.ai.AIChatTextGreetingsMessage;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextTipsMessage;
import com.pelnoren.chunk.app.im.message.ai.AIChatVersionUpgradeMessage;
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
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallRewardMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatDollMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatFraudPreventionTipsMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatGradeChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMemberChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatOwnerChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatStickerMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatTipsMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyKickOutMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageTextMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatJoinMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatNoticeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatOutMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTipsMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemTextMessage;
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
import com.pelnoren.chunk.app.im.message.system.ResConfMessage;
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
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
import com.pelnoren.chunk.model.CommonFileInfo;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends the IM SDK's advanced message listener, so an instance can be registered for message
 * callbacks, but none of those callbacks is overridden here. The parse methods take JSON the
 * caller has already decoded. Apart from constants, the only instance field is the Signal
 * listener, which is fixed at construction. So the parse methods need no setup order and can be
 * called any number of times on one instance.
 */
public class AbsMessageParser extends V2TIMAdvancedMsgListener {
    /**
     * Public key names for a minimum IM version, an action and a client. They are final instance
     * fields rather than static constants, so they are reached through a parser object or a
     * subclass.
     */
    public final String keyOfMinVersion = "minIMVersion";
    public final String keyOfAction = "action";
    public final String keyOfClient = "client";
    /**
     * Protected keys visible to subclasses: one names a custom room message entry and the rest
     * name chat-group and lobby attributes. They are per-instance finals like the public keys
     * above, so changing a value here changes the key that every subclass reading it will use.
     */
    protected final String mapKeyOfMsgInGroupAttribute = "ROOM_CUSTOM_MESSAGE";
    protected final String mapKeyOfChatGroupIdAttribute = "ATTR_GROUP_ID";
    protected final String mapKeyOfChatGroupTypeAttribute = "ATTR_GROUP_TYPE";
    protected final String mapKeyOfChatGroupBasicAttribute = "ATTR_CHAT_GROUP_BASIC";
    protected final String mapKeyOfChatGroupNoticeAttribute = "ATTR_CHAT_GROUP_NOTICE";
    protected final String mapKeyOfChatGroupSettingAttribute = "ATTR_CHAT_GROUP_SETTING";
    protected final String mapKeyOfLobbyGroupBasicAttribute = "ATTR_LOBBY_BASIC";

    /**
     * The one signaling listener for this parser. It is assigned once in the constructor and never
     * replaced, so every getSignaling call returns the same object.
     */
    private final Signal mSignal;

    /**
     * The Signal is built here because its constructor is package-private. Code outside this
     * package can only reach it through getSignaling.
     */
    public AbsMessageParser(){
        this.mSignal = new Signal();
    }

    /**
     * Final, so a subclass cannot return a different listener; the object returned is always the
     * one created with this parser.
     */
    public final Signal getSignaling() {
        return mSignal;
    }

    /**
     * Builds a private-chat message from json, whose nested content object carries the numeric
     * type. Each branch passes the timestamp, message id, full json and content to the chosen
     * Builder. Only the INVITATION and RECOMMENDATION_NOTICE builders also receive jsonStringOut,
     * while the fallback receives jsonString instead. json must not be null, because optJSONObject
     * is called on it directly. The result is declared as PrivateAbstractMessage, so every class
     * built here has to be a subtype of it.
     */
    protected final PrivateAbstractMessage parsePrivateMessage(int ts, String action, JSONObject json, String mesId, String jsonString, String jsonStringOut) {
        // optJSONObject gives null both when content is absent and when it is not an object.
        // Either case sends the payload to the fallback at the end instead of throwing.
        JSONObject contentJson = json.optJSONObject("content");
        PrivateAbstractMessage message;
        if (contentJson != null) {
            // optInt turns a missing or non-numeric type into 0, which is then compared against
            // the codes like any other value. Branches are tried top to bottom and the first equal
            // Code wins; for example, a type equal to ContentType.IMAGE.Code reaches the image
            // branch.
            int type = contentJson.optInt("type");
            // The wire values live in the enum constants' Code fields. Changing a Code in
            // PrivateAbstractMessage.ContentType changes which payloads land in each branch here.
            if (type == PrivateAbstractMessage.ContentType.TEXT.Code) {
                message = new PrivateTextMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.INVITATION.Code) {
                // First of the two builders that also get jsonStringOut; the other is the
                // RECOMMENDATION_NOTICE branch further down.
                message = new PrivateInvitationMessage.Builder(ts, mesId, json, contentJson, jsonStringOut).build();
            } else if (type == PrivateAbstractMessage.ContentType.IMAGE.Code) {
                message = new PrivateImageMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.SNATCH_SHARE_IMAGE.Code) {
                message = new PrivateGrabShareImageMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.GIFT.Code) {
                message = new PrivateGiftMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.FOLLOW.Code) {
                message = new PrivateFollowMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.FOLLOW_V2.Code) {
                // FOLLOW and FOLLOW_V2 are separate codes with separate builders. A payload
                // reaches only the one whose Code equals its type.
                message = new PrivateFollowV2Message.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.BLACK_LIST.Code) {
                message = new PrivateBlackListMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.FEED_SHARE.Code) {
                // FEED_SHARE yields a FeedShareMessage stored in the PrivateAbstractMessage
                // variable, so that class must remain a PrivateAbstractMessage subtype for this
                // assignment to compile.
                message = new FeedShareMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.VIDEO_AD.Code) {
                message = new PrivateVideoAdMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.GOODS_SHARE.Code) {
                message = new PrivateGoodsShareMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.VIP_GIF.Code) {
                message = new PrivateGifImageMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.VIP_GIFT.Code) {
                message = new PrivateVipGiveMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.CLAWS.Code) {
                message = new PrivateClawsMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.WISH.Code) {
                message = new PrivateWishMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.GIVE.Code) {
                message = new PrivateGiveMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.RECOMMENDATION_NOTICE.Code) {
                // Second and last builder that receives jsonStringOut alongside the parsed
                // objects.
                message = new PrivateMoodNoticeMessage.Builder(ts, mesId, json, contentJson, jsonStringOut).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.PUBLIC_STYLES.Code) {
                message = new PrivatePublicStylesMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.INVITATION_GUESS.Code) {
                message = new PrivateInvitationGuessMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.PUBLIC_TEXT.Code) {
                message = new PrivatePublicTextMessage.Builder(ts, mesId, json, contentJson).build();

            }
            else if (type == PrivateAbstractMessage.ContentType.PRIMITIVE_CLAW_DOLL.Code) {
                message = new PrivateClawDollMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.PRIMITIVE_FRAUD.Code) {
                message = new PrivateFraudTextMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.GIVE_YACHT.Code) {
                message = new PrivateYachtMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.SHARE_ACCOMPANY.Code) {
                message = new PrivateAccompanyShareMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.SHARE_ACCOMPANY_GROUP.Code) {
                message = new PrivateAccompanyGroupShareMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.WISH_LIMIT_TIME_DRESS.Code) {
                message = new PrivateWishLimitTimeDressMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.GIVE_LIMIT_TIME_DRESS.Code) {
                message = new PrivateGiveLimitTimeDressMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.CP_RELATION_CHANGE.Code) {
                message = new PrivateCpRelationChangeMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.CP_INVITE.Code) {
                message = new PrivateCpInviteMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.ROOM_COLLECT_PARTY_INVITATION.Code) {
                message = new PrivateRoomCollectPartyInvitationMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.VOICE_COLLECT_PARTY_INVITATION.Code) {
                message = new PrivateVoiceCollectPartyInvitationMessage.Builder(ts, mesId, json, contentJson).build();
            } else if (type == PrivateAbstractMessage.ContentType.GROUP_INVITATION.Code) {
                message = new PrivateGroupInviteMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.SINGER_DUEL_INVITATION.Code) {
                message = new PrivateSingerDuelInvitationMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else if (type == PrivateAbstractMessage.ContentType.GUESS_DRAW_ARTWORK_SHARE.Code) {
                message = new PrivateArtworkMessage.Builder(ts, mesId, json, contentJson).build();
            }
            else {
                // A type that no branch matched goes to MessageFactory with the raw jsonString
                // rather than the parsed content. This lets payload types newer than this chain
                // still produce whatever the factory builds for them.
                message = MessageFactory.instance().privateMessageForOverVersion(mesId, json, jsonString);
            }
            // The null guard covers every branch above, including the factory fallback, so a null
            // result is returned as is rather than dereferenced.
            if (message != null) {
                // Uses the send time as the creation time when it is positive, and otherwise keeps
                // the existing creation time. For example, sendTime 1500 and createTime 1200 give
                // createTime 1500, while sendTime 0 leaves 1200 in place.
                message.setCreateTime(message.getSendTime() > 0 ? message.getSendTime() : message.getCreateTime());
            }
        } else {
            // Without a content object no type can be read, so the whole payload goes to the same
            // fallback. Unlike the branch above, the creation time is not adjusted on this path.
            message = MessageFactory.instance().privateMessageForOverVersion(mesId, json, jsonString);
        }
        // This method adds no null of its own: every path takes message from a builder or the
        // factory.
        return message;
    }

    /**
     * Builds a group-chat message from a flat json whose top-level type picks the class, and each
     * Builder receives the type value that selected it. A null json returns null without reaching
     * the fallback. Types 1 to 16 and 22 to 28 have builders here. Any other value, including 17
     * to 21 and the 0 given for a missing type, goes to MessageFactory's group fallback. The
     * caller's id and sequence values are written onto the result afterwards.
     */
    public final AbsGroupChatMessage parseGroupChatMessage(int ts, String action, JSONObject json, String mesId, long seq, long randomNum){
        // Starts as null so that a null json falls straight through to the return.
        AbsGroupChatMessage message = null;
        if (json != null) {
            // optInt yields 0 when type is absent or not numeric, and 0 has no branch, so such
            // payloads reach the fallback.
            int type = json.optInt("type");
            // The checks are not in numeric order, but each value appears only once, so the order
            // does not change which builder runs. A new type only needs a number not already used
            // in this chain.
            if (type == 1) {
                message = new GroupChatTextMessage.Builder(ts, json, type).build();
            }
            else if (type == 14) {
                message = new FamilyChatCallMessage.Builder(ts, json, type).build();
            }
            else if (type == 15) {
                message = new FamilyChatCallRewardMessage.Builder(ts, json, type).build();
            }
            else if (type == 5) {
                message = new FamilyChatFraudPreventionTipsMessage.Builder(ts, json, type).build();
            }
            else if (type == 13) {
                message = new FamilyChatGradeChangeMessage.Builder(ts, json, type).build();
            }
            else if (type == 2) {
                message = new GroupChatImageMessage.Builder(ts, json, type).build();
            }
            else if (type == 3) {
                message = new GroupChatImageTextMessage.Builder(ts, json, type).build();
            }
            else if (type == 12) {
                message = new FamilyChatMemberChangeMessage.Builder(ts, json, type).build();
            }
            else if (type == 11) {
                message = new FamilyChatOwnerChangeMessage.Builder(ts, json, type).build();
            }
            else if (type == 9) {
                message = new GroupChatShareAccompanyGroupMessage.Builder(ts, json, type).build();
            }
            else if (type == 8) {
                message = new GroupChatShareAccompanyMessage.Builder(ts, json, type).build();
            }
            else if (type == 6) {
                message = new GroupChatShareGrabRoomMessage.Builder(ts, json, type).build();
            }
            else if (type == 7) {
                message = new GroupChatShareWorksMessage.Builder(ts, json, type).build();
            }
            else if (type == 4) {
                message = new FamilyChatStickerMessage.Builder(ts, json, type).build();
            }
            else if (type == 10) {
                message = new FamilyChatTipsMessage.Builder(ts, json, type).build();
            }
            else if (type == 16) {
                message = new FamilyChatDollMessage.Builder(ts, json, type).build();
            }
            else if (type == 22) {
                message = new GroupChatJoinMessage.Builder(ts, json, type).build();
            }
            else if (type == 23) {
                message = new GroupChatOutMessage.Builder(ts, json, type).build();
            }
            else if (type == 24) {
                message = new GroupChatTipsMessage.Builder(ts, json, type).build();
            }
            else if (type == 25) {
                message = new GroupChatNoticeMessage.Builder(ts, json, type).build();
            }
            else if (type == 26) {
                message = new GroupSystemTextMessage.Builder(ts, json, type).build();
            }
            else if (type == 27) {
                message = new GroupSystemImageMessage.Builder(ts, json, type).build();
            }
            else if (type == 28) {
                message = new GroupChatShareArtWorkMessage.Builder(ts, json, type).build();
            }
            else {
                // The fallback receives the id and both sequence values as arguments, whereas the
                // builders only get ts, json and type.
                message = MessageFactory.instance().groupMessageForOverVersion(json, mesId, seq, randomNum);
            }
            // Whatever produced the message, the caller's id, sequence and random number are
            // written onto it here, replacing any values a builder or the factory set earlier.
            // These three fields therefore always reflect the method's arguments rather than the
            // JSON body.
            if (message != null) {
                message.setMesId(mesId);
                message.setMesSeq(seq);
                message.setMesSeqExt(randomNum);
            }
        }
        return message;
    }

    /**
     * Builds an AI-chat message. The content object is read only for its type, and each Builder
     * receives the whole json, not content. Types 1, 2 and 3 have their own builders. Every other
     * value produces a version-upgrade message, so a payload with content is never dropped for an
     * unknown type. A null json or a missing content object returns null.
     */
    public final AbsAIChatMessage parseAIChatMessage(int ts, JSONObject json) {
        if (json != null) {
            JSONObject content = json.optJSONObject("content");
            if (content != null) {
                // The explicit default of 0 matches optInt's own default. Because 0 lands in the
                // final else, a content with no type still builds a version-upgrade message.
                int type = content.optInt("type", 0);
                if (type == 1) {
                    return new AIChatTextMessage.Builder(ts, json).build();
                } else if (type == 2) {
                    return new AIChatTextTipsMessage.Builder(ts, json).build();
                } else if (type == 3) {
                    return new AIChatTextGreetingsMessage.Builder(ts, json).build();
                } else {
                    return new AIChatVersionUpgradeMessage.Builder(ts, json).build();
                }
            }
        }
        // Reached only when json is null or has no content object.
        return null;
    }

    /**
     * Builds a room message by switching on action.hashCode(), so the case label alone decides the
     * builder and the action text is not compared after hashing. action must be non-null, because
     * hashCode is called on it. Every builder receives tp and msgJson unchanged, and pushInfo only
     * sets one flag for the feed-gift builder. An action without a label returns null unless it
     * matches RoomManagerSortMessage in the default branch.
     */
    protected final AbstractMessage parseRoomMessage(int tp, String action, JSONObject msgJson, V2TIMOfflinePushInfo pushInfo, boolean isAdmin) {
        // Declared as AbstractMessage so that each case can assign its own subtype; it stays null
        // when no case assigns.
        AbstractMessage parseMessage = null;
        // Computed once and reused in the default branch, so the runtime sort-action check
        // compares the same value that the labels were matched against.
        int hashCode = action.hashCode();
        // To route a new action, add a case whose label is the String.hashCode of that action and
        // end it with break. Java rejects a duplicate label at compile time, so two actions whose
        // hashes are equal cannot each get their own case.
        switch (hashCode){
            case -1636918700:
                // Each case assigns parseMessage and then breaks. Without the break, control would
                // fall into the next case and replace the message with a different type.
                parseMessage = new RoomEnterMessage.Builder(tp,msgJson).build();//进入房间
                break;
            case 1748675379:
                parseMessage = new RoomQuitMessage.Builder(tp,msgJson).build();//离开房间
                break;
            case -1620586265:
                parseMessage = new RoomInfoChangedMessage.Builder(tp,msgJson).build();//房间信息改变
                break;
            case 961784137:
                parseMessage = new RoomKickedMessage.Builder(tp,msgJson).build();//被踢出房间
                break;
            case -906780821:
                parseMessage = new RoomManagerAddMessage.Builder(tp, msgJson).build();//添加管理员
                break;
            case 1523971713:
                parseMessage = new RoomManagerDeleteMessage.Builder(tp, msgJson).build();//删除管理员
                break;
            case -861254629:
                parseMessage = new MicQueueAddMessage.Builder(tp, msgJson).build();//添加到麦序
                break;
            case 585092049:
                parseMessage = new MicQueueDeleteMessage.Builder(tp, msgJson).build();//删除麦序
                break;
            case 1942538826:
                parseMessage = new MicQueuePriorityMessage.Builder(tp, msgJson).build();//调整麦序顺序
                break;
            case -1663327767:
                parseMessage = new MicSingerChangedMessage.Builder(tp, msgJson).build();//演唱者改变
                break;
            case -251829506:
                parseMessage = new MemberForbidChatMessage.Builder(tp, msgJson).build();//禁言
                break;
            case -1853033726:
                parseMessage = new MemberForbidChatCanceledMessage.Builder(tp, msgJson).build();//取消禁言
                break;
            case 1238812097:
                parseMessage = new MemberForbidMicMessage.Builder(tp, msgJson).build();//禁麦
                break;
            case -1999428291:
                parseMessage = new MemberForbidMicCanceledMessage.Builder(tp, msgJson).build();//取消禁麦
                break;
            case -728902179:
                // Chat text is not built with new but taken from MessageFactory's reuse method, as
                // are gifts, multi-gifts, stickers and chat images further down. How these types
                // are created is therefore decided in the factory, not here.
                parseMessage = MessageFactory.instance().reuseRoomChatTextMessage(tp, msgJson);//聊天消息
                break;
            case -668049578:
                parseMessage = new ToolsVotesCreateMessage.Builder(tp, msgJson).build();//创建投票
                break;
            case -651213819:
                parseMessage = new ToolsVotesDeleteMessage.Builder(tp, msgJson).build();//删除投票
                break;
            case -244626356:
                parseMessage = new ToolsVotesFinishedMessage.Builder(tp, msgJson).build();//结束投票
                break;
            case 332412276:
                parseMessage = new OtherTaskMessage.Builder(tp, msgJson).build();//任务
                break;
            case -946304897:
                parseMessage = new OtherFollowedMessage.Builder(tp, msgJson).build();//关注
                break;
            case 332032287:
                // Room gifts also come from the factory's reuse method rather than from a Builder.
                parseMessage = MessageFactory.instance().reuseRoomGiftMessage(tp,msgJson);//送礼
                break;
            case 1818177790:
                parseMessage = new OtherSingResultMessage.Builder(tp, msgJson).build();//演唱结果
                break;
            case -2054297834:
                parseMessage = new OtherRechargeMessage.Builder(tp, msgJson).build();//充值
                break;
            case 637148624:
                parseMessage = new OtherBroadcastAwardMessage.Builder(tp, msgJson).build();//广播中奖
                break;
            case -1144915011:
                parseMessage = new LevelUpgradeMessage.Builder(tp, msgJson).build();//等级提升
                break;
            case 1742984643:
                parseMessage = new MemberLocalSysMessage.Builder(tp, msgJson).build();//本地系统消息
                break;
            case -432208570:
                // PrivateRelationshipChangedMessage is built here from a room action, not by
                // parsePrivateMessage, so it receives tp and msgJson rather than a content object.
                parseMessage = new PrivateRelationshipChangedMessage.Builder(tp, msgJson).build();//关系改变
                break;
            case 1878492375:
                parseMessage = new OtherIntoOwnRoomMessage.Builder(tp, msgJson).build();//进入用户的房间
                break;
            case 1781469446:
                parseMessage = new OtherSingInOwnRoomMessage.Builder(tp, msgJson).build();//在用户的房间演唱
                break;
            case -663841609:
                parseMessage = new CharmRewardMessage.Builder(tp, msgJson).build();//魅力奖励
                break;
            case 2008978922:
                parseMessage = new VoiceSeatsJoinApplyMessage.Builder(tp, msgJson).build();//申请上麦
                break;
            case 2029598683:
                parseMessage = new VoiceSeatsJoinMessage.Builder(tp, msgJson).build();//上麦
                break;
            case -1669812093:
                parseMessage = new VoiceSeatsJoinRejectMessage.Builder(tp, msgJson).build();//拒绝申请上麦
                break;
            case -1505408506:
                parseMessage = new VoiceSeatsLeaveMessage.Builder(tp, msgJson).build();//下麦
                break;
            case -117336663:
                parseMessage = new VoiceSeatsModeChangedMessage.Builder(tp, msgJson).build();//上下麦模式改变
                break;
            case -1024933704:
                parseMessage = new VoiceSeatsStatusChangedMessage.Builder(tp, msgJson).build();//麦位状态改变
                break;
            case 951667919:
                parseMessage = new VoiceSeatsJoinInviteMessage.Builder(tp, msgJson).build();//接收到邀请
                break;
            case -551639826:
                parseMessage = new VoiceSeatsJoinAgreeMessage.Builder(tp, msgJson).build();//同意上麦
                break;
            case -1548413290:
                parseMessage = new VoiceSeatsAgreeCallbackMessage.Builder(tp, msgJson).build();//同意上麦回调
                break;
            case -1722079149:
                parseMessage = new VoiceSeatsInviteCallbackMessage.Builder(tp, msgJson).build();//邀请上麦回调
                break;
            case -1589843941:
                parseMessage = new MicSingerChangedRemindMessage.Builder(tp, msgJson).build();//演唱者更换提醒
                break;
            case -1375794399:
                parseMessage = new RoomStreamConfigChangedMessage.Builder(tp, msgJson).build();//房间音视频配置改变
                break;
            case 1674432658:
                // Multi-gift messages likewise come from the factory instead of a Builder.
                parseMessage = MessageFactory.instance().reuseRoomMultiGiftMessage(tp,msgJson);//多人送礼
                break;
            case -1745170513:
                parseMessage = new RoomWeekRankingMessage.Builder(tp,msgJson).build();//房间周榜更新
                break;
            case 1378537921:
                parseMessage = new RoomTreasureBoxAppearMessage.Builder(tp,msgJson).build();//房间宝箱出现
                break;
            case 1515163839:
                parseMessage = new RoomTreasureBoxFinishMessage.Builder(tp,msgJson).build();//房间宝箱结束
                break;
            case -271779465:
                parseMessage = new RoomCommonMessage.Builder(tp,msgJson).build();//房间通用消息
                break;
            case 1123285618:
                parseMessage = new MemberMicQueueDeleteReasonMessage.Builder(tp, msgJson).build();//被踢出麦序原因
                break;
            case -391722865:
                parseMessage = new GoldenMelodyRoomGrabCampaignStartMessage.Builder(tp, msgJson).build();//抢唱开始
                break;
            case 699550064:
                parseMessage = new GoldenMelodyRoomGrabResultMessage.Builder(tp, msgJson).build();//抢唱结果
                break;
            case 1289444207:
                parseMessage = new GoldenMelodyRoomGrabSingFinishedMessage.Builder(tp, msgJson).build();//抢唱演唱完成
                break;
            case 1234242111:
                parseMessage = new GoldenMelodyRoomGrabRankMessage.Builder(tp, msgJson).build();//抢唱榜单
                break;
            case 776562454:
                parseMessage = new GoldenMelodyRoomInfoChangedMessage.Builder(tp, msgJson).build();//房间信息更新
                break;
            case -1642224352:
                parseMessage = new GoldenMelodyOwnerStatusChangedMessage.Builder(tp, msgJson).build();//房主状态改变
                break;
            case -1374595559:
                parseMessage = new GoldenMelodyGrabRoomDismissedMessage.Builder(tp, msgJson).build();//房间解散
                break;
            case -614504787:
                parseMessage = new GoldenMelodyRoomResourceProgressMessage.Builder(tp, msgJson).build();//资源准备进度
                break;
            case 1922834865:
                parseMessage = new GoldenMelodyRoomGrabCampaignPreparingMessage.Builder(tp, msgJson).build();//抢唱准备
                break;
            case -1364391785:
                parseMessage = new OtherGoldRechargeMessage.Builder(tp, msgJson).build();//金币充值
                break;
            case -1617300266:
                parseMessage = new MicQueueReplacedMessage.Builder(tp, msgJson).build();//麦序替换
                break;
            case 1714520222:
                // FeedCommentMessage and FeedLikeMessage are built from room actions here, whereas
                // FeedShareMessage is chosen by content type in parsePrivateMessage.
                parseMessage = new FeedCommentMessage.Builder(tp, msgJson).build();// 评论
                break;
            case 1172133272:
                parseMessage = new FeedLikeMessage.Builder(tp, msgJson).build();// 点赞
                break;
            case -343511325:
                parseMessage = new MicAccompanyLyricMessage.Builder(tp, msgJson).build();//伴奏歌词
                break;
            case 191572376:
                parseMessage = new OtherVipRechargeMessage.Builder(tp, msgJson).build();//VIP充值
                break;
            case 1759334079:
                // Stickers are created by the factory, in the same way as chat text and gifts.
                parseMessage = MessageFactory.instance().reuseRoomChatStickerMessage(tp, msgJson);//聊天表情消息
                break;
            case -1471349709:
                parseMessage = new SystemSettingsMessage.Builder(tp, msgJson).build();//系统设置
                break;
            case 1337627288:
                parseMessage = new FeedCommentLikeMessage.Builder(tp, msgJson).build();//动态评论点赞
                break;
            case -1925022771:
                parseMessage = new GoldenMelodyRoomGrabComplainVoteMessage.Builder(tp, msgJson).build();//投诉投票
                break;
            case -832611398:
                parseMessage = new GoldenMelodyGrabVoteConfigUpdateMessage.Builder(tp, msgJson).build();//投票配置变更
                break;
            case -373546785:
                parseMessage = new OtherDressBackMessage.Builder(tp, msgJson).build();
                break;
            case -1445137601:
                parseMessage = new RoomRedPacketAppearMessage.Builder(tp, msgJson).build();//红包出现
                break;
            case -1308511683:
                parseMessage = new RoomRedPacketDisappearMessage.Builder(tp, msgJson).build();//红包消失
                break;
            case 880191335:
                parseMessage = new FeedChorusMessage.Builder(tp, msgJson).build();//合唱
                break;
            case -1994004526:
                parseMessage = new NotificationMessage.Builder(tp, msgJson).build();//系统通知
                break;
            case 1409277346:
                parseMessage = new GuessWordGameActorChangedMessage.Builder(tp, msgJson).build();//猜词游戏演员改变
                break;
            case -2091644807:
                parseMessage = new GuessWordGameGameOverMessage.Builder(tp, msgJson).build();//猜词游戏结束
                break;
            case 1243221367:
                parseMessage = new VoiceChatRoomMemberChangedMessage.Builder(tp, msgJson).build();//语音房成员变更
                break;
            case 408664610:
                parseMessage = new VoiceChatRoomMemberKickedMessage.Builder(tp, msgJson).build();//语音房踢人
                break;
            case -86469267:
                parseMessage = new VoiceChatGamePreparedStatusChangedMessage.Builder(tp, msgJson).build();//语音房游戏准备状态变化
                break;
            case 784419984:
                parseMessage = new VoiceChatRoomRoomSwitchMessage.Builder(tp, msgJson).build();//语音房切换
                break;
            case -533338151:
                parseMessage = new GuessWordGameSubjectChangedMessage.Builder(tp, msgJson).build();//猜词游戏题目改变
                break;
            case -1811240191:
                parseMessage = new UserDecorationBuffChangeMessage.Builder(tp, msgJson).build();//Buff改变消息
                break;
            case 1498316946:
                parseMessage = new VoiceChatRoomWatcherKickedMessage.Builder(tp, msgJson).build();//语音房观众踢人
                break;
            case 147189395:
                // From here through ClawDollRoomKickOut the builders come from the clawdoll
                // message package, with each one keyed by its own action hash.
                parseMessage = new ClawDollBalanceChangeMessage.Builder(tp, msgJson).build();//余额改变
                break;
            case 557636654:
                parseMessage = new ClawDollRoomStatusMessage.Builder(tp, msgJson).build();//房间状态信息
                break;
            case 2123316550:
                parseMessage = new ClawDollRoomMachineStatusMessage.Builder(tp, msgJson).build();//娃娃机状态
                break;
            case 1418730742:
                parseMessage = new ClawDollRoomGameSuccessResultMessage.Builder(tp, msgJson).build();//抓中结果
                break;
            case -1892486881:
                parseMessage = new ClawDollRoomStartGameMessage.Builder(tp, msgJson).build();//开始游戏
                break;
            case 203978670:
                parseMessage = new ClawDollRoomQueueChangeMessage.Builder(tp, msgJson).build();//排队变更
                break;
            case -1761707230:
                parseMessage = new ClawDollRoomRoomSuccessRecordMessage.Builder(tp, msgJson).build();//房间成功抓取记录
                break;
            case -1345229955:
                parseMessage = new ClawDollRoomReadyNewGameMessage.Builder(tp, msgJson).build();//准备新一局
                break;
            case 1272418834:
                parseMessage = new ClawDollRoomUserBannedMessage.Builder(tp, msgJson).build();
                break;
            case -1185052625:
                parseMessage = new ClawDollNoPlayer.Builder(tp, msgJson).build();//房间没有玩家
                break;
            case 937355320:
                parseMessage = new ClawDollRoomKickOut.Builder(tp, msgJson).build();
                break;
            case 1695195946:
                parseMessage = new PromoRedPacketAppearMessage.Builder(tp, msgJson).build();//红包出现（推广）
                break;
            case 1831821864:
                parseMessage = new RoomPromoRedPacketDisappearMessage.Builder(tp, msgJson).build();//红包消失（推广）
                break;
            case 1131021230:
                parseMessage = new RoomTreasureCaptchaChangedMessage.Builder(tp, msgJson).build();//宝箱口令变更
                break;
            case -524198599:
                parseMessage = new PaySuccessMessage.Builder(tp,msgJson).build(); //支付成功通知
                break;
            case -1115949284:
                parseMessage = new BecomeYachtMessage.Builder(tp, msgJson).build();
                break;
            case -2084226633:
                parseMessage = new MicDuetChangedMessage.Builder(tp, msgJson).build(); //合唱变更
                break;
            case 738515601:
                parseMessage = new MicPreInviteDuetDeputyFullInformationMessage.Builder(tp, msgJson).build();//预邀合唱全信息
                break;
            case 1455193191:
                parseMessage = new RoomDuetApplyMessage.Builder(tp, msgJson).build();
                break;
            case -1906289392:
                parseMessage = new RoomDuetInviteMessage.Builder(tp, msgJson).build(); //邀请合唱消息
                break;
            case -761100691:
                parseMessage = new MicDuetModeChangedMessage.Builder(tp, msgJson).build(); //合唱模式变化
                break;
            case 593488361:
                parseMessage = new RoomDuetInviteReceiptMessage.Builder(tp, msgJson).build(); //邀请回执
                break;
            case -229770707:
                // The only builder that gets a third argument: true when the caller passed offline
                // push info and false for a null pushInfo. The same action can therefore yield
                // differently flagged messages depending on whether push info came with it.
                parseMessage = new FeedGiftsMessage.Builder(tp, msgJson, pushInfo != null).build(); // 送礼
                break;
            case 789798272:
                parseMessage = new RoomDuetPreInviteMessage.Builder(tp, msgJson).build(); // 预邀合唱消息
                break;
            case 735565441:
                parseMessage = new MicDuetLowLatencyChangedMessage.Builder(tp, msgJson).build(); // 低延迟变化
                break;
            case 146465070:
                parseMessage = new MicQueueChangedMessage.Builder(tp, msgJson).build();//麦序变更
                break;
            case -914083551:
                parseMessage = new MemberAccompanyShareMessage.Builder(tp, msgJson).build();//分享伴奏
                break;
            case 963923009:
                parseMessage = new MemberAccompanyGroupShareMessage.Builder(tp, msgJson).build();//分享合辑
                break;
            case 1332249839:
                // ResConfMessage is the only type built here from the system message package.
                parseMessage = new ResConfMessage.Builder(tp, msgJson).build();//资源配置
                break;
            case -1371983057:
                parseMessage = new MemberPreloadDressMessage.Builder(tp, msgJson).build();//预加载皮肤
                break;
            case -239364819:
                parseMessage = new VoiceChatRoomInfoChangedMessage.Builder(tp, msgJson).build(); //语音房房间信息更新
                break;
            case 1988054525:
                parseMessage = new VoiceChatRoomDestroyMessage.Builder(tp, msgJson).build(); //语音房房间销毁
                break;
            case -1688387235:
                parseMessage = new VoiceChatRoomMicrophoneStatusChangedMessage.Builder(tp, msgJson).build(); //语音房麦克风开关
                break;
            case 1950780747:
                parseMessage = new VoiceChatRoomSeatApplyMessage.Builder(tp, msgJson).build(); //语音房上麦申请
                break;
            case 1115792393:
                parseMessage = new VoiceGuessSongSeatApplyMessage.Builder(tp, msgJson).build(); //猜歌上麦申请
                break;
            case -298472249:
                parseMessage = new VoiceChatRoomRemoveMicByOwnerMessage.Builder(tp, msgJson).build(); //语音房房主抱下麦
                break;
            case -2083919872:
                parseMessage = new VoiceChatRoomPuzzleCreateMessage.Builder(tp, msgJson).build();//谜题创建
                break;
            case 1779710007:
                parseMessage = new VoiceChatRoomPuzzleEndMessage.Builder(tp, msgJson).build();//谜题结束
                break;
            case -2144434494:
                parseMessage = new VoiceChatRoomPuzzleAnswerMessage.Builder(tp, msgJson).build();//谜题回答
                break;
            case 506274765:
                parseMessage = new CoupleLimitMessage.Builder(tp, msgJson).build();
                break;
            case -777650351:
                parseMessage = new GuessSongRoomStyleChangedMessage.Builder(tp, msgJson).build();//猜歌游戏类型变换
                break;
            case 970285324:
                parseMessage = new GuessSongRoomSubjectChangedMessage.Builder(tp, msgJson).build(); //猜歌题目变换
                break;
            case -435514810:
                parseMessage = new GuessSongRoomSubjectAnswerMessage.Builder(tp, msgJson).build(); //题目回答
                break;
            case 115521726:
                parseMessage = new GuessSongRoomAnswerMessage.Builder(tp, msgJson).build(); //公布答案
                break;
            case 59188204:
                parseMessage = new GuessSongRoomGameOverMessage.Builder(tp, msgJson).build(); //猜歌游戏结束
                break;
            case -433439225:
                parseMessage = new GuessSongRoomSubjectSkipMessage.Builder(tp, msgJson).build();//跳过题目
                break;
            case 735725380:
                parseMessage = new VoiceChatRoomGiftMessage.Builder(tp, msgJson).build(); //语音房送礼
                break;
            case -2006830562:
                parseMessage = new VoiceChatRoomInviteSeatMessage.Builder(tp, msgJson).build(); //邀请上麦
                break;
            case -2007088829:
                parseMessage = new ChatRoomInviteMessage.Builder(tp, msgJson).build();
                break;
            case -1823855658:
                parseMessage = new ChatRoomWantPlayChangedMessage.Builder(tp, msgJson).build();
                break;
            case -569811243:
                parseMessage = new ChatRoomInviteCreateMessage.Builder(tp, msgJson).build();
                break;
            case -568594844:
                parseMessage = new RoomCommon2Message.Builder(tp, msgJson).build();
                break;
            case -2050536273:
                parseMessage = new VoiceChatAutoStartMessage.Builder(tp, msgJson).build();
                break;
            case 2127068882:
                parseMessage = new VoiceChatRoomOtherOpenMessage.Builder(tp, msgJson).build();
                break;
            // Two labels share one builder, so two distinct actions whose hashes are these values
            // both produce a VoiceRoomChatEmoteMessage.
            case -5711813:
            case -1636952844:
                parseMessage = new VoiceRoomChatEmoteMessage.Builder(tp, msgJson).build();
                break;
            case -2007154016:
                parseMessage = new ChatRoomInviteHintMessage.Builder(tp, msgJson).build();
                break;
            case -435034913:
                // ActivityRoomLockedMessage and, further down, UserMedalChangeMessage are the two
                // c2c-package types this switch builds. Both arrive through room actions like the
                // rest.
                parseMessage = new ActivityRoomLockedMessage.Builder(tp, msgJson).build();
                break;
            case 1350145306:
                // This type and FamilyInfoChangedMessage below come from the groupchat package but
                // are reached from room actions, not from parseGroupChatMessage. They therefore
                // take tp and msgJson instead of a type argument.
                parseMessage = new FamilyKickOutMessage.Builder(tp, msgJson).build();
                break;
            case 409547249:
                parseMessage = new NoviceTaskMessage.Builder(tp, msgJson).build();
                break;
            case 1897898238:
                parseMessage = new FamilyInfoChangedMessage.Builder(tp, msgJson).build();
                break;
            case 1128826113:
                parseMessage = new GuessSongPraiseTitleMessage.Builder(tp, msgJson).build();
                break;
            case 277353461:
                parseMessage = new ChatRoomTipsMessage.Builder(tp, msgJson).build();
                break;
            case 1461735513:
                // Chat images also come from the factory's reuse method, like chat text, gifts and
                // stickers.
                parseMessage = MessageFactory.instance().reuseRoomChatImageMessage(tp, msgJson);//图片消息
                break;
            case 793800784:
                parseMessage = new GroupChatUserRoleChangedMessage.Builder(tp, msgJson).build();
                break;
            case 2074408929:
                parseMessage = new VipLevelChangedMessage.Builder(tp, msgJson).build();
                break;
            case 942928715:
                parseMessage = new VoiceChatRoomGameBoxPanelOpenMessage.Builder(tp,msgJson).build(); //语音房游戏盒子面板打开
                break;
            case -845172489:
                parseMessage = new VoiceChatRoomGameBoxPanelCloseMessage.Builder(tp,msgJson).build(); //语音房游戏盒子面板关闭
                break;
            case -434659215:
                parseMessage = new VoiceChatRoomGameBoxPanelChangeMessage.Builder(tp,msgJson).build(); //语音房游戏盒子面板切换
                break;
            case -726770406:
                // These eight cases build types from the guess.draw package.
                parseMessage = new GuessDrawFinishedMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case -79387236:
                parseMessage = new GuessDrawReplayStatusChangedMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 521071296:
                parseMessage = new GuessDrawResultMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 690344415:
                parseMessage = new GuessDrawStatusChangedMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 1196276515:
                parseMessage = new GuessDrawTurnStartMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 1908730745:
                parseMessage = new GuessDrawVoteStatusChangedMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 192233986:
                parseMessage = new GuessDrawWorkLikeMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 829411658:
                parseMessage = new GuessDrawWorkEggMessage.Builder(tp, msgJson).build();//你画我猜游戏
                break;
            case 143219060:
                parseMessage = new GuessSongChatAnswerPreNotifyMessage.Builder(tp, msgJson).build();//答案预告
                break;
            case 983636118:
                // Four lobby cases from the flashroom package come first, followed by ten duet
                // cases from its duet and duet.invite subpackages.
                parseMessage = new FlashRoomLobbyApplyMessage.Builder(tp, msgJson).build();
                break;
            case 477373288:
                parseMessage = new FlashRoomLobbyChangeMessage.Builder(tp, msgJson).build();
                break;
            case 1630722119:
                parseMessage = new FlashRoomLobbyMatchFailMessage.Builder(tp, msgJson).build();
                break;
            case -312949222:
                parseMessage = new FlashRoomLobbyMatchSuccessMessage.Builder(tp, msgJson).build();
                break;
            case 347830760:
                parseMessage = new FlashDuetRoomReceiptMessage.Builder(tp, msgJson).build();
                break;
            case -194655567:
                parseMessage = new FlashDuetRoomNextSongMessage.Builder(tp, msgJson).build();
                break;
            case 1721991789:
                parseMessage = new FlashDuetRoomResourcePreparedMessage.Builder(tp, msgJson).build();
                break;
            case 1017335452:
                parseMessage = new FlashDuetRoomStartSingMessage.Builder(tp, msgJson).build();
                break;
            case -278482597:
                parseMessage = new FlashDuetRoomUserSwitchsMessage.Builder(tp, msgJson).build();
                break;
            case 1298931804:
                parseMessage = new FlashDuetRoomInviteMessage.Builder(tp, msgJson).build();
                break;
            case 1958035503:
                parseMessage = new FlashDuetRoomInviteResultMessage.Builder(tp, msgJson).build();
                break;
            case 1296079033:
                parseMessage = new FlashDuetRoomPlayModeChangedMessage.Builder(tp, msgJson).build();
                break;
            case -262816891:
                parseMessage = new FlashDuetRoomRoomDestroyMessage.Builder(tp, msgJson).build();
                break;
            case -335580241:
                parseMessage = new FlashDuetRoomSkipMessage.Builder(tp, msgJson).build();
                break;
            case -400046580:
                parseMessage = new UserMedalChangeMessage.Builder(tp, msgJson).build();
                break;
            case -1683609249:
                parseMessage = new SingerDuelMatchTeamMessage.Builder(tp, msgJson).build();
                break;
            case 1107832081:
                parseMessage = new VoiceRoomMatchStateMessage.Builder(tp, msgJson).build();
                break;
            case -1932283808:
                // The singerduel-package game builders start here.
                // SingerDuelInvitationStatusMessage and SingerDuelMatchTeamMessage come from the
                // base message package instead.
                parseMessage = new SingerDuelGameStartMessage.Builder(tp, msgJson).build();//对唱牌局开始
                break;
            case 839324392:
                parseMessage = new SingerDuelGameCardSettlementResultMessage.Builder(tp, msgJson).build();//结算
                break;
            case -1120107835:
                parseMessage = new SingerDuelGameChangeSingerCardMessage.Builder(tp, msgJson).build();//换歌
                break;
            case -1422369007:
                parseMessage = new SingerDuelGameFinalResultMessage.Builder(tp, msgJson).build();//对局结果
                break;
            case 1480598818:
                parseMessage = new SingerDuelGameGrabCardMessage.Builder(tp, msgJson).build();//抢歌卡
                break;
            case 1752492506:
                parseMessage = new SingerDuelGameGrabCardResultMessage.Builder(tp, msgJson).build();//抢歌结果
                break;
            case -523739090:
                parseMessage = new SingerDuelGamePlayerChangedCardMessage.Builder(tp, msgJson).build();//换卡
                break;
            case -992948198:
                parseMessage = new SingerDuelGamePlayerDyingMessage.Builder(tp, msgJson).build();//进入濒死
                break;
            case 310019923:
                parseMessage = new SingerDuelGamePrepareCardMessage.Builder(tp, msgJson).build();//发牌
                break;
            case -1553631909:
                parseMessage = new SingerDuelGamePrepareDiscardCardMessage.Builder(tp, msgJson).build();//弃牌
                break;
            case -1474728601:
                parseMessage = new SingerDuelGameRaidCardMessage.Builder(tp, msgJson).build();//突袭
                break;
            case 292466050:
                parseMessage = new SingerDuelGameSelectSongChangedMessage.Builder(tp, msgJson).build();//选歌
                break;
            case -1067477225:
                parseMessage = new SingerDuelGameStartSingMessage.Builder(tp, msgJson).build();//开唱
                break;
            case 1653286409:
                parseMessage = new SingerDuelStyleChangedMessage.Builder(tp, msgJson).build();//对唱牌局设置变化
                break;
            case -519494836:
                parseMessage = new VoiceChatRoomPlayModePreChangedMessage.Builder(tp, msgJson).build();//房间游戏预切换
                break;
            case -72049449:
                parseMessage = new SingerDuelGameInterruptedMessage.Builder(tp, msgJson).build();//牌局中断
                break;
            case 209523476:
                parseMessage = new SingerDuelInvitationStatusMessage.Builder(tp, msgJson).build();//邀请状态
                break;
            case -1389755678:
                parseMessage = new VoiceChatRoomCancelSeatApplyMessage.Builder(tp, msgJson).build();//取消上麦申请
                break;
            case 1062131544:
                parseMessage = new ServerMaintainMessage.Builder(tp, msgJson).build();//服务器维护消息
                break;
            case 2105387255:
                // From here to the last labelled case, the builders come from the sharkbite game
                // module rather than the app's im.message packages.
                parseMessage = new SharkBiteGameStartMessage.Builder(tp, msgJson).build();//游戏开始
                break;
            case -2138524118:
                parseMessage = new SharkBiteGamePrepareCardMessage.Builder(tp, msgJson).build();//发牌
                break;
            case -1590764783:
                parseMessage = new SharkBiteGamePlayDiagnosticMessage.Builder(tp, msgJson).build();//验牌
                break;
            case 530912819:
                parseMessage = new SharkBiteGamePlayDiagnosticResultMessage.Builder(tp, msgJson).build();//验牌结果
                break;
            case -121878286:
                parseMessage = new SharkBiteGamePlaySnatchMessage.Builder(tp, msgJson).build();//抢夺
                break;
            case -1709710366:
                parseMessage = new SharkBiteGamePlaySnatchResultMessage.Builder(tp, msgJson).build();//抢夺结果
                break;
            case -1243873902:
                parseMessage = new SharkBiteGamePlaySwapMessage.Builder(tp, msgJson).build();//换牌
                break;
            case -434615948:
                parseMessage = new SharkBiteGameExtractToothResultMessage.Builder(tp, msgJson).build();
                break;
            case 2007461247:
                parseMessage = new SharkBiteGameOverMessage.Builder(tp, msgJson).build();//游戏结束
                break;
            case 541701920:
                parseMessage = new SharkBiteGameInterruptedMessage.Builder(tp, msgJson).build();//游戏中断
                break;
            case 757880558:
                parseMessage = new SharkBiteGameResourceStatusChangedMessage.Builder(tp, msgJson).build();//资源准备状态改变
                break;
            case -598309979:
                parseMessage = new SharkBiteSnatchSyncMessage.Builder(tp, msgJson).build();//抢夺同步
                break;
            case 863524913:
                parseMessage = new SharkBitePlayerOutMessage.Builder(tp, msgJson).build();//玩家退出
                break;
            // Every action without a label ends up here. Unless it matches the runtime sort
            // action, parseMessage stays null and the caller receives null.
            default:
                // the action of RoomManagerSortMessage is only available at runtime, so it can't be a case label
                if (hashCode == RoomManagerSortMessage.getACTION().hashCode()) {
                    // RoomManagerSortMessage.getACTION() is evaluated for every unmatched action,
                    // so it must return a non-null string or hashCode will throw.
                    parseMessage = new RoomManagerSortMessage.Builder(tp, msgJson).build();//调整管理员顺序
                }
                break;
        }
        // A null result means either that no action matched or that a builder or the factory
        // returned null; callers cannot tell these apart from the result.
        return parseMessage;
    }

    /**
     * Signaling listener whose callbacks only write a debug log under the tag Signal. It keeps no
     * state, and none of its callbacks act on the invitation it reports.
     */
    public static final class Signal extends V2TIMSignalingListener {
        /**
         * Empty, because the listener has no fields to set up.
         */
        Signal() {

        }

        @Override
        public void onReceiveNewInvitation(String inviter, String inviteId, String inviterGroupId, List<String> inviteList, String data) {
            // Logs the inviter, invite id and group id; the invitee list and the data payload are
            // not logged.
            LogUtil.d("Signal", "onReceiveNewInvitation " + inviter + "," + inviteId + "," + inviterGroupId);
        }

        @Override
        public void onInviteeAccepted(String inviteId, String invitee, String data) {
            // Logs the data payload in full alongside the ids, and the rejected, cancelled and
            // modified callbacks do the same.
            LogUtil.d("Signal", "onInviteeAccepted " + inviteId + "," + invitee + "," + data);
        }

        @Override
        public void onInviteeRejected(String inviteId, String invitee, String data) {
            // Uses the same layout as the accepted callback, so the two log lines differ only in
            // the leading event name.
            LogUtil.d("Signal", "onInviteeRejected " + inviteId + "," + invitee + "," + data);
        }

        @Override
        public void onInvitationCancelled(String inviteId, String inviter, String data) {
            // Here the second logged value is the inviter rather than an invitee.
            LogUtil.d("Signal", "onInvitationCancelled " + inviteId + "," + inviter + "," + data);
        }

        @Override
        public void onInvitationTimeout(String inviteId, List<String> inviteeList) {
            // Only the invite id is logged; the list of invitees that timed out is not recorded.
            LogUtil.d("Signal", "onInvitationTimeout " + inviteId);
        }

        @Override
        public void onInvitationModified(String inviteId, String data) {
            // Logs the id and the new data, with no inviter or invitee.
            LogUtil.d("Signal", "onInvitationModified " + inviteId + "," + data);
        }
    }

    /**
     * Decides, possibly after an upload, whether a group message may be sent: intercept.run(true)
     * means go on and run(false) means stop. A null intercept makes the method do nothing at all,
     * not even an upload. Messages that are not an ImageMessageUploadInterface, and images that
     * already have a URL, pass straight through with true. An image with neither a URL nor a file
     * path fails at once. Otherwise the answer comes later from the upload callback, after this
     * method has returned.
     */
    public final void messageSendIntercept(AbsGroupChatMessage message, MessageSendIntercept intercept) {
        if (intercept != null) {
            Context context = BaseApplication.getContext();
            if (message instanceof ImageMessageUploadInterface) {
                ImageMessageUploadInterface imageMessageUploadInterface = (ImageMessageUploadInterface) message;
                // Only null counts as not uploaded; any non-null URL goes straight to run(true).
                if (imageMessageUploadInterface.getImageUrl() == null) {
                    String path = imageMessageUploadInterface.getImageFilePath();
                    if (path == null) {
                        // With no URL and no local path there is nothing to send, so the intercept
                        // is told to stop immediately and no upload callback follows.
                        intercept.run(false);
                    } else {
                        // The file's hash and size are computed here, before the upload starts,
                        // and travel with the path inside a CommonFileInfo.
                        CommonFileInfo fileInfo = new CommonFileInfo(path, new HashUtils().md5File(path), SDCardUtils.getFileSize(path));
                        // Uploads a one-element list with the label groupContent, null as the
                        // third argument and the message's group id last. Progress and the outcome
                        // arrive through the callback passed to start.
                        new CommonUpload("groupContent", new ArrayList<>(Collections.singleton(fileInfo)), null, message.getGroupId())
                                .start(context, V2AppLogs.LogsModule.Group, new FileUploadCallback() {
                                    @Override
                                    public void onComplete(UploadResultParamEntity resultParamEntity) {
                                        // Only the first completed entry is used, matching the
                                        // single file queued above.
                                        ArrayList<UploadInfo> sucList = resultParamEntity.getCompleteInfo();
                                        // An empty list, or a null first entry, is treated as a
                                        // failure and routed through onFailed, so the caller still
                                        // receives run(false).
                                        if (sucList.size() != 0) {
                                            UploadInfo info = sucList.get(0);
                                            if (info != null) {
                                                // The URL is stored on the message before run(true),
                                                // so whatever the intercept does next already sees
                                                // the uploaded address. Progress is then set to 100
                                                // even if the last onProgress reported less.
                                                imageMessageUploadInterface.onUploadSucceed(info.getUrl());
                                                imageMessageUploadInterface.updateUploadProgress(100);
                                                intercept.run(true);
                                            } else {
                                                onFailed();
                                            }
                                        } else {
                                            onFailed();
                                        }
                                        // Logged after either branch, so this line also appears
                                        // for completions that ended in failure.
                                        LogUtil.d("imageUpload", "图片上传进度： onComplete");
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        super.onProgress(progress);
                                        // The float is truncated rather than rounded, so 99.6
                                        // becomes 99; on success onComplete later sets 100.
                                        imageMessageUploadInterface.updateUploadProgress((int) progress);
                                        LogUtil.d("imageUpload", "图片上传进度： onProgress" + progress);
                                    }

                                    @Override
                                    public void onFailed() {
                                        // Resets progress to 0, then marks the message failed,
                                        // then stops the send. onComplete and onError also end
                                        // here when they cannot succeed.
                                        imageMessageUploadInterface.updateUploadProgress(0);
                                        imageMessageUploadInterface.onUploadFailed();
                                        intercept.run(false);
                                        LogUtil.d("imageUpload", "图片上传进度： onFailed");
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancellation is handled exactly like a failure, once the
                                        // parent's own onCancel has run.
                                        super.onCancel();
                                        imageMessageUploadInterface.updateUploadProgress(0);
                                        imageMessageUploadInterface.onUploadFailed();
                                        intercept.run(false);
                                        LogUtil.d("imageUpload", "图片上传进度： onCancel");
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        // The error code and message are dropped, so the outcome
                                        // is the same as any other failure.
                                        onFailed();
                                    }
                                });
                    }
                } else {
                    //图片已上传
                    intercept.run(true);
                }
            } else {
                // Messages without image upload support need no preparation and are approved
                // immediately.
                intercept.run(true);
            }
        }
    }
}
