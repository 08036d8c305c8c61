/*
 * Shows an array of reverberation types as a RecyclerView list with one row marked as selected.
 * The selected row gets full-size artwork, a stroked name background, a visible overlay view and a
 * VIP badge with no margins. setRequiredParameters must run first to supply the items, listener
 * and long-click switch, and the list is empty until then. Rows are matched to the selection by
 * engineId, and a null selection means the isDefaultType item is shown as selected. Each holder is
 * stored as its view's tag, so the shared click listeners can find the bound item and forward it
 * to the Listener.
 */
package com.pelnoren.chunk.controller.adapter.mood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.party.R;

public final class MoodEditSingTuneReverberationsAdapter extends BaseRecyclerViewAdapter<MoodEditSingTuneReverberationsAdapter.InnerHolder> {
    private MoodEditReverberationType[] mEffects;
    /**
     * Currently selected type. Null means the default-type item counts as selected; otherwise rows
     * are compared to it by engineId.
     */
    private MoodEditReverberationType mSelectingEffect;
    private int mSelectingColor;
    private int mNormalColor;
    private boolean longClickable;
    private Listener mListener;

    public interface Listener {
        void onReverberationClicked(MoodEditReverberationType data);

        boolean onReverberationLongClicked(MoodEditReverberationType data);
    }

    /**
     * Both colors are set to the same white, so the name color does not change with selection.
     * Selection is shown only by the background, scale, overlay and badge margins. Holders copy
     * the colors and the long-click flag when they are created, and the old count is read before
     * the array is replaced.
     */
    public void setRequiredParameters(Context context, MoodEditReverberationType[] effects, MoodEditReverberationType selecting, boolean longClickable, Listener listener) {
        int oldCount = getItemCount();
        this.mNormalColor = this.mSelectingColor = ContextCompat.getColor(context, R.color.yc_white);
        this.longClickable = longClickable;
        this.mListener = listener;
        this.mEffects = effects;
        this.mSelectingEffect = selecting;
        notify(oldCount);
    }

    /**
     * Null is ignored, so only setRequiredParameters can clear the selection back to the default
     * item. The comparison is by reference, so an object with the same engineId but a different
     * identity still triggers notify.
     */
    public void updateSelecting(MoodEditReverberationType selecting) {
        if (selecting == null) {
            return;
        }
        if (selecting != mSelectingEffect) {
            int oldCount = getItemCount();
            this.mSelectingEffect = selecting;
            notify(oldCount);
        }
    }

