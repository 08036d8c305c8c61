/*
 * Shows gift entities in a RecyclerView with two row layouts: ordinary gifts show name, formatted
 * price and icon, while backpack items show name, formatted count, icon and a "new" marker. One
 * shared click listener recovers the holder from the clicked view's tag. It moves the single
 * selection and redraws the old and new rows, then reports the clicked entity to the
 * AdapterListener. For backpack rows it also clears the item's new flag and, once no item is still
 * new, asks the listener to clear the tab remind. The selected row is stored only as an index,
 * which refreshData resets and removeItem shifts so it keeps pointing at the same entity.
 */
package com.pelnoren.chunk.controller.adapter.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.party.R;

import java.util.List;

public class GiftPanelAdapter extends BaseRecyclerViewAdapter<GiftPanelAdapter.InnerHolder> {

    private AdapterListener mListener;

    /**
     * Held by reference, not copied: removeItem calls remove on this same list, so the list given
     * to refreshData is changed in place and must support removal.
     */
    private List<? extends ImagePresentEntity> mItems;
    /**
     * Any other item, including a null one, gets view type 1 and an ImagePresentHolder.
     */
    private final int VIEW_TYPE_BACKPACK_ITEM = 2;
    /**
     * Index of the selected row, or -1 for none; only one row can be selected at a time.
     */
    private int mClickedPosition = -1;

    /**
     * Built once and handed to every holder, so all rows share the same placeholder and load
     * settings.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.room_gift_userprofile_placeholder_figure).setDuplicateLoadUriToDisplay(false).build();
    private final View.OnClickListener mClickListener = view -> {
        Object tag = view.getTag();
        if (tag instanceof InnerHolder) {
            InnerHolder holder = (InnerHolder) tag;
            // 选中
            int position = holder.mHolderReferencePosition;
            // Both rows are notified so the old one loses its highlight and the new one gains it.
            // For example, with row 3 selected, a click on row 5 sets the index to 5 and notifies
            // 3 and 5. A click on the already selected row skips this block but is still reported
            // below.
            if (mClickedPosition != position) {
                int temp = mClickedPosition;
                mClickedPosition = position;
                if (temp >= 0) {
                    notifyItemChanged(temp);
                }
                if (mClickedPosition >= 0) {
                    notifyItemChanged(mClickedPosition);
                }
            }
            // The entity comes from what the holder cached in setData, not from a fresh list
            // lookup.
            ImagePresentEntity entity = holder.mHolderReferenceItem;
            if (entity != null && mListener != null) {
                mListener.onGiftClicked(entity);
            }
            if (holder instanceof BackpackItemHolder) { // 背包物品
                ((BackpackItemHolder) holder).clearRemind();
                // 清除红点
                if (entity instanceof BackpackItemImagePresentDelegateEntity) {
                    ((BackpackItemImagePresentDelegateEntity) entity).backpackItem.setNew(false);
                }

                // The clicked item's flag was cleared just above, so it no longer counts. The scan
                // stops at the first backpack delegate still marked new, and entries of other
                // types are ignored.
                boolean clearTabRemind = true;
                for (int i = 0; i < mItems.size(); i++) {
                    ImagePresentEntity entity1 = mItems.get(i);
                    if (entity1 instanceof BackpackItemImagePresentDelegateEntity) {
                        BackpackItemImagePresentDelegateEntity delegateEntity = (BackpackItemImagePresentDelegateEntity) entity1;
                        if (delegateEntity.getBackpackItem().isNew()) {
                            clearTabRemind = false;
                            break;
                        }
                    }
                }
                if (clearTabRemind) {
                    mListener.onClearTabRemind();
                }
            }
        }
    };

    public void setListener(AdapterListener Listener) {
        mListener = Listener;
    }

    /**
     * The selection is reset because the old index would point at an unrelated item in the new
     * list. The count is read before the swap so the base class's notify gets the previous size.
     */
    public void refreshData(List<? extends ImagePresentEntity> items) {
        int oldCount = getItemCount();
        mClickedPosition = -1;
        mItems = items;
        notify(oldCount);
    }

    /**
     * Yields null when nothing is selected, because getItem rejects -1.
     */
    public ImagePresentEntity getCurrentSelectedItem() {
        return getItem(mClickedPosition);
    }

