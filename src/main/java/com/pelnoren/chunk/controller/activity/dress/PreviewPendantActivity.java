/*
 * Previews a pendant on the current user's avatar beside a description and, when a singing effect
 * id is given, plays that effect's animation on the avatar. Extras from open or getNewIntent are
 * read in receiveParam, initViews sets up the layout under a translucent status bar, and initData
 * fills the views. For a positive effect id, initData starts a two-step Task chain: the background
 * step builds the animation and stores it in mSingingAnim, then posts a UI step that plays it.
 * onNewIntent runs receiveParam and initData again, so a reused instance shows the new pendant.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.party.R;

/**
 * @Description: 创建预览挂件装饰的 Activity 类。<br/>
 */

public class PreviewPendantActivity extends PreviewBaseActivity {

    /**
     * These "what" codes tell mTaskHandler whether it is running the background build step or the
     * UI play step.
     */
    private final int MSG_WORKER_TASK = 1;
    private final int MSG_MAIN_TASK = MSG_WORKER_TASK + 1;

    private int mSingingEffectId;
    private String mPendantUrl;
    private String mOwnFlavourDesc;
    private AbsLottieAnimationEntity mSingingAnim;

    private PendantAvatarWithFollowView previewPendantActivity_pav_singerAvatar;
    private BaseTextView previewPendantActivity_tv_ownFlavourDesc;

    public static void open(Context context, String previewPendantUrl, String ownFlavourDesc, int singingEffectId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PreviewPendantActivity.class);
        intent.putExtra("preview_from_box", false);
        intent.putExtra("effect_id", singingEffectId);
        intent.putExtra("own_flavour_desc", ownFlavourDesc);
        intent.putExtra("pendant_url", previewPendantUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No effect id is added here, so receiveParam reads -1 and initData skips the singing
     * animation.
     */
    public static Intent getNewIntent(Context context, String url, String ownFlavourDesc) {
        Intent intent = new Intent(context, PreviewPendantActivity.class);
        intent.putExtra("preview_from_box", false);
        intent.putExtra("pendant_url", url);
        intent.putExtra("own_flavour_desc", ownFlavourDesc);
        return intent;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mSingingEffectId = intent.getIntExtra("effect_id", -1);
            mPendantUrl = intent.getStringExtra("pendant_url");
            mOwnFlavourDesc = intent.getStringExtra("own_flavour_desc");
            // A missing description is replaced by an empty string, so the text view is cleared
            // rather than given null.
            if (mOwnFlavourDesc == null) {
                mOwnFlavourDesc = "";
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_preview_pendant);
        previewPendantActivity_pav_singerAvatar = (PendantAvatarWithFollowView) findViewById(R.id.previewPendantActivity_pav_singerAvatar);
        previewPendantActivity_tv_ownFlavourDesc = (BaseTextView) findViewById(R.id.previewPendantActivity_tv_ownFlavourDesc);

        findViewById(R.id.previewPendantActivity_iv_close).setOnClickListener(mClickListener);
        findViewById(R.id.previewPendantActivity_ll_root).setOnClickListener(mClickListener);

        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // These adjustments run only when the status bar can be set. A negative top margin equal
        // to the status bar height pulls the avatar up under the bar; for example, a 24 px bar
        // gives a topMargin of -24.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewPendantActivity_ll_root), true);
            StatusBarUtil.supportView(previewPendantActivity_pav_singerAvatar, true);

            ViewGroup.LayoutParams layoutParams = previewPendantActivity_pav_singerAvatar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = -StatusBarUtil.getStatusBarHeight(this);
                previewPendantActivity_pav_singerAvatar.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void initData() {
        previewPendantActivity_tv_ownFlavourDesc.setText(mOwnFlavourDesc);
        previewPendantActivity_pav_singerAvatar.displayAvatarAndPendant(BaseUserConfig.ins().getUserPortrait(), mPendantUrl);
        // Only positive ids start the build, so the default of -1 and an id of 0 both leave the
        // avatar without an animation.
        if (mSingingEffectId > 0) {
            new Task(MSG_WORKER_TASK, mTaskHandler).postToBackground();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must replace the stored one first, because receiveParam reads getIntent;
        // without this step the old extras would be read again.
        setIntent(intent);
        receiveParam();
        initData();
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.previewPendantActivity_iv_close
                    || id == R.id.previewPendantActivity_ll_root) {
                finish();
            }
        }
    };

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] args) {
            switch (what) {
                case MSG_WORKER_TASK:
                    FashionsResourceGenerator generator = new FashionsResourceGenerator();
                    // The build reports back through this callback. The entity is stored in a
                    // field first, and then the UI step is posted to play it on the main thread.
                    generator.generateDuringSingAnimationResource(PreviewPendantActivity.this, mSingingEffectId, true, false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity entity) {
                            mSingingAnim = entity;
                            new Task(MSG_MAIN_TASK, mTaskHandler).postToUI();
                        }
                    });
                    break;
                case MSG_MAIN_TASK:
                    // The UI step does nothing if the build gave no animation.
                    if (mSingingAnim != null) {
                        previewPendantActivity_pav_singerAvatar.playSingAnimation(mSingingAnim);
                    }
                    break;
            }
        }
    };

}
