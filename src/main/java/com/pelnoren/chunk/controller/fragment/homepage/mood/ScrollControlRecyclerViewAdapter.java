/*
 * Extends LoadMoreAdapter with three scroll-position callbacks whose bodies are empty, so a
 * subclass overrides only the ones it needs and the others do nothing.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;

public abstract class ScrollControlRecyclerViewAdapter <VH extends RecyclerView.ViewHolder> extends LoadMoreAdapter<VH> {

    public void onScrolledToPosition(VH viewHolder, int position) {

    }

    public void onScrolledToPositionIgnoreSaveStatus(VH viewHolder, int position) {

    }

    public void onScrollStartAtPosition(VH viewHolder, int position, boolean enableCache) {

    }

}
