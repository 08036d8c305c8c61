/*
 * Maps a flat list of positions onto two sections of dress panel items, one from dataList and one
 * from currPairDataList, and binds each item position to a PanelHolder. Each non-empty section
 * starts with a title position and a description position, followed by its items padded with one
 * empty slot when the count is odd. Item count, view type and item lookup must all use these same
 * offsets. A tap on a bound cell passes its holder, stored as the view tag, to
 * notifySelectedPositionChanged, and image loading reports back to the holder that started it.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

// 面板
public class PanelAdapter extends AbsDressAdapter {

    /**
     * Shared by all holders: each holder sets itself as its item view's tag, so this check
     * recovers which cell was tapped; a view without a PanelHolder tag is ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof PanelHolder) {
                notifySelectedPositionChanged((PanelHolder) obj);
            }
        }
    };

    /**
     * The display options built here are handed to the base class, and each holder receives them
     * as options, so every panel image loads with duplicate-load-to-display turned off.
     */
    public PanelAdapter(int flag) {
        super(flag, LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build());
    }

    /**
     * Returns 1 or 2 for the title of the first or second section, 3 or 4 for their description
     * positions, and 5 for items and padding. With 3 items and 1 paired item, positions 0 and 1
     * give 1 and 3, and positions 2 to 5 give 5. The offset then becomes 4 + 2 = 6, so positions 6
     * and 7 give 2 and 4, and positions 8 and 9 give 5.
     */
    @Override
    protected int onQueryItemViewType(int position, List<DressDetailsInfo> dataList, List<DressDetailsInfo> currPairDataList) {
        
        int dataSize = dataList == null ? 0 : dataList.size();
        int currPairSize = 0;
        if ( dataSize > 0 ) {
            currPairSize = dataSize;
            // An odd count is rounded up so the first section ends on a full pair, matching the
            // rounding in onQueryItemCount and onQueryItem.
            if ( currPairSize % 2 == 1 ) {
                currPairSize += 1;
            }
            
            if ( position == 0 ) {  // title
                return 1;
            }
            if ( position == 1 ) {  // data desc
                return 3;
            }
            if ( (position - 2) < currPairSize ) {  // data
                return 5;
            }
            // The two header positions are added so that the subtraction below makes the second
            // section's title land on zero.
            currPairSize += 2;
        }
        
        // When dataList is null or empty the offset stays zero, and the second section's title is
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
        }
        
        return 5;
    }

    /**
     * Adds each section's size rounded up to even, plus two header positions for each non-empty
     * section. For 3 and 1 items this gives 4 + 2 + 2 + 2 = 10, and two null or empty lists give
     * 0.
     */
    @Override
    protected int onQueryItemCount(List<DressDetailsInfo> dataList, List<DressDetailsInfo> currPairDataList) {

        int dataSize = dataList == null ? 0 : dataList.size();
        if ( dataSize % 2 == 1 ) {
            dataSize += 1;
        }
        int currPairSize = currPairDataList == null ? 0 : currPairDataList.size();
        if ( currPairSize % 2 == 1 ) {
            currPairSize += 1;
        }

        return dataSize + currPairSize + (dataSize == 0 ? 0 : 2) + (currPairSize == 0 ? 0 : 2);
    }

    /**
     * Returns the backing item for an item position, or null for a padding slot. With 3 and 1
     * items, position 5 becomes index 3, which is the padding slot, so the result is null.
     * Position 8 becomes 6, then 2 after removing the padded size 4, then 0 after the second
     * header pair, which gives currPairDataList's first item.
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
            // Skips the first section's title and description positions.
            position -= 2;
            if ( dataSize % 2 == 1 ) {
                dataSize += 1;
            }

            // The first list answers only inside its padded range, and the inner size check turns
            // the extra padded slot into null.
            if ( position < dataSize ) {
                return position < dataList.size() ? dataList.get(position) : null;
            }
        }

        // Moves the position into the second section. Here dataSize is already padded, or zero
        // when the first list is empty.
        position -= dataSize;

        int currPairSize = 0;
        if ( currPairDataList != null ) {
            currPairSize = currPairDataList.size();
        }

        if ( currPairSize > 0  ) {
            position -= 2;
            // The second list is not padded in this method; its odd extra slot falls past the size
            // and returns null.
            return position < currPairSize ? currPairDataList.get(position) : null;
        }

        return null;
    }

    @Override
    protected AbsDressAdapter.AbsInnerHolder onCreateTypeItemViewHolder(ViewGroup parent) {
        // Creates holders for item cells only. Inflating with attachToRoot false leaves attaching
        // the view to the parent container.
        return new PanelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_panel, parent, false), options);
    }


    /** '面板' holder */
    protected class PanelHolder extends AbsIconHolder implements ImageLoadingListener {
        private final FrameLayout itemDressPanel_aafl_frame;  // 背景border
        private final BaseTextView itemDressPanel_tv_name;  // 标题
        private final BaseTextView itemDressPanel_tv_ownFlavour;  // 描述
        private final ImageView itemDressPanel_iv_new;  // new 标签
        private final ImageView itemDressPanel_iv_selected;  // 勾选标记
        private final ImageView itemDressPanel_iv_panel;  // 高逼格面板
        private final ImageView itemDressPanel_iv_hasEffect;//是否有特效标识

        public PanelHolder(View view, DisplayImageOptions info) {
            super(view, info);

            itemDressPanel_aafl_frame = (FrameLayout) view.findViewById(R.id.itemDressPanel_aafl_frame);
            itemDressPanel_tv_name = (BaseTextView) view.findViewById(R.id.itemDressPanel_tv_name);
            itemDressPanel_tv_ownFlavour = (BaseTextView) view.findViewById(R.id.itemDressPanel_tv_ownFlavour);
            itemDressPanel_iv_new = (ImageView) view.findViewById(R.id.itemDressPanel_iv_new);
            itemDressPanel_iv_selected = (ImageView) view.findViewById(R.id.itemDressPanel_iv_selected);
            itemDressPanel_iv_panel = (ImageView) view.findViewById(R.id.itemDressPanel_iv_panel);

            // Tagging the item view with this holder is what lets mClickListener map a tap back to
            // this cell.
            itemView.setTag(this);
            itemView.setOnClickListener(mClickListener);
            itemDressPanel_iv_hasEffect = (ImageView)view.findViewById(R.id.itemDressPanel_iv_hasEffect);


        }

        /**
         * Binds one cell. Holders are reused, so both branches set every view and nothing from a
         * previously bound item survives. A null data marks a padding slot and blanks the cell.
         */
        @Override // dress 数据填充
        protected void onBindData(int position, DressDetailsInfo data, boolean isSelected) {
            if (data != null) {
                // image icon
                ImageLoader.ins().displayImage(data.getImage(), itemDressPanel_iv_panel, options, this);
                // title
                itemDressPanel_tv_name.setText(data.getName());
                // ownFlavour info
                itemDressPanel_tv_ownFlavour.setText(data.getIntro());
                // new sign
                itemDressPanel_iv_new.setVisibility(data.hasNew()?View.VISIBLE:View.GONE);
                
                // An applied item shows the check mark, and on every such bind it reports this
                // holder through notifyUsingPositionChanged with false.
                if ( data.hasApply() ) {  // 已经使用了
                    itemDressPanel_iv_selected.setVisibility(View.VISIBLE);
                    notifyUsingPositionChanged(this, false);
                } else {  // 未使用
                    itemDressPanel_iv_selected.setVisibility(View.GONE);
                }

                // isSelected comes from the caller and is independent of hasApply: the border
                // marks the selected cell, and the check mark marks the applied one.
                if (isSelected) {
                    itemDressPanel_aafl_frame.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
                } else {
                    // The background has to be cleared explicitly, or a reused view would keep the
                    // border of an earlier selected item.
                    itemDressPanel_aafl_frame.setBackground(null);
                }

                itemDressPanel_iv_hasEffect.setVisibility(data.hasEffect() ? View.VISIBLE : View.GONE);
            } else {
                itemDressPanel_tv_name.setText("");
                // The image view is reset through the loader, with this holder as listener, rather
                // than by setting the view directly.
                ImageLoader.ins().displayImage("", itemDressPanel_iv_panel, options, this);
                itemDressPanel_tv_ownFlavour.setText("");
                itemDressPanel_iv_new.setVisibility(View.GONE);
                itemDressPanel_iv_selected.setVisibility(View.GONE);
                itemDressPanel_aafl_frame.setBackground(null);
                itemDressPanel_iv_hasEffect.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Clearing the drawable when loading starts hides a bitmap left from an earlier item
            // while the new one loads.
            itemDressPanel_iv_panel.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the default dress image is shown unscaled, centred inside the view.
            itemDressPanel_iv_panel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemDressPanel_iv_panel.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A loaded bitmap is scaled to fit, and the view is forced visible.
            itemDressPanel_iv_panel.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemDressPanel_iv_panel.setImageBitmap(loadedImage);
            itemDressPanel_iv_panel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
