/*
 * Builds voice-chat room messages in two directions. One path parses a group message pulled in by
 * a sync and hands each recognised game or room event to the subscriber given at construction. The
 * other path builds outgoing or local messages from caller values and the current user's profile.
 * Parsing relies on the inherited parseRoomMessage and then on a chain of instanceof checks, so a
 * message reaches at most one callback. The builder methods share no state with the parser or with
 * each other. Most of them read sender, pendant, bubble and family data from the BaseUserConfig
 * singleton at call time. All except the quit message set the VoiceChat room type directly.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteHintMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatWithLocalBitmapMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomCancelSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMicrophoneStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPlayModePreChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRemoveMicByOwnerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatAgreeApplyForIOSMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatApplyMessage;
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
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceGuessSongSeatApplyMessage;
import com.pelnoren.chunk.app.im.parser.AbsMessageParser;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage;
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
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final and package-private, so instances come only from this package. Besides its own builders,
 * it gets parseRoomMessage from AbsMessageParser, and the sync parser depends on that method.
 */
final class IMMessageGenerator extends AbsMessageParser {

    /**
     * Receives every parsed sync event and the end-of-sync signal. Only parseGroupMessageFromSync
     * reads it, and every generate method works even when it is null.
     */
    private final MessageModule.InnerModuleSubscriber mMessageParseSubscriber;

    /**
     * A null subscriber is stored as given. The builders still work, but parseGroupMessageFromSync
     * then returns at once and sends no callback at all, not even the completion one.
     */
    IMMessageGenerator(MessageModule.InnerModuleSubscriber mMessageParseSubscriber) {
        this.mMessageParseSubscriber = mMessageParseSubscriber;
    }

