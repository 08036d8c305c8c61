/*
 * Parses the server's raid and examine-card room message, which carries game info, a
 * card-animation window, a play-card window, per-seat examine status, allowed card types and the
 * reason for the examination. The constructor reads every field once from the "content" object.
 * The getters hand them out unchanged. isValid depends on the card-animation times and the game
 * info, not on the play-card times. Builder.build converts a JSONException from the constructor
 * into a null result.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameExamineCardSeatStatusEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱对决: 突袭 检牌 行动 消息
 */
public class SingerDuelGameRaidCardMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_RAID_CARD_SWITCH_PLAYER";
    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;                                          // 基本信息
    private long cardAnimationStartTime = 0L;                                       // 牌局动画开始时间(ms)
    private long cardAnimationEndTime = 0L;                                         // 牌局动画结束时间(ms)
    private long playCardStartTime = 0L;                                            // 出牌开始时间戳(ms)
    private long playCardEndTime = 0L;                                              // 出牌结束时间戳(ms)
    /**
     * One entity per element of "seatStatus", in server order; null when that array is absent or
     * empty.
     */
    private SingerDuelGameExamineCardSeatStatusEntity[] seatStatus = null;                          // 检牌位置及状态
    private int[] playCardTypes = null;                                             // 出牌类型
    /**
     * Holds a value from SingerDuelConfig.ExamineCardReason; the explicit default in optInt stores
     * 0 when "reason" is missing.
     */
    @SingerDuelConfig.ExamineCardReason
    private int reason = 0;                                                         // 检牌原因

    public SingerDuelGameRaidCardMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.optJSONObject("content");
        // With no "content", the animation times stay 0 and isValid fails.
        if (contentObject == null) {
            return;
        }
        // baseInfo
        JSONObject baseInfoObject = contentObject.optJSONObject("baseInfo");
        gameInfo = baseInfoObject != null ? new SingerDuelGameEntity(baseInfoObject) : null;
        cardAnimationStartTime = contentObject.optLong("cardAnimationStartTime");
        cardAnimationEndTime = contentObject.optLong("cardAnimationEndTime");
        playCardStartTime = contentObject.optLong("playCardStartTime");
        playCardEndTime = contentObject.optLong("playCardEndTime");
        // reason
        reason = contentObject.optInt("reason", 0);
        // seatStatus
        JSONArray seatStatusArray = contentObject.optJSONArray("seatStatus");
        // An absent or empty array leaves seatStatus null, never a zero-length array.
        if (seatStatusArray != null) {
            int length = seatStatusArray.length();
            if (length > 0) {
                seatStatus = new SingerDuelGameExamineCardSeatStatusEntity[length];
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not a JSON object, and
                    // that null goes straight to the entity constructor.
                    seatStatus[i] = new SingerDuelGameExamineCardSeatStatusEntity(seatStatusArray.optJSONObject(i));
                }
            }
        }
        // playCardTypes
        JSONArray playCardTypesArray = contentObject.optJSONArray("playCardTypes");
        // Same null-when-absent-or-empty rule as seatStatus.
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

    public long getCardAnimationStartTime() {
        return cardAnimationStartTime;
    }

    public long getCardAnimationEndTime() {
        return cardAnimationEndTime;
    }

    public long getPlayCardStartTime() {
        return playCardStartTime;
    }

    public long getPlayCardEndTime() {
        return playCardEndTime;
    }

    public SingerDuelGameExamineCardSeatStatusEntity[] getSeatStatus() {
        return seatStatus;
    }

    public int[] getPlayCardTypes() {
        return playCardTypes;
    }

    @SingerDuelConfig.ExamineCardReason
    public int getReason() {
        return reason;
    }

    @Override
    public boolean isValid() {
        // Validity rests on the card-animation times; play-card times of 0 still pass.
        if (cardAnimationStartTime <= 0 || cardAnimationEndTime <= 0) {
            return false;
        }
        // Game info must exist and pass its own check.
        if (gameInfo == null || !gameInfo.assertSelfNonNull()) {
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameRaidCardMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGameRaidCardMessage build() {
            // null when jsonObject is null or construction throws JSONException.
            SingerDuelGameRaidCardMessage message = null;
            if (null != this.jsonObject) {
                try {
                    message = new SingerDuelGameRaidCardMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                    // 解析失败时不生成消息
                }
            }
            return message;
        }
    }
}
