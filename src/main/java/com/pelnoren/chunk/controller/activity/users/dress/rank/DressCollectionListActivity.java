/*
 * Shows a user's dress collection as seven category pages in a ViewPager2, with a horizontally
 * scrolling tab row. open packs a one-based category and a user id into the intent; receiveParam
 * converts the category to a page index, initViews builds the pages and tabs, and initData jumps
 * to that page and starts listening for loading results. Every page change runs setSelectPosition
 * to highlight its tab and scroll the tab row. Tapping the tab already shown reloads that page
 * instead of switching, and the title image asks the shown page to close its dialog.
 */
package com.pelnoren.chunk.controller.activity.users.dress.rank;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The TYPE_COLLECT_ values double as page positions: getFragment adds the pages in that order and
 * setSelectPosition switches on the same values.
 */
public class DressCollectionListActivity extends BaseActivity {

    /**
     * 饰品
     */
    public static final int TYPE_COLLECT_PENDANT = 0;

    /**
     * 挂件
     */
    public static final int TYPE_COLLECT_PANEL = 1;
    /**
     * 座驾
     */
    public static final int TYPE_COLLECT_CAR = 2;
    /**
     * 动态底
     */
    public static final int TYPE_COLLECT_DYNAMIC = 3;
    /**
     * 房间背景
     */
    public static final int TYPE_COLLECT_INDYNAMIC = 4;
    /**
     * 私聊聊天气泡
     */
    public static final int TYPE_COLLECT_CHAT = 5;

    /**
     * 主页皮肤
     */
    public static final int TYPE_COLLECT_HOME = 6;

    /**
     * Held only while clickRefreshData looks up the shown page and asks it to reload.
     */
    private final ReentrantLock mLocker = new ReentrantLock();

    /**
     * Fragment-result key registered in initData; the result bundle is read for a boolean isShow
     * and an int page index.
     */
    public static final String SHOW_LOADING = "show_loading";

    /**
     * Filled by getFragment; the adapter hands out these same instances by position.
     */
    private List<Fragment> fragments;
    private ViewPager2 viewPager2;
    private HorizontalScrollView mDressCollectionBottomBarScrollRoot;
    private StrokeTextView mDressCollectionBottomBarTabPendant;//饰品
    private StrokeTextView mDressCollectionBottomBarTabPanel;//挂件
    private StrokeTextView mDressCollectionBottomBarTabCar;//座驾
    private StrokeTextView mDressCollectionBottomBarTabDynamic;//动态
    private StrokeTextView mDressCollectionBottomBarTabInDynamic;//房间
    private StrokeTextView mDressCollectionBottomBarTabBubble;//气泡
    private StrokeTextView mDressCollectionBottomBarTabHomepage;//主页皮肤
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private int strokeColor;    //StrokeTextView描边颜色
    private int strokeTransparentColor;    //StrokeTextView描边透明颜色

    private View bgCar; //座驾装扮选中背景
    private View bgPendant;     //饰品装扮选中背景
    private View bgPanel;       //挂件装扮选中背景
    private View bgDynamic;     //动态装扮选中背景
    private View bgInDynamic;   //房间背景装扮选中背景
    private View bgBubble;     //私聊气泡选中背景
    private View bgHomepage;     //主页皮肤选中背景

    private String mUserId;
    /**
     * Zero-based page index derived from the intent's one-based type.
     */
    private int mType;


