package com.pelnoren.chunk.controller.adapter.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of topic tabs above the recommended moods: one tab per topic and a last "more" tab.
 * Clicks report type 1 with the topic, or type 0 for "more".
 */
public class HomeMoodTabAdapter extends BaseRecyclerViewAdapter<HomeMoodTabAdapter.TabViewHolder> {

    public interface OnHomeMoodTopicItemListener {
        void onItemClick(int type, String topicId, String topicName);
    }

    private final List<MoodHomeTopicsListEntity> mDatas = new ArrayList<>();
    private OnHomeMoodTopicItemListener mListener;

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (mListener == null || v == null) {
                return;
            }
            Object tag = v.getTag(R.id.tag_0);
            if (tag instanceof MoodHomeTopicsListEntity) {
                MoodHomeTopicsListEntity topic = (MoodHomeTopicsListEntity) tag;
                mListener.onItemClick(1, topic.getTopicId(), topic.getTitle());
            } else {
                mListener.onItemClick(0, null, null);
            }
        }
    };

    public void setOnHomeMoodTopicItemListener(OnHomeMoodTopicItemListener listener) {
        this.mListener = listener;
    }

    public void setData(List<MoodHomeTopicsListEntity> list) {
        int oldCount = getItemCount();
        mDatas.clear();
        if (list != null) {
            mDatas.addAll(list);
        }
        notify(oldCount);
    }

    @Override
    public int getItemCount() {
        // The "more" tab follows the topics, and only when there are topics.
        return mDatas.isEmpty() ? 0 : mDatas.size() + 1;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_mood_tab, parent, false);
        view.setOnClickListener(mClickListener);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        if (position < mDatas.size()) {
            MoodHomeTopicsListEntity topic = mDatas.get(position);
            holder.itemView.setTag(R.id.tag_0, topic);
            if (holder.homeMoodTab_tv_name != null) {
                holder.homeMoodTab_tv_name.setText(topic.getTitle());
            }
        } else {
            holder.itemView.setTag(R.id.tag_0, null);
            if (holder.homeMoodTab_tv_name != null) {
                holder.homeMoodTab_tv_name.setText(R.string.home_mood_tab_topic_more);
            }
        }
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView homeMoodTab_tv_name;

        TabViewHolder(View itemView) {
            super(itemView);
            homeMoodTab_tv_name = itemView.findViewById(R.id.homeMoodTab_tv_name);
        }
    }
}
