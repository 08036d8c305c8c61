/*
 * Hook a pager holder calls to make its host reload the page.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

public interface IRoomOutViewPager2AdapterHolderRetryCallBack {
    void retry();
}
