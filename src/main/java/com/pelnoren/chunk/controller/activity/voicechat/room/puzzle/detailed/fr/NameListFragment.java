/*
 * Shows a paged list of users from a NameListEntity inside a state layout, requesting pages from
 * its host through PuzzleNameFragmentCallback. It follows the same flow as DetailedFragment:
 * setNameListFragment before the view is built, a first-page request from onCreateView, and
 * results through the onReceived methods. It publishes its loading flag under the same
 * "request_key" and "result_key", so whichever resumed fragment sends last sets the value. Unlike
 * the first page, an appended page ends paging only when it is empty, not when it is short.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.NameFragmentAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity.NameListEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class NameListFragment extends Fragment {

    /**
     * Set by the host and may be null, so every call through it is null-checked.
     */
    private PuzzleNameFragmentCallback callback;
    private OnBaseClickListener clickListener;
    private StateFrameLayout nameListFragment_stateFrameLayout;
    private RecyclerView nameListFragment_pullToRefreshRecyclerView;
    private NameFragmentAdapter nameFragmentAdapter;

    private boolean currentRefreshing = false;
    /**
     * Gates publishing, so only a resumed fragment reports its loading state.
     */
    private boolean currentPagerResume = false;

    @Override
    public void onPause() {
        super.onPause();
        currentPagerResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentPagerResume = true;
        // Republishes on becoming visible again, so the listener reflects this list rather than
        // another fragment's.
        notifyRefreshState();
    }

    /**
     * Sends currentRefreshing as a boolean; does nothing when not resumed or not attached to an
     * activity.
     */
    private void notifyRefreshState(){
        if(!currentPagerResume){
            return;
        }
        FragmentActivity activity = getActivity();
        if(activity != null){
            Bundle result  = new Bundle();
            result.putBoolean("result_key", currentRefreshing);
            activity.getSupportFragmentManager().setFragmentResult("request_key", result);
        }
    }

    public void setNameListFragment(PuzzleNameFragmentCallback callback, OnBaseClickListener clickListener) {
        this.callback = callback;
        this.clickListener = clickListener;
    }


    public NameListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View nameLayout = inflater.inflate(R.layout.name_fragment_layout, container, false);

        nameListFragment_stateFrameLayout = nameLayout.findViewById(R.id.nameListFragment_stateFrameLayout);
        // loading
        nameListFragment_stateFrameLayout.setState(1);
        // Skipped here because the fragment is not yet resumed; onResume sends it later.
        currentRefreshing = true;
        notifyRefreshState();
        nameListFragment_stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                currentRefreshing = true;
                notifyRefreshState();
                nameListFragment_stateFrameLayout.setState(1);
                if(callback != null){
                    // A retry always restarts from the first page with id 0.
                    callback.onNameRetry(0);
                }
            }
        });

        nameListFragment_pullToRefreshRecyclerView = nameLayout.findViewById(R.id.nameListFragment_pullToRefreshRecyclerView);
        nameListFragment_pullToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        nameFragmentAdapter = new NameFragmentAdapter(clickListener);
        nameFragmentAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                int uid = nameFragmentAdapter.getLastId();
                // A last id of -1 ends loading without a request and only clears the refreshing
                // flag.
                if(uid == -1){
                    currentRefreshing = false;
                    notifyRefreshState();
                    return;
                }
                if(callback != null){
                    callback.onPullNameUpToRefresh(uid);
                }
            }
        });
        nameListFragment_pullToRefreshRecyclerView.setAdapter(nameFragmentAdapter);

        // When the adapter has no items, the first page is requested with 0 as its id.
        if(nameFragmentAdapter != null && nameFragmentAdapter.getItemCount() == 0){
            PuzzleNameFragmentCallback callback = NameListFragment.this.callback;
            if(callback != null){
                callback.onNameList(0);
            }
        }

        return nameLayout;
    }

    /**
     * A null entity leaves the layout and load-more untouched and only clears the refreshing flag.
     */
    public void onReceivedNameListSuccess(NameListEntity nameListEntity) {

        if(nameListEntity != null){
            nameFragmentAdapter.setLoadMoreCompleted(true);
            ArrayList<PuzzleUserEntity> puzzle = nameListEntity.getPuzzle();
            if(puzzle == null || puzzle.size() == 0){
                // empty
                nameListFragment_stateFrameLayout.setState(4);
            }else{
                // content shown
                nameListFragment_stateFrameLayout.setState(3);
                nameFragmentAdapter.setData(puzzle);
                // A first page of fewer than 20 users, for example 12, is treated as the last one.
                if(puzzle.size() < 20){
                    nameFragmentAdapter.setLoadMoreCompleted(false);
                }
            }
        }
        currentRefreshing = false;
        notifyRefreshState();
    }

    public void onReceivedNameListAddSuccess(NameListEntity nameListEntity) {

        if(nameListEntity != null){
            nameFragmentAdapter.setLoadMoreCompleted(true);
            ArrayList<PuzzleUserEntity> puzzle = nameListEntity.getPuzzle();
            if(puzzle == null || puzzle.size() == 0){
                // Only an empty page ends paging here, so after a page of 12 users one more
                // request is still made, and that one ends paging when it returns empty.
                nameFragmentAdapter.setLoadMoreCompleted(false);
            }else{
                nameFragmentAdapter.addData(puzzle);
            }
            // Content state is set even when the appended page was empty, since earlier rows are
            // still shown.
            nameListFragment_stateFrameLayout.setState(3);
        }
        currentRefreshing = false;
        notifyRefreshState();
    }

    /**
     * A failed first page shows the retry state; the adapter check allows a failure that arrives
     * before onCreateView.
     */
    public void onReceivedNameListFailed() {
        currentRefreshing = false;
        notifyRefreshState();
        // failed, retry offered
        nameListFragment_stateFrameLayout.setState(2);
        if(nameFragmentAdapter != null){
            nameFragmentAdapter.setLoadMoreCompleted(true);
        }
    }

    /**
     * A failed later page keeps the rows already shown and only clears the refreshing flag.
     */
    public void onReceivedNameListAddFailed() {
        currentRefreshing = false;
        notifyRefreshState();
        if(nameFragmentAdapter != null){
            nameFragmentAdapter.setLoadMoreCompleted(true);
        }
    }
}
