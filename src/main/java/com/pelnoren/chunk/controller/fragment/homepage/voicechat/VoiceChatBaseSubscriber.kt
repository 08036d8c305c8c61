/*
 * Gives every callback of six voice chat room subscriber interfaces from
 * VoiceChatRoomContract.IModel an empty body, so a class that extends it compiles while overriding
 * only the events it handles. Every override here does nothing, keeps no state and calls nothing
 * else, so a callback left un-overridden silently drops its event. The class is open rather than
 * abstract, so it can also be created directly as a listener that ignores everything. When one of
 * the interfaces gains a method, adding an empty override here keeps every subclass compiling
 * without changes.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat

import android.graphics.Bitmap

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomContract
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.VoteEntity
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity

/**
 * Empty default implementations of the voice chat room subscriber callbacks.
 */
open class VoiceChatBaseSubscriber: VoiceChatRoomContract.IModel.InitialSubscriber,
    VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber,
    VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber,
    VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber,
    VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber,
    VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber {
    /**
     * The body is empty, like every override in this class, so a subclass override need not call
     * super: the base adds no behaviour to skip or repeat.
     */
    override fun onInitialSucceed() {
    }
    override fun onJoinGroupSucceed() {
    }
    /**
     * The failure callbacks take no error code or message, so an override learns only that
     * initialization or group joining failed, not why.
     */
    override fun onInitialFailed() {
    }
    override fun onJoinGroupFailed() {
    }
    /**
     * userEntity is nullable, so an override must handle a missing user before reading any of its
     * fields.
     */
    override fun onShowGuessSongFollowGuideOfSceneGift(userEntity: BaseUserEntity?) {
    }
    override fun onShowGuessSongFollowGuideOfPerfectMatch(userId: Int) {
    }
    /**
     * There are two speaking callbacks, this one and onSelfSpeakingStatusChanged. Each carries
     * only a Boolean, and this class ignores both alike.
     */
    override fun onSelfRealSpeakingStatusChanged(speaking: Boolean) {
    }
    override fun onSelfSpeakingStatusChanged(speaking: Boolean) {
    }
    override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {
    }
    override fun onShouldNotInAnyRoom() {
    }
    override fun onGameProcedureTimeout() {
    }
    /**
     * Reconnecting, reconnected and disconnected arrive as three separate no-argument calls. A
     * subclass that tracks connection state must override all three, or its state drifts from the
     * group's.
     */
    override fun onGroupReconnecting() {
    }
    override fun onGroupReconnected() {
    }
    override fun onFirstSyncStatusFinished() {
    }
    override fun onSelfNotInMemberList() {
    }
    override fun onGroupDisconnected() {
    }
    override fun onGroupRecycled() {
    }
    /**
     * reason is a plain Int with no annotation here, unlike the annotated Int parameters of
     * onSelfIdentityChanged.
     */
    override fun onSelfBeKicked(reason: Int) {
    }
    override fun onMemberCountChanged(count: Int) {
    }
    override fun onSeatApplyCountChanged(count: Int) {
    }
    override fun onReceivedBGMusicPlayFinished(isFinished: Boolean) {
    }
    override fun onReceivedTreasureBoxStateMismatched() {
    }
    override fun onReceivedNoneMoreTreasureBox() {
    }
    override fun onReceiveEmoteMessage(message: VoiceRoomChatEmoteMessage?) {
    }
    /**
     * Chat messages arrive either singly here or as a batch through onReceivedGroupChatMessages.
     * An override that renders chat has to cover both paths. Both parameters are non-null.
     */
    override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>) {
    }
    override fun onReceivedGroupChatMessages(messages: List<AbsRoomChatMessage<*>>) {
    }
    override fun onReceivedVoiceChatRoomCreatePuzzleMessage(message: VoiceChatRoomPuzzleCreateMessage?) {
    }
    override fun onReceivedVoiceChatRoomAnswerPuzzle(message: VoiceChatRoomPuzzleAnswerMessage?) {
    }
    /**
     * resourceConfig is non-null here, while onReceivedRoomPlayModeChanged passes a nullable
     * resource. seatMode is the reverse: nullable here, non-null there.
     */
    override fun onRoomPlayModePrechanged(
        isSender: Boolean,
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
        resourceConfig: VoiceChatRoomGameResourceConfigEntity
    ) {
    }
    override fun onReceivedSelfAdminStateChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
    }
    override fun onReceivedRoomPlayModeChanged(
        prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
        resource: VoiceChatRoomGameResourceConfigEntity?
    ) {
    }
    /**
     * exclusive and reason are separate nullable arrays, and nothing in this signature ties their
     * lengths together.
     */
    override fun onExclusiveListChanged(exclusive: Array<VoiceChatRoomMemberEntity>?, reason: IntArray?) {
    }
    override fun onReceivedRoomSeatModeChanged(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
        resource: VoiceChatRoomGameResourceConfigEntity?
    ) {
    }
    override fun onVoiceChatSeatInvite(message: VoiceChatRoomInviteSeatMessage?) {
    }
    override fun onGameBoxPanelOpen(notice: MultiLanguageString?, userId: Int) {
    }
    override fun onGameBoxPanelChange(
        gameBox: VoiceChatRoomGameBoxPanelEntity?,
        changeTag: Array<String>?,
        notice: MultiLanguageString?
    ) {
    }
    override fun onGameBoxPanelClose(notice: MultiLanguageString?) {
    }
    /**
     * All eight counters are Long. Because the base ignores them, unread and remind counts reach a
     * subclass only if it overrides this method.
     */
    override fun onReceivedPrivateChatRemindCountChanged(
        newChatVersion: Long,
        friendTotalUnReadCountOfRemind: Long,
        strangerTotalUnReadCountOfRemind: Long,
        commentCount: Long,
        likeCount: Long,
        chorusCount: Long,
        moodGiftUnreadCount: Long,
        chatVisitorRemind: Long
    ) {
    }
    override fun onReceivedRoomEnter(message: RoomEnterMessage?) {
    }
    override fun onReceivedRoomOut(userId: Int?) {
    }
    /**
     * members and seatChangeReason are nullable arrays, while lockSeats is a non-null List<Int>.
     * An override can read lockSeats directly but must null-check the other two.
     */
    override fun onMemberListChanged(
        isSelfOwner: Boolean,
        isSelfPrepared: Boolean,
        isSelfLeader: Boolean,
        members: Array<VoiceChatRoomMemberEntity>?,
        lockSeats: List<Int>,
        seatChangeReason: IntArray?
    ) {
    }
    override fun onReceiveRoomTreasureCaptchaChanged(treasureCaptchaOn: Boolean) {
    }
    override fun onReceivedBeFollowed(user: BaseUserEntity, message: String?) {
    }
    override fun onReceivedCharmRewards(
        user: BaseUserEntity,
        rewards: List<LevelAndCharmRewardEntity>?,
        animationId: Int,
        charmNum: Long,
        noticeText: MultiLanguageString?
    ) {
    }
    /**
     * countDownTime is a Long and currCount an Int, and currTreasureBox is a non-null enum value.
     */
    override fun onReceivedCurrTreasureBoxChanged(
        currTreasureBox: RoomConfig.TreasureBoxImageEnum,
        countDownTime: Long,
        currCount: Int
    ) {
    }
    override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {
    }
    override fun onReceivedGiftRankingChanged(ranking: ArrayList<BaseUserEntity>?) {
    }
    override fun onReceivedGuessDrawShareResult(bitmap: Bitmap?) {
    }
    override fun onReceivedGuessDrawStateChange(state: String?) {
    }
    override fun onReceivedGuessSongStyleChanged(blueStyle: GuessSongStyleEntity?, redStyle: GuessSongStyleEntity?) {
    }
    override fun onReceivedGuessSongSubjectAnswerCorrect(user: VoiceChatRoomMemberEntity) {
    }
    override fun onReceivedPraiseUserEffect(message: GuessSongPraiseTitleMessage?) {
    }
    override fun onReceivedPuzzleClose() {
    }
    override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {
    }
    override fun onReceivedRoomBackgroundChanged(backgroundId: Int, backgroundUrl: String) {
    }
    override fun onReceivedRoomCancelSeatApply(seatApplyNum: Int, canceledUserId: Int) {
    }
    override fun onReceivedRoomDestroyed() {
    }
    override fun onReceivedRoomExclusiveSeatSwitchChanged(isSwitch: Boolean) {
    }
    override fun onReceivedRoomGiftClear() {
    }
    /**
     * This empty body never runs finishRunnable. An override that receives it decides whether and
     * when to call run(), and the runnable itself may be null.
     */
    override fun onReceivedRoomGiftMessageInsert(
        giftEntity: VoiceChatSendGiftEntity?,
        trackIndex: Int,
        finishRunnable: Runnable?
    ) {
    }
    /**
     * Takes the same three parameters as onReceivedRoomGiftMessageInsert. The two differ only in
     * name, and the base ignores both.
     */
    override fun onReceivedRoomGiftMessageReplace(
        giftEntity: VoiceChatSendGiftEntity?,
        trackIndex: Int,
        finishRunnable: Runnable?
    ) {
    }
    override fun onReceivedRoomMicPermissionChanged(mode: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum?) {
    }
    override fun onReceivedRoomNameChanged(roomName: String?) {
    }
    /**
     * password is nullable independently of isPasswordOn, so an override cannot assume a value is
     * present whenever the flag is true.
     */
    override fun onReceivedRoomPasswordChanged(isPasswordOn: Boolean, password: String?) {
    }
    override fun onReceivedRoomPuzzleChanged(message: PuzzleRootEntity?) {
    }
    override fun onReceivedRoomPuzzleEnd() {
    }
    override fun onReceivedRoomPuzzleEndSpringFrame(
        offset: Int,
        message: VoiceChatRoomPuzzleEndMessage?,
        answer: Boolean,
        auto: Boolean
    ) {
    }
    override fun onReceivedRoomSeatApplyInfo(appliedUser: MicApplyUserEntity?) {
    }
    override fun onReceivedRoomSeatGuessSongApplyInfo(appliedUser: MicApplyUserEntity?) {
    }
    override fun onReceivedRoomToolsVoteChanged(message: ToolsVotesAbstractMessage?) {
    }
    override fun onReceivedRoomWillDestroy(isAutoStartGame: Boolean, destroyTime: Long) {
    }
    override fun onReceivedTreasureBoxAppearedInPreview(message: RoomTreasureBoxAppearMessage?) {
    }
    /**
     * The with-change variant also passes the current treasure image and a countdown, while
     * onReceivedTreasureBoxAppearedWithoutChange passes only a count. newTreasureBoxType is
     * non-null in both.
     */
    override fun onReceivedTreasureBoxAppearedWithChange(
        currTreasure: RoomConfig.TreasureBoxImageEnum,
        timeCountDown: Long,
        treasureBoxNum: Int,
        user: BaseUserEntity?,
        newTreasureBoxType: String,
        selfRoomHintText: MultiLanguageString?,
        bombBatter: Int
    ) {
    }
    override fun onReceivedTreasureBoxAppearedWithoutChange(
        currCount: Int,
        appearedUser: BaseUserEntity?,
        newTreasureBoxType: String,
        selfRoomHintText: MultiLanguageString?,
        bombBatter: Int
    ) {
    }
    override fun onReceivedTreasureBoxFinishedInPreview(message: RoomTreasureBoxFinishMessage?) {
    }
    override fun onReceivedTreasureBoxTimeCountDownUpdated(countDownTime: Long) {
    }
    override fun onRoomTreasureBoxReceiveModeChanged(
        mode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode?,
        treasureModeChanged: Boolean
    ) {
    }
    override fun onRoomVoteCreate(vote: VoteEntity?) {
    }
    override fun onScreenRecordSwitchChanged(on: Boolean) {
    }
    /**
     * identity and reason are Ints tagged with the VoiceChatRoomIdentity and
     * VoiceChatRoomMemberChangeReason annotations.
     */
    override fun onSelfIdentityChanged(
        @VoiceChatRoomIdentity identity: Int,
        isInit: Boolean,
        @VoiceChatRoomMemberChangeReason reason: Int
    ) {
    }
    /**
     * Carries the same three flags as the first three parameters of onMemberListChanged, without
     * the member or seat data.
     */
    override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isSelfLeader: Boolean) {
    }
    /**
     * Takes a PuzzleMessageEntity, whereas onReceivedVoiceChatRoomAnswerPuzzle takes a
     * VoiceChatRoomPuzzleAnswerMessage. They are separate callbacks, and both are ignored here.
     */
    override fun onVoiceChatRoomAnswerPuzzle(entity: PuzzleMessageEntity?) {
    }
}
