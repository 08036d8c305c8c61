/*
 * Shows a paged list of puzzle answer records inside a state layout and asks its host, through
 * PuzzleDetailedFragmentCallback, for the first page, for retries and for later pages. The host
 * calls setDetailedFragment before the view is built, because clickListener is read only when the
 * adapter is created in onCreateView. Results come back through the onReceived methods, which must
 * run after onCreateView since several use the adapter and layout unguarded. Each change to
 * currentRefreshing is published to the activity's fragment manager under "request_key", but only
 * while this fragment is resumed.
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
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.DetailedFragmentAdapter;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class DetailedFragment extends Fragment {

    /**
     * Set by the host and may be null, so every call through it is null-checked.
     */
    private PuzzleDetailedFragmentCallback callback;
    private OnBaseClickListener clickListener;
    private StateFrameLayout detailedFragment_stateFrameLayout;
    private RecyclerView detailedFragment_pullToRefreshRecyclerView;
    private DetailedFragmentAdapter detailedFragmentAdapter;

    private boolean currentRefreshing = false;
    /**
     * Gates publishing, so a paused fragment never overwrites the value another resumed fragment
     * has sent.
     */
    private boolean currentPagerResume = false;

    @Override
    public void onPause() {
        super.onPause();
        // While paused, changes still update currentRefreshing; they are sent on the next
        // onResume.
        currentPagerResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentPagerResume = true;
        // Republishes on becoming visible again, so the listener gets this fragment's current
        // loading state.
        notifyRefreshState();
    }

    /**
     * Sends currentRefreshing as a boolean under "result_key"; does nothing when not resumed or
     * not attached to an activity.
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

    public void setDetailedFragment(PuzzleDetailedFragmentCallback callback, OnBaseClickListener clickListener) {
        this.callback = callback;
        this.clickListener = clickListener;
    }

    public DetailedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.detailed_fragment_layout, container, false);
        detailedFragment_stateFrameLayout = mView.findViewById(R.id.detailedFragment_stateFrameLayout);
        // loading
        detailedFragment_stateFrameLayout.setState(1);
        // In onCreateView the fragment is not yet resumed, so this send is skipped and onResume
        // delivers the value instead.
        currentRefreshing = true;
        notifyRefreshState();
        detailedFragment_stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                currentRefreshing = true;
                notifyRefreshState();
                detailedFragment_stateFrameLayout.setState(1);
                // Copied to a local so the null check and the call use the same reference.
                PuzzleDetailedFragmentCallback callback = DetailedFragment.this.callback;
                if(callback != null){
                    callback.onDetailedRetry();
                }
            }
        });

        detailedFragment_pullToRefreshRecyclerView = mView.findViewById(R.id.detailedFragment_pullToRefreshRecyclerView);
        detailedFragment_pullToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        detailedFragmentAdapter = new DetailedFragmentAdapter(clickListener);
        detailedFragmentAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                // A last id of -1 ends loading without a request and only clears the refreshing
                // flag.
                int lastId = detailedFragmentAdapter.getLastId();
                PuzzleDetailedFragmentCallback callback = DetailedFragment.this.callback;
                if(lastId == -1){
                    currentRefreshing = false;
                    notifyRefreshState();
                    return;
                }
                if(callback != null){
                    callback.onPullUpToRefresh(lastId);
                }
            }
        });
        detailedFragment_pullToRefreshRecyclerView.setAdapter(detailedFragmentAdapter);

        // When the adapter has no items, the first page is requested with 0 as its id.
        if(detailedFragmentAdapter.getItemCount() == 0){
            PuzzleDetailedFragmentCallback callback = DetailedFragment.this.callback;
            if(callback != null){
                callback.onDetailedList(0);
            }
        }

        return mView;
    }

    /**
     * Handles the first page: an empty or null list shows the empty state, otherwise the adapter's
     * data is replaced; a null records object changes no state but still clears the refreshing
     * flag.
     */
    public void onReceivedDetailedSuccess(PuzzleRecordsEntity records){

        // Reset to true first so only a short page below can switch it to false.
        detailedFragmentAdapter.setLoadMoreCompleted(true);
        if(records != null){
            ArrayList<PuzzleUserEntity> puzzle = records.getPuzzle();
            if(puzzle == null || puzzle.size() == 0){
                // empty
                detailedFragment_stateFrameLayout.setState(4);
            }else{
                // content shown
                detailedFragment_stateFrameLayout.setState(3);
                detailedFragmentAdapter.setData(puzzle);
                // A page of fewer than 20 items, for example 12, is treated as the last one.
                if(puzzle.size() < 20){
                    detailedFragmentAdapter.setLoadMoreCompleted(false);
                }
            }
        }

        currentRefreshing = false;
        notifyRefreshState();

    }


    /**
     * The adapter is null-checked here, so a failure arriving before onCreateView only stops at
     * the layout call above.
     */
    public void onReceivedDetailedListFailed(){
        // failed, retry offered
        detailedFragment_stateFrameLayout.setState(2);
        currentRefreshing = false;
        notifyRefreshState();
        if(detailedFragmentAdapter != null){
            detailedFragmentAdapter.setLoadMoreCompleted(true);
        }
    }

    /**
     * Appends a later page; records must not be null, since getPuzzle is called on it without a
     * check.
     */
    public void onReceivedDetailedAddSuccess(PuzzleRecordsEntity records) {

        detailedFragmentAdapter.setLoadMoreCompleted(true);
        ArrayList<PuzzleUserEntity> puzzle = records.getPuzzle();

        if(puzzle != null){
            detailedFragmentAdapter.addLastData(puzzle);
            if(puzzle.size() < 20){
                detailedFragmentAdapter.setLoadMoreCompleted(false);
            }
        }

        // Content state is shown even when the page was null, because earlier rows are still in
        // the list.
        detailedFragment_stateFrameLayout.setState(3);
        currentRefreshing = false;
        notifyRefreshState();
        // This runs after the short-page check above, so load-more is left enabled only when the
        // page was not short.
        if(detailedFragmentAdapter != null && (puzzle == null || puzzle.size() >= 20)){
            detailedFragmentAdapter.setLoadMoreCompleted(true);
        }
    }


    /**
     * A failed later page keeps the rows and state already shown; it only clears the refreshing
     * flag and resets load-more.
     */
    public void onReceivedDetailedListAddFailed() {
        currentRefreshing = false;
        notifyRefreshState();
        if(detailedFragmentAdapter != null){
            detailedFragmentAdapter.setLoadMoreCompleted(true);
        }
    }
}
