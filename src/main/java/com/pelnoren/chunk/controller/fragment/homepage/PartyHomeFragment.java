/*
 * Lists parties page by page through HomeData and switches the screen between the list, an empty
 * layout and an error view according to each result. Pull-down requests from offset 0 and pull-up
 * from the adapter's current data count, and the fragment itself receives HomeData's onSuccess and
 * onFailure callbacks. The create buttons fetch a party configuration URL through PartyData, may
 * show a hint first, then open that URL in a web page whose return reloads the list. Share taps
 * open a share screen whose result is reported with a toast, and a pending anchor flag scrolls to
 * the first party after the next successful load.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.share.ShareActivity;
import com.pelnoren.chunk.controller.activity.share.SharePartyActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.home.PartyHomeRecycleAdapter;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.chunk.model.home.PartiesInfo;
import com.pelnoren.chunk.model.party.PartyData;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PartyHomeFragment extends RefreshRemindFragment implements HomeData.IOnAppendRequestListener, PartyHomeRecycleAdapter.IOnShareListener, ErrorView.IContentViewOnClickListener {
    private View mRootView; //根view
    private View mEmptyLayout; //空界面
    private View mCreatePartyIcon; //创建party按钮
    private PullToRefreshListView mPartyListView; //上拉下拉listview
    private HomeData mHomeData; //party数据管理
    private ErrorView mErrnoView; //错误界面
    private PartyHomeRecycleAdapter mHomeRecycleAdapter; //适配器
    /**
     * Request codes that let onActivityResult tell a returning share screen from the create-party
     * web page.
     */
    private final int REQUEST_CODE_OF_SHARE = 100; //分享页面返回码

    private final int REQUEST_CODE_OF_CREATE_PARTY = 110; //创建party页面返回码
    /**
     * Set by onJumpAnchor and consumed by the next successful load.
     */
    private int jumpIndex = 0; // 跳转指定 index
    private boolean isJumpAnchor = false; // 是否跳转到指定位置

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTranslucentMode(getActivity(), true);
        // The root is inflated only once; a reused root is first detached from its previous
        // parent. initData runs on every call, so each view creation reloads the first page and
        // asks for the online reminder.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.party_home_fragment, container, false);
            initView();
        } else {
            //缓存的view需要判断是否已经被加过parent
            //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
            ViewParent parent = mRootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        initData();
        return mRootView;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Pushes the title down by the status bar height, matching the translucent status bar set
        // in onCreateView.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            BaseTextView view = (BaseTextView) mRootView.findViewById(R.id.party_title);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            params.setMargins(0,StatusBarUtil.getStatusBarHeight(getActivity()),0,0);
            view.setLayoutParams(params);
        }
        ClickListener listener = new ClickListener();
        mPartyListView = (PullToRefreshListView) mRootView.findViewById(R.id.party_list_view);
        // BOTH allows pull-up paging; onSuccess drops to PULL_FROM_START when a page comes back
        // empty and restores BOTH on a first-page load.
        mPartyListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPartyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                requestData(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // The next page starts at the number of items already loaded, e.g. offset 20 after
                // two pages of ten.
                requestData(mHomeRecycleAdapter.getDataCount(), false);
            }
        });

        // 增加空的头部
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_header_layout, null);
        BaseListView baseListView = mPartyListView.getRefreshableView();
        if (baseListView != null) {
            baseListView.addHeaderView(headerView);
        }

        mEmptyLayout = mRootView.findViewById(R.id.empty_layout);
        View mCreatePartyBtn = mRootView.findViewById(R.id.create_party_btn);
        mCreatePartyBtn.setOnClickListener(listener);
        mCreatePartyIcon = mRootView.findViewById(R.id.create_party_icon);
        mCreatePartyIcon.setOnClickListener(listener);

        mErrnoView = (ErrorView) mRootView.findViewById(R.id.error_view);
        mErrnoView.setNewErrorView();
        mErrnoView.setContentViewOnClickListener(this);

        mHomeRecycleAdapter = new PartyHomeRecycleAdapter(getActivity());
        mPartyListView.setAdapter(mHomeRecycleAdapter);
        // Starts the adapter with an empty list so it holds data before the first response
        // arrives.
        mHomeRecycleAdapter.setPartiesInfoInfo(new ArrayList<PartiesInfo>(1));
        mHomeRecycleAdapter.setShareListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        requestData(0, true);
        requestRemindOnline();
    }


    /**
     * 显示空状态
     */
    private void showEmptyStatus() {
        mErrnoView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mPartyListView.setVisibility(View.GONE);
        mCreatePartyIcon.setVisibility(View.GONE);
    }

    /**
     * 显示错误状态
     */
    private void showErrorStatus() {
        mErrnoView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mCreatePartyIcon.setVisibility(View.GONE);
        mPartyListView.setVisibility(View.GONE);
    }

    /**
     * 显示下拉状态
     */
    private void showDefaultStatus() {
        mErrnoView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mCreatePartyIcon.setVisibility(View.VISIBLE);
        mPartyListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestData() {
        // Hides the error view and reloads the first page flagged as a first load; toTopAndRefresh
        // also calls this while the error view is showing.
        mErrnoView.setVisibility(View.GONE);
        requestData(0, true);
    }

    /**
     * 请求数据
     */
    private void requestData(int start, boolean isFirst) {
        // HomeData is created on first use and reports back to this fragment; start is the item
        // offset to load from.
        if (mHomeData == null) {
            mHomeData = new HomeData(getActivity());
            mHomeData.setIOnAppendRequestListener(this);
        }
        mHomeData.onAppendParty(start, isFirst);
    }

    class ClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            // Both the empty-state button and the floating icon start party creation.
            switch (v.getId()) {
                case R.id.create_party_icon:
                case R.id.create_party_btn://开启party入口。
                    //派对创建的H5页面
                    onRequestPartyConfig();
                    break;
            }
        }
    }

    /**
     * 分享party的点击事件
     */
    @Override
    public void onShareClick(String partyId, String partyName, long partyTime, String partyDetailUrl) {
        // Packs the party details into the intent for the share screen; its result returns to
        // onActivityResult under REQUEST_CODE_OF_SHARE.
        Intent i = new Intent(getActivity(), SharePartyActivity.class);
        ShareActivity.partyShare(i, partyId, partyName, partyTime, partyDetailUrl);
        startActivityForResult(i, REQUEST_CODE_OF_SHARE);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == REQUEST_CODE_OF_SHARE) {
            if (resultCode == 1023) { //分享成功
                if (data != null) {
                    // The success toast shows only when the returned index names a ShareType; a
                    // missing extra gives -1 and no toast, as does any index at or past the enum's
                    // size.
                    int shareTypeIndex = data.getIntExtra("share_type_index", -1);
                    if (shareTypeIndex >= 0 && shareTypeIndex < OtherConfig.ShareType.values().length) {
                        OtherConfig.ShareType shareType = OtherConfig.ShareType.values()[shareTypeIndex];
                        if (shareType != null) {
                            ToastUtils.showText(R.string.share_success);
                        }
                    }
                }
            } else if (resultCode == 1024) { //分享取消
                // The cancel toast shows only when the share screen returned no intent.
                if (data == null) {
                    ToastUtils.showText(R.string.share_cancel);
                }
            }
        } else if (reqCode == REQUEST_CODE_OF_CREATE_PARTY) { //创建party
            // Returning from the create-party page reloads from offset 0 whatever the result code.
            requestData(0, false);
        }
    }

    /**
     * 开启party入口。
     */
    private void onRequestPartyConfig() {
        if (checkRun(getActivity())) {
            PartyData partyData = new PartyData(getActivity());
            partyData.getPartyConfig(new PartyData.IPartyConfigListener() {
                @Override
                public void onSuccess(final String url) {
                    if (checkRun(getActivity())) {
                        // The hint fragment appears only while AppConfigManager reports no party
                        // hint; the web page then opens from the hint's action, otherwise at once,
                        // in both cases with REQUEST_CODE_OF_CREATE_PARTY so the list reloads on
                        // return.
                        boolean showPartyHint = !AppConfigManager._ins().hasPartyHint();
                        if (showPartyHint) {
                            new PartyHintFragment().setHintAction(new HintAction() {
                                @Override
                                public void onAction() {
                                    MainWebActivity.openPage(PartyHomeFragment.this, url, REQUEST_CODE_OF_CREATE_PARTY);
                                }
                            }).show(getActivity());

                        } else {
                            MainWebActivity.openPage(PartyHomeFragment.this, url, REQUEST_CODE_OF_CREATE_PARTY);
                        }
                    }
                }

                @Override
                public void onPartyLimit(String msg) {
                    // A party limit message is shown in a dialog the user cannot cancel.
                    DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), msg, R.string.confirm, null).show();
                }

                @Override
                public void onFail(int errno, String errMsg) {
                    // Errors are shown only while the fragment is attached. Error 430018 shows the
                    // server message in a non-cancelable dialog; errors 3 and 4 swap the message
                    // for the no-network and request-failed strings before the toast.
                    if (isAdded() && !isDetached()) {
                        if (errno == 430018) {
                            DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), errMsg, R.string.confirm, null)
                                    .extraSetOutsideCancelListener(null).show();
                        } else {
                            if (3 == errno) {
                                errMsg = getResources().getString(R.string.http_network_none);
                            } else if (4 == errno) {
                                errMsg = getResources().getString(R.string.http_request_fail);
                            }
                            ToastUtils.showText(errMsg);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onSuccess(boolean isFirst, ArrayList<PartiesInfo> partiesInfoList) {
        // Always ends the refresh animation. A first load replaces the data, hides the footer and
        // restores two-way pulling; any later page is appended.
        if (checkRun(getActivity())) {
            mPartyListView.onRefreshComplete();
            if (null != mHomeRecycleAdapter) {
                if (isFirst) {
                    mHomeRecycleAdapter.setPartiesInfoInfo(partiesInfoList);
                    mHomeRecycleAdapter.setFooterVisibility(false);
                    mPartyListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mHomeRecycleAdapter.addData(partiesInfoList);
                }
                // An adapter count of 0 or 1, i.e. count minus one below 1, counts as empty.
                if (mHomeRecycleAdapter.getCount() - 1 < 1) {
                    showEmptyStatus();
                } else {
                    showDefaultStatus();
                }
                // A pending anchor request is served here, once the rows exist.
                if (isJumpAnchor) {
                    jumpAnchorTo(jumpIndex);
                }
                // An empty page on a non-empty list marks the end: the footer appears and 30 ms
                // later pull-up is turned off, e.g. a third page returning 0 rows after 20 loaded.
                // The next first-page load turns it back on.
                if (partiesInfoList.size() == 0 && mHomeRecycleAdapter.getCount() - 1 != 0) {
                    mHomeRecycleAdapter.setFooterVisibility(true);
                    mPartyListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPartyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }, 30L);
                }
            }
        }
    }

    @Override
    public void onFailure(int errno, String errMsg) {
        if (checkRun(getActivity())) {
            mPartyListView.onRefreshComplete();
            // The error view replaces the screen only when errno is below 5 and no rows are shown;
            // errno 3 with rows loaded just stops the refresh and keeps the list.
            if (errno < 5 && (null == mHomeRecycleAdapter || mHomeRecycleAdapter.getCount() - 1 <= 0)) {
                showErrorStatus();
            }
        }
    }

    // 是否跳转到指定位置
    public void onJumpAnchor(boolean jumpAnchor) {
        // Index 1 is the first party row after the header added in initView; the jump waits for
        // the next onSuccess.
        jumpIndex = 1;
        isJumpAnchor = jumpAnchor;
    }

    // 跳转到指定位置
    private synchronized void jumpAnchorTo(int index) {
        // The flag is cleared only when the list view exists, so otherwise the jump stays pending.
        if (mPartyListView != null) {
            mPartyListView.getRefreshableView().setSelection(index);
            isJumpAnchor = false;
        }
    }

    public void toTopAndRefresh() {
        // A visible list scrolls to the top and, 50 ms later, enters the refreshing state; a
        // visible error view reloads instead; when neither is visible nothing happens.
        if (mPartyListView != null && mPartyListView.getVisibility() == View.VISIBLE) {
            mPartyListView.getRefreshableView().setSelection(0);
            mPartyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPartyListView.setRefreshing();
                }
            }, 50);
        } else if (mErrnoView != null && mErrnoView.getVisibility() == View.VISIBLE) {
            onRequestData();
        }
    }
}
