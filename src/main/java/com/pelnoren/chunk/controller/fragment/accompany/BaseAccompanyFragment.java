/*
 * Hosts an accompaniment picker: a header of shortcut entries (import, default sing, drafts, host
 * music) sits above a tab strip and a ViewPager2 of list fragments, and a presenter drives it
 * through BaseAccompanyContract. Setup happens in order: onReceivedInitViewPager builds the
 * fragment list for an operation mode and installs the adapter, then onReceiveTabDataSuccess binds
 * the tabs to pages and selects the current one. Tab and page selection stay in step both ways,
 * through the tab listener and the page-change callback. Per-tab requests (scroll to top, refresh,
 * stop playback, list lookup) are routed by a string tab id to the matching child fragment field.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyCategoryFragment;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyCollectFragment;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyHotFragment;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyLocalFragment;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyRecommendFragment;
import com.pelnoren.chunk.controller.fragment.accompany.sub.IAccompanyRefreshListener;
import com.pelnoren.chunk.controller.popup.Accompany.AccompanyHistoryDropDownPopup;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.thirdparty.widget.page.ScrollPageTabView;
import com.pelnoren.chunk.thirdparty.widget.page.TabInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Abstract base view for the accompaniment screen; subclasses can extend initView and override the
 * changePage hook, while every contract callback has a default here, many of them empty.
 */
public abstract class BaseAccompanyFragment extends BaseMVPFrameFragment2<BaseAccompanyContract.IPresenter, BaseAccompanyContract.IModel> implements BaseAccompanyContract.IView, IAccompanyRefreshListener {


    /**
     * Container row for the header shortcut entries; setTopStatus shows or hides it as a whole
     * depending on the operation mode.
     */
    protected View accompanySubTitleView;
    private View clImportAccompany;
    private View clDefaultSing;
    private View clDrafts;
    private View clHostMusic;

    private ImageView imgImportAccompanyNum;
    protected BaseTextView tvImportAccompanyNum;
    protected BaseTextView tvUploadAccompanyNum;
    protected BaseTextView tvDraftsNum;

    private ScrollPageTabView scrollTabView;
    protected ViewPager2 accompanyViewPager;

    protected AppBarLayout mAppBar;
    protected SwipeRefreshSmartMoreLayout pullToRefreshFrameLayout;

    /**
     * One-shot flag consumed by isFirstRequestData, so only the first caller sees true.
     */
    private boolean isFirstRequestData = true;
    /**
     * Page id of the history (local) tab's current mode; -1 until onReceiveTabDataSuccess loads it
     * from RecordController, then updated by the dropdown popup and by onRefreshLocalPage.
     */
    private int mLocalCurrentPageId = -1;

    /**
     * Copied into each child fragment when it is created, so it only reaches fragments built after
     * onReceivedLoadedByHomeHC has set it.
     */
    private boolean hasLoadedByHomeHC = false;

