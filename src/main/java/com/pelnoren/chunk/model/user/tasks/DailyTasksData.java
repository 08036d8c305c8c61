/*
 * Wraps three daily-task server calls: fetching the task list, claiming one task's reward, and
 * claiming an energy box reward. Each method builds an OwnRequest around an anonymous callback and
 * enqueues it. The two claim calls also push new coin totals into BaseUserConfig and reminder
 * counts into RemindManager from their parse hooks. Results reach callers only through listener
 * fields set beforehand with the setters. Each callback reads its listener field when it runs, so
 * a listener that is null at that moment simply gets no result.
 */
package com.pelnoren.chunk.model.user.tasks;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 每日任务接口管理类
 */

public class DailyTasksData {

    /**
     * Passed to every request builder as its context.
     */
    private final Context mContext;
    /**
     * Any of the three listeners may be null; each callback checks it before use.
     */
    private RequestDailyTasksCallback    mRequestDailyTasksCallback;
    private ReceiveTaskRewardCallback    mReceiveRewardsCallback;
    private ReceiveTaskBoxRewardCallback mReceiveBoxRewardsCallback;

    public DailyTasksData(Context context) {
        this.mContext = context;
    }

    public void setRequestDailyTasksCallback(RequestDailyTasksCallback mRequestDailyTasksCallback) {
        this.mRequestDailyTasksCallback = mRequestDailyTasksCallback;
    }

    public void setReceiveRewardsCallback(ReceiveTaskRewardCallback mReceiveRewardsCallback) {
        this.mReceiveRewardsCallback = mReceiveRewardsCallback;
    }

    public void setReceiveBoxRewardsCallback(ReceiveTaskBoxRewardCallback mReceiveBoxRewardsCallback) {
        this.mReceiveBoxRewardsCallback = mReceiveBoxRewardsCallback;
    }

