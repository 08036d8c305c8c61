/*
 * Implements every VoiceChatRoomMemberModuleSubscriber callback with an empty body, so a listener
 * can extend it and override only the membership events it handles. The class keeps no state, and
 * its methods do nothing whatever order they are called in.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import java.util.List;

/**
 * A method added to the interface needs an empty body here as well, or this class stops compiling.
 */
public class VoiceChatRoomMemberModuleSubscriberImp implements VoiceChatRoomMemberModuleSubscriber{

    /**
     * seatIds omits the interface's VoiceChatRoomSeatChangeReason annotation. Annotations are not
     * part of a Java method signature, so this still overrides the interface method.
     */
    @Override
    public void onMemberListChanged(boolean selfInRoom, boolean selfInMic, boolean currentUserRemoved, VoiceChatRoomMemberEntity[] members, int[] seatIds, List<Integer> speakingMemberIds) {

    }

    @Override
    public void onMemberCountChanged(int memberCount) {

    }

    @Override
    public void onSelfNotInMemberList() {

    }

    /**
     * reason omits the VoiceChatRoomKickChangeReason annotation but still overrides, since
     * annotations do not change the signature.
     */
    @Override
    public void onSelfBeKicked(int reason) {

    }

    @Override
    public void onSelfSpeakingStatusChanged(boolean speaking) {

    }

    @Override
    public void onSelfRealSpeakingStatusChanged(boolean realSpeaking) {

    }

    @Override
    public void onSelfOwnerStatusChanged(boolean ownerAdd, boolean updateInfo, boolean inputPassword) {

    }

    @Override
    public void onSelfIdentityChanged(int identity, boolean open, int delay) {

    }

    @Override
    public void onReceivedRemoveMicByOwner(int username, int userId) {

    }

    @Override
    public void onUserAudioBlacklistStatusUpdated(int userId, boolean blacklist) {

    }

    @Override
    public void onAudioBlacklistMemberNeedAddOnceMore(int userId) {

    }

    @Override
    public void onNotSelfActorOnlineStatusChanged(long onlineActorCount, int userId, int status) {

    }

    @Override
    public void onSeatApplyNumChanged(int applyNum) {

    }

    @Override
    public void onExclusiveListChanged(VoiceChatRoomMemberEntity[] members, int[] tyle) {

    }

    /**
     * An override receives both the member and the answer message and may read either one.
     */
    @Override
    public void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity memberEntity, GuessSongRoomAnswerMessage ntity) {

    }

    @Override
    public void onPreparedMemberCountChanged(int preparedMemberCount) {

    }

    @Override
    public void onReceivedSeatApplied(MicApplyUserEntity applyUserEntity) {

    }

    @Override
    public void onReceivedGuessSongSeatApplied(MicApplyUserEntity applyUserEntity) {

    }

    @Override
    public void onReceivedForbiddenMicStateChanged(boolean forbidden, VoiceChatRoomMemberEntity memberEntity) {

    }
}
