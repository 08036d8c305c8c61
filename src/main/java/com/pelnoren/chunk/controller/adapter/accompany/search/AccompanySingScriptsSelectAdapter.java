/*
 * Lists script entries of three entity types in rows. Each row has a play button and a content
 * area, and tapping either one passes the row's bound entity to the listener. mSingType is fixed
 * when the adapter is built and picks the button label for every row: 1 gives the mood-play string
 * and any other value gives the song bomb tag string. Items of any other type leave the row's tags
 * and text as they were last bound.
 */
package com.pelnoren.chunk.controller.adapter.accompany.search;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.party.R;

/**
 * @file: AccompanySingScriptsSelectAdapter.java
 * @brief: 心情/片段语录的展示
 */
public class AccompanySingScriptsSelectAdapter extends BaseMoreAdapter<Object> {

    /**
     * tvPlay and contentView in every holder share this listener. It sends the tag set by
     * onBindHolder, which is null for a row never bound with a supported type. The tap is dropped
     * when no listener is set.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag(R.id.tag_0);
            MoodScriptItemListener mListener = AccompanySingScriptsSelectAdapter.this.mListener;
            if (mListener != null) {
                mListener.onMoodScriptsClicked(tag);
            }
        }
    };
    /**
     * Read only when a holder is created, so every row gets the same label.
     */
    private final int mSingType;
    protected     MoodScriptItemListener mListener;

    public AccompanySingScriptsSelectAdapter(int mSingType) {
        this.mSingType = mSingType;
    }

    public void setListener(MoodScriptItemListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // The click listener and label are set once per holder here, so binding only updates tags
        // and text.
        return new InnerHolder(itemView, mClickListener, mSingType);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, Object item) {
        if (holder instanceof InnerHolder) {
            ((InnerHolder) holder).onBindHolder(item);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_sing_part_select_item;
    }

    public interface MoodScriptItemListener {

        void onMoodScriptsClicked(Object item);
    }

    static class InnerHolder extends RecyclerView.ViewHolder {

        private final View          contentView;
        private final BaseTextView  tvContent;
        private final BaseTextView  tvPlay;

        /**
         * Wires both clickable views at creation time, because onBindHolder never sets listeners.
         */
        InnerHolder(View itemView, View.OnClickListener mUIListener, int singType) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvPlay = itemView.findViewById(R.id.tvPlay);
            tvPlay.setOnClickListener(mUIListener);
            contentView.setOnClickListener(mUIListener);
            // Only 1 selects the mood-play label. Every other value, including 0, gets the bomb
            // tag label.
            if (singType == 1) {
                tvPlay.setText(R.string.accompany_search_mood_play);
            } else {
                tvPlay.setText(R.string.accompany_search_song_bomb_tag);
            }
        }

        protected void onBindHolder(Object obj) {
            String content = null;
            // All three types are handled the same way. Content comes from getContentEllipsisRule,
            // and both views are tagged with the same entity, so either tap reports it.
            if (obj instanceof NotationEntity) {
                NotationEntity moodScriptDetail = (NotationEntity) obj;
                content = moodScriptDetail.getContentEllipsisRule();
                tvPlay.setTag(R.id.tag_0, moodScriptDetail);
                contentView.setTag(R.id.tag_0, moodScriptDetail);
            } else if (obj instanceof MoodScriptDetailEntity) {
                MoodScriptDetailEntity moodScriptDetail = (MoodScriptDetailEntity) obj;
                content = moodScriptDetail.getContentEllipsisRule();
                tvPlay.setTag(R.id.tag_0, moodScriptDetail);
                contentView.setTag(R.id.tag_0, moodScriptDetail);
            } else if (obj instanceof MoodScriptDetailEntityV2) {
                MoodScriptDetailEntityV2 moodScriptDetail = (MoodScriptDetailEntityV2) obj;
                content = moodScriptDetail.getContentEllipsisRule();
                tvPlay.setTag(R.id.tag_0, moodScriptDetail);
                contentView.setTag(R.id.tag_0, moodScriptDetail);
            }
            // Empty content from a supported entity clears the text, so a recycled row shows no stale content.
            if (obj instanceof NotationEntity || obj instanceof MoodScriptDetailEntity
                    || obj instanceof MoodScriptDetailEntityV2) {
                tvContent.setText(content);
            }
        }
    }
}
