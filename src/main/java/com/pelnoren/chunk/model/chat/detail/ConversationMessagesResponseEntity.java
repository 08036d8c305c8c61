/*
 * Wraps the server's response for a page of private messages with one target user, parsing it in
 * the constructor through initSelf. The target user id goes to IMMessageFromServerParser together
 * with the messages array, and assertSelfNonNull reports whether the VIP flag and last send time
 * arrived.
 */
package com.pelnoren.chunk.model.chat.detail;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.parser.IMMessageFromServerParser;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.List;

import org.json.JSONObject;

public class ConversationMessagesResponseEntity implements IEntity {
    private final int targetUserId;
    private int requireVip;
    private long lastSendTime;
    private List<PrivateAbstractMessage> messages;

    public ConversationMessagesResponseEntity(final int targetUserId,JSONObject object) {
        // Sentinels are set before initSelf runs, so they survive its early return for a null
        // object or one without requireVip, and assertSelfNonNull then returns false.
        this.requireVip = -1;
        this.lastSendTime = -1;
        this.targetUserId = targetUserId;
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object == null || !object.has("requireVip")) {
            return;
        }
        requireVip = object.optInt("requireVip",-1);
        lastSendTime = object.optLong("lastSendTime",-1);
        // optJSONArray gives null when the messages key is absent, and that null is what the
        // parser receives.
        messages = new IMMessageFromServerParser().parseMessageByMessagesElement(targetUserId,object.optJSONArray("messages"));
    }

    @Override
    public boolean assertSelfNonNull() {
        return this.requireVip != -1 && this.lastSendTime >= 0;
    }

    public boolean isRequireVip() {
        return requireVip == 1;
    }

    public List<PrivateAbstractMessage> getMessages() {
        return messages;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }
}
