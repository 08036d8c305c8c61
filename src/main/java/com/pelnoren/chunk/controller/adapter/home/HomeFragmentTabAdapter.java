/*
 * Shows a row of home tabs whose labels are string resource ids and keeps one of them highlighted.
 * refresh replaces the id list, setSelectedPosition moves the highlight by rebinding only the old
 * and the new row, and bindData styles each label by comparing its position with
 * mSelectedPosition. Single and repeated taps reach TabClickListener through one shared listener
 * that finds the holder stored as the item view's tag.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.party.R;

import java.util.List;

public class HomeFragmentTabAdapter extends BaseRecyclerViewAdapter<HomeFragmentTabAdapter.InnerHolder> {
    /**
     * onBaseClick reports a tap with the position recorded at the last bind; onMultiClick reports
     * repeated taps with their count, passed on as the state argument.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                InnerHolder innerHolder = (InnerHolder) tag;
                onItemClicked(innerHolder.position);
            }
        }

        @Override
        protected void onMultiClick(View v, int clicks) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                InnerHolder innerHolder = (InnerHolder) tag;
                onItemDoubleClicked(innerHolder.position, clicks);
            }
        }
    };
    /**
     * -1 means no tab is highlighted.
     */
    private int mSelectedPosition = -1;
    private List<Integer> mTabs;

    private final int selectedTextPixelSize;
    private final int unselectedTextPixelSize;
    private final int selectedTextColor;
    private final int unselectedTextColor;

    public HomeFragmentTabAdapter(Context context) {
        Resources resources = context.getResources();
        selectedTextPixelSize = resources.getDimensionPixelSize(R.dimen.font_larger);
        unselectedTextPixelSize = resources.getDimensionPixelSize(R.dimen.font_large);
        selectedTextColor = ContextCompat.getColor(context, R.color.yc_80b);
        unselectedTextColor = ContextCompat.getColor(context, R.color.yc_50b);
    }

    private TabClickListener mListener;

    public void setListener(TabClickListener listener) {
        mListener = listener;
    }


    /**
     * The old count is taken before the lists are swapped so notify gets the size before the
     * change. The caller's list is kept by reference.
     */
    public void refresh(List<Integer> tabs) {
        int count = getItemCount();
        mTabs = tabs;
        notify(count);
    }


    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tabs, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        int tabNameRes = getTabNameRes(position);
        holder.bindData(position, tabNameRes);
    }

    /**
     * Returns 0 for a negative or out-of-range position, or before refresh is called.
     */
    public int getTabNameRes(int position) {
        int res = 0;
        if (position >= 0) {
            if (mTabs != null && mTabs.size() > position) {
                res = mTabs.get(position);
            }
        }
        return res;
    }

    @Override
    public int getItemCount() {
        return mTabs == null ? 0 : mTabs.size();
    }


    private void onItemClicked(int position) {

        if (mListener != null) {
            mListener.onPositionClicked(position);
        }
    }

    private void onItemDoubleClicked(int position, int clicks) {

        if (mListener != null) {
            mListener.onPositionDoubleClicked(position, clicks);
        }
    }

    /**
     * Does nothing for the current position; otherwise rebinds the new and the old row where each
     * is in range. Example: moving from 1 to 3 rebinds rows 3 and 1; passing -1 rebinds only the
     * old row, leaving none highlighted.
     */
    public void setSelectedPosition(int position) {
        if (position == mSelectedPosition) {
            return;
        }
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
        if (oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }

    }

    public class InnerHolder extends RecyclerView.ViewHolder {

        private int position = -1;
        private final TextView homeFragmentTabAdapter_tv_name;

        private InnerHolder(View itemView) {
            super(itemView);
            homeFragmentTabAdapter_tv_name = itemView.findViewById(R.id.homeFragmentTabAdapter_tv_name);
            // The holder stores itself as the tag so mClickListener can read its bound position.
            itemView.setTag(this);
            itemView.setOnClickListener(mClickListener);
        }

        private void bindData(int position, int resId) {
            this.position = position;
            homeFragmentTabAdapter_tv_name.setText(resId);
            if (position == mSelectedPosition) {
                homeFragmentTabAdapter_tv_name.setTextColor(selectedTextColor);
                // Sizes come from getDimensionPixelSize, so they are applied in pixel units rather
                // than sp.
                homeFragmentTabAdapter_tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextPixelSize);
            } else {
                homeFragmentTabAdapter_tv_name.setTextColor(unselectedTextColor);
                homeFragmentTabAdapter_tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextPixelSize);
            }
        }


    }


    public interface TabClickListener {
        void onPositionClicked(int position);

        void onPositionDoubleClicked(int position, int state);
    }

}
