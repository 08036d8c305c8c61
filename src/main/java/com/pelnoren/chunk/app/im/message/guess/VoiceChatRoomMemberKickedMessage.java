/*
 * Parses a notice that a user was removed from a voice chat room, carrying that user's id, the
 * seat layout afterwards, counts, locked seats and a seat mode. Messages come only from received
 * JSON. The Builder has only the JSON constructor, build returns null without JSON or when parsing
 * fails, and getSubContentJson returns null. Seats are parsed by the same rules as in the
 * member-changed message: eight regular and two exclusive slots, each at index seat number minus
 * one.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomMemberKickedMessage extends AbsRoomMessage {

    public static final String ACTION = "GUESS_MEMBER_KICKED";

    private static final int VERSION = 17;
    private final VoiceChatRoomMemberEntity[] members;
    private final VoiceChatRoomMemberEntity[] exclusiveSeats;
    private final long lastUpdateTime;
    private final int memberNum;
    private final int seatApplyNum;
    private final long watchUserUpdateTime;
    /**
     * Null when the lockSeats key was absent, and an empty list when it was present without usable
     * numbers.
     */
    private List<Integer> lockSeats;
    private final long lockSeatUpdateTime;
    private final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;
    /**
     * -1 when absent; otherwise the raw int as received, with no check against the annotation's
     * values.
     */
    @VoiceChatRoomKickChangeReason
    private final int kickedReason;
    private final long exclusiveSeatUpdateTime;
    private final int userId;

    public VoiceChatRoomMemberKickedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // content, userId and lastUpdateTime are required; if one is missing a JSONException is
        // thrown and build returns null.
        JSONObject content = json.getJSONObject("content");
        userId = content.getInt("userId");
        members = new VoiceChatRoomMemberEntity[8];
        exclusiveSeats = new VoiceChatRoomMemberEntity[2];
        lastUpdateTime = content.getLong("lastUpdateTime");
        JSONArray jsonArray = content.optJSONArray("members");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                VoiceChatRoomMemberEntity entity = new VoiceChatRoomMemberEntity(jsonArray.optJSONObject(i),false);
                // Seat numbers outside 1..8 are dropped, and when a seat number repeats the later
                // entry wins.
                if (entity.assertSelfNonNull() && entity.getSeatNo() >= 1 && entity.getSeatNo() <= members.length) {
                    members[entity.getSeatNo() - 1] = entity;
                }
            }
        }
        exclusiveSeatUpdateTime = content.optLong("exclusiveSeatUpdateTime");
        jsonArray = content.optJSONArray("exclusiveSeats");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final VoiceChatRoomMemberEntity entity = new VoiceChatRoomMemberEntity(jsonArray.optJSONObject(i),true);
                if (entity.assertSelfNonNull() && entity.getSeatNo() >= 1 && entity.getSeatNo() <= exclusiveSeats.length) {
                    exclusiveSeats[entity.getSeatNo() - 1] = entity;
                }
            }
        }
        watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);
        memberNum = content.optInt("memberNum", -1);
        // Unlike the member-changed message, a missing seatApplyNum reads as 0 rather than -1, so
        // here 0 cannot be told apart from absent.
        seatApplyNum = content.optInt("seatApplyNum", 0);
        kickedReason = content.optInt("kickedReason", -1);
        // Only a missing key leaves lockSeats null; readable ints other than -1 are kept in order.
        if (content.has("lockSeats")) {
            lockSeats = new ArrayList<>();
            jsonArray = content.optJSONArray("lockSeats");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    int lock = jsonArray.optInt(i, -1);
                    if (lock != -1) {
                        lockSeats.add(lock);
                    }
                }
            }
        }
        lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");
        // null is passed as the lookup's second argument, so callers of getSeatMode should allow
        // for a null mode.
        String seatModeKey = content.optString("seatMode");
        this.seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(seatModeKey, null);
    }

    public int getUserId() {
        return userId;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public VoiceChatRoomMemberEntity[] getExclusiveSeats() {
        return exclusiveSeats;
    }

    public long getExclusiveSeatUpdateTime() {
        return exclusiveSeatUpdateTime;
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    public int getMemberCount() {
        return memberNum;
    }

    public int getSeatApplyNum() {
        return seatApplyNum;
    }

    public int getKickedReason() {
        return kickedReason;
    }

    public List<Integer> getLockSeats() {
        return lockSeats;
    }

    public long getLockSeatUpdateTime() {
        return lockSeatUpdateTime;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    /**
     * Nothing is serialized, because this message is only ever parsed.
     */
    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomMemberKickedMessage, VoiceChatRoomMemberKickedMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected VoiceChatRoomMemberKickedMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomMemberKickedMessage build() {
            // Without JSON there are no fields to build from, so the result is null.
            if (jsonObject != null) {
                try {
                    return new VoiceChatRoomMemberKickedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return null;
        }
    }
}
