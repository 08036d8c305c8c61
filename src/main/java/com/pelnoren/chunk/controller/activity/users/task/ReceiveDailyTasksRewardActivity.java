/*
 * Lists daily tasks and lets the user claim a task's reward or open its link. DailyTasksData is
 * created in receiveParam, gets this activity as both of its callbacks in initData, and is
 * detached from them in onDestroy. Every new or changed list goes through SortHandler on a
 * background Task, which filters and sorts a TaskDetailBean list in place, then posts to a
 * main-looper handler to refresh the adapter. A status-1 button claims the reward and a status-2
 * button opens the task's link. A successful or already-received claim sets status 3 and re-sorts
 * the adapter's current data without filtering.
 */
package com.pelnoren.chunk.controller.activity.users.task;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.task.DailyTasksAdapter;
import com.pelnoren.chunk.model.user.tasks.DailyTasksData;
import com.pelnoren.chunk.model.user.tasks.TabDailyTasksBean;
import com.pelnoren.chunk.model.user.tasks.TaskCarryGroupInfo;
import com.pelnoren.chunk.model.user.tasks.TaskDailySimpleInfo;
import com.pelnoren.chunk.model.user.tasks.TaskDetailBean;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReceiveDailyTasksRewardActivity extends BaseActivity implements
        DailyTasksData.RequestDailyTasksCallback,
        DailyTasksAdapter.OnButtonClickListener,
        DailyTasksData.ReceiveTaskRewardCallback {

    private DailyTasksData mRequest;
    private DailyTasksAdapter mAdapter;
    /**
     * Bound to the main looper so SortHandler, which runs off the UI thread, can hand the sorted
     * list back to the adapter on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ErrorView errorView;

    @Override
    public void receiveParam() {
        // Created before initData attaches the callbacks; the retry listener in initViews
        // null-checks it.
        mRequest = new DailyTasksData(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_daily_tasks_layout);
        TopView dailyTasks_tv_topView = (TopView) findViewById(R.id.dailyTasks_tv_topView);
        dailyTasks_tv_topView.setLeftImageResource(R.drawable.public_return);
        dailyTasks_tv_topView.setLeftImgOnClickListener();
        dailyTasks_tv_topView.setAppTitle(R.string.dailyTasks);
        ListView dailyTasks_lv_list = (ListView) findViewById(R.id.dailyTasks_lv_list);
        mAdapter = new DailyTasksAdapter(getLayoutInflater());
        mAdapter.setOnReceiveClickListener(this);
        dailyTasks_lv_list.setAdapter(mAdapter);
        // A blank footer of padding_normal height adds space below the last row; it is not an item
        // of mAdapter, so mAdapter.getCount does not count it.
        Space space = new Space(this);
        space.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.padding_normal)));
        dailyTasks_lv_list.addFooterView(space);
        errorView = (ErrorView) findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {

            @Override
            public void onRequestData() {
                if (mRequest != null) {
                    // The task list is requested both on first load and on retry.
                    mRequest.getDailyTasks();
                }
            }
        });
        // Shows the error view up front when there is no network; a later non-empty refresh hides
        // it.
        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkType.UNAVAILABLE) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Both callbacks are registered before the first request so its reply reaches this
        // activity.
        mRequest.setRequestDailyTasksCallback(this);
        mRequest.setReceiveRewardsCallback(this);
        mRequest.getDailyTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clearing the callbacks keeps replies that arrive after destruction from touching this
        // activity's views.
        if (mRequest != null) {
            mRequest.setReceiveRewardsCallback(null);
            mRequest.setRequestDailyTasksCallback(null);
        }
        super.onDestroy();
    }

    //*************************** DailyTasksData.RequestDailyTasksCallback *****************************//
    @Override
    public void onRequestDailyTasksSuccess(TabDailyTasksBean bean) {
        // The fresh list is filtered to status 1 and sorted in the background; only claimable
        // tasks are shown.
        // The list carries group header rows too; only the task rows are sorted.
        List<TaskDetailBean> tasks = new ArrayList<>();
        // A null list leaves tasks empty, and the empty list still goes to SortHandler and
        // refreshData.
        if (bean.getList() != null) {
            for (TaskCarryGroupInfo info : bean.getList()) {
                if (!info.isGroupData()) {
                    tasks.add(info.getTasks());
                }
            }
        }
        // filter is true here, so tasks whose status is not 1 are dropped before sorting.
        new Task(-1, new SortHandler(tasks, true)).postToBackground();
        // Checks what the adapter already holds, because the background sort has not refreshed it
        // yet; the posted runnable repeats this check after the refresh.
        if (mAdapter.getCount() != 0) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestDailyTasksFailed(int errno, String errMsg) {
        // Shows the error view only when nothing is listed, so a failed refresh leaves an existing
        // list visible.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // Optionally keeps only tasks with status 1, sorts the list in the background and refreshes the adapter on the main thread.
    private class SortHandler implements ITaskHandler {

        private List<TaskDetailBean> list;
        private boolean filter;

        public SortHandler(List<TaskDetailBean> list, boolean filter) {
            this.list = list;
            this.filter = filter;
        }

        @Override
        public void handler(Task task, int msg, Object[] args) {
            // A null list never reaches the adapter.
            if (list == null) return;
            if (filter) {
                // Removes through the iterator so the list can shrink while it is walked; statuses
                // [1, 2, 1] leave only the two status-1 tasks.
                for (Iterator<TaskDetailBean> iterator = list.iterator();
                     iterator.hasNext(); ) {
                    TaskDetailBean bean = iterator.next();
                    if (bean.getStatus() != 1) {
                        iterator.remove();
                    }
                }
            }
            if (!CollectionUtils.isEmpty(list)) {
                // The order comes from TaskDetailBean's own compareTo.
                Collections.sort(list);
            }
            // The list was changed in place on the background thread and only reaches the adapter
            // on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshData(list);
                    if (mAdapter.getCount() != 0) {
                        errorView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    //*************************** DailyTasksAdapter.OnButtonClickListener *****************************//
    @Override
    public void onButtonClick(TaskDetailBean bean) {
        // Any other status, such as 3 after a claim, does nothing on click.
        if (bean.getStatus() == 1) {
            mRequest.receiveTaskReward(bean);
        } else if (bean.getStatus() == 2) {
            // A status-2 task without a link does nothing.
            if (!TextUtils.isEmpty(bean.getBtnLink())) {
                WebIntent intent = new WebIntent.Builder(this)
                        .setFromWebLink(false)
                        .setData(bean.getBtnLink())
                        .build();
                intent.show();
            }
        }
    }

    //****************************** DailyTasksData.ReceiveTaskRewardCallback *******************************//
    @Override
    public void onReceiveTaskRewardSuccess(TaskDetailBean bean, TaskDailySimpleInfo info) {
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.receivedRewardSuccess, R.string.confirm, null).show();
        // Marks the task as received, then re-sorts the adapter's current list with filtering off
        // so entries no longer at status 1 stay listed.
        bean.setStatus(3);
        new Task(-1, new SortHandler(mAdapter.getData(), false)).postToBackground();
    }

    @Override
    public void onReceiveTaskRewardFailed(TaskDetailBean bean, int errno, String errMsg) {
        // An already-received error is treated like success without the dialog; any other error
        // code changes nothing.
        if (errno == ErrorCodeConfig.REWARD_IS_RECEIVED2) {
            bean.setStatus(3);
            new Task(-1, new SortHandler(mAdapter.getData(), false)).postToBackground();
        }
    }
}
