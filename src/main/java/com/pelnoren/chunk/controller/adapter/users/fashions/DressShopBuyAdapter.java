/*
 * Lists dress items for purchase, with an optional price row whose content depends on the buyer's
 * VIP status. The adapter keeps the caller's list by reference and decides price visibility once
 * per holder, when the holder is created. The price row is shown only when prices are requested
 * and there is more than one item. Binding sets the level icon, thumbnail and name for every item,
 * but fills prices only for shop items. VIP buyers see the VIP price with the normal price struck
 * through.
 */
package com.pelnoren.chunk.controller.adapter.users.fashions;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class DressShopBuyAdapter extends RecyclerView.Adapter<DressShopBuyAdapter.BuyViewHolder> {
    /**
     * Held as passed in, not copied, so the caller's later changes are seen once the caller
     * notifies the adapter.
     */
    private final ArrayList<DressItemInfo> list;
    private final LayoutInflater inflater;
    private final boolean showPrice;
    private final boolean isVip;

    public DressShopBuyAdapter(Context context, ArrayList<DressItemInfo> list, boolean isVip, boolean showPrice) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.showPrice = showPrice;
        this.isVip = isVip;
    }

    @Override
    public BuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.dress_shop_buy_item, parent, false);
        // Evaluated when a holder is created, not on bind. With showPrice true and a single item
        // the price row is hidden, since a count of 1 gives false. Holders created earlier keep
        // their setting if the count later changes.
        return new BuyViewHolder(itemView, showPrice && getItemCount() > 1, isVip);
    }

    @Override
    public void onBindViewHolder(BuyViewHolder holder, int position) {
        DressItemInfo dress = list.get(position);
        holder.bindView(dress);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class BuyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView level;
        BaseTextView name;
        LinearLayoutCompat priceLayout;
        BaseTextView priceTv;
        BaseTextView originalPriceTv;
        /**
         * Fixed per holder from the adapter and read on every bind to pick the price branch.
         */
        boolean isVip;

        BuyViewHolder(View itemView, boolean showPriceLayout, boolean isVip) {
            super(itemView);
            img = (ImageView) itemView.findViewById(com.net.ping.R.id.image);
            level = (ImageView) itemView.findViewById(R.id.level);
            name = (BaseTextView) itemView.findViewById(R.id.name);
            priceLayout = (LinearLayoutCompat) itemView.findViewById(R.id.priceLayout);
            priceTv = (BaseTextView) itemView.findViewById(R.id.priceTv);
            originalPriceTv = (BaseTextView) itemView.findViewById(R.id.originalPriceTv);
            // The strike-through flag is added to the existing paint flags, so flags such
            // as anti-aliasing set before this line are kept.
            originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            priceLayout.setVisibility(showPriceLayout ? View.VISIBLE : View.GONE);

            this.isVip = isVip;

        }

        void bindView(DressItemInfo dress) {
            if (dress == null) {
                return;
            }
            String levelStr = dress.getLevel();
            if (null != levelStr) {
                // Locale.ENGLISH keeps the upper-casing the same on every device before the level
                // string is turned into an icon resource.
                levelStr = levelStr.toUpperCase(Locale.ENGLISH);
            }
            // An empty level clears the old icon on a reused holder.
            if (!TextUtils.isEmpty(levelStr)) {
                level.setImageResource(AssistLevelUtil.getLevelResId(levelStr));
            } else {
                level.setImageDrawable(null);
            }

            ImageLoader.ins().displayImage(dress.getThumbnailUrl(), img);

            name.setText(dress.getName());

            // Only shop items carry prices; for other item types the price views are left as they
            // were.
            if (dress instanceof DressShopItemInfo) {
                DressShopItemInfo shopItemInfo = (DressShopItemInfo) dress;
                // Example: with vipGold 80 and gold 100, a VIP buyer sees "80" next to a
                // struck-through "100". A non-VIP buyer sees only "100"; the second text is set
                // but hidden.
                if (isVip) {
                    priceTv.setText(String.valueOf(shopItemInfo.getVipGold()));
                    originalPriceTv.setText(String.valueOf(shopItemInfo.getGold()));
                    originalPriceTv.setVisibility(View.VISIBLE);
                } else {
                    priceTv.setText(String.valueOf(shopItemInfo.getGold()));
                    originalPriceTv.setText(String.valueOf(shopItemInfo.getGold()));
                    originalPriceTv.setVisibility(View.GONE);
                }
            }
        }

    }

}
