/*
 * Shows a vertical feed of mood posts in a RecyclerView and keeps video playback of the current
 * item in step with the shared MediaPlayerManager. It also sends item actions such as comments,
 * sharing, gifts, profile panels and the detail page to other screens and dialogs. Subclasses
 * supply the layout, the adapter type, the request calls and storage for the saved scroll and play
 * position, and the presenter reports back through refreshRecycleView and refreshFailView. The
 * lifecycle callbacks read the flags resumeContinue, pauseContinue, isPageShowing and
 * isMoodDetailActivity to decide whether the item at scrollListener.currentPosition is paused or
 * resumed when the page is left and shown again. onViewCreated builds the presenter, adapter and
 * scroll listener, and many later callbacks use these without null checks.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.controller.activity.mood.MoodScenarioActivity;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentActivity;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentInputActivity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.adapter.home.MoodAdapter;
import com.pelnoren.chunk.controller.adapter.home.MoodHomeAdapter;
import com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.mood.MoodScrollListener;
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HomeMoodListFragment extends BaseFragment implements MoodHomePresenter.IView,
        MoodAdapter.IMoodAdapter, IFragmentPager, EventObserver,
        MediaPlayListener, HomeRedirection, IFragmentPagerStatus {

    /**
     * presenter, moodAdapter, scrollListener, mRecyclerView and mStateFrameLayout are all set in
     * onViewCreated and stay null before the view exists.
     */
    protected MoodHomePresenter presenter;
    protected MoodAdapter moodAdapter;
    protected RecyclerView mRecyclerView;
    protected MoodScrollListener scrollListener;
    protected NestedStateFrameLayout mStateFrameLayout;
    /**
     * Draft comment text carried between edit sessions. It is filled from the EDIT_COMMENT result,
     * cleared when a comment is sent and reset when editing moves to a different item.
     */
    private String mNewestTempInput;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private final int EDIT_COMMENT = 1001;
    private final int COMMENT_PANEL = 1002;
    /**
     * When set, the next onResume clears both continue flags and restarts the current item with
     * its saved status. onPause then pauses, and onStart and onStop leave playback alone.
     */
    public boolean resumeContinue = false;
    /**
     * Set before opening the comment panel, comment editor or share screen; onResume only clears
     * it and does not restart playback.
     */
    public boolean pauseContinue = false;
    /**
     * onResume resets this to true; onPause pauses playback when it is false, and onStart and
     * onStop act only while it is true.
     */
    public boolean isPageShowing = true;
    /**
     * Set when the user panel or the share screen opens; onResume clears both.
     */
    public boolean isUserPanel = false;
    public boolean isShareActivity = false;
    /**
     * isSelected follows onPageIn and onPageOut. isStarted is true between onStart and onStop, and
     * gift track animations start only while it is true.
     */
    protected boolean isSelected = false;
    protected boolean isStarted = false;
    /**
     * Receives the detail page result. It reads the mood id, comment count, gift price and
     * optional mood, and each adapter update runs only when its value is positive or non-null. It
     * is registered in a field initializer because AndroidX requires registration before the
     * fragment is created.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data == null) return;
                    // The optional "data" mood supplies the like count and liked state that
                    // likeMood applies to the item with moodId.
                    BaseMoodInfo mood = data.getParcelableExtra("data");
                    String moodId = data.getStringExtra("mood_id");
                    int commentNum = data.getIntExtra("mood_comment_num", 0);
                    long giftPrice = data.getLongExtra("mood_detail_gift_price", 0);
                    if (giftPrice > 0 && moodAdapter != null) {
                        moodAdapter.refreshMoodGiftPrice(moodId, giftPrice);
                    }
                    if (commentNum > 0 && moodAdapter != null) {
                        moodAdapter.commentMood(moodId, commentNum);
                    }
                    if (mood != null && moodAdapter != null) {
                        moodAdapter.likeMood(moodId, mood.getLikeCount(), mood.isLike());
                    }
                }
            });

    /**
     * True from the end of onViewCreated until onDestroyView.
     */
    protected boolean isViewCreated = false;


    /**
     * While true, the next onResume pauses the current item and calls requestEntry. It starts true
     * so the first resume loads data, and clearAndRequest sets it again.
     */
    private boolean TREND_REQUEST_DATA = true;
    /**
     * Adapter position of the item whose comment is being edited. It stays -1 until
     * startCommentEdit runs, and onKeyboardUp ignores negative values.
     */
    private int position = -1;
    /**
     * True from onCreateView until the first onResume; setPageActive sets resumeContinue only
     * after that.
     */
    private boolean isFirstTimeResumeSinceCreateView = true;
    /**
     * Set in onResume, so onStart never auto-plays on the very first start, only on later
     * restarts.
     */
    private boolean isFragmentResumed = false;
    /**
     * True until the first onResume and again after each onPause; clickCanPlay returns its
     * negation.
     */
    private boolean isFragmentPaused = true;
    /**
     * Set when a video click opens the detail page so the following onStart does not auto-play;
     * onResume clears it.
     */
    private boolean isMoodDetailActivity = false;
    /**
     * Read from the "key_1" argument in setArguments and false when that key is absent.
     */
    protected boolean hasLoadedByHomeHC = false;

    abstract protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    abstract protected int adapterType();

    /**
     * Stores the first visible position and its top offset. onPause and toTopAndRefresh write it,
     * and a type 5 result reads it back through getCachePosition.
     */
    abstract protected void cachePosition(ViewModelListPositionCache viewModelListPositionCache);

    /**
     * Stores scrollListener.currentPosition in onPause; a type 5 result restores it through
     * getCachePlayPosition.
     */
    abstract protected void cachePlayPosition(int currentPosition);

    abstract protected ViewModelListPositionCache getCachePosition();

    abstract protected Integer getCachePlayPosition();

    /**
     * Cached list used by onMoodLick when no adapter exists.
     */
    abstract protected List<MoodHomeInfo> getCacheDate();

    /**
     * Load-more hook; it receives the newest loaded item's create time and the adapter's current
     * item count.
     */
    abstract protected void addData(long time, int itemCount);

    /**
     * Called from onResume when a load is pending (TREND_REQUEST_DATA).
     */
    abstract protected void requestEntry();

    /**
     * Types used here are 1 (retry from the failed page), 3 (refresh after scrolling to top) and 4
     * (load more). refreshRecycleView appends for 4, restores the cached position for 5, and
     * scrolls to the top for every other type.
     */
    abstract protected void request(int requestType);

    /**
     * 是否需要设置各个item的声音
     */
    public boolean needSetVoice() {
        // A subclass that returns false makes onNotify ignore event 64, so the adapter's mute
        // state is left as it is.
        return true;
    }

    public HomeMoodListFragment() {
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // The flag is read here, as soon as arguments are attached. It defaults to false when args
        // is null.
        super.setArguments(args);

        if (args != null) {
            hasLoadedByHomeHC = args.getBoolean("key_1", false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks that the coming onResume is the first one for this view, so setPageActive will not
        // set resumeContinue before it.
        isFirstTimeResumeSinceCreateView = true;
        // Tells the player manager a play page exists and subscribes this fragment to play
        // callbacks; onDestroyView undoes both.
        MediaPlayerManager.ins().playPageCreate();
        MediaPlayerManager.ins().registerPlayListener(this);
        // The permission launcher is registered once, on the first view creation. Results are
        // broadcast as an event keyed by the hashCode of the current PermissionNoticeUtils
        // instance, which must be assigned right after.
        if (mActivityResultLauncher == null) mActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> permissions) {
                        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), permissions);
                    }
                });
        mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
        // The subclass layout must contain R.id.stateFrameLayout and R.id.moodListRecycleView,
        // which onViewCreated looks up.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Used below without a null check, so the view must be present in the subclass layout.
        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        //重试点击事件
        mStateFrameLayout.setFailedPageClickedListener(() -> {
            // Retry puts the layout into state 1, which isInitLoading reports as initial loading,
            // then requests the first page with type 1 and asks a refresh-capable parent to show
            // its loading indicator.
            mStateFrameLayout.setState(1);
            request(1);
            Fragment fragment = getParentFragment();
            if (fragment instanceof IRefreshChildCallback) {
                ((IRefreshChildCallback) fragment).showRefreshLoading(true);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.moodListRecycleView);
        // first_padding holds padding_huge and last_padding holds padding_normal. The decoration
        // gives adapter position 0 the smaller padding_normal top gap and every other item
        // padding_huge.
        final int first_padding = getResources().getDimensionPixelOffset(R.dimen.padding_huge);
        final int last_padding = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? last_padding : first_padding;
            }
        });
        // The presenter reports results back through the IView methods of this fragment and is
        // released in onDetach.
        presenter = new MoodHomePresenter(getActivity(), this);

        //初始化recycleView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        if (mRecyclerView != null) {
            // The adapter receives the recycler and presenter, and setMoodAdapter(this) sends item
            // actions back here. The scroll listener tracks the current play position and reports
            // list positions to setVisiblePosition.
            mRecyclerView.setLayoutManager(layoutManager);
            moodAdapter = new MoodHomeAdapter(getActivity(), mRecyclerView, presenter, giftTrackActionListener);
            mRecyclerView.setAdapter(moodAdapter);
            moodAdapter.setType(adapterType());
            moodAdapter.setMoodAdapter(this);
            scrollListener = new MoodScrollListener(this, mRecyclerView, moodAdapter);
            scrollListener.setOnVisiblePosition(this::setVisiblePosition);
            mRecyclerView.addOnScrollListener(scrollListener);
            // Load more falls back to request type 4 when the adapter has no latest item.
            // Otherwise it passes the newest item's create time and the item count to addData.
            moodAdapter.setLoadMoreCallback(() -> {
                MoodHomeInfo moodHomeInfo = moodAdapter.getLatestData();
                if (moodHomeInfo == null) {
                    request(4);
                } else {
                    addData(moodHomeInfo.getCreateTime(), moodAdapter.getItemCount());
                }
            });
        }
        // Event 51 pauses and saves the current item and event 64 carries a mute flag in args[0];
        // both are handled in onNotify, and the listener is removed in onDestroyView.
        EventProxy.addEventListener(this, 51, 64);
        isViewCreated = true;
    }

    /**
     * Empty hook that subclasses override to apply the visibility and alpha computed by
     * setVisiblePosition.
     */
    public void setTabViewState(int visibility, float alpha) {
        
    }
    
    public void setVisiblePosition(int position) {
        // Compares the reported position with the topics item position. -1 means there is no
        // topics item, and positions before that item hide the state.
        if(getActivity() == null || getActivity().isFinishing()) return;
        if(topicsPosition() == -1) {
            setTabViewState(View.GONE, 1.0f);
            return;
        }

        // Past the topics item the state is fully visible. At the topics item it fades in only
        // after the item's top has scrolled above the list.
        if(position > topicsPosition()) {
            setTabViewState(View.VISIBLE, 1.0f);
        } else if(position == topicsPosition()) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                View topicsView = layoutManager.findViewByPosition(position);
                if (topicsView != null && topicsView.getTop() <= 0) {
                    // visibleVHeight is the part of the topics item still on screen, clamped at 0.
                    // amputationHeight is half the grid height plus 20dp.
                    int visibleVHeight = topicsView.getTop() + topicsView.getHeight();
                    visibleVHeight = visibleVHeight > 0 ? visibleVHeight : 0;
                    View gridView = topicsView.findViewById(R.id.itemHomeMoodTopicViewRecycler);
                    if (gridView != null) {
                        int amputationHeight = gridView.getHeight() / 2 + DipPxConversion.dip2px(getActivity(), 20);
                        // Example with a density of 2 and a 400px grid: amputation is 200+40=240px
                        // and the 15dp threshold is 30px. A visible height of 120px gives alpha
                        // 1-0.5+0.1=0.6, and 20px gives full opacity.
                        if (DipPxConversion.dip2px(getActivity(), 15) >= visibleVHeight) {
                            setTabViewState(View.VISIBLE, 1.0f);
                        } else if (visibleVHeight <= amputationHeight) {
                            setTabViewState(View.VISIBLE, (1 - (float) visibleVHeight/amputationHeight) + 0.1f);
                        } else {
                            setTabViewState(View.GONE, 1.0f);
                        }
                    }
                }
            }
        } else {
            setTabViewState(View.GONE, 1.0f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Restarts playback only on restarts after a resume, only while the page is showing, and
        // not when onResume will handle resumeContinue or the detail page was just left.
        if (isFragmentResumed && isPageShowing && !resumeContinue && !isMoodDetailActivity) {
            scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Resets the per-visit flags, then picks one branch: run a pending load, restore playback
        // for resumeContinue, or just clear pauseContinue.
        isFragmentResumed = true;
        isPageShowing = true;
        isUserPanel = false;
        isShareActivity = false;
        isFirstTimeResumeSinceCreateView = false;
        isFragmentPaused = false;
        isMoodDetailActivity = false;
        if (TREND_REQUEST_DATA) {
            TREND_REQUEST_DATA = false;
            // Pauses the current item before the new data replaces the list, then shows the
            // parent's loading indicator and starts the load.
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition);

            Fragment fragment = getParentFragment();
            if (fragment instanceof IRefreshChildCallback) {
                ((IRefreshChildCallback) fragment).showRefreshLoading(true);
            }
            requestEntry();
        } else if (resumeContinue) {
            resumeContinue = false;
            pauseContinue = false;
            scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition);
        } else if (pauseContinue) {
            pauseContinue = false;
        }
        if (mRecyclerView != null) {
            // Resets the bottom padding to padding_max, replacing any larger padding onKeyboardUp
            // added. clipToPadding false lets items draw into that padding.
            mRecyclerView.post(() -> {
                mRecyclerView.setPadding(0, 0, 0, mRecyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max));
                mRecyclerView.setClipToPadding(false);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the comment editor returns OK, edit mode ends and any bottom padding is reset to
        // padding_max.
        if (requestCode == EDIT_COMMENT && resultCode == Activity.RESULT_OK) {
            scrollListener.isInEditMode = false;
            if (mRecyclerView != null && mRecyclerView.getPaddingBottom() > 0) {
                mRecyclerView.post(() -> {
                    mRecyclerView.setPadding(0, 0, 0, mRecyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max));
                    mRecyclerView.setClipToPadding(false);
                });
            }
            if (data != null) {
                // The returned text becomes the draft. It is sent only when it is non-empty and
                // "mood_send" is true, otherwise it is kept for the next startCommentEdit.
                mNewestTempInput = FormatRulesUtils.replaceBr(data.getStringExtra("initial_text"));
                boolean send = data.getBooleanExtra("mood_send", false);
                if (!TextUtils.isEmpty(mNewestTempInput) && send) {
                    presenter.commentMood(mNewestTempInput);
                }
            }
        }
        if (requestCode == COMMENT_PANEL && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The default of -1 means only a positive returned comment count updates the item.
                int commentNum = data.getIntExtra("mood_comment_num", -1);
                if (commentNum > 0) {
                    moodAdapter.commentMood(data.getStringExtra("mood_id"), commentNum);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LinearLayoutManager layoutManager = null;
        if (mRecyclerView != null) {
            layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        }
        if (layoutManager != null) {
            // Saves the first visible position and that view's top, which is negative when the
            // item is partly scrolled off. The offset keeps its default when the view cannot be
            // found.
            ViewModelListPositionCache cachePosi = new ViewModelListPositionCache();
            cachePosi.position = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(cachePosi.position);
            if (firstView != null) {
                cachePosi.offset = firstView.getTop();
            }
            cachePosition(cachePosi);
            cachePlayPosition(scrollListener.currentPosition);
        }
        // Pauses only when a return should restart playback (resumeContinue) or the page is no
        // longer showing; otherwise playback is left running.
        if (resumeContinue || !isPageShowing) {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition);
        }
        isFragmentPaused = true;
    }

    @Override
    public void onStop() {
        // isStarted is cleared first, so gift track animations stop starting.
        isStarted = false;
        // Pauses only while the app is in the foreground, the page is showing and no
        // resumeContinue restart is pending.
        if (!ActivityStack.isBackground() && isPageShowing && !resumeContinue) {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition);
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        EventProxy.removeEventListener(this);
        // Dropping the listener stops any further intercept updates to the outer pager after the
        // view is gone.
        interceptListener = null;
        MediaPlayerManager.ins().playPageDestroy();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onDestroyView();
    }

    /**
     * Clears presenter and adapter data and makes the list visible, but the request itself runs
     * from the next onResume through requestEntry.
     */
    public void clearAndRequest() {
        if (presenter != null) {
            presenter.clearData();
        }
        onBeforeRequest();
        TREND_REQUEST_DATA = true;
    }


    public void onKeyboardUp(Integer keyBoardHeight) {
        // Acts only while an item's comment is being edited and that item is visible. It checks
        // whether the keyboard would cover the item's edit field.
        if (position >= 0 && scrollListener.isInEditMode) {
            RecyclerView.LayoutManager layoutManager = null;
            if (mRecyclerView != null) {
                layoutManager = mRecyclerView.getLayoutManager();
            }
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                if (position >= first && position <= last) {
                    Rect rect = new Rect();
                    // Assumes the holder at the edited position is a MoodHolder.
                    MoodAdapter.MoodHolder holder = (MoodAdapter.MoodHolder) mRecyclerView.findViewHolderForAdapterPosition(position);

                    if (holder != null) {
                        holder.mItemMoodEditComment.getGlobalVisibleRect(rect);
                        // Screen height minus the field's top is the room below the field.
                        // Example: height 2000, top 1500 and keyboard 800 give 500 < 800, so
                        // 1500-2000+800=300px must scroll.
                        if (DeviceConfig.displayHeightPixels() - rect.top < keyBoardHeight) {
                            int nextIndex = position + 1;
                            int dataCount = moodAdapter.getItemCount();
                            int nextH = 0;
                            // Sums the heights of the following items that are laid out, with
                            // views not found counting 0. Once they cover the keyboard height, the
                            // list can scroll by the overlap without extra padding.
                            for (int i = nextIndex; i < dataCount; i++) {
                                View view = linearLayoutManager.findViewByPosition(i);
                                int viewHeight = view == null ? 0 : view.getHeight();
                                nextH += viewHeight;
                                if (nextH >= keyBoardHeight) {
                                    mRecyclerView.smoothScrollBy(0, rect.top - DeviceConfig.displayHeightPixels() + keyBoardHeight);
                                    return;
                                }
                            }
                            //需要把recycleView的bottom撑起来再滑动
                            final int last_empty_height = keyBoardHeight + rect.top - DeviceConfig.displayHeightPixels();
                            mRecyclerView.post(() -> {
                                mRecyclerView.setPadding(0, 0, 0, last_empty_height);
                                mRecyclerView.smoothScrollBy(0, last_empty_height);
                            });
                        }
                    }
                }
            }
        }
    }

    //请求前
    private void onBeforeRequest() {
        // Shows the list and empties the adapter so the next result starts from a blank list.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (moodAdapter != null) {
            moodAdapter.setListData(null);
        }
    }

    //请求成功
    private void onRequestSuccess() {
        // An empty result sets state 4 and calls the initEmptyView hook, otherwise state 3; in
        // both cases the parent is then told loading finished.
        if (moodAdapter.getItemCount() <= 0) {
            mStateFrameLayout.setState(4);
            initEmptyView();
        } else {
            mStateFrameLayout.setState(3);
        }
        onLoadFinish();
    }

    //load结束
    private void onLoadFinish() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof IRefreshChildCallback) {
            ((IRefreshChildCallback) fragment).loadFinish();
        }
    }


    //请求失败
    private void onRequestFail() {
        // Only a failed type 1 request reaches this state; its retry click is wired in
        // onViewCreated.
        mStateFrameLayout.setState(2);
        moodAdapter.setLoadMoreCompleted(false);
    }

    public void setPageActive(int position) {
        // The position argument is not read. resumeContinue is set only after the first resume, so
        // the next onResume restarts playback.
        if (!isFirstTimeResumeSinceCreateView) {
            resumeContinue = true;
        }
    }

    @Override
    public void refreshRecycleView(List<MoodHomeInfo> list, int requestType) {
        // Type 4 appends the page without changing the state layout or calling the parent.
        // setLoadMoreCompleted receives whether the page was non-empty.
        if (requestType == 4) {
            moodAdapter.addListData(list);
            moodAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list));
        } else {
            // Pauses and saves the current item before its holder is replaced by the new list.
            scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition);
            moodAdapter.setListData(list);
            moodAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list));
            onRequestSuccess();
            if (requestType == 5) {
                LinearLayoutManager layoutManager = null;
                if (mRecyclerView != null) {
                    layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
                if (layoutManager != null) {
                    // Type 5 restores the saved scroll position and offset, then the saved play
                    // position. The play position is restored only when a scroll cache exists.
                    ViewModelListPositionCache cachePosi = getCachePosition();
                    if (cachePosi != null) {
                        layoutManager.scrollToPositionWithOffset(cachePosi.position, cachePosi.offset);
                        Integer cachePlayPosition = getCachePlayPosition();
                        if (cachePlayPosition != null) {
                            scrollListener.currentPosition = cachePlayPosition;
                        }
                    }
                }
            } else {
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }
    }

    public int topicsPosition() {
        // The cast holds because onViewCreated always creates a MoodHomeAdapter.
        // setVisiblePosition treats -1 as no topics item.
        return ((MoodHomeAdapter) moodAdapter).getTopicsPosition();
    }

    @Override
    public void refreshFailView(int requestType) {
        // setLoadMoreCompleted(true) runs first; for type 1, onRequestFail then overrides it with
        // false and shows the failed state.
        moodAdapter.setLoadMoreCompleted(true);
        if (requestType == 1) {
            onRequestFail();
        }
        onLoadFinish();
    }

    @Override
    public void likeSuccess(String feedId, long likeCount) {
        if (moodAdapter != null) {
            moodAdapter.likeSuccess(feedId, likeCount);
        }
    }

    /**
     * Presenter callbacks that this base class leaves empty; subclasses may override them.
     */
    @Override
    public void likeFail() {

    }

    @Override
    public void detailSuccess(BaseMoodInfo moodInfo) {

    }

    @Override
    public void detailFail(int type, String message) {

    }

    @Override
    public void scrollListToTop() {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void modifySuccess(String feedId, int status) {
        // Only status 1 updates the item and shows the made-public toast.
        if (status == 1) {
            moodAdapter.modifyStatusMood(feedId);
            ToastUtils.showText(getResources().getString(R.string.mood_plaza_more_option_public_tip));
        }
    }

    @Override
    public void modifyFail() {

    }

    @Override
    public void deleteSuccess(String feedId) {
        // Removes the item, then later on the UI thread through postToUI(270) re-notifies the
        // adapter for whichever item now sits at currentPosition. checkRun gates on the activity.
        moodAdapter.deleteMood(feedId);
        new Task(0, (last, code, data) -> {
            if (checkRun(getActivity())) {
                if (moodAdapter != null && mRecyclerView != null && scrollListener != null) {
                    moodAdapter.onScrolledToPosition(mRecyclerView.findViewHolderForAdapterPosition(scrollListener.currentPosition), scrollListener.currentPosition);
                }
            }
        }).postToUI(270);
    }

    @Override
    public void deleteFail() {

    }

    @Override
    public void onAvatarClick(BaseUserEntity entity) {
        FragmentActivity activity = getActivity();
        // isDestroyed exists only from API 17, so older devices check null and finishing only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (activity == null || activity.isFinishing() || activity.isDestroyed()) : (activity == null || activity.isFinishing())) {
            return;
        }

        // Marks the user panel as open. A follow change made in the panel updates the adapter's
        // follow state for that user.
        isUserPanel = true;
        UserPanelDialog.show(activity, "mood_home", entity.getUserId(), entity, false, FollowConfig.FollowSource.MOOD_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity entity, int status) {
                if (moodAdapter != null) {
                    moodAdapter.followUser(entity.getUserId());
                }
            }
        });
    }

    @Override
    public void onFollowClick(int userId) {
        if (moodAdapter != null) {
            moodAdapter.followUser(userId);
        }
        ToastUtils.showText(R.string.mood_plaza_add_follow_tip);
    }

    @Override
    public void onCommentSend(String content, MoodHomeInfo.CommentsBean bean) {
        // The adapter shows the sent comment and the draft is cleared so the next edit starts
        // empty.
        moodAdapter.commentMood(content, bean);
        mNewestTempInput = "";
    }

    @Override
    public void startCommentPanel(BaseMoodInfo moodInfo, MoodHomeInfo.CommentsBean hotComment, String mode) {
        // pauseContinue makes the next onResume leave playback alone. The result returns under
        // COMMENT_PANEL, and a zero-duration transition removes the open animation.
        pauseContinue = true;
        Intent intent = new Intent(getContext(), MoodCommentActivity.class);
        intent.putExtra("mood_id", moodInfo.getFeedId());
        intent.putExtra("mood_cover", moodInfo.getCover());
        // moodInfo.getUser() must be non-null here.
        intent.putExtra("userId", moodInfo.getUser().getUserId());
        intent.putExtra("mood_status", moodInfo.getStatus());
        if (hotComment != null) {
            intent.putExtra("mood_comment", hotComment);
        }
        startActivityForResult(intent, COMMENT_PANEL);
        Activity activity = getActivity();
        if (checkRun(activity)) {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startCommentEdit(int position) {
        // Edit mode lets onKeyboardUp scroll the field above the keyboard. The draft is kept when
        // the same item is edited again and reset when another item is chosen.
        scrollListener.isInEditMode = true;
        pauseContinue = true;
        if (this.position != position) {
            this.position = position;
            mNewestTempInput = "";
        }
        Intent intent = new Intent(getContext(), MoodCommentInputActivity.class);
        intent.putExtra("tab_type", 1);
        intent.putExtra("text", mNewestTempInput);
        startActivityForResult(intent, EDIT_COMMENT);
    }

    @Override
    public void startShare(BaseMoodInfo moodInfo) {
        // Both flags are set even when the activity check below fails and nothing is started.
        isShareActivity = true;
        pauseContinue = true;
        FragmentActivity activityC = getActivity();
        if (checkRun(activityC)) {
            Intent intent = new Intent(getContext(), NewShareActivity.class);
            intent.putExtra("is_mv", moodInfo.isMv());
            MoodRelatedAccompanyEntity relatedAccompany = moodInfo.getRelatedAccompany();
            if (relatedAccompany != null) {
                intent.putExtra("beatId", relatedAccompany.getBeatId());
            }
            intent.putExtra("name", moodInfo.getTypeNameVal(getActivity()));
            intent.putExtra("share_index", 9);
            intent.putExtra("SCRIPT_TYPE", moodInfo.getLocalType());
            intent.putExtra("mood_cover", moodInfo.getCover());
            intent.putExtra("mood_id", moodInfo.getFeedId());
            intent.putExtra("url", moodInfo.getCover());
            intent.putExtra("duration", moodInfo.getVideoDuration());
            intent.putExtra("base_user_entity", moodInfo.getUser());
            intent.putExtra("mood_is_hq", moodInfo.isHQ());
            // Score is added only when present; the chorus user is added only for chorus status 2
            // with a non-null user.
            if (moodInfo.getSingScore() != null) {
                intent.putExtra("score", moodInfo.getSingScore());
            }
            if (moodInfo.getChorusStatus() == 2 && moodInfo.getChorusUser() != null) {
                intent.putExtra("chorus_user_entity", moodInfo.getChorusUser());
            }
            intent.putExtra("mood_download_ending_title", moodInfo.generateSave2LocalEndingTitle(activityC.getResources()));
            activityC.startActivity(intent);
        }
    }

    @Override
    public void startMoodScenarioActivity(BaseMoodInfo moodInfo) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Assumes the hosting activity is a BaseActivity.
            MoodScenarioActivity.startScenarioAc((BaseActivity) activity, moodInfo);
        }
    }

    @Override
    public void startAccompanyDetail(BaseMoodInfo moodInfo) {
        // Starts nothing here and only sets resumeContinue so the next onResume restarts playback;
        // startMoodRecordActivity does the same.
        resumeContinue = true;
    }

    @Override
    public void startMoodRecordActivity() {
        resumeContinue = true;
    }

    @Override
    public Activity onProvideActivity() {
        return getActivity();
    }

    private DialogHint moodGiftDialog;

    @Override
    public void onShowMoodGiftPanel(String moodId, String user, MoodGiftPanelDialog.MoodGiftPanelDialogListener mListener) {
        FragmentActivity context = getActivity();
        if (checkRun(context)) {
            // Any earlier gift dialog is dismissed first so only one is held at a time.
            if (moodGiftDialog != null) {
                moodGiftDialog.dismiss();
                moodGiftDialog = null;
            }
            moodGiftDialog = DialogHint.make(MoodGiftPanelDialog.Companion.make(context, moodId, user, mListener));
            moodGiftDialog.show();
        }
    }

    @Override
    public void onSendEffectGift(String moodId, ArrayList<GiftSendEntity> effectGifts) {
        // Effect gifts are forwarded only when the parent is a MoodHomeFragment; otherwise they
        // are dropped.
        Fragment fragment = getParentFragment();
        if (fragment instanceof MoodHomeFragment) {
            ((MoodHomeFragment) fragment).onSendEffectGift(moodId, effectGifts);
        }
    }

    @Override
    public void refreshMoodGiftPrice(String feedId, long giftPrice) {
        moodAdapter.refreshMoodGiftPrice(feedId, giftPrice);
    }

    private PermissionNoticeUtils mPermissionNoticeUtils;
    private ActivityResultLauncher<String[]> mActivityResultLauncher;

    @Override
    public void onReceivedCheckPermission(final Runnable task) {
        //以下操作高于Q版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            task.run();
            return;
        }
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_SAVE_VIDEO, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean sure, PermissionsTypeV2 type, long requestId) {
                    if (sure) {
                        task.run();
                    }
                }
            });
        }
    }

    @Override
    public void onExtraPositionSelected(int position, boolean alsoPlay) {
        // Moves the tracked play position without starting playback.
        scrollListener.currentPosition = position;
    }

    @Override
    public boolean clickCanPlay(String feedId, String videoUrl) {
        // A different video being clicked unselects the current one. Play is allowed only while
        // the fragment is not paused.
        MoodVideoView videoView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (videoView != null && !videoView.isCurrentVideo(feedId, videoUrl, 0)) {
            videoView.onUnselected();
        }
        return !isFragmentPaused;
    }

    @Override
    public boolean isToastAvailable() {
        // Toasts are shown only while the fragment is resumed.
        return isResumed();
    }

    //通知上级Pager
    private MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener;

    /**
     * Returns this so the setter can be chained when the fragment is built.
     */
    public HomeMoodListFragment setInterceptListener(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
        return this;
    }

    @Override //更新外层Pager的Intercept状态
    public void onViewCanTouchIntercept(boolean intercept) {
        if (interceptListener != null) {
            interceptListener.onPagerIntercept(intercept);
        }
    }

    @Override
    public void onDataListRefreshed(int rClickPos) {

        // Waits 500 ms and plays only if still resumed. Example: currentPosition -1 and rClickPos
        // 2 play item 0, while rClickPos 0 passes -1 unchanged.
        mRecyclerView.postDelayed(() -> {
            if (isResumed()) {
                if (scrollListener != null) {
                    int playPosition = scrollListener.currentPosition;
                    //当前没有播放位置时，从第一条开始自动播放
                    if (playPosition < 0 && rClickPos > 0) {
                        playPosition = 0;
                    }
                    scrollListener.autoPlayAtPosition(playPosition);
                }
            }
        }, 500);
    }

    @Override
    public boolean onVideoClickToDetailActivity(BaseMoodInfo info, int position) {
        // 跳转详情页
        Context context = getContext();
        if (context != null) {
            // The flag keeps the following onStart from auto-playing. The result is handled by
            // mStartActivityLauncher, and false is returned when there is no context.
            isMoodDetailActivity = true;
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(context, info, MoodDetailV2Type.FROM_SQUARE, position, mStartActivityLauncher);
            return true;
        }
        return false;
    }

    @Override
    public void onNotify(Object sender, int what, Object... args) {
        // Event 51 pauses and saves the current item. Event 64 sets the mute state from a Boolean
        // in args[0], and only when needSetVoice allows it.
        if (what == 51) {
            if (scrollListener != null) {
                scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition);
            }
        } else if (what == 64) {
            if (needSetVoice()) {
                moodAdapter.setMute((boolean) args[0]);
            }
        }
    }

    @Override
    public void onPlayStateChange(String feedId, String videoUrl, int state, int playId, Object... args) {
        // Callbacks are ignored unless they match the video at the current play position and the
        // activity check passes. Each view update is posted with runOnUiThread.
        if (moodAdapter == null || scrollListener == null) {
            return;
        }
        MoodVideoView videoView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (videoView == null || !videoView.isCurrentVideo(feedId, videoUrl, playId)) {
            return;
        }
        Activity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        switch (state) {
            case -2:
                break;
            // -1 marks an error, 1 preparing, 3 buffering, 4 playing, 5 paused and 6 stopped; -2
            // is ignored and unknown states set idle.
            case -1:
                activity.runOnUiThread(() -> {
                    videoView.onError();
                    moodAdapter.setMute();
                });
                break;
            case 1:
                activity.runOnUiThread(() -> videoView.onStartPreparing());
                break;
            case 2:
                // State 2 needs at least three Integer args for onPrepared, otherwise nothing
                // happens.
                if (args != null && args.length >= 3) {
                    activity.runOnUiThread(() -> {
                        videoView.onPrepared((Integer) args[0], (Integer) args[1], (Integer) args[2]);
                        moodAdapter.setMute();
                    });

                }
                break;
            case 3:
                activity.runOnUiThread(() -> videoView.onBuffer());
                break;
            case 4:
                activity.runOnUiThread(() -> videoView.onPlay());
                break;
            case 5:
                activity.runOnUiThread(() -> videoView.onPause());
                break;
            case 6:
                activity.runOnUiThread(() -> videoView.onStop());
                break;
            case 7:
                activity.runOnUiThread(() -> {
                    // Looping is signalled only by exactly one Boolean argument that is true.
                    boolean preLooper = args != null && args.length == 1 && (args[0] instanceof Boolean) && (Boolean) args[0];
                    videoView.setPlayComplete(preLooper);
                });
                break;
            default:
                activity.runOnUiThread(() -> videoView.onIdle());
                break;
        }
    }

    @Override
    public void onCurrentMediaInfoChange(String feedId, String videoUrl) {

    }

    @Override
    public void onProgressChange(String feedId, String videoUrl, int playId, int duration, int position, int bufProgress) {
        // The same filter as onPlayStateChange applies. Progress, duration and the avatar effect
        // for the current position are then updated on the UI thread.
        if (scrollListener == null) {
            return;
        }
        MoodVideoView videoView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (videoView == null || !videoView.isCurrentVideo(feedId, videoUrl, playId)) {
            return;
        }
        Activity activity = getActivity();
        if (checkRun(activity)) {
            activity.runOnUiThread(() -> {
                videoView.onUpdateProgress(position);
                videoView.setDurationTime(duration);
                moodAdapter.dealAvatarDynamicEffect(duration, position, scrollListener.currentPosition);
            });
        }
    }

    @Override
    public void onCacheProgressChange(String feedId, String videoUrl, int cachePositionRatio) {

    }

    @Override
    public void onSeekResult(String feedId, String videoUrl, int playId, boolean success) {
        if (scrollListener == null) {
            return;
        }
        // After a seek, the view gets the result and the avatar effect at the current position is
        // reset.
        MoodVideoView videoView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
        if (videoView == null || !videoView.isCurrentVideo(feedId, videoUrl, playId)) {
            return;
        }
        Activity activity = getActivity();
        if (checkRun(activity)) {
            activity.runOnUiThread(() -> {
                videoView.onSeekComplete(success);
                moodAdapter.resetStateAvatarDynamicEffect(scrollListener.currentPosition, true);
            });
        }
    }

    @Override
    public boolean isInitLoading() {
        // True before onViewCreated, and while the state layout is in state 1.
        return mStateFrameLayout == null || mStateFrameLayout.getState() == 1;
    }

    @Override
    public void onPageIn() {
        isSelected = true;
    }

    @Override
    public void onPageOut() {
        isSelected = false;
    }

    @Override
    public void toTopAndRefresh() {
        toTopAndRefresh(true);
    }

    public void toTopAndRefresh(boolean needRequest) {
        // While not visible, only a cache of position 0 with offset 0 is stored, so a later type 5
        // restore lands at the top, and no request is sent.
        if (!isVisible()) {
            ViewModelListPositionCache cachePos = new ViewModelListPositionCache();
            cachePos.offset = 0;
            cachePos.position = 0;
            cachePosition(cachePos);
            return;
        }


        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null && scrollListener != null) {
                // Pausing and saving happen only when a refresh follows. The play position, scroll
                // listener and layout are then moved to 0, with any fling stopped first.
                int lastPlayPosition = scrollListener.currentPosition;
                if (needRequest) {
                    scrollListener.autoPauseAtPositionAndSave(lastPlayPosition);
                }
                scrollListener.currentPosition = 0;
                scrollListener.manualScrollToPosition(0);
                mRecyclerView.stopScroll();
                layoutManager.scrollToPosition(0);
                if (needRequest) {
                    // The type 3 refresh is sent 200 ms after the jump to the top.
                    mRecyclerView.postDelayed(() -> request(3), 200);
                }
            }
        }
    }

    public void onMoodLick(String feedId) {
        // With an adapter the like goes through it. Otherwise the cached list is patched, marking
        // the first matching feed liked and adding 1 only if it was not liked yet.
        if (moodAdapter != null) {
            moodAdapter.onMoodLick(feedId);
        } else if (presenter != null) {
            List<MoodHomeInfo> homeInfoList = getCacheDate();
            if(!CollectionUtils.isEmpty(homeInfoList)) {
                int size = homeInfoList.size();
                for (int i = 0; i < size; i++) {
                    MoodHomeInfo info = homeInfoList.get(i);
                    if (info != null && TextUtils.equals(info.getFeedId(), feedId)) {
                        if (!info.isLike()) {
                            info.setIsLike(true);
                            info.setLikeCount(info.getLikeCount() + 1);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Called when a successful request leaves the adapter empty; subclasses fill in the empty
     * view.
     */
    protected void initEmptyView() {

    }


    /**
     * Passed to the adapter in onViewCreated. Each callback works on the holder at the current
     * play position. Start also requires isStarted and a matching video, replay requires a
     * matching video, and stop only needs a video view.
     */
    private final MoodVideoView.GiftTrackActionListener giftTrackActionListener = new MoodVideoView.GiftTrackActionListener() {
        @Override
        public void onStartGiftTrack(String moodId, String videoPath, Integer playId) {
            MoodAdapter.MoodHolder holder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (holder != null && isStarted) {
                MoodVideoView videoView = holder.getMoodVideoView();
                if (videoView != null && videoView.isCurrentVideo(moodId, videoPath, playId)) {
                    holder.startTrackAnim(null);
                }
            }
        }

        @Override
        public void onStopGiftTrack(String moodId, String videoPath, Integer playId) {
            MoodAdapter.MoodHolder holder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (holder != null && holder.getMoodVideoView() != null) {
                holder.stopTrackAnim();
            }
        }

        @Override
        public void onGiftTackRePlay(String moodId, String videoPath, Integer playId) {
            MoodAdapter.MoodHolder holder = moodAdapter.getCurrentViewHolder(scrollListener.currentPosition);
            if (holder != null && holder.getMoodVideoView() != null && holder.getMoodVideoView().isCurrentVideo(moodId, videoPath, playId)) {
                holder.replayTrackGiftAnim();
            }
        }
    };

}
