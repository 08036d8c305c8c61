/*
 * Runs a paged shop screen. It holds one list fragment per ProductType value in a ViewPager2, kept
 * in step with a horizontal tab strip, under a header with the gold total, a tips line and up to
 * four reward steps over a clipped progress bar. The activity is the MVP view: list fragments ask
 * for data through fragmentActionListener, the presenter loads it, and results come back through
 * the IView callbacks, which send each list to the fragment of the matching type. initFragment
 * must run before the pager adapter, the page callback and the refresh listener are used, because
 * all three index into fragments by position. Reward taps read the entity and the consumed gold
 * stored as tags on each step layout.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.CenterLinearLayoutManager;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.gold.fr.GoldShopListFragment;
import com.pelnoren.chunk.controller.activity.gold.fr.IGoldShopListFragmentActionListener;
import com.pelnoren.chunk.controller.activity.gold.get.GoldCoinGiftDialog;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.adapter.gold.GoldCoinSubTitleAdapter;
import com.pelnoren.chunk.model.gold.GoldShopPageInfo;
import com.pelnoren.chunk.model.gold.GoldShopSubtitleInfo;
import com.pelnoren.party.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * 金币商城
 */
public class GoldCoinShopActivity extends BaseMVPFrameActivity<GoldCoinShopContract.IPresenter, GoldCoinShopContract.IModel> implements GoldCoinShopContract.IView {

    public static final String SOURCE_HOMEPAGE = "HomePage";
    public static final String SOURCE_LINK = "link";
    public static final String SOURCE_ROOM = "room";
    public static final String SOURCE_DRESS_COLLECTION = "DressCollection";

    @Override
    protected GoldCoinShopContract.IPresenter providePresenter() {
        return new GoldCoinPresenter();
    }

    @Override
    protected GoldCoinShopContract.IModel provideModel() {
        // Relies on mPresenter already holding the GoldCoinPresenter from providePresenter; the
        // model then delivers its results straight to that presenter through the data callback,
        // and the cast would fail for any other presenter type.
        GoldCoinModel model = new GoldCoinModel();
        model.setModelDataCallback((GoldCoinPresenter) mPresenter);
        return model;
    }

    /**
     * Pixel gap put before every tab except the first by the item decoration in initSubTitle.
     */
    private int paddingLarge ;
    private RecyclerView subTitleRecyclerView;
    private GoldCoinSubTitleAdapter subTitleAdapter;
    private BaseTextView totalGold;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    /**
     * One page per ProductType value, in enum order, so pager positions, tab positions and indices
     * in this list all match.
     */
    private ArrayList<GoldShopListFragment> fragments;
    private ViewPager2 viewPager;
    private BaseTextView tipsView;
    private View flButtonView;
    private TopView mTopView;
    @Override
    protected void initViews() {
        paddingLarge = getResources().getDimensionPixelOffset(R.dimen.padding_large);
        // Filled before the pager adapter is set and before any page callback can fire, since both
        // read fragments by position.
        initFragment();

        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // Every findViewById below needs this layout inflated first.
        setContentView(R.layout.gold_coin_shop_layout);

        findViewById(R.id.knapsackBtn).setOnClickListener(onBaseClickListener);
        findViewById(R.id.goldLayout).setOnClickListener(onBaseClickListener);

        totalGold = findViewById(R.id.totalGold);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);

        mTopView = findViewById(R.id.titleView);
        mTopView.initCommonTop("");
        mTopView.showBottomLine(false);

