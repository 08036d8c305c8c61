/*
 * Extends the voice-chat room user with guess-game ranking data: a level string, career totals and
 * per-game counts, all read from the same JSON object as the parent's fields. initSelf runs the
 * parent's parsing first, then its own.
 */
package com.pelnoren.chunk.model.guess;

import org.json.JSONObject;

public final class GuessWordRankUserEntity extends VoiceChatRoomUserEntity {
    //用户当前等级
    private String scoreLevel;
    //累计MVP次数
    private int totalMvpNum;
    //累计答对首数
    private int totalCorrectNum;
    //累计行动成功数
    private int totalActSuccessNum;
    //当前对局答对首数
    private int correctNum;
    //当前对局行动成功数
    private int actSuccessNum;
    //当前对局@他或者被@次数（默契）
    private int disposeNum;
    //当前对局主动切屏次数（心神不定）
    private int switchNum;

    public GuessWordRankUserEntity(JSONObject data) {
        super(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        if(data != null) {
            // The level comes from the level key although it is stored as scoreLevel; a missing
            // key gives the empty string, which fails assertSelfNonNull.
            scoreLevel = data.optString("level");
            totalMvpNum = data.optInt("totalMvpNum");
            totalCorrectNum = data.optInt("totalCorrectNum");
            totalActSuccessNum = data.optInt("totalActSuccessNum");
            correctNum = data.optInt("correctNum");
            actSuccessNum = data.optInt("actSuccessNum");
            disposeNum = data.optInt("disposeNum");
            switchNum = data.optInt("switchNum");
        } else {
            // Only scoreLevel is reset for null input; the counters keep earlier values, but
            // validity already fails through the null level.
            scoreLevel = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && scoreLevel != null && scoreLevel.length() > 0;
    }

    public String getScoreLevel() {
        return scoreLevel;
    }

    public int getTotalMvpNum() {
        return totalMvpNum;
    }

    public int getTotalCorrectNum() {
        return totalCorrectNum;
    }

    public int getTotalActSuccessNum() {
        return totalActSuccessNum;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public int getActSuccessNum() {
        return actSuccessNum;
    }

    public int getDisposeNum() {
        return disposeNum;
    }

    public int getSwitchNum() {
        return switchNum;
    }
}
