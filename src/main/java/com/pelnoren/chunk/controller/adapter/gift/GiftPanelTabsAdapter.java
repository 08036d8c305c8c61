/*
 * Shows a row of tabs whose labels come from string resource ids, and tracks one selected tab as
 * an index. A click on an unselected tab moves the selection, rebinds the old and new tabs, and
 * reports the new index to the AdapterListener. The tab at position 1 alone can show a remind dot,
 * computed at bind time from two counts in BaseUserConfig. clearRemind clears both remind kinds
 * through RemindManager and rebinds that tab so the dot is re-evaluated.
 */
package com.pelnoren.chunk.controller.adapter.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.party.R;

public class GiftPanelTabsAdapter extends RecyclerView.Adapter<GiftPanelTabsAdapter.InnerHolder> {

    /**
     * Each value is passed to TextView.setText(int), so it must be a string resource id; a null
     * array yields zero tabs.
     */
    private final int[] mTabs;
    /**
     * Set from the constructor without a range check; bind compares it with each position to mark
     * the selected tab.
     */
    private int mSelectingPosition;
    private final View.OnClickListener mClickListener;
    private AdapterListener mListener;

    public GiftPanelTabsAdapter(int[] tabs, int selectingPosition) {
        mTabs = tabs;
        mSelectingPosition = selectingPosition;
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof InnerHolder) {
                    InnerHolder holder = (InnerHolder) tag;
                    int position = holder.mHolderReferencePosition;
                    // Unlike the gift panel, a click on the already selected tab is dropped
                    // entirely, so the listener is not called again.
                    if (position == mSelectingPosition) {
                        return;
                    }
                    int temp = mSelectingPosition;
                    mSelectingPosition = position;
                    if (temp >= 0) {
                        notifyItemChanged(temp);
                    }
                    if (mSelectingPosition >= 0) {
                        notifyItemChanged(mSelectingPosition);
                    }
                    if (mListener != null) {
                        // Called after both tabs are notified, with the new index.
                        mListener.onTabSelected(mSelectingPosition);
                    }
                }
            }
        };
    }

    public void setListener(AdapterListener listener) {
        mListener = listener;
    }

    @Override
    public GiftPanelTabsAdapter.InnerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new InnerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gift_panel_tab, viewGroup, false), mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftPanelTabsAdapter.InnerHolder viewHolder, int position) {
        viewHolder.bind(mTabs[position], mSelectingPosition == position, position);
    }

    @Override
    public int getItemCount() {
        return mTabs == null ? 0 : mTabs.length;
    }

    /**
     * The counts are cleared first so that the rebind of position 1 reads them again. The dot
     * hides only if both counts then read zero.
     */
    public void clearRemind() {
        RemindManager.instance().clearBackPackTreasureRemind();
        RemindManager.instance().clearBackPackFreeGiftRemind();
        notifyItemChanged(1);
    }

    protected static class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView giftPanelTabsAdapter_tv_name;// 名字
        private final View giftPanelTabsAdapter_v_selecting;
        private final View tab_remind;//背包内 礼物标签的提示

        /**
         * Set in bind and read by the click listener to learn which tab was tapped.
         */
        private int mHolderReferencePosition;

        private InnerHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            giftPanelTabsAdapter_tv_name = itemView.findViewById(R.id.giftPanelTabsAdapter_tv_name);
            giftPanelTabsAdapter_v_selecting = itemView.findViewById(R.id.giftPanelTabsAdapter_v_selecting);
            tab_remind = itemView.findViewById(R.id.tab_remind);
            itemView.setOnClickListener(listener);
            itemView.setTag(this);
        }

        /**
         * The selected tab shows its indicator view and has its label disabled; other tabs hide
         * the indicator and re-enable the label.
         */
        private void bind(int tabName, boolean status, int position) {
            mHolderReferencePosition = position;
            giftPanelTabsAdapter_tv_name.setText(tabName);
            if (status) {
                giftPanelTabsAdapter_v_selecting.setVisibility(View.VISIBLE);
                giftPanelTabsAdapter_tv_name.setEnabled(false);
            } else {
                giftPanelTabsAdapter_v_selecting.setVisibility(View.GONE);
                giftPanelTabsAdapter_tv_name.setEnabled(true);
            }

            // Only position 1 can show tab_remind. Other positions always hide it, so a recycled
            // view does not keep the dot.
            if (position == 1) {
                BaseUserConfig config = BaseUserConfig.ins();
                int treasureRemindCount = config.getBackpackTreasureRemindCount();
                int freeGiftRemindCount = config.getBackpackFreeGiftRemindCount();
                // The dot shows when either count is positive; for example, treasure 0 and free
                // gift 2 gives 2, so it is visible.
                if ((treasureRemindCount + freeGiftRemindCount) > 0) {
                    tab_remind.setVisibility(View.VISIBLE);
                } else {
                    tab_remind.setVisibility(View.GONE);
                }
            } else {
                tab_remind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the index of the newly selected tab, never the one that was already selected.
     */
    public interface AdapterListener {
        void onTabSelected(int position);
    }
}
