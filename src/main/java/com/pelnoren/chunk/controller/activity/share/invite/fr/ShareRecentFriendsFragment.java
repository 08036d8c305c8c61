/*
 * Hosts a vertical RecyclerView inside a StateFrameLayout taken from share_invite_list_layout, and
 * attaches a load-more callback to the list's adapter. Every setter writes to the live views when
 * onCreateView has already found them, and otherwise keeps its argument in a field. onCreateView
 * replays the kept values through the same setters once the views exist. The adapter, background
 * color and callback travel as one group, so they are stored and replayed together.
 */
package com.pelnoren.chunk.controller.activity.share.invite.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.ShareInviteAdapter;
import com.pelnoren.party.R;

/**
 * 描述：
 * <p>
 * 邀请好友Fragment
 */

public class ShareRecentFriendsFragment extends BaseFragment {

    /**
     * Null until onCreateView; its presence decides whether setAdapter applies now or stores its
     * arguments.
     */
    private RecyclerView pullToRefreshListView;

    private ShareInviteAdapter adapter;

    /**
     * Held only until the view exists; on replay it is given to the stored adapter rather than to
     * the list.
     */
    private LoadMoreAdapter.LoadMoreAdapterCallback refreshListener = null;

    private int color;

    private StateFrameLayout mStateFrameLayout;

    private StateFrameLayout.OnRetryListener retryListener;

    /**
     * -1 means not set, so only values other than -1 are replayed, and a caller's -1 given before
     * the view exists is dropped.
     */
    int emptyRes = -1;
    int loadingRes = -1;
    int failedRes = -1;
    int stateSurely = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_invite_list_layout, container, false);
        pullToRefreshListView = view.findViewById(R.id.share_invite_rv_content);
        pullToRefreshListView.setLayoutManager(new LinearLayoutManager(pullToRefreshListView.getContext(), RecyclerView.VERTICAL, false));
        //初始化
        mStateFrameLayout = view.findViewById(R.id.state_frame_layout);
        // Replays adapter, color and callback in one call. Nothing from the group is replayed when
        // no adapter was stored, even if a callback or color was.
        if (adapter != null) {
            setAdapter(adapter, color, refreshListener);
        }
        if (retryListener != null) {
            resetOnRetryListener(retryListener);
        }
        if (-1 != emptyRes) {
            setEmptyRes(emptyRes);
        }
        if (-1 != loadingRes) {
            setLoadingRes(loadingRes);
        }
        if (-1 != failedRes) {
            setFailedRes(failedRes);
        }
        if (-1 != stateSurely) {
            setStateSurely(stateSurely);
        }
        return view;
    }

    /**
     * With the list present, the adapter is attached first and only then given the callback. A
     * null adapter clears the list's adapter and skips the callback. Before onCreateView all three
     * arguments are just stored, and later calls never update the stored copies.
     */
    public void setAdapter(ShareInviteAdapter adapter, int color, LoadMoreAdapter.LoadMoreAdapterCallback refreshListener) {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.setAdapter(adapter);
            pullToRefreshListView.setBackgroundColor(color);
            // Guards the callback hand-off, because a null adapter can legitimately be passed to
            // detach the list.
            if (adapter != null) {
                adapter.setLoadMoreCallback(refreshListener);
            }

        } else {
            this.adapter = adapter;
            this.color = color;
            this.refreshListener = refreshListener;
        }
    }

    public void setEmptyRes(int emptyRes) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setEmptyRes(emptyRes);
        } else {
            this.emptyRes = emptyRes;
        }
    }

    public void setLoadingRes(int loadingRes) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setLoadingRes(loadingRes);
        } else {
            this.loadingRes = loadingRes;
        }
    }

    public void setFailedRes(int failedRes) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setFailedRes(failedRes);
        } else {
            this.failedRes = failedRes;
        }
    }

    /**
     * A null listener is stored but not replayed, because onCreateView replays only a non-null
     * one.
     */
    public void resetOnRetryListener(StateFrameLayout.OnRetryListener retryListener) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.resetOnRetryListener(retryListener);
        } else {
            this.retryListener = retryListener;
        }
    }

    /**
     * The int is handed to StateFrameLayout unchanged; no range is checked here.
     */
    public void setStateSurely(int stateSurely) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setStateSurely(stateSurely);
        } else {
            this.stateSurely = stateSurely;
        }
    }

}
