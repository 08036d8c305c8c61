/*
 * Overlay that floats gift images upward. Each addGiftView call adds a 36dp image at the bottom
 * center, loads the URL into it and runs an animation set that scales it from 1 to 0.5, moves it
 * sideways along a random cubic curve and fades it. The image is removed when the set ends or is
 * cancelled. The measured size stored by onMeasure bounds every random point, so nothing is added
 * before the first measure.
 */
package com.pelnoren.chunk.app.widget.roomitem.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.Random;

public class AnimatorView extends RelativeLayout {
    private Interpolator interpolator;
    private int mWidth , mHeight;
    /**
     * Base duration; getAnimatorSet adds a random 0 to 1999 ms, so each run lasts 1500 to 3499 ms.
     */
    private final int mDuration = 1500;
    private final Random mRandom = new Random();
    private Context mContext;
    private LayoutParams params;
    private int width = 0;
    private int height  = 0;

    private DisplayImageOptions mDisplayImageOptions;

    public AnimatorView(Context context) {
        this(context,null);
    }

    public AnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        interpolator = new AccelerateDecelerateInterpolator();
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.homepage_roomcard_gift_default).setDuplicateLoadUriToDisplay(false).build();
        width = DipPxConversion.dip2px(context,36);
        height = DipPxConversion.dip2px(context,36);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
    }

    public void addGiftView(String imageUrl){
        // The random points also need mWidth greater than the image width and mHeight of at least
        // 2, because Random.nextInt requires a positive bound.
        if(mWidth>0 && mHeight>0) {
            final ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(params);
            addView(iv);
            ImageLoader.ins().displayImage(imageUrl,iv,mDisplayImageOptions);
            AnimatorSet mAnimatorSet = getAnimatorSet(iv);
            mAnimatorSet.start();
            // Removing the image on both end and cancel keeps finished views from piling up, and
            // the listener detaches itself first. Adding it just after start still catches the
            // end, which is delivered later.
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeListener(this);
                    removeView(iv);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animation.removeListener(this);
                    removeView(iv);
                }
            });
        }
    }

    private AnimatorSet getAnimatorSet(ImageView iv) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 0.5f);

        final AnimatorSet set = new AnimatorSet();
        ValueAnimator valueAnimator = getBezierAnimator(iv);
        set.setDuration(mRandom.nextInt(2000)+mDuration);
        set.playTogether(scaleX,scaleY,valueAnimator);
        // An interpolator set on an AnimatorSet is applied to each child, so the scale and the
        // path share the accelerate-decelerate timing.
        set.setInterpolator(interpolator);
        return set;
    }

    private ValueAnimator getBezierAnimator(final ImageView iv) {
        PointF[] pointFs = getPointFs();
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BasEvaluator(pointFs[1], pointFs[2]), pointFs[0], pointFs[3]);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();

                // Only x comes from the curve. y ignores the curve and falls with the interpolated
                // fraction from mHeight - height to 0: for mHeight 600 and height 108, fraction
                // 0.5 puts y at 246. Alpha falls from 1 to 0.2.
                iv.setX(pointF.x);
                iv.setY(mHeight - height - (mHeight-height)*animation.getAnimatedFraction());
                iv.setAlpha(1.0f-animation.getAnimatedFraction()*0.8f);
            }
        });
        valueAnimator.setTarget(iv);
        return valueAnimator;
    }

    private PointF[] getPointFs() {
        PointF[] pointFs = new PointF[4];
        Random random = new Random();
        pointFs[0] =new PointF();
        // Start x centers the image: with mWidth 500 and width 108 it is 196. The control points
        // and the end take a random x from 0 to mWidth - width - 1, which keeps the image inside
        // the view. The first control y lies in the lower half, the second in the upper half, and
        // the end within height of the top.
        pointFs[0].x =  (mWidth -width)/2.0f;
        pointFs[0].y = mHeight ;

        pointFs[1] =new PointF();
        pointFs[1].x = random.nextInt(mWidth-width);
        pointFs[1].y = random.nextInt(mHeight/2)+mHeight/2.0f;

        pointFs[2] =new PointF();
        pointFs[2].x = random.nextInt(mWidth-width);
        pointFs[2].y = random.nextInt(mHeight/2);

        pointFs[3] =new PointF();
        pointFs[3].x = random.nextInt(mWidth-width);
        pointFs[3].y = random.nextInt(height);
        return pointFs;
    }
}
