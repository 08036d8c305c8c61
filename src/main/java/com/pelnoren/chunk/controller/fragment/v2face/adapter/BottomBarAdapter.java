/*
 * Adapter for the bottom category bar. Position 0 is always the local emoji item, and position n
 * shows the fetched category at list index n-1. A tap on an icon moves the shared ViewPager
 * without animation and updates the highlight. Page changes from the pager also reach
 * onPageSelected through the fragment. mCurrentPosition is shared by the click listener,
 * onPageSelected and binding, and it decides which item gets the highlighted background.
 */
package com.pelnoren.chunk.controller.fragment.v2face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.info.VipTextureInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarAdapter extends BaseRecyclerViewAdapter<BottomBarAdapter.ViewHolder> {
    private final ViewPager mViewPager;

    private final LayoutInflater mLayoutInflater;
    private final int colorF7f7f7;
    private final int colorWhite;

    /**
     * Holds fetched categories only. The local item is never stored here, which is why list
     * indexes are one less than positions.
     */
    private final ArrayList<VipTextureInfo> mTextureInfo = new ArrayList<>();

    // 当前选中的表情集合位置
    private int mCurrentPosition = 0;

    /**
     * One listener is shared by every icon. It reads the position that onBind last stored in the
     * view's tag.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object numberObject = v.getTag(R.id.tag_1);
            if (numberObject instanceof Integer) {
                int position = (int) numberObject;
                setCurrentItem(position);
            }
        }
    };
    // 表情图片加载配置
    private final DisplayImageOptions mStickerOptions;

    public BottomBarAdapter(Context context, ViewPager viewPager, DisplayImageOptions stickerOptions) {
        mViewPager = viewPager;
        mLayoutInflater = LayoutInflater.from(context);
         // Colors are resolved once here instead of on every bind.
         colorF7f7f7 = ContextCompat.getColor(context, R.color.color_f7f7f7);
         colorWhite= ContextCompat.getColor(context, R.color.white);
        mStickerOptions = stickerOptions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View bottomPanelView = mLayoutInflater.inflate(R.layout.face_bottom_panel_layout, parent, false);
        return new ViewHolder(bottomPanelView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VipTextureInfo textureInfo = getItem(position);
        holder.onBind(textureInfo, position);
    }

    /**
     * The count is always at least 1, because of the local item.
     */
    @Override
    public int getItemCount() {
        // 在Item最开始插入一个本地表情Item
        return mTextureInfo.size() + 1;
    }

    /**
     * Example: position 0 returns null, the local item. With two stored categories, position 2
     * maps to index 1, and position 3 maps to index 2, which is out of range and returns null.
     */
    public VipTextureInfo getItem(int position) {
        int realIndex = position - 1;
        if (realIndex < 0) {
            // 第一个Item永远显示本地表情
            return null;
        }

        VipTextureInfo textureInfo = null;
        if (null != mTextureInfo && realIndex < mTextureInfo.size()) {

            textureInfo = mTextureInfo.get(realIndex);
        }
        return textureInfo;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as stable ids.
        return position;
    }

    /**
     * Rebinds both the old and new positions so each one recomputes its background. Example:
     * moving from 0 to 2 rebinds 0 and 2. Selecting the same position does nothing.
     */
    public void onPageSelected(int position) {
        if (position == mCurrentPosition) {
            return;
        }
        int lastPosition = mCurrentPosition;
        mCurrentPosition = position;
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Drops all fetched categories while keeping the local item, so the count falls to 1.
     */
    public void setData() {

        int preItemCount = getItemCount();
        mTextureInfo.clear();
        notify(preItemCount);
    }

    public void addData(List<VipTextureInfo> vipTextureInfoList) {

        // The count is taken before the change and passed to the base class's notify.
        int preItemCount = getItemCount();
        if (null != vipTextureInfoList && !vipTextureInfoList.isEmpty()) {

            mTextureInfo.addAll(vipTextureInfoList);
        }
        notify(preItemCount);
    }

    public void addData(VipTextureInfo vipTextureInfo) {

        int preItemCount = getItemCount();
        // Adds one entry as given, such as the fragment's empty placeholder.
        mTextureInfo.add(vipTextureInfo);
        notify(preItemCount);
    }

    /**
     * Passing false jumps straight to the page. If that triggers the fragment's page listener, the
     * later onPageSelected call here finds the position already current and returns at once.
     */
    public void setCurrentItem(int position) {
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, false);
        }
        onPageSelected(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView view;
        ViewHolder(View itemView) {
            super(itemView);
            view = (ImageView) itemView.findViewById(R.id.imageView);
            view.setOnClickListener(onBaseClickListener);
        }

        public void onBind(VipTextureInfo textureInfo, int position) {
            // The tag is reset on every bind, so a recycled view reports its current position when
            // tapped.
            view.setTag(R.id.tag_1, position);
            // The highlight color for the selected item is light grey, and all other items are
            // white.
            view.setBackgroundColor(position == mCurrentPosition ? colorF7f7f7 : colorWhite);
            if (position == 0) {
                // 第一个显示本地表情集合
                view.setImageResource(R.drawable.input_expression_emoji);
                // The local icon is a resource shown unscaled. Category icons are loaded as GIFs
                // and scaled to fit.
                view.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // A null category is loaded with an empty URL.
                String imageUrl = null == textureInfo ? "" : textureInfo.getImage();
                ImageLoader.ins().displayGifImage(imageUrl, view, mStickerOptions);
            }
        }
    }
}
