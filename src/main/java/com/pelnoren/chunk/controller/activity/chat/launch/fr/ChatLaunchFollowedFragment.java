/*
 * Shows a paged list of followed users and opens a private chat when one is tapped. Each page
 * comes from ChatData.requestFriend, using the adapter's current item count as the offset.
 * onCreateView builds the list and hooks for retry and load-more, but the first fetch happens only
 * when outside code calls requestData. Responses update the StateFrameLayout and, through the
 * callback, the host's refresh indicator. The callback must be set before the view is created for
 * the retry hook to exist, and while it is null the hooks and responses change no state.
 */
package com.pelnoren.chunk.controller.activity.chat.launch.fr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatSearchFriendActivity;
import com.pelnoren.chunk.controller.activity.chat.launch.adapter.UserLaunchAdapter;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * @description 关注的用户列表
 */
public class ChatLaunchFollowedFragment extends BaseFragment {

    private UserLaunchAdapter adapter;
    private StateFrameLayout stateFrameLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.launch_activity_chat_group, container, false);
        Context context = inflater.getContext();
        stateFrameLayout = root.findViewById(R.id.stateFrameLayout);
        // A tap starts ChatActivity with the tapped FriendsInfo under "base_user_entity",
        // chat_from 1 and the unread tip turned off; null rows are ignored.
        adapter = new UserLaunchAdapter(context, info -> {
            if (info != null) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("base_user_entity", info);
                intent.putExtra("chat_from", 1);
                intent.putExtra("show_unread_tip", false);
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.refresh_friends_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The retry handler is installed only if the host set the callback before this point; a
        // callback set later leaves the layout with no retry listener from this fragment.
        if (callback != null) {
            callback.setRefreshing(true);
            setState(1);
            stateFrameLayout.resetOnRetryListener(() -> {
                if (callback != null) {
                    callback.setRefreshing(true);
                    setState(1);
                }
                if (context != null) {
                    requestData(context);
                }
            });
        }
        ImageView iv_search = root.findViewById(R.id.iv_search);
        BaseTextView tv_search = root.findViewById(R.id.tv_search);
        iv_search.setImageResource(R.drawable.search_grey);
        tv_search.setHint(R.string.private_chat_search_chat_object);

        ll_search_item = root.findViewById(R.id.ll_search_item);
        ll_search_item.setOnClickListener(clickListener);
        // Hidden until a successful response leaves the adapter with at least one row; nothing
        // here hides it again.
        ll_search_item.setVisibility(View.GONE);
        // Fetches only when rows already exist, so the next offset is nonzero; an empty list just
        // sets state 3.
        adapter.setLoadMoreCallback(() -> {
            int itemCount = adapter.getItemCount();
            if (callback != null) {
                if (itemCount > 0) {
                    setState(1);
                    if (context != null) {
                        requestData(context);
                    }
                } else {
                    setState(3);
                }
            }
        });
        setState(1);
        return root;
    }

    private View ll_search_item;
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.ll_search_item) {
                Intent intent = new Intent(getContext(), ChatSearchFriendActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * The offset is the row count, so with 20 rows loaded the request starts at 20, and before
     * onCreateView (adapter null) it starts at 0.
     */
    public void requestData(Context context) {
        if (context == null) {
            return;
        }
        int offset = 0;
        if (adapter != null) {
            offset = adapter.getItemCount();
        }
        new ChatData(context).requestFriend(offset, "", new ChatData.IRequestFriendListener() {
            @Override
            public void onSuccess(ArrayList<FriendsInfo> friendsList, int offset, int total) {
                if (adapter != null) {
                    adapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(friendsList));
                    adapter.setDataSource(offset == 0, friendsList);
                }
                // The state follows the adapter's total, not this page. An empty later page keeps
                // state 3 over earlier rows, while an empty first page gives state 4.
                if (callback != null && adapter != null) {
                    if (adapter.getItemCount() > 0) {
                        if (ll_search_item != null) {
                            ll_search_item.setVisibility(View.VISIBLE);
                        }
                        setState(3);
                    } else {
                        setState(4);
                    }
                    callback.setRefreshing(false);
                }
            }

            @Override
            public void onFailed(int statusCode, String message, int offset) {
                if (callback != null) {
                    // A failed first page (offset 0 or less) sets state 2, which the retry hook
                    // can restart. A failed later page keeps the loaded rows under state 3.
                    if (offset <= 0) {
                        setState(2);
                    } else {
                        setState(3);
                    }
                    if (adapter != null) {
                        adapter.setLoadMoreCompleted(true);
                    }
                    callback.setRefreshing(false);
                }
            }
        });
    }

    /**
     * For state 4 the activity_initiate_chat_no_data layout is installed before the state is
     * applied. Calls made before onCreateView are ignored.
     */
    public void setState(int state) {
        if (stateFrameLayout != null) {
            if (4 == state) {
                stateFrameLayout.setEmptyRes(R.layout.activity_initiate_chat_no_data);
            }
            stateFrameLayout.setState(state);
        }
    }

    public interface IChatLaunchFollowedFragmentCallback {
        void setRefreshing(boolean isRefreshing);
    }

    private IChatLaunchFollowedFragmentCallback callback;

    public void setIChatLaunchFollowedFragmentCallback(IChatLaunchFollowedFragmentCallback callback) {
        this.callback = callback;
    }
}
