/*
 * Presents a fixed array of RoomReverberationType options as selectable rows. The row whose
 * engineId equals the current selection gets a highlighted background, and VIP types show a badge.
 * Each row carries its holder as a tag, so one click listener and one long-click listener serve
 * all rows and read the bound type back from it. Taps are always forwarded to the Listener. Long
 * presses are attached only when longClickable is true, and they react only on the row bound to
 * the very object that is selected. The selection can later be moved with updateSelecting but
 * never cleared.
 */
package com.pelnoren.chunk.controller.adapter.room.effect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.party.R;

public final class RoomSingTuneReverberationsAdapter extends BaseRecyclerViewAdapter<RoomSingTuneReverberationsAdapter.InnerHolder> {
    private final boolean longClickable;
    /**
     * Null only when the constructor received null, because updateSelecting returns early on null.
     */
    private RoomReverberationType mSelectingEffect;

    private final RoomReverberationType[] mEffects;

    private final Listener mListener;

    private final View.OnClickListener mClickListener = new OnBaseClickListener(){

        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder){
                InnerHolder iHolder = (InnerHolder) tag;
                // Taps on a row with no bound type, or with no listener, are dropped.
                if (iHolder.mHolderReferenceRoomReverberationType != null && null != mListener){
                    mListener.onEffectClicked(iHolder.mHolderReferenceRoomReverberationType);
                }
            }
        }
    };

    /**
     * 获取该点击需要 在被选择的情况后 点击。顾这里需要对象判断
     */
    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener(){

        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                InnerHolder iHolder = (InnerHolder) tag;
                // The reference check means only the row bound to the selected instance answers a
                // long press, even though highlighting compares engineId. False is returned when
                // the listener does not consume the press, so the view's default handling still
                // runs.
                if (iHolder.mHolderReferenceRoomReverberationType == mSelectingEffect && mListener != null) {
                    if (mListener.onEffectLongClicked(iHolder.mHolderReferenceRoomReverberationType)){
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * The array and listener are fixed here. The initial selection may be null, in which case no
     * row is highlighted until updateSelecting is called.
     */
    public RoomSingTuneReverberationsAdapter(RoomReverberationType[] effects, RoomReverberationType selectingEffect,boolean longClickable, Listener listener) {
        this.longClickable = longClickable;
        mListener = listener;
        mEffects = effects;
        mSelectingEffect = selectingEffect;
    }

    public void updateSelecting(RoomReverberationType selecting){
        if (selecting == null) {
            return;
        }

        int originItemCount = getItemCount();
        // The same object passed again is a no-op. Any other object, even one with an equal
        // engineId, triggers notify with the current count.
        if (selecting != mSelectingEffect) {
            mSelectingEffect = selecting;

            notify(originItemCount);
        }
    }

    /** 获取被选中的位置 */
    public int provideSelectedPosition() {
        int position = 0;
        if (null != mEffects){
            // No selection picks the first default-type entry; otherwise the first entry with an
            // equal engineId is picked. For engineIds [1, 4 (default), 9], a selection with
            // engineId 9 returns 2 and no selection returns 1. Returns 0 when the array is null or
            // nothing matches.
            boolean useDefault = mSelectingEffect == null;
            for (int i = 0; i < mEffects.length; i++) {
                if (useDefault ? mEffects[i].isDefaultType : mEffects[i].engineId == mSelectingEffect.engineId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public RoomReverberationType getItem(int position) {
        RoomReverberationType item = null;
        if (position >= 0 && null != mEffects && mEffects.length > position) {
            item = mEffects[position];
        }
        return item;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing null for the long-click listener keeps the holder from registering one when
        // longClickable is false.
        return new InnerHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_tune_reververation_type, parent, false)
            ,mClickListener,longClickable ? mLongClickListener : null
        );
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        RoomReverberationType item = getItem(position);
        if (item != null) {
            // The highlight flag is false whenever there is no selection. Otherwise it follows
            // engineId equality, not object identity.
            holder.bindData(position, item, mSelectingEffect != null && item.engineId == mSelectingEffect.engineId);
        }
    }

    @Override
    public int getItemCount() {
        return null == mEffects ? 0 : mEffects.length;
    }

    public static final class InnerHolder extends RecyclerView.ViewHolder {

        private RoomReverberationType mHolderReferenceRoomReverberationType;
        private final TextView recordTuneReverberationItem_tv_name;
        private final ImageView recordTuneReverberationItem_iv_vip;

        private InnerHolder(View itemView,View.OnClickListener clickListener,View.OnLongClickListener longClickListener) {
            super(itemView);

            itemView.setOnClickListener(clickListener);
            if (longClickListener != null) {
                itemView.setOnLongClickListener(longClickListener);
            }
            // Tagging the row with its holder lets the shared listeners recover the bound type
            // from the clicked view.
            itemView.setTag(this);

            recordTuneReverberationItem_tv_name = itemView.findViewById(R.id.recordTuneReverberationItem_tv_name);
            recordTuneReverberationItem_iv_vip = itemView.findViewById(R.id.recordTuneReverberationItem_iv_vip);
        }

        private void bindData(int position, RoomReverberationType item,boolean selecting){
            // Assigned before anything else so the listeners act on the type this row now shows.
            this.mHolderReferenceRoomReverberationType = item;
            if (item != null) {
                recordTuneReverberationItem_tv_name.setText(item.nameStringRes);
                // GONE, not INVISIBLE, so non-VIP rows leave no empty space where the badge would
                // be.
                recordTuneReverberationItem_iv_vip.setVisibility(item.isVipType ? View.VISIBLE : View.GONE);

                if (selecting) {
                    itemView.setBackgroundResource(R.drawable.shape_tune_reverberation_selected);
                }else{
                    itemView.setBackgroundResource(R.drawable.shape_solid_80b_stroke_none_radius_10);
                }
            }
        }
    }

    public interface Listener {
        void onEffectClicked(RoomReverberationType item);

        /**
         * True means the press was consumed; false hands it back to the view's normal long-press
         * handling.
         */
        boolean onEffectLongClicked(RoomReverberationType item);
    }
}
