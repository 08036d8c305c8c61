/*
 * Lists daily tasks. Each row shows a title, a completed/required count, a description and one
 * action button whose text, colour, background and enabled state depend on the task's status.
 * InnerHolder inflates each row, caches its views and colours, and stores itself as the row's tag
 * for reuse. The task for a row is put on its button's tag, and a button click goes back through
 * the adapter to the listener set with setOnReceiveClickListener. refreshData swaps in a new list
 * only when the new one is non-empty.
 */
package com.pelnoren.chunk.controller.adapter.users.task;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.model.user.tasks.TaskDetailBean;
import com.pelnoren.party.R;

import java.util.List;

public class DailyTasksAdapter extends BaseAdapter {

    /**
     * Null until refreshData receives a non-empty list, and getCount reports 0 until then. The
     * caller's list object itself is kept, so getData returns that same list.
     */
    private List<TaskDetailBean> mData;
    private LayoutInflater mInflater;
    private OnButtonClickListener mOnButtonClickListener;

    public void setOnReceiveClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public List<TaskDetailBean> getData() {
        return mData;
    }

    public DailyTasksAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and getItemId returns 0 for every position; getView
        // reads rows straight from mData instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TaskDetailBean taskDetailBean = mData.get(position);

        InnerHolder innerHolder;//声明ViewHolder对象

        if (convertView == null) {//如果convertView为空，以为没有加载过，需要加载

            innerHolder = new InnerHolder();//创建本地的ViewHolder对象
            // bind sets the holder as the new row's tag, and the else branch below relies on that
            // tag.
            convertView = innerHolder.bind(mInflater, parent);//给本地的对象填充数据，调用类里面的方法
        } else {//如果不为空
            innerHolder = (InnerHolder) convertView.getTag();//直接将Tag复制给本地引用，使用本地的就相当于使用了Tag。
        }

        // A null entry skips setData, so the row's views are not rebound.
        if (taskDetailBean != null) {
            innerHolder.setData(taskDetailBean);
        }


        return convertView;
    }

    /**
     * Created once per inflated row and reused for every task bound to that row; it is also the
     * listener for the row's button.
     */
    private class InnerHolder implements View.OnClickListener {

        private BaseTextView btv_title;
        private BaseTextView btv_count;
        private BaseEmojiTextView betv_desc;
        private BaseTextView btv_btn;
        private int color_red;
        private int color_green;
        private int color_gray;

        View mRootView;

        View bind(LayoutInflater inflater, ViewGroup parent) {
            // Colours are resolved once per row at inflation, from the parent's resources.
            Resources resource = parent.getContext().getResources();
            color_red = resource.getColor(R.color.yc_red);
            color_green = resource.getColor(R.color.greenbutton);
            color_gray = resource.getColor(R.color.yc_20b);
            // Inflated against the parent without attaching it, so the list view adds the row
            // itself.
            mRootView = inflater.inflate(R.layout.item_daily_tasks, parent, false);


            btv_title = (BaseTextView) mRootView.findViewById(R.id.btv_title);
            btv_count = (BaseTextView) mRootView.findViewById(R.id.btv_count);
            betv_desc = (BaseEmojiTextView) mRootView.findViewById(R.id.betv_desc);
            betv_desc.setFontHighlight(true);
            btv_btn = (BaseTextView) mRootView.findViewById(R.id.btv_btn);
            btv_btn.setOnClickListener(this);
            mRootView.setTag(this);//把类对象传入到标签中。
            return mRootView;//返回局部变量的父控件
        }

        public void setData(final TaskDetailBean taskDetailBean) {

            final String title = taskDetailBean.getTitle();
            btv_title.setText(title);

            // A cmpNum of 3 and a frequency of 5 show "3/5". A frequency of 0 hides the count.
            final int count = taskDetailBean.getCmpNum();
            final int total = taskDetailBean.getFrequency();

            String content = count + "/" + total;
            btv_count.setText(content);
            btv_count.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
            String descStr = taskDetailBean.getIntroduction();
            betv_desc.setText(descStr);

            // Statuses 1 to 4 each set the enabled state, text, colour and background. Any other
            // value changes only the button's tag.
            final int status = taskDetailBean.getStatus();
            btv_btn.setTag(taskDetailBean);//将当前的Bean对象给到按钮的Tag标签中。
            if (status == 2) {
                //未达成任务
                btv_btn.setEnabled(true);
                // A task that can jump shows its own button text in red. Otherwise the button
                // reads receiveReward in gray but stays enabled, so clicks still reach the
                // listener.
                if (taskDetailBean.canHyperLinkJump()) {
                    btv_btn.setText(taskDetailBean.getBtnText());//设置跳转Button的文本值。
                    btv_btn.setTextColor(color_red);
                    btv_btn.setBackgroundResource(R.drawable.daily_task_btn_red);

                } else {
                    btv_btn.setText(R.string.receiveReward);
                    btv_btn.setTextColor(color_gray);
                    btv_btn.setBackgroundResource(R.drawable.daily_task_btn_gray);
                }
            } else if (status == 3) {
                //已领取
                btv_btn.setEnabled(false);
                btv_btn.setText(R.string.receivedReward);
                btv_btn.setTextColor(color_gray);
                btv_btn.setBackgroundResource(R.drawable.daily_task_btn_green_gray);


            } else if (status == 1) {
                //达成未领取
                btv_btn.setEnabled(true);
                btv_btn.setText(R.string.receiveReward);
                btv_btn.setTextColor(color_green);
                btv_btn.setBackgroundResource(R.drawable.daily_task_btn_green_gray);

            } else if (status == 4) {
                //未到开放等级
                btv_btn.setEnabled(false);
                btv_btn.setText(R.string.level_not_reach);
                btv_btn.setTextColor(color_gray);
                // Removes the background entirely, unlike the other statuses.
                btv_btn.setBackgroundDrawable(null);
            }


        }

        @Override
        public void onClick(View v) {
            // Only clicks on the task button are handled, and the task comes from the tag set in
            // setData. Statuses 3 and 4 disable the button, so those rows send no clicks.
            int vId = v.getId();
            switch (vId) {
                case R.id.btv_btn:
                    TaskDetailBean taskDetailBean = null;
                    Object object = v.getTag();
                    if (object != null && object instanceof TaskDetailBean) {
                        taskDetailBean = (TaskDetailBean) object;
                        onButtonClick(taskDetailBean);
                    }
                    break;
            }

        }
    }

    /**
     * A null or empty list is ignored, so the adapter keeps showing the previous tasks rather than
     * clearing.
     */
    public void refreshData(List<TaskDetailBean> data) {
        if (!CollectionUtils.isEmpty(data)) {
            mData = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no listener is registered.
     */
    private void onButtonClick(TaskDetailBean taskDetailBean) {
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onButtonClick(taskDetailBean);
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(TaskDetailBean taskDetailBean);
    }

}
