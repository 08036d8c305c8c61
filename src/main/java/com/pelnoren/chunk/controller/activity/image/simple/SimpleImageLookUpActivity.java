/*
 * Full-screen image viewer that grows an image out of its on-screen source rectangle and shrinks
 * it back when closing. open() puts the provider in a static holder before starting the activity.
 * The presenter then sends the URI, the source rectangle and the save flag to
 * onReceivedImageParams. That method starts a ViewTransitionAnimatorHelper once the image view has
 * a size, and fades the background in with the animation. Tapping, pressing back or dragging the
 * image all go through the presenter's handleBackPressed, which reverses the same animation and
 * then finishes. Saving clips the bitmap and, below Android Q, asks for storage permission first.
 */
package com.pelnoren.chunk.controller.activity.image.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.image.ImageClipView;
import com.pelnoren.chunk.controller.activity.image.tools.ImageLookUpDragHelper;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProvider;
import com.pelnoren.chunk.controller.activity.image.tools.ViewTransitionAnimatorHelper;
import com.pelnoren.party.R;

import java.util.Map;

public final class SimpleImageLookUpActivity extends BaseMVPFrameActivity<SimpleImageLookUpContract.IPresenter, SimpleImageLookUpContract.IModel> implements SimpleImageLookUpContract.IView {

    /**
     * 跳转
     */
    public static void open(Context context, SimpleImageProvider imageProvider, boolean canSave) {
        Intent intent = new Intent(context, SimpleImageLookUpActivity.class);
        // The data goes to a static holder rather than into the Intent extras, so it must be saved
        // before startActivity; the presenter reads it once when the intent arrives.
        SimpleImageLookUpDataTransform.save(imageProvider, canSave);
        boolean isActivity = context instanceof Activity;
        // A non-Activity context has no task to start into, so NEW_TASK is added in that case.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Setting both animations to 0 turns off the system transition, so only the view animation
        // is seen.
        if (isActivity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private View simpleImageLookUpActivity_v_bg;
    private ImageClipView simpleImageLookUpActivity_icv_image;
    private View simpleImageLookUpActivity_tv_save;

    /**
     * Created only once the image view has been laid out, so it stays null if closing starts
     * before then.
     */
    private ViewTransitionAnimatorHelper viewTransitionAnimatorHelper;
    private ImageLookUpDragHelper mDragHelper;
    /**
     * Set on the first close request so that a repeated back press or tap cannot start a second
     * reverse animation.
     */
    private boolean isFinishing;

    @Override
    protected SimpleImageLookUpContract.IPresenter providePresenter() {
        return new SimpleImageLookUpPresenter();
    }

    @Override
    protected SimpleImageLookUpContract.IModel provideModel() {
        return new SimpleImageLookUpModel();
    }

    @Override
    protected void onInitFuture() {
        setDefaultTransitionAnim(false);
        supportStatusBar(false);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_simple_image_look_up);
        simpleImageLookUpActivity_v_bg = findViewById(R.id.simpleImageLookUpActivity_v_bg);
        simpleImageLookUpActivity_tv_save = findViewById(R.id.simpleImageLookUpActivity_tv_save);
        simpleImageLookUpActivity_icv_image = findViewById(R.id.simpleImageLookUpActivity_icv_image);
        // With a 1920 px tall screen the helper gets 320 and 960 as its two distances, the
        // background view to fade, and the full height. Its close callback is the presenter's
        // handleBackPressed, so a drag uses the same closing path as back.
        simpleImageLookUpActivity_icv_image.setImageDraggedLocationCallback(
                mDragHelper = new ImageLookUpDragHelper(DeviceConfig.deviceHeightPixels() / 6f, DeviceConfig.deviceHeightPixels() / 2f, simpleImageLookUpActivity_v_bg, null, DeviceConfig.deviceHeightPixels(), mPresenter::handleBackPressed)
        );
        simpleImageLookUpActivity_icv_image.setOnClickListener(mClickListener);
    }

    @Override
    public void initData() {
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // The save button only gets this listener when saving is allowed, so this branch is
            // reached only in that case.
            if (view == simpleImageLookUpActivity_tv_save) {
                simpleImageLookUpActivity_icv_image.clipBitmap(SimpleImageLookUpActivity.this::saveBitmap);
            } else if (view == simpleImageLookUpActivity_icv_image) {
                mPresenter.handleBackPressed();
            }
        }
    };

