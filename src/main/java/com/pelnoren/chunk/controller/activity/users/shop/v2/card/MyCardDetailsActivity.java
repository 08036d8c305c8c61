/*
 * Confirmation screen shown after a successful card purchase; it sets the white status bar and the
 * title, and its only action closes the screen when the submit button is tapped.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.card;

import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

public class MyCardDetailsActivity extends BaseActivity {

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.my_card_details_layout);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(getResources().getString(R.string.my_card_card_count_recharge));
        // Nothing is passed back, and MyCardActivity has already finished itself, so this tap
        // returns to whatever screen lies beneath.
        findViewById(R.id.submitView).setOnClickListener(onBaseClickListener);
    }
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            finish();
        }
    };

    @Override
    protected void initData() {

    }
}
