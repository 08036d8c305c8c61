/*
 * Parses the guess-word game-over room message: play id, reason code, MVP id, a pair of tacit user
 * ids, the final ranking, seated members and seat lock data. The public constructor reads required
 * keys with getX, so a missing one throws JSONException and Builder.build returns null. Optional
 * keys fall back to fixed values: -1 for watchUserUpdateTime and memberNum, 0 for
 * lockSeatUpdateTime, and null for lockSeats. Getters return the stored arrays and lists
 * themselves, so callers share them with the message.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuessWordGameGameOverMessage extends AbsRoomMessage {
    public static final String ACTION = "GUESS_GAME_OVER";
    private static final int VERSION = 17;

    private final String playId;
    private final int roundChangeReason;
    private final int mvpUserId;
    /**
     * Holds either exactly two ids or null.
     */
    private final int[] tacitUserIds;
    private final long lastUpdateTime;
    private final VoiceChatRoomMemberEntity[] members;
    private final long watchUserUpdateTime;
    private final int memberNum;
    private final ArrayList<GuessWordRankUserEntity> rank;
    /**
     * Null when the lockSeats key is absent, which callers can tell apart from the empty list
     * built for a present but empty array.
     */
    private List<Integer> lockSeats;
    private final long lockSeatUpdateTime;

    public GuessWordGameGameOverMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        playId = content.getString("playId");
        roundChangeReason = content.getInt("roundChangeReason");
        mvpUserId = content.getInt("mvpUserId");
        JSONArray tacitUserIds = content.getJSONArray("tacitUserIds");
        // Any other length, such as zero or three, leaves tacitUserIds null; a non-numeric entry
        // in a two-item array makes getInt throw.
        if (tacitUserIds.length() == 2) {
            this.tacitUserIds = new int[2];
            this.tacitUserIds[0] = tacitUserIds.getInt(0);
            this.tacitUserIds[1] = tacitUserIds.getInt(1);
        } else {
            this.tacitUserIds = null;
        }
        rank = new ArrayList<>();
        JSONArray rankArray = content.getJSONArray("rank");
        // Entries that fail their self check are skipped, so rank can be shorter than the array,
        // but the list itself is never null.
        if (rankArray.length() > 0) {
            for (int i = 0; i < rankArray.length(); i++) {
                GuessWordRankUserEntity rankUser = new GuessWordRankUserEntity(rankArray.optJSONObject(i));
                if (rankUser.assertSelfNonNull()) {
                    rank.add(rankUser);
                }
            }
        }
        lastUpdateTime = content.getLong("lastUpdateTime");
        // Eight fixed slots indexed by seat number minus one; seats with no member stay null.
        members = new VoiceChatRoomMemberEntity[8];
        JSONArray membersArray = content.optJSONArray("members");
        if (membersArray != null && membersArray.length() > 0) {
            for (int i = 0; i < membersArray.length(); i++) {
                VoiceChatRoomMemberEntity roomMember = new VoiceChatRoomMemberEntity(membersArray.optJSONObject(i), false);
                // Seats outside 1 to 8 are dropped, so seat 3 lands at index 2 and seat 9 is
                // ignored; a later entry with the same seat overwrites an earlier one.
                if (roomMember.assertSelfNonNull() && roomMember.getSeatNo() >= 1 && roomMember.getSeatNo() <= members.length) {
                    members[roomMember.getSeatNo() - 1] = roomMember;
                }
            }
        }
        // A value of -1 marks that the key was not sent, for both this field and memberNum.
        watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);
        memberNum = content.optInt("memberNum", -1);
        if (content.has("lockSeats")) {
            lockSeats = new ArrayList<>();
            JSONArray lockSeatArray = content.optJSONArray("lockSeats");
            if (lockSeatArray != null && lockSeatArray.length() > 0) {
                for (int i = 0; i < lockSeatArray.length(); i++) {
                    // -1 acts as the skip marker: non-numeric entries default to it, and a literal
                    // -1 is dropped as well.
                    int lockSeat = lockSeatArray.optInt(i, -1);
                    if(lockSeat != -1) {
                        lockSeats.add(lockSeat);
                    }
                }
            }
        }
        // Defaults to 0 when absent, unlike the -1 defaults above.
        lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");
    }

    public String getPlayId() {
        return playId;
    }

    public int getRoundChangeReason() {
        return roundChangeReason;
    }

    public int getMvpUserId() {
        return mvpUserId;
    }

    public int[] getTacitUserIds() {
        return tacitUserIds;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    /**
     * Returns -1 when memberNum was not in the message.
     */
    public int getMemberCount() {
        return memberNum;
    }

    public ArrayList<GuessWordRankUserEntity> getRank() {
        return rank;
    }

    public List<Integer> getLockSeats() {
        return lockSeats;
    }

    public long getLockSeatUpdateTime() {
        return lockSeatUpdateTime;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessWordGameGameOverMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessWordGameGameOverMessage build() {
            GuessWordGameGameOverMessage message = null;
            if (jsonObject != null) {
                try {
                    // A missing required key such as "rank" or "tacitUserIds" throws here, and the
                    // exception is swallowed, leaving message null.
                    message = new GuessWordGameGameOverMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
