/*
 * Shows a fixed array of reverberation types as tiles in a RecyclerView and highlights one
 * selected entry, matched by engineId rather than by reference. The selection is kept only as an
 * index, with -1 meaning none. Taps and long taps on any tile go through two shared listeners,
 * which find the bound holder through the view's tag and report to one
 * MoodReverberationAdapterListener. A click does not move the highlight by itself; the receiver
 * must call updateSelectingReverberation, which recomputes the index and redraws only the old and
 * new rows.
 */
package com.pelnoren.chunk.controller.adapter.mood.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.party.R;

public class MoodReverberationAdapter
        extends RecyclerView.Adapter<MoodReverberationAdapter.InnerHolder> {

    /**
     * One instance serves every row. It finds the row through the holder tag set in InnerHolder's
     * constructor, so a row bound to a null type reports nothing.
     */
    protected final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view == null) {
                return;
            }
            final Object tag = view.getTag();
            if (tag instanceof InnerHolder && mMoodTuneConfirmListener != null) {
                // This is whatever bindData last stored, so a recycled holder reports the item it
                // currently shows, not an earlier one.
                final MoodRecordReverberationType mReverberationType = ((InnerHolder) tag).mHolderReferenceReverberationType;
                if (mReverberationType != null && mMoodTuneConfirmListener != null) {
                    mMoodTuneConfirmListener.onReverberationClicked(MoodReverberationAdapter.this, mReverberationType);
                }
            }
        }
    };

    /**
     * The long press reports no item, only whether the receiver consumed the event. Without a
     * receiver it returns false, so normal long-press handling continues.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final Object tag = view.getTag();
            if (tag instanceof InnerHolder && mMoodTuneConfirmListener != null) {
                return mMoodTuneConfirmListener.onReverberationLongClicked();
            }
            return false;
        }
    };

    private MoodReverberationAdapterListener mMoodTuneConfirmListener;

    private final MoodRecordReverberationType[] mReverberations;
    private int mSelectingPosition;

    /**
     * The first engineId match wins and null slots are skipped. For example, with [A(engineId 1),
     * null, B(engineId 4)] and a selection whose engineId is 4, the position becomes 2. With no
     * match, a null array or a null selection, it stays -1.
     */
    public MoodReverberationAdapter(MoodRecordReverberationType[] reverberations, MoodRecordReverberationType selecting) {
        mReverberations = reverberations;
        mSelectingPosition = -1;
        if (selecting == null || reverberations == null) {
            return;
        }
        for (int index = 0; index < reverberations.length; index++) {
            if (reverberations[index] == null) {
                continue;
            }
            if (reverberations[index].engineId == selecting.engineId) {
                mSelectingPosition = index;
                break;
            }
        }
    }

    public void setMoodTuneConfirmListener(
            MoodReverberationAdapterListener moodEffectConfirmListener) {
        this.mMoodTuneConfirmListener = moodEffectConfirmListener;
    }

    /**
     * Uses the same matching as the constructor and returns the new index. The old row is redrawn
     * first so its highlight clears, then the new row. If both indices are equal, that row is
     * notified twice. A null selection clears the highlight and redraws only the old row.
     */
    public int updateSelectingReverberation(MoodRecordReverberationType selecting) {
        final int originalSelectingPosition = mSelectingPosition;
        mSelectingPosition = -1;
        if (mReverberations != null && selecting != null) {
            for (int index = 0; index < mReverberations.length; index++) {
                if (mReverberations[index] == null) {
                    continue;
                }
                if (mReverberations[index].engineId == selecting.engineId) {
                    mSelectingPosition = index;
                    break;
                }
            }
        }
        if (originalSelectingPosition != -1) {
            notifyItemChanged(originalSelectingPosition);
        }
        if (mSelectingPosition != -1) {
            notifyItemChanged(mSelectingPosition);
        }
        return mSelectingPosition;
    }

    public int getSelectingPosition() {
        return mSelectingPosition;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View itemView = layoutInflater.inflate(R.layout.item_record_tune_reververation_type, parent, false);
        return new InnerHolder(itemView, mClickListener, mOnBaseLongClickListener);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        final MoodRecordReverberationType item = getItem(position);
        // The highlight is decided by comparing this position with the stored index, so every
        // row's look follows mSelectingPosition.
        holder.bindData(position, getItem(position), mSelectingPosition == position);
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list.
        return mReverberations == null ? 0 : mReverberations.length;
    }

    /**
     * Negative or out-of-range positions yield null instead of throwing; bindData then leaves that
     * holder's views as they were.
     */
    private MoodRecordReverberationType getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (mReverberations == null) {
            return null;
        }
        return position < mReverberations.length ? mReverberations[position] : null;
    }

    protected static final class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView recordTuneReverberationItem_tv_name;
        private final ImageView recordTuneReverberationItem_iv_vip;

        /**
         * Reassigned on every bind, including to null, so the click listener never reports a type
         * left over from an earlier binding.
         */
        private MoodRecordReverberationType mHolderReferenceReverberationType;

        private InnerHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(longClickListener);
            // The holder is stored as the view's tag so the shared listeners can reach it from the
            // clicked view.
            itemView.setTag(this);

            this.recordTuneReverberationItem_tv_name = itemView
                    .findViewById(R.id.recordTuneReverberationItem_tv_name);
            this.recordTuneReverberationItem_iv_vip = itemView
                    .findViewById(R.id.recordTuneReverberationItem_iv_vip);
        }

        private void bindData(int position, MoodRecordReverberationType reverberationType, boolean selecting) {
            mHolderReferenceReverberationType = reverberationType;
            // For a null type, the name, badge and background keep whatever an earlier bind set.
            if (reverberationType == null) {
                return;
            }
            recordTuneReverberationItem_tv_name.setText(reverberationType.nameStringRes);
            recordTuneReverberationItem_iv_vip.setVisibility(reverberationType.isVipType ? View.VISIBLE : View.GONE);
            if (selecting) {
                itemView.setBackgroundResource(R.drawable.shape_tune_reverberation_selected);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_solid_80b_stroke_none_radius_10);
            }
        }
    }

    public interface MoodReverberationAdapterListener {

        boolean onReverberationLongClicked();

        void onReverberationClicked(MoodReverberationAdapter moodTuneTypeAdapter, MoodRecordReverberationType reverberationType);
    }

}
