/*
 * Parses a match-fail room message for a lobby round into a lobby id, a round id and an int array
 * of fail entries. The Builder hands its raw JSON to the parsing constructor; build() returns null
 * when there is no JSON or when parsing throws. The builder-based constructor fills none of the
 * parsed fields. Nothing is serialized back, as getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.flashroom;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪唱组件
 * 未匹配到演唱者
 */
public class FlashRoomLobbyMatchFailMessage extends AbsRoomMessage {
    public static final String ACTION = "FLASHDUET_MATCH_FAIL";
    private static final int VERSION = 1;

    private String lobbyId;
    private String roundId;
    private int[] fails;

    protected FlashRoomLobbyMatchFailMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // A missing "content" leaves the ids null and fails null; optString returns "" for an
        // absent id inside a present content object.
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            lobbyId = content.optString("lobbyId");
            roundId = content.optString("roundId");
            // fails stays null when the key is absent, while an empty array yields a zero-length
            // array, so callers must handle both cases.
            JSONArray fails = content.optJSONArray("fails");
            if (fails != null) {
                int size = fails.length();
                this.fails = new int[size];
                for (int i = 0; i < size; i++) {
                    // optInt yields 0 for entries that are not numbers; for example [12, "x", 7]
                    // becomes {12, 0, 7}.
                    this.fails[i] = fails.optInt(i);
                }
            }
        }
    }

    public String getLobbyId() {
        return lobbyId;
    }

    public String getRoundId() {
        return roundId;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by the message.
     */
    public int[] getFails() {
        return fails;
    }

    protected FlashRoomLobbyMatchFailMessage(Builder builder, String mid, int createMs) {
        super(builder, mid, createMs);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<FlashRoomLobbyMatchFailMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


        @Override
        public boolean isValid() {
            // Raw JSON alone makes the builder valid; otherwise version, sender and room id must
            // all be usable.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        public FlashRoomLobbyMatchFailMessage build() {
            // The null result covers both a missing jsonObject and a swallowed JSONException.
            FlashRoomLobbyMatchFailMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FlashRoomLobbyMatchFailMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }


    }
}
