/*
 * Parses the recent-conversations response into two results: a list of private ChatRecentInfo
 * entries, and a map from group id to that group's entity plus preview message. Each array element
 * is parsed inside its own try, so a malformed entry is skipped and the others are still read. The
 * entity counts as valid only when a "conversations" array was present; the group map is built
 * independently from the "groups" array. RecentConversationsRequest uses the map to fetch group
 * settings and then appends group entries to the same list.
 */
package com.pelnoren.chunk.model.chat.recent;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.parser.IMMessageFromServerParser;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentConversationsResponseEntity implements IEntity {

    /**
     * Null until a "conversations" array is seen; assertSelfNonNull depends on this.
     */
    private List<ChatRecentInfo> recentConversations;
    /**
     * Keyed by group id, so a later entry with the same id replaces an earlier one. It stays null
     * when the response has no "groups" array.
     */
    private HashMap<String, GroupConversationParams> recentGroupConversationsGroups;

    public RecentConversationsResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray conversations = jsonObject.optJSONArray("conversations");
            if (conversations != null) {
                recentConversations = new ArrayList<>();
                // One parser is shared by every conversation in the loop.
                final IMMessageFromServerParser parser = new IMMessageFromServerParser();
                for (int i = 0, len = conversations.length(); i < len; i++) {
                    try {
                        JSONObject conversation = conversations.optJSONObject(i);
                        if (conversation != null) {
                            // 最近一条消息的发送时间
                            long lastSendTime = conversation.optLong("lastSendTime", -1);
                            BaseUserEntity user = new BaseUserEntity(conversation
                                    .optJSONObject("user"));
                            JSONObject recentMessage = conversation.optJSONObject("recentMessage");
                            // A conversation is kept only with a positive send time, a valid user
                            // and a recentMessage object.
                            if (lastSendTime > 0
                                    && user.assertSelfNonNull()
                                    && recentMessage != null) {
                                // A missing body gives an empty string. new JSONObject("") then
                                // throws, and the catch skips that entry.
                                String body = recentMessage.optString("body");
                                if (body != null) {
                                    // The message body is parsed in the context of the
                                    // conversation user's id.
                                    PrivateAbstractMessage message = parser.parseMessageByBodyElement(
                                            user.getUserId(),
                                            new JSONObject(body));
                                    if (message != null && message.isValid()) {
                                        ChatRecentInfo recentInfo = new ChatRecentInfo(user);
                                        BaseUserEntity sender = message.getSender();
                                        if (sender != null) {
                                            // The second argument is true when the message
                                            // sender's id differs from the conversation user's id.
                                            recentInfo.updateRecentConversationExtra(message,
                                                    user.getUserId() != sender.getUserId(),
                                                    true);
                                            recentInfo.setLastMsgId(message.getId());
                                            recentInfo.setLastMsgStatus(message.getStatus());
                                            recentInfo.setLastMsgSysTag(message.getSysTag());
                                            // The displayed time comes from the message's create
                                            // time; lastSendTime is used only as the filter above.
                                            recentInfo.setLastMsgTime(message.getCreateTime());
                                            recentInfo.setLastMsg(PrivateAbstractMessage.Utils
                                                    .getMessageDisplayText(message));
                                            recentConversations.add(recentInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignore) {}
                }
            }

            JSONArray groups = jsonObject.optJSONArray("groups");
            if (groups != null) {
                // Created even for an empty "groups" array, in which case the getter returns an
                // empty map, not null.
                if (recentGroupConversationsGroups == null) {
                    recentGroupConversationsGroups = new HashMap<>();
                }
                final IMMessageFromServerParser parser = new IMMessageFromServerParser();
                for (int i = 0, len = groups.length(); i < len; i++) {
                    try {
                        JSONObject jo = groups.optJSONObject(i);
                        if (jo != null) {
                            // optInt defaults to 0, so entries with a missing or unknown type are
                            // ignored.
                            int groupType = jo.optInt("groupType");
                            if (groupType == 2) {
                                VIPChatGroupEntity group = new VIPChatGroupEntity(jo);
                                JSONObject recentMessage = jo.optJSONObject("recentMessage");
                                if (recentMessage != null) {
                                    String body = recentMessage.optString("body");
                                    AbsGroupChatMessage message = parser.parseMessageByBodyElement(
                                            new JSONObject(body));
                                    // Only preview messages are kept. VIP groups are not validated
                                    // first, unlike family groups below.
                                    if (message != null && message.isPreview()) {
                                        GroupConversationParams params = new GroupConversationParams(
                                                group, message);
                                        recentGroupConversationsGroups.put(
                                                group.getGroupId(), params);
                                    }
                                }
                            } else if (groupType == 1) {
                                FamilyChatGroupEntity group
                                        = new FamilyChatGroupEntity(jo);
                                JSONObject recentMessage = jo.optJSONObject("recentMessage");
                                // A family group without a valid family fails this check and is
                                // skipped.
                                if (group.assertSelfNonNull()
                                        && recentMessage != null) {
                                    String body = recentMessage.optString("body");
                                    AbsGroupChatMessage message = parser.parseMessageByBodyElement(
                                            new JSONObject(body));
                                    if (message != null && message.isPreview()) {
                                        GroupConversationParams params = new GroupConversationParams(
                                                group, message);
                                        recentGroupConversationsGroups.put(group.getGroupId(),
                                                params);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignore) {}
                }
            }
        } else {
            // A null JSON leaves the entity invalid and does not touch the group map.
            recentConversations = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return recentConversations != null;
    }

    public List<ChatRecentInfo> getRecentConversations() {
        return recentConversations;
    }

    public HashMap<String, GroupConversationParams> getRecentGroupConversationsGroups() {
        return recentGroupConversationsGroups;
    }

    /**
     * Pairs a group with its preview message. The private constructor means only this entity
     * creates instances, while the public final fields let the request read them directly.
     */
    public static final class GroupConversationParams {
        public final AbsChatGroupEntity group;
        public final AbsGroupChatMessage message;

        private GroupConversationParams(AbsChatGroupEntity group,
                                        AbsGroupChatMessage message) {
            this.group = group;
            this.message = message;
        }
    }
}
