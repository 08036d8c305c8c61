/*
 * Carries a room's weekly ranking list as a JSON array, either parsed from an incoming message
 * whose "content" object holds "rankings", or assembled locally through the Builder via
 * setRankings. Builder.build takes the parsing path whenever a JSON object was supplied, and
 * otherwise copies the builder's array. getSubContentJson wraps the array back under "rankings"
 * for outgoing content. Both the message and the builder treat a missing array as invalid.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间周排行消息
 * 消息内容中的 rankings 是一个数组
 *
 */

public class RoomWeekRankingMessage extends AbsRoomMessage
{
    private static final int VERSION = 1;
    public static final String ACTION = "ROOM_WEEK_RANKING";

    private final JSONArray rankingsJsonArray;

    /**
     * getJSONObject throws when "content" is absent, and Builder.build turns that into a null
     * result. optJSONArray instead yields null for a missing or non-array "rankings", which
     * isValid rejects afterwards.
     */
    private RoomWeekRankingMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);

        JSONObject contentJsonObject = msgJson.getJSONObject("content");
        rankingsJsonArray = contentJsonObject.optJSONArray("rankings");
    }

    private RoomWeekRankingMessage(Builder builder) {
        super(builder, ACTION, VERSION);

        rankingsJsonArray = builder.rankingsJsonArray;
    }


    public JSONArray getRankingsJsonArray() {
        return rankingsJsonArray;
    }


    @Override
    public boolean isValid() {
        // A parsed message without "rankings" still builds, but it is reported invalid here before
        // the base checks run.
        return rankingsJsonArray != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Returning null keeps serialization in step with isValid: without an array there is no
        // sub-content.
        if (rankingsJsonArray == null) {
            return null;
        }
        JSONObject contentItem = new JSONObject();
        contentItem.put("rankings",rankingsJsonArray);
        return contentItem;
    }

    public static class Builder extends AbsRoomMessage.Builder<RoomWeekRankingMessage, Builder> {
        private volatile JSONArray rankingsJsonArray;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(VERSION);
        }

        public Builder setRankings(JSONArray jsonArray)
        {
            rankingsJsonArray = jsonArray;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public RoomWeekRankingMessage build() {
            // Stays null if parsing throws, so callers must null-check the result.
            RoomWeekRankingMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new RoomWeekRankingMessage(minIMVersion, jsonObject);
                } catch (JSONException ignore) {
                }
            } else {
                message = new RoomWeekRankingMessage(this);
            }
            return message;
        }

        @Override
        public boolean isValid() {
            // Any builder holding a JSON object counts as valid without further checks. A local
            // builder needs a positive minIMVersion, a sender passing assertSelfNonNull, a room id
            // or code, a positive sendTime and the rankings array; for example, an empty roomId
            // with a non-empty roomCode still passes.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() &&
                    (!TextUtils.isEmpty(roomId) || !TextUtils.isEmpty(roomCode)) && sendTime > 0 &&
                    rankingsJsonArray != null);
        }
    }
}
