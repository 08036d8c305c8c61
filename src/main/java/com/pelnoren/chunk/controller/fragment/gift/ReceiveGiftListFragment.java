/*
 * Shows a paged list of received gift records per song, with pull-up to load more. onCreateView
 * inflates the layout once and reuses the cached root view afterwards, then requestData() either
 * issues the first request from index 0 or only adjusts the error, empty and list views. A pull
 * from the bottom stores the last item's singingId as the cursor and requests from the current
 * item count. The request callback replaces the adapter data when the start index is 0, appends
 * otherwise, then sets which views are visible. Tapping an item opens the gift statistics detail
 * screen.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.users.gift.GiftStatisticsDetailActivity;
import com.pelnoren.chunk.controller.adapter.users.gift.GiftListAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.GiftSongInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.List;

public class ReceiveGiftListFragment extends BaseFragment implements GiftListAdapter.OnItemClickListener {

    /**
     * Kept across onCreateView calls so the views, adapter and loaded items survive when the
     * fragment's view is rebuilt.
     */
    private View mParentView = null; //父视图

    private PullToRefreshListView listView;
    private BaseTextView noDataView;
    private View errorRootView;
    private ErrorView errorView;
    private View subTitleView;

    private GiftListData giftListData;
    private GiftListAdapter adapter;

    /**
     * Cursor sent with every request: reset to empty for the first load, then set to the last
     * shown item's singingId before each load-more.
     */
    private String singingId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflter, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view must be removed from its old parent first, because adding a view that
        // already has a parent throws IllegalStateException.
        if (mParentView == null) {
            mParentView = inflter.inflate(R.layout.fragment_gift_list, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) mParentView.getParent();
            if (parent != null) {
                parent.removeView(mParentView);
            }
        }

        // Runs on every view creation, both the first inflate and each reuse.
        requestData();

        return mParentView;
    }

    private void initView() {
        subTitleView = mParentView.findViewById(R.id.subtitle_layout);
        listView = (PullToRefreshListView) mParentView.findViewById(R.id.listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // Load-more only starts when items are already shown, so the start index it passes
                // is always at least 1.
                if (adapter != null && adapter.getCount() > 0) {
                    GiftSongInfo bean = (GiftSongInfo) adapter.getItem(adapter.getCount() - 1);
                    if (bean != null) {
                        singingId = bean.getSingingId();
                    }
                    // The start index is the current item count, e.g. 20 items loaded gives a
                    // request from 20, with no loading indicator.
                    requestData(adapter.getCount(), false);
                }
            }
        });
        // Pulling from the end makes the refresh gesture act as load-more at the bottom of the
        // list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        noDataView = (BaseTextView) mParentView.findViewById(R.id.noDataView);
        errorRootView = mParentView.findViewById(R.id.errorRootView);

        adapter = new GiftListAdapter(getContext());
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        errorView = (ErrorView) mParentView.findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                errorRootView.setVisibility(View.GONE);
                // Retry continues from the current item count and shows the loading indicator only
                // when nothing is displayed yet.
                requestData(adapter.getCount(), (adapter.getCount() <= 0));
            }
        });
    }

    private void requestData() {
        if (giftListData == null) {
            giftListData = new GiftListData(getActivity());
        }

        // Depends on initView having created the adapter. A first load shows the loading indicator
        // only while the list is empty.
        if (!giftListData.getGiftListRequest()) {// 第一次页面加载，请求礼物记录列表
            singingId = "";
            requestData(0, (adapter.getCount() <= 0));
        } else {
            // Checked in order: no network shows the retry view, an empty list shows the no-data
            // text, and otherwise all overlays are hidden.
            if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkType.UNAVAILABLE) {// 网络不可用，重新加载
                errorView.setVisibility(View.VISIBLE);
                errorRootView.setVisibility(View.VISIBLE);
            } else if (adapter.getCount() == 0) {// 无礼物记录
                errorRootView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                errorRootView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The callback receives the start index back and uses it to choose between replacing and
     * appending.
     */
    private void requestData(int startIndex, boolean isNeedLoading) {
        giftListData.requestSongGiftList(BaseUserConfig.ins().getUserId(), startIndex, isNeedLoading, singingId, new GiftListData.IRequestGiftTaskSongListener() {
            @Override
            public void onSuccess(int startIndex, List<GiftSongInfo> result) {
                // Index 0 replaces the list (first load or retry from empty), e.g. index 20
                // appends the new page after the existing 20 items.
                if (startIndex == 0) {
                    adapter.setData(result);
                } else {
                    adapter.addData(result);
                }

                if (adapter.getCount() == 0) {
                    errorRootView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                    subTitleView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    subTitleView.setVisibility(View.VISIBLE);
                }

                // Ends the pull indicator whether the page was empty or not.
                if (listView != null) {
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFail(int errno, String strMsg) {
                // Error codes below 5 replace the whole screen with the retry view. Higher codes
                // show the no-data text if nothing is loaded, else keep the list.
                if (errno < 5) {
                    errorRootView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    subTitleView.setVisibility(View.GONE);
                } else {
                    if (adapter != null && adapter.getCount() == 0) {
                        errorRootView.setVisibility(View.VISIBLE);
                        subTitleView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        subTitleView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        errorRootView.setVisibility(View.GONE);
                    }
                }

                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onItemClick(GiftSongInfo giftSingSongBean) {
        Intent intent = new Intent(getActivity(), GiftStatisticsDetailActivity.class);
        // NEW_TASK lets the detail screen start even from a context outside an activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "singingId" extra is filled with the item's task id.
        intent.putExtra("singingId", giftSingSongBean.getTaskId());
        intent.putExtra("song_name", giftSingSongBean.getAccompanyName());
        startActivity(intent);
    }

}
