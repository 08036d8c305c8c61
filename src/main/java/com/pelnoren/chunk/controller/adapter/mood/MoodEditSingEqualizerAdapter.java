/*
 * Shows a row of equalizer presets and marks one as selected by matching engineId; when no
 * selection is set, the type flagged isDefaultType is marked instead. The owner supplies colors,
 * items, the initial selection, long-press mode and callbacks through setRequiredParameters, then
 * calls updateSelecting as the choice changes; both pass the previous item count to notify. Each
 * InnerHolder stores itself as its item view's tag and keeps the type it last bound, and the
 * shared click and long-click listeners read that type back from the tapped view. Long presses
 * reach the callback only on the selected item; selected rows are drawn at full size with their
 * select icon.
 */
package com.pelnoren.chunk.controller.adapter.mood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.party.R;

/**
 * Selection, colors and long-press mode are held here and handed to holders when they are created
 * or bound.
 */
@SuppressWarnings("unused")
public final class MoodEditSingEqualizerAdapter extends BaseRecyclerViewAdapter<MoodEditSingEqualizerAdapter.InnerHolder> {

    /*
     * OnClickListener & OnLongClickListener
     */

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                // The type is null on a holder that has not been bound yet; a null listener drops
                // the tap.
                final MoodEditEqualizerType e = ((InnerHolder) tag).mHolderReferenceRoomEqualizerType;
                if (null != e && null != mListener) {
                    mListener.onEqualizerClicked(e);
                }
            }
        }
    };

    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                final MoodEditEqualizerType e = ((InnerHolder) tag).mHolderReferenceRoomEqualizerType;
                // Only the item whose engineId equals the current selection's is forwarded; with
                // no selection set, no long press is forwarded, not even on the default type.
                if (null != e && null != mSelectingEffect && e.engineId == mSelectingEffect.engineId) {
                    if (null != mListener) {
                        if (mListener.onEqualizerLongClicked(e)) {
                            return true;
                        }
                    }
                }
            }
            // Unconsumed, so Android may still deliver a normal click on release.
            return false;
        }
    };

    /*
     * Required Variable
     */

    private boolean longClickable;
    private Listener mListener;
    /**
     * Copied into each holder when it is created; later setRequiredParameters calls do not recolor
     * holders that already exist.
     */
    private int mSelectingColor;
    private int mNormalColor;

    /**
     * Null until set; getItemCount then reports 0.
     */
    private MoodEditEqualizerType[] mEffects;
    /**
     * Null means no explicit choice, and the default type is drawn as selected.
     */
    private MoodEditEqualizerType mSelectingEffect;

    public void setRequiredParameters(Context context, MoodEditEqualizerType[] moodEditEqualizerTypes,
                                      MoodEditEqualizerType selectedMoodEditEqualizerType, boolean longClickable, Listener listener) {
        // Taken before the array is swapped so notify knows the old row count.
        final int previousCount = getItemCount();
        mSelectingColor = ContextCompat.getColor(context, R.color.yc_white);
        mNormalColor = ContextCompat.getColor(context, R.color.yc_white_60);
        // Only consulted in onCreateViewHolder, so existing holders keep their earlier wiring.
        this.longClickable = longClickable;
        mListener = listener;
        mEffects = moodEditEqualizerTypes;
        mSelectingEffect = selectedMoodEditEqualizerType;
        notify(previousCount);
    }

    public void updateSelecting(MoodEditEqualizerType selectedMoodEditEqualizerType) {
        // Null is ignored, so this method cannot return the adapter to the default-type fallback.
        if (null == selectedMoodEditEqualizerType) {
            return;
        }
        // Compares references, so a copy with an equal engineId still refreshes the rows.
        if (selectedMoodEditEqualizerType != mSelectingEffect) {
            final int previousCount = getItemCount();
            mSelectingEffect = selectedMoodEditEqualizerType;
            notify(previousCount);
        }
    }

    // With nothing selected, the position of the default type is returned
    public int provideSelectedPosition() {
        // Stays 0 when the array is null or empty or nothing matches.
        int provideSelectedPosition = 0;
        if (null != mEffects) {
            // Example: with items [A, B(default), C], a null selection gives 1; if no item is
            // flagged default, the result is 0.
            final boolean needMatchDefaultType = null == mSelectingEffect;
            for (int ii = 0; ii < mEffects.length; ++ii) {
                if (needMatchDefaultType) {
                    if (mEffects[ii].isDefaultType) {
                        provideSelectedPosition = ii;
                        break;
                    }
                } else {
                    if (mEffects[ii].engineId == mSelectingEffect.engineId) {
                        provideSelectedPosition = ii;
                        break;
                    }
                }
            }
        }
        return provideSelectedPosition;
    }

    public MoodEditEqualizerType getItem(int position) {
        MoodEditEqualizerType item = null;
        // Negative or too-large positions return null rather than throwing, and onBindViewHolder
        // then skips binding.
        if (position >= 0 && null != mEffects) {
            if (mEffects.length > position) {
                item = mEffects[position];
            }
        }
        return item;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without longClickable, the holder gets no long-click listener.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tune_equalizer_type, parent, false),
                mSelectingColor, mNormalColor, mClickListener, longClickable ? mLongClickListener : null);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        final MoodEditEqualizerType moodEditEqualizerType = getItem(position);
        // With no selection set, the default type is shown as selected.
        if (null != moodEditEqualizerType) {
            holder.bindData(moodEditEqualizerType, null == mSelectingEffect
                    ? moodEditEqualizerType.isDefaultType
                    : moodEditEqualizerType.engineId == mSelectingEffect.engineId);
        }
    }

    @Override
    public int getItemCount() {
        return null == mEffects ? 0 : mEffects.length;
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

        private final View moodSingTuneEqualizerAdapter_v_bg;
        private final TextView moodSingTuneEqualizerAdapter_tv_name;
        private final ImageView moodSingTuneEqualizerAdapter_iv_vip;
        private final ImageView moodSingTuneEqualizerAdapter_iv_icon;
        /**
         * The type last bound; the adapter's listeners read it via the view tag.
         */
        private MoodEditEqualizerType mHolderReferenceRoomEqualizerType;

        private InnerHolder(View itemView, int selectingColor, int normalColor, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            longClickable = null != longClickListener;
            if (longClickable) {
                itemView.setOnLongClickListener(longClickListener);
            }
            // Lets the shared listeners get from the tapped view back to this holder.
            itemView.setTag(this);
            this.mSelectingColor = selectingColor;
            this.mNormalColor = normalColor;
            moodSingTuneEqualizerAdapter_v_bg = itemView.findViewById(R.id.moodSingTuneEqualizerAdapter_v_bg);
            moodSingTuneEqualizerAdapter_tv_name = itemView.findViewById(R.id.moodSingTuneEqualizerAdapter_tv_name);
            moodSingTuneEqualizerAdapter_iv_vip = itemView.findViewById(R.id.moodSingTuneEqualizerAdapter_iv_vip);
            moodSingTuneEqualizerAdapter_iv_icon = itemView.findViewById(R.id.moodSingTuneEqualizerAdapter_iv_icon);
        }

        private void bindData(MoodEditEqualizerType moodEditEqualizerType,
                              boolean selected) {
            this.mHolderReferenceRoomEqualizerType = moodEditEqualizerType;
            if (null != this.mHolderReferenceRoomEqualizerType) {
                moodSingTuneEqualizerAdapter_tv_name.setText(moodEditEqualizerType.nameStringRes);
                // The badge shows only for VIP types; GONE frees its space for the others.
                moodSingTuneEqualizerAdapter_iv_vip.setVisibility(moodEditEqualizerType.isVipType ? View.VISIBLE : View.GONE);
                if (selected) {
                    moodSingTuneEqualizerAdapter_tv_name.setTextColor(mSelectingColor);
                    moodSingTuneEqualizerAdapter_v_bg.setBackgroundResource(R.drawable.shape_oval_solid_none_none_stroke_1_5dp_white);
                    // Scale and padding are reset on select because a recycled holder may still
                    // carry the shrunk unselected state from an earlier bind.
                    moodSingTuneEqualizerAdapter_v_bg.setScaleX(1.0f);
                    moodSingTuneEqualizerAdapter_v_bg.setScaleY(1.0f);
                    moodSingTuneEqualizerAdapter_iv_icon.setImageResource(moodEditEqualizerType.drawableSelectRes);
                    moodSingTuneEqualizerAdapter_iv_icon.setPadding(0, 0, 0, 0);
                } else {
                    moodSingTuneEqualizerAdapter_tv_name.setTextColor(mNormalColor);
                    moodSingTuneEqualizerAdapter_v_bg.setBackgroundResource(R.drawable.shape_oval_solid_none_none_stroke_1_5dp_white20);
                    // Unselected rings shrink to 91.2% around the view's pivot, which is its
                    // center by default; for example, a 100px ring draws about 91px wide.
                    moodSingTuneEqualizerAdapter_v_bg.setScaleX(0.912f);
                    moodSingTuneEqualizerAdapter_v_bg.setScaleY(0.912f);
                    moodSingTuneEqualizerAdapter_iv_icon.setImageResource(moodEditEqualizerType.drawableUnSelectRes);
                    // Shifts the unselected icon down by paddingTop, which is 4dp in pixels.
                    moodSingTuneEqualizerAdapter_iv_icon.setPadding(0, paddingTop, 0, 0);
                }
            }
        }
        /**
         * Instance initializers run during construction, so this value is ready before any
         * bindData call even though it is declared after it.
         */
        private final int paddingTop = DipPxConversion.dip2px(4);
    }

    /*
     * Listener
     */

    public interface Listener {

        void onEqualizerClicked(MoodEditEqualizerType equalizerType); // 被点击了

        /**
         * Returning true consumes the long press; false leaves it unconsumed.
         */
        boolean onEqualizerLongClicked(MoodEditEqualizerType equalizerType); // 被长按了
    }

}
