/*
 * Shows a full-screen interest guide that closes when its root layout is tapped. When the status
 * bar can be made translucent, it moves the guide image down by the bar's height so the bar does
 * not cover it.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class GuideInterestActivity extends BaseActivity {
    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.dialog_guide_interest_layout);
        // A tap anywhere on the guide layout closes the screen, and the finish() override below
        // removes the close animation.
        findViewById(R.id.guide_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View img_guide = findViewById(R.id.img_guide);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            //状态栏透明时下移，避开状态栏
            int top = DipPxConversion.dip2px(8);
            int right = DipPxConversion.dip2px(9);
            // The cast requires img_guide to sit directly in a RelativeLayout. For example, a 24px
            // bar with 8dp at density 2 gives a top margin of 24+16=40px and a right margin of
            // 18px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img_guide.getLayoutParams();
            layoutParams.setMargins(0,StatusBarUtil.getStatusBarHeight(this) + top,right,0);
            img_guide.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen close instantly, with no transition.
        overridePendingTransition( 0, 0 );
    }
}
