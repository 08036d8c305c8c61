/*
 * Container fragment with three tabs in a ViewPager2: all collected accompaniments, the user's own
 * collect groups, and collected groups of others, switched by three text tabs above the pager.
 * Arguments packed by newInstance are unpacked in setArguments. The pager adapter creates each
 * child once and caches it in a field. The public methods forward to whichever children already
 * exist, or to the child at mCurrentIndex, and each does nothing when that child is null. The root
 * view is inflated once and reused across view recreation. Loading state is reported to the parent
 * through a fragment result.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum;
import com.pelnoren.chunk.controller.activity.users.home.fr.group.AccompanyGroupFragment;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

public final class    AccompanyCollectFragment extends BaseFragment implements HomeRedirection, IRefreshBindParent {
    /**
     * Read from the "key_1" argument; when true, every onResume posts a task that registers this
     * fragment as the next home launch target.
     */
    private boolean hasLoadedByHomeHC = false;

    private BaseTextView tvAll;
    private BaseTextView tvMyGroup;
    private BaseTextView tvCollectGroup;

    protected ViewPager2 viewPager;

    private AccompanyCollectAllFragment collectAllFragment;
    private AccompanyGroupFragment myAccompanyGroupFragment;
    private AccompanyGroupFragment collectAccompanyGroupFragment;

    private AccompanyOperateEnum mAccompanyOperateEnum;
    private MicQueueUserEntity replaceSong;
    private boolean isShareAccompany;
    /**
     * Changed only by the page-change callback and 0 until then; it drives the click guards,
     * onRefreshData and getRecyclerView.
     */
    private int mCurrentIndex;
    /**
     * Children receive this listener only when the adapter creates them, so it must be set before
     * the pager builds its pages; setting it later does not reach children that already exist.
     */
    private IAccompanyRefreshListener mRefreshListener;

    private View mRootView;

    /**
     * The operate type is stored by its ordinal, so operateEnum must not be null or ordinal()
     * throws a NullPointerException.
     */
    public static AccompanyCollectFragment newInstance(AccompanyOperateEnum operateEnum, MicQueueUserEntity replaceSong, boolean isShare,boolean hasLoaded) {
        AccompanyCollectFragment fragment = new AccompanyCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operateEnum.ordinal());
        bundle.putParcelable("song_bean", replaceSong);
        bundle.putBoolean("is_share_accompany", isShare);
        bundle.putBoolean("key_1", hasLoaded);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // A bundle without "accompany_operate" yields 0 from getInt, which
            // AccompanyOperateEnum.check then converts.
            mAccompanyOperateEnum = AccompanyOperateEnum.check(args.getInt("accompany_operate"));
            replaceSong = args.getParcelable("song_bean");
            isShareAccompany = args.getBoolean("is_share_accompany");
            hasLoadedByHomeHC = args.getBoolean("key_1", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept root view is detached from its old parent first, because a view
        // that still has a parent cannot be added to a new container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_accompany_collect_layout, container, false);
            // Runs only on first inflation, so click listeners and the page callback are
            // registered once.
            initView(mRootView);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initView(View view) {
        tvAll = view.findViewById(R.id.tvAll);
        tvAll.setOnClickListener(mOnBaseClickListener);
        tvMyGroup = view.findViewById(R.id.tvMyGroup);
        tvMyGroup.setOnClickListener(mOnBaseClickListener);
        tvCollectGroup = view.findViewById(R.id.tvCollectGroup);
        tvCollectGroup.setOnClickListener(mOnBaseClickListener);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        // With saving disabled the pager does not save or restore its own state.
        viewPager.setSaveEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only the all tab has playback that this fragment can stop, so moving to either
                // group tab stops it; returning to page 0 does not restart it.
                if (position != 0) {
                    stopPlayback();
                }
                mCurrentIndex = position;
                showCurrentTabView(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasLoadedByHomeHC) {
            new Task(0,
                    (task, type, userTask) -> HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(this)).postToUI(300);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs on every view recreation and sets a new adapter each time, but
        // createFragment returns the cached child instances, so the data they hold survives.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the all tab, 1 is the current user's COLLECT_ACCOMPANY groups, and
                // any other position gives COLLECT_OTHER_ACCOMPANY groups; each child gets the
                // same operate type, song and share flag.
                if (position == 0) {
                    if (collectAllFragment != null) { //把数据缓存
                        return collectAllFragment;
                    }
                    collectAllFragment = (AccompanyCollectAllFragment) AccompanyCollectAllFragment.newInstance(mAccompanyOperateEnum, replaceSong, isShareAccompany).setAccompanyRefreshListener(mRefreshListener);
                    return collectAllFragment;
                } else if (position == 1) {
                    if (myAccompanyGroupFragment != null) { //position == 1
                        return myAccompanyGroupFragment;
                    }
                    myAccompanyGroupFragment =
                            AccompanyGroupFragment.newInstance(BaseUserConfig.ins().getUserId(), AccompanyGroupEnum.COLLECT_ACCOMPANY, mAccompanyOperateEnum, replaceSong, isShareAccompany, false, false).setAccompanyRefreshListener(mRefreshListener);
                    return myAccompanyGroupFragment;
                } else {
                    if (collectAccompanyGroupFragment != null) {
                        return collectAccompanyGroupFragment;
                    }
                    collectAccompanyGroupFragment =
                            AccompanyGroupFragment.newInstance(BaseUserConfig.ins().getUserId(), AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY, mAccompanyOperateEnum, replaceSong, isShareAccompany, false, false).setAccompanyRefreshListener(mRefreshListener);
                    return collectAccompanyGroupFragment;
                }
            }

            @Override
            public int getItemCount() {
                // Must stay equal to the three tabs and the three branches in createFragment.
                return 3;
            }
        });
    }


    /**
     * Jumps without smooth scrolling and skips a click on the tab already shown; the page callback
     * then updates mCurrentIndex and the tab styling.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.tvAll) {
                if (mCurrentIndex != 0) {
                    viewPager.setCurrentItem(0, false);
                }
            } else if (v.getId() == R.id.tvMyGroup) {
                if (mCurrentIndex != 1) {
                    viewPager.setCurrentItem(1, false);
                }
            } else if (v.getId() == R.id.tvCollectGroup) {
                if (mCurrentIndex != 2) {
                    viewPager.setCurrentItem(2, false);
                }
            }
        }
    };


    /**
     * Makes the selected tab bold and gives it the rounded background; resource 0 clears the
     * background of the other two. Any index other than 0 or 1 styles the third tab.
     */
    private void showCurrentTabView(int index) {
        if (index == 0) {
            tvAll.setFakeBoldText(true);
            tvMyGroup.setFakeBoldText(false);
            tvCollectGroup.setFakeBoldText(false);
            tvAll.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5);
            tvMyGroup.setBackgroundResource(0);
            tvCollectGroup.setBackgroundResource(0);
        } else if (index == 1) {
            tvAll.setFakeBoldText(false);
            tvMyGroup.setFakeBoldText(true);
            tvCollectGroup.setFakeBoldText(false);
            tvAll.setBackgroundResource(0);
            tvMyGroup.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5);
            tvCollectGroup.setBackgroundResource(0);
        } else {
            tvAll.setFakeBoldText(false);
            tvMyGroup.setFakeBoldText(false);
            tvCollectGroup.setFakeBoldText(true);
            tvAll.setBackgroundResource(0);
            tvMyGroup.setBackgroundResource(0);
            tvCollectGroup.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5);
        }
    }


    /**
     * Only the all tab is told: true calls onCollect, false removes the given item. If that child
     * has not been created yet, nothing happens.
     */
    public void notifyCollectReRequestData(boolean isCollected, AccompanyInfo currentCollectedItem) {
        if (collectAllFragment != null) {
            if (isCollected) { //收藏了
                collectAllFragment.onCollect();
            } else { //取消收藏了
                collectAllFragment.onReceiveCancelCollectAccompany(currentCollectedItem);
            }
        }
    }

    /**
     * Only children that already exist receive the new song.
     */
    public void setReplaceSong(MicQueueUserEntity replaceSong) {
        if (collectAllFragment != null) {
            collectAllFragment.setReplaceSong(replaceSong);
        }
        if (myAccompanyGroupFragment != null) {
            myAccompanyGroupFragment.setReplaceSong(replaceSong);
        }
        if (collectAccompanyGroupFragment != null) {
            collectAccompanyGroupFragment.setReplaceSong(replaceSong);
        }
    }

    public Fragment setAccompanyRefreshListener(IAccompanyRefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
        return this;
    }

    /**
     * Resets only the all tab's request state.
     */
    public void resetRequestData() {
        if (collectAllFragment != null) {
            collectAllFragment.resetRequestData();
        }
    }

    /**
     * Refreshes the tab shown now; for example, with mCurrentIndex 2 only the collected-groups
     * child refreshes, and only if it has been created.
     */
    public void onRefreshData() {
        if (mCurrentIndex == 0) {
            if (collectAllFragment != null) {
                collectAllFragment.onRefreshData();
            }
        } else if (mCurrentIndex == 1) {
            if (myAccompanyGroupFragment != null) {
                myAccompanyGroupFragment.onRefreshData();
            }
        } else {
            if (collectAccompanyGroupFragment != null) {
                collectAccompanyGroupFragment.onRefreshData();
            }
        }
    }

    public void stopPlayback() {
        if (collectAllFragment != null) {
            collectAllFragment.stopPlayback();
        }
    }

    /**
     * Returns null when the child for the current tab has not been created yet.
     */
    public RecyclerView getRecyclerView() {
        if (mCurrentIndex == 0) {
            if (collectAllFragment != null) {
                return collectAllFragment.getRecyclerView();
            }
        } else if (mCurrentIndex == 1) {
            if (myAccompanyGroupFragment != null) {
                return myAccompanyGroupFragment.getRecyclerView();
            }
        } else {
            if (collectAccompanyGroupFragment != null) {
                return collectAccompanyGroupFragment.getRecyclerView();
            }
        }
        return null;
    }

    @Override
    public void showRefreshLoading(boolean loading, String tag) {
        if (getFragmentManager() != null) {
            Bundle bundle=new Bundle();
            bundle.putBoolean("result_key",loading);
            bundle.putString("tag_key",TextUtils.isEmpty(tag)?"collect":tag);
            getParentFragmentManager().setFragmentResult("request_key",bundle);
        }
    }

    @Override
    public void setCanRefresh(boolean canRefresh) {

    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 50002;
    }
}
