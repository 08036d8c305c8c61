/*
 * Shows the interest categories in a vertical list for the user to pick from and posts the picks.
 * On success it returns RESULT_OK with "is_interest_set" added to the launching intent and
 * finishes. initData creates the event logger and the data class, then calls requestData. A
 * successful load shows the list and the save button, logs a display event and fills the adapter.
 * A base network error shows the error view instead, and its retry calls requestData again. The
 * callbacks use views built in initViews, and the save click uses the data class from initData, so
 * both methods must have run first. The skip button finishes without setting a result.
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
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.GuideInterestSettingAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.user.me.InterestLabelData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 兴趣设置界面（好友推荐）
 */

public class InterestSettingForFriendRecommendActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private GuideInterestSettingAdapter mGuideInterestSettingAdapter;

    private StandardButton2View standardView;

    private InterestLabelData mInterestLabelData;

    private FacebookEventLogger mEventLogger;

    private ErrorView errorView;

    /**
     * This is set true when a load succeeds and false after a base network error. A skip click
     * logs its event only while it is true.
     */
    private boolean is_static_data = false;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Only the skip view's id is handled. It closes the screen without setting a result,
            // so the caller sees whatever result is already set.
            if (id == R.id.iv_skip) {
                if(is_static_data) {
                    mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_JUMP);
                }
                finish();
            }
        }
    };
    /**
     * The launching intent is reused as the result data, with the "is_interest_set" flag added to
     * it.
     */
    private void onEnterPelnoRenActivity(){
        Intent intent = getIntent();
        intent.putExtra("is_interest_set", true);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void receiveParam() {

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
        setContentView(R.layout.activity_interest_setting);
        View skipView = findViewById(R.id.iv_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(mOnBaseClickListener);

        // When the status bar can be styled, the skip view gets a top margin equal to the status
        // bar height, which keeps it below the bar.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)skipView.getLayoutParams();
            int topMargin = StatusBarUtil.getStatusBarHeight(this);
            layoutParams.setMargins(0, topMargin, 0, 0);
            skipView.setLayoutParams(layoutParams);
        }
        standardView = (StandardButton2View)findViewById(R.id.standardView);

        // Here the save button is enabled from the start, with no minimum number of picks.
        standardView.setText(getString(R.string.interest_save));
        standardView.setAvailable(true);
        standardView.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View rootView) {
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_SETUP);
                if(null != mGuideInterestSettingAdapter){
                    // The picks are packaged into two forms: getApiData is the request body, and
                    // getEventData supplies the category values for logging.
                    final GuideInterestSettingAdapter.SelectDataPackageInfo selectInterestData = mGuideInterestSettingAdapter.getSelectInterestData();
                    mInterestLabelData.postInterest(new InterestLabelData.IOnStateListener() {
                        @Override
                        public void successful() {
                            // The category event is logged only when there is at least one value.
                            // The values are passed as an array, followed by the overall setup
                            // event.
                            if(selectInterestData.getEventData().size() > 0) {
                                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_CATEGORY_SETUP, selectInterestData.getEventData().toArray());
                            }
                            mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_SETUP);
                            onEnterPelnoRenActivity();
                        }

                        // Nothing happens on failure, so the screen stays open and save can be
                        // pressed again.
                        @Override
                        public void failure(int code) {

                        }
                    }, selectInterestData.getApiData());
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager verLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(verLayoutManager);
        mGuideInterestSettingAdapter = new GuideInterestSettingAdapter(this);
        // This screen always passes false for the adapter flag.
        mGuideInterestSettingAdapter.setFromPelnoRen(false);
        recyclerView.setAdapter(mGuideInterestSettingAdapter);

        errorView = (ErrorView)findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                requestData();
            }
        });
    }


    private void requestData(){
        mInterestLabelData.getInterest(new InterestLabelData.IOnInterestListener() {
            @Override
            public void back(List<InterestEntity> interestEntities) {
                // The flag and the display event are set before the data is checked, so an empty
                // reply still counts as a successful load.
                is_static_data = true;
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_DISPLAY);
                refreshView(true);
                // A null or empty list leaves the adapter's data unchanged, but the list and the
                // button are already visible.
                if(!CollectionUtils.isEmpty(interestEntities)) {
                    mGuideInterestSettingAdapter.setData(interestEntities);
                }
            }

            @Override
            public void error(int errorCode) {
                // Errors that are not base network errors change neither the views nor the flag.
                if(ErrorCodeConfig.hasBaseNetError(errorCode)) {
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
    private void refreshView(boolean isRequestSuccess){
        if (isRequestSuccess){
            recyclerView.setVisibility(View.VISIBLE);
            standardView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            standardView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
