/*
 * Shows a vertical, paged list of mood posts with inline video and keeps playback in step with the
 * fragment lifecycle and the host pager. A host feeds data in through setData, addData and
 * onLoadDataFailed, and receives user actions through an IMoodListActionListener. A
 * MoodScrollListener shares the adapter and RecyclerView and holds the current position that
 * plays. Events from the shared MediaPlayerManager are matched against the video view at that
 * position and forwarded to it on the UI thread. The flags resumeContinue, pauseContinue,
 * isPageShowing and isMoodDetailActivity decide whether play resumes when the page returns. Counts
 * changed in the detail activity or the gift panel are written back into the adapter by mood id.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.activity.mood.rank.MoodRankDialogFragment;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.mood.MoodScrollListener;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有评论、礼物、分享功能的动态列表fragment
 */
public class AccompanyDetailFragment2 extends BaseFragment implements MediaPlayListener, IFragmentPager, MoodAdapter2.IMoodAdapter, IRefreshBindChild2 {

    /**
     * Created in onViewCreated, so it is null before the view exists. Its currentPosition and
     * isInEditMode are read and written across the lifecycle, player and keyboard methods.
     */
    private MoodScrollListener mScrollListener;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView refreshRecyclerView;
    private NestedStateFrameLayout stateFrameLayout;

    /**
     * Set by setPageActive after the first resume, and by singOrChorus. While it is set, onStart
     * skips auto-play and onPause pauses. The next onResume clears it and restarts play at the
     * current position.
     */
    public boolean resumeContinue = false;
    /**
     * Set when the comment input opens. onResume only consumes it, so returning from the comment
     * panel does not restart playback.
     */
    public boolean pauseContinue = false;
    /**
     * When true, onStart does not auto-play. This class only reads it.
     */
    public boolean isInMoodRecord = false;
    //是否已执行过onResume
    public boolean isFragmentResumed = false;
    //当前页面是否处于显示状态
    public boolean isPageShowing = true;

    private MoodAdapter2 adapter;
    /**
     * List kind read from the "mood_list_type" argument. It picks the source label in onResume and
     * is passed to every load request. When it is 8, paging uses the adapter's last time instead
     * of the item count.
     */
    private int mType = 1;
    private List<MoodHomeInfo> mList;
    /**
     * Page load status: 0 not requested yet, 1 loading, 2 data set, 3 failed. onPageIn uses it to
     * start the first load or to show the failure page again.
     */
    private int status = 0;

    /**
     * Together with dateBack, lets setData arrive before the view exists. The list is kept in
     * mList and applied in onViewCreated.
     */
    private boolean isViewCreated = false;
    private boolean dateBack = false;

    private MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener;
    private IMoodListActionListener mActionListener;
    private IRefreshChildCallback mRefreshChildCallback;
    /**
     * Adapter position of the item whose comment input was opened last. It stays -1 until then,
     * which makes onKeyboardUp return at once.
     */
    private int position = -1;
    /**
     * True between onStart and onStop. Gift track animation only starts while it is set.
     */
    protected boolean isStarted = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. It receives the result of the mood detail activity opened in
     * onVideoClickToDetailActivity.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if (data == null) {
                            return;
                        }
                        // Each returned value is applied only when present. The gift price and
                        // comment count must be above zero, and the like state needs the parcel. A
                        // zero comment count, for example, leaves the item unchanged.
                        BaseMoodInfo baseMoodInfo = data.getParcelableExtra("data");
                        String moodId = data.getStringExtra("mood_id");
                        int commentNumber = data.getIntExtra("mood_comment_num", 0);
                        long giftPrice = data.getLongExtra("mood_detail_gift_price", 0);

