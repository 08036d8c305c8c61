/*
 * Shows the current user's official notices from the local database, fetching from the network
 * only when RemindManager reports a new notice. A network success hands the list to
 * MSG_HANDLE_DATA on a background task, which stamps each item with the user id, stores it, and
 * re-queries that user's cache ordered by publishTime and noticeId. MSG_SHOW_DATA then keeps that
 * cache on the UI thread in mCacheListInfo. getNoticesList slices the first limit entries,
 * reverses them, hands them to the adapter and toggles the empty text. Pull-to-refresh only widens
 * the slice by pageSize, and the host hears of completion through NoticeListener.hideRefresh.
 */
package com.pelnoren.chunk.controller.fragment.notice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.localcache.OfficialNoticeDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.NoticeDetailsModelCompat;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.NoticeDetailsActivityCompat;
import com.pelnoren.chunk.controller.adapter.notice.OfficialNoticeAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.RefreshRemindFragment;
import com.pelnoren.chunk.model.notice.NoticeData;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.chunk.model.notice.NoticeSimpleInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeFragment extends RefreshRemindFragment {

    private View mRoot;
    private RecyclerView mRecyclerView;

    private OfficialNoticeAdapter mAdapter;

    private BaseTextView mNoticeDefault;

    private NoticeData mNoticeData;

    private NoticeListener mNoticeListener;

    /**
     * Task keys that mTaskHandler switches on: background store-and-query, then UI display.
     */
    private final int MSG_HANDLE_DATA = 0x01;
    private final int MSG_SHOW_DATA = 0x02;

    /**
     * Volatile because it is written on the UI thread in MSG_SHOW_DATA and read in background
     * tasks by uploadCacheList.
     */
    private volatile List<NoticeDetailsInfo> mCacheListInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        StatusBarUtil.setStatusBarMode(activity, R.color.white);
        // The root view is cached across view re-creation. On reuse it is only detached from its
        // old parent, so views are not rebuilt and data is not reloaded.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_notice, container, false);
            initView(mRoot);
            initData(activity);
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(@NonNull View root) {
        mNoticeDefault = (BaseTextView) root.findViewById(R.id.no_notice_default_tx);
        mNoticeDefault.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing NoticeListener gets hideRefresh calls; otherwise they are
        // skipped.
        if (context instanceof NoticeListener) {
            mNoticeListener = (NoticeListener) context;
        }
    }

    public void requestData() {
        // Re-slices the cached list without going to the network or database. limit goes 5 → 10 →
        // 15 on successive pulls, and passing true keeps the scroll position.
        limit += pageSize;
        getNoticesList(true);
    }

    /**
     *  brief 数据获取分为两层：
     *      1.缓存
     *      2.网络
     */
    private void initData(Context mContext) {

        if (mAdapter == null) {
            mAdapter = new OfficialNoticeAdapter();
            mAdapter.setIOnNoticeClickListener(new OfficialNoticeAdapter.IOnNoticeClickListener() {
                @Override
                public void onTurnDetail(NoticeDetailsInfo sNoticeDetailsInfo) {
                    if (mNoticeData != null) {
                        // Only the tapped item reaches the detail screen, through a static holder
                        // field; the bundle carries a flag, not the item.
                        mNoticeData.track(sNoticeDetailsInfo.getNoticeId());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notice_info",true);
                    NoticeDetailsModelCompat.NoticeDetailsModelCompatDataHolder.sNoticeDetailsInfo = sNoticeDetailsInfo;

                    startEnterActivityForResult(NoticeDetailsActivityCompat.class, bundle, 1026);

                }

                @Override
                public void onGetReward(NoticeDetailsInfo bean) {
                    if (mNoticeData != null) {
                        // A separate NoticeData carries the reward listener; mNoticeData is only
                        // checked for null here.
                        NoticeData rewardData = new NoticeData(mContext);
                        rewardData.setIOnRewardListener(new NoticeData.IOnRewardListener() {
                            @Override
                            public void onSucceed(NoticeSimpleInfo simpleInfo) {
                                // Marks the item received, writes it to the database when still
                                // attached, then refreshes the adapter.
                                bean.setIsReceived(true);
                                if (getContext() != null) {
                                    OfficialNoticeDao officialNoticeDao = new OfficialNoticeDao();
                                    officialNoticeDao.update(NoticeDetailsInfo.class,bean);
                                }
                                mAdapter.notify(mAdapter.getItemCount());
                            }
                            @Override
                            public void onFailed(int errorNo, String errorMsg) {
                                // Either failure signal is handled as the success path, but only
                                // after the user confirms the dialog. Other failures show nothing.
                                if (errorNo == 280014 ||
                                        TextUtils.equals("奖励已领取", errorMsg)) {
                                    FragmentActivity activity = getActivity();
                                    if (checkRun(activity)) {
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                                                R.string.receivedReward, R.string.confirm, () -> {
                                                    bean.setIsReceived(true);
                                                    if (getContext() != null) {
                                                        OfficialNoticeDao officialNoticeDao = new OfficialNoticeDao();
                                                        officialNoticeDao.update(NoticeDetailsInfo.class,bean);
                                                    }
                                                    mAdapter.notify(mAdapter.getItemCount());
                                                }).show();
                                    }

                                }
                            }
                        });
                        rewardData.receiveReward(bean.getMicTaskType(),bean.getDetailId());
                    }
                }

                @Override
                public void onRenewVip(NoticeDetailsInfo sNoticeDetailsInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Origin", 6);
                    startEnterActivityWithPendingTransition(VipShopActivity.class, bundle, 0, 0);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }

        if (mNoticeData == null) {
            mNoticeData = new NoticeData(mContext);
            mNoticeData.setNoticeListener(new NoticeData.INoticeListener() {
                @Override
                public void onSucceed(List<NoticeDetailsInfo> list) {
                    // 恢复没有新通知
                    RemindManager.instance().setLastNoticeNumOfCachedRemindInfo();
                    // The network list is stored off the UI thread, and the empty-state text is
                    // cleared straight away.
                    new Task(MSG_HANDLE_DATA,mTaskHandler,list).postToBackground();
                   if (mNoticeDefault != null) {
                       mNoticeDefault.setVisibility(View.GONE);
                   }
                }
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    if (mNoticeDefault == null) {
                        return;
                    }
                    // On failure the spinner stops at once and the cache is still re-read without
                    // new items.
                    if (mNoticeListener != null) {
                        mNoticeListener.hideRefresh();
                    }
                    new Task(MSG_HANDLE_DATA,mTaskHandler).postToBackground();
                    // Reflects the adapter before that reload finishes; onUpdateUiOfNoticesList
                    // sets the text again when the reload completes.
                    if (mAdapter != null && mAdapter.getItemCount() == 0) {
                        mNoticeDefault.setVisibility(View.VISIBLE);
                    } else {
                        mNoticeDefault.setVisibility(View.GONE);
                    }
                }
            });
        }
        onRequestData();
    }

    /**执行请求*/
    private void onRequestData() {
        if (mNoticeDefault != null) {
            mNoticeDefault.setVisibility(View.GONE);
        }
        // Network only when a new notice is flagged; otherwise the database is read directly.
        if (RemindManager.instance().hasNewNotice()) {
            mNoticeData.getNotice();
        }else {
            new Task(MSG_HANDLE_DATA,mTaskHandler).postToBackground();
        }
    }

    /**
     *@Desc 获取官方通知
     *  只需要拿到数据库数据进行展示
     */
    private void getCacheOfficialNoticeData(boolean isLoadMore) {
        // Always scrolls to the bottom, since keepPosition is false.
        getNoticesList(false);
    }

    /**加载条数*/
    private int limit  = 5;
    private final int pageSize = 5;
    /**
     * 取缓存中的前limit条数据并倒序返回
     */
    private List<NoticeDetailsInfo> uploadCacheList() {
        // Returns null for a null or empty cache, which leads to the empty text. Example: 12
        // cached with limit 5 gives entries 0–4 reversed, so entry 0 is last. 3 cached gives all 3
        // reversed.
        if (CollectionUtils.isEmpty(mCacheListInfo)) {
            return null;
        }
        List<NoticeDetailsInfo> pageList = new ArrayList<>();
        if (mCacheListInfo.size() <= limit) {
            pageList.addAll(mCacheListInfo);
            Collections.reverse(pageList);
        }else{
            pageList.addAll(mCacheListInfo.subList(0, limit));
            if (pageList.size() != mCacheListInfo.size()) {
                Collections.reverse(pageList);
            }
        }


        return pageList;
    }

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(@NonNull Task task, int key, @Nullable Object[] params) {
            switch (key) {
                case MSG_HANDLE_DATA: {


                    // Runs on a background thread because it touches the database.
                    OfficialNoticeDao noticeDao = new OfficialNoticeDao();
                    String userId = BaseUserConfig.ins().getUserId();
                    boolean insertData = false;
                    List<Pair<String, Boolean>> order = new ArrayList<>();
                    order.add(new Pair<>("publishTime", false));
                    order.add(new Pair<>("noticeId", true));
                    // A list is present only after a network success; the other posts of
                    // MSG_HANDLE_DATA pass no params.
                    if (params != null && params.length > 0 && params[0] != null) {
                        List<NoticeDetailsInfo> list = (List<NoticeDetailsInfo>) params[0];
                        if (!CollectionUtils.isEmpty(list)) {
                            for (NoticeDetailsInfo noticeDetailsInfo : list) {
                                // Stamping the current user id is what lets the userId query below
                                // find these rows.
                                noticeDetailsInfo.setUserId(userId);
                            }
                            // The insert result is forwarded as the second parameter of
                            // MSG_SHOW_DATA.
                            insertData = noticeDao.insertAllWithLimitNum(list,100,"userId",userId, order);
                        }
                    }
                    /**查询当前用户的缓存数据 */
                    List<NoticeDetailsInfo> cacheList = noticeDao.queryBuilderList("userId", userId, order);
                    new Task(MSG_SHOW_DATA,mTaskHandler, cacheList,insertData).postToUI();
                }
                break;
                case MSG_SHOW_DATA: {
                    boolean isLoadMore = false;
                    if (params != null) {
                        if (params.length > 0 && params[0] != null) {
                            // A null query result keeps the previous cached list.
                            mCacheListInfo = (List<NoticeDetailsInfo>) params[0];
                        }
                        if (params.length > 1 && params[1] != null) {
                            isLoadMore = (boolean) params[1];
                        }
                    }
                    getCacheOfficialNoticeData(isLoadMore);

                }
                break;
            }
        }
    };


    /**
     *@param keepPosition 为true时不需要滚动到底部
     */
    public void getNoticesList(boolean keepPosition) {
        // Slicing runs on a background task, and the adapter update is posted back to the UI
        // thread with that slice.
        new Task(0, (task, key, params) -> {
            List<NoticeDetailsInfo> listData = uploadCacheList();
            new Task(1, (task2, key2, params2) -> {
                onUpdateUiOfNoticesList(listData);
                //需要滚动到底部
                if (!keepPosition && !CollectionUtils.isEmpty(mCacheListInfo)) {
                    // Scrolls to the last adapter item after the data change, but only when
                    // keepPosition is false and the cache is non-empty.
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount()-1);
                }
            }).postToUI();
        }).postToBackground();
    }

    private void onUpdateUiOfNoticesList(List<NoticeDetailsInfo> listData) {
        // When detached or being removed, both the data and the hideRefresh call are dropped.
        if (isDetached() || isRemoving()) {
            //如果视图已经不在了  数据就不做显示了
            return;
        }
        if (mAdapter != null) {
            mAdapter.changeData(listData);
        }

        if (mNoticeListener != null) {
            mNoticeListener.hideRefresh();
        }

        if (mNoticeDefault != null) {
            // A null or empty slice shows the empty-state text.
            mNoticeDefault.setVisibility(CollectionUtils.isEmpty(listData) ? View.VISIBLE : View.GONE);
        }
    }


}
