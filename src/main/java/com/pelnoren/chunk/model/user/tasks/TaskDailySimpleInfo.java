/*
 * Holds the reply to claiming a task: the amounts just gained and the new totals, all read as
 * ints. Missing keys and null input give 0. DailyTasksData copies the totals and reminder counts
 * into global state.
 */
package com.pelnoren.chunk.model.user.tasks;

import org.json.JSONObject;

/**
 * 任务领取 返回简单数据
 */

public class TaskDailySimpleInfo {

    private int rewardKd;//获得k币
    /**
     * This total overwrites the stored count, unlike the reward amount beside it.
     */
    private int kdNum;//k币总数
    private int rewardGoldNum;//获得金币
    private int goldNum;//金币总数
    private int rewardIntegral;//获得积分
    private int canExchangeTask;//可兑换
    private int rewardEnergy;//获得能量值
    private int dailyTaskBonus;//能量宝箱是否有可领取

    public TaskDailySimpleInfo(JSONObject jsonObject) {

        // DailyTasksData's parse hook returns before reaching here on null data, so its results
        // always come from a real object.
        if (jsonObject != null) {
            rewardKd = jsonObject.optInt("rewardKd");
            kdNum = jsonObject.optInt("kdNum");
            rewardGoldNum = jsonObject.optInt("rewardGoldNum");
            goldNum = jsonObject.optInt("goldNum");
            rewardIntegral = jsonObject.optInt("rewardIntegral");

            canExchangeTask = jsonObject.optInt("canExchangeTask");
            rewardEnergy = jsonObject.optInt("rewardEnergy");
            dailyTaskBonus = jsonObject.optInt("dailyTaskBonus");
        }
    }

    public int getRewardKd() {
        return rewardKd;
    }

    public int getKdNum() {
        return kdNum;
    }

    public int getRewardIntegral() {
        return rewardIntegral;
    }

    public int getCanExchangeTask() {
        return canExchangeTask;
    }

    public int getRewardGoldNum() {
        return rewardGoldNum;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public int getRewardEnergy() {
        return rewardEnergy;
    }

    public int getDailyTaskBonus() {
        return dailyTaskBonus;
    }
}
