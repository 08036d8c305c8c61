/*
 * Lists the bubble colors a user can pick, drawing each as a filled circle with a thin white ring
 * and showing a separate overlay on the selected one. Selection is held both in each entity's
 * isSelected flag and in the adapter's tracked item and position. refreshData seeds the tracking
 * from the first flagged entry. Clicks and binds then move it through updateSelectingItem, which
 * unflags the old entry and rebinds both rows. One shared click listener serves every row, reading
 * the entity and position that bind stores as view tags.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.dialogue;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * describe:
 * 创作中心-编辑动态, 贴纸菜单, 气泡, 气泡颜色 适配器
 * <p/>
 *
 */
public class MoodEditDialogueComponentColorAdapter extends BaseRecyclerViewAdapter<MoodEditDialogueComponentColorAdapter.InnerHolder> {
    public interface MoodEditDialogueComponentStyleAdapterListener {
        void onColorSelected(int position, MoodDialogueColorEntity color);
    }

    private MoodEditDialogueComponentStyleAdapterListener mListener;
    private List<MoodDialogueColorEntity> mColors;
    /**
     * Together with mSelectingPosition, this is the tracked selection; null and -1 mean nothing is
     * selected.
     */
    private MoodDialogueColorEntity mSelectingItem;
    private int mSelectingPosition;
    private final View.OnClickListener mClickListener;
    /**
     * White ring color and a width of 1 pixel, since Paint stroke widths are in pixels.
     */
    private final int hasStrokeItemStrokeColor;
    private final int hasStrokeItemStrokeWidth;

