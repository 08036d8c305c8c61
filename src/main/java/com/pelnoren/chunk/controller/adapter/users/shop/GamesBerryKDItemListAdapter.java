/*
 * Shows one horizontal row of KD offer cards, choosing a card layout from each entity's row index
 * (1, 2 or 3) and filling its quantity and price-with-unit text. setData swaps the backing list
 * and passes the old size to the base adapter's notify. Each bind adds a one-shot global layout
 * listener that measures the card and sets its right margin. The margin spreads four cards (row 1)
 * or three (rows 2 and 3) over the screen width minus 60dp. The last card receives no extra gap.
 */
package com.pelnoren.chunk.controller.adapter.users.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GamesBerryKDItemListAdapter extends BaseRecyclerViewAdapter{
    /**
     * Row-index values used as view types; each maps to one of the three KD card layouts.
     */
    private static final int KD_1_ITEM = 1;
    private static final int KD_2_ITEM = 2;
    private static final int KD_3_ITEM = 3;

    /**
     * Adapter-owned list; setData adds the given entries to it rather than keeping the caller's
     * list.
     */
    private final ArrayList<GamesBerryShopKDInfo> mGamesBerryShopKDInfo = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;

    public GamesBerryKDItemListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The row index is the view type, and any value outside 1..3 leads onCreateViewHolder to
        // return null.
        return mGamesBerryShopKDInfo.get(position).getRowIndex();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == KD_1_ITEM) {
            // Inflated against the RecyclerView with attachToRoot false, so the root carries
            // layout params from that parent for the holder's margin cast.
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_1_kd_activity_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == KD_2_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_2_kd_activity_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == KD_3_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_3_kd_activity_item, parent, false);
            return new ViewHolder(view);
        }
        // Reached only for a row index other than 1, 2 or 3.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).onBind(mGamesBerryShopKDInfo.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mGamesBerryShopKDInfo.size();
    }

    public void setData(ArrayList<GamesBerryShopKDInfo> gamesBerryShopKDInfos) {
        // Taken before clearing, since getItemCount returns the new size afterwards.
        final int oldCount = getItemCount();
        mGamesBerryShopKDInfo.clear();
        // Null or empty input leaves the row empty.
        if (gamesBerryShopKDInfos != null && !gamesBerryShopKDInfos.isEmpty()) {
            mGamesBerryShopKDInfo.addAll(gamesBerryShopKDInfos);
        }
        notify(oldCount);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entity across setData calls.
        return position;
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private final BaseTextView textGamesBerryNumberView;
        private final BaseTextView textNameView;
        private final BaseTextView textGamesBerryView;
        /**
         * The layout's own right margin, the base to which each bind adds its gap, so a recycled
         * card never stacks gaps.
         */
        private final int baseRightMargin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textGamesBerryNumberView = itemView.findViewById(R.id.textGamesBerryNumberView);
            textNameView = itemView.findViewById(R.id.textNameView);
            textGamesBerryView = itemView.findViewById(R.id.textGamesBerryView);
            // The cast holds because the card is inflated with the RecyclerView as parent.
            baseRightMargin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).rightMargin;
        }

        public void onBind(GamesBerryShopKDInfo gamesBerryShopKDInfo, int position) {
            if (gamesBerryShopKDInfo != null) {
                final int rowIndex = gamesBerryShopKDInfo.getRowIndex();
                // Registered on every bind and removed on its first call, so the margin uses the
                // card's measured width after layout.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 60dp counts as space not available to the cards.
                        final int recyclerViewPadding = DipPxConversion.dip2px(60);
                        final int itemViewWidth = itemView.getMeasuredWidth();
                        final int deviceWidth = DeviceConfig.displayWidthPixels();

                        // spread the row's items evenly over the screen width; -1 means no extra margin
                        int rightMargin;
                        if (rowIndex == KD_1_ITEM) {
                            // Example: on a 1080px screen with 60dp = 180px and 200px cards, (1080
                            // - 180 - 800) / 3 = 33px per gap.
                            rightMargin = (deviceWidth - recyclerViewPadding - itemViewWidth * 4) / 3;
                        } else if (rowIndex == KD_2_ITEM || rowIndex == KD_3_ITEM) {
                            // Same numbers with three cards: (1080 - 180 - 600) / 2 = 150px.
                            rightMargin = (deviceWidth - recyclerViewPadding - itemViewWidth * 3) / 2;
                        } else {
                            rightMargin = -1;
                        }

                        // Uses the position captured at bind; the final card keeps only its base
                        // margin.
                        if (position == mGamesBerryShopKDInfo.size() - 1) {
                            rightMargin = -1;
                        }

                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                        // The margin is added on top of the layout's own margin, so rebinding a
                        // recycled view starts from the same base.
                        layoutParams.rightMargin = baseRightMargin + (rightMargin != -1 ? rightMargin : 0);
                        // Called on every layout callback, even when the margin has not changed.
                        itemView.setLayoutParams(layoutParams);
                    }
                });

                // The name text is always blank.
                textNameView.setText("");
                textGamesBerryNumberView.setText(String.valueOf(gamesBerryShopKDInfo.getQuantity()));
                // Price and unit joined directly, for example price 6 and unit "USD" become
                // "6USD".
                textGamesBerryView.setText(String.format("%s%s", gamesBerryShopKDInfo.getPrice(), gamesBerryShopKDInfo.getUnit()));
            }
        }
    }
}
