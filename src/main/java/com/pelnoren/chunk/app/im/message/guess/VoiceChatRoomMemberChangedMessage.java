/*
 * Holds a snapshot of a voice chat room's seats: eight regular seats, two exclusive seats, locked
 * seat numbers, counts and several update timestamps. An incoming message is parsed by the JSON
 * constructor from the JSON's content object. An outgoing one is assembled from the field-taking
 * Builder and written back by getSubContentJson. Both paths go through Builder.build, which parses
 * whenever the builder holds JSON and returns null if parsing fails. On the parse path each seat
 * sits at index seat number minus one, and seats nobody reported stay null.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomMemberChangedMessage extends AbsRoomMessage {

    /**
     * Action name handed to the base class by the sending constructor.
     */
    public static final String ACTION = "GUESS_MEMBER_CHANGED";

    /**
     * Version given to the base class by the sending constructor and by the sending Builder
     * constructor.
     */
    private static final int VERSION = 18;
    private final int reason;
    /**
     * Eight slots when parsed, one per seat number; a null slot means no valid entity arrived for
     * that seat.
     */
    private final VoiceChatRoomMemberEntity[] members;
    private final VoiceChatRoomMemberEntity[] exclusiveSeats;
    private final long lastUpdateTime;
    private final int memberNum;
    private final int seatApplyNum;
    /**
     * Set only by parsing, and left null unless a non-empty preloadDressInfo array arrived;
     * getSubContentJson does not write it.
     */
    private List<MemberPreloadDressInfo> preloadDressInfo;
    private final long watchUserUpdateTime;
    /**
     * Null means the key was absent, while an empty list means the key was present but held no
     * usable seat numbers.
     */
    private List<Integer> lockSeats;
    private final long lockSeatUpdateTime;
    private final long exclusiveSeatUpdateTime;
    /**
     * A parsed value defaults to 0 when absent, but the sending Builder always sets 1.
     */
    private final int newVersion;
    private final long autoStartTime;

    public VoiceChatRoomMemberChangedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // content, reason and lastUpdateTime are read with throwing getters, so a missing one ends
        // in JSONException and Builder.build returns null; every other key is optional.
        JSONObject content = json.getJSONObject("content");
        reason = content.getInt("reason");
        members = new VoiceChatRoomMemberEntity[8];
        exclusiveSeats = new VoiceChatRoomMemberEntity[2];
        lastUpdateTime = content.getLong("lastUpdateTime");
        JSONArray jsonArray = content.optJSONArray("members");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final VoiceChatRoomMemberEntity entity = new VoiceChatRoomMemberEntity(jsonArray.optJSONObject(i),false);
                // An entry is dropped if it fails the entity's own check or its seat number falls
                // outside 1..8. For example, seat 3 goes to index 2 and seat 9 is ignored. If two
                // entries share a seat number, the later one wins.
                if (entity.assertSelfNonNull() && entity.getSeatNo() >= 1 && entity.getSeatNo() <= members.length) {
                    members[entity.getSeatNo() - 1] = entity;
                }
            }
        }
        // optLong with no fallback gives 0 for a missing key, unlike the -1 defaults just below.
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
        // -1 marks these values as not sent, so callers can tell them apart from a real zero.
        watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);
        memberNum = content.optInt("memberNum", -1);
        seatApplyNum = content.optInt("seatApplyNum", -1);
        jsonArray = content.optJSONArray("preloadDressInfo");
        if (jsonArray != null && jsonArray.length() > 0) {
            preloadDressInfo = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                preloadDressInfo.add(new MemberPreloadDressInfo(jsonArray.optJSONObject(i)));
            }
        }
        // The has check keeps absent and empty apart, so only a missing key leaves lockSeats null.
        if (content.has("lockSeats")) {
            lockSeats = new ArrayList<>();
            jsonArray = content.optJSONArray("lockSeats");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that cannot be read as an int, and a literal -1, are skipped, so
                    // the list holds the readable seat numbers in arrival order.
                    int lock = jsonArray.optInt(i, -1);
                    if (lock != -1) {
                        lockSeats.add(lock);
                    }
                }
            }
        }
        lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");
        newVersion = content.optInt("newVersion", 0);
        autoStartTime = content.optLong("autoStartTime", 0);
    }

    /**
     * 消息发送
     */
    public VoiceChatRoomMemberChangedMessage(VoiceChatRoomMemberChangedMessage.Builder builder) {
        // Takes the builder's array and list references as given; preloadDressInfo stays null on
        // this path.
        super(builder, ACTION, VERSION);
        this.members = builder.members;
        this.exclusiveSeats = builder.exclusives;
        this.seatApplyNum = builder.seatApplyNum;
        this.reason = builder.reason;
        this.lastUpdateTime = builder.lastUpdateTime;
        this.memberNum = builder.memberNum;
        this.watchUserUpdateTime = builder.watchUserUpdateTime;
        this.lockSeats = builder.lockSeats;
        this.lockSeatUpdateTime = builder.lockSeatUpdateTime;
        this.exclusiveSeatUpdateTime = builder.exclusiveSeatUpdateTime;
        this.newVersion = builder.newVersion;
        this.autoStartTime = builder.autoStartTime;
    }

    /**
     * Null slots are skipped, so an entry's place in the written array does not record its seat; a
     * receiver recovers the seat from each entity's seat number, as the JSON constructor does. A
     * null seat array is written as an empty array.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (VoiceChatRoomMemberEntity entity : members != null ? members : new VoiceChatRoomMemberEntity[0]) {
            if (entity != null) {
                jsonArray.put(entity.toVoiceChatRoomIMJsonObject());
            }
        }
        content.put("members", jsonArray);
        content.put("reason", reason);
        content.put("lastUpdateTime", lastUpdateTime);
        content.put("watchUserUpdateTime", watchUserUpdateTime);
        content.put("memberNum", memberNum);
        content.put("seatApplyNum", seatApplyNum);
        jsonArray = new JSONArray();
        if (!CollectionUtils.isEmpty(lockSeats)) {
            for (Integer seat : lockSeats) {
                if (seat != null) {
                    jsonArray.put(seat);
                }
            }
        }
        // The key is written even when there are no locked seats, so a parsed copy of this message
        // gets an empty list rather than null.
        content.put("lockSeats", jsonArray);
        content.put("lockSeatUpdateTime", lockSeatUpdateTime);
        jsonArray = new JSONArray();
        for (VoiceChatRoomMemberEntity entity : exclusiveSeats != null ? exclusiveSeats : new VoiceChatRoomMemberEntity[0]) {
            if (entity != null) {
                jsonArray.put(entity.toVoiceChatRoomIMJsonObject());
            }
        }
        content.put("exclusiveSeats", jsonArray);
        content.put("exclusiveSeatUpdateTime", exclusiveSeatUpdateTime);
        content.put("newVersion", newVersion);
        content.put("autoStartTime",autoStartTime);
        return content;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    /**
     * Returns -1 for a parsed message that had no memberNum.
     */
    public int getMemberCount() {
        return memberNum;
    }

    public int getSeatApplyNum() {
        return seatApplyNum;
    }

    public List<Integer> getLockSeats() {
        return lockSeats;
    }

    public long getLockSeatUpdateTime() {
        return lockSeatUpdateTime;
    }

    public long getExclusiveSeatUpdateTime() {
        return exclusiveSeatUpdateTime;
    }

    public VoiceChatRoomMemberEntity[] getExclusiveSeats() {
        return exclusiveSeats;
    }

    /**
     * Null for messages built from a Builder and for parsed messages without dress info.
     */
    public List<MemberPreloadDressInfo> getPreloadDressInfo() {
        return preloadDressInfo;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public long getAutoStartTime() {
        return autoStartTime;
    }

    /**
     * 创建者
     */
    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomMemberChangedMessage, VoiceChatRoomMemberChangedMessage.Builder> {

        private int newVersion;
        private long autoStartTime;
        private int reason;
        private VoiceChatRoomMemberEntity[] members;
        private VoiceChatRoomMemberEntity[] exclusives;
        private int seatApplyNum;
        private long lastUpdateTime;
        private int memberNum;
        private long watchUserUpdateTime;
        private List<Integer> lockSeats;
        private long exclusiveSeatUpdateTime;
        private long lockSeatUpdateTime;

        /**
         * Sending constructor. newVersion is fixed at 1, and autoStartTime stays 0 unless
         * setAutoStartTime is called before build.
         */
        public Builder(int reason, VoiceChatRoomMemberEntity[] members, VoiceChatRoomMemberEntity[] exclusives, int seatApplyNum, long lastUpdateTime, int memberNum, long watchUserUpdateTime, List<Integer> lockSeats, long lockSeatUpdateTime, long exclusiveSeatUpdateTime) {
            super(VERSION);
            this.reason = reason;
            this.members = members;
            this.exclusives = exclusives;
            this.seatApplyNum = seatApplyNum;
            this.lastUpdateTime = lastUpdateTime;
            this.watchUserUpdateTime = watchUserUpdateTime;
            this.memberNum = memberNum;
            this.lockSeats = lockSeats;
            this.lockSeatUpdateTime = lockSeatUpdateTime;
            this.exclusiveSeatUpdateTime = exclusiveSeatUpdateTime;
            newVersion = 1;
        }

        public VoiceChatRoomMemberChangedMessage.Builder setAutoStartTime(long autoStartTime) {
            this.autoStartTime = autoStartTime;
            return this;
        }

        /**
         * Receiving constructor; build later passes the base's jsonObject and minIMVersion to the
         * parse constructor.
         */
        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        /**
         * Gives the generic base builder this concrete builder type.
         */
        @Override
        protected VoiceChatRoomMemberChangedMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomMemberChangedMessage build() {
            // JSON takes precedence over any field values, and a JSONException from a missing
            // required key falls through to null.
            if (jsonObject != null) {
                try {
                    return new VoiceChatRoomMemberChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (members != null || exclusives != null) {
                // getSubContentJson treats a null array as empty, so an outgoing message may
                // carry only one non-null array.
                return new VoiceChatRoomMemberChangedMessage(this);
            }
            // Reached after a failed parse, or for a sending builder that has neither seat array.
            return null;
        }
    }
}