    public ImagePresentEntity getItem(int position) {
        // Guards every lookup; for example, with 4 items, positions -1 and 4 both give null rather
        // than throwing.
        return (position < 0 || mItems == null || position >= mItems.size()) ? null : mItems.get(position);
    }

    /**
     * Matches by gift id, not object identity, and only the first match is refreshed. The stored
     * entry is not replaced, so the rebind shows whatever that stored entity now holds. If the id
     * is absent or the list is empty, nothing is notified.
     */
    public void updateItem(ImagePresentEntity entity) {
        if (entity == null) {
            return;
        }
        int position = -1;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                ImagePresentEntity item = mItems.get(i);
                if (item != null && item.getGiftId() == entity.getGiftId()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns true only when the removed item was the selected one, so the caller knows the
     * selection is now cleared. Like updateItem, it matches by gift id.
     */
    public boolean removeItem(ImagePresentEntity entity) {
        int oldCount = getItemCount();
        int position = -1;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                ImagePresentEntity item = mItems.get(i);
                if (item != null && item.getGiftId() == entity.getGiftId()) {
                    position = i;
                    break;
                }
            }
        }
        boolean result;
        if (position >= 0) {
            // An item before the selection shifts it down by one. For example, with row 5
            // selected, removing row 2 makes row 4 selected. Removing a row after the selection
            // leaves the index unchanged.
            result = position == mClickedPosition;
            if (result) {
                mClickedPosition = -1;
            } else if (mClickedPosition > position) {
                mClickedPosition -= 1;
            }
            mItems.remove(position);
            // Uses the count captured before removal, as refreshData does.
            notify(oldCount);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public InnerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The layout is chosen from getItemViewType, so a backpack item always gets a holder that
        // has the count and the new-marker views.
        if (viewType == VIEW_TYPE_BACKPACK_ITEM) {
            return new BackpackItemHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gift_panel_backpack_item, viewGroup, false),
                    mClickListener,
                    mOptions
            );
        } else {
            return new ImagePresentHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gift_panel_image_present, viewGroup, false),
                    mClickListener,
                    mOptions
            );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull InnerHolder viewHolder, int i) {
        ImagePresentEntity entity = getItem(i);
        if (entity != null) {
            // The position is passed through so the holder can cache it for the click listener.
            viewHolder.setData(entity, mClickedPosition == i, i);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        ImagePresentEntity item = getItem(position);
        return (item != null && item.isBackpackItem()) ? VIEW_TYPE_BACKPACK_ITEM : 1;
    }

    /**
     * onGiftClicked fires on every click with a non-null entity, repeat clicks included.
     * onClearTabRemind fires only from backpack rows, once no backpack delegate in the list is
     * still new.
     */
    public interface AdapterListener {
        void onGiftClicked(ImagePresentEntity giftEntity);

        void onClearTabRemind();
    }

    /**
     * Row for an ordinary gift; the second text field shows the entity's price.
     */
    private static class ImagePresentHolder extends InnerHolder {

        private final DisplayImageOptions mOptions;

        private final BaseTextView giftPanelGiftsAdapter_tv_name;// 名字
        private final BaseTextView giftPanelGiftsAdapter_tv_kBean;// k币
        private final ImageView giftPanelGiftsAdapter_iv_img;// 图片

        public ImagePresentHolder(@NonNull View itemView, View.OnClickListener listener, @NonNull DisplayImageOptions options) {
            super(itemView, listener);
            mOptions = options;
            // 名字
            giftPanelGiftsAdapter_tv_name = itemView.findViewById(R.id.giftPanelGiftsAdapter_tv_name);
            // k币
            giftPanelGiftsAdapter_tv_kBean = itemView.findViewById(R.id.giftPanelGiftsAdapter_tv_kBean);
            // 图片
            giftPanelGiftsAdapter_iv_img = itemView.findViewById(R.id.giftPanelGiftsAdapter_iv_img);
            // 无背景
            giftPanelGiftsAdapter_iv_img.setBackground(null);
        }

        @Override
        void onBindData(ImagePresentEntity giftEntity, boolean selected, int position) {
                // 名字
            giftPanelGiftsAdapter_tv_name.setText(LangManager.instance().convertString(giftEntity.getName()));
            // k币
            giftPanelGiftsAdapter_tv_kBean.setText(NumberUtil.formatNumber(giftPanelGiftsAdapter_tv_kBean.getContext(), giftEntity.getPrice()));

            // Both branches set the background because a recycled view would otherwise keep the
            // highlight from its previous row.
            if (selected) {
                giftPanelGiftsAdapter_iv_img.setBackgroundResource(R.drawable.gift_select_red_bg);
            } else {
                giftPanelGiftsAdapter_iv_img.setBackground(null);
            }

            PresenterIconUrlEntity urlEntity = giftEntity.getIconUrlEntity();
            ImageLoader.ins().displayImage(urlEntity == null ? "" : urlEntity.getNormal(), giftPanelGiftsAdapter_iv_img, mOptions);
        }

    }

    /**
     * Row for a backpack item. It differs from the ordinary row in showing getBackpackNum, a
     * stroke shape as its selection background, and the itemNew marker.
     */
    private static class BackpackItemHolder extends InnerHolder {

        private final DisplayImageOptions mOptions;

        private final BaseTextView giftPanelGiftsAdapter_tv_name;// 名字
        private final BaseTextView giftPanelGiftsAdapter_tv_num;// 数量
        private final ImageView giftPanelGiftsAdapter_iv_img;// 图片
        private final View itemNew;

        public BackpackItemHolder(@NonNull View itemView, View.OnClickListener listener, @NonNull DisplayImageOptions options) {
            super(itemView, listener);
            mOptions = options;
            // 名字
            giftPanelGiftsAdapter_tv_name = itemView.findViewById(R.id.giftPanelGiftsAdapter_tv_name);
            // 数量
            giftPanelGiftsAdapter_tv_num = itemView.findViewById(R.id.giftPanelGiftsAdapter_tv_num);
            // 图片
            giftPanelGiftsAdapter_iv_img = itemView.findViewById(R.id.giftPanelGiftsAdapter_iv_img);

            itemNew = itemView.findViewById(R.id.itemNew);

            // 无背景
            giftPanelGiftsAdapter_iv_img.setBackground(null);
        }

        @Override
        void onBindData(ImagePresentEntity imagePresentEntity, boolean selected, int position) {
            // 名字
            giftPanelGiftsAdapter_tv_name.setText(LangManager.instance().convertString(imagePresentEntity.getName()));
            // 数量
            giftPanelGiftsAdapter_tv_num.setText(NumberUtil.formatNumber(giftPanelGiftsAdapter_tv_num.getContext(), imagePresentEntity.getBackpackNum()));

            // As in the ordinary row, the unselected branch clears any background left on a
            // recycled view.
            if (selected) {
                giftPanelGiftsAdapter_iv_img.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1dp_radius_4dp);
            } else {
                giftPanelGiftsAdapter_iv_img.setBackground(null);
            }

            PresenterIconUrlEntity urlEntity = imagePresentEntity.getIconUrlEntity();
            ImageLoader.ins().displayImage(urlEntity == null ? "" : urlEntity.getNormal(), giftPanelGiftsAdapter_iv_img, mOptions);
            // 只有背包物品委托实体才有 new 标签
            if (imagePresentEntity instanceof BackpackItemImagePresentDelegateEntity) {
                if (((BackpackItemImagePresentDelegateEntity) imagePresentEntity).backpackItem.isNew()) {
                    itemNew.setVisibility(View.VISIBLE);
                } else {
                    itemNew.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Hides the marker at once, without a rebind; the click listener clears the entity's own
         * new flag separately, so later binds stay hidden too.
         */
        void clearRemind() {
            itemNew.setVisibility(View.GONE);
        }
    }


    /**
     * Each holder registers the shared listener and puts itself in the view's tag, which is how
     * that listener finds the row's cached position and entity.
     */
    public abstract static class InnerHolder extends RecyclerView.ViewHolder {

        private ImagePresentEntity mHolderReferenceItem;
        /**
         * Updated only in setData, so it holds the position from the last bind.
         */
        private int mHolderReferencePosition;

        public InnerHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            itemView.setTag(this);
        }

        /**
         * The reference fields are stored before onBindData runs, so a click after any bind sees
         * the matching position and entity.
         */
        void setData(ImagePresentEntity giftEntity, boolean selected, int position) {
            mHolderReferencePosition = position;
            mHolderReferenceItem = giftEntity;
            onBindData(giftEntity, selected, position);
        }

        abstract void onBindData(ImagePresentEntity giftEntity, boolean selected, int position);
    }
}
