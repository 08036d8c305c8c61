/*
 * Shows an array of tone types as a RecyclerView list and marks one of them as selected: the
 * selected row is drawn full size with a bright name, and the others are shrunk and dimmed.
 * setRequiredParameters must be called first, because it supplies the items, colors, listener and
 * long-click switch, and the list stays empty until then. Rows are matched to the selection by
 * engineId, and a null selection means the item flagged isDefaultType is shown as selected. Each
 * row's holder is stored as its view's tag, so one shared click listener and one shared long-click
 * listener can find the bound item and pass it to the Listener.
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
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.party.R;

public final class MoodEditSingTuneEffectsAdapter extends BaseRecyclerViewAdapter<MoodEditSingTuneEffectsAdapter.InnerHolder> {
    private MoodEditToneType[] mEffects;
    /**
     * Currently selected type. Null means the default-type item counts as selected. It is compared
     * to items by engineId, not by reference.
     */
    private MoodEditToneType mSelectingEffect;
    private int mSelectingColor;
    private int mNormalColor;
    private boolean longClickable;
    private Listener mListener;

    public interface Listener {
        void onTuneClicked(MoodEditToneType data);

        boolean onTuneLongClicked(MoodEditToneType data);
    }

    /**
     * The colors and the long-click flag are copied into each holder when that holder is created,
     * so holders that already exist keep the values in force at their creation. The count is read
     * before the array is replaced, so it reflects the old data when passed to notify.
     */
    public void setRequiredParameters(Context context, MoodEditToneType[] effects, MoodEditToneType selecting, boolean longClickable, Listener listener) {
        int oldCount = getItemCount();
        this.mSelectingColor = ContextCompat.getColor(context, R.color.yc_white);
        this.mNormalColor = ContextCompat.getColor(context, R.color.yc_white_60);
        this.longClickable = longClickable;
        this.mListener = listener;
        mEffects = effects;
        mSelectingEffect = selecting;
        notify(oldCount);
    }

    /**
     * A null argument is ignored, so this method cannot return the list to the default-item state;
     * only setRequiredParameters with a null selection does that. The check is by reference, so a
     * different object with the same engineId still triggers notify even though the same row stays
     * highlighted.
     */
    public void updateSelecting(MoodEditToneType selecting) {
        if (selecting == null) {
            return;
        }
        if (selecting != mSelectingEffect) {
            int oldCount = getItemCount();
            mSelectingEffect = selecting;
            notify(oldCount);
        }
    }

    /**
     * Returns the index of the first item whose engineId matches the selection, or of the first
     * default-type item when nothing is selected. It falls back to 0 when the array is null or
     * empty or nothing matches. For engineIds 5, 7 and 9 and a selection with engineId 9, it
     * returns 2.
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

    public MoodEditToneType getItem(int position) {
        // Bounds-checked lookup: for a 3-item array, positions -1 and 3 both give null instead of
        // throwing.
        return position < 0 || mEffects == null || mEffects.length <= position ? null : mEffects[position];
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The long-click listener is passed only when long clicks were enabled at the moment this
        // holder is made.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tune_effect_type, parent, false), mSelectingColor, mNormalColor, mClickListener, longClickable ? mLongClickListener : null);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        MoodEditToneType data = getItem(position);
        // While no selection is set, the default-type item is shown as selected.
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
                MoodEditToneType type = ((InnerHolder) object).mHolderReferenceRoomEffectType;
                if (type != null && mListener != null) {
                    mListener.onTuneClicked(type);
                }
            }
        }
    };

    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object object = v.getTag();
            if (object instanceof InnerHolder) {
                MoodEditToneType type = ((InnerHolder) object).mHolderReferenceRoomEffectType;
                // Long clicks are handled only for the row that is currently selected. For any
                // other row, or when no selection has been set yet, false is returned, so the
                // event is not consumed and the Listener is not called.
                if (type != null && mSelectingEffect != null) {
                    return type.engineId == mSelectingEffect.engineId && mListener != null && mListener.onTuneLongClicked(type);
                }
            }
            return false;
        }
    };

    public static final class InnerHolder extends RecyclerView.ViewHolder {
        private final TextView roomSingTuneEffectAdapter_tv_name;
        private final ImageView roomSingTuneEffectAdapter_iv_vip;
        private final View roomSingTuneEffectAdapter_v_bg;
        private final ImageView roomSingTuneEffectAdapter_iv_icon;
        private final int mSelectingColor;
        private final int mNormalColor;
        private final int paddingTop;
        /**
         * Item last bound to this row, read by the adapter's listeners through the view tag.
         */
        private MoodEditToneType mHolderReferenceRoomEffectType;
        final boolean longClickable;

        private InnerHolder(View itemView, int selectingColor, int normalColor, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            paddingTop = DipPxConversion.dip2px(4.0f);
            itemView.setOnClickListener(clickListener);
            longClickable = longClickListener != null;
            if (longClickable) {
                itemView.setOnLongClickListener(longClickListener);
            }
            // Storing the holder as the tag is what lets the shared listeners map a clicked view
            // back to its bound item.
            itemView.setTag(this);

            mSelectingColor = selectingColor;
            mNormalColor = normalColor;

            roomSingTuneEffectAdapter_v_bg = itemView.findViewById(R.id.roomSingTuneEffectAdapter_v_bg);
            roomSingTuneEffectAdapter_tv_name = itemView.findViewById(R.id.roomSingTuneEffectAdapter_tv_name);
            roomSingTuneEffectAdapter_iv_vip = itemView.findViewById(R.id.roomSingTuneEffectAdapter_iv_vip);
            roomSingTuneEffectAdapter_iv_icon = itemView.findViewById(R.id.roomSingTuneEffectAdapter_iv_icon);
        }

        private void bindData(MoodEditToneType data, boolean isSelecting) {
            mHolderReferenceRoomEffectType = data;
            if (mHolderReferenceRoomEffectType != null) {
                roomSingTuneEffectAdapter_iv_icon.setImageResource(data.drawableRes);
                roomSingTuneEffectAdapter_tv_name.setText(data.nameStringRes);
                roomSingTuneEffectAdapter_iv_vip.setVisibility(data.isVipType ? View.VISIBLE : View.GONE);
                // Unselected rows scale the background to 0.912, so a 100 px background shows
                // about 91 px wide, and the icon is pushed down by the 4 dp top padding. Both
                // branches set every property, so a recycled holder does not keep the look of its
                // previous state.
                if (isSelecting) {
                    roomSingTuneEffectAdapter_tv_name.setTextColor(mSelectingColor);
                    roomSingTuneEffectAdapter_v_bg.setBackgroundResource(R.drawable.shape_oval_solid_none_none_stroke_1_5dp_white);
                    roomSingTuneEffectAdapter_v_bg.setScaleX(1.0f);
                    roomSingTuneEffectAdapter_v_bg.setScaleY(1.0f);
                    roomSingTuneEffectAdapter_iv_icon.setPadding(0, 0, 0, 0);
                } else {
                    roomSingTuneEffectAdapter_tv_name.setTextColor(mNormalColor);
                    roomSingTuneEffectAdapter_v_bg.setBackgroundResource(R.drawable.shape_oval_solid_none_none_stroke_1_5dp_white20);
                    roomSingTuneEffectAdapter_v_bg.setScaleX(0.912f);
                    roomSingTuneEffectAdapter_v_bg.setScaleY(0.912f);
                    roomSingTuneEffectAdapter_iv_icon.setPadding(0, paddingTop, 0, 0);
                }
            }

        }
    }

}
