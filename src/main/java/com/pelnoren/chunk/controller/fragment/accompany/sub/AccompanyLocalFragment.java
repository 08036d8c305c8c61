/*
 * Shows one accompaniment list page whose content depends on a mode id: history and sung modes
 * load further pages on scroll, while other modes, such as downloads, have load-more turned off.
 * Taps on views and adapter rows go to the presenter, which answers through the IView callbacks
 * below. Data flows from the presenter into onReceiveDataSuccess or onReceiveDataFail, then into
 * AccompanyHistoryAdapter, and from there into the subtitle count and the StateFrameLayout state.
 * onInitViews must run before any callback. The adapter exists only after onInitDataAdapter, and
 * several callbacks expect it to be there.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyHomeFragment;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyHistoryAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyLocalFragment extends AbsAccompanyHomeFragment<AccompanyLocalContract.IView, AccompanyLocalContract.IPresenter, AccompanyLocalContract.IModel> implements AccompanyLocalContract.IView {
    private View subTitleView;
    private BaseTextView tvAccompanyNum;
    private BaseTextView tvEdit;
    private StateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView refreshRecyclerView;
    private AccompanyHistoryAdapter mAccompanyAdapter;
    /**
     * Only the edit button is registered with this listener, so any other id falls through the
     * switch and nothing happens.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.tvEdit: {
                    mPresenter.editClick();
                    break;
                }
            }
        }
    };

    /**
     * The enum is stored by its ordinal, so it can only be read back correctly while the enum's
     * declaration order stays the same. The lyric flag is kept under key_1.
     */
    public static AccompanyLocalFragment newInstance(AccompanyOperateEnum accompanyOperateEnum, MicQueueUserEntity entity, boolean lyricFlag) {
        final AccompanyLocalFragment instance = new AccompanyLocalFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", accompanyOperateEnum.ordinal());
        bundle.putParcelable("song_bean", entity);
        bundle.putBoolean("key_1", lyricFlag);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected AccompanyLocalContract.IPresenter providePresenter() {
        return new AccompanyLocalPresenter();
    }

    @Override
    protected AccompanyLocalContract.IModel provideModel() {
        return new AccompanyLocalModel();
    }

    @Override
    protected void onInitViews(View rootView) {
        stateFrameLayout = rootView.findViewById(R.id.stateFrameLayout);
        // Retry puts the frame into state 1, the same state showRefreshLoading sets while loading,
        // and reloads from offset 0 with the refresh flag off.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestLocalAccompany(0, false);
        });
        subTitleView = rootView.findViewById(R.id.subTitleView);
        tvAccompanyNum = rootView.findViewById(R.id.tvAccompanyNum);
        tvEdit = rootView.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(mOnBaseClickListener);
        swipeRefreshSmartMoreLayout = rootView.findViewById(R.id.swipeRefreshSmartMoreLayout);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The adapter is created later, in onInitDataAdapter, so a load-more that fires
                // before then is ignored. Otherwise the number of normal rows already shown
                // becomes the next offset; for example, 20 loaded rows request offset 20.
                if (mAccompanyAdapter == null) return;
                mPresenter.requestLocalAccompany(mAccompanyAdapter.getNorItemCount(), false);
            }
        });
        refreshRecyclerView = rootView.findViewById(R.id.refreshRecyclerView);
    }

    /**
     * Picks the number shown in the header. History and sung modes use the server total kept by
     * RecordController, and any other mode uses the rows currently in the adapter, which must
     * exist by then.
     */
    private void showSubTitleView(final int accompanyMode) {
        int count = 0;
        if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
            count = RecordController.getInstance().getHistoryServerTotal();
        } else if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
            count = RecordController.getInstance().getHistoryServerTotal();
        } else {
            count = mAccompanyAdapter.getNorItemCount();
        }

        // With nothing to count, both the number and the edit button are hidden, but the subtitle
        // row is still made visible at the end.
        if (count <= 0) {
            tvAccompanyNum.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            String content = null;
            try {
                // Fragment.getResources throws IllegalStateException when the fragment is not
                // attached. In that case content stays null and the label gets empty text.
                // Example: a count of 5 selects the plural form for 5 and formats 5 into it.
                content = getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, count), count);
            } catch (IllegalStateException e) {
            }
            tvAccompanyNum.setText(content);
            tvAccompanyNum.setVisibility(View.VISIBLE);
        }
        subTitleView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onInitDataAdapter(AccompanyOperateEnum accompanyOperateEnum) {
        // Builds the adapter only once; later calls keep the first adapter and its operate mode,
        // even if a different enum is passed.
        if (mAccompanyAdapter == null) {
            mAccompanyAdapter = new AccompanyHistoryAdapter(getContext(), accompanyOperateEnum);
            mAccompanyAdapter.setAccompanyDataClickListener(new AccompanyHistoryAdapter.IAccompanyDataClickListener() {
                @Override
                public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
                    mPresenter.playOrPauseOriginal(accompanyInfo);
                }

                @Override
                public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
                    mPresenter.onRequestAccompanyInfo(accompanyInfo);
                }

                @Override
                public void showPortraitDialog(AccompanyInfo accompanyInfo, final int position) {
                    if (accompanyInfo == null) return;
                    // Items with beat type 2 get no action menu at all.
                    if (accompanyInfo.getBeatType() == 2) {
                        return;
                    }

                    // The menu labels and OperatorTable both need an attached activity, so a
                    // detached fragment shows no menu.
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;

                    // Accompaniments with a non-negative beat id can only be deleted; others may also have their lyrics modified
                    boolean isDelete = accompanyInfo.getBeatId() >= 0;
                    // The array size follows the branch: one slot for delete only, or two for
                    // modify-lyric followed by delete, which is also their order in the menu. The
                    // position is captured now, so it must still match the row when delete is
                    // tapped.
                    final OperatorConfig.OneItem items[] = new OperatorConfig.OneItem[isDelete ? 1 : 2];
                    if (isDelete) {
                        items[0] = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<AccompanyInfo>(activity.getString(R.string.accompany_operator_action_delete)).setAction(v -> {
                            mPresenter.deleteAccompany(accompanyInfo, position);
                        })).showSelected(false);
                    } else {
                        items[0] = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<AccompanyInfo>(activity.getString(R.string.import_accompany_lyric_modify)).setAction(v -> mPresenter.toModifyLyric(accompanyInfo))).showSelected(false);
                        items[1] = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<AccompanyInfo>(activity.getString(R.string.accompany_operator_action_delete)).setAction(v -> mPresenter.deleteAccompany(accompanyInfo, position))).showSelected(false);
                    }
                    OperatorTable.make(OperatorConfig.Type.One, activity).addItems(items).show();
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
                public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {

                }

                @Override
                public void openVip(int bindAccount) {
                    mPresenter.openVip(bindAccount);
                }

                @Override
                public void onMoodRecord(AccompanyInfo accompanyInfo) {
                    mPresenter.onMoodRecord(accompanyInfo);
                }

                @Override
                public void onCollectAccompany(AccompanyInfo accompanyInfo, int position) {
                    mPresenter.onCollectAccompany(accompanyInfo, position, "beat");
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
                public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
                    mPresenter.onRoomRestrictAddSong(accompanyInfo);
                }
            });
            // The layout manager and adapter are attached only when checkRun accepts the activity;
            // otherwise the adapter exists but the RecyclerView has none set.
            if (checkRun(getActivity())) {
                refreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                refreshRecyclerView.setAdapter(mAccompanyAdapter);
            }
        }
    }

    @Override
    public void notifyItemChangeById(int beatId) {
        super.notifyItemChangeById(beatId);
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notifyItemChangedById(beatId);
        }
    }

    @Override
    public void notifyDataChange() {
        super.notifyDataChange();
        // Skipped while there are no normal rows. The call passes getItemCount, the adapter's full
        // count, rather than the normal-row count used elsewhere in this class.
        if (mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() > 0) {
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    public void onReceiveDataSuccess(int accompanyMode, List<AccompanyInfo> accompanyInfos, int requestOffset) {
        // Only an empty first page (offset 0) means the mode has no data; an empty later page
        // keeps the rows already shown.
        if (CollectionUtils.isEmpty(accompanyInfos) && requestOffset < 1) {
            showEmptyView(accompanyMode);
        } else {
            stateFrameLayout.setState(3);
            if (mAccompanyAdapter != null) {
                // Offset 0 replaces the rows, tagged local in download mode, and any later offset
                // appends; for example, offset 20 adds the next page after 20 rows.
                if (requestOffset < 1) {
                    if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
                        mAccompanyAdapter.setData(accompanyInfos, "local");
                    } else {
                        mAccompanyAdapter.setData(accompanyInfos);
                    }
                } else {
                    mAccompanyAdapter.addData(accompanyInfos);
                }
                showSubTitleView(accompanyMode);
            }
            swipeRefreshSmartMoreLayout.loadFinish();
            // More pages are allowed only outside download mode and only while the last page
            // returned rows, so the first empty page stops further loading.
            if (accompanyMode != AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id && !CollectionUtils.isEmpty(accompanyInfos)) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(true);
            } else {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            }
        }
    }

    @Override
    public void onReceiveDataFail(int accompanyMode, int requestOffset, int errorCode, String message) {
        // Failures in download mode show nothing; the only effect is the loadFinish call at the
        // end.
        if (accompanyMode != AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
            // State 2 is used only for a base network error while the adapter exists and shows no
            // rows. Any other failure that has a message becomes a toast, so rows already on
            // screen stay.
            if (ErrorCodeConfig.hasBaseNetError(errorCode) && mAccompanyAdapter != null && mAccompanyAdapter.getNorItemCount() <= 0) {
                stateFrameLayout.setState(2);
            } else if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(message);
            }
        }
        swipeRefreshSmartMoreLayout.loadFinish();
    }

    @Override
    public void onRefreshClearData() {
        // Requires the adapter. Clears the list, hides the header and returns the frame to state
        // 0, the same state a page change uses.
        mAccompanyAdapter.clearData();
        subTitleView.setVisibility(View.GONE);
        stateFrameLayout.setState(0);
    }

    public void changePage(int accompanyMode) {
        // Playback is stopped before asking the presenter to switch modes; the false flag matches
        // the other non-refresh requests.
        stopPlayback();
        mPresenter.changeLocalAccompany(accompanyMode, false);
    }

    @Override
    public void onReceivedChangePage(int accompanyMode, boolean isSame) {
        subTitleView.setVisibility(View.GONE);
        // Load-more follows the mode: history and sung may fetch more pages, and any other mode
        // may not.
        if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
            swipeRefreshSmartMoreLayout.setCanLoadMore(true);
        } else if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
            swipeRefreshSmartMoreLayout.setCanLoadMore(true);
        } else {
            swipeRefreshSmartMoreLayout.setCanLoadMore(false);
        }
        // The adapter always receives the new page id. When isSame is true, the rows and scroll
        // position are kept; otherwise the list jumps to the top and is emptied before new data
        // arrives.
        mAccompanyAdapter.setLocalPageId(accompanyMode);
        if (!isSame) {
            if (refreshRecyclerView != null) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) refreshRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
            mAccompanyAdapter.clearData();
            stateFrameLayout.setState(0);
        }
    }

    @Override
    public void showRefreshLoading(boolean showLoading) {
        // Publishes the loading flag as a fragment result under request_key, tagged local, for a
        // listener on the same FragmentManager. With no manager, only the local state changes.
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("result_key", showLoading);
            bundle.putString("tag_key", "local");
            fragmentManager.setFragmentResult("request_key", bundle);
        }
        // State 3 is the one a non-empty successful load sets, so a refresh over visible rows does
        // not swap them for state 1.
        if (showLoading && stateFrameLayout.getCurrentState() != 3) {
            stateFrameLayout.setState(1);
        }
    }

    /**
     * Returns null until onInitViews has run.
     */
    public RecyclerView getRecyclerView() {
        return refreshRecyclerView;
    }

    @Override
    public void onReceivedDeleteAccompany(int position, int accompanyMode) {
        // The row is removed first so the header count and the empty check see the new size;
        // deleting the last row switches to the empty view.
        mAccompanyAdapter.removeData(position);
        showSubTitleView(accompanyMode);
        if (mAccompanyAdapter.getNorItemCount() <= 0) {
            showEmptyView(accompanyMode);
        }
    }

    private void showEmptyView(final int accompanyMode) {
        // The empty view is looked up after the state change. Its hint depends on the mode: one
        // for history, one for sung, and a third for any other mode.
        stateFrameLayout.setState(4);
        final View emptyView = stateFrameLayout.getEmptyView();
        if (emptyView != null) {
            final BaseTextView emptyViewTV = emptyView.findViewById(R.id.tvEmptyView);
            if (emptyViewTV != null) {
                if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
                    emptyViewTV.setText(R.string.accompany_local_empty_hint);
                } else if (accompanyMode == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
                    emptyViewTV.setText(R.string.accompany_history_sing_empty_hint);
                } else {
                    emptyViewTV.setText(R.string.accompany_history_cache_empty_hint);
                }
            }
        }
    }

    @Override
    public void onReceivePlayStartOrPause(int beatId, boolean refresh) {
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.onReceivePlayStartOrPause(beatId, refresh);
        }
    }

    @Override
    public void onRefreshData() {
        // Pull-to-refresh stops playback and reloads from offset 0 with the refresh flag set,
        // unlike retry and load-more, which pass false.
        mPresenter.stopPlayBack();
        mPresenter.requestLocalAccompany(0, true);
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 50001;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_local_layout;
    }
}
