/*
 * Parses the room message that reports which card was taken after a grab card. It reads the game
 * snapshot, the card animation window and the grabbed card from "content". The Builder turns JSON
 * into an instance or null, and isValid decides usability from the animation times and the
 * snapshot alone.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :选择抢歌卡结果
 */
public class SingerDuelGameGrabCardResultMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_PLAYED_GRAB_CARD_RESULT";

    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;      //引用游戏对象
    private long cardAnimationStartTime = 0L;   //卡片动画的开始时间戳
    private long cardAnimationEndTime = 0L;     //卡片动画结束的时间戳
    private SingerDuelGameCardEntity cardEntity;     //选择的盖牌

    public SingerDuelGameGrabCardResultMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject contentObj = json.optJSONObject("content");
        if (contentObj != null) {
            JSONObject baseInfoObj = contentObj.optJSONObject("baseInfo");
            if (baseInfoObj != null) {
                this.gameInfo = new SingerDuelGameEntity(baseInfoObj);
            } else {
                this.gameInfo = null;
            }
            this.cardAnimationStartTime = contentObj.optLong("cardAnimationStartTime");
            this.cardAnimationEndTime = contentObj.optLong("cardAnimationEndTime");
            // The chosen card arrives under the key "grabbedCard". When it is missing, cardEntity
            // is null, which isValid does not reject, so callers of getCardEntity must check for
            // null.
            JSONObject selectCardObj = contentObj.optJSONObject("grabbedCard");
            if(selectCardObj != null){
                this.cardEntity = new SingerDuelGameCardEntity(selectCardObj);
            }else{
                this.cardEntity = null;
            }
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameGrabCardResultMessage, SingerDuelGameGrabCardResultMessage.Builder> {


        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected SingerDuelGameGrabCardResultMessage.Builder getSubBuilder() {
            return this;
        }


        @Override
        public SingerDuelGameGrabCardResultMessage build() {
            SingerDuelGameGrabCardResultMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGameGrabCardResultMessage(minIMVersion, jsonObject);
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

    public SingerDuelGameCardEntity getCardEntity() {
        return cardEntity;
    }

    /**
     * Adds no sub-content JSON of its own; the message is only decoded here.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    @Override
    public boolean isValid() {
        // Without content both times stay 0 and the message is invalid; with them, the snapshot
        // must also exist and pass assertSelfNonNull.
        boolean validTag = this.cardAnimationStartTime > 0L && this.cardAnimationEndTime > 0L;
        if (validTag)
            validTag = gameInfo != null && gameInfo.assertSelfNonNull();
        return validTag;
    }
}
