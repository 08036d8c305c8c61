/*
 * A floating user avatar tile that bobs up and down for as long as it is attached to a window. XML
 * attributes set the bob distance, the random offset range, the avatar border and the background
 * drawable. The constructor reads them, records the starting translation and inflates the child
 * views. setUser sizes the three child views, picks a random bob duration, chooses the badge icon
 * and loads a blurred portrait. onAttachedToWindow builds the ObjectAnimator and starts it,
 * onDetachedFromWindow cancels and drops it, and setVisibility moves the tile to a random spot and
 * retargets the existing animator.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig;
import com.pelnoren.chunk.controller.activity.flashroom.hall.holders.carousel.UserSizeController;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.glimage.impl.blur.GaussianBlurImage;
import com.pelnoren.party.R;

import java.util.Random;

public class FlashVerticalAnimationView extends ConstraintLayout {

    /**
     * Shared by every instance and built lazily by getAvatarOptions; volatile so the
     * double-checked lock publishes a fully built object.
     */
    private static volatile DisplayImageOptions mAvatarOptions;

    private CircleImageView bgImageView;
    private CircleImageView userImageView;
    private ImageView sexImage;

    private UserSizeController.SizeEntity mSizeEntity;


    /**
     * Bob distance in pixels: the animator runs translationY between the resting value plus this
     * and the resting value itself.
     */
    private int translationY = 10;
    /**
     * Exclusive upper bounds of the random offset added to the resting translation each time the
     * view is shown; both must be positive, since Random.nextInt throws for zero or less.
     */
    private int translationPositionX = 20;
    private int translationPositionY = 20;
    /**
     * Translation captured right after construction. setVisibility offsets from it when showing
     * and restores it when hiding, so repeated shows never accumulate offsets.
     */
    private int oldTranslationPositionX;
    private int oldTranslationPositionY;

    private int stokeColor = Color.TRANSPARENT;
    private int stokeSize = 2;

    private Drawable bgDrawable;

    /**
     * Candidate bob durations in milliseconds; setUserSize picks one at random.
     */
    private final int[] mDurationArray = new int[]{
            4000, 6000
    };
    private final Random mRandom = new Random();

    private ObjectAnimator objectTranslateAnimator;

    /**
     * Read only when onAttachedToWindow builds the animator, so a duration picked later does not
     * reach an animator that already exists.
     */
    private int mDuration = mDurationArray[0];

    private void initData() {
        oldTranslationPositionX = (int) getTranslationX();
        oldTranslationPositionY = (int) getTranslationY();
    }

    public FlashVerticalAnimationView(Context context) {
        this(context, null);
    }

    public FlashVerticalAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashVerticalAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FlashVerticalAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each attribute falls back to the field's initial value when absent; bgDrawable stays
        // null if bg_src is unset.
        TypedArray att = context.obtainStyledAttributes(attrs, R.styleable.FlashVerticalAnimationView, defStyleAttr, 0);
        if (att != null) {
            translationY = att.getDimensionPixelSize(R.styleable.FlashVerticalAnimationView_translationY, translationY);

            translationPositionX = att.getDimensionPixelSize(R.styleable.FlashVerticalAnimationView_translationPositionX, translationPositionX);
            translationPositionY = att.getDimensionPixelSize(R.styleable.FlashVerticalAnimationView_translationPositionY, translationPositionY);

            stokeColor = att.getColor(R.styleable.FlashVerticalAnimationView_bg_stroke_color, stokeColor);
            stokeSize = att.getDimensionPixelSize(R.styleable.FlashVerticalAnimationView_bg_stroke_width, stokeSize);

            bgDrawable = att.getDrawable(R.styleable.FlashVerticalAnimationView_bg_src);

            // Recycled only after every attribute is read, because a recycled TypedArray must not
            // be used again.
            att.recycle();
        }
        // initData must run before anything changes the translation, because the captured values
        // become the base for every later offset. initView needs bgDrawable and the stroke values
        // already read.
        initData();
        initView(context);
    }

    private void initView(Context context) {

        // Because the layout is attached to this view, the returned view is this layout, so the
        // lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.flash_vertical_animation_user_layout, this, true);

        bgImageView = view.findViewById(R.id.bgView);
        bgImageView.setBackgroundDrawable(bgDrawable);
        userImageView = view.findViewById(R.id.userAvatarView);
        userImageView.setBorderColor(stokeColor);
        userImageView.setBorderWidth(stokeSize);
        sexImage = view.findViewById(R.id.sexView);

    }

    /**
     * Double-checked locking: the outer null check skips the lock once the options exist, and the
     * inner check stops two threads from both building them.
     */
    private static DisplayImageOptions getAvatarOptions() {
        if (mAvatarOptions == null) {
            synchronized (PendantAvatarView.class) {
                if (mAvatarOptions == null) {
                    mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .setDuplicateLoadUriToDisplay(false)
                    .build();
                }
            }
        }
        return mAvatarOptions;
    }


    /**
     * Applies the sizes in sizeEntity to the background, avatar and badge views, reapplies the
     * avatar border, and picks a random duration. sizeEntity must not be null, and each child must
     * carry ConstraintLayout params for the casts to hold.
     */
    private void setUserSize(UserSizeController.SizeEntity sizeEntity) {
        mSizeEntity = sizeEntity;

        ConstraintLayout.LayoutParams bgLayoutParams = (LayoutParams) bgImageView.getLayoutParams();
        bgLayoutParams.width = mSizeEntity.getBgSize();
        bgLayoutParams.height = mSizeEntity.getBgSize();
        bgImageView.setLayoutParams(bgLayoutParams);

        userImageView.setBorderColor(stokeColor);
        userImageView.setBorderWidth(stokeSize);
        ConstraintLayout.LayoutParams userLayoutParams = (LayoutParams) userImageView.getLayoutParams();
        userLayoutParams.width = mSizeEntity.getUserSize();
        userLayoutParams.height = mSizeEntity.getUserSize();
        userImageView.setLayoutParams(userLayoutParams);

        ConstraintLayout.LayoutParams sexLayoutParams = (LayoutParams) sexImage.getLayoutParams();
        sexLayoutParams.width = mSizeEntity.getSexSize();
        sexLayoutParams.height = mSizeEntity.getSexSize();
        sexImage.setLayoutParams(sexLayoutParams);

        // nextInt(2) yields 0 or 1, which gives a duration of 4000 or 6000 ms.
        int index = mRandom.nextInt(mDurationArray.length);
        if (index < mDurationArray.length) {
            mDuration = mDurationArray[index];
        }

    }

    public UserSizeController.SizeEntity getUserSize() {
        return mSizeEntity;
    }


    private int mUserId = 0;

    /**
     * When shown, the tile jumps to a random spot: with translationPositionX 20 and a resting X of
     * 0, X becomes a value from 0 to 19. Any existing animator gets new end values around the new
     * Y, so the bob does not snap back to the old spot. Any other visibility restores the resting
     * translation.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            int x = mRandom.nextInt(translationPositionX);
            int y = mRandom.nextInt(translationPositionY);
            setTranslationX(oldTranslationPositionX + x);
            setTranslationY(oldTranslationPositionY + y);
            if (objectTranslateAnimator != null) {
                float activityY = getTranslationY();
                // Runs from activityY plus translationY back to activityY, e.g. from 30 to 20 for
                // a 10 pixel bob at Y 20.
                objectTranslateAnimator.setFloatValues(activityY + translationY, activityY);
            }
        } else {
            setTranslationX(oldTranslationPositionX);
            setTranslationY(oldTranslationPositionY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * A null user is ignored and nothing changes. The badge shows a green check for the signed-in
     * user's id, otherwise a male or female icon, otherwise nothing, because resource 0 clears the
     * image.
     */
    public void setUser(BaseUserEntity user, UserSizeController.SizeEntity size) {
        if (user == null) {
            return;
        }
        this.mUserId = user.getUserId();
        setUserSize(size);
        if (user.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            sexImage.setImageResource(R.drawable.public_icn_checked_green_36);
        } else if (user.isMale()) {
            sexImage.setImageResource(R.drawable.public_sex_male);
        } else if (user.isFemale()) {
            sexImage.setImageResource(R.drawable.public_sex_female);
        } else {
            sexImage.setImageResource(0);
        }

        // The shared options supply the default head. On completion, a null bitmap falls back to
        // the default head; otherwise the bitmap is blurred by GaussianBlurImage and the result is
        // set from its callback. Failure and cancellation do nothing here.
        ImageLoader.ins().displayImage(user.getPortrait(), userImageView, getAvatarOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    userImageView.setImageResource(R.drawable.public_default_head);
                } else {
                    GaussianBlurImage gaussianBlurImage = new GaussianBlurImage(20, 50f, 1f);
                    gaussianBlurImage.process(loadedImage, false, bitmap -> userImageView.setImageBitmap(bitmap));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built only when none exists. Detaching clears the field, so each re-attach builds a
        // fresh animator from the current translation and mDuration. It starts after 500 ms and
        // reverses endlessly.
        if (objectTranslateAnimator == null) {
            float activityY = getTranslationY();
            objectTranslateAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("translationY", activityY + translationY, activityY));
            objectTranslateAnimator.setDuration(mDuration);
            objectTranslateAnimator.setStartDelay(500);
            objectTranslateAnimator.setRepeatMode(ValueAnimator.REVERSE);
            objectTranslateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectTranslateAnimator.setInterpolator(FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator());
        }
        objectTranslateAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared before cancel, so the next attach rebuilds the animator and
        // setVisibility no longer retargets a cancelled one.
        ObjectAnimator animator = objectTranslateAnimator;
        objectTranslateAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }
}
