/*
 * Shows the home screen as a pull-to-refresh vertical list of recommended rooms, with a header for
 * the user, search, rankings and notices, and an optional floating promo image. onCreateView
 * inflates the layout once and reuses it, initView wires the views and listeners, and initData
 * creates a HomeData whose callbacks feed bindView or the error view. Scroll states and the
 * visible range go to a RecyclerViewItemManager that has the adapter registered as its
 * item-activate listener. The isNeedRefreshCurrentRoom flag is shared by the lifecycle methods,
 * the scroll listener and the adapter. onStart requests data, onResume refreshes the header,
 * reminders and floating window, and onStop and onDestroy release rooms.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.gif.GifImageDownloadManager;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.image.ImageUtil;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.flavors.FlavorObjectGenerator;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.app.widget.roomitem.recycleitem.RecyclerViewItemManager;
import com.pelnoren.chunk.controller.activity.RoomSearchActivity;
import com.pelnoren.chunk.controller.activity.users.UserProfileActivity;
import com.pelnoren.chunk.controller.activity.users.me.GuideInterestSettingActivity;
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.adapter.home.BaseSongRoomHomeAdapter;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.chunk.model.home.PartiesInfo;
import com.pelnoren.chunk.model.home.RankingsInfo;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.R;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registered as a RemindManager listener in onCreateView and removed in onDestroyView, so
 * onRemindChanged can toggle the two reminder dots.
 */
public class SongRoomHomeFragment extends RefreshRemindFragment implements RemindManager.IRemindListener {
    private BaseTextView emptyView;
    private ErrorView errorView;
    /**
     * Carries two tags: tag_0 holds the latest SuspensionInfo, which may be null, and tag_1 holds
     * the last loaded image URL so the same URL is not loaded twice.
     */
    private View imageShowView;
    private ImageView imgClose;
    /**
     * Avatar options crop to a circle with a default head placeholder; the window options show a
     * loading placeholder.
     */
    private DisplayImageOptions mDisplayImageOption;
    private DisplayImageOptions mDisplayWindowOption;
    private IMManagerPartyExtChat mExtChat;
    private HomeData mHomeData;
    private RecyclerViewItemManager mRecyclerViewItemManager;
    private View mRootView;
    private BaseSongRoomHomeAdapter mSongRoomAdapter;
    private LinearLayoutManager mVerLayoutManager;
    private View noticeView;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private View rankingView;
    private View searchView;
    private RecyclerView songRecycleView;
    private ImageView userAvatarImg;
    private View userInfoView;
    private RemindLampView userRemindView;
    private BaseTextView userNickname;
    private RemindLampView noticeRemindView;
    private GifImageView gifImageView;
    private ImageView normalImageView;
    private View windowImageLayout;


