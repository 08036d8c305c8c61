/*
 * Guides the user through picking interests from a vertical list of categories. The save button is
 * enabled only once four or more interests are picked. The "has_from_main_activity" launch extra
 * decides three things: which skip view is shown and on which side it sits, the flag passed to the
 * adapter, and whether skipping returns the same "has_show_guide" result as a successful save.
 * initData creates the logger and the data class and loads the categories through requestData. A
 * base network error swaps the list for the error view, whose retry calls requestData again. The
 * flag is read in receiveParam and used by initViews, so receiveParam must come first.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.GuideInterestSettingAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.user.me.InterestLabelData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 兴趣设置引导界面
 */

public class InterestSettingGuideActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private boolean hasFromMainActivity = false;

    private GuideInterestSettingAdapter mGuideInterestSettingAdapter;

    private StandardButton2View standardView;

    private InterestLabelData mInterestLabelData;

    private FacebookEventLogger mEventLogger;

    private LinearLayoutManager mVerLayoutManager;

    private ErrorView errorView;

    /**
     * This is true after a successful load and false after a base network error. It gates only the
     * skip-click event.
     */
    private boolean is_static_data = false;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Both skip ids are accepted because initViews makes only one of them visible,
            // depending on the launch flag.
            if (id == R.id.iv_skip || id == R.id.tv_skip) {
                if (is_static_data) {
                    mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_JUMP);
                }
                // When the screen was launched from the main activity, skipping returns the same
                // result as a successful save. Otherwise it finishes with no result set.
                if (hasFromMainActivity) {
                    onEnterPelnoRenActivity();
                } else {
                    finish();
                }
            }
        }
    };

    private void onEnterPelnoRenActivity() {
        // The result is a new intent that carries only "has_show_guide".
        Intent intent = new Intent();
        intent.putExtra("has_show_guide", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        hasFromMainActivity = intent.getBooleanExtra("has_from_main_activity", false);
    }

    @Override
    public void initData() {
        mEventLogger = new FacebookEventLogger(this);
        mInterestLabelData = new InterestLabelData(this);
        requestData();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.activity_guide_interest_setting);
        View skipView;
        // tv_skip is used when the screen was launched from the main activity, and iv_skip
        // otherwise.
        if (hasFromMainActivity) {
            skipView = findViewById(R.id.tv_skip);
        } else {
            skipView = findViewById(R.id.iv_skip);
        }
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(mOnBaseClickListener);

        if (StatusBarUtil.isAbleToSetStatusBar()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
            int defMargin = DipPxConversion.dip2px(15.0F);
            int leftMargin = 0;
            int rightMargin = 0;
            // The 15 dp margin goes on the right for tv_skip and on the left for iv_skip. In both
            // cases the top margin is the status bar height plus the same 15 dp.
            if (hasFromMainActivity) {
                rightMargin = defMargin;
            } else {
                leftMargin = defMargin;
            }
            int topMargin = StatusBarUtil.getStatusBarHeight(this) + defMargin;
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
            skipView.setLayoutParams(layoutParams);
        }
        standardView = (StandardButton2View) findViewById(R.id.standardView);

        // The button starts disabled, and its text shows a count of 0.
        standardView.setText(getString(R.string.guide_interest_select, 0));
        standardView.setAvailable(false);
        standardView.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View rootView) {
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_SETUP);
                if (null != mGuideInterestSettingAdapter) {
                    // The picks are read at click time. getApiData is posted, and getEventData
                    // feeds the category event.
                    final GuideInterestSettingAdapter.SelectDataPackageInfo selectInterestData = mGuideInterestSettingAdapter.getSelectInterestData();
                    mInterestLabelData.postInterest(new InterestLabelData.IOnStateListener() {
                        @Override
                        public void successful() {
                            // The category event is logged only when there are values, then the
                            // overall setup event is logged before the result is returned.
                            if (selectInterestData.getEventData().size() > 0) {
                                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_CATEGORY_SETUP, selectInterestData.getEventData().toArray());
                            }
                            mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_SETUP);
                            onEnterPelnoRenActivity();
                        }

                        // Nothing happens on failure, so the user stays on the guide and can press
                        // save again.
                        @Override
                        public void failure(int code) {

                        }
                    }, selectInterestData.getApiData());
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mVerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mVerLayoutManager);
        mGuideInterestSettingAdapter = new GuideInterestSettingAdapter(this);
        // The launch flag is passed on, so the adapter knows whether this screen was opened from
        // the main activity.
        mGuideInterestSettingAdapter.setFromPelnoRen(hasFromMainActivity);
        recyclerView.setAdapter(mGuideInterestSettingAdapter);
        mGuideInterestSettingAdapter.setOnSelectInterestListener(new GuideInterestSettingAdapter.OnSelectInterestListener() {
            @Override
            public void onSelectInterest(int selectCount) {
                // Below four picks the button stays disabled and shows the count. For example, 2
                // picks gives the select text with 2. At 4 or more the button is enabled and
                // switches to the ready text.
                if (selectCount < 4) {
                    standardView.setAvailable(false);
                    standardView.setText(getString(R.string.guide_interest_select, selectCount));
                } else {
                    standardView.setAvailable(true);
                    standardView.setText(getString(R.string.guide_interest_select_ok));
                }

            }
        });
        errorView = (ErrorView) findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                requestData();
            }
        });
    }

    private void requestData() {
        mInterestLabelData.getInterest(new InterestLabelData.IOnInterestListener() {
            @Override
            public void back(List<InterestEntity> interestEntities) {
                // The load counts as successful even when the list is empty. The views are shown,
                // but the adapter is filled only when there is data.
                is_static_data = true;
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_DISPLAY);
                refreshView(true);
                if (!CollectionUtils.isEmpty(interestEntities)) {
                    mGuideInterestSettingAdapter.setData(interestEntities);
                }
            }

            @Override
            public void error(int errorCode) {
                // Only base network errors switch to the error view and clear the flag. Other
                // codes leave everything as it was.
                if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                    refreshView(false);
                    is_static_data = false;
                }
            }
        });
    }

    /**
     * On success the list and the save button are shown and the error view is hidden. On failure
     * the reverse holds.
     */
    private void refreshView(boolean isRequestSuccess) {
        if (isRequestSuccess) {
            recyclerView.setVisibility(View.VISIBLE);
            standardView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            standardView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