    /**
     * Typed references to the child fragments, used for routing by tab id; each is assigned only
     * when its tab is created in initFragments and is otherwise left as it was, so callers check
     * for null.
     */
    private AccompanyLocalFragment localFragment;
    private AccompanyCollectFragment collectFragment;
    private AccompanyRecommendFragment recommendFragment;
    private AccompanyHotFragment hotFragment;
    private AccompanyCategoryFragment categoryFragment;
    /**
     * Pager pages in adapter order; position i of the ViewPager2 is fragments.get(i), so its order
     * must match the tab indices sent by the presenter.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected BaseAccompanyPresenter providePresenter() {
        return new BaseAccompanyPresenter();
    }

    @Override
    protected BaseAccompanyModel provideModel() {
        return new BaseAccompanyModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_base_accompany_layout;
    }

    @Override
    protected void onInitViews(View rootView) {
        initView(rootView);
    }

    /**
     * Looks up and wires the views; clickListener is a field initializer, so it already exists
     * when it is attached here.
     */
    protected void initView(View rootView) {
        accompanySubTitleView = rootView.findViewById(R.id.accompanySubTitleView);
        clImportAccompany = rootView.findViewById(R.id.clImportAccompany);
        clImportAccompany.setOnClickListener(clickListener);
        clDefaultSing = rootView.findViewById(R.id.clDefaultSing);
        clDefaultSing.setOnClickListener(clickListener);
        clDrafts = rootView.findViewById(R.id.clDrafts);
        clDrafts.setOnClickListener(clickListener);
        clHostMusic = rootView.findViewById(R.id.clHostMusic);
        clHostMusic.setOnClickListener(clickListener);

        imgImportAccompanyNum = rootView.findViewById(R.id.imgImportAccompanyNum);
        tvImportAccompanyNum = rootView.findViewById(R.id.tvImportAccompanyNum);
        tvUploadAccompanyNum = rootView.findViewById(R.id.tvUploadAccompanyNum);
        tvDraftsNum = rootView.findViewById(R.id.tvDraftsNum);

        scrollTabView = rootView.findViewById(R.id.scrollTabView);
        accompanyViewPager = rootView.findViewById(R.id.accompanyViewPager);
        // The pager does not save or restore its own state, so after recreation the selected page
        // comes only from the tab data and page logic below.
        accompanyViewPager.setSaveEnabled(false);
        accompanyViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                String tabId = scrollTabView.getSelectTabIdByIndex(position);
                if (!TextUtils.isEmpty(tabId)) {
                    // Presenter state is updated first, then the tab highlight, then statistics,
                    // and the changePage hook runs last, once everything else already reflects the
                    // new tab.
                    mPresenter.changeCurrentTabByViewPager(tabId);
                    scrollTabView.refreshTabView(tabId);
                    mPresenter.tabClickStatistics(tabId);
                    changePage();
                }
            }
        });

        pullToRefreshFrameLayout = rootView.findViewById(R.id.pullToRefreshFrameLayout);
        // Pulling by hand is turned off; the refresh indicator changes only when the presenter
        // calls onReceivedSwipeLoading.
        pullToRefreshFrameLayout.setEnabled(false);

        mAppBar = rootView.findViewById(R.id.app_bar);

        // The result listener is registered only while the fragment is attached to a context; it
        // is tied to this fragment's lifecycle and receives results that child fragments post
        // under "request_key".
        if (null != getContext()) {
            getChildFragmentManager().setFragmentResultListener("request_key", this, (requestKey, result) -> {
                if (TextUtils.equals(requestKey, "request_key")) {
                    // Missing extras fall back to a null tag and false, and both are forwarded to
                    // the presenter's refresh-loading state as they are.
                    String tagKey = result.getString("tag_key", null);
                    boolean value = result.getBoolean("result_key", false);
                    mPresenter.showRefreshLoading(tagKey, value);
                }
            });
        }
    }

    @Override
    public void onReceivedInitViewPager(AccompanyOperateEnum operate, MicQueueUserEntity replaceSong) {
        initFragments(operate, replaceSong);
        setTopStatus(operate);
        accompanyViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance instead of creating a new one, so the typed fields
                // above and the pages shown are the same objects.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
    }

    /**
     * 设置头部状态
     */
    private void setTopStatus(AccompanyOperateEnum operate) {
        // Only hides views or toggles the subtitle row; the header entries are never set back to
        // visible here, so any entry not hidden keeps its visibility from the layout.
        switch (operate) {
            case ACCOMPANY_RECORD_MUSIC:
                clDefaultSing.setVisibility(View.GONE);
                clHostMusic.setVisibility(View.GONE);
                accompanySubTitleView.setVisibility(View.VISIBLE);
                break;
            case ACCOMPANY_ROOM_ON_WHEAT:
                clDrafts.setVisibility(View.GONE);
                accompanySubTitleView.setVisibility(View.VISIBLE);
                break;
            case ACCOMPANY_HOST_MUSIC:
            // Host music and chat-room BGM share one layout: drafts, default sing and host music
            // are all hidden, leaving only the import entry inside the subtitle row.
            case ACCOMPANY_CHAT_ROOM_BGM:
                clDrafts.setVisibility(View.GONE);
                clDefaultSing.setVisibility(View.GONE);
                clHostMusic.setVisibility(View.GONE);
                accompanySubTitleView.setVisibility(View.VISIBLE);
                break;
            case ACCOMPANY_ROOM_RESTRICT:
                // Restricted-room mode, like any mode without a case, hides the whole shortcut
                // row.
                accompanySubTitleView.setVisibility(View.GONE);
                break;
            default:
                accompanySubTitleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears and refills the page list; the order of the checks below sets the page order, so with
     * tabs {beatHistory, beatHot} the pages are local at 0 and hot at 1.
     */
    private void initFragments(AccompanyOperateEnum operate, MicQueueUserEntity replaceSong) {
        fragments.clear();
        // Host music and chat-room BGM read a separate tab set from the presenter and offer only
        // collection, hot and category pages, and these fragments get no refresh listener.
        if (operate == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operate == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
            Set<String> showTab = mPresenter.getShowSpecialTab();
            if (showTab.contains("beatCollection")) {
                // The literal false is passed as an extra creation argument to the collection
                // fragment.
                AccompanyCollectFragment collectFragment = AccompanyCollectFragment.newInstance(operate, replaceSong, false, hasLoadedByHomeHC);
                this.collectFragment = collectFragment;
                fragments.add(collectFragment);
            }
            if (showTab.contains("beatHot")) {
                AccompanyHotFragment hotFragment = AccompanyHotFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC);
                this.hotFragment = hotFragment;
                fragments.add(hotFragment);
            }
            if (showTab.contains("beatCategory")) {
                AccompanyCategoryFragment categoryFragment = AccompanyCategoryFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC);
                this.categoryFragment = categoryFragment;
                fragments.add(categoryFragment);
            }
        } else {
            // All other modes can show up to five pages, each registering this fragment as its
            // IAccompanyRefreshListener; the casts take the builder's return value back to the
            // concrete type.
            Set<String> showTab = mPresenter.getShowTab();
            if (showTab.contains("beatHistory")) {
                AccompanyLocalFragment localFragment = (AccompanyLocalFragment) AccompanyLocalFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC).setAccompanyRefreshListener(this);
                this.localFragment = localFragment;
                fragments.add(localFragment);
            }
            if (showTab.contains("beatCollection")) {
                AccompanyCollectFragment collectFragment = (AccompanyCollectFragment) AccompanyCollectFragment.newInstance(operate, replaceSong, false, hasLoadedByHomeHC).setAccompanyRefreshListener(this);
                this.collectFragment = collectFragment;
                fragments.add(collectFragment);
            }
            if (showTab.contains("beatRecommend")) {
                AccompanyRecommendFragment recommendFragment = (AccompanyRecommendFragment) AccompanyRecommendFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC).setAccompanyRefreshListener(this);
                this.recommendFragment = recommendFragment;
                fragments.add(recommendFragment);
            }
            if (showTab.contains("beatHot")) {
                AccompanyHotFragment hotFragment = (AccompanyHotFragment) AccompanyHotFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC).setAccompanyRefreshListener(this);
                this.hotFragment = hotFragment;
                fragments.add(hotFragment);
            }
            if (showTab.contains("beatCategory")) {
                AccompanyCategoryFragment categoryFragment = (AccompanyCategoryFragment) AccompanyCategoryFragment.newInstance(operate, replaceSong, hasLoadedByHomeHC).setAccompanyRefreshListener(this);
                this.categoryFragment = categoryFragment;
                fragments.add(categoryFragment);
            }
        }
    }

    @Override
    public void onRefreshDraftNum(long draftNum) {
        tvDraftsNum.setText(String.valueOf(draftNum));
    }

    @Override
    public void onRefreshImportNum(long importNum) {
        // A count of zero or less hides both the badge image and the number, so a negative value
        // never shows.
        if (importNum <= 0) {
            imgImportAccompanyNum.setVisibility(View.GONE);
            tvImportAccompanyNum.setVisibility(View.GONE);
        } else {
            tvImportAccompanyNum.setText(String.valueOf(importNum));
            imgImportAccompanyNum.setVisibility(View.VISIBLE);
            tvImportAccompanyNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshUploadNum(long uploadNum) {
        tvUploadAccompanyNum.setText(String.valueOf(uploadNum));
    }

    @Override
    public void onReceivedScrollToTop(String tabId) {
        RecyclerView recyclerView = getRecyclerView(tabId);
        if (null != recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager) {
                layoutManager.scrollToPosition(0);
            }
        }
    }


    @Override
    public void onIViewDestroyed() {

    }

    @Override
    public void onIViewPaused() {

    }

    @Override
    public void onReceiveTabDataSuccess(List<TabInfo> tabInfos, String currentTabId) {
        mLocalCurrentPageId = RecordController.getInstance().getHistoryPageId();
        if (!CollectionUtils.isEmpty(tabInfos)) {
            scrollTabView.setOnTabChangeListener(new ScrollPageTabView.OnTabChangeListener() {
                @Override
                public void onSelectTab(TabInfo tabInfo) {
                    int index = tabInfo.getIndex();
                    // Tab indices outside the current page list are ignored, so a tab that has no
                    // page cannot move the pager past its last item.
                    if (index < fragments.size()) {
                        accompanyViewPager.setCurrentItem(index, false);
                    }
                }

                @Override
                public void onShowSelectTabDropDown(TabInfo tabInfo) {
                    mPresenter.openAccompanyHistoryPop(tabInfo, scrollTabView);
                }
            });
            scrollTabView.setTabView(tabInfos, currentTabId);
            // Defaults to page 0 when no tab matches currentTabId; for example tabs local(0) and
            // hot(1) with current "hot" give currentItem 1.
            int currentItem = 0;
            for (int i = 0; i < tabInfos.size(); i++) {
                TabInfo tabInfo = tabInfos.get(i);
                if (TextUtils.equals(currentTabId, tabInfo.getTabId())) {
                    currentItem = tabInfo.getIndex();
                    break;
                }
            }
            // Needs onReceivedInitViewPager to have run first; with an empty page list this check
            // stops the pager from being moved at all.
            if (currentItem < fragments.size()) {
                accompanyViewPager.setCurrentItem(currentItem, false);
            }
        }
    }

    @Override
    public void onNotifyCompereSuccess(MicQueueUserEntity user, boolean success) {
    }

    @Override
    public void onNotifyReplaceSongSuccess(MicQueueUserEntity user, boolean success) {
    }

    @Override
    public void onNotifySongMicSuccess(String songId, boolean isMic, boolean success) {
    }

    @Override
    public void onReceiveItemChange(AccompanyInfo data, String from) {
    }

    @Override
    public void onReceivedGuestFail() {
    }

    @Override
    public void onReceivedGuestSuccess() {
    }

    @Override
    public void onRefreshChorusRank(List<BaseUserEntity> list) {

    }


    @Override
    public void onReceivedShowImportAccompanyGuide() {
        FragmentActivity activity = getActivity();
        // The hint popup appears below the import entry only when checkRun accepts the activity;
        // 3000 is handed to show as its display length.
        if (checkRun(activity)) {
            PopupHint.make(PopupConfig.Type.DarkBelow,
                    activity,
                    clImportAccompany,
                    R.string.accompany_import_accompany_transfer_hint)
                    .show(3000);
        }
    }

    @Override
    public RecyclerView getRecyclerView(String tabId) {
        switch (tabId) {
            default:
            case "local":
                if (null != localFragment) {
                    return localFragment.getRecyclerView();
                }
                break;
            case "collect":
                if (null != collectFragment) {
                    return collectFragment.getRecyclerView();
                }
                break;
            case "recommend":
                if (null != recommendFragment) {
                    return recommendFragment.getRecyclerView();
                }
                break;
            case "hot":
                if (null != hotFragment) {
                    return hotFragment.getRecyclerView();
                }
                break;
            case "categories":
                if (null != categoryFragment) {
                    return categoryFragment.getRecyclerView();
                }
                break;
        }
        return null;
    }

    @Override
    public void onReceivedShowAccompanyHistoryPop(AccompanyConfig.AccompanyHistoryMode[] showModes, int current, TabInfo tabInfo, View showTargetView) {
        // The tab is marked as having its dropdown open before the popup appears, and onDismiss
        // resets it, so the two calls always pair up.
        scrollTabView.refreshCurrentTabDropDownView(tabInfo.getTabId(), true);
        new AccompanyHistoryDropDownPopup(getContext(),
                showModes,
                current,
                scrollTabView,
                new AccompanyHistoryDropDownPopup.AccompanyHistoryPopListener() {

                    @Override
                    public void onSelected(int pageId) {
                        // Page ids that look returns no mode for are ignored; a valid id updates
                        // the stored page id, renames the tab and tells the local fragment to
                        // switch page.
                        AccompanyConfig.AccompanyHistoryMode mode = AccompanyConfig.AccompanyHistoryMode.look(pageId);
                        if (null != mode) {
                            mLocalCurrentPageId = pageId;
                            scrollTabView.refreshCurrentTabName(tabInfo.getTabId(), mode.nameResId);
                            if (null != localFragment) {
                                localFragment.changePage(pageId);
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                        scrollTabView.refreshCurrentTabDropDownView(tabInfo.getTabId(), false);
                    }
                }).show();
    }

    @Override
    public void onReceivedRefreshRequestData(String tabId) {
        if (!TextUtils.equals("hot", tabId) && null != hotFragment) {
            hotFragment.resetRequestData();
        }
        if (!TextUtils.equals("collect", tabId) && null != collectFragment) {
            collectFragment.resetRequestData();
        }
        if (!TextUtils.equals("categories", tabId) && null != categoryFragment) {
            categoryFragment.resetRequestData();
        }
        if (!TextUtils.equals("recommend", tabId) && null != recommendFragment) {
            recommendFragment.resetRequestData();
        }
        switch (tabId) {
            default:
            case "local":
                if (null != localFragment) {
                    localFragment.onRefreshData();
                }
                break;
            case "collect":
                if (null != collectFragment) {
                    collectFragment.onRefreshData();
                }
                break;
            case "recommend":
                if (null != recommendFragment) {
                    recommendFragment.onRefreshData();
                }
                break;
            case "hot":
                if (null != hotFragment) {
                    hotFragment.onRefreshData();
                }
                break;
            case "categories":
                if (null != categoryFragment) {
                    categoryFragment.onRefreshData();
                }
                break;
        }
    }

    /**
     * Hook run after a swipe has updated tab state; empty in the base, so subclasses can react to
     * page changes.
     */
    protected void changePage() {

    }

    /**
     * Public entry point for outside callers; the presenter decides which tab's playback to stop.
     */
    public void onStopPlayback() {
        mPresenter.onStopPlayback();
    }

    @Override
    public void onStopPlayback(String tabId) {
        switch (tabId) {
            default:
            case "local":
                if (null != localFragment) {
                    localFragment.stopPlayback();
                }
                break;
            case "collect":
                if (null != collectFragment) {
                    collectFragment.stopPlayback();
                }
                break;
            case "recommend":
                if (null != recommendFragment) {
                    recommendFragment.stopPlayback();
                }
                break;
            case "hot":
                if (null != hotFragment) {
                    hotFragment.stopPlayback();
                }
                break;
            case "categories":
                if (null != categoryFragment) {
                    categoryFragment.stopPlayback();
                }
                break;
        }
    }


    @Override
    public void onReceiveCollectedAccompanyIdsSuccess() {
    }


    @Override
    public boolean isFirstRequestData() {
        boolean isFirstRequestData = this.isFirstRequestData;
        if (isFirstRequestData) {
            this.isFirstRequestData = false;
        }
        return isFirstRequestData;
    }

    @Override
    public void onRefreshLocalPage(int pageState) {
        if (mLocalCurrentPageId != pageState) {
            mLocalCurrentPageId = pageState;
            AccompanyConfig.AccompanyHistoryMode mode = AccompanyConfig.AccompanyHistoryMode.look(pageState);
            if (null != mode) {
                scrollTabView.refreshCurrentTabName("local", mode.nameResId);
            }
        }
    }

    @Override
    public void onReceivedLoadedByHomeHC(boolean hasLoadedByHomeHC) {
        this.hasLoadedByHomeHC = hasLoadedByHomeHC;
    }

    public boolean hasLoadedByHomeHC() {
        return hasLoadedByHomeHC;
    }

    @Override
    public void onReceivedSwipeLoading(boolean loading) {
        pullToRefreshFrameLayout.setRefreshing(loading);
    }

    /**
     * The presenter is updated first, then each child fragment that exists; fragments not yet
     * created get the song through initFragments instead.
     */
    public void setReplaceSong(MicQueueUserEntity replaceSong) {
        mPresenter.setReplaceSong(replaceSong);
        if (null != localFragment) {
            localFragment.setReplaceSong(replaceSong);
        }
        if (null != collectFragment) {
            collectFragment.setReplaceSong(replaceSong);
        }
        if (null != recommendFragment) {
            recommendFragment.setReplaceSong(replaceSong);
        }
        if (null != hotFragment) {
            hotFragment.setReplaceSong(replaceSong);
        }
        if (null != categoryFragment) {
            categoryFragment.setReplaceSong(replaceSong);
        }
    }

    @Override
    public void onNotifyCollectDataChanged(boolean isCollected, AccompanyInfo info) {
        if (null != collectFragment) {
            collectFragment.notifyCollectReRequestData(isCollected, info);
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Dispatches on the clicked view's id to the matching presenter action; clicks from
            // views without a listed id are ignored.
            int id = view.getId();
            if (id == R.id.clImportAccompany) {
                mPresenter.onImportAccompany();
            } else if (id == R.id.clDefaultSing) {
                mPresenter.onDefaultSing();
            } else if (id == R.id.clDrafts) {
                mPresenter.onOpenDrafts();
            } else if (id == R.id.clHostMusic) {
                mPresenter.onHostMusic();
            }
        }
    };

    @Override
    public void onReceivedShowRoomLimitWarning(HintAction action) {
        FragmentActivity activity = getActivity();
        // The room-restriction dialog is shown only when checkRun accepts the activity; it can be
        // cancelled and runs the given action from its confirm button.
        if (checkRun(activity)) {
            DialogHint.make(DialogConfig.Type.Cancelable,
                    1,
                    activity,
                    R.string.room_restrict_sing_error_hint,
                    R.string.confirm,
                    action)
                    .show();
        }
    }
}
