/*
 * A search screen: the user types a keyword, the presenter runs a paged search, and the returned
 * AccompanyInfo items show in a list with pull-to-refresh and load-more. The activity registers
 * itself as the presenter's four callbacks and keeps mLastKeyword and its converted form
 * mLastSimpleKeyword. Refresh, load-more, retry and feedback therefore repeat the last submitted
 * search, not whatever is now typed in the box. Results arrive in onRequestSearchSucceed and
 * onRequestSearchFailed, where an offset of zero or less replaces the list and a positive offset
 * appends to it. Row actions from the adapter go to the presenter, and its replies return as
 * modifyData or notify calls on the adapter.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DBCharacterFilter;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.room.LimitSearchAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Sits between the list rows and the presenter: adapter callbacks are forwarded to the presenter,
 * and presenter callbacks update the adapter.
 */
public class LimitSearchActivity extends BaseMVPFrameActivity<LimitSearchContract.IPresenterSubscribe, LimitSearchContract.IModelSubscribe> implements TextWatcher, View.OnKeyListener, LimitSearchContract.IViewSubscribe,
        LimitSearchContract.IViewSubscribe.SearchCallback,
        LimitSearchContract.IViewSubscribe.CheckClickedCallback,
        LimitSearchContract.IViewSubscribe.RequestCollectDataCallback,
        LimitSearchContract.IViewSubscribe.RequestSelectDataCallback,
        LimitSearchAdapter.ILimitSearchAdapterCallback {
    private BaseEditText editText;
    private ImageView searchIvClear;
    private StateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private BaseTextView tvFeedback;
    private RecyclerView recyclerView;
    private LimitSearchAdapter adapter;
    /**
     * Last submitted trimmed keyword, null until the first non-empty search; changed only in
     * onSearchClick.
     */
    private String mLastKeyword;
    /**
     * Output of tTos for mLastKeyword, sent with it on every search request.
     */
    private String mLastSimpleKeyword;


    public static void open(Context context, String searchType) {
        Intent intent = new Intent(context, LimitSearchActivity.class);
        intent.putExtra("searchType", searchType);
        context.startActivity(intent);
    }

    /**
     * One listener shared by back, clear, search and both feedback views, dispatched on view id.
     */
    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.searchTvSearch:
                    if (editText != null) {
                        // Focus is dropped and playback stopped before searching; the Enter-key
                        // path in onKey calls onSearchClick without either step.
                        editText.clearFocus();
                    }
                    mPresenter.stopPlay();
                    onSearchClick();
                    break;
                case R.id.searchIvClear:
                    resetInitView();
                    break;
                // Both feedback links report mLastKeyword, so text typed but not submitted is not
                // sent.
                case R.id.searchTvFeedback:
                case R.id.tvEmptyFeedback:
                    mPresenter.feedBackEmptySearch(mLastKeyword);
                    break;
                case R.id.searchImgBack:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        mPresenter.setSearchCallback(this);
        mPresenter.setCheckClickedCallback(this);
        mPresenter.setRequestCollectDataCallback(this);
        mPresenter.setRequestSelectDataCallback(this);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true);
        setContentView(R.layout.activity_limit_search);
        findViewById(R.id.searchImgBack).setOnClickListener(baseClickListener);
        editText = (BaseEditText) findViewById(R.id.searchEditSearch);
        editText.setHint(mPresenter.provideEditTextHintString());
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
        // Caps the box at 100 characters, so any keyword sent to the presenter is at most that
        // long after trimming.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        searchIvClear = (ImageView) findViewById(R.id.searchIvClear);
        searchIvClear.setOnClickListener(baseClickListener);
        findViewById(R.id.searchTvSearch).setOnClickListener(baseClickListener);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Retry repeats the last search from offset 0 with resetData true and hides the feedback
        // link until a non-empty result shows it again.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            tvFeedback.setVisibility(View.GONE);
            mPresenter.requestSearchBeat(mLastKeyword, 0, true, mLastSimpleKeyword);
        });
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new LimitSearchAdapter(this, mPresenter.receivedSearchConfig());
        adapter.setAdapterCallback(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page from offset 0 but passes resetData false,
                // unlike retry and a new search.
                mPresenter.requestSearchBeat(mLastKeyword, 0, false, mLastSimpleKeyword);
            }

            @Override
            public void onLoadMore() {
                // The next page starts at the adapter's normal item count: with 20 rows shown the
                // offset is 20, which onRequestSearchSucceed treats as an append.
                mPresenter.requestSearchBeat(mLastKeyword, adapter.getNorItemCount(), false, mLastSimpleKeyword);
            }
        });
        // Returning false lets the list still scroll and take clicks after the keyboard is hidden.
        recyclerView.setOnTouchListener((v, event) -> {
            hideSoftInput();
            return false;
        });
        tvFeedback = (BaseTextView) findViewById(R.id.searchTvFeedback);
        tvFeedback.setOnClickListener(baseClickListener);
        tvFeedback.setText(CommonUtils.fromHtml(this, R.string.accompany_search_not_find_result_feedback));
        // Starts in the cleared state, which also stops any playback.
        resetInitView();
    }

    @Override
    protected LimitSearchContract.IPresenterSubscribe providePresenter() {
        return new LimitSearchPresenter();
    }

    @Override
    protected LimitSearchContract.IModelSubscribe provideModel() {
        return new LimitSearchModel();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers a search, so one press searches once; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//判断是否是“Enter”键
            onSearchClick();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon is shown only while the box has text.
        searchIvClear.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestSearchSucceed(String keyword, List<AccompanyInfo> dataList, int offset) {
        // The refresh or load-more indicator is stopped for every result, first page or not.
        swipeRefreshSmartMoreLayout.loadFinish();
        if (offset <= 0) {
            if (CollectionUtils.isEmpty(dataList)) {
                tvFeedback.setVisibility(View.GONE);
                stateFrameLayout.setState(4);
                // The empty-state feedback view is looked up inside stateFrameLayout and gets its
                // listener on each empty first page.
                stateFrameLayout.findViewById(R.id.tvEmptyFeedback).setOnClickListener(baseClickListener);
            } else {
                stateFrameLayout.setState(3);
                adapter.setData(dataList, true);
                tvFeedback.setVisibility(View.VISIBLE);
            }
        } else {
            // Later pages are appended to the rows already shown, and the page state and feedback
            // link stay unchanged.
            adapter.addData(dataList);
        }
    }

    @Override
    public void onRequestSearchFailed(String keyword, int offset, int errorCode, String message) {
        swipeRefreshSmartMoreLayout.loadFinish();
        // A failed later page only stops the indicator and keeps the current list; only a
        // first-page failure changes the page state, picked by whether errorCode is below 5.
        if (offset <= 0) {
            if (errorCode < 5) {
                stateFrameLayout.setState(2);
            } else {
                stateFrameLayout.setState(0);
            }
        }
    }

    @Override
    public void onCheckClicked(AccompanyInfo accompanyInfo, boolean isChecked) {
        // Called by the presenter with the updated item, which the adapter writes back into its
        // matching row.
        if (adapter != null) adapter.modifyData(accompanyInfo);
    }

    @Override
    public void onRequestSuccess() {
        // Redraws the list with the adapter's full item count.
        adapter.notify(adapter.getItemCount());
    }

    @Override
    public void onCollectSuccess(AccompanyInfo collectAccompanyInfo) {
        adapter.modifyData(collectAccompanyInfo);
    }

    @Override
    public void showLoading() {
        swipeRefreshSmartMoreLayout.setRefreshing(true);
    }

    @Override
    public void onCheckClicked(AccompanyInfo accompanyInfo) {
        mPresenter.onItemCheckClicked(accompanyInfo);
    }

    @Override
    public void onCollectClicked(AccompanyInfo accompanyInfo) {
        mPresenter.requestCollectBeat(accompanyInfo);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        mPresenter.playOrPauseOriginal(accompanyInfo);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
        mPresenter.toAccompanyDetail(accompanyInfo);
    }

    @Override
    public void onSelectSuccess(AccompanyInfo accompanyInfo) {
        adapter.modifyData(accompanyInfo);
    }

    /**
     * Clears the box, results, feedback and playback but keeps mLastKeyword. Typing the same
     * keyword again makes a new request, since the list is then empty.
     */
    private void resetInitView() {
        editText.setText(null);
        searchIvClear.setVisibility(View.GONE);
        stateFrameLayout.setState(0);
        adapter.clearData();
        tvFeedback.setVisibility(View.GONE);
        mPresenter.stopPlay();
    }

    /**
     * 搜索点击
     */
    private void onSearchClick() {
        // Whitespace-only input does nothing except hide the keyboard below.
        Editable editable = editText.getText();
        if (editable != null) {
            String keyword = editable.toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                // A repeated keyword with results already shown does not hit the server. The
                // existing list is reversed locally and the feedback link is shown again.
                if (!TextUtils.equals(keyword, mLastKeyword) || adapter.getNorItemCount() <= 0) {
                    mLastKeyword = keyword;
                    mLastSimpleKeyword = tTos(mLastKeyword);
                    mPresenter.requestSearchBeat(mLastKeyword, 0, true, mLastSimpleKeyword);
                } else {
                    adapter.reverseData();
                    tvFeedback.setVisibility(View.VISIBLE);
                }
            }
        }
        hideSoftInput();
    }

    /**
     * Runs the keyword through SimplifiedConvertUtils.t2s, then DBCharacterFilter.getFilterString.
     * If either step throws, the error is logged and the keyword as it stood after the earlier
     * steps is returned, so a search still goes out.
     */
    private String tTos(String keyword) {
        try {
            keyword = SimplifiedConvertUtils.instance().t2s(keyword);
            keyword = DBCharacterFilter.getFilterString(keyword);
        } catch (Exception e) {
            LogUtil.e("繁体转简体:", e);
        }
        return keyword;
    }

    private void hideSoftInput() {
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    @Override
    public void onReceivePlayStartOrPause(int playType, boolean start) {
        // Play-state changes are ignored while the adapter is not yet built; playType is handed to
        // the adapter unchanged.
        if (adapter != null) adapter.onReceivePlayStartOrPause(playType, start);
    }

    @Override
    public void onNotifyData() {
        if (adapter != null) adapter.notify(adapter.getItemCount());
    }
}
