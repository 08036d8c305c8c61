/*
 * Marks a group as recycled, holding only the group id, and sends no sub content of its own.
 */
package com.pelnoren.chunk.app.im.message.system;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMGroupRecycledMessage extends AbsRoomMessage {
    private static final int VERSION = 1;
    private final String groupId;

    public IMGroupRecycledMessage(String groupId) throws JSONException {
        // The superclass is given a small fixed JSON object instead of a received message.
        super(VERSION,new JSONObject().put("fancied",1));
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public boolean isValid() {
        // Any non-null groupId is valid, including "".
        return groupId != null && groupId.length() >= 0;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

}
