/*
 * Shows paged song search results in a list inside the search activity, and hands every user
 * action on a result to a SearchSongFragmentListener. When its view is created it registers itself
 * with the host activity. It asks the listener for songs on the first resume, or on the next
 * resume after a keyword change. Results come back through onReceivedShowSongSuccess and
 * onReceivedShowSongFail, which choose between appending and replacing adapter rows and switch the
 * StateFrameLayout between its numbered states. The needRequestData flag links onResume, the
 * success callback and notifyKeyChange.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity;
import com.pelnoren.chunk.controller.adapter.accompany.search.NewAccompanySearchAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.party.R;

public class AccompanySearchSongFragment extends BaseFragment implements NewAccompanySearchAdapter.IAccompanySearchItemListener {
    private RecyclerView songRecycleView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private StateFrameLayout stateFrameLayout;
    private BaseTextView tvFeedback, tvImportAccompany;
    private View clFeedBack;
    private NewAccompanySearchAdapter mSearchAdapter;
    private SearchSongFragmentListener mListener;
    /**
     * Starts true so the first onResume requests songs, is cleared once a request is made or
     * results arrive, and is set again by notifyKeyChange so the next resume searches afresh.
     */
    private boolean needRequestData = true;
    private AccompanyOperateEnum mOperateEnum;

    /**
     * Call this before the view is created, because initView passes mOperateEnum to the adapter.
     * It returns this so it can be chained onto construction.
     */
    public AccompanySearchSongFragment setListener(SearchSongFragmentListener listener, AccompanyOperateEnum operateEnum) {
        mListener = listener;
        mOperateEnum = operateEnum;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers with the host here, so the activity already knows the fragment before any view
        // exists. Nothing happens if the host is not a NewAccompanySearchActivity.
        subscribe(this);
        return inflater.inflate(R.layout.fragment_accompany_search_song, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void subscribe(AccompanySearchSongFragment accompanySearchSongFragment) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof NewAccompanySearchActivity) {
            ((NewAccompanySearchActivity) fragmentActivity).setSongFragment(accompanySearchSongFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume triggers a request. Later resumes with rows showing refresh every row
        // instead, so state changed on another screen is picked up without a new search.
        if (needRequestData) {
            requestData();
            needRequestData = false;
        } else if (mSearchAdapter != null && mSearchAdapter.getNorItemCount() > 0) {
            mSearchAdapter.notify(mSearchAdapter.getItemCount());
        }

        AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
        if (statusConfig != null) {
            // A null operate enum is treated like a non-room one and records the mood source.
            if (mOperateEnum != null && mOperateEnum.isRoom()) {
                statusConfig.setCurrentRoomAccompanySource("searchSong");
            } else {
                statusConfig.setCurrentMoodAccompanySource("searchSong");
            }
        }
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Retry puts the layout back into state 1 before requesting; onReceivedShowSongFail drops
        // state 1 to 0 on a failure that is not a base network error.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            requestData();
        });
        clFeedBack = findViewById(R.id.clFeedBack);
        tvFeedback = (BaseTextView) findViewById(R.id.tvFeedback);
        tvImportAccompany = (BaseTextView) findViewById(R.id.tvImportAccompany);
        tvFeedback.setOnClickListener(mOnBaseClickListener);
        tvImportAccompany.setOnClickListener(mOnBaseClickListener);
        songRecycleView = (RecyclerView) findViewById(R.id.ptrRecyclerView);
        //监听下拉刷新/加载
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already shown, so with 20 rows loaded the next
                // page is requested from offset 20. Pull-to-refresh above does nothing.
                if (mListener != null && mSearchAdapter != null) mListener.onRequestMoreSong(mSearchAdapter.getNorItemCount());
            }
        });
        FragmentActivity activity = getActivity();
        // The adapter is created only if checkRun accepts the activity; otherwise mSearchAdapter
        // stays null, which the null checks in the other methods allow for.
        if (checkRun(activity)) {
            songRecycleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            mSearchAdapter = new NewAccompanySearchAdapter(activity, mOperateEnum);
            mSearchAdapter.setSearchItemListener(this);
            songRecycleView.setAdapter(mSearchAdapter);
        }
    }

    private void requestData() {
        if (mListener != null) mListener.onRequestSong();
    }

    /**
     * loadMoreFinish runs first on every outcome, so the load-more spinner always stops.
     */
    public void onReceivedShowSongSuccess(String keyword, String requestId, AccompanySearchResultEntity accompanySearchResultEntity) {
        needRequestData = false;
        swipeRefreshLayout.loadMoreFinish();
        if (accompanySearchResultEntity != null && accompanySearchResultEntity.hasData()) {
            stateFrameLayout.setState(3);
            swipeRefreshLayout.setCanLoadMore(true);
            // If rows already exist this is a later page and is appended. Otherwise it is the
            // first page for the keyword and replaces the contents, which is why notifyKeyChange
            // clears the adapter.
            if (mSearchAdapter.getNorItemCount() > 0) {
                mSearchAdapter.addData(keyword, requestId, accompanySearchResultEntity);
            } else {
                mSearchAdapter.setData(keyword, requestId, accompanySearchResultEntity);
            }
            showAccompanyFeedBack(true);
        } else {
            // An empty reply with no rows shows the empty state (4) and hides the footer. An empty
            // reply after earlier pages means the end was reached, so load more is turned off.
            if (mSearchAdapter != null && mSearchAdapter.getNorItemCount() <= 0) {
                stateFrameLayout.setState(4);
                // The empty-state buttons live inside the state layout and share the footer
                // buttons' click listener, so both pairs lead to the same callbacks.
                stateFrameLayout.findViewById(R.id.tvEmptyFeedback).setOnClickListener(mOnBaseClickListener);
                stateFrameLayout.findViewById(R.id.tvEmptyImportAccompany).setOnClickListener(mOnBaseClickListener);
                showAccompanyFeedBack(false);
            } else {
                swipeRefreshLayout.setCanLoadMore(false);
            }
        }
    }

    public void onReceivedShowSongFail(int errorCode, String msg) {
        swipeRefreshLayout.loadMoreFinish();
        // Only a base network error with nothing on screen shows the full error state (2), whose
        // retry listener is set in initView. Any other failure keeps the current rows and shows
        // the message as a toast if there is one.
        if (ErrorCodeConfig.hasBaseNetError(errorCode) && mSearchAdapter.getNorItemCount() <= 0) {
            stateFrameLayout.setState(2);
        } else {
            if (!TextUtils.isEmpty(msg)) ToastUtils.showText(msg);
            if (stateFrameLayout.getCurrentState() == 1) {
                stateFrameLayout.setState(0);
            }
        }
    }

    private void showAccompanyFeedBack(boolean show) {
        if (show) {
            FragmentActivity fragmentActivity = getActivity();
            // The footer is shown only while checkRun accepts the activity and it has resources.
            // Hiding the footer has no such check.
            if (checkRun(fragmentActivity) && fragmentActivity.getResources() != null) {
                clFeedBack.setVisibility(View.VISIBLE);
            }
        } else {
            clFeedBack.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only after results have loaded; before that the flag is already true and there is
     * nothing to clear. Clearing makes the next success call setData rather than addData.
     */
    public void notifyKeyChange() {
        if (!needRequestData) {
            needRequestData = true;
            mSearchAdapter.clear();
            showAccompanyFeedBack(false);
        }
    }

    public void notifyItemChange(int position) {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyItemChange(position);
        }
    }

    /**
     * Room entry, singer detail and the tab switches below are not handled by this fragment.
     */
    @Override
    public void onEnterRoom(SketchyRoomEntity roomEntity) {

    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity) {
        if (mListener != null) mListener.onRoomAccompanyClick(accompanyInfo, paramEntity);
    }

    @Override
    public void onEnterSingerDetail(AccompanySingersInfo singersInfo) {

    }

    @Override
    public void toSingerFragment() {

    }

    @Override
    public void toSongFragment() {

    }

    @Override
    public void onAddHostMusic(AccompanyInfo accompanyInfo) {
        if (mListener != null) {
            mListener.onAddHostMusic(accompanyInfo);
        }
    }

    @Override
    public void openVip(int vipResourceType) {
        if (mListener != null) mListener.openVip(vipResourceType);
    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {
        if (mListener != null) mListener.onMoodRecord(accompanyInfo);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo) {
        if (mListener != null) {
            mListener.onCollectAccompany(accompanyInfo);
        }
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
        if (mListener != null) mListener.onOpenAccompanySingTypeSelectActivity(accompanyInfo);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
        if (mListener != null) mListener.toAccompanyDetail(accompanyInfo);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        if (mListener != null) mListener.playOrPauseOriginal(accompanyInfo);
    }

    /**
     * Refreshes every row, for example after a collect state changes, but only when rows exist.
     */
    public void notifyCollectDataChange() {
        if (mSearchAdapter != null && mSearchAdapter.getNorItemCount() > 0) {
            mSearchAdapter.notify(mSearchAdapter.getItemCount());
        }
    }

    public void onReceivePlayStartOrPause(int accompanyId, boolean startPlay) {
        if (mSearchAdapter != null) {
            mSearchAdapter.onReceivePlayStartOrPause(accompanyId, startPlay);
        }
    }

    /**
     * Implemented by the host. onRequestSong starts a new search, and onRequestMoreSong asks for
     * the page starting at the given row count.
     */
    public interface SearchSongFragmentListener {
        void onRequestSong();

        void onRequestMoreSong(int offset);

        void onAddHostMusic(AccompanyInfo item);

        void openVip(int vipResourceType);

        void onMoodRecord(AccompanyInfo info);

        void onCollectAccompany(AccompanyInfo item);

        void onOpenAccompanySingTypeSelectActivity(AccompanyInfo info);

        void toAccompanyDetail(AccompanyInfo accompanyInfo);

        void playOrPauseOriginal(AccompanyInfo accompanyInfo);

        void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity paramEntity);

        void onSearchNotResultFeedBack();

        void onSearchNotResultImportAccompany();
    }

    /**
     * Maps both feedback buttons (footer and empty state) to onSearchNotResultFeedBack, and both
     * import buttons to onSearchNotResultImportAccompany.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.tvEmptyFeedback || id == R.id.tvFeedback) {
                if (mListener != null) mListener.onSearchNotResultFeedBack();
            } else if (id == R.id.tvEmptyImportAccompany || id == R.id.tvImportAccompany) {
                if (mListener != null) mListener.onSearchNotResultImportAccompany();
            }
        }
    };
}
