/*
 * Searches the user's follow or fan list, or a chat friend list, for a typed query and shows the
 * results in a paged list. receiveParam picks the mode. initData then wires either FriendsData,
 * whose shared listener handles every page, or ChatData, which takes a callback per request. Each
 * search clears searchData and requests from offset 0; each load-more requests from the current
 * list size. Results are merged into searchData with duplicates removed. Adapter callbacks open a
 * user panel, follow or unfollow a user, or enter a room.
 */
package com.pelnoren.chunk.controller.activity.users.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.social.FriendsAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.user.social.FriendsEnum;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendSearchActivity extends BaseActivity implements FriendsAdapter.IOnDealDataListener {
    private BaseEditText ed_search;
    private ImageView iv_clear;
    private BaseTextView tv_search;
    private NestedStateFrameLayout mStateFrameLayout;
    protected SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    protected RecyclerView friends_list;
    protected FriendsAdapter friendsAdapter;
    private FriendsEnum searchEnum;
    private FriendsData friendsData;
    private ChatData mChatData;
    /**
     * Page size: a reply with fewer rows than this ends paging, so with 20, a 20-row reply keeps
     * load-more on and a 7-row reply turns it off.
     */
    private final int LIMIT = 20;
    /**
     * Every row fetched so far for the current query. Its size is the offset for the next page, so
     * it must be cleared before a new query.
     */
    private final List<FriendsInfo> searchData = new ArrayList<>();
    private long offset = 0;
    /**
     * Trimmed query captured on submit. Load-more requests reuse it, so paging stays on the same
     * query even if the field is edited later.
     */
    private String searchTxt = "";

    public FriendSearchActivity() {
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extra = intent.getExtras();
        if (extra != null) {
            if (extra.containsKey("searchType")) {
                // The extra is an ordinal into FriendsEnum.values(). It must match the enum's
                // declaration order, and an index outside the enum throws
                // ArrayIndexOutOfBoundsException.
                int typeInt = extra.getInt("searchType");
                searchEnum = FriendsEnum.values()[typeInt];
            }
        }
    }

    @Override
    public void initData() {
        // Only the two chat modes use ChatData; every other mode gets FriendsData. So friendsData
        // is null in chat modes, and mChatData is null otherwise.
        if (searchEnum != FriendsEnum.YACHT_GIFT && searchEnum != FriendsEnum.COUPLE_INVITE){
            friendsData = new FriendsData(this);
            friendsData.setOnFriendListener(new FriendsData.IFriendsListListener() {
                @Override
                public void onSuccess(List<FriendsInfo> list, boolean isNoticeData, int isRel, long offset) {
                    swipeRefreshLayout.loadFinish();
                    // isRel 0 shows the empty state and hides the list, whatever the list holds.
                    if (isRel == 0) {
                        friendsAdapter.setLoadMoreCompleted(false);
                        mStateFrameLayout.setState(4);
                        friends_list.setVisibility(View.GONE);
                    } else {
                        mStateFrameLayout.setState(3);
                        friends_list.setVisibility(View.VISIBLE);
                        if (list.size() < LIMIT) {
                            friendsAdapter.setLoadMoreCompleted(false);
                        } else {
                            friendsAdapter.setLoadMoreCompleted(true);
                        }
                        // drop entries that the new page returns again
                        if (searchData.size() > 0) {
                            // A user already held is removed from its old position, and the fresh
                            // copy is appended at the end with the new page. The break stops
                            // scanning the page at the first match.
                            Iterator<FriendsInfo> searchDataIterator = searchData.iterator();
                            while (searchDataIterator.hasNext()) {
                                FriendsInfo data = searchDataIterator.next();
                                for (FriendsInfo element : list) {
                                    if (data.getUserId() == element.getUserId()) {
                                        searchDataIterator.remove();
                                        break;
                                    }
                                }
                            }
                        }
                        searchData.addAll(list);
                        // Passes the whole accumulated list, not just the new page.
                        friendsAdapter.addFriendsData(searchData);
                    }
                }

                @Override
                public void onFail(int code, int subCode, String info, long requestId) {
                    swipeRefreshLayout.loadFinish();
                    // State 3 is set even on failure. If nothing has loaded, the list is hidden
                    // and load-more is off; otherwise load-more stays on so scrolling can retry
                    // the page.
                    mStateFrameLayout.setState(3);
                    if (friendsAdapter.getItemCount() == 0) {
                        friends_list.setVisibility(View.GONE);
                        friendsAdapter.setLoadMoreCompleted(false);
                    } else {
                        friendsAdapter.setLoadMoreCompleted(true);
                    }
                }
            });
        }else {
            mChatData = new ChatData(this);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_search_friends);
        findViewById(R.id.iv_back).setOnClickListener(mOnBaseClickListener);
        ed_search = (BaseEditText) findViewById(R.id.ed_search);
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(mOnBaseClickListener);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(mOnBaseClickListener);
        // Stays disabled until the field holds text; the TextWatcher below toggles it.
        tv_search.setEnabled(false);

        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        mStateFrameLayout.setState(1);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        friends_list = (RecyclerView) findViewById(R.id.friends_list);
        friends_list.setItemAnimator(null);

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text still enables the button, but searchFriend returns early
                // once the text is trimmed to empty.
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
                // Both the down and up Enter events are consumed, so the field gets no default
                // Enter handling. The search runs only on ACTION_UP, so one key press searches
                // once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        searchFriend();
                    }
                    return true;
                }
                return false;
            }
        });

        CommonUtils.showSoftKeyboard(ed_search);

        // The boolean argument is true only in FANS mode.
        friendsAdapter = new FriendsAdapter(this, searchEnum == FriendsEnum.FANS, true).setShowLocation(false, false, true);
        friendsAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                requestFriends(false);
            }
        });
        friendsAdapter.setOnDealDataListener(this);
        friends_list.setAdapter(friendsAdapter);
        // INVISIBLE hides the list but keeps its layout space until the first reply sets it to
        // VISIBLE or GONE.
        friends_list.setVisibility(View.INVISIBLE);
    }

    /**
     * showStateLayout is true only for a fresh search, which shows the refresh spinner; load-more
     * passes false. FOLLOW and VIP_GIFT share the follow request, and any mode not listed issues
     * no request.
     */
    protected void requestFriends(boolean showStateLayout) {
        if (showStateLayout) {
            swipeRefreshLayout.setRefreshing(true);
        }

        switch (searchEnum) {
            case FOLLOW:
            case VIP_GIFT:
                searchFollowData();
                break;
            case FANS:
                searchFansData();
                break;
            case YACHT_GIFT:
                searchFansData("yacht");
                break;
            case COUPLE_INVITE:
                searchFansData("coupleInvite");
                break;
        }
    }

    private void searchFollowData() {
        if (!CollectionUtils.isEmpty(searchData)) {
            // The offset counts rows kept, not pages fetched. Example: after two full pages of 20
            // the offset is 40, but if 3 rows were dropped as duplicates it is 37.
            offset = searchData.size();
        } else {
            offset = 0;
        }
        friendsData.requestAttention(offset, searchTxt);
    }

    private void searchFansData() {
        if (!CollectionUtils.isEmpty(searchData)) {
            offset = searchData.size();
        } else {
            offset = 0;
        }
        friendsData.requestFans(offset, searchTxt);
    }

    private void searchFansData(String type) {
        if (!CollectionUtils.isEmpty(searchData)) {
            offset = searchData.size();
        } else {
            offset = 0;
        }
        // The long offset is narrowed to int for this API. The type string selects which chat
        // friend list the server searches.
        mChatData.requestFriend((int)offset, searchTxt, type, new ChatData.IRequestFriendListener() {
            @Override
            public void onSuccess(ArrayList<FriendsInfo> list, int isRel, int total) {
                swipeRefreshLayout.loadFinish();
                // Unlike the FriendsData path, the empty state needs both isRel and total to be 0.
                if (isRel == 0 && total == 0) {
                    mStateFrameLayout.setState(4);
                    friends_list.setVisibility(View.GONE);
                    friendsAdapter.setLoadMoreCompleted(false);
                } else {
                    mStateFrameLayout.setState(3);
                    friends_list.setVisibility(View.VISIBLE);
                    // drop entries that the new page returns again
                    if (searchData.size() > 0) {
                        Iterator<FriendsInfo> searchDataIterator = searchData.iterator();
                        while (searchDataIterator.hasNext()) {
                            FriendsInfo data = searchDataIterator.next();
                            for (FriendsInfo element : list) {
                                if (data.getUserId() == element.getUserId()) {
                                    searchDataIterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                    // New rows are appended after duplicates are removed, so searchData keeps one
                    // entry per user id found by the check above.
                    searchData.addAll(list);
                    // More pages are offered while this page is full; a shorter page means the
                    // server has no more rows.
                    friendsAdapter.setData(searchData, list.size() >= LIMIT);
                }
            }

            @Override
            public void onFailed(int code, String info, int isRel) {
                swipeRefreshLayout.loadFinish();
                if (friendsAdapter.getItemCount() == 0) {
                    // With no rows this shows state 2 but, unlike the other failure path, leaves
                    // the list's visibility as it was.
                    mStateFrameLayout.setState(2);
                    friendsAdapter.setLoadMoreCompleted(false);
                } else {
                    friendsAdapter.setLoadMoreCompleted(true);
                }
            }
        });
    }

    /**
     * Clearing searchData before requestFriends makes the offset 0, so a new query starts at its
     * first page. Emptying the adapter first keeps old rows from showing under the new query.
     */
    private void searchFriend() {
        Editable text = ed_search.getText();
        if (text != null) {
            searchTxt = text.toString().trim();
            if (TextUtils.isEmpty(searchTxt)) {
                return;
            }
            searchData.clear();
            friendsAdapter.setData(null, false);
            hideKeyboard();
            requestFriends(true);
        }
    }

    private void hideKeyboard() {
        Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
        // The instanceof check also skips the call when the service lookup returns null.
        if (systemService instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) systemService;
            inputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the custom top push animation replaces the
        // default exit transition.
        finish();
        this.overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.iv_clear:
                    // Setting empty text fires afterTextChanged, which hides this button and
                    // disables search.
                    ed_search.setText("");
                    break;
                case R.id.iv_back:
                    // The keyboard is closed before leaving so it does not stay open over the
                    // previous screen.
                    SoftKeyboardUtils.closeSoftKeyBoard(FriendSearchActivity.this , ed_search);
                    onBackPressed();
                    break;
                case R.id.tv_search:
                    searchFriend();
                    break;
            }
        }
    };

    @Override
    public void moreClick(int position, FriendsInfo friendsBean) {

    }

    @Override
    public void requestUserInfo(final FriendsInfo friendsBean, boolean isDynamic) {
        if (friendsBean == null) {
            return;
        }

        // The panel source tag depends on the mode; any mode other than FANS and FOLLOW sends an
        // empty tag.
        String from;
        if (searchEnum == FriendsEnum.FANS) {
            from = "user_fans_search";
        } else if (searchEnum == FriendsEnum.FOLLOW) {
            from = "user_follow_search";
        }else {
            from = "";
        }

        UserPanelDialog.show(this, from, friendsBean.getUserId(), friendsBean , false ,new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity panelUser, int relationShip) {
                // The bean is updated in place before event 23 is sent and the adapter is
                // refreshed, so listeners and the list both see the new relationship.
                friendsBean.setRelationShip(relationShip);
                EventProxy.notifyEvent(23, friendsBean);
                if (friendsAdapter != null) {
                    friendsAdapter.notify(friendsAdapter.getItemCount());
                }
            }
        });
    }

    @Override
    public void dealRelation(final FriendsInfo friendsBean, final boolean isDynamic) {
        if (friendsBean == null) {
            return;
        }

        // Relationship values 1 and 3 take the unfollow path behind a confirm dialog; any other
        // value follows at once. Both paths need friendsData, so in chat modes nothing is sent.
        if (1 == friendsBean.getRelationShip() || 3 == friendsBean.getRelationShip()) {
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.user_are_unfollow, R.string.confirm
                    , new HintAction() {
                        @Override
                        public void onAction() {
                            if (friendsData != null) {
                                friendsData.cancelAttention(friendsBean, new FriendsData.CancelAttentionListener() {
                                    @Override
                                    public void onSuccess(int relationship) {
                                        friendsBean.setRelationShip(relationship);
                                        EventProxy.notifyEvent(23, friendsBean);
                                        if (friendsAdapter != null) {
                                            friendsAdapter.notify(friendsAdapter.getItemCount());
                                        }
                                        // isDynamic also pushes the new relationship to
                                        // UserPanelDialog by user id.
                                        if (isDynamic) {
                                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId() , relationship);
                                        }
                                        // A pinned user is unpinned after an unfollow; the adapter
                                        // gets -1 as the position along with the bean.
                                        if (friendsBean.isTop()) {
                                            friendsBean.setTop(false);
                                            if (friendsAdapter != null) {
                                                friendsAdapter.topFriend(false, -1, friendsBean);
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    }, R.string.cancel, null).show();
        } else {
            if (friendsData != null) {
                friendsData.addAttention(friendsBean, new FriendsData.AttentionListener() {
                    @Override
                    public void onSuccess(FollowResponseOfPostEntity responseEntity) {
                        int relationship = responseEntity.getRelationShip();
                        friendsBean.setRelationShip(relationship);
                        EventProxy.notifyEvent(23, friendsBean);
                        if (friendsAdapter != null) {
                            friendsAdapter.notify(friendsAdapter.getItemCount());
                        }
                        if (isDynamic) {
                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId() , relationship);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void enterRoom(SketchyRoomEntity roomEntity) {
        if (roomEntity != null) {
            // A null room entity is ignored. Otherwise the room id and type are handed to a new
            // EnterRoomUtils bound to this activity.
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(this);
            enterRoomUtils.enterRoom(roomEntity.getRoomId(),roomEntity.getTypeEnum());
        }
    }



}
