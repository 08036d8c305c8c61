/*
 * Hosts a vertical RecyclerView inside a StateFrameLayout, both taken from
 * share_invite_list_layout. Callers may configure the fragment before its view exists. Each setter
 * applies its value straight to the view when that view has been found, and otherwise keeps the
 * value in a field. onCreateView then replays every kept value through the same setters, which now
 * see the views and apply them. Adapter, color and state resources can therefore be set before or
 * after view creation.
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
import com.pelnoren.chunk.controller.activity.share.invite.adapter.ShareInviteAdapter;
import com.pelnoren.party.R;

/**
 * 描述：
 * <p>
 * 邀请好友Fragment
 */
public class ShareRecentFragment extends BaseFragment {

    /**
     * Null until onCreateView finds it; setAdapter uses this to choose between applying now and
     * storing for later.
     */
    private RecyclerView pullToRefreshListView;

    private ShareInviteAdapter adapter;
    private int color;

    private StateFrameLayout mStateFrameLayout;

    private StateFrameLayout.OnRetryListener retryListener;

    /**
     * -1 marks a state value as not set. A caller passing -1 before the view exists therefore has
     * nothing replayed for it.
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
        // The color is replayed only together with an adapter, so a color stored with a null
        // adapter is not applied here.
        if (adapter != null) {
            setAdapter(adapter, color);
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
     * Before onCreateView both arguments are only stored. After it, calls go straight to the list
     * and leave the stored pair untouched, so a later onCreateView would replay the earlier pair.
     */
    public void setAdapter(ShareInviteAdapter adapter, int color) {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.setAdapter(adapter);
            pullToRefreshListView.setBackgroundColor(color);
        } else {
            this.adapter = adapter;
            this.color = color;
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
     * The listener is replayed in onCreateView only when it is non-null, so a null given before
     * the view exists has no effect.
     */
    public void resetOnRetryListener(StateFrameLayout.OnRetryListener retryListener) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.resetOnRetryListener(retryListener);
        } else {
            this.retryListener = retryListener;
        }
    }

    /**
     * The value is passed through unchanged to StateFrameLayout; -1 is the only value this
     * fragment treats specially, as "not set".
     */
    public void setStateSurely(int stateSurely) {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setStateSurely(stateSurely);
        } else {
            this.stateSurely = stateSurely;
        }
    }
}
