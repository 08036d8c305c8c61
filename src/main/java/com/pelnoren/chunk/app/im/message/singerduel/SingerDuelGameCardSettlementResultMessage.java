/*
 * Parses the room message that announces a card settlement in a singer duel. The constructor reads
 * several values from the "content" object: the game snapshot, the settlement and HP-change time
 * windows, the reason, the sing result and score, the affected seats, the song snippet and a
 * pk-finished flag. The nested Builder turns raw JSON into an instance or null. Each field falls
 * back to zero, empty or null when its key is absent, so callers check isValid before using the
 * message.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :卡片结算
 */
public class SingerDuelGameCardSettlementResultMessage extends AbsRoomMessage {

    public static final String ACTION = "SINGERDUEL_SETTLEMENT_RESULT";

    private static final int VERSION = 1;

    private SingerDuelGameEntity gameInfo;      //引用游戏对象
    private long settlementStartTime = 0L;      //结算动画的开始时间戳
    private long settlementEndTime = 0L;        //卡片结算动画结束的时间戳
    @SingerDuelConfig.CardSettlementReason
    private String reason = "";                 //结算原因
    private int[] settlementSeatIndices;        //需要展示作为血量变化的座位索引（座位号减1）
    private int singResultV2;                   //演唱结果
    private int singScore;                      //歌曲得分
    private SingerDuelGameSelectSongPartEntity snippet;    //歌曲切片
    private int pkFinished;                     //pk是否结束

    /**
     * Window for the HP-change animation, read from hpChangeStartTime and hpChangeEndTime. It
     * stays 0 when the keys are absent and does not take part in isValid.
     */
    private long hpChangeStartTime;
    private long hpChangeEndTime;

    public SingerDuelGameCardSettlementResultMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject contentObj = json.optJSONObject("content");
        // Reset before parsing, so a message without content, or without seat numbers, leaves the
        // indices null and fails isValid.
        settlementSeatIndices = null;
        singResultV2 = 0;
        if (contentObj != null) {
            JSONObject baseInfoObj = contentObj.optJSONObject("baseInfo");
            if (baseInfoObj != null) {
                this.gameInfo = new SingerDuelGameEntity(baseInfoObj);
            } else {
                this.gameInfo = null;
            }
            // optLong yields 0 for a missing or non-numeric key, and isValid treats 0 as no
            // settlement window.
            this.settlementStartTime = contentObj.optLong("settlementStartTime");
            this.settlementEndTime = contentObj.optLong("settlementEndTime");
            this.hpChangeStartTime = contentObj.optLong("hpChangeStartTime");
            this.hpChangeEndTime = contentObj.optLong("hpChangeEndTime");
            this.reason = contentObj.optString("reason", "");
            this.singResultV2 = contentObj.optInt("singResultV2");
            settlementSeatIndices = null;
            JSONArray settlementSeatNos = contentObj.optJSONArray("settlementSeatNos");
            if (null != settlementSeatNos) {
                int size = settlementSeatNos.length();
                // An empty array is handled like a missing one: the indices stay null instead of
                // becoming a zero-length array.
                if (size > 0) {
                    settlementSeatIndices = new int[size];
                    for (int i = 0; i < size; i++) {
                        // Seat numbers arrive 1-based, so subtracting 1 gives array indices: seat
                        // numbers [1, 3] become [0, 2]. An entry that is not a number reads as 0
                        // and becomes -1.
                        settlementSeatIndices[i] = settlementSeatNos.optInt(i) - 1;
                    }
                }
            }
            pkFinished = contentObj.optInt("pkFinished");
            singScore = contentObj.optInt("singScore");
            // The snippet entity is built even when the "snippet" key is absent. It is kept only
            // if its own assertSelfNonNull check passes; otherwise snippet is null.
            SingerDuelGameSelectSongPartEntity gameSelectSongPartEntity = new SingerDuelGameSelectSongPartEntity(contentObj.optJSONObject("snippet"));
            this.snippet = gameSelectSongPartEntity.assertSelfNonNull()?gameSelectSongPartEntity:null;
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<SingerDuelGameCardSettlementResultMessage, SingerDuelGameCardSettlementResultMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelGameCardSettlementResultMessage build() {
            SingerDuelGameCardSettlementResultMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new SingerDuelGameCardSettlementResultMessage(minIMVersion, jsonObject);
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

    public long getHpChangeStartTime() {
        return hpChangeStartTime;
    }

    public long getHpChangeEndTime() {
        return hpChangeEndTime;
    }

    public long getSettlementStartTime() {
        return settlementStartTime;
    }

    public long getSettlementEndTime() {
        return settlementEndTime;
    }

    @SingerDuelConfig.CardSettlementReason
    public String getReason() {
        return reason;
    }

    @SingerDuelConfig.SingResult
    public int getSingResult() {
        return singResultV2;
    }

    public int getSingScore() {
        return singScore;
    }

    public SingerDuelGameSelectSongPartEntity getSnippet() {
        return snippet;
    }

    public int[] getSettlementSeatIndices() {
        return settlementSeatIndices;
    }

    public int getPkFinished() {
        return pkFinished;
    }

    /**
     * Adds no sub-content JSON of its own; this class only decodes incoming content.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * The checks short-circuit in this order: both settlement timestamps must be positive, the
     * game snapshot must exist and pass its own check, and at least one seat index must have been
     * parsed. Snippet, score, reason and the HP window do not affect the result.
     */
    @Override
    public boolean isValid() {
        boolean validTag = this.settlementStartTime > 0L && this.settlementEndTime > 0L;
        if (validTag) {
            validTag = gameInfo != null && gameInfo.assertSelfNonNull();
        }
        if (validTag) {
            validTag = (this.settlementSeatIndices != null && this.settlementSeatIndices.length > 0);
        }
        return validTag;
    }
}
