/*
 * Shows one horizontal row of gold-coin offer cards, picking a card layout from each entity's row
 * index (1, 2 or 3) and filling its quantity and price-with-unit text. setData replaces the
 * backing list and passes the previous size to the base adapter's notify. On each bind a one-shot
 * global layout listener measures the card and sets its right margin. With that margin, four cards
 * (row 1) or three cards (rows 2 and 3) spread across the screen width less a fixed 60dp. The last
 * card in the list gets no extra gap.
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
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GamesBerryGoldItemListAdapter extends BaseRecyclerViewAdapter{
    /**
     * Row-index values that getItemViewType returns; each one selects a different card layout in
     * onCreateViewHolder.
     */
    private static final int GOID_1_ITEM = 1;
    private static final int GOID_2_ITEM = 2;
    private static final int GOID_3_ITEM = 3;

    /**
     * The adapter owns this list; setData adds the caller's entries to it rather than keeping the
     * caller's list object.
     */
    private final ArrayList<GamesBerryShopGoldCoinEntity> mGamesBerryShopGoldCoinEntity = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;

    public GamesBerryGoldItemListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's row index is used directly as the view type. A value other than 1, 2 or 3
        // makes onCreateViewHolder return null.
        return mGamesBerryShopGoldCoinEntity.get(position).getRowIndex();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == GOID_1_ITEM) {
            // Inflating with the RecyclerView as parent and attachToRoot false gives the root
            // layout params from that parent, which the ViewHolder constructor casts to
            // MarginLayoutParams.
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_1_gold_activity_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == GOID_2_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_2_gold_activity_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == GOID_3_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.games_berry_item_3_gold_activity_item, parent, false);
            return new ViewHolder(view);
        }
        // Reached only for a row index outside 1..3.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).onBind(mGamesBerryShopGoldCoinEntity.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mGamesBerryShopGoldCoinEntity.size();
    }

    public void setData(ArrayList<GamesBerryShopGoldCoinEntity> gamesBerryShopGoldCoinEntities) {
        // Read before clear, because getItemCount reports the new size afterwards.
        final int oldCount = getItemCount();
        mGamesBerryShopGoldCoinEntity.clear();
        // Null or empty input leaves the list empty, so no cards are shown.
        if (gamesBerryShopGoldCoinEntities != null && !gamesBerryShopGoldCoinEntities.isEmpty()) {
            mGamesBerryShopGoldCoinEntity.addAll(gamesBerryShopGoldCoinEntities);
        }
        notify(oldCount);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same id can name a different entity after setData.
        return position;
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private final BaseTextView textGamesBerryNumberView;
        private final BaseTextView textNameView;
        private final BaseTextView textGamesBerryView;
        /**
         * Right margin from the inflated layout, kept so each bind adds the spread gap to this
         * base and not to a gap left by an earlier bind.
         */
        private final int baseRightMargin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            baseRightMargin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).rightMargin;
            textGamesBerryNumberView = itemView.findViewById(R.id.textGamesBerryNumberView);
            textNameView = itemView.findViewById(R.id.textNameView);
            textGamesBerryView = itemView.findViewById(R.id.textGamesBerryView);
        }

        public void onBind(GamesBerryShopGoldCoinEntity goldCoinEntity, int position) {
            if (goldCoinEntity != null) {
                final int rowIndex = goldCoinEntity.getRowIndex();
                // A new listener is registered on every bind. It removes itself on its first
                // layout pass, by which time the card's measured width is known.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 60dp is taken as horizontal space not available to the cards.
                        final int recyclerViewPadding = DipPxConversion.dip2px(60);
                        final int itemViewWidth = itemView.getMeasuredWidth();
                        final int deviceWidth = DeviceConfig.displayWidthPixels();

                        // spread the row's items evenly over the screen width; -1 means no extra margin
                        int rightMargin;
                        if (rowIndex == GOID_1_ITEM) {
                            // Four cards have three gaps. Example: a 1080px screen, 60dp = 180px
                            // at density 3 and 200px cards give (1080 - 180 - 800) / 3 = 33px
                            // after each card.
                            rightMargin = (deviceWidth - recyclerViewPadding - itemViewWidth * 4) / 3;
                        } else if (rowIndex == GOID_2_ITEM || rowIndex == GOID_3_ITEM) {
                            // Three cards have two gaps. With the same numbers, (1080 - 180 - 600)
                            // / 2 = 150px.
                            rightMargin = (deviceWidth - recyclerViewPadding - itemViewWidth * 3) / 2;
                        } else {
                            rightMargin = -1;
                        }

                        // The position is the one captured at bind time; the last card of the list
                        // keeps only its base margin.
                        if (position == mGamesBerryShopGoldCoinEntity.size() - 1) {
                            rightMargin = -1;
                        }

                        // A computed margin that happens to equal -1 is treated as if none were
                        // wanted.
                        final int newRightMargin = baseRightMargin + (rightMargin != -1 ? rightMargin : 0);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                        // Layout params are only reassigned when the margin changes, which avoids
                        // the extra layout request that setLayoutParams causes.
                        if (layoutParams.rightMargin != newRightMargin){
                            // The gap is added to the layout's own margin, so a recycled view
                            // does not keep an earlier gap.
                            layoutParams.rightMargin = newRightMargin;
                            itemView.setLayoutParams(layoutParams);
                        }
                    }
                });

                // The name text is cleared on every bind.
                textNameView.setText("");
                textGamesBerryNumberView.setText(String.valueOf(goldCoinEntity.getQuantity()));
                // Price and unit are joined with no separator, so price 6 and unit "USD" show as
                // "6USD".
                textGamesBerryView.setText(String.format("%s%s", goldCoinEntity.getPrice(), goldCoinEntity.getUnit()));
            }
        }
    }
}