    /**
     * Latest state from onScrollStateChanged, passed to the item manager on every onScrolled.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Read and written by the adapter through IOnIntoRoomListener; it is set true on onStart and
     * on any scroll, and false on onStop.
     */
    private boolean isNeedRefreshCurrentRoom = true;
    /**
     * Cleared and refilled in place by bindView; the scroll callbacks skip the item manager while
     * it is empty.
     */
    private ArrayList<RecommendationsInfo> mRoomItemList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTranslucentMode(getActivity(), true);
        // The root view is kept across view re-creation; a reused view is first detached from its
        // old parent, since a view with a parent cannot be added to another container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.song_room_home_layout, container, false);
            initView(mRootView);
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        // Runs on every onCreateView, so a fresh HomeData and new listeners are made even when
        // initView was skipped for a reused root.
        initData();
        RemindManager.instance().addListener(this);
        return mRootView;
    }

    private void initView(View rootView) {
        // When a translucent status bar is possible, the top bar is pushed down by the status bar
        // height; the cast expects topView to sit in a LinearLayout.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.topView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
            topView.setLayoutParams(layoutParams);
        }
        userInfoView = rootView.findViewById(R.id.userInfoView);
        userInfoView.setOnClickListener(mOnBaseClickListener);
        userAvatarImg = (ImageView) rootView.findViewById(R.id.userAvatarImg);
        userRemindView = (RemindLampView) rootView.findViewById(R.id.userRemindView);
        userNickname = (BaseTextView) rootView.findViewById(R.id.userNickname);
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(mOnBaseClickListener);
        rankingView = rootView.findViewById(R.id.rankingView);
        rankingView.setOnClickListener(mOnBaseClickListener);
        noticeView = rootView.findViewById(R.id.noticeView);
        noticeView.setOnClickListener(mOnBaseClickListener);
        noticeRemindView = (RemindLampView) rootView.findViewById(R.id.noticeRemindView);
        pullToRefreshRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pullToRefreshRecyclerView);
        // The list stays hidden until bindView receives a non-empty result.
        pullToRefreshRecyclerView.setVisibility(View.GONE);
        // Only pull-down is enabled, so onPullUpToRefresh is never needed.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Passes true only when the adapter has no rows, e.g. 0 items gives true and 5
                // items gives false; the spinner is closed at once rather than when the response
                // arrives.
                if (mHomeData != null && mSongRoomAdapter != null) {
                    mHomeData.onRequestHomeData(mSongRoomAdapter.getItemCount() < 1);
                }
                pullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
        songRecycleView = pullToRefreshRecyclerView.getRefreshableView();
        mVerLayoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);

        songRecycleView.setLayoutManager(mVerLayoutManager);
        // The adapter comes from a flavor-specific generator; the listener exposes the shared
        // refresh flag, and the last argument says whether AdMob is enabled in the app config.
        mSongRoomAdapter = FlavorObjectGenerator.generateSongRoomHomeAdapter(getActivity(), new BaseSongRoomHomeAdapter.IOnIntoRoomListener() {
            @Override
            public boolean isCanRefreshItem() {
                return isNeedRefreshCurrentRoom;
            }

            @Override
            public void setCanRefreshItem(boolean isCan) {
                isNeedRefreshCurrentRoom = isCan;
            }
        }, AppConfigManager._ins().isEnableAdMob());
        songRecycleView.setAdapter(mSongRoomAdapter);
        // The item manager reads positions from the same layout manager and reports activation to
        // the adapter.
        mRecyclerViewItemManager = new RecyclerViewItemManager(mVerLayoutManager);
        mRecyclerViewItemManager.setItemActivateListener(mSongRoomAdapter);
        songRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollState = newState;
                // On idle, the first and last visible positions are passed with true, e.g. rows 2
                // to 5 on screen give onScrollStateIdle(true, 2, 5).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !CollectionUtils.isEmpty(mRoomItemList)) {
                    mRecyclerViewItemManager.onScrollStateIdle(true, mVerLayoutManager.findFirstVisibleItemPosition(), mVerLayoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any movement allows the adapter to refresh its current room again.
                isNeedRefreshCurrentRoom = true;
                if (!CollectionUtils.isEmpty(mRoomItemList)) {
                    mRecyclerViewItemManager.onScroll(mVerLayoutManager.findFirstVisibleItemPosition(), mVerLayoutManager.findLastVisibleItemPosition(), mScrollState);
                }
            }
        });
        emptyView = (BaseTextView) rootView.findViewById(R.id.emptyView);
        errorView = (ErrorView) rootView.findViewById(R.id.errorView);
        errorView.setNewErrorView();
        // Retry hides the error view and forces a request with true, treating the list as empty.
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                if (mHomeData != null) {
                    mHomeData.onRequestHomeData(true);
                }
            }
        });
        windowImageLayout = rootView.findViewById(R.id.windowImageLayout);
        imageShowView = rootView.findViewById(R.id.imageShowView);
        imageShowView.setOnClickListener(mOnBaseClickListener);
        gifImageView = (GifImageView) rootView.findViewById(R.id.gifImageView);
        normalImageView = (ImageView) rootView.findViewById(R.id.normalImageView);
        imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(mOnBaseClickListener);
    }

    /**
     * Jumps to the first row, then puts the pull-to-refresh view into its refreshing state; it
     * does nothing before initView has run.
     */
    public void toTopAndRefresh() {
        if (pullToRefreshRecyclerView != null) {
            if (songRecycleView != null) {
                songRecycleView.scrollToPosition(0);
            }
            pullToRefreshRecyclerView.setRefreshing();
        }
    }

    private void initData() {
        mDisplayImageOption = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false).displayer(new CircleBitmapDisplayer()).build();
        mDisplayWindowOption=LoadImageUtils.getBuilder(R.drawable.homepage_window_loading).setDuplicateLoadUriToDisplay(false).build();
        mExtChat = IMManagerParty.instance().getExtChat();
        // The adapter is added to the IM ext chat here and removed in onDestroyView.
        if (mExtChat != null && mSongRoomAdapter != null) {
            mExtChat.add(mSongRoomAdapter);
        }
        mHomeData = new HomeData(getActivity());
        // The adapter is given the same HomeData instance that serves requests.
        mSongRoomAdapter.setSongRoomData(mHomeData);
        mHomeData.setIOnHomeRequestListener(new HomeData.IOnHomeRequestListener() {
            @Override
            public void onSuccess(ArrayList<PartiesInfo> partiesInfo, ArrayList<RankingsInfo> rankingInfo, ArrayList<RecommendationsInfo> recommendationInfo) {
                // Results are ignored once checkRun fails for the activity; only the
                // recommendation list is passed on.
                if (checkRun(getActivity())) {
                    bindView(recommendationInfo);
                }
            }

            @Override
            public void onFailure(int errno, String errMsg) {
                // The error view appears only when errno is at most 5 and the adapter is empty,
                // e.g. errno 3 with no rows shows it, while errno 3 with rows on screen keeps the
                // current list.
                if (errno <= 5 && !mSongRoomAdapter.hasData()) {
                    pullToRefreshRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The floating window listeners are set up only while the global flag is true; the close
        // button clears it, so later initData calls skip this block.
        if(BaseApplication.isFirstShowFloatWindow) {
            mHomeData.setOnRequestSuspensionListener(new HomeData.IOnRequestSuspensionListener() {
                @Override
                public void onSuccess(SuspensionInfo suspensionInfo) {
                    // tag_0 is set even to null, so a click on the image then finds no
                    // SuspensionInfo and does nothing.
                    imageShowView.setTag(R.id.tag_0, suspensionInfo);
                    if (suspensionInfo != null) {
                        final String imageUrl = suspensionInfo.getImage();
                        // A URL that is not http or https hides the window and clears tag_1, so a
                        // later valid URL is loaded again.
                        if (!URLUtil.isNetworkUrl(imageUrl)) {//非网络请求地址
                            imageShowView.setTag(R.id.tag_1, null);
                            windowImageLayout.setVisibility(View.GONE);
                        } else {
                            windowImageLayout.setVisibility(View.VISIBLE);
                            Object object=imageShowView.getTag(R.id.tag_1);
                            String lastImageUrl=null;
                            if(object instanceof String){
                                lastImageUrl=(String)object;
                            }
                            // Loads only when the URL differs from the last one, e.g. the same URL
                            // returned on each onResume causes no reload.
                            if (!TextUtils.equals(lastImageUrl, imageUrl)) {
                                imageShowView.setTag(R.id.tag_1, imageUrl);
                                boolean isGif= ImageUtil.isGif(imageUrl);
                                loadFloatingWindow(imageUrl,isGif);
                            }
                        }
                    } else {
                        windowImageLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Download start and failure both show the placeholder, and success shows the GIF from
            // its local path; the close button sets this listener to null.
            GifImageDownloadManager._ins().setGifDownloadListener(new GifImageDownloadManager.GifDownloadListener() {
                @Override
                public void onGifDownloadStart() {
                    showDefaultImage();
                }

                @Override
                public void onGifDownloadSuccess(String path) {
                    showGifImage(path);
                }

                @Override
                public void onGifDownloadFail() {
                    showDefaultImage();
                }
            });
        }
    }

    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks are handled only while checkRun accepts the current activity, and each case
            // is chosen by view id.
            if (v != null) {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    switch (v.getId()) {
                        case R.id.userInfoView:
                            AppConfigManager appConfigManager = AppConfigManager._ins();
                            // The interest guide opens only when enabled and on the first visit,
                            // after which the flag is cleared so later taps open the profile; both
                            // paths slide in from the right.
                            if (appConfigManager != null && appConfigManager.isEnableInterestGuide()
                                    && appConfigManager.isFirstToMe()) {
                                startActivity(new Intent(activity, GuideInterestSettingActivity.class));
                                appConfigManager.setFirstToMe(false);
                            } else {
                                startActivity(new Intent(activity, UserProfileActivity.class));
                            }
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.activity_stay);
                            break;
                        case R.id.searchView:
                            startActivity(new Intent(activity, RoomSearchActivity.class));
                            break;
                        case R.id.rankingView:
                            startActivity(new Intent(activity, UserRankingActivity.class));
                            break;
                        case R.id.noticeView:
                            // The notice dot is hidden locally on tap; a later onRemindChanged
                            // with a positive count shows it again.
                            if (noticeRemindView.getVisibility() == View.VISIBLE) {
                                noticeRemindView.setVisibility(View.GONE);
                            }
                            startActivity(new Intent(activity, NoticeActivity.class));
                            break;
                        case R.id.imageShowView:
                            // Opens the web page with the stored url and title, then reports the
                            // click with the id as a string and the value 1.
                            Object object=imageShowView.getTag(R.id.tag_0);
                            if(object instanceof SuspensionInfo){
                                SuspensionInfo suspensionInfo=(SuspensionInfo)object;
                                Bundle bundle=new Bundle();
                                bundle.putString("url", suspensionInfo.getUrl());
                                bundle.putString("title",suspensionInfo.getName());
                                startEnterActivity(WebViewActivityCompat.class, bundle);
                                if(mHomeData!=null) {
                                    mHomeData.suspensionClick(String.valueOf(suspensionInfo.getId()), 1);
                                }
                            }
                            break;
                        case R.id.imgClose://关闭
                            // Clearing the global flag stops requestSuspensionInfo and the
                            // listener setup in initData, and dropping the GIF listener stops
                            // further download callbacks from touching these views.
                            BaseApplication.isFirstShowFloatWindow=false;
                            windowImageLayout.setVisibility(View.GONE);
                            GifImageDownloadManager._ins().setGifDownloadListener(null);
                            break;
                    }
                }
            }
        }
    };

    private void bindUserView() {
        ImageLoader.getInstance().displayImage(BaseUserConfig.ins().getUserPortrait(), userAvatarImg, mDisplayImageOption);
        userNickname.setText(BaseUserConfig.ins().getUserNickname());
        // The header dot shows when any of the four counters is positive, e.g. one panel reward
        // and nothing else is enough.
        userRemindView.setVisibility((BaseUserConfig.ins().getDressPanel() > 0 || BaseUserConfig.ins().getDressCar() > 0
                || BaseUserConfig.ins().getDressPendant() > 0 || BaseUserConfig.ins().getCanExchangeTask() > 0) ?
                View.VISIBLE : View.GONE);
    }

    private void bindView(ArrayList<RecommendationsInfo> recommendationInfo) {
        // Only the recommendations drive the list; a non-empty result shows it and hides the empty
        // and error views.
        if (mSongRoomAdapter != null) {
            if (!CollectionUtils.isEmpty(recommendationInfo)) {
                pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                mRoomItemList.clear();
                mRoomItemList.addAll(recommendationInfo);
                mSongRoomAdapter.setData(mRoomItemList);
                // After 500 ms, once the rows are laid out, the visible range is reported with
                // false; the checks skip this if the activity is gone or the list was emptied
                // meanwhile.
                pullToRefreshRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkRun(getActivity())
                                && !CollectionUtils.isEmpty(mRoomItemList)
                                && mRecyclerViewItemManager != null
                                && mVerLayoutManager != null) {
                            mRecyclerViewItemManager.onScrollStateIdle(false,
                                    mVerLayoutManager.findFirstVisibleItemPosition(),
                                    mVerLayoutManager.findLastVisibleItemPosition());
                        }
                    }
                }, 500);
            } else {
                // An empty result shows the empty text instead of the list.
                pullToRefreshRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-enables room refresh and requests data, with true only while the adapter
        // has no rows.
        isNeedRefreshCurrentRoom = true;
        if (mHomeData != null && mSongRoomAdapter != null) {
            mHomeData.onRequestHomeData(mSongRoomAdapter.getItemCount() < 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header, reminders and floating window info are refreshed on every resume.
        bindUserView();
        requestRemindOnline();
        requestSuspensionInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops room refresh and releases the room; onDestroy releases again through the same
        // helper.
        isNeedRefreshCurrentRoom = false;
        onStopReleaseRoom();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mExtChat != null && mSongRoomAdapter != null) {
            mExtChat.remove(mSongRoomAdapter);
        }
        mExtChat = null;
        RemindManager.instance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        onStopReleaseRoom();
        super.onDestroy();
    }

    private void onStopReleaseRoom() {
        if (mSongRoomAdapter != null) {
            // Shared by onStop and onDestroy, and does nothing if the adapter was never created.
            mSongRoomAdapter.releaseRoom(-1);
        }
    }

    @Override
    public void onRemindChanged(final RemindManager.RemindInfo remindInfo) {
        // The user dot shows for a dress reminder or a positive exchange-task count, and the
        // notice dot shows when the notice count is above zero.
        userRemindView.setVisibility((remindInfo.hasDress() || BaseUserConfig.ins().getCanExchangeTask() > 0)
                ? View.VISIBLE : View.GONE);
        noticeRemindView.setVisibility(remindInfo.getNoticeNum() > 0 ? View.VISIBLE : View.GONE);
    }

    private void requestSuspensionInfo(){
        // Requests only while a HomeData exists and the floating window has not been closed.
        if(mHomeData!=null&&BaseApplication.isFirstShowFloatWindow) {
            mHomeData.requestSuspension();
        }
    }
    private void loadFloatingWindow(String imagePath, boolean isGif) {
        // An empty path changes nothing; GIFs are fetched by the download manager and shown
        // through its listener, and other images go straight through ImageLoader with the loading
        // placeholder.
        if (!TextUtils.isEmpty(imagePath)) {
            windowImageLayout.setVisibility(View.VISIBLE);
            if (isGif) {//gif图片加载方式
                gifImageView.setVisibility(View.VISIBLE);
                normalImageView.setVisibility(View.GONE);
                GifImageDownloadManager._ins().download(imagePath);
            } else {//普通图片加载方式
                gifImageView.setVisibility(View.GONE);
                normalImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imagePath, normalImageView, mDisplayWindowOption);
            }
        }
    }


    /**
     * Synchronized with showGifImage, so the two never run at the same time on this fragment.
     */
    private synchronized void showDefaultImage() {
        gifImageView.setVisibility(View.GONE);
        normalImageView.setVisibility(View.VISIBLE);
        normalImageView.setImageResource(R.drawable.homepage_window_loading);
    }

    /**
     * The GIF is set as the view background; the previous background GIF is captured first and
     * released in the finally block whatever the outcome, and a new drawable that hit an
     * IOException is released in the catch.
     */
    private synchronized void showGifImage(String gifPath) {
        GifDrawable oldGifDrawable = null;
        GifDrawable newGifDrawable = null;
        try {
            normalImageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            Drawable drawable = gifImageView.getBackground();
            if (drawable instanceof GifDrawable) {
                oldGifDrawable = (GifDrawable) drawable;
            }
            if (!TextUtils.isEmpty(gifPath)) {
                GifDrawableBuilder gifDrawableBuilder = new GifDrawableBuilder();
                gifDrawableBuilder.from(gifPath);
                newGifDrawable = gifDrawableBuilder.build();
                // A loop count of 0 makes the GIF repeat without end.
                newGifDrawable.setLoopCount(0);
                // setBackground exists from Jelly Bean on; older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gifImageView.setBackground(newGifDrawable);
                } else {
                    gifImageView.setBackgroundDrawable(newGifDrawable);
                }
            }
        } catch (IOException e) {
            if (newGifDrawable != null) {
                newGifDrawable.setCallback(null);
                if (!newGifDrawable.isRecycled()) {
                    newGifDrawable.recycle();
                }
            }
        } finally {
            if (oldGifDrawable != null) {
                oldGifDrawable.setCallback(null);
                if (!oldGifDrawable.isRecycled()) {
                    oldGifDrawable.recycle();
                }
            }
        }
    }
}
