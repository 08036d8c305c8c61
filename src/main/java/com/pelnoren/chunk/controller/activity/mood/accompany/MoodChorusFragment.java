/*
 * Shows up to two pages of accompaniment mood lists in a ViewPager2, one for each of the flags
 * hasWaitChorus and hasChorus, under a tab header that switches pages when both exist.
 * onViewCreated hides the tabs for missing pages, builds the children through initFragment and
 * binds them to a FragmentStateAdapter. After that, page changes restyle the tabs and, once the
 * parent has called onPageIn, page the children in and out. Actions from the parent go to the
 * child at currentPosition, and data results go to the child whose type matches. The refresh
 * container reads the recycler view, loading state and load requests from the pager's current
 * child.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IRefreshBindChild2 by forwarding recycler view, load and loading-state queries to the
 * visible child, so a refresh container can treat this pager as a single list.
 */
public class MoodChorusFragment extends BaseFragment implements IFragmentPager, IRefreshBindChild2 {

    private BaseTextView chorusFragmentTitleWaiting;
    private BaseTextView chorusFragmentTitleComplete;
    private View rlChorusFragmentTitleWaiting;
    private View rlChorusFragmentTitleComplete;
    private View chorusFragmentTitleWaitingLine;
    private View chorusFragmentTitleCompleteLine;
    /**
     * Passed unchanged to every child in initFragment; this fragment never calls it itself.
     */
    private MoodHomeFragment.IMoodHomeFragmentInterceptListener mInterceptListener;
    /**
     * Given to every child, and also required to be non-null before onPageSelected updates the
     * refresh loading indicator.
     */
    private IMoodListActionListener mActionListener;
    /**
     * Copied into each child's arguments under "auto_play" when the children are built.
     */
    private boolean mAutoPlay;
    /**
     * Together with hasChorus this decides which pages exist, which tabs show and which styling
     * branch runs. When both are set, the waiting page comes first at index 0 and the chorus page
     * is at index 1.
     */
    private boolean hasWaitChorus;
    private boolean hasChorus;
    private ViewPager2 chorusViewPager;
    /**
     * Rebuilt by initFragment for each view, in page order. The adapter, tab handling and every forwarding
     * method index into this list, so its order must match the tabs.
     */
    private final ArrayList<AccompanyDetailFragment2> mFragmentList = new ArrayList<>();
    /**
     * Index of the selected tab, changed only by tab clicks and used by getCurrentFragment to
     * route actions. With swiping disabled, the pager only moves through
     * setCurrentItem(currentPosition), so this tracks the pager's current item.
     */
    private int currentPosition = 0;
    /**
     * Stays false until the parent first calls onPageIn. Before that, page selections restyle the
     * tabs but don't page children in or out, so selecting the first page does not start a child
     * before this page is shown.
     */
    private boolean isFirstPageIn = false;

    /**
     * Leaves both flags false and both listeners null; only the other constructor sets them, and
     * none of these values is stored in the arguments bundle.
     */
    public MoodChorusFragment() {
    }


    /**
     * These values are only read later, in onViewCreated, initFragment and changeTabStyle, so they
     * must be set before the view is created.
     */
    public MoodChorusFragment(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener, IMoodListActionListener actionListener, boolean aotoPlay, boolean hasWaitChorus, boolean hasChorus) {
        this.mInterceptListener = interceptListener;
        this.mActionListener = actionListener;
        this.mAutoPlay = aotoPlay;
        this.hasWaitChorus = hasWaitChorus;
        this.hasChorus = hasChorus;

    }

