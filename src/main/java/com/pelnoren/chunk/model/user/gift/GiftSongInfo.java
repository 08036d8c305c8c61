/*
 * Copies six values out of a JSON object into fields, which the getters and setters then read and
 * change. Implementing Serializable lets the whole object be written out as a stream, and every
 * field type here is itself serializable.
 */
package com.pelnoren.chunk.model.user.gift;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 该类作用：送唱需求实体
 **/
public class GiftSongInfo implements Serializable {
    // 任务ID
    private String taskId;

    // 伴奏名
    private String accompanyName;

    // 酷点数
    private int kdNum;

    // 创建时间
    private long createTime;

    /**
     * Filled from "singingId"; org.json's optString gives an empty string when the key is absent.
     */
    private String singingId;

    /**
     * Filled from "duration"; it is 0 when the key is absent or not numeric.
     */
    private int duration;

    /**
     * A null jsonObject leaves the strings null and the numbers 0. A missing key instead gives the
     * opt defaults: "" for strings and 0 for numbers.
     */
    public GiftSongInfo(JSONObject jsonObject) {

        if (jsonObject != null) {
            this.taskId = jsonObject.optString("taskId");
            this.accompanyName = jsonObject.optString("accompanyName");
            this.kdNum = jsonObject.optInt("kdNum");
            this.createTime = jsonObject.optLong("createTime");
            this.singingId = jsonObject.optString("singingId");
            this.duration = jsonObject.optInt("duration");
        }
    }


    public String getAccompanyName() {
        return accompanyName;
    }

    public void setAccompanyName(String accompanyName) {
        this.accompanyName = accompanyName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getKdNum() {
        return kdNum;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public String getSingingId() {
        return singingId;
    }

    public void setSingingId(String singingId) {
        this.singingId = singingId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
