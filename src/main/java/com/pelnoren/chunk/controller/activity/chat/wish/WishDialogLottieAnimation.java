/*
 * Shows a frameless dialog for a private wish message that cannot be cancelled at first. It fills
 * a header view that is never attached to the screen with names, prices, text and the gift image.
 * When the image load finishes or fails, it draws that header into a 682x756 bitmap and gives the
 * bitmap to the Lottie manager to build and play an animation. 3500 ms after the animation is
 * built, the close tag appears and the dialog becomes cancelable. The send button makes a wish
 * request through the model, which reports back through this class's callback methods. On success,
 * a second hidden layout is captured to an image file, sent as a chat message, and the dialog
 * closes.
 */
package com.pelnoren.chunk.controller.activity.chat.wish;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.PrivateWishLimitTimeDressMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Serves both as the dialog wrapped by DialogHint and as the model's callback target, so request
 * results come back to this instance.
 */
public class WishDialogLottieAnimation extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, WishDialogLottieAnimationModel.IModelDataCallback {
    private static final String TAG = "WishDialogLottieAnimation";
    /**
     * A header that is never added to the dialog's hierarchy; showAnimation only measures it, lays
     * it out and draws it into a bitmap.
     */
    private View bitmapView;
    /**
     * Created in showAnimation and set to null in onDestroyView; the build callback returns early
     * when it is null, so nothing plays after the view is gone.
     */
    private Handler handler;
    private AutoHeightDefaultAnimationView mAutoWidthDefaultAnimationView;
    private BaseTextView goldNumberView;
    private BaseTextView goldOriginalView;
    private BaseTextView limitTimeFlag;
    private BaseUserEntity targetUser;
    private final WishDialogLottieAnimationModel mWishDialogLottieAnimationModel;
    /**
     * A weak reference so a pending dialog does not keep the activity alive; provideActivity and
     * requestWishSuccess treat a collected activity as absent.
     */
    private WeakReference<FragmentActivity> mActRef;//上下文
    private PrivateWishMessage mPrivateWishMessage;
    private View rlTagTabView;
    private View rlTagView;

