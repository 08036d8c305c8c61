/*
 * Supplies a RecyclerView with a list of dress-up items and tracks which row is applied, while
 * subclasses create and draw the rows. refreshData swaps in a new list and picks the first applied
 * item. changeSelectedPosition moves the applied flags between items, and itemRemoved deletes a
 * row while keeping the selected index pointing at the same row. refreshData and
 * changeSelectedPosition report index changes through the listener. The applied state is stored on
 * the DressDetailsInfo objects, so the list handed in is changed in place. Each row holder sets
 * itself as its view's tag, and one shared click listener uses that tag to forward the holder's
 * bound position and item.
 */
package com.pelnoren.chunk.controller.adapter.users.personality;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.util.List;

public abstract class PersonalityDressUpDialogContentAdapter<T extends PersonalityDressUpDialogContentAdapter.InnerHolder> extends BaseRecyclerViewAdapter<T> {
    /**
     * Receives click and selection-change callbacks. It may be null, and then those events are
     * dropped.
     */
    private PersonalityDressUpDialogContentAdapterListener mListener;
    /**
     * Stored by reference, not copied, so setApply calls and removals here also change the
     * caller's list.
     */
    private List<DressDetailsInfo> mDressUps;
    /**
     * Index of the applied row, or -1 when there is none. Only refreshData, changeSelectedPosition
     * and itemRemoved change it.
     */
    private int mSelectedPosition = -1;

    private boolean forceHideNewHint = false;//强制不显示"NEW"标识

    public final void setListener(PersonalityDressUpDialogContentAdapterListener mListener) {
        this.mListener = mListener;
    }

    public final void setForceHideNewHint(boolean forceHideNewHint) {
        // The count is read before the flag changes and is passed to notify. Rows pick up the new
        // flag only when they are bound again through InnerHolder.bindData.
        int itemCount = getItemCount();
        if (this.forceHideNewHint != forceHideNewHint) {
            this.forceHideNewHint = forceHideNewHint;
            notify(itemCount);
        }
    }

    public final void refreshData(List<DressDetailsInfo> datas) {
        // The size of the old list is captured before the swap, so notify receives the count from
        // before the refresh.
        int itemCount = getItemCount();
        mDressUps = datas;
        int oldSelectedPosition = mSelectedPosition;
        mSelectedPosition = -1;
        DressDetailsInfo selectedDressUpInfo = null;
        if (mDressUps != null) {
            for (int i = 0, size = mDressUps.size(); i < size; i++) {
                DressDetailsInfo dressUpInfo = mDressUps.get(i);
                // Only the first applied item counts. If rows 1 and 3 are both applied,
                // mSelectedPosition becomes 1.
                if (dressUpInfo != null && dressUpInfo.hasApply()) {
                    selectedDressUpInfo = dressUpInfo;
                    mSelectedPosition = i;
                    break;
                }
            }
        }
        // This compares indexes, not items. A new list whose applied row sits at the old index
        // fires no callback. A list with no applied row, after one that had one, reports -1 with a
        // null item.
        if (oldSelectedPosition != mSelectedPosition) {
            if (mListener != null) {
                mListener.onSelectedPositionChanged(mSelectedPosition, selectedDressUpInfo);
            }
        }
        notify(itemCount);
    }

