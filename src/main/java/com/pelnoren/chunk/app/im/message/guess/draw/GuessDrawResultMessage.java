/*
 * Turns the "content" of a settlement-stage room message into round counters, the subject, seven
 * stage finish timestamps, a six-slot seat array of players and a list of users to show at
 * settlement. Instances come only from the nested Builder, which calls the private constructor and
 * returns null when there is no JSON or parsing throws JSONException. The constructor fills the
 * players array first. It then uses that array twice: to look up the role of each vote target, and
 * to append generated entries for displayed players that "settlementUsers" left out.
 * getSubContentJson returns null.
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

/**
 * 结算结果消息处理（显示猜错详细头像 显示猜错分数 显示结算内容）
 */

public class GuessDrawResultMessage extends AbsRoomMessage {

    public static final String ACTION = "DRAW_GUESS_RESULT";

    private static final int VERSION = 1;

    private String playId;
    private int roundIndex;//游戏第多少轮
    private int totalRound;//总共要进行的轮数
    private int msgSeq;//该消息的序号
    private GuessDrawSubjectsEntity subject;
    private long finishDisplayVoteFinishTip;//显示投票结束文案 完成时间
    private long finishPublishScore;//公布投票的分数 完成时间
    private long finishVoteDisplay;//投票显示 完成时间
    private long finishPublishResultTip;//公布结果文案 完成时间
    private long finishPublishPartner;//公布猜猜猜玩家 完成时间
    private long finishDisplayPartnerAndPainter;//同时显示画画的人还有猜猜猜玩家 完成时间
    private long finishPublishResult;//公布游戏结果结果 完成时间
    private ArrayList<GuessDrawUserEntity> settlementUsers;//结算的时候头像显示列表

    /**
     * Slot seatNo - 1 holds the player for seats 1 to 6. A slot stays null when no complete entry
     * names that seat. When two entries share a seat, the later one overwrites the earlier.
     */
    private final GuessDrawPlayersEntity[] players = new GuessDrawPlayersEntity[6];

    private GuessDrawResultMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // When "content" is absent the constructor returns with every field at its default: null
        // references, zeros, and six empty seats.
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

            // Each optLong gives 0 when its key is missing or not numeric, so a 0 timestamp can
            // mean "not sent".
            JSONObject jsonStageFinishTime = content.optJSONObject("stageFinishTime");
            if (null != jsonStageFinishTime) {
                finishDisplayVoteFinishTip = jsonStageFinishTime.optLong("displayVoteFinishTip");
                finishVoteDisplay = jsonStageFinishTime.optLong("voteDisplay");
                finishPublishResultTip = jsonStageFinishTime.optLong("publishResultTip");
                finishPublishPartner = jsonStageFinishTime.optLong("publishPartner");
                finishDisplayPartnerAndPainter = jsonStageFinishTime.optLong("displayPartnerAndPainter");
                finishPublishResult = jsonStageFinishTime.optLong("publishResult");
                finishPublishScore = jsonStageFinishTime.optLong("publishScore");
            }


