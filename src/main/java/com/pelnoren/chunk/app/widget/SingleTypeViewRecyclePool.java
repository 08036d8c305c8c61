/*
 * Keeps detached views in a first-in, first-out queue so they can be handed out again instead of
 * being created anew.
 */
package com.pelnoren.chunk.app.widget;

import android.view.View;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 单一类型View的回收池
 */

public class SingleTypeViewRecyclePool {

    /**回收集合*/
    private final LinkedList<View> mRecycledViews = new LinkedList<>();



    /**
     * 获取一个回收后的View
     * @return 一个回收后的View
     */
    public View obtain(){
        // Returns null when the pool is empty, as LinkedList.poll does.
        return mRecycledViews.poll();
    }

    /**
     * 回收一个View
     * @param view 被回收的View
     */
    public void recycle(View view){
        if (view != null) {
            mRecycledViews.offer(view);
        }
    }

    /**
     * 回收一部分View
     * @param c 被回收的View集合
     */
    public void recycle(Collection<View> c) {
        if (c != null) {
            if (c.size() > 0) {
                // Elements are added as given; only a null collection is ignored.
                mRecycledViews.addAll(c);
            }
        }
    }

    /**
     * 清空回收池
     */
    public void clear() {
        mRecycledViews.clear();
    }
}
