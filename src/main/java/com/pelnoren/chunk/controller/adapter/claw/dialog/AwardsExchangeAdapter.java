/*
 * Shows claw-doll prizes in a RecyclerView list where at most one row is selected at a time.
 * selectPosition is the shared state: the click handler toggles it and redraws the rows involved,
 * setData resets or forces it, and bindData reads it to style each row. Every change of selection
 * is reported to the listener as the chosen prize, or as null when the selection is cleared. When
 * a load yields exactly one prize, that prize is selected at once.
 */
package com.pelnoren.chunk.controller.adapter.claw.dialog;

import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:娃娃游戏兑换列表适配器
 */
public class AwardsExchangeAdapter extends BaseRecyclerViewAdapter<AwardsExchangeAdapter.AwardsExchangeViewHolder> {

    private final List<ClawDollPrizesEntity> mList = new ArrayList<>();
    private AwardsExchangeSelectListener mListener;
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }

            AwardsExchangeSelectListener listener = mListener;
            switch (v.getId()) {
                case R.id.rootView:
                    // Without a listener a tap changes nothing, not even the selection.
                    if (listener != null) {
                        // bindData stores the row position under tag_0 and the prize under tag_1;
                        // the position is the one the row had when it was bound.
                        int tag = (int) v.getTag(R.id.tag_0);
                        ClawDollPrizesEntity entity = (ClawDollPrizesEntity) v.getTag(R.id.tag_1);
                        // Three cases. With nothing selected, this row becomes selected. With
                        // another row selected, the selection moves and both rows are redrawn:
                        // selected 2, tap 5 gives selectPosition 5 and redraws rows 5 and 2.
                        // Tapping the selected row clears the selection and reports null.
                        if (selectPosition == -1) {//无选中的
                            selectPosition = tag;
                            notifyItemChanged(tag);
                        } else if (selectPosition != tag) {//我与选中的不是一个人
                            int old = selectPosition;
                            selectPosition = tag;
                            notifyItemChanged(tag);
                            notifyItemChanged(old);
                        } else {
                            selectPosition = -1;
                            entity = null;
                            notifyItemChanged(tag);
                        }
                        // Called on every tap that has a listener, after the selection state has
                        // been updated.
                        listener.onSelectAwards(entity);
                    }
                    break;
            }
        }
    };
    /**
     * -1 means no row is selected. Only the click handler and setData change it; setData clears
     * it unless exactly one prize is loaded.
     */
    private int selectPosition = -1;

    public void setListener(AwardsExchangeSelectListener listener) {
        this.mListener = listener;
    }

    public void setData(List<ClawDollPrizesEntity> list) {
        int itemCount = getItemCount();
        // success is false only when both the old and new lists are empty, which skips notify; the
        // selection logic below still runs.
        boolean success = false;
        if (!mList.isEmpty()) {
            mList.clear();
            success = true;
        }

        if (!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
            success = true;
        }
        // A single prize is selected and reported at once, even if it was already selected.
        // list.get(0) cannot fail here, because the one item can only have come from the new list.
        if (getItemCount() == 1) { // 只有一个选项 选中后进行提示
            selectPosition = 0;
            if (mListener != null) {
                mListener.onSelectAwards(list.get(0));
            }
        } else if (selectPosition != -1) {
            selectPosition = -1;
            if (mListener != null) {
                mListener.onSelectAwards(null);
            }
        }
        // Runs after the selection change, so rebound rows read the new selectPosition.
        if (success) {
            notify(itemCount);
        }
    }

    private ClawDollPrizesEntity getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public AwardsExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claw_awards_exchange_item, parent, false);
        return new AwardsExchangeViewHolder(view, mOnBaseClickListener);
    }

    @Override
    public void onBindViewHolder(AwardsExchangeViewHolder holder, int position) {
        holder.bindData(position, selectPosition, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class AwardsExchangeViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView imgAwards;
        private final View imgBoundBg;
        private final View llBottomView;
        private final BaseTextView tvAwardsName;
        private final ImageView imgAwardsSelect;

        private final DisplayImageOptions mOptions;
        /**
         * Corner radius for the row outline: 10dp converted to pixels, once per holder.
         */
        private final int dip10 = DipPxConversion.dip2px(10);

        AwardsExchangeViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            rootView.setOnClickListener(listener);
            imgAwards = itemView.findViewById(R.id.imgAwards);
            imgBoundBg = itemView.findViewById(R.id.imgBoundBg);
            llBottomView = itemView.findViewById(R.id.llBottomView);
            tvAwardsName = itemView.findViewById(R.id.tvAwardsName);
            imgAwardsSelect = itemView.findViewById(R.id.imgAwardsSelect);
            mOptions = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room)
                    .build();
        }

        private void bindData(int position, int selectPosition, ClawDollPrizesEntity data) {
            // The provider reads the view's size each time the outline is computed, so the rounded
            // clip follows layout changes; a new provider is created on every bind.
            ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dip10);
                }
            };
            rootView.setOutlineProvider(outlineProvider);
            rootView.setClipToOutline(true);
            // With null data the outline is still applied, but the tags and styling stay as they
            // were.
            if (data != null) {
                rootView.setTag(R.id.tag_0, position);
                rootView.setTag(R.id.tag_1, data);
                // A selected row shows imgBoundBg and imgAwardsSelect with white text. Other rows
                // remove imgBoundBg from layout (GONE) but keep the space of imgAwardsSelect
                // (INVISIBLE).
                if (selectPosition == position) {//选中
                    imgBoundBg.setVisibility(View.VISIBLE);
                    llBottomView.setBackgroundColor(ContextCompat.getColor(llBottomView.getContext(), R.color.color_ff8e43_90));
                    imgAwardsSelect.setVisibility(View.VISIBLE);
                    tvAwardsName.setTextColor(ContextCompat.getColor(tvAwardsName.getContext(), R.color.white));
                } else {//没选中
                    imgBoundBg.setVisibility(View.GONE);
                    llBottomView.setBackgroundColor(ContextCompat.getColor(llBottomView.getContext(), R.color.yc_20b_90));
                    imgAwardsSelect.setVisibility(View.INVISIBLE);
                    tvAwardsName.setTextColor(ContextCompat.getColor(tvAwardsName.getContext(), R.color.SIREN_text_3));
                }
                tvAwardsName.setText(data.getName());
                ImageLoader.ins().displayImage(data.getCoverImage(), imgAwards, mOptions);
            }
        }
    }

    /**
     * Gets the selected prize, or null whenever the selection is cleared.
     */
    public interface AwardsExchangeSelectListener {
        void onSelectAwards(ClawDollPrizesEntity entity);
    }
}
