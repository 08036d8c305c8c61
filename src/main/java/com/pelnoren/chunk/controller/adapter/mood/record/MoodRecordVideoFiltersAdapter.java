/*
 * Shows the supported video filters as icon-and-name items, with at most one marked by a stroked
 * border around its icon. The owner replaces the filter array with updateSupportFilters and sets
 * the selection with updateSelectingFilter. Selection is matched by filter id, and only the rows
 * that changed are rebound. Taps go through one shared, debounced listener that reads the filter
 * from the row's tag and passes it to the listener. The adapter does not change its own selection
 * on a tap.
 */
package com.pelnoren.chunk.controller.adapter.mood.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.party.R;

/**
 * 视频录制的滤镜adapter
 */
public class MoodRecordVideoFiltersAdapter extends BaseRecyclerViewAdapter<MoodRecordVideoFiltersAdapter.InnerHolder> {


    private MoodVideoFilterEntity[] mFilters;
    /**
     * Index of the selected filter in mFilters, or -1 for none.
     */
    private int mSelectingPosition = -1;

    public interface Listener {
        void onItemClicked(final MoodVideoFilterEntity item);
    }

    private final Listener mListener;

    public MoodRecordVideoFiltersAdapter(final Listener listener) {
        this.mListener = listener;
    }

    public void updateSupportFilters(final MoodVideoFilterEntity[] filters) {
        // The old count is read before mFilters is replaced, since getItemCount reads that field.
        final int preCount = getItemCount();
        this.mFilters = filters;
        notify(preCount);
    }


    @Override
    public InnerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_record_video_filter,parent,false));
    }

    @Override
    public void onBindViewHolder(final InnerHolder holder, int position) {
        holder.onBindHolder(getItem(position),mSelectingPosition == position);
    }

    @Override
    public int getItemCount() {
        return mFilters == null ? 0 :mFilters.length ;
    }

    public MoodVideoFilterEntity getItem(final int position) {
        MoodVideoFilterEntity t = null;
        // Returns null for a negative index, a missing array or an index past the end.
        if (position >= 0 && mFilters != null && mFilters.length > position) {
            t = mFilters[position];
        }
        return t;
    }

    public int getSelectingPosition() {
        return mSelectingPosition;
    }

    /**
     * Compares by id, so a different object with the same id still selects that row, and the last
     * matching index wins. A non-null filter with no matching id keeps the previous selection.
     * Null clears the selection.
     */
    public void updateSelectingFilter(final MoodVideoFilterEntity filter) {
        int oldSelectingPosition = mSelectingPosition;
        if (filter != null) {// 滤镜不为空
            for (int i = 0; i < mFilters.length; i++) {
                if (mFilters[i] != null && mFilters[i].id == filter.id)
                    mSelectingPosition = i;
            }
        } else {
            mSelectingPosition = -1;
        }
        // Only changed rows are rebound. For example, going from 2 to -1 calls
        // notifyItemChanged(2) alone.
        if (oldSelectingPosition != mSelectingPosition) {
            if (oldSelectingPosition != -1)
                notifyItemChanged(oldSelectingPosition);
            if (mSelectingPosition != -1)
                notifyItemChanged(mSelectingPosition);
        }
    }


    /**
     * Time of the last accepted tap, shared by all rows.
     */
    private long mPreSelectTime;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View v) {
            long now = System.currentTimeMillis();
            // Taps at most 250 ms after the last accepted one are dropped. For example, after
            // 5000, a tap at 5250 is dropped (250 is not over 250) and one at 5251 passes.
            if (now - mPreSelectTime > 250) {
                mPreSelectTime = now;
                Object tag = v.getTag();
                if (tag instanceof MoodVideoFilterEntity
                        &&  mListener != null ) {
                    mListener.onItemClicked((MoodVideoFilterEntity) tag);
                }
            }
        }
    };


    public class InnerHolder extends RecyclerView.ViewHolder {

        private final ImageView moodRecordVideoFilterHolder_iv_icon;
        private final TextView moodRecordVideoFilterHolder_tv_name;

        public InnerHolder(final View v) {
            super(v);
            moodRecordVideoFilterHolder_iv_icon = v.findViewById(R.id.moodRecordVideoFilterHolder_iv_icon);
            moodRecordVideoFilterHolder_tv_name = v.findViewById(R.id.moodRecordVideoFilterHolder_tv_name);
            v.setOnClickListener(mClickListener);
        }

        protected void onBindHolder(MoodVideoFilterEntity mHolderRefItem, boolean isSelect) {
            // The click listener reads the filter back from this tag, so it is reset on every
            // bind.
            itemView.setTag(mHolderRefItem);
            moodRecordVideoFilterHolder_iv_icon.setImageResource(mHolderRefItem.iconDrawableRes);
            moodRecordVideoFilterHolder_tv_name.setText(mHolderRefItem.nameStringRes);

            // The border goes on the icon, not on the whole row, and it is cleared on unselected
            // rows because views are recycled.
            if (isSelect) {
                moodRecordVideoFilterHolder_iv_icon.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1dp_radius_none);
            } else {
                moodRecordVideoFilterHolder_iv_icon.setBackground(null);
            }
        }
    }

}
