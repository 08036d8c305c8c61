/*
 * Shows a list of CompereBGSCategoryEntity tabs and keeps track of which one is selected. The
 * selected tab is drawn in one colour with a visible marker, and every other tab in a second
 * colour. Each holder tags its row view with itself, so the one shared click listener can read
 * back that row's position and item. A click on any tab other than the selected one goes to the
 * TabClickListener, but the adapter does not move the highlight itself. Callers move the highlight
 * through setSelectedPosition, which rebinds only the old and new rows, and replace the data
 * through refresh.
 */
package com.pelnoren.chunk.controller.adapter.room.compere;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.party.R;

import java.util.List;

public class RoomCompereBGSTabAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private TabClickListener mListener;

    private List<CompereBGSCategoryEntity> mTabs;

    /**
     * Index of the highlighted tab. It starts at 0, and setSelectedPosition treats -1 as meaning
     * no row at all.
     */
    private int mSelectedPosition = 0;

    private final int selectedTextColor;
    private final int unselectedTextColor;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();

            if (tag instanceof InnerHolder) {
                InnerHolder iHolder = (InnerHolder) tag;
                // A click on the tab that is already selected is ignored. The highlight is not
                // changed here, so the listener must call setSelectedPosition for it to move.
                if (mSelectedPosition != iHolder.position) {
                    onItemClicked(iHolder.position, iHolder.mCurrentItem);
                }
            }
        }

    };

    public RoomCompereBGSTabAdapter(Resources resources) {

        // Both colours are resolved once and handed to every holder, so binding never needs a
        // resource lookup.
        selectedTextColor = resources.getColor(R.color.color_ff583c);
        unselectedTextColor = resources.getColor(R.color.white);
    }

    public void setListener(TabClickListener mListener) {
        this.mListener = mListener;
    }

    public void refresh(List<CompereBGSCategoryEntity> mTabs) {
        // The count is read before the list is swapped, so notify gets the old size while
        // getItemCount now reports the new one.
        int originItemCount = getItemCount();
        this.mTabs = mTabs;
        notify(originItemCount);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (mSelectedPosition != selectedPosition) {
            // The old index is kept so both rows get rebound. For example, moving from 2 to 5
            // calls notifyItemChanged(2) and then notifyItemChanged(5). A -1 on either side is
            // skipped because it names no row.
            int selectingIndex = mSelectedPosition;
            mSelectedPosition = selectedPosition;
            if (selectingIndex != -1){
                notifyItemChanged(selectingIndex);
            }
            if (mSelectedPosition != -1){
                notifyItemChanged(mSelectedPosition);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compere_bgs_tabs,parent,false)
            ,selectedTextColor,unselectedTextColor,mClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InnerHolder){
            InnerHolder iHolder = (InnerHolder) holder;
            iHolder.bindData(position,position == mSelectedPosition,getItem(position));
        }
    }

    public CompereBGSCategoryEntity getItem(int position) {
        CompereBGSCategoryEntity entity = null;
        // A negative index, a missing list or an index past the end gives null instead of
        // throwing.
        if (position >= 0 && null != mTabs && mTabs.size() > position) {
            entity = mTabs.get(position);
        }
        return entity;
    }

    @Override
    public int getItemCount() {
        return null == mTabs ? 0 : mTabs.size();
    }

    /**
     * Negative positions are dropped, and without a listener the click goes nowhere.
     */
    private void onItemClicked(int position,CompereBGSCategoryEntity item) {
        if (position >= 0 && null != mListener) {
            mListener.onPositionClicked(position,item);
        }
    }

    /**
     * Matches by reference rather than equals, so only the exact object stored in the list is
     * found. An empty list and an item that is not present both give 0, the same value as a match
     * in the first slot.
     */
    public int findItemPosition(CompereBGSCategoryEntity targetItem) {
        if (null == mTabs || mTabs.size() == 0){
            return 0;
        }

        int position = 0;
        CompereBGSCategoryEntity entity;
        for (int i = 0; i < mTabs.size(); i++) {
            entity = mTabs.get(i);
            if (entity == targetItem){
                return i;
            }
        }

        return position;
    }

    public interface TabClickListener {
        void onPositionClicked(int position,CompereBGSCategoryEntity bgsCategory);
    }

    private static class InnerHolder extends RecyclerView.ViewHolder {

        /**
         * Position and item from the last bind. The click listener reads them through the view
         * tag, so they describe whatever the row currently shows.
         */
        private int position;
        private CompereBGSCategoryEntity mCurrentItem;
        private final int selectedColor;
        private final int unselectedColor;
        private final TextView compereBGSItem_tv_categoryName;
        private final View compereBGSItem_v_selected;
        private InnerHolder(View itemView,int selectedColor,int unselectedColor,View.OnClickListener listener) {
            super(itemView);

            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;

            compereBGSItem_tv_categoryName = (TextView) itemView.findViewById(R.id.compereBGSItem_tv_categoryName);
            compereBGSItem_v_selected = itemView.findViewById(R.id.compereBGSItem_v_selected);

            // The holder becomes the row's tag, which is what lets the shared listener find it
            // through getTag.
            itemView.setTag(this);
            itemView.setOnClickListener(listener);
        }
        private void bindData(int position,boolean selected,CompereBGSCategoryEntity item){
            this.position = position;
            this.mCurrentItem = item;
            if (item != null) {
                // Favourites tabs take their text from a string resource, while other tabs show
                // their name passed through LangManager.findValidText. A null item clears the
                // text, so a recycled row never keeps a stale label.
                if (item.isFavoritesCategory) {
                    compereBGSItem_tv_categoryName.setText(item.getFavoritesNameStringResId());
                }else{
                    compereBGSItem_tv_categoryName.setText(LangManager.instance().findValidText(item.getName()));
                }
            }else {
                compereBGSItem_tv_categoryName.setText("");
            }

            // Colour and marker visibility are set in both branches because a recycled row keeps
            // whatever its previous bind set. INVISIBLE keeps the marker's space, so the tab's
            // layout does not shift between states.
            if (selected) {
                compereBGSItem_tv_categoryName.setTextColor(selectedColor);
                compereBGSItem_v_selected.setVisibility(View.VISIBLE);
            }else {
                compereBGSItem_tv_categoryName.setTextColor(unselectedColor);
                compereBGSItem_v_selected.setVisibility(View.INVISIBLE);
            }
        }
    }

}