                        if(giftPrice>0&&adapter!=null){
                            adapter.refreshMoodGiftPrice(moodId,giftPrice);
                        }
                        if (commentNumber > 0&&adapter!=null) {
                            adapter.commentMood(moodId, commentNumber);
                        }
                        if (baseMoodInfo != null&&adapter!=null) {
                            adapter.likeMood(moodId, baseMoodInfo.getLikeCount(), baseMoodInfo.isLike());
                        }
                    }
                }
            });

    /**
     * Read from "auto_play" and true by default. It is handed to the adapter and scroll listener
     * in onViewCreated, so it only takes effect if arguments are set before the view is created.
     */
    private boolean audioPlay = true;

    /**
     * Keeps at most one gift panel open: a new gift click dismisses the previous one first.
     */
    private DialogHint moodGiftDialog;

    public void setInterceptListener(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setActionListener(IMoodListActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setRefreshChildCallback(IRefreshChildCallback refreshChildCallback) {
        this.mRefreshChildCallback = refreshChildCallback;
    }

    /**
     * Maps page status to layout state. 3 shows state 2 and installs a retry click that sets
     * status 1 and reloads mType. 2 shows state 3. Any other value, including 0 and 1, shows state
     * 1, which isInitLoading reports as initial loading. Without a view only the field changes,
     * and onPageIn reapplies a failure later.
     */
    public void setStatus(int status) {
        this.status = status;
        if (stateFrameLayout != null) {
            switch (status) {
                case 3:
                    stateFrameLayout.setState(2);
                    stateFrameLayout.setFailedPageClickedListener(() -> {
                        setStatus(1);
                        if (mActionListener != null) {
                            mActionListener.loadData(mType);
                        }
                    });
                    break;
                case 2:
                    stateFrameLayout.setState(3);
                    break;
                default:
                    stateFrameLayout.setState(1);
                    break;
            }
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mType = args.getInt("mood_list_type");
            audioPlay = args.getBoolean("auto_play", true);
        }
    }

    public int getType() {
        return mType;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.accompany_detail_mood_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Marks the next onResume as the first one since view creation, so setPageActive cannot
        // request a resume before it.
        isFirstTimeResumeSinceCreateView = true;
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Only load-more is handled; it asks the host for the next page through onLoadData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                onLoadData(false);
            }
        });
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        refreshRecyclerView = findViewById(R.id.refreshRecyclerView);

        // The adapter reports item actions to mActionListenerForAdapter and gift-track events to
        // giftTrackActionListener. The scroll listener created below uses the same adapter and
        // RecyclerView to choose which item plays.
        adapter = new MoodAdapter2(getActivity(), refreshRecyclerView, 2, audioPlay, mActionListenerForAdapter, giftTrackActionListener);
        adapter.setMoodAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        refreshRecyclerView.setLayoutManager(layoutManager);
        refreshRecyclerView.setAdapter(adapter);
        mScrollListener = new MoodScrollListener(this, refreshRecyclerView, adapter, audioPlay);
        refreshRecyclerView.addOnScrollListener(mScrollListener);

        // Every item gets a top gap of 20dp converted to pixels once, so the decoration does no
        // conversion per item.
        final int paddingHuge = DipPxConversion.dip2px(20);
        refreshRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = paddingHuge;
            }
        });

        // Set before pending data is replayed so that setData takes the branch that updates the
        // views.
        isViewCreated = true;
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.ins();
        // The fragment registers for player callbacks. The handlers below switch to the UI thread
        // with runOnUiThread before touching views.
        mediaPlayerManager.playPageCreate();
        mediaPlayerManager.registerPlayListener(this);
        // Applies a list that setData stored before the view existed.
        if (dateBack) {
            setData(mList);
        }

    }



    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Auto-plays on start only when the fragment has resumed before, its page is visible, no
        // resume is pending, no recording is in progress and it is not returning from the detail
        // activity. A pending resume is left to onResume. isMoodDetailActivity is cleared only in
        // onResume, which runs after onStart, so a return from the detail page skips this
        // auto-play.
        if (mScrollListener != null && isFragmentResumed && isPageShowing && !resumeContinue && !isInMoodRecord&&!isMoodDetailActivity) {
            mScrollListener.autoPlayAtPositionWithSavedStatus(mScrollListener.currentPosition);
        }
    }

    private boolean isFirstTimeResumeSinceCreateView = true;
    private boolean isMoodDetailActivity = false;
    @Override
    public void onResume() {
        super.onResume();
        isFragmentResumed = true;
        isPageShowing = true;
        // Cleared here so later setPageActive calls can set resumeContinue.
        isFirstTimeResumeSinceCreateView = false;
        isMoodDetailActivity = false;
        // resumeContinue takes priority: both flags are cleared and play restarts at the current
        // position with its saved status. Otherwise a pending pauseContinue is consumed and
        // playback is left as it is.
        if (resumeContinue) {
            resumeContinue = false;
            pauseContinue = false;
            if (mScrollListener != null) {
                mScrollListener.autoPlayAtPositionWithSavedStatus(mScrollListener.currentPosition);
            }
        } else if (pauseContinue) {
            pauseContinue = false;
        }

        if (refreshRecyclerView != null) {
            // Posted so the padding is applied after layout. Bottom padding of padding_max with
            // clipToPadding off lets the last item scroll clear of the padded area.
            refreshRecyclerView.post(() -> {
                refreshRecyclerView.setPadding(0, 0, 0, refreshRecyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max));
                refreshRecyclerView.setClipToPadding(false);
            });
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            String source;
            // Source label by list type. For example, mType 4 gives "beatSing", and a type with no
            // case, such as 2, gives "other".
            switch (mType) {
                case 1:
                    source = "beatSinging";
                    break;
                case 4:
                    source = "beatSing";
                    break;
                case 6:
                    source = "beatNotation";
                    break;
                case 8:
                    source = "beatChorusWait";
                    break;
                case 9:
                    source = "beatChorusDone";
                    break;
                default:
                    source = "other";
                    break;
            }
            // With no current room instance the label is stored as the mood accompany source;
            // otherwise it is stored as the room source.
            if (RoomManager.currentNullableInstance() == null) {
                appStatusConfig.setCurrentMoodAccompanySource(source);
            } else {
                appStatusConfig.setCurrentRoomAccompanySource(source);
            }

        }
    }

    @Override
    public void onPause() {
        // Pauses here only when a resume is expected (resumeContinue) or the page is hidden. Other
        // cases are left to onStop.
        if (mScrollListener != null && (resumeContinue || !isPageShowing)) {
            mScrollListener.autoPauseAtPosition(mScrollListener.currentPosition);
        }
        super.onPause();
    }

    /**
     * Pauses the video at the current list position, keeping its play state, as leaving the page
     * does.
     */
    public void pauseVideo() {
        if (mScrollListener != null) {
            mScrollListener.autoPauseAtPosition(mScrollListener.currentPosition);
        }
    }

    @Override
    public void onPlayStateChange(String mediaId, String mediaUrl, int playbackState, int seq, Object... args) {
        if (adapter == null || mScrollListener == null) {
            return;
        }
        MoodVideoView moodVideoView = adapter.getCurrentMoodView(mScrollListener.currentPosition);
        if (moodVideoView == null || !moodVideoView.isCurrentVideo(mediaId, mediaUrl, seq)) {
            return;
        }
        Activity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        switch (playbackState) {
            case 1:
                activity.runOnUiThread(moodVideoView::onStartPreparing);
                break;
            case 2:
                // State 2 needs at least three arguments, which are cast to Integer and passed in
                // order to onPrepared. With fewer the event is dropped.
                if (args == null || args.length < 3) {
                    return;
                }
                activity.runOnUiThread(() -> moodVideoView.onPrepared((Integer) args[0], (Integer) args[1], (Integer) args[2]));
                break;
            case 3:
                activity.runOnUiThread(moodVideoView::onBuffer);
                break;
            case 4:
                activity.runOnUiThread(moodVideoView::onPlay);
                break;
            case 5:
                activity.runOnUiThread(moodVideoView::onPause);
                break;
            case 6:
                activity.runOnUiThread(moodVideoView::onStop);
                break;
            case 7:
            case -2:
                activity.runOnUiThread(() -> {
                    // For codes 7 and -2 the view is marked complete only when there is exactly
                    // one argument and it is a Boolean true. Any other arguments give false.
                    boolean isPlayComplete = args != null && args.length == 1 && args[0] instanceof Boolean ? (boolean) args[0] : false;
                    moodVideoView.setPlayComplete(isPlayComplete);
                });
                break;
            case -1:
                activity.runOnUiThread(moodVideoView::onError);
                break;
            // Codes with no case, 0 for example, put the view back to idle.
            default:
                activity.runOnUiThread(moodVideoView::onIdle);
                break;
        }
    }

    @Override
    public void onProgressChange(String mediaId, String mediaUrl, int seq, int mediaDuration,
                                 int currPosition, int bufferPercent) {
        // Uses the same matching as onPlayStateChange. It then updates duration, progress and the
        // avatar effect for the current position.
        if (mScrollListener == null) {
            return;
        }
        MoodVideoView moodVideoView = adapter.getCurrentMoodView(mScrollListener.currentPosition);
        if (moodVideoView == null || !moodVideoView.isCurrentVideo(mediaId, mediaUrl, seq)) {
            return;
        }
        Activity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            moodVideoView.setDurationTime(mediaDuration);
            moodVideoView.onUpdateProgress(currPosition);
            adapter.dealAvatarDynamicEffect(mediaDuration, currPosition,mScrollListener.currentPosition);
        });
    }

    @Override
    public void onCacheProgressChange(String mediaId, String mediaUrl, int cachePercent) {
    }

    @Override
    public void onCurrentMediaInfoChange(String mediaId, String mediaUrl) {

    }


    @Override
    public void onStop() {
        isStarted = false;
        // When ActivityStack.isBackground() returns true nothing is paused here. Otherwise play
        // pauses only if the page is visible and no resume is pending, which onPause already
        // handled.
        if (!ActivityStack.isBackground()) {
            if (mScrollListener != null && isPageShowing && !resumeContinue) {
                mScrollListener.autoPauseAtPosition(mScrollListener.currentPosition);
            }
        }
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        // Cleared so that setData called after the view is gone only stores the list.
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks status 2 and stores the list. With a view, a null or empty list shows state 4 and
     * stops load-more; otherwise it shows state 3, allows load-more and replaces the adapter data.
     * Without a view, onViewCreated replays the list through this method later.
     */
    public void setData(List<MoodHomeInfo> value) {
        status = 2;
        dateBack = true;
        mList = value;
        if (isViewCreated) {
            if (CollectionUtils.isEmpty(value)) {
                stateFrameLayout.setState(4);
                swipeRefreshLayout.setCanLoadMore(false);
            } else {
                stateFrameLayout.setState(3);
                swipeRefreshLayout.setCanLoadMore(true);
            }
            adapter.setListData(value);
        } else {
            mList = value;
        }
    }

    /**
     * Expects the view to exist, since it uses the layout and adapter directly. It ends the
     * load-more spinner, and a null or empty page turns off further paging.
     */
    public void addData(List<MoodHomeInfo> value) {
        swipeRefreshLayout.loadFinish();
        swipeRefreshLayout.setCanLoadMore(!CollectionUtils.isEmpty(value));
        adapter.addListData(value);
    }

    /**
     * With items already shown, load-more stays on so the user can retry. A toast then shows the
     * timeout text for base network error codes, or the given message otherwise. With no items,
     * the failure page replaces the list and paging stops.
     */
    public void onLoadDataFailed(int code, String errorInfo) {
        if(swipeRefreshLayout!=null) {
            swipeRefreshLayout.loadFinish();
            if (adapter != null && adapter.getItemCount() > 0) {
                swipeRefreshLayout.setCanLoadMore(true);
                if (ErrorCodeConfig.hasBaseNetError(code)) {
                    ToastUtils.showText(R.string.http_request_timeout);
                } else {
                    ToastUtils.showText(errorInfo);
                }
            } else {
                setStatus(3);
                swipeRefreshLayout.setCanLoadMore(false);
            }
        }
    }

    /**
     * Does nothing before the first resume after view creation, so the first appearance goes
     * through normal onStart auto-play instead of the resume path.
     */
    public void setPageActive() {
        if (!isFirstTimeResumeSinceCreateView) {
            resumeContinue = true;
        }
    }

    @Override
    public void onPageIn() {
        if (!isPageShowing) {
            isPageShowing = true;
            setPageActive();
        }
        switch (status) {
            case 0:
                if (mActionListener != null) {
                    setStatus(1);
                    mActionListener.loadData(mType);
                }
                break;
            case 3:
                setStatus(3);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setCanLoadMore(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageOut() {
        // Only records visibility; onPause and onStop use it to decide whether to pause.
        isPageShowing = false;
    }

    public void onMoodLike(String moodId) {
        if (adapter != null) {
            adapter.likeSuccess(moodId, true);
        }
    }

    /**
     * Runs only while a comment input is open: position is set and the scroll listener is in edit
     * mode. The edited item must also be visible on screen. It compares the input's on-screen top
     * with the keyboard height and either scrolls by the overlap or adds that much bottom padding
     * first.
     */
    public void onKeyboardUp(int keyboardHeight) {
        if (position < 0 || !mScrollListener.isInEditMode) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = null;
        if (refreshRecyclerView != null) {
            layoutManager = refreshRecyclerView.getLayoutManager();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            final int finalPosition = position;
            if (finalPosition < firstVisiblePosition || finalPosition > lastVisiblePosition) {
                return;
            }
            Rect inputRect = new Rect();
            MoodAdapter2.MoodHolder editHolder = (MoodAdapter2.MoodHolder) refreshRecyclerView.findViewHolderForAdapterPosition(position);
            if (editHolder == null) {
                return;
            }
            editHolder.mItemMoodEditComment.getGlobalVisibleRect(inputRect);
            // Example: display height 2000, input top 1500, keyboard 800. Since 2000 - 1500 = 500
            // < 800, the input is covered by 1500 + 800 - 2000 = 300 pixels.
            boolean needScroll = DeviceConfig.displayHeightPixels() - inputRect.top < keyboardHeight;
            if (needScroll) {
                //需要滚动
                int offsetTop = position + 1;
                int totalCount = adapter.getItemCount();
                int scrollLenth = 0;
                // Adds up the heights of laid-out items below the edited one. Items with no view
                // count as zero, so only on-screen content can satisfy the check.
                for (; offsetTop < totalCount; offsetTop++) {
                    View offsetItem = linearLayoutManager.findViewByPosition(offsetTop);
                    scrollLenth += offsetItem == null ? 0 : offsetItem.getHeight();
                    if (scrollLenth >= keyboardHeight) {
                        //如果小于滚动距离的item合计大于键盘高度，说明不需要填充底部padding了
                        refreshRecyclerView.smoothScrollBy(0, inputRect.top - DeviceConfig.displayHeightPixels() + keyboardHeight);
                        return;
                    }
                }
                // Not enough content below to scroll that far, so bottom padding equal to the
                // overlap is added first. The padding and the scroll are posted together so the
                // scroll sees the new padding.
                scrollLenth = inputRect.top + keyboardHeight - DeviceConfig.displayHeightPixels();
                final int scrollLenthF = scrollLenth;
                refreshRecyclerView.post(() -> {
                    refreshRecyclerView.setPadding(0, 0, 0, scrollLenthF);
                    refreshRecyclerView.smoothScrollBy(0, scrollLenthF);
                });
            }
        }
    }


    /**
     * Updates the comment count shown for the mood after the comment panel closes.
     */
    public void onCommentPanelBack(String moodId, int commentNum) {
        if (adapter != null) {
            adapter.commentMood(moodId, commentNum);
        }
    }


    /**
     * Leaves edit mode so onKeyboardUp stops reacting. When bottom padding is set, restores the
     * standard padding_max padding, replacing any keyboard padding added in onKeyboardUp.
     */
    public void onDetailCommentPanelBack() {
        if (refreshRecyclerView == null) {
            return;
        }
        if (mScrollListener != null) {
            mScrollListener.isInEditMode = false;
        }
        if (refreshRecyclerView.getPaddingBottom() > 0) {
            refreshRecyclerView.post(() -> {
                refreshRecyclerView.setPadding(0, 0, 0, refreshRecyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max));
                refreshRecyclerView.setClipToPadding(false);
            });
        }
    }

    public void onModifyMoodStatusSuccess(String moodId) {
        adapter.modifyStatusMood(moodId);
    }

    /**
     * Removing the last item shows the empty state and stops paging. Otherwise a delayed UI task
     * re-runs the adapter's scrolled-to-position logic for the current position, so playback
     * follows the item that now occupies it. The task rechecks the activity and fields because the
     * fragment may be gone by then.
     */
    public void deleteMood(String moodId) {
        adapter.deleteMood(moodId);
        if (adapter.getItemCount() <= 0) {
            //没有动态数据了，空页面显示
            stateFrameLayout.setState(4);
            swipeRefreshLayout.setCanLoadMore(false);
        } else {
            //删除后检测微视播放
            new Task(0, (task, taskId, args) -> {
                if (checkRun(getActivity()) && adapter != null && refreshRecyclerView != null && mScrollListener != null) {
                    adapter.onScrolledToPosition(refreshRecyclerView.findViewHolderForAdapterPosition(mScrollListener.currentPosition)
                            , mScrollListener.currentPosition);
                }
            }).postToUI(270);
        }
    }

    public void commentMood(String moodId, MoodHomeInfo.CommentsBean comment) {
        adapter.commentMood(moodId, comment);
    }


    public void followUser(int followState) {
        if (adapter != null) {
            adapter.followUser(followState);
        }
    }

    @Override
    public void onDataListRefreshed(int listSize) {
        refreshRecyclerView.postDelayed(() -> {
            if (isResumed() && mScrollListener != null) {
                int position = mScrollListener.currentPosition;
                if (position < 0 && listSize > 0) {
                    position = 0;
                }
                mScrollListener.autoPlayAtPosition(position);
            }
        }, 500);
    }

    @Override
    public void onExtraPositionSelected(int position, boolean autoScroll) {
        if (mScrollListener != null) {
            mScrollListener.currentPosition = position;
        }
    }

    @Override
    public boolean clickCanPlay(String mediaId, String mediaUrl, boolean isPlay) {
        boolean canPlay = false;
        if (mActionListener != null) {
            canPlay = mActionListener.canPlay(isPlay);
        }
        if (canPlay) {
            MoodVideoView holder = adapter.getCurrentMoodView(mScrollListener.currentPosition);
            if (holder != null && !holder.isCurrentVideo(mediaId, mediaUrl, 0)) {
                holder.onUnselected();
            }
        }
        return canPlay;
    }

    @Override
    public boolean isToastAvailable() {
        // Toasts are shown only while the fragment is resumed.
        return isResumed();
    }

    @Override
    public void onViewCanTouchIntercept(boolean canIntercept) {
        if (interceptListener != null) {
            interceptListener.onPagerIntercept(canIntercept);
        }
    }

    @Override
    public void onSeekResult(String mediaId, String mediaUrl, int seq, boolean success) {
        // Uses the same matching as the other player callbacks. It then forwards the seek result
        // and resets the avatar effect for the current position.
        if (mScrollListener == null) {
            return;
        }
        MoodVideoView moodVideoView = adapter.getCurrentMoodView(mScrollListener.currentPosition);
        if (moodVideoView == null || !moodVideoView.isCurrentVideo(mediaId, mediaUrl, seq)) {
            return;
        }
        Activity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            moodVideoView.onSeekComplete(success);
            adapter.resetStateAvatarDynamicEffect(mScrollListener.currentPosition,true);
        });
    }

    @Override
    public boolean onVideoClickToDetailActivity(BaseMoodInfo entity,int position) {
        Context context = getContext();
        if(context != null) {
            isMoodDetailActivity = true;
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(context,
                    entity,
                    MoodDetailV2Type.FROM_SCENARIO,
                    position,
                   mStartActivityLauncher);
            return  true;
        }

        return  false;
    }

    /**
     * Receives actions from the adapter. Most of them are forwarded to the host when one is set.
     * loadData and loadingMore do nothing here because paging goes through onLoadData. Gift and
     * rank dialogs are opened locally.
     */
    private final IMoodListActionListener mActionListenerForAdapter = new IMoodListActionListener() {
        @Override
        public void loadData(int type) {

        }

        @Override
        public void loadingMore(long offset, int type) {

        }

        @Override
        public boolean canPlay(boolean autoPlay) {
            if (mActionListener != null) {
                return mActionListener.canPlay(autoPlay);
            }
            // Without a host, automatic checks allow play, while clickCanPlay refuses it.
            return true;
        }

        @Override
        public void singOrChorus(MoodHomeInfo entity) {
            if (mActionListener != null) {
                mActionListener.singOrChorus(entity);
            }
            // Set even without a host, so the next onResume restarts playback.
            resumeContinue = true;
        }

        @Override
        public void onGiftClick( String moodId,String createUserId) {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity)) {
                return;
            }
            if (moodGiftDialog != null) {
                moodGiftDialog.dismiss();
                moodGiftDialog = null;
            }
            MoodGiftPanelDialog moodGiftPanelDialog = MoodGiftPanelDialog.Companion.make(activity,
                    moodId,createUserId,mGiftPanelDialogListener);

            moodGiftDialog = DialogHint.make(moodGiftPanelDialog);
            moodGiftDialog.show();
        }

        @Override
        public void shareMood(MoodHomeInfo entity) {
            if (mActionListener != null) {
                mActionListener.shareMood(entity);
            }
        }

        @Override
        public void openCommentInputPanel( MoodHomeInfo entity,int model,int position) {
            if (mActionListener != null) {
                // Edit mode, pauseContinue and the remembered position are set only when a host
                // exists. onKeyboardUp relies on all three.
                mScrollListener.isInEditMode = true;
                //跳转评论时置为true
                pauseContinue = true;

                if (AccompanyDetailFragment2.this.position != position) {
                    AccompanyDetailFragment2.this.position = position;
                }
                mActionListener.openCommentInputPanel(entity,mType,position);
            }
        }

        @Override
        public void openCommentPanel(MoodHomeInfo entity,  MoodHomeInfo.CommentsBean position) {
            if (mActionListener != null) {
                mActionListener.openCommentPanel(entity,position);
            }
        }

        @Override
        public void like(String moodId, int likeCount, String  userId, int position) {
            if (mActionListener != null) {
                mActionListener.like(moodId, likeCount,userId,position);
            }
        }

        @Override
        public void onMoreClick(MoodHomeInfo moodRecordInfo, boolean isFromApp) {
            if (mActionListener != null) {
                mActionListener.onMoreClick(moodRecordInfo, isFromApp);
            }
        }

        @Override
        public void onFollowClick(BaseUserEntity userEntity) {
            if (mActionListener != null) {
                mActionListener.onFollowClick(userEntity);
            }
        }

        @Override
        public void onAvatarClick(BaseUserEntity userEntity) {
            if (mActionListener != null) {
                mActionListener.onAvatarClick(userEntity);
            }
        }

        @Override
        public void omMoodRankDialog(ArrayList<MoodRankEntity> giftList) {
            FragmentActivity activity = getActivity();
            // Skips the rank dialog when the activity is missing or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            DialogHint giftRankDialogFragment = MoodRankDialogFragment.newInstance(activity, giftList);
            giftRankDialogFragment.show();
        }
    };

    /**
     * Each callback looks up the holder at the current position. Start requires the fragment to be
     * started and the event to match the holder's video. Stop runs for any holder that has a video
     * view, whatever video the event names. Replay requires a match.
     */
    private final MoodVideoView.GiftTrackActionListener giftTrackActionListener = new MoodVideoView.GiftTrackActionListener() {
        @Override
        public void onStartGiftTrack(String mediaId, String mediaUrl, Integer seq) {
            MoodAdapter2.MoodHolder holder = adapter.getCurrentViewHolder(mScrollListener.currentPosition);
            if (holder != null&&isStarted) {
                MoodVideoView moodVideoView = holder.getMoodVideoView();
                if(moodVideoView!=null&&moodVideoView.isCurrentVideo(mediaId, mediaUrl, seq)) {
                    holder.startTrackAnim(null);
                }
            }
        }

        @Override
        public void onStopGiftTrack(String mediaId, String mediaUrl, Integer seq) {
            MoodAdapter2.MoodHolder holder = adapter.getCurrentViewHolder(mScrollListener.currentPosition);
            if (holder != null&&holder.getMoodVideoView()!=null) {
                holder.stopTrackAnim();
            }
        }

        @Override
        public void onGiftTackRePlay(String mediaId, String mediaUrl, Integer seq) {
            MoodAdapter2.MoodHolder holder = adapter.getCurrentViewHolder(mScrollListener.currentPosition);
            if (holder != null&&holder.getMoodVideoView()!=null) {
                MoodVideoView moodVideoView = holder.getMoodVideoView();
                if(moodVideoView!=null&&moodVideoView.isCurrentVideo(mediaId, mediaUrl, seq)) {
                    holder.replayTrackGiftAnim();
                }
            }
        }
    };

    /**
     * Handles the gift panel: recharge prompt, effect animation and price update.
     */
    private final MoodGiftPanelDialog.MoodGiftPanelDialogListener mGiftPanelDialogListener = new MoodGiftPanelDialog.MoodGiftPanelDialogListener() {

        /**
         * 礼物的余额不足的时候回跳去充值
         */
        @Override
        public void onShowGotoCharge() {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The prompt cannot be cancelled and is shown with priority 200. Its confirm action
            // opens the account page; cancel does nothing.
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.gift_box_need_recharge, R.string.common_recharge, () ->
                    UserAccountActivity.Companion.open(getContext(), 1, null), R.string.cancel, null).priority(200).show();
        }

        /**
         * 播放礼物的动画
         */
        @Override
        public void onSendEffectGift(long totalValue, int giftNum, String giftId, String giftType, String moodId) {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The effect plays only when the hosting activity implements IMoodEffectGift. The send
            // entries are built for the current user with the gift count, id, type and total
            // value.
            if (!(activity instanceof IMoodEffectGift)) {
                return;
            }
            ArrayList<GiftSendEntity> list = GiftSendEntity.buildSendInfo(BaseUserConfig.ins().newUserEntity(), giftNum, giftId, giftType, totalValue);
            ((IMoodEffectGift) activity).onSendEffectGift(moodId, list);
        }

        /**
         * 礼物发送成功
         */
        @Override
        public void onSendSuccess(MoodGiftSendResponse giftSendInfo, String moodId) {
            // The new gift total is written to the matching mood item.
            long giftPrice = giftSendInfo.getGiftPrice();
            //更新礼物统计的数量
            adapter.refreshMoodGiftPrice( moodId, giftPrice);
        }

        @Override
        public void onDismissed(MoodGiftPanelDialog giftPanelDialog) {

        }
    };

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public void scrollListToTop() {

    }

    @Override
    public void toTopAndRefresh() {

    }

    @Override
    public void onLoadData(boolean toTop) {
        if (mActionListener != null) {
            long offset = mType == 8 ? adapter.getLastTime() : adapter.getItemCount();
            mActionListener.loadingMore(offset, mType);
        }
    }

    @Override
    public boolean isInitLoading() {
        // Reports initial loading before the views exist, and while the state layout is in state
        // 1, which setStatus uses for loading.
        return stateFrameLayout == null || stateFrameLayout.getState() == 1;
    }
}
