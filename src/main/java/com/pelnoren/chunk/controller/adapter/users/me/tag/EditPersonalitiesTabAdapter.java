/*
 * Drives a horizontal tab strip of interest categories. Position 0 is a fixed leading tab titled
 * from a string resource, and position n shows the category at list index n-1. A tap on a tab
 * label finds its holder through the view tag and reports the position to the TabClickListener,
 * unless that tab is already selected. The adapter never moves the selection itself, so the caller
 * must call setSelectedPosition for the highlight to change.
 */
package com.pelnoren.chunk.controller.adapter.users.me.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.party.R;

import java.util.List;

public class EditPersonalitiesTabAdapter extends BaseRecyclerViewAdapter<EditPersonalitiesTabAdapter.AbsInnerHolder> {

    private TabClickListener mListener;
    private List<InterestEntity> mCategories;
    /**
     * Defaults to 0, so the leading fixed tab is selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;

    public EditPersonalitiesTabAdapter() {
    }

    public void setListener(TabClickListener listener) {
        mListener = listener;
    }

    public void refresh(List<InterestEntity> categories) {
        // The count is read before the list is swapped, so the value passed to notify is the size
        // of the old data.
        int oldCount = getItemCount();
        mCategories = categories;
        notify(oldCount);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (mSelectedPosition != position) {
            int oldPosition = mSelectedPosition;
            mSelectedPosition = position;

            // Both rows are rebound so the indicator leaves the old tab and appears on the new
            // one. Notifying only the new row would leave two tabs highlighted.
            notifyItemChanged(oldPosition);
            notifyItemChanged(mSelectedPosition);
        }
    }

    @Override
    public AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_personalities_tab, parent, false);
        return new AbsInnerHolder(view);
    }

    @Override
    public void onBindViewHolder(AbsInnerHolder holder, int position) {
        final InterestEntity categories = getCategory(position);
        holder.bindData(position, categories);
    }

    /**
     * One instance is shared by every holder. It recovers the clicked row from the holder stored
     * as the label's tag, so it needs no per-row listener.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof AbsInnerHolder) {
                AbsInnerHolder holder = (AbsInnerHolder) tag;
                int position = holder.position;
                onItemClicked(position);
            }
        }
    };

    public InterestEntity getCategory(int position) {
        // Position 0 is the leading tab and has no entity. For example, position 3 maps to index
        // 2. A null list or an index past the end also returns null.
        if (position <= 0) {
            return null;
        }

        int i = position - 1;
        if (mCategories!=null && mCategories.size() > i) {
            return mCategories.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mCategories!=null) {
            count = mCategories.size();
        }

        // The extra 1 is the leading tab, so the count is at least 1 even when the list is null or
        // empty.
        return count + 1;
    }

    private void onItemClicked(int position) {
        // Only reports the click and leaves mSelectedPosition unchanged. A tap on the tab that is
        // already selected is ignored.
        if (position != mSelectedPosition) {
            if (mListener != null) {
                mListener.onPositionClicked(position);
            }
        }
    }

    public class AbsInnerHolder extends RecyclerView.ViewHolder {
        private final TextView editPersonalitiesTabItem_tv_name;
        private final View editPersonalitiesTabItem_v_selected;

        /**
         * Set on each bind, so after recycling it always holds the row's current adapter position.
         */
        protected int position;

        private AbsInnerHolder(View itemView) {
            super(itemView);

            editPersonalitiesTabItem_tv_name = (TextView) itemView.findViewById(R.id.editPersonalitiesTabItem_tv_name);
            // Links the label back to this holder so that mClickListener can read the bound
            // position.
            editPersonalitiesTabItem_tv_name.setTag(this);
            editPersonalitiesTabItem_v_selected = itemView.findViewById(R.id.editPersonalitiesTabItem_v_selected);
            editPersonalitiesTabItem_tv_name.setOnClickListener(mClickListener);
        }

        private void bindData(int position, InterestEntity categories) {
            this.position = position;

            // Only the selected tab shows the indicator and has its label disabled. Every other
            // tab hides the indicator with GONE and has its label enabled.
            if (position == mSelectedPosition) {
                editPersonalitiesTabItem_v_selected.setVisibility(View.VISIBLE);
                editPersonalitiesTabItem_tv_name.setEnabled(false);
            } else {
                editPersonalitiesTabItem_v_selected.setVisibility(View.GONE);
                editPersonalitiesTabItem_tv_name.setEnabled(true);
            }

            if (categories != null) {
                editPersonalitiesTabItem_tv_name.setText(categories.getName());
            } else if (position == 0) {
                editPersonalitiesTabItem_tv_name.setText(R.string.sequence_tag_title);
            }
        }
    }

    public interface TabClickListener {
        void onPositionClicked(int position);
    }
}
