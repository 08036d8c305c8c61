/*
 * Shows gold-coin shop products as grid or list cells and routes clicks on each cell's image and
 * button to one shared listener. The adapter keeps its own product list: setData replaces it and
 * addData appends to it, and both pass the previous item count to the inherited notify. Each view
 * holder is inflated with the same layout. On bind it tags the clickable views with the product,
 * so the listener can recover the product from the clicked view. The product image loads
 * asynchronously, and its result decides which of two image views is shown.
 */
package com.pelnoren.chunk.controller.adapter.gold;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.gold.ProductType;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldCoinShopAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {

    /**
     * Fixed for the adapter's lifetime; only ProductType.all makes the name tag view visible in
     * every cell.
     */
    private final ProductType mProductType;
    /**
     * Backing list owned by this adapter; callers' lists are copied into it rather than kept, so
     * later changes to them do not affect the adapter.
     */
    private final ArrayList<GoldCoinProductsEntity> entities = new ArrayList<>();

    private final OnBaseClickListener mClickListener;

    /**
     * Both arguments are stored as given; the click listener is shared by every holder this
     * adapter creates.
     */
    public GoldCoinShopAdapter(@NonNull ProductType productType, @NonNull OnBaseClickListener mClickListener) {
        this.mProductType = productType;
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public GoldCoinShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gold_coin_shop_item_layout_2, parent, false);
        return new GoldCoinShopViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only GoldCoinShopViewHolder instances are bound; any other holder type passed in is left
        // untouched.
        if (holder instanceof GoldCoinShopViewHolder) {
            ((GoldCoinShopViewHolder) holder).onBind(entities.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * The old size is read before clearing, so notify receives the count the list had before;
     * replacing 10 products with 4 passes 10.
     */
    public void setData(@NonNull ArrayList<GoldCoinProductsEntity> list) {
        int count = getItemCount();
        entities.clear();
        entities.addAll(list);
        notify(count);
    }

    /**
     * Appends after the existing products; with 6 already present and 3 added, notify receives 6,
     * which is the index where the new items begin.
     */
    public void addData(@NonNull ArrayList<GoldCoinProductsEntity> entities) {
        int count = getItemCount();
        this.entities.addAll(entities);
        notify(count);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it skip notify.
     */
    @NonNull
    public ArrayList<GoldCoinProductsEntity> getData() {
        return entities;
    }

    /**
     * Non-static inner class so it can read the adapter's mProductType when it is created.
     */
    public class GoldCoinShopViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView shopNameView;
        private final StrokeTextView shopGoldView;
        private final ImageView timeLimitFlag;
        private final BaseTextView shopNameTagView;
        private final FrameLayout shopImgRootView;
        private final LinearLayout shopBtnView;

        private final ImageView shopWishGoodsNameBgView;
        private final ImageView shopWishGoodsNameBg2View;
        private final ImageLoadingListener mImageLoadingListener;

        GoldCoinShopViewHolder(@NonNull View itemView, @NonNull OnBaseClickListener mClickListener) {
            super(itemView);
            shopNameView = itemView.findViewById(R.id.shopNameView);
            shopGoldView = itemView.findViewById(R.id.shopGoldView);
            timeLimitFlag = itemView.findViewById(R.id.timeLimitFlag);
            shopNameTagView = itemView.findViewById(R.id.shopNameTagView);
            // Set once per holder because the product type never changes; onBind does not touch
            // it.
            shopNameTagView.setVisibility(mProductType == ProductType.all ? View.VISIBLE : View.GONE);
            shopImgRootView = itemView.findViewById(R.id.shopImgRootView);
            shopBtnView = itemView.findViewById(R.id.shopBtnView);
            // The image area and the buy button share the adapter's listener, which tells products
            // apart by the tag that onBind sets on these views.
            shopImgRootView.setOnClickListener(mClickListener);
            shopBtnView.setOnClickListener(mClickListener);

            shopWishGoodsNameBgView = itemView.findViewById(R.id.iconView);
            shopWishGoodsNameBg2View = itemView.findViewById(R.id.shopWishGoodsNameBg2View);

            // One listener per holder; it swaps between the loaded image view and the fallback
            // view depending on whether the image for this cell loaded.
            mImageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    shopWishGoodsNameBgView.setVisibility(View.INVISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    shopWishGoodsNameBgView.setVisibility(View.VISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
        }

        /**
         * A null entity leaves the holder showing whatever it was last bound to.
         */
        public void onBind(GoldCoinProductsEntity entity) {
            if (null != entity) {
                // The entity is set as the tag on the item view and on both clickable views, so a
                // click handler can read the product from whichever view fired.
                itemView.setTag(entity);
                shopBtnView.setTag(entity);
                shopImgRootView.setTag(entity);

                final String nameStr = LangManager.instance().findValidText(null, entity.getName());

                shopNameView.setText(nameStr);
                shopGoldView.setText(String.valueOf(entity.getGold()));

                // Both image views are hidden before loading so a recycled cell does not show the
                // previous product's image state until the load callback decides.
                shopWishGoodsNameBgView.setVisibility(View.INVISIBLE);
                shopWishGoodsNameBg2View.setVisibility(View.INVISIBLE);
                ImageLoader.ins().displayImage(entity.getImage(), shopWishGoodsNameBgView, mImageLoadingListener);
                // Products for which hasEffectiveness is true show the limited-time flag; the
                // others remove it from layout with GONE.
                timeLimitFlag.setVisibility(entity.hasEffectiveness() ? View.VISIBLE : View.GONE);
            }
        }
    }

}
