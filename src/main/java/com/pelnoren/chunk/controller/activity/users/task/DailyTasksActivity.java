/*
 * Shows the user's daily task list with its reward boxes, loading it through DailyTasksData and
 * handling that object's list, task reward and box reward callbacks. receiveParam builds the
 * request object and decides whether to jump to a task. initViews wires the list, spinner and
 * listeners, and initData registers the callbacks and starts the first load. Each successful load
 * fills the adapter, stops the spinner and, at most once, scrolls an unreceived item to just below
 * the top bar. Claiming a task reward reloads the whole list, while claiming a box reward only
 * marks that box opened in the adapter. Scrolling recolours the top bar from how far the first
 * item has moved.
 */
package com.pelnoren.chunk.controller.activity.users.task;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.progress.MarkProgressView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.task.DailyTaskGroupAdapter;
import com.pelnoren.chunk.controller.dialog.user.task.DailyTaskRewardDialog;
import com.pelnoren.chunk.controller.dialog.user.task.DailyTaskVitalityExplainDialog;
import com.pelnoren.chunk.model.user.tasks.DailyTasksData;
import com.pelnoren.chunk.model.user.tasks.TabDailyTasksBean;
import com.pelnoren.chunk.model.user.tasks.TaskBoxInfo;
import com.pelnoren.chunk.model.user.tasks.TaskDailySimpleInfo;
import com.pelnoren.chunk.model.user.tasks.TaskDetailBean;
import com.pelnoren.chunk.model.user.tasks.TaskRewardConfigInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class DailyTasksActivity extends BaseActivity implements DailyTasksData.RequestDailyTasksCallback,
        DailyTaskGroupAdapter.OnButtonClickListener, DailyTasksData.ReceiveTaskRewardCallback,
        DailyTasksData.ReceiveTaskBoxRewardCallback {

    private View tvReturn;
    private NestedStateFrameLayout dailyTasksNflStateFrame;
    private SwipeRefreshSmartMoreLayout dailyTasksSrlRefresh;
    private RecyclerView dailyTasksRecyclerView;
    private View dailyTasksTvTopView;

    private DailyTasksData mRequest;
    private DailyTaskGroupAdapter mAdapter;

    /**
     * Created at most once in initEvent and kept in a field so onDestroy can remove the same
     * instance it added.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;
    /**
     * Top bar height plus its top padding, used as the offset when scrolling a target item into
     * view so it lands below the bar; stays 0 until the bar has been laid out.
     */
    private int scrollOffset;
    /**
     * Task id read from the launching intent's "id" extra; 0 means none was given.
     */
    private int completeTaskId = 0;
    /**
     * Set from BaseUserConfig only when no task id was passed, so a scroll can still be attempted
     * without a specific id.
     */
    private boolean needScrollToCompleteTask = false;
    /**
     * Latches after the first scroll attempt so later reloads, such as those after a reward claim,
     * never jump the list again.
     */
    private boolean hasCheckedCompleteTask = false;
    /**
     * Box list from the last successful load; null until then, and read by showVitalityExplain.
     */
    private List<TaskBoxInfo> taskBoxData;

    @Override
    public void receiveParam() {
        // mRequest is created here because initData, onNewIntent and the click handlers all call
        // it without a null check.
        mRequest = new DailyTasksData(this);
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("id")) {
                completeTaskId = intent.getIntExtra("id", 0);
            }
        }
        // The config flag is consulted only when the intent gave no nonzero id; with an id
        // present, needScrollToCompleteTask stays false.
        if (completeTaskId == 0) {
            BaseUserConfig config = BaseUserConfig.ins();
            if (null != config) {
                int canExchangeTask = config.getCanExchangeTask();
                needScrollToCompleteTask = canExchangeTask > 0;
            }
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_daily_tasks_layout);
        dailyTasksTvTopView = findViewById(R.id.dailyTasks_tv_topView);
        if (null != dailyTasksTvTopView) {
            StatusBarUtil.supportView(dailyTasksTvTopView, true);
            ((TopView) dailyTasksTvTopView).setAppTitle(R.string.dailyTasks);
        }
        tvReturn = findViewById(R.id.tvReturn);

        dailyTasksNflStateFrame = (NestedStateFrameLayout) findViewById(R.id.dailyTasks_nfl_stateFrame);

        dailyTasksSrlRefresh = (SwipeRefreshSmartMoreLayout) findViewById(R.id.dailyTasks_srl_refresh);
        if (null != dailyTasksSrlRefresh) {
            // Pull-to-refresh and load-more are both disabled, but the spinner is started so it
            // shows during the first load; success and failure both stop it.
            dailyTasksSrlRefresh.setCanLoadMore(false);
            dailyTasksSrlRefresh.setCanRefresh(false);
            dailyTasksSrlRefresh.setRefreshing(true);
        }

        dailyTasksRecyclerView = (RecyclerView) findViewById(R.id.dailyTasks_rv_list);
        if (null != dailyTasksRecyclerView) {
            // The adapter is given the status bar height, and the item decoration below skips its
            // head holder.
            mAdapter = new DailyTaskGroupAdapter(StatusBarUtil.getStatusBarHeight(this));
            mAdapter.setItemButtonListener(DailyTasksActivity.this);
            dailyTasksRecyclerView.setAdapter(mAdapter);
            dailyTasksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            initRecyclerViewItemDecoration();
        }
        initEvent();
    }

    private void initEvent() {
        initScrollOffset();

        OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (null == v) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.tvReturn:
                        finish();
                        break;
                }
            }
        };
        if (null != tvReturn) {
            tvReturn.setOnClickListener(onClickListener);
        }
        if (null != dailyTasksTvTopView) {
            dailyTasksTvTopView.setOnClickListener(onClickListener);
        }
        if (null != dailyTasksNflStateFrame) {
            dailyTasksNflStateFrame.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
                @Override
                public void onClicked() {
                    // 刷新
                    if (null != mRequest) {
                        mRequest.getDailyTasks();
                    }
                    // Retrying puts the state frame in state 1 and restarts the spinner; the
                    // reload's success or failure callback then sets the next state.
                    dailyTasksNflStateFrame.setState(1);
                    dailyTasksSrlRefresh.setRefreshing(true);
                }
            });
        }
        if (null != mAdapter) {
            mAdapter.setBoxItemClickListener(new MarkProgressView.OnItemClickListener() {

                @Override
                public void onClick(MarkProgressView.IMarkProgressItemData clickedItem, int position) {
                    // Boxes already opened are ignored, and only TaskBoxInfo items that report
                    // isUnReceive send a claim with their id, energy and awards.
                    if (clickedItem.isOpened()) {
                        return;
                    }
                    if (clickedItem instanceof TaskBoxInfo) {
                        TaskBoxInfo taskBoxInfo = (TaskBoxInfo) clickedItem;
                        if (taskBoxInfo.isUnReceive()) {
                            mRequest.receiveTaskBoxReward(taskBoxInfo.getId(), taskBoxInfo.getEnergy(), taskBoxInfo.getAwards());
                        }
                    }
                }
            });
        }
        if (null != dailyTasksRecyclerView) {
            if (null == mOnScrollListener) {
                mOnScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        onRecyclerViewScrolled(recyclerView);
                    }
                };
            }
            dailyTasksRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    private void initRecyclerViewItemDecoration() {
        if (null != dailyTasksRecyclerView) {
            dailyTasksRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                // Pixel sizes are read once when the decoration is created, not on every layout
                // pass.
                final int design24 = getResources().getDimensionPixelSize(R.dimen.design_space_24);
                final int design32 = getResources().getDimensionPixelSize(R.dimen.design_space_32);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                    // Head holders get no offsets at all, so the head spans the full width with no
                    // bottom gap.
                    if (viewHolder instanceof DailyTaskGroupAdapter.TaskHeadViewHolder) {
                        return;
                    }
                    outRect.left = design32;
                    outRect.right = design32;
                    if (viewHolder instanceof DailyTaskGroupAdapter.BaseTaskViewHolder) {
                        DailyTaskGroupAdapter.BaseTaskViewHolder taskViewHolder = (DailyTaskGroupAdapter.BaseTaskViewHolder) viewHolder;
                        // Among task holders, only view types 2 and 3 get the bottom gap; all
                        // other types get 0, which also clears a value left by a recycled holder.
                        if (2 == taskViewHolder.getItemViewType() ||
                                3 == taskViewHolder.getItemViewType()) {
                            outRect.bottom = design24;
                        } else {
                            outRect.bottom = 0;
                        }
                    }
                }
            });
        }
    }

    private void initScrollOffset() {
        if (null != dailyTasksTvTopView) {
            if (dailyTasksTvTopView.isLaidOut()) {
                // Example: a 120 px bar with 48 px top padding gives an offset of 168 px.
                scrollOffset = dailyTasksTvTopView.getHeight() + dailyTasksTvTopView.getPaddingTop();
            } else {
                // 等待顶部视图布局完成后再计算偏移
                dailyTasksTvTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollOffset = dailyTasksTvTopView.getHeight() + dailyTasksTvTopView.getPaddingTop();
                        // The listener removes itself after its first call, so the offset is
                        // computed once rather than on every layout.
                        dailyTasksTvTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private void onRecyclerViewScrolled(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Alpha defaults to 1 for an empty list, a non-linear layout manager, or when no view is
        // found for the first visible position.
        float alpha = 1f;
        /*
            获取并处理第一项的滑动位置，来决定顶部背景要显示的透明度
         */
        if (itemCount >= 1 && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Only the first item drives the fade; once it is off screen the position is above 0
            // and alpha stays 1, keeping the bar fully white.
            if (firstVisibleItemPosition <= 0) {
                View viewByPosition = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
                if (null != viewByPosition) {
                    float top = viewByPosition.getTop();
                    int height = viewByPosition.getHeight();
                    // top is a float, so this is float division; for example, a first item 240 px
                    // tall whose top sits at -60 px gives 0.25, and the fraction stays below 1
                    // while that item is still partly visible.
                    alpha = Math.abs(top) / height;
                }
            }
        }
        if (null != dailyTasksTvTopView) {
            setViewBackground(dailyTasksTvTopView, alpha);
        }
    }

    private void scrollToUnReceiveItem(int unReceiveDataPosition) {
        if (null == dailyTasksRecyclerView) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = dailyTasksRecyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Only positions 1 through itemCount pass; position 0 is rejected, and checkUnReceiveItem
        // always passes its index plus one.
        if (unReceiveDataPosition <= 0 || unReceiveDataPosition > itemCount) {
            return;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Any running fling is stopped first so it cannot move the list after the jump.
            dailyTasksRecyclerView.stopScroll();
            linearLayoutManager.scrollToPositionWithOffset(unReceiveDataPosition, scrollOffset);
        }
    }

    private void setViewBackground(View targetView, float alpha) {
        if (null != targetView) {
            // The fraction is passed to CommonUtils.changeColor together with the transparent and
            // white colours to produce the bar background.
            targetView.setBackgroundColor(CommonUtils.changeColor(ContextCompat.getColor(this, R.color.transparent),
                    ContextCompat.getColor(this, R.color.white), alpha));
        }
    }

    @Override
    public void initData() {
        // Callbacks are registered before the request starts so the first response has a receiver.
        mRequest.setRequestDailyTasksCallback(this);
        mRequest.setReceiveRewardsCallback(this);
        mRequest.setReceiveBoxRewardsCallback(this);
        mRequest.getDailyTasks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only reloads the list; the new intent's "id" extra is not read, and
        // hasCheckedCompleteTask is not reset, so no new jump happens.
        mRequest.getDailyTasks();
    }

    @Override
    protected void onDestroy() {
        // The task list, task reward and box reward callbacks are all cleared here.
        if (null != mRequest) {
            mRequest.setReceiveRewardsCallback(null);
            mRequest.setReceiveBoxRewardsCallback(null);
            mRequest.setRequestDailyTasksCallback(null);
        }
        if (null != dailyTasksRecyclerView && null != mOnScrollListener) {
            dailyTasksRecyclerView.removeOnScrollListener(mOnScrollListener);
            mOnScrollListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestDailyTasksSuccess(TabDailyTasksBean response) {
        // Stored before the adapter update so the vitality explain dialog uses the latest boxes.
        taskBoxData = response.getBonus();
        if (null != mAdapter) {
            mAdapter.setData(response);
        }
        if (null != dailyTasksRecyclerView) {
            // The jump check runs 100 ms later, not inline, so the scroll happens after this
            // callback has returned and the adapter update has been posted.
            dailyTasksRecyclerView.postDelayed(this::checkUnReceiveItem, 100);
        }
        if (dailyTasksSrlRefresh != null) {
            dailyTasksSrlRefresh.setRefreshing(false);
        }
        // State 3 is set unconditionally here, while failures use state 2.
        dailyTasksNflStateFrame.setState(3);
    }

    private void checkUnReceiveItem() {
        if (null == mAdapter) {
            return;
        }
        // The jump check goes on if a task id was passed or the config flag was set; with no id,
        // targetId is 0 and the adapter lookup decides what matches.
        if (!needScrollToCompleteTask && completeTaskId == 0) {
            return;
        }
        if (hasCheckedCompleteTask) {
            return;
        }
        // Latched before the lookup, so even a miss (-1) uses up the single attempt.
        hasCheckedCompleteTask = true;
        int targetId = completeTaskId;
        int unReceiveItemIndex = mAdapter.findUnReceiveItemIndex(targetId);
        if (-1 != unReceiveItemIndex) {
            // The adapter index is shifted by one, so index 0 scrolls to position 1.
            scrollToUnReceiveItem(unReceiveItemIndex + 1);
        }
    }

    @Override
    public void onRequestDailyTasksFailed(int errorCode, String errorMsg) {
        if (null != dailyTasksSrlRefresh) {
            dailyTasksSrlRefresh.setRefreshing(false);
        }
        // The failed state is shown only when the list is empty; a failed reload keeps the list
        // already shown.
        if (null != mAdapter && mAdapter.getItemCount() == 0) {
            dailyTasksNflStateFrame.setState(2);
        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    private void showVitalityExplain() {
        // No dialog opens before the first successful load or when the load returned no boxes.
        if (null == taskBoxData || taskBoxData.isEmpty()) {
            return;
        }
        DailyTaskVitalityExplainDialog.Companion.make(this, taskBoxData).show();
    }

    @Override
    public void onButtonClick(TaskDetailBean taskDetailBean) {
        // Status 1 claims the reward; status 2 opens the button link in a web page when the task
        // allows it and the link is non-empty; any other status does nothing.
        if (taskDetailBean.getStatus() == 1) {
            mRequest.receiveTaskReward(taskDetailBean);
        } else if (taskDetailBean.getStatus() == 2) {
            if (taskDetailBean.canHyperLinkJump()) {
                String btnLink = taskDetailBean.getBtnLink();
                if (!TextUtils.isEmpty(btnLink)) {
                    WebIntent webIntent = new WebIntent.Builder(this)
                            .setData(btnLink).build();
                    webIntent.show();
                }
            }
        }
    }

    @Override
    public void onHeadVitalityExplainClick() {
        showVitalityExplain();
    }

    @Override
    public void onReceiveTaskRewardSuccess(TaskDetailBean taskDetailBean, TaskDailySimpleInfo simpleInfo) {
        // 弹一个奖励对话框
        List<TaskRewardConfigInfo> awards = taskDetailBean.getAwards();
        // The dialog is skipped when there are no awards, but the list reload below runs either
        // way.
        if (!CollectionUtils.isEmpty(awards)) {
            DailyTaskRewardDialog.make(this, taskDetailBean.getAwards()).show();
        }
        // 重新刷新列表（也可以直接将当前项更新）
        mRequest.getDailyTasks();
    }

    @Override
    public void onReceiveTaskRewardFailed(TaskDetailBean taskDetailBean, int errorCode, String errorMsg) {
        // Only this error code triggers a reload; every other failure is ignored and leaves the
        // list as it is.
        if (errorCode == ErrorCodeConfig.REWARD_IS_RECEIVED2) {
            // 重新刷新页面
            mRequest.getDailyTasks();
        }
    }

    @Override
    public void onReceiveTaskRewardSuccess(String id, ArrayList<TaskRewardConfigInfo> response) {
        // An empty award list shows no dialog, but the box is still marked opened.
        if (!CollectionUtils.isEmpty(response)) {
            DailyTaskRewardDialog.make(this, response).show();
        }
        if (null != mAdapter) {
            // Only the adapter's box state changes; the list is not reloaded after a box claim,
            // unlike a task claim.
            mAdapter.changBoxItemOpenState(id, true);
        }
    }

    @Override
    public void onReceiveTaskRewardFailed(String boxID, int errorCode, String errorMsg) {

    }
}
