/*
 * Shows the home-page singing tab by reusing the accompaniment list of its base fragment and
 * adding two header views: a search bar above the list, and a row of entry buttons with a Lottie
 * animation and three chorus-rank avatars at the top of the app bar. The factory arguments fix the
 * operate mode to music recording at page level 1. initView builds the top area differently
 * depending on hasLoadedByHomeHC and wires pull-to-refresh to the presenter. It also sets up a
 * state layout, which is put in state 1 at start, state 2 on guest failure and state 3 on guest
 * success. The animation is loaded once the view pager data arrives and is released in
 * onDestroyView.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.page.elastic.MoodElasticActivity;
import com.pelnoren.chunk.controller.activity.mood.page.say.MoodSayActivity;
import com.pelnoren.chunk.controller.activity.mood.page.sing.MoodSingActivity;
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.accompany.BaseAccompanyFragment;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 首页-K歌
 */
public final class SingDefaultFragment extends BaseAccompanyFragment implements IFragmentPager {

    /**
     * Found in initView, so it is null before that runs; each callback that uses it reads it into
     * a local and checks for null.
     */
    private NestedStateFrameLayout stateFrameLayout;

    public SingDefaultFragment() {

    }

    /**
     * A null args gets a fresh bundle; otherwise the caller's bundle itself receives the keys and
     * becomes the fragment's arguments.
     */
    public static SingDefaultFragment newInstance(boolean isLoadedByHomeHC, Bundle args) {
        SingDefaultFragment fragment = new SingDefaultFragment();
        fragment.setArguments(getArgsBundle(isLoadedByHomeHC, args));
        return fragment;
    }

    /**
     * Replaces any existing arguments with a new bundle that holds only the keys set in
     * getArgsBundle.
     */
    public static void setArgs(SingDefaultFragment fragment, boolean isLoadedByHomeHC) {
        fragment.setArguments(getArgsBundle(isLoadedByHomeHC, null));
    }

    private static Bundle getArgsBundle(boolean isLoadedByHomeHC, Bundle args) {
        if (args == null)
            args = new Bundle();
        // Stores the enum ordinal rather than the enum, so whatever reads it must map it back by
        // position; reordering AccompanyOperateEnum would change its meaning.
        args.putInt("accompany_operate", AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC.ordinal());
        args.putInt("page_level", 1);
        // Puts an explicit null so the song_bean key is present but carries no song.
        args.putParcelable("song_bean", null);
        // Uses the same "key_1" key under which HomeFollowV2MoodListFragment stores the same flag.
        args.putBoolean("key_1", isLoadedByHomeHC);
        return args;
    }

    @Override
    public void scrollListToTop() {

    }

    @Override
    public void onIViewPaused() {
        super.onIViewPaused();
    }

    @Override
    public void onPageIn() {

    }

    @Override
    protected void changePage() {
        super.changePage();
    }

    @Override
    public void onPageOut() {

    }

    /**
     * Inflated with a null parent, so its layout params come from topLayout when initView adds it;
     * a tap goes through clickListener to the presenter's search.
     */
    private View getAccompanyHeadView() {
        final View headerView = View.inflate(getActivity(), R.layout.accompany_mood_head_search_view, null);
        headerView.findViewById(R.id.top_search_layout).setOnClickListener(clickListener);
        return headerView;
    }

    /**
     * Holds the three avatars; setChorusRankData shows it only when at least three chorus-rank
     * users arrive.
     */
    private View clSingStartImg;

    private CircleImageView flSingStartImgOne;
    private CircleImageView flSingStartImgTwo;
    private CircleImageView flSingStartImgThree;

    /**
     * Circular avatar options, built in getAccompanyHeadTabView and used by setChorusRankData for
     * every avatar load.
     */
    private DisplayImageOptions userAvatarOptions;

    /**
     * Fills lottieAnimationView, the avatar fields and userAvatarOptions, so it has to run
     * (through initView) before setChorusRankData or the animation callback can use them.
     */
    private View getAccompanyHeadTabView() {
        final View headTabView = View.inflate(getActivity(), R.layout.accompany_mood_head_tab_view, null);
        lottieAnimationView = headTabView.findViewById(R.id.fl_sing_start_lottie);
        headTabView.findViewById(R.id.fl_sing_start_duet).setOnClickListener(clickListener);
        headTabView.findViewById(R.id.fl_sing_start_pluck).setOnClickListener(clickListener);
        headTabView.findViewById(R.id.fl_sing_start_sing).setOnClickListener(clickListener);
        headTabView.findViewById(R.id.fl_sing_start_story).setOnClickListener(clickListener);
        headTabView.findViewById(R.id.fl_sing_start_create).setOnClickListener(clickListener);
        userAvatarOptions =  LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        clSingStartImg = headTabView.findViewById(R.id.cl_sing_start_img);
        flSingStartImgOne = headTabView.findViewById(R.id.fl_sing_start_img_one);
        flSingStartImgTwo = headTabView.findViewById(R.id.fl_sing_start_img_two);
        flSingStartImgThree = headTabView.findViewById(R.id.fl_sing_start_img_three);
        return headTabView;
    }


