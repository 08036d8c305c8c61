/*
 * Parses the room message that announces a change-singer card being played. It takes the game
 * snapshot and the card animation's start and end timestamps from the "content" object. The nested
 * Builder wraps construction so that malformed input yields null, and isValid decides whether the
 * parsed result can be used.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :换歌手卡
 */
public class SingerDuelGameChangeSingerCardMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_PLAYED_CHANGE_SINGER_CARD";

    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;      //引用游戏对象
    private long cardAnimationStartTime = 0L;   //卡片动画的开始时间戳
    private long cardAnimationEndTime = 0L;     //卡片动画结束的时间戳

    public SingerDuelGameChangeSingerCardMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // Without a content object every field keeps its default, so both animation times stay 0
        // and isValid returns false.
        JSONObject contentObj = json.optJSONObject("content");
        if (contentObj != null) {
            JSONObject baseInfoObj = contentObj.optJSONObject("baseInfo");
            if (baseInfoObj != null) {
                this.gameInfo = new SingerDuelGameEntity(baseInfoObj);
            } else {
                this.gameInfo = null;
            }
            // optLong gives 0 for a missing key, which isValid rejects.
            this.cardAnimationStartTime = contentObj.optLong("cardAnimationStartTime");
            this.cardAnimationEndTime = contentObj.optLong("cardAnimationEndTime");
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameChangeSingerCardMessage, Builder> {


        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


        @Override
        public SingerDuelGameChangeSingerCardMessage build() {
            SingerDuelGameChangeSingerCardMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGameChangeSingerCardMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    msg = null;
                }
            }
            return msg;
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

    /**
     * Adds no sub-content JSON of its own; the message is only decoded here.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * Both animation timestamps must be positive before the game snapshot is checked for presence
     * and for passing assertSelfNonNull.
     */
    @Override
    public boolean isValid() {
        boolean validTag = this.cardAnimationStartTime > 0L && this.cardAnimationEndTime > 0L;
        if (validTag)
            validTag = gameInfo != null && gameInfo.assertSelfNonNull();
        return validTag;
    }
}