    /**
     * One listener handles both clickable views: the send button makes the wish request and the
     * close tag dismisses the dialog.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.sendWishView:
                    // If show() never supplied a user or message, the tap does nothing.
                    if (null != targetUser && null != mPrivateWishMessage && null != mWishDialogLottieAnimationModel) {
                        int userId = targetUser.getUserId();
                        int productId = mPrivateWishMessage.getProductId();
                        // Plain wish messages send a duration of 0; only limit-time dress messages
                        // carry a day count.
                        int duration = 0;
                        if (mPrivateWishMessage instanceof PrivateWishLimitTimeDressMessage){
                            duration = ((PrivateWishLimitTimeDressMessage)mPrivateWishMessage).getDuration();
                        }
                        mWishDialogLottieAnimationModel.requestWish(getActivity(), userId, productId, duration);
                    }
                    break;
                case R.id.rlTagView:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The dialog stays non-cancelable until the delayed reveal in showAnimation calls
     * setCancelable(true). The model is created here and gets this instance as its callback before
     * any click can reach it.
     */
    public WishDialogLottieAnimation() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(false);
        mWishDialogLottieAnimationModel = new WishDialogLottieAnimationModel();
        mWishDialogLottieAnimationModel.setIModelDataCallback(this);
    }

    /**
     * 显示愿望盒子弹窗
     */
    public static DialogHint show(FragmentActivity fragmentActivity, PrivateWishMessage message, BaseUserEntity user) {
        // A null or finishing activity returns null and nothing is shown.
        if (null == fragmentActivity || fragmentActivity.isFinishing()) {
            return null;
        }
        // The three setters run before make.show(), so the message, activity and user are in place
        // when the dialog is shown.
        WishDialogLottieAnimation alert = new WishDialogLottieAnimation();
        alert.setPrivateWishMessage(message);
        alert.setFragmentActivity(fragmentActivity);
        alert.setTargetUser(user);
        DialogHint make = DialogHint.make(alert);
        make.show();
        return make;
    }

    private void setTargetUser(BaseUserEntity targetUser) {
        this.targetUser = targetUser;
    }

    private void setFragmentActivity(FragmentActivity fragmentActivity) {
        mActRef = new WeakReference<>(fragmentActivity);
    }

    private void setPrivateWishMessage(PrivateWishMessage message) {
        this.mPrivateWishMessage = message;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.wish_lottie_animation_layout, container, false);
        mAutoWidthDefaultAnimationView = inflate.findViewById(R.id.autoHeightDefaultAnimationView);
        // The header is inflated separately from the dialog layout because it is only rendered
        // into a bitmap; its editView is hidden so the capture has no input field.
        bitmapView = inflater.inflate(R.layout.wish_head_layout, container, false);
        View viewById = bitmapView.findViewById(R.id.editView);
        viewById.setVisibility(View.GONE);
        rlTagView = inflate.findViewById(R.id.rlTagView);
        rlTagTabView=inflate.findViewById(R.id.rlTagTabView);
        rlTagView.setOnClickListener(onBaseClickListener);
        // The close tag stays hidden until the delayed reveal in showAnimation.
        rlTagView.setVisibility(View.GONE);
        //金币数量
        goldNumberView = inflate.findViewById(R.id.goldNumberView);
        //原价
        goldOriginalView = inflate.findViewById(R.id.goldOriginalView);
        //删除线
        goldOriginalView.getPaint().setStrikeThruText(true);
        // The day label lives in the header, not the dialog layout, so it ends up in the captured
        // bitmap.
        limitTimeFlag = bitmapView.findViewById(R.id.limitTimeFlag);

        View viewBtnById = inflate.findViewById(R.id.sendWishView);
        viewBtnById.setOnClickListener(onBaseClickListener);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Returns early if onCreateView did not produce the header view.
        if (null == bitmapView) {
            return;
        }
        BaseTextView userNameView = bitmapView.findViewById(R.id.userName);
        // If the current user sent the message, the header shows the target user's nickname;
        // otherwise it shows the current user's own nickname.
        if (yourself()) {
            if (null != targetUser) {
                userNameView.setText(targetUser.getNickname());
            }
        } else {
            userNameView.setText(BaseUserConfig.ins().getUserNickname());
        }
        if (null != mPrivateWishMessage) {
            goldNumberView.setText(String.valueOf(mPrivateWishMessage.getGiftPrice()));
            // When the original price is 0, the struck-through view keeps whatever text the layout
            // gives it.
            if (mPrivateWishMessage.getGiftOriginalPrice()!=0){
                goldOriginalView.setText(String.valueOf(mPrivateWishMessage.getGiftOriginalPrice()));
            }
            BaseTextView shopGoodsNameView = bitmapView.findViewById(R.id.shopWishGoodsNameView);
            shopGoodsNameView.setText(mPrivateWishMessage.getGiftName());
            if (mPrivateWishMessage instanceof PrivateWishLimitTimeDressMessage){
                int day = ((PrivateWishLimitTimeDressMessage) mPrivateWishMessage).getDuration();
                // The label appears only for positive durations; for example, 7 is formatted into
                // limit_time_day2 as the day count.
                if (day>0){
                    limitTimeFlag.setVisibility(View.VISIBLE);
                    limitTimeFlag.setText(limitTimeFlag.getContext().getString(R.string.limit_time_day2,day));
                }
            }
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.coins_shop_give_wish_goods_default).build();
            ImageView shopWishGoodsNameBgView = bitmapView.findViewById(R.id.shopWishGoodsNameBgView);
            // Both gift image views start hidden, and the load result shows exactly one: the
            // loaded image on success, the fallback view on failure.
            shopWishGoodsNameBgView.setVisibility(View.GONE);
            ImageView shopWishGoodsNameBg2View = bitmapView.findViewById(R.id.shopWishGoodsNameBg2View);
            shopWishGoodsNameBg2View.setVisibility(View.GONE);
            // showAnimation is called from the success and failure callbacks, so the capture waits
            // for the gift image; onLoadingCancelled does not call it.
            ImageLoader.ins().displayImage(mPrivateWishMessage.getGiftImage(), shopWishGoodsNameBgView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    shopWishGoodsNameBgView.setVisibility(View.GONE);
                    shopWishGoodsNameBg2View.setVisibility(View.VISIBLE);
                    showAnimation();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    shopWishGoodsNameBgView.setVisibility(View.VISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.GONE);
                    showAnimation();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Puts the wish text into the header's giveTextView.
            BaseEditText giveView = bitmapView.findViewById(R.id.giveTextView);
            giveView.setText(mPrivateWishMessage.getText());
        }
    }

    /**
     * Draws the laid-out header into a fixed-size bitmap, centred and scaled to fit, then asks the
     * Lottie manager to build the wish animation from it.
     */
    private void showAnimation() {


        // UNSPECIFIED lets the parentless view take its natural size, and layout assigns bounds so
        // getWidth and getHeight are non-zero for the scale below.
        bitmapView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bitmapView.layout(0, 0, bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());

        final Bitmap bitmap = Bitmap.createBitmap(682, 756, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Keeps the aspect ratio by taking the smaller ratio; for example, a 341x300 view gives
        // min(682/341 = 2.0, 756/300 = 2.52) = 2.0.
        float scale = Math.min(bitmap.getWidth() * 1f / bitmapView.getWidth(), bitmap.getHeight() * 1f / bitmapView.getHeight());

        canvas.save();
        // Shifts by half the difference between the bitmap size and the scaled view size. With
        // scale 2.0 and a 341x300 view that is (682-682)/2 = 0 and (756-600)/2 = 78.
        canvas.translate((bitmap.getWidth() - scale * bitmapView.getWidth()) / 2f, (bitmap.getHeight() - scale * bitmapView.getHeight()) / 2f);
        // The scale is applied after the translate, so the offset is in bitmap pixels while the
        // view draws in its own units.
        canvas.scale(scale, scale);
        bitmapView.draw(canvas);
        canvas.restore();
        // Posts the delayed reveal on the looper of the thread that calls showAnimation, which is
        // the image loader's callback thread.
        handler = new Handler();
        LottieAnimationManager.ins().generateWishAnimation(-10, bitmap, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity absLottieAnimationEntity) {
                FragmentActivity activity = getActivity();
                // Skips playing and revealing if the activity is gone or onDestroyView has already
                // cleared the handler.
                if (activity == null || activity.isFinishing() || handler == null) {
                    return;
                }
                if (mAutoWidthDefaultAnimationView != null) {
                    mAutoWidthDefaultAnimationView.prepareAndPlayAnimation(absLottieAnimationEntity);
                }

                // After 3500 ms the close tag appears, the tab row stays hidden for the sender,
                // and the dialog becomes cancelable.
                handler.postDelayed(() -> {
                    if (rlTagView != null) {
                        rlTagView.setVisibility(View.VISIBLE);
                    }
                    if (rlTagTabView!=null){
                        rlTagTabView.setVisibility(yourself()? View.GONE : View.VISIBLE);
                    }
                    setCancelable(true);
                }, 3500);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the dialog exists, so getDialog and its window can be used here.
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            setWindowWidthMatchParentAfterDialogCreated(dialog, 0, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Translucent bar flags are cleared first because, while set, they stop
                // setStatusBarColor from taking effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                // 沉浸式效果
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before Lollipop no bar colour can be set, so a translucent status bar is used
                // instead.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the pending reveal and clears the handler, so a build callback that arrives
        // later returns without touching views.
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    @Override
    public void show() {
        // If the activity is missing or finishing, nothing is shown; an IllegalStateException from
        // the fragment manager is caught and ignored.
        try {
            FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), "WishDialogLottieAnimation");
            }
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void dismiss() {
        try {
            // Uses dismissAllowingStateLoss so dismissing also works after the activity has saved
            // its state; any exception is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        // Reflects only whether the fragment is attached to a live activity, not whether the
        // dialog window is visible.
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        // Returns null once the weakly held activity has been collected.
        return mActRef.get();
    }


    /**
     * True only when the message has a sender whose id equals the current user id; a null message
     * or sender gives false.
     */
    public boolean yourself() {
        int currentUserId = BaseUserConfig.ins().getUserIdInt();
        boolean isSender = false;
        if (null != mPrivateWishMessage) {
            BaseUserEntity sender = mPrivateWishMessage.getSender();
            if (null != sender && currentUserId == sender.getUserId()) {
                isSender = true;
            }
        }
        return isSender;
    }

    @Override
    public void requestWishFailed(int errorCode, String message) {
        // Handles only these two codes; any other error code gets no handling here. 600053 shows
        // an already-owned toast.
        if (errorCode == 600053) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastUtils.showText(activity.getString(R.string.party_already_has_dress));
            }
        }else if (errorCode==450003){
            Activity activity = getActivity();
            if (activity!=null){
                // The recharge action opens the account screen on the top activity from
                // ActivityStack and ignores any exception.
                DialogHint.make(DialogConfig.Type.Cancelable,activity,activity.getString(R.string.gift_box_need_recharge),R.string.common_recharge,()->{
                    try {
                        Activity activity1 = ActivityStack.getTop();
                        if (activity1 != null && !activity1.isFinishing()) {
                            UserAccountActivity.Companion.open(activity1, 1, null);
                        }
                    }catch (Exception e){
                    }
                },R.string.cancel,null).show();
            }
        }
    }


    @Override
    public void requestWishSuccess() {
        // Uses the activity from the weak reference rather than getActivity, and stops if it has
        // been collected or is finishing.
        FragmentActivity activity = mActRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Inflated with no parent and never attached; it exists only to be captured as the image
        // that is sent.
        View viewTV = activity.getLayoutInflater().inflate(R.layout.wish_fix_layout, null);
        View viewById = viewTV.findViewById(R.id.editView);
        viewById.setVisibility(View.GONE);
        // A local copy, so both image callbacks use the same message even though the field is
        // mutable.
        PrivateWishMessage wishMessage = mPrivateWishMessage;
        if (wishMessage == null)  {
            return;
        }
        BaseTextView shopGoodsNameView = viewTV.findViewById(R.id.shopWishGoodsNameView);
        shopGoodsNameView.setText(wishMessage.getGiftName());
        BaseEditText giveView = viewTV.findViewById(R.id.giveTextView);
        giveView.setText(wishMessage.getText());
        // Both name fields and the avatar show the current user, not the wish target.
        String userNickname = BaseUserConfig.ins().getUserNickname();
        BaseTextView tagUserName = viewTV.findViewById(R.id.tagUserName);
        BaseTextView userNameView = viewTV.findViewById(R.id.userName);
        userNameView.setText(userNickname);
        tagUserName.setText(userNickname);
        ImageView tagUserAvatarView = viewTV.findViewById(R.id.tagUserAvatar);
        String userPortrait = BaseUserConfig.ins().getUserPortrait();
        if (wishMessage instanceof PrivateWishLimitTimeDressMessage){
            int day = ((PrivateWishLimitTimeDressMessage) wishMessage).getDuration();
            BaseTextView limitTimeFlagView = viewTV.findViewById(R.id.limitTimeFlag);
            if (day>0){
                limitTimeFlagView.setVisibility(View.VISIBLE);
                limitTimeFlagView.setText(limitTimeFlagView.getContext().getString(R.string.limit_time_day2,day));
            }
        }
        // The loads are chained: avatar, then gift image, then send. Each step continues after a
        // failure as well as a success, so a picture is still sent when a load fails.
        ImageLoader.ins().displayImage(userPortrait, tagUserAvatarView, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                buildWishPicture(viewTV, wishMessage.getGiftImage());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                buildWishPicture(viewTV, wishMessage.getGiftImage());
            }
        });
    }

    /**
     * Loads the gift image into the hidden layout, and sends the picture whether that load
     * succeeds or fails.
     */
    private void buildWishPicture(View rootView, String url) {
        ImageView shopWishGoodsNameBgView = rootView.findViewById(R.id.shopWishGoodsNameBgView);
        ImageLoader.ins().displayImage(url, shopWishGoodsNameBgView, LoadImageUtils.getBuilder(R.drawable.coins_shop_goods_default).build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                send(rootView);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                send(rootView);
            }
        });
    }

    private void send(View rootView) {
        // The inflated view has no parent, so it must be measured and laid out before it can draw
        // into the drawing cache.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        rootView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rootView.getDrawingCache();
        // The cache is copied because setDrawingCacheEnabled(false) releases the view's cached
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);
        rootView.setDrawingCacheEnabled(false);
        // A timestamp prefix gives each capture its own file name in the chat image cache.
        String fileName = System.currentTimeMillis() + "party_wish_fix.tmp";
        String path = BitmapUtil.saveBitmap(bitmap, SDCardConfig.CHAT_SHARE_IMAGE_CACHE, fileName);
        // The bitmap is recycled once it has been saved, because only the file path is sent.
        bitmap.recycle();
        IMManagerParty.instance().getExtChat().getMessageSender().sendFixWish(targetUser, path, 0);
        // Closes the dialog right after the send call is issued.
        dismiss();
    }

}
