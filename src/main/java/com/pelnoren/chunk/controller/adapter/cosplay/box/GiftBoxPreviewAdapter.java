/*
 * Drives a RecyclerView that previews one gift box: a row at position 0 followed by one tile per
 * dress item. When the detail has progress awards, position 0 is that award list, bound by
 * HeaderHolder with up to two effect cards. When it has none, setData puts a placeholder
 * DressItemInfo at the front of the dress list, so position 0 becomes a Header2Holder title row.
 * getItemEntity maps adapter positions onto these lists, getItemViewType picks the holder from
 * what position 0 holds, and every holder binds against the same GiftBoxesInfo. Tile and effect
 * taps go to the IGiftBoxClickListener the holders captured at creation.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.chunk.model.cosplay.box.EffectEntity;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxDetailInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GiftBoxPreviewAdapter extends RecyclerView.Adapter<GiftBoxPreviewAdapter.AbsViewHolder> {

    /**
     * View-type ids returned by getItemViewType; TYPE_HEADER and TYPE_HEADER_2 only ever occur at
     * position 0.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_HEADER_2 = 1;
    private final int TYPE_NORMAL = 2;
    private GiftBoxDetailInfo boxDetailInfo;
    private GiftBoxesInfo boxInfo;
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mOptions;
    private IGiftBoxClickListener mGiftBoxClickListener;

    /**
     * Implemented by the host: onItemClick receives a tapped dress tile's item, and onLookEffect
     * receives a tapped header effect's queue flag, id and acquired flag.
     */
    public interface IGiftBoxClickListener {
        void onItemClick(DressItemInfo itemInfo);

        void onLookEffect(boolean mine, int effectId, boolean isAcquired);
    }

    public GiftBoxPreviewAdapter(Context mContext) {
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = LoadImageUtils.getBuilder()
                .showImageForEmptyUri(R.drawable.default_load)
                .showImageOnFail(R.drawable.default_load)
                .build();
    }

    /**
     * Stores both objects and edits the detail's own dress list in place: with no progress awards,
     * a placeholder item with id -1 goes in at index 0 so it occupies the title row. boxDetailInfo
     * must be non-null here, and every later call relies on it.
     */
    public void setData(GiftBoxDetailInfo boxDetailInfo, GiftBoxesInfo boxInfo) {
        this.boxInfo = boxInfo;
        this.boxDetailInfo = boxDetailInfo;
        if (boxDetailInfo.getProgressAward().size() == 0) {
            this.boxDetailInfo.getDressItemInfos().add(0, new DressItemInfo(-1, "", 0, "", 0, "", 0,
                    "", 0, 0, "", "", 0, 0, 0L, 0, 0));
        }
        // The count is taken after the possible insertion, so 4 dress items with no awards notify
        // a range of 5 starting at 0.
        notifyItemRangeChanged(0, this.boxDetailInfo.getDressItemInfos().size());
    }

    /**
     * Appends to the end of the dress list; null or empty input does nothing. The start position
     * comes from getItemCount before the append, which already includes an award header row, so a
     * header plus 6 items puts the new rows at adapter position 7.
     */
    public void addData(ArrayList<DressItemInfo> dressItemInfos) {
        if (!CollectionUtils.isEmpty(dressItemInfos)) {
            int positionStart = getItemCount();
            boxDetailInfo.getDressItemInfos().addAll(dressItemInfos);
            notifyItemRangeInserted(positionStart, dressItemInfos.size());
        }
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsViewHolder holder = null;
        View contentView = null;
        // Holders keep the listener that is set at this moment; holders created before
        // setGiftBoxClickListener keep the earlier, possibly null, listener, so set it before the
        // list is first laid out.
        switch (viewType) {
            case TYPE_HEADER:
                contentView = mLayoutInflater.inflate(R.layout.gift_box_preview_header, parent, false);
                holder = new HeaderHolder(contentView, mGiftBoxClickListener, mOptions);
                break;
            case TYPE_HEADER_2:
                contentView = mLayoutInflater.inflate(R.layout.gift_box_preview_header2, parent, false);
                holder = new Header2Holder(contentView);
                break;
            case TYPE_NORMAL:
            // Unknown view types fall through to the dress tile.
            default:
                contentView = mLayoutInflater.inflate(R.layout.gift_box_preview_dialog_item, parent, false);
                holder = new InnerHolder(contentView, mGiftBoxClickListener, mOptions);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        // Every holder receives the same GiftBoxesInfo; the two header types need its acquired and
        // total counts.
        Object o = getItemEntity(position);
        holder.onBindView(position, o, boxInfo);
    }

    @Override
    public int getItemCount() {
        // No detail or no dress list gives 0. One row is added for the award header only when the
        // award list is non-empty; the placeholder title row already sits inside the dress list
        // and needs no extra count.
        int size = 0;
        if (boxDetailInfo != null && boxDetailInfo.getDressItemInfos() != null) {
            boolean haveHeader = !CollectionUtils.isEmpty(boxDetailInfo.getProgressAward());
            size = boxDetailInfo.getDressItemInfos().size();
            if (haveHeader) {
                size += 1;
            }
        }
        return size;
    }

    /**
     * With awards, position 0 returns the award list itself and later positions shift down by one:
     * awards plus 5 items give 6 rows, and position 3 returns dress item 2. Without awards,
     * positions index the dress list directly, with position 0 being the placeholder.
     */
    public Object getItemEntity(int position) {
        if (!CollectionUtils.isEmpty(boxDetailInfo.getProgressAward())) {
            if (position == 0) {
                return boxDetailInfo.getProgressAward();
            }
            position -= 1;
            return position >= 0 && position < getItemCount() ? boxDetailInfo.getDressItemInfos().get(position) : null;
        }
        return position >= 0 && position < getItemCount() ? boxDetailInfo.getDressItemInfos().get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header; the award list is an ArrayList and the placeholder is a
        // DressItemInfo, which selects TYPE_HEADER or TYPE_HEADER_2.
        if (position == 0) {
            Object itemEntity = getItemEntity(position);
            return itemEntity instanceof ArrayList ? TYPE_HEADER : TYPE_HEADER_2;
        }
        return TYPE_NORMAL;
    }

    /**
     * Common base so onBindViewHolder can bind any row type with the untyped entity from
     * getItemEntity.
     */
    abstract static class AbsViewHolder extends RecyclerView.ViewHolder {

        public AbsViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position, Object o, GiftBoxesInfo boxInfo);
    }

    public void setGiftBoxClickListener(IGiftBoxClickListener giftBoxClickListener) {
        this.mGiftBoxClickListener = giftBoxClickListener;
    }

    /**
     * Size of the dress list alone, without the award header row; a placeholder inserted by
     * setData is part of that list and so is counted.
     */
    public int getItemCountWithOutHeader() {
        return (boxDetailInfo == null || boxDetailInfo.getDressItemInfos() == null) ? 0 : boxDetailInfo.getDressItemInfos().size();
    }

    /**
     * Title row used when there are no progress awards; it shows acquired over total item counts
     * and ignores the entity it is handed.
     */
    static class Header2Holder extends AbsViewHolder {

        private final BaseTextView tvGetBoxTitle;

        public Header2Holder(View itemView) {
            super(itemView);
            tvGetBoxTitle = itemView.findViewById(R.id.tvGetBoxTitle);
        }

        @Override
        public void onBindView(int position, Object o, GiftBoxesInfo boxInfo) {
            // Needs a non-null boxInfo, so setData must have supplied one before this row binds.
            tvGetBoxTitle.setText(tvGetBoxTitle.getContext().getString(R.string.gift_box_get, boxInfo.getAcquiredItemNumber(),
                    boxInfo.getTotalItemNumber()));
        }
    }

    /**
     * Dress tile: thumbnail, level icon, name and a status badge for owned copies or collected
     * fragments.
     */
    static class InnerHolder extends AbsViewHolder {

        private final LinearLayout llGiftBoxStatusView;
        private final ImageView ivGiftBox;
        private final ImageView patchView;
        private final BaseTextView tvGiftBoxName;
        private final BaseTextView tvGiftBoxStatus;
        private final DisplayImageOptions mOptions;
        private final IGiftBoxClickListener mGiftBoxClickListener;
        private final ImageView dressLevelIcon;

        public InnerHolder(View itemView, IGiftBoxClickListener giftBoxClickListener, DisplayImageOptions options) {
            super(itemView);
            mOptions = options;
            this.mGiftBoxClickListener = giftBoxClickListener;
            llGiftBoxStatusView = itemView.findViewById(R.id.llGiftBoxStatusView);
            ivGiftBox = itemView.findViewById(R.id.ivGiftBox);
            patchView = itemView.findViewById(R.id.patchView);
            tvGiftBoxName = itemView.findViewById(R.id.tvGiftBoxName);
            tvGiftBoxStatus = itemView.findViewById(R.id.tvGiftBoxStatus);
            dressLevelIcon = itemView.findViewById(R.id.dress_level_icon);
            // The item is read back from tag_0, rewritten on each bind, so one listener per holder
            // serves whatever item the reused view currently shows; a tap with no DressItemInfo
            // tag or no listener is ignored.
            ivGiftBox.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    switch (v.getId()) {
                        case R.id.ivGiftBox: {
                            Object dressItem = v.getTag(R.id.tag_0);
                            if (dressItem instanceof DressItemInfo) {
                                if (InnerHolder.this.mGiftBoxClickListener != null) {
                                    InnerHolder.this.mGiftBoxClickListener.onItemClick((DressItemInfo) dressItem);
                                }
                            }
                        }
                        break;
                    }
                }
            });
        }

        @Override
        public void onBindView(int position, Object o, GiftBoxesInfo boxInfo) {
            if (o instanceof DressItemInfo) {
                DressItemInfo dressInfo = (DressItemInfo) o;
                ivGiftBox.setTag(R.id.tag_0, o);
                ImageLoader.ins().displayImage(dressInfo.getThumbnailUrl(), ivGiftBox, mOptions);
                dressLevelIcon.setImageResource(AssistLevelUtil.getLevelResId(dressInfo.getLevel()));
                tvGiftBoxName.setText(dressInfo.getName());
                // Owned copies take priority over fragments: an item with number 2 and 3 fragments
                // shows the owned-count badge. The fragment badge, fragments out of
                // numberOfCompound such as 3 of 10, appears only when number is 0 or less.
                if (dressInfo.getNumber() > 0) {
                    patchView.setVisibility(View.GONE);
                    // Padding is converted from dp so the badge keeps the same physical inset at
                    // any screen density; the two branches use different insets for their
                    // different backgrounds.
                    final int dp7 = DipPxConversion.dip2px(7f);
                    llGiftBoxStatusView.setVisibility(View.VISIBLE);
                    llGiftBoxStatusView.setPadding(dp7, 0, dp7, 0);
                    llGiftBoxStatusView.setBackgroundResource(R.drawable.gift_box_preview_get_dress);
                    tvGiftBoxStatus.setText(tvGiftBoxStatus.getContext().getString(R.string.gift_box_dress_get_number, dressInfo.getNumber()));
                } else if (dressInfo.getFragmentNumber() > 0) {
                    tvGiftBoxName.setText(dressInfo.getName());
                    final int dp5 = DipPxConversion.dip2px(5f);
                    llGiftBoxStatusView.setVisibility(View.VISIBLE);
                    llGiftBoxStatusView.setPadding(dp5, 0, dp5, 0);
                    llGiftBoxStatusView.setBackgroundResource(R.drawable.gift_box_preview_get_patch);
                    tvGiftBoxStatus.setText(tvGiftBoxStatus.getContext().getString(R.string.gift_box_dress_get_patch_number, dressInfo.getFragmentNumber(), dressInfo.getNumberOfCompound()));
                    patchView.setVisibility(View.VISIBLE);
                } else {
                    llGiftBoxStatusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Award header: a completion percentage, up to two effect cards (left and right) and the
     * acquired/total title.
     */
    static class HeaderHolder extends AbsViewHolder {

        private final BaseTextView tvGiftBoxLookLeft;
        private final BaseTextView tvGiftBoxLookRight;
        private final BaseTextView tvEffectGetProgressLeft;
        private final BaseTextView tvEffectGetProgressRight;
        private final BaseTextView giftBoxName;
        private final BaseTextView tvEffectNameLeft;
        private final BaseTextView tvEffectNameRight;
        private final BaseTextView tvGetBoxTitle;
        private final View effectLeft;
        private final View effectRight;
        private final ImageView cosPlayViewLeft;
        private final ImageView cosPlayViewRight;
        private final DisplayImageOptions mOptions;
        private final IGiftBoxClickListener mGiftBoxClickListener;

        public HeaderHolder(View itemView, IGiftBoxClickListener giftBoxClickListener, DisplayImageOptions options) {
            super(itemView);
            mOptions = options;
            this.mGiftBoxClickListener = giftBoxClickListener;
            effectLeft = itemView.findViewById(R.id.effectLeft);
            effectRight = itemView.findViewById(R.id.effectRight);
            giftBoxName = itemView.findViewById(R.id.giftBoxName);
            tvEffectNameLeft = itemView.findViewById(R.id.tvEffectNameLeft);
            tvGiftBoxLookLeft = itemView.findViewById(R.id.tvGiftBoxLookLeft);
            // Shared by both look buttons: the effect comes from tag_1, set during binding, and
            // its queue flag, id and acquired flag are passed to onLookEffect.
            OnBaseClickListener lister = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    EffectEntity effectEntity;
                    switch (v.getId()) {
                        case R.id.tvGiftBoxLookLeft:
                        case R.id.tvGiftBoxLookRight:
                            effectEntity = (EffectEntity) v.getTag(R.id.tag_1);
                            if (HeaderHolder.this.mGiftBoxClickListener != null) {
                                HeaderHolder.this.mGiftBoxClickListener.onLookEffect(effectEntity.isInMicQueue(), effectEntity.getEffectId(), effectEntity.isAcquired());
                            }
                            break;
                    }
                }
            };
            tvGiftBoxLookLeft.setOnClickListener(lister);
            tvEffectGetProgressLeft = itemView.findViewById(R.id.tvEffectGetProgressLeft);
            cosPlayViewLeft = itemView.findViewById(R.id.cosPlayViewLeft);
            tvEffectNameRight = itemView.findViewById(R.id.tvEffectNameRight);
            tvGiftBoxLookRight = itemView.findViewById(R.id.tvGiftBoxLookRight);
            tvGiftBoxLookRight.setOnClickListener(lister);
            cosPlayViewRight = itemView.findViewById(R.id.cosPlayViewRight);
            tvEffectGetProgressRight = itemView.findViewById(R.id.tvEffectGetProgressRight);
            tvGetBoxTitle = itemView.findViewById(R.id.tvGetBoxTitle);
        }

        @Override
        public void onBindView(int position, Object o, GiftBoxesInfo boxInfo) {
            // Binds only when given the award list and a non-null box info.
            if ((o instanceof ArrayList) && boxInfo != null) {
                ArrayList<EffectEntity> effectEntities = (ArrayList<EffectEntity>) o;
                int size = effectEntities.size();
                boolean isShow = false;
                // Float division, then truncation: 3 acquired of 8 gives 0.375, then 37.5, then
                // 37. With a total of 0 the float result is infinite or NaN, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                int getProgress = (int) ((boxInfo.getAcquiredItemNumber() * 1.0f / boxInfo.getTotalItemNumber()) * 100);
                giftBoxName.setText(giftBoxName.getContext().getString(R.string.dress_effect_get_progress_dynamic, getProgress));
                //左面设置
                if (size > 0) {
                    // Showing the left card also hides the right one, so a single effect appears
                    // only on the left; the block below makes the right card visible again when a
                    // second non-null effect exists. Entries after the second are not shown.
                    EffectEntity effect = effectEntities.get(0);
                    if (effect != null) {
                        isShow = true;
                        tvEffectNameLeft.setText(effect.getName());
                        tvEffectGetProgressLeft.setText(tvEffectGetProgressLeft.getContext().getString(R.string.dress_effect_get_progress, effect.getProgress()));
                        effectLeft.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(effect.getThumbnailUrl(), cosPlayViewLeft, mOptions);
                        effectRight.setVisibility(View.GONE);
                        tvGiftBoxLookLeft.setTag(R.id.tag_1, effect);
                    }
                }
                //右面设置
                if (size > 1) {
                    EffectEntity effect = effectEntities.get(1);
                    if (effect != null) {
                        isShow = true;
                        tvEffectNameRight.setText(effect.getName());
                        tvEffectGetProgressRight.setText(tvEffectGetProgressRight.getContext().getString(R.string.dress_effect_get_progress, effect.getProgress()));
                        ImageLoader.ins().displayImage(effect.getThumbnailUrl(), cosPlayViewRight, mOptions);
                        effectRight.setVisibility(View.VISIBLE);
                        tvGiftBoxLookRight.setTag(R.id.tag_1, effect);
                    }
                }
                // Neither of the first two slots held a non-null effect: the title_layout view,
                // when the layout has one, and both effect cards are hidden.
                if (!isShow) {
                    if (itemView != null) {
                        View v = itemView.findViewById(R.id.title_layout);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        effectLeft.setVisibility(View.GONE);
                        effectRight.setVisibility(View.GONE);
                    }
                }
                //已获取标题设置
                tvGetBoxTitle.setText(tvGetBoxTitle.getContext().getString(R.string.gift_box_get, boxInfo.getAcquiredItemNumber(),
                        boxInfo.getTotalItemNumber()));
            }
        }
    }
}
