/*
 * Parses the result of performing a call: gold gained, call count including this one, several
 * score counters, whether to show a tip, the reward configuration, the obtained rewards, the
 * family level and upgrade and limit flags. Parsing follows the same pattern as the call state,
 * except that obtained entries are not filtered. Flag fields are exposed as booleans that are true
 * only for 1, except isUpgrade, which is returned as the raw int. Validity, as with the call
 * state, depends only on the reward configuration being present.
 */
package com.pelnoren.chunk.model.family;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallInfoResultEntity implements IEntity {

    private int goldNum;//金币数量
    private int times;//已集合次数（包含本次）
    private int activeScoreOfToday;//每天初始	值为0
    private int activeScore;//累计的总积分数
    private long activeScoreOfTotal;//集团总积分
    private long activeScoreOfWeek;//每周初始	值为0
    private int displayTip;//达到领奖条件后是否提示弹框（0不提示，1提示）
    private CallInfoRewardConfig config;//集合奖励配置项
    private ArrayList<CallInfoRewardTypeConfig> obtained;//已完成累计领奖项
    private int familyLevel;//家族等级
    private int isUpgrade;//本次是否升级（0未升级 1升级）
    private int calledMaxTimes; //集合次数是否上限（0:未达集合次数上限（包含家族等级） 1:已达到集合次数上限）


    public CallInfoResultEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public CallInfoResultEntity() {
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Each number gets an explicit default of 0 when missing.
            goldNum = jsonObject.optInt("goldNum", 0);
            times = jsonObject.optInt("times", 0);
            activeScoreOfToday = jsonObject.optInt("activeScoreOfToday", 0);
            activeScore = jsonObject.optInt("activeScore", 0);
            // Totals are stored and read as long, so values beyond the int range are kept as sent.
            activeScoreOfTotal = jsonObject.optLong("activeScoreOfTotal", 0L);
            activeScoreOfWeek = jsonObject.optLong("activeScoreOfWeek", 0L);
            displayTip = jsonObject.optInt("displayTip", 0);

            JSONObject jsConfig = jsonObject.optJSONObject("config");
            if (jsConfig != null) {
                config = new CallInfoRewardConfig(jsConfig);
            } else {
                config = null;
            }

            // Only replaced when the array is present, so on an existing object an absent array
            // keeps the previous list.
            JSONArray jsObtains = jsonObject.optJSONArray("obtained");
            if (jsObtains != null) {
                obtained = new ArrayList<>();
                int obtainLength = jsObtains.length();
                JSONObject obtain;
                for (int i = 0; i < obtainLength; i++) {
                    obtain = jsObtains.optJSONObject(i);
                    // Unlike the call state, non-object elements are not skipped: a null element
                    // builds an entry whose fields are all null, so the list length always matches
                    // the array.
                    obtained.add(new CallInfoRewardTypeConfig(obtain));
                }
            }
            familyLevel = jsonObject.optInt("familyLevel", 0);
            isUpgrade = jsonObject.optInt("isUpgrade", 0);
            calledMaxTimes = jsonObject.optInt("calledMaxTimes", 0);
        } else {
            goldNum = 0;
            times = 0;
            activeScoreOfToday = 0;
            activeScore = 0;
            activeScoreOfTotal = 0;
            activeScoreOfWeek = 0;
            displayTip = 0;
            config = null;
            obtained = null;
            familyLevel = 0;
            isUpgrade = 0;
            calledMaxTimes = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the "config" object was present.
        return config != null;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getActiveScoreOfToday() {
        return activeScoreOfToday;
    }

    public int getActiveScore() {
        return activeScore;
    }

    public void setActiveScore(int activeScore) {
        this.activeScore = activeScore;
    }

    public long getActiveScoreOfTotal() {
        return activeScoreOfTotal;
    }

    /**
     * Takes an int, so a value set here stays within the int range even though the parsed value
     * can be larger.
     */
    public void setActiveScoreOfTotal(int activeScoreOfTotal) {
        this.activeScoreOfTotal = activeScoreOfTotal;
    }

    public boolean isShowTip() {
        // True only for exactly 1, meaning the tip dialog should be shown.
        return 1 == displayTip;
    }

    public long getActiveScoreOfWeek() {
        return activeScoreOfWeek;
    }

    public void setActiveScoreOfWeek(int activeScoreOfWeek) {
        this.activeScoreOfWeek = activeScoreOfWeek;
    }

    public CallInfoRewardConfig getConfig() {
        return config;
    }

    public void setConfig(CallInfoRewardConfig config) {
        this.config = config;
    }

    public ArrayList<CallInfoRewardTypeConfig> getObtained() {
        return obtained;
    }

    public int getFamilyLevel() {
        return familyLevel;
    }

    /**
     * Returns the raw int (1 means upgraded), not a boolean like the other flags.
     */
    public int getIsUpgrade() {
        return isUpgrade;
    }

    public boolean isCalledMaxTimes() {
        // True only when the limit flag is exactly 1.
        return 1 == calledMaxTimes;
    }

    public void setCalledMaxTimes(int calledMaxTimes) {
        this.calledMaxTimes = calledMaxTimes;
    }

}