    /**
     * type is one-based; it and userId travel as the extras "type" and "id", which receiveParam
     * reads back.
     */
    public static void open(Context context, int type, String userId){
        Intent intent = new Intent(context, DressCollectionListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    /**
     * getFragment passes mUserId to every page, so this must run before initViews.
     */
    @Override
    protected void receiveParam() {
        int type = getIntent().getIntExtra("type", -1);
        mUserId = getIntent().getStringExtra("id");
        // Example: type 1 opens page 0 (pendant). A missing extra gives -1 and then -2.
        mType = type - 1;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this,false);
        setContentView(R.layout.activity_dress_collection_list);

        viewPager2 =  findViewById(R.id.view_page);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        strokeTransparentColor = getResources().getColor(R.color.transparent);
        strokeColor = getResources().getColor(R.color.color_ac3eed);

        ImageView dressCollectionListBack = findViewById(R.id.dressCollectionListBack);
        dressCollectionListBack.setOnClickListener(mOnBaseClickListener);
        // Offsets the back button by the status bar height, but only when its layout params
        // support margins.
        ViewGroup.LayoutParams layoutParams = dressCollectionListBack.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = StatusBarUtil.getStatusBarHeight(this);
        }
        // title_img shares the click listener; its case closes the shown page's dialog.
        findViewById(R.id.title_img).setOnClickListener(mOnBaseClickListener);

        mDressCollectionBottomBarScrollRoot = findViewById(R.id.dressCollectionTab);
        mDressCollectionBottomBarTabPendant = findViewById(R.id.mDressCollectionBottomBarTabPendant);
        mDressCollectionBottomBarTabPanel = findViewById(R.id.mDressCollectionBottomBarTabPanel);
        mDressCollectionBottomBarTabCar = findViewById(R.id.mDressCollectionBottomBarTabCar);
        mDressCollectionBottomBarTabDynamic = findViewById(R.id.mDressCollectionBottomBarTabDynamic);
        mDressCollectionBottomBarTabInDynamic = findViewById(R.id.mDressCollectionBottomBarTabInDynamic);
        mDressCollectionBottomBarTabBubble = findViewById(R.id.mDressCollectionBottomBarTabBubble);
        mDressCollectionBottomBarTabHomepage = findViewById(R.id.mDressCollectionBottomBarTabHomepage);

        mDressCollectionBottomBarTabPendant.setOnClickListener(mOnBaseClickListener);   //饰品
        mDressCollectionBottomBarTabPanel.setOnClickListener(mOnBaseClickListener); //挂件
        mDressCollectionBottomBarTabCar.setOnClickListener(mOnBaseClickListener);   //座驾
        mDressCollectionBottomBarTabDynamic.setOnClickListener(mOnBaseClickListener);   //动态
        mDressCollectionBottomBarTabInDynamic.setOnClickListener(mOnBaseClickListener); //房间
        mDressCollectionBottomBarTabBubble.setOnClickListener(mOnBaseClickListener);   //气泡
        mDressCollectionBottomBarTabHomepage.setOnClickListener(mOnBaseClickListener);   //背景

        bgCar = findViewById(R.id.bgCar);
        bgPendant = findViewById(R.id.bgPendant);
        bgPanel = findViewById(R.id.bgPanel);
        bgDynamic = findViewById(R.id.bgDynamic);
        bgInDynamic = findViewById(R.id.bgInDynamic);
        bgBubble = findViewById(R.id.bgBubble);
        bgHomepage = findViewById(R.id.bgHomepage);

        // Keeps one page on each side of the visible one created and laid out.
        viewPager2.setOffscreenPageLimit(1);
        // Must run before setAdapter, because createFragment and getItemCount read the fragments
        // list.
        getFragment();

        // Serves the prebuilt pages by position, with the count taken from the list.
        viewPager2.setAdapter(new FragmentStateAdapter(DressCollectionListActivity.this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        // Keeps the tab row in sync for both swipes and setCurrentItem calls.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                setSelectPosition(position);
                super.onPageSelected(position);
            }
        });
    }

    @Override
    protected void initData() {
        // Jumps to the requested page; ViewPager2 clamps out-of-range indices, so a missing type
        // (-2) ends up on page 0.
        viewPager2.setCurrentItem(mType);

        // Bound to this activity's lifecycle, so results are delivered only while it is at least
        // started.
        getSupportFragmentManager().setFragmentResultListener(SHOW_LOADING, this, (requestKey, result) -> {
            if (SHOW_LOADING.equals(requestKey)){
                boolean isShow = result.getBoolean("isShow");
                int page = result.getInt("page");
                // Showing records the requesting page in the layout's tag, so a later hide can be
                // matched against it.
                if (isShow) {
                    swipeRefreshLayout.setRefreshing(true);
                    swipeRefreshLayout.setTag(page);
                } else {
                    Object tag = swipeRefreshLayout.getTag();
                    int currentItem = viewPager2.getCurrentItem();
                    // Example: page 2 shows the spinner, then the user swipes to page 3; a hide
                    // from page 3 clears it because it is current, a hide from page 2 clears it
                    // through the tag, and a hide from page 5 is ignored.
                    if ((tag instanceof Integer && (int)tag == page) || page == currentItem){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Clears all seven backgrounds and borders first, so exactly one tab ends up highlighted, or
     * none for a position outside 0 to 6.
     */
    public void setSelectPosition(int position){
        bgPendant.setSelected(false);
        bgPanel.setSelected(false);
        bgCar.setSelected(false);
        bgDynamic.setSelected(false);
        bgInDynamic.setSelected(false);
        bgBubble.setSelected(false);
        bgHomepage.setSelected(false);

        mDressCollectionBottomBarTabPendant.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabPanel.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabCar.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabDynamic.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabInDynamic.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabBubble.setBorderColor(strokeTransparentColor);
        mDressCollectionBottomBarTabHomepage.setBorderColor(strokeTransparentColor);

        // The first three tabs scroll the row to its left end, the dynamic tab to a fifth of its
        // width, and the last three to its right end, so the selected tab stays in view; each
        // scroll is posted rather than run immediately.
        switch (position){
            case TYPE_COLLECT_PENDANT:
                bgPendant.setSelected(true);
                mDressCollectionBottomBarTabPendant.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_LEFT));
                break;
            case TYPE_COLLECT_PANEL:
                bgPanel.setSelected(true);
                mDressCollectionBottomBarTabPanel.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_LEFT));
                break;
            case TYPE_COLLECT_CAR:
                bgCar.setSelected(true);
                mDressCollectionBottomBarTabCar.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_LEFT));
                break;
            case TYPE_COLLECT_DYNAMIC:
                bgDynamic.setSelected(true);
                mDressCollectionBottomBarTabDynamic.setBorderColor(strokeColor);
                // Example: a row measured 1000 px wide scrolls smoothly to x = 200.
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.smoothScrollTo(mDressCollectionBottomBarScrollRoot.getMeasuredWidth() / 5, 0));
                break;
            case TYPE_COLLECT_INDYNAMIC:
                bgInDynamic.setSelected(true);
                mDressCollectionBottomBarTabInDynamic.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_RIGHT));
                break;
            case TYPE_COLLECT_CHAT:
                bgBubble.setSelected(true);
                mDressCollectionBottomBarTabBubble.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_RIGHT));
                break;
            case TYPE_COLLECT_HOME:
                bgHomepage.setSelected(true);
                mDressCollectionBottomBarTabHomepage.setBorderColor(strokeColor);
                mDressCollectionBottomBarScrollRoot.post(() -> mDressCollectionBottomBarScrollRoot.fullScroll(View.FOCUS_RIGHT));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the fragments field with a fresh list on each call; the order of adds fixes which
     * category each page index shows.
     */
    public List<Fragment> getFragment() {
        fragments = new ArrayList<>();
        DressCollectionListFragment fragment1 = DressCollectionListFragment.newInstance(TYPE_COLLECT_PENDANT, mUserId);    //饰品
        DressCollectionListFragment fragment2 = DressCollectionListFragment.newInstance(TYPE_COLLECT_PANEL, mUserId);  //挂件
        DressCollectionListFragment fragment3 = DressCollectionListFragment.newInstance(TYPE_COLLECT_CAR, mUserId);    //座驾
        DressCollectionListFragment fragment4 = DressCollectionListFragment.newInstance(TYPE_COLLECT_DYNAMIC, mUserId);  //动态
        DressCollectionListFragment fragment5 = DressCollectionListFragment.newInstance(TYPE_COLLECT_INDYNAMIC, mUserId);    //房间背景
        DressCollectionListFragment fragment6 = DressCollectionListFragment.newInstance(TYPE_COLLECT_CHAT, mUserId);  //气泡
        DressCollectionListFragment fragment7 = DressCollectionListFragment.newInstance(TYPE_COLLECT_HOME, mUserId);  //背景

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);
        fragments.add(fragment6);
        fragments.add(fragment7);
        return fragments;
    }

    /**
     * Tab tap entry point: a tap on the page already shown reloads it and returns early instead of
     * switching.
     */
    public void setVpCurrentItem(int index) {
        if (clickRefreshData(index)){
            return;
        }

        if (viewPager2 == null) {
            return;
        }
        viewPager2.setCurrentItem(index);
    }

    /**
     * Returns true, after asking the page to reload, only when position is the current item; false
     * tells setVpCurrentItem to switch pages.
     */
    private boolean clickRefreshData(int position) {
        if (viewPager2.getCurrentItem() == position) {
            mLocker.lock();
            try {
                DressCollectionListFragment fragment = (DressCollectionListFragment) findPageFragment(position);
                if (fragment != null) {
                    fragment.requestData();
                }
            } finally {
                mLocker.unlock();
            }
            return true;
        }
        return false;
    }

    /**
     * Prefers the instance the FragmentManager holds for the page, and falls back to the prebuilt
     * list entry when none is attached.
     */
    private Fragment findPageFragment(int position) {
        // ViewPager2 tags its attached fragments "f" + item id; the item id is the position here.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("f" + position);
        return shown != null ? shown : fragments.get(position);
    }

    /**
     * One listener for back, the seven tabs and the title image, dispatched on the view id.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()){
                case R.id.dressCollectionListBack:
                    finish();
                    break;
                case R.id.mDressCollectionBottomBarTabPendant:
                    setVpCurrentItem(TYPE_COLLECT_PENDANT);
                    break;
                case R.id.mDressCollectionBottomBarTabPanel:
                    setVpCurrentItem(TYPE_COLLECT_PANEL);
                    break;
                case R.id.mDressCollectionBottomBarTabCar:
                    setVpCurrentItem(TYPE_COLLECT_CAR);
                    break;
                case R.id.mDressCollectionBottomBarTabDynamic:
                    setVpCurrentItem(TYPE_COLLECT_DYNAMIC);
                    break;
                case R.id.mDressCollectionBottomBarTabInDynamic:
                    setVpCurrentItem(TYPE_COLLECT_INDYNAMIC);
                    break;
                case R.id.mDressCollectionBottomBarTabBubble:
                    setVpCurrentItem(TYPE_COLLECT_CHAT);
                    break;
                case R.id.mDressCollectionBottomBarTabHomepage:
                    setVpCurrentItem(TYPE_COLLECT_HOME);
                    break;
                case R.id.title_img:
                    // Uses the currently visible page.
                    Fragment fragment = findPageFragment(viewPager2.getCurrentItem());
                    // instanceof also skips a null result, so closeDialog is only called on an
                    // existing list fragment.
                    if(fragment instanceof  DressCollectionListFragment){
                        ((DressCollectionListFragment) fragment).closeDialog();
                    }

                    break;
            }
        }
    };

}
