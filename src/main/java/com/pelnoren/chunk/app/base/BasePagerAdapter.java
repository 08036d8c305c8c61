package com.pelnoren.chunk.app.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

/**
 * A ViewPager adapter written like a RecyclerView adapter: pages are holders made by
 * onCreateViewHolder and filled by onBindViewHolder. Holders of removed pages are kept and used
 * again for new pages.
 */
public abstract class BasePagerAdapter<VH extends BasePagerAdapter.AbsHolder> extends PagerAdapter {

    /**
     * One page and its views.
     */
    public static abstract class AbsHolder {
        public final View itemView;

        public AbsHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final LinkedList<VH> mRecycledHolders = new LinkedList<>();

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VH holder = mRecycledHolders.poll();
        if (holder == null) {
            holder = onCreateViewHolder(container, 0);
        }
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        mRecycledHolders.offer(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object instanceof AbsHolder && ((AbsHolder) object).itemView == view;
    }
}
