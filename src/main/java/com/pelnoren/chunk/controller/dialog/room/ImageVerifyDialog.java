/*
 * Shows a rotation captcha: when the view is created it fetches a verify image with a GET to the
 * captcha endpoint and shows it, and dragging the seek bar rotates that image. When the drag ends,
 * the final angle, the drag time and the captcha id of the fetched entity are sent with a POST. On
 * success a result state is shown, and one second later a message through mMessageSender and
 * InnerHandler calls the listener and dismisses. Some failures schedule the same delayed dismiss
 * without calling the listener; others shake the seek bar and reset it for another try. mSource
 * and mListener are set only by show and make, and both must be set before onViewCreated sends the
 * first request.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.ImageVerifySeekBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.model.verify.ImageVerifyResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ImageVerifyDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * Each SOURCE_ value is sent as the "source" parameter of both the image request and the
     * verify request.
     */
    public static final String SOURCE_PROMOTION_ROOM_ACTIVITY = "roomActivity";

    public static final String SOURCE_PROMOTION_TREASURE_BOX = "treasure";

    public static final String SOURCE_PROMOTION_RED_PACK = "promotionRedPack";

    /**
     * This is a marker annotation with no members or meta-annotations, so the compiler does not
     * check that a string is one of the SOURCE_ constants.
     */
    public @interface VerifySource { }

    /**
     * Unlike make, this hands the configured instance straight to DialogHint to be shown, so the
     * caller never holds it.
     */
    public static void show(FragmentActivity activity, @VerifySource String source, ImageAuthorVerifyDialogListener listener) {
        final ImageVerifyDialog instance = new ImageVerifyDialog();
        instance.setDependentActivity(activity);
        instance.mSource = source;
        instance.mListener = listener;

        DialogHint.make(instance).show();
    }

    public static ImageVerifyDialog make(FragmentActivity activity, @VerifySource String source, ImageAuthorVerifyDialogListener listener) {
        final ImageVerifyDialog instance = new ImageVerifyDialog();
        instance.setDependentActivity(activity);
        instance.mSource = source;
        instance.mListener = listener;
        return instance;
    }


    private static final String TAG = "ImageAuthorVerifyDialog";


    /**
     * This is 1000 ms, used both as the delay before a scheduled dismiss message and as the length
     * of the shake animation.
     */
    private final long DELAY_TIME = 1000;

    /**
     * This is the seek bar range, and progress is applied directly as degrees, so 0 to 360 covers
     * one full turn.
     */
    private final int MAX_ROTATION = 360;

    /**
     * The shake moves progress by this amount on each side, clamped to the range: progress 0
     * swings between 0 and 1, and 360 swings between 359 and 360.
     */
    private final int SHAKE_OFFSET = 1;

    /**
     * The back key can cancel the dialog, but onDialogCreated turns off cancelling on an outside
     * touch.
     */
    public ImageVerifyDialog() {
        setCancelable(true);
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View root = inflater.inflate(R.layout.dialog_image_verify, container, false);
        imageVerifyDialog_fl_dialogState = root.findViewById(R.id.imageVerifyDialog_fl_dialogState);
        imageVerifyDialog_sfl_imageState = root.findViewById(R.id.imageVerifyDialog_sfl_imageState);
        imageVerifyDialog_iv_image = root.findViewById(R.id.imageVerifyDialog_iv_image);
        imageVerifyDialog_iv_close = root.findViewById(R.id.imageVerifyDialog_iv_close);
        imageVerifyDialog_ivsb_progress = root.findViewById(R.id.imageVerifyDialog_ivsb_progress);
        return root;
    }

    @Override
    protected void onViewCreated() {
        supportStatusBar(false, false);
        // The states, progress and rotation are reset before the placeholder image is shown.
        reset();
        imageVerifyDialog_iv_image.setImageResource(R.drawable.room_img_verify_loading_default);
        imageVerifyDialog_iv_close.setOnClickListener(mClickListener);
        // The seek bar stays disabled until refresh receives a usable bitmap, so no angle can be
        // sent before an image is loaded.
        imageVerifyDialog_ivsb_progress.setEnabled(false);
        imageVerifyDialog_ivsb_progress.setSeekListener(mSeekListener);
        // The handler must be set up before the request, because the request callbacks post their
        // delayed dismiss messages through mMessageSender.
        mMessageSender.initial(new InnerHandler(this));

        requestVerifyImage(mSource);
    }

    @Override
    protected void onViewDestroyed() {
        // The image view drops the bitmap before it is recycled, so the view is never left drawing
        // a recycled bitmap.
        imageVerifyDialog_iv_image.setImageBitmap(null);
        final ImageVerifyResponseEntity verifyEntity = mVerifyEntity;
        // Clearing the field makes a later requestVerify skip sending, because it needs a non-null
        // entity.
        mVerifyEntity = null;
        if (verifyEntity != null) {
            final Bitmap bitmap = verifyEntity.getImage();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
        mMessageSender.release(true);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Together with setCancelable(true), this lets the back key close the dialog but not a
        // touch outside it.
        dialog.setCanceledOnTouchOutside(false);
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(50.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }


    @Override
    public int providePriority() {
        // This is the fixed priority reported to DialogHint; MicAutoBringDialog reports 150.
        return 200;
    }

    private StateFrameLayout imageVerifyDialog_fl_dialogState;

    private StateFrameLayout imageVerifyDialog_sfl_imageState;

    private ImageView imageVerifyDialog_iv_image;

    private ImageView imageVerifyDialog_iv_close;

    private ImageVerifySeekBar imageVerifyDialog_ivsb_progress;

    private final MessageSender mMessageSender = new MessageSender();

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == imageVerifyDialog_iv_close) {
                dismiss();
            }
        }
    };

    @VerifySource
    private String mSource;

    /**
     * The entity is set by refresh, gives the captchaId for the verify POST, and owns the bitmap
     * that onViewDestroyed recycles.
     */
    private ImageVerifyResponseEntity mVerifyEntity;

    private ImageAuthorVerifyDialogListener mListener;

    /**
     * The entity is stored even when its bitmap is null or recycled, but the seek bar is enabled
     * only when the bitmap can be shown.
     */
    private void refresh(ImageVerifyResponseEntity entity) {
        mVerifyEntity = entity;
        imageVerifyDialog_fl_dialogState.setState(3);
        final Bitmap bitmap = entity.getImage();
        if (bitmap != null && !bitmap.isRecycled()) {
            imageVerifyDialog_iv_image.setImageBitmap(bitmap);
            imageVerifyDialog_ivsb_progress.setEnabled(true);
        }
    }

    /**
     * This runs on creation and again after the failure shake, so a retry starts from progress 0
     * and rotation 0 with the same captcha id.
     */
    private void reset() {
        imageVerifyDialog_fl_dialogState.setState(0);
        imageVerifyDialog_sfl_imageState.setState(0);
        imageVerifyDialog_ivsb_progress.set(0, MAX_ROTATION);
        imageVerifyDialog_iv_image.setRotation(0);
    }

    private final ImageVerifySeekBar.OnSeekListener mSeekListener = new ImageVerifySeekBar.OnSeekListener() {

        // The time is set on each drag start; onSeekEnd subtracts it, so a drag from t to t+1500
        // sends verifyDuration "1500".
        private long mSeekStartTimeMillis;

        @Override
        public void onSeekStart() {
            mSeekStartTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onSeeking(int progress) {
            // A progress of 90 turns the image a quarter turn clockwise, following
            // View.setRotation.
            imageVerifyDialog_iv_image.setRotation(progress);
        }

        @Override
        public void onSeekEnd(int progress) {
            imageVerifyDialog_iv_image.setRotation(progress);
            // This is the same dialog state shown while the image is loading, and it stays until
            // the verify callback changes it.
            imageVerifyDialog_fl_dialogState.setState(1);
            final long verifyDuration = System.currentTimeMillis() - mSeekStartTimeMillis;
            requestVerify(mSource, progress,verifyDuration);
        }
    };

    /**
     * The listener is called only on success; a failed dismiss gives no callback, the same as the
     * close button.
     */
    private void dismissWithResult(boolean success) {
        if (success) {
            final ImageAuthorVerifyDialogListener listener = mListener;
            if (listener != null) listener.onVerifySucceed();
        }
        dismiss();
    }

    /**
     * 请求获取验证图片
     */
    private void requestVerifyImage(@VerifySource String source) {
        final FragmentActivity dependentActivity = getActivity();
        // Nothing is requested, and the loading state is not shown, when checkRun rejects the
        // activity.
        if (checkRun(dependentActivity)) {
            imageVerifyDialog_fl_dialogState.setState(1);
            new OwnRequest.OwnRequestBuilder(dependentActivity, new OwnRequest.OwnRequestCallback<ImageVerifyResponseEntity>() {

                @Override
                protected void onRequestSuccess(ImageVerifyResponseEntity result) {
                    // A response without a usable image is handled like a failed request: a
                    // timeout toast is shown, then a delayed dismiss follows.
                    if (result.isImageAvailable()) {
                        final FragmentActivity activity = getActivity();
                        // The activity is checked again because the response arrives later; if
                        // checkRun rejects it, the bitmap is recycled here because no view will
                        // take it.
                        if (checkRun(activity)) {
                            imageVerifyDialog_fl_dialogState.setState(0);
                            refresh(result);
                        } else {
                            final Bitmap bitmap = result.getImage();
                            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                        }
                    } else {
                        ToastUtils.showText(R.string.http_request_timeout);
                        imageVerifyDialog_fl_dialogState.setState(0);
                        // The dismiss waits DELAY_TIME, so the toast and cleared state stay on
                        // screen for a second.
                        mMessageSender.sd(InnerHandler.MSG_DISMISS_WITH_FAILED, DELAY_TIME);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    imageVerifyDialog_fl_dialogState.setState(0);
                    mMessageSender.sd(InnerHandler.MSG_DISMISS_WITH_FAILED, DELAY_TIME);
                }

                @Override
                protected ImageVerifyResponseEntity onParseData(JSONObject object) {
                    // The entity is built from the response JSON, and a null object gives a null
                    // result.
                    return object == null ? null : new ImageVerifyResponseEntity(object);
                }
            }).interfaceName("/v2/api/captcha").httpMethodEnum(HttpMethodEnum.GET)
                    .param("source", source)
                    .isShowToast(true)
                    .buildOwn().enqueue();
        }
    }

    private void requestVerify(@VerifySource String source, int degree,long verifyTime) {
        final FragmentActivity dependentActivity = getActivity();
        final ImageVerifyResponseEntity responseEntity = mVerifyEntity;
        // No verify request is sent if the entity was never loaded or was cleared in
        // onViewDestroyed.
        if (checkRun(dependentActivity) && responseEntity != null) {
            new OwnRequest.OwnRequestBuilder(dependentActivity, new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestSuccess(Object result) {
                    final FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        // Both state views are updated before the delayed success message; only
                        // that message calls the listener and dismisses.
                        imageVerifyDialog_sfl_imageState.setState(1);
                        imageVerifyDialog_fl_dialogState.setState(4);
                        mMessageSender.sd(InnerHandler.MSG_DISMISS_WITH_SUCCEED, DELAY_TIME);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    final FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        imageVerifyDialog_sfl_imageState.setState(2);
                        imageVerifyDialog_fl_dialogState.setState(4);
                        // Error codes 200003 and 200004 end the dialog after the delay without a
                        // listener call; any other code shakes the seek bar and resets it for a
                        // retry.
                        if (errorCode == 200003) {
                            mMessageSender.sd(InnerHandler.MSG_DISMISS_WITH_FAILED, DELAY_TIME);
                        } else if (errorCode==200004){
                            mMessageSender.sd(InnerHandler.MSG_DISMISS_WITH_FAILED, DELAY_TIME);
                        }else {

                            // At progress 120, left is 119 and right is 121. Over 1000 ms the
                            // animated fraction is split into ten 0.1 bands that alternate left
                            // and right, giving five swings each way.
                            final int progress = imageVerifyDialog_ivsb_progress.getProgress();
                            final int left = Math.max(0, progress - SHAKE_OFFSET);
                            final int right = Math.min(imageVerifyDialog_ivsb_progress.getMax(), progress + SHAKE_OFFSET);
                            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                            animator.setDuration(DELAY_TIME);
                            animator.addUpdateListener(animation -> {
                                final float value = animation.getAnimatedFraction();
                                if (value <= 0.1f) imageVerifyDialog_ivsb_progress.setProgress(left);
                                else if (value <= 0.2f) imageVerifyDialog_ivsb_progress.setProgress(right);
                                else if (value <= 0.3f) imageVerifyDialog_ivsb_progress.setProgress(left);
                                else if (value <= 0.4f) imageVerifyDialog_ivsb_progress.setProgress(right);
                                else if (value <= 0.5f) imageVerifyDialog_ivsb_progress.setProgress(left);
                                else if (value <= 0.6f) imageVerifyDialog_ivsb_progress.setProgress(right);
                                else if (value <= 0.7f) imageVerifyDialog_ivsb_progress.setProgress(left);
                                else if (value <= 0.8f) imageVerifyDialog_ivsb_progress.setProgress(right);
                                else if (value <= 0.9f) imageVerifyDialog_ivsb_progress.setProgress(left);
                                else imageVerifyDialog_ivsb_progress.setProgress(right);
                            });
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listeners are removed first, then reset returns the seek
                                    // bar and image to 0. The captcha id is unchanged, so the next
                                    // drag posts the same id.
                                    animation.removeAllListeners();
                                    reset();
                                }
                            });
                            animator.start();
                        }
                    }
                }
            }).interfaceName("/v2/api/captcha").httpMethodEnum(HttpMethodEnum.POST).param("source", source)
                    .param("captchaId", responseEntity.getCaptchaId())
                    .param("rotatingDegree", String.valueOf(degree))
                    .param("verifyDuration", String.valueOf(verifyTime))
                    .isShowToast(true).buildOwn().enqueue();
        }
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * dialog alive. A message is ignored once the dialog is collected or isShowing returns false,
     * so a delayed dismiss after the user closed the dialog does nothing.
     */
    private static final class InnerHandler extends Handler {

        private static final int MSG_DISMISS_WITH_SUCCEED = 1;

        private static final int MSG_DISMISS_WITH_FAILED = 2;

        private final WeakReference<ImageVerifyDialog> mDialogWeakReference;

        private InnerHandler(ImageVerifyDialog dialog) {
            mDialogWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            final ImageVerifyDialog dialog = mDialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                switch (msg.what) {
                    case MSG_DISMISS_WITH_SUCCEED:
                        dialog.dismissWithResult(true);
                        break;
                    case MSG_DISMISS_WITH_FAILED:
                        dialog.dismissWithResult(false);
                        break;
                }
            }
        }
    }

    /**
     * The single callback fires only after a verify POST succeeds and its delayed message is
     * handled.
     */
    public interface ImageAuthorVerifyDialogListener {

        void onVerifySucceed();

    }
}
