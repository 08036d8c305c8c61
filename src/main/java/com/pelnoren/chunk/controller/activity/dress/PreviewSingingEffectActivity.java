/*
 * Shows a full-screen preview of one singing effect playing on the current user's avatar. The
 * caller passes an effect id and an owned flag in the intent. The Task handler builds the
 * animation in the background, then switches the screen between loading, playing and failed states
 * on the UI thread. The get button opens a web link and sets the activity result. Event 46 can
 * mark the effect as owned while the screen is open, which hides the get button.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.party.R;

/**
 * 预览演唱特效
 *
 */
public class PreviewSingingEffectActivity extends PreviewBaseActivity {
    /**
     * Hidden in initViews and shown only after an animation has been built and handed to it.
     */
    private PendantAvatarWithFollowView previewSingingEffectActivity_pav_singerAvatar;
    private BaseTextView previewSingingEffectActivity_tv_ownFlavourDesc;
    private BaseTextView previewSingingEffectActivity_tv_get;
    private View tvLoading;
    private View rvFailed;
    private View includeHeadPendant;
    private ImageView headPendantIv;
    private BaseTextView headPendantTv;

    /**
     * Read from the "effect_id" extra and -1 when absent; both the background build and the event
     * 46 observer key on it.
     */
    private int mEffectId;

    /**
     * True when the caller passes it or when event 46 arrives for this effect; once true, the get
     * button stays hidden.
     */
    private boolean hasOwnedEffect;

    private String mEffectOwnFlavourDesc;
    private String mEffectOwnFlavourHyperLink;

    /**
     * Set by a tap on the get button and turned into the activity result in finish().
     */
    private boolean hasJumpedHyperLink;

    /**
     * Written by the build callback and read by MSG_MAIN_TASK on the UI thread; null there means
     * the build produced nothing, so the failed view is shown.
     */
    private AbsLottieAnimationEntity mSingingAnim;

    /**
     * Subtask codes passed to mTaskHandler: 1 runs the build in the background, 2 and 3 apply its
     * result on the UI thread, and 4 shows the loading state while resources download.
     */
    private final int MSG_WORKER_TASK = 1;
    private final int MSG_MAIN_TASK = 2;
    private final int MSG_REFRESH_BUTTON = 3;
    private final int MSG_MAIN_LOADING_TASK = 4;