    /**
     * Returns the same result as calling the five-argument constructor directly.
     */
    public static MoodChorusFragment newInstance(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener, IMoodListActionListener actionListener, boolean aotoPlay, boolean hasWaitChorus, boolean hasChorus) {
        return new MoodChorusFragment(interceptListener, actionListener, aotoPlay, hasWaitChorus, hasChorus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mood_chorus_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chorusFragmentTitleWaiting = (BaseTextView) findViewById(R.id.chorusFragmentTitleWaiting);
        chorusFragmentTitleComplete = (BaseTextView) findViewById(R.id.chorusFragmentTitleComplete);
        rlChorusFragmentTitleWaiting = findViewById(R.id.rlChorusFragmentTitleWaiting);
        rlChorusFragmentTitleComplete = findViewById(R.id.rlChorusFragmentTitleComplete);
        chorusFragmentTitleWaitingLine = findViewById(R.id.chorusFragmentTitleWaitingLine);
        chorusFragmentTitleCompleteLine = findViewById(R.id.chorusFragmentTitleCompleteLine);

        // Click listeners are attached only when both pages exist. With one page, the remaining
        // tab is a plain label. With neither flag set, the complete tab is hidden, the waiting tab
        // stays visible and the pager is empty.
        if (hasChorus && hasWaitChorus) {
            rlChorusFragmentTitleWaiting.setOnClickListener(clickListener);
            rlChorusFragmentTitleComplete.setOnClickListener(clickListener);
        } else if (hasChorus) {
            rlChorusFragmentTitleWaiting.setVisibility(View.GONE);
        } else {
            rlChorusFragmentTitleComplete.setVisibility(View.GONE);
        }

        chorusViewPager = (ViewPager2) findViewById(R.id.chorusViewPager);
        // With at most two pages, a limit of one keeps the page that isn't selected created as
        // well.
        chorusViewPager.setOffscreenPageLimit(1);
        //设置不可滑动
        chorusViewPager.setUserInputEnabled(false);

        // The fragment instance keeps its list across view recreation and initFragment appends
        // fresh children, so clearing first prevents duplicate pages.
        mFragmentList.clear();
        initFragment();

        chorusViewPager.setAdapter(new FragmentStateAdapter(this) {

            @NonNull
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
                // Item ids are the identity hash of each child instance, so children rebuilt after
                // a view recreation get new ids and are not matched to old saved state.
                // containsItem below must use the same mapping, or the adapter would treat live
                // pages as removed.
                return System.identityHashCode(mFragmentList.get(position));
            }

            @Override
            public boolean containsItem(long itemId) {
                // Linear scan, at most two children.
                for (AccompanyDetailFragment2 fragment : mFragmentList) {
                    if (System.identityHashCode(fragment) == itemId) {
                        return true;
                    }
                }
                return false;
            }
        });

        chorusViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Styles the tabs before any child is paged in, so the header updates even before
                // the first onPageIn.
                changeTabStyle(position);
                if (isFirstPageIn) {
                    onChangeFragmentPageIn(position);
                }

                // Only non-null children are ever added, so the null check on the child always
                // passes. The loading indicator is refreshed only when both the action listener
                // and the refresh callback are set.
                AccompanyDetailFragment2 accompanyDetailFragment2 = mFragmentList.get(position);
                if (null != accompanyDetailFragment2 && null != mActionListener) {
                    if (null != mRefreshCallback) {
                        mRefreshCallback.showRefreshLoading(accompanyDetailFragment2.isInitLoading());
                    }
                }
            }
        });
        // On first creation this selects index 0. If the view is recreated after a tab click, it
        // reopens the last selected tab.
        chorusViewPager.setCurrentItem(currentPosition);

    }

    /**
     * Builds one child for each enabled flag, waiting page first. Each child gets its list type
     * and auto-play value in its arguments, plus both listeners and the refresh callback held at
     * this moment. Because mRefreshCallback is read here, setRefreshChildCallback must run before
     * onViewCreated for the children to receive it.
     */
    private void initFragment() {
        if (hasWaitChorus) {
            Bundle bundle = new Bundle();
            AccompanyDetailFragment2 fragment = new AccompanyDetailFragment2();
            bundle.putInt("mood_list_type", 8);
            bundle.putBoolean("auto_play", mAutoPlay);
            fragment.setArguments(bundle);
            fragment.setActionListener(mActionListener);
            fragment.setInterceptListener(mInterceptListener);
            fragment.setRefreshChildCallback(mRefreshCallback);
            mFragmentList.add(fragment);
        }
        if (hasChorus) {
            Bundle bundle = new Bundle();
            AccompanyDetailFragment2 fragment = new AccompanyDetailFragment2();
            bundle.putInt("mood_list_type", 9);
            bundle.putBoolean("auto_play", mAutoPlay);
            fragment.setArguments(bundle);
            fragment.setActionListener(mActionListener);
            fragment.setInterceptListener(mInterceptListener);
            fragment.setRefreshChildCallback(mRefreshCallback);
            mFragmentList.add(fragment);
        }
    }


    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int i = v.getId();
            // Index 0 is the waiting page and index 1 the chorus page, which holds because the
            // listeners are attached only when both pages exist. Clicking the tab that is already
            // selected does nothing.
            if (i == R.id.rlChorusFragmentTitleWaiting) {
                if (currentPosition != 0 && hasChorus) {
                    currentPosition = 0;
                    chorusViewPager.setCurrentItem(currentPosition);
                }

            } else if (i == R.id.rlChorusFragmentTitleComplete) {
                if (currentPosition != 1 && hasWaitChorus) {
                    currentPosition = 1;
                    chorusViewPager.setCurrentItem(currentPosition);
                }
            }
        }
    };

    /**
     * Highlights the tab at position with the accent color, bold text and its underline, and
     * resets the other tab. For example, position 1 with both pages highlights the complete title
     * and hides the waiting underline. With a single page, only that page's tab is styled,
     * whatever the position.
     */
    private void changeTabStyle(int position) {
        Context context = getContext();
        int wardColor = ContextCompat.getColor(context, R.color.color_ff583c);
        if (hasChorus && hasWaitChorus) {
            int whiteColor = ContextCompat.getColor(context, R.color.yc_50b);
            switch (position) {
                case 0:
                    chorusFragmentTitleWaiting.setTextColor(wardColor);
                    chorusFragmentTitleWaiting.setFakeBoldText(true);
                    chorusFragmentTitleComplete.setTextColor(whiteColor);
                    chorusFragmentTitleComplete.setFakeBoldText(false);
                    chorusFragmentTitleWaitingLine.setVisibility(View.VISIBLE);
                    chorusFragmentTitleCompleteLine.setVisibility(View.GONE);
                    break;
                case 1:
                    chorusFragmentTitleWaiting.setTextColor(whiteColor);
                    chorusFragmentTitleWaiting.setFakeBoldText(false);
                    chorusFragmentTitleComplete.setTextColor(wardColor);
                    chorusFragmentTitleComplete.setFakeBoldText(true);
                    chorusFragmentTitleWaitingLine.setVisibility(View.GONE);
                    chorusFragmentTitleCompleteLine.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (hasChorus) {
            chorusFragmentTitleComplete.setTextColor(wardColor);
            chorusFragmentTitleComplete.setFakeBoldText(true);
            chorusFragmentTitleCompleteLine.setVisibility(View.VISIBLE);
        } else {
            chorusFragmentTitleWaiting.setTextColor(wardColor);
            chorusFragmentTitleWaiting.setFakeBoldText(true);
            chorusFragmentTitleWaitingLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageIn() {
        // Runs each time the parent shows this page, and passes the page-in to the current child.
        isFirstPageIn = true;
        onChangeFragmentPageIn(currentPosition);
    }

    /**
     * Pages in the child at position and pages out every other child, so at most one child is
     * active. A position outside the list pages all children out.
     */
    private void onChangeFragmentPageIn(int position) {
        int size = mFragmentList.size();
        for (int i = 0; i < size; i++) {
            AccompanyDetailFragment2 fragment2 = mFragmentList.get(i);
            if (position == i) {
                fragment2.onPageIn();
            } else {
                fragment2.onPageOut();
            }
        }
    }

    @Override
    public void onPageOut() {
        // Pages out every child, whichever tab is selected.
        int size = mFragmentList.size();
        for (int i = 0; i < size; i++) {
            AccompanyDetailFragment2 fragment2 = mFragmentList.get(i);
            fragment2.onPageOut();
        }
    }

    @Override
    public void scrollListToTop() {

    }

    @Override
    public void toTopAndRefresh() {

    }

    /**
     * Returns null when currentPosition is outside the list, for example when there are no pages,
     * which turns every forwarding method below into a no-op.
     */
    private AccompanyDetailFragment2 getCurrentFragment() {
        if (currentPosition >= 0 && currentPosition < mFragmentList.size()) {
            return mFragmentList.get(currentPosition);
        }
        return null;
    }

    /**
     * Returns the first child whose getType equals type, or null, in which case the result is
     * dropped. Data is routed by type rather than by selection, so a response for the hidden page
     * still reaches it.
     */
    private AccompanyDetailFragment2 getFragmentByType(int type) {
        for (AccompanyDetailFragment2 fragment2 : mFragmentList) {
            if (null != fragment2 && fragment2.getType() == type) {
                return fragment2;
            }
        }
        return null;
    }

    /**
     * This method and the actions after it that use getCurrentFragment reach only the selected
     * child; the other page receives nothing.
     */
    public void onMoodLike(String feedId) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.onMoodLike(feedId);
        }
    }

    public void onModifyMoodStatusSuccess(String moodId) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.onModifyMoodStatusSuccess(moodId);
        }
    }

    public void deleteMood(String feedId) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.deleteMood(feedId);
        }
    }

    public void commentMood(String feedId, MoodHomeInfo.CommentsBean commentsBean) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.commentMood(feedId, commentsBean);
        }
    }

    public void followUser(int followId) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.followUser(followId);
        }
    }

    public void setPageActive() {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.setPageActive();
        }
    }

    public void setData(List<MoodHomeInfo> moodHomeInfos, int type) {
        AccompanyDetailFragment2 detailFragment2 = getFragmentByType(type);
        if (null != detailFragment2) {
            detailFragment2.setData(moodHomeInfos);
        }
    }

    public void addData(List<MoodHomeInfo> moodHomeInfos, int type) {
        AccompanyDetailFragment2 detailFragment2 = getFragmentByType(type);
        if (null != detailFragment2) {
            detailFragment2.addData(moodHomeInfos);
        }
    }

    /**
     * handleCode and message go unchanged to the child that matches type, even when that child is
     * not selected.
     */
    public void onLoadDataFailed(int handleCode, String message, int type) {
        AccompanyDetailFragment2 detailFragment2 = getFragmentByType(type);
        if (null != detailFragment2) {
            detailFragment2.onLoadDataFailed(handleCode, message);
        }
    }

    public void onDetailCommentPanelBack() {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.onDetailCommentPanelBack();
        }
    }

    public void onCommentPanelBack(String feedId, int type) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.onCommentPanelBack(feedId, type);
        }
    }

    /**
     * Only the selected child is asked to pause.
     */
    public void pauseVideo() {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.pauseVideo();
        }
    }

    public void onKeyboardUp(int typeOrVisibility) {
        AccompanyDetailFragment2 detailFragment2 = getCurrentFragment();
        if (null != detailFragment2) {
            detailFragment2.onKeyboardUp(typeOrVisibility);
        }
    }


    @Nullable
    @Override
    public RecyclerView getRecyclerView() {
        // This uses the pager's current item directly. Returns null when the list has no page
        // there.
        if (null != chorusViewPager) {
            int currentItem = chorusViewPager.getCurrentItem();
            if (currentItem < mFragmentList.size()) {
                AccompanyDetailFragment2 accompanyDetailFragment2 = mFragmentList.get(currentItem);
                return accompanyDetailFragment2.getRecyclerView();
            }
        }

        return null;
    }

    @Override
    public void onLoadData(boolean refresh) {
        if (null != chorusViewPager) {
            // Uses the pager's current item, like getRecyclerView. The index check covers a pager
            // with no pages, whose current item is 0.
            int currentItem = chorusViewPager.getCurrentItem();
            if (currentItem < mFragmentList.size()) {
                AccompanyDetailFragment2 accompanyDetailFragment2 = mFragmentList.get(currentItem);
                accompanyDetailFragment2.onLoadData(refresh);
            }
        }

    }

    /**
     * Read by onPageSelected on every selection, but copied into children only when initFragment
     * runs.
     */
    private IRefreshChildCallback mRefreshCallback;

    /**
     * Calls after the view has been created update the pager's own loading indicator but do not
     * reach existing children.
     */
    public void setRefreshChildCallback(IRefreshChildCallback refreshCallback) {
        this.mRefreshCallback = refreshCallback;
    }

    @Override
    public boolean isInitLoading() {
        AccompanyDetailFragment2 accompanyDetailFragment2 = getCurrentFragment();
        // False when there is no selected child.
        return null != accompanyDetailFragment2 && accompanyDetailFragment2.isInitLoading();
    }
}
