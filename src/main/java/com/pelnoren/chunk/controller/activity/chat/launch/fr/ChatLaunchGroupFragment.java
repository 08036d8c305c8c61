/*
 * Shows a paged list of group chats and opens the group that is tapped. Pages come from
 * ChatData.requestGroup, using the adapter's getCreateTime value as a cursor. onCreateView builds
 * the list and hooks for retry and load-more, but the first fetch happens only when outside code
 * calls requestData. Responses set the StateFrameLayout state and stop the host's refresh
 * indicator through the callback. The retry hook exists only if the callback was set before the
 * view was created, and while the callback is null the hooks and responses change no state.
 */
package com.pelnoren.chunk.controller.activity.chat.launch.fr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity;
import com.pelnoren.chunk.controller.activity.chat.launch.adapter.GroupLaunchAdapter;
import com.pelnoren.chunk.controller.activity.chat.launch.entity.ChatLaunchGroupEntity;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class ChatLaunchGroupFragment extends BaseFragment {

    private GroupLaunchAdapter adapter;
    private StateFrameLayout stateFrameLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.launch_activity_chat_group_layout, container, false);
        stateFrameLayout = root.findViewById(R.id.stateFrameLayout);
        Context context = root.getContext();
        // A group tap opens GroupChatActivity with the group's id and type, passing 0L and null
        // for the last two arguments. The tap is dropped when the entity is null or the host
        // activity is missing, finishing or destroyed.
        adapter = new GroupLaunchAdapter(new GroupLaunchAdapter.IChatFriendListAdapterListener() {
            @Override
            public void onItemGroupClick(ChatLaunchGroupEntity groupEntity) {
                FragmentActivity activity = getActivity();
                if (groupEntity != null && activity != null && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    GroupChatActivity.openGroupActivity(activity,
                            groupEntity.getGroupId(), groupEntity.getGroupType(),
                            0L, null);
                }
            }

            @Override
            public void onItemClick(FriendsInfo friendsInfo) {

            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.refresh_friends_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (callback != null) {
            callback.setRefreshing(true);
            setState(1);
            stateFrameLayout.resetOnRetryListener(() -> {
                if (callback != null) {
                    callback.setRefreshing(true);
                    setState(1);
                }
                if(context != null) {
                    requestData(context);
                }
            });
        }
        // Fetches only when rows already exist; with an empty list it only sets state 3.
        adapter.setLoadMoreCallback(() -> {
            int itemCount = adapter.getItemCount();
            if (callback != null) {
                if (itemCount > 0) {
                    setState(1);
                    if(context != null) {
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


    /**
     * Returns early while adapter is null, so onCreateView must run first. The cursor is the
     * adapter's create time, not a row count.
     */
    public void requestData(Context context) {
        if(context == null || adapter == null){
            return;
        }
        long offset = adapter.getCreateTime();
        new ChatData(context).requestGroup(offset, new ChatData.IRequestGroupListener() {
            @Override
            public void onSuccess(ArrayList<ChatLaunchGroupEntity> groupList, long offset, int total) {
                adapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(groupList));
                adapter.setDataSource(offset == 0, groupList);
                if (callback != null) {
                    if (adapter.getItemCount() > 0) {
                        setState(3);
                    } else {
                        setState(4);
                    }
                    callback.setRefreshing(false);
                }
            }

            @Override
            public void onFailed(int statusCode, String message, long offset) {
                if (callback != null ) {
                    if(adapter.getItemCount() <= 0){
                        setState(2);
                    }else{
                        setState(3);
                    }
                    adapter.setLoadMoreCompleted(true);
                    callback.setRefreshing(false);
                }
            }
        });
    }

    /**
     * No empty layout is set for state 4 here, so state 4 shows whatever empty view the layout
     * already holds.
     */
    public void setState(int state) {
        if (stateFrameLayout != null) {
            stateFrameLayout.setState(state);
        }
    }

    /**
     * This interface is separate from the followed-user fragment's interface of the same name, so
     * a host must implement each type on its own.
     */
    public interface IChatLaunchFollowedFragmentCallback {
        void setRefreshing(boolean isRefreshing);
    }

    private IChatLaunchFollowedFragmentCallback callback;

    public void setIChatLaunchFollowedFragmentCallback(IChatLaunchFollowedFragmentCallback callback) {
        this.callback = callback;
    }
}
