/*
 * Searches the user's friends by name and shows the matches in a paged list. The mode chosen by
 * the launching intent sets the colour theme, what tapping a friend does, and whether a bottom bar
 * for sending invitations appears. receiveParam stores the mode and the room fields. initViews
 * reads that mode to build the views and the adapter, and initData creates the ChatData that
 * fetches pages. Each fetch passes this activity as the listener, so results come back through
 * onSuccess or onFailed. A search clears the list and asks for offset 0, while load-more asks
 * again from the current item count; in invitation mode the selected friends get a room or party
 * invitation.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StandardButton1View;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.chat.ChatFriendListAdapter;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class ChatSearchFriendActivity extends BaseActivity implements ChatData.IRequestFriendListener {

    private ChatFriendListAdapter mFriendsAdapter;
    /**
     * The mode travels in the intent as the enum ordinal, not as the enum itself.
     */
    protected final static String INTENT_KEY_MODE = "ChatSearchFriendActivity.ModeEnum";
    protected ChatFriendListAdapter.ModeEnum mModeEnum = ChatFriendListAdapter.ModeEnum.DEFAULT;

    private ChatData mChatData;
    private ImageView iv_clear;
    private BaseEditText mEdSearch;
    private View content_view;
    private View rlBottomView;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private StateFrameLayout stateFrameLayout;
    private ImageView selectAllView;
    private String searchName;//搜索的名称
    private boolean partyType;
    private String roomCode;
    private String roomId;
    private String roomMode;
    private String roomType;


    @Override
    public void receiveParam() {
        final Intent data = getIntent();
        if (data != null) {
            // A missing extra falls back to the DEFAULT ordinal, and the range check below keeps
            // DEFAULT for a bad value such as -1 instead of throwing on the array index.
            int modeEnuOrdinal = data.getIntExtra(INTENT_KEY_MODE, ChatFriendListAdapter.ModeEnum.DEFAULT.ordinal());
            final ChatFriendListAdapter.ModeEnum[] modes = ChatFriendListAdapter.ModeEnum.values();
            if (modes != null && modeEnuOrdinal >= 0 && modeEnuOrdinal < modes.length) {
                mModeEnum = modes[modeEnuOrdinal];
            }

            roomCode = data.getStringExtra("roomCode");
            roomId = data.getStringExtra("roomId");
            roomMode = data.getStringExtra("roomMode");
            roomType = data.getStringExtra("roomType");
            // Chooses which of the two invitation senders the send button uses; it defaults to the
            // room invitation.
            partyType = data.getBooleanExtra("partyType",false);

        }
    }

    @Override
    public void initViews() {

        // The snatch-share mode uses a dark status bar, matching the dark palette applied at the
        // end of this method.
        if(mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            StatusBarUtil.setStatusBarMode(this, R.color.color_1e1c22,false);
        } else {
            StatusBarUtil.setStatusBarMode(this, R.color.white);
        }

        setContentView(R.layout.activity_search_friend);
        final View.OnClickListener clickListener = new ClickListener();
        BaseTextView btn_search = (BaseTextView) findViewById(R.id.tv_search);
        btn_search.setOnClickListener(clickListener);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(clickListener);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(clickListener);
        mEdSearch = (BaseEditText) findViewById(R.id.ed_search);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        // Pull-to-refresh is off, so new data only comes from an explicit search or from
        // load-more.
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // State 3 is the same state set after a successful load; search sets 1 while a request
        // runs, and 4 marks an empty or failed first page.
        stateFrameLayout.setState(3);
        mEdSearch.requestFocus();
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the box holds text, so clearing it hides the
                // button again.
                iv_clear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // The search runs only on the key-down half of Enter, so one press fires once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                // Both halves of Enter are consumed, so the edit text never handles the key
                // itself.
                return (keyCode == KeyEvent.KEYCODE_ENTER);
            }
        });
        content_view = findViewById(R.id.content_view);
        rlBottomView = content_view.findViewById(R.id.rlBottomView);
        // The invite bar starts visible only in INVITATION mode; a search hides it and onSuccess
        // shows it again only when the result list is non-empty.
        rlBottomView.setVisibility(mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION ? View.VISIBLE : View.GONE);
        StandardButton1View sendInvitation = (StandardButton1View) rlBottomView.findViewById(R.id.sendInvitation);
        sendInvitation.setText(R.string.private_chat_invitation_btn_text);
        sendInvitation.setOnClickListener(clickListener);
        rlBottomView.findViewById(R.id.llSelectAll).setOnClickListener(clickListener);
        selectAllView = (ImageView) rlBottomView.findViewById(R.id.imgSelect);
        RecyclerView chat_list = (RecyclerView) content_view.findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(chat_list.getContext(), RecyclerView.VERTICAL, false);
        chat_list.setLayoutManager(layoutManager);
        // Tapping a friend opens ChatActivity with that friend, a snatch tap sends a grab message
        // carrying a share link, and selection changes refresh the select-all icon.
        mFriendsAdapter = new ChatFriendListAdapter(this, new ChatFriendListAdapter.IChatFriendListAdapterListener() {
            @Override
            public void onItemClick(FriendsInfo data) {
                //点击关注的用户 跳转
                if (data != null) {
                    ChatSearchFriendActivity.this.startActivity(new Intent(ChatSearchFriendActivity.this, ChatActivity.class).
                            putExtra("base_user_entity", data)
                            .putExtra("chat_from", 2)
                            .putExtra("show_unread_tip", false));
                }
            }

            @Override
            public void onSnatchItemClick(FriendsInfo friendsInfo) {
                WebIntentCreator webIntentCreator = new WebIntentCreator();
                // The share link is built from the room fields read in receiveParam plus the
                // tapped friend's user id.
                String shareUlr = webIntentCreator.buildPrivateChatRoomShareIntent(roomCode, roomId, roomType, "privateChatInvite", friendsInfo.getUserId()).generatePrivateChatRoomShareString();
                IMManagerParty.instance().getExtChat().getMessageSender().sendGrab(shareUlr, roomMode, roomId,friendsInfo);
            }

            @Override
            public void onItemSelectStatusChanged() {
                // mFriendsAdapter is only assigned after this constructor returns, so the check
                // covers a callback that arrives before then.
                if (mFriendsAdapter != null) {
                    selectAllView.setImageResource(mFriendsAdapter.isSelectAll() ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
                }
            }
        },mModeEnum ,true);
        chat_list.setAdapter(mFriendsAdapter);
        mFriendsAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                stateFrameLayout.setState(3);
                // The next page starts at the number of rows already shown; for example, after 20
                // rows the request is for offset 20.
                int offset = mFriendsAdapter.getItemCount();
                // With no rows there is no search to continue, so load-more never fetches a first
                // page itself; only search does.
                if (offset > 0) {
                    request(offset, searchName);
                }
            }
        });
        // The list stays hidden until the first result or failure decides between showing it and
        // the empty state.
        content_view.setVisibility(View.INVISIBLE);

        final View rootView = findViewById(R.id.rootView);
        final View llSearchView = findViewById(R.id.llSearchView);
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        if(mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            int color_1e1c22 = ContextCompat.getColor(this, R.color.color_1e1c22);
            iv_back.setImageResource(R.drawable.public_return_white);
            rootView.setBackgroundColor(color_1e1c22);
            btn_search.setTextColor(whiteColor);
            mEdSearch.setTextColor(whiteColor);
            mEdSearch.setHintTextColor(whiteColor);
            findViewById(R.id.spaceLine).setVisibility(View.GONE);
            llSearchView.setBackgroundResource(R.drawable.search_snatch_bg);
            stateFrameLayout.setBackgroundColor(color_1e1c22);
        } else {
            int blackColor = ContextCompat.getColor(this, R.color.black);
            iv_back.setImageResource(R.drawable.public_return);
            rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.yc_0b));
            btn_search.setTextColor(blackColor);
            mEdSearch.setTextColor(blackColor);
            mEdSearch.setHintTextColor(ContextCompat.getColor(this, R.color.yc_50b));
            llSearchView.setBackgroundResource(R.drawable.input_search_grey_bg);
            stateFrameLayout.setBackgroundColor(whiteColor);
        }
    }

    @Override
    public void initData() {
        mChatData = new ChatData(this);
    }

    /**
     * The trimmed text is kept in searchName so load-more pages repeat the same query; an empty
     * box still searches with an empty name.
     */
    private void search() {
        Editable text = mEdSearch.getText();
        if (text == null) {
            return;
        }
        searchName = text.toString().trim();
        if (rlBottomView != null) {
            rlBottomView.setVisibility(View.GONE);
        }
        if (mFriendsAdapter != null) {
            // Clearing the adapter first means old results never appear alongside the new query's
            // pages.
            mFriendsAdapter.setDataSource();
        }
        stateFrameLayout.setState(1);
        request(0, searchName);
        // The spinner is turned off again in onSuccess or onFailed.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    /**
     * Asking for offset 0 always empties the adapter, so a first page replaces the list rather
     * than adding to it.
     */
    private void request(int offset, String searchName) {
        if (offset == 0 && mFriendsAdapter != null) {
            mFriendsAdapter.setDataSource();
        }
        mChatData.requestFriend(offset, searchName, this);
    }

    @Override
    public void onSuccess(ArrayList<FriendsInfo> data, int requestOffset, int totals) {
        // The flag tells the adapter whether this was a first page; for example, a response to
        // offset 20 passes false.
        mFriendsAdapter.setDataSource(requestOffset == 0, data);
        // An empty page passes false here, so the adapter learns whether this page brought any
        // rows.
        mFriendsAdapter.setLoadMoreCompleted(data.size() != 0);
        // This is true when the list has at least one item after the merge.
        boolean hasItems = mFriendsAdapter.getItemCount() != 0;
        changeViewStatus(!hasItems);
        if (rlBottomView != null) {
            // In invitation mode there is nothing to select when no friend matched, so the bar is
            // hidden then.
            rlBottomView.setVisibility((mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION && hasItems) ? View.VISIBLE : View.GONE);
        }
        stateFrameLayout.setState(3);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onFailed(int state, String msg, int requestOffset) {
        // A failed first page hides the list and shows state 4, while a failed later page keeps
        // the rows already loaded.
        if (requestOffset == 0) {
            content_view.setVisibility(View.GONE);
            stateFrameLayout.setState(4);
        } else {
            changeViewStatus(!(mFriendsAdapter.getItemCount() != 0));
            stateFrameLayout.setState(3);
        }
        // Load-more is marked complete on any failure, so the footer can leave its loading state
        // either way.
        mFriendsAdapter.setLoadMoreCompleted(true);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    /**
     * Switches between showing the list in state 3 and hiding it behind state 4.
     */
    private void changeViewStatus(boolean isEmpty) {
        content_view.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (isEmpty) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
        }
    }

    /**
     * Sends the room invitation to the selected users and returns true only when it went out,
     * which lets the caller close the screen. An empty selection shows a hint and returns false.
     */
    private boolean onSendInvitation(ArrayList<BaseUserEntity> users) {
        if (CollectionUtils.isEmpty(users)) {
            ToastUtils.showText(R.string.private_chat_invitation_no_select);
            return false;
        }
        IMManagerParty imManager = IMManagerParty.instance();
        if (imManager != null) {
            // The room code, id and type come from the launching intent, as read in receiveParam.
            boolean isSuccess = imManager.getExtChat().getMessageSender().sendInvitation(this, roomCode, roomId, roomType, users);
            if (isSuccess) {
                ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a party invitation from extras read from the launching intent at send time and
     * returns true only on success. An empty selection or missing intent returns false.
     */
    private boolean sendPartyInvitation(ArrayList<BaseUserEntity> users){
        if (CollectionUtils.isEmpty(users)) {
            ToastUtils.showText(R.string.private_chat_invitation_no_select);
            return false;
        }
        Intent data = getIntent();
        IMManagerParty imManager = IMManagerParty.instance();
        if (data != null) {
            String partyName = data.getStringExtra("partyName");
            String partyId = data.getStringExtra("partyId");
            String partyDetailUrl = data.getStringExtra("partyDetailUrl");
            // A missing party time is sent as 0.
            long partyTime = data.getLongExtra("partyTime", 0);
            boolean isSuccess = imManager.getExtChat().getMessageSender().sendInvitation(this,partyId,partyName,partyTime,partyDetailUrl,users);
            if (isSuccess){
                ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Routes every click registered in initViews by view id.
     */
    private class ClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_search) {
                search();
            } else if (id == R.id.iv_clear) {
                // Emptying the box fires afterTextChanged, which hides this clear button.
                mEdSearch.setText("");
            } else if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.llSelectAll) {
                // The toggle follows the adapter's current state: when all friends are already
                // selected it clears them, otherwise it selects all.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFriendsAdapter == null) {
                            return;
                        }
                        if (mFriendsAdapter.isSelectAll()) {
                            mFriendsAdapter.setCancelSelectAll();
                        } else {
                            mFriendsAdapter.setSelectAll();
                        }
                        // The icon is set again 100 ms later from the adapter's state, so it shows
                        // the result of the toggle.
                        selectAllView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectAllView.setImageResource(mFriendsAdapter.isSelectAll() ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
                            }
                        }, 100);
                    }
                });
            } else if (id == R.id.sendInvitation) {
                if (mFriendsAdapter != null) {
                    if (partyType){
                        // On success the caller gets RESULT_OK and the screen closes; on failure
                        // it stays open with the selection intact.
                        if (sendPartyInvitation(mFriendsAdapter.getSelect()) ){
                            setResult(RESULT_OK);
                            finish();
                        }
                    }else {
                        if (onSendInvitation(mFriendsAdapter.getSelect())) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        }
    }

}