    /**
     * Parses one synced message and dispatches it, then signals the end of the sync batch unless
     * isIncomplete is true. Callers feeding a batch pass true for every message but the last, so
     * the finished callback fires once. Parse errors never stop that final signal, because they
     * are caught before it.
     */
    void parseGroupMessageFromSync(String syncedMessage, boolean isIncomplete, boolean backToForeground, boolean noParallel) {
        // This check is the only guard against a null subscriber. Without it, even an empty
        // message would fail at the completion call further down.
        if (mMessageParseSubscriber == null) {
            return;
        }
        // A null or empty string skips parsing but still falls through to the completion step, so
        // an empty last message can still close a batch.
        if (syncedMessage != null && !syncedMessage.isEmpty()) {
            try {
                // Any problem in this block is swallowed by the catch below: invalid JSON, a
                // missing "action" or "minIMVersion" key, a non-integer version, or an exception
                // thrown from a subscriber callback. The message is then simply dropped.
                JSONObject msgJsonObj = new JSONObject(syncedMessage);
                String action = msgJsonObj.getString("action");
                int imVersion = msgJsonObj.getInt("minIMVersion");
                // Messages that declare a higher minimum IM version are skipped without being
                // parsed. For example, minIMVersion 38 is parsed, while 39 goes straight to the
                // completion step.
                if (imVersion <= 38) {
                    // The fourth and fifth arguments are fixed at null and true for every synced
                    // message. Whatever object comes back must also pass isValid before it is
                    // routed.
                    AbstractMessage message = parseRoomMessage(imVersion, action, msgJsonObj, null, true);
                    // A null result or an invalid message reaches no callback and causes no error.
                    if (message != null && message.isValid()) {
                        // The order of these checks decides routing. Only the first instanceof
                        // that matches is used, so a type placed below one of its supertypes would
                        // never get its own callback. Every callback gets true as its second
                        // argument on this sync path.
                        if (message instanceof GuessWordGameActorChangedMessage) {
                            mMessageParseSubscriber.onReceivedActorChangedMessage((GuessWordGameActorChangedMessage) message, true);
                        } else if (message instanceof GuessWordGameSubjectChangedMessage) {
                            mMessageParseSubscriber.onReceivedWordChangedMessage((GuessWordGameSubjectChangedMessage) message, true);
                        } else if (message instanceof GuessWordGameGameOverMessage || message instanceof GuessSongRoomGameOverMessage) {
                            //  游戏结束
                            mMessageParseSubscriber.onReceivedGameOverMessage(message, true);
                        } else if (message instanceof VoiceChatRoomRoomSwitchMessage) {
                            mMessageParseSubscriber.onReceivedRoomSwitchMessage((VoiceChatRoomRoomSwitchMessage) message, true);
                        } else if (message instanceof GuessSongRoomSubjectChangedMessage) {
                            mMessageParseSubscriber.onReceivedGuessSongSubjectChanged((GuessSongRoomSubjectChangedMessage) message, true);
                        } else if (message instanceof GuessSongRoomSubjectAnswerMessage) {
                            mMessageParseSubscriber.onReceivedGuessSongSubjectAnswer((GuessSongRoomSubjectAnswerMessage) message, true);
                        } else if (message instanceof GuessDrawFinishedMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawFinishedMessage((GuessDrawFinishedMessage) message, true);
                        } else if (message instanceof GuessDrawReplayStatusChangedMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawReplayStatusChangedMessage((GuessDrawReplayStatusChangedMessage) message, true);
                        } else if (message instanceof GuessDrawResultMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawResultMessage((GuessDrawResultMessage) message, true);
                        } else if (message instanceof GuessDrawStatusChangedMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawStatusChangedMessage((GuessDrawStatusChangedMessage) message, true);
                        } else if (message instanceof GuessDrawTurnStartMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawTurnStartMessage((GuessDrawTurnStartMessage) message, true);
                        } else if (message instanceof GuessDrawVoteStatusChangedMessage) {
                            mMessageParseSubscriber.onReceivedGuessDrawVoteStatusChangedMessage((GuessDrawVoteStatusChangedMessage) message, true);
                        } else if (message instanceof SingerDuelGameStartMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelStartMessage((SingerDuelGameStartMessage) message, true);
                        } else if (message instanceof SingerDuelGamePlayerChangedCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelExchangeCardMessage((SingerDuelGamePlayerChangedCardMessage) message, true);
                        } else if (message instanceof SingerDuelGamePrepareCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelPrepareCardMessage((SingerDuelGamePrepareCardMessage) message, true);
                        } else if (message instanceof SingerDuelGamePrepareDiscardCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelDiscardCardMessage((SingerDuelGamePrepareDiscardCardMessage) message, true);
                        } else if (message instanceof SingerDuelGameSelectSongChangedMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelSelectSongChangedMessage((SingerDuelGameSelectSongChangedMessage) message, true);
                        } else if (message instanceof SingerDuelGameStartSingMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelStartSingMessage((SingerDuelGameStartSingMessage) message, true);
                        } else if (message instanceof SingerDuelGameGrabCardResultMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelPlayGrabCardResultMessage((SingerDuelGameGrabCardResultMessage) message, true);
                        } else if (message instanceof SingerDuelGameGrabCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelPlayGrabCardMessage((SingerDuelGameGrabCardMessage) message, true);
                        } else if (message instanceof SingerDuelGameChangeSingerCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelPlayerChangeSingerCardMessage((SingerDuelGameChangeSingerCardMessage) message, true);
                        } else if (message instanceof SingerDuelGameCardSettlementResultMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelSettlementCardMessage((SingerDuelGameCardSettlementResultMessage) message, true);
                        } else if (message instanceof SingerDuelGameRaidCardMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelRaidCardMessage((SingerDuelGameRaidCardMessage) message, true);
                        } else if (message instanceof SingerDuelGamePlayerDyingMessage) {
                            mMessageParseSubscriber.onReceivedSingerDuelPlayerDyingMessage((SingerDuelGamePlayerDyingMessage) message, true);
                        } else if (message instanceof SharkBiteGameStartMessage) {
                            mMessageParseSubscriber.onReceivedSharkBiteStartMessage((SharkBiteGameStartMessage) message, true);
                        } else if (message instanceof SharkBiteGamePrepareCardMessage) {
                            mMessageParseSubscriber.onReceivedSharkBitePrepareCardMessage((SharkBiteGamePrepareCardMessage) message, true);
                        } else if (message instanceof SharkBiteGamePlayDiagnosticMessage) {
                            mMessageParseSubscriber.onReceivedSharkBitePlayedDiagnosticMessage((SharkBiteGamePlayDiagnosticMessage) message, true);
                        } else if (message instanceof SharkBiteGamePlayDiagnosticResultMessage) {
                            mMessageParseSubscriber.onReceivedSharkBiteDiagnosticResultMessage((SharkBiteGamePlayDiagnosticResultMessage) message, true);
                        } else if (message instanceof SharkBiteGamePlaySnatchMessage) {
                            mMessageParseSubscriber.onReceivedSharkBitePlayedSnatchCardMessage((SharkBiteGamePlaySnatchMessage) message, true);
                        } else if (message instanceof SharkBiteGamePlaySnatchResultMessage) {
                            mMessageParseSubscriber.onReceivedSharkBiteSnatchCardResultMessage((SharkBiteGamePlaySnatchResultMessage) message, true);
                        } else if (message instanceof SharkBiteGamePlaySwapMessage) {
                            mMessageParseSubscriber.onReceivedSharkBitePlayedSwapCardMessage((SharkBiteGamePlaySwapMessage) message, true);
                        } else if (message instanceof SharkBiteGameExtractToothResultMessage) {
                            mMessageParseSubscriber.onReceivedSharkBiteToothResultMessage((SharkBiteGameExtractToothResultMessage) message, true);
                        } else if (message instanceof SharkBiteGameOverMessage) {
                            //  游戏结束
                            mMessageParseSubscriber.onReceivedSharkBiteGameOverMessage((SharkBiteGameOverMessage) message, true);
                        } else if (message instanceof SharkBitePlayerOutMessage) {
                            // A parsed, valid message whose type matches none of these branches is
                            // dropped without any callback.
                            mMessageParseSubscriber.onReceivedSharkBitePlayerOutedMessage((SharkBitePlayerOutMessage) message, true);
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
        // Reached after a successful dispatch, after a skipped or empty message, and after a
        // caught exception alike. backToForeground and noParallel are passed through untouched.
        if (!isIncomplete) {
            mMessageParseSubscriber.onParsedGroupMessageFromSyncFinished(backToForeground, noParallel);
        }
    }

    /**
     * Returns null when there is no configuration or when it is in preview mode, so callers must
     * handle a null result and send nothing in that case.
     */
    RoomQuitMessage generateRoomQuitMessage(ConfigurationModule config){
        RoomQuitMessage quitMessage = null;
        if (config != null && !config.isPreview()) {
            RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
            // Room fields come from the configuration rather than from parameters. This is the
            // only builder here that does not set the VoiceChat room type itself.
            config.copyRoomInfo(builder);
            // The send time is the server time taken from the local clock at call time, unlike
            // most builders here, which take sendTime from the caller.
            builder.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal());

            quitMessage = builder.build();
        }
        return quitMessage;
    }

    /**
     * The auto-start time is passed to the builder before the member update time, which is the
     * reverse of the order in this method's parameters. Keep that order when changing the call.
     */
    VoiceChatGamePreparedStatusChangedMessage generatePrepareStatusChangedMessage(long sendTime, String roomId, boolean isPrepared, long memberUpdateTime, long autoStartTime){
        // The sender is a fresh entity for the current user, while sendTime is taken from the
        // caller as given.
        VoiceChatGamePreparedStatusChangedMessage message = new VoiceChatGamePreparedStatusChangedMessage.Builder()
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setPrepared(isPrepared)
                .setAutoStartTime(autoStartTime, memberUpdateTime)
                .build();

        return message;
    }

    VoiceChatRoomMicrophoneStatusChangedMessage generateMicrophoneStatusChangedMessage(String roomId, boolean isClosed, int voiceMode, long sendTime){
        // The closed flag and the voice mode are passed to the builder constructor. Only the
        // shared header fields are set through setters.
        VoiceChatRoomMicrophoneStatusChangedMessage message = new VoiceChatRoomMicrophoneStatusChangedMessage.Builder(isClosed, voiceMode)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();

        return message;
    }

    RoomEnterMessage generateEnterRoomMessage(long sendTime, String roomId){
        // Starts at 0 so that a user with no ride decoration sends level 0.
        int vipLevel = 0;
        DressDetailsInfo rideInfo = BaseUserConfig.ins().getDecorationInfo(DecorationConfig.Ride);
        if (rideInfo != null) {
            // The decoration id of the ride in use becomes the level. For example, a ride whose
            // decoration id is 7 gives a builder level of 7.
            vipLevel = rideInfo.getDecorationId();
        }
        RoomEnterMessage enterMessage = new RoomEnterMessage.Builder(vipLevel)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return enterMessage;
    }

    /**
     * All the seat arguments pass straight through to the builder in the same
     * order. autoStartTime is set on its own.
     */
    VoiceChatRoomMemberChangedMessage generateMemberChangedMessage(long sendTime, String roomId, int type, VoiceChatRoomMemberEntity[] members, VoiceChatRoomMemberEntity[] exclusives, int seatApplyNum, long lastUpdateTime, int memberNum, long watchUserUpdateTime, List<Integer> lockSeats, long lockSeatUpdateTime, long exclusiveSeatUpdateTime, long autoStartTime){
        // The members and exclusives arrays and the lockSeats list are passed through as given.
        // The sender is always the current user, whatever the member change describes.
        VoiceChatRoomMemberChangedMessage message = new VoiceChatRoomMemberChangedMessage.Builder(type, members, exclusives, seatApplyNum, lastUpdateTime, memberNum, watchUserUpdateTime, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime)
                .setAutoStartTime(autoStartTime)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();

        return message;
    }

    /**
     * The sender comes from the caller. The bubble effect, location, pendant and family data are
     * read from the current user's configuration when the message is built.
     */
    MemberChatMessage generateGroupChatMessage(String roomId, int familyId, CharSequence content, List<AtUserEntity> atUsers, long curTime, BaseUserEntity sender, int role, UserExtraEntity userExtra) {
        // The bubble effect is kept only for a non-negative decoration id. No bubble, or an id of
        // -1, leaves the effect null. An id of 12 becomes the text "12", and an id of 0 becomes
        // "0".
        DressDetailsInfo dressDetailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
        String effectBmp = null;
        if (dressDetailsInfo != null) {
            int chatEffectId = dressDetailsInfo.getDecorationId();
            if (chatEffectId >= 0) {
                effectBmp = String.valueOf(chatEffectId);
            }
        }
        // Family nameplate and family role are both built for the same familyId, so they stay
        // consistent with each other.
        FamilyNameplateGroupEntity familyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
        GroupRoleEntity userFamilyRole = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
        // The message comes from MessageFactory instead of a builder. The leading constant 2
        // differs from the 1 used by the system chat message below.
        MemberChatMessage message = MessageFactory.instance().reuseRoomChatTextMessage(2, curTime, roomId, null,
                RoomConfig.RoomTypeEnum.VoiceChat.type, sender, content, BaseUserConfig.ins().getChatLocation(), BaseUserConfig.ins().getUserDressPendantUri(), atUsers, role, effectBmp, familyEntity, userFamilyRole, userExtra);
        return message;
    }

    RoomChatStickerMessage generateStickerChatMessage(String roomId, int familyId, int categoryId, TextureInfo texture, long curTime, BaseUserEntity stickerSender, int role, UserExtraEntity userExtra) {
        // Unlike text chat, no bubble effect is looked up here. The sticker is sent with the
        // current user's location, pendant and family data.
        FamilyNameplateGroupEntity familyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
        GroupRoleEntity userFamilyRole = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
        // The sender passed to the factory is a fresh entity for the current user.
        RoomChatStickerMessage message = MessageFactory.instance().reuseRoomChatStickerMessage(2, curTime, roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().getChatLocation(), BaseUserConfig.ins().getUserDressPendantUri(), categoryId, texture, role, familyEntity, userFamilyRole, userExtra);
        return message;
    }

    MemberChatMessage generateSystemGroupChatMessage(String roomId, CharSequence content, List<AtUserEntity> atUsers, long curTime, UserExtraEntity userExtra) {
        // Uses the shared system sender and the visitor role. It passes null location, pendant,
        // chat effect and family data, so nothing from the current user's profile appears on the
        // message.
        MemberChatMessage message = MessageFactory.instance().reuseRoomChatTextMessage(1, curTime, roomId, null,
                RoomConfig.RoomTypeEnum.VoiceChat.type, RoomChatMessageConfig.mFanciedSystemSender, content, null, null, atUsers, RoomConfig.RoleEnum.VISITOR.chatMessageRoleValue, null, null, null, userExtra);
        return message;
    }

    /**
     * This is a message built only on this device, with no sender and no decoration data. Its
     * content and message type come from the caller.
     */
    MemberChatMessage generateLocalGroupChatSystemMessage(String roomId, CharSequence content, long curTime, int messageType) {
        // The room id is followed by null, in the same position where the factory-built messages
        // above also pass null.
        MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, curTime, content, messageType)
                .build();
        return message;
    }

    /**
     * Matches the overload above, except that the at-user list is attached through setAtInfo.
     */
    MemberChatMessage generateLocalGroupChatSystemMessage(String roomId, CharSequence content, List<AtUserEntity> atUsers, long curTime, int messageType) {
        MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, curTime, content, messageType)
                .setAtInfo(atUsers)
                .build();
        return message;
    }

    MemberChatWithLocalBitmapMessage generateLocalGroupChatImageSystemMessage(String roomId, long curTime, int messageType, String imageUrl) {
        // The text content is an empty string, and the image URL carries the content. Like the
        // other local system messages, there is no sender.
        MemberChatWithLocalBitmapMessage message = new MemberChatWithLocalBitmapMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, curTime, "", messageType, imageUrl)
                .build();
        return message;
    }

    /**
     * The pendant is always the current user's. The team and family data are whatever the caller
     * supplies.
     */
    VoiceChatRoomSeatApplyMessage generateVoiceChatRoomSeatApplyMessage(String roomId, long applyTime, int seatApplyNum, String team, FamilyNameplateGroupEntity familyNameplateEntity, GroupRoleEntity familyRole, UserExtraEntity userExtra, long sendTime){
        // The team and the two family objects are passed to the builder constructor together with
        // the apply time and the queue count. userExtra is set afterwards.
        VoiceChatRoomSeatApplyMessage message = new VoiceChatRoomSeatApplyMessage.Builder(applyTime, seatApplyNum, BaseUserConfig.ins().getUserDressPendantUri(), team, familyNameplateEntity, familyRole)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setUserExtra(userExtra)
                .build();
        return message;
    }

    VoiceChatRoomCancelSeatApplyMessage generateVoiceChatRoomCancelSeatApplyMessage(String roomId, long applyTime, int seatApplyNum, int canceledUserId, long sendTime){
        // canceledUserId names the user whose application is withdrawn. The sender is still the
        // current user, so an owner can cancel on another user's behalf.
        VoiceChatRoomCancelSeatApplyMessage message = new VoiceChatRoomCancelSeatApplyMessage.Builder(applyTime, seatApplyNum, canceledUserId)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    /**
     * Only the user id is carried in the body. Room and sender fields are filled in the usual
     * way.
     */
    VoiceChatRoomSeatAgreeApplyForIOSMessage generateVoiceChatRoomSeatAgreeApplyForIOSMessage(String roomId, int userId, long sendTime){
        // The builder gets only the user id. The header setters then add the current user as
        // sender.
        VoiceChatRoomSeatAgreeApplyForIOSMessage message = new VoiceChatRoomSeatAgreeApplyForIOSMessage.Builder(userId)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    /**
     * remind is sent as an integer, 1 for true and 0 for false.
     */
    VoiceGuessSongSeatApplyMessage generateVoiceGuessSongSeatApplyMessage(String roomId, long applyTime, int seatApplyNum, String team, boolean remind, FamilyNameplateGroupEntity familyNameplateEntity, GroupRoleEntity familyRole, UserExtraEntity userExtra, long sendTime){
        // The pendant comes from the current user. The team, remind flag and family objects come
        // from the caller.
        VoiceGuessSongSeatApplyMessage message = new VoiceGuessSongSeatApplyMessage.Builder(applyTime, seatApplyNum, BaseUserConfig.ins().getUserDressPendantUri(), team, remind ? 1 : 0, familyNameplateEntity, familyRole)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setUserExtra(userExtra)
                .build();
        return message;
    }

    GuessSongChatAnswerPreNotifyMessage generateGuessSongChatAnswerPreNotifyMessage(String roomId, int answererId, long textAnswerTime, int isPinyin,
                                                                                     JSONArray textAnswerContent,long sendTime){
        // The answer content JSONArray is passed to the builder as given. isPinyin is an int
        // supplied by the caller, not derived here.
        GuessSongChatAnswerPreNotifyMessage message = new GuessSongChatAnswerPreNotifyMessage.Builder(answererId,textAnswerTime,isPinyin,textAnswerContent)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setSendTime(sendTime)
                .build();

        return message;

    }


    /**
     * Public, and unlike generateGroupChatMessage it reads no decoration data from the
     * configuration. The pendant, sender, chat effect id and family data all come from the caller,
     * so it can show a message on behalf of another user.
     */
    public MemberChatMessage generateLocalGroupChatApplyMessage(String roomId, BaseUserEntity sender, String photoesPendant, CharSequence content,
                                                                 String chatEffectId, FamilyNameplateGroupEntity familyNameplateEntity, GroupRoleEntity familyRole, UserExtraEntity userExtra, long localTime) {

        // The message type is fixed at 5 rather than taken from a parameter. localTime becomes the
        // message time.
        MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, localTime, content, 5)
                .setPendantUrl(photoesPendant)
                .setSender(sender)
                .setChatEffectId(chatEffectId)
                .setFamilyNameplate(familyNameplateEntity)
                .setUserFamilyRole(familyRole)
                .setUserExtra(userExtra)
                .build();
        return message;
    }

    VoiceChatRoomRemoveMicByOwnerMessage generateVoiceChatRoomRemoveMicByOwnerMessage(String roomId, int userId, int seatIndex, long sendTime){
        // The removed user and their seat index go into the body. The sender is the current user,
        // which is the one performing the removal.
        VoiceChatRoomRemoveMicByOwnerMessage message = new VoiceChatRoomRemoveMicByOwnerMessage.Builder(userId, seatIndex)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    GuessSongRoomSubjectSkipMessage generateVoiceGuessSongSubjectSkipMessage(String roomId, String playId, int subjectId, int skipNum, long lastSkipTime, long sendTime) {
        // playId and subjectId identify the round being skipped. skipNum and lastSkipTime are
        // passed through without any checks.
        GuessSongRoomSubjectSkipMessage message = new GuessSongRoomSubjectSkipMessage.Builder(playId, subjectId, skipNum, lastSkipTime)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    ChatRoomInviteHintMessage generateInviteHintMessage(long sendTime, String roomId){
        // Only the shared header fields are set. The message carries no body of its own.
        ChatRoomInviteHintMessage message = new ChatRoomInviteHintMessage.Builder()
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    /**
     * userEntity must not be null, because its id and name are read directly. Family data comes
     * from the current user, not from a family id parameter.
     */
    public GuessSongPraiseTitleMessage generatePraiseTitleMessage(String roomId, String playId, BaseUserEntity userEntity, BasePraiseTitleEntity titleEntity, long sendTime, UserExtraEntity userExpand) {
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        DressDetailsInfo dressDetailsInfo = baseUserConfig.getUsingBubbleDecoration();
        GroupRoleEntity userFamilyRole = baseUserConfig.getUserFamilyRole();
        // The nameplate is built for family id 0, and the role comes from getUserFamilyRole
        // instead of buildChatFamilyRoleEntity with a matching id.
        FamilyNameplateGroupEntity familyNameplateEntity = baseUserConfig.buildChatFamilyEntity(0);
        String photoesPendter = baseUserConfig.getUserDressPendantUri();
        GuessSongPraiseTitleMessage.Builder builder = new GuessSongPraiseTitleMessage.Builder()
                .setSender(baseUserConfig.newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setTargetUserId(userEntity.getId())
                .setTargetUserNickname(userEntity.getName())
                .setPraiseTitle(titleEntity)
                .setPendantUrl(photoesPendter)
                .setUserFamilyRole(userFamilyRole)
                .setFamilyNameplate(familyNameplateEntity)
                .setUserExtra(userExpand)
                .setPlayId(playId);
        // Any decoration id is turned into text here, including a negative one. When there is no
        // bubble, null is set explicitly, and the builder is finished only after this choice.
        if (dressDetailsInfo != null) {
            int bubbleId = dressDetailsInfo.getDecorationId();
            builder.setChatEffectId(String.valueOf(bubbleId));
        } else {
            builder.setChatEffectId(null);
        }
        return builder.build();
    }

    /**
     * likeSender becomes the message sender. The bubble, pendant and family data still come from
     * the current user's configuration.
     */
    public GuessDrawWorkLikeMessage generateWorkLikeMessage(String roomId, String playId, int seatNo, int round, int role, int familyId, long curTime, BaseUserEntity likeSender, UserExtraEntity userExtra) {
        // Uses the same bubble rule as text chat. A negative decoration id or no bubble gives a
        // null effect, and an id of 3 gives "3".
        DressDetailsInfo dressDetailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
        String effectBmp = null;
        if (dressDetailsInfo != null) {
            int chatEffectId = dressDetailsInfo.getDecorationId();
            if (chatEffectId >= 0) {
                effectBmp = String.valueOf(chatEffectId);
            }
        }
        FamilyNameplateGroupEntity familyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
        GroupRoleEntity userFamilyRole = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
        // Bubble, pendant, family and extra data go into the builder constructor. The header
        // fields are set only after that.
        GuessDrawWorkLikeMessage message = new GuessDrawWorkLikeMessage.Builder(playId, seatNo, round, role, effectBmp,
                BaseUserConfig.ins().getUserDressPendantUri(), familyEntity, userFamilyRole, userExtra)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setSendTime(curTime)
                .setSender(likeSender)
                .build();
        return message;
    }

    /**
     * This mirrors the like message, with eggSender as the
     * sender.
     */
    public GuessDrawWorkEggMessage generateWorkEggMessage(String roomId, String playId, int seatNo, int round, int role, int familyId, long curTime, BaseUserEntity eggSender, UserExtraEntity userExtra) {
        // The bubble check matches the like message. A negative id or no bubble leaves effectBmp
        // null.
        DressDetailsInfo dressDetailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
        String effectBmp = null;
        if (dressDetailsInfo != null) {
            int chatEffectId = dressDetailsInfo.getDecorationId();
            if (chatEffectId >= 0) {
                effectBmp = String.valueOf(chatEffectId);
            }
        }
        FamilyNameplateGroupEntity familyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
        GroupRoleEntity userFamilyRole = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
        // The constructor arguments are in the same order as the like builder, so changes to one
        // should be made to the other as well.
        GuessDrawWorkEggMessage message = new GuessDrawWorkEggMessage.Builder(playId, seatNo, round, role, effectBmp,
                BaseUserConfig.ins().getUserDressPendantUri(), familyEntity, userFamilyRole, userExtra)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .setSendTime(curTime)
                .setSender(eggSender)
                .build();
        return message;
    }

    MemberImageChatMessage generateChatImageMessage(String roomId, int familyId, long curTime, int role, UserExtraEntity userExtra, String imageUrl, String localImageUrl, int imageWidth, int imageHeight) {
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        // The nameplate and role are built for the given family id, as in text and sticker chat.
        FamilyNameplateGroupEntity familyEntity = baseUserConfig.buildChatFamilyEntity(familyId);
        GroupRoleEntity userFamilyRole = baseUserConfig.buildChatFamilyRoleEntity(familyId);
        // Both the remote and local image URLs are passed with the width and height. The sender is
        // a fresh entity for the current user.
        MemberImageChatMessage message = MessageFactory.instance().reuseRoomChatImageMessage(2,
                curTime, roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type,
                baseUserConfig.newUserEntity(), baseUserConfig.getChatLocation(), baseUserConfig.getUserDressPendantUri(),
                role, familyEntity, userFamilyRole, userExtra, imageUrl, localImageUrl, imageWidth, imageHeight);
        return message;
    }

    VoiceChatRoomPlayModePreChangedMessage generateVoiceChatRoomPlayModePrechangedMessage(String roomId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, VoiceChatRoomGameResourceConfigEntity config, long sendTime) {
        // playMode must not be null, because its type is read directly. A null seatMode becomes an
        // empty string instead of being dereferenced.
        VoiceChatRoomPlayModePreChangedMessage message = new VoiceChatRoomPlayModePreChangedMessage.Builder(playMode.type, seatMode == null ? "" : seatMode.serverName, config)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    SingerDuelSingResultMessage  generateSingerDuelSingResultMessage(String roomId, String playId,int pipelineId, BaseUserEntity singer, SingerDuelGameSelectSongPartEntity snippet, int singResult, int score, long sendTime) {
        // singer goes into the body and is also used as the sender, so this message is sent as the
        // singer rather than the current user.
        SingerDuelSingResultMessage message = new SingerDuelSingResultMessage.Builder(playId,pipelineId,snippet,singer,singResult,score)
                .setSender(singer)
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    /**
     * currentCardId is a boxed Integer and may be null. It is passed through to the builder
     * unchanged.
     */
    SharkBiteSnatchSyncMessage generateSharkBiteSnatchSyncMessage(String roomId, String playId, int snatchCardId, Integer currentCardId, long sendTime) {
        // The sender is the current user. playId and both card ids go to the builder constructor.
        SharkBiteSnatchSyncMessage message = new SharkBiteSnatchSyncMessage.Builder(playId,snatchCardId,currentCardId)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }

    SharkBiteGameResourceStatusChangedMessage generateSharkBiteGameResourceStatusChangedMessage(String roomId, JSONArray array, long sendTime) {
        // sendTime is given both to the builder constructor and to setSendTime, so the body and
        // the header carry the same value.
        SharkBiteGameResourceStatusChangedMessage message = new SharkBiteGameResourceStatusChangedMessage.Builder(array, sendTime)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(sendTime)
                .setRoomId(roomId)
                .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
                .build();
        return message;
    }
}
