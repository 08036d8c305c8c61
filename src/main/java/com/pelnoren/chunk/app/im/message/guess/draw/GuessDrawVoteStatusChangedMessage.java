/*
 * Turns the "content" of a vote-stage status change into round counters, the subject, a reason
 * code, the vote animation start time, three stage finish timestamps and a six-slot seat array of
 * players. Instances come only from the nested Builder, which calls the private constructor and
 * returns null when there is no JSON or parsing throws JSONException. Fields the JSON leaves out
 * keep their defaults: null, 0, or an empty seat. getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.guess.draw;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你画我猜游戏投票状态变化消息
 */

public class GuessDrawVoteStatusChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "DRAW_GUESS_VOTE_STATUS_CHANGED";

    private static final int VERSION = 1;

    private String playId;
    private int roundIndex;//游戏第多少轮
    private int totalRound;//总共要进行的轮数
    private int msgSeq;//该消息的序号
    private GuessDrawSubjectsEntity subject;
    private int reason;//1触发：所有用户投票完成，2 倒计时触发，3 挂断，错过，退出房间等等，该轮投票直接结束
    private long voteAnimationStartTime;//动画的开始时间
    private long finishClosePaletteTimestamp;//关闭画板
    private long finishDisplayVoteTip;//开始播报投票结束
    private long finishVoteSubmit;//开始投票
    /**
     * Slot seatNo - 1 holds the player for seats 1 to 6. A slot stays null when no complete entry
     * names that seat, and a later entry for the same seat replaces an earlier one.
     */
    private final GuessDrawPlayersEntity[] players = new GuessDrawPlayersEntity[6];

    private GuessDrawVoteStatusChangedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // When "content" is absent every field keeps its default and all six seats stay null.
        JSONObject content = json.optJSONObject("content");
        if (null != content) {
            playId = content.optString("playId");
            roundIndex = content.optInt("roundIndex");
            totalRound = content.optInt("totalRound");
            msgSeq = content.optInt("msgSeq");

            JSONObject jsonSubject = content.optJSONObject("subject");
            if (null != jsonSubject) {
                subject = new GuessDrawSubjectsEntity(jsonSubject);
            }

            reason = content.optInt("reason");
            // Read from the top level of "content", not from "stageFinishTime"; it is 0 when
            // missing.
            voteAnimationStartTime = content.optLong("voteAnimationStartTime");
            JSONObject jsonStageFinishTime = content.optJSONObject("stageFinishTime");

            // When "stageFinishTime" is absent the three finish times stay 0.
            if (null != jsonStageFinishTime) {
                // The key is "closePalette", even though the field name ends in Timestamp.
                finishClosePaletteTimestamp = jsonStageFinishTime.optLong("closePalette");
                finishDisplayVoteTip = jsonStageFinishTime.optLong("displayVoteTip");
                finishVoteSubmit = jsonStageFinishTime.optLong("voteSubmit");
            }

            JSONArray jsonPlayers = null;

            // Array entries that are not JSON objects are skipped before an entity is built. Of
            // the rest, only complete entries with a seat in 1..6 are stored.
            if (null != (jsonPlayers = content.optJSONArray("players"))) {
                for (int i = 0; i < jsonPlayers.length(); i++) {
                    JSONObject object = jsonPlayers.optJSONObject(i);
                    if (null != object) {
                        GuessDrawPlayersEntity drawPlayersEntity = new GuessDrawPlayersEntity(object);
                        //如果完善的话执行下面逻辑
                        if (drawPlayersEntity.assertSelfNonNull()) {
                            int seatNo = drawPlayersEntity.getSeatNo();
                            if (seatNo >= 1 && seatNo <= 6) {
                                players[seatNo - 1] = drawPlayersEntity;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public String getPlayId() {
        return playId;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public GuessDrawSubjectsEntity getSubject() {
        return subject;
    }

    public int getReason() {
        return reason;
    }

    public long getVoteAnimationStartTime() {
        return voteAnimationStartTime;
    }

    public long getFinishClosePaletteTimestamp() {
        return finishClosePaletteTimestamp;
    }

    public long getFinishDisplayVoteTip() {
        return finishDisplayVoteTip;
    }

    public long getFinishVoteSubmit() {
        return finishVoteSubmit;
    }

    public GuessDrawPlayersEntity[] getPlayers() {
        // Returns the internal array itself, so changes made by a caller show up in this message.
        // Empty seats are null.
        return players;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessDrawVoteStatusChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject subContentJsonObject) {
            super(minIMVersion, subContentJsonObject);
        }

        @Override
        public GuessDrawVoteStatusChangedMessage build() {
            // Null is the result both when no JSON was set and when the constructor throws
            // JSONException, so callers must check for null.
            GuessDrawVoteStatusChangedMessage guessDrawVoteChangeMessage = null;
            if (null != jsonObject) {
                try {
                    guessDrawVoteChangeMessage = new GuessDrawVoteStatusChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    guessDrawVoteChangeMessage = null;
                }
            }
            return guessDrawVoteChangeMessage;
        }

        @Override
        public boolean isValid() {
            // Either JSON is present, or minIMVersion is positive, the sender passes
            // assertSelfNonNull and roomId is non-empty. build still returns null whenever
            // jsonObject is null.
            return null != jsonObject || (minIMVersion > 0 && null != sender && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Returns null, so this class adds no content of its own when the superclass builds
        // outgoing JSON.
        return null;
    }
}
