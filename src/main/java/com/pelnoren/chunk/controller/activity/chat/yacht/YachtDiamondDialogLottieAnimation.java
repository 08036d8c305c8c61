/*
 * Shows a frameless dialog that plays a diamond-yacht Lottie animation for a private yacht
 * message. The static show(...) stores the message, the target user and a weak activity reference,
 * then hands the dialog to DialogHint. onCreateView inflates the visible layout plus a detached
 * head view. onViewCreated fills that head view and loadingComplete renders it into a bitmap for
 * LottieAnimationManager. Once the animation is built it plays, and a Task posted for five seconds
 * later reveals the sender tag and the goto button and allows closing; which names appear depends
 * on yourself().
 */
package com.pelnoren.chunk.controller.activity.chat.yacht;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.PrivateYachtMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class YachtDiamondDialogLottieAnimation extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    private static final String TAG = "YachtDiamondDialogLottieAnimation";

    /**
     * Held weakly so the dialog does not keep the activity reachable; provideActivity() reads it
     * and gets null once the activity is collected.
     */
    private WeakReference<FragmentActivity> mActRef;
    private PrivateYachtMessage mPrivateYachtMessage;
    private View rlTagView;
    /**
     * Inflated without a parent and never attached to a window; it exists only to be measured,
     * laid out and drawn into the bitmap handed to the animation.
     */
    private View bitmapView;
    private BaseUserEntity targetUser;
    private BaseTextView gotoView;
    private View rootView;
    private AutoHeightDefaultAnimationView mAutoWidthDefaultAnimationView;

    /**
     * Shared by rootView and gotoView, but rootView gets it only in the delayed task, so taps on
     * the background do nothing for the first five seconds. The goto branch does nothing when the
     * message is null; otherwise it opens the yacht home page if the activity is still alive, and
     * dismisses either way.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.rootView) {
                YachtDiamondDialogLottieAnimation.this.dismiss();
            } else if (id == R.id.gotoView) {
                if (mPrivateYachtMessage != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        MainWebActivity.openPage(activity, HelperUtils.getHelperAppInstance().getYachtHomeUrl());
                    }
                    YachtDiamondDialogLottieAnimation.this.dismiss();
                }
            }
        }
    };

    public YachtDiamondDialogLottieAnimation() {
        // Not cancelable at first, so back presses cannot close the dialog before the delayed task
        // calls setCancelable(true).
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(false);
    }

    /**
     * Returns null and shows nothing when the activity is null or finishing; otherwise returns the
     * DialogHint wrapping the new dialog after calling its show().
     */
    public static DialogHint show(FragmentActivity activity, PrivateYachtMessage privateYachtMessage,
                                  BaseUserEntity targetUser) {
        DialogHint dialogHint = null;
        if (activity != null && !activity.isFinishing()) {
            YachtDiamondDialogLottieAnimation dialog = new YachtDiamondDialogLottieAnimation();

            dialog.setPrivateYachtMessage(privateYachtMessage);
            dialog.setFragmentActivity(activity);
            dialog.setTargetUser(targetUser);

            dialogHint = DialogHint.make(dialog);
            dialogHint.show();
        }
        return dialogHint;
    }

    private void setTargetUser(BaseUserEntity targetUser) {
        this.targetUser = targetUser;
    }

    private void setFragmentActivity(FragmentActivity activity) {
        mActRef = new WeakReference<>(activity);
    }

    private void setPrivateYachtMessage(PrivateYachtMessage privateYachtMessage) {
        mPrivateYachtMessage = privateYachtMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.give_yacht_lottie_animation_layout, container, false);
        mAutoWidthDefaultAnimationView = (AutoHeightDefaultAnimationView) contentView.findViewById(R.id
                .autoHeightDefaultAnimationView);
        rlTagView = contentView.findViewById(R.id.rlTagView);
        rootView = contentView.findViewById(R.id.rootView);
        // Hidden until the delayed task makes it visible, so the sender tag appears only after the
        // animation has been running.
        rlTagView.setVisibility(View.GONE);

        // A null parent means the layout params come from the root XML alone; this view is sized
        // by hand in loadingComplete instead of by a parent.
        bitmapView = inflater.inflate(R.layout.yacht_gift_head_layout, null, false);
        gotoView = (BaseTextView) contentView.findViewById(R.id.gotoView);
        gotoView.setText(R.string.goto_yacht_home);
        gotoView.setOnClickListener(onBaseClickListener);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Without a message there is nothing to draw, so the animation is never generated and the
        // dialog stays non-cancelable with no click targets.
        if (bitmapView == null) {
            return;
        }
        if (mPrivateYachtMessage == null) {
            return;
        }
        BaseTextView textView = (BaseTextView) bitmapView.findViewById(R.id.giveTextView);
        textView.setText(mPrivateYachtMessage.getText());

        BaseTextView nameView = (BaseTextView) bitmapView.findViewById(R.id.nameView);

        // When the current user sent the message, the head shows the target user's nickname, or
        // the layout's own text if targetUser is null. Otherwise it shows the current user's
        // nickname.
        if (yourself()) {
            if (targetUser != null) {
                nameView.setText(targetUser.getNickname());
            }
        } else {
            nameView.setText(BaseUserConfig.ins().getUserNickname());
        }

        // The sender's nickname and circle-cropped portrait fill the tag view, with the default
        // head drawable as placeholder; with no sender the tag keeps its layout defaults but still
        // becomes visible later.
        BaseUserEntity self = mPrivateYachtMessage.getSender();
        if (self != null) {
            BaseTextView nickNameView = (BaseTextView) rlTagView.findViewById(R.id.tagUserName);
            nickNameView.setText(self.getNickname());
            ImageView avatarView = (ImageView) rlTagView.findViewById(R.id.tagUserAvatar);
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .displayer(new CircleBitmapDisplayer()).build();
            ImageLoader.ins().displayImage(self.getPortrait(), avatarView, options);
        }
        // Runs even when the sender is null, since the head bitmap needs only the message text and
        // name.
        loadingComplete();
    }

    private void loadingComplete() {
        // Exact specs force the head view to 643 x 756 px whatever its XML says, so the ARGB_8888
        // bitmap below is 643 * 756 * 4 = 1,944,432 bytes.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(643, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(756, View.MeasureSpec.EXACTLY);
        bitmapView.measure(widthSpec, heightSpec);
        bitmapView.layout(0, 0, bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());

        Bitmap mBitmap = Bitmap.createBitmap(bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        bitmapView.draw(canvas);

        // The callback can arrive after the fragment has left its activity, so the activity is
        // checked again before any view is touched.
        LottieAnimationManager.ins()
                .generateYachtDiamondAnimation(-47, mBitmap, new
                        LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            @Override
                            public void onBuildFinished(final AbsLottieAnimationEntity animationEntity) {
                                FragmentActivity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                //Prepare animation.
                                if (mAutoWidthDefaultAnimationView != null) {
                                    // The replacement text reuses the goto button's typeface so
                                    // the animated label matches the button font; the localized
                                    // diamond-level string is passed with the "ZUANSHI" key.
                                    Typeface wordTypeface = gotoView.getTypeface();
                                    String targetText = gotoView.getContext().getString(R.string.yacht_level_diamond);
                                    mAutoWidthDefaultAnimationView.prepareAndPlayAnimation(animationEntity,
                                            "ZUANSHI", targetText, wordTypeface);
                                }

                                // The task body runs on the UI thread and checks each view for
                                // null, since the fields are assigned in onCreateView.
                                Task task = new Task(-1, (currentTask, what, params) -> {
                                    if (rootView != null) {
                                        rootView.setOnClickListener(onBaseClickListener);
                                    }

                                    if (rlTagView != null) {
                                        rlTagView.setVisibility(View.VISIBLE);
                                    }

                                    if (gotoView != null) {
                                        // The sender does not get the goto button; everyone else,
                                        // including when the sender is unknown, sees it.
                                        gotoView.setVisibility(yourself() ? View.GONE : View.VISIBLE);
                                    }

                                    //Can auto dismiss.
                                    setCancelable(true);
                                });

                                // 5000 ms after the animation starts, the dialog becomes
                                // dismissible by tap and back press.
                                task.postToUI(5000L);
                            }
                        });
    }

    /**
     * Makes the dialog window draw under the status bar: on Lollipop and above with a transparent
     * bar and a stable fullscreen layout, on KitKat with the translucent-status flag; older
     * versions are left unchanged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                                .FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void show() {
        try {
            // Uses the activity stored by show(...) rather than getActivity(), because the
            // fragment is not attached yet at this point.
            FragmentActivity act = provideActivity();
            if (act != null && !act.isFinishing()) {
                show(act.getSupportFragmentManager(), TAG);
            }
        } catch (IllegalStateException ex) {
            // 如果当前界面进入后台，那么会抛出当前异常。
        }
    }

    @Override
    public void dismiss() {
        // Dismisses with state loss allowed so closing after the activity has saved its state does
        // not throw; any other exception is swallowed too.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Reports only whether the hosting activity is present and not finishing, not whether the
     * dialog window is on screen.
     */
    @Override
    public boolean isShowing() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef.get();
    }

    /**
     * True only when the message and its sender exist, gotoView has been inflated, and the
     * sender's id equals the logged-in user's id; before onCreateView it always returns false. For
     * example, a logged-in user 42 and sender 42 give true, so the goto button stays hidden.
     */
    public boolean yourself() {
        boolean yourSelf;
        int userId = BaseUserConfig.ins().getUserIdInt();
        if (mPrivateYachtMessage != null) {
            BaseUserEntity entity = mPrivateYachtMessage.getSender();
            if (entity != null && gotoView != null) {
                yourSelf = userId == entity.getUserId();
            } else {
                yourSelf = false;
            }
        } else {
            yourSelf = false;
        }
        return yourSelf;
    }
}
