/*
 * Feeds a list of sticker entities to a preview view that lets the user drag, scale, rotate and
 * delete stickers, with one holder per sticker. Holders read each sticker's stored center
 * fractions, scale and rotation so the view can place it. The view's gesture and edit callbacks
 * come back through this adapter to a single listener, which receives the entity the touched
 * holder is bound to. The adapter keeps the list it was last given and compares later lists by
 * reference to choose between a full refresh and a single-item notification.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.MoodStickerPreviewView;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * describe:
 * 创作中心-编辑动态, 预览贴纸 适配器
 * <p/>
 *
 */
public class MoodStickerPreviewAdapter extends MoodStickerPreviewView.Adapter<MoodStickerPreviewAdapter.InnerHolder> {
    /**
     * Receives sticker edits made in the preview. The delete, drag, scale and rotate callbacks
     * fire only when the touched holder has a bound entity.
     */
    public interface MoodStickerPreviewAdapterListener {
        void onStickerDeleted(int position, MoodAddedStickerEntity removing);

        void onStickerScaleChanged(int position, MoodAddedStickerEntity sticker, float scale);

        void onStickerRotateChanged(int position, MoodAddedStickerEntity sticker, float degree);

        /**
         * The two percentages are the drop center divided by the view size, and the two offsets
         * are the raw center pixels.
         */
        void onOffsetStickerLocation(MoodAddedStickerEntity moodAddedStickerEntity, int currentPosition, float percentViewX, float percentViewY, int offsetX, int offsetY);


        void onEditModeOpened(int position, MoodAddedStickerEntity sticker);

        void onEditModeClosed(int position, MoodAddedStickerEntity sticker);

        void onEditStickerTouchUp();

        void onEditStickerTouchMove();
    }

    private MoodStickerPreviewAdapterListener mListener;
    /**
     * Held by reference, not copied. appendSticker and removeSticker compare incoming lists
     * against it with != to pick the notification.
     */
    private List<MoodAddedStickerEntity> mStickers;

    public void refreshStickers(List<MoodAddedStickerEntity> stickers) {
        mStickers = stickers;
        notifyDataSetChanged();
    }

    /**
     * Shows a newly added sticker and then opens edit mode on it. The fast path applies only when
     * the caller passes the same list instance and append is its last element. For a 3-item list
     * that gives index 2 and a single item-added notice. Otherwise the list is searched by
     * identity and fully refreshed, and edit mode opens only if append was found. An absent
     * sticker leaves the index at -1, so nothing enters edit mode.
     */
    public void appendSticker(List<MoodAddedStickerEntity> stickers, MoodAddedStickerEntity append) {
        final int i;
        if (mStickers != stickers || stickers.get(stickers.size() - 1) != append) {
            int index = -1;
            for (int whereI = 0; whereI < stickers.size(); whereI++) {
                if (stickers.get(whereI) == append) {
                    index = whereI;
                    break;
                }
            }
            refreshStickers(stickers);

            i = index;
        } else {
            i = stickers.size() - 1;
            notifyItemAdded(stickers.size() - 1);
        }

        if (i != -1) {
            notifyEditModeOpened(i);
        }
    }

    /**
     * When the caller passes the list already held, only the given position is reported as
     * deleted. A different list instance is swapped in with a full refresh instead.
     */
    public void removeSticker(int position, List<MoodAddedStickerEntity> stickers) {
        if (stickers != mStickers) {
            refreshStickers(stickers);
        } else {
            notifyItemDeleted(position);
        }
    }

