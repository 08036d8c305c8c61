/*
 * Shows custom images with an arrow view between each pair: even adapter positions are images, odd
 * positions are arrows, so n images give 2n-1 rows. getItemViewType, getItemCount and getItem all
 * follow this even/odd mapping and must stay in step. Image holders load the entity's local file
 * through the GIF-capable loader and subscribe to its selected state. A shared click listener
 * ignores clicks that come within 250 ms of the last accepted one, then reports the entity and its
 * index in the image list.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class MoodEditImageComponentCustomAdapter extends BaseRecyclerViewAdapter<MoodEditImageComponentCustomAdapter.AbsInnerHolder> {


    public void setListener(MoodEditImageComponentCustomAdapterListener mListener) {
        this.mListener = mListener;
    }

    private MoodEditImageComponentCustomAdapterListener mListener;

    /**
     * View type for image rows; arrow rows use 2.
     */
    private final int TYPE_IMAGE = 1;
    private final List<MoodCustomImageEntity> mImages = new ArrayList<>();

    /**
     * These options take the image's EXIF parameters into account.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder().considerExifParams(true).setDuplicateLoadUriToDisplay(false).build();

    /**
     * The row count is read before the list is replaced, so that notify gets the old size. list
     * must not be null, because addAll throws on null.
     */
    public void refreshData(List<MoodCustomImageEntity> list) {
        int itemCount = getItemCount();
        mImages.clear();
        mImages.addAll(list);
        notify(itemCount);
    }

    @Override
    public AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_IMAGE == viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_image_custom_images, parent, false), mClickListener, mOptions);
        } else {
            return new ArrowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_image_arrow, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(AbsInnerHolder holder, int position) {
        holder.onBindHolder(position, getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return TYPE_IMAGE;
        } else {
            return false == (position % 2 == 0) ? 2 : TYPE_IMAGE;
        }
    }

    @Override
    public int getItemCount() {
        int size = mImages == null ? 0 : mImages.size();
        // Adds one arrow between each pair of images: 3 images give 3 + 2 = 5 rows, 1 image gives
        // 1 row, and 0 images give 0 rows.
        size = size > 1 ? size + (size - 1) : size;
        return size;
    }

    /**
     * Odd positions (arrows) give null. Even positions are halved to find the image index, so
     * position 4 gives image 2. Negative or out-of-range positions give null.
     */
    public MoodCustomImageEntity getItem(int position) {
        if (position >= 0 && mImages != null) {
            if (0 != position % 2) {
                return null;
            }
            position = position >> 1;
            return mImages.size() > position ? mImages.get(position) : null;
        } else {
            return null;
        }
    }

    public static abstract class AbsInnerHolder extends RecyclerView.ViewHolder {


        public AbsInnerHolder(View itemView) {
            super(itemView);
        }

        /**
         * entity is null for arrow rows.
         */
        protected abstract void onBindHolder(int position, MoodCustomImageEntity entity);
    }

    public static class ArrowHolder extends AbsInnerHolder {

        public ArrowHolder(View itemView) {
            super(itemView);
        }

        /**
         * Arrow rows have no data to show.
         */
        @Override
        protected void onBindHolder(int position, MoodCustomImageEntity entity) {

        }
    }

    public static class ImageHolder extends AbsInnerHolder implements MoodCustomImageEntity.MoodCustomImageSelectedBinder {
        /**
         * Index in the image list, not the adapter position; for example, adapter position 4 is
         * stored as 2.
         */
        private int mTotalItemPosition;
        private MoodCustomImageEntity mHolderReferenceImage;
        private final DisplayImageOptions mOptions;

        private DataBindingSubscription mSubscription;
        private final ImageView moodEditImageComponentCustomImagesItem_iv_image;

        public ImageHolder(View itemView, View.OnClickListener listener, DisplayImageOptions options) {
            super(itemView);
            mOptions = options;
            moodEditImageComponentCustomImagesItem_iv_image = (ImageView) itemView.findViewById(R.id.moodEditImageComponentCustomImagesItem_iv_image);
            itemView.setOnClickListener(listener);
            // The holder is stored as the tag so that the shared click listener can reach its
            // entity and index.
            itemView.setTag(this);
        }

        @Override
        protected void onBindHolder(int position, MoodCustomImageEntity entity) {
            mTotalItemPosition = position >> 1;
            mHolderReferenceImage = entity;
            // Drops the previous entity's subscription so that a recycled holder no longer reacts
            // to its old item.
            if (mSubscription != null) {
                mSubscription.unbind();
                mSubscription = null;
            }
            if (entity != null) {
                mSubscription = entity.bind(MoodCustomImageEntity.BIND_SELECTED_CHANGED, this, true);
                // A non-null entity must have a non-null localFile here.
                String url = ImageDownloader.Scheme.FILE.wrap(entity.localFile.getAbsolutePath());
                ImageLoader.ins().displayGifImage(url, moodEditImageComponentCustomImagesItem_iv_image, mOptions);
            }
        }

        @Override
        public void onSelectedStateChanged(boolean selected) {
            if (selected) {
                itemView.setBackgroundResource(R.drawable.shape_solid_none_stroke_red_1_5dp_radius_none);
            } else {
                itemView.setBackground(null);
            }
        }
    }

    /**
     * Time of the last accepted click, shared by all image rows.
     */
    private long mPreSelectTime;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View v) {
            final long curTime = System.currentTimeMillis();
            // Dropped clicks do not update the timestamp. With an accepted click at 1000 ms, a
            // click at 1200 ms is ignored, but one at 1260 ms passes (260 > 250).
            if ((curTime - mPreSelectTime) <= 250) {
                return;
            }
            mPreSelectTime = curTime;
            Object tag = v.getTag();
            if (tag instanceof ImageHolder) {
                ImageHolder holder = (ImageHolder) tag;
                if (holder.mHolderReferenceImage != null && mListener != null) {
                    mListener.onItemClicked(holder.mHolderReferenceImage, holder.mTotalItemPosition);
                }
            }
        }
    };

    public interface MoodEditImageComponentCustomAdapterListener {
        /**
         * Receives the clicked entity and its index in the image list.
         */
        public void onItemClicked(MoodCustomImageEntity positionItem, int totalItemPosition);
    }
}
