/*
 * Shows a row of dress-up dialog tabs from a string array and keeps one selected position. All
 * rows share one click listener. It finds the row's holder through the view tag and reports a
 * click on any tab other than the selected one to TabClickListener. The adapter never changes the
 * selection on a click, so the caller must call setSelectedPosition, which rebinds only the old
 * and new tabs. refresh swaps the names and hands the previous item count to notify.
 */
package com.pelnoren.chunk.controller.adapter.users.personality;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogTabAdapter extends BaseRecyclerViewAdapter<PersonalityDressUpDialogTabAdapter.InnerHolder> {


    /**
     * One listener serves every row. It reads the holder from the tag each holder sets on its own
     * item view.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof InnerHolder){
                InnerHolder holder = (InnerHolder) tag;
                // Uses the position stored at the last bind, not a fresh adapter lookup.
                onItemClicked(holder.position);
            }
        }
    };
    private String[] mTabNames;
    /**
     * Starts at 0, so the first tab is drawn as selected until someone calls setSelectedPosition.
     */
    private int mSelectedPosition;
    private TabClickListener mListener;

    public void setListener(TabClickListener listener) {
        this.mListener = listener;
    }

    public void refresh(String[] tabNames){
        // The count is read before the array is replaced, so notify gets the old size next to the
        // new data.
        int itemCount = getItemCount();
        this.mTabNames = tabNames;
        notify(itemCount);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition){
        if(mSelectedPosition != selectedPosition){
            int oldPosition = this.mSelectedPosition;
            this.mSelectedPosition = selectedPosition;
            // Rebinds both rows so the old tab loses its indicator and the new one gains it. For
            // example, going from 0 to 2 refreshes only rows 0 and 2.
            this.notifyItemChanged(oldPosition);
            this.notifyItemChanged(mSelectedPosition);
        }
    }

    @Override
    public PersonalityDressUpDialogTabAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personality_dress_up_dialog_tabs, parent, false));
    }

    @Override
    public void onBindViewHolder(PersonalityDressUpDialogTabAdapter.InnerHolder holder, int position) {
        holder.bindData(position, getTabName(position));
    }

    public String getTabName(int position) {
        // Returns "" for a negative or too large position, or when no names are set, instead of
        // throwing.
        return position >= 0 && mTabNames != null && mTabNames.length > position ? mTabNames[position] : "";
    }

    @Override
    public int getItemCount() {
        return mTabNames == null ? 0 : mTabNames.length;
    }

    private void onItemClicked(int position) {
        // A click on the tab that is already selected is ignored, and so is every click while no
        // listener is set.
        if(position != mSelectedPosition && mListener != null){
            mListener.onPositionClicked(position);
        }
    }

    class InnerHolder extends RecyclerView.ViewHolder{

        private final TextView personalityDressUpDialogTabItem_tv_name;
        private final View personalityDressUpDialogTabItem_v_indicator;
        /**
         * Set on each bind and read by the shared click listener to know which tab was tapped.
         */
        private int position;

        private InnerHolder(View itemView) {
            super(itemView);
            personalityDressUpDialogTabItem_tv_name = itemView.findViewById(R.id.personalityDressUpDialogTabItem_tv_name);
            personalityDressUpDialogTabItem_v_indicator = itemView.findViewById(R.id.personalityDressUpDialogTabItem_v_indicator);
            // Tags the view with this holder so the shared listener can recover it.
            itemView.setTag(this);
            itemView.setOnClickListener(mClickListener);
        }

        private void bindData(int position, String tabName){
            this.position = position;
            // The indicator is updated only when the name view exists, so a layout without the
            // name view gets neither change.
            if(personalityDressUpDialogTabItem_tv_name != null){
                if(position == mSelectedPosition){
                    personalityDressUpDialogTabItem_tv_name.setEnabled(false);
                    personalityDressUpDialogTabItem_v_indicator.setVisibility(View.VISIBLE);
                }else{
                    personalityDressUpDialogTabItem_tv_name.setEnabled(true);
                    personalityDressUpDialogTabItem_v_indicator.setVisibility(View.GONE);
                }
                // A null name leaves the previous text in place.
                if(tabName != null){
                    personalityDressUpDialogTabItem_tv_name.setText(tabName);
                }
            }
        }

    }

    public interface TabClickListener {

        void onPositionClicked(int position);

    }
}