    /**
     * 任务列表
     */
    public void getDailyTasks() {
        // Fetches the task list with a GET and shows no loading indicator.
        OwnRequest ownRequest = new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<TabDailyTasksBean>() {
                    @Override
                    public void onRequestSuccess(TabDailyTasksBean data) {
                        if (mRequestDailyTasksCallback != null) {
                            mRequestDailyTasksCallback.onRequestDailyTasksSuccess(data);
                        }
                    }

                    @Override
                    public void onRequestFailed(int errCode, String errString) {
                        if (mRequestDailyTasksCallback != null) {
                            mRequestDailyTasksCallback.onRequestDailyTasksFailed(errCode, errString);
                        }
                    }

                    @Override
                    protected TabDailyTasksBean onParseData(JSONObject data) {
                        // Returns null instead of building an empty bean from missing data.
                        if (data == null) {
                            return null;
                        }
                        return new TabDailyTasksBean(data);
                    }
                }).interfaceName("/api/my/daily/tasks")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn();
        ownRequest.enqueue();
    }

    /**
     * Claims an energy box with a PATCH that sends only the energy value as a string. rewardId and
     * awards are never sent; they are only handed back to the listener on success or failure.
     */
    public void receiveTaskBoxReward(final String rewardId, int energy, final ArrayList<TaskRewardConfigInfo> awards) {
        OwnRequest ownRequest = new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.SimpleCallback() {

                    @Override
                    protected void onRequestSuccess(Object data) {
                        if (mReceiveBoxRewardsCallback != null) {
                            mReceiveBoxRewardsCallback.onReceiveTaskRewardSuccess(rewardId, awards);
                        }
                    }

                    @Override
                    public void onRequestFailed(int errCode, String errString) {
                        if (mReceiveBoxRewardsCallback != null) {
                            mReceiveBoxRewardsCallback.onReceiveTaskRewardFailed(rewardId, errCode, errString);
                        }
                    }

                    @Override
                    protected Object onParseData(JSONObject data) {
                        // Each counter is updated only when its key is present, so a missing key
                        // leaves the stored value alone. By contrast, receiveTaskReward writes all
                        // four values every time.
                        if (data != null) {
                            BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                            if (data.has("kdNum")) {
                                int kdNum = data.optInt("kdNum");
                                baseUserConfig.setKdNum(kdNum);
                            }
                            if (data.has("goldNum")) {
                                int goldNum = data.optInt("goldNum");
                                baseUserConfig.setGoldCoinNum(goldNum);
                            }

                            if (data.has("canExchangeTask")) {
                                int canExchangeTask = data.optInt("canExchangeTask");
                                RemindManager.instance().setCanExchangeTask(canExchangeTask);
                            }

                            if (data.has("dailyTaskBonus")) {
                                int dailyTaskBonus = data.optInt("dailyTaskBonus");
                                RemindManager.instance().setDailyTaskBonus(dailyTaskBonus);
                            }
                        }
                        // Result comes from the base SimpleCallback parse, and onRequestSuccess
                        // ignores it.
                        return super.onParseData(data);
                    }
                }).interfaceName("/api/my/daily/task/bonus")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("energy", String.valueOf(energy))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn();
        ownRequest.enqueue();
    }

    /**
     * 领取任务奖励
     */
    public void receiveTaskReward(final TaskDetailBean bean) {
        // Claims one task's reward with a PATCH carrying its taskId and shows the default loading
        // indicator. bean must be non-null because getTaskId runs while the request is built, and
        // the same bean is passed back on both success and failure.
        OwnRequest ownRequest = new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<TaskDailySimpleInfo>() {

                    @Override
                    protected void onRequestFailed(int errCode, String errString) {
                        if (mReceiveRewardsCallback != null) {
                            mReceiveRewardsCallback.onReceiveTaskRewardFailed(bean, errCode, errString);
                        }
                    }

                    @Override
                    protected void onRequestSuccess(TaskDailySimpleInfo data) {
                        if (mReceiveRewardsCallback != null) {
                            mReceiveRewardsCallback.onReceiveTaskRewardSuccess(bean, data);
                        }
                    }

                    @Override
                    protected TaskDailySimpleInfo onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        // Writes all four values unconditionally. A key missing from the response
                        // becomes 0 through TaskDailySimpleInfo's optInt defaults. For example, a
                        // reply without "goldNum" sets the stored gold count to 0.
                        TaskDailySimpleInfo taskDailySimpleInfo = new TaskDailySimpleInfo(data);
                        BaseUserConfig ins = BaseUserConfig.ins();
                        ins.setKdNum(taskDailySimpleInfo.getKdNum());
                        ins.setGoldCoinNum(taskDailySimpleInfo.getGoldNum());
                        RemindManager.instance().setCanExchangeTask(taskDailySimpleInfo.getCanExchangeTask());
                        RemindManager.instance().setDailyTaskBonus(taskDailySimpleInfo.getDailyTaskBonus());
                        return taskDailySimpleInfo;
                    }
                }).interfaceName("/api/my/dailytask")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("taskId", String.valueOf(bean.getTaskId())).buildOwn();
        ownRequest.enqueue();
    }

    /**
     * Listener for box claims; it receives the rewardId and awards given to receiveTaskBoxReward.
     */
    public interface ReceiveTaskBoxRewardCallback {
        void onReceiveTaskRewardSuccess(String rewardId, ArrayList<TaskRewardConfigInfo> awards);

        void onReceiveTaskRewardFailed(String rewardId, int errCode, String errString);
    }

    /**
     * Listener for single-task claims; it receives the claimed bean and, on success, the parsed
     * reward summary.
     */
    public interface ReceiveTaskRewardCallback {
        void onReceiveTaskRewardSuccess(TaskDetailBean bean, TaskDailySimpleInfo data);

        void onReceiveTaskRewardFailed(TaskDetailBean bean, int errCode, String errString);
    }

    /**
     * Listener for the task-list fetch.
     */
    public interface RequestDailyTasksCallback {
        void onRequestDailyTasksSuccess(TabDailyTasksBean data);

        void onRequestDailyTasksFailed(int errCode, String errString);
    }


}
