package com.pelnoren.chunk.controller.adapter.users.task;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.progress.MarkProgressView;
import com.pelnoren.chunk.model.user.tasks.TabDailyTasksBean;
import com.pelnoren.chunk.model.user.tasks.TaskBoxInfo;
import com.pelnoren.chunk.model.user.tasks.TaskCarryGroupInfo;
import com.pelnoren.chunk.model.user.tasks.TaskDetailBean;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily tasks grouped by name. Position 0 is the head row with the vitality progress and its boxes;
 * the rows after it are the flat group/task list of {@link TabDailyTasksBean#getList()}.
 * <p>
 * Row types: 0 head, 1 group title, 2 group title of an empty group (last row of its group),
 * 3 the last task of a group, 4 any other task.
 */
public class DailyTaskGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEAD = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_GROUP_LAST = 2;
    public static final int TYPE_TASK_LAST = 3;
    public static final int TYPE_TASK = 4;

    private final int mStatusBarHeight;

    private final List<TaskCarryGroupInfo> mData = new ArrayList<>();
    private final List<MarkProgressView.IMarkProgressItemData> mBoxData = new ArrayList<>();
    private int mEnergy;
    private boolean hasHead = false;

    private OnButtonClickListener mOnButtonClickListener;
    private MarkProgressView.OnItemClickListener mBoxItemClickListener;

    public DailyTaskGroupAdapter(int statusBarHeight) {
        this.mStatusBarHeight = statusBarHeight;
    }

    public void setItemButtonListener(OnButtonClickListener listener) {
        this.mOnButtonClickListener = listener;
    }

    public void setBoxItemClickListener(MarkProgressView.OnItemClickListener listener) {
        this.mBoxItemClickListener = listener;
    }

    public void setData(TabDailyTasksBean bean) {
        mData.clear();
        mBoxData.clear();
        if (bean != null) {
            hasHead = true;
            mEnergy = bean.getEnergy();
            if (!CollectionUtils.isEmpty(bean.getList())) {
                mData.addAll(bean.getList());
            }
            ArrayList<TaskBoxInfo> bonus = bean.getBonus();
            if (bonus != null) {
                for (TaskBoxInfo box : bonus) {
                    if (box != null && box.assertSelfNonNull()) {
                        mBoxData.add(box);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The index in the group/task list (the head row not counted) of the task to claim: the task
     * with the given id, or with id 0 the first completed-but-unclaimed task. -1 when none.
     */
    public int findUnReceiveItemIndex(int taskId) {
        for (int i = 0; i < mData.size(); i++) {
            TaskDetailBean task = mData.get(i).getTasks();
            if (task == null) {
                continue;
            }
            if (taskId != 0) {
                if (task.getTaskId() == taskId) {
                    return i;
                }
            } else if (task.isCompleted()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the box with this id opened or closed and redraws the head row.
     */
    public void changBoxItemOpenState(String id, boolean open) {
        for (MarkProgressView.IMarkProgressItemData item : mBoxData) {
            if (item instanceof TaskBoxInfo && TextUtils.equals(((TaskBoxInfo) item).getId(), id)) {
                item.changOpenState(open);
                if (hasHead) {
                    notifyItemChanged(0);
                }
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return (hasHead ? 1 : 0) + mData.size();
    }

    private TaskCarryGroupInfo getItem(int position) {
        int index = hasHead ? position - 1 : position;
        if (index < 0 || index >= mData.size()) {
            return null;
        }
        return mData.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHead && position == 0) {
            return TYPE_HEAD;
        }
        TaskCarryGroupInfo item = getItem(position);
        if (item == null || item.isGroupData()) {
            return (item != null && item.isLastData()) ? TYPE_GROUP_LAST : TYPE_GROUP;
        }
        return item.isLastData() ? TYPE_TASK_LAST : TYPE_TASK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEAD:
                return new TaskHeadViewHolder(inflater.inflate(R.layout.item_daily_task_head, parent, false));
            case TYPE_GROUP:
            case TYPE_GROUP_LAST:
                return new TaskGroupViewHolder(inflater.inflate(R.layout.item_daily_task_group, parent, false));
            default:
                return new TaskViewHolder(inflater.inflate(R.layout.item_daily_task_group_task, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskHeadViewHolder) {
            ((TaskHeadViewHolder) holder).bind();
        } else if (holder instanceof TaskGroupViewHolder) {
            ((TaskGroupViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof TaskViewHolder) {
            TaskCarryGroupInfo item = getItem(position);
            ((TaskViewHolder) holder).bind(item == null ? null : item.getTasks());
        }
    }

    /**
     * The head row: vitality value, the progress with its boxes and the entry to the vitality
     * explanation. It leaves room for the translucent status bar.
     */
    public class TaskHeadViewHolder extends RecyclerView.ViewHolder {

        private final TextView dailyTaskHead_tv_energy;
        private final MarkProgressView dailyTaskHead_mpv_progress;

        TaskHeadViewHolder(View itemView) {
            super(itemView);
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + mStatusBarHeight,
                    itemView.getPaddingRight(), itemView.getPaddingBottom());
            dailyTaskHead_tv_energy = itemView.findViewById(R.id.dailyTaskHead_tv_energy);
            dailyTaskHead_mpv_progress = itemView.findViewById(R.id.dailyTaskHead_mpv_progress);
            View explain = itemView.findViewById(R.id.dailyTaskHead_tv_vitalityExplain);
            if (explain != null) {
                explain.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onHeadVitalityExplainClick();
                        }
                    }
                });
            }
        }

        void bind() {
            if (dailyTaskHead_tv_energy != null) {
                dailyTaskHead_tv_energy.setText(String.valueOf(mEnergy));
            }
            if (dailyTaskHead_mpv_progress != null) {
                dailyTaskHead_mpv_progress.setItemClickListener(mBoxItemClickListener);
                dailyTaskHead_mpv_progress.setData(mBoxData, mEnergy);
            }
        }
    }

    /**
     * Rows inside the task card (group titles and tasks), as opposed to the head row.
     */
    public static class BaseTaskViewHolder extends RecyclerView.ViewHolder {
        BaseTaskViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TaskGroupViewHolder extends BaseTaskViewHolder {

        private final TextView dailyTaskGroup_tv_name;

        TaskGroupViewHolder(View itemView) {
            super(itemView);
            dailyTaskGroup_tv_name = itemView.findViewById(R.id.dailyTaskGroup_tv_name);
        }

        void bind(TaskCarryGroupInfo item) {
            if (dailyTaskGroup_tv_name != null) {
                dailyTaskGroup_tv_name.setText(item == null ? "" : item.getGroupName());
            }
        }
    }

    class TaskViewHolder extends BaseTaskViewHolder {

        private final TextView dailyTaskItem_tv_title;
        private final TextView dailyTaskItem_tv_introduction;
        private final RecyclerView dailyTaskItem_rv_rewards;
        private final TextView dailyTaskItem_tv_button;
        private final TaskRewardConfigAdapter mRewardAdapter;

        TaskViewHolder(View itemView) {
            super(itemView);
            dailyTaskItem_tv_title = itemView.findViewById(R.id.dailyTaskItem_tv_title);
            dailyTaskItem_tv_introduction = itemView.findViewById(R.id.dailyTaskItem_tv_introduction);
            dailyTaskItem_rv_rewards = itemView.findViewById(R.id.dailyTaskItem_rv_rewards);
            dailyTaskItem_tv_button = itemView.findViewById(R.id.dailyTaskItem_tv_button);
            mRewardAdapter = new TaskRewardConfigAdapter(TaskRewardConfigAdapter.TYPE_LIST, null);
            if (dailyTaskItem_rv_rewards != null) {
                dailyTaskItem_rv_rewards.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                dailyTaskItem_rv_rewards.setAdapter(mRewardAdapter);
            }
            if (dailyTaskItem_tv_button != null) {
                dailyTaskItem_tv_button.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof TaskDetailBean && mOnButtonClickListener != null) {
                            mOnButtonClickListener.onButtonClick((TaskDetailBean) tag);
                        }
                    }
                });
            }
        }

        void bind(TaskDetailBean task) {
            if (task == null) {
                return;
            }
            if (dailyTaskItem_tv_title != null) {
                dailyTaskItem_tv_title.setText(task.getTitle());
            }
            if (dailyTaskItem_tv_introduction != null) {
                dailyTaskItem_tv_introduction.setText(task.getIntroduction());
            }
            mRewardAdapter.setData(task.getAwards());
            TextView button = dailyTaskItem_tv_button;
            if (button == null) {
                return;
            }
            button.setTag(task);
            Resources res = button.getResources();
            // Status 1 done but not claimed, 2 not done yet, 3 claimed, 4 level too low; the
            // same states as the single-list task adapter.
            switch (task.getStatus()) {
                case TaskDetailBean.COMPLETED:
                    button.setEnabled(true);
                    button.setText(R.string.receiveReward);
                    button.setTextColor(res.getColor(R.color.greenbutton));
                    button.setBackgroundResource(R.drawable.daily_task_btn_green_gray);
                    break;
                case TaskDetailBean.ONGOING:
                    button.setEnabled(true);
                    if (task.canHyperLinkJump()) {
                        button.setText(task.getBtnText());
                        button.setTextColor(res.getColor(R.color.yc_red));
                        button.setBackgroundResource(R.drawable.daily_task_btn_red);
                    } else {
                        button.setText(R.string.receiveReward);
                        button.setTextColor(res.getColor(R.color.yc_20b));
                        button.setBackgroundResource(R.drawable.daily_task_btn_gray);
                    }
                    break;
                case TaskDetailBean.RECEIVED:
                    button.setEnabled(false);
                    button.setText(R.string.receivedReward);
                    button.setTextColor(res.getColor(R.color.yc_20b));
                    button.setBackgroundResource(R.drawable.daily_task_btn_green_gray);
                    break;
                case TaskDetailBean.LEVEL_NOT_REACH:
                    button.setEnabled(false);
                    button.setText(R.string.level_not_reach);
                    button.setTextColor(res.getColor(R.color.yc_20b));
                    button.setBackground(null);
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(TaskDetailBean taskDetailBean);

        void onHeadVitalityExplainClick();
    }
}
