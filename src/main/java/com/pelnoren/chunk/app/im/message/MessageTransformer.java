/*
 * Turns incoming room events into local text chat messages and hands them to a callback. Until
 * init supplies resources (and, for group events, a room id), both transform methods return
 * without doing anything. For each event type, transformGroupMessage picks localized or formatted
 * text, a sender and a scroll decision. transformBroadcastMessage does the same for broadcast
 * events and also runs a rich-text replacement with the highlight color. Both build the result
 * through MessageFactory and deliver it only if it is valid; an invalid result is passed back to
 * the factory's recover.
 */
package com.pelnoren.chunk.app.im.message;

import android.content.res.Resources;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.richtext.RichTextManager;
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.party.R;

public class MessageTransformer {

    private final MessageTransformerCallback mCallback;
    /**
     * Starts true, and its effect depends on the event type: enter events produce text only while
     * it is on, but kick events, type-1 notices and treasure boxes produce text only once it is
     * off.
     */
    private boolean isLimiterMode;//限制模式

    private Resources mResources;
    private String mRoomId;
    /**
     * Stays -1 until init; it is compared with a kicked user's id so that the local user's own
     * kick is not announced.
     */
    private int mUserId;
    private int mHighLightColor;
    /**
     * Default sender for every generated message except type-1 notices, which use mNoticeSender.
     */
    private BaseUserEntity mSystemSender;
    private BaseUserEntity mNoticeSender;

    public MessageTransformer(MessageTransformerCallback callback) {
        mCallback = callback;
        isLimiterMode = true;
        mUserId = -1;
    }

    /**
     * One-way switch: nothing in this class sets the limiter back to true.
     */
    public void limiterRemoval() {
        isLimiterMode = false;
    }

    /**
     * Must run before either transform method; a null resources or roomId here keeps
     * transformGroupMessage inert, and a null resources does the same for
     * transformBroadcastMessage.
     */
    public void init(Resources resources, int userId, String roomId, int highLightColor, BaseUserEntity systemSender, BaseUserEntity noticeSender) {
        mResources = resources;
        mUserId = userId;
        mRoomId = roomId;
        mHighLightColor = highLightColor;
        mSystemSender = systemSender;
        mNoticeSender = noticeSender;
    }

