/*
 * Parses the message that ends a treasure box in a room. Parsing is lenient: only the outer
 * "content" object is required, and the treasure, id, count, version and text are all optional
 * with defaults. isValid() accepts a missing treasure but rejects one that fails its own check,
 * and it rejects a negative count. build() returns null only when there is no JSON object or
 * "content" is missing.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.TreasureEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝箱 房间内结束消息
 */
public class RoomTreasureBoxFinishMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_TREASURE_FINISH";

    private static final int VERSION = 1;

    /**
     * Not final because it is assigned only when "treasure" is present; otherwise it stays null.
     */
    private TreasureEntity treasure;
    private final String finishTreasureId;
    private final int treasureNum;
    private final long treasureVersion;
    private final MultiLanguageString msg;

    private RoomTreasureBoxFinishMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        JSONObject treasureJson = content.optJSONObject("treasure");
        if (treasureJson != null) {
            this.treasure = new TreasureEntity(treasureJson);
        }
        // Defaults: "" for the id, and 0 for the count and version when their keys are absent.
        this.finishTreasureId = content.optString("finishTreasureId");
        this.treasureNum = content.optInt("treasureNum");
        this.treasureVersion = content.optLong("treasureVersion");
        // msg is always constructed; when the inner "content" key is missing, the argument passed
        // is null.
        this.msg = new MultiLanguageString(content.optJSONObject("content"));
    }

    @Override
    public boolean isValid() {
        // Unlike the appear message, treasureNum 0 passes here; for example -1 fails.
        return super.isValid()
                && (treasure == null || treasure.assertSelfNonNull())
                && treasureNum >= 0;
    }

    public TreasureEntity getTreasure() {
        return treasure;
    }

    public int getTreasureNum() {
        return treasureNum;
    }

    public String getFinishTreasureId() {
        return finishTreasureId;
    }

    public long getTreasureVersion() {
        return treasureVersion;
    }

    public MultiLanguageString getMsg() {
        return msg;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomTreasureBoxFinishMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomTreasureBoxFinishMessage build() {
            RoomTreasureBoxFinishMessage instance = null;
            // A builder without a JSON object returns null, because there is no field-based
            // constructor.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomTreasureBoxFinishMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return instance;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }
}
