/*
 * Shows a paged list of recommended accompaniments in a RecyclerView and acts as the view for the
 * presenter and model it creates through the provide methods. The presenter first calls
 * onInitDataAdapter to attach the adapter. It then feeds each page to
 * onReceivedAccompanyDataSuccess or onReceivedAccompanyDataFail, which switch the StateFrameLayout
 * state and the load-more flag. Paging uses the adapter's getNorItemCount as the next offset, and
 * offset 0 always means the first page. The one-shot isNeedRequestData flag lets the presenter
 * decide on resume whether to reload, and loading visibility is also published to the parent
 * fragment manager as a fragment result.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyHomeFragment;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyRecommendFragment extends AbsAccompanyHomeFragment<AccompanyRecommendContract.IView, AccompanyRecommendContract.IPresenter, AccompanyRecommendContract.IModel> implements AccompanyRecommendContract.IView {
    private StateFrameLayout stateFrameLayout;
    /** 刷新控件 */
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    /** 数据控件 */
    private RecyclerView refreshRecyclerView;
    private AccompanyAdapter mAccompanyAdapter;
    /**
     * Starts true so the first resume loads data. It is consumed by isNeedRequestData() and set
     * true again by resetRequestData() or by a first-page failure.
     */
    private boolean isNeedRequestData = true;

    /**
     * The enum is stored by ordinal, so whoever reads it must map it back with the same ordinal
     * order. "key_1" matches the boolean extra name the presenter reads.
     */
    public static AccompanyRecommendFragment newInstance(AccompanyOperateEnum accompanyOperateEnum, MicQueueUserEntity entity, boolean isHomeHc) {
        AccompanyRecommendFragment fragment = new AccompanyRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", accompanyOperateEnum.ordinal());
        bundle.putParcelable("song_bean", entity);
        bundle.putBoolean("key_1", isHomeHc);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected AccompanyRecommendContract.IPresenter providePresenter() {
        return new AccompanyRecommendPresenter();
    }

    @Override
    protected AccompanyRecommendContract.IModel provideModel() {
        return new AccompanyRecommendModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_recommend_layout;
    }

    @Override
    protected void onInitViews(View view) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        // Retry sets state 1 and reloads from offset 0 as a non-refresh request, so the model
        // tries its cached file again before going to the network.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestRecommendAccompany(0, false);
        });
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) view.findViewById(R.id.swipeRefreshSmartMoreLayout);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            // Pull-to-refresh does nothing from this listener; full reloads go through
            // onRefreshData instead.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (mAccompanyAdapter != null) {
                    // The offset is the number of items the adapter already holds, so the next
                    // page continues after them. No request is made before the adapter exists.
                    mPresenter.requestRecommendAccompany(mAccompanyAdapter.getNorItemCount(), false);
                }
            }
        });
        refreshRecyclerView = (RecyclerView) view.findViewById(R.id.refreshRecyclerView);
    }

    @Override
    public void notifyItemChangeById(int id) {
        super.notifyItemChangeById(id);
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notifyItemChangedById(id);
        }
    }

    @Override
    public void notifyDataChange() {
        super.notifyDataChange();
        if (mAccompanyAdapter != null) {
            // Passes the adapter's current item count to its notify method, so the whole list is
            // redrawn, for example after playback state changed elsewhere.
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    public void onReceivePlayStartOrPause(int id, boolean isStart) {
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.onReceivePlayStartOrPause(id, isStart);
        }
    }

    @Override
    public void onInitDataAdapter(AccompanyOperateEnum accompanyOperateEnum) {
        // Returns before touching the RecyclerView when checkRun rejects the activity.
        if (!checkRun(getActivity())) {
            return;
        }
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is built once and its listener set only then. Later calls install a fresh
        // LinearLayoutManager but reattach the same adapter and its data.
        if (mAccompanyAdapter == null) {
            mAccompanyAdapter = new AccompanyAdapter(getContext(), accompanyOperateEnum);
            mAccompanyAdapter.setAccompanyDataClickListener(new AccompanyAdapter.IAccompanyDataClickListener() {
                // Importing an accompaniment and cancelling a collect are ignored on this list.
                // All other actions are forwarded unchanged to the presenter.
                @Override
                public void onAddImportAccompanyToHostMusic(AccompanyInfo importAccompanyInfo) {

                }

                @Override
                public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
                    mPresenter.onRequestAccompanyInfo(accompanyInfo);
                }

                @Override
                public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity duetParamEntity) {
                    mPresenter.onRoomAccompanyClick(accompanyInfo, duetParamEntity);
                }

                @Override
                public void onAddHostMusic(AccompanyInfo accompanyInfo) {
                    mPresenter.onAddHostMusic(accompanyInfo);
                }

                @Override
                public void onCollectAccompany(AccompanyInfo accompanyInfo, int collect) {
                    // The int received as collect reaches the presenter's two-argument
                    // onCollectAccompany, which adds the item's source and batch number.
                    mPresenter.onCollectAccompany(accompanyInfo, collect);
                }

                @Override
                public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
                    mPresenter.playOrPauseOriginal(accompanyInfo);
                }

                @Override
                public void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo) {
                    mPresenter.openAccompanySingTypeSelectPanel(accompanyInfo);
                }

                @Override
                public void onMoodRecord(AccompanyInfo accompanyInfo) {
                    mPresenter.onMoodRecord(accompanyInfo);
                }

                @Override
                public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
                    mPresenter.onRoomRestrictAddSong(accompanyInfo);
                }

                @Override
                public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
                    mPresenter.toAccompanyDetail(accompanyInfo);
                }

                @Override
                public void openVip(int dotExtra) {
                    mPresenter.openVip(dotExtra);
                }

                @Override
                public void onCancelCollect(AccompanyInfo accompanyInfo) {
                }
            });
        }
        refreshRecyclerView.setAdapter(mAccompanyAdapter);
    }

    @Override
    public void onReceivedAccompanyDataSuccess(int offset, List<AccompanyInfo> list) {
        // Four cases: offset 0 and empty gives state 4, offset 0 with items replaces the data and
        // re-enables load more, offset above 0 and empty turns load more off, and offset above 0
        // with items appends. For offset 0 the model can call this twice, once from cache and once
        // from the network, and the second call replaces the first list.
        boolean isEmpty = CollectionUtils.isEmpty(list);
        // Ends any pending load-more spinner before the result is applied, whichever case follows.
        swipeRefreshSmartMoreLayout.loadFinish();
        if (isEmpty && offset < 1) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
            if (mAccompanyAdapter != null) {
                if (offset < 1) {
                    mAccompanyAdapter.setData(list, "recommend");
                    swipeRefreshSmartMoreLayout.setCanLoadMore(true);
                } else if (isEmpty) {
                    swipeRefreshSmartMoreLayout.setCanLoadMore(false);
                } else {
                    mAccompanyAdapter.addData(list);
                }
            }
        }
    }

    @Override
    public void onReceivedAccompanyDataFail(int offset, int code, String msg) {
        // State 2 is set only for base network error codes while the adapter holds no items, so a
        // failed later page leaves the shown list in place. With no adapter the state is left
        // unchanged.
        if (ErrorCodeConfig.hasBaseNetError(code) && mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() < 1) {
            stateFrameLayout.setState(2);
        }
        swipeRefreshSmartMoreLayout.loadFinish();
        // A failed first page re-arms the flag, so the next resume tries again.
        if (offset < 1) {
            this.isNeedRequestData = true;
        }
    }

    @Override
    public boolean isNeedRequestData() {
        boolean isNeed = this.isNeedRequestData;
        if (this.isNeedRequestData) {
            this.isNeedRequestData = false;
        }
        if (isNeed) {
            return true;
        } else if (mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() == 0) {
            return true;
        }
        return false;
    }

    public RecyclerView getRecyclerView() {
        return refreshRecyclerView;
    }

    public void resetRequestData() {
        this.isNeedRequestData = true;
    }

    @Override
    public void onRefreshData() {
        // Stops any preview playback before reloading offset 0 with isRefresh true, which makes
        // the model skip its cached file.
        AccompanyRecommendContract.IPresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.stopPlayBack();
            presenter.requestRecommendAccompany(0, true);
        }
    }

    @Override
    public void showRefreshLoading(boolean isShow) {
        // The result is sent under "request_key" with tag "recommend". The non-null check keeps
        // getParentFragmentManager, which throws when the fragment is not attached, from being
        // reached while detached.
        if (getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result_key", isShow);
            bundle.putString("tag_key", "recommend");
            getParentFragmentManager().setFragmentResult("request_key", bundle);
        }
        // Switches to state 1 only when not already in state 3, so a reload does not hide a list
        // that is already shown.
        if (isShow && stateFrameLayout.getCurrentState() != 3) {
            stateFrameLayout.setState(1);
        }
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 50003;
    }

}
