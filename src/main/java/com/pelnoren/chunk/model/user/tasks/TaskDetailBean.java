/*
 * Parses one daily task: its id, texts, required and completed counts, a status code, an optional
 * link button, an unlock level and its awards. A row is kept only when the id is positive. Tasks
 * sort by status code and then by id, so the list groups tasks by state.
 */
package com.pelnoren.chunk.model.user.tasks;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务详情
 */

public class TaskDetailBean implements IEntity , Serializable, Comparable<TaskDetailBean>{

    /**
     * Stays null when "awards" is absent; null array entries are skipped.
     */
    private ArrayList<TaskRewardConfigInfo> awards;
    /**
     * Values of status, matching the comment on the status field.
     */
    public static final int COMPLETED        = 1;
    public static final int ONGOING          = 2;
    public static final int RECEIVED         = 3;
    public static final int LEVEL_NOT_REACH  = 4;

    private int     taskId;//任务ID
    private String  title;//标题
    private String  introduction;//描述
    private int     frequency;//任务完成次数
    private int     cmpNum;//已完成次数
    private int status;//该任务状态1：已完成，2：进行中，3：已领取，4：没有达到任务解锁等级
    private String  btnText;//超链接按钮文本
    private String  btnLink;//超链接按钮链接
    private int     requiredLevel;//任务解锁等级

    public TaskDetailBean(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public String getBtnLink() {
        return btnLink;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getCmpNum() {
        return cmpNum;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getRequiredLevel() {
        return requiredLevel;
    }

    public ArrayList<TaskRewardConfigInfo> getAwards() {
        return awards;
    }

    /**
     * Needs both the text and the link to be non-empty. optString gives an empty string for a
     * missing key, so a missing key disables the jump.
     */
    public boolean canHyperLinkJump() {
        if (TextUtils.isEmpty(btnText) || TextUtils.isEmpty(btnLink)) {
            return false;
        }
        return true;
    }

    public boolean isCompleted(){
        return COMPLETED == status;
    }

    @Override
    public int compareTo(TaskDetailBean another) {
        int calResult = status - another.status;
        if(calResult == 0){
            return taskId - another.taskId;
        }
        return calResult;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        // Null input leaves every field at its default, so taskId 0 fails assertSelfNonNull.
        if (jsonObject != null) {
            taskId = jsonObject.optInt("taskId");
            title = jsonObject.optString("title");
            introduction = jsonObject.optString("introduction");
            frequency = jsonObject.optInt("frequency");
            cmpNum = jsonObject.optInt("cmpNum");
            btnText = jsonObject.optString("btnText");
            btnLink = jsonObject.optString("btnLink");
            status = jsonObject.optInt("status");
            requiredLevel = jsonObject.optInt("requiredLevel");

            JSONArray bonusArray = jsonObject.optJSONArray("awards");
            if (bonusArray != null) {
                int length = bonusArray.length();
                awards = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject optItem = bonusArray.optJSONObject(i);
                    if (optItem != null) {
                        TaskRewardConfigInfo info = new TaskRewardConfigInfo(optItem);
                        awards.add(info);
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing id reads as 0 and is rejected, as are negative ids.
        return taskId > 0;
    }

}
