/*
 * Draws the music category tabs from a list the owner supplies, with one tab marked as selected by
 * position. A tap on any other tab only reports its position to the listener. The selection
 * changes only when the owner calls setSelectedPosition, which rebinds the old and new rows. The
 * selected tab is drawn with the larger font and disabled, and the click handler also ignores it.
 */
package com.pelnoren.chunk.controller.adapter.mood.record;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 录制音乐组件分类Adapter
 */
public class MoodRecordMusicComponentTabAdapter extends BaseRecyclerViewAdapter<MoodRecordMusicComponentTabAdapter.InnerHolder> {

    private TabClickListener mListener;
    private List<MoodMusicCategoryEntity> mCategories;
    /**
     * Starts at 0, so the first tab counts as selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;

    private final int fontLargerPixelSize;
    private final int fontNormalPixelSize;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                onItemClicked(((InnerHolder) tag).position);
            }
        }
    };

    public void setListener(TabClickListener listener) {
        this.mListener = listener;
    }

    public MoodRecordMusicComponentTabAdapter(Resources resources) {
        // Sizes are read once, in pixels, and later applied with COMPLEX_UNIT_PX so they are not
        // scaled a second time as sp.
        fontLargerPixelSize = resources.getDimensionPixelSize(R.dimen.font_larger);
        fontNormalPixelSize = resources.getDimensionPixelSize(R.dimen.font_normal);
    }

    public void refresh(List<MoodMusicCategoryEntity> categories) {
        // The old count must be read before the list is replaced, because getItemCount reads
        // mCategories.
        final int preSize = getItemCount();
        this.mCategories = categories;
        notify(preSize);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Moving from 0 to 2 rebinds row 0 in the normal style and row 2 in the selected style.
     * Setting the current position again does nothing.
     */
    public void setSelectedPosition(int position) {
        int mSelectedPositionCopy = mSelectedPosition;
        if (mSelectedPositionCopy != position) {
            mSelectedPosition = position;
            notifyItemChanged(mSelectedPositionCopy);
            notifyItemChanged(mSelectedPosition);
        }
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_record_mucic_tabs,parent,false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(position,getCategory(position));
    }

    public MoodMusicCategoryEntity getCategory(final int position) {
        // Returns null for a negative index, a missing list or an index at or past the size.
        return (position < 0 || mCategories == null || mCategories.size() <= position) ? null:mCategories.get(position);
    }

    @Override
    public int getItemCount() {
        return mCategories==null ? 0 : mCategories.size();
    }

    private void onItemClicked(int position) {
        // A tap on the already selected tab is not reported. Other taps are reported without
        // changing mSelectedPosition.
        if (position == mSelectedPosition) return;
        if (mListener != null) {
            mListener.onPositionClicked(position);
        }
    }

    public interface TabClickListener {
        void onPositionClicked(int position);
    }


    public class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView moodRecordMusicComponent_tv_categoryName;
        /**
         * Written on every bind, so the click handler uses the row's current position even after
         * the view is recycled.
         */
        protected int position;

        private InnerHolder(View itemView) {
            super(itemView);
            moodRecordMusicComponent_tv_categoryName = itemView.findViewById(R.id.moodRecordMusicComponent_tv_categoryName);
            moodRecordMusicComponent_tv_categoryName.setTag(this);
            moodRecordMusicComponent_tv_categoryName.setOnClickListener(mClickListener);
        }

        private void bindData(int position,MoodMusicCategoryEntity category) {
            this.position = position;
            if (position == mSelectedPosition) {
                moodRecordMusicComponent_tv_categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontLargerPixelSize);
                // The disabled state also stops the selected tab from delivering clicks.
                moodRecordMusicComponent_tv_categoryName.setEnabled(false);
            }else {
                moodRecordMusicComponent_tv_categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontNormalPixelSize);
                moodRecordMusicComponent_tv_categoryName.setEnabled(true);
            }
            // With a null category, the text from an earlier bind stays.
            if (category != null)
                moodRecordMusicComponent_tv_categoryName.setText(category.getCategoryName());
        }
    }
}
