/*
 * Drives one page of a pager: a vertical list of banners and room entries, with a
 * NestedStateFrameLayout that shows the page's load state (1 loading, 2 failed, 3 success, 4
 * empty). Data arrives through onBind or through IPageHolderDataBindCallback replies to retry and
 * pull-down requests, and pageRequestDataSucceed fills the adapter and then schedules an
 * activation pass. RecyclerViewItemManager reports which visible row becomes active, and
 * activation starts a room preview through SongHomeAdapterBindCallback, then subscribes to that
 * room's events and routes each one to the row's holder or back to the callback. mCurrentView and
 * mPosition record the active row, and a view's R.id.tag_0 holds 1 while it is active and 0 after
 * it is released. Preview replies whose requested position no longer equals mPosition are dropped.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.app.widget.roomitem.recycleitem.RecyclerViewItemManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec.SongHolderHomeAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec.SongHolderHomeAdapterRecHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IOnClickEnterRoomCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IPageHolderDataBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRequestRoomEntityCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.SongHomeAdapterBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewHolder for one pager page; it is its own pull-down refresh listener and, once registered in
 * the constructor, the item manager's activation listener.
 */
public class SongHomeViewPager2AdapterHomeHolder extends RecyclerView.ViewHolder implements SwipeRefreshSmartMoreLayout.OnRefreshListener, RecyclerViewItemManager.IOnItemActivateListener {

    /**
     * Holds the page state; curPageIsLoading and swipeRefresh read it, and the data callbacks
     * write it.
     */
    private final NestedStateFrameLayout stateFrameLayout;
    /**
     * Set only in onBind when the bound position is the real page; retry and pull-down refresh
     * send it back to the callback, so before that it may be null.
     */
    private RoomTagsEntity mRoomTagsEntity;
    /**
     * Passed to onPreviewRoom so the callback knows which pager page asked for the preview.
     */
    private int mPagerPosition;

    private final SongHomeAdapterBindCallback mSongHomeAdapterBindCallback;
    private final SongHolderHomeAdapter mSongHolderHomeAdapter;
    /**
     * Shared with mRecyclerViewItemManager; every first/last visible position query in this class
     * goes through it.
     */
    private final LinearLayoutManager mVerLayoutManager;
    private final RecyclerView mPullToRefreshRecyclerView;
    private final RecyclerViewItemManager mRecyclerViewItemManager;

    //记录当前页面要活跃的view，和activePosition
    private View mCurrentView;
    /**
     * Written on each activation and read inside the asynchronous preview replies to decide
     * whether a reply is stale.
     */
    private volatile int mPosition;

    public SongHomeViewPager2AdapterHomeHolder(View view, SongHomeAdapterBindCallback para_BindCallback) {
        super(view);

        mSongHomeAdapterBindCallback = para_BindCallback;
        mPullToRefreshRecyclerView = view.findViewById(R.id.recyclerView);
        final Context context = view.getContext();
        mVerLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerViewItemManager = new RecyclerViewItemManager(mVerLayoutManager);
        //设置布局管理器
        mPullToRefreshRecyclerView.setLayoutManager(mVerLayoutManager);
        // With no item animator, data updates replace rows without change animations.
        mPullToRefreshRecyclerView.setItemAnimator(null);
        //设置适配器
        mSongHolderHomeAdapter = new SongHolderHomeAdapter(context, onBaseClickListener, mSongHolderHomeAdapterListener);
        mPullToRefreshRecyclerView.addOnScrollListener(onScrollListener);
        mRecyclerViewItemManager.setItemActivateListener(this);
        mPullToRefreshRecyclerView.setAdapter(mSongHolderHomeAdapter);

        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        // 状态值：1 加载中，2 失败，3 成功，4 无数据
        stateFrameLayout.setState(1);
        // Tapping the failed page returns to loading and requests the data again; the reply comes
        // back through iPageHolderDataBindCallback.
        stateFrameLayout.setFailedPageClickedListener(() -> {
            stateFrameLayout.setState(1);
            if (mSongHomeAdapterBindCallback != null) {
                mSongHomeAdapterBindCallback.pageRetryRequestData(mRoomTagsEntity, iPageHolderDataBindCallback);
            }
        });
    }