    /**
     * Returns the index of the first row that onBindViewHolder would draw as selected. It is 0
     * when the array is null or empty or nothing matches. For engineIds 3, 8 and 8 and a selection
     * with engineId 8, it returns 1, the first match.
     */
    public int provideSelectedPosition() {
        int position = 0;
        if (mEffects != null) {
            boolean selectIsDefault = mSelectingEffect == null;
            for (int i = 0; i < mEffects.length; i++) {
                if (selectIsDefault ? mEffects[i].isDefaultType : mEffects[i].engineId == mSelectingEffect.engineId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public MoodEditReverberationType getItem(int position) {
        // Bounds-checked lookup: with 4 items, position 4 or -1 returns null rather than throwing.
        return position < 0 || mEffects == null || mEffects.length <= position ? null : mEffects[position];
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The long-click listener is attached only if long clicks were enabled when this holder
        // was created.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tune_reververation_type, parent, false), mSelectingColor, mNormalColor, mClickListener, longClickable ? mLongClickListener : null);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        MoodEditReverberationType data = getItem(position);
        // Without a selection the item flagged as default is shown as selected, as in
        // provideSelectedPosition.
        if (data != null) {
            holder.bindData(data, mSelectingEffect == null ? data.isDefaultType : data.engineId == mSelectingEffect.engineId);
        }
    }

    @Override
    public int getItemCount() {
        return mEffects == null ? 0 : mEffects.length;
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object object = v.getTag();
            if (object instanceof InnerHolder) {
                MoodEditReverberationType type = ((InnerHolder) object).mHolderReferenceRoomReverberationType;
                if (type != null && mListener != null) {
                    mListener.onReverberationClicked(type);
                }
            }
        }
    };

    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object object = v.getTag();
            if (object instanceof InnerHolder) {
                MoodEditReverberationType type = ((InnerHolder) object).mHolderReferenceRoomReverberationType;
                // Only a long click on the currently selected row can reach the Listener. Every
                // other row, and any row before a selection is set, returns false, so the event is
                // not consumed.
                if (type != null && mSelectingEffect != null) {
                    return type.engineId == mSelectingEffect.engineId && mListener != null && mListener.onReverberationLongClicked(type);
                }
            }
            return false;
        }
    };

    public static final class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView tuneReverberationAdapter_tv_name;
        private final ImageView tuneReverberationAdapter_iv_vip;
        private final ImageView tuneReverberationAdapter_iv_bg;
        private final View tuneReverberationAdapter_v_mongolia;
        private final int mSelectingColor;
        private final int mNormalColor;
        /**
         * Pixel value of dip2px(3.5f), used as the VIP badge's right and bottom margin on
         * unselected rows.
         */
        private final int margin3dp;
        private MoodEditReverberationType mHolderReferenceRoomReverberationType;
        final boolean longClickable;

        private InnerHolder(View itemView, int selectingColor, int normalColor, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            margin3dp = DipPxConversion.dip2px(3.5f);
            itemView.setOnClickListener(clickListener);
            longClickable = longClickListener != null;
            if (longClickable) {
                itemView.setOnLongClickListener(longClickListener);
            }
            // The tag lets the shared listeners turn the clicked view back into this holder and
            // its bound item.
            itemView.setTag(this);

            mSelectingColor = selectingColor;
            mNormalColor = normalColor;

            tuneReverberationAdapter_tv_name = itemView.findViewById(R.id.tuneReverberationAdapter_tv_name);
            tuneReverberationAdapter_iv_vip = itemView.findViewById(R.id.tuneReverberationAdapter_iv_vip);
            tuneReverberationAdapter_iv_bg = itemView.findViewById(R.id.tuneReverberationAdapter_iv_bg);
            tuneReverberationAdapter_v_mongolia = itemView.findViewById(R.id.tuneReverberationAdapter_v_mongolia);
        }

        private void bindData(MoodEditReverberationType data, boolean isSelecting) {
            mHolderReferenceRoomReverberationType = data;
            if (mHolderReferenceRoomReverberationType != null) {
                tuneReverberationAdapter_tv_name.setText(data.nameStringRes);
                tuneReverberationAdapter_iv_bg.setImageResource(data.drawableRes);
                tuneReverberationAdapter_iv_vip.setVisibility(data.isVipType ? View.VISIBLE : View.GONE);
                // The cast requires the badge's parent in item_tune_reververation_type to be a
                // FrameLayout; otherwise it throws ClassCastException. The params object is then
                // changed in place below.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tuneReverberationAdapter_iv_vip.getLayoutParams();
                // Each branch sets the name background, image scale, overlay visibility and badge
                // margins. A recycled holder therefore never keeps the other state. Unselected
                // artwork is scaled to 0.912, so 100 px shows about 91 px wide.
                if (isSelecting) {
                    tuneReverberationAdapter_tv_name.setTextColor(mSelectingColor);
                    tuneReverberationAdapter_tv_name.setBackgroundResource(R.drawable.shape_oval_solid_none_none_stroke_1_5dp_white);
                    tuneReverberationAdapter_iv_bg.setScaleX(1.0f);
                    tuneReverberationAdapter_iv_bg.setScaleY(1.0f);
                    tuneReverberationAdapter_v_mongolia.setVisibility(View.VISIBLE);
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    tuneReverberationAdapter_tv_name.setTextColor(mNormalColor);
                    tuneReverberationAdapter_tv_name.setBackground(null);
                    tuneReverberationAdapter_iv_bg.setScaleX(0.912f);
                    tuneReverberationAdapter_iv_bg.setScaleY(0.912f);
                    tuneReverberationAdapter_v_mongolia.setVisibility(View.GONE);
                    layoutParams.setMargins(0, 0, margin3dp, margin3dp);
                }
                // setMargins only changes the params object, so requestLayout is needed for the
                // new margins to take effect.
                tuneReverberationAdapter_iv_vip.requestLayout();
            }
        }
    }

}
