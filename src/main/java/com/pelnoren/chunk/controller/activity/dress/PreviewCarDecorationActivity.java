/*
 * Shows a preview of a car decoration animation built for the current user, together with
 * description text passed in the intent. open and getNewIntent pack the decoration id and an
 * optional description, and receiveParam reads them back with defaults of -1 and an empty string.
 * initData sets the text and calls loadAnim, which asks LottieAnimationManager to generate the
 * animation and switches the loading and failure views from its callbacks. loadAnim runs again on
 * retry taps, in onRestart and through onNewIntent.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.party.R;

/**
 * 跑车装扮预览页面
 */
public class PreviewCarDecorationActivity extends PreviewBaseActivity {

    /** 当前欲预览的跑车装扮Id*/
    private int mCarDecorationId;
    /**
     * Never null once receiveParam has read an intent; an absent extra becomes an empty string.
     */
    private String mOwnFlavourDesc;

    private BaseTextView previewCarDecorationActivity_tv_ownFlavourDesc;
    private CarDecorationAnimationView previewCarDecorationActivity_cdav_carDecoration;

    // 加载中 / 加载失败 视图
    private View tvLoading,rvFailed;

    /**
     * A null context is ignored with no launch; non-Activity contexts get FLAG_ACTIVITY_NEW_TASK,
     * which Android needs outside an Activity context.
     */
    public static void open(Context context, int carDecorationId, String ownFlavourDesc) {
        if(context == null) {
            return;
        }
        Intent intent = getNewIntent(context, carDecorationId, ownFlavourDesc);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent getNewIntent(Context context, int carDecorationId, String ownFlavourDesc) {
        Intent intent = new Intent(context, PreviewCarDecorationActivity.class);
        // Always marks the launch as not coming from the box.
        intent.putExtra("preview_from_box", false);
        intent.putExtra("car_decoration_id", carDecorationId);
        // Skipping null leaves the extra absent, which receiveParam maps to an empty string.
        if(ownFlavourDesc != null) {
            intent.putExtra("own_flavour_desc", ownFlavourDesc);
        }
        return intent;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if(intent != null) {
            mCarDecorationId = intent.getIntExtra("car_decoration_id", -1);
            mOwnFlavourDesc = intent.getStringExtra("own_flavour_desc");
            if(mOwnFlavourDesc == null) {
                mOwnFlavourDesc = "";
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_preview_car_decoration);

        previewCarDecorationActivity_tv_ownFlavourDesc = (BaseTextView) findViewById(R.id.previewCarDecorationActivity_tv_ownFlavourDesc);
        previewCarDecorationActivity_cdav_carDecoration = (CarDecorationAnimationView) findViewById(R.id.
                previewCarDecorationActivity_cdav_carDecoration);
        // Puts the view in preview mode before any animation is prepared on it.
        previewCarDecorationActivity_cdav_carDecoration.setPreviewMode();
        tvLoading = findViewById(R.id.tvLoading);
        rvFailed = findViewById(R.id.RvFailed);

        findViewById(R.id.previewCarDecorationActivity_iv_close).setOnClickListener(mClickListener);
        findViewById(R.id.previewCarDecorationActivity_ll_root).setOnClickListener(mClickListener);

        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        if(StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewCarDecorationActivity_ll_root), true);
        }
        // 点击重新下载动画
        findViewById(R.id.tvFailed).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Retry: shows the loading view again, hides the failure view and regenerates the
                // animation.
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                loadAnim();
            }
        });
    }

    @Override
    protected void initData() {
        // Sets the description before generation starts, so the text shows even while the
        // animation loads or fails.
        previewCarDecorationActivity_tv_ownFlavourDesc.setText(mOwnFlavourDesc);
        loadAnim();
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if(id == R.id.previewCarDecorationActivity_iv_close || id == R.id.previewCarDecorationActivity_ll_root) {
                finish();
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Generates the animation again on return from the stopped state, so the preview is
        // rebuilt each time the page comes back.
        loadAnim();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so receiveParam reads the new id and description, then
        // initData sets the text and loads again.
        setIntent(intent);
        receiveParam();
        initData();
    }

    private void loadAnim() {
        // When the optimisation check for the Preview module with value 8 passes, nothing is
        // generated, and the loading and failure views keep their current state.
        if(OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview,
                8)) {
            return;
        }
        BaseUserConfig configIns = BaseUserConfig.ins();
        // Passes the decoration id, user id, nickname, portrait, yacht level, yacht availability
        // at the current server time and three boolean flags to the generator.
        LottieAnimationManager.ins().generateCarDecorationAnimation(
                this, mCarDecorationId, configIns.getUserIdInt(), configIns.getUserNickname(), configIns.getUserPortrait(),
                configIns.getYachtLevel(), configIns.getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()),
                false, false, true,
                new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
                    @Override
                    public void onBuildFinished(CarDecorationAnimationEntity animationEntity) {
                        // The callback may arrive after the page has closed; isDestroyed needs API
                        // 17, hence the version check.
                        if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            return;
                        }
                        tvLoading.setVisibility(View.GONE);
                        // A null entity means generation failed, so the retry view is shown.
                        if(animationEntity != null) {
                            previewCarDecorationActivity_cdav_carDecoration.prepareAnimation(animationEntity);
                        }else{
                            rvFailed.setVisibility(View.VISIBLE);
                        }
                    }

                    // 开始下载
                    @Override
                    public void onDownloading() {
                        // A download has begun, so the loading view is shown and any earlier
                        // failure view is hidden.
                        tvLoading.setVisibility(View.VISIBLE);
                        rvFailed.setVisibility(View.GONE);
                    }
                });
    }
}
