/*
 * Runs a search screen for finding friends to invite. The typed keyword goes to the presenter one
 * page at a time, and the results fill a list whose adapter reports invite taps back to this
 * screen. One of the two theme setters must run before any search, because only they create the
 * adapter that search, the load-more callback and the result callbacks use. A search button tap or
 * the Enter key starts a fresh search at index 0. Later pages come from the adapter's load-more
 * callback, which passes the current item count as the start index. The shared keyword field keeps
 * paging on the same query.
 */
package com.pelnoren.chunk.controller.activity.share.invite;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.DarkShareInviteAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.ShareInviteAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.WhiteShareInviteAdapter;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 *
 *      搜索到后，只能直接邀请，不能置顶
 *
 */
public class ShareInviteSearchActivity extends BaseMVPFrameActivity<ShareInviteContract.IPresenter, ShareInviteContract.IModel> implements
        ShareInviteContract.IView, StateFrameLayout.OnRetryListener, TextWatcher, View.OnKeyListener, ShareInviteAdapter.IInvitationClickEvent {

    /**
     * Switches among numbered states around the list. The state codes are set by search, its
     * result callbacks and onRetry, and the layout for each state comes from the theme setters.
     */
    private StateFrameLayout mStateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView mPullToRefreshListView;

    /**
     * Stays null until a theme setter runs, and each theme setter replaces it with a new adapter
     * that is bound to the list.
     */
    private ShareInviteAdapter mShareInviteAdapter;

    private BaseEditText mBaseEditText;
    private BaseTextView tv_search;
    private View mClearTextView;

    private View llSearchItemView;
    private View llSearchView;

    private View rootView;
    private ImageView ivBack;

    /**
     * Holds the query behind the current results. It is read from the edit box when a fresh search
     * starts, or when no query has been captured yet, and is then reused for load-more pages, so
     * text edited after a search does not change the pages that follow.
     */
    private String keyword;

    @Override
    protected ShareInviteContract.IPresenter providePresenter() {
        return new ShareInvitePresenter();
    }

    @Override
    protected ShareInviteContract.IModel provideModel() {
        return new ShareInviteModel();
    }

    @Override
    protected void initData() {

    }

    /**
     * Only finds views and wires listeners here; the state layouts and the adapter are left to the
     * theme setters.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.share_search_invite_layout);

        mStateFrameLayout = findViewById(R.id.state_frame_layout);

        mPullToRefreshListView = findViewById(R.id.share_invite_rv_content);
        mPullToRefreshListView.setLayoutManager(new LinearLayoutManager(mPullToRefreshListView.getContext(), RecyclerView.VERTICAL, false));

        ivBack = findViewById(R.id.img_back);

        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);

        // Pull-to-refresh is turned off, so the refreshing indicator changes only when search,
        // onRetry or the result callbacks set it.
        swipeRefreshSmartMoreLayout.setCanRefresh(false);

        llSearchItemView = findViewById(R.id.ll_search_item);
        llSearchView = findViewById(R.id.llSearchView);

        rootView = findViewById(R.id.rootView);

        mClearTextView = findViewById(R.id.iv_clear);
        mBaseEditText = findViewById(R.id.ed_search);
        tv_search = (BaseTextView) findViewById(R.id.tv_search);
        mClearTextView.setOnClickListener(onBaseClickListener);
        mBaseEditText.setOnClickListener(onBaseClickListener);
        mBaseEditText.setOnKeyListener(this);
        mBaseEditText.addTextChangedListener(this);
        // Focuses the edit box and opens the keyboard so the user can type at once.
        mBaseEditText.requestFocus();

        tv_search.setOnClickListener(onBaseClickListener);

        findViewById(R.id.ll_back_layout).setOnClickListener(onBaseClickListener);

        SoftKeyboardUtils.toggleSoftInput(this);
    }

    /**
     * Applies the dark theme and creates a dark adapter that shows invite buttons, does not
     * highlight top rows and hides user level badges.
     */
    @Override
    public void setDarkBackgroundTopView() {
        int backgroundColor = ContextCompat.getColor(this, R.color.color_1e1c22);
        int textColor = ContextCompat.getColor(this, R.color.white);
        rootView.setBackgroundColor(backgroundColor);

        StatusBarUtil.setStatusBarMode(this, false, backgroundColor);

        mStateFrameLayout.setLoadingRes(R.layout.item_state_invite_dark_loading);
        mStateFrameLayout.setEmptyRes(R.layout.invite_dark_search_item_empty_layout);
        mStateFrameLayout.setFailedRes(R.layout.public_network_error_1e1c22_layout);
        // Registers this screen again so retries from the state layouts reach onRetry.
        mStateFrameLayout.resetOnRetryListener(this);

        ivBack.setBackgroundResource(R.drawable.public_return_white);

        llSearchView.setBackgroundResource(R.drawable.search_snatch_bg);
        tv_search.setTextColor(textColor);
        mBaseEditText.setTextColor(ContextCompat.getColor(this, R.color.design_10b));
        mBaseEditText.setHintTextColor(ContextCompat.getColor(this, R.color.design_d_20b));
        llSearchItemView.setBackgroundColor(backgroundColor);

        mShareInviteAdapter = new DarkShareInviteAdapter(this, true, false, false);
        // Pages by offset: with 20 rows loaded, the next request asks from index 20.
        mShareInviteAdapter.setLoadMoreCallback(() -> {
            int nextIndex = mShareInviteAdapter != null ? mShareInviteAdapter.getItemCount() : 0;
            search(nextIndex);
        });
        mPullToRefreshListView.setAdapter(mShareInviteAdapter);
        mShareInviteAdapter.setIInvitationClickEvent(this);

        mPullToRefreshListView.setBackgroundColor(backgroundColor);
    }

    /**
     * Applies the light theme with light state layouts and a WhiteShareInviteAdapter, and wires
     * the same load-more paging and invite callback as the dark theme.
     */
    @Override
    public void setWhiteBackgroundTopView(int shareFrom) {
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        int textColor = ContextCompat.getColor(this, R.color.color_1e1c22);
        mStateFrameLayout.setLoadingRes(R.layout.item_state_loading_empty_bg_white);
        mStateFrameLayout.setEmptyRes(R.layout.invite_white_search_item_empty_layout);
        mStateFrameLayout.setFailedRes(R.layout.public_network_error_tabbarbackground_layout);
        mStateFrameLayout.resetOnRetryListener(this);

        StatusBarUtil.setStatusBarMode(this, true, whiteColor);

        ivBack.setBackgroundResource(R.drawable.public_return);

        rootView.setBackgroundColor(whiteColor);
        llSearchItemView.setBackgroundColor(whiteColor);

        mBaseEditText.setTextColor(textColor);
        mBaseEditText.setHintTextColor(ContextCompat.getColor(this, R.color.design_20b));

        llSearchView.setBackgroundResource(R.drawable.input_search_grey_bg);

        mShareInviteAdapter = new WhiteShareInviteAdapter(this, true, false);
        mShareInviteAdapter.setLoadMoreCallback(() -> {
            int nextIndex = mShareInviteAdapter != null ? mShareInviteAdapter.getItemCount() : 0;
            search(nextIndex);
        });

        mShareInviteAdapter.setIInvitationClickEvent(this);

        mPullToRefreshListView.setAdapter(mShareInviteAdapter);

        mPullToRefreshListView.setBackgroundColor(ContextCompat.getColor(this, R.color.yc_0b));
    }

    /**
     * Swaps only the empty-state layout; the null check makes a call before initViews do nothing.
     */
    @Override
    public void setWhiteBackgroundEmptyView() {
        if(mStateFrameLayout != null) {
            mStateFrameLayout.setEmptyRes(R.layout.invite_white_search_item_empty_v2_layout);
        }
    }

    /**
     * A fresh search (index 0) re-reads the edit box, with a null text counting as empty; a later
     * page reuses the saved keyword. An empty keyword returns before any request, so the list and
     * state stay as they were. A fresh search also clears the list, sets state 1 and shows the
     * refreshing indicator before the request, so the old rows do not mix with the new results.
     */
    private void search(int nextIndex) {
        if (nextIndex == 0 || keyword == null) {
            if (mBaseEditText == null) {
                return;
            }
            Editable text = mBaseEditText.getText();
            keyword = text == null ? "" : text.toString();
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (nextIndex == 0) {
            mStateFrameLayout.setStateSurely(1);
            swipeRefreshSmartMoreLayout.setRefreshing(true);
            mShareInviteAdapter.setData(null);

        }
        mStateFrameLayout.setVisibility(View.VISIBLE);
        mPresenter.requestInviteFriend(keyword, nextIndex);
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    /**
     * Sets state 4 only when a fresh search comes back empty and the list is empty. For example,
     * an empty first page gives state 4, while an empty page at index 20 gives state 3 and appends
     * nothing. Every other result sets state 3 and either replaces the rows (index 0) or appends
     * them. The refreshing indicator is turned off in every case.
     */
    @Override
    public void requestInviteFriendSucceed(int nextIndex, ArrayList<FriendsInfo> data) {
        mStateFrameLayout.setVisibility(View.VISIBLE);
        if (mShareInviteAdapter != null && mShareInviteAdapter.getItemCount() == 0 && nextIndex == 0 && (data == null || data.size() == 0)) {
            mStateFrameLayout.setStateSurely(4);
        } else {
            mStateFrameLayout.setStateSurely(3);
            if (nextIndex == 0) {
                mShareInviteAdapter.setData(data);
            } else {
                mShareInviteAdapter.addData(data);
            }
            if(mShareInviteAdapter != null) {
                // An empty page reports that no more data follows, which stops further load-more
                // calls; a null list counts as an empty page.
                mShareInviteAdapter.setLoadMoreCompleted(data != null && data.size() != 0);
            }
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    /**
     * Keeps existing rows visible with state 3 when any are loaded; otherwise it sets state 2.
     */
    @Override
    public void requestInviteFriendFailed(int nextIndex, String errorMessage) {
        mStateFrameLayout.setVisibility(View.VISIBLE);
        if (mShareInviteAdapter != null && mShareInviteAdapter.getItemCount() != 0) {
            mStateFrameLayout.setStateSurely(3);
        } else {
            mStateFrameLayout.setStateSurely(2);
        }

        if(mShareInviteAdapter != null) {
            // Passes true, the same value a non-empty page passes, so a failed request does not
            // stop further load-more calls.
            mShareInviteAdapter.setLoadMoreCompleted(true);
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onUpdateSelected(FriendsInfo selectFriend) {
        mShareInviteAdapter.onUpdateSelected(selectFriend);
    }

    @Override
    public void onSelectText(int id, int textId) {
        mShareInviteAdapter.onSelectText(id, textId);
    }

    @Override
    public void showRightTextView(int count) {

    }

    /**
     * Retries from the current item count: with no rows this is a fresh search that re-reads the
     * edit box, and otherwise it continues the saved keyword from that offset.
     */
    @Override
    public void onRetry() {
        mStateFrameLayout.setStateSurely(1);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        int nextIndex = mShareInviteAdapter != null ? mShareInviteAdapter.getItemCount() : 0;
        search(nextIndex);
    }

    @Override
    public void onTopClick(FriendsInfo friend) {
        // not implement
    }

    /**
     * Forwards the invite to the presenter; the dark adapter only calls this for rows not yet
     * marked selected.
     */
    @Override
    public void onClick(View view, FriendsInfo friend) {
        mPresenter.inviteFriends(friend);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The clear button shows only while there is text. Clearing the text does not reset the
     * keyword or the loaded results.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mClearTextView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Is created when the instance is built, so it already exists when initViews attaches it to
     * the views.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.tv_search: {
                    search(0);
                    break;
                }
                case R.id.ll_back_layout: {
                    finish();
                    break;
                }
                case R.id.iv_clear: {
                    mBaseEditText.setText("");
                    break;
                }
            }
        }
    };

    /**
     * Searches on the key-down of Enter only, but returns true for every Enter event so the edit
     * box does not handle Enter itself.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            search(0);
        }
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Hides the keyboard as the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }
}
