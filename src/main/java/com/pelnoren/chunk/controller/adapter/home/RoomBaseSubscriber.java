/*
 * Implements the room model's subscriber callbacks from RoomContract.IModel.IModelSubscriber with
 * empty bodies. These callbacks cover membership, chat, gifts, red packets, treasure boxes, voice
 * seats, room settings, the mic queue, duets, lyrics, audio and the IM group connection. Each void
 * method returns at once without reading its arguments. The one method with a result,
 * onRequestAppendMicSequenceFailed, returns false for any input. The class declares no fields, so
 * an instance keeps no state between calls and the callbacks need no order. A subclass can
 * override only the callbacks it needs and inherits these empty bodies for the rest.
 */
package com.pelnoren.chunk.controller.adapter.home;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A concrete class that declares no constructor, so it has the implicit public no-argument
 * constructor. It has no fields, so two instances behave the same, and one instance can receive
 * callbacks from several sources without any state mixing between them. Because the class is not
 * abstract, the compiler requires a body for every abstract method of the interface, which is why
 * even unused callbacks appear here.
 */
public class RoomBaseSubscriber implements RoomContract.IModel.IModelSubscriber {


    /**
     * Does nothing with the entering user or the isShowAnim flag. Since neither argument is read,
     * a null user cannot cause an exception in this default. That no longer holds once a subclass
     * overrides the method and dereferences it.
     */
    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity userEntity,boolean isShowAnim) {

    }

    /**
     * Neither the members list nor the count in the next callback is kept. A caller can pass a
     * list and go on changing it afterwards without affecting this object, because no reference
     * survives the call.
     */
    @Override
    public void onReceivedRoomMembersChanged(List<MembersUserEntity> users) {

    }

    @Override
    public void onReceivedRoomMembersCountChanged(int usersCount) {

    }

    /**
     * Takes no arguments and has no effect. An override is the only place where a members mismatch
     * gets any handling, since this default neither reports nor corrects it.
     */
    @Override
    public void onReceivedMembersMismatching() {

    }

    @Override
    public void onReceivedUserBecomeYacht(BaseUserEntity user, int position) {

    }

    @Override
    public void onReceivedEnterRoomMessageWithAnimation(int vipLevel, BaseUserEntity user, boolean isRich) {

    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user, boolean isComeback) {

    }

    @Override
    public void onReceivedUserFollowedMessage(BaseUserEntity user, String flag) {

    }

    @Override
    public void onReceivedShowRoomPlayModeChanged(boolean enabled) {

    }

    @Override
    public void onReceivedInteractChanged(int code, boolean interactIsOpen) {

    }

    @Override
    public void onReceivedInteractAddressMismatched(VoiceSeatsUserEntity user) {

    }

    /**
     * The system message object is ignored. No chat list is built or updated here, so an instance
     * of this class alone shows nothing for instant system messages or for notice changes in the
     * next callback.
     */
    @Override
    public void onReceivedInstantSystemMessages(MemberChatMessage systemMessages) {

    }

    @Override
    public void onReceivedRoomNoticeChanged(RoomCommonMessage roomCommonMessage) {

    }

    @Override
    public void onReceivedPushStreamReachedDuetHalfModeEnd() {

    }

    /**
     * The history group and broadcast lists are neither read nor stored. An empty list, a null
     * list or a very large list all cost the same here: a call that returns at once.
     */
    @Override
    public void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messages) {

    }

    @Override
    public void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> messages) {

    }

    @Override
    public void onRequestFollowUserStatusChanged(BaseUserEntity user, boolean isFollowed) {

    }

    /**
     * The follow, silence and collect callbacks come in succeed and failed pairs, and every one is
     * empty. A subclass that overrides only the succeed side still inherits the empty failed side,
     * so failures such as a code and msg pair then go unhandled unless both are overridden.
     */
    @Override
    public void onRequestUserAttentionsSucceed(int page, int sex) {

    }

    @Override
    public void onRequestFollowSingerSucceed(BaseUserEntity follow) {

    }

    @Override
    public void onRequestFollowSingerFailed(int code, String msg) {

    }

    @Override
    public void onRequestSilenceFollowSingerSucceed(BaseUserEntity user, int silenceMode) {

    }

    @Override
    public void onRequestSilenceFollowSingerFailed(int code, String msg) {

    }

    @Override
    public void onRequestRoomFloatWindowSucceed() {

    }

    @Override
    public void onRequestCollectSongSucceed(int songId) {

    }

    @Override
    public void onRequestCollectSongFailed(int songId, int code, String msg) {

    }

    /**
     * A failed server mic sequence sync is ignored. The code and msg values are not logged or
     * shown, so the failure leaves no trace when this default is used.
     */
    @Override
    public void onRequestSyncServerMicSequenceFailed(int code, String msg) {
    }

    /**
     * Both JSONArray arguments are left untouched. No JSON is parsed, so this default cannot raise
     * a JSON exception whatever the arrays hold.
     */
    @Override
    public void onReceivedMultiSendGiftCheck(JSONArray sendGifts, JSONArray verifyGifts, String userId, boolean showAnim) {
    }

    /**
     * The insert, change and replace gift callbacks share one parameter list, while update and
     * delete carry only counts and a version number. All five are empty here. An override of one
     * of them leaves the others doing nothing.
     */
    @Override
    public void onReceivedInsertGiftMessage(int giftCount, BaseUserEntity user, SketchyPresentEntity primeGift, int comboNum, int ticketTotal, int multiple, int acrossCount, NormalRoomPresentReceiveUser receiveUser, RoomConfig.RoomSendGiftMode showMode) {
    }

    @Override
    public void onReceivedUpdateGiftMessage(int giftCount, int comboNum, int multiple, int acrossCount, int version) {
    }

    @Override
    public void onReceivedDeleteGiftMessage(int version) {
    }

    @Override
    public void onReceivedChangeGiftMessage(int giftCount, BaseUserEntity user, SketchyPresentEntity primeGift, int comboNum, int ticketTotal, int multiple, int acrossCount, NormalRoomPresentReceiveUser receiveUser, RoomConfig.RoomSendGiftMode showMode) {
    }

    @Override
    public void onReceivedReplaceGiftMessage(int giftCount, BaseUserEntity user, SketchyPresentEntity primeGift, int comboNum, int ticketTotal, int multiple, int acrossCount, NormalRoomPresentReceiveUser receiveUser, RoomConfig.RoomSendGiftMode showMode) {
    }

    /**
     * The normal and limiter-mode critical hit callbacks have identical parameter lists but are
     * separate methods. Overriding one does not route the other's calls to it; each must be
     * overridden on its own to react.
     */
    @Override
    public void onReceivedThisRoomGiftRewardCriticalHit(long userId, int giftId, int multiple, String giftName, int combo, int level, long awardNum, int type) {
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long userId, int giftId, int multiple, String giftName, int combo, int level, long awardNum, int type) {
    }

    @Override
    public void onReceivedSingerSyncFinished() {
    }

    @Override
    public void onReceivedNoneLyric() {
    }

    /**
     * Each of these room setting callbacks carries an operating user, a long timestamp and the new
     * value or mode enum. This default reads none of them, so a null user or enum is harmless
     * until an override uses it.
     */
    @Override
    public void onReceivedBanMicModeChanged(BaseUserEntity user, long timestame, RoomConfig.BanMicModeEnum banMicMode) {
    }

    @Override
    public void onReceivedRoomPasswordChanged(BaseUserEntity user, long timestame, boolean isRevise, String password) {
    }

    @Override
    public void onReceivedRestrictModeChanged(BaseUserEntity user, long timestame, boolean shouldShowAnim, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity restrictInfo) {
    }

    @Override
    public void onReceivedVipLevelNot(String message) {
    }

    @Override
    public void onReceivedRoomPublicStatusChanged(BaseUserEntity user, long timestame, boolean isPublic) {
    }

    @Override
    public void onReceivedRoomCutSongModeChanged(BaseUserEntity user, long timestame, RoomConfig.RoomCutSongMode cutSongMode) {
    }

    /**
     * The int array keyValue is neither read nor retained. The caller keeps sole use of the array
     * after the call, and a null or empty array makes no difference here.
     */
    @Override
    public void onReceivedRoomPlayModeChanged(BaseUserEntity user, long timestame, RoomConfig.RoomPlayMode playMode, int[] keyValue, boolean isAll, boolean showAnim) {
    }

    @Override
    public void onReceivedRoomSingModeChanged(BaseUserEntity user, long timestame, RoomConfig.SingModeEnum singMode) {
    }

    @Override
    public void onReceivedRoomSingCountChanged(BaseUserEntity user, long timestame, RoomConfig.RoomSingCountMode showMode) {
    }

    @Override
    public void onReceivedRoomCodeChanged(BaseUserEntity user, long timestame, String code) {
    }

    @Override
    public void onReceivedRoomNameChanged(BaseUserEntity user, long timestame, String name) {
    }

    /**
     * The duet mode, duet singer and section callbacks ignore their flags, counts and
     * LyricDuetSection arguments. No lyric section state is tracked in this class, so the current
     * section is not known to it.
     */
    @Override
    public void onReceivedDuetModeChanged(String flag, int mode, int uvCount) {
    }

    @Override
    public void onReceivedDuetSingerChanged(int preDuetUid, int start, int mode) {
    }

    @Override
    public void onReceivedAnchorBeRemoved(int uid, String uname, int code, String msg) {
    }

    @Override
    public void onReceivedDuetAnchorReachedNewSectionWithInterval(String flag, int interval, int audienceCount) {
    }

    @Override
    public void onReceivedDuetNewSectionSingStartCharacterDetermined(String flag, LyricDuetSection lyricSection, boolean isCurrentSection, int translationSection) {
    }

    @Override
    public void onReceivedDuetSectionSingCharacterChanged(String flag, LyricDuetSection lyricSection, int pos, int pos2) {
    }

    /**
     * The removal reason list, the level-up info and both timestamps are ignored. Nothing is
     * queued for display.
     */
    @Override
    public void onReceivedDeleteMicQueueReasonMessage(BaseUserEntity user, List<MicqueueRemoveReasonEntity> microqueueRemoveReasonList, boolean showAnim, long timestamp) {
    }

    @Override
    public void onReceivedLevelUpMessage(BaseUserEntity user, LevelUpNotificationEntity levelUpInfo, long messageTimestamp, long noteTimestamp) {
    }

    @Override
    public void onReceivedVoteMessage(int voteId, int type, boolean showAnim, long rid, String flag) {
    }

    /**
     * The reward list and the MultiLanguageString map for the charm reward are not touched. This
     * default shows no reward and keeps no record of it.
     */
    @Override
    public void onReceivedCharmReward(int charmLevel, long rewardBeforeCharm, List<LevelAndCharmRewardEntity> levelAndCharmRewardList, MultiLanguageString levelAndCharmMsgDicMap) {
    }

    /**
     * The gift, multi-gift and treasure box messages for limiter mode arrive as whole message
     * objects rather than as separate fields. Here they are dropped without being inspected.
     */
    @Override
    public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
    }

    @Override
    public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {
    }

    @Override
    public void onReceivedCompereBGSFinished() {
    }

    @Override
    public void onReceivedKdRecharged() {
    }

    @Override
    public void onReceivedKdNumChanged() {
    }

    @Override
    public void onReceivedGiftStatistics(OtherSingResultMessage message) {
    }

    @Override
    public void onRequestGiftsSucceed(List<ImagePresentEntity> gifts) {
    }

    @Override
    public void onRequestGiftsFailed(int code, String msg) {
    }

    @Override
    public void onReceivedRoomLabelChanged(RoomLabelListEntity roomLabelListEntity) {
    }

    @Override
    public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage message) {
    }

    @Override
    public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage message) {
    }

    /**
     * The red packet callbacks ignore their RedPacketEntity arguments. In the open-request
     * callbacks the ReceiveRedPacketDialogResultReceiver is never invoked, so anything waiting on
     * that receiver gets no result unless a subclass calls it in an override.
     */
    @Override
    public void onReceivedLargeRedPacketAppear(RedPacketEntity redPacketEntity) {
    }

    @Override
    public void onReceivedRedPacketQueueCountChanged(int count) {
    }

    @Override
    public void onRequestOpenRedPacketSucceed(RedPacketEntity redPacketEntity, RedPacketResultResponseEntity responseEntity, ReceiveRedPacketDialogResultReceiver receiver) {
    }

    @Override
    public void onRequestOpenRedPacketFailed(RedPacketEntity redPacketEntity, ReceiveRedPacketDialogResultReceiver receiver, int code, String msg) {
    }

    @Override
    public void onRequestRedPacketVerifySucceed(boolean needVerify, RedPacketEntity redPacketEntity) {
    }

    @Override
    public void onRequestRedPacketVerifyFailed(RedPacketEntity redPacketEntity, int code, String msg) {
    }

    @Override
    public void onReceivedTopRedPacketChanged(RedPacketEntity redPacketEntity, int top, int count) {
    }

    @Override
    public void onReceivedTopRedPacketColdTimeChanged(int coldTime) {
    }

    /**
     * The promo red packet values for ids, names, room type, room id, length, price and cold time
     * are all discarded. Neither a countdown nor a display is started here.
     */
    @Override
    public void onReceivedPromoRedPacketAppear(String redPacketId, String redPacketName, String senderName, RoomConfig.RoomTypeEnum enumAROOMTYPE, int roomId, long length, long price) {
    }

    @Override
    public void onReceivedPromoRedColdTImeUUpdate(long coldTime, int length) {
    }

    @Override
    public void onReceivedPromoRedPacketChanged(RedPacketEntity promoRP, long length) {
    }

    @Override
    public void onMyPromoRedPacketChanged(boolean state, long time) {
    }

    /**
     * The treasure box callbacks with and without a change differ only by the image enum and box
     * id that come first. Both are empty, as are the countdown, none-more and mismatch callbacks
     * that follow.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithoutChange(int coldTime, BaseUserEntity count, String length, MultiLanguageString user, int price) {
    }

    @Override
    public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureImage, long treasureBoxId, int coldTime, BaseUserEntity count, String length, MultiLanguageString user, int price) {
    }

    @Override
    public void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureImage, long uid, int length) {
    }

    @Override
    public void onReceivedTreasureBoxTimeCountDownUpdated(long curTime) {
    }

    @Override
    public void onReceivedNoneMoreTreasureBox() {
    }

    @Override
    public void onReceivedTreasureBoxStateMismatched() {
    }

    /**
     * The receive-mode enum and the showAnim flag are ignored, and so is the captcha flag in the
     * next callback. Neither setting is stored here.
     */
    @Override
    public void onRoomTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode, boolean showAnim) {
    }

    @Override
    public void onRoomTreasureCaptchaChanged(boolean enabled) {
    }

    @Override
    public void onReceivedRoomBackgroundChanged(int roomId, String rules) {
    }

    /**
     * The sticker insert, replace, remove and clear callbacks form a set over one sticker list
     * that the caller indexes with length. This default keeps no list, so the callbacks cannot
     * fall out of step here, but an override must handle all four to keep its own list consistent.
     */
    @Override
    public void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage stickerMsg, int length) {
    }

    @Override
    public void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage stickerMsg, int length) {
    }

    @Override
    public void onReceivedRoomChatStickerMessageRemove(int length) {
    }

    @Override
    public void onReceivedRoomChatStickerMessageClear() {
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(StreamConfigEntity newEntity) {

    }

    @Override
    public void onUpdateRoomConfigsSucceed() {

    }

    /**
     * Both the join succeed and join failed outcomes are ignored. The seat id, circle id and seat
     * user are dropped either way.
     */
    @Override
    public void onRequestJoinVoiceSeatsSucceed(int seatId, String microcircleId, VoiceSeatsUserEntity seatsUserEntity) {

    }

    @Override
    public void onRequestJoinVoiceSeatsFailed(int currentChatMode, String microcircleId, int seatId, String seatUserId) {

    }

    /**
     * The invited and allowed callbacks receive the seat info as a raw String. It is not parsed
     * here, so malformed text causes no error in this default.
     */
    @Override
    public void onReceivedVoiceSeatsInvitedCallback(String seatInfo) {

    }

    @Override
    public void onReceivedVoiceSeatsAllowedCallback(String seatInfo) {

    }

    @Override
    public void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum voiceSeatStatusEnum) {

    }

    @Override
    public void onReceivedVoiceSeatsModeChanged(int voiceSeatsMode, BaseUserEntity entrance) {

    }

    /**
     * Neither another user entering or leaving a seat nor the current user's own join and leave
     * carries any effect here. The StreamConfigEntity passed on join is not applied to any stream.
     */
    @Override
    public void onReceivedUserIntoVoiceSeats(int seatId, VoiceSeatsUserEntity seatInfoWrapper, BaseUserEntity anchorId, int currentChatMode, StreamConfigEntity streamConfigEntity) {

    }

    @Override
    public void onReceivedUserLeaveVoiceSeats(int seatId, VoiceSeatsUserEntity seatInfoWrapper, BaseUserEntity anchorId, VoiceSeatsLeaveMessage.LeaveReasonEnum reason) {

    }

    @Override
    public void onReceivedSelfJoinVoiceSeat(int seatId, VoiceSeatsUserEntity userEntity, BaseUserEntity anchorId, StreamConfigEntity streamConfigEntity) {

    }

    @Override
    public void onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum reason, BaseUserEntity anchorId) {

    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestAllowed(VoiceSeatsTicketEntity ticketEntity, BaseUserEntity anchorId) {

    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestRejected(String microcircleId, BaseUserEntity anchorId) {

    }

    @Override
    public void onReceivedOwnVoiceSeatsInviteJoin(VoiceSeatsTicketEntity ticketEntity, BaseUserEntity anchorId) {

    }

    @Override
    public void onReceivedNewVoiceSeatsRequest() {

    }

    @Override
    public void onReceivedSelfIsInVoiceSeatsRequestQueueChanged(boolean isInVoiceSeatsRequestQueue) {

    }

    /**
     * The expected on-seat flag and the stored user are not compared or corrected. The mismatch
     * stays unresolved unless an override acts on it.
     */
    @Override
    public void onReceivedSelfIsOnVoiceSeatsMismatched(boolean expectedIsOnVoiceSeat, VoiceSeatsUserEntity storedSelfMicQueueUser) {

    }

    @Override
    public void onReceivedVoiceSeatsSyncUser(int seatId, VoiceSeatsUserEntity entity) {

    }

    @Override
    public void onReceivedSelfMicRemovedByThirdPartyReason(long thirdPartyRemoveMicReason) {

    }

    /**
     * The new interact address outcomes are ignored. The address String is not stored, so this
     * class never switches to a new address.
     */
    @Override
    public void onRequestNewInteractAddressSucceed(int seatId, VoiceSeatsUserEntity user, String address, VoiceSeatInformationEntity anchorId) {

    }

    @Override
    public void onRequestNewInteractAddressFailed(int seatId, VoiceSeatsUserEntity user, String address, int reason, String anchorId) {

    }

    @Override
    public void onReceivedPingHostChange(String newHost) {

    }

    /**
     * The revise callbacks come in succeed and failed pairs for each room setting, and every one
     * is empty. An override must handle the failed side as well if a failed revise is to restore
     * the previous value, because this default restores nothing.
     */
    @Override
    public void onRequestReviseRoomModeFailed(int isOpen, String voiceSeatMode) {

    }

    @Override
    public void onRequestReviseRoomSongCountModeSucceed(int songCountMode) {

    }

    @Override
    public void onRequestReviseRoomSongCountModeFailed(int cutSongMode, String roomId) {

    }

    @Override
    public void onRequestReviseRoomRestrictModeSucceed(RoomConfig.RoomRestrictMode singMode) {

    }

    @Override
    public void onRequestReviseRoomRestrictModeFailed(int cutSongMode, String roomId, RoomConfig.RoomRestrictMode restrictMode) {

    }

    @Override
    public void onRequestReviseRoomCutSingModeSucceed(String beforeHot) {

    }

    @Override
    public void onRequestReviseRoomCutSingModeFailed(int cutSongMode, String roomId) {

    }

    @Override
    public void onRequestReviseSingModeSucceed(RoomConfig.SingModeEnum singMode) {

    }

    @Override
    public void onRequestReviseSingModeFailed(int code, String msg) {

    }

    @Override
    public void onRequestReviseRoomPasswordSucceed(String password, boolean isRevise) {

    }

    @Override
    public void onRequestReviseRoomPasswordFailed(int cutSongMode, String roomId, boolean isRevise) {

    }

    @Override
    public void onRequestReviseRoomPlayModeSucceed(RoomConfig.RoomPlayMode playMode) {

    }

    @Override
    public void onRequestReviseRoomPlayModeFailed(RoomConfig.RoomPlayMode playMode, int cutSongMode, String roomId) {

    }

    @Override
    public void onRequestReviseBanMicModeSucceed(RoomConfig.BanMicModeEnum banMicMode) {

    }

    @Override
    public void onRequestReviseBanMicFailed(int cutSongMode, String roomId, RoomConfig.BanMicModeEnum banMicMode) {

    }

    @Override
    public void onRequestReviseRoomNameSucceed(String beforeHot) {

    }

    @Override
    public void onRequestReviseRoomNameFailed(int cutSongMode, String roomId) {

    }

    @Override
    public void onRequestReviseRoomPublicSucceed(boolean isPublic) {

    }

    @Override
    public void onRequestReviseRoomPublicFailed(int cutSongMode, String roomId, boolean isPublic) {

    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeSucceed(RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode) {

    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeFailed(int cutSongMode, String roomId, RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode) {

    }

    /**
     * The switch room, exit room, collect room and uncollect room results are all dropped. The int
     * code in the success callbacks is not checked against any expected value.
     */
    @Override
    public void onSwitchRoomSucceed() {

    }

    @Override
    public void onRequestExitRoomSucceed() {

    }

    @Override
    public void onRequestExitRoomFailed(int code, String msg) {

    }

    @Override
    public void onRequestCollectRoomSuccess(int code) {

    }

    @Override
    public void onRequestCollectRoomFail(int code, String msg) {

    }

    @Override
    public void onRequestUnCollectRoomSuccess(int code) {

    }

    @Override
    public void onRequestUnCollectRoomFail(int code, String msg) {

    }

    /**
     * The shown count, max count and collected flag are not compared. So this default never
     * decides whether the collect hint should appear.
     */
    @Override
    public void onQueryRoomCollectHintShownCountSucceed(String roomId, int shownCount, boolean isCollected, int maxCount) {

    }

    /**
     * The only callback here that returns a value. It ignores the wait position and room id and
     * returns the constant false, so every caller of this default gets false whatever it passes.
     * An override that needs another answer must compute it itself.
     */
    @Override
    public boolean onRequestAppendMicSequenceFailed(int currentWaitPosition, String roomId) {
        return false;
    }

    @Override
    public void onRequestAppendMicSequenceSucceed(boolean showToast) {
    }

    /**
     * The needInterrupt flag is not acted on. Accompaniment that is already playing is left as it
     * is.
     */
    @Override
    public void onReceivedCompereAccompanyFinished(boolean needInterrupt) {

    }

    @Override
    public void onTrtcConfigMismatched() {

    }

    @Override
    public void onReceivedStartSingError(int code, String message) {

    }

    @Override
    public void onReceivedStartDuetSingError(MicSequenceData.MoveReasonEnum anchorUid, String uname, String code) {

    }

    /**
     * The stream status, singer, connect and progress callbacks carry several ints that are never
     * read here. No state of the stream is mirrored in this class.
     */
    @Override
    public void onReceivedStreamStatusChanged(int code, int code1) {

    }

    @Override
    public void onReceivedStreamSingerChanged(int code, int streamingMode, int action, int code1) {

    }

    @Override
    public void onReceivedStreamConnectStatusChanged(int code, int code1, int code2) {

    }

    @Override
    public void onReceivedStreamAutoFinished(MicSequenceData.MoveReasonEnum code) {

    }

    @Override
    public void onReceivedSingerMismatched() {

    }

    @Override
    public void onReceivedRemoteSingerPushEnd(int code) {

    }

    @Override
    public void onReceivedStreamProgressUpdated(int code, int code1, int peopleNum, int status) {

    }

    @Override
    public void onReceivedMicSequenceCountChanged(int queueSize) {

    }

    /**
     * The task-matched callbacks receive the deputy or anchor entity but change nothing. The
     * avatars stay in whatever state the rest of the code set.
     */
    @Override
    public void onTurnDeputyAvatar2NormalStatusTaskMatched(CurrentDuetDeputyUserEntity currentDeputyUser) {

    }

    @Override
    public void onTurnAnchorAvatar2NormalStatusTaskMatched(MicQueueUserEntity queueUser) {

    }

    /**
     * The removal succeed and failed pairs for the current anchor and the duet deputy both ignore
     * the move reason enum. A failed removal is not retried by this default.
     */
    @Override
    public void onRequestRemoveCurrentMicSequenceSucceed(MicQueueUserEntity queueUser, MicSequenceData.MoveReasonEnum reason) {

    }

    @Override
    public void onRequestRemoveCurrentMicSequenceFailed(int errorCode, String roomId, MicQueueUserEntity queueUser, MicSequenceData.MoveReasonEnum reason) {

    }

    @Override
    public void onRequestRemoveCurrentDuetDeputySucceed(MicQueueUserEntity queueUser, CurrentDuetDeputyUserEntity deputyUser, MicSequenceData.MoveReasonEnum reason) {

    }

    @Override
    public void onRequestRemoveCurrentDuetDeputyFailed(MicQueueUserEntity queueUser, CurrentDuetDeputyUserEntity deputyUser, MicSequenceData.MoveReasonEnum reason, int errorCode, String errorMsg) {

    }

    @Override
    public void onHandleResidualMicSequence(String tid) {

    }

    @Override
    public void onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed() {

    }

    @Override
    public void onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed() {

    }

    @Override
    public void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity anchor) {

    }

    @Override
    public void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity anchor, PreDuetDeputyUserEntity removedDeputyUser) {

    }

    @Override
    public void onReceivedMicSequenceRequestIsFirstMic(MicQueueUserEntity queueUser, boolean isFirstMic) {

    }

    @Override
    public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> queueShortList) {

    }

    /**
     * The duet apply appended, updated and removed callbacks describe changes to one list by
     * entity or by removeIndex. This default keeps no such list, so an out-of-range index cannot
     * fail here.
     */
    @Override
    public void onReceivedDuetApplyUsersChanged(String microcircleId, boolean needAppend, BaseUserEntity duetApplyUserId, int state) {

    }

    @Override
    public void onReceivedDuetApplyAppended(String microcircleId, DuetAppliedUserEntity dUser) {

    }

    @Override
    public void onReceivedDuetApplyUpdated(String microcircleId, DuetAppliedUserEntity dUser) {

    }

    @Override
    public void onReceivedDuetApplyRemoved(String microcircleId, int removeIndex) {

    }

    @Override
    public void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity queueUser, CurrentDuetDeputyUserEntity currentDeputy) {

    }

    @Override
    public void onReceivedDuetDeputyReachedNewSectionWithInterval(String microcircleId, String queueUserId, int section, int state) {

    }

    /**
     * This callback has the longest parameter list in the class, covering task, queue user,
     * decoration, position, stream config, dress info, client count and two flags. None of it is
     * read, so preparing the next singer does nothing here.
     */
    @Override
    public void onReceivedNextSingerPreparing(LastTaskEntity task, MicQueueUserEntity entity, DecorationEntity decoration, int position, StreamConfigEntity streamConfigEntity, boolean fromMicQueuePush, AnchorOrDuetDeputyDressInfo dressInfo, int clientNum, boolean useLatestDress) {

    }

    @Override
    public void onReceivedNextDuetDeputyPreparing(MicQueueUserEntity queueUser, CurrentDuetDeputyUserEntity currentDeputy, PreDuetDeputyUserEntity nextDeputy, int clientNum) {

    }

    @Override
    public void onReceivedNoneNextSinger(LastTaskEntity lastTask, StreamConfigEntity streamConfigEntity) {

    }

    @Override
    public void onReceivedDuetPreInvitedSelf(String microcircleId, int songId, String inviteId, String operateResultMsg, String operator, BaseUserEntity deputy, BaseUserEntity bernoullianId) {

    }

    @Override
    public void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity queueUser, String microcircleId) {

    }

    @Override
    public void onReceivedDuetInvitedSelf(String microcircleId, String assignId, BaseUserEntity operator, BaseUserEntity bernoullianId) {

    }

    @Override
    public void onReceivedSelfDuetInviteReceipt(String receiveMicCircleId, String preInviterMessage, BaseUserEntity duetInviteId, int operationCode) {

    }

    /**
     * The replace, prior and removed callbacks report positions and ids within the mic queue. This
     * default does not reorder anything, so positions such as newPos and priorPos have no effect.
     */
    @Override
    public void onReceivedMicSequenceReplaced(String microcircleId, AccompanyEntity removedQueueUser, AccompanyEntity queueUser, long operator) {

    }

    @Override
    public void onReceivedMicSequencePrior(int newPos, String microcircleId, int priorPos, String inviteId, String operateResultMsg) {

    }

    @Override
    public void onReceivedMicSequenceRemoved(int newPos, String microcircleId, int removedPos, String removedId, String removedMessage) {

    }

    @Override
    public void onReceivedMicSingerChangedToSelfMessage(String microcircleId, String queueUserId, String leastContentId, String removedMessage, long operator, boolean needConnectMic) {

    }

    @Override
    public void onReceivedMicAutoBringMessage(String microcircleId, String message, long timestamp) {

    }

    @Override
    public void onReceivedMicQueueRemind(String message) {

    }

    @Override
    public void onReceivedCurrentSongLowLatencyModeChanged(boolean isOpen, BaseUserEntity anchorId, MicQueueUserEntity queueUser) {

    }

    @Override
    public void onReceivedCurrentSongCollectStatusChanged(int cutSongMode, int roomId) {

    }

    @Override
    public void onRequestAnchorInformationFailed(String failedAnchorMessage, String targetMicCircleId, int dressEmoji, String failedAnchorNick) {

    }

    @Override
    public void onRequestAnchorInformationSucceed(String micCircleId, String anchorHeadImg, boolean isDuetDeputy, AnchorOrDuetDeputyDressInfo anchorOrDuetDeputyDressInfo, boolean isAnchor, AnchorOrDuetDeputyDressInfo deputyDressInfo) {

    }

    @Override
    public void onRequestSyncRoomRedPacketsFailed(String errorMessage, int failedAnchorMessage, String roomId) {

    }

    /**
     * The lyric succeed and failed callbacks ignore the NewLyricInfo and the sing mode. No lyric
     * is loaded or cleared here, whatever the outcome of the request.
     */
    @Override
    public void onRequestSingingLyricSucceed(String failedAnchorMessage, NewLyricInfo lyricInfo, MicQueueUserEntity queueUser, RoomConfig.SingModeEnum singMode) {

    }

    @Override
    public void onRequestSingingLyricFailed(boolean isAnchor, String targetMicCircleId, int dressEmoji, String failedAnchorNick, MicQueueUserEntity queueUser, RoomConfig.SingModeEnum singMode) {

    }

    @Override
    public void onRequestStaticLyricSucceed(String failedAnchorMessage, NewLyricInfo lyricInfo, String roomId) {

    }

    @Override
    public void onReceivedMicAccompanyLyric(String flag, NewLyricInfo lyricInfo) {

    }

    @Override
    public void onReceivedRecordSingSucceed() {

    }

    @Override
    public void onReceivedRecordSingFailed(int code) {

    }

    /**
     * The succeed, failed and intercepted outcomes of connecting to the IM group are ignored. With
     * this default no retry or error display follows a failure.
     */
    @Override
    public void onConnectIMGroupSucceed(String displayId) {

    }

    @Override
    public void onConnectIMGroupFailed() {

    }

    @Override
    public void onConnectIMGroupIntercepted() {

    }

    @Override
    public void onReceivedNetworkDelayChanged(String micCircleId, int tid, String targetMicCircleId, int displayId, int failedAnchorNick) {

    }

    @Override
    public void onReceivedOwnMicDeletedByPermissionDenied() {

    }

    /**
     * The audio focus, headset and network instability callbacks take only primitive values. They
     * are dropped without any change to the audio route or the mode.
     */
    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int failedAnchorNick) {

    }

    @Override
    public void onHeadsetStateChanged(boolean xmlFileName, boolean targetMicCircleId, boolean formatSperateString, boolean targetFailure) {

    }

    @Override
    public void onReceivedAudioFocusChanged(boolean xmlFileName) {

    }

    @Override
    public void onMicNetworkInstabilityCheckTimeout() {

    }

    @Override
    public void onReceivedSingingEnded(BaseUserEntity xmlFileName) {

    }

    @Override
    public void onReceivedSingingNetworkUnstable() {

    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long user1, long user, long targetMicCircleId, long displayId, long tid, long companyFailureSetting, long formatSperateString) {

    }

    /**
     * The sent response, new broadcast, barrage and new group chat messages are not added to any
     * list here. The AbsRoomChatMessage objects are not kept after the call returns.
     */
    @Override
    public void onReceivedSendMessageResponse(AbsRoomChatMessage absRoomChatMessage) {

    }

    @Override
    public void onReceivedNewBroadcastMessage(AbsRoomChatMessage absRoomChatMessage) {

    }

    @Override
    public void onReceivedBarrageMessage(AbsRoomChatMessage message, boolean showAnim) {

    }

    @Override
    public void onReceivedChatFirstAtMeIndexChanged(int targetMicCircleId) {

    }

    @Override
    public void onRequestMultiSendGiftFailed(int displayId, String targetMicCircleId) {

    }

    /**
     * The ArrayList of multi-message entities is neither copied nor kept. A caller can reuse or
     * clear it once this method returns.
     */
    @Override
    public void onRequestMultiSendGiftSucceed(long displayId, long targetMicCircleId, MicQueueUserEntity targetFailure, ArrayList<SketchyPresentMultiMessageEntity> displayToMyHost, long displayToMyMessage) {

    }

    @Override
    public void onReceivedNewGroupMessage(AbsRoomChatMessage absRoomChatMessage) {

    }

    @Override
    public void onRequestGiftWeekRankingFailed(int targetMicCircleId, String formatSperateString, long addStartSetting, long addEndSetting) {

    }

    /**
     * The JSONArray of ranking entries and the two long values are not parsed. The ranking message
     * in the following callback is likewise dropped.
     */
    @Override
    public void onRequestGiftWeekRankingSucceed(JSONArray targetMicCircleId, long formatSperateString, long endTime) {

    }

    @Override
    public void onReceivedRoomWeekRankingMessage(RoomWeekRankingMessage roomWeekRankingMessage) {

    }

    /**
     * The treasure box request callbacks for failure, no-more, success and check take long lists
     * of ints and Strings. All of them are ignored, so no box state is built from any outcome.
     */
    @Override
    public void onRequestGetCurrentTreasureBoxFailed(boolean displayId, String targetMicCircleId, String targetFailure, int tid, int companyFailureSetting, int formatSperateString, int isVerticalScreen, int code, String msg) {

    }

    @Override
    public void onRequestGetCurrentTreasureBoxFailedByNoMore(String displayId, int targetMicCircleId, int targetFailure, int tid, int companyFailureSetting) {

    }

    @Override
    public void onRequestGetCurrentTreasureBoxSucceed(long displayId, BaseUserEntity targetMicCircleId, MultiLanguageString targetFailure, String tid, int companyFailureSetting, int formatSperateString, int isVerticalScreen, int count) {

    }

    @Override
    public void onRequestCheckCurrentTreasureBoxSucceed(String roomId, String treasureBoxId, int level, int count, int remainTime, int state) {

    }

    /**
     * The auto send gift inserted, updated, removed, completed, remain-time and cleared callbacks
     * describe one cache by entity and index. This default keeps no cache, so the calls need no
     * order and a remove before any insert does nothing.
     */
    @Override
    public void onReceivedAutoSendGiftInserted(RoomGiftSendCacheEntity targetMicCircleId, int displayId, int targetFailure) {

    }

    @Override
    public void onReceivedAutoSendGiftUpdated(RoomGiftSendCacheEntity targetMicCircleId, int displayId, int targetFailure, int formatSperateString, boolean beginStandSetting) {

    }

    @Override
    public void onReceivedAutoSendGiftRemoved(int targetMicCircleId) {

    }

    @Override
    public void onReceivedAutoSendGiftCompleted(RoomGiftSendCacheEntity targetMicCircleId, int displayId) {

    }

    @Override
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean targetMicCircleId, int displayId, long formatSperateString) {

    }

    @Override
    public void onReceivedAutoSendGiftCleared() {

    }

    /**
     * The kick reason, the operator and the kicked user are ignored. With this default a kick does
     * not close any screen.
     */
    @Override
    public void onReceivedKickFromRoom(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity operator, BaseUserEntity user, long timestamp) {

    }

    @Override
    public void onReceivedPreloadDress(List<MemberPreloadDressInfo> dressInfos) {

    }

    @Override
    public void onReceivedRoomActivityClosed() {

    }

    @Override
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long coldTime) {

    }

    /**
     * The claim succeed and failed callbacks ignore the reward and the activity. No reward is
     * shown and no retry is started.
     */
    @Override
    public void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity reward, RoomActivityEntity activity) {

    }

    @Override
    public void onRequestClaimRoomActivityFailed(RoomActivityEntity activity, int code, String msg) {

    }

    @Override
    public void onReceivedRoomManagersChanged(List<BaseUserEntity> managers, boolean showAnim) {

    }

    /**
     * The boxed Integer status is never unboxed here, so a null status cannot throw a
     * NullPointerException in this default.
     */
    @Override
    public void onReceivedRoomModeActivityStatusSuccess(Integer status, String roomId) {

    }

    @Override
    public void onReceivedRoomModeActivityStatusFailed(int code, String msg, String roomId) {

    }

    /**
     * The last callback in the class also ignores its SystemSettingsMessage, so none of its
     * settings is applied when this default is used.
     */
    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage message) {

    }
}
