/*
 * Builds the song home screen from three parts: an entry grid filled from a JSON config array, a
 * horizontal tag strip, and a ViewPager2 whose pages pair index for index with those tags. Adapter
 * and room callbacks go unchanged to mPresenter, which answers through view methods such as
 * provideRequestTagSuccess and onReceivedShowLoading. A page change updates the tag strip, and a
 * tag click moves the pager, so both must share one list. Swipe-refresh state is passed up to the
 * parent fragment, gated by lifecycle state, and the parent also supplies the optional floating
 * image, which is shown only between onPageIn and onPageOut.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.appbar.HeaderScrollView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.ISongFragmentAdListener;
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.SongHomeEnterAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.SongHomeViewPager2Adapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.SongHomeViewPager2AdapterHomeHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.adapter.tag.SongHomeRecyclerViewTagAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IOnClickEnterRoomCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IPageHolderDataBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRequestRoomEntityCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomCurrentRestrictModeCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.MicSequenceCurrentCountCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.SongHomeAdapterBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity;
import com.pelnoren.chunk.model.gift.InternalData;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <pre>
 *     desc   : 一起唱 视图实现类
 * </pre>
 */
public final class SongHomeFragment extends BaseMVPFrameFragment2<SongHomeFragmentContract.IPresenter, SongHomeFragmentContract.IModel> implements SongHomeFragmentContract.IView, SongHomeAdapterBindCallback, IFragmentPager, IHomeSwipeRefreshListener, IHomeSwipeRefreshListener.SwipeRefresh {

    private RecyclerView songHomeFragmentRecyclerView;
    private SongHomeEnterAdapter songHomeEnterAdapter;
    private StateFrameLayout mStateFrameLayout;
    private HeaderScrollView headerScrollView;
    private ViewPager2 mViewPager2;
    private ImageView imageShowView;
    /**
     * Horizontal tag strip; item i matches pager page i because both adapters receive the same
     * list in provideRequestTagSuccess.
     */
    private RecyclerView songHomeFragmentRvRoomTags;
    private SongHomeRecyclerViewTagAdapter mSongHomeRecyclerViewTagAdapter;
    private SongHomeViewPager2Adapter mSongHomeViewPager2Adapter;

    /**
     * Comes from the parent fragment's root view, so it stays null unless the parent implements
     * ISongFragmentAdListener and returns a view.
     */
    private View windowImageLayout;
    /**
     * Last tag position chosen by a click; it starts at 0 and only the tag-click branch of
     * onBaseClickListener updates it.
     */
    private int lastPosition ;

    public SongHomeFragment() {
    }

    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        // -1 means no page has been selected yet, so the first selection, fired when the pager
        // first gets data, is only recorded and skips scrolling and loading checks.
        private int selectedPosition = -1;

