/*
 * Shows category tabs, each row a TextView with the category's name. The tab at mSelectedPosition
 * is drawn in the larger font and disabled, and the others in the normal font. Clicking a tab that
 * is not selected only tells the listener; the adapter does not move the selection itself. The
 * caller must call setSelectedPosition, which redraws just the old and new tabs.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.image;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodEditImageComponentTabAdapter extends BaseRecyclerViewAdapter<MoodEditImageComponentTabAdapter.InnerHolder> {
    private List<MoodImageCategoryEntity> mCategories;
    /**
     * Both sizes are read once as pixels and applied with COMPLEX_UNIT_PX, so they are not scaled
     * again.
     */
    private final int fontLargerPixelSize;
    private final int fontNormalPixelSize;
    /**
     * Starts at 0, so the first tab is drawn as selected before any call to setSelectedPosition.
     */
    private int mSelectedPosition;
    private TabClickListener mListener;

    public MoodEditImageComponentTabAdapter(Resources resources) {
        fontLargerPixelSize = resources.getDimensionPixelSize(R.dimen.font_larger);
        fontNormalPixelSize = resources.getDimensionPixelSize(R.dimen.font_normal);
    }

    public void setListener(TabClickListener listener) {
        mListener = listener;
    }

    public void refresh(List<MoodImageCategoryEntity> list) {
        int itemCount = getItemCount();
        // Keeps the caller's list reference rather than a copy; the old count goes to notify.
        mCategories = list;
        notify(itemCount);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Nothing changes when the position is already selected; otherwise only the old and new
        // rows are rebound.
        if (mSelectedPosition == selectedPosition) {
            return;
        }
        int old = mSelectedPosition;
        mSelectedPosition = selectedPosition;
        notifyItemChanged(old);
        notifyItemChanged(mSelectedPosition);
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_image_tabs, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(position, getCategory(position));
    }

    @Override
    public int getItemCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    /**
     * Returns null when there is no list or the position is out of range.
     */
    public MoodImageCategoryEntity getCategory(int position) {
        if (position >= 0 && mCategories != null && mCategories.size() > position) {
            return mCategories.get(position);
        } else {
            return null;
        }
    }

    public class InnerHolder extends RecyclerView.ViewHolder {
        /**
         * Position captured at bind time and read by the click listener.
         */
        protected int position;
        private final TextView mTextView;

        private InnerHolder(View view) {
            super(view);
            // If the layout root is not a TextView, the row shows no text and has no click
            // listener.
            if (view instanceof TextView) {
                mTextView = (TextView) view;
                mTextView.setTag(this);
                mTextView.setOnClickListener(mClickListener);
            } else {
                mTextView = null;
            }
        }

        private void bindData(int position, MoodImageCategoryEntity item) {
            this.position = position;
            if (mTextView != null) {
                // The selected tab is disabled, so a click on it does not invoke the listener.
                if (position == mSelectedPosition) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize);
                    mTextView.setEnabled(false);
                } else {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize);
                    mTextView.setEnabled(true);
                }
                // A null item leaves the text from any earlier binding in place.
                if (item != null) {
                    mTextView.setText(item.getCategoryName());
                }
            }
        }

    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                onItemClicked(((InnerHolder) tag).position);
            }
        }
    };

    private void onItemClicked(int position) {
        // Clicks on the current tab are ignored.
        if (position != mSelectedPosition && mListener != null) {
            mListener.onPositionClicked(position);
        }
    }

    public interface TabClickListener {
        public void onPositionClicked(int position);
    }

}
