package com.pelnoren.chunk.app.widget.roomitem.recycleitem;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Keeps one item of a vertical list "active" (for example the room whose preview plays): the
 * visible item that shows the largest share of itself, the earliest on a tie. When the list comes
 * to rest on another item, the old one is deactivated and the new one activated; an active item
 * scrolled out of sight is deactivated. The first headerCount positions never become active.
 */
public class RecyclerViewItemManager {

    public interface IOnItemActivateListener {
        void activateNewItem(View currentView, int position);

        /**
         * The active item was asked to start again; by default it is activated anew.
         */
        default void reActivateNewItem(View currentView, int position) {
            activateNewItem(currentView, position);
        }

        void deactivateOldItem(View oldView, int position);
    }

    private final LinearLayoutManager mLayoutManager;
    private final int mHeaderCount;
    private IOnItemActivateListener mListener;
    private int mCurrentPosition = -1;
    private View mCurrentView;

    public RecyclerViewItemManager(LinearLayoutManager layoutManager) {
        this(layoutManager, 0);
    }

    public RecyclerViewItemManager(LinearLayoutManager layoutManager, int headerCount) {
        mLayoutManager = layoutManager;
        mHeaderCount = Math.max(0, headerCount);
    }

    public void setItemActivateListener(IOnItemActivateListener listener) {
        mListener = listener;
    }

    /**
     * The list came to rest: activates the best visible item. With onlyWhenChanged an item that is
     * already active is left as it is; without it the best item is activated again (after the
     * data changed, say).
     */
    public void onScrollStateIdle(boolean onlyWhenChanged, int firstVisible, int lastVisible) {
        int best = findBestPosition(firstVisible, lastVisible);
        if (best < 0) {
            deactivateCurrent();
            return;
        }
        View view = mLayoutManager.findViewByPosition(best);
        if (onlyWhenChanged && best == mCurrentPosition && view == mCurrentView) {
            return;
        }
        activate(best, view);
    }

    /**
     * While scrolling: an active item that left the visible range is deactivated.
     */
    public void onScroll(int firstVisible, int lastVisible, int scrollState) {
        if (mCurrentPosition >= 0 && (mCurrentPosition < firstVisible || mCurrentPosition > lastVisible)) {
            deactivateCurrent();
        }
    }

    /**
     * Activates the best visible item now.
     */
    public void activeCurrentItem(int firstVisible, int lastVisible) {
        int best = findBestPosition(firstVisible, lastVisible);
        if (best >= 0) {
            activate(best, mLayoutManager.findViewByPosition(best));
        }
    }

    /**
     * Like activeCurrentItem, but an item that is still the active one is reported through
     * reActivateNewItem.
     */
    public void reActiveCurrentItem(int firstVisible, int lastVisible) {
        int best = findBestPosition(firstVisible, lastVisible);
        if (best < 0) {
            return;
        }
        View view = mLayoutManager.findViewByPosition(best);
        if (best == mCurrentPosition && mListener != null) {
            mCurrentView = view;
            mListener.reActivateNewItem(view, best);
        } else {
            activate(best, view);
        }
    }

    private void activate(int position, View view) {
        if (view == null) {
            return;
        }
        if (mCurrentPosition >= 0 && (mCurrentPosition != position || mCurrentView != view)) {
            deactivateCurrent();
        }
        mCurrentPosition = position;
        mCurrentView = view;
        if (mListener != null) {
            mListener.activateNewItem(view, position);
        }
    }

    private void deactivateCurrent() {
        if (mCurrentPosition < 0) {
            return;
        }
        View oldView = mCurrentView;
        int oldPosition = mCurrentPosition;
        mCurrentPosition = -1;
        mCurrentView = null;
        if (mListener != null) {
            mListener.deactivateOldItem(oldView, oldPosition);
        }
    }

    private int findBestPosition(int firstVisible, int lastVisible) {
        if (firstVisible < 0 || lastVisible < firstVisible) {
            return -1;
        }
        int listTop = mLayoutManager.getPaddingTop();
        int listBottom = mLayoutManager.getHeight() - mLayoutManager.getPaddingBottom();
        int best = -1;
        float bestShare = 0f;
        for (int position = Math.max(firstVisible, mHeaderCount); position <= lastVisible; position++) {
            View view = mLayoutManager.findViewByPosition(position);
            if (view == null || view.getHeight() <= 0) {
                continue;
            }
            int shown = Math.min(view.getBottom(), listBottom) - Math.max(view.getTop(), listTop);
            float share = (float) shown / view.getHeight();
            if (share > bestShare) {
                bestShare = share;
                best = position;
            }
        }
        return best;
    }
}