    public void transformGroupMessage(AbsRoomMessage message) {
        String roomId = mRoomId;
        MessageTransformerCallback callback = mCallback;
        Resources resources = mResources;

        if (callback != null && roomId != null && resources != null) {
            /* scroll to bottom */
            boolean isScrollToBottom;
            /* text */
            CharSequence text = null;
            BaseUserEntity sender = mSystemSender;
            // Chat type 1 by default; only the notice branch switches it to 3 and swaps in the
            // notice sender.
            int chatMessageType = 1;
            if (message instanceof RoomEnterMessage) {
                BaseUserEntity messageSender = message.sender;
                // An enter announcement needs a non-null sender for its nickname, and is shown
                // only while the limiter is on.
                if (!isLimiterMode || messageSender == null) {
                    isScrollToBottom = false;
                } else {
                    isScrollToBottom = true;
                    text = resources.getString(R.string.text_format_sys_chat_room_enter, messageSender.getNickname());
                }

            } else if (message instanceof RoomKickedMessage) {
                if (!isLimiterMode) {
                    RoomKickedMessage kickedMessage = ((RoomKickedMessage) message);
                    BaseUserEntity user = kickedMessage.getUser();
                    BaseUserEntity messageSender = kickedMessage.sender;
                    RoomKickedMessage.KickedReasonEnum reasonEnum = kickedMessage.getKickedReason();
                    // No text if the kicked user is unknown or is the local user.
                    if (user != null && user.getUserId() != mUserId) {
                        // MOVED names both the kicked user and the kicker, so it needs a sender.
                        // REPORT names only the kicked user. Any other reason produces nothing.
                        if (reasonEnum == RoomKickedMessage.KickedReasonEnum.MOVED) {
                            if (messageSender == null) {
                                isScrollToBottom = false;
                            } else {
                                isScrollToBottom = true;
                                text = resources.getString(R.string.text_format_sys_chat_room_kicked, user.getNickname(), messageSender.getNickname());
                            }
                        } else if (reasonEnum == RoomKickedMessage.KickedReasonEnum.REPORT) {
                            isScrollToBottom = true;
                            text = resources.getString(R.string.golden_melody_room_others_report_kick_hint, user.getNickname());
                        } else {
                            isScrollToBottom = false;
                        }
                    } else {
                        isScrollToBottom = false;
                    }
                } else {
                    isScrollToBottom = false;
                    text = null;
                }

            } else if (message instanceof MemberForbidChatMessage) {
                // Scroll is assumed, then reset to false when the target user or the acting sender
                // is missing. In that case text stays null and nothing is delivered. The same
                // pattern repeats in the three branches below.
                isScrollToBottom = true;
                MemberForbidChatMessage forbidMessage = ((MemberForbidChatMessage) message);
                BaseUserEntity user = forbidMessage.getUser();
                BaseUserEntity messageSender = forbidMessage.getSender();
                if (user != null && messageSender != null) {
                    text = resources.getString(R.string.text_format_sys_chat_room_blocked_chat, user.getNickname(), messageSender.getNickname(), forbidMessage.getDisabledChatTimeMinutes());
                } else {
                    isScrollToBottom = false;
                }
            } else if (message instanceof MemberForbidChatCanceledMessage) {
                isScrollToBottom = true;
                MemberForbidChatCanceledMessage forbidMessage = ((MemberForbidChatCanceledMessage) message);
                BaseUserEntity user = forbidMessage.getUser();
                BaseUserEntity messageSender = forbidMessage.getSender();
                if (user != null && messageSender != null) {
                    text = resources.getString(R.string.text_format_sys_chat_room_unblocked_chat, user.getNickname(), messageSender.getNickname());
                } else {
                    isScrollToBottom = false;
                }
            } else if (message instanceof MemberForbidMicMessage) {
                isScrollToBottom = true;
                MemberForbidMicMessage forbidMicMessage = ((MemberForbidMicMessage) message);
                BaseUserEntity user = forbidMicMessage.getUser();
                BaseUserEntity messageSender = forbidMicMessage.getSender();
                if (user != null && messageSender != null) {
                    text = resources.getString(R.string.text_format_sys_chat_room_blocked_mic, user.getNickname(), messageSender.getNickname(), forbidMicMessage.getDisabledMicTimeMinutes());
                } else {
                    isScrollToBottom = false;
                }
            } else if (message instanceof MemberForbidMicCanceledMessage) {
                isScrollToBottom = true;
                MemberForbidMicCanceledMessage forbidMessage = ((MemberForbidMicCanceledMessage) message);
                BaseUserEntity user = forbidMessage.getUser();
                BaseUserEntity messageSender = forbidMessage.getSender();
                if (user != null && messageSender != null) {
                    text = resources.getString(R.string.text_format_sys_chat_room_unblocked_mic, user.getNickname(), messageSender.getNickname());
                } else {
                    isScrollToBottom = false;
                }
            } else if (message instanceof ToolsVotesFinishedMessage) {
                // A finished vote never scrolls; its text comes from the vote entity's message,
                // and a null entity yields no message.
                isScrollToBottom = false;
                ToolsVotesFinishedMessage voteEmojiMessage = (ToolsVotesFinishedMessage) message;
                VoteEntity voteEntity = voteEmojiMessage.getVoteEntity();
                if (voteEntity != null) {
                    text = LangManager.instance().findValidText(voteEntity.getMessage());
                }
            } else if (message instanceof RoomCommonMessage) {
                RoomCommonMessage roomCommonMessage = (RoomCommonMessage) message;
                int commonMessageType = roomCommonMessage.getType();
                // Type 0 is plain system text that scrolls. Type 1 is a room notice, handled only
                // when the limiter is off. Any other type produces nothing.
                if (commonMessageType == 0) {
                    isScrollToBottom = true;
                    text = LangManager.instance().findValidText(roomCommonMessage.getText(), roomCommonMessage.getMultiText());
                } else if (commonMessageType == 1 && !isLimiterMode) {
                    isScrollToBottom = false;
                    chatMessageType = 3;
                    String noticeText = LangManager.instance().findValidText(roomCommonMessage.getText(), roomCommonMessage.getMultiText());
                    // An empty notice yields nothing. Otherwise the full text becomes the main
                    // type-3 message from the notice sender, and a shortened one-line preview is
                    // delivered before it.
                    if (noticeText != null && noticeText.length() > 0) {
                        text = noticeText;
                        sender = mNoticeSender;
                        // Line feeds become spaces and the result is trimmed, so a notice made
                        // only of whitespace gets no preview, though the full text is still
                        // delivered.
                        noticeText = CharactersFilter.replaceLinefeed(noticeText, " ").trim();
                        if (noticeText.length() > 0) {
                            // Example: an 80-character notice keeps its first 50 characters plus
                            // "...", giving a 53-character preview.
                            if (noticeText.length() > 50) {
                                noticeText = noticeText.subSequence(0, 50) + "...";
                            }
                            MemberChatMessage localNoticeMessage = MessageFactory.instance().reuseRoomChatTextMessage(3, message.sendTime, message.roomId, message.roomCode, message.roomType, sender, noticeText, null, null,
                                    null, RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, null, null, null, null);
                            if (localNoticeMessage != null) {
                                if (localNoticeMessage.isValid()) {
                                    localNoticeMessage.setState((byte) 1);
                                    // The preview goes out without highlight but with scroll,
                                    // ahead of the full notice, which is delivered after the
                                    // branch with highlight on and scroll off.
                                    callback.onGroupMessage(localNoticeMessage, false, true);
                                } else {
                                    MessageFactory.instance().recover(localNoticeMessage);
                                }
                            }
                        }
                    } else {
                        isScrollToBottom = false;
                    }
                } else {
                    isScrollToBottom = false;
                }
            } else if (message instanceof MemberLocalSysMessage) {
                // Local system, award and red-packet events always scroll; their text comes from
                // LangManager.
                isScrollToBottom = true;
                text = LangManager.instance().convertString(((MemberLocalSysMessage) message).getText());
            } else if (message instanceof OtherBroadcastAwardMessage) {
                isScrollToBottom = true;
                text = LangManager.instance().convertString(((OtherBroadcastAwardMessage) message).getMessage());
            } else if (message instanceof RoomRedPacketAppearMessage) {
                isScrollToBottom = true;
                text = LangManager.instance().findValidText(((RoomRedPacketAppearMessage) message).getSelf());
            } else {
                isScrollToBottom = false;
                text = null;
            }
            // Null or empty text means nothing is delivered, whatever scroll decision was reached
            // above.
            if (text != null && text.length() > 0) {
                MemberChatMessage textMessage = MessageFactory.instance().reuseRoomChatTextMessage(chatMessageType, message.sendTime, message.roomId, message.roomCode, message.roomType, sender, text, null, null,
                        null, RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, null, null, null, null);
                if (textMessage != null) {
                    if (textMessage.isValid()) {
                        textMessage.setState((byte) 1);
                        // Every group message built here is delivered with highlight on; only the
                        // scroll flag varies.
                        callback.onGroupMessage(textMessage, true, isScrollToBottom);
                    } else {
                        MessageFactory.instance().recover(textMessage);
                    }
                }
            }
        }
    }

