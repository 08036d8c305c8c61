/*
 * Shows effect categories as a row of tabs with one selected tab, and reports taps on the other
 * tabs to a listener. Categories are only ever appended, and each append passes the previous item
 * count to notify. The selected index starts at 0 and changes only through setSelectedPosition,
 * which rebinds the old and new tabs. Clicking a tab does not select it; the listener is expected
 * to call setSelectedPosition.
 */
package com.pelnoren.chunk.controller.adapter.mood.record.preassembling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectCategoryEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class MoodRecordVideoPreassemblingTabAdapter extends BaseRecyclerViewAdapter<MoodRecordVideoPreassemblingTabAdapter.InnerHolder> {

    /**
     * Created once in the constructor and only grown by the append methods, so it is never null
     * and getItemCount needs no null check.
     */
    private final List<MoodVideoPreassemblingEffectCategoryEntity> mCategories;

    private TabClickListener mListener;

    /**
     * Defaults to 0, so the first tab shows as selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;

    public void setListener(TabClickListener listener) {
        mListener = listener;
    }

    public MoodRecordVideoPreassemblingTabAdapter() {
        super();
        mCategories = new ArrayList<>();
    }

    public void appendCategory(final MoodVideoPreassemblingEffectCategoryEntity category) {
        // Read before the add so notify gets the old count; a null category is ignored and notify
        // is not called.
        final int itemCount = getItemCount();
        if (category != null) {
            mCategories.add(category);
            notify(itemCount);
        }
    }

    public void appendCategories(final List<MoodVideoPreassemblingEffectCategoryEntity> categories) {
        // A null or empty list is ignored without calling notify.
        if (categories != null && !categories.isEmpty()) {
            final int itemCount = getItemCount();
            mCategories.addAll(categories);
            notify(itemCount);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(final int selectedPosition) {
        if (mSelectedPosition != selectedPosition) {
            final int oldPosition = mSelectedPosition;
            mSelectedPosition = selectedPosition;
            // Both tabs are rebound so the indicator moves; for example, going from 0 to 2
            // refreshes items 0 and 2. The same value does nothing.
            notifyItemChanged(oldPosition);
            notifyItemChanged(mSelectedPosition);
        }
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new InnerHolder(inflater.inflate(R.layout.item_mood_record_video_preassembling_tabs,
                parent, false), mClickListener);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(position, getCategory(position), (mSelectedPosition == position));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    private void onItemClicked(int position) {
        // Taps on the tab already selected are dropped; this is a second guard, since that tab's
        // text view is also disabled in bindData.
        if (position != mSelectedPosition) {
            if (mListener != null) {
                mListener.onPositionClicked(position);
            }
        }
    }

    public MoodVideoPreassemblingEffectCategoryEntity getCategory(final int position) {
        // Returns null for negative or past-the-end positions instead of throwing.
        if (position < 0) {
            return null;
        }
        return mCategories.size() > position ? mCategories.get(position) : null;
    }

    public static class InnerHolder extends RecyclerView.ViewHolder {
        private final TextView moodRecordVideoPreassemblingEffectTab_tv_categoryName;
        private final View moodRecordVideoPreassemblingEffectTab_v_selected;
        /**
         * Position from the latest bind, which the click listener reports.
         */
        protected int position;

        private InnerHolder(View itemView, View.OnClickListener listener) {
            super(itemView);

            moodRecordVideoPreassemblingEffectTab_v_selected = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectTab_v_selected);
            moodRecordVideoPreassemblingEffectTab_tv_categoryName = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectTab_tv_categoryName);
            // The holder is the tag, so the shared click listener can read the bound position.
            moodRecordVideoPreassemblingEffectTab_tv_categoryName.setTag(this);
            moodRecordVideoPreassemblingEffectTab_tv_categoryName.setOnClickListener(listener);
        }

        private void bindData(int position, MoodVideoPreassemblingEffectCategoryEntity entity, boolean isSelected) {
            this.position = position;
            if (isSelected) {
                // The selected tab's text is disabled, so it gets no clicks, and the indicator is
                // shown; other tabs keep the indicator's space while it is invisible.
                moodRecordVideoPreassemblingEffectTab_tv_categoryName.setEnabled(false);
                moodRecordVideoPreassemblingEffectTab_v_selected.setVisibility(View.VISIBLE);
            } else {
                moodRecordVideoPreassemblingEffectTab_tv_categoryName.setEnabled(true);
                moodRecordVideoPreassemblingEffectTab_v_selected.setVisibility(View.INVISIBLE);
            }

            // With a null category the text keeps whatever it showed before.
            if (entity != null) {
                moodRecordVideoPreassemblingEffectTab_tv_categoryName.setText(entity.getName());
            }

        }

    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Object tag = v.getTag();
            if (tag != null && tag instanceof InnerHolder) {
                InnerHolder holder = (InnerHolder) tag;
                // Passes through onItemClicked, which filters out the selected tab before calling
                // the listener.
                onItemClicked(holder.position);
            }
        }
    };

    public interface TabClickListener {
        void onPositionClicked(int position);
    }

}
