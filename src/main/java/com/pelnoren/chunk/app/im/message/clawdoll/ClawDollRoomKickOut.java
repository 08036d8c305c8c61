/*
 * Parses a room message carrying a userCount and a list of kicks as an int array, both from the
 * "content" object. Missing content makes the constructor throw, which the Builder reports as a
 * null result. A missing or empty "kicks" array yields a zero-length array, so getKicks never
 * returns null.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomKickOut extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_KICKOUT";
    private final int userCount;
    private final int[] kicks;

    protected ClawDollRoomKickOut(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        userCount = content.optInt("userCount");
        JSONArray array = content.optJSONArray("kicks");
        if (array != null && array.length() > 0) {
            int len = array.length();
            kicks = new int[len];
            for (int i = 0; i < len; i++) {
                // Each entry is read with optInt, so a value that can't be read as a number
                // becomes 0 instead of aborting the parse; for example [3, "x", 7] gives {3, 0,
                // 7}.
                kicks[i] = array.optInt(i);
            }
        } else {
            kicks = new int[0];
        }
    }

    public int getUserCount() {
        return userCount;
    }

    /**
     * Returns the same array every time, so a caller that changes its elements changes them for
     * every later caller.
     */
    public int[] getKicks() {
        return kicks;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomKickOut, ClawDollRoomKickOut.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomKickOut build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomKickOut(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomKickOut.Builder getSubBuilder() {
            return this;
        }
    }
}
