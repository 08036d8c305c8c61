/*
 * Searches the blacklist by keyword and lets the user unblock users from the results. SearchLogic
 * wires the top bar: the clear icon and search button work only while the field has text, and a
 * button tap or Enter release passes the trimmed, non-empty text to its listener. The activity
 * stores that text in mSearchText. onlineSearch then shows the loading state, closes the keyboard
 * and calls requestPrivacyBlackList with it. Results replace the adapter's data and select loaded
 * (3) or empty (4). Unlike the list screen, no request is made until the user searches.
 */
package com.pelnoren.chunk.controller.activity.users.privacy;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.privacy.BlacklistAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 类名称：BlacklistSearchActivity
 * 描述  ：黑名单查找
 */
public class BlacklistSearchActivity extends BaseActivity  implements UserInformationData.IPrivacyBlackListListener, BlacklistAdapter.IBlacklistAdapter {

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private BlacklistAdapter mAdapter;
    private String mSearchText;
    private StateFrameLayout mStateLayout;
    private UserInformationData mData;
    @Override
    protected void receiveParam() {
        // The base class's default transition is switched off here; finish() sets its own enter
        // and exit animations.
        setDefaultTransitionAnim(false);
    }
    /**
     * A static nested class holds only views and its listener, not the activity; it expects the
     * given root to contain the back, clear, search and edit ids.
     */
    private  static  class  SearchLogic{
        private  final BaseTextView tv_search;
        private  final  BaseEditText ed_search;
        private  final  ImageView iv_clear;
        /**
         * The listener stays null until setListener, so each click path checks it before calling.
         */
        private  ISearchLogicListener mListener;

        public  SearchLogic(View rootView) {
            ed_search = (BaseEditText) rootView.findViewById(R.id.ed_search);
            View.OnClickListener clickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    int id = v.getId();
                    if (id == R.id.iv_back) {//返回
                        // The keyboard closes before the listener is told, so it is not left open
                        // while the screen goes back.
                        SoftKeyboardUtils.closeSoftKeyBoard(ed_search);
                        if (mListener != null) {
                            mListener.onSearchClickBack();
                        }
                    } else if (id == R.id.iv_clear) {//清除内容
                        // Clearing the text fires afterTextChanged, which hides the clear icon and
                        // disables search again.
                        ed_search.setText("");
                    } else if (id == R.id.tv_search) {//搜索
                        onSearch();
                    }
                }
            };
            ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
            iv_back.setOnClickListener(clickListener);

            iv_clear = (ImageView) rootView.findViewById(R.id.iv_clear);
            iv_clear.setOnClickListener(clickListener);

            tv_search = (BaseTextView) rootView.findViewById(R.id.tv_search);
            tv_search.setOnClickListener(clickListener);
            tv_search.setEnabled(false);//默认不可点击

            ed_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Length counts spaces, so "  " enables the button, but onSearch trims it to
                    // empty and does nothing.
                    if (s.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                        tv_search.setEnabled(true);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        tv_search.setEnabled(false);
                    }
                }
            });
            ed_search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of Enter searches, so one press starts one request; down and
                    // up of Enter both return true, so the field consumes the key.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        onSearch();
                    }
                    return (keyCode == KeyEvent.KEYCODE_ENTER);
                }
            });
        }


        public  void  setListener(ISearchLogicListener listener) {
            this.mListener = listener;
        }

        private void onSearch() {
            Editable editable = ed_search.getText();
            if (editable == null) {
                return;
            }
            // For example, "  bob " becomes "bob" before the empty check and the request.
            String content = editable.toString().trim();
            if (!TextUtils.isEmpty(content)) {
                if (mListener != null) {
                    mListener.onSearch(content);
                }
            }
        }

        public BaseEditText getSearchEditTextView() {
            return ed_search;
        }
        public interface  ISearchLogicListener {

            void onSearchClickBack();

            void onSearch(String content);

        }

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_privacy_blacklist_search);
        // SearchLogic is built on the topView subtree, so its ids must live inside that layout.
        SearchLogic searchLogic = new SearchLogic(findViewById(R.id.topView));
        searchLogic.setListener(new SearchLogic.ISearchLogicListener() {
            @Override
            public void onSearchClickBack() {
                onBackPressed();
            }

            @Override
            public void onSearch(String content) {
                // The keyword is kept so a retry from the failed state repeats the same search.
                mSearchText = content;
                onlineSearch();
            }
        });

        mStateLayout = findViewById(R.id.stateFrameLayout);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        // No spinner is shown at first, because no request runs until the user searches.
        swipeRefreshSmartMoreLayout.setRefreshing(false);

        mStateLayout.resetOnRetryListener(this::onlineSearch);

        RecyclerView recyclerView = findViewById(R.id.pullToRefreshRecyclerView);
        mAdapter = new BlacklistAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // The keyboard is opened at once so the user can type without tapping the field.
        CommonUtils. showSoftKeyboard(searchLogic.getSearchEditTextView());
    }

    @Override
    protected void initData() {
        mData = new UserInformationData(this);
        // No request is made here; a search starts only from SearchLogic's onSearch or from retry.
        mData.setPrivacyBlackListListener(this);
    }

    private void onlineSearch() {
        // 1: 加载中
        mStateLayout.setState(1);
        swipeRefreshSmartMoreLayout.setRefreshing(true);

        // The keyboard is closed so the loading state and results are not hidden behind it.
        SoftKeyboardUtils.closeSoftKeyBoard(this);

        if (mData != null) {
            // Null becomes an empty keyword if nothing has been stored yet.
            mData.requestPrivacyBlackList(mSearchText == null ? "" : mSearchText);
        }
    }

    @Override
    public void onRequestPrivacyBlackListError(int statusCode, String msg) {
        // When earlier results are still listed, an error keeps them visible in the loaded state
        // rather than showing failure.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            // 2: 加载失败
            mStateLayout.setState(2);
        } else {
            mStateLayout.setState(3);
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPrivacyBlackListSuccess(List<BaseUserEntity> data) {
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        // The adapter takes the new data first, and the state below is chosen from its row count.
        mAdapter.setData(data);
        // 3: 有数据, 4: 空数据
        if (mAdapter.getItemCount() == 0) {
            // Empty (4) needs both an empty adapter and a null or empty reply; a non-empty reply
            // still gives 3 even if the adapter ends with 0 rows.
            if (CollectionUtils.isEmpty(data)) {
                mStateLayout.setState(4);
            } else {
                mStateLayout.setState(3);
            }
        } else {
            mStateLayout.setState(3);
        }
    }

    @Override
    public void onClickRemove(BaseUserEntity info) {
        if (mData != null) {
            mData.blackRemove(info.getUserId(), "blackListSearch", new UserInformationData.IBlackListener() {
                @Override
                public void onBlackSuccess(int blackStatus) {
                    if (isFinishing() || mAdapter == null) {
                        return;
                    }
                    // The row is dropped after the server confirms, but here the state does not
                    // switch to empty when the last result goes.
                    mAdapter.onRemove(info);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so the top push animations replace the default exit.
        overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
    }
}
