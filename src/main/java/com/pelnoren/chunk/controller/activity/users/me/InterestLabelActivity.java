/*
 * Lets the user pick tags, either the interests of one category or the personalized labels, and
 * marks as selected any items passed in. It then posts the picks and returns them to the caller.
 * receiveParam reads the launch extras. initViews builds the flow layout and the save button.
 * initData creates the data class and loads the list for the current mode, and contrast marks the
 * passed-in items before the adapter gets the data. initData uses the title and error views, so
 * initViews must run before it. The save click also needs the data class that initData creates. On
 * a successful post the selection comes back under "select_info" with RESULT_OK.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import android.view.View;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.me.InterestLabelAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.user.me.InterestLabelData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestLabelActivity extends BaseActivity {
    /**
     * The save button posts the chosen interests of the category when this flag is true, the
     * chosen personalized labels when it is false.
     */
    public boolean isInterestOrLabel = false;// 判断数据来源是 感兴趣区域 还是 标签区域 true 代表 感兴趣 false 代表 个性化标签
    public int mCategoryId = 0;// 分类id，只有 感兴趣 区域有此值
    public String mCategoryName;// 分类名称，只有 感兴趣 区域有此值

    /**
     * When no "select_info" extra is given, this list stays empty and contrast selects nothing.
     */
    private ArrayList<TagItemEntity> mDefSelectInfo = new ArrayList<>();// 默认选择的项的信息

    private TopView mTopView;
    private ErrorView errorView;

    private InterestLabelAdapter mInterestLabelAdapter;// 适配器
    private InterestLabelData mInterestLabelData;// 数据请求类

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        // Each extra is read only when present, so a missing one keeps the field's default: false,
        // 0, null or the empty list.
        if (intent.hasExtra("interestOrLabel")) {// 是否是兴趣类型
            isInterestOrLabel = intent.getBooleanExtra("interestOrLabel", false);
        }
        if (intent.hasExtra("categoryId")) {// 获取分类id
            mCategoryId = intent.getIntExtra("categoryId", 0);
        }
        if (intent.hasExtra("categoryName")) {// 获取分类名称
            mCategoryName = intent.getStringExtra("categoryName");
        }
        if (intent.hasExtra("select_info")) {// 获取默认选择的项的信息
            mDefSelectInfo = intent.getParcelableArrayListExtra("select_info");
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.interest_label_layout);
        mTopView = (TopView) findViewById(R.id.topView);
        SingleTypeFlowLayout singleTypeFlowLayout = (SingleTypeFlowLayout) findViewById(R.id.singTypeView);
        // The adapter gets the mode flag before it is attached to the flow layout.
        mInterestLabelAdapter = new InterestLabelAdapter(this, isInterestOrLabel);
        singleTypeFlowLayout.setAdapter(mInterestLabelAdapter);
        StandardButton2View standardButton2View = (StandardButton2View) findViewById(R.id.standardView);
        standardButton2View.setTextBg(R.color.red);
        standardButton2View.setText(R.string.save);
        standardButton2View.setAvailable(true);
        standardButton2View.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View rootView) {
                // The selection is read from the adapter when the button is clicked, so it
                // includes every toggle made before then.
                ArrayList<TagItemEntity> selectList = mInterestLabelAdapter.getSelectInfo();
                if (isInterestOrLabel) {// 如果是兴趣标签
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // For category 12 with items 3 and 7 picked, the body is {"12":[3,7]}. With
                    // nothing picked it is still posted, as {"12":[]}.
                    if (null != selectList && selectList.size() != 0) {
                        for (int i = 0; i < selectList.size(); i++) {
                            jsonArray.put(selectList.get(i).getItemId());
                        }
                    }
                    try {
                        jsonObject.put(String.valueOf(mCategoryId), jsonArray);
                    } catch (Exception e) {
                    }
                    // This call uses the data class created in initData, so pressing save only
                    // works once initData has run.
                    mInterestLabelData.postInterest(new InterestLabelData.IOnStateListener() {
                        @Override
                        public void successful() {
                            // Two events are logged: one for the category setup, carrying the
                            // category id, and one for the overall interest setup.
                            new FacebookEventLogger(InterestLabelActivity.this)
                                    .log(FacebookEventLogger.EventEnum.INTEREST_CATEGORY_SETUP, mCategoryId)
                                    .log(FacebookEventLogger.EventEnum.INTEREST_SETUP);
                            Intent intent = new Intent();
                            if (null != mInterestLabelAdapter) {
                                // The result is taken from the adapter again. It is set only when
                                // the adapter exists, but the activity finishes in either case.
                                intent.putExtra("select_info", mInterestLabelAdapter.getSelectInfo());
                                setResult(RESULT_OK, intent);
                            }
                            InterestLabelActivity.this.finish();
                        }

                        // Nothing happens on failure, so the screen stays open and save can be
                        // pressed again.
                        @Override
                        public void failure(int code) {

                        }
                    }, jsonObject.toString());
                } else {// 如果是个性化标签
                    // In label mode the picked entities are posted as a list instead of as JSON
                    // keyed by category.
                    mInterestLabelData.postLabel(new InterestLabelData.IOnStateListener() {
                        @Override
                        public void successful() {
                            Intent intent = new Intent();
                            // The result is the same list that was captured at click time and
                            // posted.
                            intent.putExtra("select_info", selectList);
                            setResult(RESULT_OK, intent);
                            InterestLabelActivity.this.finish();
                        }

                        @Override
                        public void failure(int code) {

                        }
                    }, selectList);
                }
            }
        });
        errorView = (ErrorView) findViewById(R.id.errorView);
        // Retrying hides the error view and runs initData again, which reloads the list for the
        // same mode.
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                initData();
            }
        });

        // The error view is shown up front only when the network state reads 0. Otherwise it stays
        // hidden until a load reports a base network error.
        if (NetworkUtils.getNetWorkState() == 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The data class is created only once, so a retry reuses it.
        if (null == mInterestLabelData) {
            mInterestLabelData = new InterestLabelData(this);
        }
        if (isInterestOrLabel) {// 如果是兴趣标签
            // In interest mode the title is the category name from the extras. Label mode uses a
            // fixed string instead.
            mTopView.initCommonTop(mCategoryName);
            mInterestLabelData.getInterest(new InterestLabelData.IOnInterestListener() {
                @Override
                public void back(List<InterestEntity> data) {
                    // Only the first entity is used: its items fill the layout and its highlight
                    // colour goes to the adapter. A null or empty reply leaves the adapter
                    // unchanged, but the error view is still hidden.
                    if (null != data && data.size() != 0) {
                        InterestEntity interestEntity = data.get(0);
                        List<TagItemEntity> dataArray = interestEntity.getItems();
                        // contrast must run before setData so that the adapter receives items that
                        // already carry their preselected flags.
                        contrast(dataArray);
                        mInterestLabelAdapter.setBgColor(R.color.yc_0b
                                , R.color.yc_0b
                                , interestEntity.getHighlightColor()
                                , R.color.SIREN_text_2, R.color.white);
                        mInterestLabelAdapter.setData(dataArray);
                    }
                    errorView.setVisibility(View.GONE);
                }

                @Override
                public void error(int errorCode) {
                    // Only base network errors reveal the error view. Any other code leaves the
                    // screen as it was.
                    if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }, mCategoryId);
        } else {// 如果是个性化标签
            mTopView.initCommonTop(R.string.personalized);
            mInterestLabelData.getLabel(new InterestLabelData.IOnLabelListener() {
                @Override
                public void back(List<TagItemEntity> data) {
                    if (null != mInterestLabelAdapter) {
                        contrast(data);
                        mInterestLabelAdapter.setData(data);
                    }
                    errorView.setVisibility(View.GONE);
                }

                @Override
                public void error(int errorCode) {
                    if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 跟默认选择项做对比，并更改数据
     *
     * @param dataArray
     */
    private void contrast(List<TagItemEntity> dataArray) {
        // For each passed-in item, the first loaded item with the same id is marked selected, and
        // the inner loop stops there. For example, passed ids [5, 9] against loaded ids [2, 5, 9]
        // select 5 and 9 and leave 2 unchanged. Items are only ever set to selected here, never
        // cleared, and nothing happens when either list is null or empty.
        if (null != mDefSelectInfo && mDefSelectInfo.size() != 0 && null != dataArray && dataArray.size() != 0) {
            for (int i = 0; i < mDefSelectInfo.size(); i++) {
                TagItemEntity preselectedItem = mDefSelectInfo.get(i);
                for (int j = 0; j < dataArray.size(); j++) {
                    TagItemEntity item = dataArray.get(j);
                    if (item.getItemId() == preselectedItem.getItemId()) {
                        item.setSelect(true);
                        break;
                    }
                }
            }
        }
    }
}