    /**
     * Starts the preview with both extras set.
     */
    public static void open(Context context, int effectId, boolean hasOwned) {
        Intent intent = new Intent(context, PreviewSingingEffectActivity.class);
        intent.putExtra("effect_id", effectId);
        intent.putExtra("has_owned", hasOwned);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sets no "has_owned" extra, so receiveParam reads false and the get button can show.
     */
    public static Intent getNewIntent(Context context, int effectId) {
        Intent intent = new Intent(context, PreviewSingingEffectActivity.class);
        intent.putExtra("effect_id", effectId);
        return intent;
    }

    @Override
    protected void receiveParam() {
        // Also called from onNewIntent, so the fields come from whichever intent is current.
        // Clearing mSingingAnim keeps a previous effect's animation from being played for a new
        // id.
        Intent intent = getIntent();
        if (null != intent) {
            mEffectId = intent.getIntExtra("effect_id", -1);
            hasOwnedEffect = intent.getBooleanExtra("has_owned", false);
        }
        mSingingAnim = null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_preview_singing_effect);
        this.previewSingingEffectActivity_pav_singerAvatar = findViewById(R.id.previewSingingEffectActivity_pav_singerAvatar);
        this.previewSingingEffectActivity_tv_ownFlavourDesc = findViewById(R.id.previewSingingEffectActivity_tv_ownFlavourDesc);
        this.previewSingingEffectActivity_tv_get = findViewById(R.id.previewSingingEffectActivity_tv_get);
        this.previewSingingEffectActivity_tv_get.setOnClickListener(mClickListener);
        this.tvLoading = findViewById(R.id.tvLoading);
        this.rvFailed = findViewById(R.id.RvFailed);

        findViewById(R.id.previewSingingEffectActivity_iv_close).setOnClickListener(mClickListener);
        findViewById(R.id.previewSingingEffectActivity_ll_root).setOnClickListener(mClickListener);

        // When the status bar can be set, the root and avatar are adjusted for it. The avatar's
        // top margin is set to minus the status bar height, which pulls it up by that amount. Only
        // MarginLayoutParams carry a top margin, so other layout params are left as they are.
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewSingingEffectActivity_ll_root), true);
            StatusBarUtil.supportView(previewSingingEffectActivity_pav_singerAvatar, true);
            ViewGroup.LayoutParams layoutParams = previewSingingEffectActivity_pav_singerAvatar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = -StatusBarUtil.getStatusBarHeight(this);
                previewSingingEffectActivity_pav_singerAvatar.setLayoutParams(layoutParams);
            }
        }
        findViewById(R.id.tvFailed).setOnClickListener(mClickListener);
        // Avatar and pendant toggle stay hidden until MSG_MAIN_TASK has an animation, so the
        // pendant can't be toggled before anything is displayed.
        previewSingingEffectActivity_pav_singerAvatar.setVisibility(View.GONE);

        includeHeadPendant = findViewById(R.id.includeHeadPendant);
        headPendantIv = findViewById(R.id.headPendantIv);
        headPendantTv = findViewById(R.id.headPendantTv);
        includeHeadPendant.setOnClickListener(mClickListener);
        includeHeadPendant.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        previewSingingEffectActivity_pav_singerAvatar.displayAvatar(BaseUserConfig.ins().getUserPortrait());
        // When the optimize config hides this resource, only the loading view is hidden and no
        // build is posted, so the avatar stays hidden.
        if (OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 4)) {
            tvLoading.setVisibility(View.GONE);
        } else {
            new Task(MSG_WORKER_TASK, mTaskHandler).postToBackground();
        }
        // Listens for ownership changes only while the effect is not owned yet; the listener is
        // removed in onDestroy.
        if (!hasOwnedEffect) {
            EventProxy.addEventListener(mEffectOwnStatusChangedObserver, 46);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before receiveParam, because receiveParam reads getIntent().
        setIntent(intent);
        receiveParam();
        initData();
    }

    @Override
    public void finish() {
        // RESULT_OK tells the caller the user tapped the get button; a plain close gives
        // RESULT_CANCELED.
        setResult(hasJumpedHyperLink ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventProxy.removeEventListener(46, mEffectOwnStatusChangedObserver);
        super.onDestroy();
    }

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int subTask, Object[] objects) {
            // Tasks can arrive after the activity is closing; this skips them so views are not
            // touched. isDestroyed() only exists from API 17, hence the version check.
            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
            switch (subTask) {
                case MSG_WORKER_TASK:
                    FashionsResourceGenerator generator = new FashionsResourceGenerator();
                    // Runs on the background thread. The callback stores the entity and then posts
                    // the main task before the button refresh, so both run on the UI thread in
                    // that order. onDownloading posts the loading state while resources are
                    // fetched.
                    generator.generateDuringSingAnimationResource(PreviewSingingEffectActivity.this, mEffectId, false, true, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                            mSingingAnim = animationEntity;
                            new Task(MSG_MAIN_TASK, mTaskHandler).postToUI();
                            new Task(MSG_REFRESH_BUTTON, mTaskHandler).postToUI();
                        }

                        @Override
                        public void onDownloading() {
                            new Task(MSG_MAIN_LOADING_TASK, mTaskHandler).postToUI();
                        }
                    });
                    break;
                case MSG_MAIN_TASK:
                    // A retry starts from the failed view with loading shown. Both outcomes hide
                    // loading here, and a null entity shows the failed view, whose tvFailed starts
                    // the next retry.
                    tvLoading.setVisibility(View.GONE);
                    if (null != mSingingAnim) {
                        previewSingingEffectActivity_pav_singerAvatar.setVisibility(View.VISIBLE);
                        previewSingingEffectActivity_pav_singerAvatar.playSingAnimation(mSingingAnim);
                        includeHeadPendant.setVisibility(View.VISIBLE);
                        XMLSPHelperExtend appHelper = HelperUtils.getHelperAppInstance();
                        // The pendant choice is read from stored preferences, so it matches the
                        // last toggle on this or the quick dress screen.
                        boolean showPendant = appHelper.showPendantInQuickDressAndPreView();
                        showPendant(showPendant);
                    } else {
                        rvFailed.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_REFRESH_BUTTON:
                    refreshButton();
                    previewSingingEffectActivity_tv_ownFlavourDesc.setText(mEffectOwnFlavourDesc);
                    break;
                // Brings back the loading view and hides both result states while a download is in
                // progress.
                case MSG_MAIN_LOADING_TASK:
                    tvLoading.setVisibility(View.VISIBLE);
                    rvFailed.setVisibility(View.GONE);
                    previewSingingEffectActivity_pav_singerAvatar.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View target) {
            final int targetId = target.getId();
            // Taps on the root view and the close button both close the preview.
            if (targetId == R.id.previewSingingEffectActivity_iv_close || targetId == R.id.previewSingingEffectActivity_ll_root) {
                finish();
            } else if (targetId == R.id.previewSingingEffectActivity_tv_get) {
                // The flag is set before the web page opens, so closing the preview afterwards
                // returns RESULT_OK.
                hasJumpedHyperLink = true;
                new WebIntent.Builder(PreviewSingingEffectActivity.this)
                        .setData(mEffectOwnFlavourHyperLink)
                        .build()
                        .show();
            } else if (targetId == R.id.tvFailed) {
                // Retry: shows the loading view again and reposts the same background build as
                // initData.
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                new Task(MSG_WORKER_TASK, mTaskHandler).postToBackground();
            } else if (targetId == R.id.includeHeadPendant) {
                XMLSPHelperExtend appHelper = HelperUtils.getHelperAppInstance();
                // Flips the stored value, applies it to the avatar and button, then saves it so
                // the next preview starts in the same state.
                boolean showPendant = !appHelper.showPendantInQuickDressAndPreView();
                showPendant(showPendant);
                appHelper.setPendantInQuickDressAndPreView(showPendant);
            }
        }
    };

    private final EventObserver mEffectOwnStatusChangedObserver = (EventObserver) (sender, code, params) -> {
        // Only code 46 events whose first param is this effect's id count. That param is cast to
        // int, so it must be an Integer.
        if (code != 46 || null == params || params.length < 1) return;
        final int effectId = (int) params[0];
        if (effectId != mEffectId) return;
        hasOwnedEffect = true;
        refreshButton();
    };

    private void refreshButton() {
        // The observer can call this at any time, so the null check skips the update while the
        // button view is not bound.
        if (null != this.previewSingingEffectActivity_tv_get) {
            // Visible only when the effect is not owned and a link exists. For example, with
            // hasOwnedEffect false and an empty link it is GONE, because the button would have
            // nowhere to go.
            this.previewSingingEffectActivity_tv_get.setVisibility(
                    hasOwnedEffect || TextUtils.isEmpty(mEffectOwnFlavourHyperLink) ?
                            View.GONE : View.VISIBLE);
        }
    }

    private void showPendant(boolean showPendant) {
        if (showPendant) {
            previewSingingEffectActivity_pav_singerAvatar.displayPendant(BaseUserConfig.ins().getUserDressPendantUri());
        } else {
            previewSingingEffectActivity_pav_singerAvatar.clearPendant();
        }
        // Icon and label follow the state: the hide variants while the pendant is displayed, the
        // show variants while it is cleared.
        headPendantIv.setImageResource(showPendant ? R.drawable.public_panel_head_btn_hide : R.drawable.public_panel_head_btn_show);
        headPendantTv.setText(showPendant ? R.string.quick_change_dress_hide_pendant : R.string.quick_change_dress_show_pendant);
    }

}
