/*
 * Shows the signed-in user's official notices from a local database cache and lets the user open a
 * notice or claim its reward. On each resume the fragment either fetches notices from the network,
 * when RemindManager reports new ones, or only rereads the cache. Either way a background task
 * stamps and stores the notices, reads this user's cached rows back and hands them to the UI
 * thread. The UI step keeps the full cached list but shows only its first limit entries, reversed,
 * and each pull-down raises limit by five to reveal more cached rows without a new request. Reward
 * claims write the claimed flag back to the same cache.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.localcache.OfficialNoticeDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.NoticeDetailsActivityCompat;
import com.pelnoren.chunk.controller.adapter.notice.OfficialNoticeAdapter;
import com.pelnoren.chunk.model.notice.NoticeData;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.chunk.model.notice.NoticeSimpleInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.PelnoRenApplication;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知模块
 */
public class NoticeFragment extends RefreshRemindFragment {

    /**
     * Inflated once and reused across view recreations; see onCreateView.
     */
    private View mRoot;
    /**
     * Network source for the notice list, created in initData; onRequestData, called from
     * onResume, relies on onCreateView having set it first.
     */
    private NoticeData mNoticeData;
    private PullToRefreshListView mListView;
    private OfficialNoticeAdapter mAdapter;
    private BaseTextView mNoticeDefault;
    /**
     * Full list last read from the cache for the current user, set on the UI thread; only its
     * first limit entries are shown, and a null read leaves it unchanged.
     */
    private List<NoticeDetailsInfo> mCacheListInfo;
    /**
     * Task ids routed through mTaskHandler: MSG_HANDLE_DATA runs in the background to store and
     * reread the cache, and MSG_SHOW_DATA runs on the UI thread to display the result.
     */
    private final int MSG_HANDLE_DATA = 1;
    private final int MSG_SHOW_DATA = 2;
    /**
     * Number of cached notices shown; starts at 5 and only grows, by 5 on each pull-down, for the
     * life of this fragment instance.
     */
    private int limit = 5;
    private boolean isFirstInitData = true;//默认首次初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        StatusBarUtil.setStatusBarMode(activity, true, getResources().getColor(R.color.white));
        isFirstInitData = true;

