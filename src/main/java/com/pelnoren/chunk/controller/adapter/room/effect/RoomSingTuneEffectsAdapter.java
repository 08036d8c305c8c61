/*
 * Lists a fixed array of RoomEffectType choices. It highlights the row whose engineId matches the
 * selected effect and shows a VIP badge on VIP types. Every row tags itself with its holder, so
 * the shared click and long-click listeners can recover the effect that row shows. Taps go
 * straight to the Listener. Long presses are wired only when the adapter was built long-clickable,
 * and they act only on the row holding the selected effect object. After construction only the
 * selection changes, through updateSelecting.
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
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.party.R;

public final class RoomSingTuneEffectsAdapter extends BaseRecyclerViewAdapter<RoomSingTuneEffectsAdapter.InnerHolder> {
    /**
     * When false, rows get no long-click listener at all, so onEffectLongClicked can never be
     * reached.
     */
    private final boolean longClickable;
    /**
     * Can be null only if the constructor was given null. Because updateSelecting ignores null, a
     * selection once set cannot be cleared.
     */
    private RoomEffectType mSelectingEffect;

    private final RoomEffectType[] mEffects;

    private final Listener mListener;

    private final View.OnClickListener mClickListener = new OnBaseClickListener(){

        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder){
                InnerHolder iHolder = (InnerHolder) tag;
                // A row that has not yet been bound holds no effect, so its taps are ignored.
                if (iHolder.mHolderReferenceRoomEffectType != null && null != mListener){
                    mListener.onEffectClicked(iHolder.mHolderReferenceRoomEffectType);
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
                // This uses a reference comparison, not the engineId test used for highlighting. A
                // different object that shares the selected engineId therefore does not react.
                // When the listener declines, false is returned and the view goes on with its
                // normal long-press handling.
                if (iHolder.mHolderReferenceRoomEffectType == mSelectingEffect && mListener != null) {
                    if (mListener.onEffectLongClicked(iHolder.mHolderReferenceRoomEffectType)){
                        return true;
                    }
                }
            }
            return false;
        }
    };

    public RoomSingTuneEffectsAdapter(RoomEffectType[] effects, RoomEffectType selectingEffect,boolean longClickable, Listener listener) {
        this.longClickable = longClickable;
        mListener = listener;
        mEffects = effects;
        mSelectingEffect = selectingEffect;
    }

    public void updateSelecting(RoomEffectType selecting){
        if (selecting == null) {
            return;
        }

        int originItemCount = getItemCount();
        // Only a different object causes a rebind; passing the current selection again does
        // nothing.
        if (selecting != mSelectingEffect) {
            mSelectingEffect = selecting;

            notify(originItemCount);
        }
    }

    /** 获取被选中的位置 */
    public int provideSelectedPosition() {
        int position = 0;
        if (null != mEffects){
            // With no selection, the first default-type effect is chosen; otherwise it is the
            // first effect with the same engineId. For engineIds [3 (default), 5, 7], a selection
            // with engineId 7 gives 2 and no selection gives 0. If nothing matches, 0 is returned.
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

    public RoomEffectType getItem(int position) {
        RoomEffectType item = null;
        // A negative index, a missing array or an index past the end yields null rather than an
        // exception.
        if (position >= 0 && null != mEffects && mEffects.length > position) {
            item = mEffects[position];
        }
        return item;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_tune_reververation_type, parent, false)
            ,mClickListener,longClickable ? mLongClickListener : null
        );
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        RoomEffectType item = getItem(position);
        // When getItem returns null the holder is left with its previous binding.
        if (item != null) {
            // Selection is judged by engineId, so an equal-id effect is highlighted even when it
            // is a different object. A null selection highlights nothing.
            holder.bindData( item, mSelectingEffect != null && item.engineId == mSelectingEffect.engineId);
        }
    }

    @Override
    public int getItemCount() {
        return null == mEffects ? 0 : mEffects.length;
    }

    public static final class InnerHolder extends RecyclerView.ViewHolder {

        private RoomEffectType mHolderReferenceRoomEffectType;
        private final TextView recordTuneReverberationItem_tv_name;
        private final ImageView recordTuneReverberationItem_iv_vip;

        private InnerHolder(View itemView,View.OnClickListener clickListener,View.OnLongClickListener longClickListener) {
            super(itemView);

            itemView.setOnClickListener(clickListener);
            if (longClickListener != null) {
                itemView.setOnLongClickListener(longClickListener);
            }
            itemView.setTag(this);

            recordTuneReverberationItem_tv_name = itemView.findViewById(R.id.recordTuneReverberationItem_tv_name);
            recordTuneReverberationItem_iv_vip = itemView.findViewById(R.id.recordTuneReverberationItem_iv_vip);
        }

        private void bindData(RoomEffectType item,boolean selecting){
            // The effect is stored before the null check, so the click listeners always see the
            // latest bind.
            this.mHolderReferenceRoomEffectType = item;
            if (item != null) {
                recordTuneReverberationItem_tv_name.setText(item.nameStringRes);
                recordTuneReverberationItem_iv_vip.setVisibility(item.isVipType ? View.VISIBLE : View.GONE);

                // Both backgrounds are set explicitly, so a recycled row never keeps the highlight
                // from the effect it showed before.
                if (selecting) {
                    itemView.setBackgroundResource(R.drawable.shape_tune_reverberation_selected);
                }else{
                    itemView.setBackgroundResource(R.drawable.shape_solid_80b_stroke_none_radius_10);
                }
            }
        }
    }

    public interface Listener {
        void onEffectClicked(RoomEffectType item);

        /**
         * Return true when the long press was handled; false lets it fall through to the view's
         * default behaviour.
         */
        boolean onEffectLongClicked(RoomEffectType item);
    }
}
