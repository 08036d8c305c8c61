/*
 * Shows a non-cancelable dialog that plays a gift animation for a private give message. A
 * separately inflated gift card is filled in onViewCreated with the gift name, gift image,
 * greeting text, recipient name and an optional limit-time label. When the gift image loads or
 * fails, loadingComplete draws that card into a fixed-size bitmap and passes it to
 * LottieAnimationManager. Once the animation is built it plays, and 3.5 seconds later the sender
 * tag appears, a dress/backpack button appears for any viewer other than the sender, and the
 * dialog becomes cancelable. The static show method sets the message, activity and target user
 * before the views are created, which the view callbacks rely on.
 */
package com.pelnoren.chunk.controller.activity.chat.give;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.PrivateGiveLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionActivity;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Implements DialogHint.BizarreTypeDialog, so a DialogHint can drive it through show, dismiss,
 * isShowing and provideActivity.
 */
public class GiveDialogLottieAnimationDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    private static final String TAG = "GiveDialogLottieAnimation";
    private AutoHeightDefaultAnimationView mAutoWidthDefaultAnimationView;
    /**
     * Created in loadingComplete and nulled in onDestroyView; onBuildFinished returns when this is
     * null, so a build that finishes after the view is gone posts nothing.
     */
    private Handler handler;
    /**
     * Held weakly so a queued dialog does not keep its activity alive; provideActivity reads it.
     */
    private WeakReference<FragmentActivity> mActRef;
    private PrivateGiveMessage mPrivateGiveMessage;
    /**
     * Never added to the dialog's hierarchy; it exists only to be rendered into the bitmap that
     * feeds the animation.
     */
    private View bitmapView;
    private View rlTagView;
    private BaseTextView gotoView;
    private BaseTextView limitTimeFlag;
    private BaseUserEntity targetUser;

    /**
     * The dialog stays non-cancelable until the delayed reveal in onBuildFinished calls
     * setCancelable(true).
     */
    public GiveDialogLottieAnimationDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(false);
    }

    /**
     * Returns null without showing anything when the activity is null or finishing. The three
     * setters run before show because onCreateView, onViewCreated and yourself read those fields.
     */
    public static DialogHint show(FragmentActivity activity, PrivateGiveMessage mPrivateGiveMessage, BaseUserEntity targetUser) {
        DialogHint mDialogHint = null;
        if (activity != null && !activity.isFinishing()) {
            GiveDialogLottieAnimationDialog bizarreNewDialog = new GiveDialogLottieAnimationDialog();
            bizarreNewDialog.setPrivateGiveMessage(mPrivateGiveMessage);
            bizarreNewDialog.setFragmentActivity(activity);
            bizarreNewDialog.setTargetUser(targetUser);
            mDialogHint = DialogHint.make(bizarreNewDialog);
            mDialogHint.show();
        }
        return mDialogHint;
    }

    private void setTargetUser(BaseUserEntity targetUser) {
        this.targetUser = targetUser;
    }

    private void setFragmentActivity(FragmentActivity mActRef) {
        this.mActRef = new WeakReference<>(mActRef);
    }

    private void setPrivateGiveMessage(PrivateGiveMessage mPrivateGiveMessage) {
        this.mPrivateGiveMessage = mPrivateGiveMessage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.give_lottie_animation_layout, container, false);
        mAutoWidthDefaultAnimationView = root.findViewById(R.id.autoHeightDefaultAnimationView);
        rlTagView = root.findViewById(R.id.rlTagView);
        // The tag row starts hidden and dismisses the dialog when clicked, so the dialog can be
        // closed only after the reveal has made it visible.
        rlTagView.setOnClickListener(onBaseClickListener);
        rlTagView.setVisibility(View.GONE);
        // Inflated with a null parent, so the card's root layout params are dropped and
        // loadingComplete measures it at its natural size.
        bitmapView = inflater.inflate(R.layout.give_head_layout, null, false);
        View editView = bitmapView.findViewById(R.id.editView);
        // Hides the edit field so it does not appear in the rendered card.
        editView.setVisibility(View.GONE);
        gotoView = root.findViewById(R.id.gotoView);
        // This label is in the card, not the root, so it is seen only inside the generated bitmap.
        limitTimeFlag = bitmapView.findViewById(R.id.limitTimeFlag);
        gotoView.setOnClickListener(onBaseClickListener);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without the card there is nothing to render, so no animation is built and the dialog
        // stays non-cancelable.
        if (bitmapView == null) {
            return;
        }
        if (mPrivateGiveMessage != null) {
            BaseTextView shopWishGoodsNameView = bitmapView.findViewById(R.id.shopWishGoodsNameView);
            String giftName = mPrivateGiveMessage.getGiftName();
            shopWishGoodsNameView.setText(giftName);
            // A limit-time dress with a positive duration shows the day label (duration 7 formats
            // limit_time_day2 with 7) and "go to use". Every other case shows "go to dress",
            // matching the branches in the click listener.
            if (mPrivateGiveMessage instanceof PrivateGiveLimitTimeDressMessage) {
                PrivateGiveLimitTimeDressMessage dressMessage = (PrivateGiveLimitTimeDressMessage) mPrivateGiveMessage;
                int duration = dressMessage.getDuration();
                if (duration > 0) {
                    limitTimeFlag.setText(limitTimeFlag.getContext().getString(R.string.limit_time_day2, duration));
                    limitTimeFlag.setVisibility(View.VISIBLE);
                    gotoView.setText(R.string.go_to_use);
                } else {
                    gotoView.setText(R.string.go_to_dress);
                }
            } else {
                gotoView.setText(R.string.go_to_dress);
            }

            BaseEditText giveTextView = bitmapView.findViewById(R.id.giveTextView);
            String text = mPrivateGiveMessage.getText();
            giveTextView.setText(text);
            BaseTextView userNameView = bitmapView.findViewById(R.id.userName);
            // When the viewer sent the gift, the card names the target user. Otherwise the viewer
            // is the recipient, so their own nickname is shown.
            if (yourself()) {
                if (targetUser != null) {
                    userNameView.setText(targetUser.getNickname());
                }
            } else {
                userNameView.setText(BaseUserConfig.ins().getUserNickname());
            }
            // The sender fills the root's tag row, with a circular avatar and the default head as
            // placeholder.
            BaseUserEntity sender = mPrivateGiveMessage.getSender();
            if (sender != null) {
                BaseTextView tagUserName = rlTagView.findViewById(R.id.tagUserName);
                tagUserName.setText(sender.getNickname());
                ImageView tagUserAvatar = rlTagView.findViewById(R.id.tagUserAvatar);
                DisplayImageOptions build = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
                ImageLoader.ins().displayImage(sender.getPortrait(), tagUserAvatar, build);
            }
            // Both background views start hidden, and the listener makes exactly one visible: the
            // loaded image on success or the fallback view on failure. Both paths then call
            // loadingComplete.
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.coins_shop_give_wish_goods_default).build();
            ImageView shopWishGoodsNameBgView = bitmapView.findViewById(R.id.shopWishGoodsNameBgView);
            shopWishGoodsNameBgView.setVisibility(View.GONE);
            ImageView shopWishGoodsNameBg2View = bitmapView.findViewById(R.id.shopWishGoodsNameBg2View);
            shopWishGoodsNameBg2View.setVisibility(View.GONE);
            ImageLoader.ins().displayImage(mPrivateGiveMessage.getGiftImage(), shopWishGoodsNameBgView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    shopWishGoodsNameBgView.setVisibility(View.GONE);
                    shopWishGoodsNameBg2View.setVisibility(View.VISIBLE);
                    loadingComplete();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    shopWishGoodsNameBgView.setVisibility(View.VISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.GONE);
                    loadingComplete();
                }

                // Cancellation, like start, does nothing, so a cancelled load never reaches
                // loadingComplete and no animation is built.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }

    }

    /**
     * Measures and lays out the detached card at its unspecified natural size so it has bounds. It
     * then draws the card scaled and centred into a 689x779 bitmap and asks LottieAnimationManager
     * to build the animation from it.
     */
    private void loadingComplete() {
        bitmapView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bitmapView.layout(0, 0, bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());

        // ARGB_8888 keeps an alpha channel, so areas the card does not paint remain transparent in
        // the generated image.
        Bitmap generatedBitmap = Bitmap.createBitmap(689, 779, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(generatedBitmap);
        float max1 = generatedBitmap.getWidth() * 1.0f / bitmapView.getWidth();
        float max2 = generatedBitmap.getHeight() * 1.0f / bitmapView.getHeight();
        // Taking the smaller ratio fits the whole card inside the bitmap while keeping its aspect.
        // For example, a 400x600 card gives 689/400 = 1.72 and 779/600 = 1.30, so the scale is
        // 1.30, height-bound, and the scaled width is about 519.
        float scale = Math.min(max1, max2);

        // save and restore bracket the translate and scale so they apply only to this one draw.
        canvas.save();
        // This translates by (target - scaled)/2, which is zero or positive on each axis (for
        // 700x700: about 0.5 and 44.5). It centres the scaled drawing in the bitmap, so the
        // offset sign matters if the card's size changes.
        canvas.translate((generatedBitmap.getWidth() - bitmapView.getWidth() * scale) / 2, (generatedBitmap.getHeight() - bitmapView.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        bitmapView.draw(canvas);
        canvas.restore();

        // The new Handler binds to the looper of the thread running loadingComplete; the delayed
        // reveal is posted on it.
        handler = new Handler();
        LottieAnimationManager.ins().generateWishAnimation(-11, generatedBitmap, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                // The build callback can arrive after the activity has finished, so it plays
                // nothing in that case.
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (handler == null) {
                    return;
                }

                if (mAutoWidthDefaultAnimationView != null) {
                    mAutoWidthDefaultAnimationView.prepareAndPlayAnimation(animationEntity);
                }

                // After 3500 ms the tag row and the goto button appear and the dialog becomes
                // cancelable. onDestroyView removes this runnable if it has not yet run.
                handler.postDelayed(() -> {
                    if (rlTagView != null) {
                        rlTagView.setVisibility(View.VISIBLE);
                    }
                    if (gotoView != null) {
                        // yourself is true for the sender, so only other viewers get the goto
                        // button.
                        gotoView.setVisibility(yourself() ? View.GONE : View.VISIBLE);
                    }
                    setCancelable(true);
                }, 3500);

            }
        });
    }

    /**
     * On Lollipop and later, clears the translucent flags and sets stable fullscreen layout and a
     * transparent system-bar background, so content extends under the status bar. On KitKat it
     * falls back to a translucent status bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if(window != null){
            setWindowWidthMatchParentAfterDialogCreated(dialog, 0, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every pending callback, including the reveal, then nulls the handler so a late
        // onBuildFinished returns early.
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    /**
     * Shows through the weakly held activity's fragment manager, and an IllegalStateException from
     * the transaction is swallowed, so a failed show simply does nothing.
     */
    @Override
    public void show() {
        try {
            FragmentActivity mActivity = provideActivity();
            if (mActivity != null && !mActivity.isFinishing()) {
                show(mActivity.getSupportFragmentManager(), TAG);
            }
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets dismissal run after the activity saved its state; any
            // exception is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports true whenever the fragment is attached to an unfinished activity, regardless of
     * whether the dialog window is on screen.
     */
    @Override
    public boolean isShowing() {
        FragmentActivity activity = getActivity();
        boolean isShowing = activity != null && !activity.isFinishing();
        return isShowing;
    }

    @Override
    public FragmentActivity provideActivity() {
        // Returns null once the referenced activity has been collected; show then skips showing.
        return mActRef.get();
    }

    /**
     * True only when the message has a sender, gotoView has been created and the sender's id
     * equals the current user's id. Before onCreateView it therefore returns false.
     */
    public boolean yourself() {
        int userId = BaseUserConfig.ins().getUserIdInt();
        boolean yourself = false;
        if (mPrivateGiveMessage != null) {
            BaseUserEntity sender = mPrivateGiveMessage.getSender();
            if (sender != null && gotoView != null) {
                yourself = userId == sender.getUserId();
            }
        }
        return yourself;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rlTagView) {
                dismiss();
            } else if (id == R.id.gotoView) {
                if (mPrivateGiveMessage != null) {
                    if (mPrivateGiveMessage instanceof PrivateGiveLimitTimeDressMessage) {
                        PrivateGiveLimitTimeDressMessage dressMessage = (PrivateGiveLimitTimeDressMessage) mPrivateGiveMessage;
                        int duration = dressMessage.getDuration();
                        // A positive duration opens the backpack with "decoration"; otherwise the
                        // dress collection opens with the type parsed from the product type.
                        if (duration > 0) {
                            UserAccountActivity.Companion.openBackPack(v.getContext(), "decoration");
                        } else {
                            DressCollectionActivity.open(v.getContext(), null, DressCollectionContract.DressType.parseDressType(mPrivateGiveMessage.getProductType()), true);
                        }
                    } else {
                        DressCollectionActivity.open(v.getContext(), null, DressCollectionContract.DressType.parseDressType(mPrivateGiveMessage.getProductType()), true);
                    }
                }
            }
        }
    };
}
