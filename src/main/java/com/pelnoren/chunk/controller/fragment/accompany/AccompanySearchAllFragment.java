/*
 * Shows the combined "all" accompaniment search results inside the search screen and hands every
 * user action to a host-supplied SearchAllFragmentListener. On view creation it registers itself
 * with a NewAccompanySearchActivity host. On its first resume it asks the listener to run the
 * search. The host answers through onReceivedShowAllSuccess or onReceivedShowAllFail, which switch
 * the StateFrameLayout between loading, content, empty, network-error and initial states.
 * notifyKeyChange clears the list and re-arms needRequestData so that the next onResume searches
 * again. Item callbacks from NewAccompanySearchAdapter are passed to the listener with the same
 * arguments, and are dropped when no listener is set.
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
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity;
import com.pelnoren.chunk.controller.adapter.accompany.search.NewAccompanySearchAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.party.R;

public class AccompanySearchAllFragment extends BaseFragment implements NewAccompanySearchAdapter.IAccompanySearchItemListener {

    private AccompanyOperateEnum mOperateEnum;
    private StateFrameLayout stateFrameLayout;
    private View clFeedBack;
    private BaseTextView tvFeedback;
    private BaseTextView tvImportAccompany;
    private RecyclerView songRecycleView;
    private NewAccompanySearchAdapter mSearchAdapter;
    private SearchAllFragmentListener mListener;

    /**
     * Call this before the view is created: initView passes mOperateEnum into the adapter
     * constructor, so a later change never reaches an adapter that already exists. Returns this so
     * the call can be chained on construction.
     */
    public AccompanySearchAllFragment setListener(SearchAllFragmentListener listener, AccompanyOperateEnum operateEnum) {
        this.mListener = listener;
        mOperateEnum = operateEnum;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens here, while getActivity() is attached, so the host activity can
        // route search results to this instance; any other host activity type is silently skipped.
        subscribe(this);
        return inflater.inflate(R.layout.fragment_accompany_search_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRequestData starts true, so the first resume triggers the search. It is cleared
        // right away so that later resumes do not repeat the request until notifyKeyChange sets it
        // again.
        if (needRequestData) {
            requestData();
            needRequestData = false;
        } else {
            // On later resumes, a non-empty adapter is asked to refresh, passing its current item
            // count.
            if (mSearchAdapter != null && mSearchAdapter.getItemCount() > 0) {
                mSearchAdapter.notify(mSearchAdapter.getItemCount());
            }
        }

        // Records "searchAll" as the accompaniment source: the room source when the operate enum
        // is a room operation, otherwise the mood source, and a null enum also counts as mood.
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            if (mOperateEnum != null && mOperateEnum.isRoom()) {
                appStatusConfig.setCurrentRoomAccompanySource("searchAll");
            } else {
                appStatusConfig.setCurrentMoodAccompanySource("searchAll");
            }
        }
    }

    private void subscribe(AccompanySearchAllFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof NewAccompanySearchActivity) {
            ((NewAccompanySearchActivity) activity).setAllFragment(fragment);
        }
    }

    /**
     * Shared by onResume, the result callbacks and notifyKeyChange; true means the next onResume
     * must ask the host to search.
     */
    private boolean needRequestData = true;

    private void initView() {
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Retry from the error view shows the loading state first, so a later non-network failure
        // can drop it back to the initial state.
        stateFrameLayout.resetOnRetryListener(() -> {
            // loading state
            stateFrameLayout.setState(1);
            requestData();
        });

        clFeedBack = findViewById(R.id.clFeedBack);
        tvFeedback = (BaseTextView) findViewById(R.id.tvFeedback);
        tvImportAccompany = (BaseTextView) findViewById(R.id.tvImportAccompany);
        // The footer buttons share mClickListener with the empty-state buttons bound in
        // onReceivedShowAllSuccess, so both sets trigger the same listener calls.
        tvFeedback.setOnClickListener(mClickListener);
        tvImportAccompany.setOnClickListener(mClickListener);

        songRecycleView = (RecyclerView) findViewById(R.id.ptrRecyclerView);
        FragmentActivity activity = getActivity();
        // The adapter is only built when checkRun accepts the activity; otherwise mSearchAdapter
        // stays null, which is why the later adapter calls check for null.
        if (checkRun(activity)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            songRecycleView.setLayoutManager(linearLayoutManager);
            mSearchAdapter = new NewAccompanySearchAdapter(activity, mOperateEnum, true);
            mSearchAdapter.setSearchItemListener(this);
            songRecycleView.setAdapter(mSearchAdapter);
        }
    }

    /**
     * Nothing is fetched here; the host performs the search and reports back through
     * onReceivedShowAll*.
     */
    private void requestData() {
        if (mListener != null) {
            mListener.requestSearchAll();
        }
    }

    /**
     * Clears needRequestData so that a result which arrives before onResume does not cause a
     * second request. A null result or one without data shows the empty state and hides the
     * footer. Otherwise the whole list is replaced with setData, not appended.
     */
    public void onReceivedShowAllSuccess(String searchKey, String source, AccompanySearchResultEntity result) {
        needRequestData = false;
        if (result == null || !result.hasData()) {
            // empty state
            stateFrameLayout.setState(4);
            // The empty view's buttons are looked up inside the state layout each time the empty
            // state is shown.
            stateFrameLayout.findViewById(R.id.tvEmptyFeedback).setOnClickListener(mClickListener);
            stateFrameLayout.findViewById(R.id.tvEmptyImportAccompany).setOnClickListener(mClickListener);
            showAccompanyFeedBack(false);
        } else {
            // content state
            stateFrameLayout.setState(3);
            if (mSearchAdapter != null) {
                mSearchAdapter.setData(searchKey, source, result);
            }
            showAccompanyFeedBack(true);
        }
    }

    /**
     * Network errors switch to the error state, which offers retry. Any other error shows a
     * non-empty message as a toast and leaves the current state alone, unless it is still loading.
     * needRequestData is not touched here, so a failure does not cause a new request on resume.
     */
    public void onReceivedShowAllFail(int error, String message) {
        if (ErrorCodeConfig.hasBaseNetError(error)) {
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
     * clFeedBack is only assigned in initView, so calls that come before it are ignored.
     */
    private void showAccompanyFeedBack(boolean show) {
        if (clFeedBack == null) {
            return;
        }
        if (show) {
            clFeedBack.setVisibility(View.VISIBLE);
        } else {
            clFeedBack.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the footer buttons and the empty-state buttons onto the same two listener calls,
     * feedback and import; any other view id is ignored.
     */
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
     * Acts only after a request has already been made and the adapter exists. While
     * needRequestData is still true, nothing happens. It does not search itself: it clears the
     * list, shows loading, hides the footer and leaves the new request to the next onResume.
     */
    public void notifyKeyChange() {
        if (!needRequestData && mSearchAdapter != null) {
            needRequestData = true;
            mSearchAdapter.clear();
            if (stateFrameLayout != null) {
                stateFrameLayout.setState(1);
            }
            showAccompanyFeedBack(false);
        }
    }


    /**
     * Forwards a single-row update for the given adapter position; it is ignored when the adapter
     * was never built.
     */
    public void notifyItemChange(int position) {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyItemChange(position);
        }
    }

    /**
     * Refreshes all current rows in the same way as onResume; an empty list is left alone.
     */
    public void notifyCollectDataChange() {
        if (mSearchAdapter != null && mSearchAdapter.getItemCount() > 0)
            mSearchAdapter.notify(mSearchAdapter.getItemCount());
    }

    /**
     * Adapter callbacks from here down are passed to the host with the same arguments and dropped
     * when no listener has been set.
     */
    @Override
    public void toSongFragment() {
        if (mListener != null) {
            mListener.toSongFragment();
        }
    }

    @Override
    public void toSingerFragment() {
        if (mListener != null) {
            mListener.toSingerFragment();
        }
    }

    @Override
    public void onEnterSingerDetail(AccompanySingersInfo singersInfo) {
        if (mListener != null) {
            mListener.onEnterSingerDetail(singersInfo);
        }
    }

    @Override
    public void onEnterRoom(SketchyRoomEntity sketchyRoomEntity) {
        if (mListener != null) {
            mListener.onEnterRoom(sketchyRoomEntity);
        }
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompany, MicDuetParamEntity duetParam) {
        if (mListener != null) {
            mListener.onRoomAccompanyClick(accompany, duetParam);
        }
    }

    @Override
    public void onAddHostMusic(final AccompanyInfo accompany) {
        if (mListener != null) {
            mListener.onAddHostMusic(accompany);
        }
    }

    @Override
    public void openVip(int travel) {
        if (mListener != null) {
            mListener.openVip(travel);
        }
    }


    @Override
    public void onMoodRecord(AccompanyInfo accompany) {
        if (mListener != null) {
            mListener.onMoodRecord(accompany);
        }
    }

    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo) {

        if (mListener != null) {
            mListener.onCollectAccompany(accompanyInfo);
        }
    }

    /**
     * Passes play or pause state for one adapter position to the adapter so the row can reflect
     * it.
     */
    public void onReceivePlayStartOrPause(int position, boolean isStart) {
        if (mSearchAdapter != null) {
            mSearchAdapter.onReceivePlayStartOrPause(position, isStart);
        }
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
        if (mListener != null) {
            mListener.onOpenAccompanySingTypeSelectActivity(accompanyInfo);
        }
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo info) {
        if (mListener!=null){
            mListener.toAccompanyDetail(info);
        }
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo info) {
        if (mListener!=null){
            mListener.playOrPauseOriginal(info);
        }
    }

    /**
     * Implemented by the host. requestSearchAll is expected to end in onReceivedShowAllSuccess or
     * onReceivedShowAllFail; the rest are item actions or the feedback and import buttons.
     */
    public interface SearchAllFragmentListener {
        void toSongFragment();

        void toSingerFragment();

        void onEnterSingerDetail(AccompanySingersInfo singersInfo);

        void toAccompanyDetail(AccompanyInfo info);

        void onEnterRoom(SketchyRoomEntity sketchyRoomEntity);

        void onRoomAccompanyClick(AccompanyInfo accompany, MicDuetParamEntity duetParam);

        void onAddHostMusic(AccompanyInfo accompany);

        void openVip(int travel);

        void onMoodRecord(AccompanyInfo accompany);

        void onCollectAccompany(AccompanyInfo accompanyInfo);

        void onOpenAccompanySingTypeSelectActivity(AccompanyInfo singingObj);

        void requestSearchAll();

        void onSearchNotResultFeedBack();

        void onSearchNotResultImportAccompany();
        void playOrPauseOriginal(AccompanyInfo info);
    }
}
