/*
 * Turns an incoming SEATS_JOIN room message into read-only fields: the join type, a server time,
 * the seat concerned, an optional administrator, the full seat list and a stream configuration. A
 * message can only be made from JSON. The Builder's build passes the stored JSON object to the
 * package-private constructor. It returns null when there is no JSON or when parsing throws.
 * isValid then accepts a message only if its join type is one of the three TYPE_ constants and the
 * stream configuration passes its own self-check. This class adds no sub-content of its own and
 * returns null for it.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describtion 上麦结果
 * SEATS_JOIN
 * <p>
 * 类型 ： 1同意 2邀请 3申请
 */

public class VoiceSeatsJoinMessage extends AbsRoomMessage {

    public static final String ACTION = "SEATS_JOIN";
    private static final int VERSION = 1;
    private final int joinType;
    private final long currentTime;
    private final VoiceSeatsUserEntity seat;
    private final BaseUserEntity administrator;
    /**
     * Starts empty and is filled only in the constructor. Array entries that are not JSON objects
     * are skipped, so its size can be smaller than the JSON array. getSeats hands out this same
     * list, not a copy.
     */
    private final ArrayList<VoiceSeatsUserEntity> seats = new ArrayList<>();
    private final StreamConfigEntity streamConfig;


    public static final int TYPE_AGREE = 1;
    public static final int TYPE_INVITE = 2;
    public static final int TYPE_JOIN = 3;


    VoiceSeatsJoinMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        // A missing "content" object throws JSONException here, and build turns that into a null
        // result.
        JSONObject content = jsonObject.getJSONObject("content");
        // optInt gives 0 when the key is missing or not numeric, and 0 then fails the range check
        // in isValid.
        joinType = content.optInt("joinType");
        currentTime = content.optLong("currentTime");
        final JSONObject seatJson = content.optJSONObject("seat");
        // A missing seat leaves this null. isValid does not check seat, so callers of getSeat must
        // handle null.
        seat = seatJson != null ? new VoiceSeatsUserEntity(seatJson) : null;
        final JSONObject administratorJson = content.optJSONObject("administrator");
        administrator = administratorJson != null ? new BaseUserEntity(administratorJson) : null;
        final JSONArray jsonArray = content.optJSONArray("seats");
        seats.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject item;
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                item = jsonArray.optJSONObject(index);
                if (item != null) {
                    seats.add(new VoiceSeatsUserEntity(item));
                }
            }
        }
        // streamConfig is required: if the key is absent, getJSONObject throws and the whole
        // message fails to build.
        streamConfig = new StreamConfigEntity(content.getJSONObject("streamConfig"));
    }

    @Override
    public boolean isValid() {
        // The type must lie between TYPE_AGREE and TYPE_JOIN inclusive. For example, joinType 2
        // (invite) with a stream config that passes assertSelfNonNull goes on to the parent check,
        // while 0 or 4 fails at once.
        return joinType >= TYPE_AGREE && joinType <= TYPE_JOIN && streamConfig != null && streamConfig.assertSelfNonNull() && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public VoiceSeatsUserEntity getSeat() {
        return seat;
    }

    public BaseUserEntity getAdministrator() {
        return administrator;
    }

    public ArrayList<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    public int getJoinType() {
        return joinType;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsJoinMessage, VoiceSeatsJoinMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceSeatsJoinMessage build() {
            // Stays null unless parsing succeeds, so every caller of build must null-check the
            // result.
            VoiceSeatsJoinMessage voiceSeatsJoinMessage = null;
            if (this.jsonObject != null) {
                try {
                    voiceSeatsJoinMessage = new VoiceSeatsJoinMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException ignored) {
                }
            }
            return voiceSeatsJoinMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
