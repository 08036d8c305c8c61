/*
 * Base for fragments that show a vertical list of mood posts with inline video, wiring a
 * MoodHomePresenter, a MoodAdapter and a MoodScrollListener together. Subclasses supply the
 * adapter type, the empty view, retry and the request calls. The presenter answers through
 * refreshRecycleView or refreshFailView, which fill the adapter and switch the
 * NestedStateFrameLayout between its loading, failed, content and empty states. Lifecycle methods
 * and the flags resumeContinue, pauseContinue, isPageShowing and isFragmentResumed decide when the
 * scroll listener plays or pauses the item at its currentPosition. Callbacks from the shared
 * MediaPlayerManager are matched to that item's MoodVideoView and replayed on the UI thread, and
 * EventProxy events drive keyboard and mute handling.
 */
package com.pelnoren.chunk.controller.fragment.mood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.controller.activity.mood.MoodScenarioActivity;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentActivity;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentInputActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.adapter.home.MoodAdapter;
import com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * One instance acts as the presenter's view, the adapter's callback, an EventProxy observer, a
 * player listener and a refresh child, so it is registered with each of these while its view
 * exists; onDestroyView removes the player and event registrations.
 */
public abstract class BaseMoodListFragment extends BaseFragment implements MoodHomePresenter.IView, MoodAdapter.IMoodAdapter, EventObserver, MediaPlayListener, IRefreshBindChild2 {
    protected MoodHomePresenter presenter;
    protected RecyclerView mRecyclerView;
    /**
     * Draft comment text kept between openings of the input screen; it is cleared when a different
     * item is edited or after a comment is sent, so reopening on the same item shows the earlier
     * draft again.
     */
    private String mTempInput;
    /**
     * Created in onCreateView; its hashCode serves as the EventProxy id under which permission
     * results from the launcher are broadcast.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils;
    protected NestedStateFrameLayout mStateFrameLayout;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1001 for the
     * comment input screen, 1002 for the comment panel.
     */
    private final int EDIT_COMMENT = 1001;
    private final int COMMENT_PANEL = 1002;
    protected MoodAdapter moodAdapter;
    /**
     * Set by startMoodRecordActivity and startAccompanyDetail; while true, onStart skips auto-play
     * and onStop skips auto-pause.
     */
    public boolean resumeContinue = false;
    protected MoodScrollListener scrollListener;
    public boolean pauseContinue = false;//resume之后，是否需要自动播放视频的标志位
    /**
     * Set true in onResume; onStart and onStop only touch playback while it is true.
     */
    public boolean isPageShowing = true;
    public boolean isUserPanel = false;//是否点击了用户面板
    public boolean isShareActivity = false;//是否跳转了分享页
    public boolean isCommentPanel = false;//是否跳转了评论页
    public boolean isFragmentResumed = false;//fragment onResume标志位
    /**
     * Read once in onViewCreated and handed to the adapter and the scroll listener, so a subclass
     * has to set it before the view is created for it to take effect.
     */
    protected boolean autoPlay = true;//是否自动播放
    protected boolean TREND_REQUEST_DATA = true;//再次显示此布局的时候是否需要主动请求数据
    protected boolean isMoodDetailActivity = false;//是否是心情详情
    /**
     * Adapter position of the item whose comment is being typed; -1 until startCommentEdit runs,
     * and onKeyboardUp does nothing while it is negative.
     */
    private int position = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Announces a play page to the shared player and subscribes to its callbacks;
        // onDestroyView unsubscribes first and then calls playPageDestroy.
        MediaPlayerManager.ins().playPageCreate();
        MediaPlayerManager.ins().registerPlayListener(this);
        // The lambda reads mPermissionNoticeUtils only when a result arrives, after the assignment
        // below has run, so referring to it before it is set here is fine.
        ActivityResultLauncher<String[]> launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result ->
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
        );
        mPermissionNoticeUtils = new PermissionNoticeUtils(launcher);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return getLayoutInflater().inflate(R.layout.mood_list_layout_base, container, false);
    }

    private IRefreshChildCallback mRefreshCallBack;

    /**
     * Given by the host that owns pull-to-refresh; while it is null, showRefreshLoading and
     * loadFinish do nothing.
     */
    public void setRefreshCallBack(IRefreshChildCallback refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        mStateFrameLayout.setFailedPageClickedListener(this::onRetry);
        mRecyclerView = (RecyclerView) findViewById(R.id.moodListRecycleView);
        // A new presenter is made on every view creation, while release happens only in onDetach.
        presenter = new MoodHomePresenter(getActivity(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter, scroll listener and decoration exist only if the layout holds the list
        // view; otherwise moodAdapter and scrollListener stay null, which the null checks in later
        // methods cover.
        if (null != mRecyclerView) {
            // giftTrackActionListener is a field initializer, so it is already built when passed
            // here; autoPlay is copied now, so later changes to it do not reach the adapter.
            moodAdapter = new MoodAdapter(getActivity(), mRecyclerView, this.presenter, autoPlay, giftTrackActionListener);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(moodAdapter);
            moodAdapter.setType(adapterType());
            moodAdapter.setMoodAdapter(this);
            // The adapter's load-more callback goes to the subclass's
            // onRecyclerViewPullUpToRefresh.
            moodAdapter.setLoadMoreCallback(this::onRecyclerViewPullUpToRefresh);
            scrollListener = new MoodScrollListener(this, mRecyclerView, moodAdapter, autoPlay);
            mRecyclerView.addOnScrollListener(this.scrollListener);
            // 20 dp is converted to pixels once, outside the decoration, so getItemOffsets does
            // not redo it for each item; every item gets that gap above it.
            final int paddingHuge = DipPxConversion.dip2px(20);
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.top = paddingHuge;
                }
            });
        }
        // 50: 键盘弹起, 51: 键盘收起, 64: 静音切换
        EventProxy.addEventListener(this, 50, 51, 64);
        // Subclasses may override addMoodClickEvent to change or drop this extra registration.
        addMoodClickEvent();
    }

    @Override
    public void onDestroyView() {
        // Removing the listener before playPageDestroy keeps this fragment from receiving
        // callbacks caused by the teardown.
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        EventProxy.removeEventListener(this);
        MediaPlayerManager.ins().playPageDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void addMoodClickEvent() {
        // onNotify in this class has no case for 54, so an override of onNotify is what reacts to
        // it.
        EventProxy.addEventListener(this, 54);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While false, onStartGiftTrack does not start the gift animation.
        isStarted = true;
        // Plays only after onResume has run at least once and the page is showing, and not after
        // the record or accompany screens or a mood detail page; on the very first start onResume
        // has not run yet, so first playback comes from onDataListRefreshed instead.
        if (isFragmentResumed && isPageShowing) {
            if (!this.resumeContinue && !this.isMoodDetailActivity) {
                if (null != scrollListener) {
                    this.scrollListener.autoPlayAtPositionWithSavedStatus(this.scrollListener.currentPosition);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning here means the user panel, share, comment or detail screens are closed, so
        // their flags are reset together.
        isFragmentResumed = true;
        isPageShowing = true;
        isUserPanel = false;
        isShareActivity = false;
        isCommentPanel = false;
        isMoodDetailActivity = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_COMMENT && resultCode == Activity.RESULT_OK) {
            // Ending edit mode here stops onKeyboardUp from shifting the list further.
            scrollListener.isInEditMode = false;
            // Bottom padding added by onKeyboardUp to lift the edited item is replaced with the
            // standard padding_max, posted so it applies after the current layout pass;
            // clipToPadding false keeps items drawn inside that padding.
            if (null != mRecyclerView && mRecyclerView.getPaddingBottom() > 0) {
                mRecyclerView.post(() -> {
                    mRecyclerView.setPadding(0, 0, 0, mRecyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max));
                    mRecyclerView.setClipToPadding(false);
                });
            }
            if (null != data) {
                // The returned text is kept as the draft even when not sent, so the same item
                // reopens with it; an empty result ends handling here.
                mTempInput = FormatRulesUtils.replaceBr(data.getStringExtra("initial_text"));
                if (TextUtils.isEmpty(mTempInput)) return;
                // Only a result flagged mood_send posts the comment through the presenter;
                // otherwise the text is just remembered.
                if (data.getBooleanExtra("mood_send", false)) {
                    presenter.commentMood(mTempInput);
                }
            }
        } else if (requestCode == COMMENT_PANEL && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // The -1 default stands for a missing extra; zero or less leaves the item alone,
                // while for example 5 is passed to the adapter together with the returned mood_id.
                int commentNum = data.getIntExtra("mood_comment_num", -1);
                if (commentNum > 0) {
                    String moodId = data.getStringExtra("mood_id");
                    moodAdapter.commentMood(moodId, commentNum);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 去除fragment中的中滞留状态
     */
    public void clearAndRequest() {
        // presenter is null before onViewCreated, yet onBeforeRequest still runs and uses
        // mStateFrameLayout, so this has to be called after the view exists.
        if (null != presenter) {
            presenter.clearData();
        }
        onBeforeRequest();
        TREND_REQUEST_DATA = true;
    }

    protected boolean isStarted = false;

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        //在点击首页toptab时，首页fragment退后台，走onstop方法，此时需要放弃焦点。
        //重新返回首页的时候，fragment走onstart方法，重新获取到焦点，播放视频
        if (!ActivityStack.isBackground() && isPageShowing) {
            // With resumeContinue set the video keeps its state, matching onStart, which then does
            // not restart it.
            if (!this.resumeContinue) {
                if (null != scrollListener) {
                    scrollListener.autoPauseAtPosition(scrollListener.currentPosition);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        if (null != presenter) {
            presenter.release();
        }
        super.onDetach();
    }

    /**
     * Receives the keyboard height h in pixels from event 50; while a comment is being typed for
     * an item that is on screen, it scrolls the list so that item's edit comment view ends above
     * the keyboard.
     */
    public void onKeyboardUp(Integer h) {
        if (position < 0) return;
        if (scrollListener.isInEditMode) {
            RecyclerView.LayoutManager layoutManager = null;
            if (mRecyclerView != null) {
                layoutManager = mRecyclerView.getLayoutManager();
            }
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                if (position >= first && position <= last) {
                    int offset = 0;
                    Rect rect = new Rect();
                    // findViewHolderForAdapterPosition gives null when no holder is bound at that
                    // position, in which case nothing moves.
                    MoodAdapter.MoodHolder picHolder = (MoodAdapter.MoodHolder) this.mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (picHolder != null) {
                        picHolder.mItemMoodEditComment.getGlobalVisibleRect(rect);
                        // Acts only when fewer than h pixels lie between the view's top and the
                        // screen bottom, meaning the keyboard would cover it.
                        if (DeviceConfig.displayHeightPixels() - rect.top < h) {
                            int start = position + 1;
                            int itemCount = moodAdapter.getItemCount();
                            int sum = 0;
                            // Heights of the laid-out items below the edited one are summed; once
                            // they reach h there is enough content to scroll by itself. Example:
                            // display 2000, rect.top 1500, h 800 gives a scroll of 1500 - 2000 +
                            // 800 = 300 px.
                            for (; start < itemCount; start++) {
                                View view = linearLayoutManager.findViewByPosition(start);
                                // Items that are not laid out have no view and count as zero
                                // height.
                                sum += (view == null) ? 0 : view.getHeight();
                                if (sum >= h) {
                                    mRecyclerView.smoothScrollBy(0, rect.top - DeviceConfig.displayHeightPixels() + h);
                                    return;
                                }
                            }
                            // Not enough content below, so the same amount is added as bottom
                            // padding first to make room; with the numbers above, padding 300 and
                            // then a 300 px scroll.
                            offset = h + rect.top - DeviceConfig.displayHeightPixels();
                            //setPadding 不能立即生效 ，所以选择后两行代码
                            final int scrollOffset = offset;
                            mRecyclerView.post(() -> {
                                mRecyclerView.setPadding(0, 0, 0, scrollOffset);
                                mRecyclerView.smoothScrollBy(0, scrollOffset);
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Passed to the adapter; type 3 also selects the mood_scenario_hot tag in onAvatarClick.
     */
    protected abstract int adapterType();

    /**
     * Called when a successful load leaves the adapter with no items.
     */
    protected abstract void initEmptyView();

    /**
     * Empties the list and sets state 1, the state isInitLoading reports as initial loading, then
     * asks the host to show its refresh indicator.
     */
    protected void onBeforeRequest() {
        mStateFrameLayout.setState(1);
        if (null != moodAdapter) {
            moodAdapter.setListData(null);
        }
        showRefreshLoading();
    }

    /**
     * 显示刷新动画
     */
    protected void showRefreshLoading() {
        if (null != mRefreshCallBack) {
            mRefreshCallBack.showRefreshLoading(true);
        }
    }

    /**
     * 加载完成
     */
    protected void loadFinish() {
        if (null != mRefreshCallBack) {
            mRefreshCallBack.loadFinish();
        }
    }

    /**
     * hasData goes to setLoadMoreCompleted and is true when the last response held items; an empty
     * adapter then shows state 4 plus the subclass's empty view, otherwise state 3.
     */
    protected void onRequestSuccess(Boolean hasData) {
        if (moodAdapter == null) return;
        moodAdapter.setLoadMoreCompleted(hasData);
        int itemCount = moodAdapter.getItemCount();
        if (itemCount <= 0) {
            mStateFrameLayout.setState(4);
            initEmptyView();
        } else {
            mStateFrameLayout.setState(3);
        }
        loadFinish();
    }

    /**
     * Shows state 2, whose failed page calls onRetry when tapped.
     */
    protected void onRequestFail() {
        moodAdapter.setLoadMoreCompleted(false);
        mStateFrameLayout.setState(2);
    }

    protected abstract void onRetry();

    /**
     * Load-more request, called by the adapter and by onLoadData(false).
     */
    public abstract void onRecyclerViewPullUpToRefresh();

    /**
     * Hook run after a non-appending refresh has replaced the list, given the same requestType.
     */
    public abstract void onRefreshRecycleView(int requestType);

    /**
     * onLoadData(true) issues type 3 through this method.
     */
    public abstract void request(int type);

    @Override
    public void refreshRecycleView(List<MoodHomeInfo> list, int requestType) {
        // Type 4 appends a page; any other type replaces the whole list, pausing and saving the
        // video at currentPosition first so it stops before its data is swapped.
        if (requestType == 4) {
            moodAdapter.addListData(list);
        } else {
            if (null != scrollListener) {
                this.scrollListener.autoPauseAtPositionAndSave(this.scrollListener.currentPosition);
            }
            moodAdapter.setListData(list);
            onRefreshRecycleView(requestType);
        }
        // A null or empty page counts as no data, so an append of 0 items passes false.
        onRequestSuccess(!CollectionUtils.isEmpty(list));
    }

    @Override
    public void refreshFailView(int requestType) {
        // Only a type 1 failure switches to the failed page; other types keep the current content
        // and just close load-more with true.
        if (requestType == 1) {
            onRequestFail();
        } else {
            moodAdapter.setLoadMoreCompleted(true);
        }
        loadFinish();
    }

    @Override
    public void startMoodRecordActivity() {
        // Only flags resumeContinue so onStart and onStop leave playback alone; no screen is
        // started here.
        resumeContinue = true;
    }

    @Override
    public void detailFail(int code, String message) {

    }

    @Override
    public void detailSuccess(BaseMoodInfo mbaseMoodInfo) {

    }

    @Override
    public void likeFail() {

    }

    @Override
    public void likeSuccess(String moodId, long likeCount) {
        if (null != moodAdapter) {
            moodAdapter.likeSuccess(moodId, likeCount);
        }
    }

    @Override
    public void modifySuccess(String id, int status) {
        // Only status 1 updates the item and shows the public tip; other statuses change nothing.
        if (status == 1) {
            moodAdapter.modifyStatusMood(id);
            ToastUtils.showText(getResources().getString(R.string.mood_plaza_more_option_public_tip));
        }
    }

    @Override
    public void modifyFail() {

    }

    @Override
    public void deleteFail() {

    }

    @Override
    public void deleteSuccess(String id) {
        moodAdapter.deleteMood(id);
        // Deleting the last item shows empty state 4 directly, without calling initEmptyView.
        if (moodAdapter.getItemCount() <= 0) {
            mStateFrameLayout.setState(4);
        } else {
            //删除item后，列表自动上移，需要在控件刷新后再自动播放当前item
            new Task(0, (task, resultCode, results) -> {
                // Runs 270 ms after the delete, when the list has moved up, and only if checkRun
                // accepts the activity at that time; the holder now at currentPosition is told it
                // was scrolled to.
                if (checkRun(getActivity())) {
                    if (null != moodAdapter && null != mRecyclerView && null != scrollListener) {
                        moodAdapter.onScrolledToPosition(
                                mRecyclerView.findViewHolderForAdapterPosition(scrollListener.currentPosition), scrollListener.currentPosition
                        );
                    }
                }
            }).postToUI(270L);
        }

    }

    @Override
    public void onAvatarClick(BaseUserEntity userInfo) {
        FragmentActivity activity = getActivity();
        // Activity.isDestroyed exists only from API 17, so older versions check just isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
        isUserPanel = true;
        // Adapter type 3 reports the panel as mood_scenario_hot, every other type as
        // mood_topic_detail.
        String tag = adapterType() == 3 ? "mood_scenario_hot" : "mood_topic_detail";
        UserPanelDialog.show(activity, tag, userInfo.getUserId(), userInfo, false, FollowConfig.FollowSource.MOOD_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity entity, int status) {
                if (null != moodAdapter) {
                    // A follow done in the panel marks the user in the adapter by user id, whereas
                    // onFollowClick marks by list position.
                    moodAdapter.followUser(entity.getUserId());
                }
            }
        });
    }

    @Override
    public void onFollowClick(int position) {
        if (null != moodAdapter) {
            moodAdapter.followUser(position);
        }
        // The toast shows even when moodAdapter is null.
        ToastUtils.showText(R.string.mood_plaza_add_follow_tip);
    }

    @Override
    public void onCommentSend(String recyclerViewTag, MoodHomeInfo.CommentsBean info) {
        moodAdapter.commentMood(recyclerViewTag, info);
        // The draft is cleared once a comment is posted, so the next edit starts empty.
        mTempInput = "";
    }

    @Override
    public void startMoodScenarioActivity(BaseMoodInfo info) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            MoodScenarioActivity.startScenarioAc((BaseActivity) activity, info);
        }
    }

    @Override
    public void startAccompanyDetail(BaseMoodInfo info) {
        resumeContinue = true;
    }

    @Override
    public Activity onProvideActivity() {
        return getActivity();
    }

    private DialogHint moodGiftDialog;

    @Override
    public void onShowMoodGiftPanel(String moodId, String feedUserId, MoodGiftPanelDialog.MoodGiftPanelDialogListener listener) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Keeps a single gift panel: an earlier one is dismissed before the new one is built
            // and shown.
            if (null != moodGiftDialog) {
                moodGiftDialog.dismiss();
                moodGiftDialog = null;
            }
            moodGiftDialog = DialogHint.make(MoodGiftPanelDialog.Companion.make(activity, moodId, feedUserId, listener));
            moodGiftDialog.show();
        }
    }

    @Override
    public void startCommentPanel(BaseMoodInfo info, MoodHomeInfo.CommentsBean commentInfo, String position) {
        isCommentPanel = true;
        pauseContinue = true;
        Intent intent = new Intent(getContext(), MoodCommentActivity.class);
        intent.putExtra("mood_id", info.getFeedId());
        intent.putExtra("mood_cover", info.getCover());
        intent.putExtra("userId", info.getUser().getUserId());
        intent.putExtra("mood_status", info.getStatus());
        if (null != commentInfo) {
            intent.putExtra("mood_comment", commentInfo);
        }
        startActivityForResult(intent, COMMENT_PANEL);
        Activity activity = getActivity();
        if (checkRun(activity)) {
            // Zero animation resources turn off the window transition into the comment panel.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startCommentEdit(int position) {
        if (null != scrollListener) {
            scrollListener.isInEditMode = true;
        }
        pauseContinue = true;
        // Switching to another item discards the draft, while reopening on the same item passes
        // the kept draft as the text extra.
        if (this.position != position) {
            this.position = position;
            mTempInput = "";
        }
        Intent intent = new Intent(getContext(), MoodCommentInputActivity.class);
        intent.putExtra("tab_type", 1);
        intent.putExtra("text", mTempInput);
        startActivityForResult(intent, EDIT_COMMENT);
    }

    @Override
    public void startShare(BaseMoodInfo info) {
        isShareActivity = true;
        pauseContinue = true;
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            Intent intent = new Intent(getContext(), NewShareActivity.class);
            intent.putExtra("is_mv", info.isMv());
            MoodRelatedAccompanyEntity relatedAccompanyEntity = info.getRelatedAccompany();
            if (relatedAccompanyEntity != null) {
                intent.putExtra("beatId", relatedAccompanyEntity.getBeatId());
            }
            intent.putExtra("name", info.getTypeNameVal(getActivity()));
            intent.putExtra("share_index", 9);
            intent.putExtra("SCRIPT_TYPE", info.getLocalType());
            intent.putExtra("mood_cover", info.getCover());
            intent.putExtra("mood_id", info.getFeedId());
            intent.putExtra("url", info.getCover());
            intent.putExtra("duration", info.getVideoDuration());
            intent.putExtra("base_user_entity", info.getUser());
            intent.putExtra("mood_is_hq", info.isHQ());
            if (null != info.getSingScore()) {
                intent.putExtra("score", info.getSingScore());
            }
            if (info.getChorusStatus() == 2 && null != info.getChorusUser()) {
                intent.putExtra("chorus_user_entity", info.getChorusUser());
            }
            // activity was confirmed by checkRun above, so its resources are used for the save
            // ending title.
            intent.putExtra("mood_download_ending_title", info.generateSave2LocalEndingTitle(activity.getResources()));
            startActivity(intent);
        }
    }

    @Override
    public void onDataListRefreshed(int dataSize) {
        //数据刷新后，自动播放当前位置的视频，没有当前位置时播放首个视频ITEM
        mRecyclerView.postDelayed(() -> {
            // isResumed is checked again after the 500 ms delay because the fragment may have
            // paused meanwhile. Example: currentPosition -1 with 10 items plays item 0; with 0
            // items, -1 is passed on unchanged.
            if (this.isResumed()) {
                if (null != scrollListener) {
                    int scrollTo = scrollListener.currentPosition;
                    if (scrollTo < 0 && dataSize > 0) {
                        scrollTo = 0;
                    }
                    scrollListener.autoPlayAtPosition(scrollTo);
                }
            }
        }, 500);
    }

    @Override
    public void onExtraPositionSelected(int positionSelected, boolean scrollToThis) {
        if (null == scrollListener) return;
        // Records the position the scroll listener treats as current, so later playback and player
        // callbacks refer to that item.
        scrollListener.currentPosition = positionSelected;
    }

    @Override
    public boolean isToastAvailable() {
        // Toasts are allowed only while the fragment is resumed.
        return this.isResumed();
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        // args[0] must hold the keyboard height for event 50 and the mute flag for event 64; any
        // other type makes these casts throw ClassCastException.
        if (id == 51) {
            if (null != scrollListener) {
                this.scrollListener.autoPauseAtPositionAndSave(this.scrollListener.currentPosition);
            }
        } else if (id == 50) {
            onKeyboardUp((Integer) args[0]);
        } else if (id == 64) {
            if (needSetVoice()) {
                moodAdapter.setMute(((Boolean) args[0]).booleanValue());
            }
        }
    }

    /**
     * Subclasses return false to ignore mute events.
     */
    public boolean needSetVoice() {
        return true;
    }

    @Override
    public void onPlayStateChange(String videoToken, String videoSrc, int playState, int errorCode, Object... args) {
        if (null == moodAdapter) return;
        if (null == scrollListener) return;
        MoodVideoView currentMoodView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (null == currentMoodView) return;
        if (!currentMoodView.isCurrentVideo(videoToken, videoSrc, errorCode)) return;
        Activity activity = getActivity();
        if (!checkRun(activity)) return;
        switch (playState) {
            case 1://preparing
                activity.runOnUiThread(currentMoodView::onStartPreparing);
                break;
            case 2://prepared
                // prepared needs three Integer args, passed to onPrepared in order; with fewer the
                // event is dropped.
                if (null == args || args.length < 3) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    currentMoodView.onPrepared((Integer) args[0], (Integer) args[1], (Integer) args[2]);
                });
                break;
            case 4://start
                activity.runOnUiThread(currentMoodView::onPlay);
                break;
            case 5://pause
                activity.runOnUiThread(currentMoodView::onPause);
                break;
            case 6://stop
                activity.runOnUiThread(currentMoodView::onStop);
                break;
            case 7://play complete
                activity.runOnUiThread(() -> {
                    boolean looping = false;
                    // looping is true only when exactly one Boolean arg says so.
                    if (null != args && args.length == 1 && args[0] instanceof Boolean) {
                        looping = (boolean) args[0];
                    }
                    currentMoodView.setPlayComplete(looping);
                });
                break;
            case 3://buffering
                activity.runOnUiThread(currentMoodView::onBuffer);
                break;
            case -1://error
                activity.runOnUiThread(currentMoodView::onError);
                break;
            case 0://idle
            // Idle and any unrecognised state both reset the view through onIdle.
            default:
                activity.runOnUiThread(currentMoodView::onIdle);
                break;
        }
    }

    @Override
    public void onProgressChange(String videoToken, String videoSrc, int errorCode, int duration, int position, int percentage) {
        if (null == scrollListener) return;
        MoodVideoView currentMoodView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (null == currentMoodView) return;
        if (!currentMoodView.isCurrentVideo(videoToken, videoSrc, errorCode)) return;
        Activity activity = getActivity();
        if (!checkRun(activity)) return;
        // The same duration and position also drive the avatar effect of the current item.
        activity.runOnUiThread(() -> {
            currentMoodView.setDurationTime(duration);
            currentMoodView.onUpdateProgress(position);
            moodAdapter.dealAvatarDynamicEffect(duration, position, scrollListener.currentPosition);
        });
    }

    @Override
    public void onSeekResult(String videoToken, String videoSrc, int errorCode, boolean successful) {
        if (null == scrollListener) return;
        MoodVideoView currentMoodView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (null == currentMoodView) return;
        if (!currentMoodView.isCurrentVideo(videoToken, videoSrc, errorCode)) return;
        Activity activity = getActivity();
        if (!checkRun(activity)) return;
        activity.runOnUiThread(() -> {
            currentMoodView.onSeekComplete(successful);
            // After a seek the current item's avatar effect is reset so it follows the new
            // position.
            moodAdapter.resetStateAvatarDynamicEffect(scrollListener.currentPosition, true);
        });
    }

    @Override
    public void onCurrentMediaInfoChange(String videoToken, String videoSrc) {
    }

    @Override
    public void onCacheProgressChange(String videoToken, String videoSrc, int cachePercent) {
    }

    @Override
    public void onViewCanTouchIntercept(boolean intercept) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void onReceivedCheckPermission(Runnable task) {
        // Below Android 10 saving video to shared storage needs the storage permission, so the
        // task runs only once the dialog reports it handled; from Android 10 on it runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_SAVE_VIDEO, new SimpleIonDialogClickListener() {
                    @Override
                    public void onPermissionResult(boolean isHandle, PermissionsTypeV2 permissionsType, long requestCode) {
                        if (isHandle) {
                            task.run();
                        }
                    }
                });
            }
        } else {
            task.run();
        }
    }

    /**
     * Built as a field initializer so it exists when onViewCreated hands it to the adapter; each
     * callback looks up the holder at the scroll listener's currentPosition.
     */
    private final MoodVideoView.GiftTrackActionListener giftTrackActionListener = new MoodVideoView.GiftTrackActionListener() {
        @Override
        public void onStartGiftTrack(String videoToken, String videoSrc, Integer seq) {
            MoodAdapter.MoodHolder currentViewHolder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (currentViewHolder != null && isStarted) {
                MoodVideoView moodVideoView = currentViewHolder.getMoodVideoView();
                if (moodVideoView != null) {
                    if (moodVideoView.isCurrentVideo(videoToken, videoSrc, seq)) {
                        currentViewHolder.startTrackAnim(null);
                    }
                }
            }
        }

        @Override
        public void onStopGiftTrack(String videoToken, String videoSrc, Integer seq) {
            // Stopping does not compare the video, so any stop event ends the current holder's
            // track animation.
            MoodAdapter.MoodHolder currentViewHolder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (currentViewHolder != null) {
                MoodVideoView moodVideoView = currentViewHolder.getMoodVideoView();
                if (moodVideoView != null) {
                    currentViewHolder.stopTrackAnim();
                }
            }
        }

        @Override
        public void onGiftTackRePlay(String videoToken, String videoSrc, Integer seq) {
            MoodAdapter.MoodHolder currentViewHolder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (currentViewHolder != null) {
                MoodVideoView moodVideoView = currentViewHolder.getMoodVideoView();
                if (moodVideoView != null) {
                    if (moodVideoView.isCurrentVideo(videoToken, videoSrc, seq)) {
                        currentViewHolder.replayTrackGiftAnim();
                    }
                }
            }
        }
    };

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onLoadData(boolean refresh) {
        // A refresh maps to request type 3; otherwise the next page is loaded.
        if (refresh) {
            request(3);
        } else {
            onRecyclerViewPullUpToRefresh();
        }
    }

    @Override
    public boolean isInitLoading() {
        // Before the view exists, or while in state 1, the list counts as initially loading.
        return mStateFrameLayout == null || mStateFrameLayout.getState() == 1;
    }

    /**
     * 模拟下拉刷新
     */
    public abstract void simulatePullDownToRefresh();
}
