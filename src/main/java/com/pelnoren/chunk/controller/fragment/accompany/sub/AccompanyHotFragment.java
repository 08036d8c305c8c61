/*
 * Shows the hot accompaniment list in a RecyclerView wrapped by a StateFrameLayout, acting as the
 * view half of the hot presenter/model trio. The presenter calls onInitDataAdapter once the view
 * exists, then on each resume asks isNeedRequestData whether to load. Results come back through
 * onReceivedAccompanyDataSuccess or onReceivedAccompanyDataFail, which switch the layout between
 * loading (1), server error (2), content (3) and empty (4). Adapter clicks are forwarded to the
 * presenter, and collects are tagged "hot". showRefreshLoading also publishes each loading flag to
 * the parent fragment manager as a fragment result.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyHomeFragment;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyHotFragment extends AbsAccompanyHomeFragment<AccompanyHotContract.IView, AccompanyHotContract.IPresenter, AccompanyHotContract.IModel> implements AccompanyHotContract.IView {

    /**
     * One-shot request flag: true at creation, cleared the first time isNeedRequestData reads it,
     * and set again by a failed load or by resetRequestData.
     */
    private boolean isNeedRequestData = true;

    private StateFrameLayout stateFrameLayout;
    private RecyclerView refreshRecyclerView;
    private AccompanyAdapter mAccompanyAdapter;

    /**
     * The operate enum is stored as its ordinal, so reordering the enum constants changes what a
     * saved argument means; "key_1" is the same key the presenter reads in onIViewReceivedIntent
     * for the home redirection flag.
     */
    public static AccompanyHotFragment newInstance(AccompanyOperateEnum operateEnum, MicQueueUserEntity mMicQueueUserEntity, boolean hasLoadedByHomeHC) {
        AccompanyHotFragment fragment = new AccompanyHotFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operateEnum.ordinal());
        bundle.putParcelable("song_bean", mMicQueueUserEntity);
        bundle.putBoolean("key_1", hasLoadedByHomeHC);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_hot_layout;
    }

    @Override
    protected AccompanyHotContract.IPresenter providePresenter() {
        return new AccompanyHotPresenter();
    }

    @Override
    protected AccompanyHotContract.IModel provideModel() {
        return new AccompanyHotModel();
    }

    @Override
    protected void onInitViews(View rootView) {
        stateFrameLayout = rootView.findViewById(R.id.stateFrameLayout);
        // Retry switches to the loading state first, then makes a non-refresh request, which shows
        // the cached list before the network call returns.
        stateFrameLayout.resetOnRetryListener(() -> {
            // 1: loading state
            stateFrameLayout.setState(1);
            mPresenter.requestHotAccompany(false);
        });
        refreshRecyclerView = rootView.findViewById(R.id.refreshRecyclerView);
    }

    @Override
    public void notifyItemChangeById(int songId) {
        super.notifyItemChangeById(songId);
        if (null != mAccompanyAdapter) {
            mAccompanyAdapter.notifyItemChangedById(songId);
        }
    }

    @Override
    public void notifyDataChange() {
        super.notifyDataChange();
        // The adapter is re-notified only when it already holds normal items, and it is passed the
        // full item count.
        if (null != mAccompanyAdapter && mAccompanyAdapter.getNorItemCount() > 0) {
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    public void onReceivePlayStartOrPause(int position, boolean isStart) {
        if (null != mAccompanyAdapter) {
            mAccompanyAdapter.onReceivePlayStartOrPause(position, isStart);
        }
    }

    @Override
    public void onInitDataAdapter(AccompanyOperateEnum mAccompanyOperateEnum) {
        FragmentActivity activity = getActivity();
        // If checkRun rejects the activity, nothing is bound and the RecyclerView keeps no
        // adapter.
        if (checkRun(activity)) {
            refreshRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            // The adapter is created only once and then reused, so its data survives a re-bind;
            // the layout manager, however, is replaced on every call.
            if (null == mAccompanyAdapter) {
                mAccompanyAdapter = new AccompanyAdapter(activity, mAccompanyOperateEnum);
                mAccompanyAdapter.setAccompanyDataClickListener(new AccompanyAdapter.IAccompanyDataClickListener() {
                    @Override
                    public void onRequestAccompanyInfo(AccompanyInfo mAccompanyInfo) {
                        mPresenter.onRequestAccompanyInfo(mAccompanyInfo);
                    }

                    @Override
                    public void onRoomAccompanyClick(AccompanyInfo mAccompanyInfo, MicDuetParamEntity mMicDuetParamEntity) {
                        mPresenter.onRoomAccompanyClick(mAccompanyInfo, mMicDuetParamEntity);
                    }

                    @Override
                    public void onAddHostMusic(AccompanyInfo mAccompanyInfo) {
                        mPresenter.onAddHostMusic(mAccompanyInfo);
                    }

                    @Override
                    public void onAddImportAccompanyToHostMusic(AccompanyInfo mAccompanyInfo) {

                    }

                    @Override
                    public void openVip(int vipLevel) {
                        mPresenter.openVip(vipLevel);
                    }

                    @Override
                    public void onCancelCollect(AccompanyInfo mAccompanyInfo) {

                    }

                    @Override
                    public void onMoodRecord(AccompanyInfo mAccompanyInfo) {
                        mPresenter.onMoodRecord(mAccompanyInfo);
                    }

                    @Override
                    public void onCollectAccompany(AccompanyInfo mAccompanyInfo, int currentPosition) {
                        // The "hot" tag tells the presenter which list the collect came from.
                        mPresenter.onCollectAccompany(mAccompanyInfo, currentPosition, "hot");
                    }

                    @Override
                    public void openAccompanySingTypeSelectPanel(AccompanyInfo mAccompanyInfo) {
                        mPresenter.openAccompanySingTypeSelectPanel(mAccompanyInfo);
                    }

                    @Override
                    public void toAccompanyDetail(AccompanyInfo mAccompanyInfo) {
                        mPresenter.toAccompanyDetail(mAccompanyInfo);
                    }

                    @Override
                    public void onRoomRestrictAddSong(AccompanyInfo mAccompanyInfo) {
                        mPresenter.onRoomRestrictAddSong(mAccompanyInfo);
                    }

                    @Override
                    public void playOrPauseOriginal(AccompanyInfo mAccompanyInfo) {
                        mPresenter.playOrPauseOriginal(mAccompanyInfo);
                    }
                });
            }
            refreshRecyclerView.setAdapter(mAccompanyAdapter);
        }
    }

    @Override
    public void onReceivedAccompanyDataSuccess(List<AccompanyInfo> mAccompaniList) {
        // This runs up to twice per non-refresh load, once for the cache and once for the network.
        // An empty list switches to the empty state without calling setData, so the adapter keeps
        // whatever it held before.
        if (CollectionUtils.isEmpty(mAccompaniList)) {
            // 4: empty state
            stateFrameLayout.setState(4);
        } else {
            // 3: content state
            stateFrameLayout.setState(3);
            if (null != mAccompanyAdapter) {
                mAccompanyAdapter.setData(mAccompaniList, "hot");
            }
        }
    }

    @Override
    public void onReceivedAccompanyDataFail(int errorCode, String msg) {
        // Only base network errors show the server error state, and only while the adapter has no
        // normal items, so a list that is already visible stays in place. The request flag is
        // reset on every failure so that the next resume loads again.
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            if (null != mAccompanyAdapter && mAccompanyAdapter.getNorItemCount() < 1) {
                // 2: server error state
                stateFrameLayout.setState(2);
            }
        }
        isNeedRequestData = true;
    }

    @Override
    public boolean isNeedRequestData() {
        // Read-and-clear: the first call after the flag is set returns true and clears it. After
        // that, it returns true only while an existing adapter has zero normal items. For example,
        // a fresh fragment returns true, and a later call with 20 items returns false.
        boolean needRequest = isNeedRequestData;
        if (needRequest) {
            isNeedRequestData = false;
        }
        return needRequest || (null != mAccompanyAdapter && mAccompanyAdapter.getNorItemCount() == 0);
    }

    public RecyclerView getRecyclerView() {
        return refreshRecyclerView;
    }

    /**
     * Makes the next isNeedRequestData call return true whatever the adapter holds.
     */
    public void resetRequestData() {
        isNeedRequestData = true;
    }

    @Override
    public void onRefreshData() {
        // Playback is stopped before the refresh request. isRefresh true skips the cache read and
        // goes straight to the network.
        mPresenter.stopPlayBack();
        mPresenter.requestHotAccompany(true);
    }

    /**
     * @param transmitSuccess 传递参数
     */
    @Override
    public void showRefreshLoading(boolean transmitSuccess) {
        // The result goes out under "request_key" with the flag and the tag "hot", so the parent
        // can tell which tab is loading.
        if (getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result_key", transmitSuccess);
            bundle.putString("tag_key", "hot");
            getParentFragmentManager().setFragmentResult("request_key", bundle);
        }
        if (transmitSuccess) {
            // While loading, the loading state replaces any state except content (3), so a list
            // being refreshed is not blanked.
            boolean contentShowing = stateFrameLayout.getCurrentState() == 3;
            if (!contentShowing) {
                stateFrameLayout.setState(1);
            }
        }
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 50004;
    }
}
