package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.song.GuessSongChatAnswerPreNotifyMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import java.util.List;

import org.json.JSONArray;

/**
 * Routes room-level queries and outgoing chat messages to the game module for the current play
 * mode, and funnels sends through the message module. Room-scoped sends silently do nothing when
 * the given roomId is not the current room, as decided by the configuration module.
 */
public final class VoiceChatRoomManager {

    private final ConfigurationModule mConfigurationModule;
    private final IMMessageGenerator mMessageGenerator;

    private final MessageModule mMessageModule;

    private final GuessSongGameModule mGuessSongGameModule;
    /**
     * Unlike the other game modules this one is not final and may be null, so every use checks it
     * first.
     */
    private SingerDuelGameModule mSingerDuelGameModule;
    private SharkBiteGameModule mSharkBiteGameModule;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;

    private VoiceChatRoomConfigEntity mConfig;
    private boolean hasDoneFirstSync;
    private long firstSyncFinishedTimeMillis;


    /**
     * Reports whether the current play mode's game is in progress. Modes with no branch here, and
     * a missing SingerDuel or SharkBite module, always report false.
     */
    boolean isGaming() {
        boolean isGaming = false;
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
            isGaming = mGuessWordGameModule.isGaming();
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            isGaming = mGuessSongGameModule.isGaming();
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            // GuessDraw has no boolean flag, so the stage string is compared. This throws if
            // provideGameStage() returns null, so the receiver order matters: calling
            // "playing".equals(...) would not throw.
            isGaming = mGuessDrawGameModule.provideGameStage().equals("playing");
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            // For SingerDuel a process value of 0 counts as not gaming; any other value, including
            // negatives, counts as gaming.
            if (mSingerDuelGameModule != null && mSingerDuelGameModule.provideCurrentGameProcess() != 0) {
                isGaming = true;
            }
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // For SharkBite the idle value is 1, not 0 as with SingerDuel; every other value
            // counts as gaming.
            if (mSharkBiteGameModule != null && mSharkBiteGameModule.provideGameProcess() != 1) {
                isGaming = true;
            }
        }

