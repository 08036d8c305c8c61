/*
 * Lays out a list of items across ViewPager pages, each page a grid of cells from one layout
 * resource. The subclass supplies the grid size, the cell layout, binding and click handling; the
 * product of the two grid numbers is the page size mPage. instantiateItem reuses a page view from
 * a queue or builds one, records it in map under its page position, binds each cell and attaches
 * the shared click listener. destroyItem removes the page, drops it from map and queues it for
 * reuse, so map holds only live pages, which the click listener walks to tell every bound cell
 * whether it was the one clicked.
 */
package com.pelnoren.chunk.app.widget.page;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class HorizontalViewPageAdapter<T> extends PagerAdapter {
    /**
     * Holds detached page views for reuse by instantiateItem.
     */
    private final LinkedBlockingQueue<ViewPageItemView> mViewPageLinkedBlockingQueueView = new LinkedBlockingQueue<>();
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final ArrayList<T> mInfo = new ArrayList<>();
    private final SparseArray<ViewPageItemView> map = new SparseArray<>();
    /**
     * Makes the first cell of page 0 receive one onItemClick with first set to true, the first
     * time it is bound.
     */
    private boolean mFirstOpenGift = true;

    public abstract int onItemLayout();

    public abstract int[] onColumnRow();

    /**
     * Cells per page; onColumnRow must return two positive values, since this is a divisor in
     * getCount.
     */
    private int mPage = 0;

    public HorizontalViewPageAdapter() {
        this.mFirstOpenGift = true;
        int[] cr = onColumnRow();
        if (cr.length > 2) {
            try {
                throw new Exception("Setting line Columns");
            } catch (Exception e) {
            }
        }
        mPage = cr[0] * cr[1];
    }

    public abstract void onBindData(View view, int Position, int itemPosition, int pagePosition, Object info);

    public abstract void onItemClick(View view, T info, boolean first);

    @Override
    public int getCount() {
        int count = mInfo.size();
        // Rounds up: 10 items at 8 per page give 1 + 1 = 2 pages; an empty list gives 0.
        return count / mPage + (count % mPage > 0 ? 1 : 0);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // The entry is removed only if it still holds this page view, so a newer view stored under
        // the same position is kept.
        if (map.get(position) == object) {
            map.remove(position);
        }
        mViewPageLinkedBlockingQueueView.offer((ViewPageItemView) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // poll returns null when the queue is empty, and then a new page view is made.
        ViewPageItemView viewPageItemView = mViewPageLinkedBlockingQueueView.poll();
        if (viewPageItemView == null) {
            viewPageItemView = new ViewPageItemView(container.getContext());
        }
        // The map keeps the view for each position while it is instantiated; destroyItem removes
        // it.
        map.put(position, viewPageItemView);
        // The grid size must be set before initLayoutItem, which reads it to build the rows and
        // cells.
        viewPageItemView.setColumnRow(onColumnRow());
        viewPageItemView.initLayoutItem(onItemLayout(), itemHeight);
        ArrayList<View> views = viewPageItemView.getItemView();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Index into the whole list; for example page 1, cell 2, at 8 per page gives 10.
            int pagePosition = mPage * position + i;
            if (pagePosition < mInfo.size()) {
                try {
                    onBindData(view, position, i, pagePosition, mInfo.get(pagePosition));
                    // i + position is 0 only for the first cell of page 0.
                    if (i + position == 0 && mFirstOpenGift) {
                        onItemClick(view, mInfo.get(pagePosition), true);
                        mFirstOpenGift = false;
                    }
                } catch (Exception e) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(onBaseClickListener);
            } else {
                // Cells past the end of the list on the last page are hidden but keep their place
                // in the grid.
                view.setVisibility(View.INVISIBLE);
            }
        }
        container.addView(viewPageItemView);
        return viewPageItemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * The items are copied into the adapter's own list; null leaves it empty, and the pages are
     * then refreshed.
     */
    public void setInfo(ArrayList<T> infos) {
        mInfo.clear();
        if (infos != null) {
            this.mInfo.addAll(infos);
        }
        notifyDataSetChanged();
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // With no live pages there are no cells to notify.
            if (CollectionUtils.isEmpty(map))
                return;
            for (int k = 0; k < map.size(); k++) {
                // Pages are walked by index, since the keys need not be contiguous from 0.
                int pagePosition = map.keyAt(k);
                ViewPageItemView viewPageItemView = map.valueAt(k);
                if (viewPageItemView == null) {
                    continue;
                }
                ArrayList<View> views = viewPageItemView.getItemView();
                if (views != null) {
                    for (int i = 0; i < views.size(); i++) {
                        View itemView = views.get(i);
                        // The same index formula as in instantiateItem maps each cell back to its
                        // item, and only the cell that is the clicked view gets true.
                        int index = (mPage * pagePosition) + i;
                        if (index < mInfo.size()) {
                            onItemClick(itemView, mInfo.get(index), view == itemView);
                        }
                    }
                }
            }
        }
    };

}
