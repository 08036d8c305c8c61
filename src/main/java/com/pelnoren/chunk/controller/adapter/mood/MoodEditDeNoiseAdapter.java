/*
 * Shows a row of de-noise choices and marks one as selected by matching engineId; when no
 * selection is set, the "none" type is marked instead. The owner calls setRequiredParameters to
 * supply colors, items, the initial selection, long-press mode and callbacks, then calls
 * updateSelecting as the choice changes; both hand the previous item count to notify. Each
 * InnerHolder puts itself in its item view's tag and remembers the type it last bound, so the two
 * shared listeners can recover the tapped type from the view. A long press reaches the callback
 * only on the currently selected item.
 */
package com.pelnoren.chunk.controller.adapter.mood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.party.R;

/**
 * Selection, colors and long-press mode live here and are pushed into holders when they are
 * created or bound.
 */
@SuppressWarnings("unused")
public final class MoodEditDeNoiseAdapter extends BaseRecyclerViewAdapter<MoodEditDeNoiseAdapter.InnerHolder> {

    /*
     * OnClickListener & OnLongClickListener
     */

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The tag is the InnerHolder set in its constructor; the instanceof check also skips
            // views carrying no tag.
            final Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                final MoodEditDeNoiseType e = ((InnerHolder) tag).mHolderReferenceMoodEditDeNoiseType;
                // The type is null on a holder that was never bound, and the listener is null
                // until setRequiredParameters runs.
                if (null != e && null != mListener) {
                    mListener.onDeNoiseClicked(e);
                }
            }
        }
    };

    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                final MoodEditDeNoiseType e = ((InnerHolder) tag).mHolderReferenceMoodEditDeNoiseType;
                // Matching is by engineId rather than by reference, so a different instance
                // describing the selected engine still counts; presses on any other item, or with
                // no selection set, fall through.
                if (null != e && null != mSelectingDeNoiseType && e.engineId == mSelectingDeNoiseType.engineId) {
                    if (null != mListener) {
                        if (mListener.onDeNoiseLongClicked(e)) {
                            return true;
                        }
                    }
                }
            }
            // An unconsumed long press lets Android still deliver a normal click when the finger
            // lifts.
            return false;
        }
    };

    /*
     * Required Variable
     */

    private boolean longClickable;
    /**
     * May be null, in which case taps and long presses are ignored.
     */
    private Listener mListener;
    /**
     * Resolved in setRequiredParameters and copied into each holder at creation, so holders built
     * before a later call keep the older colors.
     */
    private int mSelectingColor;
    private int mNormalColor;

    /**
     * Null until set; getItemCount then reports 0.
     */
    private MoodEditDeNoiseType[] mDeNoiseTypes;
    /**
     * Null means no explicit choice, and the "none" type is then drawn as selected.
     */
    private MoodEditDeNoiseType mSelectingDeNoiseType;

    public void setRequiredParameters(Context context, MoodEditDeNoiseType[] moodEditDeNoiseTypes,
                                      MoodEditDeNoiseType selectedMoodEditDeNoiseType, boolean longClickable, Listener listener) {
        // Read before the array is replaced so notify learns how many rows were shown before.
        final int previousCount = getItemCount();
        mSelectingColor = ContextCompat.getColor(context, R.color.yc_white);
        mNormalColor = ContextCompat.getColor(context, R.color.yc_white_50);
        // Read only in onCreateViewHolder, so holders that already exist keep their earlier
        // long-press wiring.
        this.longClickable = longClickable;
        mListener = listener;
        mDeNoiseTypes = moodEditDeNoiseTypes;
        mSelectingDeNoiseType = selectedMoodEditDeNoiseType;
        notify(previousCount);
    }

    public void updateSelecting(MoodEditDeNoiseType selectedMoodEditDeNoiseType) {
        // Null is ignored, so this method cannot clear the selection back to the "none" fallback;
        // only setRequiredParameters can pass null.
        if (null == selectedMoodEditDeNoiseType) {
            return;
        }
        // Reference comparison: a new instance with the same engineId still triggers a refresh.
        if (selectedMoodEditDeNoiseType != mSelectingDeNoiseType) {
            final int previousCount = getItemCount();
            mSelectingDeNoiseType = selectedMoodEditDeNoiseType;
            notify(previousCount);
        }
    }

    // With nothing selected, the position of the "none" type is returned
    public int provideSelectedPosition() {
        // Stays 0 when the array is null or empty or nothing matches.
        int provideSelectedPosition = 0;
        if (null != mDeNoiseTypes) {
            // Example: with items [none, A, B], a null selection gives 0, and a selection whose
            // engineId equals B's gives 2.
            final boolean needMatchDeNoiseOff = null == mSelectingDeNoiseType;
            for (int ii = 0; ii < mDeNoiseTypes.length; ++ii) {
                if (needMatchDeNoiseOff) {
                    if (MoodEditDeNoiseType.isNoneType(mDeNoiseTypes[ii].engineId)) {
                        provideSelectedPosition = ii;
                        break;
                    }
                } else {
                    if (mDeNoiseTypes[ii].engineId == mSelectingDeNoiseType.engineId) {
                        provideSelectedPosition = ii;
                        break;
                    }
                }
            }
        }
        return provideSelectedPosition;
    }

    public MoodEditDeNoiseType getItem(int position) {
        MoodEditDeNoiseType item = null;
        // Out-of-range positions yield null instead of throwing, and onBindViewHolder then skips
        // binding.
        if (position >= 0 && null != mDeNoiseTypes) {
            if (mDeNoiseTypes.length > position) {
                item = mDeNoiseTypes[position];
            }
        }
        return item;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders created while longClickable is false get no long-click listener at all.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_de_noise_type, parent, false),
                mSelectingColor, mNormalColor, mClickListener, longClickable ? mLongClickListener : null);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        final MoodEditDeNoiseType moodEditDeNoiseType = getItem(position);
        // With no selection set, the "none" type is shown as selected, as in provideSelectedPosition.
        if (null != moodEditDeNoiseType) {
            holder.bindData(moodEditDeNoiseType, null == mSelectingDeNoiseType
                    ? MoodEditDeNoiseType.isNoneType(moodEditDeNoiseType.engineId)
                    : moodEditDeNoiseType.engineId == mSelectingDeNoiseType.engineId);
        }
    }

    @Override
    public int getItemCount() {
        return null == mDeNoiseTypes ? 0 : mDeNoiseTypes.length;
    }

    /*
     * InnerHolder
     */

    public static final class InnerHolder extends RecyclerView.ViewHolder {

        /**
         * True only when a long-click listener was attached in the constructor.
         */
        final boolean longClickable;
        private final int mSelectingColor;
        private final int mNormalColor;

        private final FrameLayout mFlDeNoiseRoot;
        private final BaseTextView mTvDeNoise;
        private final ImageView mIvDeNoise;
        /**
         * The type last bound here; the adapter's listeners read it through the view tag.
         */
        private MoodEditDeNoiseType mHolderReferenceMoodEditDeNoiseType;

        private InnerHolder(View itemView, int selectingColor, int normalColor, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            longClickable = null != longClickListener;
            if (longClickable) {
                itemView.setOnLongClickListener(longClickListener);
            }
            // Lets the shared listeners get from the tapped view back to this holder and its bound
            // type.
            itemView.setTag(this);
            this.mSelectingColor = selectingColor;
            this.mNormalColor = normalColor;
            mFlDeNoiseRoot = itemView.findViewById(R.id.mFlDeNoiseRoot);
            mTvDeNoise = itemView.findViewById(R.id.mTvDeNoise);
            mIvDeNoise = itemView.findViewById(R.id.mIvDeNoise);
        }

        /**
         * Row heights in pixels, 38dp when selected and 33dp otherwise, converted once per holder.
         */
        private final int margin38 = DipPxConversion.dip2px(38);
        private final int margin33 = DipPxConversion.dip2px(33);

        private void bindData(MoodEditDeNoiseType moodEditDeNoiseType, boolean selected) {
            this.mHolderReferenceMoodEditDeNoiseType = moodEditDeNoiseType;
            if (null != this.mHolderReferenceMoodEditDeNoiseType) {
                mTvDeNoise.setText(moodEditDeNoiseType.nameStringRes);

                // The "none" type shows the icon instead of its name; its text is swapped for a
                // fixed string and kept INVISIBLE so it still takes up layout space, while other
                // types set the icon to GONE so it frees its space.
                if (MoodEditDeNoiseType.isNoneType(moodEditDeNoiseType.engineId)) {
                    mIvDeNoise.setVisibility(View.VISIBLE);
                    mTvDeNoise.setVisibility(View.INVISIBLE);
                    mTvDeNoise.setText(R.string.mood_edit_adjustment_panel_high_nr);
                } else {
                    mIvDeNoise.setVisibility(View.GONE);
                    mTvDeNoise.setVisibility(View.VISIBLE);
                    mTvDeNoise.setText(moodEditDeNoiseType.nameStringRes);
                }

                // Assumes the root's layout params are FrameLayout params; the height is changed
                // in place on that object.
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFlDeNoiseRoot.getLayoutParams();

                if (selected) {
                    mFlDeNoiseRoot.setBackground(ContextCompat.getDrawable(mFlDeNoiseRoot.getContext(), R.drawable.shape_solid_trans_stroke_1_5_white_radius_5));
                    mTvDeNoise.setTextColor(mSelectingColor);
                    params.height = margin38;
                } else {
                    mFlDeNoiseRoot.setBackground(ContextCompat.getDrawable(mFlDeNoiseRoot.getContext(), R.drawable.shape_solid_trans_stroke_1_5_white_20_radius_5));
                    mTvDeNoise.setTextColor(mNormalColor);
                    params.height = margin33;
                }
                // Editing the params object alone does not relayout the view, so the new height
                // needs this request.
                mFlDeNoiseRoot.requestLayout();
            }
        }
    }

    /*
     * Listener
     */

    public interface Listener {

        void onDeNoiseClicked(MoodEditDeNoiseType deNoiseType); // 被点击了

        /**
         * Returning true consumes the long press; false leaves it unconsumed.
         */
        boolean onDeNoiseLongClicked(MoodEditDeNoiseType deNoiseType); // 被长按了
    }

}