        return isGaming;
    }

    /**
     * Returns users who left the game, only for SingerDuel and SharkBite. Callers must handle
     * null, which comes back for every other mode or when the module is absent.
     */
    List<VoiceChatRoomMemberEntity> provideGameLeavedUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideLeavedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideLeavedUsers() : null;
        } else {
            return null;
        }
    }

    /**
     * Same contract as provideGameLeavedUsers: a list only for SingerDuel and SharkBite, otherwise
     * null. The SharkBite getter is spelled differently from the SingerDuel one.
     */
    List<VoiceChatRoomMemberEntity> provideGameObsoletedUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideObsoletedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideObsoleteUsers() : null;
        } else {
            return null;
        }
    }

    /**
     * Escaped users for SingerDuel and SharkBite only; null in every other mode or when the module
     * is missing.
     */
    List<VoiceChatRoomMemberEntity> provideGameRunAwayUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideEscapedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideEscapedUsers() : null;
        } else {
            return null;
        }
    }

    VoiceChatRoomConfigEntity provideConfig() {
        return mConfig;
    }

    /**
     * Returns -1 until the first sync has finished, so callers can tell "not yet" from a real
     * timestamp. Once the flag is set the stored time is returned as-is.
     */
    long provideFirstSyncFinishTimeMillis() {
        return hasDoneFirstSync ? firstSyncFinishedTimeMillis : -1L;
    }


    /**
     * Sends the local user's chat message with the chat role worked out for this room. The extra
     * entity is optional: when the builder is null the message is built with null extras instead
     * of failing.
     */
    void sendGroupChatMessage(String roomId, CharSequence content, List<AtUserEntity> atUserList, long previewId) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            int ChatRole = provideChatRole(roomId, sender.getUserId());
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int chatFamilyId = mConfigurationModule.provideFamilyId();
            MemberChatMessage message = mMessageGenerator.generateGroupChatMessage(roomId, chatFamilyId, content, atUserList, previewId, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build());
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    //猜歌时强制文字回答
    void sendGuessSongForceTextAnswerGroupChatMessage(String roomId, CharSequence content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            int ChatRole = provideChatRole(roomId, sender.getUserId());
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int chatFamilyId = mConfigurationModule.provideFamilyId();
            MemberChatMessage message = mMessageGenerator.generateGroupChatMessage(roomId, chatFamilyId, content, null, seq, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build());
            message.setTextAnswerTime(-1L);
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * Empty or null content is dropped before any work. This method does not check for null from
     * buildMessageUserExtraEntity, unlike the other senders, so it relies on a non-null builder.
     * It always uses the current room id, since no roomId is passed in.
     */
    void sendLocalSystemMessage(CharSequence content, List<AtUserEntity> atUserList, long seq, boolean isActivePull) {
        if (content == null || content.length() <= 0) {
            return;
        }
        UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateSystemGroupChatMessage(mConfigurationModule.getRoomId(), content, atUserList, seq, extraEntityBuilder.build()), isActivePull, false);
    }

    /**
     * Has no room check: the sticker always goes to the current room id taken from the
     * configuration module.
     */
    void sendStickerChatMessage(int id, TextureInfo textureInfo, long seq) {
        BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
        int ChatRole = provideChatRole(mConfigurationModule.getRoomId(), sender.getUserId());
        UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        if (extraEntityBuilder != null) {
            extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        }
        int chatFamilyId = mConfigurationModule.provideFamilyId();
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateStickerChatMessage(mConfigurationModule.getRoomId(), chatFamilyId, id, textureInfo, seq, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build()));
    }

    void sendPrepareStatusChangedMessage(String roomId, boolean isPrepared, long memberId, long storageId, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generatePrepareStatusChangedMessage(seq, roomId, isPrepared, memberId, storageId));
        }
    }

    // 进入房间的系统消息
    void sendEnterRoomMessage(String roomId, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateEnterRoomMessage(seq, roomId));
        }
    }

    /**
     * logId is accepted but not passed to the generator.
     */
    void sendMemberChangedChangedMessage(String roomId, int updateType, VoiceChatRoomMemberEntity[] seatUsers, VoiceChatRoomMemberEntity[] observers, int totalObserverCount, long currObserverId, int familyId, long curFamilyViceMasterId, long seq, List<Integer> seatIndexes, long userId, long bean, String logId, long seatStatus) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateMemberChangedMessage(seq, roomId, updateType, seatUsers, observers, totalObserverCount, currObserverId, familyId, curFamilyViceMasterId, seatIndexes, userId, bean, seatStatus));
        }
    }

    //发送本地群消息
    void sendLocalGroupChatSystemMessage(String roomId, CharSequence content, long seq, int messageType) {
        if (content == null || content.length() <= 0) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, content, seq, messageType), false, false);
    }

    void sendMicrophoneStatusChangedMessage(String roomId, boolean isOpen, int microphoneId, long userId) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateMicrophoneStatusChangedMessage(roomId, isOpen, microphoneId, userId));
        }
    }

    void sendRoomSeatApplyMessageMessage(String roomId, int ownerFamilyId, long mosId, int seatIndex, String usercode, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            FamilyNameplateGroupEntity chatFamilyEntity = BaseUserConfig.ins().buildChatFamilyEntity(ownerFamilyId);
            GroupRoleEntity chatFamilyRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(ownerFamilyId);
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomSeatApplyMessage(roomId, mosId, seatIndex, usercode, chatFamilyEntity, chatFamilyRoleEntity, extraEntityBuilder == null ? null : extraEntityBuilder.build(), seq));
        }
    }

    /**
     * 取消上麦申请消息
     */
    public void sendRoomCancelSeatApplyMessageMessage(String roomId, long mosId, int seatIdx, int choice, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomCancelSeatApplyMessage(roomId, mosId, seatIdx, choice, seq));
        }
    }

    /**
     * Sent without transfer to self, so the local client does not receive its own agree message
     * back.
     */
    void sendRoomSeatAgreeApplyForIOSMessage(String roomId, int seatIndex, long mosId) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithoutTransferSelf(mMessageGenerator.generateVoiceChatRoomSeatAgreeApplyForIOSMessage(roomId, seatIndex, mosId));
        }
    }

    void sendRemoveMicByOwner(String roomId, int micNum, int opType, long mosId) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomRemoveMicByOwnerMessage(roomId, micNum, opType, mosId));
        }

    }

    /**
     * Built by hand rather than by the generator, so it has no family, role or extra entity. The
     * trailing 1 is the message kind passed to MemberChatMessage.Builder.
     */
    void sendLocalSystemNoticeMessage(String roomId, String content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, seq, content, 1).setSender(sender).build();
            mMessageModule.sendWithoutGroupMessage(message, false, false);
        }
    }

    void sendRoomWithoutChatMicStateMessage(String roomId, BaseUserEntity sender, String content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, seq, content, 1).setSender(sender).build();
            mMessageModule.sendWithoutGroupMessage(message, false, false);
        }
    }

    /**
     * Overload that wraps a puzzle answer. Room id and code come from the configuration module
     * rather than the roomId argument, and the send time is server time derived from the local
     * clock.
     */
    void sendRoomWithoutChatMicStateMessage(String roomId, PuzzleMessageEntity puzzleMessageEntity) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            VoiceChatRoomPuzzleAnswerMessage.Builder answerMessage = new VoiceChatRoomPuzzleAnswerMessage.Builder();
            answerMessage.setRank(puzzleMessageEntity.getRank());
            answerMessage.setContent(puzzleMessageEntity.getContent());
            answerMessage.setRecordId(puzzleMessageEntity.getRecordId());
            answerMessage.setIsWinner(puzzleMessageEntity.getIsWinner());
            answerMessage.setIsContain(puzzleMessageEntity.getIsContain());
            answerMessage.setAnswerTime(puzzleMessageEntity.getAnswerTime());
            answerMessage.setWinnerUser(puzzleMessageEntity.getWinnerUser());
            answerMessage.setAnswerNum(puzzleMessageEntity.getAnswerNum());
            answerMessage.setSender(BaseUserConfig.ins().newUserEntity());
            answerMessage.setRoomId(mConfigurationModule.getRoomId());
            answerMessage.setRoomCode(mConfigurationModule.getRoomCode());
            answerMessage.setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type);
            answerMessage.setSendTime(TimeFormat.getServerTimeMillisByLocal());
            mMessageModule.sendWithTransferSelf(answerMessage.build());
        }
    }

    /**
     * The style change is sent without transfer to self, then applied locally straight away
     * through the game module with a null first argument. Both steps are needed so the local state
     * matches what others receive.
     */
    void sendRoomSongStyleChangedMessage(String roomId, GuessSongStyleChooseEntity style) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongRoomStyleChangedMessage message = new GuessSongRoomStyleChangedMessage.Builder(style).setSender(BaseUserConfig.ins().newUserEntity()).setRoomId(mConfigurationModule.getRoomId()).setRoomCode(mConfigurationModule.getRoomCode()).setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            mMessageModule.sendWithoutTransferSelf(message);
            mGuessSongGameModule.onReceivedGuessSongStyleChanged(null, style);
        }
    }

    //答对了直接发给自己
    void sendRoomSongAnswerCorrectMessage(String roomId, String subjectId, int subjectType, String answer, int answerId, long previewId, JSONArray atUserList, boolean specialCorrect, MultiLanguageString specialAnswer) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongRoomAnswerMessage message = new GuessSongRoomAnswerMessage.Builder(subjectId, subjectType, answer, answerId, previewId, atUserList, specialCorrect, specialAnswer).setSender(BaseUserConfig.ins().newUserEntity()).setRoomId(mConfigurationModule.getRoomId()).setRoomCode(mConfigurationModule.getRoomCode()).setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * answerName and correctType are accepted but not forwarded; only the index, interval, round
     * and @ list reach the message, stamped with server time.
     */
    void sendGuessSongChatAnswerPreNotifyMessage(String roomId, String answerName, int correctType, int index, long previousActionInterval, int round, JSONArray atUserList) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongChatAnswerPreNotifyMessage message = mMessageGenerator.generateGuessSongChatAnswerPreNotifyMessage(roomId, index, previousActionInterval, round, atUserList, VoiceChatRoomConfig.provideServerTimeMillis());
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * 猜歌宝申请上公屏消息
     */
    void sendRoomSeatApplyGuessSongMessageMessage(String roomId, int ownerFamilyId, long mosId, int seatIdx, String usercode, boolean isNeedVip, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            FamilyNameplateGroupEntity chatFamilyEntity = BaseUserConfig.ins().buildChatFamilyEntity(ownerFamilyId);
            GroupRoleEntity chatFamilyRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(ownerFamilyId);
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceGuessSongSeatApplyMessage(roomId, mosId, seatIdx, usercode, isNeedVip, chatFamilyEntity, chatFamilyRoleEntity, extraEntityBuilder == null ? null : extraEntityBuilder.build(), seq));
        }
    }

    /**
     * 猜歌宝跳过消息
     */
    void sendRoomSongSubjectSkippedMessage(String roomId, String subjectId, int subjectType, int answerId, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceGuessSongSubjectSkipMessage(roomId, subjectId, subjectType, answerId, seq, VoiceChatRoomConfig.provideServerTimeMillis()));
        }
    }

    /**
     * 邀请提示消息
     */
    void sendInviteHintMessage(String roomId, long mosId) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateInviteHintMessage(mosId, roomId));
        }
    }

    /**
     * The chat role comes from the given user entity, not from the local user, so baseUserEntity
     * must be non-null.
     */
    void sendWorkLikeMessage(String roomId, String appPageId, int appPageType, int interactType, int giftCount, long seq, BaseUserEntity baseUserEntity) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int ChatRole = provideChatRole(roomId, baseUserEntity.getUserId());
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateWorkLikeMessage(roomId, appPageId, appPageType, interactType, ChatRole, giftCount, seq, baseUserEntity, extraEntityBuilder == null ? null : extraEntityBuilder.build()));
        }
    }

}
