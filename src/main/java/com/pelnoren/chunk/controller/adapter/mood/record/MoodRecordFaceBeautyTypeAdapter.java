/*
 * Shows the face-beauty types from a fixed array as a row of icon-and-name items, with at most one
 * marked as selected. The owner pushes selection with updateSelecting and the on/off state with
 * setFaceBeautySwitchOn, and each call rebinds only the rows it affects. While the switch is on,
 * the selected row is disabled. Clicks go through one shared listener that reads the bound type
 * from the row's tag, drops taps that come too fast, and passes the type on without changing the
 * selection itself.
 */
package com.pelnoren.chunk.controller.adapter.mood.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.party.R;

/**
 * 视频录制的美妆类型Adapter
 */
public final class MoodRecordFaceBeautyTypeAdapter extends RecyclerView.Adapter<MoodRecordFaceBeautyTypeAdapter.InnerHolder> {

    private final MoodConfig.VideoFaceBeautyType[] mTypes;

    /**
     * Index of the selected type in mTypes, or -1 when nothing is selected.
     */
    private int mSelectingPosition = -1;
    private boolean isFaceBeautySwitchOn;

    public interface Listener {
        void onItemClicked(MoodConfig.VideoFaceBeautyType type);
    }

    private final Listener mListener;

    public MoodRecordFaceBeautyTypeAdapter(final MoodConfig.VideoFaceBeautyType[] types, final Listener l) {
        this.mTypes = types;
        this.mListener = l;
    }

    @Override
    public InnerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.part_mood_video_face_beauty_type,parent,false));
    }

    @Override
    public void onBindViewHolder(final InnerHolder holder, int position) {
        // Selection and switch state are passed in on each bind, so a notifyItemChanged on a row
        // is enough to restyle it.
        holder.onBindHolder(position,getItem(position),mSelectingPosition == position,isFaceBeautySwitchOn);
    }

    @Override
    public int getItemCount() {
        return mTypes == null ? 0 : mTypes.length;
    }

    public MoodConfig.VideoFaceBeautyType getItem(final int position) {
        MoodConfig.VideoFaceBeautyType t = null;
        // Returns null for a negative index, a missing array or an index past the end.
        if (position >= 0 && mTypes != null && mTypes.length > position) {
            t = mTypes[position];
        }
        return t;
    }

    public int getSelectingPosition() {
        return mSelectingPosition;
    }

    /**
     * Matches by reference (==), not by equals. If several entries are the same object, the last
     * index wins. A non-null type that is not in the array leaves the previous selection in place.
     * Null clears the selection.
     */
    public void updateSelecting(final MoodConfig.VideoFaceBeautyType selecting) {
        int oldSelectingPosition = mSelectingPosition;
        if (selecting != null) {// selecting不为空
            for (int i = 0; i < mTypes.length; i++) {
                if (mTypes[i] != null && mTypes[i] == selecting)
                    mSelectingPosition = i;
            }
        } else {
            mSelectingPosition = -1;
        }
        // Only the rows whose state changed are rebound. For example, moving from 1 to 3 calls
        // notifyItemChanged(1) and then notifyItemChanged(3); -1 is skipped on either side.
        if (oldSelectingPosition != mSelectingPosition) {
            if (oldSelectingPosition != -1)
                notifyItemChanged(oldSelectingPosition);
            if (mSelectingPosition != -1)
                notifyItemChanged(mSelectingPosition);
        }
    }

    public void setFaceBeautySwitchOn(boolean faceBeautySwitchOn) {
        if (isFaceBeautySwitchOn == faceBeautySwitchOn) return;
        this.isFaceBeautySwitchOn = faceBeautySwitchOn;
        // The switch only affects the enabled state of the selected row, so that row is the only
        // one rebound.
        if (mSelectingPosition != -1) {
            notifyItemChanged(mSelectingPosition);
        }
    }


    /**
     * Time of the last accepted click. All rows share it, so the debounce applies across the whole
     * list.
     */
    private long mPreSelectTime;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View v) {
            long now = System.currentTimeMillis();
            // With an accepted click at 1000 ms, a tap at 1200 is dropped (200 is not over 250)
            // and a tap at 1300 passes. Dropped taps do not move mPreSelectTime.
            if (now - mPreSelectTime > 250) {
                mPreSelectTime = now;
                Object tag = v.getTag();
                if (tag instanceof MoodConfig.VideoFaceBeautyType) {
                    if (mListener != null)
                        mListener.onItemClicked((MoodConfig.VideoFaceBeautyType) tag);
                }
            }
        }
    };


    class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView faveBeautyTypeHolder_tv_name;
        private final ImageView faveBeautyTypeHolder_iv_icon;

        private int mHolderPosition;
        private int mTotalItemPosition;

        public InnerHolder(final View itemView) {
            super(itemView);
            faveBeautyTypeHolder_tv_name = itemView.findViewById(R.id.faveBeautyTypeHolder_tv_name);
            faveBeautyTypeHolder_iv_icon = itemView.findViewById(R.id.faveBeautyTypeHolder_iv_icon);
            itemView.setOnClickListener(mClickListener);
        }

        private MoodConfig.VideoFaceBeautyType mHolderReferenceItem;

        protected void onBindHolder(int position, MoodConfig.VideoFaceBeautyType item, boolean isSelect,boolean isFaceBeautySwitchOn) {
            this.mHolderPosition = position;
            // Half the position, rounded down; for example, 5 gives 2.
            this.mTotalItemPosition = position >> 1;
            this.mHolderReferenceItem = item;
            // The click listener reads the type back from this tag, so the tag must be set on
            // every bind.
            itemView.setTag(item);

            faveBeautyTypeHolder_tv_name.setText(item.nameStringRes);
            faveBeautyTypeHolder_iv_icon.setImageResource(item.drawableRes);

            // A disabled view does not deliver clicks, so tapping the active type while the switch
            // is on never reaches the listener. The child views are disabled too so that their
            // enabled-state styling matches the row.
            if (isSelect && isFaceBeautySwitchOn) { // 当前选中的特效类型，并且美颜开关打开，不可点击
                itemView.setEnabled(false);
                faveBeautyTypeHolder_tv_name.setEnabled(false);
                faveBeautyTypeHolder_iv_icon.setEnabled(false);
            } else {
                itemView.setEnabled(true);
                faveBeautyTypeHolder_tv_name.setEnabled(true);
                faveBeautyTypeHolder_iv_icon.setEnabled(true);
            }
        }
    }

}