        viewPager = findViewById(R.id.viewPager);
        // Whether the page changes by a swipe or a tab tap, the matching tab is highlighted and
        // scrolled toward the centre, then the new page is told it is shown; the null checks cover
        // calls before initSubTitle has created the adapter and layout manager.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(subTitleAdapter != null){
                    subTitleAdapter.setSelectPosition(position);
                }
                if(subtitleLayoutManager != null){
                    subtitleLayoutManager.smoothScrollToPosition(subTitleRecyclerView,new RecyclerView.State(),position);
                }
                GoldShopListFragment fragment = fragments.get(position);
                if(fragment != null){
                    fragment.onPageIn();
                }
            }
        });

        tipsView = findViewById(R.id.tipsView);

        flButtonView = findViewById(R.id.flButtonView);

        subTitleRecyclerView = findViewById(R.id.subTitleRecyclerView);
        initSubTitle();

        // Where the status bar can be see-through, the top layout is pushed down by the status bar
        // height so the title is not drawn under it; the cast needs topLayout to sit in a
        // LinearLayout.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            View view = findViewById(R.id.topLayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
            view.setLayoutParams(layoutParams);
        }

        mTopView.setLeftImageResource(R.drawable.public_return_white);
        mTopView.setAppTitleColor(ContextCompat.getColor(this, R.color.white));
        mTopView.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

        step1View = findViewById(R.id.step1View);
        step2View = findViewById(R.id.step2View);
        step3View = findViewById(R.id.step3View);
        step4View = findViewById(R.id.step4View);

        ImageView pressBar = findViewById(R.id.pressBar2View);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.coins_shop_gift_pack_progress);
        // Anchored left and clipped horizontally, so setLevel reveals the image from the left:
        // level 0 shows nothing, 5000 shows the left half and 10000 shows it whole.
        mClipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pressBar.setImageDrawable(mClipDrawable);


        // Hands out the instances already held in fragments, so presenter results routed through
        // getFragmentByType reach the same objects the pager shows.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @NotNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        });

        // With ProductType order matching the page order, the default type's enum index is the
        // page to open on.
        int selectIndex = getFragmentIndexByType();
        viewPager.setCurrentItem(selectIndex);

        swipeRefreshSmartMoreLayout.setCanRefresh(true);
        // The spinner starts on at once; fragments turn it off through the fragment result
        // registered below.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the page currently on screen.
                int position = viewPager.getCurrentItem();
                GoldShopListFragment fragment = fragments.get(position);
                if(null != fragment){
                    fragment.requestDate();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Fragments post a Boolean under result_key with the key request_key to drive the shared
        // refresh spinner; the listener is bound to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("request_key", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                if(requestKey.equals("request_key")){
                    // A bundle without result_key reads as false and stops the spinner.
                    boolean isRefresh = result.getBoolean("result_key");
                    swipeRefreshSmartMoreLayout.setRefreshing(isRefresh);
                }
            }
        });

    }


    /**
     * Shared by the two header buttons and the four reward-step layouts; the header ids open the
     * account screen with 2 for the knapsack button and 1 for the gold area, and any other view is
     * handled as a reward step.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (R.id.knapsackBtn == v.getId()) {
                UserAccountActivity.Companion.open(GoldCoinShopActivity.this, 2, null);
            } else  if(R.id.goldLayout == v.getId()){
                UserAccountActivity.Companion.open(GoldCoinShopActivity.this, 1, null);
            } else {
                // Reward layouts carry their GoldCoinAwardsEntity as the plain tag and the
                // consumed gold they were bound with under tag_0; a view missing either does
                // nothing.
                Object object = v.getTag();
                if (object instanceof GoldCoinAwardsEntity) {
                    GoldCoinAwardsEntity entity = (GoldCoinAwardsEntity) object;
                    Object object1 = v.getTag(R.id.tag_0);
                    if (object1 instanceof Integer) {
                        int coin = (int) object1;
                        // Example: with 300 consumed, a 200-gold reward not yet received is
                        // claimed through the presenter, an already received one does nothing, and
                        // a 500-gold reward opens the gift dialog, which is given the consumedGold
                        // field rather than the tag value.
                        if (coin >= entity.getGold()) {
                            if(!entity.isReceived()){
                                mPresenter.requestGet(entity);
                            }
                        } else {
                            GoldCoinGiftDialog dialog = new GoldCoinGiftDialog(GoldCoinShopActivity.this, entity, consumedGold);
                            DialogHint.make(dialog).show();
                        }
                    }
                }
            }
        }
    };

    private CenterLinearLayoutManager subtitleLayoutManager;
    /**
     * Builds one tab per ProductType value in enum order and marks the presenter's default type as
     * selected, so tab positions match pages; a tab tap only moves the pager, and its page
     * callback then updates the selection.
     */
    private void initSubTitle() {
        ArrayList<GoldShopSubtitleInfo> list = new ArrayList<>(6);
        ProductType initType = mPresenter.getDefaultProductType();
        for(int index = 0; index < ProductType.values().length; ++ index){
            ProductType type = ProductType.values()[index];
            boolean selected = type == initType ;
            list.add(new GoldShopSubtitleInfo(type,selected));
        }

        subTitleAdapter = new GoldCoinSubTitleAdapter(this,list,new GoldCoinSubTitleAdapter.ItemClickListener(){

            @Override
            public void onItemClick(@NotNull GoldShopSubtitleInfo info, int position) {
                if(viewPager != null){
                    viewPager.setCurrentItem(position);
                }
            }
        });
        subtitleLayoutManager = new CenterLinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        subTitleRecyclerView.setLayoutManager(subtitleLayoutManager);
        subTitleRecyclerView.setAdapter(subTitleAdapter);


        // The outline is a rounded rectangle with 5dp corners over the view's current width and
        // height.
        subTitleRecyclerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0,0,view.getWidth(),view.getHeight());
                outline.setRoundRect(rect, DipPxConversion.dip2px(5.0F));
            }
        });
        // Without this the outline would only shape shadows, and the tabs would not be clipped to
        // the rounded corners.
        subTitleRecyclerView.setClipToOutline(true);
        subTitleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The first tab gets no left gap and each later one gets paddingLarge; a view
                // being removed reports position -1 and so also gets the gap.
                outRect.left = position != 0 ? paddingLarge  : 0;
            }
        });
    }

    /**
     * Linear search of the enum for the default type; page 0 is used when the presenter returns
     * null or no value matches.
     */
    private int getFragmentIndexByType() {
        ProductType type = mPresenter.getDefaultProductType();
        int selectIndex = 0;
        for(int index = 0;index < ProductType.values().length; ++ index){
            if(ProductType.values()[index] == type){
                selectIndex = index;
                break;
            }
        }
        return selectIndex;
    }

    private void initFragment() {
        fragments = new ArrayList<>(7);
        for(int index = 0;index < ProductType.values().length; ++ index){
            ProductType productType = ProductType.values()[index];
            // Reuses a page the pager restored after recreation so the list holds attached instances.
            GoldShopListFragment fragment = findRestoredFragment(productType.value);
            // New pages carry their type's value string as product_type, the same key
            // findRestoredFragment matches on.
            if (fragment == null) {
                fragment = new GoldShopListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("product_type",productType.value);
                fragment.setArguments(bundle);
            }
            // Set on restored and new pages alike so each page calls back into this activity
            // instance.
            fragment.setActionListener(fragmentActionListener);
            fragments.add(fragment);
        }
    }

    /**
     * Scans the fragments the manager already holds for a GoldShopListFragment whose product_type
     * argument equals value, returning null on a first launch or when none matches; String.valueOf
     * turns a null value into the text null, so the comparison cannot throw.
     */
    private GoldShopListFragment findRestoredFragment(String value) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof GoldShopListFragment && f.getArguments() != null
                    && String.valueOf(value).equals(f.getArguments().getString("product_type"))) {
                return (GoldShopListFragment) f;
            }
        }
        return null;
    }

    @Override
    protected void initData() {
    }

    /**
     * A load asks the presenter for page 0, load more passes the page number the fragment
     * supplies, and an item tap asks for that product's dress details.
     */
    private final IGoldShopListFragmentActionListener fragmentActionListener = new IGoldShopListFragmentActionListener() {


        @Override
        public void loadData(ProductType type) {
            mPresenter.requestShopList( type,0);
        }

        @Override
        public void loadMore(ProductType type, int page) {
            mPresenter.requestShopList(type,page);
        }

        @Override
        public void onItemClickListener(GoldCoinProductsEntity entity) {
            mPresenter.requestGoldDressDetails(entity);
        }
    };

    /**
     * Returns the first page whose getType equals type, or null for a null type or an empty list,
     * in which case callers drop the result.
     */
    private GoldShopListFragment getFragmentByType(ProductType type){
        if(type == null || CollectionUtils.isEmpty(fragments)){
            return null;
        }

        for(GoldShopListFragment fragment:fragments){
            if(fragment != null && fragment.getType() == type){
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onReceivedShopRefreshSetList(ProductType productType, ArrayList<GoldCoinProductsEntity> productsList) {
        // A refresh result replaces the list of the fragment of that type, whether or not that
        // page is on screen; onReceivedShopRefreshAddList appends instead.
        GoldShopListFragment fragment = getFragmentByType(productType);
        if(null != fragment){
            fragment.onRequestDataBack(productsList);
        }
    }

    @Override
    public void onReceivedShopRefreshAddList(ProductType productType, ArrayList<GoldCoinProductsEntity> productsList) {
        GoldShopListFragment fragment = getFragmentByType(productType);
        if(null != fragment){
            fragment.onRequestMoreDataBack(productsList);
        }
    }

    @Override
    public void onReceivedTips(String tips) {
        if(tipsView != null){
            tipsView.setText(tips);
        }
    }

    @Override
    public void onReceivedAwards() {
        // Hides the claim area and all four reward steps, and puts the white back arrow on the
        // title.
        flButtonView.setVisibility(View.GONE);
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        if (mTopView != null) {
            mTopView.setLeftImageResource(R.drawable.public_return_white);
        }
    }

    /**
     * Reward step containers one to four, found in initViews and shown, hidden and bound by the
     * onReceivedAwards methods.
     */
    private View step1View,step2View,step3View,step4View;
    /**
     * Consumed gold from the latest onReceivedAwards1 call, passed to the gift dialog when a
     * tapped reward is out of reach.
     */
    private int consumedGold;

    @Override
    public void onReceivedAwards1(GoldCoinAwardsEntity awardsEntity, int consumedGold) {
        this.consumedGold = consumedGold;
        flButtonView.setVisibility(View.VISIBLE);
        step1View.setVisibility(View.VISIBLE);
        step2View.setVisibility(View.VISIBLE);
        if (awardsEntity != null) {
            ImageView step1ImageView = step1View.findViewById(R.id.step1ImageView);
            ImageView step11ImageView = step1View.findViewById(R.id.step11ImageView);
            BaseTextView step1TextView = step1View.findViewById(R.id.step1TextView);
            View llAwards1View = findViewById(R.id.llStep1View);
            step11ImageView.setVisibility(View.GONE);
            // A step counts as reached once consumed gold meets its threshold, for example 200
            // against 200; the opened overlay is hidden first so a rebind clears an old one, and
            // appears only when the step is reached and already received.
            if (consumedGold >= awardsEntity.getGold()) {
                if (awardsEntity.isReceived()) {
                    step11ImageView.setVisibility(View.VISIBLE);
                    //已领取
                    step11ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached_opened);
                }
                step1ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached);
            } else {
                step1ImageView.setImageResource(R.drawable.coins_shop_gift_pack_unreach);
            }
            llAwards1View.setOnClickListener(onBaseClickListener);
            llAwards1View.setTag(awardsEntity);
            step1TextView.setText(String.valueOf(awardsEntity.getGold()));
            // Stored with the entity so the click handler compares against the value this step was
            // bound with.
            llAwards1View.setTag(R.id.tag_0, consumedGold);
        }
    }

    @Override
    public void onReceivedAwards2(GoldCoinAwardsEntity awardsEntity, int consumedGold) {
        ImageView step2ImageView = step2View.findViewById(R.id.step2ImageView);
        ImageView step22ImageView = step2View.findViewById(R.id.step22ImageView);
        BaseTextView step2TextView  = step2View.findViewById(R.id.step2TextView);
        step22ImageView.setVisibility(View.GONE);
        View llAwards2View = findViewById(R.id.llStep2View);

        if (consumedGold >= awardsEntity.getGold()) {
            if (awardsEntity.isReceived()) {
                step22ImageView.setVisibility(View.VISIBLE);
                //已领取
                step22ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached_opened);
            }
            step2ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached);
        } else {
            step2ImageView.setImageResource(R.drawable.coins_shop_gift_pack_unreach);
        }
        llAwards2View.setOnClickListener(onBaseClickListener);
        llAwards2View.setTag(awardsEntity);
        step2TextView.setText(String.valueOf(awardsEntity.getGold()));
        llAwards2View.setTag(R.id.tag_0, consumedGold);
    }
    @Override
    public void onReceivedAwards3(GoldCoinAwardsEntity awardsEntity, int consumedGold) {
        // Shows the container first, so a null entity leaves it visible with whatever it showed
        // before.
        step3View.setVisibility(View.VISIBLE);
        if (awardsEntity != null) {
            ImageView step3ImageView = step3View.findViewById(R.id.step3ImageView);
            BaseTextView step3TextView = step3View.findViewById(R.id.step3TextView);
            ImageView step33ImageView = step3View.findViewById(R.id.step33ImageView);
            step33ImageView.setVisibility(View.GONE);
            View llAwards3View = findViewById(R.id.llStep3View);
            if (consumedGold >= awardsEntity.getGold()) {
                if (awardsEntity.isReceived()) {
                    step33ImageView.setVisibility(View.VISIBLE);
                    //已领取
                    step33ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached_opened);
                }
                step3ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached);
            } else {
                step3ImageView.setImageResource(R.drawable.coins_shop_gift_pack_unreach);
            }
            llAwards3View.setOnClickListener(onBaseClickListener);
            llAwards3View.setTag(awardsEntity);
            step3TextView.setText(String.valueOf(awardsEntity.getGold()));
            llAwards3View.setTag(R.id.tag_0, consumedGold);
        }
    }

    @Override
    public void onReceivedAwards4(GoldCoinAwardsEntity awardsEntity, int consumedGold) {
        // Same as step three: the container is shown first and bound only when an entity is given.
        step4View.setVisibility(View.VISIBLE);
        if (awardsEntity != null) {
            ImageView step4ImageView = step4View.findViewById(R.id.step4ImageView);
            BaseTextView step4TextView = step4View.findViewById(R.id.step4TextView);
            ImageView step44ImageView = step4View.findViewById(R.id.step44ImageView);
            step44ImageView.setVisibility(View.GONE);
            View llAwards4View = findViewById(R.id.llStep4View);
            if (consumedGold >= awardsEntity.getGold()) {
                if (awardsEntity.isReceived()) {
                    step44ImageView.setVisibility(View.VISIBLE);
                    //已领取
                    step44ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached_opened);
                }
                step4ImageView.setImageResource(R.drawable.coins_shop_gift_pack_reached);
            } else {
                step4ImageView.setImageResource(R.drawable.coins_shop_gift_pack_unreach);
            }
            llAwards4View.setOnClickListener(onBaseClickListener);
            llAwards4View.setTag(awardsEntity);
            step4TextView.setText(String.valueOf(awardsEntity.getGold()));
            llAwards4View.setTag(R.id.tag_0, consumedGold);
        }
    }

    @Override
    public void onReceivedShopListFailed(int code, String msg, ProductType productType) {
        GoldShopListFragment fragment = getFragmentByType(productType);
        if(fragment != null){
            fragment.onReceivedShopListFailed();
        }
    }

    @Override
    public void onReceivedLoadMoreShopListFailed(int nextPage, String msg, ProductType productType) {
        GoldShopListFragment fragment = getFragmentByType(productType);
        if(fragment != null){
            fragment.onReceivedLoadShopListFailed(nextPage,msg);
        }
    }

    @Override
    public void onRefreshGold(long gold) {
        totalGold.setText(String.valueOf(gold));
    }

    private ClipDrawable mClipDrawable;
    @Override
    public void setLevel(int level) {
        if (mClipDrawable != null) {
            mClipDrawable.setLevel(level);
        }
    }

    @Override
    public void goneButtonView() {
        if(flButtonView != null){
            flButtonView.setVisibility(View.GONE);
        }
    }

    @Override
    public void visibleButtonView() {
        if(flButtonView != null){
            flButtonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public GoldShopPageInfo getCurrentPageInfo() {
        // Gives the presenter the visible page's item count and type; a position outside
        // fragments, or any exception from the fragment, leads to the default below.
        int position = viewPager.getCurrentItem();
        try {
            GoldShopListFragment fragment = fragments.get(position);
            return   new GoldShopPageInfo(fragment.getDataSize(),fragment.getType());
        } catch (Exception e) {
            // fall back to an empty pendant page
        }
        return new GoldShopPageInfo(0,ProductType.pendant);
    }

}
