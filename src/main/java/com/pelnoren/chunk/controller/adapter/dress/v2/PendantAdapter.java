/*
 * Maps a flat list of positions onto two sections of dress pendant items, one from dataList and
 * one from currPairDataList, laid out in groups of three. Each non-empty section starts with a
 * title position and two description positions. Its items follow, padded with empty slots up to a
 * multiple of three. Item count, view type and item lookup must apply the same offsets. Each bound
 * cell's holder is its view tag, so a tap passes it to notifySelectedPositionChanged, and the
 * holder also receives the image loader's callbacks.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.List;

// '挂件'
public final class PendantAdapter extends AbsDressAdapter {

    /**
     * Shared by all holders: the tag set in the holder constructor identifies the tapped cell, and
     * a view without a PendantHolder tag is ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object obj = v.getTag();
            if ( obj instanceof PendantHolder ) {
                notifySelectedPositionChanged( (PendantHolder) obj );
            }
        }
    };

    public PendantAdapter(int flag) {
        // These display options reach each holder as options, so every pendant image loads with
        // duplicate-load-to-display turned off.
        super(flag, LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build());
    }

    /**
     * Returns 1 or 2 for a section title, 3 or 4 for that section's two description positions, and
     * 5 for items and padding. With 4 items and 2 paired items, the first section pads to 6.
     * Positions 0 to 2 give 1, 3, 3, and positions 3 to 8 give 5. The offset becomes 6 + 3 = 9, so
     * positions 9 to 11 give 2, 4, 4, and 12 to 14 give 5.
     */
    @Override
    protected int onQueryItemViewType(int position, List<DressDetailsInfo> dataList, List<DressDetailsInfo> currPairDataList) {
        int dataSize = dataList == null ? 0 : dataList.size();

        int currPairSize = 0;
        if ( dataSize > 0 ) {
            currPairSize = dataSize;
            // The remainder tells how many empty slots complete the last group of three: 4 items
            // leave 1, so 2 slots are added to reach 6.
            int mode = currPairSize % 3;
            if ( mode != 0 ) {
                currPairSize += (3 - mode);
            }

            if ( position == 0 ) {  // title
                return 1;
            }
            if ( position == 1 ) {  // data desc
                return 3;
            }
            if ( position == 2 ) {  // data desc
                return 3;
            }
            if ( (position - 3) < currPairSize ) {  // data
                return 5;
            }

            // The three header positions are added so the subtraction below puts the second
            // section's title at zero.
            currPairSize += 3;
        }

        // When dataList is null or empty the offset stays zero, and the second section starts at
        // position 0.
        position -= currPairSize;

        int currPairSize_ = currPairDataList == null ? 0 : currPairDataList.size();
        if ( currPairSize_ > 0 ) {
            if ( position == 0 ) {  // title
                return 2;
            }
            if ( position == 1 ) {  // data desc
                return 4;
            }
            if ( position == 2 ) {  // data desc
                return 4;
            }
        }

        return 5;
    }

    /**
     * Adds each section's size rounded up to a multiple of three, plus three header positions for
     * each non-empty section. For 4 and 2 items this gives 6 + 3 + 3 + 3 = 15, and two null or
     * empty lists give 0.
     */
    @Override
    protected int onQueryItemCount(List<DressDetailsInfo> dataList, List<DressDetailsInfo> currPairDataList) {
        int dataSize = dataList == null ? 0 : dataList.size();
        int _dataSize = dataSize % 3;
        if ( _dataSize != 0 ) {
            dataSize += (3 - _dataSize);
        }

        int currPairSize = 0;
        if ( currPairDataList != null ) {
            currPairSize = currPairDataList.size();
        }
        int currPairSize_ = currPairSize % 3;
        if ( currPairSize_ != 0 ) {
            currPairSize += (3 - currPairSize_);
        }

        return dataSize + currPairSize + (dataSize == 0 ? 0 : 3) + (currPairSize == 0 ? 0 : 3);
    }

    /**
     * Returns the backing item for an item position, or null for padding. With 4 and 2 items,
     * position 6 becomes index 3 and returns dataList's last item, while position 7 becomes 4, a
     * padding slot, so the result is null. Position 12 becomes 9, then 3 after removing the padded
     * size 6, then 0 after the second header group.
     */
    @Override
    protected DressDetailsInfo onQueryItem(int position, List<DressDetailsInfo> dataList, List<DressDetailsInfo> currPairDataList) {
        if ( position < 0 ) {
            return null;
        }

        int dataSize = 0;
        if ( dataList != null ) {
            dataSize = dataList.size();
        }

        if ( dataSize > 0 ) {
            // Skips the first section's title and two description positions.
            position -= 3;
            int _dataSize = dataSize % 3;
            if ( _dataSize != 0 ) {
                dataSize += ( 3 - _dataSize );
            }

            // Inside the padded range, slots past the real list size are padding and return null.
            if ( position < dataSize ) {
                return position < dataList.size() ? dataList.get(position) : null;
            }
        }

        // Moves the position into the second section using the padded size, or zero when the first
        // list is empty.
        position -= dataSize;

        int currPairSize = 0;
        if ( currPairDataList != null ) {
            currPairSize = currPairDataList.size();
        }

        if ( currPairSize > 0  ) {
            position -= 3;
            // The second list's padding is not added here; indexes at or past its size return
            // null.
            return position < currPairSize ? currPairDataList.get(position) : null;
        }

        return null;
    }

    @Override
    protected AbsDressAdapter.AbsInnerHolder onCreateTypeItemViewHolder(ViewGroup parent) {
        // Creates holders for item cells only. Inflating with attachToRoot false leaves attaching
        // the view to the parent container.
        return new PendantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_pendant, parent, false), options);
    }


    /** '挂件' holder */
    protected class PendantHolder extends AbsIconHolder implements ImageLoadingListener {
        private final LinearLayout itemDressPendant_ll_frame;  // 背景border
        private final BaseTextView itemDressPendant_tv_name;  // 标题
        private final BaseTextView itemDressPendant_tv_ownFlavour;  // 描述
        private final ImageView itemDressPendant_iv_new;  // new 标签
        private final ImageView itemDressPendant_iv_selected;  // 勾选标记
        private final ImageView itemDressPendant_iv_pendant;  // 高逼格挂件

        public PendantHolder(View view, DisplayImageOptions info) {
            super(view, info);

            itemDressPendant_ll_frame = (LinearLayout) view.findViewById(R.id.itemDressPendant_ll_frame);
            itemDressPendant_tv_name = (BaseTextView) view.findViewById(R.id.itemDressPendant_tv_name);
            itemDressPendant_tv_ownFlavour = (BaseTextView) view.findViewById(R.id.itemDressPendant_tv_ownFlavour);
            itemDressPendant_iv_new = (ImageView) view.findViewById(R.id.itemDressPendant_iv_new);
            itemDressPendant_iv_selected = (ImageView) view.findViewById(R.id.itemDressPendant_iv_selected);
            itemDressPendant_iv_pendant = (ImageView) view.findViewById(R.id.itemDressPendant_iv_pendant);

            // This tag is how mClickListener finds the holder for a tapped cell.
            itemView.setTag(this);
            itemView.setOnClickListener(mClickListener);
        }

        /**
         * Binds one cell, setting every view in both branches so that a reused holder keeps
         * nothing from its previous item. A null data marks a padding slot and blanks the cell.
         */
        @Override // dress 数据填充
        protected void onBindData(int position, DressDetailsInfo data, boolean isSelected) {
            if (data != null) {
                // image icon
                ImageLoader.ins().displayImage(data.getImage(), itemDressPendant_iv_pendant, options, this);
                // title
                itemDressPendant_tv_name.setText(data.getName());
                // ownFlavour info
                itemDressPendant_tv_ownFlavour.setText(data.getIntro());
                // new sign
                itemDressPendant_iv_new.setVisibility(data.hasNew() ? View.VISIBLE : View.GONE);

                // An applied item shows the check mark, and on each such bind it reports this
                // holder through notifyUsingPositionChanged with false.
                if ( data.hasApply() ) {  // 已经使用了
                    itemDressPendant_iv_selected.setVisibility(View.VISIBLE);
                    notifyUsingPositionChanged(this, false);
                } else {  // 未使用
                    itemDressPendant_iv_selected.setVisibility(View.GONE);
                }

                // The border follows the caller's isSelected flag, separately from the applied
                // check mark.
                if (isSelected) {
                    itemDressPendant_ll_frame.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
                } else {
                    // Clearing the background is needed because a reused view may still carry an
                    // earlier item's border.
                    itemDressPendant_ll_frame.setBackground(null);
                }
            } else {
                itemDressPendant_tv_name.setText("");
                // The blank cell's image view is also reset through the loader, with this holder
                // as listener.
                ImageLoader.ins().displayImage("", itemDressPendant_iv_pendant, options, this);
                itemDressPendant_tv_ownFlavour.setText("");
                itemDressPendant_iv_new.setVisibility(View.GONE);
                itemDressPendant_iv_selected.setVisibility(View.GONE);
                itemDressPendant_ll_frame.setBackground(null);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Removes any earlier bitmap from a reused view while the new image loads.
            itemDressPendant_iv_pendant.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load falls back to the default dress image, centred without enlarging.
            itemDressPendant_iv_pendant.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemDressPendant_iv_pendant.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A loaded bitmap is scaled to fit, and the view is forced visible.
            itemDressPendant_iv_pendant.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemDressPendant_iv_pendant.setImageBitmap(loadedImage);
            itemDressPendant_iv_pendant.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
