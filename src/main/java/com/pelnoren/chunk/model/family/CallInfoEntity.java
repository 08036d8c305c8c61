/*
 * Parses a user's call state in a family: whether a call is allowed, how many calls the user has
 * made, the family level, the reward configuration and the reward entries already obtained. The
 * int flags from JSON are exposed as booleans that are true only for the value 1. The object
 * counts as valid only when a reward configuration was present.
 */
package com.pelnoren.chunk.model.family;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallInfoEntity implements IEntity {

    private int canCall; //用户是否可集合(0:不可集合 1:可集合)
    private int timesOfMine;//用户当前已集合次数
    private CallInfoRewardConfig config; //集合奖励配置项
    private ArrayList<CallInfoRewardTypeConfig> obtained; //已完成累计领奖项
    private int familyLevel; //家族等级
    private int calledMaxTimes; //集合次数是否上限（0:未达集合次数上限（包含家族等级） 1:已达到集合次数上限）

    public CallInfoEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public CallInfoEntity() {
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            canCall = jsonObject.optInt("canCall");
            timesOfMine = jsonObject.optInt("timesOfMine");
            familyLevel = jsonObject.optInt("familyLevel");

            JSONObject jsConfig = jsonObject.optJSONObject("config");
            if (jsConfig != null) {
                config = new CallInfoRewardConfig(jsConfig);
            } else {
                config = null;
            }

            JSONArray jsObtains = jsonObject.optJSONArray("obtained");
            // obtained is only replaced when the array is present, so on an existing object an
            // absent array keeps the old list.
            if (jsObtains != null) {
                obtained = new ArrayList<>();
                int obtainLength = jsObtains.length();
                JSONObject obtain;
                for (int i = 0; i < obtainLength; i++) {
                    obtain = jsObtains.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (obtain != null) {
                        obtained.add(new CallInfoRewardTypeConfig(obtain));
                    }
                }
            }
            calledMaxTimes = jsonObject.optInt("calledMaxTimes", 0);
        } else {
            canCall = 0;
            timesOfMine = 0;
            familyLevel = 0;
            config = null;
            obtained = null;
            calledMaxTimes = 0;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the "config" object was present in the JSON.
        return config != null;
    }

    public boolean isCanCall() {
        // Only exactly 1 counts; 0, 2 or a missing value all give false.
        return 1 == canCall;
    }

    public int getTimesOfMine() {
        return timesOfMine;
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

    public boolean isCalledMaxTimes() {
        return 1 == calledMaxTimes;
    }

    public void setCalledMaxTimes(int calledMaxTimes) {
        this.calledMaxTimes = calledMaxTimes;
    }

}
