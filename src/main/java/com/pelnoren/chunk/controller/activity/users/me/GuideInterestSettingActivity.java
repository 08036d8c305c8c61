/*
 * Lets the user pick interests. initData creates the logger and the data object and starts the
 * interest request, and the result decides whether the list or an error view is shown. The adapter
 * reports how many interests are selected, and the confirm button turns usable at four or more.
 * Tapping it posts the selection and, on success, logs events and moves on. Both that path and the
 * skip button end in toActivity(), which either returns a result or opens the profile screen. Back
 * presses are ignored.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.users.UserProfileActivity;
import com.pelnoren.chunk.controller.adapter.users.GuideInterestSettingAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.user.me.InterestLabelData;
import com.pelnoren.party.R;

import java.util.List;

public class GuideInterestSettingActivity extends BaseActivity {
    private LinearLayoutManager mVerLayoutManager;
    private GuideInterestSettingAdapter mGuideInterestSettingAdapter;
    /**
     * Read from the "is_from_pelnoren" extra; it decides whether toActivity() returns a result to
     * the caller or opens the profile screen.
     */
    private boolean is_from_pelnoRen = false;
    /**
     * Set true when the interest list loads and set false again by errors with a code below 5.
     * Skip clicks are only logged while it is true.
     */
    private boolean is_static_data = false;
    private FacebookEventLogger mEventLogger;
    private InterestLabelData mInterestLabelData;
    private RecyclerView recyclerView;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        is_from_pelnoRen = intent.getBooleanExtra("is_from_pelnoren", false);
    }

    @Override
    public void initData() {
        mEventLogger = new FacebookEventLogger(this);
        mInterestLabelData = new InterestLabelData(this);
        // The request callbacks use recyclerView, standardView and errorView, so initViews must
        // have built them before a response arrives.
        requestData();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.activity_guide_interest_setting);
        View tv_skip = findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(mOnBaseClickListener);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            // With a translucent bar, the skip button's top margin becomes the bar height plus
            // 15dp. For example, a 24px bar with 15dp=30px gives a top margin of 54px and a right
            // margin of 30px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_skip.getLayoutParams();
            int margin = DipPxConversion.dip2px(15);
            layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this) + margin, margin, 0);
            tv_skip.setLayoutParams(layoutParams);
        }

        standardView = (StandardButton2View) findViewById(R.id.standardView);
        // The button starts disabled with a count of 0, which matches an empty selection.
        standardView.setText(getString(R.string.guide_interest_select, 0));
        standardView.setAvailable(false);
        standardView.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View view) {
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_SETUP);
                if (mGuideInterestSettingAdapter != null) {
                    // The selection package is taken once, before posting, so the success callback
                    // reads the same object whose API data was sent.
                    final GuideInterestSettingAdapter.SelectDataPackageInfo selectInterestData = mGuideInterestSettingAdapter.getSelectInterestData();
                    mInterestLabelData.postInterest(new InterestLabelData.IOnStateListener() {
                        @Override
                        public void successful() {
                            // Category events are logged only when the selection produced event
                            // data. INTEREST_SETUP is logged in either case before leaving.
                            if (selectInterestData.getEventData().size() > 0) {
                                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_CATEGORY_SETUP, selectInterestData.getEventData().toArray());
                            }
                            mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_SETUP);
                            toActivity();
                        }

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
        recyclerView.setAdapter(mGuideInterestSettingAdapter);
        mGuideInterestSettingAdapter.setOnSelectInterestListener(new GuideInterestSettingAdapter.OnSelectInterestListener() {
            @Override
            public void onSelectInterest(int number) {
                // Four is the minimum. With 3 selected, the button stays disabled and reads the
                // select text with 3. At 4 or more, it is enabled and shows the ready text.
                if (number < 4) {
                    standardView.setAvailable(false);
                    standardView.setText(getString(R.string.guide_interest_select, number));
                } else {
                    standardView.setAvailable(true);
                    standardView.setText(getString(R.string.guide_interest_select_ok));
                }
            }
        });
        errorView = (ErrorView) findViewById(R.id.errorView);
        // Retry hides the error view and sends the same request again. The result then decides
        // which views are shown.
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
            public void back(List<InterestEntity> infoList) {
                // Success shows the list even when infoList is empty or null. In that case setData
                // is not called, so the adapter keeps whatever data it already had.
                is_static_data = true;
                mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_DISPLAY);
                refreshView(true);
                if (!CollectionUtils.isEmpty(infoList)) {
                    mGuideInterestSettingAdapter.setData(infoList);
                }
            }

            @Override
            public void error(int code) {
                // Codes below 5 switch to the error view; other codes leave the current views as
                // they are unless the list is hidden, in which case the error view is shown again.
                if (code < 5) {
                    refreshView(false);
                    is_static_data = false;
                } else if (recyclerView.getVisibility() != View.VISIBLE) {
                    refreshView(false);
                }
            }
        });
    }

    private ErrorView errorView;
    private StandardButton2View standardView;

    /**
     * Shows exactly one state: either the list with its button, or the error view.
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


    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.tv_skip:
                    if (is_static_data) {
                        mEventLogger.log(FacebookEventLogger.EventEnum.INTEREST_GUIDE_CLICK_JUMP);
                    }
                    // Skip takes the same exit as a successful setup, so the next screen or caller
                    // still gets has_show_guide.
                    toActivity();
                    break;
            }
        }
    };

    private void toActivity() {
        if (is_from_pelnoRen) {
            onEnterPelnoRenActivity();
        } else {
            onEnterUserProfileActivity();
        }
    }

    /**
     * The empty body means the back key does nothing, so the screen can only be left through skip
     * or setup.
     */
    @Override
    public synchronized void onBackPressed() {

    }

    private void onEnterPelnoRenActivity() {
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back plus has_show_guide=true.
        Intent intent = getIntent();
        intent.putExtra("has_show_guide", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onEnterUserProfileActivity() {
        Intent intent = new Intent();
        intent.putExtra("has_show_guide", true);
        // Here has_show_guide goes to UserProfileActivity as a start extra. This screen then
        // finishes so it does not stay on the back stack.
        intent.setClass(this, UserProfileActivity.class);
        startActivity(intent);
        finish();
    }
}
