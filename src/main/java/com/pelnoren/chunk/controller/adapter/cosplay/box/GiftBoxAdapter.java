/*
 * Feeds a pager with one gift-box card per GiftBoxesInfo, kept in the adapter's own list, which
 * setData replaces wholesale. onBindViewHolder fills each card's name, images, acquired/total
 * count and free-draw countdown, then sizes the card root from an optional ConstraintLayout ratio.
 * The card background and the look-dress text share one click listener. That listener reads the
 * bound GiftBoxesInfo back from the view tag and forwards it to the registered
 * ILookDressItemClickListener. findCurrentIndexByBoxId lets a caller turn a box id into a page
 * index.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.box;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.app.base.BasePagerAdapter;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxAdapter extends BasePagerAdapter<GiftBoxAdapter.GiftBoxViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private ILookDressItemClickListener mListener;
    /**
     * Optional ConstraintLayout ratio string such as "3:4"; null or empty lets the card wrap its
     * content. It is read only while binding, so a change shows only on cards bound afterwards.
     */
    private String mDimensionRatio = null;//”w:h“ 控制
    /**
     * One listener instance serves every card and needs no position, because onBindViewHolder
     * stores the GiftBoxesInfo as the tag of both clickable views. Clicks that arrive while no
     * listener is set are dropped.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.ivGiftBoxBg || id == R.id.tvLookDress) {
                GiftBoxesInfo entity = (GiftBoxesInfo) v.getTag();
                if (mListener != null) {
                    mListener.onItemClick(entity);
                }
            }
        }
    };
    /**
     * Shared by both image loads; empty URLs and failed loads fall back to the default_load
     * drawable.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder()
            .showImageForEmptyUri(R.drawable.default_load)
            .showImageOnFail(R.drawable.default_load)
            .build();
    private final List<GiftBoxesInfo> mData = new ArrayList<>();

    public GiftBoxAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setListener(ILookDressItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the adapter's list rather than appending to it; elements are copied across, so
     * later structural changes to the caller's list do not reach the adapter. The notification
     * fires when there was old data to clear or new data to add, so going from empty to null or
     * empty notifies nothing.
     */
    public void setData(List<GiftBoxesInfo> data) {
        boolean isChange = !mData.isEmpty();
        if (isChange) {
            mData.clear();
        }
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            isChange = true;
        }
        if (isChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search for the first entry whose box id matches, skipping null entries. A missing id
     * or an empty list yields 0, the same as a match on the first page: with ids [11, 42, 7], id
     * 42 gives 1 and id 99 gives 0.
     */
    public int findCurrentIndexByBoxId(int id) {
        int index = 0;
        int size = mData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                GiftBoxesInfo info = mData.get(i);
                if (info != null && info.getBoxId() == id) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public GiftBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = mLayoutInflater.inflate(R.layout.item_gift_box, parent, false);
        return new GiftBoxViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(GiftBoxViewHolder holder, int position) {
        // getItem returns null outside the list; the content block is then skipped but the sizing
        // below still runs.
        GiftBoxesInfo info = getItem(position);
        if (info != null) {
            holder.giftBoxName.setText(info.getName());
            holder.ivGiftBoxNew.setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
            ImageLoader.ins().displayImage(info.getBackgroundUrl(), holder.ivGiftNameBg, mOptions);
            holder.tvAlreadyGetDress.setText(mContext.getString(R.string.gift_box_get, info.getAcquiredItemNumber(),
                    info.getTotalItemNumber()));
            holder.tvLookDress.setTag(info);
            holder.tvLookDress.setOnClickListener(mOnBaseClickListener);
            holder.ivGiftBoxBg.setTag(info);
            holder.ivGiftBoxBg.setOnClickListener(mOnBaseClickListener);
            ImageLoader.ins().displayImage(info.getThumbnailUrl(), holder.ivGiftBoxBg, mOptions);
            // The countdown shows only while the next free draw lies after the server-adjusted
            // current time; otherwise INVISIBLE keeps the label's space so the card layout does
            // not shift.
            long time = info.getFreeLotteryNextTime();
            long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
            if (time > serverTimeByLocal) {
                //下次免费抽取时间未到，显示倒计时
                String cuTime = TimeFormat.getBoxCdTime(mContext, time);
                if (!TextUtils.isEmpty(cuTime)) {
                    holder.tvFreeCdTime.setVisibility(View.VISIBLE);
                    holder.tvFreeCdTime.setText(CommonUtils.fromHtml(mContext, R.string.gift_box_get_free_cd_time, cuTime));
                }
            } else {
                holder.tvFreeCdTime.setVisibility(View.INVISIBLE);
            }
        }
        // Height 0 with a ratio makes ConstraintLayout derive the height from the width, e.g.
        // ratio "3:4" on a 300px-wide card gives 400px. The else branch restores wrap-content so a
        // reused card does not keep an earlier ratio, and requestLayout applies the edited params.
        ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) holder.mClRootView.getLayoutParams();
        if (!TextUtils.isEmpty(getDimensionRatio())) {
            cl.height = 0;
            cl.dimensionRatio = mDimensionRatio;
        } else {
            cl.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            cl.dimensionRatio = null;
        }
        holder.mClRootView.requestLayout();
    }

    public String getDimensionRatio() {
        return mDimensionRatio;
    }

    public void setDimensionRatio(String dimensionRatio) {
        this.mDimensionRatio = dimensionRatio;
    }

    /**
     * Bounds-checked accessor: negative or too-large positions give null instead of throwing.
     */
    public GiftBoxesInfo getItem(int position) {
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    /**
     * Looks up the card's child views once per inflated item_gift_box layout; the casts require
     * rootView to be a ConstraintLayout and the text views to be BaseTextViews.
     */
    public static class GiftBoxViewHolder extends BasePagerAdapter.AbsHolder {

        private final BaseTextView giftBoxName;
        private final ImageView ivGiftNameBg;
        private final ImageView ivGiftBoxNew;
        private final BaseTextView tvAlreadyGetDress;
        private final BaseTextView tvLookDress;
        private final BaseTextView tvFreeCdTime;
        private final ImageView ivGiftBoxBg;
        private final ConstraintLayout mClRootView;

        GiftBoxViewHolder(View itemView) {
            super(itemView);
            giftBoxName = (BaseTextView) itemView.findViewById(R.id.giftBoxName);
            ivGiftNameBg = (ImageView) itemView.findViewById(R.id.ivGiftNameBg);
            ivGiftBoxNew = (ImageView) itemView.findViewById(R.id.ivGiftBoxNew);
            tvAlreadyGetDress = (BaseTextView) itemView.findViewById(R.id.tvAlreadyGetDress);
            tvLookDress = (BaseTextView) itemView.findViewById(R.id.tvLookDress);
            tvFreeCdTime = (BaseTextView) itemView.findViewById(R.id.tvFreeCdTime);
            ivGiftBoxBg = (ImageView) itemView.findViewById(R.id.ivGiftBoxBg);
            mClRootView = (ConstraintLayout) itemView.findViewById(R.id.rootView);
        }
    }

    public interface ILookDressItemClickListener {
        void onItemClick(GiftBoxesInfo entity);
    }
}
