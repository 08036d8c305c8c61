/*
 * Parses a room message that carries the room's queue as an ordered list of ints, read from the
 * "queue" array in content. The constructor throws when content is missing, and the Builder maps
 * that failure and a null input to a null result.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomQueueChangeMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_QUEUE_CHANGE";
    private final List<Integer> userQueue;

    protected ClawDollRoomQueueChangeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null ");
        }
        JSONArray array = content.optJSONArray("queue");
        // The order of the JSON array is kept. A missing queue gives an empty list, so
        // getUserQueue never returns null. Entries that can't be read as numbers become 0; for
        // example [12, null, 5] yields [12, 0, 5].
        if (array != null) {
            int len = array.length();
            // Sized to the array length so the list does not grow while entries are added.
            userQueue = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                userQueue.add(array.optInt(i));
            }
        } else {
            userQueue = new ArrayList<>(0);
        }
    }

    /**
     * Returns the list held by the message itself, not a copy.
     */
    public List<Integer> getUserQueue() {
        return userQueue;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomQueueChangeMessage, ClawDollRoomQueueChangeMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomQueueChangeMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomQueueChangeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomQueueChangeMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
