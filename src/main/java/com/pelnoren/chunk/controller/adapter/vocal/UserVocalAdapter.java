/*
 * Reuses the base vocal recycler binding, then changes visibility on BaseVocalHolder rows: the
 * bottom bar is shown and the browse-count and price texts are hidden.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.View;

public class UserVocalAdapter extends BaseVocalRecyclerViewAdapter {

    public UserVocalAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(AbsVocalRecyclerViewAdapter.AbsBaseVocalHolder holder, int position) {
        // The base binding runs first, so these visibility settings are applied last and it cannot
        // undo them.
        super.onBindViewHolder(holder, position);
        if (holder instanceof BaseVocalHolder) {
            ((BaseVocalHolder) holder).rlBottomView.setVisibility(View.VISIBLE);
            ((BaseVocalHolder) holder).tvVocalBrowse.setVisibility(View.GONE);
            ((BaseVocalHolder) holder).tvVocalPrice.setVisibility(View.GONE);
        }

    }
}
