/*
 * Parses the room message that opens a grab card in a singer duel. Besides the game snapshot it
 * reads two time windows, one for the card animation and one for choosing a card, and the list of
 * cards on offer. The Builder converts raw JSON to an instance or null, and isValid only looks at
 * the animation window and the game snapshot.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :抢歌卡
 */
public class SingerDuelGameGrabCardMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_PLAYED_GRAB_CARD";

    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;      //引用游戏对象
    private long cardAnimationStartTime = 0L;   //卡片动画的开始时间戳
    private long cardAnimationEndTime = 0L;     //卡片动画结束的时间戳
    /**
     * The choice window defaults to 0 when its keys are missing, and isValid does not require it.
     */
    private long selectCardStartTime;   //选择卡片操作动画的开始时间戳
    private long selectCardEndTime;     //选择卡片动画结束的时间戳
    private ArrayList<SingerDuelGameCardEntity> selectCards;     //可选择卡牌

    public SingerDuelGameGrabCardMessage(int version, JSONObject json) throws JSONException {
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
            this.selectCardStartTime = contentObj.optLong("selectCardStartTime");
            this.selectCardEndTime = contentObj.optLong("selectCardEndTime");
            JSONArray selectCardsObj = contentObj.optJSONArray("selectCards");
            // selectCards stays null when the array is absent or empty, so a caller must
            // null-check it rather than test for size 0.
            if(selectCardsObj != null){
                int cardArraySize = selectCardsObj.length();
                if(cardArraySize > 0){
                    this.selectCards = new ArrayList<SingerDuelGameCardEntity>();
                    for(int i = 0;i<cardArraySize;i++){
                        // Cards keep the order of the JSON array; a slot that is not a JSON object
                        // reaches the entity constructor as null.
                        this.selectCards.add(new SingerDuelGameCardEntity(selectCardsObj.optJSONObject(i)));
                    }
                }
            }
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameGrabCardMessage, SingerDuelGameGrabCardMessage.Builder> {


        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected SingerDuelGameGrabCardMessage.Builder getSubBuilder() {
            return this;
        }


        @Override
        public SingerDuelGameGrabCardMessage build() {
            SingerDuelGameGrabCardMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGameGrabCardMessage(minIMVersion, jsonObject);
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

    public long getSelectCardStartTime() {
        return selectCardStartTime;
    }

    public long getSelectCardEndTime() {
        return selectCardEndTime;
    }

    public ArrayList<SingerDuelGameCardEntity> getSelectCards() {
        return selectCards;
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
        // Positive animation start and end times are checked first, then the snapshot. The offered
        // cards and the choice window may be missing in a valid message.
        boolean validTag = this.cardAnimationStartTime > 0L && this.cardAnimationEndTime > 0L;
        if (validTag)
            validTag = gameInfo != null && gameInfo.assertSelfNonNull();
        return validTag;
    }
}
