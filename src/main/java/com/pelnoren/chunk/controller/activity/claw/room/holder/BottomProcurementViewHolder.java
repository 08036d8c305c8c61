/*
 * Holds the bottom procurement layout. Its only wiring sends clicks on the intercept view to an
 * empty onBaseClick, so those clicks trigger no action. The layout must contain
 * clickInterceptView, because intView uses it without a null check.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

public class BottomProcurementViewHolder extends BaseViewHolder {
    public BottomProcurementViewHolder(FrameLayout parent) {
        super(parent);
    }

    @Override
    protected void intView() {
        View interceptView = findViewById(R.id.clickInterceptView);
        interceptView.setOnClickListener(this);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_bottom_procurement_view;
    }

    @Override
    public void onBaseClick(View v) {

    }

}