            JSONArray jsonPlayers = null;
            // An entry is kept only if assertSelfNonNull passes and its seat is in 1..6. For
            // example, an entry with seatNo 7, or one that fails the check, is dropped.
            if (null != (jsonPlayers = content.optJSONArray("players"))) {
                for (int i = 0; i < jsonPlayers.length(); i++) {
                    JSONObject object = jsonPlayers.optJSONObject(i);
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

            int usersLen = players.length;
            // Marks by seat index which seats "settlementUsers" already lists, so the last loop
            // adds entries only for seats not yet present.
            boolean[] inSettlementList = new boolean[usersLen];
            JSONArray jsonUsers = null;

            // When "settlementUsers" is absent this list stays null until a generated entry is
            // added below.
            if (null != (jsonUsers = content.optJSONArray("settlementUsers"))) {
                settlementUsers = new ArrayList<>();
                for (int i = 0; i < jsonUsers.length(); i++) {
                    GuessDrawUserEntity user = new GuessDrawUserEntity(jsonUsers.optJSONObject(i));
                    // Seat 3 maps to index 2. A user whose seat is outside 1..6 is neither added
                    // nor marked. The bound is the array length, so a listed seat is kept even
                    // when its players slot is empty.
                    int index = user.getSeatNo() - 1;
                    if (index >= 0 && index < players.length) {
                        inSettlementList[index] = true;
                        settlementUsers.add(user);
                    }
                }
            }


            // Seat slots not filled from "players" are skipped here.
            for (GuessDrawPlayersEntity player : players) {
                if (null == player) {
                    continue;
                }
                /**刷新每个玩家所投的人*/
                player.refreshVoteUsers(settlementUsers, (voterSeatNo, targetSeatNo) -> {
                    int index = targetSeatNo - 1;
                    if (index >= 0 && index < players.length && null != players[index]) {
                        // The role comes from the target's seat slot; a target outside 1..6 or on
                        // an empty seat yields null from the callback.
                        return GuessDrawConfig.generateEscapedSettlementUser(voterSeatNo, targetSeatNo, players[index].getRole());
                    }
                    return null;
                });
            }

            for (int i = 0; i < usersLen; i++) {
                // Example: players sit at seats 2 and 5 and "settlementUsers" lists only seat 2.
                // If seat 5's isDisplayWork is true, an entry built from voter seat 0, seat 5 and
                // that player's role is appended.
                if (!inSettlementList[i] && null != players[i] && players[i].isDisplayWork()) {//未在搜集人员列表中说明被摇死
                    // Created here on first need, so a message without "settlementUsers" gets a
                    // list only when some seat qualifies.
                    if (null == settlementUsers) {
                        settlementUsers = new ArrayList<>();
                    }
                    settlementUsers.add(GuessDrawConfig.generateEscapedSettlementUser(0, i + 1, players[i].getRole()));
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

    public int getTotalRound() {
        return totalRound;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public GuessDrawSubjectsEntity getSubject() {
        return subject;
    }

    public long getFinishDisplayVoteFinishTip() {
        return finishDisplayVoteFinishTip;
    }

    public long getFinishPublishScore() {
        return finishPublishScore;
    }

    public long getFinishVoteDisplay() {
        return finishVoteDisplay;
    }

    public long getFinishPublishResultTip() {
        return finishPublishResultTip;
    }

    public long getFinishPublishPartner() {
        return finishPublishPartner;
    }

    public long getFinishDisplayPartnerAndPainter() {
        return finishDisplayPartnerAndPainter;
    }

    public long getFinishPublishResult() {
        return finishPublishResult;
    }

    /**
     * Null when "settlementUsers" was absent and no seat qualified in the final loop, so callers
     * must check for null.
     */
    public ArrayList<GuessDrawUserEntity> getSettlementUsers() {
        return settlementUsers;
    }

    /**
     * Returns the internal array itself, so changes made by a caller show up in this message.
     * Empty seats are null.
     */
    public GuessDrawPlayersEntity[] getPlayers() {
        return players;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessDrawResultMessage, Builder> {

        public Builder(int minIMVersion, JSONObject subContentJsonObject) {
            super(minIMVersion, subContentJsonObject);
        }

        @Override
        public GuessDrawResultMessage build() {
            // Null is the result both when no JSON was set and when the constructor throws
            // JSONException, so callers must check for null.
            GuessDrawResultMessage guessDrawResultMessage = null;
            if (null != jsonObject) {
                try {
                    guessDrawResultMessage = new GuessDrawResultMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    guessDrawResultMessage = null;
                }
            }
            return guessDrawResultMessage;
        }

        @Override
        public boolean isValid() {
            // True when JSON is present, or else when minIMVersion is positive, the sender passes
            // assertSelfNonNull and roomId is non-empty. build still returns null whenever
            // jsonObject is null, even if this check passes through the second branch.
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
