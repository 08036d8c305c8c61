/*
 * Turns the "content" of a turn-start room message into round counters, the painter's seat, a list
 * of candidate subjects, a reason code, the stage start time and three stage finish timestamps.
 * Instances come only from the nested Builder, which calls the private constructor and returns
 * null when there is no JSON or parsing throws JSONException. Unlike the other messages here, it
 * holds a list of subjects and no seat array of players. getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.guess.draw;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏的一轮开始的时候消息处理
 */

public class GuessDrawTurnStartMessage extends AbsRoomMessage {

    public static final String ACTION = "DRAW_GUESS_TURN_START";

    private static final int VERSION = 1;

    private String playId;
    private int roundIndex;//游戏第多少轮
    private int totalRound;//总共要进行的轮数
    private int msgSeq;//该消息的序号

    private int seatNoOfPainter;//绘画者是第几个坐席
    /**
     * Non-null whenever "content" was present, even if it is empty. Null only when "content" is
     * absent.
     */
    private ArrayList<GuessDrawSubjectsEntity> subjects;
    private int reason;//确定该消息出现的原因：1：触发：所有用户投票完成；2：倒计时触发；3：挂断；错过；退出房间等等，该轮投票直接结束
    private long stageStartTime;//阶段开始时间
    private long finishDisplayRound;//开始展示本轮结束时间
    private long finishDisplayPainter;//开始展示绘画者结束时间
    private long finishSelectSubject;//出题结束时间

    private GuessDrawTurnStartMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject content = json.optJSONObject("content");
        if (null != content) {
            playId = content.optString("playId");
            roundIndex = content.optInt("roundIndex");
            totalRound = content.optInt("totalRound");
            msgSeq = content.optInt("msgSeq");
            // When "stageFinishTime" is absent the three finish times stay 0.
            JSONObject jsonStageFinishTime = content.optJSONObject("stageFinishTime");
            if (null != jsonStageFinishTime) {
                finishDisplayRound = jsonStageFinishTime.optLong("displayRound");
                finishDisplayPainter = jsonStageFinishTime.optLong("displayPainter");
                finishSelectSubject = jsonStageFinishTime.optLong("selectSubject");
            }
            // Becomes 0 when the key is missing, which is not a seat in 1..6.
            seatNoOfPainter = content.optInt("seatNoOfPainter");
            subjects = new ArrayList<>();
            JSONArray jsonSubjects = null;
            // An entry is added only if it is a JSON object and its entity passes
            // assertSelfNonNull. Order is kept, so subjects.get(0) comes from the first accepted
            // array entry.
            if (null != (jsonSubjects = content.optJSONArray("subjects")) && jsonSubjects.length() != 0) {
                for (int i = 0; i < jsonSubjects.length(); i++) {
                    JSONObject object = jsonSubjects.optJSONObject(i);
                    if (null != object) {
                        GuessDrawSubjectsEntity subjectsEntity = new GuessDrawSubjectsEntity(object);
                        if (subjectsEntity.assertSelfNonNull()) {
                            subjects.add(subjectsEntity);
                        }
                    }
                }
            }
            reason = content.optInt("reason");
            // Read from the top level of "content", not from "stageFinishTime" as the finish times
            // are.
            stageStartTime = content.optLong("stageStartTime");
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

    public long getFinishDisplayRound() {
        return finishDisplayRound;
    }

    public long getFinishDisplayPainter() {
        return finishDisplayPainter;
    }

    public long getFinishSelectSubject() {
        return finishSelectSubject;
    }

    public int getSeatNoOfPainter() {
        return seatNoOfPainter;
    }

    public ArrayList<GuessDrawSubjectsEntity> getSubjects() {
        // Returns the internal list itself, so changes made by a caller show up in this message.
        return subjects;
    }

    public int getReason() {
        return reason;
    }

    public long getStageStartTime() {
        return stageStartTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessDrawTurnStartMessage, Builder> {

        public Builder(int minIMVersion, JSONObject subContentJsonObject) {
            super(minIMVersion, subContentJsonObject);
        }

        @Override
        public GuessDrawTurnStartMessage build() {
            // Null is the result both when no JSON was set and when the constructor throws
            // JSONException.
            GuessDrawTurnStartMessage guessDrawTurnStartMessage = null;
            if (null != jsonObject) {
                try {
                    guessDrawTurnStartMessage = new GuessDrawTurnStartMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    guessDrawTurnStartMessage = null;
                }
            }
            return guessDrawTurnStartMessage;
        }

        @Override
        public boolean isValid() {
            // Either JSON is present, or minIMVersion is positive, the sender passes
            // assertSelfNonNull and roomId is non-empty. Only the first case lets build return a
            // message.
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
