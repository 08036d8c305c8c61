/*
 * Shows the detail screen for one accompaniment track: a collapsing header with track info, flag
 * chips, uploader and the rooms singing it, above a ViewPager2 of feed tabs. initViews wires the
 * views and listeners, and initData asks the presenter for the detail. onAccompanyDetailSuccess
 * reads the tab flags, builds the fragment list and attaches the adapter; feed pages then arrive
 * through onRequestMoodListSuccess and onRequestMoodListFailed and are routed to a page by tab
 * type. mFragmentList and mFragmentTypeList are parallel lists, and currentPageTabType is the
 * shared selection that most fragment-forwarding callbacks resolve through getViewPageIndexByType.
 * Event-bus, stream and media-player hooks are registered in initViews and released in
 * onViewDestroyed.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.MoodRecordButtonsViewLarge;
import com.pelnoren.chunk.app.widget.MoodRecordButtonsViewSmall;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodVideoGiftAnimateDialog;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.SimpleOnVideoGiftListener;
import com.pelnoren.chunk.controller.activity.mood.rank.MoodRankDialogFragment;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanySingBtnImpl;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodAccompanyDetailEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.mood.gift.GiftsInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the MVP view and also as the action, gift-effect and refresh-child callback for its
 * pages, so the fragments in the pager report back to the activity through these interfaces and
 * the activity forwards most of their requests to the presenter.
 */
