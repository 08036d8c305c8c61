/*
 * Wraps the server's response for a page of group chat messages. The constructor stores the group
 * id and parses the JSON at once through initSelf, which reads the VIP flag, the latest sequence
 * number and the message list, handing the list to IMMessageFromServerParser. assertSelfNonNull
 * then tells whether the response carried usable values.
 */
package com.pelnoren.chunk.model.chat.detail;

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.parser.IMMessageFromServerParser;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationGroupMessagesResponseEntity implements IEntity {
    private final String groupId;
    /** 是否需要VIP */
    private int requireVip;
    /** 最新消息的seq */
    private long maxSeq;
    /** 消息列表 */
    private ArrayList<AbsGroupChatMessage> messages;

    public ConversationGroupMessagesResponseEntity(String groupId,JSONObject object) {
        this.groupId = groupId;
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            // -1 marks a missing value for requireVip and maxSeq; the null branch sets the same
            // sentinels, so assertSelfNonNull then returns false.
            requireVip = object.optInt("requireVip",-1);
            JSONArray messagesArray = object.optJSONArray("messages");
            if (messagesArray != null) {
                // Without a messages array the list stays null, so getMessages can return null.
                messages = new IMMessageFromServerParser().parseGroupMessageByMessagesElement(messagesArray);
            }
            maxSeq = object.optLong("maxSeq",-1);
        } else {
            requireVip = -1;
            maxSeq = -1;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        return requireVip != -1 &&  maxSeq >= 0;
    }

    public boolean isRequireVip() {
        // Only 1 means VIP is required; 0 and the -1 sentinel both read as false.
        return requireVip == 1;
    }

    public ArrayList<AbsGroupChatMessage> getMessages() {
        return messages;
    }

    public long getLastMessageSeq() {
        return maxSeq;
    }

    public long getLastMessageSeqExt() {
        // Always 0 for group responses.
        return 0;
    }
}
