/*
 * Shows a read-only list of dress entries for a gift-shop dialog. It uses the same item layout as
 * the shop purchase list, but the price area is hidden. The adapter copies the given entries into
 * its own list when it is built, and each bind passes one entry to a holder that sets the level
 * icon, thumbnail and name. One set of image options, built from the default avatar drawable, is
 * created per adapter and shared by all holders.
 */
package com.pelnoren.chunk.controller.adapter.users.fashions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.model.dress.DressGiftShopDialogEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class DressGiftShopDialogBuyAdapter extends RecyclerView.Adapter<DressGiftShopDialogBuyAdapter.BuyViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Filled only in the constructor. Later changes to the caller's list do not reach this
     * adapter, because the entries were copied.
     */
    private final ArrayList<DressGiftShopDialogEntity.DressEntity> list = new ArrayList<>();

    private final DisplayImageOptions mOptions;


    public DressGiftShopDialogBuyAdapter(Context context, ArrayList<DressGiftShopDialogEntity.DressEntity> mList) {
        this.list.clear();
        // The argument must be non-null, since its size is read directly. An empty list leaves
        // this adapter with no rows.
        if (mList.size() != 0) {
            list.addAll(mList);
        }
        inflater = LayoutInflater.from(context);

        mOptions = LoadImageUtils.getBuilder(R.drawable.avatar_item_default).build();
    }

    @Override
    public BuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.dress_shop_buy_item, parent, false);
        return new BuyViewHolder(itemView, mOptions);
    }

    @Override
    public void onBindViewHolder(BuyViewHolder holder, int position) {
        DressGiftShopDialogEntity.DressEntity dressEntity = list.get(position);
        holder.bindView(dressEntity);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a slot rather than a particular entry.
        return position;
    }

    static class BuyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final ImageView level;
        private final BaseTextView name;
        private final DisplayImageOptions mDisplayImageOptions;

        BuyViewHolder(View itemView, DisplayImageOptions displayImageOptions) {
            super(itemView);

            img = (ImageView) itemView.findViewById(com.net.ping.R.id.image);
            level = (ImageView) itemView.findViewById(R.id.level);
            name = (BaseTextView) itemView.findViewById(R.id.name);
            mDisplayImageOptions = displayImageOptions;

            LinearLayoutCompat priceLayout = (LinearLayoutCompat) itemView.findViewById(R.id.priceLayout);
            // Prices are never shown in this dialog, so the layout is hidden once per holder and
            // no bind touches it again.
            priceLayout.setVisibility(View.GONE);
        }

        void bindView(DressGiftShopDialogEntity.DressEntity dressEntity) {
            // A null entry returns before any view is set, so the holder keeps whatever it showed
            // last.
            if (dressEntity == null) {
                return;
            }
            String levelStr = dressEntity.getLevel();
            if (null != levelStr) {
                // Upper-casing with a fixed English locale turns "s" into "S" on every device,
                // whatever the user's locale, before the level is mapped to an icon.
                levelStr = levelStr.toUpperCase(Locale.ENGLISH);
            }
            // When the level is empty the image is cleared, so a reused holder does not keep the
            // level icon of the entry it showed before.
            if (!TextUtils.isEmpty(levelStr)) {
                level.setImageResource(AssistLevelUtil.getLevelResId(levelStr));
            } else {
                level.setImageDrawable(null);
            }

            ImageLoader.ins().displayImage(dressEntity.getImage(), img, mDisplayImageOptions);

            name.setText(dressEntity.getName());
        }

    }

}
