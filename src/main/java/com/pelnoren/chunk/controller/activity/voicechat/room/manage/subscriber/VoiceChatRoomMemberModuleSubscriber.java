/*
 * Declares the callbacks a listener receives about room membership. They cover the member list and
 * count, seats and seat applications, and the local user being kicked or changing speaking, owner
 * or identity status. They also cover mic removal by the owner, forbidden-mic changes, audio
 * blacklist updates, prepared-member counts and correct song answers by a member.
 * VoiceChatRoomMemberModuleSubscriberImp supplies empty defaults for all of them.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import java.util.List;

/**
 * @describe 语音聊天室房间人员订阅者
 */
public interface VoiceChatRoomMemberModuleSubscriber {
    /**
     * seatIds is an int array tagged with VoiceChatRoomSeatChangeReason. Speaking member ids
     * arrive separately as a boxed List of Integer.
     */
    void onMemberListChanged(boolean selfInRoom, boolean selfInMic, boolean currentUserRemoved, VoiceChatRoomMemberEntity[] members, @VoiceChatRoomSeatChangeReason int[] seatIds, List<Integer> speakingMemberIds);
    void onMemberCountChanged(int memberCount);
    void onSelfNotInMemberList();
    /**
     * reason is an int tagged with VoiceChatRoomKickChangeReason.
     */
    void onSelfBeKicked(@VoiceChatRoomKickChangeReason int reason);
    void onSelfSpeakingStatusChanged(boolean speaking);
    void onSelfRealSpeakingStatusChanged(boolean realSpeaking);
    void onSelfOwnerStatusChanged(boolean ownerAdd, boolean updateInfo, boolean inputPassword);
    void onSelfIdentityChanged(int identity, boolean open, int delay);
    void onReceivedRemoveMicByOwner(int username, int userId);

    void onUserAudioBlacklistStatusUpdated(int userId, boolean blacklist);

    void onAudioBlacklistMemberNeedAddOnceMore(int userId);

    void onNotSelfActorOnlineStatusChanged(long onlineActorCount, int userId, int status);

    void onSeatApplyNumChanged(int applyNum);

    void onExclusiveListChanged(VoiceChatRoomMemberEntity[] members, int[] tyle);

    /**
     * Pairs the member with the song answer message received for them.
     */
    void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity memberEntity, GuessSongRoomAnswerMessage ntity);

    void onPreparedMemberCountChanged(int preparedMemberCount);

    void onReceivedSeatApplied(MicApplyUserEntity applyUserEntity);

    void onReceivedGuessSongSeatApplied(MicApplyUserEntity applyUserEntity);

    void onReceivedForbiddenMicStateChanged(boolean forbidden, VoiceChatRoomMemberEntity memberEntity);
}
