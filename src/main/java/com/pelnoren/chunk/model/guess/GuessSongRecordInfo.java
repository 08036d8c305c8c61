/*
 * Holds one finished song-guess game from a record list, parsed from JSON: game ID, correct count,
 * score, outcome codes, start time, progress values and an optional medal. The integer flags
 * isRunAway and isMvp are exposed as booleans that are true only for 1, and assertSelfNonNull
 * requires a non-empty playId.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GuessSongRecordInfo implements IEntity {

    private String playId;//	0	string	游戏ID
    private float correctNum;//	0	floa	正确首数(支持0.5)
    private int score;//	0	int	积分
    private int winStatus;//	0	int	胜负结果
    private int isRunAway;//	0	int	是否败退
    private int isMvp;//	0	int	0：不是mvp
    private long startTime;//	0	int	游戏开始时间
    private MedalWallRecordEntity medal;//	勋章奖励信息
    private int historyProgressValue;
    private int incrProgressValue;

    public GuessSongRecordInfo(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        // A null object leaves every field at its default, so playId stays null and the entry
        // fails assertSelfNonNull.
        if(data != null){
            playId = data.optString("playId");
            // correctNum is a float because half answers are allowed, for example 2.5. A missing
            // key gives 0.
            correctNum = (float)data.optDouble("correctNum", 0);
            score = data.optInt("score");
            winStatus = data.optInt("winStatus");
            isRunAway = data.optInt("isRunAway");
            isMvp = data.optInt("isMvp");
            startTime = data.optLong("startTime");
            historyProgressValue = data.optInt("historyProgressValue");
            incrProgressValue = data.optInt("incrProgressValue");
            JSONObject medalInfo = data.optJSONObject("medal");
            // medal is reset to null when absent, so a re-parsed record drops an earlier medal and
            // getMedal can return null.
            if(medalInfo != null){
                medal = new MedalWallRecordEntity(medalInfo);
            }else{
                medal = null;
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(playId);
    }

    public String getPlayId() {
        return playId;
    }

    public float getCorrectNum() {
        return correctNum;
    }

    public int getScore() {
        return score;
    }

    public int getWinStatus() {
        return winStatus;
    }

    public boolean isRunAway() {
        // A value of 2, or any value other than 1, reads as false.
        return isRunAway == 1 ? true : false;
    }

    public boolean isMvp() {
        return isMvp == 1 ? true : false;
    }

    public long getStartTime() {
        return startTime;
    }

    public MedalWallRecordEntity getMedal() {
        return medal;
    }

    public int getHistoryProgressValue() {
        return historyProgressValue;
    }

    public int getIncrProgressValue() {
        return incrProgressValue;
    }
}
