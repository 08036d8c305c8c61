/*
 * Renders the gold shop's row of subtitle tabs and keeps exactly one tab marked as selected. A tab
 * click reads the position and the subtitle info back from tags set during binding. The click then
 * reports both to an optional ItemClickListener and moves the selection to that position. The
 * selected tab is drawn with a visible flag, white text and the larger font; the others use
 * dimmer, smaller text.
 */
package com.pelnoren.chunk.controller.adapter.gold;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.gold.GoldShopSubtitleInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldCoinSubTitleAdapter extends BaseRecyclerViewAdapter<GoldCoinSubTitleAdapter.SubTitleViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied: selection flags are written straight into the caller's
     * GoldShopSubtitleInfo objects.
     */
    private final ArrayList<GoldShopSubtitleInfo> types;
    private final ItemClickListener mItemClickListener;
    /**
     * The external listener is called before setSelectPosition, so during onItemClick the items
     * still carry the previous selection flags.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The position comes from the tag_0 tag that bindData stores, so it is the adapter
            // position at the last bind.
            final int pos = (int) v.getTag(R.id.tag_0);
            final Object tag = v.getTag(R.id.tag_1);
            if (tag instanceof GoldShopSubtitleInfo) {
                final GoldShopSubtitleInfo info = (GoldShopSubtitleInfo) tag;
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(info, pos);
                }
            }
            GoldCoinSubTitleAdapter.this.setSelectPosition(pos);
        }
    };

    public GoldCoinSubTitleAdapter(@NonNull Context mContext, ArrayList<GoldShopSubtitleInfo> types, ItemClickListener mItemClickListener) {
        this.inflater = LayoutInflater.from(mContext);
        this.types = types;
        this.mItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public SubTitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubTitleViewHolder(inflater.inflate(R.layout.gold_coin_shop_subtitle_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubTitleViewHolder holder, int position) {
        holder.bindData(types.get(position), position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public interface ItemClickListener {
        void onItemClick(GoldShopSubtitleInfo info, int position);
    }

    /**
     * Sets the flag on the item at this index and clears it on every other item; a position
     * outside 0..size-1 leaves no tab selected. For example, with 4 tabs, position 2 selects only
     * index 2.
     */
    public void setSelectPosition(int position) {
        final int size = getItemCount();
        for (int i = 0; i < types.size(); i++) {
            types.get(i).setSelected(position == i);
        }
        // The count is passed unchanged because selecting a tab does not change the number of
        // items.
        notify(size);
    }

    public class SubTitleViewHolder extends RecyclerView.ViewHolder {

        final BaseTextView titleTv;
        final View selectedFlag;

        SubTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.titleTv);
            selectedFlag = itemView.findViewById(R.id.selectedFlag);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * The position and info are stored under separate tag ids so the shared click listener can
         * read both from the clicked view.
         */
        void bindData(GoldShopSubtitleInfo info, int pos) {
            itemView.setTag(R.id.tag_0, pos);
            itemView.setTag(R.id.tag_1, info);
            titleTv.setText(info.getType().subTitleStrId);
            selectedFlag.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
            titleTv.setTextColor(ContextCompat.getColor(titleTv.getContext(), info.isSelected() ? R.color.white : R.color.yc_white_50));
            // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to
            // avoid scaling the size a second time.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTv.getContext().getResources().getDimensionPixelSize(info.isSelected() ? R.dimen.font_small : R.dimen.font_min));
        }
    }
}
