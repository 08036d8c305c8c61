/*
 * Implements every callback of VoiceChatRoomModuleSubscriber with an empty body, so a subclass
 * overrides only the events it needs and inherits no-ops for the rest. It has no fields and keeps
 * no state. Each method ignores its arguments, so a null or any other value has no effect, and the
 * order or number of calls makes no difference here.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter;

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
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;

/**
 * The class is not abstract, so it can be created directly as a subscriber that drops all 44
 * events. An override never needs to call super, because there is nothing to chain to.
 */
public class VoiceChatRoomModuleSubscriberAdapter implements VoiceChatRoomModuleSubscriber {

    /**
     * 刚好新的房间
     */
    @Override
    public void onInitialedNewRoom() {

    }

    @Override
    public void onFirstSyncStatusFinished() {

    }

    @Override
    public void onGameProcedureTimeout() {

    }

    @Override
    public void onReceivedRoomDestroyed() {

    }

    @Override
    public void onShouldNotInAnyRoom() {

    }

    /**
     * All four arguments are ignored and never dereferenced, so null modes or a null resource
     * config raise no error here.
     */
    @Override
    public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity currentResourceConfig) {

    }

    @Override
    public void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity currentResourceConfig) {

    }

    @Override
    public void onReceivedRoomPasswordChanged(boolean needPwd, String pwd) {

    }

    @Override
    public void onReceivedRoomNameChanged(String newRoomName) {

    }

    @Override
    public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum level) {

    }

    @Override
    public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage toolVotesMessage) {

    }

    @Override
    public void onReceiveRoomTreasureCaptchaChanged(boolean roomOpenStatus) {

    }

    /**
     * Because this is empty, a subclass that overrides only onReceivedRoomPlayModeChanged gets the
     * mode-change callback but not the pre-change one or its immediate flag.
     */
    @Override
    public void onRoomPlayModePrechanged(boolean immediate, VoiceChatRoomConfig.VoiceRoomPlayModeEnum from, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfigEntity) {

    }

    @Override
    public void onScreenRecordSwitchStatusChanged(boolean enable) {

    }

    @Override
    public void onRoomExclusiveSeatSwitchChanged(boolean isExclusive) {

    }

    /**
     * All three role flags are dropped together, so a subclass sees no change to its own admin,
     * manager or group-leader recognition unless it overrides this method.
     */
    @Override
    public void onSelfAdminStatusChanged(boolean recognizeAdmin, boolean recognizeManager, boolean recognizeGroupLeader) {

    }

    /**
     * Success and failure of the join are separate methods. A subclass that watches the join
     * result should override both, or a failure passes silently.
     */
    @Override
    public void onJoinGroupSucceed() {

    }

    @Override
    public void onJoinGroupFailed() {

    }

    /**
     * Disconnect and reconnect form a pair. Overriding only one leaves a subclass unable to tell
     * when the other state begins.
     */
    @Override
    public void onGroupDisconnected() {

    }

    @Override
    public void onGroupReconnected() {

    }

    @Override
    public void onReceivedVipLevelNot(String errorInfo) {

    }

    @Override
    public void onGroupRecycled() {

    }

    @Override
    public void onReceivedGuessDrawStateChange(String roomGameStateEnum) {

    }

    @Override
    public void onReceivedPraiseUser(GuessSongPraiseTitleMessage msg) {

    }

    @Override
    public void onRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity) {

    }

    @Override
    public void onRoomPuzzleEnd() {

    }

    /**
     * Both the receive mode and the isPem flag are discarded. No last value is remembered, because
     * the adapter has no fields.
     */
    @Override
    public void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode treasureBoxReceiveMode, boolean isPem) {

    }

    @Override
    public void onReceivedTreasureBoxAppearMessageInPreview(RoomTreasureBoxAppearMessage appearMessage) {

    }

    @Override
    public void onReceivedTreasureBoxFinishMessageInPreview(RoomTreasureBoxFinishMessage finishMessage) {

    }

    @Override
    public void onReceivedPuzzleClose() {

    }

    @Override
    public void onReceivedSomeGameMessageButPlayModeIsChat() {

    }

    @Override
    public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage entity) {

    }

    @Override
    public void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage entity) {

    }

    /**
     * The timeout, both pass flags and the end message are ignored together, so a subclass that
     * does not override this never sees a puzzle end.
     */
    @Override
    public void onReceivedEndPuzzle(int timeOut, boolean isPassTimeOut, boolean isPassSuccess, VoiceChatRoomPuzzleEndMessage puzzleEndMessage) {

    }

    @Override
    public void onReceivedShowGuessSongFollowGuide(int finishMessage) {

    }

    @Override
    public void onReceivedSeatInvite(VoiceChatRoomInviteSeatMessage inviteMessage) {

    }

    @Override
    public void onRoomBackgroundChanged(int newBackgroundId, String newBackgroundUrl) {

    }

    @Override
    public void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage message) {

    }

    @Override
    public void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage message) {

    }

    @Override
    public void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage message) {

    }

    @Override
    public void onRoomWantPlayInfoUpDate(RoomWantPlayInfo wantPlayInfo, boolean downMicro) {

    }

    /**
     * With this empty body, neither a forced destruction nor a countdown time has any effect
     * unless a subclass overrides the method.
     */
    @Override
    public void onReceivedRoomWillDestroy(boolean force, long time) {

    }

    @Override
    public void onRoomPrivateStateChanged(boolean isPrivate) {

    }

    /**
     * This is the last of the 44 no-op overrides. A method newly added to the interface needs its
     * own empty body here, or this class stops compiling.
     */
    @Override
    public void onRoomVoteCreate(VoteEntity voteEntity) {

    }
}