        // The root is built and wired only once; a later call returns the same view after
        // detaching it from its old parent, because Android refuses to add a view that already has
        // a parent.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_notice, container, false);
             initView(mRoot);
            // 初始化数据
            initData();
        } else {
            ViewParent vp = mRoot.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ((ViewGroup) (vp)).removeView(mRoot);
            }
        }
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRequestData();
    }

    private void initView(View root) {
        mNoticeDefault = (BaseTextView) root.findViewById(R.id.no_notice_default_tx);
        mNoticeDefault.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) root.findViewById(R.id.listView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // A pull-down does not contact the server: it widens the window, e.g. from 5 to
                // 10, and redraws from mCacheListInfo.
                limit += 5;
                getNoticesList();
            }
        });
    }

    private void initData() {
        // Adapter and NoticeData are each created at most once, since onCreateView calls this only
        // when the root is first inflated.
        if (mAdapter == null) {
            mAdapter = new OfficialNoticeAdapter(getActivity());
            mAdapter.setIOnNoticeClickListener(new OfficialNoticeAdapter.IOnNoticeClickListener() {
                @Override
                public void OnTurnDetail(NoticeDetailsInfo bean) {
                    Bundle bndl = new Bundle();
                    bndl.putSerializable("notice_info", bean);
                    // The tapped bean goes to the details screen under the key notice_info with
                    // request code 1026.
                    startEnterActivityForResult(NoticeDetailsActivityCompat.class, bndl, 1026);
                }

                @Override
                public void OnGetReward(final NoticeDetailsInfo bean) {
                    if (mNoticeData == null) {
                        return;
                    }
                    // Each tap uses its own NoticeData and listener, so every result marks the
                    // bean that was tapped.
                    final NoticeData rewardData = new NoticeData(getActivity());
                    rewardData.setIOnRewardListener(new NoticeData.IOnRewardListener() {
                        @Override
                        public void onSucceed(NoticeSimpleInfo info) {
                            // Marks the tapped notice claimed, saves that to the notice cache and
                            // redraws the list.
                            bean.setIsReceived(true);
                            new OfficialNoticeDao(PelnoRenApplication.getContext()).update(NoticeDetailsInfo.class, bean);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(int errno, String errMsg) {
                            // Error 280014, or the matching server message, counts as already
                            // claimed: a dialog says so, and confirming it marks the notice
                            // claimed as a success would; the dialog appears only when checkRun
                            // accepts the activity, and other failures show nothing.
                            if (errno == 280014 || TextUtils.equals("奖励已领取",errMsg)) {// 已领取
                                FragmentActivity activity = NoticeFragment.this.getActivity();
                                if (checkRun(activity)) {
                                    DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.receivedReward, R.string.confirm, new HintAction() {
                                        @Override
                                        public void onAction() {
                                            bean.setIsReceived(true);
                                            new OfficialNoticeDao(PelnoRenApplication.getContext()).update(NoticeDetailsInfo.class, bean);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }).show();
                                }
                            }
                        }
                    });
                    rewardData.receiveReward(bean.getMicTaskType(), bean.getDetailId());
                }
            });
            mListView.setAdapter(mAdapter);
        }
        if (mNoticeData == null) {
            mNoticeData = new NoticeData(getActivity());
            mNoticeData.setIOnNoticeListener(new NoticeData.IOnNoticeListener() {
                @Override
                public void onSucceed(List<NoticeDetailsInfo> noticeBeanList) {
                    RemindManager.instance().setLastNoticeNumOfCachedRemindInfo();
                    // The fetched list goes to the background task, which stores it and rereads
                    // the cache before anything is shown.
                    new Task(MSG_HANDLE_DATA, mTaskHandler, noticeBeanList).postToBackground();
                    if (mNoticeDefault != null) {
                        mNoticeDefault.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(int errno, String errMsg) {
                    // After a failed fetch the empty hint appears only when the adapter has no
                    // rows; existing rows stay.
                    if (mAdapter != null && mAdapter.getCount() == 0) {
                        mNoticeDefault.setVisibility(View.VISIBLE);
                    } else {
                        mNoticeDefault.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void onRequestData() {
        if (mNoticeDefault != null) {
            mNoticeDefault.setVisibility(View.GONE);
        }
        if (RemindManager.instance().hasNewNotice()) {
            mNoticeData.getNotice();
        } else {
            // With no new notices reported the task carries no list, so MSG_HANDLE_DATA skips the
            // insert and only rereads the cache.
            new Task(MSG_HANDLE_DATA, mTaskHandler).postToBackground();
        }


    }

    private void getCacheOfficialNoticeData() {
        getNoticesList();
        //            有缓存数据跳转到最底部
        if (!CollectionUtils.isEmpty(mCacheListInfo)) {
            // Selects position cache size minus one; with 3 cached notices and limit 5 that is row
            // 2, the last one shown.
            mListView.getRefreshableView().setSelection(mCacheListInfo.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int id, Object[] params) {
            switch (id) {
                case MSG_HANDLE_DATA:
                    // Runs off the UI thread. Each fetched notice is stamped with the current user
                    // id before insertAllWithLimitNum, so the query below, filtered on userId,
                    // reads it back.
                    if (params != null && params.length > 0 && params[0] != null) {
                        List<NoticeDetailsInfo> list = (List<NoticeDetailsInfo>) params[0];
                        if (!CollectionUtils.isEmpty(list)) {
                            for (NoticeDetailsInfo bean : list) {
                                bean.setUserId(BaseUserConfig.ins().getUserId());
                            }
                            new OfficialNoticeDao(getActivity()).insertAllWithLimitNum(list, 100, "publishTime", false);
                        }
                    }
                    // The cache is read whether or not anything was inserted, and the result goes
                    // to the UI thread as MSG_SHOW_DATA.
                    List<NoticeDetailsInfo> cacheList = new OfficialNoticeDao(getActivity()).queryBuilderList("userId", BaseUserConfig.ins().getUserId(), "noticeId", "publishTime", false);
                    new Task(MSG_SHOW_DATA, mTaskHandler, cacheList).postToUI();
                    break;
                case MSG_SHOW_DATA:
                    if (params != null && params[0] != null) {
                        mCacheListInfo = (List<NoticeDetailsInfo>) params[0];
                    }
                    getCacheOfficialNoticeData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 按当前条数限制截取缓存列表
     */
    private List<NoticeDetailsInfo> uploadCacheList() {
        // Returns null when nothing is cached, otherwise a new list of at most limit entries in
        // reverse cache order. With 12 cached notices and limit 5 it copies entries 0 to 4 and
        // reverses them to 4,3,2,1,0; with 3 cached it reverses all three. The else branch holds
        // exactly limit entries, fewer than the cache, so its reverse runs as well.
        List<NoticeDetailsInfo> uploadList = null;
        if (!CollectionUtils.isEmpty(mCacheListInfo)) {
            uploadList = new ArrayList<>();
            if (mCacheListInfo.size() <= limit) {
                List<NoticeDetailsInfo> temp = mCacheListInfo;
                uploadList.addAll(temp);
                Collections.reverse(uploadList);
            } else {
                List<NoticeDetailsInfo> temp = mCacheListInfo.subList(0, limit);
                uploadList.addAll(temp);
                if (uploadList.size() != mCacheListInfo.size()) {
                    Collections.reverse(uploadList);
                }
            }

        }
        return uploadList;
    }

    public void getNoticesList() {
        // Also ends the pull-to-refresh animation and shows the empty hint when nothing is cached.
        List<NoticeDetailsInfo> cacheList = uploadCacheList();
        if (mAdapter != null) {
            mAdapter.changeData(cacheList);
        }
        mListView.onRefreshComplete();
        if (mNoticeDefault != null) {
            if (CollectionUtils.isEmpty(cacheList)) {
                mNoticeDefault.setVisibility(View.VISIBLE);
            } else {
                mNoticeDefault.setVisibility(View.GONE);
            }
        }
    }
}
