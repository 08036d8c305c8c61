/*
 * Represents one row of the flat daily-task list built by TabDailyTasksBean. A row is either a
 * group header with no task or a task row. Only the last-row flag can change after construction.
 */
package com.pelnoren.chunk.model.user.tasks;

/**
 * 对应TabDailyTasksBean 中groups的列表数据
 */

public class TaskCarryGroupInfo {

    private final String groupName;
    private final TaskDetailBean tasksInfo;

    private boolean isLastData;

    public TaskCarryGroupInfo(String groupName, TaskDetailBean tasksInfo) {
        this.groupName = groupName;
        this.tasksInfo = tasksInfo;
    }

    /**
     * A null task marks a header row.
     */
    public boolean isGroupData() {
        return tasksInfo == null;
    }

    public boolean isLastData() {
        return isLastData;
    }

    public void setLastData(boolean lastData) {
        isLastData = lastData;
    }

    public String getGroupName() {
        return groupName;
    }

    public TaskDetailBean getTasks() {
        return tasksInfo;
    }
}