    /**
     * One listener is shared by the search bar and the five tab buttons, and it dispatches on the
     * clicked view's id.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final FragmentActivity activity = getActivity();
            // Ignores the click when checkRun rejects the current activity.
            if (!checkRun(activity))
                return;
            int id = v.getId();
            if (id == R.id.top_search_layout) {
                mPresenter.onSearchAccompany();
            } else if (id == R.id.fl_sing_start_duet) {
                mPresenter.openChorus();
            } else if (id == R.id.fl_sing_start_pluck) {
                startEnterActivity(MoodElasticActivity.class);
            } else if (id == R.id.fl_sing_start_sing) {
                startEnterActivity(MoodSingActivity.class);
            } else if (id == R.id.fl_sing_start_story) {
                startEnterActivity(MoodSayActivity.class);
            } else if (id == R.id.fl_sing_start_create) {
                // Opens the create screen with null as its second argument.
                CreateMoodRecordActivity.open(getContext(),null);
            }
        }
    };

    /**
     * super.initView runs first; mAppBar, mPresenter and pullToRefreshFrameLayout used below are
     * not declared in this class.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // A null view stops setup after the base class has run, so no headers, refresh listener or
        // state layout are set up.
        if (view == null)
            return;
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        LinearLayout topLayout = view.findViewById(R.id.ll_top_view);
        final FragmentActivity activity = getActivity();
        // When checkRun fails, the background and title bar are skipped, but the header views
        // below are still added.
        if (checkRun(activity)) {
            topLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            // Home-hosted pages get a white status bar and a top padding equal to the status bar
            // height, so the content starts below it; other pages get their own TopView title
            // instead.
            if (super.hasLoadedByHomeHC()) {
                StatusBarUtil.setStatusBarMode(activity, R.color.white);
                if (StatusBarUtil.isAbleToSetStatusBar()) {
                    topLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0);
                }
            } else {
                final TopView titleView = new TopView(activity);
                titleView.initCommonTop(R.string.mood_choose_song_title);
                titleView.showBottomLine(false);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                topLayout.addView(titleView,-1,-2);
            }
        }
        topLayout.addView(getAccompanyHeadView());
        // Index 0 puts the tab row before anything the base class already placed in the app bar.
        mAppBar.addView(getAccompanyHeadTabView(), 0);

        // Pull-to-refresh reloads the data through the presenter; the load-more callback is left
        // empty.
        pullToRefreshFrameLayout.setEnabled(true);
        pullToRefreshFrameLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.onRefreshAccompanyData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        final NestedStateFrameLayout stateFrameLayout = this.stateFrameLayout;
        if (stateFrameLayout != null) {
            // Starts in state 1; a tap on the failed page retries by asking the presenter to check
            // the guest login again.
            stateFrameLayout.setState(1);
            stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
                @Override
                public void onClicked() {
                    mPresenter.requestGuestCheckOauth();
                }
            });
            stateFrameLayout.setStateLayoutChangeListener(new NestedStateFrameLayout.StateLayoutChangeListener() {
                @Override
                public void onStateLayoutChange(int state) {
                    FragmentActivity activity = getActivity();
                    // State 2 (set by onReceivedGuestFail) switches the status bar to the tab bar
                    // colour; state 3 (set by onReceivedGuestSuccess) restores white only for
                    // home-hosted pages; other states leave it unchanged.
                    if (state == 2) {
                        StatusBarUtil.setStatusBarMode(activity, R.color.tabbarbackground);
                    } else if (state == 3) {
                        if (hasLoadedByHomeHC()) {
                            StatusBarUtil.setStatusBarMode(activity, R.color.white);
                        }
                    }
                }
            });
        }
    }

    /**
     * After the base class handles the view pager data, requests a local animation from
     * LottieAnimationManager and plays it when the build callback fires.
     */
    @Override
    public void onReceivedInitViewPager(AccompanyOperateEnum operate, MicQueueUserEntity micQueueUserEntity) {
        super.onReceivedInitViewPager(operate, micQueueUserEntity);
        LottieAnimationManager.ins().generateLocalAnimation(-35, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(final AbsLottieAnimationEntity animationEntity) {
                // The callback can come after the view is gone, so it plays only when the entity,
                // the Lottie view and the fragment view all still exist.
                if (animationEntity != null && lottieAnimationView != null && getView() != null) {
                    final String defaultImageFolder = "fancied";
                    // Local animations read images from their own folder; the others fall back to
                    // the fixed "fancied" folder.
                    lottieAnimationView.setImageAssetsFolder(animationEntity.isLocalAnim() ? animationEntity.getLocalAssetImagesFolder() : defaultImageFolder);
                    lottieAnimationView.setComposition(animationEntity.getAnimationContent().composition);
                    // 图片的加载交给动画实体处理
                    lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            // A null asset yields no bitmap instead of reaching the entity.
                            if (asset == null)
                                return null;
                            return animationEntity.delegateBitmapLoading(asset);
                        }
                    });
                    lottieAnimationView.playAnimation();
                }
            }
        });
    }


    /**
     * Acts only while visible: it expands the app bar so the header shows again, then lets the
     * presenter scroll and refresh.
     */
    @Override
    public void toTopAndRefresh() {
        if (isVisible()) {
            if (mAppBar != null)
                mAppBar.setExpanded(true);
            mPresenter.toTopAndRefresh();
        }
    }

    /**
     * After the base teardown, stops a running animation and clears its drawable so the detached
     * view keeps no frames.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final LottieAnimationView lottieAnimationView = this.lottieAnimationView;
        if (lottieAnimationView != null) {
            if (lottieAnimationView.isAnimating()) {
                lottieAnimationView.cancelAnimation();
            }
            lottieAnimationView.setImageDrawable(null);
        }
    }

    /**
     * Lets the base class handle the list first, then fills the three avatars.
     */
    @Override
    public void onRefreshChorusRank(List<BaseUserEntity> chorusRankUserList) {
        super.onRefreshChorusRank(chorusRankUserList);
        setChorusRankData(chorusRankUserList);
    }


    /**
     * Needs at least three users: a null, empty or shorter list hides the avatar group and stops.
     * For a list of five users, only indices 0, 1 and 2 are shown and the rest are ignored. A null
     * entry skips its slot, so that avatar keeps whatever it showed before.
     */
    public void setChorusRankData(List<BaseUserEntity> chorusRankUserList) {
        if (!checkRun(getActivity())) {
            return;
        }
        if (CollectionUtils.isEmpty(chorusRankUserList) || chorusRankUserList.size() < 3) {
            if (clSingStartImg != null) {
                clSingStartImg.setVisibility(View.GONE);
            }
            return;
        }
        if (clSingStartImg != null) {
            clSingStartImg.setVisibility(View.VISIBLE);
        }

        ImageLoader imageLoader = ImageLoader.ins();
        BaseUserEntity userEntity = chorusRankUserList.get(0);
        if (userEntity != null) {
            imageLoader.displayImage(userEntity.getPortrait(), flSingStartImgOne, userAvatarOptions);
        }
        userEntity = chorusRankUserList.get(1);
        if (userEntity != null) {
            imageLoader.displayImage(userEntity.getPortrait(), flSingStartImgTwo, userAvatarOptions);
        }
        userEntity = chorusRankUserList.get(2);
        if (userEntity != null) {
            imageLoader.displayImage(userEntity.getPortrait(), flSingStartImgThree, userAvatarOptions);
        }
    }

    /**
     * Assigned in getAccompanyHeadTabView; read by the animation callback and by onDestroyView.
     */
    private LottieAnimationView lottieAnimationView;

    /**
     * State 2 triggers the status bar change in the state listener set up in initView.
     */
    @Override
    public void onReceivedGuestFail() {
        final FragmentActivity activity = getActivity();
        final NestedStateFrameLayout stateLayout = this.stateFrameLayout;
        if (checkRun(activity) && stateLayout != null) {
            stateLayout.setState(2);
        }
    }

    /**
     * State 3 makes home-hosted pages return to a white status bar through the same listener.
     */
    @Override
    public void onReceivedGuestSuccess() {
        final FragmentActivity activity = getActivity();
        final NestedStateFrameLayout stateLayout = this.stateFrameLayout;
        if (checkRun(activity) && stateLayout != null) {
            stateLayout.setState(3);
        }
    }
}