    /**
     * True only while the state is 1 (loading); a missing layout counts as not loading.
     */
    public boolean curPageIsLoading() {
        if (stateFrameLayout == null) {
            return false;
        }
        return stateFrameLayout.getState() == 1;
    }

    /**
     * Turns request results into page states: failure becomes 2, empty becomes 4, and success
     * fills the list. A successful pull-down refresh takes the same path as a first load. A failed
     * or empty pull-down leaves the current state and rows as they are.
     */
    private final IPageHolderDataBindCallback iPageHolderDataBindCallback = new IPageHolderDataBindCallback() {
        @Override
        public void onPageRequestDataFailed() {
            if (stateFrameLayout != null) {
                stateFrameLayout.setState(2);
            }
        }

        @Override
        public void onPageRequestDataEmpty() {
            if (stateFrameLayout != null) {
                stateFrameLayout.setState(4);
            }
        }

        @Override
        public void onPageRequestDataSucceed(ArrayList<Object> objects) {
            pageRequestDataSucceed(objects);
        }

        @Override
        public void onPagePullDownRefreshSucceed(ArrayList<Object> objects) {
            // Calls this same object's success method, so refresh data goes through
            // pageRequestDataSucceed.
            onPageRequestDataSucceed(objects);
        }

        @Override
        public void onPagePullDownRefreshFailed() {

        }

        @Override
        public void onPagePullDownRefreshEmpty() {

        }
    };

    /**
     * Marks the page as loaded, then arms the adapter's attach watch before the new rows are
     * handed over, so onHolderAttached can start activation once rows attach.
     */
    private void pageRequestDataSucceed(ArrayList<Object> objects) {
        if (stateFrameLayout != null) {
            stateFrameLayout.setState(3);
        }
        if (mSongHolderHomeAdapter != null) {
            int lastVisiblePosition; //当前页面最后一个可见的item的position是否小于这个position，如果是，需要开启recyclerViewItemManager的滚动监听
            int lastPositionExceptBanner = 0;

            // findLastVisibleItemPosition returns -1 when nothing is laid out, so it is raised to
            // 0.
            lastVisiblePosition = Math.max(0, mVerLayoutManager.findLastVisibleItemPosition());
            // Example: 10 objects give 9, and with nothing laid out min(0, 9) passes 0; null
            // objects give 0, and an empty list gives -1.
            lastPositionExceptBanner = objects == null ? 0 : objects.size() - 1;
            mSongHolderHomeAdapter.setCareHolderAttachedToRecyclerView(true, Math.min(lastVisiblePosition, lastPositionExceptBanner));
            mSongHolderHomeAdapter.onPageRequestDataSucceed(objects);
            // Activation also runs from a posted task, in case no attach callback follows the data
            // change.
            activeItemAfterSetData();
        }
    }

