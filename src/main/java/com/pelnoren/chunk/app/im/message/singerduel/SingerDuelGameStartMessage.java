/*
 * Parses the room message that starts a duel round, holding the game entity, the animation,
 * initial-card and card-change time windows, the seats allowed to change cards, and a member
 * update time. All parsing happens once in the constructor, and callers then read the results
 * through getters. isValid decides whether the parsed times and game entity are usable. The
 * Builder wraps the constructor and yields null instead of throwing when the JSON cannot be
 * parsed.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 啊唱游戏游戏对局开始消息
 */
public class SingerDuelGameStartMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_GAME_START";
    private static final int VERSION = 1;
    //变量
    private long animationStartTime = 0;
    private long animationEndTime = 0;
    private long initCardStartTime = 0;
    private long initCardEndTime = 0;
    private long changeCardStartTime = 0;
    private long changeCardEndTime = 0;
    /**
     * Stays null when the seat array is absent or empty, so callers must check for null rather
     * than expect an empty array.
     */
    private int[] changeCardAvailableSeatIndices = null;
    private long memberUpdateTime = 0;
    //对象
    private final SingerDuelGameEntity gameInfo;

    public SingerDuelGameStartMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // Both "content" and its "baseInfo" are read with getJSONObject, so a missing one throws
        // JSONException and no message is built.
        JSONObject contentJson = jsonObject.getJSONObject("content");
        this.gameInfo = new SingerDuelGameEntity(contentJson.getJSONObject("baseInfo"));
        // optLong yields 0 for a missing key; isValid rejects 0 for the initial-card and
        // change-card times but not for the two animation times.
        this.animationStartTime = contentJson.optLong("animationStartTime");
        this.animationEndTime = contentJson.optLong("animationEndTime");
        this.initCardStartTime = contentJson.optLong("initCardStartTime");
        this.initCardEndTime = contentJson.optLong("initCardEndTime");
        this.changeCardStartTime = contentJson.optLong("changeCardStartTime");
        this.changeCardEndTime = contentJson.optLong("changeCardEndTime");
        //JsonArray <int>,服务端传送到客户端时的座位坐标+1，所以客户端要-1
        JSONArray jsonArray = contentJson.optJSONArray("changeCardAvailableSeatNos");
        if (jsonArray != null) {
            int size = jsonArray.length();
            if (size > 0) {
                this.changeCardAvailableSeatIndices = new int[size];
                for (int i = 0; i < size; i++) {
                    // Turns the server's one-based seat number into a zero-based index, e.g. [1,
                    // 3] becomes [0, 2]; an entry that is not a number reads as 0 and becomes -1.
                    changeCardAvailableSeatIndices[i] = jsonArray.optInt(i) - 1;
                }
            }
        }
        // Unlike the other times this key is required: getLong throws when it is absent, which
        // makes build return null.
        this.memberUpdateTime = contentJson.getLong("memberUpdateTime");
    }

    public SingerDuelGameEntity getGameInfo() {
        return gameInfo;
    }

    public long getAnimationStartTime() {
        return animationStartTime;
    }

    public long getAnimationEndTime() {
        return animationEndTime;
    }

    public long getInitCardStartTime() {
        return initCardStartTime;
    }

    public long getInitCardEndTime() {
        return initCardEndTime;
    }

    public long getChangeCardStartTime() {
        return changeCardStartTime;
    }

    public long getChangeCardEndTime() {
        return changeCardEndTime;
    }

    public int[] getChangeCardAvailableSeatIndices() {
        return changeCardAvailableSeatIndices;
    }

    public long getMemberUpdateTime() {
        return memberUpdateTime;
    }

    @Override
    public boolean isValid() {
        return initCardStartTime > 0
                && initCardEndTime > 0
                && changeCardStartTime > 0
                && changeCardEndTime > 0
                && gameInfo != null
                && gameInfo.assertSelfNonNull();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameStartMessage, Builder> {
        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public SingerDuelGameStartMessage build() {
            SingerDuelGameStartMessage message = null;
            if (jsonObject != null) {
                try {
                    // A JSONException from any required key is swallowed, so build returns null
                    // for such payloads as well as when jsonObject is null.
                    message = new SingerDuelGameStartMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