        @Override
        public void onPageSelected(int position) {
            // The previous value must be read before it is overwritten; it is only used to tell
            // the first selection from later ones.
            final int lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            // The adapter is told the new position and that page is rebound, then the tag strip
            // highlights the same index.
            mSongHomeViewPager2Adapter.currentPosition(position);
            mSongHomeViewPager2Adapter.notifyItemChanged(position);
            mSongHomeRecyclerViewTagAdapter.onPageSelected(position);
            if (lastSelectedPosition != -1) {
                // scrollToPosition only brings the matching tag into view and does not animate,
                // which keeps the strip in step with swipes.
                songHomeFragmentRvRoomTags.scrollToPosition(position);
                checkPageLoadingState();
                //如果没请求到数据，则刷新按钮消失
                if (!mPresenter.provideRequestPagingData(position)) {
                    hideSwipeRefresh();
                }

            }
        }
    };

    /**
     * Stores the flag in the argument bundle under "key_1", so it survives fragment re-creation.
     */
    public static SongHomeFragment newInstance(boolean isHome) {
        SongHomeFragment fragment = new SongHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_1", isHome);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView as its first child; this returns null if
     * the pager is null, has no children yet, or that child is another type. Callers use it to
     * reach the holder of the current page.
     */
    private RecyclerView findViewPager2RecyclerView(final ViewPager2 pager2) {
        RecyclerView recyclerView = null;
        if (pager2 != null && pager2.getChildCount() > 0) {
            final View child = pager2.getChildAt(0);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
            }
        }
        return recyclerView;
    }

    @Override
    public Activity onProvideActivity() {
        return getActivity();
    }

    @Override
    protected SongHomeFragmentContract.IPresenter providePresenter() {
        return new SongHomeFragmentPresenter();
    }

    @Override
    protected SongHomeFragmentContract.IModel provideModel() {
        return new SongHomeFragmentModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.song_home_layout;
    }

    @Override
    protected void onInitViews(View view) {
        songHomeFragmentRecyclerView = view.findViewById(R.id.songHomeFragment_recyclerView);
        songHomeEnterAdapter = new SongHomeEnterAdapter();
        // Six spans per row, with each item's width taken from the adapter: span 6 fills a row, 3
        // gives two per row, and 2 gives three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return songHomeEnterAdapter.getSpanSize(position);
            }
        });
        songHomeFragmentRecyclerView.setLayoutManager(gridLayoutManager);
        songHomeFragmentRecyclerView.setAdapter(songHomeEnterAdapter);

        // Data comes first from the LiveData's current value, then from the helper's stored array,
        // then from the InternalData home song cache; update hides the grid if the result is still
        // null.
        JSONArray jsonArray = HelperUtils.getHelperAppInstance().getConfigSingIngressesLiveData().getValue();
        if (jsonArray != null) {
            update(jsonArray);
        } else {
            JSONArray configSingIngresses = HelperUtils.getHelperAppInstance().getConfigSingIngresses();
            if (configSingIngresses == null) {
                configSingIngresses = new InternalData().getHomeSongCache();
            }
            update(configSingIngresses);
        }
        // Registered on both paths, so later pushes are observed here.
        HelperUtils.getHelperAppInstance().getConfigSingIngressesLiveData().observe(this, this::update);

        /**viewPage2*/
        mViewPager2 = view.findViewById(R.id.viewPage2);
        // Passing this as the bind callback lets page holders reach pagePullDownRefresh, enterRoom
        // and the other forwarding methods below.
        mSongHomeViewPager2Adapter = new SongHomeViewPager2Adapter(view.getContext(), this);
        mViewPager2.setAdapter(mSongHomeViewPager2Adapter);
        // The callback is registered before any data arrives, so the first onPageSelected only
        // sets its -1 sentinel.
        mViewPager2.registerOnPageChangeCallback(mOnPageChangeCallback);
        // One neighbouring page on each side stays bound, so findViewHolderForAdapterPosition
        // usually finds holders near the current page.
        mViewPager2.setOffscreenPageLimit(1);
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // If the inner RecyclerView is not present yet, it returns null and the animator stays on;
        // when found, notifyItemChanged on page selection rebinds without a change animation.
        final RecyclerView recyclerView = findViewPager2RecyclerView(mViewPager2);
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
        }
        /**tag*/
        songHomeFragmentRvRoomTags = view.findViewById(R.id.songHomeFragment_rv_tabView);
        songHomeFragmentRvRoomTags.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songHomeFragmentRvRoomTags.setLayoutManager(linearLayoutManager);
        // Tag items share the click listener below and carry their page index as an Integer view
        // tag.
        mSongHomeRecyclerViewTagAdapter = new SongHomeRecyclerViewTagAdapter(onBaseClickListener);
        songHomeFragmentRvRoomTags.setAdapter(mSongHomeRecyclerViewTagAdapter);

        mStateFrameLayout = (StateFrameLayout) view.findViewById(R.id.songHomeFragment_sfl_stateFrameLayout);
        // Starts in state 1; provideRequestTagSuccess moves it to 3, and the retry path resets to
        // 1, shows the spinner and asks the presenter to reload the page data.
        mStateFrameLayout.setState(1);
        mStateFrameLayout.resetOnRetryListener(() -> {
            mStateFrameLayout.setState(1);
            onReceivedShowLoading();
            mPresenter.pageRequestData();
        });

        headerScrollView = (HeaderScrollView) view.findViewById(R.id.songHomeFragment_hsv_headerScrollView);

        // The floating image and close button sit in the parent's layout, so both get the shared
        // listener only when the parent provides its root view.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ISongFragmentAdListener) {
            View rootView = ((ISongFragmentAdListener) parentFragment).obtainView();
            if (rootView != null) {
                windowImageLayout = rootView.findViewById(R.id.window_image_layout);
                imageShowView = rootView.findViewById(R.id.imageShowView);
                imageShowView.setOnClickListener(onBaseClickListener);
                View imgClose = rootView.findViewById(R.id.imgClose);
                imgClose.setOnClickListener(onBaseClickListener);
            }
        }

    }

    @Override
    public void pagePullDownRefresh(RoomTagsEntity roomTagsEntity, IPageHolderDataBindCallback callback) {
        // Ignored before onInitViews; the current pager index tells the presenter which page asked
        // for the refresh.
        if (mViewPager2 == null) return;
        int currentNestedPosition = mViewPager2.getCurrentItem();
        mPresenter.pagePullDownRefresh(roomTagsEntity, currentNestedPosition, callback);
    }

    /**
     * This method and the others through provideRoomCurrentRestrictMode pass their arguments to
     * the presenter unchanged; this class keeps no banner or room state of its own.
     */
    @Override
    public void onClickBanner(SongHomeBannerChildEntity entity) {
        mPresenter.onClickBanner(entity);
    }

    @Override
    public void onClickMore() {
        mPresenter.onClickMore();
    }

    @Override
    public void enterRoom(SongHomeRecEntity item, IOnClickEnterRoomCallback callback) {
        mPresenter.enterRoom(item, callback);
    }

    @Override
    public void onPreviewRoom(int position, String roomId, IRequestRoomEntityCallback callback) {
        mPresenter.requestPreviewRoom(position, roomId, callback);
    }

    @Override
    public void onBindRoomMode(SongRoomHomeEntity entity, RoomBaseSubscriber roomBaseSubscriber) {
        mPresenter.onBindRoomMode(entity, roomBaseSubscriber);
    }

    @Override
    public void joinGroup() {
        mPresenter.joinGroup();
    }

    @Override
    public void onConnectIMGroupSucceed() {
        mPresenter.onConnectIMGroupSucceed();
    }

    @Override
    public void onReceivedNextSingerPreparing(final LastTaskEntity nextTask, final int taskType, final StreamConfigEntity streamConfigEntity) {
        mPresenter.onReceivedNextSingerPreparing(nextTask, taskType, streamConfigEntity);
    }

    @Override
    public void onReceivedNoneNextSinger(final LastTaskEntity nextTask, final StreamConfigEntity streamConfigEntity) {
        mPresenter.onReceivedNoneNextSinger(nextTask, streamConfigEntity);
    }

    @Override
    public void onReceivedMicSequenceRemoved(String server, String taskId, String roomId) {
        mPresenter.onReceivedMicSequenceRemoved(server, taskId, roomId);
    }

    @Override
    public void onReceivedMicSequencePrior(String server, String taskId, String roomId) {
        mPresenter.onReceivedMicSequencePrior(server, taskId, roomId);
    }

    @Override
    public void onReceivedUserIntoVoiceSeats(final int voiceSeatNum, final StreamConfigEntity streamConfigEntity) {
        mPresenter.onReceivedUserIntoVoiceSeats(voiceSeatNum, streamConfigEntity);
    }

    @Override
    public void unBindRoomModel() {
        mPresenter.unBindRoomModel();
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(final StreamConfigEntity streamConfigEntity) {
        mPresenter.onReceivedRoomStreamConfigChanged(streamConfigEntity);
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats() {
        mPresenter.onReceivedUserLeaveVoiceSeats();
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(int giftId, String showUrl, int result, long roomId, int ifShow, long coin) {
        mPresenter.onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(giftId, showUrl, result, roomId, ifShow, coin);
    }

    @Override
    public void onReceivedRoomSingModeChanged(BaseUserEntity baseUserEntity, long roomId, RoomConfig.SingModeEnum singModeEnum) {
        mPresenter.onReceivedRoomSingModeChanged(baseUserEntity, roomId, singModeEnum);
    }

    @Override
    public void onReceivedBanMicModeChanged(BaseUserEntity baseUserEntity, long roomId, RoomConfig.BanMicModeEnum banMicModeEnum) {
        mPresenter.onReceivedBanMicModeChanged(baseUserEntity, roomId, banMicModeEnum);
    }

    @Override
    public void provideMicSequenceCurrentCount(MicSequenceCurrentCountCallback callback) {
        mPresenter.provideMicSequenceCurrentCount(callback);
    }

    @Override
    public void provideRoomCurrentRestrictMode(IRoomCurrentRestrictModeCallback callback) {
        mPresenter.provideRoomCurrentRestrictMode(callback);
    }

    @Override
    public void pageRetryRequestData(RoomTagsEntity roomTagsEntity, IPageHolderDataBindCallback callback) {
        // The spinner is shown before the presenter is called, so a fast callback that hides it is
        // not undone afterwards.
        onReceivedShowLoading();
        int currentNestedPosition = mViewPager2.getCurrentItem();
        if (mPresenter != null) {
            mPresenter.pageRetryRequestData(roomTagsEntity, currentNestedPosition, callback);
        }
    }

    /**
     * 数据tag列表
     *
     * @param list
     */
    @Override
    public void provideRequestTagSuccess(ArrayList<RoomTagsEntity> list) {
        // State 3 is set before the adapters are filled; both adapters get the same list so tag
        // and page indices stay aligned.
        mStateFrameLayout.setState(3);
        if (mSongHomeRecyclerViewTagAdapter != null) {
            mSongHomeRecyclerViewTagAdapter.setData(list);
        }
        if (mSongHomeViewPager2Adapter != null) {
            mSongHomeViewPager2Adapter.setData(list);
        }
    }

    @Override
    public void onViewPage2NotifyItemChanged(int position) {
        if (mSongHomeViewPager2Adapter != null) {
            mSongHomeViewPager2Adapter.notifyItemChanged(position);
        }
    }

    @Override
    public int getCurrentItem() {
        // Falls back to page 0 when the views are not created yet.
        if (mViewPager2 != null) {
            return mViewPager2.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void setCurrentItem(int index) {
        if (mViewPager2 != null) {
            // Jumps without a smooth scroll; the resulting onPageSelected still syncs the tag
            // strip and the loading state.
            mViewPager2.setCurrentItem(index, false);
        }
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 10001;
    }

    @Override
    public void onRequestSuspendedWindowFailed() {
        // Both tags are cleared, so a click does nothing and the next successful request loads the
        // image again even if the URL is the same.
        imageShowView.setTag(R.id.tag_0, null);
        imageShowView.setTag(R.id.tag_1, null);
        windowImageLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSuspendedWindowSuccess(SuspensionInfo mSuspensionInfo) {
        // Results that arrive while the page is out, or are null, are dropped without changing the
        // window.
        if (null == mSuspensionInfo || !isPageIn) {
            return;
        }
        String mWindowUrl = mSuspensionInfo.getImage();
        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else, including an empty
        // string, is handled like a failed request.
        if (!URLUtil.isNetworkUrl(mWindowUrl)) {
            onRequestSuspendedWindowFailed();
            return;
        }
        // tag_0 holds the info that the click handler opens; tag_1 holds the URL already loaded.
        imageShowView.setTag(R.id.tag_0, mSuspensionInfo);
        windowImageLayout.setVisibility(View.VISIBLE);

        Object imageTag = imageShowView.getTag(R.id.tag_1);
        String encodedImage = imageTag instanceof String ? (String) imageTag : null;
        // The image loads only when the URL differs from tag_1; a second success with the same URL
        // just keeps the layout visible and refreshes tag_0.
        if (!TextUtils.equals(encodedImage, mWindowUrl)) {
            imageShowView.setTag(R.id.tag_1, mWindowUrl);
            windowImageLayout.setVisibility(View.VISIBLE);
            ImageLoader.ins().displayGifImage(mWindowUrl, imageShowView, LoadImageUtils.getBuilder(R.drawable.homepage_window_loading).setDuplicateLoadUriToDisplay(true).build());
        }
    }

    /**
     * Set by onPageIn and cleared by onPageOut; it gates onRequestSuspendedWindowSuccess.
     */
    private boolean isPageIn = false;

    @Override
    public void onPageIn() {
        isPageIn = true;
    }

    @Override
    public void onPageOut() {
        // Leaving the page also unbinds the presenter's room model, so room callbacks stop until a
        // page binds one again.
        isPageIn = false;
        if (mPresenter != null) {
            mPresenter.unBindRoomModel();
        }
    }

    /**
     * This method and scrollListToTop share one path.
     */
    @Override
    public void toTopAndRefresh() {
        scrollToTopAndRefresh();
    }

    @Override
    public void scrollListToTop() {
        scrollToTopAndRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so tearing down the view always counts as leaving the page.
        onPageOut();
    }

    /**
     * Scrolls the header back to the top, then refreshes the current page; it returns early if no
     * page holder of the home type is bound yet.
     */
    private void scrollToTopAndRefresh() {
        if (headerScrollView != null) {
            headerScrollView.smoothScrollTo(0, 0);
        }
        if (mViewPager2 == null) return;
        if (mSongHomeViewPager2Adapter == null) return;
        if (mSongHomeViewPager2Adapter.getItemCount() <= 0) return;
        RecyclerView recyclerView = findViewPager2RecyclerView(mViewPager2);
        if (recyclerView == null) return;
        int currentPosition = getCurrentItem();
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (!(holder instanceof SongHomeViewPager2AdapterHomeHolder)) return;
        // Holders that do not need an external request are refreshed by the presenter; otherwise
        // the spinner is shown and paging data for this page is requested.
        boolean externalRequest = ((SongHomeViewPager2AdapterHomeHolder) holder).isNeedExternalRequest();
        if (mPresenter == null) return;
        if (!externalRequest) {
            mPresenter.toTopAndRefresh();
        } else {
            onReceivedShowLoading();
            // A false result means no request was started, so the spinner shown just before is
            // hidden again.
            if (!mPresenter.provideRequestPagingData(currentPosition)) {
                hideSwipeRefresh();
            }
        }
    }

    @Override
    public void onReceivedHideLoading() {
        // Skipped outside the allowed lifecycle states, and nothing happens if the parent does not
        // implement IHomeSwipeRefreshListener.
        if (!canNotifySwipe()) return;
        final Fragment fragment = getParentFragment();
        if (fragment instanceof IHomeSwipeRefreshListener) {
            IHomeSwipeRefreshListener listener = (IHomeSwipeRefreshListener) fragment;
            listener.hideSwipeRefresh();
        }
    }

    @Override
    public void onReceivedShowLoading() {
        if (!canNotifySwipe()) return;
        final Fragment fragment = getParentFragment();
        if (fragment instanceof IHomeSwipeRefreshListener) {
            IHomeSwipeRefreshListener listener = (IHomeSwipeRefreshListener) fragment;
            // Swiping is enabled before the spinner is shown.
            listener.setLoadingSwipeable(true);
            listener.showSwipeRefresh();
        }
    }

    @Override
    public void onReceivedLoadingSwipeable(boolean swipeable) {
        if (!canNotifySwipe()) return;
        final Fragment fragment = getParentFragment();
        if (fragment instanceof IHomeSwipeRefreshListener) {
            IHomeSwipeRefreshListener listener = (IHomeSwipeRefreshListener) fragment;
            listener.setLoadingSwipeable(swipeable);
        }
    }

    /**
     * True for CREATED, STARTED and RESUMED; INITIALIZED and DESTROYED return false, so calls that
     * arrive after destruction never reach the parent.
     */
    private boolean canNotifySwipe() {
        final Lifecycle.State currentState = getLifecycle().getCurrentState();
        return currentState == Lifecycle.State.RESUMED || currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.CREATED;
    }

    /**
     * This method and the next two implement IHomeSwipeRefreshListener by passing the call up to
     * the parent, so a child calling this fragment reaches the real swipe layout.
     */
    @Override
    public void hideSwipeRefresh() {
        onReceivedHideLoading();
    }

    @Override
    public void showSwipeRefresh() {
        onReceivedShowLoading();
    }

    @Override
    public void setLoadingSwipeable(boolean swipeable) {
        onReceivedLoadingSwipeable(swipeable);
    }

    /**
     * Only acts when the current page's holder is bound; the presenter refreshes first, then the
     * holder runs its own swipe refresh.
     */
    @Override
    public void swipeRefresh() {
        if (mViewPager2 == null) return;
        if (mSongHomeViewPager2Adapter == null) return;
        if (mSongHomeViewPager2Adapter.getItemCount() <= 0) return;
        RecyclerView recyclerView = findViewPager2RecyclerView(mViewPager2);
        if (recyclerView == null) return;
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getCurrentItem());
        if (!(holder instanceof SongHomeViewPager2AdapterHomeHolder)) return;
        final SongHomeViewPager2AdapterHomeHolder homeHolder = (SongHomeViewPager2AdapterHomeHolder) holder;

        if (mPresenter != null) {
            mPresenter.toTopAndRefresh();
        }
        homeHolder.swipeRefresh();
    }

    @Override
    public void onReceivedStateRetry() {
        // Only state 2 returns to 1; any other state is left as it is.
        if (mStateFrameLayout.getCurrentState() == 2) {
            mStateFrameLayout.setState(1);
        }
    }

    /**
     * Hides the spinner when the pager, adapter or data is missing, when the inner RecyclerView is
     * absent, or when the current holder is of another type or not loading; it shows the spinner
     * when the holder is loading or not bound yet. Swiping is enabled in both cases.
     */
    @Override
    public void checkPageLoadingState() {
        boolean needHideSwipeRefresh = true;
        if (mViewPager2 == null || mSongHomeViewPager2Adapter == null || mSongHomeViewPager2Adapter.getItemCount() <= 0) {
            needHideSwipeRefresh = true;
        } else {
            RecyclerView recyclerView = findViewPager2RecyclerView(mViewPager2);
            if (recyclerView != null) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getCurrentItem());
                if (holder instanceof SongHomeViewPager2AdapterHomeHolder) {
                    needHideSwipeRefresh = !((SongHomeViewPager2AdapterHomeHolder) holder).curPageIsLoading();
                } else if (holder == null) {
                    // page not bound yet, keep showing the loading indicator
                    needHideSwipeRefresh = false;
                }
            }
        }
        if (needHideSwipeRefresh) {
            onReceivedLoadingSwipeable(true);
            hideSwipeRefresh();
        } else {
            onReceivedLoadingSwipeable(true);
            showSwipeRefresh();
        }
    }

    /**
     * Builds the grid items on a background task, one per array element in order, then posts a UI
     * task to set the data and show the grid. A null array hides the grid instead. Views are only
     * touched in posted UI tasks, and they are null-checked because the view may be gone by then.
     */
    private void update(final JSONArray jsonArray) {
        new Task(0, (task2, input, output) -> {
            if (jsonArray != null) {
                int size = jsonArray.length();
                ArrayList<VoiceRoomItemEntity> arraylist = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // optJSONObject returns null for elements that are not JSON objects; that
                    // value still goes into the constructor and adds an item.
                    VoiceRoomItemEntity entity1 = new VoiceRoomItemEntity(jsonArray.optJSONObject(i));
                    arraylist.add(entity1);
                }

                new Task(0, (task3, input2, output2) -> {
                    if (songHomeEnterAdapter != null) {
                        songHomeEnterAdapter.setData(arraylist);
                    }
                    if (songHomeFragmentRecyclerView != null) {
                        songHomeFragmentRecyclerView.setVisibility(View.VISIBLE);
                    }
                }).postToUI();
            } else {
                new Task(0, (task3, input2, output2) -> {
                    if (songHomeFragmentRecyclerView != null) {
                        songHomeFragmentRecyclerView.setVisibility(View.GONE);
                    }
                }).postToUI();
            }
        }).postToBackground();
    }

    private void setState() {
    }

    /**
     * Handles three kinds of click by view id: the floating window close button, the floating
     * image, and tag items.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.imgClose) {
                // Closing clears an app-wide flag, hides the window and reports the close to the
                // presenter.
                BaseApplication.isFirstShowFloatWindow = false;
                if (windowImageLayout != null) {
                    windowImageLayout.setVisibility(View.GONE);
                }
                mPresenter.suspensionCloseClick();
                return;
            }
            if (v.getId() == R.id.imageShowView) {
                // Opens the web page only if a success has stored the info in tag_0; after a
                // failure the tag is null and the click does nothing.
                Object object = imageShowView.getTag(R.id.tag_0);
                if (object instanceof SuspensionInfo) {
                    SuspensionInfo mSuspensionInfo = (SuspensionInfo) object;
                    Bundle mBundle = new Bundle();
                    String mLinkUrl = mSuspensionInfo.getUrl();
                    mBundle.putString("url", mLinkUrl);
                    mBundle.putString("title", mSuspensionInfo.getName());
                    startEnterActivity(WebViewActivityCompat.class, mBundle);
                    // The id is sent as a string together with the constant 1.
                    mPresenter.suspensionClick(String.valueOf(mSuspensionInfo.getId()), 1);
                }
                return;
            }
            Object object = v.getTag();
            // A tag item's Integer tag is its page index; setCurrentItem moves the pager, and
            // onPageSelected then updates the strip and loading state.
            if (object instanceof Integer) {
                int position = (int) object;
                setCurrentItem(position);
                if (position != lastPosition) {
                    lastPosition = position;
                    setState();
                }

            }

        }
    };
}
