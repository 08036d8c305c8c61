/*
 * Renders a fixed row of five tabs whose titles come from string resources. The selected tab gets
 * black text and a visible underline image. A tap only reports the tapped position to the
 * TabClickListener; the highlight moves when the caller passes a position to setSelectedPosition,
 * which refreshes just the new and former rows. Each holder keeps its bound position and sets
 * itself as its root view's tag so the shared click listener can read that position back.
 */
package com.pelnoren.chunk.controller.adapter.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.party.R;

public class GiftRankTabAdapter extends BaseRecyclerViewAdapter<GiftRankTabAdapter.InnerHolder> {

    /**
     * Both colors are resolved once from the constructor's context and reused on every bind.
     */
    private final int selectedTextColor;
    private final int unselectedTextColor;

    /**
     * String resource ids in display order; their count fixes getItemCount at five.
     */
    private final int[] mTabs = new int[] {
            R.string.gift_receive_title,
            R.string.gift_send_title,
            R.string.common_recharge,
            R.string.room_compere_red_envelope_title,
            R.string.other_title,
    };
    /**
     * -1 means no tab is selected, so every row starts unselected.
     */
    private int mSelectedPosition = -1;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            // The tag is the holder itself, set in its constructor, so the reported position is
            // whatever it last bound.
            if (tag instanceof InnerHolder) {
                onItemClicked(((InnerHolder) tag).position);
            }
        }
    };
    private TabClickListener mListener;

    public GiftRankTabAdapter(Context context) {
        selectedTextColor = ContextCompat.getColor(context, R.color.black);
        unselectedTextColor = ContextCompat.getColor(context, R.color.yc_50b);
    }

    public void setListener(TabClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_rank_tabs, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(position, getTabNameRes(position));
    }

    public int getTabNameRes(int position) {
        // Returns 0 for positions outside the table, such as -1 or 5.
        int resId = 0;
        if (position >= 0 && mTabs != null && mTabs.length > position) {
            resId = mTabs[position];
        }
        return resId;
    }

    @Override
    public int getItemCount() {
        return mTabs == null ? 0 : mTabs.length;
    }

    private void onItemClicked(int position) {
        if (mListener != null) {
            mListener.onPositionClicked(position);
        }
    }

    public void setSelectedPosition(int position) {
        int formerPosition = mSelectedPosition;
        // Passing the current position again does nothing. Example: going from 0 to 2 refreshes
        // rows 2 and 0, while going from -1 to 1 refreshes only row 1, since -1 fails the range
        // check.
        if (position != formerPosition) {
            mSelectedPosition = position;
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position);
            }
            if (formerPosition >= 0 && formerPosition < getItemCount()) {
                notifyItemChanged(formerPosition);
            }
        }
    }

    /**
     * Non-static so bindData can read the adapter's selection and colors, and so the constructor
     * can attach the shared listener.
     */
    public class InnerHolder extends RecyclerView.ViewHolder {
        /**
         * Holds -1 until the first bind and is updated on each bind, so a recycled holder reports
         * its current row.
         */
        private int position = -1;
        private final ImageView ivLine;
        private final TextView tvTitle;

        private InnerHolder(View root) {
            super(root);
            View rootView = root.findViewById(R.id.rootView);
            tvTitle = root.findViewById(R.id.tvTitle);
            ivLine = root.findViewById(R.id.ivLine);
            rootView.setTag(this);
            rootView.setOnClickListener(mClickListener);
        }

        private void bindData(int position, int tabNameRes) {
            this.position = position;
            tvTitle.setText(tabNameRes);
            // The underline is hidden with GONE rather than INVISIBLE, so unselected rows reserve
            // no space for it.
            if (position == mSelectedPosition) {
                tvTitle.setTextColor(selectedTextColor);
                ivLine.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setTextColor(unselectedTextColor);
                ivLine.setVisibility(View.GONE);
            }
        }
    }

    public interface TabClickListener {
        void onPositionClicked(int position);
    }
}
