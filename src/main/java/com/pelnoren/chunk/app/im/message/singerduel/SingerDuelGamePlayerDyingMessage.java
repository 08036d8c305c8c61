/*
 * Parses the server's player-dying room message into the game info, a time window for playing a
 * card while dying, the dying player's seat and the seats and card types allowed to act. The
 * constructor reads everything from the "content" object once. The getters then return those
 * parsed values, and isValid decides whether the message can be used. Server seat numbers are
 * stored as zero-based indices by subtracting 1. Builder.build wraps the constructor and yields
 * null instead of propagating a JSONException.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱对决:濒死 消息
 */
public class SingerDuelGamePlayerDyingMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_PLAYER_DYING";
    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;                  // 游戏信息
    private long playCardStartTime = 0L;                    // 濒死出牌开始时间戳，ms
    private long playCardEndTime = 0L;                      // 濒死出牌结束时间戳，ms
    private int dyingUserSeatIndex = 0;               // 濒死玩家位置 (服务端座位号减 1)
    private int[] playCardAvailableSeatIndices = null;      // 濒死出牌可用位置 (服务端座位号减 1)
    private int[] playCardTypes = null;                     // 濒死出牌类型

    /**
     * If "content" is absent the constructor returns after the base setup and every field keeps
     * its default, so isValid reports false because both times are still 0.
     */
    public SingerDuelGamePlayerDyingMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.optJSONObject("content");
        if (contentObject == null) {
            return;
        }
        // baseInfo
        JSONObject baseInfoObject = contentObject.optJSONObject("baseInfo");
        // A missing "baseInfo" leaves gameInfo null, which isValid rejects.
        gameInfo = baseInfoObject != null ? new SingerDuelGameEntity(baseInfoObject) : null;
        playCardStartTime = contentObject.optLong("playCardStartTime");
        playCardEndTime = contentObject.optLong("playCardEndTime");
        // optInt gives 0 for an absent key, which becomes -1 here and fails the seat check in
        // isValid; server seat 3 becomes index 2.
        dyingUserSeatIndex = contentObject.optInt("dyingUserSeatNo") - 1;
        // playCardAvailableSeatNos
        JSONArray availableSeatNosArray = contentObject.optJSONArray("playCardAvailableSeatNos");
        // The array stays null both when the key is absent and when it is empty, so callers must
        // test for null rather than for zero length.
        if (availableSeatNosArray != null) {
            int length = availableSeatNosArray.length();
            if (length > 0) {
                playCardAvailableSeatIndices = new int[length];
                for (int index = 0; index < length; index++) {
                    // An entry that is not a number reads as 0 and is stored as -1.
                    playCardAvailableSeatIndices[index] = availableSeatNosArray.optInt(index) - 1;
                }
            }
        }
        // playCardTypes
        JSONArray playCardTypesArray = contentObject.optJSONArray("playCardTypes");
        // As with the seats, an absent or empty array leaves playCardTypes null.
        if (playCardTypesArray != null) {
            int length = playCardTypesArray.length();
            if (length > 0) {
                playCardTypes = new int[length];
                for (int i = 0; i < length; i++) {
                    playCardTypes[i] = playCardTypesArray.optInt(i);
                }
            }
        }
    }

    public SingerDuelGameEntity getGameInfo() {
        return gameInfo;
    }

    public long getPlayCardStartTime() {
        return playCardStartTime;
    }

    public long getPlayCardEndTime() {
        return playCardEndTime;
    }

    public int getDyingUserSeatIndex() {
        return dyingUserSeatIndex;
    }

    public int[] getPlayCardAvailableSeatIndices() {
        return playCardAvailableSeatIndices;
    }

    public int[] getPlayCardTypes() {
        return playCardTypes;
    }

    @Override
    public boolean isValid() {
        // Both play-card times must be positive; only their sign is tested, not their order.
        if (playCardStartTime <= 0L || playCardEndTime <= 0L) {
            return false;
        }
        if (gameInfo == null || !gameInfo.assertSelfNonNull()) {
            return false;
        }
        // Rejects the -1 produced by a missing or zero seat number.
        if (dyingUserSeatIndex < 0) {
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGamePlayerDyingMessage, SingerDuelGamePlayerDyingMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Returning this satisfies the base builder's self-type parameter.
         */
        @Override
        protected SingerDuelGamePlayerDyingMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGamePlayerDyingMessage build() {
            // Returns null when jsonObject is null or the constructor throws JSONException, so
            // callers must handle a null message.
            SingerDuelGamePlayerDyingMessage message = null;
            if (null != this.jsonObject) {
                try {
                    message = new SingerDuelGamePlayerDyingMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                    // 解析失败时不生成消息
                }
            }
            return message;
        }
    }
}
