/*
 * Shows gift-box results in a RecyclerView, choosing one of two row layouts per item: items whose
 * isFragment() is true use the patch layout and all others use the dress layout. setData replaces
 * the adapter's own list and calls notify with the item count from before the change. Each holder
 * fills a thumbnail, a level icon, a name and a "new" marker from its item.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxResultAdapter extends BaseRecyclerViewAdapter<GiftBoxResultAdapter.BaseHolder> {

    /**
     * DRESS_TYPE and PATCH_TYPE are the view-type codes returned by getItemViewType and tested in
     * onCreateViewHolder; any code other than DRESS_TYPE inflates the patch layout.
     */
    private final int DRESS_TYPE=0;
    private final int PATCH_TYPE=1;
    private final LayoutInflater mLayoutInflater;
    /**
     * The adapter owns this list, and setData copies element references into it, so later changes
     * to the caller's list are not reflected.
     */
    private final List<SimpleDressItemInfo> mDataList = new ArrayList<>();

    public GiftBoxResultAdapter( Context context){

        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<SimpleDressItemInfo> dataList){

        // The size is read before clearing so notify gets the old count; for example, replacing 5
        // items with 3 passes 5.
        int count = getItemCount();
        boolean isNeedNotify = false;
        if (!mDataList.isEmpty()) {
            mDataList.clear();
            isNeedNotify = true;
        }
        if (!CollectionUtils.isEmpty(dataList)) {
            mDataList.addAll(dataList);
            isNeedNotify = true;
        }
        // Notification is skipped only when the old list and the new input are both empty, for
        // example setData(null) on an empty adapter.
        if (isNeedNotify){
            notify(count);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == DRESS_TYPE){
            View inflate = mLayoutInflater.inflate(R.layout.gift_box_result_dress_item, parent, false);
            return new DressHolder(inflate);
        }else{
            View inflate = mLayoutInflater.inflate(R.layout.gift_box_result_dress_patch_item, parent, false);
            return new PatchHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {

        holder.bind(position,getItem(position));
    }

    @Override
    public int getItemViewType(int position) {

        // getItem yields null for an out-of-range position, and a null item falls through to the
        // dress type.
        SimpleDressItemInfo itemInfo = getItem(position);
        if (itemInfo != null && itemInfo.isFragment()){
            return PATCH_TYPE;
        }
        return DRESS_TYPE;
    }


    @Override
    public int getItemCount() {

        return mDataList.size();
    }

    public SimpleDressItemInfo getItem(int position) {

        // Negative or too-large positions return null instead of throwing; both holders skip
        // binding when the item is null.
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }


    public static abstract class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
        abstract void bind(int position, SimpleDressItemInfo itemInfo);
    }

    static class DressHolder extends BaseHolder {

        private final ImageView ivGiftBox;
        private final ImageView imageViewNew;
        private final ImageView dressLevelIcon;
        private final BaseTextView tvGiftBoxName;

        DressHolder(@NonNull View itemView) {
            super(itemView);
            ivGiftBox = itemView.findViewById(R.id.ivGiftBox);
            imageViewNew = itemView.findViewById(R.id.imageViewNew);
            dressLevelIcon = itemView.findViewById(R.id.dressLevelIcon);
            tvGiftBoxName = itemView.findViewById(R.id.tvGiftBoxName);
        }

        @Override
        void bind(int position, SimpleDressItemInfo item) {

            if (item != null) {
                // The level icon resource is chosen from the item's level, and the "new" marker is
                // GONE rather than INVISIBLE when the item is not newly acquired, so it takes no
                // space.
                ImageLoader.ins().displayImage(item.getThumbnailUrl(), ivGiftBox);
                //衣装等级
                dressLevelIcon.setImageResource(AssistLevelUtil.getLevelResId(item.getLevel()));
                tvGiftBoxName.setText(item.getName());
                imageViewNew.setVisibility(item.isNewAcquired() ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * It binds the same four view ids as DressHolder; only the inflated layout differs.
     */
    static class PatchHolder extends BaseHolder {

        private final ImageView ivGiftBox;
        private final ImageView imageViewNew;
        private final ImageView dressLevelIcon;
        private final BaseTextView tvGiftBoxName;


        PatchHolder(@NonNull View itemView) {
            super(itemView);
            ivGiftBox = itemView.findViewById(R.id.ivGiftBox);
            imageViewNew = itemView.findViewById(R.id.imageViewNew);
            dressLevelIcon = itemView.findViewById(R.id.dressLevelIcon);
            tvGiftBoxName = itemView.findViewById(R.id.tvGiftBoxName);
        }

        @Override
        void bind(int position, SimpleDressItemInfo item) {
            if (item != null) {
                ImageLoader.ins().displayImage(item.getThumbnailUrl(), ivGiftBox);
                //衣装等级
                dressLevelIcon.setImageResource(AssistLevelUtil.getLevelResId(item.getLevel()));
                tvGiftBoxName.setText(item.getName());
                imageViewNew.setVisibility(item.isNewAcquired() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