    public MoodEditDialogueComponentColorAdapter(Resources resources) {

        hasStrokeItemStrokeColor = resources.getColor(R.color.white);
        hasStrokeItemStrokeWidth = 1;

        // Ignores clicks whose tags are missing or of the wrong type. bind attaches this listener
        // only to colors marked canSelected.
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Object color = v.getTag(R.id.tag_0);
                Object position = v.getTag(R.id.tag_1);
                if (color instanceof MoodDialogueColorEntity && position instanceof Integer) {
                    updateSelectingItem((Integer) position, (MoodDialogueColorEntity) color);

                    if (mListener != null) {
                        mListener.onColorSelected((Integer) position, (MoodDialogueColorEntity) color);
                    }
                }
            }
        };
    }

    public void setListener(MoodEditDialogueComponentStyleAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Captures the old count before swapping lists, and the base adapter's notify call receives it
     * with the new list in place. Only the first entry flagged isSelected becomes the tracked
     * selection; later flagged entries stay flagged.
     */
    public void refreshData(List<MoodDialogueColorEntity> colors) {
        final int oldItemCount = getItemCount();
        this.mColors = colors;

        this.mSelectingItem = null;
        this.mSelectingPosition = -1;
        if (colors != null) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i).isSelected) {
                    this.mSelectingPosition = i;
                    this.mSelectingItem = colors.get(i);
                    break;
                }
            }
        }

        notify(oldItemCount);
    }

    /**
     * Compares by identity and does nothing when the same entity is selected again. Otherwise it
     * clears the old entity's flag and rebinds its row, then flags the new one and rebinds that
     * row. Moving from row 2 to row 5, for example, refreshes rows 2 and 5. Passing null clears
     * the selection and leaves the position at -1.
     */
    private void updateSelectingItem(int position, MoodDialogueColorEntity color) {
        if (color == this.mSelectingItem) {
            return;
        }

        if (this.mSelectingItem != null) {
            this.mSelectingItem.isSelected = false;
            if (this.mSelectingPosition >= 0) {
                notifyItemChanged(mSelectingPosition);
            }
        }

        this.mSelectingPosition = -1;
        this.mSelectingItem = color;

        if (this.mSelectingItem != null) {
            this.mSelectingItem.isSelected = true;
            this.mSelectingPosition = position;
            if (this.mSelectingPosition >= 0) {
                notifyItemChanged(mSelectingPosition);
            }
        }
    }


    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_dialogue_component_color, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mColors == null ? 0 : mColors.size();
    }

    /**
     * Returns null for out-of-range positions or when no list is set. bind then draws an empty
     * circle with no click listener.
     */
    public MoodDialogueColorEntity getItem(int position) {
        return position < 0 || null == mColors || position >= mColors.size() ? null : mColors.get(position);
    }

    /**
     * Draws a circle whose radius is half the bounds width, centered at (radius, radius), so it
     * fits a square view with bounds at the origin.
     */
    private static class CustomDrawable extends Drawable {
        private final Paint mFillPaint;
        private Paint mStrokePaint;
        private int mStrokeWidth;
        /**
         * Half the stroke width, used to inset the ring so the stroke stays inside the circle
         * rather than being cut at the edge.
         */
        private float mHalfStrokeWidth;

        public CustomDrawable() {
            this.mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mFillPaint.setStyle(Paint.Style.FILL);
        }

        public void setSolidColor(int color) {
            this.mFillPaint.setColor(color);
        }

        public void setStroke(int width, int color) {
            if (this.mStrokePaint == null) {
                this.mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.mStrokePaint.setStyle(Paint.Style.STROKE);
            }

            this.mStrokePaint.setColor(color);
            this.mStrokePaint.setStrokeWidth(width);
            this.mStrokeWidth = width;
            this.mHalfStrokeWidth = width / 2f;
        }

        @Override
        public void draw(Canvas canvas) {
            // For a 40-pixel-wide view the fill radius is 20, and a 1-pixel ring is drawn at
            // radius 19.5.
            final float radius = getBounds().width() / 2f;
            // A transparent fill or ring, or a ring of width 0, is skipped; this is how bind
            // blanks a null color.
            if (mFillPaint.getAlpha() > 0) {
                canvas.drawCircle(radius, radius, radius, mFillPaint);
            }

            if (mStrokePaint != null && mStrokeWidth > 0 && mStrokePaint.getAlpha() > 0) {
                canvas.drawCircle(radius, radius, radius - mHalfStrokeWidth, mStrokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent since transparent corners, fills and rings can be drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Non-static so bind can reach the adapter's click listener, ring settings and selection
     * tracking.
     */
    public class InnerHolder extends RecyclerView.ViewHolder {
        private final View moodEditDialogueComponentItem_v_content;
        private final View moodEditDialogueComponentItem_v_content_selected;
        /**
         * Created once per holder; each bind changes its colors rather than replacing the
         * background.
         */
        private final CustomDrawable mDrawable;

        private InnerHolder(View itemView) {
            super(itemView);
            moodEditDialogueComponentItem_v_content = itemView.findViewById(R.id.moodEditDialogueComponentItem_v_content);
            moodEditDialogueComponentItem_v_content_selected = itemView.findViewById(R.id.moodEditDialogueComponentItem_v_content_selected);

            mDrawable = new CustomDrawable();
            moodEditDialogueComponentItem_v_content.setBackground(mDrawable);
        }

        /**
         * Stores the entity and position as tags so the shared click listener can read them back
         * when the row is tapped.
         */
        private void bind(int position, MoodDialogueColorEntity color) {
            moodEditDialogueComponentItem_v_content.setTag(R.id.tag_0, color);
            moodEditDialogueComponentItem_v_content.setTag(R.id.tag_1, position);
            if (color == null) {
                moodEditDialogueComponentItem_v_content.setOnClickListener(null);
                mDrawable.setSolidColor(Color.TRANSPARENT);
                mDrawable.setStroke(0, Color.TRANSPARENT);
            } else {
                moodEditDialogueComponentItem_v_content.setOnClickListener(color.canSelected ? mClickListener : null);
                mDrawable.setSolidColor(color.color);
                moodEditDialogueComponentItem_v_content_selected.setVisibility(color.isSelected ? View.VISIBLE : View.GONE);

                // A row flagged selected but not yet tracked becomes the tracked selection. This
                // clears the flag of the previously tracked entry and rebinds its row.
                if (color.isSelected) {
                    updateSelectingItem(position, color);
                }

                mDrawable.setStroke(hasStrokeItemStrokeWidth, hasStrokeItemStrokeColor);
            }
        }
    }
}
