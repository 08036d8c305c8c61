/*
 * Shows a swipeable set of gift boxes and lets the user draw from the selected box once, ten times
 * or a hundred times, paying in gold coins. VIP prices apply when the user's VIP is bought and
 * still available. initViews binds the views and one shared click listener. The presenter's list
 * reply fills the adapter and picks a page, and onChangeSelectData then rewrites the three price
 * buttons from the selected GiftBoxesInfo, storing on each button, as view tags, the data its
 * click later reads back. A draw result updates the coin count and re-requests the list, which
 * redraws the same page because currentIndex survives the reload; resume and event 52 re-run the
 * VIP layout.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.indicator.GiftBoxCircleIndicator2;
import com.pelnoren.chunk.app.widget.textview.ElideTextView;
import com.pelnoren.chunk.controller.activity.cosplay.box.CosPlaySoundEffectsManager;
import com.pelnoren.chunk.controller.activity.cosplay.box.GiftBoxContract;
import com.pelnoren.chunk.controller.activity.cosplay.box.GiftBoxModel;
import com.pelnoren.chunk.controller.activity.cosplay.box.GiftBoxPresenter;
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity;
import com.pelnoren.chunk.controller.adapter.cosplay.box.GiftBoxAdapter;
import com.pelnoren.chunk.controller.adapter.cosplay.box.ScalePageTransformer;
import com.pelnoren.chunk.controller.dialog.user.fashions.DressConfirmDialog;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxListInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxLotteryInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Serves as the presenter's view, the adapter's item-click listener and an event observer, so all
 * three kinds of callback land in this one activity and share its fields.
 */
public class GiftBoxActivity extends BaseMVPFrameActivity<GiftBoxPresenter, GiftBoxContract.IModel> implements GiftBoxContract.IView, GiftBoxAdapter.ILookDressItemClickListener, EventObserver {

    private StateFrameLayout stateFrameLayout;
    private View contentView;
    private ViewPager viewPager;
    private GiftBoxCircleIndicator2 mIndicatorView;
    private GiftBoxAdapter mGiftBoxAdapter;
    /**
     * Index of the page whose prices are shown; updated on every page selection and reused after
     * each reload so the pager returns to the same box.
     */
    private int currentIndex = 0;
    /**
     * Box requested through the intent extra "boxId"; the first successful list reply consumes it
     * and resets it to 0, so later reloads keep the user's own page instead.
     */
    private int boxId = 0;
    /* 临时值 */
    private int tempBoxId = 0;
    /* 充值金币按钮 */
    private BaseTextView firstRecharge;
    /* 充值金币按钮的提醒动画 */
    private RotateAnimation mGoldRotateAnimation;
    /* 金币数量 */
    private BaseTextView tvGoldenCoinCount;
    /* 延迟启动充值金币提醒动画 */
    private Handler mHandler;

    @Override
    public int provideBoxId() {
        // Returns the intent's box id even after boxId has been cleared, because tempBoxId is set
        // only in onReceivedIntent and never reset.
        return tempBoxId;
    }

    @Override
    protected GiftBoxPresenter providePresenter() {
        return new GiftBoxPresenter();
    }

    @Override
    protected GiftBoxContract.IModel provideModel() {
        return new GiftBoxModel();
    }

