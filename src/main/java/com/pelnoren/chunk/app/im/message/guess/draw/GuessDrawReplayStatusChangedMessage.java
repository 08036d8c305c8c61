/*
 * Parses a draw-and-guess replay status change from an incoming room message and completes its
 * settlement list. Players are placed into a fixed six-slot array by seat number. settlementUsers
 * are read and their seats marked in filledSeats. Each player then refreshes its vote users
 * against that list. Finally, every unmarked seat whose player has isDisplayWork set gets an entry
 * from GuessDrawConfig appended. The order matters: refreshVoteUsers sees the list before the
 * generated entries are added. Only the JSON constructor fills fields; the Builder-based
 * constructor leaves them all at defaults.
 */
package com.pelnoren.chunk.app.im.message.guess.draw;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessDrawReplayStatusChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "DRAW_GUESS_REPLAY_STATUS_CHANGED";
    private static final int VERSION = 1;

    private long replayTip;
    private long replay;

    private ArrayList<GuessDrawUserEntity> settlementUsers;

    /**
     * Slot seatNo - 1 holds the player for seats 1 to 6. A slot stays null when no valid player
     * names that seat, and a later player with the same seat replaces an earlier one.
     */
    private final GuessDrawPlayersEntity[] players = new GuessDrawPlayersEntity[6];
    private String playId;
    private int msgSeq;
    private int reason;
    private int roundIndex;
    private int totalRound;
    private GuessDrawSubjectsEntity subject;
    private long displayChatBtnTime;

    private GuessDrawReplayStatusChangedMessage(int minIMVersion,
                                                JSONObject contentJson) throws JSONException {
        super(minIMVersion, contentJson);

        JSONObject json = contentJson.optJSONObject("content");
        if (json != null) {
            JSONObject timeJson = json.optJSONObject("stageFinishTime");
            if (timeJson != null) {
                this.replayTip = timeJson.optLong("replayTip");
                this.replay = timeJson.optLong("replay");
            }

            this.displayChatBtnTime = json.optLong("displayChatBtnTime");

            // playId is required and throws when missing, while msgSeq and the round fields
            // default to 0.
            this.playId = json.getString("playId");
            this.msgSeq = json.optInt("msgSeq");

            this.reason = json.optInt("reason");
            this.roundIndex = json.optInt("roundIndex");
            this.totalRound = json.optInt("totalRound");

            JSONObject subjectJson = json.optJSONObject("subject");
            if (subjectJson != null)
                this.subject = new GuessDrawSubjectsEntity(subjectJson);

            JSONArray playersJsonArray = json.optJSONArray("players");
            if (playersJsonArray != null) {
                for (int i = 0; i < playersJsonArray.length(); i++) {
                    JSONObject playerJson = playersJsonArray.optJSONObject(i);
                    GuessDrawPlayersEntity playerChangedEntity = new GuessDrawPlayersEntity(playerJson);
                    if (playerChangedEntity.assertSelfNonNull()) {
                        int seatNo = playerChangedEntity.getSeatNo();
                        // For example, seatNo 3 is stored at index 2, while seatNo 0 or 7 is
                        // dropped.
                        if (seatNo >= 1 && seatNo <= 6) {
                            players[seatNo - 1] = playerChangedEntity;
                        }
                    }
                }
            }

            // Marks which seat indexes already have a settlement entry, so the final loop
            // generates entries only for the rest.
            boolean[] filledSeats = new boolean[players.length];

            JSONArray usersArrJson;
            // Without settlementUsers the list stays null until a generated entry is added below.
            if ((usersArrJson = json.optJSONArray("settlementUsers")) != null) {
                settlementUsers = new ArrayList<>();
                for (int i = 0; i < usersArrJson.length(); i++) {
                    JSONObject userJson = usersArrJson.optJSONObject(i);
                    GuessDrawUserEntity userEntity = new GuessDrawUserEntity(userJson);
                    // Settlement users are not filtered by assertSelfNonNull; only the seat range
                    // decides. For example, seatNo 0 gives index -1 and is dropped. Two entries
                    // with the same seat are both kept.
                    int seatIndex = userEntity.getSeatNo() - 1;
                    if (seatIndex >= 0 && seatIndex < players.length) {
                        filledSeats[seatIndex] = true;
                        settlementUsers.add(userEntity);
                    }
                }
            }

            // Seats without a player entry are empty slots and are skipped here and below.
            for (GuessDrawPlayersEntity player : players) {
                if (player == null) {
                    continue;
                }
                // The generator returns null for seat numbers outside 1 to 6 or for empty seats
                // instead of indexing out of bounds.
                player.refreshVoteUsers(settlementUsers, (source, seatNo)
                        -> seatNo - 1 < 0 || seatNo - 1 >= players.length || players[seatNo - 1] == null ? null : GuessDrawConfig.generateEscapedSettlementUser(source, seatNo, players[seatNo - 1].getRole()));
            }

            // For example, if settlementUsers covered seats 1 and 3 and the player in seat 2
            // reports isDisplayWork, an entry for seat 2 is generated with source 0 and that
            // player's role. Empty seats and players without isDisplayWork get nothing.
            for (int i = 0; i < filledSeats.length; i++) {
                if (filledSeats[i]) {
                    continue;
                }
                if (players[i] != null && players[i].isDisplayWork()) {
                    if (settlementUsers == null) {
                        settlementUsers = new ArrayList<>();
                    }
                    settlementUsers.add(GuessDrawConfig.generateEscapedSettlementUser(0, i + 1, players[i].getRole()));
                }
            }
        }
    }

    /**
     * Sets action and version only. Every field stays at its default, including a players array of
     * six nulls.
     */
    private GuessDrawReplayStatusChangedMessage(GuessDrawReplayStatusChangedMessage.Builder builder) {
        super(builder, ACTION, VERSION);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public long getReplayTip() {
        return replayTip;
    }

    /**
     * Adds a fixed 40000 to replayTip, so replayTip 1000 gives 41000.
     */
    public long getReplayPublicVocabularyStartTime() {
        return replayTip + 40000;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when stageFinishTime was
     * absent.
     */
    public Long getReplay() {
        return replay;
    }

    public int getReason() {
        return reason;
    }

    public ArrayList<GuessDrawUserEntity> getSettlementUsers() {
        return settlementUsers;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it are seen by this message.
     */
    public GuessDrawPlayersEntity[] getPlayers() {
        return players;
    }

    public String getPlayId() {
        return playId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public GuessDrawSubjectsEntity getSubject() {
        return subject;
    }

    public long getDisplayChatBtnTime() {
        return displayChatBtnTime;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder
            extends AbsRoomMessage.Builder<GuessDrawReplayStatusChangedMessage, GuessDrawReplayStatusChangedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public boolean isValid() {
            return jsonObject != null
                    || minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId);
        }

        /**
         * Unlike the other builders here, the non-JSON path always returns a message, built
         * through the field-less constructor. The JSON path returns null when parsing throws.
         */
        @Override
        public GuessDrawReplayStatusChangedMessage build() {
            if (jsonObject != null) {
                GuessDrawReplayStatusChangedMessage changedMessage = null;
                try {
                    changedMessage = new GuessDrawReplayStatusChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {

                }
                return changedMessage;
            }
            return new GuessDrawReplayStatusChangedMessage(this);
        }
    }
}
