/*
 * Turns the daily-task list response into a flat list of rows for display, along with the energy
 * value and a list of energy boxes. Each kept group adds a header row with no task, followed by
 * one row per valid task. The last-row flag marks where a group's rows end, or that a header has
 * no tasks.
 */
package com.pelnoren.chunk.model.user.tasks;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabDailyTasksBean implements IEntity {

    /**
     * Stays null when the response has no "bonus" array, so getBonus can return null.
     */
    private ArrayList<TaskBoxInfo> bonus;
    private int energy;
    private List<TaskCarryGroupInfo> list;

    public TabDailyTasksBean(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public List<TaskCarryGroupInfo> getList() {
        return list;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Null input leaves every field unset, including list, so getList then returns null.
        if (jsonObject != null) {
            JSONArray groupArr = jsonObject.optJSONArray("groups");
            //组合数据源
            parseGroupAndTaskInfo(groupArr);
            energy = jsonObject.optInt("energy");
            JSONArray jsonBonus = jsonObject.optJSONArray("bonus");
            if (jsonBonus != null) {
                int len = jsonBonus.length();
                bonus = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONObject optJsonObject = jsonBonus.optJSONObject(i);
                    if (optJsonObject != null) {
                        TaskBoxInfo info = new TaskBoxInfo(optJsonObject);
                        bonus.add(info);
                    }
                }
            }
        }
    }

    /**
     * groups中对应的值tasks 任务详情，组装成一种数据结构
     */
    private void parseGroupAndTaskInfo(JSONArray groupArr) {
        // Created fresh on each call, so parsing again replaces earlier rows instead of appending
        // to them.
        list = new ArrayList<>();
        if (groupArr == null) {
            return;
        }

        int length = groupArr.length();
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = groupArr.optJSONObject(i);
            if (optJSONObject != null) {
                String groupName = optJSONObject.optString("groupName");
                JSONArray tasks = optJSONObject.optJSONArray("tasks");
                // True when the group has no tasks, which makes its header row also its last row.
                boolean lastData = false;
                if (tasks == null || tasks.length() < 1) {
                    lastData = true;
                }

                //过滤掉没有数据的tag名字
                if (!TextUtils.isEmpty(groupName) || !lastData) {
                    TaskCarryGroupInfo groupInfo = new TaskCarryGroupInfo(groupName, null);
                    groupInfo.setLastData(lastData);
                    list.add(groupInfo);
                    if (!lastData) {
                        parseTaskInfo(groupName, tasks);
                    }
                }
            }
        }
    }

    /**
     * Appends one row per valid task after the group's header, which is already in the list.
     */
    private void parseTaskInfo(String groupName, JSONArray array) {
        if (array == null) {
            return;
        }

        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = array.optJSONObject(i);
            if (optJSONObject != null) {
                TaskDetailBean taskDetailBean = new TaskDetailBean(optJSONObject);
                // Tasks with taskId 0 or below are skipped; the last row added for the group is
                // flagged after the loop, so a skipped final task still leaves the group's end marked.
                if (taskDetailBean.assertSelfNonNull()) {
                    TaskCarryGroupInfo groupInfo = new TaskCarryGroupInfo(groupName, taskDetailBean);
                    // Provisional flag. With task ids 5, 7, 0, the row for 7 is not flagged here
                    // but is flagged after the loop.
                    groupInfo.setLastData(i == length - 1);
                    list.add(groupInfo);
                }
            }
        }
        // list already holds this group's header, so when every task is invalid the header becomes
        // the flagged row.
        if (!list.isEmpty()) {
            list.get(list.size() - 1).setLastData(true);
        }
    }

    public int getEnergy() {
        return energy;
    }

    public ArrayList<TaskBoxInfo> getBonus() {
        return bonus;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always valid, so callers never filter out the whole bean.
        return true;
    }
}
