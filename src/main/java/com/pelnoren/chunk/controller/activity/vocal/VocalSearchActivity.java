/*
 * Searches lessons by name as the user types and shows the matches in a two-column grid. Every
 * text change calls search, which stores the key in lastSearchKey and, when it is non-empty, asks
 * VocalMainData for matches. Results come back through onSuccess and onFail, which drop any reply
 * whose key no longer equals lastSearchKey, so a slow reply to an older query cannot overwrite a
 * newer one. Pull-to-refresh and the state layout's retry both re-run the stored key. Tapping a
 * lesson opens a detail screen for a result, and on return the purchase flag of the matching items
 * is updated in place.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.vocal.BaseVocalRecyclerViewAdapter;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.vocal.LessonListInfo;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * @功能: 练声房搜索界面
 */
public class VocalSearchActivity extends BaseActivity implements VocalMainData.IVocalSearchListListener, SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BaseVocalRecyclerViewAdapter adapter;
    private StateFrameLayout mStateFrameLayout;
    private BaseEditText edtSearch;
    private View clearIv;

    /**
     * Key of the latest search, set on every call to search, including an empty key. The callbacks
     * compare against it to discard stale replies, and refresh and retry re-run it.
     */
    private String lastSearchKey;

    private VocalMainData mData;

    @Override
    protected void initData() {
        mData = new VocalMainData(this);
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.vocal_search_layout);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        // Both gestures start disabled. Later, pull-to-refresh is turned on only after an empty or
        // failed search and turned off again after a search that finds lessons.
        enableRefresh(false);
        enableLoadMore(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VocalSearchActivity.this.search(lastSearchKey);
            }

            @Override
            public void onLoadMore() {

            }
        });

        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.root_view).setOnClickListener(clickListener);
        findViewById(R.id.ll_search_item).setOnClickListener(clickListener);

        mStateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // The layout starts in state 1, the same state search sets when it sends a request.
        mStateFrameLayout.setState(1);
        mStateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                search(lastSearchKey);
            }
        });

        BaseTextView tv_search = (BaseTextView) findViewById(R.id.tv_search);
        tv_search.setText(R.string.cancel);
        tv_search.setOnClickListener(clickListener);
        clearIv = findViewById(R.id.iv_clear);
        clearIv.setOnClickListener(clickListener);
        edtSearch = (BaseEditText) findViewById(R.id.ed_search);
        edtSearch.setHint(R.string.lesson_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing through iv_clear, triggers a search, so there is no
                // separate submit step. The trimmed text drives both the clear button and the
                // query; for example, "  ab " shows the button and searches "ab".
                if (s != null) {
                    String searchStr = s.toString().trim();
                    if (searchStr.length() > 0) {
                        clearIv.setVisibility(View.VISIBLE);
                    } else {
                        clearIv.setVisibility(View.GONE);
                    }
                    search(searchStr);
                }
            }
        });

        // Returns true for both the down and the up event of Enter, so the key is consumed and
        // adds no newline. Only the up event closes the keyboard; other keys return false and pass
        // through.
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            boolean enterDown = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                enterDown = true;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyBoard();
                }
            }
            return enterDown;
        });
        adapter = new BaseVocalRecyclerViewAdapter(this);
        adapter.setVocalListener(this::onClickToDetail);
        recyclerView = findViewById(R.id.recycler_view);
        // Returning false leaves the touch to the grid so it still scrolls; closing the keyboard
        // is only a side effect.
        recyclerView.setOnTouchListener((v, event) -> {
            hideKeyBoard();
            return false;
        });

        // Converts 5 dp to pixels for the current screen density, giving 10 px at density 2.
        int rightOffset = DipPxConversion.dip2px(this, 5.0f);
        recyclerView.addItemDecoration(new VocalItemDecoration(false, 2, 0, rightOffset));
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Focuses the box and asks for the soft keyboard to stay visible, so the user can type at
        // once.
        edtSearch.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Shared by onClickToDetail and onActivityResult, so only replies from detail screens started
     * here are handled.
     */
    public final int DETAIL_REQUEST_CODE = 100;

    /**
     * Ignores null entries and entries that fail assertSelfNonNull. A set lesson opens the set
     * detail screen with its set id under the extra "VocalSetDetailActivity"; any other lesson
     * opens the course detail screen with its lesson id under "course_id".
     */
    void onClickToDetail(LessonsBaseInfo info) {
        if (info == null || !info.assertSelfNonNull()) {
            return;
        }
        Intent intent = new Intent();
        if (info.isSetLesson()) {
            intent.setClass(this, VocalSetDetailActivity.class);
            intent.putExtra("VocalSetDetailActivity", info.getLessonSetId());
        } else {
            intent.setClass(this, VocalCourseDetailActivity.class);
            intent.putExtra("course_id", info.getLessonId());
        }
        startActivityForResult(intent, DETAIL_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply is applied only when it is RESULT_OK and carries data. A missing id defaults to
        // 0 and a missing purchase flag defaults to false.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && adapter != null) {
            int lessonId = data.getIntExtra("course_id", 0);
            boolean isBuy = data.getBooleanExtra("course_buy", false);
            refreshBuyStatus(lessonId, isBuy);
        }
    }

    /**
     * Compares each item's id with lessonId, using the set id for set lessons and the lesson id
     * otherwise. Items whose flag already matches are skipped, so the adapter is notified only if
     * a flag really changed. For example, with ids 7, 9, 7, lessonId 7 and isBuy true, where only
     * the first item is unbought, one flag flips and notify runs once with 3.
     */
    public void refreshBuyStatus(int lessonId, boolean isBuy) {
        if (adapter == null || adapter.getItemCount() < 1) {
            return;
        }
        int itemCount = adapter.getItemCount();
        boolean isChanged = false;
        for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
            LessonsBaseInfo dataI = adapter.getItem(i);
            if (dataI != null) {
                int id = dataI.isSetLesson() ? dataI.getLessonSetId() : dataI.getLessonId();
                if (id == lessonId) {
                    if (dataI.isBuy() == isBuy) {
                        continue;
                    }
                    dataI.setBuy(isBuy);
                    isChanged = true;
                }
            }
        }
        if (isChanged) {
            adapter.notify(itemCount);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the keyboard after coming back from another screen, posted on the box with a 50
        // ms delay instead of running at once.
        edtSearch.postDelayed(this::hideKeyBoard, 50);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void hideKeyBoard() {
        SoftKeyboardUtils.closeSoftKeyBoard(this, edtSearch);
        edtSearch.clearFocus();
    }


    /**
     * For a non-empty key, search sets state 1, shows the spinner and sends the request. For an
     * empty key it sends no request: it clears the adapter only if the adapter holds items, stops
     * the spinner and sets state 3. Storing the empty key also makes any pending reply for an
     * earlier key be dropped.
     */
    private void search(String key) {
        lastSearchKey = key;
        if (!TextUtils.isEmpty(key)) {
            mStateFrameLayout.setState(1);
            onReceivedRefresh();
            mData.requestVocalByName(key, this);
        } else {
            if (adapter.getItemCount() > 0) {
                adapter.setData("", new ArrayList<>(0));
            }
            swipeRefreshLayout.loadFinish();
            mStateFrameLayout.setState(3);
        }
    }

    private void bindData(LessonListInfo dataInfo) {
        // When lessons come back, search disables refresh, shows the grid and sets state 3. An
        // empty list hides the grid, sets state 4 and enables pull-to-refresh, so the user can
        // search again.
        if (!CollectionUtils.isEmpty(dataInfo.getLessons())) {
            onReceivedLoadFinish(false, false);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(dataInfo.getCurrencySymbol(), dataInfo.getLessons());
            mStateFrameLayout.setState(3);
        } else {
            onReceivedLoadFinish(true, false);
            recyclerView.setVisibility(View.GONE);
            mStateFrameLayout.setState(4);
        }
    }


    /**
     * tv_search is labelled "cancel" and closes the screen. A tap on the background closes the
     * keyboard. Clearing the box fires the TextWatcher, which runs search("") and resets the
     * screen.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.tv_search:
                    finish();
                    break;
                case R.id.root_view:
                    hideKeyBoard();
                    break;
                case R.id.iv_clear:
                    edtSearch.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String key, LessonListInfo dataInfo) {
        if (dataInfo != null) {
            // Drops replies for a key other than the latest one.
            if (!TextUtils.equals(lastSearchKey, key)) {
                return;
            }
            bindData(dataInfo);
        }
    }

    @Override
    public void onFail(String key, int errorCode, String errorDesc) {
        if (!TextUtils.equals(lastSearchKey, key)) {
            return;
        }
        // Stops the spinner, enables pull-to-refresh so the same key can be retried, and sets
        // state 2.
        onReceivedLoadFinish(true, false);
        mStateFrameLayout.setState(2);
    }

    @Override
    public void onReceivedRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedLoadFinish(boolean refreshable, boolean loadMoreable) {
        // Stops any running refresh before applying both flags, so each response leaves the layout
        // idle.
        swipeRefreshLayout.loadFinish();
        enableRefresh(refreshable);
        enableLoadMore(loadMoreable);
    }

    @Override
    public void enableRefresh(boolean refreshable) {
        swipeRefreshLayout.setCanRefresh(refreshable);
    }

    @Override
    public void enableLoadMore(boolean loadMoreable) {
        swipeRefreshLayout.setCanLoadMore(loadMoreable);
    }
}