    public void transformBroadcastMessage(AbsRoomMessage message) {
        MessageTransformerCallback callback = mCallback;
        Resources resources = mResources;

        // Unlike the group path, no room id is needed here, and the chat type is always 1 with the
        // system sender.
        if (callback != null && resources != null) {
            /* high light mode */
            boolean isHighLightMode;
            /* text */
            CharSequence text;
            BaseUserEntity sender = mSystemSender;
            if (message instanceof RoomTreasureBoxAppearMessage) {
                // Treasure box broadcasts appear only after the limiter has been removed.
                if (isLimiterMode) {
                    isHighLightMode = false;
                    text = null;
                } else {
                    isHighLightMode = true;
                    text = LangManager.instance().findValidText(((RoomTreasureBoxAppearMessage) message).getOther());
                }
            } else if (message instanceof OtherBroadcastAwardMessage) {
                isHighLightMode = true;
                text = LangManager.instance().convertString(((OtherBroadcastAwardMessage) message).getMessage());
            } else if (message instanceof RoomRedPacketAppearMessage) {
                isHighLightMode = true;
                text = LangManager.instance().findValidText(((RoomRedPacketAppearMessage) message).getOther());
            } else if (message instanceof RoomCommonMessage) {
                isHighLightMode = true;
                RoomCommonMessage broadcastMessage = (RoomCommonMessage) message;
                text = LangManager.instance().findValidText(broadcastMessage.getText(), broadcastMessage.getMultiText());
            } else {
                isHighLightMode = false;
                text = null;
            }
            if (text != null && text.length() > 0) {
                MemberChatMessage broadcastMessage = MessageFactory.instance().reuseRoomChatTextMessage(1, message.sendTime, message.roomId, message.roomCode, message.roomType, sender, text, null,
                        null,
                        null, RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, null, null, null, null);
                if (broadcastMessage != null) {
                    if (broadcastMessage.isValid()) {
                        // The message text is replaced with its rich-text form using the highlight
                        // color from init before delivery.
                        broadcastMessage.setMessage(RichTextManager.getInstance().replace(broadcastMessage
                                .getMessage(), mHighLightColor));
                        broadcastMessage.setState((byte) 1);
                        // The same flag is passed as both highlight and scroll, so a broadcast
                        // that highlights also scrolls.
                        callback.onBroadcastMessage(broadcastMessage, isHighLightMode, isHighLightMode);

                    } else {
                        MessageFactory.instance().recover(broadcastMessage);
                    }
                }
            }
        }
    }

    /**
     * Receives the messages built above; the two booleans are highlight and scroll-to-bottom, in
     * that order.
     */
    public interface MessageTransformerCallback {
        void onGroupMessage(MemberChatMessage message, boolean isHighLightMode, boolean isScrollToBottom);

        void onBroadcastMessage(MemberChatMessage message, boolean isHighLightMode, boolean isScrollToBottom);
    }
}
