/*
 * Shows the user's collected accompaniments as a list that pages by offset time, with a subtitle
 * holding the total count and an edit button. User actions such as retry, load more, edit and each
 * item action go to the presenter. Results come back through onReceivedAccompanyDataSuccess and
 * onReceivedAccompanyDataFail, which update the adapter, the state layout and mTotal.
 * onInitDataAdapter must run before data arrives, because while the adapter is null a non-empty
 * result only changes the state layout. The isNeedRequestData field is a one-shot flag: many
 * events set it, and only the isNeedRequestData method clears it.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyHomeFragment;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyCollectAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * description: 全部歌曲收藏界面
 */
public class AccompanyCollectAllFragment extends AbsAccompanyHomeFragment<AccompanyCollectAllContract.IView, AccompanyCollectAllContract.IPresenter, AccompanyCollectAllContract.IModel> implements AccompanyCollectAllContract.IView {
    private StateFrameLayout stateFrameLayout;
    private View subTitleView;
    private BaseTextView tvAccompanyNum;

    private BaseTextView tvEdit;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView refreshRecyclerView;
    private AccompanyCollectAdapter mAccompanyAdapter;
    /**
     * Total taken from the server on the first page only; later pages leave it as is, and each
     * cancelled item lowers it by one without going below 0.
     */
    private int mTotal;
    /**
     * Set in onInitDataAdapter; while true the edit button in the subtitle stays hidden.
     */
    private boolean isShareAccompany;
    /**
     * The enum is stored by its ordinal, so reordering AccompanyOperateEnum constants changes
     * which constant a stored argument maps back to.
     */
    public static AccompanyCollectAllFragment newInstance(AccompanyOperateEnum operateEnum, MicQueueUserEntity entity,boolean isShareAccompany) {
        AccompanyCollectAllFragment fragment=new AccompanyCollectAllFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("accompany_operate",operateEnum.ordinal());
        bundle.putParcelable("song_bean",entity);
        bundle.putBoolean("is_share_accompany",isShareAccompany);
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * 是否需要进行网络请求
     */
    private boolean isNeedRequestData = true;

    @Override
    protected AccompanyCollectAllContract.IPresenter providePresenter() {
        return new AccompanyCollectAllPresenter();
    }

    @Override
    protected AccompanyCollectAllContract.IModel provideModel() {
        return new AccompanyCollectAllModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_collect_list_layout;
    }

    @Override
    protected void onInitViews(View view) {
        initView(view);
    }

    private void initView(View view) {
        stateFrameLayout =  view.findViewById(R.id.stateFrameLayout);
        // Retry reloads from the first page as a non-refresh request, so the model can show its
        // cached list before the network answers.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestCollectAccompany(0L, false);
        });
        subTitleView = view.findViewById(R.id.subTitleView);
        subTitleView.setVisibility(View.GONE);
        tvAccompanyNum =  view.findViewById(R.id.tvAccompanyNum);
        tvEdit =  view.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Hands the presenter the adapter's current list together with the server total,
                // which can be larger than the number of loaded items.
                mPresenter.onEditCollectAccompany(mAccompanyAdapter.getData(), mTotal);
            }
        });
        swipeRefreshSmartMoreLayout =  view.findViewById(R.id.swipeRefreshSmartMoreLayout);
        // Pull-to-refresh does nothing here; refreshing goes through onRefreshData instead.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The last loaded item's offset time is the cursor for the next page.
                if (mAccompanyAdapter != null)
                    mPresenter.requestCollectAccompany(mAccompanyAdapter.getLastOffsetTime(), false);
            }
        });
        refreshRecyclerView =  view.findViewById(R.id.refreshRecyclerView);
    }

    /**
     * 刷新收藏子标题
     */
    private void refreshSubTitleView(boolean show){
        if (show){
            subTitleView.setVisibility(View.VISIBLE);
            String num = null;
            try {
                // Math.max(1, mTotal) only picks the plural form while the real total is still the
                // number shown, e.g. mTotal 0 uses the quantity-1 form with "0"; if getResources
                // throws, num stays null and the count text is set to null.
                num = getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, mTotal), mTotal);
            } catch (IllegalStateException e) { }// 未附加到 Activity 时 getResources 会抛出异常
            tvAccompanyNum.setText(num);
            // In share mode the list can't be edited, so the edit button is hidden.
            if (isShareAccompany){
                tvEdit.setVisibility(View.GONE);
            }else{
                tvEdit.setVisibility(View.VISIBLE);
            }
        }else{
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the next isNeedRequestData call ask for data, so a newly collected song shows up.
     */
    public void onCollect(){
        isNeedRequestData = true;
    }

    @Override
    public void notifyItemChangeById(int id) {
        super.notifyItemChangeById(id);
        if (null != mAccompanyAdapter)
            mAccompanyAdapter.notifyItemChangedById(id);
    }

    @Override
    public void notifyDataChange() {
        super.notifyDataChange();
        // Notifies only when there are normal items, passing the adapter's full item count.
        if (mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() > 0) {
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    public void onReceiveCancelCollectAccompany(AccompanyInfo info) {
        // A known item is removed locally and the total drops by one, e.g. 1 becomes 0; when no
        // items remain the subtitle hides and the empty state (4) is shown. Either way the next
        // check refetches.
        if (info != null) {
            if (mAccompanyAdapter != null) {
                mAccompanyAdapter.removeData(info);
                mTotal = Math.max(0, mTotal - 1);
                boolean isEmpty = mAccompanyAdapter.getNorItemCount() <= 0;
                refreshSubTitleView(!isEmpty);
                if (isEmpty) {
                    stateFrameLayout.setState(4);
                }
                isNeedRequestData = true;
            }
        } else {
            isNeedRequestData = true;
        }
    }

    @Override
    public boolean isNeedRequestData(boolean checkNeed, AccompanyOperateEnum aoe) {
        boolean isNeed = false;
        if (isNeedRequestData) {
            isNeedRequestData = false;
            isNeed = true;
        } else {
            isNeed = AccompanyCollectManager.ins().isRequestCollectData();
            if (isNeed && aoe == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                AccompanyCollectManager.ins().restoreRequestCollectData();
            }
        }
        if (checkNeed) {
            return isNeed;
        }
        if (isNeed || (mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() == 0)) {
            return true;
        }
        return false;
    }

    public RecyclerView getRecyclerView() {
        return refreshRecyclerView;
    }

    @Override
    public void onInitDataAdapter(AccompanyOperateEnum aoe, boolean isShareAccompany) {
        this.isShareAccompany = isShareAccompany;
        FragmentActivity activity = getActivity();
        // The layout manager is set on every call, but the adapter is built only once and then
        // reused, keeping its listener and loaded data.
        if (checkRun(activity)) {
            refreshRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            if (mAccompanyAdapter == null) {
                mAccompanyAdapter = new AccompanyCollectAdapter(activity,aoe,isShareAccompany);
                // Each item action goes straight to the presenter; importing to host music does
                // nothing in this list, and collecting passes the "beat" tag.
                mAccompanyAdapter.setAccompanyCollectListener(new AccompanyCollectAdapter.IAccompanyCollectListener() {
                    @Override
                    public void shareAccompany(AccompanyInfo info) {
                        mPresenter.shareAccompany(info);
                    }

                    @Override
                    public void onCancelCollect(AccompanyInfo info) {
                        mPresenter.cancelCollectedAccompany(info);
                    }

                    @Override
                    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
                        mPresenter.onRequestAccompanyInfo(accompanyInfo);
                    }

                    @Override
                    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity) {
                        mPresenter.onRoomAccompanyClick(accompanyInfo, micDuetParamEntity);
                    }

                    @Override
                    public void onAddHostMusic(AccompanyInfo accompanyInfo) {
                        mPresenter.onAddHostMusic(accompanyInfo);
                    }

                    @Override
                    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
                    }

                    @Override
                    public void openVip(int vipType) {
                        mPresenter.openVip(vipType);
                    }

                    @Override
                    public void onMoodRecord(AccompanyInfo accompanyInfo) {
                        mPresenter.onMoodRecord(accompanyInfo);
                    }

                    @Override
                    public void onCollectAccompany(AccompanyInfo info,int position) {
                        mPresenter.onCollectAccompany(info, position,"beat");
                    }

                    @Override
                    public void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo) {
                        mPresenter.openAccompanySingTypeSelectPanel(accompanyInfo);
                    }

                    @Override
                    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
                        mPresenter.toAccompanyDetail(accompanyInfo);
                    }

                    @Override
                    public void onRoomRestrictAddSong(AccompanyInfo info) {
                        mPresenter.onRoomRestrictAddSong(info);
                    }

                    @Override
                    public void playOrPauseOriginal(AccompanyInfo info) {
                        mPresenter.playOrPauseOriginal(info);
                    }
                });
            }
            refreshRecyclerView.setAdapter(mAccompanyAdapter);
        }
    }

    @Override
    public void onReceivedAccompanyDataSuccess(List<AccompanyInfo> list, int total, long offsetTime) {
        // offsetTime <= 0 marks the first page: an empty first page shows the empty state, while
        // an empty later page only stops load more.
        if (CollectionUtils.isEmpty(list)) {
            if (offsetTime <= 0) {
                stateFrameLayout.setState(4);
            } else {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            }
        } else {
            stateFrameLayout.setState(3);
            if (null != mAccompanyAdapter) {
                // A first page replaces the list, turns load more back on and takes the new total.
                // A later page is appended and the total is not changed. The model can send the
                // first page twice, once from cache and once from the network, and the second
                // replaces the first.
                if (offsetTime <= 0) {
                    mAccompanyAdapter.setData(list,"collect");
                    swipeRefreshSmartMoreLayout.setCanLoadMore(true);
                    mTotal = total;
                } else {
                    mAccompanyAdapter.addData(list);
                }
                refreshSubTitleView(mAccompanyAdapter.getNorItemCount() > 0);
            }
        }
        // Called on every path, so the load-more indicator never stays spinning.
        swipeRefreshSmartMoreLayout.loadFinish();
    }

    @Override
    public void onReceivedAccompanyDataFail(long offsetTime, int errorCode, String errorMsg) {
        // The error state appears only for base network errors and only when no items are loaded,
        // so a failed later page keeps the list on screen.
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            if (null != mAccompanyAdapter && mAccompanyAdapter.getNorItemCount() < 1) {
                stateFrameLayout.setState(2);
            }
        }
        swipeRefreshSmartMoreLayout.loadFinish();
        // Makes the next check ask again after any failure.
        isNeedRequestData = true;
    }

    @Override
    public void onReceivePlayStartOrPause(int tag, boolean isPlaying) {
        if (null != mAccompanyAdapter) {
            mAccompanyAdapter.onReceivePlayStartOrPause(tag, isPlaying);
        }
    }

    public void resetRequestData() {
        isNeedRequestData = true;
    }

    @Override
    public void onRefreshData() {
        // Playback stops before reloading. isRefresh true makes the model skip the cache and go
        // straight to the network.
        mPresenter.stopPlayBack();
        mPresenter.requestCollectAccompany(0L, true);
    }

    @Override
    public void showRefreshLoading(boolean show) {
        // The parent shows its own loading indicator when it implements IRefreshBindParent; the
        // "collect" tag names this list.
        Fragment fragment = getParentFragment();
        if (fragment instanceof IRefreshBindParent) {
            ((IRefreshBindParent) fragment).showRefreshLoading(show,"collect");
        }
        // The loading state is shown only when the layout is not in state 3, the state set once
        // content arrives, so a refresh keeps loaded items on screen.
        if (show && stateFrameLayout.getCurrentState() != 3) {
            stateFrameLayout.setState(1);
        }
    }


}
