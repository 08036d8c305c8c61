/*
 * Presents the items won from a gift box draw, which arrive as a parcelable list in the launching
 * intent together with the draw count and a rebate flag. After initViews binds the views, setData
 * closes the screen when the list is empty and otherwise starts the first opening animation, whose
 * start launches the second one. When the second animation ends, either the first item card
 * becomes tappable (draw count of 10 or less) or a summary panel of all items opens (more than
 * 10). Each tap on the root advances currentIndex and runs endAnimation, which chains into
 * startAnimation, and that refills the card through showResultBox. Skip cancels both card
 * animators, opens the same summary panel and reports the skip with the current index.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.BaseResourceManager;
import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.FashionLoadingView;
import com.pelnoren.chunk.controller.activity.cosplay.box.CosPlaySoundEffectsManager;
import com.pelnoren.chunk.controller.activity.cosplay.box.GiftBoxModel;
import com.pelnoren.chunk.controller.activity.cosplay.resource.CosPlayEffectResourceManager;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 宝箱抽奖得到的结果展示
 */

public class GiftBoxResultActivity extends BaseActivity {
    private View rootView;
    private View lotteryView;
    private View contentView;
    private RelativeLayout dressPatchBg;
    private ImageView dressLevelIcon;
    private BaseTextView tvGiftBoxName;
    private BaseTextView tvGiftBoxPatchDec;
    private BaseTextView tvGiftBoxSkip;
    private ImageView imageViewNew;
    private ImageView cosPlayView;
    private AutoHeightDefaultAnimationView animationView;
    private FashionLoadingView loadingView;
    /**
     * Filled by receiveParam and stays null if there was no intent; setData finishes the screen
     * when CollectionUtils reports it empty, so later code indexes it directly.
     */
    private ArrayList<SimpleDressItemInfo> list;
    private ImageView avatar_flash05_mid;
    private ImageView avatar_flash05_top;
    private ImageView avatar_flash05_bottom;
    /**
     * Read from the "partyTime" extra, defaulting to 0; isShowTotalPanel compares it against 10 to
     * pick one-by-one cards or the summary panel.
     */
    private int times;// 抽宝箱的次数
    /**
     * When true, onUpdateUI keeps the skip button hidden even if several items were won.
     */
    private boolean fromGoldCoinRebate = false;
    /**
     * Also read by the async resource callbacks in showResultBox, which ignore results that arrive
     * for an index the user has already moved past.
     */
    private int currentIndex = 0;// 当前展示的结果在列表中的位置
    private ImageView avatar_flash06;
    private ImageView avatar_flash01;
    private ImageView avatar_flash02;
    private ImageView avatar_flash02b;
    private ImageView avatar_flash03;
    private ImageView avatar_flash03b;
    private ImageView avatar_flash04;

