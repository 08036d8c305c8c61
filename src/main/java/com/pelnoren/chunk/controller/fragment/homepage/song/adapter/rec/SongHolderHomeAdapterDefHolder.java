/*
 * Empty holder for rows with no dedicated view type. It only wraps the inflated view.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SongHolderHomeAdapterDefHolder extends RecyclerView.ViewHolder {

    public SongHolderHomeAdapterDefHolder(View itemView) {
        super(itemView);
    }

    /**
     * Intentionally binds nothing, whatever the entity or position.
     */
    public void onBind(Object entity, final int position) {}
}
