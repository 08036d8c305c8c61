/*
 * Holds the two reward counts from a reward claim, read from the JSON keys rewardKdNum and kdNum;
 * a null object or a missing key leaves a count at 0.
 */
package com.pelnoren.chunk.model.notice;

import java.io.Serializable;

import org.json.JSONObject;

public class NoticeSimpleInfo implements Serializable{

    private int rewardKdNum;
    private int kdNum;

    public NoticeSimpleInfo(JSONObject jsonObject){
        if(jsonObject != null) {
            rewardKdNum = jsonObject.optInt("rewardKdNum");
            kdNum = jsonObject.optInt("kdNum");
        }
    }

    public int getRewardKdNum() {
        return rewardKdNum;
    }

    public void setRewardKdNum(int rewardKdNum) {
        this.rewardKdNum = rewardKdNum;
    }

    public int getKdNum() {
        return kdNum;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }

}