    @Override
    protected void initData() {
        // Loads two lottery sound effects into the shared manager; release() frees them again
        // unless a CosPlayActivity is still on the stack.
        CosPlaySoundEffectsManager.ins().loadResource(R.raw.gift_box_lottery_1, R.raw.gift_box_lottery_2);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_gift_box);
        // With a translucent status bar the content draws under it, so the title's top margin is
        // raised by the bar height; the += assumes this runs once per inflation.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.titleView).getLayoutParams();
            layoutParams.topMargin += StatusBarUtil.getStatusBarHeight(this);
        }
        contentView = findViewById(R.id.contentView);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        // The frame starts in state 1, and the retry listener returns it to state 1 before
        // requesting the list again; the replies later switch it to 3, 2 or 4.
        stateFrameLayout.setState(1);
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            ((GiftBoxPresenter) mPresenter).requestGiftBox();
        });

        ((ImageView)findViewById(R.id.ivBackView)).setOnClickListener(clickListener);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicatorView = (GiftBoxCircleIndicator2) findViewById(R.id.indicatorView);
        mGiftBoxAdapter = new GiftBoxAdapter(this);
        // The activity receives the adapter's item clicks and forwards them to the presenter's
        // detail request in onItemClick.
        mGiftBoxAdapter.setListener(this);

        tvLotteryTimesLeft = (BaseTextView) findViewById(R.id.tvLotteryTimesLeft);
        // Every lottery, recharge, gold and VIP button shares clickListener, which dispatches on
        // the view id.
        tvLotteryTimesLeft.setOnClickListener(clickListener);

        tvPriceLeft = (BaseTextView) findViewById(R.id.tvPriceLeft);
        tvOriginalPriceLeft = (ElideTextView) findViewById(R.id.tvOriginalPriceLeft);
        rlPriceLeft = (LinearLayout) findViewById(R.id.rlPriceLeft);
        tvLotteryScaleLeft = (BaseTextView) findViewById(R.id.tvLotteryScaleLeft);

        /***********************************************中*******************************************/

        rlLotteryMid = (RelativeLayout) findViewById(R.id.rlLotteryMid);
        tvLotteryTimesMid = (BaseTextView) findViewById(R.id.tvLotteryTimesMid);

        tvLotteryTimesMid.setOnClickListener(clickListener);

        tvPriceMid = (BaseTextView) findViewById(R.id.tvPriceMid);
        tvOriginalPriceMid = (ElideTextView) findViewById(R.id.tvOriginalPriceMid);
        tvLotteryScaleMid = (BaseTextView) findViewById(R.id.tvLotteryScaleMid);
        spaceMid = (Space) findViewById(R.id.spaceMid);
        tvLotteryScaleMidLayout = (LinearLayout) findViewById(R.id.tvLotteryScaleMidLayout);
        tvLotteryScaleMidVipIcon = (ImageView) findViewById(R.id.tvLotteryScaleMidVipIcon);

        /*************************************************右**************************************/
        rlLotteryRight = (RelativeLayout) findViewById(R.id.rlLotteryRight);
        tvLotteryTimesRight = (BaseTextView) findViewById(R.id.tvLotteryTimesRight);
        tvLotteryTimesRight.setOnClickListener(clickListener);

        tvPriceRight = (BaseTextView) findViewById(R.id.tvPriceRight);
        tvOriginalPriceRight = (ElideTextView) findViewById(R.id.tvOriginalPriceRight);
        tvLotteryScaleRight = (BaseTextView) findViewById(R.id.tvLotteryScaleRight);
        tvLotteryScaleRightLayout = (LinearLayout) findViewById(R.id.tvLotteryScaleRightLayout);
        tvLotteryScaleRightVipIcon = (ImageView) findViewById(R.id.tvLotteryScaleRightVipIcon);
        spaceRight = (Space) findViewById(R.id.spaceRight);

        /*************************************************金币与会员**************************************/
        firstRecharge = (BaseTextView) findViewById(R.id.firstRecharge);
        firstRecharge.setOnClickListener(clickListener);

        tvGoldenCoinCount = (BaseTextView) findViewById(R.id.tvGoldenCoinCount);
        // Shows the coin count cached in the user config until the list reply supplies a fresh
        // value.
        tvGoldenCoinCount.setText(NumberUtil.formatNumber(GiftBoxActivity.this, BaseUserConfig.ins().getGoldCoinNum()));
        findViewById(R.id.ll_gold).setOnClickListener(clickListener);
        bottomVipLayout = findViewById(R.id.bottom_vip_layout);
        vipHintTv = (BaseTextView) findViewById(R.id.vip_hint_tv);
        vipHintOpenTv = (BaseTextView) findViewById(R.id.vip_hint_open_tv);
        vipHintOpenTv.setOnClickListener(clickListener);
        // Registers for event 52; onNotify handles only that code, and release() unregisters the
        // listener.
        EventProxy.addEventListener(this, 52);

        // 布局完成后根据ViewPager的宽高比调整卡片比例
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("---viewPager------", viewPager.getWidth() + "---" + viewPager.getHeight());
                if (viewPager.getHeight() > 0 && viewPager.getWidth() > 0) {
                    // mW is the card width left after subtracting 90dp, as a percentage of the
                    // pager height. Example: width 1080px, 90dp as 270px and height 1500px give
                    // 810 / 1500 * 100 = 54, which is below 60, so the adapter switches to a
                    // 65:100 card ratio; otherwise it keeps its own ratio.
                    int mW = (int) ((double) (viewPager.getWidth() - DipPxConversion.dip2px(GiftBoxActivity.this, 90)) / viewPager.getHeight() * 100);
                    LogUtil.d("-------mW-------", mW);
                    if (mW < 60) {
                        mGiftBoxAdapter.setDimensionRatio(65 + ":100");
                    }
                }
            }
        });
    }

    private BaseTextView vipHintOpenTv;
    private View bottomVipLayout;
    private BaseTextView vipHintTv;

    /**
     * Set by every initVipStatus call; the price rows and the single-draw click read it to choose
     * between VIP and normal prices.
     */
    private boolean isVip = false;
    /**
     * Last positive VIP discount seen; onIViewResumed and event 52 replay it into initVipStatus
     * when no GiftBoxesInfo is at hand.
     */
    private int saleMidStr;

    /**
     * VIP users get the bottom promotion hidden. Other users see it, and only a positive discount
     * updates the hint text, e.g. 85 becomes "8.5" through vipDiscount / 10F. A zero or negative
     * discount returns early, leaving the previous text and the stored discount untouched.
     */
    private void initVipStatus(int vipDiscount) {
        BaseUserConfig config = BaseUserConfig.ins();
        isVip = config.hasBuyVip() && config.isVipAvailable();
        if (isVip) {
            bottomVipLayout.setVisibility(View.GONE);
        } else {
            bottomVipLayout.setVisibility(View.VISIBLE);
            if (vipDiscount <= 0) return;
            saleMidStr = vipDiscount;
            vipHintOpenTv.setVisibility(View.VISIBLE);
            vipHintTv.setText(getString(R.string.dress_shop_dialog_vip_hint_discounts4, String.valueOf(vipDiscount / 10F)));
        }
    }

    /**
     * Sets the page margin, adapter, scale transformer and page listener; onReceivedGiftBoxInfo
     * calls it on each successful reply.
     */
    private void setViewPager() {
        viewPager.setPageMargin(DipPxConversion.dip2px(this, 1));
        viewPager.setAdapter(mGiftBoxAdapter);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public synchronized void onBackPressed() {
        // Back navigation is handed wholly to the presenter, and the back icon's click ends up
        // here as well.
        mPresenter.handleBackPressed();
    }

    private boolean isCanLottery() {
        // Each draw click checks this first; when the presenter answers false, the click does
        // nothing.
        return mPresenter.isLotteryOperation();
    }

    /**
     * Rebuilds the bottom draw panel for one box. A null adapter, an out-of-range index or a null
     * item leaves the panel as it was. initVipStatus must run first, because every price below
     * reads the isVip it sets.
     */
    private void onChangeSelectData(int index) {
        if (mGiftBoxAdapter == null) return;
        if (index < 0 || index >= mGiftBoxAdapter.getCount()) return;
        GiftBoxesInfo object = mGiftBoxAdapter.getItem(index);
        if (object == null) return;

        /* 处理vip 状态UI */
        initVipStatus(object.getVipDiscount());
        /* 免费抽取的特殊处理 */
        if (object.isFreeLottery()) {
            // For a free draw the price row is hidden and the left label becomes a padded free
            // badge; otherwise the row comes back and the label is hidden.
            rlPriceLeft.setVisibility(View.INVISIBLE);
            tvLotteryScaleLeft.setVisibility(View.VISIBLE);
            tvLotteryScaleLeft.setText(getString(R.string.gift_box_free_lottery));
            tvLotteryScaleLeft.setPadding(DipPxConversion.dip2px(9), 0, DipPxConversion.dip2px(9), DipPxConversion.dip2px(5));
            tvLotteryScaleLeft.setBackgroundResource(R.drawable.avatar_me_remind);
        } else {
            rlPriceLeft.setVisibility(View.VISIBLE);
            tvLotteryScaleLeft.setVisibility(View.INVISIBLE);
        }
        /* 左 */
        long priceLeft = object.getPrice();
        // VIP users see the VIP single price, with the normal price shown as the original only
        // when the two differ.
        tvPriceLeft.setText(isVip ? String.valueOf(object.getPriceOfVip()) : String.valueOf(priceLeft));
        tvOriginalPriceLeft.setVisibility(isVip && object.getPriceOfVip() != priceLeft ? View.VISIBLE : View.GONE);
        tvOriginalPriceLeft.setText(String.valueOf(priceLeft));

        // The whole box is stored on the single-draw button; its click reads it back for the box
        // id, the price and the free flag.
        tvLotteryTimesLeft.setTag(R.id.tag_0, object);
        /* 中 */
        rlLotteryMid.setVisibility(View.VISIBLE);
        spaceMid.setVisibility(View.VISIBLE);
        // money10 is the price shown and charged for ten draws; it goes into tag_0 and the box id
        // into tag_1 for the click handler.
        long money10 = isVip ? object.getVipPriceOfTenTimes() : object.getPriceOfTenTimes();
        tvLotteryTimesMid.setText(getString(R.string.gift_box_n_lottery, 10));
        tvLotteryTimesMid.setTag(R.id.tag_0, money10);
        tvLotteryTimesMid.setTag(R.id.tag_1, object.getBoxId());

        tvPriceMid.setText(String.valueOf(money10));

        // The discount compares money10 with ten times the normal single price, even for VIP
        // users, so a VIP ten-pack is measured against the non-VIP base. A result of 0, or of 10
        // and above, hides the label.
        float saleMid = getPriceSale(priceLeft, 10, money10);
        if (saleMid > 0 && saleMid < 10) {
            tvLotteryScaleMid.setText(getString(R.string.gift_box_price_sale, saleMid));
            tvLotteryScaleMid.setVisibility(View.VISIBLE);
            tvLotteryScaleMidLayout.setVisibility(View.VISIBLE);
        } else {
            tvLotteryScaleMidLayout.setVisibility(View.INVISIBLE);
        }
        // VIP users get the VIP background and icon; others get the plain sale background with no
        // icon.
        if (isVip) {
            tvLotteryScaleMidVipIcon.setVisibility(View.VISIBLE);
            tvLotteryScaleMidLayout.setBackgroundResource(R.drawable.vip_discount_tips);
            // VIP users also see the full non-VIP cost, the single price times ten, beside the VIP
            // price.
            tvOriginalPriceMid.setText(String.valueOf(object.getPrice() * 10L));
            tvOriginalPriceMid.setVisibility(View.VISIBLE);
        } else {
            tvLotteryScaleMidVipIcon.setVisibility(View.GONE);
            tvLotteryScaleMidLayout.setBackgroundResource(R.drawable.avatar_giftbox_sale);
            tvOriginalPriceMid.setVisibility(View.GONE);
        }

        /* 右 */
        long money100 = isVip ? object.getVipPriceOfHundred() : object.getPriceOfHundred();
        // Uses the same scheme as the ten-draw button with 100 draws: the shown price goes into
        // tag_0 and the box id into tag_1.
        tvPriceRight.setText(String.valueOf(money100));
        tvLotteryTimesRight.setText(getString(R.string.gift_box_n_lottery, 100));
        tvLotteryTimesRight.setTag(R.id.tag_0, money100);
        tvLotteryTimesRight.setTag(R.id.tag_1, object.getBoxId());

        // Example: a single price of 10 and a hundred-draw price of 750 give 750 / 1000 = 0.75, so
        // 7.5, and the label is shown.
        float sale100 = getPriceSale(priceLeft, 100, money100);
        if (sale100 > 0 && sale100 < 10) {
            tvLotteryScaleRight.setText(getString(R.string.gift_box_price_sale, sale100));
            tvLotteryScaleRight.setVisibility(View.VISIBLE);
            tvLotteryScaleRightLayout.setVisibility(View.VISIBLE);
        } else {
            tvLotteryScaleRightLayout.setVisibility(View.INVISIBLE);
        }
        if (isVip) {
            tvLotteryScaleRightLayout.setBackgroundResource(R.drawable.vip_discount_tips);
            tvLotteryScaleRightVipIcon.setVisibility(View.VISIBLE);
            tvOriginalPriceRight.setText(String.valueOf(object.getPrice() * 100L));
            tvOriginalPriceRight.setVisibility(View.VISIBLE);

        } else {
            tvLotteryScaleRightVipIcon.setVisibility(View.GONE);
            tvLotteryScaleRightLayout.setBackgroundResource(R.drawable.avatar_giftbox_sale);
            tvOriginalPriceRight.setVisibility(View.GONE);
        }
        rlLotteryRight.setVisibility(View.VISIBLE);
        spaceRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields 0, which onReceivedGiftBoxInfo treats as no preselected box.
            boxId = intent.getIntExtra("boxId", 0);
            tempBoxId = boxId;
        }
    }

    @Override
    public void onRequestOpenActivity(Intent intent, boolean isFinish) {
        startActivity(intent);
        // Starts the intent and, when asked, finishes this screen right after.
        if (isFinish) {
            finish();
        }
    }

    @Override
    public void onRequestOpenActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onRequestOpenActivityForResultWithTransition(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        return startActivityForResultWithTransition(intent, requestCode, enterAnim, exitAnim);
    }

    /**
     * Holds the last recharge dialog so that its confirm listener can dismiss it; each call
     * replaces it.
     */
    private DialogHint show;
    @Override
    public void onReceivedOpenRechargePanel() {
        // Confirming dismisses the dialog if it is still showing and then asks the presenter to
        // open recharge; cancel needs no handling here.
        show = DressConfirmDialog.show(
                GiftBoxActivity.this,
                getString(R.string.gift_box_need_recharge),
                getString(R.string.cancel),
                getString(R.string.common_recharge),
                new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View view) {
                        if (show.isShowing()){
                            show.dismiss();
                        }
                        ((GiftBoxPresenter) mPresenter).onRequestOpenRechargeActivity();
                    }
                },false);
    }
    @Override
    public void onReceivedGiftBoxInfo(GiftBoxListInfo info) {
        // Replies that arrive after finish() are ignored, so no view work is done on a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        // State 3 is set even for a null info, which then returns with the content visibility
        // unchanged.
        stateFrameLayout.setState(3);
        if (info == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        tvGoldenCoinCount.setText(NumberUtil.formatNumber(GiftBoxActivity.this, info.getGoldNum()));
        firstRecharge.setVisibility(info.isShowFirstRecharge() ? View.VISIBLE : View.INVISIBLE);
        // The reminder starts only while first recharge is offered; otherwise any running wobble
        // is cleared, which also stops the rescheduling in the animation listener.
        if (info.isShowFirstRecharge()) {
            onGoldRemindAnimation();
        } else {
            firstRecharge.clearAnimation();
        }
        setViewPager();
        if (mGiftBoxAdapter != null) {
            List<GiftBoxesInfo> list = info.getInfoList();
            mGiftBoxAdapter.setData(list);
            // The indicator appears only for two or more boxes; a null or single-item list hides
            // it.
            if (list != null && list.size() >= 2) {
                mIndicatorView.setViewPager(viewPager);
                mIndicatorView.setVisibility(View.VISIBLE);
            } else {
                mIndicatorView.setVisibility(View.GONE);
            }
            /* boxId 是上个界面传入的参数，有值时选中对应的礼盒，只用一次 */
            if (boxId != 0) {
                currentIndex = mGiftBoxAdapter.findCurrentIndexByBoxId(boxId);
                boxId = 0;
            }
            // The panel is refreshed directly rather than through onPageSelected, which need not
            // fire when the page is unchanged.
            viewPager.setCurrentItem(currentIndex);
            onChangeSelectData(currentIndex);
        }
    }

    @Override
    public void onReceivedGiftBoxInfoFiled(int error, String message) {
        if (isFinishing()) {
            return;
        }
        // Base network errors hide the content and use state 2; other errors use state 4 and keep
        // whatever content is shown.
        if (ErrorCodeConfig.hasBaseNetError(error)) {
            contentView.setVisibility(View.GONE);
            stateFrameLayout.setState(2);
        } else {
            stateFrameLayout.setState(4);
        }
    }

    @Override
    public void onReceivedGiftBoxLotteryInfo(GiftBoxLotteryInfo info) {
        if (info == null) {
            return;
        }
        tvGoldenCoinCount.setText(NumberUtil.formatNumber(GiftBoxActivity.this, info.getGoldNum()));
        // Requesting the list again brings a fresh onReceivedGiftBoxInfo, which redraws the
        // current page and re-runs the reminder logic.
        mPresenter.requestGiftBox();
    }

    @Override
    public void onReceivedRechargeGold() {
        // Reads the coin count from the user config rather than from a reply.
        tvGoldenCoinCount.setText(NumberUtil.formatNumber(GiftBoxActivity.this, BaseUserConfig.ins().getGoldCoinNum()));
    }

    @Override
    public void buyVipSuccess() {
        // After a VIP purchase the current page is redrawn, so initVipStatus and all prices switch
        // to VIP values.
        onChangeSelectData(viewPager.getCurrentItem());
    }

    @Override
    public void release() {
        // The sound effects stay loaded while a CosPlayActivity exists on the activity stack.
        if (!ActivityStack.isExist(CosPlayActivity.class)) {
            CosPlaySoundEffectsManager.ins().release();
        }
        EventProxy.removeEventListener(this);
    }

    @Override
    public void onIViewResumed() {
        // Re-checks VIP status on resume with the stored discount; the prices themselves are not
        // redrawn here.
        initVipStatus(saleMidStr);
    }

    /************************************************点击处理************************************************/

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.ivBackView) {
                onBackPressed();
            } else if (v.getId() == R.id.tvLotteryTimesLeft) {
                if (isCanLottery()) {
                    // tag_0 holds the GiftBoxesInfo set by onChangeSelectData; a missing or wrong
                    // tag skips the draw.
                    Object tag_0 = v.getTag(R.id.tag_0);
                    if (tag_0 instanceof GiftBoxesInfo) {
                        GiftBoxesInfo info = (GiftBoxesInfo) tag_0;
                        if (mPresenter != null) {
                            // A single draw sends count 1, the VIP or normal single price chosen
                            // by isVip, and the box's free-lottery flag.
                            mPresenter.onGiftBoxLottery(
                                    info.getBoxId(),
                                    isVip ? info.getPriceOfVip() : info.getPrice(),
                                    1,
                                    info.getIsFreeLottery());
                        }
                    }
                }
            } else if (v.getId() == R.id.tvLotteryTimesMid || v.getId() == R.id.tvLotteryTimesRight) {
                if (isCanLottery()) {
                    // Mid is 10 draws and right is 100; the price and box id come from the tags,
                    // and multi-draws always send 0 as the free flag.
                    int number = v.getId() == R.id.tvLotteryTimesMid ? 10 : 100;
                    long price = (long) v.getTag(R.id.tag_0);
                    Object tag = v.getTag(R.id.tag_1);
                    if (tag instanceof Integer) {
                        int boxId = (int) tag;
                        if (mPresenter != null) {
                            mPresenter.onGiftBoxLottery(boxId, price, number, 0);
                        }
                    }
                }
            } else if (v.getId() == R.id.firstRecharge || v.getId() == R.id.ll_gold) {
                // Both the first-recharge badge and the gold area open recharge through the
                // presenter.
                if (mPresenter != null) {
                    ((GiftBoxPresenter) mPresenter).onRequestOpenRechargeActivity();
                }
            } else if (v.getId() == R.id.vip_hint_open_tv) {
                ((GiftBoxPresenter) mPresenter).openBuyVipPanel();
            }
        }
    };

    /****************************ViewPager滑动监听***************************************************/
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // currentIndex must follow the pager so that reloads after a draw restore this page.
            currentIndex = position;
            onChangeSelectData(position);
        }
    };

    @Override
    public void onItemClick(GiftBoxesInfo temp) {
        // Opens the tapped box's details through the presenter.
        mPresenter.requestGiftBoxDetail(temp);
    }

    /**
     * 充值金币按钮的摇摆提醒动画
     */
    private void onGoldRemindAnimation() {
        // The Handler is created lazily; each call posts another start, delayed by 3000 ms.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Built once and then reused: 300 ms per swing with 4 repeats gives five swings,
                // about 1.5 s, per burst.
                if (mGoldRotateAnimation == null) {
                    mGoldRotateAnimation = new RotateAnimation(0.5f, 1.0f);
                    mGoldRotateAnimation.setDuration(300);
                    mGoldRotateAnimation.setRepeatCount(4);
                    mGoldRotateAnimation.setInterpolator(new LinearInterpolator());
                    mGoldRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // clearAnimation removes the animation, so this check ends the cycle
                            // once the button has been cleared; otherwise the burst restarts after
                            // 4000 ms.
                            if (firstRecharge.getAnimation() != null)
                                firstRecharge.postDelayed(() -> {
                                    firstRecharge.startAnimation(mGoldRotateAnimation);
                                }, 4000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    firstRecharge.clearAnimation();
                    // setAnimation attaches the animation without starting it; start() below
                    // begins it from the view's next drawn frame.
                    firstRecharge.setAnimation(mGoldRotateAnimation);
                }
                // On later calls the existing animation simply restarts.
                mGoldRotateAnimation.start();
            }
        }, 3000);
    }

    @Override
    public void onNotify(Object m, int what, Object... args) {
        switch (what) {
            // Event 52 triggers a VIP refresh: first with the stored discount, then a full redraw
            // of the current page if the pager exists.
            case 52:
                onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        initVipStatus(saleMidStr);
                        if (viewPager != null) {
                            onChangeSelectData(viewPager.getCurrentItem());
                        }
                    }
                });
                break;
        }
    }

    /**
     * 处理UI
     */
    private LinearLayout rlPriceLeft;
    private ElideTextView tvOriginalPriceLeft;
    private BaseTextView tvPriceLeft;
    private BaseTextView tvLotteryTimesLeft;
    private BaseTextView tvLotteryScaleLeft;

    private RelativeLayout rlLotteryMid;
    private ElideTextView tvOriginalPriceMid;
    private BaseTextView tvPriceMid;
    private BaseTextView tvLotteryTimesMid;
    private BaseTextView tvLotteryScaleMid;
    private LinearLayout tvLotteryScaleMidLayout;
    private ImageView tvLotteryScaleMidVipIcon;
    private Space spaceMid;

    private RelativeLayout rlLotteryRight;
    private ElideTextView tvOriginalPriceRight;
    private BaseTextView tvPriceRight;
    private BaseTextView tvLotteryTimesRight;

    private ImageView tvLotteryScaleRightVipIcon;
    private LinearLayout tvLotteryScaleRightLayout;
    private BaseTextView tvLotteryScaleRight;
    private Space spaceRight;

    /**
     * Returns the discount in tenths, cut to one decimal: pricePost over times single prices,
     * times 100, cast to int, then divided by 10. Example: single 100, times 10 and post 750 give
     * 0.75, then 75, then 7.5. A zero single price gives NaN or Infinity, which the int cast turns
     * into 0 or a huge value, both hidden by the callers' check.
     */
    private float getPriceSale(long pricePre, int times, long pricePost) {
        return (int) ((pricePost / (times * pricePre * 1.0f)) * 100) / 10f;
    }

    /**
     * Wobble animation: rotates the view by 5·sin(2π·t) degrees around a pivot given as fractions
     * of its own size, so each cycle swings to +5°, back through 0 to -5°, and returns to 0.
     */
    static class RotateAnimation extends Animation {
        private final float anchorX;
        private final float anchorY;
        private int mWidth;
        private int mHeight;

        RotateAnimation(float anchorX, float anchorY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // The size recorded here turns the fractional anchor into pixels; with 0.5 and 1.0 the
            // pivot is the bottom centre.
            this.mWidth = width;
            this.mHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix();
            // At t = 0.25 the angle is +5°, and at t = 0.75 it is -5°.
            matrix.setRotate((float) (Math.sin(interpolatedTime * Math.PI * 2) * 5),
                    mWidth * anchorX, mHeight * anchorY);
            super.applyTransformation(interpolatedTime, t);
        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

}