    /**
     * The launcher is registered as a field initializer, so it exists before the activity starts.
     * The permission result is sent through EventProxy keyed on mPermissionNoticeUtils.hashCode().
     * That field is read only when the callback runs, after both fields are set.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> stringBooleanMap) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), stringBooleanMap);
        }
    });
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    public void saveBitmap(Bitmap bitmap){
        // Below Android Q a storage permission dialog comes first; if the user denies it, the
        // app's settings screen is opened instead of saving.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_PHOTO, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean granted, PermissionsTypeV2 type, long timestamp) {
                    if(granted) {
                        mPresenter.saveImage(bitmap);
                    } else {
                        CommonUtils.jumpAppDetailSettingIntent(SimpleImageLookUpActivity.this);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            mPresenter.saveImage(bitmap);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Back does not finish at once; it asks the presenter, which starts the reverse animation.
        mPresenter.handleBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the system exit animation so it does not play over the reverse animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onReceivedImageParams(String uri, RectF viewRectF, boolean canSave) {
        // Visibility and listener are set together, so a hidden button never reacts to clicks.
        if (canSave) {
            simpleImageLookUpActivity_tv_save.setVisibility(View.VISIBLE);
            simpleImageLookUpActivity_tv_save.setOnClickListener(mClickListener);
        } else {
            simpleImageLookUpActivity_tv_save.setVisibility(View.GONE);
            simpleImageLookUpActivity_tv_save.setOnClickListener(null);
        }
        simpleImageLookUpActivity_icv_image.setUri(uri);
        Runnable initTask = new Runnable() {
            @Override
            public void run() {
                //初始化工作
                int[] locations = new int[2];
                simpleImageLookUpActivity_icv_image.getLocationOnScreen(locations);
                // Pivoting at the centre makes scaling grow and shrink around the middle of the
                // view.
                simpleImageLookUpActivity_icv_image.setPivotX(simpleImageLookUpActivity_icv_image.getWidth() / 2f);
                simpleImageLookUpActivity_icv_image.setPivotY(simpleImageLookUpActivity_icv_image.getHeight() / 2f);
                viewTransitionAnimatorHelper =
                        new ViewTransitionAnimatorHelper(simpleImageLookUpActivity_icv_image, viewRectF, new RectF(locations[0], locations[1], locations[0] + simpleImageLookUpActivity_icv_image.getWidth(), locations[1] + simpleImageLookUpActivity_icv_image.getHeight()));
                viewTransitionAnimatorHelper.prepare();
                viewTransitionAnimatorHelper.setCallback(new ViewTransitionAnimatorHelper.Callback() {
                    @Override
                    public void onStart() {
                        simpleImageLookUpActivity_v_bg.setAlpha(0);
                    }

                    @Override
                    public void onAnimating(float fraction) {
                        // The background fades in step with the animation, from transparent at
                        // fraction 0 to opaque at 1.
                        simpleImageLookUpActivity_v_bg.setAlpha(fraction);
                    }

                    @Override
                    public void onEnd() {
                        simpleImageLookUpActivity_v_bg.setAlpha(1);
                    }
                });
                viewTransitionAnimatorHelper.start();
            }
        };
        // Width 0 means the view has not been measured yet, so its screen rectangle would be
        // empty; in that case the task waits for a layout pass.
        if (simpleImageLookUpActivity_icv_image.getWidth() > 0) {
            initTask.run();
        } else {
            simpleImageLookUpActivity_icv_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (simpleImageLookUpActivity_icv_image.getWidth() > 0) {
                        // Removing the listener first makes sure the animation is set up only
                        // once, even if more layouts follow.
                        simpleImageLookUpActivity_icv_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initTask.run();
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedFinishWithAnimationInstructions(RectF viewRectF) {
        if (isFinishing) {
            return;
        }
        isFinishing = true;
        // The field is copied to a local so the callbacks below use this helper even if the field
        // is reassigned.
        final ViewTransitionAnimatorHelper helper = viewTransitionAnimatorHelper;
        if (helper != null) {
            //忽略处理背景透明度
            if (mDragHelper != null) {
                // Stops the drag helper from changing the background alpha while the reverse
                // animation controls it.
                mDragHelper.setProcessAlphaWhileRestore(false);
            }
            helper.pause();
            // Alpha and fraction are read at the moment of pausing, because a drag or an
            // unfinished open animation can leave both below 1.
            final float alpha = simpleImageLookUpActivity_v_bg.getAlpha();
            final float fraction = helper.fraction();
            //动画结束关闭
            helper.setCallback(new ViewTransitionAnimatorHelper.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onAnimating(float currentFraction) {
                    // Alpha is scaled by how far the reverse has gone. With alpha 0.8 saved at
                    // fraction 1.0, it is 0.4 at fraction 0.5 and 0 at the end.
                    simpleImageLookUpActivity_v_bg.setAlpha(alpha * (currentFraction / fraction));
                }

                @Override
                public void onEnd() {
                    helper.release();
                    finish();
                }
            });
            helper.reverse();
        } else {
            // No helper means layout had not finished, so there is nothing to reverse and the
            // activity closes at once.
            finish();
        }
    }
}