    /**
     * Adds up getFashion() over every won item so the summary panel can show one total; an empty
     * or missing list gives 0. For example, items with fashion 10, 20 and 5 give 35.
     */
    private int getFashionValue() {
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < list.size(); i++) {
            value += list.get(i).getFashion();
        }
        return value;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (null != intent) {
            times = intent.getIntExtra("partyTime", 0);
            fromGoldCoinRebate = intent.getBooleanExtra("gift_box_gold_coin_rebate", false);
            list = intent.getParcelableArrayListExtra("gift_box_item_data");
        }
    }

    @Override
    protected void initViews() {
        // The translucent status bar and the disabled default transition are set before
        // setContentView, so the layout is inflated under those window settings.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setDefaultTransitionAnim(false);
        setContentView(R.layout.activity_gift_box_result);
        rootView = findViewById(R.id.rootView);
        lotteryView = findViewById(R.id.lotteryView);
        contentView = findViewById(R.id.contentView);
        dressPatchBg = (RelativeLayout) findViewById(R.id.dressPatchBg);
        animationView = (AutoHeightDefaultAnimationView) findViewById(R.id.animationView);
        // The effect animation of an item with an effect resource keeps looping for as long as
        // that item's card is on screen.
        animationView.setLoop(true);
        dressLevelIcon = (ImageView) findViewById(R.id.dressLevelIcon);
        tvGiftBoxName = (BaseTextView) findViewById(R.id.tvGiftBoxName);
        tvGiftBoxPatchDec = (BaseTextView) findViewById(R.id.tvGiftBoxPatchDec);
        tvGiftBoxSkip = (BaseTextView) findViewById(R.id.tvGiftBoxSkip);
        tvGiftBoxSkip.setOnClickListener(clickListener);
        imageViewNew = (ImageView) findViewById(R.id.imageViewNew);
        cosPlayView = (ImageView) findViewById(R.id.cosPlayView);
        loadingView = (FashionLoadingView) findViewById(R.id.loadingView);
        avatar_flash01 = (ImageView) findViewById(R.id.avatar_flash01);
        avatar_flash02 = (ImageView) findViewById(R.id.avatar_flash02);
        avatar_flash02b = (ImageView) findViewById(R.id.avatar_flash02b);
        avatar_flash03 = (ImageView) findViewById(R.id.avatar_flash03);
        avatar_flash03b = (ImageView) findViewById(R.id.avatar_flash03b);
        avatar_flash04 = (ImageView) findViewById(R.id.avatar_flash04);
        // flash04 and the three flash05 sparkles start fully transparent because
        // startLotteryAnimation2 only fades them in later; otherwise they would show during the
        // first animation.
        avatar_flash04.setAlpha(0);
        avatar_flash05_top = (ImageView) findViewById(R.id.avatar_flash05_top);
        avatar_flash05_top.setAlpha(0);
        avatar_flash05_mid = (ImageView) findViewById(R.id.avatar_flash05_mid);
        avatar_flash05_mid.setAlpha(0);
        avatar_flash05_bottom = (ImageView) findViewById(R.id.avatar_flash05_bottom);
        avatar_flash05_bottom.setAlpha(0);
        avatar_flash06 = (ImageView) findViewById(R.id.avatar_flash06);
        //设置数据
        setData();
    }

    @Override
    protected void initData() {

    }


    /**
     * An empty list closes the screen at once, so there are no opening effects for nothing;
     * otherwise the opening sequence starts and runs through to the first card or the panel.
     */
    private void setData() {
        if (CollectionUtils.isEmpty(list)) {
            finish();
        } else {
            startLotteryAnimation1();
        }
    }

    /**
     * The threshold is strict: 10 draws still give one-by-one cards, while 11 or more go straight
     * to the summary panel.
     */
    private boolean isShowTotalPanel() {
        // 抽取次数超过10次时直接展示汇总面板
        return times > 10;
    }

    /**
     * Runs 21 animators on the flash images at the same time. The longest ones take 1167 ms (for
     * example flash02 scale: a 417 ms delay plus 750 ms), so the set ends after about 1.2 s.
     */
    private void startLotteryAnimation1() {
        // 宝箱打开第一个动画
        ObjectAnimator flash01ScaleX = ObjectAnimator.ofFloat(avatar_flash01, "scaleX", new float[]{0.5f, 1f, 1f, 1.2f, 1f});
        flash01ScaleX.setDuration(500);
        ObjectAnimator flash01ScaleY = ObjectAnimator.ofFloat(avatar_flash01, "scaleY", new float[]{0.5f, 1f, 1f, 1.2f, 1f});
        flash01ScaleY.setDuration(500);
        // ObjectAnimator spreads the given values evenly over the duration, so these ten alpha
        // keyframes each take about 130 ms of the 1167 ms.
        ObjectAnimator flash01Alpha = ObjectAnimator.ofFloat(avatar_flash01, "alpha", new float[]{0.39f, 0.7f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f});
        flash01Alpha.setDuration(1167);
        ObjectAnimator flash01RotationY = ObjectAnimator.ofFloat(avatar_flash01, "rotationY", new float[]{0, 180f, 0f});
        flash01RotationY.setDuration(417);
        ObjectAnimator flash06Alpha = ObjectAnimator.ofFloat(avatar_flash06, "alpha", new float[]{0, 0, 0, 0, 0, 0.47f, 0.47f, 0});
        flash06Alpha.setDuration(833);
        ObjectAnimator flash02ScaleX = ObjectAnimator.ofFloat(avatar_flash02, "scaleX", new float[]{1f, 2.5f});
        flash02ScaleX.setDuration(750);
        flash02ScaleX.setStartDelay(417);
        ObjectAnimator flash02ScaleY = ObjectAnimator.ofFloat(avatar_flash02, "scaleY", new float[]{1f, 2.5f});
        flash02ScaleY.setDuration(750);
        flash02ScaleY.setStartDelay(417);
        ObjectAnimator flash02Alpha = ObjectAnimator.ofFloat(avatar_flash02, "alpha", new float[]{0.39f, 1f, 1f, 1f, 1f, 0.8f, 0.6f, 0.4f, 0.2f, 0});
        flash02Alpha.setDuration(1167);
        ObjectAnimator flash02Rotation = ObjectAnimator.ofFloat(avatar_flash02, "rotation", new float[]{-135f, 0});
        flash02Rotation.setDuration(333);
        ObjectAnimator flash02bScaleX = ObjectAnimator.ofFloat(avatar_flash02b, "scaleX", new float[]{1f, 2.5f});
        flash02bScaleX.setDuration(1000);
        flash02bScaleX.setStartDelay(167);
        ObjectAnimator flash02bScaleY = ObjectAnimator.ofFloat(avatar_flash02b, "scaleY", new float[]{1f, 2.5f});
        flash02bScaleY.setDuration(1000);
        flash02bScaleY.setStartDelay(167);
        ObjectAnimator flash02bAlpha = ObjectAnimator.ofFloat(avatar_flash02b, "alpha", new float[]{1f, 1f, 1f, .85f, .7f, .55f, .4f, .25f, .1f, 0f});
        flash02bAlpha.setDuration(1167);
        ObjectAnimator flash02bRotation = ObjectAnimator.ofFloat(avatar_flash02b, "rotation", new float[]{-45f, 0});
        flash02bRotation.setDuration(333);
        ObjectAnimator flash03ScaleX = ObjectAnimator.ofFloat(avatar_flash03, "scaleX", new float[]{2f, .3f});
        flash03ScaleX.setDuration(667);
        ObjectAnimator flash03ScaleY = ObjectAnimator.ofFloat(avatar_flash03, "scaleY", new float[]{2f, .3f});
        flash03ScaleY.setDuration(667);
        ObjectAnimator flash03Alpha = ObjectAnimator.ofFloat(avatar_flash03, "alpha", new float[]{0.39f, 1f, 1f, .66f, .33f, 0});
        flash03Alpha.setDuration(667);
        ObjectAnimator flash03Rotation = ObjectAnimator.ofFloat(avatar_flash03, "rotation", new float[]{-90f, 180f});
        flash03Rotation.setDuration(667);
        ObjectAnimator flash03bScaleX = ObjectAnimator.ofFloat(avatar_flash03b, "scaleX", new float[]{3f, 1f});
        flash03bScaleX.setDuration(1000);
        ObjectAnimator flash03bScaleY = ObjectAnimator.ofFloat(avatar_flash03b, "scaleY", new float[]{3f, 1f});
        flash03bScaleY.setDuration(1000);
        ObjectAnimator flash03bAlpha = ObjectAnimator.ofFloat(avatar_flash03b, "alpha", new float[]{0, 0.7f, 0});
        flash03bAlpha.setDuration(1000);
        ObjectAnimator flash03bRotation = ObjectAnimator.ofFloat(avatar_flash03b, "rotation", new float[]{90, 360f});
        flash03bRotation.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(flash01ScaleX, flash01ScaleY, flash01Alpha, flash01RotationY, flash06Alpha, flash02ScaleX, flash02ScaleY, flash02Alpha, flash02Rotation, flash02bScaleX, flash02bScaleY, flash02bAlpha, flash02bRotation, flash03ScaleX, flash03ScaleY, flash03Alpha, flash03Rotation, flash03bScaleX, flash03bScaleY, flash03bAlpha, flash03bRotation);
        // An interpolator set on the AnimatorSet replaces the one on each child, so every keyframe
        // path here moves at constant speed.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the result card and shows the lottery effect layer, then starts the second
                // animation at once. That animation has its own 500 ms start delay, so the two
                // sequences overlap.
                contentView.setVisibility(View.GONE);
                lotteryView.setVisibility(View.VISIBLE);
                CosPlaySoundEffectsManager.ins().playSoundEffect(R.raw.gift_box_lottery_1);
                startLotteryAnimation2();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the lottery layer at the end, or on cancel, keeps the finished flash
                // images from covering the result card.
                lotteryView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                lotteryView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Second opening stage: flash04 grows and spins for 1500 ms, the card does a 417 ms bounce to
     * 1.5x, and three sparkles flash one after another. Its end decides between the tappable card
     * and the summary panel.
     */
    private void startLotteryAnimation2() {
        // 宝箱打开第二个动画
        ObjectAnimator flash04ScaleX = ObjectAnimator.ofFloat(avatar_flash04, "scaleX", new float[]{1f, 3f});
        flash04ScaleX.setDuration(1500);
        ObjectAnimator flash04ScaleY = ObjectAnimator.ofFloat(avatar_flash04, "scaleY", new float[]{1f, 3f});
        flash04ScaleY.setDuration(1500);
        ObjectAnimator flash04Alpha = ObjectAnimator.ofFloat(avatar_flash04, "alpha", new float[]{0, 0.78f});
        flash04Alpha.setDuration(200);
        ObjectAnimator flash04Rotation = ObjectAnimator.ofFloat(avatar_flash04, "rotation", new float[]{-30f, 30f, 90f});
        flash04Rotation.setDuration(1500);
        ObjectAnimator contentScaleX = ObjectAnimator.ofFloat(contentView, "scaleX", new float[]{1f, 1.5f, 1});
        contentScaleX.setDuration(417);
        ObjectAnimator contentScaleY = ObjectAnimator.ofFloat(contentView, "scaleY", new float[]{1f, 1.5f, 1});
        contentScaleY.setDuration(417);
        // The card becomes visible, with its sound, only in one-by-one mode. In summary mode the
        // bounce still runs on the hidden card.
        contentScaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isShowTotalPanel()) {
                    contentView.setVisibility(View.VISIBLE);
                    CosPlaySoundEffectsManager.ins().playSoundEffect(R.raw.gift_box_lottery_2);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The sparkles start at 417, 700 and 1000 ms and each runs 500 ms, so the last one ends at
        // 1500 ms, together with flash04.
        ObjectAnimator flash05TopAlpha = ObjectAnimator.ofFloat(avatar_flash05_top, "alpha", new float[]{0, 1f, 0});
        flash05TopAlpha.setDuration(500);
        flash05TopAlpha.setStartDelay(417);
        ObjectAnimator flash05TopRotation = ObjectAnimator.ofFloat(avatar_flash05_top, "rotation", new float[]{0, 45f, 90f});
        flash05TopRotation.setDuration(500);
        flash05TopRotation.setStartDelay(417);

        ObjectAnimator flash05MidAlpha = ObjectAnimator.ofFloat(avatar_flash05_mid, "alpha", new float[]{0, 1f, 0});
        flash05MidAlpha.setDuration(500);
        flash05MidAlpha.setStartDelay(700);
        ObjectAnimator flash05MidRotation = ObjectAnimator.ofFloat(avatar_flash05_mid, "rotation", new float[]{0, 45f, 90f});
        flash05MidRotation.setDuration(500);
        flash05MidRotation.setStartDelay(700);

        ObjectAnimator flash05BottomAlpha = ObjectAnimator.ofFloat(avatar_flash05_bottom, "alpha", new float[]{0, 1f, 0});
        flash05BottomAlpha.setDuration(500);
        flash05BottomAlpha.setStartDelay(1000);
        ObjectAnimator flash05BottomRotation = ObjectAnimator.ofFloat(avatar_flash05_bottom, "rotation", new float[]{0, 45f, 90f});
        flash05BottomRotation.setDuration(500);
        flash05BottomRotation.setStartDelay(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(flash04ScaleX, flash04ScaleY, flash04Alpha, flash04Rotation, contentScaleX, contentScaleY, flash05TopAlpha, flash05TopRotation, flash05MidAlpha, flash05MidRotation, flash05BottomAlpha, flash05BottomRotation);
        animatorSet.setInterpolator(new LinearInterpolator());
        // The 500 ms delay lets the first animation play for a while before the burst and card
        // appear.
        animatorSet.setStartDelay(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Fills the card with list[currentIndex], which is index 0 here, so the first
                // item's content is in place before the card is made visible.
                if (!isShowTotalPanel()) {
                    showResultBox();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onUpdateUI does nothing in summary mode, so in that case only the panel branch
                // below has an effect.
                onUpdateUI();
                if (isShowTotalPanel()) {
                    // 展示全部结果的面板
                    rootView.setOnClickListener(null);
                    contentView.setVisibility(View.INVISIBLE);
                    tvGiftBoxSkip.setVisibility(View.GONE);
                    avatar_flash05_top.setVisibility(View.GONE);
                    avatar_flash05_mid.setVisibility(View.GONE);
                    avatar_flash05_bottom.setVisibility(View.GONE);
                    // The panel receives the total fashion and the whole list. Confirming and
                    // cancelling both close the screen through onFinish.
                    DialogHint.make(GiftBoxResultTotalPanel.make(GiftBoxResultActivity.this, getFashionValue(), list, new GiftBoxResultTotalPanel.IGiftBoxResultSureListener() {
                        @Override
                        public void onSure() {
                            onFinish();
                        }

                        @Override
                        public void onCancel() {
                            onFinish();
                        }
                    })).show();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled opening still enables the card controls but never opens the summary
                // panel, because that only happens in onAnimationEnd.
                onUpdateUI();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Prepares one-by-one mode after the opening: it hides the sparkles, shows skip only
            // for more than one item outside the rebate flow, and only then lets root taps
            // advance. For example, 3 items in a normal draw show skip, while 1 item hides it.
            private void onUpdateUI() {
                if (!isShowTotalPanel()) {
                    avatar_flash05_top.setVisibility(View.GONE);
                    avatar_flash05_mid.setVisibility(View.GONE);
                    avatar_flash05_bottom.setVisibility(View.GONE);
                    if (list.size() > 1 && !fromGoldCoinRebate) {
                        tvGiftBoxSkip.setVisibility(View.VISIBLE);
                    } else {
                        tvGiftBoxSkip.setVisibility(View.GONE);
                    }
                    rootView.setOnClickListener(clickListener);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Built lazily the first time they are needed and then reused for every later card, so their
     * listeners are attached only once.
     */
    private AnimatorSet animatorSetStart = null;
    private AnimatorSet animatorSetEnd = null;

    /**
     * Entry animation for each card after the first: after 100 ms, the card scales 0.3→1.1→1 and
     * fades in over 500 ms while flash04 spins for 800 ms. A run still in progress is cancelled,
     * so the set restarts from the beginning.
     */
    private void startAnimation() {
        if (animatorSetStart == null) {
            ObjectAnimator flash04ScaleX = ObjectAnimator.ofFloat(avatar_flash04, "scaleX", new float[]{1f, 3f});
            flash04ScaleX.setDuration(800);
            ObjectAnimator flash04ScaleY = ObjectAnimator.ofFloat(avatar_flash04, "scaleY", new float[]{1f, 3f});
            flash04ScaleY.setDuration(800);
            ObjectAnimator flash04Alpha = ObjectAnimator.ofFloat(avatar_flash04, "alpha", new float[]{0, 0.78f});
            flash04Alpha.setDuration(600);
            ObjectAnimator flash04Rotation = ObjectAnimator.ofFloat(avatar_flash04, "rotation", new float[]{-30f, 30f, 90f});
            flash04Rotation.setDuration(800);
            ObjectAnimator contentScaleX = ObjectAnimator.ofFloat(contentView, "scaleX", new float[]{0.3f, 1.1f, 1});
            contentScaleX.setDuration(500);
            ObjectAnimator contentScaleY = ObjectAnimator.ofFloat(contentView, "scaleY", new float[]{0.3f, 1.1f, 1});
            contentScaleY.setDuration(500);
            ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0, 1f});
            contentAlpha.setDuration(500);
            animatorSetStart = new AnimatorSet();
            animatorSetStart.playTogether(flash04ScaleX, flash04ScaleY, flash04Alpha, flash04Rotation, contentScaleX, contentScaleY, contentAlpha);
            animatorSetStart.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSetStart.setStartDelay(100);
            animatorSetStart.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Alpha is reset to 0 before the card is made visible, so it does not flash at
                    // full opacity before the fade-in; showResultBox then loads the item at the
                    // newly advanced currentIndex.
                    contentView.setAlpha(0);
                    contentView.setVisibility(View.VISIBLE);
                    CosPlaySoundEffectsManager.ins().playSoundEffect(R.raw.gift_box_lottery_2);
                    showResultBox();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Hiding the card on cancel leaves nothing half-shown when skip interrupts the
                    // entry.
                    contentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (animatorSetStart.isRunning()) {
            animatorSetStart.cancel();
        }
        animatorSetStart.start();
    }

    /**
     * Exit animation for the current card: a 200 ms grow to 1.1x, then the card is hidden and
     * startAnimation brings in the next item, unless the run was cancelled.
     */
    private void endAnimation() {
        if (animatorSetEnd == null) {
            ObjectAnimator contentScaleX = ObjectAnimator.ofFloat(contentView, "scaleX", new float[]{1f, 1.1f});
            contentScaleX.setDuration(200);
            ObjectAnimator contentScaleY = ObjectAnimator.ofFloat(contentView, "scaleY", new float[]{1f, 1.1f});
            contentScaleY.setDuration(200);
            animatorSetEnd = new AnimatorSet();
            animatorSetEnd.playTogether(contentScaleX, contentScaleY);
            animatorSetEnd.setInterpolator(new LinearInterpolator());
            animatorSetEnd.addListener(new Animator.AnimatorListener() {
                // Android calls onAnimationEnd after onAnimationCancel as well, so this flag,
                // cleared at each start, is what keeps a cancelled exit (for example from skip)
                // from starting the next card.
                private boolean canceled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    canceled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.setVisibility(View.INVISIBLE);
                    if (!canceled) {
                        startAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                    contentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Both sets are cancelled before restarting, so rapid taps never let an entry and an exit
        // run on the card at the same time.
        if (animatorSetEnd.isRunning()) {
            animatorSetEnd.cancel();
        }
        if (animatorSetStart != null && animatorSetStart.isRunning()) {
            animatorSetStart.cancel();
        }
        animatorSetEnd.start();
    }

    //展示结果框
    private void showResultBox() {
        final SimpleDressItemInfo simpleDressItemInfo = list.get(currentIndex);
        if (null == simpleDressItemInfo) {
            return;
        }
        dressLevelIcon.setImageResource(AssistLevelUtil.getLevelResId(simpleDressItemInfo.getLevel()));
        tvGiftBoxName.setText(simpleDressItemInfo.getName());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dressPatchBg.getLayoutParams();
        // Fragments use a 224x204 dp frame with a chip background and a text built from
        // getNumber() and getRefName(). Whole items use a 176x244 dp frame with the item's fashion
        // value as the text.
        if (simpleDressItemInfo.isFragment()) {
            params.height = DipPxConversion.dip2px(204);
            params.width = DipPxConversion.dip2px(224);
            params.topMargin = DipPxConversion.dip2px(43);
            dressPatchBg.setLayoutParams(params);
            dressPatchBg.setBackgroundResource(R.drawable.avatar_giftbox_get_chip);
            tvGiftBoxPatchDec.setVisibility(View.VISIBLE);
            tvGiftBoxPatchDec.setText(this.getString(R.string.gift_box_patch_need,
                    simpleDressItemInfo.getNumber(), simpleDressItemInfo.getRefName()));
        } else {
            params.height = DipPxConversion.dip2px(244);
            params.width = DipPxConversion.dip2px(176);
            params.topMargin = DipPxConversion.dip2px(43);
            dressPatchBg.setLayoutParams(params);
            // The card views are reused for every item, so the chip background left by an earlier
            // fragment has to be cleared for a whole item.
            dressPatchBg.setBackgroundResource(0);
            tvGiftBoxPatchDec.setVisibility(View.VISIBLE);
            int fashion = simpleDressItemInfo.getFashion();
            tvGiftBoxPatchDec.setText(this.getString(R.string.dress_fashion_numb_str,
                    NumberUtil.formatNumber(this, fashion)));
        }
        imageViewNew.setVisibility(simpleDressItemInfo.isNewAcquired() ? View.VISIBLE : View.GONE);
        // The spinner stays up until the effect file or the thumbnail finishes loading; only the
        // success callbacks and a failed thumbnail hide it.
        loadingView.setVisibility(View.VISIBLE);
        // The full item is looked up by id to find out whether it has an effect resource; items
        // not found fall back to the static thumbnail path.
        BaseAssistInfo cosPlayItem = CosPlayMemoryDataExtManager.ins().findItem(this, simpleDressItemInfo.getItemId());
        if (null != cosPlayItem && cosPlayItem.hasEffect()) {
            // 有动画资源的处理
            cosPlayView.setVisibility(View.GONE);
            // A new manager is created for each card, tagged "box"/"normal" in both the first
            // request and the retry.
            final CosPlayEffectResourceManager effectResourceManager = new CosPlayEffectResourceManager(true);
            // The index is captured so that callbacks which arrive after the user has moved to a
            // later card are dropped instead of overwriting it.
            final int index = currentIndex;
            BaseResourceManager.IResourcedLoadListener loadListener = new BaseResourceManager.IResourcedLoadListener() {
                @Override
                public void onNativeResourceFileSuccess(String key, File nativeFile) {
                    if (index != currentIndex) {
                        return;
                    }
                    // The local path is stored on the item before showAnimation, because
                    // showAnimation builds the animation from getResourcePreviewPath().
                    cosPlayItem.setResourcePreviewPath(nativeFile.getAbsolutePath());
                    loadingView.setVisibility(View.GONE);
                    showAnimation(cosPlayItem);
                }

                @Override
                public void onNetResourceDownloadSuccess(String key, File nativeFile, boolean isAvailable) {
                    if (index != currentIndex) {
                        return;
                    }
                    cosPlayItem.setResourcePreviewPath(nativeFile.getAbsolutePath());
                    loadingView.setVisibility(View.GONE);
                    showAnimation(cosPlayItem);
                }

                @Override
                public void onResourceStartDownload(String key) {

                }

                @Override
                public void onNetResourceDownloadFailed(String key, String msg) {
                    // While the activity is alive, a failed download issues the same request again
                    // with this same listener, so a later success still passes the index check.
                    if (!isDestroyed() && !isFinishing()) {
                        // 下载失败时重新获取资源
                        effectResourceManager.getResourceFileById(String.valueOf(cosPlayItem.getItemId()),
                                cosPlayItem.getResourcePreviewUrl(), cosPlayItem.getEffectType(), this,
                                "box", "normal");
                    }
                }

                @Override
                public void onNativeResourceFileFailed(String key) {

                }
            };
            effectResourceManager.getResourceFileById(String.valueOf(cosPlayItem.getItemId()), cosPlayItem.getResourcePreviewUrl(), cosPlayItem.getEffectType(), loadListener, "box", "normal");
        } else {
            // 没有动画资源的处理
            animationView.setVisibility(View.GONE);
            cosPlayView.setVisibility(View.VISIBLE);
            ImageLoader.ins().displayImage(simpleDressItemInfo.getThumbnailUrl(), cosPlayView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 需要判断url是否一样
                    if (TextUtils.equals(imageUri, simpleDressItemInfo.getThumbnailUrl())) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (TextUtils.equals(imageUri, simpleDressItemInfo.getThumbnailUrl())) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void showAnimation(BaseAssistInfo baseAssistInfo) {
        // The effect is built asynchronously, so a screen that is finishing or destroyed skips the
        // build.
        if (!isFinishing() && !isDestroyed()) {
            LottieCosPlayAnimationManager.ins().generateCosPlayAnim(
                    baseAssistInfo.getItemId(),
                    new File(baseAssistInfo.getResourcePreviewPath()),
                    baseAssistInfo.getEffectType(),
                    true,
                    new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                            // The entity is handed to the view to play first, and the view is made
                            // visible afterwards.
                            animationView.prepareAndPlayAnimation(animationEntity);
                            animationView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }


    /**
     * Shared by the root view, which advances to the next card, and the skip button, which jumps
     * to the summary.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.rootView:
                    tryShowNextGiftBox();
                    break;
                case R.id.tvGiftBoxSkip:
                    // Cancelling the exit set first sets its canceled flag, so it does not chain
                    // into a new entry behind the summary panel.
                    if (animatorSetEnd != null && animatorSetEnd.isRunning()) {
                        animatorSetEnd.cancel();
                    }
                    if (animatorSetStart != null && animatorSetStart.isRunning()) {
                        animatorSetStart.cancel();
                    }
                    // This follows the summary-mode branch of the opening end: no more root taps,
                    // card hidden, skip removed.
                    rootView.setOnClickListener(null);
                    contentView.setVisibility(View.INVISIBLE);
                    tvGiftBoxSkip.setVisibility(View.GONE);
                    DialogHint.make(GiftBoxResultTotalPanel.make(GiftBoxResultActivity.this, getFashionValue(), list, new GiftBoxResultTotalPanel.IGiftBoxResultSureListener() {
                        @Override
                        public void onSure() {
                            onFinish();
                        }

                        @Override
                        public void onCancel() {
                            onFinish();
                        }
                    })).show();
                    GiftBoxModel model = new GiftBoxModel();
                    // Reports the skip to the model with the index of the card shown when skip was
                    // pressed.
                    model.requestGiftBoxLotterySkip(GiftBoxResultActivity.this, currentIndex);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Advances before checking: with 3 items, taps move the index to 1 and 2, and the third tap
     * makes it 3 and closes the screen.
     */
    private void tryShowNextGiftBox() {
        currentIndex++;
        if (currentIndex < 0 || currentIndex >= list.size()) {
            finish();
        } else {
            endAnimation();
        }
    }

    /**
     * The isFinishing guard means only the first of the panel's callbacks closes the screen, and
     * (0, 0) turns off the closing transition.
     */
    private void onFinish() {
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Only passes through to the base class; the animator sets are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
