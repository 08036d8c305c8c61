/*
 * Shows a looping preview of a begin-sing effect built from the current user's dress and profile,
 * plus a button that opens a web link. receiveParam reads the effect id and ownership flag and
 * derives the DressInfo, initViews binds the views, and initData starts a background Task. When
 * the effect is not yet owned, initData also registers an EventObserver for code 46. One
 * ITaskHandler serves two tasks: for mWorkerTask it asks FashionsResourceGenerator for the
 * animation and then posts a second task to the UI, which refreshes the button and the
 * description. The loading and failure views switch on the generator callbacks, and tapping the
 * failure view runs initTask again.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.party.R;

/**
 * 备注:开唱特效预览
 */
public class PreviewBeginSingEffectActivity extends PreviewBaseActivity {

    /** 开唱特效Id */
    private int mEffectId;
    /**
     * Whether the effect is owned. It starts from the intent and becomes true when event 46
     * carries mEffectId; while it is true the get button stays hidden.
     */
    private boolean hasOwnedEffect;
    private String mEffectOwnFlavourDesc;
    /**
     * Target of the get button; when it is empty, refreshButton hides the button.
     */
    private String mEffectOwnFlavourHyperLink;
    /**
     * Set once the get button is tapped; finish turns it into RESULT_OK, otherwise the result is
     * RESULT_CANCELED.
     */
    private boolean hasJumpedHyperLink;

    private BaseTextView previewBeginSingEffectActivity_tv_ownFlavourDesc;
    private BeginSingAnimationView previewBeginSingEffectActivity_bsav_animationView;
    private BaseTextView previewBeginSingEffectActivity_tv_get;

    /**
     * Background task that builds the animation; retries reuse it, and onDestroy cancels and
     * clears it.
     */
    private Task mWorkerTask;
    /**
     * Copy of the user's dress with mEffectId swapped in; it stays null when BaseUserConfig has no
     * dress info, and then no animation is generated.
     */
    private DressInfo mFashionsInfo;

    /**
     * Only created when the effect is not owned at initData time.
     */
    private EventObserver mEffectOwnStatusChangedObserver;

    // 加载中 / 加载失败 视图
    private View tvLoading,rvFailed;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, because Android needs it when an
     * activity is started outside an Activity context.
     */
    public static void open(Context context, int effectId, boolean hasOwned) {
        Intent intent = new Intent(context, PreviewBeginSingEffectActivity.class);
        intent.putExtra("effect_id", effectId);
        intent.putExtra("has_owned", hasOwned);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds an intent without has_owned, so receiveParam reads false and the ownership observer
     * gets registered; engineId is stored as the effect id.
     */
    public static Intent getNewIntent(Context context, int engineId) {
        Intent intent = new Intent(context, PreviewBeginSingEffectActivity.class);
        intent.putExtra("effect_id", engineId);
        return intent;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if(intent != null) {
            // Falls back to -1 when the extra is absent.
            mEffectId = intent.getIntExtra("effect_id", -1);
            hasOwnedEffect = intent.getBooleanExtra("has_owned", false);
        }
        DressInfo dressInfo = BaseUserConfig.ins().getCosPlayInfo();
        if(dressInfo != null) {
            // Rebuilds the user's current DressInfo from its gender, items and mic-queue value,
            // passing mEffectId as the last argument so the generated preview uses this effect.
            mFashionsInfo = new DressInfo(dressInfo.getGender(), dressInfo.getItems(), dressInfo.getInMicQueue(),
                    mEffectId);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_preview_begin_sing_effect);

        previewBeginSingEffectActivity_tv_ownFlavourDesc = (BaseTextView) findViewById(R.id.previewBeginSingEffectActivity_tv_ownFlavourDesc);
        previewBeginSingEffectActivity_bsav_animationView = (BeginSingAnimationView) findViewById(R.id.previewBeginSingEffectActivity_bsav_animationView);
        // Loops so the preview replays until the page is closed.
        previewBeginSingEffectActivity_bsav_animationView.loop(true);
        previewBeginSingEffectActivity_tv_get = (BaseTextView) findViewById(R.id.previewBeginSingEffectActivity_tv_get);
        tvLoading = findViewById(R.id.tvLoading);
        rvFailed = findViewById(R.id.RvFailed);

        previewBeginSingEffectActivity_tv_get.setOnClickListener(mClickListener);
        findViewById(R.id.previewBeginSingEffectActivity_iv_close).setOnClickListener(mClickListener);
        // Tapping the root background closes the preview, the same as the close icon.
        findViewById(R.id.previewBeginSingEffectActivity_ll_root).setOnClickListener(mClickListener);

        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // Adjusts the root view for the translucent status bar only when the helper reports
        // support.
        if(StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewBeginSingEffectActivity_ll_root), true);
        }

