/*
 * Runs the mood home screen: a strip of four tab labels over a swipeable pager, with one page per
 * configured tab name, plus a pull-to-refresh wrapper and a gift effect overlay. The ordered
 * tab-name set fixes each page's index, and selectedId tracks the current index. Page selection,
 * label clicks and launch arguments lead to toggleViewType, which restyles the labels, resumes the
 * selected page, pauses the others and saves the index in a shared view model. Global events, time
 * spent in the background and refresh requests are forwarded to the cached child pages.
 * onViewCreated must build the view before events, refreshes or gift effects arrive, and
 * onDestroyView undoes its listener and animation registrations.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.TouchEnableViewPager;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.MoodPagesDef;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodVideoGiftAnimateDialog;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.SimpleOnVideoGiftListener;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodChooseSongActivity;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus;
import com.pelnoren.chunk.controller.fragment.homepage.mood.HomeFollowV2MoodListFragment;
import com.pelnoren.chunk.controller.fragment.homepage.mood.HomeMoodListFragment;
import com.pelnoren.chunk.controller.fragment.homepage.mood.HomeNewestV2MoodListFragment;
import com.pelnoren.chunk.controller.fragment.homepage.mood.HomeRecommendMoodListFragment;
import com.pelnoren.chunk.controller.fragment.homepage.mood.rank.MoodRankFragment;
import com.pelnoren.chunk.controller.presenter.home.MoodHomeViewModel;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.mood.gift.GiftsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import party.xlog.android.sdk.Event;
import party.xlog.android.sdk.LogApi;

public class MoodHomeFragment extends BaseFragment implements IFragmentPager, IRefreshChildCallback {
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private BaseTextView mTextViewTypeFollow;
    private BaseTextView mTextViewTypeRecommend;
    private BaseTextView mTextViewTypeNewest;
    private BaseTextView moodFragmentTypeRank;
    private View moodFragmentFlPublish;
    private TouchEnableViewPager mViewPager;
    private CoordinatorLayout viewPagerContainer;
    private AnimationGiftTrackView moodGiftTrackView;

    private HomeNewestV2MoodListFragment fragmentNewest;
    private HomeRecommendMoodListFragment fragmentRecommend;
    private HomeFollowV2MoodListFragment fragmentFollow;
    private MoodRankFragment fragmentRank;

    private FragmentPagerAdapter pagerAdapter;
    private boolean isDefaultShow;
    /**
     * Tab names in display order. A name's position here is its pager index, so the set must not
     * change after the adapter reads it.
     */
    private final Set<String> mTabSet;
    /**
     * Server-clock millis recorded when the app is found in the background; onResume subtracts it
     * to decide whether to reload everything.
     */
    private long backgroundStartTime;

    private MoodHomeViewModel moodHomeViewModel;

    /**
     * Given to the three list pages; the value they pass turns pager swiping on or off. The null
     * check covers calls that come before initView has found the pager, or when no pager was set
     * up.
     */
    private final IMoodHomeFragmentInterceptListener interceptListener = isEnabled -> {
        if (mViewPager != null)
            mViewPager.setTouchEnabled(isEnabled);
    };
    /**
     * Empty: this fragment takes no action for these IFragmentPager hooks. Child page visibility
     * is driven from setMoodHomeResumeContinuePlay instead.
     */
    @Override
    public void scrollListToTop() {
    }
    @Override
    public void onPageIn() {
    }

    @Override
    public void onPageOut() {
    }

    /**
     * Index of the current tab in mTabSet order. The event observer, refresh and pause logic read
     * it, and it is updated before or during page changes.
     */
    private int selectedId = 0;


    /**
     * Callback type for interceptListener; true enables pager touch and false disables it.
     */
    public interface IMoodHomeFragmentInterceptListener {
        void onPagerIntercept(boolean isEnabled);
    }


    public MoodHomeFragment() {
        // Built once here, so the tab set is fixed before any view or adapter exists.
        mTabSet = initTabSet();
    }


    /**
     * Copies the configured tab names into an insertion-ordered set and skips non-String items, so
     * iteration order gives a stable page index. For example, feedRecommend followed by feedNew
     * gives feedRecommend index 0 and feedNew index 1.
     */
    private Set<String> initTabSet() {
        Iterator<? extends String> iterator = MoodPagesDef.Companion.getShowTabSet().iterator();
        Set<String> set = new LinkedHashSet<>();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof String) {
                set.add((String) next);
            }
        }
        return set;
    }

    /**
     * Logs a developer event named MOOD_CHOOSE_SONG with the local estimate of server time; the
     * publish button sends it when it opens the song chooser.
     */
    private void moodPublishReportLog() {
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("name", "MOOD_CHOOSE_SONG");
        Map<String, String> data = new HashMap<>();
        data.put("time", TimeFormat.getServerTimeByLocal() + "");
        LogApi.ins().log(Event.DEVELOP, eventArgs, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment's own inflater rather than the supplied one. The container is passed
        // only for layout params, with attachToRoot false as Fragment requires.
        return getLayoutInflater().inflate(R.layout.mood_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Paired with playPageDestroy in onDestroyView; keep the two in step if either one moves.
        MoodGiftAnimationController.get().playPageCreate();
        // Set before initView so the first page selection is handled even when it lands on the
        // index that is already selected.
        isDefaultShow = true;
        super.onViewCreated(view, savedInstanceState);
        // Subscribes to event ids 50 and 54. onDestroyView removes the subscription so the
        // observer does not outlive the view.
        EventProxy.addEventListener(eventObserver, 50, 54);//50 软键盘高度，54 动态点赞
        this.initView(view);
    }

    /**
     * Routes global events into the pages. Id 50 reaches only the current page, with objects[0]
     * cast to Integer. Id 54 carries a mood id String in objects[0] and goes to every list page,
     * so all tabs are told. Both branches use mViewPager directly, so they rely on initView having
     * found the pager.
     */
    private final EventObserver eventObserver = (sender, eventId, objects) -> {
        if (eventId == 50) {
            if (mViewPager.getAdapter() == null)
                return;
            // getItem does not build a new page on each call: getFragmentInstance returns the
            // cached field for that tab and creates it only the first time.
            Fragment item = ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(selectedId);
            if (item instanceof HomeMoodListFragment) {
                ((HomeMoodListFragment) item).onKeyboardUp((Integer) objects[0]);
            }
        } else if (eventId == 54) {
            if (mViewPager.getAdapter() == null)
                return;
            String moodId = (String) objects[0];

            FragmentPagerAdapter item = (FragmentPagerAdapter) mViewPager.getAdapter();
            if (item != null) {
                // The instanceof check skips the ranking page; only HomeMoodListFragment pages
                // receive the like.
                int count = item.getCount();
                for (int i = 0; i < count; i++) {
                    Fragment fragment = item.getItem(i);
                    if (fragment instanceof HomeMoodListFragment) {
                        ((HomeMoodListFragment) fragment).onMoodLick(moodId);
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // When the current page reports a continue, user panel or share flag, the pause is treated
        // as in-app and no background tracking starts. Otherwise ActivityStack is asked one second
        // later, and the app is marked as backgrounded only if it says so.
        if (!isChildFragmentResume()) {
            //延迟1s后再判断是否切到后台
            mViewPager.postDelayed(() -> {
                isInBackground = ActivityStack.isBackground();
                if (isInBackground) {
                    // Taken from the same clock that onResume reads, so the two values can be
                    // subtracted.
                    backgroundStartTime = TimeFormat.getServerTimeMillisByLocal();
                }

            }, 1000);
        }
    }

    /**
     * Set only by the delayed check in onPause. The next onResume clears it whether or not a
     * reload follows.
     */
    private boolean isInBackground = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isInBackground) {
            isInBackground = false;
            // Time away in millis. 1000 * 60 * 30 is 1,800,000 ms, so 31 minutes (1,860,000 ms)
            // reloads every list and rank page, while 29 minutes keeps their content.
            long time = TimeFormat.getServerTimeMillisByLocal() - backgroundStartTime;
            if (time > 1000 * 60 * 30) {//切出超过半小时刷新
                if (mViewPager.getAdapter() == null) return;
                FragmentPagerAdapter item = (FragmentPagerAdapter) mViewPager.getAdapter();
                // Walks every tab's page, not only the visible one.
                for (int i = 0; i < item.getCount(); i++) {
                    Fragment fragment = item.getItem(i);
                    if (fragment instanceof HomeMoodListFragment) {
                        ((HomeMoodListFragment) fragment).clearAndRequest();
                    } else if (fragment instanceof MoodRankFragment) {
                        ((MoodRankFragment) fragment).clearAndRequest();
                    }
                }
            }
        }
    }


    /**
     * The gift video dialog now showing, if any. It is kept so a new effect, onStop or
     * onDestroyView can dismiss it.
     */
    private MoodVideoGiftAnimateDialog mMoodVideoGiftAnimateDialog = null;


    @Override
    public void onStop() {
        super.onStop();
        // Stops pending send animations and closes any gift video when the fragment stops.
        MoodGiftAnimationController.get().clearSendAnimation();
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MoodGiftAnimationController.get().playPageDestroy();
        // The page listeners belong to the pager of the view being destroyed. Removing the event
        // observer matches its registration in onViewCreated.
        mViewPager.clearOnPageChangeListeners();
        EventProxy.removeEventListener(eventObserver);
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog.dismiss();
        }

    }

    /**
     * Wires the views and builds the pager only when at least one tab is configured. It then picks
     * the starting tab in this order: a tab name from the arguments, a tab index derived from a
     * jump2T code, or the tab last saved in the shared view model, falling back to selectedId.
     * Label visibility follows tab membership.
     */
    private void initView(View view) {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(view.getContext());
        // The root is padded by the status bar height only when the status bar can be styled, so
        // content starts below the bar, and the bar is set to white.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
            StatusBarUtil.setStatusBarMode(getActivity(), R.color.white, true);
        }
        swipeRefreshSmartMoreLayout = view.findViewById(R.id.swipeRefreshSmartMoreLayout);

        viewPagerContainer = view.findViewById(R.id.viewPagerContainer);
        moodGiftTrackView = view.findViewById(R.id.moodGiftTrackView);
        mTextViewTypeRecommend = view.findViewById(R.id.moodFragmentTypeRecommend);
        mTextViewTypeRecommend.setOnClickListener(clickListener);

        mTextViewTypeNewest = view.findViewById(R.id.moodFragmentTypeNewest);
        mTextViewTypeNewest.setOnClickListener(clickListener);

        mTextViewTypeFollow = view.findViewById(R.id.moodFragmentTypeFollow);
        mTextViewTypeFollow.setOnClickListener(clickListener);

        moodFragmentTypeRank = view.findViewById(R.id.moodFragmentTypeRank);
        moodFragmentTypeRank.setOnClickListener(clickListener);

        moodFragmentFlPublish = view.findViewById(R.id.moodFragmentFlPublish);
        moodFragmentFlPublish.setOnClickListener(clickListener);

        // Pull-to-refresh goes to whichever page the pager now shows, asking it to scroll up and
        // reload.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new OnRefreshListenerSimpleImp() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());
                if (fragment instanceof IFragmentPager) {
                    ((IFragmentPager) fragment).toTopAndRefresh();
                }
            }
        });

        int tabIndex;
        if (mTabSet.size() > 0) {
            mViewPager = view.findViewById(R.id.moodFragmentViewPager);
            // With four tabs at most, a limit of 3 keeps every page attached while the user
            // switches tabs.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Ignores a repeated selection of the current index, except for the first
                    // selection after the view is created, when isDefaultShow forces label styling
                    // and page activation. Clicks set selectedId before calling setCurrentItem, so
                    // a click-driven change is normally ignored here as well.
                    if (position != selectedId || isDefaultShow) {
                        isDefaultShow = false;
                        selectedId = position;
                        toggleViewType();
                        showLoading();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED; the
            // other pages stop at STARTED.
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                @NonNull
                @Override
                public Fragment getItem(int position) {
                    // Maps the position back to a tab name by mTabSet order, then to that tab's
                    // cached page.
                    String tabName = CollectionUtils.elementAt(mTabSet, position);
                    return getFragmentInstance(tabName);
                }

                @Override
                public int getCount() {
                    return mTabSet.size();
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // The superclass may return a page that the child fragment manager restored
                    // without calling getItem, so the fields are resynced from the page that is
                    // actually attached.
                    Fragment fragment = (Fragment) super.instantiateItem(container, position);
                    cacheAttachedPage(fragment);
                    return fragment;
                }
            };
            mViewPager.setAdapter(pagerAdapter);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the saved tab survives a recreation of this fragment's
            // view.
            moodHomeViewModel = new ViewModelProvider(activity).get(MoodHomeViewModel.class);
        }

        Bundle bundle = getArguments();

        if(bundle == null){
            tabIndex = -1;
        }else if (bundle.containsKey("mood_page_target_index")) {
            // Optional flag: when true, the targeted list page also scrolls to the top and
            // reloads, with false passed to its toTopAndRefresh.
            boolean isTotop = bundle.getBoolean("home_page_target_index_to_top", false);
            // The argument is a tab name, and its position in mTabSet becomes the pager index; for
            // example, feedNew in the order [feedRecommend, feedNew] gives 1. A name not in the
            // set leaves -1 and falls through to the saved-tab logic below.
            tabIndex = CollectionUtils.indexOf(mTabSet, bundle.getString("mood_page_target_index"));
            if (tabIndex > -1) {
                mViewPager.setCurrentItem(tabIndex);
                if (isTotop && pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.getItem(tabIndex);
                    if (fragment instanceof HomeMoodListFragment) {
                        ((HomeMoodListFragment) fragment).toTopAndRefresh(false);
                    }
                }
            }
        } else if (bundle.containsKey("jump2T")) {
            // Converts the int code into a tab index, using 30001 if the stored value is not an
            // int. Labels are restyled directly because ViewPager reports no page selection when
            // the index equals the one it already has.
            tabIndex = HomeRedirection.getWorksPageTabIndex(mTabSet, bundle.getInt("jump2T", 30001));
            if(tabIndex > -1){
                mViewPager.setCurrentItem(tabIndex);
                toggleViewType();
            }
        } else {
            tabIndex = -1;
        }
        // Reached when there are no arguments, when neither key is present, or when the requested
        // tab is not found. toggleViewType is called directly because on a fresh pager, index 0
        // produces no selection callback.
        if (tabIndex == -1) {
            Integer tab = moodHomeViewModel.getSelectTab().getValue();
            if (tab == null) {
                tab = selectedId;
            }
            mViewPager.setCurrentItem(tab);
            toggleViewType();
        }

        //默认tabType配置处理
        mTextViewTypeRecommend.setVisibility(mTabSet.contains("feedRecommend") ? View.VISIBLE : View.GONE);
        // Like the recommend label above, each label is shown only when its tab name is in
        // mTabSet.
        moodFragmentTypeRank.setVisibility(mTabSet.contains("feedRank") ? View.VISIBLE : View.GONE);
        mTextViewTypeFollow.setVisibility(mTabSet.contains("feedFollowed") ? View.VISIBLE : View.GONE);
        mTextViewTypeNewest.setVisibility(mTabSet.contains("feedNew") ? View.VISIBLE : View.GONE);

        V2MoodUploadManger.ins().refreshProgress();
    }

    /**
     * Returns one page instance per tab, creating and caching it the first time; list pages get
     * interceptListener when they are created. A name that matches no case, including null, falls
     * through to the recommend page, so an unknown name such as feedOther would reuse
     * fragmentRecommend.
     */
    private BaseFragment getFragmentInstance(String tabName) {
        if (tabName != null)
            switch (tabName) {
                case "feedFollowed":
                    if (mTabSet.contains("feedFollowed")) {
                        if (fragmentFollow == null)
                            fragmentFollow = HomeFollowV2MoodListFragment.newInstance(true).setInterceptListener(interceptListener);
                        return fragmentFollow;
                    }
                    break;
                case "feedNew":
                    if (mTabSet.contains("feedNew")) {
                        if (fragmentNewest == null)
                            fragmentNewest = HomeNewestV2MoodListFragment.newInstance(true).setInterceptListener(interceptListener);
                        return fragmentNewest;
                    }
                    break;
                case "feedRecommend":
                    if (mTabSet.contains("feedRecommend")) {
                        if (fragmentRecommend == null)
                            fragmentRecommend = HomeRecommendMoodListFragment.newInstance(true).setInterceptListener(interceptListener);
                        return fragmentRecommend;
                    }
                    break;
                case "feedRank":
                    if (mTabSet.contains("feedRank")) {
                        if (fragmentRank == null)
                            fragmentRank = MoodRankFragment.newInstance(true);
                        return fragmentRank;
                    }
                    break;
                default:
                    break;
            }
        if (fragmentRecommend == null)
            fragmentRecommend = HomeRecommendMoodListFragment.newInstance(true).setInterceptListener(interceptListener);
        return fragmentRecommend;
    }

    /**
     * Keeps the cached fields pointing at the pages the pager actually shows, including pages
     * restored by the child fragment manager, and gives list pages the intercept listener.
     */
    private void cacheAttachedPage(Fragment fragment) {
        // The ranking page has no intercept hook.
        if (fragment instanceof HomeFollowV2MoodListFragment) {
            fragmentFollow = (HomeFollowV2MoodListFragment) fragment;
            fragmentFollow.setInterceptListener(interceptListener);
        } else if (fragment instanceof HomeNewestV2MoodListFragment) {
            fragmentNewest = (HomeNewestV2MoodListFragment) fragment;
            fragmentNewest.setInterceptListener(interceptListener);
        } else if (fragment instanceof HomeRecommendMoodListFragment) {
            fragmentRecommend = (HomeRecommendMoodListFragment) fragment;
            fragmentRecommend.setInterceptListener(interceptListener);
        } else if (fragment instanceof MoodRankFragment) {
            fragmentRank = (MoodRankFragment) fragment;
        }
    }

    @Override
    public void toTopAndRefresh() {

        // Ignored while the fragment is hidden or has no adapter. Otherwise the current tab's
        // page, list or rank, scrolls up and reloads.
        if (!isVisible()) return;

        if (mViewPager.getAdapter() == null) return;

        Fragment item = ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(selectedId);

        if (item instanceof HomeMoodListFragment) {
            ((HomeMoodListFragment) item).toTopAndRefresh();
        } else if (item instanceof MoodRankFragment) {
            ((MoodRankFragment) item).toTopAndRefresh();
        }
    }

    /**
     * Like toTopAndRefresh, but it can first switch to the tab named in the bundle. A null bundle
     * refreshes the current tab, and a name not found does nothing.
     */
    public void toTopAndRefresh2(Bundle bundle) {

        if (!isVisible()) return;

        if (mViewPager.getAdapter() == null) return;

        if (bundle == null) {
            toTopAndRefresh();
            return;
        }

        int tabIndex = CollectionUtils.indexOf(mTabSet, bundle.getString("mood_page_target_index"));
        if (tabIndex < mTabSet.size() && tabIndex > -1) {
            if (tabIndex != selectedId) {
                //如果本来不是在这个tab那么此时应该跳到对应tab。并刷新;
                mViewPager.setCurrentItem(tabIndex);
                // toTopAndRefresh checks visibility again and reads selectedId when it runs, so
                // the delayed call acts on whichever tab is current at that moment.
                mViewPager.postDelayed(this::toTopAndRefresh, 200);
            } else {
                toTopAndRefresh();
            }
        }
    }

    /**
     * Makes the selected page the active one and pauses the others. The selected list page gets
     * setPageActive and onPageIn. Then, depending on the selected tab name, the other list pages
     * get isPageShowing false and onPageOut. The rank tab pauses all three list pages; any other
     * name, such as feedRecommend, pauses the newest and followed pages. The instanceof checks
     * send each pause call only to a page of the expected type.
     */
    private void setMoodHomeResumeContinuePlay() {
        if (mViewPager.getAdapter() == null) return;


        FragmentPagerAdapter item = (FragmentPagerAdapter) mViewPager.getAdapter();

        Fragment fragment = item.getItem(selectedId);
        if (fragment instanceof HomeMoodListFragment) {
            HomeMoodListFragment listFragment = (HomeMoodListFragment) fragment;
            listFragment.setPageActive(selectedId);
            listFragment.onPageIn();
        }

        // Saved so that initView restores this tab after the view is recreated.
        moodHomeViewModel.getSelectTab().setValue(selectedId);

        String tabName = CollectionUtils.elementAt(mTabSet, selectedId);

        if (tabName != null) {
            switch (tabName) {
                case "feedNew":
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedFollowed"));
                    if (fragment instanceof HomeFollowV2MoodListFragment) {
                        HomeFollowV2MoodListFragment listFragment = (HomeFollowV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }

                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedRecommend"));
                    if (fragment instanceof HomeRecommendMoodListFragment) {
                        HomeRecommendMoodListFragment listFragment = (HomeRecommendMoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }

                    break;
                //切换到关注tab时，暂停最新和推荐
                case "feedFollowed":
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedNew"));
                    if (fragment instanceof HomeNewestV2MoodListFragment) {
                        HomeNewestV2MoodListFragment listFragment = (HomeNewestV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedRecommend"));
                    if (fragment instanceof HomeRecommendMoodListFragment) {
                        HomeRecommendMoodListFragment listFragment = (HomeRecommendMoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    break;
                case "feedRank":
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedNew"));
                    if (fragment instanceof HomeNewestV2MoodListFragment) {
                        HomeNewestV2MoodListFragment listFragment = (HomeNewestV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedRecommend"));
                    if (fragment instanceof HomeRecommendMoodListFragment) {
                        HomeRecommendMoodListFragment listFragment = (HomeRecommendMoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedFollowed"));
                    if (fragment instanceof HomeFollowV2MoodListFragment) {
                        HomeFollowV2MoodListFragment listFragment = (HomeFollowV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }

                    break;
                //推荐及其他tab时，暂停最新和关注
                default:
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedNew"));
                    if (fragment instanceof HomeNewestV2MoodListFragment) {
                        HomeNewestV2MoodListFragment listFragment = (HomeNewestV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    fragment = item.getItem(CollectionUtils.indexOf(mTabSet, "feedFollowed"));
                    if (fragment instanceof HomeFollowV2MoodListFragment) {
                        HomeFollowV2MoodListFragment listFragment = (HomeFollowV2MoodListFragment) fragment;
                        listFragment.isPageShowing = false;
                        listFragment.onPageOut();
                    }
                    break;
            }
        }

    }


    /**
     * Reports whether the current list page has any of its resumeContinue, pauseContinue,
     * isUserPanel or isShareActivity flags set. The rank page, or a missing adapter, gives false.
     * onPause uses a true result to skip background tracking.
     */
    private boolean isChildFragmentResume() {

        if (mViewPager.getAdapter() == null) return false;

        Fragment item = ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(selectedId);

        if (item instanceof HomeNewestV2MoodListFragment) {
            HomeNewestV2MoodListFragment fragment = (HomeNewestV2MoodListFragment) item;
            return fragment.resumeContinue || fragment.pauseContinue || fragment.isUserPanel || fragment.isShareActivity;
        } else if (item instanceof HomeFollowV2MoodListFragment) {
            HomeFollowV2MoodListFragment fragment = (HomeFollowV2MoodListFragment) item;
            return fragment.resumeContinue || fragment.pauseContinue || fragment.isUserPanel || fragment.isShareActivity;
        } else if (item instanceof HomeRecommendMoodListFragment) {
            HomeRecommendMoodListFragment fragment = (HomeRecommendMoodListFragment) item;
            return fragment.resumeContinue || fragment.pauseContinue || fragment.isUserPanel || fragment.isShareActivity;
        }

        return false;
    }


    /**
     * Enlarges the selected tab's label to 24sp in yc_80b and sets the others to 20sp in yc_50b,
     * then activates the page through setMoodHomeResumeContinuePlay. When no tab name is found for
     * selectedId, only the activation runs.
     */
    private void toggleViewType() {
        String tabName = CollectionUtils.elementAt(mTabSet, selectedId);
        if (tabName != null)
            switch (tabName) {
                case "feedFollowed":
                    mTextViewTypeNewest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeNewest.setTextColor(getResources().getColor(R.color.yc_50b));
                    mTextViewTypeFollow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    mTextViewTypeFollow.setTextColor(getResources().getColor(R.color.yc_80b));
                    mTextViewTypeRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeRecommend.setTextColor(getResources().getColor(R.color.yc_50b));
                    moodFragmentTypeRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    moodFragmentTypeRank.setTextColor(getResources().getColor(R.color.yc_50b));
                    break;
                case "feedNew":
                    mTextViewTypeNewest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    mTextViewTypeNewest.setTextColor(ContextCompat.getColor(mTextViewTypeNewest.getContext(), R.color.yc_80b));
                    mTextViewTypeFollow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeFollow.setTextColor(ContextCompat.getColor(mTextViewTypeFollow.getContext(), R.color.yc_50b));
                    mTextViewTypeRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeRecommend.setTextColor(getResources().getColor(R.color.yc_50b));
                    moodFragmentTypeRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    moodFragmentTypeRank.setTextColor(getResources().getColor(R.color.yc_50b));
                    break;
                case "feedRank":
                    mTextViewTypeNewest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeNewest.setTextColor(getResources().getColor(R.color.yc_50b));
                    mTextViewTypeFollow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeFollow.setTextColor(getResources().getColor(R.color.yc_50b));
                    mTextViewTypeRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeRecommend.setTextColor(getResources().getColor(R.color.yc_50b));
                    moodFragmentTypeRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    moodFragmentTypeRank.setTextColor(getResources().getColor(R.color.yc_80b));
                    break;
                case "feedRecommend":
                    mTextViewTypeNewest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeNewest.setTextColor(getResources().getColor(R.color.yc_50b));
                    mTextViewTypeFollow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTextViewTypeFollow.setTextColor(getResources().getColor(R.color.yc_50b));
                    mTextViewTypeRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    mTextViewTypeRecommend.setTextColor(getResources().getColor(R.color.yc_80b));
                    moodFragmentTypeRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    moodFragmentTypeRank.setTextColor(getResources().getColor(R.color.yc_50b));

                    break;
            }
        setMoodHomeResumeContinuePlay();
    }


    /**
     * Handles the four tab labels and the publish button. isAgain captures isDefaultShow before
     * the pager can clear it.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            boolean isAgain = isDefaultShow;
            int position = -1;
            switch (v.getId()) {
                case R.id.moodFragmentTypeFollow:
                    position = CollectionUtils.indexOf(mTabSet, "feedFollowed");
                    break;
                case R.id.moodFragmentTypeNewest:
                    position = CollectionUtils.indexOf(mTabSet, "feedNew");
                    break;
                case R.id.moodFragmentTypeRecommend:
                    position = CollectionUtils.indexOf(mTabSet, "feedRecommend");
                    break;
                case R.id.moodFragmentTypeRank:
                    position = CollectionUtils.indexOf(mTabSet, "feedRank");
                    break;
                case R.id.moodFragmentFlPublish:
                    startEnterActivity(MoodChooseSongActivity.class);
                    moodPublishReportLog();
                    break;

            }

            if (position > -1) {
                // selectedId is updated before setCurrentItem, so onPageSelected sees no change
                // and does not restyle a second time. showLoading then reads the page the pager
                // now shows.
                if (selectedId != position) {
                    selectedId = position;
                    toggleViewType();
                    mViewPager.setCurrentItem(selectedId);
                    showLoading();
                } else if (isAgain) {
                    toggleViewType();
                }
            }
        }
    };

    /**
     * Plays the send-gift animation on the track view under the given tag; does nothing when
     * checkRun rejects the activity.
     */
    public void onSendEffectGift(String tag, ArrayList<GiftSendEntity> list) {
        if (!checkRun(getActivity()))
            return;
        moodGiftTrackView.setTag(tag);
        MoodGiftAnimationController.get().playSendGiftAnim(tag, moodGiftTrackView, list, true, effectAnimationListener);
    }

    private int moodGiftTrackViewY = 0;
    /**
     * Shows each gift effect as a video dialog over the pager container.
     */
    private final AnimationManager.IEffectAnimationListener effectAnimationListener = new AnimationManager.IEffectAnimationListener() {
        @Override
        public void onEffectAnimationStart(GiftsInfo giftInfo, boolean force, AnimationManager.IEffectAnimationCallback callback) {
            if (mMoodVideoGiftAnimateDialog != null) {
                // Only one gift video shows at a time, so a new effect closes the previous dialog.
                mMoodVideoGiftAnimateDialog.dismiss();
            }

            // Computed once and cached, with 0 meaning not yet known. The value is the track
            // view's top margin plus 7.5 dp, or a fixed 22.5 dp when its layout params are not
            // FrameLayout ones. For example, a 30 px margin with 7.5 dp converting to 15 px places
            // the video at y 45.
            if (moodGiftTrackViewY == 0) {
                ViewGroup.LayoutParams layoutParams = moodGiftTrackView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
                    MoodHomeFragment.this.moodGiftTrackViewY = lp.topMargin + DipPxConversion.dip2px(7.5f);
                } else {
                    MoodHomeFragment.this.moodGiftTrackViewY = DipPxConversion.dip2px(22.5f);
                }
            }
            MoodVideoGiftAnimateDialog dialog = MoodVideoGiftAnimateDialog.makeByCard(viewPagerContainer, giftInfo.getEffectUrl(), 0, moodGiftTrackViewY, new SimpleOnVideoGiftListener() {
                @Override
                public void onVideoGiftClose(int reason) {
                    // Closing the video for any reason also drops pending send animations.
                    MoodGiftAnimationController.get().clearSendAnimation();
                }

                @Override
                public void onVideoGiftComplete() {
                    // Tells the animation manager, through the callback it supplied, that this
                    // effect is done.
                    callback.onEffectAnimationEnd();
                }
            });
            mMoodVideoGiftAnimateDialog = dialog;
            mMoodVideoGiftAnimateDialog.show();
        }

        // Empty: a cancelled effect needs no cleanup here.
        @Override
        public void onEffectAnimationCancel(GiftsInfo giftInfo) {

        }
    };


    /**
     * From IRefreshChildCallback: a refresh shows the pull spinner, and any other call mirrors the
     * current page's initial-loading state.
     */
    @Override
    public void showRefreshLoading(boolean isRefresh) {
        if (isRefresh) {
            swipeRefreshSmartMoreLayout.setRefreshing(true);
        } else {
            showLoading();
        }
    }

    @Override
    public void loadFinish() {
        this.showLoading();
    }

    /**
     * Sets the swipe spinner to the current page's isInitLoading value. A page that does not
     * implement IFragmentPagerStatus leaves the spinner unchanged.
     */
    private void showLoading() {
        Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof IFragmentPagerStatus) {
            boolean initLoading = ((IFragmentPagerStatus) fragment).isInitLoading();
            swipeRefreshSmartMoreLayout.setRefreshing(initLoading);
        }
    }
}
