/*
 * Parses the server's prepare-to-discard room message into game info, a discard time window and
 * the number of cards to discard. The constructor reads these from the "content" object; the
 * getters return them as stored. isValid accepts the message only with positive discard times and
 * game info whose own check passes. Builder.build returns null instead of throwing.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱对决: 准备弃牌消息
 */
public class SingerDuelGamePrepareDiscardCardMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_PREPARE_DISCARD";
    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;          // 游戏信息
    private long discardStartTime = 0;              // 弃牌开始时间
    private long discardEndTime = 0;                // 弃牌结束时间
    /**
     * optInt yields 0 when the key is absent, and isValid accepts that value.
     */
    private int discardCardNum = 0;                 // 弃牌总数

    public SingerDuelGamePrepareDiscardCardMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.optJSONObject("content");
        // A missing "content" leaves both discard times at 0, so isValid returns false.
        if (contentObject == null) {
            return;
        }
        // baseInfo
        JSONObject baseInfoObject = contentObject.optJSONObject("baseInfo");
        gameInfo = baseInfoObject != null ? new SingerDuelGameEntity(baseInfoObject) : null;
        discardStartTime = contentObject.optLong("discardStartTime");
        discardEndTime = contentObject.optLong("discardEndTime");
        discardCardNum = contentObject.optInt("discardCardNum");
    }

    public SingerDuelGameEntity getGameInfo() {
        return gameInfo;
    }

    public long getDiscardStartTime() {
        return discardStartTime;
    }

    public long getDiscardEndTime() {
        return discardEndTime;
    }

    public int getDiscardCardNum() {
        return discardCardNum;
    }

    @Override
    public boolean isValid() {
        // Both discard times must be positive; their order is not compared.
        if (discardStartTime <= 0 || discardEndTime <= 0) {
            return false;
        }
        if (gameInfo == null || !gameInfo.assertSelfNonNull()) {
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGamePrepareDiscardCardMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGamePrepareDiscardCardMessage build() {
            // Returns null when jsonObject is null or the constructor throws JSONException, so
            // callers must check the result.
            SingerDuelGamePrepareDiscardCardMessage message = null;
            if (null != this.jsonObject) {
                try {
                    message = new SingerDuelGamePrepareDiscardCardMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                    // 解析失败时不生成消息
                }
            }
            return message;
        }
    }
}
