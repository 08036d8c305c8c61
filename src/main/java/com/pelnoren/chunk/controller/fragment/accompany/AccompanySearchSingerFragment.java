/*
 * Shows the singer results of an accompaniment search, one page at a time, inside the search
 * screen. Like the combined tab, it registers with a NewAccompanySearchActivity host and asks its
 * listener for the first page on the first resume. Further pages come from the swipe layout's
 * load-more callback, which passes the adapter's getNorItemCount to onRequestMoreSinger. The host
 * answers through onReceivedShowSingerSuccess or onReceivedShowSingerFail, which append or set the
 * data, end paging, or switch the StateFrameLayout state. Of the adapter callbacks, only opening
 * singer details reaches the listener; the others do nothing here.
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

public class AccompanySearchSingerFragment extends BaseFragment implements NewAccompanySearchAdapter.IAccompanySearchItemListener {

    private AccompanyOperateEnum mOperateEnum;
    private StateFrameLayout stateFrameLayout;
    private View clFeedBack;
    private BaseTextView tvFeedback;
    private BaseTextView tvImportAccompany;
    private RecyclerView songRecycleView;
    private NewAccompanySearchAdapter mSearchAdapter;
    private SearchSingerFragmentListener mListener;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    /**
     * Set this before the view is created, because initView hands mOperateEnum to the adapter
     * constructor.
     */
    public AccompanySearchSingerFragment setListener(SearchSingerFragmentListener listener, AccompanyOperateEnum operateEnum) {
        this.mListener = listener;
        mOperateEnum = operateEnum;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers with the host activity while it is attached, so singer results can be routed
        // to this instance.
        subscribe(this);
        return inflater.inflate(R.layout.fragment_accompany_search_singer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the combined tab, later resumes do not refresh the rows; only a pending request
        // is sent.
        if (needRequestData) {
            requestData();
            needRequestData = false;
        }

        // Records "searchSinger" as the room source when the operate enum is a room operation,
        // otherwise as the mood source.
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            if (mOperateEnum != null && mOperateEnum.isRoom()) {
                appStatusConfig.setCurrentRoomAccompanySource("searchSinger");
            } else {
                appStatusConfig.setCurrentMoodAccompanySource("searchSinger");
            }
        }
    }

    private void subscribe(AccompanySearchSingerFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof NewAccompanySearchActivity) {
            ((NewAccompanySearchActivity) activity).setSingerFragment(fragment);
        }
    }

    private boolean needRequestData = true;

    private void initView() {
        // The swipe layout must be found before its listener is set; the result callbacks also use
        // it to end loading and to switch paging on or off.
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        stateFrameLayout.resetOnRetryListener(() -> {
            // loading state
            stateFrameLayout.setState(1);
            requestData();
        });

        clFeedBack = findViewById(R.id.clFeedBack);
        tvFeedback = (BaseTextView) findViewById(R.id.tvFeedback);
        tvImportAccompany = (BaseTextView) findViewById(R.id.tvImportAccompany);
        tvFeedback.setOnClickListener(mClickListener);
        tvImportAccompany.setOnClickListener(mClickListener);

        songRecycleView = (RecyclerView) findViewById(R.id.ptrRecyclerView);
        // Pull-to-refresh does nothing; only load-more requests data.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Passes the number of items the adapter already holds. For example, with 20
                // singers shown the call is onRequestMoreSinger(20).
                if (mListener != null && mSearchAdapter != null) {
                    mListener.onRequestMoreSinger(mSearchAdapter.getNorItemCount());
                }
            }
        });

        FragmentActivity activity = getActivity();
        // When checkRun rejects the activity, the adapter stays null and load-more requests are
        // skipped.
        if (checkRun(activity)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            songRecycleView.setLayoutManager(linearLayoutManager);
            mSearchAdapter = new NewAccompanySearchAdapter(activity, mOperateEnum);
            mSearchAdapter.setSearchItemListener(this);
            songRecycleView.setAdapter(mSearchAdapter);
        }
    }

    private void requestData() {
        if (mListener != null) {
            mListener.onRequestSinger();
        }
    }

    /**
     * Empty or null result: loading ends, and if no items exist yet the empty state is shown.
     * Otherwise a later page came back empty, so load-more is turned off. A page with data turns
     * load-more back on, and adds to a non-empty adapter or replaces an empty one. For example,
     * the first page is set, the second is added, and an empty third stops paging.
     */
    public void onReceivedShowSingerSuccess(String searchKey, String source, AccompanySearchResultEntity result) {
        needRequestData = false;
        if (result == null || !result.hasData()) {
            swipeRefreshLayout.loadFinish();
            if (mSearchAdapter != null && mSearchAdapter.getNorItemCount() <= 0) {
                // empty state
                stateFrameLayout.setState(4);
                stateFrameLayout.findViewById(R.id.tvEmptyFeedback).setOnClickListener(mClickListener);
                stateFrameLayout.findViewById(R.id.tvEmptyImportAccompany).setOnClickListener(mClickListener);
                showAccompanyFeedBack(false);
            } else {
                // Keeps the rows already loaded and stops further load-more calls until a page
                // with data arrives.
                swipeRefreshLayout.setCanLoadMore(false);
            }
        } else {
            // content state
            stateFrameLayout.setState(3);
            swipeRefreshLayout.setCanLoadMore(true);
            if (mSearchAdapter.getItemCount() > 0)
                mSearchAdapter.addData(searchKey, source, result);
            else
                mSearchAdapter.setData(searchKey, source, result);
            showAccompanyFeedBack(true);
        }
    }

    /**
     * Always ends the load-more spinner. A network error replaces the page with the error state
     * only when no items are loaded yet. Otherwise, as for other errors, a non-empty message is
     * toasted and only a loading state drops back to the initial one.
     */
    public void onReceivedShowSingerFail(int error, String message) {
        swipeRefreshLayout.loadFinish();
        if (ErrorCodeConfig.hasBaseNetError(error) && mSearchAdapter.getNorItemCount() <= 0) {
            // network error state
            stateFrameLayout.setState(2);
        } else {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(message);
            }
            final int state = stateFrameLayout.getCurrentState();
            // leave the loading state for the initial one
            if (state == 1) {
                stateFrameLayout.setState(0);
            }
        }
    }

    /**
     * Uses isAdded as its guard instead of a null check on clFeedBack.
     */
    private void showAccompanyFeedBack(boolean hasSingerResult) {
        if (!isAdded())
            return;

        if (hasSingerResult) {
            clFeedBack.setVisibility(View.VISIBLE);
        } else {
            clFeedBack.setVisibility(View.GONE);
        }
    }


    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.tvEmptyFeedback || id == R.id.tvFeedback) {
                if (mListener != null) {
                    mListener.onSearchNotResultFeedBack();
                }
            } else if (id == R.id.tvEmptyImportAccompany || id == R.id.tvImportAccompany) {
                if (mListener != null) {
                    mListener.onSearchNotResultImportAccompany();
                }
            }
        }
    };

    /**
     * Unlike the combined tab, this does not show the loading state. It only clears the list,
     * hides the footer and re-arms needRequestData so that the next onResume requests the first
     * page for the new key.
     */
    public void notifyKeyChange() {
        if (!needRequestData) {
            needRequestData = true;
            mSearchAdapter.clear();
            showAccompanyFeedBack(false);
        }
    }

    /**
     * These adapter callbacks are empty here, so song, room, VIP, recording, collect and playback
     * actions from this list have no effect.
     */
    @Override
    public void toSingerFragment() {

    }

    @Override
    public void toSongFragment() {

    }

    @Override
    public void toAccompanyDetail(AccompanyInfo info) {
    }

    /**
     * Opening a singer's details is the only item action passed on to the listener.
     */
    @Override
    public void onEnterSingerDetail(AccompanySingersInfo singersInfo) {
        if (mListener != null) {
            mListener.onEnterSingerDetail(singersInfo);
        }
    }

    @Override
    public void onEnterRoom(SketchyRoomEntity sketchyRoomEntity) {

    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompany, MicDuetParamEntity duetParam) {

    }

    @Override
    public void onAddHostMusic(AccompanyInfo accompany) {

    }

    @Override
    public void openVip(int travel) {

    }

    @Override
    public void onMoodRecord(AccompanyInfo accompany) {

    }

    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo singingObj) {

    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo item) {

    }

    /**
     * Implemented by the host. onRequestSinger asks for the first page and onRequestMoreSinger for
     * the next page after the given item count; both are answered through onReceivedShowSinger*.
     */
    public interface SearchSingerFragmentListener {
        void onRequestSinger();

        void onRequestMoreSinger(int norCounts);

        void onSearchNotResultFeedBack();

        void onSearchNotResultImportAccompany();

        void onEnterSingerDetail(AccompanySingersInfo singersInfo);
    }
}
