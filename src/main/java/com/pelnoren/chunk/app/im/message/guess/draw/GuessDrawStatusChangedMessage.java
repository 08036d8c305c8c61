/*
 * Turns the "content" of a drawing-stage status change into round counters, the subject, a reason
 * code, four stage finish timestamps and a six-slot seat array of players. Instances come only
 * from the nested Builder, which calls the private constructor and returns null when there is no
 * JSON or parsing throws JSONException. Fields the JSON leaves out keep their defaults: null, 0,
 * or an empty seat. getSubContentJson returns null.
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
 * 你画我猜游戏状态变化消息处理
 */

public class GuessDrawStatusChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "DRAW_GUESS_DRAW_STATUS_CHANGED";

    private static final int VERSION = 1;

    private String playId;//游戏标识ID
    private int roundIndex;//游戏第多少轮
    private int totalRound;//总共要进行的轮数
    private int msgSeq;//该消息的序号
    private GuessDrawSubjectsEntity subject;
    private int reason;//1触发：所有用户投票完成，2 倒计时触发，3 挂断，错过，退出房间等等，该轮投票直接结束
    private long finishDisplaySubject;//开始公布题目 完成时间。
    private long finishDisplayWord;//开始公布字词
    private long finishDisplayDrawTip;//显示绘画教程
    private long finishDraw;//从这一刻起，可以开始绘画

    /**
     * Slot seatNo - 1 holds the player for seats 1 to 6. A slot stays null when no complete entry
     * names that seat, and a later entry for the same seat replaces an earlier one.
     */
    private final GuessDrawPlayersEntity[] players = new GuessDrawPlayersEntity[6];

    private GuessDrawStatusChangedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        // When "content" is absent the constructor returns with all fields at their defaults and
        // every seat empty.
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
            // optInt gives 0 when "reason" is missing, which is outside the codes 1 to 3 named in
            // the field's comment.
            reason = content.optInt("reason");
            JSONObject jsonStageFinishTime = content.optJSONObject("stageFinishTime");

            // When "stageFinishTime" is absent all four finish times stay 0.
            if (null != jsonStageFinishTime) {
                finishDisplaySubject = jsonStageFinishTime.optLong("displaySubject");
                finishDisplayWord = jsonStageFinishTime.optLong("displayWord");
                finishDisplayDrawTip = jsonStageFinishTime.optLong("displayDrawTip");
                finishDraw = jsonStageFinishTime.optLong("draw");
            }
            JSONArray jsonPlayers = null;

            // An absent or empty "players" array leaves all six seats null. Otherwise an entry is
            // kept only if assertSelfNonNull passes and its seat is within 1..6.
            if (null != (jsonPlayers = content.optJSONArray("players")) && jsonPlayers.length() != 0) {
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

    public int getReason() {
        return reason;
    }

    public long getFinishDisplaySubject() {
        return finishDisplaySubject;
    }

    public long getFinishDisplayWord() {
        return finishDisplayWord;
    }

    public long getFinishDisplayDrawTip() {
        return finishDisplayDrawTip;
    }

    public long getFinishDraw() {
        return finishDraw;
    }

    public GuessDrawPlayersEntity[] getPlayers() {
        // Returns the internal array itself, so changes made by a caller show up in this message.
        return players;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessDrawStatusChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject subContentJsonObject) {
            super(minIMVersion, subContentJsonObject);
        }

        @Override
        public GuessDrawStatusChangedMessage build() {
            // Null is the result both when no JSON was set and when the constructor throws
            // JSONException.
            GuessDrawStatusChangedMessage guessDrawSubjectChangedMessage = null;
            if (null != jsonObject) {
                try {
                    guessDrawSubjectChangedMessage = new GuessDrawStatusChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    guessDrawSubjectChangedMessage = null;
                }
            }
            return guessDrawSubjectChangedMessage;
        }

        @Override
        public boolean isValid() {
            // Either JSON is present, or minIMVersion is positive, the sender passes
            // assertSelfNonNull and roomId is non-empty. build uses only jsonObject, so the second
            // branch alone still builds null.
            return null != jsonObject || (minIMVersion > 0 && null != sender && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Returns null, so this class adds no content of its own to outgoing JSON.
        return null;
    }
}
