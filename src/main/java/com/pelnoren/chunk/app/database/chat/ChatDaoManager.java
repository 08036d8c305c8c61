package com.pelnoren.chunk.app.database.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnoren.chunk.app.database.AbsDAOManager;
import com.pelnoren.chunk.app.database.SQLSentenceHelper;
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.FeedAbstractMessage;
import com.pelnoren.chunk.app.im.message.FeedChorusMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentLikeMessage;
import com.pelnoren.chunk.app.im.message.FeedCommentMessage;
import com.pelnoren.chunk.app.im.message.FeedGiftsMessage;
import com.pelnoren.chunk.app.im.message.FeedLikeMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.parser.IMMessageFromServerParser;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;
import com.pelnoren.chunk.model.chat.recent.TopConversationEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * One user's chat database (chat_&lt;userId&gt;.db through {@link ChatHelper}): friends, recent and
 * pinned conversations, one message table per private chat, AI chat and group, group members and
 * the feed notices. Messages are kept as their JSON (the form they travel in) plus the state
 * columns, and are parsed back with the same parser the IM messages go through.
 */
public class ChatDaoManager extends AbsDAOManager<ChatHelper> implements PrivateChatConversationMessageDAO,
        PrivateChatRecentConversationDAO, PrivateChatRelationshipDAO, PrivateChatMoodMessageDAO,
        AIChatConversationMessageDAO, GroupChatDAO, GroupUserDAO {

    private static final String LAST_MSG_CLASS_PRIVATE = "private";
    private static final String LAST_MSG_CLASS_GROUP = "group";
    private static final String KEY_GROUP = "group";
    private static final String KEY_PERSONAL = "personal";

    private final int mUserId;
    private final IMMessageFromServerParser mParser = new IMMessageFromServerParser();

    public ChatDaoManager(Context context, int userId) {
        super(new ChatHelper(new ChatContext(context, userId)));
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    //--------------------------------------------------------------------------------------------
    // plumbing
    //--------------------------------------------------------------------------------------------

    private interface Work<T> {
        T run(SQLiteDatabaseDelegate db) throws Exception;
    }

    private <T> T read(Work<T> work, T fallback) {
        SQLiteDatabaseDelegate db = null;
        Lock lock = null;
        try {
            db = openReadableDatabase();
            if (db == null) {
                return fallback;
            }
            lock = lockRead();
            return work.run(db);
        } catch (Exception e) {
            return fallback;
        } finally {
            closeDatabase(db);
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private <T> T write(Work<T> work, T fallback) {
        SQLiteDatabaseDelegate db = null;
        Lock lock = null;
        boolean began = false;
        try {
            db = openWritableDatabase();
            if (db == null) {
                return fallback;
            }
            lock = lockWrite();
            db.beginTransaction();
            began = true;
            T result = work.run(db);
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            return fallback;
        } finally {
            if (began) {
                endTransaction(db);
            }
            closeDatabase(db);
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private static void ensureTable(SQLiteDatabaseDelegate db, String table, String[][] fields) {
        db.execSQL(SQLSentenceHelper.createTableSqlStr(table, fields));
    }

    private static boolean tableExists(SQLiteDatabaseDelegate db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static long lng(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0L : c.getLong(index);
    }

    private static int integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static String json(AbstractMessage message) throws Exception {
        JSONObject json = message.toJSONObject();
        return json == null ? null : json.toString();
    }

    /**
     * The one of the two users that is not the owner of this database.
     */
    private int friendIdOf(BaseUserEntity first, BaseUserEntity second) {
        if (first != null && first.getUserId() != mUserId) {
            return first.getUserId();
        }
        return second != null ? second.getUserId() : 0;
    }

    //--------------------------------------------------------------------------------------------
    // private messages
    //--------------------------------------------------------------------------------------------

    private String privateData(PrivateAbstractMessage message) throws Exception {
        String data = json(message);
        return data != null ? data : message.getRawData();
    }

    private ContentValues privateValues(PrivateAbstractMessage message, long loginTime) throws Exception {
        ContentValues values = new ContentValues();
        values.put(ChatTables.FIELD_MSG_ID, message.getMsgId() != null ? message.getMsgId()
                : message.getSendTime() + "@" + (message.getSender() == null ? 0 : message.getSender().getUserId()));
        values.put(ChatTables.FIELD_CREATE_TIME, message.getSendTime());
        values.put(ChatTables.FIELD_SYS_TAG, message.getSysTag() == null ? 0 : message.getSysTag().Code);
        values.put(ChatTables.FIELD_TYPE, message.getContentType() == null ? 0 : message.getContentType().Code);
        values.put(ChatTables.FIELD_ICON_TYPE, message.getIconType() == null ? 0 : message.getIconType().Code);
        values.put(ChatTables.FIELD_STATUS, message.getStatus());
        values.put(ChatTables.FIELD_READ_STATUS, message.getReadStatus() == null ? 0 : message.getReadStatus().Code);
        values.put(ChatTables.FIELD_MSG_FROM, message.getSender() == null ? null : message.getSender().getUserIdString());
        values.put(ChatTables.FIELD_RAW_DATA, privateData(message));
        values.put(ChatTables.FIELD_TRUST_TYPE, message.getTrustType() == 0 ? PrivateAbstractMessage.TRUST_TYPE_TYPE_TRUSTED : message.getTrustType());
        values.put(ChatTables.FIELD_LOGIN_TIME, String.valueOf(loginTime));
        values.put(ChatTables.FIELD_IS_DELETED, message.isDeleted() ? 1 : 0);
        return values;
    }

    private PrivateAbstractMessage parsePrivate(Cursor c) {
        String data = str(c, ChatTables.FIELD_RAW_DATA);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("MsgRandom", str(c, ChatTables.FIELD_MSG_ID));
            PrivateAbstractMessage message = mParser.parseMessageByDataElement(data, body, mUserId);
            if (message == null) {
                return null;
            }
            message.setId(integer(c, ChatTables.FIELD_ID));
            message.setMsgId(str(c, ChatTables.FIELD_MSG_ID));
            message.setIconType(PrivateAbstractMessage.IconType.look(integer(c, ChatTables.FIELD_ICON_TYPE)));
            message.setStatus(integer(c, ChatTables.FIELD_STATUS));
            message.setReadStatus(PrivateAbstractMessage.ReadStatus.look(integer(c, ChatTables.FIELD_READ_STATUS)));
            message.setSysTag(PrivateAbstractMessage.SysTag.look(integer(c, ChatTables.FIELD_SYS_TAG)));
            message.setTrustType(integer(c, ChatTables.FIELD_TRUST_TYPE));
            message.setDeleted(integer(c, ChatTables.FIELD_IS_DELETED) == 1);
            String loginTime = str(c, ChatTables.FIELD_LOGIN_TIME);
            message.setLoginTime(TextUtils.isEmpty(loginTime) ? 0L : Long.parseLong(loginTime));
            message.setRawData(data);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    private List<PrivateAbstractMessage> queryPrivate(SQLiteDatabaseDelegate db, int friendId, String where, String[] args, String order, String limit) {
        ArrayList<PrivateAbstractMessage> list = new ArrayList<>();
        String table = ChatTables.getTableNameOfChat(friendId);
        if (!tableExists(db, table)) {
            return list;
        }
        Cursor c = db.query(table, null, where, args, null, null, order, limit);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                PrivateAbstractMessage message = parsePrivate(c);
                if (message != null) {
                    list.add(message);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public boolean insertConversationMessage(final int userId, final long loginTime, final PrivateAbstractMessage message,
                                             final PrivateAbstractMessage oldMessage) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = ChatTables.getTableNameOfChat(userId);
            ensureTable(db, table, ChatTables.FIELDS_CHAT);
            if (oldMessage != null) {
                db.delete(table, ChatTables.FIELD_CREATE_TIME + " = ? AND " + ChatTables.FIELD_ICON_TYPE + " = ?",
                        new String[]{String.valueOf(oldMessage.getSendTime()),
                                String.valueOf(oldMessage.getIconType() == null ? 0 : oldMessage.getIconType().Code)});
            }
            ContentValues values = privateValues(message, loginTime);
            long row = db.insert(table, null, values);
            if (row > 0) {
                message.setId((int) row);
                message.setLoginTime(loginTime);
            }
            return row > 0;
        }, false);
    }

    /**
     * Marks the message (found by its icon type and send time) deleted; it stays in the table.
     */
    @Override
    public boolean deleteConversationMessage(final int friendId, final int iconType, final long sendTime) {
        return write(db -> {
            String table = ChatTables.getTableNameOfChat(friendId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(ChatTables.FIELD_IS_DELETED, 1);
            return db.update(table, values, ChatTables.FIELD_CREATE_TIME + " = ? AND " + ChatTables.FIELD_ICON_TYPE + " = ?",
                    new String[]{String.valueOf(sendTime), String.valueOf(iconType)}) > 0;
        }, false);
    }

    @Override
    public boolean updateConversationMessagesReadStatus(final int friendId, final PrivateAbstractMessage.ReadStatus oldStatus,
                                                        final PrivateAbstractMessage.ReadStatus newStatus) {
        return write(db -> {
            String table = ChatTables.getTableNameOfChat(friendId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(ChatTables.FIELD_READ_STATUS, newStatus.Code);
            return db.update(table, values, ChatTables.FIELD_READ_STATUS + " = ?", new String[]{String.valueOf(oldStatus.Code)}) > 0;
        }, false);
    }

    /**
     * The newest limit messages, or all from the first unread one (a row id, 0 for none) when
     * there are more of those; oldest first.
     */
    @Override
    public List<PrivateAbstractMessage> queryNewestMessages(long loginTime, final BaseUserEntity owner, final BaseUserEntity other,
                                                            final int firstUnreadId, final int limit) {
        return read(db -> {
            int friendId = friendIdOf(other, owner);
            int count = limit;
            if (firstUnreadId > 0 && tableExists(db, ChatTables.getTableNameOfChat(friendId))) {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM [" + ChatTables.getTableNameOfChat(friendId) + "] WHERE "
                        + ChatTables.FIELD_ID + " >= ?", new String[]{String.valueOf(firstUnreadId)});
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            count = Math.max(count, c.getInt(0));
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            List<PrivateAbstractMessage> list = queryPrivate(db, friendId, null, null,
                    ChatTables.FIELD_CREATE_TIME + " DESC", String.valueOf(count));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * The messages sent between the two times (either order), oldest first.
     */
    @Override
    public List<PrivateAbstractMessage> queryMessagesBetween(long loginTime, final BaseUserEntity owner, final BaseUserEntity other,
                                                             final long startTime, final long endTime) {
        return read(db -> queryPrivate(db, friendIdOf(other, owner),
                ChatTables.FIELD_CREATE_TIME + " >= ? AND " + ChatTables.FIELD_CREATE_TIME + " <= ?",
                new String[]{String.valueOf(Math.min(startTime, endTime)), String.valueOf(Math.max(startTime, endTime))},
                ChatTables.FIELD_CREATE_TIME + " ASC", null), new ArrayList<>());
    }

    /**
     * Up to limit messages sent before beforeTime, oldest first.
     */
    @Override
    public List<PrivateAbstractMessage> queryMoreMessages(long loginTime, final BaseUserEntity owner, final BaseUserEntity other,
                                                          final long beforeTime, final int limit) {
        return read(db -> {
            List<PrivateAbstractMessage> list = queryPrivate(db, friendIdOf(other, owner), ChatTables.FIELD_CREATE_TIME + " < ?",
                    new String[]{String.valueOf(beforeTime)}, ChatTables.FIELD_CREATE_TIME + " DESC", String.valueOf(limit));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * The send time of the latest fraud warning in the chat, 0 when there is none.
     */
    @Override
    public long queryLastConversationMessageFraudTime(final int friendId) {
        return read(db -> {
            List<PrivateAbstractMessage> list = queryPrivate(db, friendId, ChatTables.FIELD_TYPE + " = ?",
                    new String[]{String.valueOf(PrivateAbstractMessage.ContentType.PRIMITIVE_FRAUD.Code)},
                    ChatTables.FIELD_CREATE_TIME + " DESC", "1");
            return list.isEmpty() ? 0L : list.get(0).getSendTime();
        }, 0L);
    }

    /**
     * Keeps the messages confirmed by the server: each one replaces a stored message with the same
     * send time and icon type, or is added.
     */
    @Override
    public boolean mergeTrustedMessages(final int friendId, final long loginTime, final List<PrivateAbstractMessage> messages,
                                        final MessageMergeCallback callback) {
        if (messages == null) {
            return false;
        }
        return write(db -> {
            String table = ChatTables.getTableNameOfChat(friendId);
            ensureTable(db, table, ChatTables.FIELDS_CHAT);
            for (PrivateAbstractMessage message : messages) {
                if (callback != null && callback.needCancel()) {
                    return false;
                }
                if (message == null) {
                    continue;
                }
                message.setTrustType(PrivateAbstractMessage.TRUST_TYPE_TYPE_TRUSTED);
                ContentValues values = privateValues(message, loginTime);
                int updated = db.update(table, values, ChatTables.FIELD_CREATE_TIME + " = ? AND " + ChatTables.FIELD_ICON_TYPE + " = ?",
                        new String[]{String.valueOf(message.getSendTime()), String.valueOf(values.getAsInteger(ChatTables.FIELD_ICON_TYPE))});
                if (updated == 0) {
                    db.insert(table, null, values);
                }
            }
            return true;
        }, false);
    }

    @Override
    public boolean updateConversationMessageStatus(final int friendId, final long sendTime, final int iconType, final int status) {
        return write(db -> {
            String table = ChatTables.getTableNameOfChat(friendId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(ChatTables.FIELD_STATUS, status);
            return db.update(table, values, ChatTables.FIELD_CREATE_TIME + " = ? AND " + ChatTables.FIELD_ICON_TYPE + " = ?",
                    new String[]{String.valueOf(sendTime), String.valueOf(iconType)}) > 0;
        }, false);
    }

    @Override
    public PrivateSingerDuelInvitationMessage updateSingerDuelInviteMessageStatus(final BaseUserEntity owner, final BaseUserEntity other,
                                                                                 final long sendTime, final String inviteId, final int status) {
        return write(db -> {
            int friendId = friendIdOf(other, owner);
            for (PrivateAbstractMessage message : queryPrivate(db, friendId, ChatTables.FIELD_CREATE_TIME + " = ?",
                    new String[]{String.valueOf(sendTime)}, null, null)) {
                if (message instanceof PrivateSingerDuelInvitationMessage
                        && TextUtils.equals(inviteId, ((PrivateSingerDuelInvitationMessage) message).getInviteId())) {
                    PrivateSingerDuelInvitationMessage invitation = (PrivateSingerDuelInvitationMessage) message;
                    invitation.setInviteStatus(status);
                    ContentValues values = new ContentValues();
                    values.put(ChatTables.FIELD_RAW_DATA, privateData(invitation));
                    db.update(ChatTables.getTableNameOfChat(friendId), values, ChatTables.FIELD_ID + " = ?",
                            new String[]{String.valueOf(invitation.getId())});
                    return invitation;
                }
            }
            return null;
        }, null);
    }

    /**
     * The latest message sent before beforeTime, or the latest one when beforeTime is 0.
     */
    @Override
    public PrivateAbstractMessage queryLastSpecifiedTypeConversationMessage(final long beforeTime, final BaseUserEntity owner,
                                                                          final BaseUserEntity other) {
        return read(db -> {
            List<PrivateAbstractMessage> list = beforeTime > 0
                    ? queryPrivate(db, friendIdOf(other, owner), ChatTables.FIELD_CREATE_TIME + " < ? AND " + ChatTables.FIELD_IS_DELETED + " = 0",
                    new String[]{String.valueOf(beforeTime)}, ChatTables.FIELD_CREATE_TIME + " DESC", "1")
                    : queryPrivate(db, friendIdOf(other, owner), ChatTables.FIELD_IS_DELETED + " = 0", null,
                    ChatTables.FIELD_CREATE_TIME + " DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    //--------------------------------------------------------------------------------------------
    // recent and pinned conversations
    //--------------------------------------------------------------------------------------------

    private ContentValues recentValues(ChatRecentInfo info) throws Exception {
        ContentValues values = new ContentValues();
        AbsChatGroupEntity group = info.getGroup();
        if (group != null) {
            JSONObject attrs = new JSONObject();
            attrs.put(KEY_GROUP, group.toJsonObject());
            if (info.getGroupPersonalAttrs() != null) {
                attrs.put(KEY_PERSONAL, info.getGroupPersonalAttrs().toJsonObject());
            }
            values.put(ChatTables.FIELD_GROUP_ID, group.getGroupId());
            values.put(ChatTables.FIELD_FAMILY_INFO, attrs.toString());
            values.put(ChatTables.FIELD_USER_ID, "0");
        } else {
            BaseUserEntity user = info.getUser();
            values.put(ChatTables.FIELD_USER_ID, String.valueOf(info.getUserId()));
            values.put(ChatTables.FIELD_NICKNAME, info.getNickname());
            values.put(ChatTables.FIELD_AVATAR, info.getAvatar());
            values.put(ChatTables.LEVEL, info.getLevel());
            values.put(ChatTables.FIELD_HONOR, user == null ? null : user.toBaseJsonObject().toString());
        }
        AbstractMessage last = info.getAbstractMessage();
        values.put(ChatTables.FIELD_LAST_MSG, last == null ? null : json(last));
        values.put(ChatTables.FIELD_LAST_MSG_CLASS, last instanceof AbsGroupChatMessage ? LAST_MSG_CLASS_GROUP
                : last instanceof PrivateAbstractMessage ? LAST_MSG_CLASS_PRIVATE : null);
        values.put(ChatTables.FIELD_LAST_MSG_ID, info.getLastMsgId());
        values.put(ChatTables.FIELD_LAST_MSG_TIME, info.getLastMsgTime());
        values.put(ChatTables.FIELD_LAST_MSG_STATE, info.getLastMsgStatus());
        values.put(ChatTables.FIELD_LAST_MSG_SYS_TAG, info.getLastMsgSysTag() == null ? 0 : info.getLastMsgSysTag().Code);
        values.put(ChatTables.FIELD_EXT, info.getExtra());
        values.put(ChatTables.FIELD_UNREAD_COUNT, info.getUnreadCount());
        values.put(ChatTables.FIELD_FIRST_UNREAD_MESSAGE_ID, info.getCurrentFirstUnreadMsgId());
        values.put(ChatTables.FIELD_TOP_TAG, info.isTop() ? 1 : 0);
        values.put(ChatTables.FIELD_CREATE_TIME, info.getLastMsgTime());
        return values;
    }

    private ChatRecentInfo parseRecent(Cursor c) {
        try {
            ChatRecentInfo info;
            String groupAttrs = str(c, ChatTables.FIELD_FAMILY_INFO);
            if (!TextUtils.isEmpty(str(c, ChatTables.FIELD_GROUP_ID)) && !TextUtils.isEmpty(groupAttrs)) {
                JSONObject attrs = new JSONObject(groupAttrs);
                JSONObject personal = attrs.optJSONObject(KEY_PERSONAL);
                ChatGroupAttributes group = ChatGroupAttributes.parseFromDatabase(0L, attrs.getJSONObject(KEY_GROUP),
                        personal == null ? new JSONObject() : personal);
                if (group == null) {
                    return null;
                }
                info = new ChatRecentInfo(group);
            } else {
                String userJson = str(c, ChatTables.FIELD_HONOR);
                if (!TextUtils.isEmpty(userJson)) {
                    info = new ChatRecentInfo(new BaseUserEntity(new JSONObject(userJson)));
                } else {
                    info = new ChatRecentInfo();
                    info.setUserId(Integer.parseInt(str(c, ChatTables.FIELD_USER_ID)));
                    info.setNickname(str(c, ChatTables.FIELD_NICKNAME));
                    info.setAvatar(str(c, ChatTables.FIELD_AVATAR));
                }
            }
            String last = str(c, ChatTables.FIELD_LAST_MSG);
            if (!TextUtils.isEmpty(last)) {
                JSONObject body = new JSONObject();
                if (LAST_MSG_CLASS_GROUP.equals(str(c, ChatTables.FIELD_LAST_MSG_CLASS))) {
                    info.setAbstractMessage(mParser.parseMessageByDataElement(last, body));
                } else if (LAST_MSG_CLASS_PRIVATE.equals(str(c, ChatTables.FIELD_LAST_MSG_CLASS))) {
                    info.setAbstractMessage(mParser.parseMessageByDataElement(last, body, mUserId));
                }
            }
            info.setLastMsgId(lng(c, ChatTables.FIELD_LAST_MSG_ID));
            info.setLastMsgTime(lng(c, ChatTables.FIELD_LAST_MSG_TIME));
            info.setLastMsgStatus(integer(c, ChatTables.FIELD_LAST_MSG_STATE));
            info.setLastMsgSysTag(PrivateAbstractMessage.SysTag.look(integer(c, ChatTables.FIELD_LAST_MSG_SYS_TAG)));
            info.setExtra(str(c, ChatTables.FIELD_EXT));
            info.setUnreadCount(integer(c, ChatTables.FIELD_UNREAD_COUNT));
            info.setCurrentFirstUnreadMsgId(integer(c, ChatTables.FIELD_FIRST_UNREAD_MESSAGE_ID));
            info.setTop(integer(c, ChatTables.FIELD_TOP_TAG) == 1);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String recentWhere(ChatRecentInfo info) {
        return info.getGroup() != null ? ChatTables.FIELD_GROUP_ID + " = ?"
                : ChatTables.FIELD_USER_ID + " = ? AND (" + ChatTables.FIELD_GROUP_ID + " IS NULL OR " + ChatTables.FIELD_GROUP_ID + " = '')";
    }

    private static String[] recentArgs(ChatRecentInfo info) {
        return new String[]{info.getGroup() != null ? info.getGroup().getGroupId() : String.valueOf(info.getUserId())};
    }

    /**
     * Every stored recent conversation, newest first.
     */
    @Override
    public List<ChatRecentInfo> queryRecentConversations(long sysTag) {
        return read(db -> {
            ArrayList<ChatRecentInfo> list = new ArrayList<>();
            Cursor c = db.query(ChatTables.getTableNameOfConversation(), null, null, null, null, null,
                    ChatTables.FIELD_LAST_MSG_TIME + " DESC", null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        ChatRecentInfo info = parseRecent(c);
                        if (info != null) {
                            list.add(info);
                        }
                    }
                } finally {
                    c.close();
                }
            }
            return list;
        }, new ArrayList<>());
    }

    @Override
    public void updateOrInsertRecentConversation(final ChatRecentInfo info) {
        if (info == null) {
            return;
        }
        write(db -> {
            ContentValues values = recentValues(info);
            if (db.update(ChatTables.getTableNameOfConversation(), values, recentWhere(info), recentArgs(info)) == 0) {
                db.insert(ChatTables.getTableNameOfConversation(), null, values);
            }
            return true;
        }, false);
    }

    @Override
    public void updateRecentConversation(final ChatRecentInfo info) {
        if (info == null) {
            return;
        }
        write(db -> db.update(ChatTables.getTableNameOfConversation(), recentValues(info), recentWhere(info), recentArgs(info)) > 0, false);
    }

    /**
     * Removes the conversation and its messages.
     */
    @Override
    public void deleteRecentConversation(final ChatRecentInfo info) {
        if (info == null) {
            return;
        }
        write(db -> {
            db.delete(ChatTables.getTableNameOfConversation(), recentWhere(info), recentArgs(info));
            if (info.getGroup() != null) {
                db.execSQL("DROP TABLE IF EXISTS [" + GroupChatTables.getTableNameOfGroupChat(info.getGroup().getGroupId()) + "]");
            } else {
                db.execSQL("DROP TABLE IF EXISTS [" + ChatTables.getTableNameOfChat(info.getUserId()) + "]");
            }
            return true;
        }, false);
    }

    @Override
    public void deleteRecentConversationButKeepChatDetail(final ChatRecentInfo info) {
        if (info == null) {
            return;
        }
        write(db -> db.delete(ChatTables.getTableNameOfConversation(), recentWhere(info), recentArgs(info)) > 0, false);
    }

    @Override
    public void addConversationsTop(final TopConversationEntity top) {
        if (top == null) {
            return;
        }
        write(db -> {
            insertTop(db, top);
            return true;
        }, false);
    }

    private static void insertTop(SQLiteDatabaseDelegate db, TopConversationEntity top) {
        boolean group = !TextUtils.isEmpty(top.getGroupId());
        String type = String.valueOf(group ? TopConversationEntity.TOP_TYPE_GROUP : TopConversationEntity.TOP_TYPE_CHAT);
        String id = group ? top.getGroupId() : String.valueOf(top.getUserId());
        db.delete(ChatTables.getTableNameOfConversationTop(), ChatTables.FIELD_TYPE + " = ? AND "
                + (group ? ChatTables.FIELD_GROUP_ID : ChatTables.FIELD_USER_ID) + " = ?", new String[]{type, id});
        ContentValues values = new ContentValues();
        values.put(ChatTables.FIELD_USER_ID, String.valueOf(top.getUserId()));
        values.put(ChatTables.FIELD_GROUP_ID, top.getGroupId());
        values.put(ChatTables.FIELD_TYPE, type);
        values.put(ChatTables.FIELD_CREATE_TIME, top.getCreateTime());
        db.insert(ChatTables.getTableNameOfConversationTop(), null, values);
    }

    /**
     * userId is the user id of a pinned private chat, or the group id of a pinned group.
     */
    @Override
    public void deleteConversationsTop(final int type, final String userId) {
        write(db -> db.delete(ChatTables.getTableNameOfConversationTop(), ChatTables.FIELD_TYPE + " = ? AND "
                        + (type == TopConversationEntity.TOP_TYPE_GROUP ? ChatTables.FIELD_GROUP_ID : ChatTables.FIELD_USER_ID) + " = ?",
                new String[]{String.valueOf(type), userId}) > 0, false);
    }

    @Override
    public void updateConversationsTop(final List<? extends TopConversationEntity> tops) {
        write(db -> {
            db.delete(ChatTables.getTableNameOfConversationTop(), null, null);
            if (tops != null) {
                for (TopConversationEntity top : tops) {
                    if (top != null) {
                        insertTop(db, top);
                    }
                }
            }
            return true;
        }, false);
    }

    @Override
    public List<TopConversationEntity> queryConversationsTop() {
        return read(db -> {
            ArrayList<TopConversationEntity> list = new ArrayList<>();
            Cursor c = db.query(ChatTables.getTableNameOfConversationTop(), null, null, null, null, null,
                    ChatTables.FIELD_CREATE_TIME + " DESC", null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String userId = str(c, ChatTables.FIELD_USER_ID);
                        list.add(new TopConversationEntity(TextUtils.isEmpty(userId) ? 0 : Integer.parseInt(userId),
                                str(c, ChatTables.FIELD_GROUP_ID), lng(c, ChatTables.FIELD_CREATE_TIME),
                                Integer.parseInt(str(c, ChatTables.FIELD_TYPE))));
                    }
                } finally {
                    c.close();
                }
            }
            return list;
        }, new ArrayList<>());
    }

    @Override
    public boolean updateRecentConversationUserInformation(final ChatRecentInfo info) {
        if (info == null || info.getGroup() != null) {
            return false;
        }
        return write(db -> {
            ContentValues values = new ContentValues();
            values.put(ChatTables.FIELD_NICKNAME, info.getNickname());
            values.put(ChatTables.FIELD_AVATAR, info.getAvatar());
            values.put(ChatTables.LEVEL, info.getLevel());
            BaseUserEntity user = info.getUser();
            if (user != null) {
                values.put(ChatTables.FIELD_HONOR, user.toBaseJsonObject().toString());
            }
            return db.update(ChatTables.getTableNameOfConversation(), values, recentWhere(info), recentArgs(info)) > 0;
        }, false);
    }

    //--------------------------------------------------------------------------------------------
    // friends
    //--------------------------------------------------------------------------------------------

    private static ContentValues friendValues(ChatBaseUserEntity friend) {
        ContentValues values = new ContentValues();
        values.put(ChatTables.FIELD_USER_ID, friend.getUserId());
        values.put(ChatTables.FIELD_NICKNAME, friend.getNickname());
        values.put(ChatTables.FIELD_AVATAR, friend.getPortrait());
        values.put(ChatTables.FIELD_SEX, friend.getGender());
        values.put(ChatTables.LEVEL, friend.getLevel());
        values.put(ChatTables.FIELD_DATA, friend.getData());
        values.put(ChatTables.FIELD_EXT, friend.toBaseJsonObject().toString());
        return values;
    }

    private static ChatBaseUserEntity parseFriend(Cursor c) {
        try {
            String ext = str(c, ChatTables.FIELD_EXT);
            ChatBaseUserEntity friend;
            if (!TextUtils.isEmpty(ext)) {
                friend = new ChatBaseUserEntity(new JSONObject(ext));
                String data = str(c, ChatTables.FIELD_DATA);
                if (!TextUtils.isEmpty(data)) {
                    friend.setData(data);
                }
            } else {
                friend = new ChatBaseUserEntity(integer(c, ChatTables.FIELD_USER_ID), str(c, ChatTables.FIELD_NICKNAME),
                        str(c, ChatTables.FIELD_AVATAR), integer(c, ChatTables.FIELD_SEX), integer(c, ChatTables.LEVEL),
                        lng(c, ChatTables.VIP_EXPIRES), str(c, ChatTables.FIELD_DATA), integer(c, ChatTables.IS_DISPLAY_VIP),
                        lng(c, ChatTables.YACHT_EXPIRES), integer(c, ChatTables.YACHT_LEVEL), integer(c, ChatTables.IS_DISPLAY_YACHT),
                        integer(c, ChatTables.VIP_LEVEL));
            }
            return friend;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<ChatBaseUserEntity> queryFriends(SQLiteDatabaseDelegate db, String where, String[] args) {
        ArrayList<ChatBaseUserEntity> list = new ArrayList<>();
        Cursor c = db.query(ChatTables.getTableNameOfFriend(), null, where, args, null, null, ChatTables.FIELD_SORT_INDEX + " ASC", null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ChatBaseUserEntity friend = parseFriend(c);
                    if (friend != null) {
                        list.add(friend);
                    }
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    @Override
    public List<ChatBaseUserEntity> queryFriends() {
        return read(db -> queryFriends(db, null, null), new ArrayList<>());
    }

    @Override
    public void replaceFriends(final List<ChatBaseUserEntity> friends) {
        write(db -> {
            db.delete(ChatTables.getTableNameOfFriend(), null, null);
            if (friends != null) {
                for (ChatBaseUserEntity friend : friends) {
                    if (friend != null) {
                        db.insert(ChatTables.getTableNameOfFriend(), null, friendValues(friend));
                    }
                }
            }
            return true;
        }, false);
    }

    @Override
    public boolean insertFriend(final ChatBaseUserEntity friend) {
        if (friend == null) {
            return false;
        }
        return write(db -> db.insert(ChatTables.getTableNameOfFriend(), null, friendValues(friend)) > 0, false);
    }

    @Override
    public boolean updateFriend(final ChatBaseUserEntity friend) {
        if (friend == null) {
            return false;
        }
        return write(db -> db.update(ChatTables.getTableNameOfFriend(), friendValues(friend), ChatTables.FIELD_USER_ID + " = ?",
                new String[]{String.valueOf(friend.getUserId())}) > 0, false);
    }

    @Override
    public boolean deleteFriend(final int id) {
        return write(db -> db.delete(ChatTables.getTableNameOfFriend(), ChatTables.FIELD_USER_ID + " = ?",
                new String[]{String.valueOf(id)}) > 0, false);
    }

    @Override
    public void clearFriends() {
        write(db -> db.delete(ChatTables.getTableNameOfFriend(), null, null), 0);
    }

    /**
     * The friends that are real users, without the given one.
     */
    @Override
    public List<BaseUserEntity> queryFriendsForInvite(final int excludeUserId) {
        return read(db -> new ArrayList<BaseUserEntity>(queryFriends(db, ChatTables.FIELD_USER_ID + " > 0 AND " + ChatTables.FIELD_USER_ID + " != ?",
                new String[]{String.valueOf(excludeUserId)})), new ArrayList<>());
    }

    //--------------------------------------------------------------------------------------------
    // feed notices
    //--------------------------------------------------------------------------------------------

    private static void putFeedUser(SQLiteDatabaseDelegate db, BaseUserEntity user) {
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(FeedTables.USER_ID, user.getUserIdString());
        values.put(FeedTables.NICK_NAME, user.getNickname());
        values.put(FeedTables.PORTRAIT, user.getPortrait());
        values.put(FeedTables.GENDER, user.getGender());
        values.put(FeedTables.LEVEL, user.getLevel());
        if (db.update(FeedTables.getTableNameOfFeedUser(), values, FeedTables.USER_ID + " = ?", new String[]{user.getUserIdString()}) == 0) {
            db.insert(FeedTables.getTableNameOfFeedUser(), null, values);
        }
    }

    private static BaseUserEntity feedUser(SQLiteDatabaseDelegate db, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Cursor c = db.query(FeedTables.getTableNameOfFeedUser(), null, FeedTables.USER_ID + " = ?", new String[]{userId}, null, null, null, "1");
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                return new BaseUserEntity(Integer.parseInt(userId), str(c, FeedTables.NICK_NAME), str(c, FeedTables.PORTRAIT),
                        integer(c, FeedTables.GENDER), integer(c, FeedTables.LEVEL), lng(c, FeedTables.VIP_EXPIRES),
                        integer(c, FeedTables.IS_DISPLAY_VIP), lng(c, FeedTables.YACHT_EXPIRES), integer(c, FeedTables.YACHT_LEVEL),
                        integer(c, FeedTables.IS_DISPLAY_YACHT), integer(c, FeedTables.VIP_LEVEL));
            }
            return null;
        } finally {
            c.close();
        }
    }

    @Override
    public boolean insertMoodMessage(final FeedAbstractMessage message) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            BaseUserEntity sender = message.getSender();
            putFeedUser(db, sender);
            String userId = sender == null ? null : sender.getUserIdString();
            ContentValues values = new ContentValues();
            String table;
            if (message instanceof FeedLikeMessage || message instanceof FeedCommentLikeMessage) {
                table = FeedTables.getTableNameOfFeedLike();
                boolean like = message instanceof FeedLikeMessage;
                values.put(FeedTables.FEED_ID, like ? ((FeedLikeMessage) message).getFeedId() : ((FeedCommentLikeMessage) message).getFeedId());
                values.put(FeedTables.COVER, like ? ((FeedLikeMessage) message).getCover() : ((FeedCommentLikeMessage) message).getCover());
                values.put(FeedTables.CREATE_TIME, like ? ((FeedLikeMessage) message).getCreateTime() : ((FeedCommentLikeMessage) message).getCreateTime());
                values.put(FeedTables.COMMENT_ID, like ? null : ((FeedCommentLikeMessage) message).getCommentId());
            } else if (message instanceof FeedChorusMessage) {
                FeedChorusMessage chorus = (FeedChorusMessage) message;
                table = FeedTables.getTableNameOfFeedChorus();
                values.put(FeedTables.CHORUS_ID, chorus.getChorusId());
                values.put(FeedTables.CHORUS_NAME, chorus.getChorusName());
                values.put(FeedTables.ORIGINAL_ID, chorus.getOriginalId());
                values.put(FeedTables.COVER, chorus.getCover());
                values.put(FeedTables.CREATE_TIME, chorus.getCreateTime());
                values.put(FeedTables.IS_INVITE, chorus.getIsInvite());
            } else if (message instanceof FeedCommentMessage) {
                FeedCommentMessage comment = (FeedCommentMessage) message;
                table = FeedTables.getTableNameOfFeedComment();
                putFeedUser(db, comment.getReplyUser());
                values.put(FeedTables.FEED_ID, comment.getFeedId());
                values.put(FeedTables.COVER, comment.getCover());
                values.put(FeedTables.COMMENT_ID, comment.getCommentId());
                values.put(FeedTables.CONTENT, comment.getContent());
                values.put(FeedTables.CREATE_TIME, comment.getCreateTime());
                values.put(FeedTables.REPLY_USER_ID, comment.getReplyUser() == null ? null : comment.getReplyUser().getUserIdString());
                values.put(FeedTables.REPLY_COMMENT_ID, comment.getReplyCommentId());
                values.put(FeedTables.REPLY_CONTENT, comment.getReplyContent());
                values.put(FeedTables.REPLY_CREATE_TIME, comment.getReplyCreateTime());
                values.put(FeedTables.SEND_TO_FEED_USER, comment.getSendToFeedUser());
            } else if (message instanceof FeedGiftsMessage) {
                FeedGiftsMessage gifts = (FeedGiftsMessage) message;
                table = FeedTables.getTableNameOfFeedGifts();
                values.put(FeedTables.UUID, gifts.getUuid());
                values.put(FeedTables.FEED_ID, gifts.getFeedId());
                values.put(FeedTables.COVER, gifts.getFeedCover());
                values.put(FeedTables.GIFTS, gifts.getGifts());
                values.put(FeedTables.CREATE_TIME, gifts.getCreateTime() == null ? message.getSendTime() : gifts.getCreateTime());
                values.put(FeedTables.CHARM, gifts.getCharm());
                values.put(FeedTables.SHARE_USER, gifts.getShareUser());
            } else {
                return false;
            }
            values.put(FeedTables.USER_ID, userId);
            values.put(FeedTables.READ_STATUS, 0);
            return db.insert(table, null, values) > 0;
        }, false);
    }

    private interface FeedRow<T> {
        T make(SQLiteDatabaseDelegate db, Cursor c);
    }

    /**
     * The newest count notices of the table, newest first; reading them marks them read.
     */
    private <T> List<T> queryFeed(final String table, final int count, final FeedRow<T> row) {
        return write(db -> {
            ArrayList<T> list = new ArrayList<>();
            Cursor c = db.query(table, null, null, null, null, null, FeedTables.CREATE_TIME + " DESC", count > 0 ? String.valueOf(count) : null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        list.add(row.make(db, c));
                    }
                } finally {
                    c.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put(FeedTables.READ_STATUS, 1);
            db.update(table, values, FeedTables.READ_STATUS + " = ?", new String[]{"0"});
            return list;
        }, new ArrayList<>());
    }

    private int unreadFeed(final String table) {
        return read(db -> {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM [" + table + "] WHERE " + FeedTables.READ_STATUS + " = ?", new String[]{"0"});
            if (c == null) {
                return 0;
            }
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }, 0);
    }

    @Override
    public List<FeedLikeInfo> queryMoodLikeMessages(int count) {
        return queryFeed(FeedTables.getTableNameOfFeedLike(), count, (db, c) -> new FeedLikeInfo(integer(c, FeedTables.ID),
                feedUser(db, str(c, FeedTables.USER_ID)), str(c, FeedTables.FEED_ID), str(c, FeedTables.COMMENT_ID),
                str(c, FeedTables.COVER), lng(c, FeedTables.CREATE_TIME), integer(c, FeedTables.READ_STATUS) == 1));
    }

    @Override
    public int queryMoodLikeMessageUnreadCount() {
        return unreadFeed(FeedTables.getTableNameOfFeedLike());
    }

    @Override
    public List<FeedChorusInfo> queryMoodChorusMessages(int count) {
        return queryFeed(FeedTables.getTableNameOfFeedChorus(), count, (db, c) -> new FeedChorusInfo(integer(c, FeedTables.ID),
                feedUser(db, str(c, FeedTables.USER_ID)), str(c, FeedTables.CHORUS_ID), str(c, FeedTables.COVER),
                lng(c, FeedTables.CREATE_TIME), integer(c, FeedTables.IS_INVITE) == 1, integer(c, FeedTables.READ_STATUS) == 1));
    }

    @Override
    public int queryMoodChorusMessageUnreadCount() {
        return unreadFeed(FeedTables.getTableNameOfFeedChorus());
    }

    @Override
    public List<FeedCommentInfo> queryMoodCommentMessages(int count) {
        return queryFeed(FeedTables.getTableNameOfFeedComment(), count, (db, c) -> new FeedCommentInfo(integer(c, FeedTables.ID),
                feedUser(db, str(c, FeedTables.USER_ID)), feedUser(db, str(c, FeedTables.REPLY_USER_ID)), str(c, FeedTables.FEED_ID),
                str(c, FeedTables.COMMENT_ID), str(c, FeedTables.CONTENT), str(c, FeedTables.COVER), lng(c, FeedTables.CREATE_TIME),
                integer(c, FeedTables.SEND_TO_FEED_USER) == 1, integer(c, FeedTables.READ_STATUS) == 1));
    }

    @Override
    public int queryMoodCommentMessageUnreadCount() {
        return unreadFeed(FeedTables.getTableNameOfFeedComment());
    }

    @Override
    public List<FeedGiftsInfo> queryMoodGiftMessage(int count) {
        return queryFeed(FeedTables.getTableNameOfFeedGifts(), count, (db, c) -> new FeedGiftsInfo(integer(c, FeedTables.ID),
                str(c, FeedTables.UUID), feedUser(db, str(c, FeedTables.USER_ID)), str(c, FeedTables.GIFTS), str(c, FeedTables.FEED_ID),
                str(c, FeedTables.COVER), lng(c, FeedTables.CREATE_TIME), integer(c, FeedTables.READ_STATUS) == 1,
                integer(c, FeedTables.CHARM), str(c, FeedTables.SHARE_USER)));
    }

    @Override
    public int queryMoodGiftMessageUnreadCount() {
        return unreadFeed(FeedTables.getTableNameOfFeedGifts());
    }

    /**
     * Keeps the newest messageCountHint notices of the table.
     */
    private void cleanupFeed(final String table, final int keep) {
        write(db -> db.delete(table, FeedTables.ID + " NOT IN (SELECT " + FeedTables.ID + " FROM [" + table + "] ORDER BY "
                + FeedTables.CREATE_TIME + " DESC LIMIT ?)", new String[]{String.valueOf(Math.max(keep, 0))}), 0);
    }

    @Override
    public void cleanupMoodLikeDataTable(int messageCountHint) {
        cleanupFeed(FeedTables.getTableNameOfFeedLike(), messageCountHint);
    }

    @Override
    public void cleanupMoodChorusDataTable(int messageCountHint) {
        cleanupFeed(FeedTables.getTableNameOfFeedChorus(), messageCountHint);
    }

    @Override
    public void cleanupMoodGiftsDataTable(int messageCountHint) {
        cleanupFeed(FeedTables.getTableNameOfFeedGifts(), messageCountHint);
    }

    @Override
    public void cleanupMoodCommentDataTable(int messageCountHint) {
        cleanupFeed(FeedTables.getTableNameOfFeedComment(), messageCountHint);
    }

    /**
     * Removes the users that no notice names any more.
     */
    @Override
    public void cleanupMoodUserDataTable() {
        write(db -> db.delete(FeedTables.getTableNameOfFeedUser(), FeedTables.USER_ID + " NOT IN (SELECT " + FeedTables.USER_ID
                + " FROM [" + FeedTables.getTableNameOfFeedLike() + "] UNION SELECT " + FeedTables.USER_ID
                + " FROM [" + FeedTables.getTableNameOfFeedChorus() + "] UNION SELECT " + FeedTables.USER_ID
                + " FROM [" + FeedTables.getTableNameOfFeedGifts() + "] UNION SELECT " + FeedTables.USER_ID
                + " FROM [" + FeedTables.getTableNameOfFeedComment() + "] UNION SELECT " + FeedTables.REPLY_USER_ID
                + " FROM [" + FeedTables.getTableNameOfFeedComment() + "] WHERE " + FeedTables.REPLY_USER_ID + " IS NOT NULL)", null), 0);
    }

    //--------------------------------------------------------------------------------------------
    // AI chat messages
    //--------------------------------------------------------------------------------------------

    private static ContentValues aiValues(AbsAIChatMessage message) {
        ContentValues values = new ContentValues();
        JSONObject raw = message.getRawJson();
        values.put(AIChatTables.FIELD_CHAT_ID, message.getChatId());
        values.put(AIChatTables.FIELD_CHAT_ID_EXT, message.getChatIdExt());
        values.put(AIChatTables.FIELD_SEND_TIME, message.getSendTime());
        values.put(AIChatTables.FIELD_TYPE, message.type());
        values.put(AIChatTables.FIELD_RAW_DATA, raw == null ? null : raw.toString());
        values.put(AIChatTables.FIELD_READ_STATUS, message.getReadStatus().Code);
        values.put(AIChatTables.FIELD_IS_DELETED, message.isDeleted() ? 1 : 0);
        return values;
    }

    private AbsAIChatMessage parseAI(Cursor c) {
        try {
            JSONObject json = new JSONObject(str(c, AIChatTables.FIELD_RAW_DATA));
            AbsAIChatMessage message = mParser.parseAIChatMessage(json.optInt("minIMVersion", 1), json);
            if (message != null) {
                message.setDatabaseRowId(lng(c, AIChatTables.FIELD_ID));
                message.setReadStatus(PrivateAbstractMessage.ReadStatus.look(integer(c, AIChatTables.FIELD_READ_STATUS)));
                message.setDeleted(integer(c, AIChatTables.FIELD_IS_DELETED) == 1);
            }
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    private List<AbsAIChatMessage> queryAI(SQLiteDatabaseDelegate db, int chatId, String where, String[] args, String order, String limit) {
        ArrayList<AbsAIChatMessage> list = new ArrayList<>();
        String table = AIChatTables.getTableNameOfAIChat(chatId);
        if (!tableExists(db, table)) {
            return list;
        }
        Cursor c = db.query(table, null, where, args, null, null, order, limit);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                AbsAIChatMessage message = parseAI(c);
                if (message != null) {
                    list.add(message);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The newest limit messages of the AI chat with the user, or all from the first unread one (a
     * row id, 0 or less for none) when there are more of those; oldest first.
     */
    @Override
    public List<AbsAIChatMessage> queryNewestAIChatMessages(final BaseUserEntity target, final int firstUnreadId, final int limit) {
        return read(db -> {
            int count = limit;
            String table = AIChatTables.getTableNameOfAIChat(target.getUserId());
            if (firstUnreadId > 0 && tableExists(db, table)) {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM [" + table + "] WHERE " + AIChatTables.FIELD_ID + " >= ?",
                        new String[]{String.valueOf(firstUnreadId)});
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            count = Math.max(count, c.getInt(0));
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            List<AbsAIChatMessage> list = queryAI(db, target.getUserId(), null, null,
                    AIChatTables.FIELD_ID + " DESC", String.valueOf(count));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    @Override
    public List<AbsAIChatMessage> queryMoreAIChatMessages(final BaseUserEntity target, final AbsAIChatMessage queryingMessage, final int limit) {
        if (queryingMessage == null) {
            return queryNewestAIChatMessages(target, 0, limit);
        }
        return read(db -> {
            List<AbsAIChatMessage> list = queryAI(db, target.getUserId(), AIChatTables.FIELD_ID + " < ?",
                    new String[]{String.valueOf(queryingMessage.getDatabaseRowId())},
                    AIChatTables.FIELD_ID + " DESC", String.valueOf(limit));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * The stored message with the same chat id as the given one.
     */
    @Override
    public AbsAIChatMessage queryAIChatConversationMessage(final int chatId, final AbsAIChatMessage message) {
        if (message == null) {
            return null;
        }
        return read(db -> {
            List<AbsAIChatMessage> list = queryAI(db, chatId, AIChatTables.FIELD_CHAT_ID + " = ?",
                    new String[]{String.valueOf(message.getChatId())}, AIChatTables.FIELD_ID + " DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    /**
     * The newest message of the AI chat.
     */
    @Override
    public AbsAIChatMessage queryAIChatConversationMessage(final int chatId) {
        return read(db -> {
            List<AbsAIChatMessage> list = queryAI(db, chatId, null, null, AIChatTables.FIELD_ID + " DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    @Override
    public AbsAIChatMessage queryLastNotDeletedAIChatMessage(final BaseUserEntity target) {
        return read(db -> {
            List<AbsAIChatMessage> list = queryAI(db, target.getUserId(), AIChatTables.FIELD_IS_DELETED + " = 0", null,
                    AIChatTables.FIELD_ID + " DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    /**
     * Adds the message unless one with the same non-zero chat id is stored already.
     */
    @Override
    public boolean insertAIChatConversationMessage(final int chatId, final AbsAIChatMessage message) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = AIChatTables.getTableNameOfAIChat(chatId);
            ensureTable(db, table, AIChatTables.FIELDS_AI_CHAT);
            if (message.getChatId() != 0) {
                Cursor c = db.query(table, new String[]{AIChatTables.FIELD_ID}, AIChatTables.FIELD_CHAT_ID + " = ?",
                        new String[]{String.valueOf(message.getChatId())}, null, null, null, "1");
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            return false;
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            long row = db.insert(table, null, aiValues(message));
            if (row > 0) {
                message.setDatabaseRowId(row);
            }
            return row > 0;
        }, false);
    }

    @Override
    public boolean updateAIChatConversationMessage(final int chatId, final AbsAIChatMessage message) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = AIChatTables.getTableNameOfAIChat(chatId);
            return tableExists(db, table) && db.update(table, aiValues(message), AIChatTables.FIELD_ID + " = ?",
                    new String[]{String.valueOf(message.getDatabaseRowId())}) > 0;
        }, false);
    }

    /**
     * Marks the row deleted; it stays in the table.
     */
    @Override
    public boolean deleteAIChatConversationMessage(final int chatId, final long rowId) {
        return write(db -> {
            String table = AIChatTables.getTableNameOfAIChat(chatId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(AIChatTables.FIELD_IS_DELETED, 1);
            return db.update(table, values, AIChatTables.FIELD_ID + " = ?", new String[]{String.valueOf(rowId)}) > 0;
        }, false);
    }

    @Override
    public boolean updateAIChatConversationMessagesReadStatus(final int chatId, final PrivateAbstractMessage.ReadStatus oldStatus,
                                                              final PrivateAbstractMessage.ReadStatus newStatus) {
        return write(db -> {
            String table = AIChatTables.getTableNameOfAIChat(chatId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(AIChatTables.FIELD_READ_STATUS, newStatus.Code);
            return db.update(table, values, AIChatTables.FIELD_READ_STATUS + " = ?", new String[]{String.valueOf(oldStatus.Code)}) > 0;
        }, false);
    }

    //--------------------------------------------------------------------------------------------
    // group messages
    //--------------------------------------------------------------------------------------------

    private static ContentValues groupValues(AbsGroupChatMessage message, long loginTime) throws Exception {
        ContentValues values = new ContentValues();
        values.put(GroupChatTables.MES_ID, message.getMesId());
        values.put(GroupChatTables.MES_SEQ, message.getMesSeq());
        values.put(GroupChatTables.MES_SEQ_EXT, message.getMesSeqExt());
        values.put(GroupChatTables.SEND_TIME, message.getSendTime());
        values.put(GroupChatTables.TYPE, message.getType());
        values.put(GroupChatTables.RAW_DATA, json(message));
        values.put(GroupChatTables.READ_STATUS, message.getReadStatus());
        values.put(GroupChatTables.IS_DELETED, message.isDeleted() ? 1 : 0);
        values.put(GroupChatTables.SEND_STATUS, message.getStatus());
        values.put(GroupChatTables.TRUST_TYPE, message.getTrustType());
        values.put(GroupChatTables.LOGIN_TIME, loginTime);
        return values;
    }

    private AbsGroupChatMessage parseGroup(Cursor c) {
        try {
            String data = str(c, GroupChatTables.RAW_DATA);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject body = new JSONObject();
            body.put("MsgRandom", str(c, GroupChatTables.MES_ID));
            body.put("MsgSeq", lng(c, GroupChatTables.MES_SEQ));
            AbsGroupChatMessage message = mParser.parseMessageByDataElement(data, body);
            if (message == null) {
                return null;
            }
            message.setMesSeqExt(lng(c, GroupChatTables.MES_SEQ_EXT));
            message.setRowId(lng(c, GroupChatTables.ID));
            message.setLoginTime(lng(c, GroupChatTables.LOGIN_TIME));
            message.setReadStatus(integer(c, GroupChatTables.READ_STATUS));
            message.setDeleted(integer(c, GroupChatTables.IS_DELETED) == 1);
            message.setStatus(integer(c, GroupChatTables.SEND_STATUS));
            message.setTrustType(integer(c, GroupChatTables.TRUST_TYPE));
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    private ArrayList<AbsGroupChatMessage> queryGroup(SQLiteDatabaseDelegate db, String groupId, String where, String[] args,
                                                      String order, String limit) {
        ArrayList<AbsGroupChatMessage> list = new ArrayList<>();
        String table = GroupChatTables.getTableNameOfGroupChat(groupId);
        if (!tableExists(db, table)) {
            return list;
        }
        Cursor c = db.query(table, null, where, args, null, null, order, limit);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                AbsGroupChatMessage message = parseGroup(c);
                if (message != null) {
                    list.add(message);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static final String GROUP_ORDER_DESC = GroupChatTables.MES_SEQ + " DESC, " + GroupChatTables.MES_SEQ_EXT + " DESC";

    /**
     * The message the last synchronization ended on, or the newest stored one.
     */
    @Override
    public AbsGroupChatMessage queryMessageSyncFlagMessage(long loginTime, final String groupId) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId, GroupChatTables.MESSAGE_SYNC_MARK + " = ?", new String[]{"1"},
                    GROUP_ORDER_DESC, "1");
            if (list.isEmpty()) {
                list = queryGroup(db, groupId, null, null, GROUP_ORDER_DESC, "1");
            }
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    /**
     * Marks every stored message of the group as coming from an earlier login.
     */
    @Override
    public void clearGroupMessagesLoginTime(final String groupId) {
        write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.LOGIN_TIME, 0);
            return db.update(table, values, null, null);
        }, 0);
    }

    @Override
    public void clearMessageSyncFlag(final String groupId) {
        write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.MESSAGE_SYNC_MARK, 0);
            return db.update(table, values, null, null);
        }, 0);
    }

    /**
     * Marks the message deleted; it stays in the table.
     */
    @Override
    public boolean deleteConversationGroupMessage(final String groupId, final AbsGroupChatMessage message) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.IS_DELETED, 1);
            return db.update(table, values, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                    new String[]{String.valueOf(message.getMesSeq()), String.valueOf(message.getMesSeqExt())}) > 0;
        }, false);
    }

    /**
     * Stores the synchronized messages that are not stored yet and marks the newest one as where
     * the synchronization ended: 1 when a message was added, 0 when none was, -1 on failure.
     */
    @Override
    public int mergeGroupSyncedMessages(final String groupId, final List<AbsGroupChatMessage> messages, final long loginTime,
                                        final boolean isSyncNewly) {
        if (messages == null) {
            return -1;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            ensureTable(db, table, GroupChatTables.GROUP_CHAT);
            int added = 0;
            AbsGroupChatMessage newest = null;
            for (AbsGroupChatMessage message : messages) {
                if (message == null) {
                    continue;
                }
                if (newest == null || message.isLaterThan(newest.getMesSeq(), newest.getMesSeqExt())) {
                    newest = message;
                }
                Cursor c = db.query(table, new String[]{GroupChatTables.ID}, GroupChatTables.MES_SEQ + " = ?",
                        new String[]{String.valueOf(message.getMesSeq())}, null, null, null, "1");
                boolean stored;
                try {
                    stored = c != null && c.moveToFirst();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (!stored && db.insert(table, null, groupValues(message, loginTime)) > 0) {
                    added++;
                }
            }
            if (newest != null && isSyncNewly) {
                ContentValues clear = new ContentValues();
                clear.put(GroupChatTables.MESSAGE_SYNC_MARK, 0);
                db.update(table, clear, null, null);
                ContentValues mark = new ContentValues();
                mark.put(GroupChatTables.MESSAGE_SYNC_MARK, 1);
                db.update(table, mark, GroupChatTables.MES_SEQ + " = ?", new String[]{String.valueOf(newest.getMesSeq())});
            }
            return added > 0 ? 1 : 0;
        }, -1);
    }

    @Override
    public boolean mergeGroupTrustedMessages(final String groupId, final long loginTime, final List<AbsGroupChatMessage> messages,
                                             final MessageGroupMergeCallback callback) {
        if (messages == null) {
            return false;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            ensureTable(db, table, GroupChatTables.GROUP_CHAT);
            for (AbsGroupChatMessage message : messages) {
                if (callback != null && callback.needCancel()) {
                    return false;
                }
                if (message == null) {
                    continue;
                }
                message.setTrustType(2);
                ContentValues values = groupValues(message, loginTime);
                if (db.update(table, values, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                        new String[]{String.valueOf(message.getMesSeq()), String.valueOf(message.getMesSeqExt())}) == 0) {
                    db.insert(table, null, values);
                }
            }
            return true;
        }, false);
    }

    /**
     * Adds the message; a given old message (the one it resends) is removed first.
     */
    @Override
    public boolean insertGroupMessage(final String groupId, final AbsGroupChatMessage message, final long loginTime,
                                      final AbsGroupChatMessage oldMessage) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            ensureTable(db, table, GroupChatTables.GROUP_CHAT);
            if (oldMessage != null) {
                db.delete(table, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                        new String[]{String.valueOf(oldMessage.getMesSeq()), String.valueOf(oldMessage.getMesSeqExt())});
            }
            long row = db.insert(table, null, groupValues(message, loginTime));
            if (row > 0) {
                message.setRowId(row);
                message.setLoginTime(loginTime);
            }
            return row > 0;
        }, false);
    }

    @Override
    public long queryLastConversationMessageGroupFraudTime(final String groupId) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId, GroupChatTables.TYPE + " = ?",
                    new String[]{String.valueOf(FRAUD_PREVENTION_GROUP_TYPE)}, GroupChatTables.SEND_TIME + " DESC", "1");
            return list.isEmpty() ? 0L : list.get(0).getSendTime();
        }, 0L);
    }

    /**
     * The type the family chat's fraud prevention notices are stored with.
     */
    private static final int FRAUD_PREVENTION_GROUP_TYPE = 5;

    @Override
    public AbsGroupChatMessage queryGroupMessage(final String groupId, final long seq, final long seqExt) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                    new String[]{String.valueOf(seq), String.valueOf(seqExt)}, null, "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    @Override
    public boolean updateGroupMessagesReadStatus(final String groupId, final int oldStatus, final int newStatus) {
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.READ_STATUS, newStatus);
            return db.update(table, values, GroupChatTables.READ_STATUS + " = ?", new String[]{String.valueOf(oldStatus)}) > 0;
        }, false);
    }

    @Override
    public boolean updateGroupChatMessageRawData(final String groupId, final AbsGroupChatMessage message) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.RAW_DATA, json(message));
            return db.update(table, values, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                    new String[]{String.valueOf(message.getMesSeq()), String.valueOf(message.getMesSeqExt())}) > 0;
        }, false);
    }

    /**
     * The sent message gets its final sequence and status; oldSeq and oldSeqExt find the row it was
     * stored under while sending.
     */
    @Override
    public boolean updateGroupChatMessageSendStatus(final String groupId, final AbsGroupChatMessage message, final long oldSeq,
                                                    final long oldSeqExt) {
        if (message == null) {
            return false;
        }
        return write(db -> {
            String table = GroupChatTables.getTableNameOfGroupChat(groupId);
            if (!tableExists(db, table)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(GroupChatTables.MES_ID, message.getMesId());
            values.put(GroupChatTables.MES_SEQ, message.getMesSeq());
            values.put(GroupChatTables.MES_SEQ_EXT, message.getMesSeqExt());
            values.put(GroupChatTables.SEND_STATUS, message.getStatus());
            values.put(GroupChatTables.RAW_DATA, json(message));
            return db.update(table, values, GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " = ?",
                    new String[]{String.valueOf(oldSeq), String.valueOf(oldSeqExt)}) > 0;
        }, false);
    }

    /**
     * The latest message of the given message's type sent before beforeTimestamp.
     */
    @Override
    public AbsGroupChatMessage queryLastSpecifiedTypeConversationGroupMessage(final long beforeTimestamp, final AbsGroupChatMessage message,
                                                                            final AbsChatGroupEntity group) {
        if (message == null || group == null) {
            return null;
        }
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, group.getGroupId(),
                    GroupChatTables.TYPE + " = ? AND " + GroupChatTables.SEND_TIME + " < ? AND " + GroupChatTables.IS_DELETED + " = 0",
                    new String[]{String.valueOf(message.getType()), String.valueOf(beforeTimestamp)}, GroupChatTables.SEND_TIME + " DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }, null);
    }

    /**
     * The newest limit messages, oldest first.
     */
    @Override
    public ArrayList<AbsGroupChatMessage> queryGroupNewestMessages(long loginTime, final String groupId, final int limit) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId, null, null, GROUP_ORDER_DESC, String.valueOf(limit));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * The messages from (seq, seqExt) on, at least limit of the newest ones, oldest first.
     */
    @Override
    public ArrayList<AbsGroupChatMessage> queryGroupNewestMessages2(long loginTime, final String groupId, final long seq, final long seqExt,
                                                                   final int limit) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId,
                    GroupChatTables.MES_SEQ + " > ? OR (" + GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " >= ?)",
                    new String[]{String.valueOf(seq), String.valueOf(seq), String.valueOf(seqExt)}, GROUP_ORDER_DESC, null);
            if (list.size() < limit) {
                list = queryGroup(db, groupId, null, null, GROUP_ORDER_DESC, String.valueOf(limit));
            }
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * Up to limit messages before (seq, seqExt), oldest first.
     */
    @Override
    public ArrayList<AbsGroupChatMessage> queryGroupMoreMessages(long loginTime, final String groupId, final long seq, final long seqExt,
                                                                final int limit) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = queryGroup(db, groupId,
                    GroupChatTables.MES_SEQ + " < ? OR (" + GroupChatTables.MES_SEQ + " = ? AND " + GroupChatTables.MES_SEQ_EXT + " < ?)",
                    new String[]{String.valueOf(seq), String.valueOf(seq), String.valueOf(seqExt)}, GROUP_ORDER_DESC, String.valueOf(limit));
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    /**
     * The messages between (beginSeq, beginSeqExt) and (endSeq, endSeqExt), both included, oldest
     * first; an end of 0 means up to the newest.
     */
    @Override
    public ArrayList<AbsGroupChatMessage> queryGroupMessagesBetween(long loginTime, final String groupId, final long beginSeq, final long endSeq,
                                                                   final long beginSeqExt, final long endSeqExt) {
        return read(db -> {
            ArrayList<AbsGroupChatMessage> list = endSeq == 0
                    ? queryGroup(db, groupId, GroupChatTables.MES_SEQ + " >= ?", new String[]{String.valueOf(beginSeq)}, GROUP_ORDER_DESC, null)
                    : queryGroup(db, groupId, GroupChatTables.MES_SEQ + " >= ? AND " + GroupChatTables.MES_SEQ + " <= ?",
                    new String[]{String.valueOf(Math.min(beginSeq, endSeq)), String.valueOf(Math.max(beginSeq, endSeq))}, GROUP_ORDER_DESC, null);
            Collections.reverse(list);
            return list;
        }, new ArrayList<>());
    }

    //--------------------------------------------------------------------------------------------
    // group members
    //--------------------------------------------------------------------------------------------

    private static ContentValues groupUserValues(GroupUserEntity entity) {
        ContentValues values = new ContentValues();
        values.put(GroupUserTables.USER_ID, String.valueOf(entity.getUserId()));
        values.put(GroupUserTables.UPDATE_TIME, String.valueOf(entity.getLastUpdateTime()));
        values.put(GroupUserTables.RAW_DATA, entity.toJson().toString());
        return values;
    }

    @Override
    public boolean insertGroupUser(final String groupId, final GroupUserEntity entity) {
        if (entity == null) {
            return false;
        }
        return write(db -> {
            String table = GroupUserTables.getTableNameOfGroupUser(groupId);
            ensureTable(db, table, GroupUserTables.GROUP_USER_TABLE);
            return db.insert(table, null, groupUserValues(entity)) > 0;
        }, false);
    }

    @Override
    public boolean updateGroupUser(final String groupId, final GroupUserEntity entity) {
        if (entity == null) {
            return false;
        }
        return write(db -> {
            String table = GroupUserTables.getTableNameOfGroupUser(groupId);
            ensureTable(db, table, GroupUserTables.GROUP_USER_TABLE);
            return db.update(table, groupUserValues(entity), GroupUserTables.USER_ID + " = ?",
                    new String[]{String.valueOf(entity.getUserId())}) > 0;
        }, false);
    }

    @Override
    public boolean deleteGroupUser(final String groupId, final int userId) {
        return write(db -> {
            String table = GroupUserTables.getTableNameOfGroupUser(groupId);
            return tableExists(db, table) && db.delete(table, GroupUserTables.USER_ID + " = ?", new String[]{String.valueOf(userId)}) > 0;
        }, false);
    }

    @Override
    public List<GroupUserEntity> queryGroupUser(final String groupId) {
        return read(db -> {
            ArrayList<GroupUserEntity> list = new ArrayList<>();
            String table = GroupUserTables.getTableNameOfGroupUser(groupId);
            if (!tableExists(db, table)) {
                return list;
            }
            Cursor c = db.query(table, null, null, null, null, null, GroupUserTables.ID + " ASC", null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String updateTime = str(c, GroupUserTables.UPDATE_TIME);
                        list.add(new GroupUserEntity(new JSONObject(str(c, GroupUserTables.RAW_DATA)),
                                TextUtils.isEmpty(updateTime) ? 0L : Long.parseLong(updateTime)));
                    }
                } finally {
                    c.close();
                }
            }
            return list;
        }, new ArrayList<>());
    }

    @Override
    public void dropGroupUserTable(final String groupId) {
        write(db -> {
            db.execSQL("DROP TABLE IF EXISTS [" + GroupUserTables.getTableNameOfGroupUser(groupId) + "]");
            return true;
        }, false);
    }

    @Override
    public void clearGroupUser(final String groupId) {
        write(db -> {
            String table = GroupUserTables.getTableNameOfGroupUser(groupId);
            return tableExists(db, table) ? db.delete(table, null, null) : 0;
        }, 0);
    }
}
