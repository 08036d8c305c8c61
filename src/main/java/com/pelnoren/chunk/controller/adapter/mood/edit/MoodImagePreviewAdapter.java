/*
 * Supplies a preview view with custom images. For each position it reports the local file, the
 * display range (left, top, right, bottom), the rotation and the horizontal and vertical flips
 * read from the bound entity, falling back to null, 0 or false when a holder has no image. Each
 * holder subscribes to its entity's rotate and flip changes and asks the view to update its own
 * position when any of them fires. Display-area changes made in the view are passed to the
 * listener together with the entity.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit;

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.MoodImagePreviewView;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;

import java.io.File;
import java.util.List;

/**
 * Description : 心情编辑图片预览适配器
 */

public class MoodImagePreviewAdapter extends MoodImagePreviewView.Adapter<MoodImagePreviewAdapter.InnerHolder> {

    /**
     * Kept by reference, not copied; null counts as an empty list.
     */
    private List<MoodCustomImageEntity> mImages;

    private MoodImagePreviewAdapterListener mListener;

    public void setListener(MoodImagePreviewAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list and redraws every item; unlike the dialogue adapter, there is no edit
     * state to clear here.
     */
    public void refresh(List<MoodCustomImageEntity> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    protected File onProvideHolderImageFile(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? null : holder.mHolderReferenceImage.localFile;
    }

    @Override
    protected float onProvideHolderImageLeftRange(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? 0 : holder.mHolderReferenceImage.getLeft();
    }

    @Override
    protected float onProvideHolderImageTopRange(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? 0 : holder.mHolderReferenceImage.getTop();
    }

    @Override
    protected float onProvideHolderImageRightRange(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? 0 : holder.mHolderReferenceImage.getRight();
    }

    @Override
    protected float onProvideHolderImageBottomRange(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? 0 : holder.mHolderReferenceImage.getBottom();
    }

    @Override
    protected int onProvideHolderImageRotation(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage == null ? 0 : holder.mHolderReferenceImage.getRotation();
    }

    @Override
    protected boolean onProvideHolderImageHorizontalTurnOver(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage != null && holder.mHolderReferenceImage.isHorizontalTurnOver();
    }

    @Override
    protected boolean onProvideHolderImageVerticalTurnOver(int position, InnerHolder holder) {
        return holder.mHolderReferenceImage != null && holder.mHolderReferenceImage.isVerticalTurnOver();
    }

    @Override
    protected InnerHolder onCreateHolder() {
        return new InnerHolder();
    }

    @Override
    protected void onBindHolder(int position, InnerHolder holder) {
        holder.onBindHolder(position, getItem(position));
    }

    /**
     * Rebinds only when the holder's stored position differs from the requested one; at the same
     * position the existing subscriptions and entity are kept.
     */
    @Override
    protected void onUpdateHolder(int position, InnerHolder holder) {
        if (holder.mHolderPosition != position) {
            holder.onBindHolder(position, getItem(position));
        }
    }

    @Override
    protected void onUnBindHolder(int position, InnerHolder holder) {
        holder.onUnbindHolder();
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    public MoodCustomImageEntity getItem(int position) {
        return position < 0 || mImages == null || position >= mImages.size() ? null : mImages.get(position);
    }

    /**
     * Ignored when the holder has no image or no listener is set.
     */
    @Override
    protected void onHolderImageDisplayAreaChanged(int position, InnerHolder holder, float left, float top, float right, float bottom) {
        if (holder.mHolderReferenceImage != null && mListener != null) {
            mListener.onImageRangeChanged(position, holder.mHolderReferenceImage, left, top, right, bottom);
        }
    }

    /**
     * mSubscriptions slot 0 is the rotation binding, slot 1 the horizontal flip and slot 2 the
     * vertical flip.
     */
    protected class InnerHolder extends MoodImagePreviewView.ImageHolder implements MoodCustomImageEntity.MoodVerticalTurnOverBinder, MoodCustomImageEntity.MoodHorizontalTurnOverBinder, MoodCustomImageEntity.MoodRotateBinder{

        private int mHolderPosition;
        private MoodCustomImageEntity mHolderReferenceImage;
        private final DataBindingSubscription[] mSubscriptions = new DataBindingSubscription[3];

        public InnerHolder() {}

        /**
         * Unbinds first so a reused holder stops listening to its previous image. If the image is
         * null the holder stays unbound and every provider returns its default.
         */
        private void onBindHolder(int position, MoodCustomImageEntity image) {
            onUnbindHolder();

            mHolderPosition = position;
            mHolderReferenceImage = image;
            if (mHolderReferenceImage != null) {
                mSubscriptions[0] = image.bind(MoodCustomImageEntity.BIND_ROTATE_CHANGED, this, false);
                mSubscriptions[1] = image.bind(MoodCustomImageEntity.BIND_HORIZONTAL_TURN_OVER_CHANGED, this, false);
                mSubscriptions[2] = image.bind(MoodCustomImageEntity.BIND_VERTICAL_TURN_OVER_CHANGED, this, false);
            }
        }

        /**
         * Releases subscriptions only while an image is attached, so calling it again on an
         * unbound holder does nothing.
         */
        private void onUnbindHolder() {
            if (mHolderReferenceImage != null) {
                mHolderReferenceImage = null;
                if (mSubscriptions[0] != null) {
                    mSubscriptions[0].unbind();
                    mSubscriptions[0] = null;
                }
                if (mSubscriptions[1] != null) {
                    mSubscriptions[1].unbind();
                    mSubscriptions[1] = null;
                }
                if (mSubscriptions[2] != null) {
                    mSubscriptions[2].unbind();
                    mSubscriptions[2] = null;
                }
            }
        }

        /**
         * Each of the three change callbacks ignores the new value and asks the view to update
         * this holder's position; the provider methods then read the fresh state from the entity.
         */
        @Override
        public void onRotateChanged(int rotation) {
            notifyItemUpdated(mHolderPosition);
        }

        @Override
        public void onHorizontalTurnOverStateChanged(boolean isHorizontalTurnOver) {
            notifyItemUpdated(mHolderPosition);
        }

        @Override
        public void onVerticalTurnOverStateChanged(boolean isVerticalTurnOver) {
            notifyItemUpdated(mHolderPosition);
        }
    }

    public interface MoodImagePreviewAdapterListener {
        void onImageRangeChanged(int position, MoodCustomImageEntity imageEntity, float left, float top, float right, float bottom);
    }
}
