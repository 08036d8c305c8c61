/*
 * Parses the end-of-game result message of a singer duel. From "content" the constructor reads the
 * identifiers, the turn, the display window, the prepare timeout and the winner. It also builds
 * the red and blue team entities, the damage and sing statistics, and the lists of played and
 * discarded card statistics. Each nested object and list is optional and stays null when its key
 * is missing; the lists also stay null for empty arrays. The Builder turns JSON into an instance
 * or null, and isValid only demands a playId, a winner and a positive display finish time.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :最终结果
 */
public class SingerDuelGameFinalResultMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_FINAL_RESULT";

    private static final int VERSION = 1;

    private String playId = null;
    private int msgSeq = 0;                 //消息流水
    private long prepareTimeout = 0L;       //准备超时时间
    private int turn = 0;                   //当前局
    private long displayStartTime = 0L;     //页面的开始时间戳
    private long displayFinishTime = 0L;//页面的结束时间戳
    private String winner = null;           //胜者

    private SingerDuelGameTeamEntity red = null;
    private SingerDuelGameTeamEntity blue = null;
    private SingerDuelGameResultDamageStatEntity damageStat = null;
    private SingerDuelGameResultSingStatEntity singStat = null;
    private ArrayList<SingerDuelGameResultStatCardEntity> playcardStat = null;
    private ArrayList<SingerDuelGameResultStatCardEntity> discardStat = null;

    public SingerDuelGameFinalResultMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject contentObj = json.optJSONObject("content");
        if(contentObj != null){
            // A missing playId or winner key leaves that field null, so isValid rejects the
            // message.
            this.playId = contentObj.optString("playId", null);
            this.msgSeq = contentObj.optInt("msgSeq");
            this.turn= contentObj.optInt("turn");
            // The display start time is read from the key "startTime", while the finish time uses
            // "displayFinishTime".
            this.displayStartTime= contentObj.optLong("startTime");
            this.displayFinishTime= contentObj.optLong("displayFinishTime");
            this.prepareTimeout= contentObj.optLong("prepareTimeout");
            this.winner= contentObj.optString("winner", null);

            // Each team is built only when its object is present; otherwise red or blue stays
            // null, and callers must check before use.
            JSONObject redObj = contentObj.optJSONObject("red");
            if(redObj != null) {
                this.red = new SingerDuelGameTeamEntity(redObj);
            }
            JSONObject blueObj = contentObj.optJSONObject("blue");
            if(blueObj != null) {
                this.blue = new SingerDuelGameTeamEntity(blueObj);
            }
            JSONObject damageStatObj = contentObj.optJSONObject("damageStat");
            if(damageStatObj != null) {
                this.damageStat = new SingerDuelGameResultDamageStatEntity(damageStatObj);
            }
            JSONObject singStatObj = contentObj.optJSONObject("singStat");
            if(singStatObj != null) {
                this.singStat = new SingerDuelGameResultSingStatEntity(singStatObj);
            }
            JSONArray playcardStatObj = contentObj.optJSONArray("playcardStat");
            // Empty arrays are handled like missing ones, so playcardStat is either null or holds
            // at least one entry, never an empty list.
            if(playcardStatObj != null && playcardStatObj.length() > 0) {
                int playcardArraySize = playcardStatObj.length();
                this.playcardStat = new ArrayList<SingerDuelGameResultStatCardEntity>();
                for(int i = 0;i<playcardArraySize;i++){
                    // Every array slot is wrapped in order, including slots that are not JSON
                    // objects; for those, optJSONObject hands the entity constructor null.
                    this.playcardStat.add(new SingerDuelGameResultStatCardEntity(playcardStatObj.optJSONObject(i)));
                }
            }
            JSONArray discardStatObj = contentObj.optJSONArray("discardStat");
            // Same rule as playcardStat: discardStat stays null unless the array has entries.
            if(discardStatObj != null && discardStatObj.length()>0){
                int discardArraySize = discardStatObj.length();
                this.discardStat = new ArrayList<SingerDuelGameResultStatCardEntity>();
                for(int i = 0;i<discardArraySize;i++){
                    this.discardStat.add(new SingerDuelGameResultStatCardEntity(discardStatObj.optJSONObject(i)));
                }
            }

        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameFinalResultMessage, SingerDuelGameFinalResultMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGameFinalResultMessage build() {
            SingerDuelGameFinalResultMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGameFinalResultMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    msg = null;
                }
            }
            return msg;
        }
    }

    public String getPlayId() {
        return playId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public int getTurn() {
        return turn;
    }

    public long getDisplayStartTime() {
        return displayStartTime;
    }

    public long getDisplayFinishTime() {
        return displayFinishTime;
    }

    public long getPrepareTimeout() {
        return prepareTimeout;
    }

    public String getWinner() {
        return winner;
    }

    public SingerDuelGameTeamEntity getRed() {
        return red;
    }

    public SingerDuelGameTeamEntity getBlue() {
        return blue;
    }

    public SingerDuelGameResultDamageStatEntity getDamageStat() {
        return damageStat;
    }

    public SingerDuelGameResultSingStatEntity getSingStat() {
        return singStat;
    }

    public ArrayList<SingerDuelGameResultStatCardEntity> getPlaycardStat() {
        return playcardStat;
    }

    public ArrayList<SingerDuelGameResultStatCardEntity> getDiscardStat() {
        return discardStat;
    }

    /**
     * Adds no sub-content JSON of its own; the message is only decoded here.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * Only three fields are checked: playId and winner must be present, and displayFinishTime must
     * be above 0. A message with no teams or statistics still passes, so those getters may return
     * null on a valid message.
     */
    @Override
    public boolean isValid() {
        return this.playId != null
                && this.displayFinishTime >0
                && this.winner != null;
    }
}
