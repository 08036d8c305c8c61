/*
 * Runs the accompaniment search screen as the view half of an MVP pair. It builds its presenter
 * and model, wires up the search box, the history flow layout and a three-page ViewPager2 (all,
 * songs, singers), and forwards user actions to the presenter. The presenter answers through the
 * view methods here. These switch between the history panel and the tabbed results, and pass
 * results, play state and item updates on to the tab fragments that have registered through the
 * setters. mCurrentIndex holds the selected page, changes only in the page callback, and is sent
 * with each search. onReceiveInitViewPager must run first, because the text watcher, the keyboard
 * search action and the pager adapter are attached there, not in initViews.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.roomsub.limit.search.LimitSearchActivity;
import com.pelnoren.chunk.controller.adapter.accompany.search.AccompanySearchHistoryAdapter;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanySearchAllFragment;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanySearchSingerFragment;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanySearchSongFragment;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 伴奏搜索
 */
public class NewAccompanySearchActivity extends BaseMVPFrameActivity<NewAccompanySearchContract.IPresenter, NewAccompanySearchContract.IModel> implements NewAccompanySearchContract.IView,
        AccompanySearchAllFragment.SearchAllFragmentListener, AccompanySearchSongFragment.SearchSongFragmentListener, AccompanySearchSingerFragment.SearchSingerFragmentListener{

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private View imgClear;
    private BaseEditText edtSearch;
    private AccompanySearchHistoryAdapter mSearchHistoryAdapter;

    private View historyView;

    private SingleTypeFlowLayout searchHistoryFlowLayout;

    private View emptyView;

    private View ctrTabView;
    private BaseTextView tvTabAll;
    private BaseTextView tvTabSong;
    private BaseTextView tvTabSinger;

    private View scrollBar;

    private ViewPager2 viewPager;

    /**
     * Selected pager page: 0 all, 1 songs, 2 singers. It is written only in onPageSelected, so
     * updateTabView compares against the last page the pager reported.
     */
    private int mCurrentIndex = 0;

    /**
     * Null until a fragment registers itself through its setter. Every forwarding method below
     * checks for null, so results sent before registration are dropped.
     */
    private AccompanySearchAllFragment allFragment;
    private AccompanySearchSongFragment songFragment;
    private AccompanySearchSingerFragment singerFragment;

    /**
     * Chooses the launch by operation. Record-music keeps the caller's source. Room-restrict opens
     * LimitSearchActivity with "beat" and ignores the bundle. Every other operation stores the
     * entity under "song_bean" and forces source to 7. The operation is stored as its ordinal, so
     * reordering AccompanyOperateEnum changes what a stored value means.
     */
    public static void openSearchAccompany(Activity context, MicQueueUserEntity entity, AccompanyOperateEnum operate, int source) {
        Bundle bundle = new Bundle();
        if (operate == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
            bundle.putInt("source", source);
            bundle.putInt("accompany_operate", operate.ordinal());
            openNewAccompanySearchActivity(context, bundle);
        } else if (operate == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
            LimitSearchActivity.open(context, "beat");
        } else {
            bundle.putParcelable("song_bean", entity);
            bundle.putInt("accompany_operate", operate.ordinal());
            bundle.putInt("source", 7);
            openNewAccompanySearchActivity(context, bundle);
        }
    }

    /**
     * A null context does nothing. A null bundle starts the screen with no extras.
     */
    public static void openNewAccompanySearchActivity(Activity context, Bundle b) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NewAccompanySearchActivity.class);
        if (b != null) {
            intent.putExtras(b);
        }
        // BaseActivity hosts launch through their own startEnterActivity. Any other Activity gets
        // a plain startActivity.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startEnterActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Called from outside this class to register the all-tab fragment as the target for its
     * results.
     */
    public void setAllFragment(AccompanySearchAllFragment allFragment) {
        this.allFragment = allFragment;
    }

    public void setSongFragment(AccompanySearchSongFragment songFragment) {
        this.songFragment = songFragment;
    }

    public void setSingerFragment(AccompanySearchSingerFragment singerFragment) {
        this.singerFragment = singerFragment;
    }

    @Override
    protected NewAccompanySearchContract.IPresenter providePresenter() {
        return new NewAccompanySearchPresenter();
    }

    @Override
    protected NewAccompanySearchContract.IModel provideModel() {
        return new NewAccompanySearchModel();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The status bar is set before setContentView, and every findViewById below depends on
        // that layout.
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_accompany_search_layout);
        findViewById(R.id.imgBack).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.tvSearch).setOnClickListener(mOnBaseClickListener);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        imgClear = findViewById(R.id.imgClear);
        emptyView = findViewById(R.id.emptyView);
        imgClear.setOnClickListener(mOnBaseClickListener);
        edtSearch = findViewById(R.id.edtSearch);
        // Caps the query at 100 characters.
        edtSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        edtSearch.requestFocus();
        historyView = findViewById(R.id.historyView);
        findViewById(R.id.imgClearHistory).setOnClickListener(mOnBaseClickListener);
        searchHistoryFlowLayout = findViewById(R.id.searchHistoryFlowLayout);
        ctrTabView = findViewById(R.id.ctrTabView);
        tvTabAll = findViewById(R.id.tvTabAll);
        tvTabAll.setOnClickListener(mOnBaseClickListener);
        tvTabSong = findViewById(R.id.tvTabSong);
        tvTabSong.setOnClickListener(mOnBaseClickListener);
        tvTabSinger = findViewById(R.id.tvTabSinger);
        tvTabSinger.setOnClickListener(mOnBaseClickListener);
        scrollBar = findViewById(R.id.scrollBar);
        viewPager = findViewById(R.id.viewPager);

        // This must follow the viewPager lookup, because it reads the pager's children.
        fitViewPager2OverScroll();
    }

    // 关闭ViewPager2内部RecyclerView的越界效果
    private void fitViewPager2OverScroll() {
        // ViewPager2 keeps its pages in an internal RecyclerView held as its first child. The
        // instanceof check leaves other layouts untouched.
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onReceiveInitViewPager(final AccompanyOperateEnum operate, final MicQueueUserEntity entity) {
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text shows the clear button and hides history. Clearing the box,
                // by hand or through the clear button, asks the presenter to drop the current
                // search.
                if(editable != null){
                    if(editable.toString().length() > 0){
                        imgClear.setVisibility(View.VISIBLE);
                        historyView.setVisibility(View.GONE);
                    }else{
                        imgClear.setVisibility(View.GONE);
                        mPresenter.clearCurrentSearch();
                    }
                }
            }
        });
        // 设置键盘搜索
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search key is handled. It searches on the current tab and
            // returns true to consume the action; other actions return false so the default
            // handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hintKeyBoard();
                Editable text = edtSearch.getText();
                if (text != null) {
                    mPresenter.requestSearch(mCurrentIndex, text.toString());
                }
                return true;
            }
            return false;
        });

        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Fixed page mapping: 0 is the all fragment, 1 the song fragment, and any other
                // position the singer fragment. Each gets this activity as listener plus the
                // operation.
                return position == 0 ? new AccompanySearchAllFragment().setListener(NewAccompanySearchActivity.this, operate) : (position == 1 ? new AccompanySearchSongFragment().setListener(NewAccompanySearchActivity.this, operate) :
                        new AccompanySearchSingerFragment().setListener(NewAccompanySearchActivity.this, operate));
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The tab styling is updated before mCurrentIndex changes, so updateTabView's
                // same-index guard still sees the old page and does not return early. Then the
                // presenter is told about the switch.
                if (mCurrentIndex != position) {
                    updateTabView(position);
                    mCurrentIndex = position;
                    mPresenter.switchPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Keeps the keyboard shown and pans the window instead of resizing it. hintKeyBoard later
        // replaces this mode once a search runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Starts on the all tab. The default index is already 0, so onPageSelected does not change
        // the index here.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoading(boolean tagType) {
        // The presenter drives the pull-to-refresh spinner: true shows it and false hides it.
        swipeRefreshSmartMoreLayout.setRefreshing(tagType);
    }

    /**
     * Hides the keyboard with the search box's window token, then switches the window to
     * always-hidden with no adjustment. Without that switch, the always-visible mode set earlier
     * would stay in force.
     */
    private void hintKeyBoard() {
        if (edtSearch != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            }
        }

        if(getWindow() != null){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack: {
                    mPresenter.handleBackPressed();
                    break;
                }

                case R.id.tvSearch: {
                    // Playback on the current tab is stopped before the new search replaces its
                    // results. A null text is sent as "".
                    mPresenter.stopPlay(mCurrentIndex);
                    Editable text = edtSearch.getText();
                    mPresenter.requestSearch(mCurrentIndex, text != null ? text.toString() : "");
                    break;
                }

                case R.id.imgClearHistory: {
                    mPresenter.clearSearchHistory();
                    break;
                }

                case R.id.imgClear: {
                    // Replaces the text with the def_string resource. That fires the TextWatcher,
                    // which updates the clear button and may clear the current search.
                    edtSearch.setText(R.string.def_string);
                    mPresenter.stopPlay(mCurrentIndex);
                    break;
                }

                case R.id.tvTabAll: {
                    // Tab clicks only move the pager. The index update and presenter.switchPage
                    // happen in the page callback.
                    updateTabView(0);
                    break;
                }

                case R.id.tvTabSong: {
                    updateTabView(1);
                    break;
                }

                case R.id.tvTabSinger: {
                    updateTabView(2);
                    break;
                }
            }
        }
    };

    /**
     * Clicking the selected tab does nothing. Otherwise the pager is moved, the selected label
     * gets the font_normal size and yc_80b colour and the others font_small and yc_20b, and the
     * indicator bar is re-anchored under the chosen label. Any index other than 0 or 1 counts as
     * the singer tab, for example 2 anchors the bar to tvTabSinger on both sides.
     */
    private void updateTabView(int index) {
        if (mCurrentIndex == index) {
            return;
        }
        viewPager.setCurrentItem(index);
        Resources resources = getResources();
        if (resources != null) {
            int selectSize = resources.getDimensionPixelSize(R.dimen.font_normal);
            int normalSize = resources.getDimensionPixelSize(R.dimen.font_small);
            tvTabAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, index == 0 ? selectSize : normalSize);
            tvTabSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, index == 1 ? selectSize : normalSize);
            tvTabSinger.setTextSize(TypedValue.COMPLEX_UNIT_PX, index == 2 ? selectSize : normalSize);

            int selectColor = ContextCompat.getColor(this, R.color.yc_80b);
            int normalColor = ContextCompat.getColor(this, R.color.yc_20b);
            tvTabAll.setTextColor(index == 0 ? selectColor : normalColor);
            tvTabSong.setTextColor(index == 1 ? selectColor : normalColor);
            tvTabSinger.setTextColor(index == 2 ? selectColor : normalColor);

            // The start and end constraints of the scroll bar are both pinned to the same tab, so
            // the bar is centred under that tab. setLayoutParams is needed to apply the changed
            // constraints.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) scrollBar.getLayoutParams();
            if (index == 0) {
                layoutParams.startToStart = R.id.tvTabAll;
                layoutParams.endToEnd = R.id.tvTabAll;
            } else if (index == 1) {
                layoutParams.startToStart = R.id.tvTabSong;
                layoutParams.endToEnd = R.id.tvTabSong;
            } else {
                layoutParams.startToStart = R.id.tvTabSinger;
                layoutParams.endToEnd = R.id.tvTabSinger;
            }
            scrollBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onRequestOpenActivity(Intent intent) {
        startEnterActivity(intent);
    }

    @Override
    public void onRequestOpenActivityWithTransition(Intent intent, int enterAnim, int exitAnim) {
        startActivityWithTransition(intent, enterAnim, exitAnim);
    }

    @Override
    public int onProvideTabIndex() {
        return mCurrentIndex;
    }

    // 懒加载搜索历史适配器，点击历史关键词时直接搜索
    private boolean buildSearchHistoryAdapter() {
        // The adapter is created once and attached to the flow layout once. Later calls reuse it.
        if (mSearchHistoryAdapter == null) {
            mSearchHistoryAdapter = new AccompanySearchHistoryAdapter(NewAccompanySearchActivity.this);
            mSearchHistoryAdapter.setListener(keyWord -> {
                // Empty keywords are ignored. A chosen keyword fills the box with the cursor at
                // its end, hides the keyboard and searches on the current tab.
                if (!TextUtils.isEmpty(keyWord)) {
                    edtSearch.setText(keyWord);
                    edtSearch.setSelection(keyWord.length());
                    hintKeyBoard();
                    mPresenter.requestSearch(mCurrentIndex, keyWord);
                }
            });
            searchHistoryFlowLayout.setAdapter(mSearchHistoryAdapter);
        }
        // Once created, the adapter is never reset to null, so this returns true. Callers still
        // check it before touching the adapter.
        return (mSearchHistoryAdapter != null);
    }

    @Override
    public void showAccompanySearchHistory(List<AccompanySearchEntity> dataEntityList) {
        // An empty or null list leaves the history and empty views as they were. The tabs and
        // pager are still hidden below.
        if (!CollectionUtils.isEmpty(dataEntityList)) {
            emptyView.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            if (buildSearchHistoryAdapter()) {
                mSearchHistoryAdapter.setData(dataEntityList);
            }
        }
        ctrTabView.setVisibility(View.GONE);
        // Resetting to page 0 while the pager is hidden fires onPageSelected if another tab was
        // selected. That sets mCurrentIndex to 0 and tells the presenter, so the next results open
        // on the all tab.
        viewPager.setCurrentItem(0);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void addAccompanySearchHistory(AccompanySearchEntity entity) {
        if (buildSearchHistoryAdapter()) {
            mSearchHistoryAdapter.addData(entity);
        }
    }

    @Override
    public void clearAccompanySearchHistory() {
        historyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (buildSearchHistoryAdapter()) {
            // Passing null to the adapter is how the history is cleared.
            mSearchHistoryAdapter.setData(null);
        }
    }

    @Override
    public void showSearchResult() {
        emptyView.setVisibility(View.GONE);
        hintKeyBoard();
        // Only the first result after the history view swaps the panels. Later searches just hide
        // the empty view and the keyboard.
        if (viewPager.getVisibility() != View.VISIBLE) {
            historyView.setVisibility(View.GONE);
            ctrTabView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAllSearchSuccess(String keyword, String sessionId, AccompanySearchResultEntity result) {
        // Results reach the all fragment only if it has registered. Otherwise they are lost.
        if (allFragment != null) {
            allFragment.onReceivedShowAllSuccess(keyword, sessionId, result);
        }
    }

    @Override
    public void showAllSearchFail(int result, String msg) {
        if (allFragment != null) {
            allFragment.onReceivedShowAllFail(result, msg);
        }
    }

    @Override
    public void showSongSearchSuccess(String keyword, String sessionId, AccompanySearchResultEntity result) {
        if (songFragment != null) {
            songFragment.onReceivedShowSongSuccess(keyword, sessionId, result);
        }
    }

    @Override
    public void showSongSearchFail(int result, String msg) {
        if (songFragment != null) {
            songFragment.onReceivedShowSongFail(result, msg);
        }
    }

    @Override
    public void showSingerSearchSuccess(String keyword, String sessionId, AccompanySearchResultEntity result) {
        if (singerFragment != null) {
            singerFragment.onReceivedShowSingerSuccess(keyword, sessionId, result);
        }
    }

    @Override
    public void showSingerSearchFail(int result, String msg) {
        if (singerFragment != null) {
            singerFragment.onReceivedShowSingerFail(result, msg);
        }
    }

    @Override
    public boolean checkEnableRequest() {
        // Searches are allowed once at least one tab fragment has registered.
        return allFragment != null || songFragment != null || singerFragment != null;
    }

    @Override
    public void notifyKeyChange() {
        // Every registered fragment is told about the key change, not just the visible one.
        if (allFragment != null) {
            allFragment.notifyKeyChange();
        }
        if (songFragment != null) {
            songFragment.notifyKeyChange();
        }
        if (singerFragment != null) {
            singerFragment.notifyKeyChange();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        // Only the all and song tabs receive item updates. With the singer tab selected, nothing
        // is forwarded.
        switch (mCurrentIndex) {
            case 0: {
                if (allFragment != null) {
                    allFragment.notifyItemChange(position);
                }
                break;
            }

            case 1: {
                if (songFragment != null) {
                    songFragment.notifyItemChange(position);
                }
                break;
            }
        }
    }

    @Override
    public void onReceivedCollectData() {
        // Collection updates follow the same rule: only tabs 0 and 1 are notified, based on the
        // selected page.
        switch (mCurrentIndex) {
            case 0: {
                if (allFragment != null) {
                    allFragment.notifyCollectDataChange();
                }
                break;
            }

            case 1: {
                if (songFragment != null) {
                    songFragment.notifyCollectDataChange();
                }
                break;
            }
        }
    }

    @Override
    public void onReceivePlayStartOrPause(int tagType, int position, boolean isPlay) {
        // The target comes from tagType as given by the presenter, not from the selected page. Tag
        // 0 goes to the all fragment, 1 to the song fragment, and other values are ignored.
        switch (tagType) {
            case 0: {
                if (allFragment != null) {
                    allFragment.onReceivePlayStartOrPause(position, isPlay);
                }
                break;
            }

            case 1: {
                if (songFragment != null) {
                    songFragment.onReceivePlayStartOrPause(position, isPlay);
                }
                break;
            }
        }
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo info) {
        mPresenter.toAccompanyDetail(info);
    }

    @Override
    public void toSongFragment() {
        // Switching goes through updateTabView, so nothing happens if the song tab is already
        // selected.
        updateTabView(1);
    }

    @Override
    public void toSingerFragment() {
        updateTabView(2);
    }

    @Override
    public void requestSearchAll() {
        // Page index 0, matching the all tab.
        mPresenter.requestSearch(0);
    }

    @Override
    public void onSearchNotResultFeedBack() {
        mPresenter.toAccompanyFeedBackWithParams();
    }

    @Override
    public void onSearchNotResultImportAccompany() {
        mPresenter.toImportAccompany();
    }

    @Override
    public void openVip(int subPrivilege) {
        mPresenter.toOpenVipPanel(subPrivilege);
    }

    @Override
    public void onAddHostMusic(AccompanyInfo dataBean) {
        // After the toast, two events are posted through EventProxy. The first carries the added
        // item, the second carries no data.
        ToastUtils.showText(R.string.host_music_add_success);
        EventProxy.notifyEvent(35, dataBean);
        EventProxy.notifyEvent(37);
    }

    @Override
    public void onMoodRecord(AccompanyInfo info) {
        mPresenter.toMoodRecord(info);
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity paramEntity) {
        mPresenter.onRoomAccompanyClick(info, paramEntity);
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo info) {
        mPresenter.onOpenAccompanySingTypeSelectActivity(info);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo info) {
        mPresenter.playOrPauseOriginal(info);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo info) {
        mPresenter.onCollectAccompany(info);
    }

    @Override
    public void onEnterSingerDetail(AccompanySingersInfo entity) {
        mPresenter.enterSingerDetail(entity);
    }

    @Override
    public void onEnterRoom(SketchyRoomEntity entity) {
        mPresenter.enterRoom(entity);
    }

    @Override
    public void onRequestSong() {
        // 1 selects the song page. Paging requests pass the fragment's current page to
        // requestSearchMore.
        mPresenter.requestSearch(1);
    }

    @Override
    public void onRequestMoreSong(int currentPage) {
        mPresenter.requestSearchMore(1, currentPage);
    }

    @Override
    public void onRequestSinger() {
        // 2 selects the singer page, matching the pager positions.
        mPresenter.requestSearch(2);
    }

    @Override
    public void onRequestMoreSinger(int currentPage) {
        mPresenter.requestSearchMore(2, currentPage);
    }
}
