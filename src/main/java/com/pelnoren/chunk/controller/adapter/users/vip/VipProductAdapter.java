/*
 * Lists VIP products in a RecyclerView and tracks one selected row by index. Each row stores its
 * product and its index as tags on its content view. A tap moves selectedIndex, posts refreshes of
 * the old and new rows so their backgrounds swap, and reports the product to IVipProductAdapter.
 * setData swaps the list and the gift or regular layout together, and setSelectIndex selects a row
 * from code. setData does not reset selectedIndex, so after a reload it may point at a different
 * product or past the end.
 */
package com.pelnoren.chunk.controller.adapter.users.vip;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.ElideTextView;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class VipProductAdapter extends BaseRecyclerViewAdapter<VipProductAdapter.ViewHolder> {

    private final IVipProductAdapter callbackListener;
    private final OnBaseClickListener clickListener;

    private final ArrayList<VipProductEntity.VipProductDetailEntity> mData = new ArrayList<>();

    /**
     * -1 means nothing is selected. Any out-of-range value also highlights no row, because bind
     * compares it with each row's own index.
     */
    private int selectedIndex = -1;
    private boolean isGift = false;

    public VipProductAdapter(IVipProductAdapter callbackListener) {
        this.callbackListener = callbackListener;
        this.clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (view == null) return;
                Object positionTag = view.getTag(R.id.tag_1);

                if (positionTag instanceof Integer) {
                    // The old index is kept so both rows get redrawn. The refreshes are posted to
                    // run after the click handling, and the lambda reads selectedIndex when it
                    // runs, not when it is posted.
                    int tempIndex = selectedIndex;
                    selectedIndex = (int) positionTag;
                    view.post(() -> {
                        notifyItemChanged(tempIndex);
                        notifyItemChanged(selectedIndex);
                    });
                }
                // The callback fires whenever the product tag is present, even if the index tag is
                // missing.
                Object dataTag = view.getTag(R.id.tag_0);
                if (null != callbackListener && (dataTag instanceof VipProductEntity.VipProductDetailEntity)) {
                    callbackListener.onVipProductItemClick((VipProductEntity.VipProductDetailEntity) dataTag);
                }
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // The layout follows the view type, so holders made for the other layout are not reused.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_vip_gift_order, parent, false);
            holder = new VipGiftProductAdapter(view, clickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_vip_order, parent, false);
            holder = new VipProductItemViewHolder(view, clickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItemData returns null for a position outside mData, and both holder types bind null
        // as blank text.
        VipProductEntity.VipProductDetailEntity itemData = getItemData(position);
        holder.bind(itemData, position, selectedIndex);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, and setData's isGift switches it for the whole list.
        return isGift ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private VipProductEntity.VipProductDetailEntity getItemData(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Example: replacing 3 items with an empty list clears them and calls notify with 3, while an
     * empty list over an empty list notifies nothing. isGift is set before notify so rebinding
     * uses the new view type.
     */
    public void setData(List<VipProductEntity.VipProductDetailEntity> data, boolean triggerCallBack, boolean isGift) {
        boolean toNotify = false;
        int itemCount = getItemCount();

        this.isGift = isGift;

        if (!mData.isEmpty()) {
            mData.clear();
            toNotify = true;
        }

        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            toNotify = true;
        }

        if (toNotify) {
            notify(itemCount);
        }

        if (triggerCallBack) {
            // Reports the product now at the old selectedIndex, or nothing if that index falls
            // outside the new list.
            VipProductEntity.VipProductDetailEntity itemData = getItemData(selectedIndex);
            if (null != callbackListener && itemData != null) {
                callbackListener.onVipProductItemClick(itemData);
            }
        }
    }

    /**
     * Redraws the old row only if it is in range, then the new one. An out-of-range index such as
     * -1 clears the highlight and reports nothing. Example: with row 2 selected, setSelectIndex(0)
     * redraws rows 2 and 0 and reports product 0.
     */
    public void setSelectIndex(int index) {
        int centIndex = this.selectedIndex;
        this.selectedIndex = index;

        if (centIndex >= 0 && centIndex < mData.size()) {
            notifyItemChanged(centIndex);
        }

        if (index >= 0 && index < mData.size()) {
            notifyItemChanged(index);

            VipProductEntity.VipProductDetailEntity itemData = getItemData(index);
            if (null != callbackListener && itemData != null) {
                callbackListener.onVipProductItemClick(itemData);
            }
        }
    }

    /**
     * Common base so onBindViewHolder can bind either layout through one call. index is compared
     * with selectedIndex to choose the background.
     */
    abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(VipProductEntity.VipProductDetailEntity data, int index, int selectedIndex);
    }

    static class VipProductItemViewHolder extends VipProductAdapter.ViewHolder {

        private final View content;
        private final BaseTextView tvLabel;
        private final BaseTextView tvName;
        private final BaseTextView tvSymbol;
        private final BaseTextView tvPrice;
        private final ElideTextView tvOriginalPrice;

        VipProductItemViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);

            content = itemView.findViewById(R.id.item_content_view);

            tvLabel = (BaseTextView) itemView.findViewById(R.id.label);
            tvName = (BaseTextView) itemView.findViewById(R.id.name);
            tvSymbol = (BaseTextView) itemView.findViewById(R.id.symbol);
            tvPrice = (BaseTextView) itemView.findViewById(R.id.price);
            tvOriginalPrice = (ElideTextView) itemView.findViewById(R.id.price_ignore);

            content.setOnClickListener(clickListener);
        }

        @Override
        public void bind(VipProductEntity.VipProductDetailEntity data, int index, int selectedIndex) {

            tvLabel.setText(data == null ? null : data.getLabel());
            // INVISIBLE rather than GONE keeps the label's space in the layout when there is no
            // label.
            tvLabel.setVisibility(TextUtils.isEmpty(data == null ? null : data.getLabel()) ? View.INVISIBLE : View.VISIBLE);
            tvName.setText(data == null ? null : data.getName());
            tvSymbol.setText(data == null ? null : data.getSymbol());
            tvPrice.setText(data == null ? null : PriceUtil.getPrice(data.getPrice()));

            // The original price shows only when it is positive; zero, a negative value or a null
            // product hides it.
            if (data == null || data.getOriginalPrice() <= 0) {
                tvOriginalPrice.setVisibility(View.GONE);
            } else {
                // Uses the two-argument getPrice with the symbol, whereas the main price uses the
                // one-argument form and shows the symbol in its own view.
                String originalPrice = PriceUtil.getPrice(data.getSymbol(), data.getOriginalPrice());
                tvOriginalPrice.setText(originalPrice);
                tvOriginalPrice.setVisibility(View.VISIBLE);
            }

            // The shared click listener reads tag_0 to report the product and tag_1 to move the
            // selection.
            content.setTag(R.id.tag_0, data);
            content.setTag(R.id.tag_1, index);
            content.setBackgroundResource(index == selectedIndex ?
                    R.drawable.shape_soild_faefe6_stroke_f1caab_2_radius_15 :
                    R.drawable.shape_soild_white_stroke_f1caab_2_radius_15);
        }
    }

    static class VipGiftProductAdapter extends ViewHolder {

        private final View content;
        private final BaseTextView tvName;
        private final BaseTextView tvSymbol;
        private final BaseTextView tvPrice;
        private final BaseTextView tvFreeCount;

        public VipGiftProductAdapter(View itemView, OnBaseClickListener clickListener) {
            super(itemView);

            content = itemView.findViewById(R.id.item_content_view);

            tvName = (BaseTextView) itemView.findViewById(R.id.name);
            tvSymbol = (BaseTextView) itemView.findViewById(R.id.symbol);
            tvPrice = (BaseTextView) itemView.findViewById(R.id.price);
            tvFreeCount = (BaseTextView) itemView.findViewById(R.id.tvFreeCount);

            content.setOnClickListener(clickListener);
        }

        /**
         * Same tagging and highlight as the regular row, but with no label or original price, and
         * the free-count view is hidden on every bind.
         */
        @Override
        public void bind(VipProductEntity.VipProductDetailEntity data, int index, int selectedIndex) {

            tvFreeCount.setVisibility(View.GONE);

            tvName.setText(data == null ? null : data.getName());
            tvSymbol.setText(data == null ? null : data.getSymbol());
            tvPrice.setText(data == null ? null : PriceUtil.getPrice(data.getPrice()));

            content.setTag(R.id.tag_0, data);
            content.setTag(R.id.tag_1, index);
            content.setBackgroundResource(index == selectedIndex ?
                    R.drawable.shape_soild_faefe6_stroke_f1caab_2_radius_15 :
                    R.drawable.shape_soild_white_stroke_f1caab_2_radius_15);
        }
    }

    /**
     * Called on a tap, on setSelectIndex with an in-range index, and on setData with
     * triggerCallBack. In each case the product passed is non-null.
     */
    public interface IVipProductAdapter {
        void onVipProductItemClick(VipProductEntity.VipProductDetailEntity productDetailEntity);
    }

}
