package com.pelnoren.chunk.controller.adapter.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic square inside the mood home list: each cell shows a topic's cover, title and how many
 * moods joined it; a click opens the topic.
 */
public class HomeMoodTopicSquareAdapter extends BaseRecyclerViewAdapter<HomeMoodTopicSquareAdapter.TopicViewHolder> {

    public interface OnHomeMoodTopicItemListener {
        void onItemClick(String topicId, String topicTitle);
    }

    private final List<MoodHomeTopicsListEntity> mDatas = new ArrayList<>();
    private OnHomeMoodTopicItemListener mListener;
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build();

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v == null ? null : v.getTag(R.id.tag_0);
            if (tag instanceof MoodHomeTopicsListEntity && mListener != null) {
                MoodHomeTopicsListEntity topic = (MoodHomeTopicsListEntity) tag;
                mListener.onItemClick(topic.getTopicId(), topic.getTitle());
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
        return mDatas.size();
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_mood_topic_square, parent, false);
        view.setOnClickListener(mClickListener);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        MoodHomeTopicsListEntity topic = mDatas.get(position);
        holder.itemView.setTag(R.id.tag_0, topic);
        ImageLoader.ins().displayImage(topic.getImage(), holder.homeMoodTopicSquare_iv_cover, mOptions);
        if (holder.homeMoodTopicSquare_tv_title != null) {
            holder.homeMoodTopicSquare_tv_title.setText(topic.getTitle());
        }
        if (holder.homeMoodTopicSquare_tv_num != null) {
            Integer feedsNum = topic.getFeedsNum();
            holder.homeMoodTopicSquare_tv_num.setText(holder.itemView.getResources().getString(R.string.mood_topic_num,
                    NumberUtil.formatNumber(holder.itemView.getContext(), feedsNum == null ? 0L : feedsNum.longValue())));
        }
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {
        final ImageView homeMoodTopicSquare_iv_cover;
        final TextView homeMoodTopicSquare_tv_title;
        final TextView homeMoodTopicSquare_tv_num;

        TopicViewHolder(View itemView) {
            super(itemView);
            homeMoodTopicSquare_iv_cover = itemView.findViewById(R.id.homeMoodTopicSquare_iv_cover);
            homeMoodTopicSquare_tv_title = itemView.findViewById(R.id.homeMoodTopicSquare_tv_title);
            homeMoodTopicSquare_tv_num = itemView.findViewById(R.id.homeMoodTopicSquare_tv_num);
        }
    }
}
