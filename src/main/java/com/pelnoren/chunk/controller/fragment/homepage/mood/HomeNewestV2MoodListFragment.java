/*
 * Backs the "newest" mood feed page by filling HomeMoodListFragment's hooks, forwarding each one
 * to the presenter's Newest methods (entry request, page requests, appending, cached scroll
 * position, cached play position and cached data). Nearly every hook checks for a null presenter
 * first and otherwise does nothing or returns null. The view is the shared mood list layout with a
 * newest-specific empty text, and the adapter type reported to the base class is 0. On resume it
 * tags the accompany source and may register itself as the next home launch target.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.party.R;

import java.util.List;

public class HomeNewestV2MoodListFragment extends HomeMoodListFragment {

    /**
     * Stores the flag under "key_1" in the arguments Bundle, which Android keeps when the fragment
     * is recreated.
     */
    public static HomeNewestV2MoodListFragment newInstance(boolean newInstance) {
        HomeNewestV2MoodListFragment result = new HomeNewestV2MoodListFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_1", newInstance);
        result.setArguments(args);
        return result;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.mood_list_layout, container, false);
    }

    @Override
    protected void initEmptyView() {
        ((BaseTextView) mStateFrameLayout.findViewById(R.id.moodListEmptyText)).setText(R.string.mood_plaza_type_newest_empty);
    }

    @Override
    protected int adapterType() {
        return 0;
    }

    /**
     * Overridden only to narrow the return type, so callers can chain
     * newInstance(...).setInterceptListener(...).
     */
    @Override
    public HomeNewestV2MoodListFragment setInterceptListener(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener) {
        super.setInterceptListener(interceptListener);
        return this;
    }

    @Override
    protected void requestEntry() {
        if (presenter != null){
            presenter.requestNewestEntry();
        }
    }

    @Override
    protected void request(int page) {
        // The scroll listener pauses and saves at its current position before the new page is
        // asked for, so the list can be reloaded from that spot.
        scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition);
        if (presenter != null) {
            presenter.requestNewest(page);
        }
    }

    /**
     * Only lastItemId reaches the presenter; listCount is not used on this page.
     */
    @Override
    protected void addData(long lastItemId, int listCount) {
        if (presenter != null) {
            presenter.addNewest(lastItemId);
        }
    }

    /**
     * Returns null when there is no presenter, so callers must treat null as "nothing cached".
     */
    @Override
    protected ViewModelListPositionCache getCachePosition(){
        if (presenter != null) {
            return presenter.getCacheNewestPosition();
        }
        return null;
    }

    @Override
    protected Integer getCachePlayPosition() {
        if (presenter != null){
            return presenter.getCachePlayNewestPosition();
        }
        return null;
    }

    @Override
    protected List<MoodHomeInfo> getCacheDate() {
        if (presenter != null){
            return presenter.getCacheNewestData();
        }
        return null;
    }

    @Override
    protected void cachePosition(ViewModelListPositionCache positionCache){
        if (presenter != null) {
            presenter.cacheNewestPosition(positionCache);
        }
    }

    /**
     * The position argument is not used; the scroll listener's current position is what gets
     * cached.
     */
    @Override
    protected void cachePlayPosition(int position) {
        if (presenter != null){
            presenter.cachePlayNewestPosition(scrollListener.currentPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // Runs on every resume, before the hasLoadedByHomeHC check, so the source tag is set even
        // when no launch target is scheduled.
        if (appStatusConfig!=null) appStatusConfig.setCurrentMoodAccompanySource("feedNew");
        if(!hasLoadedByHomeHC) return;
        // Defers the launch-target registration by 300 through Task.postToUI instead of doing it
        // inside onResume.
        new Task(0, (task, code, output) -> {
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(HomeNewestV2MoodListFragment.this);
        }).postToUI(300);
    }

    @Override
    public int getNextHomeStartJumpTarget(){
        // Fixed id for this page; the recommend page returns 30001 instead.
        return 30004;
    }
}
