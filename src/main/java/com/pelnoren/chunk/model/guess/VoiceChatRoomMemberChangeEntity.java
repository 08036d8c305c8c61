/*
 * Parses a room member-change message from JSON into fixed seat slots, a list of locked seats,
 * update timestamps, a seat mode and countdown times for starting a game. initSelf either fills
 * every field from the object or, when given null, sets sentinel values that make
 * assertSelfNonNull fail. Members are placed by seat number into an 8-slot array and exclusive
 * seats into a 2-slot array, with empty slots left null. prepareTimeout and autoStartTime can also
 * be replaced through setters after parsing.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：聊天室房间成员变化
 */
public class VoiceChatRoomMemberChangeEntity implements IEntity {

    private String roomId;
    private int memberNum;

    /**
     * Indexed by seat number minus one; a slot is null when no valid member sits there.
     */
    private VoiceChatRoomMemberEntity[] members;
    private long lastUpdateTime;
    private long watchUserUpdateTime;
    private int seatApplyNum;
    private List<Integer> lockSeats;
    private long lockSeatUpdateTime;

    /**
     * Same seat-number layout as members, but with only two slots.
     */
    private VoiceChatRoomMemberEntity[] exclusiveSeats;
    private long exclusiveSeatUpdateTime;

    //读秒开始时间（准备游戏）
    private long prepareTimeout = -1;

    //读秒开始时间（延迟开始游戏）
    private long autoStartTime = -1;

    private VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;

    private long punishmentEndTime;

    public VoiceChatRoomMemberChangeEntity(JSONObject voiceChat) {
        initSelf(voiceChat);
    }

    @Override
    public void initSelf(JSONObject voiceChat) {
        // The -1 values for memberNum and the two update times guarantee that assertSelfNonNull
        // returns false for a null message.
        if (null == voiceChat) {
            this.roomId = null;
            this.memberNum = -1;
            this.members = null;
            this.lastUpdateTime = -1;
            this.watchUserUpdateTime = -1;
            this.seatApplyNum = 0;
            this.lockSeats = null;
            this.lockSeatUpdateTime = -1;

            this.exclusiveSeats = null;
            this.exclusiveSeatUpdateTime = -1;

            this.seatMode = null;

            this.prepareTimeout = -1;
            this.autoStartTime = -1;

            this.punishmentEndTime = 0L;

        } else {
            this.roomId = voiceChat.optString("roomId");
            // A missing memberNum gives 0, which still passes the non-negative check.
            this.memberNum = voiceChat.optInt("memberNum", 0);

            JSONArray memberArray = voiceChat.optJSONArray("members");
            // The array is allocated even when members is absent, so a parsed non-null message
            // never returns a null members array.
            this.members = new VoiceChatRoomMemberEntity[8];
            if (null != memberArray && memberArray.length() > 0) {
                for (int i = 0; i < memberArray.length(); i++) {
                    VoiceChatRoomMemberEntity member = new VoiceChatRoomMemberEntity(memberArray.optJSONObject(i), false);
                    if (member.assertSelfNonNull()) {
                        // Seat numbers outside 1 to 8 are dropped; seat 3 lands at index 2 and
                        // seat 9 is discarded, and when two members share a seat number the later
                        // one overwrites the earlier.
                        if (member.getSeatNo() >= 1 && member.getSeatNo() <= members.length) {
                            this.members[member.getSeatNo() - 1] = member;
                        }
                    }
                }
            }

            JSONArray exclusiveSeatArray = voiceChat.optJSONArray("exclusiveSeats");
            this.exclusiveSeats = new VoiceChatRoomMemberEntity[2];
            if (null != exclusiveSeatArray && exclusiveSeatArray.length() > 0) {
                for (int i = 0; i < exclusiveSeatArray.length(); i++) {
                    VoiceChatRoomMemberEntity member = new VoiceChatRoomMemberEntity(exclusiveSeatArray.optJSONObject(i), true);
                    if (member.assertSelfNonNull()) {
                        // Only seat numbers 1 and 2 are kept here, using the same index rule.
                        if (member.getSeatNo() >= 1 && member.getSeatNo() <= exclusiveSeats.length) {
                            this.exclusiveSeats[member.getSeatNo() - 1] = member;
                        }
                    }
                }
            }

            // This read has no explicit fallback, so a missing value gives 0 rather than -1.
            this.exclusiveSeatUpdateTime = voiceChat.optLong("exclusiveSeatUpdateTime");

            // The -1 fallbacks make a message without these timestamps fail assertSelfNonNull.
            this.lastUpdateTime = voiceChat.optLong("lastUpdateTime", -1);
            this.watchUserUpdateTime = voiceChat.optLong("watchUserUpdateTime", -1);

            this.seatApplyNum = voiceChat.optInt("seatApplyNum", 0);

            // lockSeats stays null when the key is absent and becomes an empty list when it is
            // present but empty, letting callers tell no lock data apart from no locked seats.
            if (voiceChat.has("lockSeats")) {
                lockSeats = new ArrayList<>();

                JSONArray lockArray = voiceChat.optJSONArray("lockSeats");
                if (null != lockArray && lockArray.length() > 0) {
                    for (int i = 0; i < lockArray.length(); i++) {
                        // Entries that cannot be read as an int come back as -1 and are skipped.
                        int lockNum = lockArray.optInt(i, -1);
                        if (lockNum != -1) {
                            lockSeats.add(lockNum);
                        }
                    }
                }
            }

            this.lockSeatUpdateTime = voiceChat.optLong("lockSeatUpdateTime");

            // null is passed as the fallback, so an unmatched or missing seat mode can leave
            // seatMode null.
            this.seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(voiceChat.optString("seatMode"), null);

            this.prepareTimeout = voiceChat.optLong("prepareTimeout", -1);
            this.autoStartTime = voiceChat.optLong("autoStartTime", -1);

            // A missing end time falls back to 0, the same value a null message produces.
            this.punishmentEndTime = voiceChat.optLong("punishmentEndTime", 0L);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // All four conditions must hold, so a message lacking a room id or either update time is
        // rejected.
        return !TextUtils.isEmpty(roomId) && memberNum >= 0 && lastUpdateTime >= 0 && watchUserUpdateTime >= 0;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public VoiceChatRoomMemberEntity[] getExclusiveSeats() {
        return exclusiveSeats;
    }

    public long getExclusiveSeatUpdateTime() {
        return exclusiveSeatUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isSameRoom(VoiceChatRoomMemberChangeEntity VoiceChatRoomMemberChange) {
        // TextUtils.equals also treats two null room ids as equal, so two entities parsed from
        // null messages count as the same room.
        return null != VoiceChatRoomMemberChange && TextUtils.equals(VoiceChatRoomMemberChange.roomId, roomId);
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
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

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    /**
     * Lets callers overwrite the parsed countdown start after construction.
     */
    public void setPrepareTimeout(long prepareTimeout) {
        this.prepareTimeout = prepareTimeout;
    }

    public void setAutoStartTime(long autoStartTime) {
        this.autoStartTime = autoStartTime;
    }

    public long getAutoStartTime() {
        return autoStartTime;
    }

    public long getPrepareTimeout() {
        return prepareTimeout;
    }

    public long getPunishmentEndTime() {
        return punishmentEndTime;
    }
}