    /**
     * The post queues the work on the view's message queue, so the visible range is read on a
     * later pass rather than in the middle of the data update.
     */
    private void activeItemAfterSetData() {
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.post(() -> {
                int topPosition = mVerLayoutManager.findFirstVisibleItemPosition();
                int bottomPosition = mVerLayoutManager.findLastVisibleItemPosition();
                mRecyclerViewItemManager.activeCurrentItem(topPosition, bottomPosition);
            });
        }
    }

    /**
     * Every bind first shows loading. Only the holder whose realPosition matches pagerPosition
     * takes the entity and shows its data. Other holders stay in the loading state, and a null
     * entity also leaves loading shown.
     */
    public void onBind(RoomTagsEntity entity, int realPosition, int pagerPosition) {
        //pagerPosition表示，viewPager的页数
        //realPosition表示，正在绑定的holder对应到实际的页数
        this.mPagerPosition = pagerPosition;

        if (stateFrameLayout != null) {
            stateFrameLayout.setState(1);
        }
        if (realPosition == pagerPosition) {
            mRoomTagsEntity = entity;

            //代码走到这，说明已经走到这个index对应的Holder了
            if (stateFrameLayout == null) {
                return;
            }
            if (entity != null) {
                ArrayList<Object> info = entity.getInfo();
                // Cached rows are shown at once through the same success path used for network
                // replies.
                if (info != null && info.size() != 0) {//有数据更新
                    pageRequestDataSucceed(info);
                } else {
                    //当前页面数据为空
                    if (entity.hasLoadingState()) {
                        if (mSongHolderHomeAdapter != null) {
                            // While the entity is still loading, the adapter is given null so the
                            // rows of whatever page this holder showed before are not kept on
                            // screen.
                            mSongHolderHomeAdapter.onPageRequestDataSucceed(null);
                        }
                        stateFrameLayout.setState(1);
                    } else if (entity.hasErrorState()) {

                        stateFrameLayout.setState(2);
                    } else {
                        stateFrameLayout.setState(4);
                    }
                }
            }
        }
    }

    /**
     * Releases a row: its tag_0 flag is set to 0 so reActivateNewItem may restart it later, and
     * the row holder kept in the view's plain tag is restored and its animation stopped.
     */
    @Override
    public void deactivateOldItem(View view, int position) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.tag_0, 0);

        //停止推流中的动画
        Object viewTag = view.getTag();
        if (viewTag instanceof SongHolderHomeAdapterRecHolder) {
            SongHolderHomeAdapterRecHolder itemView = (SongHolderHomeAdapterRecHolder) viewTag;
            itemView.restoreItemView();
            itemView.stopAnimator();
        }
    }

    /**
     * Restarts activation only for the row that is already current and whose flag is no longer 1,
     * for example after deactivateOldItem or a room-entry click reset it to 0. A view with a
     * non-Integer or missing flag is left alone.
     */
    @Override
    public void reActivateNewItem(View view, int position) {
        if (view == mCurrentView && mCurrentView != null) {
            Object object = mCurrentView.getTag(R.id.tag_0);
            if (object instanceof Integer) {
                int tagFlag = (int) object;
                if (tagFlag != 1) {
                    activateNewItem(view, position);
                }
            }
        }
    }

    /**
     * The old row must be switched off before mCurrentView is replaced, because activeOff reads
     * the previous mCurrentView. Only then is the new row flagged, recorded and previewed.
     */
    @Override
    public void activateNewItem(View view, int position) {
        if (view == null) {
            return;
        }
        activeOff(view);
        view.setTag(R.id.tag_0, 1);
        mCurrentView = view;
        mPosition = position;
        activeOn(view, position);
    }

    //返回当前item是否被切换
    private boolean activeOff(View newView) {

        if (mCurrentView == null) {
            return true;
        }
        if (newView == mCurrentView) {
            return false;
        }
        Object viewTag = mCurrentView.getTag();
        if (viewTag instanceof SongHolderHomeAdapterRecHolder) {
            SongHolderHomeAdapterRecHolder itemView = (SongHolderHomeAdapterRecHolder) viewTag;
            itemView.restoreItemView();
            //停止传麦中的动画
            itemView.stopAnimator();
        }
        return true;
    }

    /**
     * Only room entries (SongHomeRecEntity) whose view carries a row holder get a preview; banners
     * and other rows are skipped.
     */
    private void activeOn(View view, int position) {
        if (view == null) {
            return;
        }
        if (mSongHolderHomeAdapter == null) {
            return;
        }
        Object entity = mSongHolderHomeAdapter.getEntity(position);
        if (entity instanceof SongHomeRecEntity) {
            Object viewTag = view.getTag();
            SongHomeRecEntity songHomeRecEntity = (SongHomeRecEntity) entity;
            if (viewTag instanceof SongHolderHomeAdapterRecHolder) {
                SongHolderHomeAdapterRecHolder itemView = (SongHolderHomeAdapterRecHolder) viewTag;
                previewRoom(itemView, songHomeRecEntity.getRoomId(), songHomeRecEntity.getNormalRoomPlayMode(), position);
            }
        }
    }

    /**
     * Puts the holder into the play mode from the list entry at once, then asks the callback for
     * the room's preview data. A successful reply switches to the mode the server entity reports,
     * binds the room's live events and applies the current restrict mode.
     */
    private void previewRoom(final SongHolderHomeAdapterRecHolder holder, String roomId, RoomConfig.RoomPlayMode playMode, final int positionRecord) {

        holder.activateNewItem(playMode);
        mSongHomeAdapterBindCallback.onPreviewRoom(mPagerPosition, roomId, new IRequestRoomEntityCallback() {
            @Override
            public void onRequestRoomPreviewEntitySuccess(SongRoomHomeEntity entity) {
                // Example: the request was made for position 3, and the list then settled on 5, so
                // mPosition is 5 and this reply is ignored.
                if (positionRecord != mPosition) {
                    //提前更新的位置和滑动停留的位置不一致
                    return;
                }
                RoomConfig.RoomPlayMode roomPlayMode = entity.convertPlayMode();
                holder.activateNewItem(roomPlayMode);
                holder.stopAnimationDrawable();
                holder.onActiveCurrentRoom(entity);

                onBindRoomMode(holder, entity);
                //筛选条件
                mSongHomeAdapterBindCallback.provideRoomCurrentRestrictMode((RoomConfig.RoomRestrictMode restrictMode, int restrictValue) -> {
                    if (restrictMode == RoomConfig.RoomRestrictMode.None) {
                        holder.limitSettingNone(restrictValue);
                    } else if (restrictMode == RoomConfig.RoomRestrictMode.Singers) {
                        if (entity != null) {
                            holder.limitSettingSingers(entity.getSingers(), restrictValue);
                        }
                    } else if (restrictMode == RoomConfig.RoomRestrictMode.Songs) {
                        if (entity != null) {
                            holder.limitSettingSongs(entity.getBeatCount(), restrictValue);
                        }
                    }
                });
            }

            @Override
            public void onRequestRoomPreviewEntityFailure(int errorCode, String msg) {
                // Stale failures are dropped in the same way; a current failure stops the row and
                // releases the room binding.
                if (positionRecord != mPosition) return;
                holder.stopAnimationDrawable();
                holder.onStopCurrentRoom(errorCode);
                onUnBindRoomMode();
            }
        });

    }

    /**
     * Subscribes to the previewed room's events. Display events go to the row's holder, and queue,
     * seat, stream and mode events go to the bind callback.
     */
    private void onBindRoomMode(SongHolderHomeAdapterRecHolder holder, SongRoomHomeEntity entity) {
        if (mSongHomeAdapterBindCallback == null) {
            return;
        }
        mSongHomeAdapterBindCallback.onBindRoomMode(entity, new RoomBaseSubscriber() {
            @Override
            public void onSwitchRoomSucceed() {
                // Joining the IM group follows only once the room switch has succeeded.
                mSongHomeAdapterBindCallback.joinGroup();
            }

            @Override
            public void onConnectIMGroupSucceed(String groupId) {

                mSongHomeAdapterBindCallback.onConnectIMGroupSucceed();
            }

            @Override
            public void onReceivedNewGroupMessage(AbsRoomChatMessage message) {
                //限制模式下，ws连接，弹幕消息
                if (holder != null && message != null) {
                    holder.addMess(message);
                }
            }

            @Override
            public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
                //限制模式下礼物消息（送礼者信息）
                if (holder != null && message != null) {
                    holder.animatorView(message);
                }
            }

            @Override
            public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage gifts) {
                if (holder == null || gifts == null) {
                    return;
                }
                ArrayList<SketchyPresentMultiMessageEntity> gifts1 = gifts.getGifts();
                if (CollectionUtils.isEmpty(gifts1)) {
                    return;
                }
                // Each gift entry is animated as many times as its number; for example, entries
                // with numbers 3 and 2 queue 5 delayed animations, and a number of 0 or less
                // queues none.
                for (int i = 0; i < gifts1.size(); i++) {
                    SketchyPresentMultiMessageEntity sketchyPresentMultiMessageEntity = gifts1.get(i);
                    if (sketchyPresentMultiMessageEntity == null) {
                        continue;
                    }
                    int number = sketchyPresentMultiMessageEntity.getNumber();
                    for (int j = 0; j < number; j++) {
                        holder.animatorViewPostDelayed(sketchyPresentMultiMessageEntity.getIconHoverUrl());
                    }
                }
            }

            @Override
            public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage message) {
                if (holder == null || message == null) {
                    return;
                }
                holder.onReceivedTreasureBoxAppearedInLimiterMode(message);
            }

            @Override
            public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage message) {
                if (holder == null || message == null) {
                    return;
                }
                holder.onReceivedTreasureBoxFinishedInLimiterMode(message);
            }

            @Override
            public void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity, MicQueueUserEntity micQueueUserEntity, DecorationEntity decorationEntity, int mircoChatStyles, StreamConfigEntity streamConfig, boolean needCircleAnimation, AnchorOrDuetDeputyDressInfo currentMicDepUserDress, int recPermissions, boolean resetOpenState) {
                //歌单更新、提示
                mSongHomeAdapterBindCallback.onReceivedNextSingerPreparing(lastTaskEntity, mircoChatStyles, streamConfig);
            }

            @Override
            public void onReceivedNextDuetDeputyPreparing(MicQueueUserEntity entity, CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity, PreDuetDeputyUserEntity preDuetDeputyUserEntity, int mircoChatStyles) {
                if (holder != null) {
                    holder.refreshCurrentDuetInfo(entity, currentDuetDeputyUserEntity);
                }
            }

            @Override
            public void onReceivedNoneNextSinger(LastTaskEntity lastTaskEntity, StreamConfigEntity streamConfig) {
                mSongHomeAdapterBindCallback.onReceivedNoneNextSinger(lastTaskEntity, streamConfig);
                //停止连麦动画
                if (holder != null) {
                    holder.stopAnimator();
                }
            }

            @Override
            public void onReceivedMicSequenceRemoved(int sequence, String sequenceKey, int micSequencePreMember, String selfKey, String imId) {
                //更新下一麦序状态
                if (micSequencePreMember != sequence) {
                    mSongHomeAdapterBindCallback.onReceivedMicSequenceRemoved(sequenceKey, imId, selfKey);
                }


            }

            @Override
            public void onReceivedMicSequencePrior(int sequence, String sequenceKey, int micSequencePreMember, String selfKey, String imId) {
                //更新下一麦序状态
                mSongHomeAdapterBindCallback.onReceivedMicSequencePrior(sequenceKey, imId, selfKey);
            }

            @Override
            public void onReceivedMicSequenceCountChanged(int micQueueCounter) {
                if (holder != null) {
                    holder.onReceivedMicSequenceCountChanged(micQueueCounter);
                }
            }

            @Override
            public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> list) {
                //更新麦序头像
                if (holder != null) {
                    // The current queue count is read from the callback and pushed to the holder
                    // before its avatars are refreshed.
                    mSongHomeAdapterBindCallback.provideMicSequenceCurrentCount(holder::onReceivedMicSequenceCountChanged);
                    holder.refreshCurrentMicView(list);
                }
            }

            @Override
            public void onReceivedRoomMembersCountChanged(int memberCount) {
                if (holder != null) {
                    holder.onReceivedRoomMembersCountChanged(memberCount);
                    //更新房间列表内的在线人数
                }
            }

            @Override
            public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long producerUserId, int grade, int count, String giftName, int gearCount, int multiple, long takeHomeBeanCount, int giftLevel) {
                //限制模式下大额礼物提示
                if (grade == 2) {
                    mSongHomeAdapterBindCallback.onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(gearCount, giftName, multiple, takeHomeBeanCount, giftLevel, producerUserId);
                }
            }

            @Override
            public void onReceivedUserIntoVoiceSeats(int pos, VoiceSeatsUserEntity entity, BaseUserEntity entity1, int originalOrDuetType, StreamConfigEntity streamConfig) {
                mSongHomeAdapterBindCallback.onReceivedUserIntoVoiceSeats(pos, streamConfig);
            }

            @Override
            public void onReceivedUserLeaveVoiceSeats(int pos, VoiceSeatsUserEntity entity, BaseUserEntity entity1, VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
                mSongHomeAdapterBindCallback.onReceivedUserLeaveVoiceSeats();
            }

            @Override
            public void onReceivedStreamConnectStatusChanged(int streamConnectStatus, int microphoneVolume, int musicVolume) {
                //停止推流中的动画
                if (StreamConfig.StreamConnectStatus.isDisconnected(streamConnectStatus)) {

                    if (holder != null) {
                        holder.onStopCurrentRoom(0);
                        mSongHomeAdapterBindCallback.unBindRoomModel();
                        holder.stopAnimator();
                    }
                }
            }

            @Override
            public void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfig) {
                mSongHomeAdapterBindCallback.onReceivedRoomStreamConfigChanged(streamConfig);
            }

            @Override
            public void onReceivedRoomSingModeChanged(BaseUserEntity entity, long producerUserId, RoomConfig.SingModeEnum singModeEnum) {
                mSongHomeAdapterBindCallback.onReceivedRoomSingModeChanged(entity, producerUserId, singModeEnum);
            }

            @Override
            public void onReceivedBanMicModeChanged(BaseUserEntity producerUser, long opUserId, RoomConfig.BanMicModeEnum banMicModeEnum) {
                mSongHomeAdapterBindCallback.onReceivedBanMicModeChanged(producerUser, opUserId, banMicModeEnum);

            }

            @Override
            public void onReceivedRestrictModeChanged(BaseUserEntity operateUserEntity, long userId, boolean isOpenMode, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity restrictEntity) {
                // Ignored when there is no restrict data. Otherwise the mode is re-read from the
                // callback, not taken from the restrictMode argument, and the limit figures come
                // from restrictEntity.
                if (holder != null && restrictEntity != null) {

                    mSongHomeAdapterBindCallback.provideRoomCurrentRestrictMode((restrictMode1, restrictValue) -> {
                        if (restrictMode1 == RoomConfig.RoomRestrictMode.None) {
                            holder.limitSettingNone(restrictValue);
                        } else if (restrictMode1 == RoomConfig.RoomRestrictMode.Singers) {
                            holder.limitSettingSingers(restrictEntity.restrictSingers, restrictValue);
                        } else if (restrictMode1 == RoomConfig.RoomRestrictMode.Songs) {
                            holder.limitSettingSongs(restrictEntity.beatCount, restrictValue);
                        }
                    });
                }
            }
        });
    }

    /**
     * Releases the room binding after a failed preview.
     */
    private void onUnBindRoomMode() {
        if (mSongHomeAdapterBindCallback != null) {
            mSongHomeAdapterBindCallback.unBindRoomModel();
        }
    }

    /**
     * Adapter hooks: the first fires when rows attach while the watch armed in
     * pageRequestDataSucceed is on; the second fires as room rows enter and leave the window.
     */
    private final SongHolderHomeAdapter.SongHolderHomeAdapterListener mSongHolderHomeAdapterListener = new SongHolderHomeAdapter.SongHolderHomeAdapterListener() {
        @Override
        public void onHolderAttached(RecyclerView.ViewHolder attachedHolder) {
            //recyclerView可见范围内的holder都将回调这个函数，然后去activateNewItem
            if (mRecyclerViewItemManager == null || mVerLayoutManager == null) {
                return;
            }
            // Turns the attach watch off again before activating, so later attachments do not
            // start this pass again.
            mSongHolderHomeAdapter.setCareHolderAttachedToRecyclerView(false, -1);
            int firstVisibleItemPosition = mVerLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = mVerLayoutManager.findLastVisibleItemPosition();

            // With no current row this is a first activation. Otherwise the page is being shown
            // again, and reActiveCurrentItem recovers the correct mCurrentView without a plain
            // repeat of activateNewItem.
            if (mCurrentView == null) {
                mRecyclerViewItemManager.activeCurrentItem(firstVisibleItemPosition, lastVisibleItemPosition);
            } else {
                //再次回到这个页面activateNewItem会被重复，为了得到正确的mCurrentView
                mRecyclerViewItemManager.reActiveCurrentItem(firstVisibleItemPosition, lastVisibleItemPosition);
            }

        }

        @Override
        public void onRoomHolderAttachedStateChange(SongHolderHomeAdapterRecHolder holder, boolean attached) {
            // An attaching row loads family info from the entity stored on its holder, or null if
            // there is none; a detaching row clears its svga resources.
            if (attached) {
                SongHomeRecEntity tag = holder.getTag();
                holder.initFamilyInfo(tag != null ? tag.getFamilyInfo() : null);
            } else {
                //清空svga,防止内存泄漏
                holder.clearSvg();
            }

        }
    };

    /**
     * Records each scroll state. When scrolling stops on a non-empty list, the item manager picks
     * the row to activate. While scrolling, it receives the visible range with the last recorded
     * state.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mSongHolderHomeAdapter != null) {
                mScrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mSongHolderHomeAdapter.getItemCount() > 0) {
                    mRecyclerViewItemManager.onScrollStateIdle(true, mVerLayoutManager.findFirstVisibleItemPosition(), mVerLayoutManager.findLastVisibleItemPosition());
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mSongHolderHomeAdapter != null && mSongHolderHomeAdapter.getItemCount() > 0) {
                mRecyclerViewItemManager.onScroll(mVerLayoutManager.findFirstVisibleItemPosition(), mVerLayoutManager.findLastVisibleItemPosition(), mScrollState);
            }
        }
    };
    /**
     * Starts as idle, so onScrolled calls before any state change report an idle state.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Handles the page's clicks: banners pass the entity stored under tag_0, the invitation view
     * asks for more, a room row enters the room, and the sound area toggles mute.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View clickView) {
            if (clickView.getId() == R.id.iv_banner) {
                Object bannerChildEntityCome = clickView.getTag(R.id.tag_0);
                if (bannerChildEntityCome instanceof SongHomeBannerChildEntity) {
                    SongHomeBannerChildEntity mEntity = (SongHomeBannerChildEntity) bannerChildEntityCome;
                    mSongHomeAdapterBindCallback.onClickBanner(mEntity);
                }
            } else if (clickView.getId() == R.id.invitationPartyView) {
                mSongHomeAdapterBindCallback.onClickMore();
            } else if (clickView.getId() == R.id.rootView) {
                Object tag = clickView.getTag();
                if (tag instanceof SongHolderHomeAdapterRecHolder) {
                    SongHolderHomeAdapterRecHolder holder = (SongHolderHomeAdapterRecHolder) tag;
                    holder.restoreItemView();
                    //停止传麦或者传声中的动画
                    holder.stopAnimator();
                    // Resetting the active row's flag to 0 lets reActivateNewItem pass its check
                    // and restart the preview if entering the room fails.
                    if (mCurrentView != null && mCurrentView.getTag() == holder) {
                        mCurrentView.setTag(R.id.tag_0, 0);
                    }
                    // On failure the current row is reactivated so it returns to preview; nothing
                    // more is done on success.
                    mSongHomeAdapterBindCallback.enterRoom(holder.getTag(), new IOnClickEnterRoomCallback() {
                        @Override
                        public void enterRoomFailed(int code, String msg) {
                            //进房间失败，回到预览阶段
                            reActivateNewItem(mCurrentView, mPosition);
                        }

                        @Override
                        public void enterRoomSuccess(SongHomeRecEntity entity) {
                        }
                    });
                }
            } else if (clickView.getId() == R.id.soundImgClickArea) {
                // Flips the stored room-mute preference and the audio engine's mute to the same
                // new value. The hint fades only when the preference reports no earlier mute
                // operation. The icon receives the old mute value.
                final Object view = clickView.getTag();
                if (view instanceof SongHolderHomeAdapterRecHolder) {
                    final SongHolderHomeAdapterRecHolder holder = (SongHolderHomeAdapterRecHolder) view;
                    final XMLSPHelperExtend mHelperAppInstance = HelperUtils.getHelperAppInstance();
                    final boolean ismute = mHelperAppInstance.hasRoomMute();
                    final boolean needHint = !mHelperAppInstance.hasRoomMuteOperated();
                    HelperUtils.getHelperAppInstance().setRoomMute(!ismute);
                    AudioEngine.instance().playEngine().setMute(!ismute);
                    if (needHint) {
                        holder.fadeOutMuteHint();
                    }
                    holder.setImageResource(ismute);
                }
            }
        }
    };

    /**
     * Pull-down refresh requests data for the current tag entity, and the reply arrives through
     * iPageHolderDataBindCallback.
     */
    @Override
    public void onRefresh() {
        if (mSongHomeAdapterBindCallback != null) {
            mSongHomeAdapterBindCallback.pagePullDownRefresh(mRoomTagsEntity, iPageHolderDataBindCallback);
        }
    }

    @Override
    public void onLoadMore() {
    }


    /**
     * Returns false when there is nothing to show or the list is empty. Otherwise it jumps the
     * list to the top, halts any fling and returns true.
     */
    public boolean isNeedExternalRequest() {
        if (mSongHolderHomeAdapter == null) {
            return false;
        }
        if (mSongHolderHomeAdapter.getItemCount() == 0) {
            return false;
        }
        if (mVerLayoutManager != null) {
            mVerLayoutManager.scrollToPosition(0);
            mPullToRefreshRecyclerView.stopScroll();
        }
        return true;
    }

    /**
     * Only a failed page switches back to loading; this method makes no data request itself.
     */
    public void swipeRefresh() {
        if (stateFrameLayout.getState() == 2) {
            stateFrameLayout.setState(1);
        }
    }
}
