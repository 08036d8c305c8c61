/*
 * Shows the user's collected accompaniments in an edit list. Items can be selected one at a time
 * or all at once, then removed from the collection. The activity only renders the screen and
 * forwards input. Taps on the select-all row and the cancel button, per-item selection changes
 * from the adapter, and load-more requests all go to the presenter. The presenter answers through
 * the IView methods below, which update the checkbox, the selected-count text, the cancel button
 * and the list. A first page, marked by an offset time below 1, replaces the adapter data; every
 * later page is appended, with the adapter's last offset time serving as the paging cursor.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.accompany.edit.AccompanyCollectEditAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.List;

/**
 * <p>
 * 收藏伴奏编辑
 */
public class AccompanyCollectEditActivity extends BaseMVPFrameActivity<AccompanyCollectEditContract.IPresenter, AccompanyCollectEditContract.IModel>
        implements AccompanyCollectEditContract.IView {

    /**
     * Extra key for the operation type's ordinal. The presenter reads the same literal string, so
     * both places must change together.
     */
    private static final String ACCOMPANY_OPERATE = "accompany_operate";

    private StateFrameLayout stateFrameLayout;
    private BaseTextView tvSelectNum;
    private BaseTextView tvCancelCollect;
    private RecyclerView recyclerView;

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private ImageView imgSelect;
    private AccompanyCollectEditAdapter accompanyEditAdapter;

    /**
     * Sends the enum as its ordinal, and the presenter turns it back with
     * AccompanyOperateEnum.check. Reordering the enum constants therefore changes what a given
     * ordinal means across this hand-off.
     */
    public static void openForResult(Activity activity, AccompanyOperateEnum type) {
        Intent intent = new Intent(activity, AccompanyCollectEditActivity.class);
        intent.putExtra(ACCOMPANY_OPERATE, type.ordinal());
        activity.startActivity(intent);
    }

    @Override
    protected AccompanyCollectEditContract.IPresenter providePresenter() {
        return new AccompanyCollectEditPresenter();
    }

    @Override
    protected AccompanyCollectEditContract.IModel provideModel() {
        return new AccompanyCollectEditModel();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        // The layout is set here inside initViews, so every findViewById below depends on this
        // call coming first.
        setContentView(R.layout.activity_accompany_collected_layout);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.edit_accompany);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        findViewById(R.id.llSelectAll).setOnClickListener(mOnBaseClickListener);
        imgSelect = findViewById(R.id.imgSelect);
        tvSelectNum = findViewById(R.id.tvSelectNum);
        tvCancelCollect = findViewById(R.id.tvCancelCollect);
        tvCancelCollect.setOnClickListener(mOnBaseClickListener);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        // Pull-to-refresh is left empty; only load-more starts a request.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (accompanyEditAdapter != null) {
                    // The adapter's last offset time is the cursor for the next page. The
                    // presenter passes it back in onReceivedAccompanyEditData, so a value of 1 or
                    // more marks the result as an appended page.
                    mPresenter.loadMoreData(accompanyEditAdapter.getLastOffsetTime());
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        accompanyEditAdapter = new AccompanyCollectEditAdapter();
        // Each item toggle goes to the presenter. The presenter keeps the selected count and
        // replies through onReceivedShowSelectView with isFromAdapter false.
        accompanyEditAdapter.setEditListener((isSelected) -> mPresenter.onSelectSingle(isSelected));
        recyclerView.setAdapter(accompanyEditAdapter);
    }

    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();

    }

    @Override
    public void onReceivedShowSelectView(boolean isFromAdapter, boolean isAllSelected, int selectNum) {
        imgSelect.setImageResource(isAllSelected ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
        // Math.max(1, selectNum) only chooses the plural form, while the formatted number stays
        // the real count. For example, 0 selected picks the form for quantity 1 but still prints
        // 0.
        tvSelectNum.setText(getResources().getQuantityString(R.plurals.record_selected_num, Math.max(1, selectNum), selectNum));
        refreshDeleteView(selectNum > 0);
        // Only presenter-driven changes, such as the select-all toggle or the reset after a
        // deletion, push the flag into the adapter. Per-item changes already came from the
        // adapter, and pushing them back would overwrite the individual checks.
        if (isFromAdapter) {
            accompanyEditAdapter.setSelectedAll(isAllSelected);
        }
    }

    @Override
    public void onReceivedAccompanyEditData(AccompanyOperateEnum operateEnum, List<AccompanyInfo> infoList, long offsetTime, int selectNum) {
        swipeRefreshSmartMoreLayout.loadMoreFinish();
        // An empty first page switches the state layout to state 4. An empty later page keeps
        // state 3 and simply appends nothing.
        if (CollectionUtils.isEmpty(infoList) && offsetTime < 1) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
            // Only the first page sets the operation type on the adapter and replaces its data.
            if (offsetTime < 1) {
                accompanyEditAdapter.setOperateEnum(operateEnum);
                accompanyEditAdapter.setData(infoList);
            } else {
                accompanyEditAdapter.addData(infoList);
            }
            tvSelectNum.setText(getResources().getQuantityString(R.plurals.record_selected_num, Math.max(1, selectNum), selectNum));
        }
    }

    @Override
    public void onReceivedAccompanyEditDataFail(long offsetTime, int errorCode, String errorMsg) {
        // Network-level failures show a generic message. Other errors show the server message only
        // when it is non-empty. Either way the load-more spinner is stopped afterwards.
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            ToastUtils.showText(R.string.http_request_fail);
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showText(errorMsg);
            }
        }
        swipeRefreshSmartMoreLayout.loadMoreFinish();
    }

    @Override
    public void onReceivedDelData(List<AccompanyInfo> list) {
        accompanyEditAdapter.delete(list);
        // Once the cancelled items are removed, an adapter with no normal items left shows the
        // same state used for an empty first page.
        if (accompanyEditAdapter.getNorItemCount() < 1) {
            stateFrameLayout.setState(4);
        }
    }

    @Override
    public void onReceivedChangeDeleteBtnEnable(boolean enable) {
        // Disabled by the presenter while a load-more request runs, so a cancel cannot start while
        // a page is still arriving. Enabled again on success or failure.
        tvCancelCollect.setEnabled(enable);
        tvCancelCollect.setClickable(enable);
    }

    @Override
    public List<AccompanyInfo> provideData() {
        // Returns the adapter's current selection to the presenter.
        return accompanyEditAdapter.getSelectedList();
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.llSelectAll:
                    mPresenter.selectAll();
                    break;
                case R.id.tvCancelCollect:
                    // Hands over the adapter's selected list. The presenter copies it before
                    // sending the request.
                    mPresenter.batchCancelCollectAccompany(accompanyEditAdapter.getSelectedList());
                    break;
            }
        }
    };

    /**
     * With at least one item selected, the button gets a red background and white text; otherwise
     * it gets a grey background and faded text. Only the appearance changes here; enabling is
     * handled by onReceivedChangeDeleteBtnEnable.
     */
    private void refreshDeleteView(boolean isCanDelete) {
        if (isCanDelete) {
            tvCancelCollect.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_17_5dp);
            tvCancelCollect.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            tvCancelCollect.setBackgroundResource(R.drawable.shape_solid_e2e2e2_stroke_none_radius_17_5dp);
            tvCancelCollect.setTextColor(ContextCompat.getColor(this, R.color.color_60646b_50));
        }
    }
}