    public final void changeSelectedPosition(int position) {
        // -1 passes this guard and clears every row. A position at or past the end is ignored
        // without any change.
        if (mDressUps == null || position >= mDressUps.size()) return;
        if (mSelectedPosition != position) {
            mSelectedPosition = position;
            // The callback runs before the flags below are rewritten, so at that moment the old
            // row still reports hasApply.
            if (mListener != null) {
                mListener.onSelectedPositionChanged(position, getItem(position));
            }
        }
        if (position == -1) {
            //取消所有选中状态
            for (int i = 0; i < mDressUps.size(); i++) {
                DressDetailsInfo detailsInfo = mDressUps.get(i);
                if (detailsInfo.hasApply()) {
                    detailsInfo.setApply(false);
                    notifyItemChanged(i);
                }
            }
        } else {
            //仅切换选中item状态
            DressDetailsInfo currentInfo = mDressUps.get(position);
            // Every applied row is cleared, then each row that matches the chosen one is applied.
            // Several rows can end up applied: two rows sharing effect id 7 are both flagged when
            // either is chosen, while mSelectedPosition names only the chosen one.
            for (int i = 0; i < mDressUps.size(); i++) {
                DressDetailsInfo detailsInfo = mDressUps.get(i);
                if (detailsInfo.hasApply()) {
                    detailsInfo.setApply(false);
                    notifyItemChanged(i);
                }
                // The test uses the scanned row's effect id. Rows with an effect id above 0 match
                // on effect id, and all others match on decoration id.
                if (detailsInfo.getEffectId() > 0) {
                    if (detailsInfo.getEffectId() == currentInfo.getEffectId()) {
                        detailsInfo.setApply(true);
                        notifyItemChanged(i);
                    }
                } else {
                    if (detailsInfo.getDecorationId() == currentInfo.getDecorationId()) {
                        detailsInfo.setApply(true);
                        notifyItemChanged(i);
                    }
                }

            }
        }
    }

    @Override
    public final void onBindViewHolder(T holder, int position) {
        ((InnerHolder) holder).bindData(position, getItem(position));
    }


    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return mDressUps == null ? 0 : mDressUps.size();
    }

    public final DressDetailsInfo getItem(int position) {
        // The bounds check makes -1 (no selection) and out-of-range indexes return null instead of
        // throwing.
        if (position < 0 || mDressUps == null || position >= mDressUps.size()) {
            return null;
        }
        return mDressUps.get(position);
    }

    public final DressDetailsInfo getSelectedItem() {
        return getItem(mSelectedPosition);
    }

    /**
     * The item is found by decoration id and only the first match is removed. mSelectedPosition is
     * shifted to keep pointing at the same row, or reset to -1 if that row was removed.
     */
    public final void itemRemoved(DressDetailsInfo info) {
        if (CollectionUtils.isEmpty(mDressUps) || info == null) {
            return;
        }
        int index = -1;

        for (int i = 0, size = mDressUps.size(); i < size; i++) {
            if (mDressUps.get(i).getDecorationId() == info.getDecorationId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mDressUps.remove(index);
            // If row 4 is selected, removing row 2 makes it 3, and removing row 6 leaves it at 4.
            // No listener callback is made here, even when the selected row itself is removed.
            if (index < mSelectedPosition) {
                mSelectedPosition--;
            } else if (index == mSelectedPosition) {
                mSelectedPosition = -1;
            }
            notifyItemRemoved(index);
        }
    }

    public interface PersonalityDressUpDialogContentAdapterListener {
        /**
         * selected is the item's hasApply value at click time. It is not compared with
         * mSelectedPosition.
         */
        void onItemClicked(int position, DressDetailsInfo detailsInfo, boolean selected);

        void onSelectedPositionChanged(int position, DressDetailsInfo newSelectedItem);
    }

    //------------------------------------------------------------------------------------------------------------------
    //item点击事件
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // The tag is the holder set in its constructor. Clicking does not change the
            // selection; it changes only if the listener then calls changeSelectedPosition.
            Object obj = view.getTag();
            if (obj instanceof PersonalityDressUpDialogContentAdapter.InnerHolder) {
                InnerHolder holder = (InnerHolder) obj;
                if (mListener != null && holder.data != null) {
                    mListener.onItemClicked(holder.position, holder.data, holder.data.hasApply());
                }
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------------
    public abstract class InnerHolder extends RecyclerView.ViewHolder {
        private int position;
        private DressDetailsInfo data;

        public InnerHolder(View itemView) {
            super(itemView);
            // The tag lets the shared click listener find this holder from the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(mClickListener);
        }

        private void bindData(int position, DressDetailsInfo data) {
            this.position = position;
            this.data = data;
            onBindData(position, data, forceHideNewHint);
        }

        /**
         * data can be null when getItem finds no row. forceHideNewHint is the adapter's flag at
         * the moment of binding.
         */
        protected abstract void onBindData(int position, DressDetailsInfo data, boolean forceHideNewHint);
    }
}