public class MoodAccompanyDetailActivity2 extends BaseMVPFrameActivity<MoodContract.IPresenter, MoodContract.IModel>
        implements MoodContract.IView, IMoodListActionListener, IMoodEffectGift, IRefreshChildCallback {


    /**
     * Default entry point: opens in record-music mode with no queue user attached.
     */
    public static void openWithBeatInfo(Context context, int beatId) {
        openWithBeatInfo(context, beatId, AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC, null);
    }


    /**
     * Puts the beat id, the operation as its enum ordinal and the optional queue user into the
     * intent. aoe must not be null because its ordinal is read. A null context starts nothing.
     */
    public static void openWithBeatInfo(Context context, int beatId, AccompanyOperateEnum aoe, MicQueueUserEntity userEntity) {
        if (context != null) {
            Intent intent = new Intent(context, MoodAccompanyDetailActivity2.class);
            intent.putExtra("beatId", beatId);
            intent.putExtra("accompany_operate", aoe.ordinal());
            intent.putExtra("song_bean", userEntity);
            context.startActivity(intent);
        }
    }

    /**
     * Same extras as the operation variant of openWithBeatInfo, plus an accompany_source extra.
     */
    public static void openWithBeatIdAndSource(Context context, int beatId, int source, AccompanyOperateEnum aoe, MicQueueUserEntity userEntity) {
        if (context != null) {
            Intent intent = new Intent(context, MoodAccompanyDetailActivity2.class);
            intent.putExtra("beatId", beatId);
            intent.putExtra("accompany_source", source);
            intent.putExtra("accompany_operate", aoe.ordinal());
            intent.putExtra("song_bean", userEntity);
            context.startActivity(intent);
        }
    }

    /**
     * Carries only the beat id and scenarioType; neither the operation nor the queue user extra is
     * set by this variant.
     */
    public static void openWithBeatInfo(Context context, int beatId, int scenarioType) {
        if (context != null) {
            Intent intent = new Intent(context, MoodAccompanyDetailActivity2.class);
            intent.putExtra("beatId", beatId);
            intent.putExtra("scenarioType", scenarioType);
            context.startActivity(intent);
        }
    }

    @Override
    protected MoodContract.IPresenter providePresenter() {
        return new MoodPresenter();
    }

    @Override
    protected MoodContract.IModel provideModel() {
        return new MoodModel(this);
    }

    /**
     * Parallel to mFragmentTypeList: index i is the pager page at position i and its tab type.
     * Both lists are filled only by initFragment, so they stay empty until the detail request
     * succeeds.
     */
    private final ArrayList<BaseFragment> mFragmentList = new ArrayList<>(4);
    private final ArrayList<Integer> mFragmentTypeList = new ArrayList<>(4);
    /**
     * Built in initViews but attached to the pager only in onAccompanyDetailSuccess; the event
     * observer tests moodFragmentViewPager.getAdapter() for null to know whether the page lists
     * are filled yet.
     */
    private FragmentStateAdapter adapter;
    /**
     * 当前tab所选类型
     */
    private int currentPageTabType;

    /**
     * 最上方两个按钮
     */
    private AppCompatImageView topMoreView;
    private AppCompatImageView topShareView;
    /**
     * Room the user is currently in, read once in initViews; null means no room. canPlay decides
     * whether videos may play from this value.
     */
    private RoomConfig.RoomTypeEnum mRoomType;
    /**
     * Passed into every page's arguments; true only when no room was active at startup.
     */
    private boolean mAutoPlay;

    /**
     * Registered only when a room is active; once the stream switches to push mode, every page
     * fragment is paused.
     */
    private final StreamManager.StreamStatusListener streamStatusListener = streamStatus -> {
        if (StreamConfig.StreamMode.isPushMode(streamStatus)) {
            pauseVideo();
        }
    };

    /**
     * Calls onPause directly on each fragment in the list, whether or not that page is on screen.
     */
    private void pauseVideo() {
        for (BaseFragment fragment : mFragmentList) {
            fragment.onPause();
        }
    }

    @Override
    protected void initData() {
        // Also installed as the state layout's retry action, so a failed load is re-requested with
        // the spinner and layout state reset the same way.
        swipeRefreshLayout.setRefreshing(true);
        stateFrameLayout.setState(1);
        mPresenter.requestAccompanyDetail();
    }

    /**
     * Set by canPlay the first time it installs the room's play-mute intercept, so the intercept
     * is installed once and onViewDestroyed knows it must clear it.
     */
    private boolean payMuteIntercept;

    /**
     * Last endOffset applied by the header listener, 0 or 1 after the first change; compared with
     * 0.5 so the status bar mode flips only on a transition, not on every scroll step.
     */
    private float mCurrAlpha;

    /**
     * Scroll distance in pixels at which the title bar becomes fully opaque; computed in initViews
     * from the header height.
     */
    private int topBgViewHeight;

    /**
     * Last absolute app-bar offset handled; a callback with the same offset is ignored.
     */
    private int mVerticalOffset;

    private View titleLayoutBg;
    private View imgBackForLoadingError;
    private AppCompatImageView collectIv;
    private BaseTextView userCountTv;
    private BaseTextView accompanyNameTv;
    private BaseTextView singerNameTv;
    private AppCompatImageView accompanyCoverIv;
    private AppCompatImageView commentFlag;

    private MoodRecordButtonsViewLarge moodRecordButtonsViewLarge;

    private MoodRecordButtonsViewSmall moodRecordButtonsViewSmall;
    private View singLayout;
    private LinearLayout flagLayout;

    /**
     * 上传者
     */
    private LinearLayout llUploadUser;
    private ImageView ivUploadUserAvatar;
    private TextView tvUploadUserName;

    private StateFrameLayout stateFrameLayout;

    private LinearLayout roomLayout;

    private View roomInfoLayout;

    private BaseTextView commentTv;
    private BaseTextView tvRoomTitleName;
    private ImageView imgRoomSing;
    private BaseTextView txtTitle;
    private BaseTextView moodFragmentTypePluck; //撩一撩
    private BaseTextView moodFragmentTypeQuick; //极速
    private BaseTextView moodFragmentTypeChorus;//合唱
    private BaseTextView moodFragmentTypeChoose; //选带你
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private ViewPager2 moodFragmentViewPager;


    /**
     * 获取一堆参数判断展示哪些tab
     */
    private final boolean hasQuick =  false;
    /**
     * Tab flags set in onAccompanyDetailSuccess from the detail entity and read by initTab and
     * initFragment, so they must be set before those two run.
     */
    private boolean hasWaitChorus = false;
    private boolean hasChorus = false;
    private boolean hasPluck = false;


    @Override
    protected void initViews() {

        // Starts translucent; the detail success callback and the header scroll listener switch
        // the mode later.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        int toolBarHeight = DipPxConversion.dip2px(44.0F);
        // Paired with playPageDestroy in onViewDestroyed.
        MediaPlayerManager.ins().playPageCreate();
        // eventObserver handles these three event ids; it is removed again in onViewDestroyed.
        EventProxy.addEventListener(eventObserver, 50, 54, 51);
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        mRoomType = appStatusConfig == null ? null : appStatusConfig.getCurrentRoomType();
        // Inside a room videos do not autoplay and pages are paused when the stream starts
        // pushing; outside a room videos autoplay.
        if (mRoomType != null) {
            mAutoPlay = false;
            StreamManager.ins().addStreamStatusListener(streamStatusListener);
        } else {
            mAutoPlay = true;
        }
        setContentView(R.layout.mood_accompany_detail_layout);
        imgBackForLoadingError = findViewById(R.id.imgBackForLoadingError);
        imgBackForLoadingError.setOnClickListener(clickListener);
        moodGiftTrackView = findViewById(R.id.moodGiftTrackView);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // When the status bar can be drawn over, content sits under it, so the back button and
        // gift track are pushed down by the status bar height.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            ConstraintLayout.LayoutParams backParams = ((ConstraintLayout.LayoutParams) imgBackForLoadingError.getLayoutParams());
            backParams.setMargins(0, statusBarHeight, 0, 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) moodGiftTrackView.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin + statusBarHeight, 0, 0);
        }
        final AppBarLayout appBar = findViewById(R.id.appBar);
        View titleLayout = findViewById(R.id.titleLayout);
        titleLayoutBg = findViewById(R.id.titleLayoutBg);
        AppCompatImageView imgBack = findViewById(R.id.imgBack);

        // Half the 244dp header minus the status bar, halved again. Example: 244dp = 732px at 3x
        // density with a 72px status bar gives (366 - 72) / 2 = 147px, so the title is fully
        // opaque after 147px of scroll.
        topBgViewHeight = (DipPxConversion.dip2px(244.0F) / 2 - statusBarHeight) / 2;

        View accompanyBg = findViewById(R.id.accompanyBgIv);
        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) accompanyBg.getLayoutParams();
        // The background extends under the status bar when that area is drawn over, otherwise it
        // keeps the plain 244dp.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            bgLp.height = DipPxConversion.dip2px(244.0F) + statusBarHeight;
        } else {
            bgLp.height = DipPxConversion.dip2px(244.0F);
        }
        accompanyBg.setLayoutParams(bgLp);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and negative while collapsing, so its
                // absolute value is the distance scrolled.
                int offset = Math.abs(verticalOffset);
                if (mVerticalOffset != offset) {
                    mVerticalOffset = offset;

                    // Not clamped: it passes 1 once scrolled beyond topBgViewHeight. Example: 74px
                    // of a 147px threshold gives about 0.5.
                    float offsetAlpha = (offset * 1.0f) / ((topBgViewHeight * 1.0f));

                    txtTitle.setAlpha(offsetAlpha);
                    titleLayoutBg.setAlpha(offsetAlpha);

                    float endOffset;
                    // endOffset is binary. At full opacity the small record buttons appear and the
                    // top more/share icons become invisible; below it the reverse happens, and the
                    // more button then ignores taps while invisible.
                    if (offsetAlpha >= 1.0f) {
                        endOffset = 1.0f;

                        moodRecordButtonsViewSmall.setAlpha(endOffset);
                        moodRecordButtonsViewSmall.setVisibility(View.VISIBLE);
                        topMoreView.setAlpha(0f);
                        topShareView.setAlpha(0f);
                    } else {
                        endOffset = 0f;
                        moodRecordButtonsViewSmall.setAlpha(endOffset);
                        moodRecordButtonsViewSmall.setVisibility(View.GONE);
                        topMoreView.setAlpha(1f);
                        topShareView.setAlpha(1f);
                    }

                    // Only a crossing of 0.5 between the previous and new endOffset changes the
                    // mode: dropping from 1 to 0 turns translucency off, rising from 0 to 1 turns
                    // it on.
                    if (mCurrAlpha > 0.5f && endOffset <= 0.5f) {
                        StatusBarUtil.setStatusBarTranslucentMode(MoodAccompanyDetailActivity2.this, false);
                    } else if (mCurrAlpha < 0.5f && endOffset >= 0.5f) {
                        StatusBarUtil.setStatusBarTranslucentMode(MoodAccompanyDetailActivity2.this, true);
                    }


                    // Stored before the colour is built so the next callback compares against this
                    // value.
                    mCurrAlpha = endOffset;
                    // 返回按钮的着色透明度随标题栏展开程度变化
                    int color = 0x00000000 | (((int) (255.0f * endOffset + 0.5f)) << 24);
                    imgBack.setColorFilter(color);
                }
            }
        });

        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        ConstraintLayout accompanyInfoLayout = findViewById(R.id.accompanyInfoLayout);
        accompanyCoverIv = findViewById(R.id.accompanyCoverIv);
        accompanyNameTv = findViewById(R.id.accompanyNameTv);
        singerNameTv = findViewById(R.id.singerNameTv);
        userCountTv = findViewById(R.id.userCountTv);
        collectIv = findViewById(R.id.collectIv);
        moodRecordButtonsViewSmall = findViewById(R.id.moodRecordButtonsViewSmall);
        singLayout = findViewById(R.id.singLayout);
        moodRecordButtonsViewLarge = findViewById(R.id.moodRecordButtonsView);
        flagLayout = findViewById(R.id.flagLayout);
        roomInfoLayout = findViewById(R.id.roomInfoLayout);
        roomLayout = findViewById(R.id.roomLayout);
        tvRoomTitleName = findViewById(R.id.tvRoomTitleName);
        imgRoomSing = findViewById(R.id.imgRoomSing);
        commentTv = findViewById(R.id.commentTv);
        commentFlag = findViewById(R.id.commentFlag);

        Toolbar toolbar = findViewById(R.id.toolbar);

        topMoreView = findViewById(R.id.topMoreView);
        topShareView = findViewById(R.id.topShareView);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setAlpha(0.0F);

        moodFragmentTypePluck = findViewById(R.id.moodFragmentTypePluck);
        moodFragmentTypeQuick = findViewById(R.id.moodFragmentTypeQuick);
        moodFragmentTypeChorus = findViewById(R.id.moodFragmentTypeChorus);
        moodFragmentTypeChoose = findViewById(R.id.moodFragmentTypeChoose);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        moodFragmentViewPager = findViewById(R.id.moodFragmentViewPager);

        llUploadUser = findViewById(R.id.llUploadUser);
        ivUploadUserAvatar = findViewById(R.id.ivUploadUserAvatar);
        tvUploadUserName = findViewById(R.id.tvUploadUserName);

        // The toolbar grows by the status bar height and the title and info blocks move down by
        // it, matching the earlier margin shifts for the same condition.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            FrameLayout.LayoutParams toolbarLayoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarLayoutParams.height = toolBarHeight + statusBarHeight;
            toolbar.setLayoutParams(toolbarLayoutParams);

            FrameLayout.LayoutParams titleLayoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = statusBarHeight;
            titleLayout.setLayoutParams(titleLayoutParams);

            RelativeLayout.LayoutParams accompanyInfoLayoutParams = (RelativeLayout.LayoutParams) accompanyInfoLayout.getLayoutParams();
            accompanyInfoLayoutParams.setMargins(accompanyInfoLayoutParams.leftMargin, accompanyInfoLayoutParams.topMargin + statusBarHeight, accompanyInfoLayoutParams.rightMargin, accompanyInfoLayoutParams.bottomMargin);
            accompanyInfoLayout.setLayoutParams(accompanyInfoLayoutParams);
        }

        collectIv.setOnClickListener(clickListener);
        singLayout.setOnClickListener(clickListener);
        imgBack.setOnClickListener(clickListener);
        moodFragmentTypePluck.setOnClickListener(clickListener);
        moodFragmentTypeQuick.setOnClickListener(clickListener);
        moodFragmentTypeChorus.setOnClickListener(clickListener);
        moodFragmentTypeChoose.setOnClickListener(clickListener);
        topShareView.setOnClickListener(clickListener);
        topMoreView.setOnClickListener(clickListener);

        // Retry reruns initData.
        stateFrameLayout.resetOnRetryListener(this::initData);
        // Pages come straight from mFragmentList. getItemId and containsItem both use the
        // fragment's identity hash, so ViewPager2 can tell whether a kept page still exists in the
        // list; the two must stay consistent if either changes.
        adapter =
                new FragmentStateAdapter(this) {
                    @Override
                    public Fragment createFragment(int position) {
                        return mFragmentList.get(position);
                    }

                    @Override
                    public int getItemCount() {
                        return mFragmentList.size();
                    }

                    @Override
                    public long getItemId(int position) {
                        return System.identityHashCode(mFragmentList.get(position));
                    }

                    @Override
                    public boolean containsItem(long itemId) {
                        for (BaseFragment fragment : mFragmentList) {
                            if (System.identityHashCode(fragment) == itemId) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

        // Keeps two pages on each side alive; with at most three pages built by initFragment,
        // every page stays created.
        moodFragmentViewPager.setOffscreenPageLimit(2);
        moodFragmentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position indexes the type list directly, then the tab labels are restyled
                // for that type.
                currentPageTabType = mFragmentTypeList.get(position);
                changeTabStyle(currentPageTabType);

                int size = mFragmentList.size();
                // Only the selected page gets onPageIn (chorus pages also setPageActive) and
                // drives the refresh indicator from its initial-loading state; every other page
                // gets onPageOut.
                for (int i = 0; i < size; i++) {
                    BaseFragment fragment = mFragmentList.get(i);
                    if (position == i) {
                        if (fragment instanceof AccompanyDetailFragment2) {
                            ((AccompanyDetailFragment2) fragment).onPageIn();
                        } else if (fragment instanceof MoodChorusFragment) {
                            MoodChorusFragment moodChorusFragment = (MoodChorusFragment) fragment;
                            moodChorusFragment.setPageActive();
                            moodChorusFragment.onPageIn();
                        }
                        if (fragment instanceof IRefreshBindChild2) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(((IRefreshBindChild2) fragment).isInitLoading());
                            }
                        }
                    } else {
                        if (fragment instanceof AccompanyDetailFragment2) {
                            ((AccompanyDetailFragment2) fragment).onPageOut();
                        } else if (fragment instanceof MoodChorusFragment) {
                            MoodChorusFragment moodChorusFragment = (MoodChorusFragment) fragment;
                            moodChorusFragment.onPageOut();
                        }
                    }
                }
            }
        });
    }


    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.imgBack || id == R.id.imgBackForLoadingError) {
                finish();
            } else if (id == R.id.moodFragmentTypePluck) { //撩一撩
                // Each tab click records the new type, activates that page through onPageSelected,
                // then moves the pager. Clicking the current tab does nothing; a type missing from
                // the list resolves to index 0.
                if (currentPageTabType != 6) {
                    currentPageTabType = 6;
                    onPageSelected();
                    moodFragmentViewPager.setCurrentItem(getViewPageIndexByType(currentPageTabType));
                }
            } else if (id == R.id.moodFragmentTypeQuick) { //极速
                if (currentPageTabType != 1) {
                    currentPageTabType = 1;
                    onPageSelected();
                    moodFragmentViewPager.setCurrentItem(getViewPageIndexByType(currentPageTabType));
                }
            } else if (id == R.id.moodFragmentTypeChorus) { //合唱
                if (currentPageTabType != 7) {
                    currentPageTabType = 7;
                    onPageSelected();
                    moodFragmentViewPager.setCurrentItem(getViewPageIndexByType(currentPageTabType));
                }
            } else if (id == R.id.moodFragmentTypeChoose) { //选带你
                if (currentPageTabType != 4) {
                    currentPageTabType = 4;
                    onPageSelected();
                    moodFragmentViewPager.setCurrentItem(getViewPageIndexByType(currentPageTabType));
                }
            } else if (id == R.id.rooView || id == R.id.roomRightView || id == R.id.roomLeftView) {
                String roomId = (String) v.getTag(R.id.tag_0);
                EnterRoomUtils enterRoomUtils = new EnterRoomUtils(MoodAccompanyDetailActivity2.this);
                enterRoomUtils.enterRoom(roomId, RoomConfig.RoomTypeEnum.Normal);
            } else if (id == R.id.collectIv) {
                mPresenter.requestChangeCollectStatus();
            } else if (id == R.id.singLayout) {
                // The large sing area forwards to the large record button's own click handling.
                moodRecordButtonsViewLarge.onClickSelf();
            } else if (id == R.id.topMoreView) {
                // The more icon is at alpha 0 while the header is collapsed, so taps then are
                // ignored.
                if (v.getAlpha() < 1.0) {
                    return;
                }
                mPresenter.openMoreAction();
            } else if (id == R.id.topShareView) {
                mPresenter.shareAccompany();
            }
        }
    };

    private final EventObserver eventObserver = (sender, eventId, args) -> {
        // Event 50 passes args[0] as an Integer to the current page's onKeyboardUp.
        if (eventId == 50) {
            // The page lists are empty until the adapter is attached after the detail loads, so
            // events before then are dropped.
            if (moodFragmentViewPager.getAdapter() == null) {
                return;
            }

            int currentItem = getViewPageIndexByType(currentPageTabType);
            Fragment f = mFragmentList.get(currentItem);
            if (f instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) f).onKeyboardUp((Integer) args[0]);
            } else if (f instanceof MoodChorusFragment) {
                ((MoodChorusFragment) f).onKeyboardUp((Integer) args[0]);
            }
        } else if (eventId == 54) {
            if (moodFragmentViewPager.getAdapter() == null) {
                return;
            }

            // Event 54 carries a feed id and updates every page, not only the current one.
            onMoodLickSuccess((String) args[0]);
        } else if (eventId == 51) {
            if (moodFragmentViewPager.getAdapter() == null) {
                return;
            }

            // Event 51 pauses video on the current page only.
            int currentItem = getViewPageIndexByType(currentPageTabType);
            Fragment f = mFragmentList.get(currentItem);
            if (f instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) f).pauseVideo();
            } else if (f instanceof MoodChorusFragment) {
                ((MoodChorusFragment) f).pauseVideo();
            }
        }
    };


    /**
     * 根据选择的TAB不同 改变相应的UI样式
     *
     * @param currentTabType
     */
    private void changeTabStyle(int currentTabType) {

        // The selected tab gets 24sp bold text in the stronger colour; all others get 18sp normal
        // text. A type other than 6, 1, 7 or 4 leaves every tab as it was.
        int choseTextColor = ContextCompat.getColor(this, R.color.yc_80b);
        int textColor = ContextCompat.getColor(this, R.color.yc_50b);
        switch (currentTabType) {
            case 6: //撩一撩
                moodFragmentTypeQuick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeQuick.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeQuick.setTextColor(textColor);

                moodFragmentTypeChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChoose.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChoose.setTextColor(textColor);

                moodFragmentTypeChorus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChorus.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChorus.setTextColor(textColor);

                moodFragmentTypePluck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
                moodFragmentTypePluck.setTypeface(Typeface.DEFAULT_BOLD);
                moodFragmentTypePluck.setTextColor(choseTextColor);
                break;
            case 1: //极速
                moodFragmentTypeQuick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
                moodFragmentTypeQuick.setTypeface(Typeface.DEFAULT_BOLD);
                moodFragmentTypeQuick.setTextColor(choseTextColor);

                moodFragmentTypeChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChoose.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChoose.setTextColor(textColor);

                moodFragmentTypeChorus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChorus.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChorus.setTextColor(textColor);

                moodFragmentTypePluck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypePluck.setTypeface(Typeface.DEFAULT);
                moodFragmentTypePluck.setTextColor(textColor);
                break;
            case 7: //合唱
                moodFragmentTypePluck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypePluck.setTypeface(Typeface.DEFAULT);
                moodFragmentTypePluck.setTextColor(textColor);

                moodFragmentTypeQuick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeQuick.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeQuick.setTextColor(textColor);

                moodFragmentTypeChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChoose.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChoose.setTextColor(textColor);

                moodFragmentTypeChorus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
                moodFragmentTypeChorus.setTypeface(Typeface.DEFAULT_BOLD);
                moodFragmentTypeChorus.setTextColor(choseTextColor);
                break;
            case 4: //选带你
                moodFragmentTypeQuick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeQuick.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeQuick.setTextColor(textColor);

                moodFragmentTypeChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
                moodFragmentTypeChoose.setTypeface(Typeface.DEFAULT_BOLD);
                moodFragmentTypeChoose.setTextColor(choseTextColor);

                moodFragmentTypeChorus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypeChorus.setTypeface(Typeface.DEFAULT);
                moodFragmentTypeChorus.setTextColor(textColor);

                moodFragmentTypePluck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                moodFragmentTypePluck.setTypeface(Typeface.DEFAULT);
                moodFragmentTypePluck.setTextColor(textColor);
                break;
        }
    }


    /**
     * Used by tab clicks before the pager moves: the target page gets setPageActive and drives the
     * refresh indicator, the rest get onPageOut. Unlike the pager callback it does not call
     * onPageIn; that comes from the callback if the page changes.
     */
    private void onPageSelected() {
        int viewPageIndex = getViewPageIndexByType(currentPageTabType);
        int size = mFragmentList.size();
        for (int i = 0; i < size; i++) {
            BaseFragment fragment = mFragmentList.get(i);
            if (viewPageIndex == i) {
                if (fragment instanceof AccompanyDetailFragment2) {
                    ((AccompanyDetailFragment2) fragment).setPageActive();
                } else if (fragment instanceof MoodChorusFragment) {
                    MoodChorusFragment moodChorusFragment = (MoodChorusFragment) fragment;
                    moodChorusFragment.setPageActive();
                }

                if (fragment instanceof IRefreshBindChild2) {
                    swipeRefreshLayout.setRefreshing(((IRefreshBindChild2) fragment).isInitLoading());
                }
            } else {
                if (fragment instanceof AccompanyDetailFragment2) {
                    ((AccompanyDetailFragment2) fragment).onPageOut();
                } else if (fragment instanceof MoodChorusFragment) {
                    ((MoodChorusFragment) fragment).onPageOut();
                }
            }
        }
    }

    /**
     * Builds pages in a fixed order: choose (4) first, chorus (7) if either chorus flag is set,
     * pluck (6) if hasPluck. Example: all flags true give types [4, 7, 6]; only pluck gives [4,
     * 6], putting pluck at index 1. Each call appends to both lists.
     */
    private void initFragment() {
        //选带你的fragment
        Bundle bundle = new Bundle();
        bundle.putInt("mood_list_type", 4);
        bundle.putBoolean("auto_play", mAutoPlay);
        AccompanyDetailFragment2 chooseFragment = new AccompanyDetailFragment2();
        chooseFragment.setArguments(bundle);
        chooseFragment.setActionListener(this);
        chooseFragment.setInterceptListener(interceptListener);
        mFragmentList.add(chooseFragment);
        mFragmentTypeList.add(4);

        //合唱和等待合唱是一个布局展示问题
        if (hasWaitChorus || hasChorus) {
            MoodChorusFragment chorusFragment =
                    MoodChorusFragment.newInstance(interceptListener, this, mAutoPlay, hasWaitChorus, hasChorus);
            // Registers this activity as its refresh callback, the showRefreshLoading and
            // loadFinish methods at the end of this class.
            chorusFragment.setRefreshChildCallback(this);
            mFragmentList.add(chorusFragment);
            mFragmentTypeList.add(7);
        }

        if (hasPluck) {
            //撩一撩的fragment
            Bundle pluckBundle = new Bundle();
            pluckBundle.putInt("mood_list_type", 6);
            pluckBundle.putBoolean("auto_play", mAutoPlay);
            AccompanyDetailFragment2 pluckFragment = new AccompanyDetailFragment2();
            pluckFragment.setArguments(pluckBundle);
            pluckFragment.setActionListener(this);
            pluckFragment.setInterceptListener(interceptListener);
            mFragmentList.add(pluckFragment);
            mFragmentTypeList.add(6);
        }


    }

    /**
     * Types 8 and 9 share the chorus page, so both map to 7 for the page lookup; any other value
     * passes through. Callers still hand the raw type to the chorus fragment.
     */
    private int getRealType(int type) {
        if (type == 8 || type == 9) {
            type = 7;
        }
        return type;
    }

    /**
     * Quick is hidden regardless of flags; the choose tab's visibility is not changed here.
     */
    private void initTab() {
        moodFragmentTypeQuick.setVisibility(View.GONE);// quick始终隐藏
        moodFragmentTypeChorus.setVisibility(hasWaitChorus || hasChorus ? View.VISIBLE : View.GONE);
        moodFragmentTypePluck.setVisibility(hasPluck ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early on a null entity. Without beat info only the user count line is set.
     */
    private void initAccompanyInfo(final MoodAccompanyDetailEntity entity, final AccompanyOperateEnum aoe) {
        if (entity == null) {
            return;
        }

        DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.avatar_page_img_default).build();

        MoodRelatedAccompanyWithFeedTypesEntity beatInfo = entity.getBeatInfo();
        if (beatInfo != null) {
            // The converted info is synced into RecordController's local cache before both record
            // button views bind it.
            AccompanyInfo accompanyInfo = beatInfo.transformToAccompanyInfo();
            RecordController.getInstance().syncLocalCacheBeatInfo(accompanyInfo);

            moodRecordButtonsViewSmall.setAccompanyOperateEnum(aoe);
            moodRecordButtonsViewSmall.setData(accompanyInfo);
            // The sing area dims to 0.55 when the large button reports it cannot be clicked, and
            // returns to full opacity when it can.
            moodRecordButtonsViewLarge.setStatusChangeListener(canClick -> {
                if (canClick) {
                    singLayout.setAlpha(1.0f);
                } else {
                    singLayout.setAlpha(0.55f);
                }
            });
            moodRecordButtonsViewLarge.setAccompanyOperateEnum(aoe);
            moodRecordButtonsViewLarge.setData(accompanyInfo);

            // One listener shared by both button views: user actions go to the presenter, and
            // onNotify rebinds both views with the new info so they show the same state.
            AccompanySingBtnImpl accompanySingBtn = new AccompanySingBtnImpl() {

                @Override
                public void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity param) {
                    mPresenter.onRoomAccompanyClick(info, param);
                }

                @Override
                public void onAddHostMusic(AccompanyInfo accompanyInfo) {
                    mPresenter.onAddHostMusic(accompanyInfo);
                }

                @Override
                public void onOpenVip(int vipType) {
                    mPresenter.onOpenVip(vipType);
                }

                @Override
                public void onMoodRecord(AccompanyInfo information) {
                    mPresenter.onMoodRecord(information);
                }

                @Override
                public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo info) {
                    mPresenter.onOpenAccompanySingTypeSelectActivity(info);
                }

                @Override
                public void onRoomRestrictAddSong(AccompanyInfo info) {
                    mPresenter.onRoomRestrictAddSong(info);
                }

                @Override
                public void onNotify(AccompanyInfo info) {
                    moodRecordButtonsViewSmall.setData(info);
                    moodRecordButtonsViewLarge.setData(info);
                }
            };
            moodRecordButtonsViewSmall.setRoomSingSongListener(accompanySingBtn);
            moodRecordButtonsViewLarge.setRoomSingSongListener(accompanySingBtn);

            accompanyNameTv.setText(AccompanyConfig.getConvertAccompanyOrSingerName(beatInfo.getBeatId(), beatInfo.getName()));
            singerNameTv.setText(AccompanyConfig.getConvertAccompanyOrSingerName(beatInfo.getBeatId(), beatInfo.buildSingerName()));
            ImageLoader.ins().displayImage(beatInfo.getSingerAvatar(), accompanyCoverIv, options);

            // Side padding and spacing for the flag chips below.
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.padding_min);
            int rightMargin = getResources().getDimensionPixelOffset(R.dimen.padding_tiny);
            //打分
            if (beatInfo.hasMidi()) {
                BaseTextView textView = createFlagTextView(R.string.accompany_song_score_tag, horizontalPadding, rightMargin);
                textView.setBackground(ContextCompat.getDrawable(MoodAccompanyDetailActivity2.this, R.drawable.accompany_song_score_tag_bg));
                textView.setTextColor(ContextCompat.getColor(MoodAccompanyDetailActivity2.this, R.color.color_ff755e));
                flagLayout.addView(textView);
            }
            //撩一撩
            for (int feedType : beatInfo.getFeedTypes()) {
                if (feedType == 6) {
                    BaseTextView textView = createFlagTextView(R.string.mood_accompany_detaill_tab_pluck, horizontalPadding, rightMargin);
                    textView.setBackground(ContextCompat.getDrawable(MoodAccompanyDetailActivity2.this, R.drawable.accompany_song_bomb_tag_bg));
                    textView.setTextColor(ContextCompat.getColor(MoodAccompanyDetailActivity2.this, R.color.color_cb70ff));
                    flagLayout.addView(textView);
                    break;
                }
            }

            //极速
            for (int feedType : beatInfo.getFeedTypes()) {
                if (feedType == 1) {
                    BaseTextView textView = createFlagTextView(R.string.mood_accompany_detaill_tab_quick, horizontalPadding, rightMargin);
                    textView.setBackground(ContextCompat.getDrawable(MoodAccompanyDetailActivity2.this, R.drawable.accompany_song_quick_tag_bg));
                    textView.setTextColor(ContextCompat.getColor(MoodAccompanyDetailActivity2.this, R.color.color_ff9b59));
                    flagLayout.addView(textView);
                    break;
                }
            }
            // The chip row is hidden when no chip was added.
            flagLayout.setVisibility(flagLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            AccompanyUploadUserEntity userEntity = beatInfo.getUploadUserEntity();
            if (userEntity != null) {
                llUploadUser.setVisibility(View.VISIBLE);
                DisplayImageOptions avatarOption =
                        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
                ImageLoader.ins().displayImage(userEntity.getPortrait(), ivUploadUserAvatar, avatarOption);
                tvUploadUserName.setText(userEntity.getNickname());
            } else {
                llUploadUser.setVisibility(View.GONE);
            }

            // Counts above 999 show as 999+; e.g. 1234 becomes 999+ and 57 stays 57. A zero total
            // hides the rating text and its icon.
            if (beatInfo.getLickTotal() > 0) {
                String numberContent = beatInfo.getLickTotal() > 999 ? "999+" : String.valueOf(beatInfo.getLickTotal());
                commentTv.setText(getString(R.string.accompany_detail_favorable_rate, beatInfo.getFavorableRate(), numberContent));
                commentTv.setVisibility(View.VISIBLE);
                commentFlag.setVisibility(View.VISIBLE);
            } else {
                commentTv.setVisibility(View.GONE);
                commentFlag.setVisibility(View.GONE);
            }

        }
        // Set even when the entity has no beat info.
        userCountTv.setText(getString(R.string.mood_scenario_user_count, entity.getFeedNum()));
    }

    /**
     * Builds one flag chip: wrap-content width, 12dp height, centred text sized from the font_18px
     * dimension taken as pixels, with the given side padding and right margin.
     */
    private BaseTextView createFlagTextView(int strRes, int horizontalPadding, int rightMargin) {
        BaseTextView textView = new BaseTextView(this);
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DipPxConversion.dip2px(this, 12.0F));
        layoutParams.rightMargin = rightMargin;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.font_18px));
        textView.setText(strRes);

        return textView;
    }

    @Override
    public void loadingMore(long page, int tabType) {
        // Pages ask for more here; the result comes back through onRequestMoodListSuccess or
        // onRequestMoodListFailed keyed by tabType.
        mPresenter.requestAccompanyFeed(page, tabType);
    }

    @Override
    public void loadData(int tabType) {
        // A reload always starts at page 0 and shows the spinner first.
        swipeRefreshLayout.setRefreshing(true);
        mPresenter.requestAccompanyFeed(0L, tabType);
    }


    @Override
    public void onAvatarClick(BaseUserEntity baseUserEntity) {
        mPresenter.showUserPanelDialog(baseUserEntity);
    }

    @Override
    public void onFollowClick(BaseUserEntity baseUserEntity) {
        mPresenter.requestFollow(baseUserEntity);
    }

    @Override
    public void onMoreClick(MoodHomeInfo info, boolean fromDetail) {
        // The option menu needs the collect state first; the presenter answers through
        // onMoodStateSuccess or onMoodStateFiled, both of which open the menu.
        mPresenter.requestCollectState(info, fromDetail, info.getFeedId());
    }


    /**
     * collectType 0 means not collected; any other value offers cancel instead. The owner's menu
     * can hold guide, share, make public (only when not public and not from detail), save locally
     * for private feeds, collect and delete; anyone else gets share, collect and report.
     */
    private void openOptionDialog(final MoodHomeInfo info, boolean fromDetail, int collectType) {
        String collectStr = getString(R.string.user_collection);
        if (collectType != 0) {
            collectStr = getString(R.string.user_cancel_collection);
        }
        OperatorTable operatorTable = OperatorTable.make(OperatorConfig.Type.One, MoodAccompanyDetailActivity2.this);

        // Owner check compares the feed's user id with the signed-in user id.
        if (info.getUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            boolean applyStatus = info.isCanApplyGuide();
            boolean applying = info.isApplyingGuide();
            if (applyStatus || applying) {

                String content = null;
                // While an application is in review the under-review text is shown, otherwise the
                // invitation text; local type 4 and local type 2 pick different strings.
                if (applying) {
                    if (info.getLocalType() == 4) {
                        content = getString(R.string.mood_detail_template_guide_demonstration_apply_under_review);
                    } else if (info.getLocalType() == 2) {
                        content = getString(R.string.mood_detail_template_guide_apply_under_review);
                    }
                } else {
                    if (info.getLocalType() == 4) {
                        content = getString(R.string.mood_publish_allow_guide_demonstration_song);
                    } else if (info.getLocalType() == 2) {
                        content = getString(R.string.mood_publish_allow_guide_song);
                    }
                }
                operatorTable.addItems(new OperatorConfig.OneItem<Void>(content) {
                }
                        .setAction(result -> mPresenter.dealApplyGuide(info)));
            }

            operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.share))
                    .setAction(result -> shareMood(info)));

            if (!info.isPublic() && !fromDetail) {
                operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.mood_plaza_more_option_public))
                        .setAction(result -> mPresenter.requestModifyOpenStatus(info.getFeedId(), 1)));
            }

            if (info.isPrivate()) {
                operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.mood_save_to_local))
                        .setAction(result -> mPresenter.saveVideo(info)));
            }

            operatorTable.addItems(new OperatorConfig.OneItem<>(collectStr)
                    .setAction(result -> mPresenter.moodCollect(info.getFeedId(), collectType)));

            // Delete and report both ask in a cancelable dialog before calling the presenter with
            // the feed id.
            operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.mood_plaza_more_option_delete))
                    .setAction(result -> DialogHint.make(DialogConfig.Type.Cancelable, 1, MoodAccompanyDetailActivity2.this,
                            R.string.mood_plaza_more_option_delete_tip, R.string.mood_plaza_more_option_delete_positive,
                            () -> mPresenter.requestDeleteMood(info.getFeedId()),
                            R.string.mood_plaza_more_option_delete_negative, null).show()));
        } else {
            operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.share))
                    .setAction(result -> shareMood(info)));
            operatorTable.addItems(new OperatorConfig.OneItem<>(collectStr)
                    .setAction(result -> mPresenter.moodCollect(info.getFeedId(), collectType)));
            operatorTable.addItems(new OperatorConfig.OneItem<>(getString(R.string.mood_plaza_more_option_report))
                    .setAction(result -> DialogHint.make(DialogConfig.Type.Cancelable, 1, MoodAccompanyDetailActivity2.this,
                            R.string.mood_plaza_report_tip, R.string.mood_plaza_more_option_delete_positive,
                            () -> mPresenter.reportMood(info.getFeedId()),
                            R.string.mood_plaza_more_option_delete_negative, null).show()));
        }

        operatorTable.show();
    }

    @Override
    public void like(String feedId, int likeType, String actorUserId, int commentNum) {
        mPresenter.like(feedId, likeType, actorUserId, commentNum);
    }

    @Override
    public void openCommentPanel(MoodHomeInfo homeInfo, MoodHomeInfo.CommentsBean comment) {
        mPresenter.openCommentListPanel(homeInfo, comment);
    }

    @Override
    public void openCommentInputPanel(MoodHomeInfo homeInfo,
                                      int commentType,
                                      int reviewId) {
        mPresenter.openCommentInputPanel(homeInfo, commentType, reviewId);

    }

    @Override
    public void shareMood(MoodHomeInfo info) {
        mPresenter.toShare(info);
    }

    @Override
    public void singOrChorus(MoodHomeInfo info) {
        mPresenter.singOrChorus(info);
    }

    @Override
    public void onAccompanyDetailSuccess(MoodAccompanyDetailEntity entity, AccompanyOperateEnum recordOperateType) {
        // The result may arrive after the activity started closing; nothing is touched then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // After a successful load the status bar leaves translucent mode, the loading-error back
        // button hides and the state layout moves to state 3.
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        imgBackForLoadingError.setVisibility(View.GONE);
        stateFrameLayout.setState(3);
        MoodRelatedAccompanyWithFeedTypesEntity moodRelatedAccompanyWithFeedTypes = entity.getBeatInfo();
        if (moodRelatedAccompanyWithFeedTypes != null) {
            txtTitle.setText(AccompanyConfig.getConvertAccompanyOrSingerName(moodRelatedAccompanyWithFeedTypes.getBeatId(), moodRelatedAccompanyWithFeedTypes.getName()));
        }

        initAccompanyInfo(entity, recordOperateType);
        initRoomInfo(entity);
        MoodRelatedAccompanyWithFeedTypesEntity accompanySongEntity = entity.getBeatInfo();
        // The pluck flag comes from the beat's feed types, the chorus flags from the entity; all
        // three are needed before initTab and initFragment run.
        if (accompanySongEntity != null && !CollectionUtils.isEmpty(accompanySongEntity.getFeedTypes())) {
            for (int i : accompanySongEntity.getFeedTypes()) {
                if (i == 6) {
                    hasPluck = true;
                    break;
                }
            }
        }

        hasWaitChorus = entity.hasWaitChorus();
        hasChorus = entity.hasChorus();

        initTab();
        initFragment();
        // Attaching the adapter after the lists are filled makes ViewPager2 create the pages.
        moodFragmentViewPager.setAdapter(adapter);

        // A non-zero type from the presenter wins; 0 falls back to the first page's type, which is
        // always 4. A preferred type not in the list still resolves to index 0.
        int defaultChooseType = mPresenter.provideDefaultChooseType();
        if (defaultChooseType != 0) {
            currentPageTabType = defaultChooseType;
        } else {
            currentPageTabType = mFragmentTypeList.get(0);
        }
        // Styled directly here because no page change is requested when the target index equals
        // the current item, so the pager callback would not restyle.
        changeTabStyle(currentPageTabType);
        int viewPageIndex = getViewPageIndexByType(currentPageTabType);
        if (moodFragmentViewPager.getCurrentItem() != viewPageIndex) {
            moodFragmentViewPager.setCurrentItem(viewPageIndex);
        }
        // The collect state is requested only once the header views are bound.
        mPresenter.requestCollectStatus();
    }

    @Override
    public void onAccompanyDetailFailed(int code, String msg) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.loadFinish();
        }
        if (code == ErrorCodeConfig.ACCOMPANY_NO_COPYRIGHT) {
            stateFrameLayout.setState(4);
        } else if (code == ErrorCodeConfig.ACCOMPANY_NOT_EXISTS) {
            stateFrameLayout.setState(4);
            BaseTextView tvEmpty = stateFrameLayout.findViewById(R.id.emptyView);
            if (tvEmpty != null) {
                tvEmpty.setText(R.string.accompany_detail_delete_hint);
            }
        } else {
            stateFrameLayout.setState(2);
        }
    }

    @Override
    public void onRequestMoodListSuccess(int tabType, List<MoodHomeInfo> list, long page) {
        if (adapter != null) {
            // tabType goes through getRealType so types 8 and 9 reach the chorus page. Page 0
            // replaces the page's list, any other page appends to it.
            Fragment fragment = mFragmentList.get(getViewPageIndexByType(getRealType(tabType)));
            if (fragment instanceof AccompanyDetailFragment2) {
                if (page == 0) {
                    ((AccompanyDetailFragment2) fragment).setData(list);
                } else {
                    ((AccompanyDetailFragment2) fragment).addData(list);
                }
            } else if (fragment instanceof MoodChorusFragment) {
                if (page == 0) {
                    ((MoodChorusFragment) fragment).setData(list, tabType);
                } else {
                    ((MoodChorusFragment) fragment).addData(list, tabType);
                }
            }
        }
        // Afterwards the spinner follows whichever page is on screen.
        showRefreshing();

    }

    /**
     * Sets the refresh indicator from the visible page's isInitLoading, so a result for a
     * background tab leaves the visible tab's indicator matching that tab.
     */
    private void showRefreshing() {
        if (moodFragmentViewPager == null) {
            return;
        }

        int currentItem = moodFragmentViewPager.getCurrentItem();
        int size = mFragmentList.size();
        for (int i = 0; i < size; i++) {
            BaseFragment fragment = mFragmentList.get(i);
            if (currentItem != i) {
                continue;
            }

            if (fragment instanceof IRefreshBindChild2) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(((IRefreshBindChild2) fragment).isInitLoading());
                }
            }

            break;
        }
    }

    @Override
    public void onRequestMoodListFailed(int tabType, int code, String msg) {
        if (adapter != null) {
            Fragment fragment = mFragmentList.get(getViewPageIndexByType(getRealType(tabType)));
            if (fragment instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) fragment).onLoadDataFailed(code, msg);
            } else if (fragment instanceof MoodChorusFragment) {
                ((MoodChorusFragment) fragment).onLoadDataFailed(code, msg, tabType);
            }
        }

        showRefreshing();
    }

    @Override
    public void onMoodLickSuccess(String feedId) {
        // Every page receives the like update, not only the current one.
        for (BaseFragment fragment : mFragmentList) {
            if (fragment instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) fragment).onMoodLike(feedId);
            } else if (fragment instanceof MoodChorusFragment) {
                ((MoodChorusFragment) fragment).onMoodLike(feedId);
            }
        }
    }

    @Override
    public void onModifySuccess(String feedId, int openType) {
        // Only openType 1 updates the current page and shows the made-public toast; other values
        // do nothing.
        switch (openType) {
            case 1:
                int chosePosition = getViewPageIndexByType(currentPageTabType);
                if (chosePosition >= 0 && chosePosition < mFragmentList.size()) {
                    Fragment fragment = mFragmentList.get(chosePosition);
                    if (fragment instanceof AccompanyDetailFragment2) {
                        ((AccompanyDetailFragment2) fragment).onModifyMoodStatusSuccess(feedId);
                    } else if (fragment instanceof MoodChorusFragment) {
                        ((MoodChorusFragment) fragment).onModifyMoodStatusSuccess(feedId);
                    }
                    ToastUtils.showText(getResources().getString(R.string.mood_plaza_more_option_public_tip));
                }

            default:
                break;
        }
    }

    @Override
    public void onMoodDelete(String feedId) {
        int chosePosition = getViewPageIndexByType(currentPageTabType);
        // The bounds check matters only before pages exist: an empty list still yields index 0,
        // which fails it.
        if (chosePosition >= 0 && chosePosition < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(chosePosition);
            if (fragment instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) fragment).deleteMood(feedId);
            } else if (fragment instanceof MoodChorusFragment) {
                ((MoodChorusFragment) fragment).deleteMood(feedId);
            }
        }
    }

    @Override
    public void onReceivedComment(String feedId, MoodHomeInfo.CommentsBean adaptCommentEntity) {
        int position = getViewPageIndexByType(currentPageTabType);
        if (position >= 0 && position < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(position);
            if (fragment instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) fragment).commentMood(feedId, adaptCommentEntity);
            } else if (fragment instanceof MoodChorusFragment) {
                ((MoodChorusFragment) fragment).commentMood(feedId, adaptCommentEntity);
            }
        }
    }

    @Override
    public void onFollowUser(int userId) {
        int position = getViewPageIndexByType(currentPageTabType);
        if (position >= 0 && position < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(position);

            if (fragment instanceof AccompanyDetailFragment2) {
                ((AccompanyDetailFragment2) fragment).followUser(userId);
            } else if (fragment instanceof MoodChorusFragment) {
                ((MoodChorusFragment) fragment).followUser(userId);
            }

        }
        // The follow toast is shown even when no page exists.
        ToastUtils.showText(R.string.mood_plaza_add_follow_tip);
    }

    @Override
    public void onCommentPanelBack(String feedId, int pos) {
        if (adapter != null) {
            Fragment fragment = mFragmentList.get(getViewPageIndexByType(currentPageTabType));
            // Detached pages are skipped.
            if (!fragment.isDetached()) {
                if (fragment instanceof AccompanyDetailFragment2) {
                    ((AccompanyDetailFragment2) fragment).onCommentPanelBack(feedId, pos);
                } else if (fragment instanceof MoodChorusFragment) {
                    ((MoodChorusFragment) fragment).onCommentPanelBack(feedId, pos);
                }
            }
        }
    }

    @Override
    public void onDetailCommentPanelBack() {
        if (adapter != null) {
            Fragment fragment = mFragmentList.get(getViewPageIndexByType(currentPageTabType));
            if (!fragment.isDetached()) {
                if (fragment instanceof AccompanyDetailFragment2) {
                    ((AccompanyDetailFragment2) fragment).onDetailCommentPanelBack();
                } else if (fragment instanceof MoodChorusFragment) {
                    ((MoodChorusFragment) fragment).onDetailCommentPanelBack();
                }
            }
        }
    }

    @Override
    public void onViewDestroyed() {
        // Releases what initViews registered; the mute intercept is cleared only if canPlay
        // installed it and a room manager still exists.
        EventProxy.removeEventListener(eventObserver);
        MediaPlayerManager.ins().playPageDestroy();
        if (payMuteIntercept) {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if (roomManager != null) {
                roomManager.clearPlayMuteIntercept();
            }
        }
        StreamManager.ins().removeStreamStatusListener(streamStatusListener);
    }

    @Override
    public void onCollectStateChanged(boolean alreadyCollected) {
        // Swaps the header collect icon between the collected and not-collected drawables.
        collectIv.setImageResource(alreadyCollected ? R.drawable.mood_script_collected_public : R.drawable.mood_script_collect_public);
    }

    /**
     * Hides the room section without an entity or rooms. Two or more rooms use the two-card layout
     * with the first two entries, ignoring the rest, and a null entry hides its card; one room
     * uses the single-card layout. Each call adds a new view to roomLayout.
     */
    private void initRoomInfo(MoodAccompanyDetailEntity entity) {
        if (entity == null) {
            roomInfoLayout.setVisibility(View.GONE);
            return;
        }
        List<SketchyRoomEntity> roomList = entity.getRoomEntity();

        if (CollectionUtils.isEmpty(roomList)) {
            roomInfoLayout.setVisibility(View.GONE);
            return;
        }

        roomInfoLayout.setVisibility(View.VISIBLE);
        MoodRelatedAccompanyWithFeedTypesEntity accompanyEntity = entity.getBeatInfo();
        String beatStr = "";
        if (accompanyEntity != null) {
            beatStr = accompanyEntity.getName();
        }
        tvRoomTitleName.setText(getString(R.string.accompany_search_is_singing, LangManager.instance().translateText(beatStr)));
        // Starts the singing animation when the image has a drawable.
        AnimationDrawable ad = (AnimationDrawable) imgRoomSing.getDrawable();
        if (ad != null) {
            ad.start();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(MoodAccompanyDetailActivity2.this);
        int size = roomList.size();
        View view;

        if (size > 1) {
            view = layoutInflater.inflate(R.layout.mood_accompany_detail_room_item_two, null, false);

            SketchyRoomEntity sketchyRoomEntity = roomList.get(0);

            View roomLeftView = view.findViewById(R.id.roomLeftView);
            if (sketchyRoomEntity != null) {
                RoomInfoViewHolder leftViewHolder = new RoomInfoViewHolder();
                leftViewHolder.options =
                        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .displayer(new CircleBitmapDisplayer()).build();
                leftViewHolder.singerImage = view.findViewById(R.id.singerImageLeft);
                leftViewHolder.tvRoomName = view.findViewById(R.id.tvRoomNameLeft);
                leftViewHolder.tvCount = view.findViewById(R.id.tvCountLeft);

                roomLeftView.setTag(R.id.tag_0, sketchyRoomEntity.getRoomId());
                roomLeftView.setOnClickListener(clickListener);
                leftViewHolder.bindRoomInfo(sketchyRoomEntity);
            } else {
                roomLeftView.setVisibility(View.GONE);
            }

            sketchyRoomEntity = roomList.get(1);
            View roomRightView = view.findViewById(R.id.roomRightView);
            if (sketchyRoomEntity != null) {
                RoomInfoViewHolder rightViewHolder = new RoomInfoViewHolder();
                rightViewHolder.options =
                        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .displayer(new CircleBitmapDisplayer()).build();
                rightViewHolder.singerImage = view.findViewById(R.id.singerImageRight);
                rightViewHolder.tvRoomName = view.findViewById(R.id.tvRoomNameRight);
                rightViewHolder.tvCount = view.findViewById(R.id.tvCountRight);

                roomRightView.setTag(R.id.tag_0, sketchyRoomEntity.getRoomId());
                roomRightView.setOnClickListener(clickListener);
                rightViewHolder.bindRoomInfo(sketchyRoomEntity);
            } else {
                roomRightView.setVisibility(View.GONE);
            }
            roomLayout.addView(view);

        } else {
            view = layoutInflater.inflate(R.layout.mood_accompany_detail_room_item_one, null, false);
            RoomInfoViewHolder viewHolder = new RoomInfoViewHolder();
            viewHolder.options =
                    LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .displayer(new CircleBitmapDisplayer()).build();
            viewHolder.singerImage = view.findViewById(R.id.singerImage);
            viewHolder.tvRoomName = view.findViewById(R.id.tvRoomName);
            viewHolder.tvCount = view.findViewById(R.id.tvCount);

            View rooView = view.findViewById(R.id.rooView);
            SketchyRoomEntity sketchyRoomEntity = roomList.get(0);
            rooView.setTag(R.id.tag_0, sketchyRoomEntity.getRoomId());
            rooView.setOnClickListener(clickListener);
            viewHolder.bindRoomInfo(sketchyRoomEntity);
            roomLayout.addView(view);
        }
    }

    /**
     * Linear search for the first page with this type. It returns 0 when the type is absent,
     * including on an empty list, so callers that index the list must first make sure it has
     * pages.
     */
    private int getViewPageIndexByType(int type) {
        int position = 0;
        for (int i = 0; i < mFragmentTypeList.size(); i++) {
            if (mFragmentTypeList.get(i) == type) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Blocks playback in voice chat, flash carousel, flash duet and grab rooms, and in a normal
     * room while a stream is being pushed, optionally showing a dialog. In a normal room that is
     * not pushing it installs the play-mute intercept once. With no room it returns true.
     */
    @Override
    public boolean canPlay(boolean showToast) {
        if (mRoomType == RoomConfig.RoomTypeEnum.VoiceChat
                || mRoomType == RoomConfig.RoomTypeEnum.FlashCarousel
                || mRoomType == RoomConfig.RoomTypeEnum.FlashDuet) {
            if (showToast) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, MoodAccompanyDetailActivity2.this,
                        R.string.mood_detail_video_not_workable_in_recording,
                        R.string.mood_plaza_more_option_delete_positive, null).show();
            }
            return false;
        } else if (mRoomType == RoomConfig.RoomTypeEnum.Grab) {
            if (showToast) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, MoodAccompanyDetailActivity2.this,
                        R.string.mood_detail_not_workable_in_grab_room,
                        R.string.mood_plaza_more_option_delete_positive, null).show();
            }
            return false;
        } else if (mRoomType == RoomConfig.RoomTypeEnum.Normal) {
            if (StreamConfig.StreamMode.isPushMode(StreamManager.ins().getCurrentStreamStatus())) {
                if (showToast) {
                    DialogHint.make(DialogConfig.Type.UnCancelable, 1, MoodAccompanyDetailActivity2.this,
                            R.string.mood_detail_video_not_workable_in_recording,
                            R.string.mood_plaza_more_option_delete_positive, null).show();
                }
                return false;
            } else {
                if (!payMuteIntercept) {
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (roomManager != null) {
                        payMuteIntercept = true;
                        roomManager.setPlayMuteIntercept();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void omMoodRankDialog(ArrayList<MoodRankEntity> moodRankList) {
        // No dialog once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        MoodRankDialogFragment.newInstance(MoodAccompanyDetailActivity2.this, moodRankList).show();
    }

    @Override
    public void onMoodStateSuccess(MoodHomeInfo info, boolean fromDetail, int collectType) {
        openOptionDialog(info, fromDetail, collectType);
    }

    @Override
    public void onMoodStateFiled(MoodHomeInfo info, boolean fromDetail, int collectType, String msg) {
        // On failure the menu still opens, offering collect as if the feed were not collected
        // (type 0).
        openOptionDialog(info, fromDetail, 0);
    }

    @Override
    public void onMoodCollectSuccess(int type) {
        // Type 0 reports a successful collect, any other type a successful removal.
        String str = "";
        if (type == 0) {
            str = getString(R.string.user_works_collection_success);
        } else {
            str = getString(R.string.user_works_collection_unfavorite_success);
        }
        ToastUtils.showText(str);
    }

    @Override
    public void onMoodCollectFiled(int type, int code, String msg) {
        String str = "";
        // A non-empty server message is shown as is; otherwise the local text chosen by type.
        if (!TextUtils.isEmpty(msg)) {
            str = msg;
        } else {
            if (type == 0) {
                str = getString(R.string.user_works_collection_filed);
            } else {
                str = getString(R.string.user_works_collection_unfavorite_filed);
            }
        }
        ToastUtils.showText(str);
    }

    /**
     * Holds one room card's views and image options; initRoomInfo fills the fields, then calls
     * bindRoomInfo.
     */
    static class RoomInfoViewHolder {

        ImageView singerImage;

        BaseTextView tvRoomName;

        BaseTextView tvCount;

        DisplayImageOptions options;

        void bindRoomInfo(SketchyRoomEntity accompanySongEntity) {
            if (accompanySongEntity == null) {
                return;
            }

            BaseUserEntity baseUserEntity = accompanySongEntity.getOwner();
            // A room without an owner gives an empty avatar path.
            final String avatar = baseUserEntity == null ? "" : baseUserEntity.getPortrait();
            ImageLoader.ins().displayImage(avatar, singerImage, options);
            tvRoomName.setText(accompanySongEntity.getName());

            Context context = tvCount.getContext();
            // Member count is formatted into the card's people-watching string.
            tvCount.setText(context.getString(R.string.accompany_search_people_look,
                    accompanySongEntity.getMemberNum()));
        }
    }

    /**
     * Gift track view, found in initViews and shifted below the status bar there.
     */
    private AnimationGiftTrackView moodGiftTrackView;
    /**
     * The dialog currently playing a video gift effect, or null when none has been shown.
     */
    private MoodVideoGiftAnimateDialog mMoodVideoGiftAnimateDialog = null;
    /**
     * Cached y position for the gift dialog; 0 means not yet computed.
     */
    private int moodGiftTrackViewY = 0;

    @Override
    public void onPauseGift() {
        // Stops queued send animations and closes any effect dialog.
        MoodGiftAnimationController.get().clearSendAnimation();
        if (this.mMoodVideoGiftAnimateDialog != null) {
            this.mMoodVideoGiftAnimateDialog.dismiss();
        }
    }

    @Override
    public void onResumeGift() {}

    @Override
    public void onEnterReceiveActivity() {}

    @Override
    public void onGiftClick(String giftId, String giftType) {}

    @Override
    public void resume() {}

    @Override
    public void pause() {}

    @Override
    public void onReceivedShowRoomLimitWarning(HintAction action) {
        // The confirm button runs the given action.
        DialogHint.make(DialogConfig.Type.Cancelable, 1,
                MoodAccompanyDetailActivity2.this, R.string.room_restrict_sing_error_hint,
                R.string.confirm, action).show();
    }

    @Override
    public void onRefreshRecordBtnView(int type) {
        // The type is not used; both record button views refresh.
        moodRecordButtonsViewSmall.refreshView();
        moodRecordButtonsViewLarge.refreshView();
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. Results are
     * posted on EventProxy with mPermissionNoticeUtils' hash code as the event id.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
                }
            }
    );

    /**
     * Declared after the launcher so the launcher is already assigned when this field is built.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    public void onReceivedCheckPermission(Runnable runnable) {
        // Below Android Q the storage permission dialog is shown first and the action runs only
        // when allowed; from Q on it runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(MoodAccompanyDetailActivity2.this,
                    PermissionsTypeV2.STORAGE_SAVE_VIDEO, new SimpleIonDialogClickListener() {
                        @Override
                        public void onPermissionResult(final boolean allow, PermissionsTypeV2 permissionsTypeV2, long requestId) {
                            if (allow) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
        } else {
            runnable.run();
        }
    }

    /**
     * 送礼成功相关的回调
     */
    private final AnimationManager.IEffectAnimationListener effectAnimationListener = new AnimationManager.IEffectAnimationListener() {
        @Override
        public void onEffectAnimationStart(final GiftsInfo giftsInfo, boolean isLocal, final AnimationManager.IEffectAnimationCallback callback) {
            // Any effect dialog still showing is closed before the next one.
            if (mMoodVideoGiftAnimateDialog != null) {
                mMoodVideoGiftAnimateDialog.dismiss();
            }
            // Computed once: the track view's top margin plus 7.5dp, or 70.5dp outside a
            // ConstraintLayout. Example: a 40px margin at 2x density gives 40 + 15 = 55px.
            if (moodGiftTrackViewY == 0) {
                final ViewGroup.LayoutParams lp = moodGiftTrackView.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    moodGiftTrackViewY = ((ConstraintLayout.LayoutParams) lp).topMargin + DipPxConversion.dip2px(7.5F);
                } else {
                    moodGiftTrackViewY = DipPxConversion.dip2px(70.5F);
                }
            }

            mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.makeByCard(findViewById(R.id.rootView),
                    giftsInfo.getEffectUrl(), 0, moodGiftTrackViewY,
                    new SimpleOnVideoGiftListener() {
                        @Override
                        public void onVideoGiftClose(final int type) {
                            // Closing the video stops queued send animations.
                            MoodGiftAnimationController.get().clearSendAnimation();
                        }

                        @Override
                        public void onVideoGiftComplete() {
                            // Reports completion back through the callback passed in with this
                            // effect.
                            callback.onEffectAnimationEnd();
                        }
                    });

            mMoodVideoGiftAnimateDialog.show();
        }

        @Override
        public void onEffectAnimationCancel(GiftsInfo giftItemInfo) {

        }
    };

    @Override
    public void onSendEffectGift(final String roomId, ArrayList<GiftSendEntity> entityArrayList) {
        // The room id is stored on the track view as its tag before the animation starts.
        moodGiftTrackView.setTag(roomId);
        MoodGiftAnimationController.get().playSendGiftAnim(roomId, moodGiftTrackView,
                entityArrayList, true, this.effectAnimationListener);
    }

    private final MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener = new MoodHomeFragment.IMoodHomeFragmentInterceptListener() {
        @Override
        public void onPagerIntercept(boolean isIntercept) {
            // The flag goes straight to setUserInputEnabled: true enables swiping between pages,
            // false disables it.
            moodFragmentViewPager.setUserInputEnabled(isIntercept);
        }
    };


    @Override
    public void showRefreshLoading(boolean isRefreshing) {
        // Called by child pages, such as the chorus page, to drive the shared refresh layout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void loadFinish() {
        swipeRefreshLayout.loadFinish();
    }
}
