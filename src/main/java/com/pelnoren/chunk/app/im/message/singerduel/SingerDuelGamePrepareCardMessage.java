/*
 * Parses the server's prepare-to-play-card room message: game info, round flags, the seat that
 * played last round, animation and play-card time windows, the last round's discard, a turn
 * animation and the allowed card types. The constructor does all parsing once from the "content"
 * object. The getters expose the results, turning the two integer flags into booleans. isValid
 * requires positive play-card times and valid game info, and it accepts a missing last-round
 * discard but not one that fails its own check. Builder.build returns null instead of throwing.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameLastRoundDiscardEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelTurnAnimationEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱对决:准备出牌 消息
 */
public class SingerDuelGamePrepareCardMessage extends AbsRoomMessage {
    public static final String ACTION = "SINGERDUEL_PREPARE_CARD";
    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;                                  // 基本信息
    /**
     * Read with optInt, so an absent key leaves 0; isRoundStart() is true only for the value 1, so
     * 0, 2 or any other value reads as false.
     */
    private int isRoundStart = 0;                                                // 是否本轮开始(1-是)
    /**
     * Kept as the raw server seat number: no 1 is subtracted here.
     */
    private int seatNoOfLastRound = 0;                                      // 上一轮出牌位置
    /**
     * Same convention as isRoundStart: only 1 counts as true.
     */
    private int isLastRoundAutoSkip = 0;                                         // 上一轮是否自动跳过(1-是)
    private long animationStartTime = 0L;                                   // 动画开始时间戳(ms)
    private long animationEndTime = 0L;                                     // 动画结束时间戳(ms)
    private long playCardStartTime = 0L;                                    // 出牌开始时间戳(ms)
    private long playCardEndTime = 0L;                                      // 出牌结束时间戳(ms)
    private SingerDuelGameLastRoundDiscardEntity lastRoundDiscardEntity = null;            // 上一轮弃牌信息
    private SingerDuelTurnAnimationEntity turnAnimation = null;              // 转向动画数据
    private int[] playCardTypes = null;                                     // 出牌类型

    public SingerDuelGamePrepareCardMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObject = jsonObject.optJSONObject("content");
        // Without "content" all times stay 0 and isValid returns false.
        if (contentObject == null) {
            return;
        }
        // baseInfo
        JSONObject baseInfoObject = contentObject.optJSONObject("baseInfo");
        gameInfo = baseInfoObject != null ? new SingerDuelGameEntity(baseInfoObject) : null;
        isRoundStart = contentObject.optInt("isRoundStart");
        seatNoOfLastRound = contentObject.optInt("seatNoOfLastRound");
        isLastRoundAutoSkip = contentObject.optInt("isLastRoundAutoSkip");
        animationStartTime = contentObject.optLong("animationStartTime");
        animationEndTime = contentObject.optLong("animationEndTime");
        playCardStartTime = contentObject.optLong("playCardStartTime");
        playCardEndTime = contentObject.optLong("playCardEndTime");
        // discardInfoOfLastRound
        JSONObject discardInfoOfLastRoundObject = contentObject.optJSONObject("discardInfoOfLastRound");
        // null when the key is absent; isValid treats that as acceptable.
        lastRoundDiscardEntity = discardInfoOfLastRoundObject != null ? new SingerDuelGameLastRoundDiscardEntity(discardInfoOfLastRoundObject) : null;
        // playCardTypes
        JSONArray playCardTypesArray = contentObject.optJSONArray("playCardTypes");
        // Left null when the array is absent or empty, so callers must test for null.
        if (playCardTypesArray != null) {
            int length = playCardTypesArray.length();
            if (length > 0) {
                playCardTypes = new int[length];
                for (int i = 0; i < length; i++) {
                    playCardTypes[i] = playCardTypesArray.optInt(i);
                }
            }
        }
        // The entity is built on every pass, even from a null argument when "turnAnimation" is
        // absent. It is kept only if its own assertSelfNonNull check passes; otherwise
        // turnAnimation is null.
        SingerDuelTurnAnimationEntity entity = new SingerDuelTurnAnimationEntity(contentObject.optJSONObject("turnAnimation"));
        turnAnimation = entity.assertSelfNonNull() ? entity : null;
    }

    public SingerDuelGameEntity getGameInfo() {
        return gameInfo;
    }

    public SingerDuelTurnAnimationEntity getTurnAnimation() {
        return turnAnimation;
    }

    public boolean isRoundStart() {
        return isRoundStart == 1;
    }

    public int seatNoOfLastRound() {
        return seatNoOfLastRound;
    }

    public boolean isLastRoundAutoSkip() {
        return isLastRoundAutoSkip == 1;
    }

    public long getAnimationStartTime() {
        return animationStartTime;
    }

    public long getAnimationEndTime() {
        return animationEndTime;
    }

    public long getPlayCardStartTime() {
        return playCardStartTime;
    }

    public long getPlayCardEndTime() {
        return playCardEndTime;
    }

    public SingerDuelGameLastRoundDiscardEntity getLastRoundDiscardEntity() {
        return lastRoundDiscardEntity;
    }

    public int[] getPlayCardTypes() {
        return playCardTypes;
    }

    @Override
    public boolean isValid() {
        // Only the play-card times are required here; animation times of 0 still pass.
        if (playCardStartTime <= 0 || playCardEndTime <= 0) {
            return false;
        }
        if (gameInfo == null || !gameInfo.assertSelfNonNull()) {
            return false;
        }
        // A discard entity that is present must pass its own check, so one incomplete discard
        // object invalidates the whole message.
        if (lastRoundDiscardEntity != null && !lastRoundDiscardEntity.assertSelfNonNull()) {
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGamePrepareCardMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected SingerDuelGamePrepareCardMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGamePrepareCardMessage build() {
            // null when jsonObject is null or the constructor throws JSONException.
            SingerDuelGamePrepareCardMessage message = null;
            if (null != this.jsonObject) {
                try {
                    message = new SingerDuelGamePrepareCardMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                    // 解析失败时不生成消息
                }
            }
            return message;
        }
    }
}