        // 点击重新下载动画
        findViewById(R.id.tvFailed).setOnClickListener(mClickListener);
    }

    @Override
    protected void initData() {
        initTask();

        if(!hasOwnedEffect) {                       // 若该装扮尚未拥有状态, 则监听装扮拥有状态变化
            mEffectOwnStatusChangedObserver = new EventObserver() {
                @Override
                public void onNotify(Object source, int what, Object... args) {
                    // Only event 46 whose first argument equals mEffectId flips ownership; other
                    // ids are ignored. Example: args {mEffectId} sets hasOwnedEffect to true, and
                    // refreshButton then hides the button.
                    if(what == 46) {
                        if(args != null && args.length >= 1) {
                            // The cast unboxes an Integer, so a first argument of another type
                            // throws ClassCastException.
                            int effectId = (int) args[0];
                            if(effectId == mEffectId) {
                                hasOwnedEffect = true;
                                refreshButton();
                            }
                        }
                    }
                }
            };
            // Paired with removeEventListener in onDestroy.
            EventProxy.addEventListener(mEffectOwnStatusChangedObserver, 46);
        }
    }

    private void initTask() {
        // When the optimisation check for the Preview module with value 2 passes, no task is
        // posted: only the loading view is hidden, and the animation view stays empty.
        if(OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview,
                2)) {
            tvLoading.setVisibility(View.GONE);
        }else{
            // Created lazily, so retries repost the same task and the task == mWorkerTask check in
            // the handler still matches.
            if(mWorkerTask == null) {
                mWorkerTask = new Task(-1, mTaskHandler);
            }
            mWorkerTask.postToBackground();
        }
    }

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] objs) {
            // Skips all work once the activity is closing; isDestroyed exists only from API 17,
            // hence the version check.
            if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                return;
            }
            // The worker task is the background pass; any other task is the UI follow-up posted
            // below.
            if(task == mWorkerTask) {
                DressInfo fashionsInfo = mFashionsInfo;
                if(fashionsInfo != null) {
                    // Feeds the dress, the user's nickname, portrait, yacht level, yacht
                    // availability at the current server time and the screen width to the
                    // generator; the callback then either plays the result or shows the failure
                    // view.
                    new FashionsResourceGenerator().generateBeginSingAnimationResources(PreviewBeginSingEffectActivity
                            .this, fashionsInfo.getOnMicQueue(), fashionsInfo.getGender(), fashionsInfo.getItems(),
                            BaseUserConfig.ins().getUserNickname(), BaseUserConfig.ins().getUserPortrait(), BaseUserConfig
                                    .ins().getYachtLevel(), BaseUserConfig.ins().getYachtAvailable(TimeFormat
                                    .getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), true, false, new
                            FashionsResourceGenerator.Callback<BeginSingAnimationEntity>() {
                                @Override
                                public void onGenerateFinished(BeginSingAnimationEntity entity) {
                                    tvLoading.setVisibility(View.GONE);
                                    // A null entity means generation failed, so the retry view is
                                    // shown instead.
                                    if(entity != null) {
                                        previewBeginSingEffectActivity_bsav_animationView.prepareAndPlayAnimation(entity);
                                    }else{
                                        rvFailed.setVisibility(View.VISIBLE);
                                    }
                                }
                                // 开始下载
                                @Override
                                public void onDownloading() {
                                    tvLoading.setVisibility(View.VISIBLE);
                                    rvFailed.setVisibility(View.GONE);
                                }
                            });
                }
                // Posts a fresh Task with this same handler to the UI thread; because it is not
                // mWorkerTask, it takes the else branch. It is posted even when mFashionsInfo is
                // null.
                new Task(-1, this).postToUI();
            }else {
                // Runs in the UI follow-up to apply the ownership and link state to the button and
                // show the description.
                refreshButton();
                previewBeginSingEffectActivity_tv_ownFlavourDesc.setText(mEffectOwnFlavourDesc);
            }
        }
    };

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if(id == R.id.previewBeginSingEffectActivity_iv_close || id == R.id.previewBeginSingEffectActivity_ll_root) {
                finish();
            }else if(id == R.id.previewBeginSingEffectActivity_tv_get) {
                // Recorded before the link opens, so a later finish reports RESULT_OK.
                hasJumpedHyperLink = true;
                new WebIntent.Builder(PreviewBeginSingEffectActivity.this)
                        .setData(mEffectOwnFlavourHyperLink).build().show();
            // 重新下载
            }else if(id == R.id.tvFailed) {
                // Resets to the loading state before posting the worker task again.
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                //初始化对应操作
                initTask();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so receiveParam reads the new extras, then initData runs
        // again to rebuild the preview.
        setIntent(intent);
        receiveParam();
        initData();
    }

    @Override
    public void finish() {
        setResult(hasJumpedHyperLink ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if(mWorkerTask != null) {
            // Cancels pending generation so the handler does not work on a destroyed page.
            mWorkerTask.cancel();
        }
        mWorkerTask = null;
        // Unregisters the event-46 observer registered in initData.
        EventProxy.removeEventListener(46, mEffectOwnStatusChangedObserver);
        super.onDestroy();
    }

    private void refreshButton() {
        if(previewBeginSingEffectActivity_tv_get != null) {
            // The button is visible only when the effect is not owned and a link exists; for
            // example, an unowned effect with an empty link keeps the button GONE.
            previewBeginSingEffectActivity_tv_get.setVisibility(hasOwnedEffect
                    || TextUtils.isEmpty(mEffectOwnFlavourHyperLink) ? View.GONE : View.VISIBLE);
        }
    }
}