    public void setListener(MoodStickerPreviewAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null for a negative or out-of-range position, or when no list has been set, so
     * holders can be bound with a null sticker.
     */
    public MoodAddedStickerEntity getItem(int position) {
        return position < 0 || null == mStickers || position >= mStickers.size() ? null : mStickers.get(position);
    }

    @Override
    protected int getItemCount() {
        return mStickers == null ? 0 : mStickers.size();
    }

    @Override
    protected InnerHolder onCreateViewHolder(ViewGroup parent) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_preview_stickers_sticker, parent, false));
    }

    /**
     * Always lets the view delete the holder. The listener hears of it only when a sticker was
     * bound.
     */
    @Override
    protected boolean onDeleteViewHolder(InnerHolder holder, int position) {
        if (mListener != null && holder.mHolderReferenceSticker != null) {
            mListener.onStickerDeleted(position, holder.mHolderReferenceSticker);
        }
        return true;
    }

    @Override
    protected void onBindViewHolder(InnerHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    protected void onUpdateViewHolder(InnerHolder holder, int position) {
        holder.update();
    }

    @Override
    protected void onUnbindViewHolder(InnerHolder holder, int position) {
        holder.unbind();
    }

    @Override
    protected boolean canDragHolder(InnerHolder holder, int position) {
        return true;
    }

    @Override
    protected void onDragHolderStarted(InnerHolder holder, int position) {

    }

    /**
     * Converts the drop center to fractions of the view size, passed along with the raw pixels.
     * For example, centerX 540 in a 1080-wide view gives 0.5.
     */
    @Override
    protected void onDragHolderEnded(InnerHolder holder, int position, int centerX, int centerY, int viewWidth, int viewHeight) {
        if (mListener != null && holder.mHolderReferenceSticker != null) {
            mListener.onOffsetStickerLocation(holder.mHolderReferenceSticker, holder.getCurrentPosition(), 1f * centerX / viewWidth, 1f * centerY / viewHeight, centerX, centerY);
        }
    }

    /**
     * Places the holder by scaling the stored center fraction by the view width, so 0.25 × 800
     * gives 200. An unbound holder is placed at 0.
     */
    @Override
    protected int provideHolderCenterX(InnerHolder holder, int position, int viewWidth, int viewHeight) {
        return holder.calculX(viewWidth, viewHeight);
    }

    @Override
    protected int provideHolderCenterY(InnerHolder holder, int position, int viewWidth, int viewHeight) {
        return holder.calculY(viewWidth, viewHeight);
    }

    @Override
    protected float provideHolderScale(InnerHolder holder, int position) {
        return holder.getScale();
    }

    /**
     * Sets a lower bound of 0.3 with no upper bound, so a pinch to 0.1 is held at 0.3 while 4.0
     * passes through.
     */
    @Override
    protected float onClampHolderScale(InnerHolder holder, int position, float scale) {
        return Math.max(scale, 0.3f);
    }

    @Override
    protected void onHolderScaleChanged(InnerHolder holder, int position, float scale) {
        if (mListener != null && holder.mHolderReferenceSticker != null) {
            mListener.onStickerScaleChanged(position, holder.mHolderReferenceSticker, scale);
        }
    }

    @Override
    protected float provideHolderRotate(InnerHolder holder, int position) {
        return holder.getRotate();
    }

    @Override
    protected void onHolderRotateChanged(InnerHolder holder, int position, float degree) {
        if (mListener != null && holder.mHolderReferenceSticker != null) {
            mListener.onStickerRotateChanged(position, holder.mHolderReferenceSticker, degree);
        }
    }

    /**
     * Reads the flag from the bound entity rather than the holder field, so an entity already
     * flagged for edit reports as editing.
     */
    @Override
    protected boolean onQueryHolderEditMode(InnerHolder holder, int position) {
        return holder.isInEditMode();
    }

    /**
     * Only a holder with a bound sticker can enter edit mode. The listener is told before the
     * holder flags the entity and draws its frame, and returning false refuses the request.
     */
    @Override
    protected boolean onPreprocessEditViewHolder(InnerHolder holder, int position) {
        if (holder.mHolderReferenceSticker != null) {
            if (mListener != null) {
                mListener.onEditModeOpened(position, holder.mHolderReferenceSticker);
            }
            holder.openEditMode();
            return true;
        }

        return false;
    }

    /**
     * Unlike the open path, the listener is told even when no sticker is bound, in which case it
     * receives null.
     */
    @Override
    protected void onPostprocessEditViewHolder(InnerHolder holder, int position) {
        if (mListener != null) {
            mListener.onEditModeClosed(position, holder.mHolderReferenceSticker);
        }
        holder.closeEditMode();
    }

    @Override
    protected void onEditModeTouchUp() {
        if (mListener != null) {
            mListener.onEditStickerTouchUp();
        }
    }

    @Override
    protected void onEditModeTouchMove() {
        if (mListener != null) {
            mListener.onEditStickerTouchMove();
        }
    }

    /**
     * Shows one sticker image and keeps the entity it was bound to, which supplies placement
     * values and carries the edit-mode flag.
     */
    protected static class InnerHolder extends MoodStickerPreviewView.ViewHolder {
        private final ImageView moodPreviewStickersItem_iv_sticker;
        private MoodAddedStickerEntity mHolderReferenceSticker;
        /**
         * Guards openEditMode and closeEditMode so each writes the entity and the background only
         * when the state actually changes.
         */
        private boolean isInEditMode;

        protected InnerHolder(View itemView) {
            super(itemView);
            moodPreviewStickersItem_iv_sticker = (ImageView) itemView.findViewById(R.id.moodPreviewStickersItem_iv_sticker);
        }

        /**
         * Clears the previous binding first so a null sticker does not keep showing the old image.
         */
        private void bind(int position, MoodAddedStickerEntity sticker) {
            unbind();
            mHolderReferenceSticker = sticker;
            // The holder flag follows the entity's edit mode and the frame is redrawn to match,
            // so a later closeEditMode call clears both.
            isInEditMode = sticker != null && sticker.isInEditMode();
            if (isInEditMode) {
                itemView.setBackgroundResource(R.drawable.shape_solid_none_stroke_white_0_5dp_radius_none);
            } else {
                itemView.setBackground(null);
            }

            if (sticker != null) {
                ImageLoader.ins().displayGifImageFile(sticker.getLocalFile(), moodPreviewStickersItem_iv_sticker);
            }
        }

        /**
         * The image is cleared only when a sticker was bound; a holder with nothing bound is left
         * as is.
         */
        private void unbind() {
            if (mHolderReferenceSticker != null) {
                mHolderReferenceSticker = null;
                moodPreviewStickersItem_iv_sticker.setImageDrawable(null);
            }
        }

        private boolean isInEditMode() {
            return mHolderReferenceSticker != null && mHolderReferenceSticker.isInEditMode();
        }

        /**
         * Sets the holder flag, the entity flag and the white outline frame together. A holder
         * already flagged is left alone.
         */
        private void openEditMode() {
            if (!isInEditMode) {
                isInEditMode = true;
                if (mHolderReferenceSticker != null) {
                    mHolderReferenceSticker.setInEditMode(true);
                }

                itemView.setBackgroundResource(R.drawable.shape_solid_none_stroke_white_0_5dp_radius_none);
            }
        }

        /**
         * Reverses openEditMode. When the holder flag is already false, the entity flag is not
         * touched.
         */
        private void closeEditMode() {
            if (isInEditMode) {
                isInEditMode = false;
                if (mHolderReferenceSticker != null) {
                    mHolderReferenceSticker.setInEditMode(false);
                }

                itemView.setBackground(null);
            }
        }

        private int calculX(int viewWidth, int viewHeight) {
            if (mHolderReferenceSticker == null) {
                return 0;
            }

            return (int) (mHolderReferenceSticker.getCenterXPercent() * viewWidth);
        }

        /**
         * Mirrors calculX using the height; the width argument is not used.
         */
        private int calculY(int viewWidth, int viewHeight) {
            if (mHolderReferenceSticker == null) {
                return 0;
            }

            return (int) (mHolderReferenceSticker.getCenterYPercent() * viewHeight);
        }

        /**
         * Unbound holders report identity values: scale 1 here and rotation 0 below.
         */
        private float getScale() {
            return mHolderReferenceSticker == null ? 1 : mHolderReferenceSticker.getScale();
        }

        private float getRotate() {
            return mHolderReferenceSticker == null ? 0 : mHolderReferenceSticker.getRotate();
        }

        public void update() {

        }
    }
}
