package com.pelnoren.chunk.model.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * One row of the recent conversations list: a private chat with a user, or a group chat (family
 * or VIP group), with its last message, unread state and extra JSON (gift, fix wish, draft; the
 * keys of {@link RecentExtraInfo}).
 */
public class ChatRecentInfo {
    /**
     * Key under which a gift's animation is kept in the extra JSON (the gift message's own key).
     */
    private static final String KEY_ANIMATION = PrivateGiftMessage.KEY_ANIMATION;

    private int userId;
    private String nickname;
    private String avatar;
    private int gender;
    private int level;
    private BaseUserEntity user;

    private AbsChatGroupEntity group;
    private ChatGroupPersonalAttrsEntity groupPersonalAttrs;
    private AbstractMessage abstractMessage;

    private long lastMsgId;
    private String lastMsg;
    private int lastMsgStatus;
    private PrivateAbstractMessage.SysTag lastMsgSysTag;
    private long lastMsgTime;

    private int unreadCount;
    private int currentFirstUnreadMsgId;
    private boolean needAutoIncreaseUnreadCount = true;

    private String extra;
    /**
     * 1: a conversation of its own; 2: strangers' conversations, shown as one entry.
     */
    private int conversationType = 1;
    private boolean top;

    public ChatRecentInfo() {
    }

    public ChatRecentInfo(BaseUserEntity user) {
        this.user = user;
        if (user != null) {
            this.userId = user.getUserId();
            this.nickname = user.getNickname();
            this.avatar = user.getPortrait();
            this.gender = user.getGender();
            this.level = user.getLevel();
        }
    }

    public ChatRecentInfo(ChatGroupAttributes attributes) {
        if (attributes != null) {
            this.group = attributes.getChatGroup();
            this.groupPersonalAttrs = attributes.getPersonalAttrs();
        }
    }

    /**
     * A shallow copy: user, group and message objects are shared with this one.
     */
    public ChatRecentInfo copy() {
        ChatRecentInfo info = new ChatRecentInfo();
        info.userId = userId;
        info.nickname = nickname;
        info.avatar = avatar;
        info.gender = gender;
        info.level = level;
        info.user = user;
        info.group = group;
        info.groupPersonalAttrs = groupPersonalAttrs;
        info.abstractMessage = abstractMessage;
        info.lastMsgId = lastMsgId;
        info.lastMsg = lastMsg;
        info.lastMsgStatus = lastMsgStatus;
        info.lastMsgSysTag = lastMsgSysTag;
        info.lastMsgTime = lastMsgTime;
        info.unreadCount = unreadCount;
        info.currentFirstUnreadMsgId = currentFirstUnreadMsgId;
        info.needAutoIncreaseUnreadCount = needAutoIncreaseUnreadCount;
        info.extra = extra;
        info.conversationType = conversationType;
        info.top = top;
        return info;
    }

    /**
     * The user of a private conversation; for one built from its fields alone, a user is made
     * from them. Group conversations have none.
     */
    public BaseUserEntity getUser() {
        if (user == null && group == null && userId != 0) {
            user = new BaseUserEntity(userId, nickname, avatar, gender, level, 0L, 0, 0L, 0, 0, 0);
        }
        return user;
    }

    public AbsChatGroupEntity getGroup() {
        return group;
    }

    public ChatGroupPersonalAttrsEntity getGroupPersonalAttrs() {
        return groupPersonalAttrs;
    }

