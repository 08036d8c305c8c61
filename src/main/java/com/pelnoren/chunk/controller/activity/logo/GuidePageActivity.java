/*
 * Shows a first-run guide as a swipeable pager, then hands off to the login screen. initViews
 * builds the views and wires the page and click listeners. initData sets an empty adapter,
 * inflates four page layouts in a task posted with postToBackground, then fills the adapter and
 * sizes the indicator track in a nested task posted with postToUI. Each page change moves the
 * indicator, swaps the skip button for the start button on the last page, and reports the page
 * index. Either button logs its click, forwards selected launch extras to LoginActivity and
 * finishes this screen.
 */
package com.pelnoren.chunk.controller.activity.logo;

import android.accounts.AccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseCheckVersionActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.adapter.logo.GuidePageAdapter;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class GuidePageActivity extends BaseCheckVersionActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigned in initViews and dereferenced in initData, so initData relies on initViews having
     * run first.
     */
    private ViewPager mViewPager;
    /**
     * Stays null until initData, so onPageSelected skips the indicator and button updates for any
     * page change before then.
     */
    private GuidePageAdapter mGuidePageAdapter;
    /**
     * Indicator track; initData sets its width to one dp20 slot per page.
     */
    private LinearLayout llIndicator;
    /**
     * Marker moved along the track by translation, dp20 pixels per page index.
     */
    private View indicatorView;

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.guide_page_layout);
        mViewPager = findViewById(R.id.vpViewPager);
        llIndicator = findViewById(R.id.llIndicator);
        indicatorView = findViewById(R.id.indicatorView);
        final View guideStartView = findViewById(R.id.guideStartView);
        final View skipView = findViewById(R.id.skipView);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mGuidePageAdapter != null) {
                    // The last index is getCount() - 1. With four pages, index 3 shows the start
                    // button and hides skip, and every earlier index does the reverse.
                    if (position == mGuidePageAdapter.getCount() - 1) {
                        guideStartView.setVisibility(View.VISIBLE);
                        skipView.setVisibility(View.GONE);
                    } else {
                        guideStartView.setVisibility(View.GONE);
                        skipView.setVisibility(View.VISIBLE);
                    }
                    // Slides the marker one slot per page: page 2 gives a translation of 2 * dp20
                    // pixels from its layout position.
                    indicatorView.setTranslationX(dp20 * position);
                }
                // Reported with the zero-based page index even while the adapter is still null.
                JSONObject jsonObject = JsonUtils.buildJsonObject("page", position);
                XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getGuide(), jsonObject);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        skipView.setOnClickListener(clickListener);
        guideStartView.setOnClickListener(clickListener);
        HelperUtils.getHelperAppInstance().setShowGuideAfterInstall();
    }

    /**
     * Nothing is read here; the launch intent is read only when a button is clicked.
     */
    @Override
    public void receiveParam() {

    }

    /**
     * Shared by both buttons. Only the logged click name depends on the tapped view; navigation is
     * the same for both.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.skipView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getGuide(), XLogHelper.getLoginClickName().getCancel());

            } else if (id == R.id.guideStartView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getGuide(), XLogHelper.getLoginClickName().getComplete());
            }
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            // Only the authenticator response and the user_new_login flag are passed on, each only
            // when present. When the caller did not set one, LoginActivity sees no key rather than
            // a default value.
            if (intent != null) {
                if (intent.hasExtra("accountAuthenticatorResponse")) {
                    AccountAuthenticatorResponse response = intent.getParcelableExtra("accountAuthenticatorResponse");
                    if (null != response) {
                        bundle.putParcelable("accountAuthenticatorResponse", response);
                    }
                }
                if (intent.hasExtra("user_new_login")) {
                    bundle.putBoolean("user_new_login", intent.getBooleanExtra("user_new_login", false));
                }
            }
            startEnterActivity(LoginActivity.class, bundle);
            // Finishing ends the guide, and the isFinishing checks in the tasks then stop any page
            // setup still pending.
            finish();
        }
    };

    /**
     * Pixel size of one indicator slot, converted from 20 dp. As an instance field it is set at
     * construction, before any listener or task reads it.
     */
    private final int dp20 = DipPxConversion.dip2px(20);

    @Override
    public void initData() {
        mGuidePageAdapter = new GuidePageAdapter();
        mViewPager.setAdapter(mGuidePageAdapter);
        // Both tasks return early once the activity is finishing, so a skip tapped during setup
        // leaves the adapter untouched.
        new Task(-1, (task, what, args) -> {
            if (isFinishing()) {
                return;
            }
            LayoutInflater li = getLayoutInflater();
            final List<View> dataList = new ArrayList<>();
            // Inflated against the pager for its layout params but not attached yet; the order the
            // views are added below is the page order.
            View latestItem = li.inflate(R.layout.guide_page_item_1_layout, mViewPager, false);
            View hotSongItem = li.inflate(R.layout.guide_page_item_2_layout, mViewPager, false);
            View groupChorusItem = li.inflate(R.layout.guide_page_item_3_layout, mViewPager, false);
            View personalMadeItem = li.inflate(R.layout.guide_page_item_4_layout, mViewPager, false);
            dataList.add(latestItem);
            dataList.add(hotSongItem);
            dataList.add(groupChorusItem);
            dataList.add(personalMadeItem);
            new Task(-1, (task1, what1, args1) -> {
                if (isFinishing()) {
                    return;
                }
                if (mGuidePageAdapter != null) {
                    mGuidePageAdapter.setData(dataList);
                    // The cast requires llIndicator's parent to be a FrameLayout. The width is
                    // pages times dp20, so four pages give 4 * dp20 pixels, matching the marker's
                    // step per page.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llIndicator.getLayoutParams();
                    layoutParams.width = dataList.size() * dp20;
                    llIndicator.setLayoutParams(layoutParams);
                    // Page 0 is reported here, once the pages exist, because the page listener
                    // reports only on later selections.
                    JSONObject jsonObject = JsonUtils.buildJsonObject("page", 0);
                    XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getGuide(), jsonObject);
                }
            }).postToUI();
        }).postToBackground();
    }
}
