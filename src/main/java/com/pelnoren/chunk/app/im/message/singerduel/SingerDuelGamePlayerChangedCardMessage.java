/*
 * Parses the room message about players changing cards in a singer duel. It reads the game
 * snapshot, the countdown window for changing cards, the seats still allowed to change (turned
 * into 0-based indices) and the players who already changed. Both arrays stay null when their JSON
 * arrays are absent or empty. The Builder maps JSON to an instance or null, and isValid only
 * checks the countdown window and the snapshot.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardChangedPlayerEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :玩家换牌
 */
public class SingerDuelGamePlayerChangedCardMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_PLAYER_CHANGED_CARD";

    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;      //引用游戏对象
    private long changeCardStartTime = 0L;      //换牌倒计时的开始时间戳
    private long changeCardEndTime = 0L;        //换牌倒计时的结束时间戳
    private int[] changeCardAvailableSeatIndices = null;    //可换牌的座位索引（座位号减1）
    private SingerDuelGameCardChangedPlayerEntity[] cardChangedPlayers = null;    //已换牌的玩家信息


    public SingerDuelGamePlayerChangedCardMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject contentObj = json.optJSONObject("content");
        if (contentObj != null) {
            JSONObject baseInfoObj = contentObj.optJSONObject("baseInfo");
            if (baseInfoObj != null) {
                this.gameInfo = new SingerDuelGameEntity(baseInfoObj);
            } else {
                this.gameInfo = null;
            }
            // Both countdown timestamps read as 0 when missing, which makes isValid return false.
            this.changeCardStartTime = contentObj.optLong("changeCardStartTime");
            this.changeCardEndTime = contentObj.optLong("changeCardEndTime");
            JSONArray changeCardAvailableSeatNos = contentObj.optJSONArray("changeCardAvailableSeatNos");
            if(changeCardAvailableSeatNos != null){
                int size = changeCardAvailableSeatNos.length();
                // A zero-length array leaves the field null, so callers see null rather than an
                // empty array.
                if(size > 0){
                    changeCardAvailableSeatIndices = new int[size];
                    for(int i=0;i<size;i++){
                        // Seat numbers start at 1, so seats [1, 4] become indices [0, 3]. A
                        // non-numeric entry reads as 0 and turns into -1.
                        changeCardAvailableSeatIndices[i] = changeCardAvailableSeatNos.optInt(i) - 1;
                    }
                }
            }
            // This local array shares the field's name, so the field is reached through this
            // inside the loop.
            JSONArray cardChangedPlayers = contentObj.optJSONArray("cardChangedPlayers");
            if(cardChangedPlayers != null){
                int changedSize = cardChangedPlayers.length();
                if(changedSize > 0){
                    this.cardChangedPlayers = new SingerDuelGameCardChangedPlayerEntity[changedSize];
                    for(int i=0; i<changedSize; i++){
                        // Each entry is wrapped in order; a slot that is not a JSON object reaches
                        // the entity constructor as null.
                        this.cardChangedPlayers[i] = new SingerDuelGameCardChangedPlayerEntity(cardChangedPlayers.optJSONObject(i));
                    }
                }
            }
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGamePlayerChangedCardMessage, SingerDuelGamePlayerChangedCardMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGamePlayerChangedCardMessage build() {
            SingerDuelGamePlayerChangedCardMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGamePlayerChangedCardMessage(minIMVersion, jsonObject);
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

    public long getChangeCardStartTime() {
        return changeCardStartTime;
    }

    public long getChangeCardEndTime() {
        return changeCardEndTime;
    }

    public int[] getChangeCardAvailableSeatIndices() {
        return changeCardAvailableSeatIndices;
    }

    public SingerDuelGameCardChangedPlayerEntity[] getCardChangedPlayers() {
        return cardChangedPlayers;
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
        // Positive countdown start and end times are required first, then a snapshot that passes
        // assertSelfNonNull. The seat and player arrays may be null in a valid message.
        boolean validTag = this.changeCardStartTime > 0L && this.changeCardEndTime > 0L;
        if (validTag)
            validTag = gameInfo != null && gameInfo.assertSelfNonNull();
        return validTag;
    }
}