    /**
     * 1: a user's conversation; 3: a family group's; 4: a VIP group's.
     */
    public int getConversationTag() {
        if (group != null) {
            return group.getGroupType() == 1 ? 3 : 4;
        }
        return 1;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public AbstractMessage getAbstractMessage() {
        return abstractMessage;
    }

    public void setAbstractMessage(AbstractMessage abstractMessage) {
        this.abstractMessage = abstractMessage;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getLastMsgStatus() {
        return lastMsgStatus;
    }

    public void setLastMsgStatus(int lastMsgStatus) {
        this.lastMsgStatus = lastMsgStatus;
    }

    public PrivateAbstractMessage.SysTag getLastMsgSysTag() {
        return lastMsgSysTag;
    }

    public void setLastMsgSysTag(PrivateAbstractMessage.SysTag lastMsgSysTag) {
        this.lastMsgSysTag = lastMsgSysTag;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getCurrentFirstUnreadMsgId() {
        return currentFirstUnreadMsgId;
    }

    public void setCurrentFirstUnreadMsgId(int currentFirstUnreadMsgId) {
        this.currentFirstUnreadMsgId = currentFirstUnreadMsgId;
    }

    /**
     * Where the conversation opens: the first unread message.
     */
    public long getCurrentFirstUnreadMsgIdOrSeq() {
        return currentFirstUnreadMsgId;
    }

    public boolean isNeedAutoIncreaseUnreadCount() {
        return needAutoIncreaseUnreadCount;
    }

    public void setNeedAutoIncreaseUnreadCount(boolean needAutoIncreaseUnreadCount) {
        this.needAutoIncreaseUnreadCount = needAutoIncreaseUnreadCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Sets the extra JSON from a conversation's last message: its content type, the gift of a
     * received gift message, an image's fix wish, and the earlier draft when keepDraft is set.
     *
     * @param isSend true when the message was sent by the current user
     */
    public void updateRecentConversationExtra(PrivateAbstractMessage message, boolean isSend, boolean keepDraft) {
        if (message == null) {
            return;
        }
        com.pelnoren.chunk.model.chat.RecentExtraInfo old = TextUtils.isEmpty(extra) ? null : RecentExtInfoUtil.toRecentExtraInfo(extra);
        String giftId = "";
        if (message instanceof PrivateGiftMessage && !isSend) {
            giftId = ((PrivateGiftMessage) message).getGiftId();
        }
        int fixWish = message instanceof PrivateImageMessage ? ((PrivateImageMessage) message).getFixWish() : 0;
        ChatDraftEntity draft = keepDraft && old != null ? old.getDraft() : null;
        PrivateAbstractMessage.ContentType type = message.getContentType();
        this.extra = RecentExtInfoUtil.toRecentExtraInfoJsonString(new com.pelnoren.chunk.model.chat.RecentExtraInfo(
                giftId, fixWish, type == null ? 0 : type.Code, draft));
    }

    /**
     * Reads an extra JSON string; null when it is not a JSON object.
     */
    public static RecentExtraInfo toRecentExtraInfo(String extra) {
        try {
            JSONObject json = new JSONObject(extra);
            String draftText = json.optString(com.pelnoren.chunk.model.chat.RecentExtraInfo.KEY_DRAFT_TEXT);
            RecentExtraInfo info = new RecentExtraInfo(json.optString(com.pelnoren.chunk.model.chat.RecentExtraInfo.KEY_GIFT_ID),
                    json.optString(KEY_ANIMATION),
                    json.optInt(com.pelnoren.chunk.model.chat.RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE));
            info.setFixWish(json.optInt(com.pelnoren.chunk.model.chat.RecentExtraInfo.KEY_FIX_WISH));
            if (!TextUtils.isEmpty(draftText)) {
                info.setDraft(new ChatDraftEntity(draftText));
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes every field of info; null on a JSON failure.
     */
    public static String toRecentExtraInfoJsonString(RecentExtraInfo info) {
        String base = RecentExtInfoUtil.toRecentExtraInfoJsonString(info);
        if (base == null || info == null) {
            return base;
        }
        try {
            JSONObject json = new JSONObject(base);
            json.put(KEY_ANIMATION, info.getAnimId() == null ? "" : info.getAnimId());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toRecentExtraInfoJsonString(PrivateAbstractMessage.ContentType lastContentType) {
        return toRecentExtraInfoJsonString(lastContentType == null ? 0 : lastContentType.Code);
    }

    public static String toRecentExtraInfoJsonString(int lastContentType) {
        return RecentExtInfoUtil.toRecentExtraInfoJsonString(null, lastContentType);
    }

    /**
     * A gift message's content (gift id and animation) with the content type added; the given
     * object is left as it was.
     */
    public static String toRecentExtraInfoJsonString(JSONObject content, PrivateAbstractMessage.ContentType lastContentType) {
        try {
            JSONObject json = content == null ? new JSONObject() : new JSONObject(content.toString());
            json.put(com.pelnoren.chunk.model.chat.RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE,
                    lastContentType == null ? 0 : lastContentType.Code);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The extra of a conversation whose last message was a gift also names the gift's animation.
     */
    public static class RecentExtraInfo extends com.pelnoren.chunk.model.chat.RecentExtraInfo {
        private String animId;

        public RecentExtraInfo(String giftId, String animId, int lastMessageContentType) {
            super(giftId, 0, lastMessageContentType, null);
            this.animId = animId;
        }

        public String getAnimId() {
            return animId;
        }

        public void setAnimId(String animId) {
            this.animId = animId;
        }
    }

    /**
     * Newest last message first.
     */
    public static class LastUpdateTimeDesSortComparator implements Comparator<ChatRecentInfo> {
        @Override
        public int compare(ChatRecentInfo o1, ChatRecentInfo o2) {
            return Long.compare(o2.lastMsgTime, o1.lastMsgTime);
        }
    }
}
