/*
 * Shows common questions in an expandable list loaded through SettingData, with buttons that open
 * feedback screens. initData creates the data source and starts the request. The result comes back
 * through onSuccess, which fills the adapter built in initViews. On failure it comes back through
 * onError, which hides the list and, for basic network errors, shows an error view whose tap
 * retries the same request.
 */
package com.pelnoren.chunk.controller.activity.users.setting;

import android.view.View;
import android.widget.ExpandableListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.mood.feedback.FeedbackToWebHelp;
import com.pelnoren.chunk.controller.adapter.setting.CommonQuestionListSettingAdapter;
import com.pelnoren.chunk.model.user.setting.CommonQuestionInfo;
import com.pelnoren.chunk.model.user.setting.SettingData;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 常见问题
 */

public class CommonQuestionListActivity extends BaseActivity implements SettingData.ICommonQuestionListener {

    /**
     * Data source for the question list; this activity is both its context and its result
     * listener.
     */
    private SettingData data;
    private ExpandableListView mExpandableList;
    private CommonQuestionListSettingAdapter mAdapter;
    private ErrorView errorView;

    @Override
    public void receiveParam() {
    }

    @Override
    public void initData() {
        data = new SettingData(this);
        requestData();
    }

    /**
     * Shared by the first load and the retry from the error view, so both report through the same
     * callbacks.
     */
    private void requestData() {
        data.requestCommonQuestionList(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.common_question_layout);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.initCommonTop(R.string.me_more_common_suggest);
        findViewById(R.id.feedback_btn).setOnClickListener(clickListener);
        findViewById(R.id.accompany_feedback_btn).setOnClickListener(clickListener);
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                // Restores the list and hides the error view before asking again, undoing what
                // onError did.
                mExpandableList.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                requestData();

            }
        });
        mExpandableList = (ExpandableListView) findViewById(R.id.expandable_list);
        // A null divider with zero height and a null group indicator remove the separators and the
        // default expand arrow.
        mExpandableList.setDivider(null);
        mExpandableList.setDividerHeight(0);
        mAdapter = new CommonQuestionListSettingAdapter(this);
        mExpandableList.setAdapter(mAdapter);
        mExpandableList.setGroupIndicator(null);
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // accompany_feedback_btn opens web feedback, feedback_btn opens FeedbackActivity, and
            // any other id is ignored.
            switch (v.getId()) {
                case R.id.accompany_feedback_btn:
                    startFeedbackToWeb();
                    break;
                case R.id.feedback_btn:
                    startEnterActivity(FeedbackActivity.class);
                    break;
            }
        }
    };

    @Override
    public void onSuccess(ArrayList<CommonQuestionInfo> infos) {
        // Replaces whatever the adapter held with the new list; this relies on initViews having
        // already created mAdapter.
        mAdapter.setData(infos);
    }

    @Override
    public void onError(int errorCode, String content) {
        // The list is hidden for every error, but the retry view appears only when the code counts
        // as a base network error.
        mExpandableList.setVisibility(View.GONE);
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void startFeedbackToWeb() {
        // Hands this activity to the shared web feedback helper, with null as the second argument.
        FeedbackToWebHelp.INSTANCE.startFeedbackToWeb(this, null);
    }
}
