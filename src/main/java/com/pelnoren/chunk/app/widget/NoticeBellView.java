/*
 * Shows a 24dp bell icon centred in the frame, with a wrap-content container at the top-right that
 * holds a caller-supplied reminder view and starts fully transparent. start() plays a Lottie
 * animation from the assets folder. When that animation ends, shakeEnd() fades the bell out, swaps
 * in the static drawable and fades it back in. At the same time it pops the reminder container in.
 * end() stops any animation and restores the static icon, and initView() calls it so the static
 * bell shows from construction.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class NoticeBellView extends FrameLayout {
    /**
     * Field initialisers run right after super() and before the constructor body, so this pixel
     * size is ready when initView() builds the layout params.
     */
    private final int dip24 = DipPxConversion.dip2px(24);
    private FrameLayout lampRootView;
    private LottieAnimationView partyHome_lv_noticeLottie;
    public NoticeBellView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeBellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeBellView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Clearing the image and hiding the reminder container first means neither the static bell nor
     * an old reminder shows while the animation plays; shakeEnd() brings both back.
     */
    public void start(){
        if(partyHome_lv_noticeLottie != null){
            partyHome_lv_noticeLottie.setImageResource(0);
            lampRootView.setAlpha(0);
            partyHome_lv_noticeLottie.cancelAnimation();
            partyHome_lv_noticeLottie.setAnimation("anim/-104/data.json");
            partyHome_lv_noticeLottie.setImageAssetsFolder("anim/-104/images/");
            // Without removing old listeners first, each repeated start() would add another end
            // listener, and shakeEnd() would run once per earlier call.
            partyHome_lv_noticeLottie.removeAllAnimatorListeners();
            partyHome_lv_noticeLottie.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shakeEnd();
                }
            });
            partyHome_lv_noticeLottie.playAnimation();
        }
    }

    public void end(){
        partyHome_lv_noticeLottie.cancelAnimation();
        partyHome_lv_noticeLottie.setImageResource(R.drawable.public_icn_inform_80b_48);
        partyHome_lv_noticeLottie.setAlpha(1);
    }

    /**
     * Runs only from the Lottie end listener, so the bell swap and the reminder pop-in always
     * follow a finished start() animation.
     */
    private void shakeEnd(){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(partyHome_lv_noticeLottie,"alpha",1,0);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable is swapped while alpha is 0, so the jump from the last animation
                // frame to the static icon is not visible before the fade back to 1.
                partyHome_lv_noticeLottie.setImageResource(R.drawable.public_icn_inform_80b_48);
                ObjectAnimator.ofFloat(partyHome_lv_noticeLottie,"alpha",0,1).start();
            }
        });
        fadeOut.start();
        // Measuring with UNSPECIFIED specs gives the container its wrap-content size from its
        // children, even before it has been laid out; for example, a 20x20 reminder gives a pivot
        // of (10,10), so the scale grows from its centre.
        int specMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        lampRootView.measure(specMode, specSize);
        int measuredHeight = lampRootView.getMeasuredHeight();
        int measuredWidth = lampRootView.getMeasuredWidth();
        lampRootView.setPivotX(measuredWidth / 2f);

        lampRootView.setPivotY(measuredHeight / 2f);
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale overshoots from 0 to 1.2 and settles at 1 while alpha goes from 0 to 1. All three
        // run together for 1000 ms with deceleration, so most of the change happens early.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(lampRootView, "scaleX",  0f,1.2f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(lampRootView, "scaleY",  0f, 1.2f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(lampRootView, "alpha", 0f,1f);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(alphaAnim).with(scaleAnimX).with(scaleAnimY);
        animatorSet.start();
    }

    /**
     * The bell is added before the reminder container, so the FrameLayout draws the container on
     * top of the bell.
     */
    private void initView(Context context){
        partyHome_lv_noticeLottie = new LottieAnimationView(context);
        partyHome_lv_noticeLottie.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams lottieParams = new FrameLayout.LayoutParams(dip24,dip24);
        lottieParams.gravity = Gravity.CENTER;
        partyHome_lv_noticeLottie.setLayoutParams(lottieParams);
        this.addView(partyHome_lv_noticeLottie);

        lampRootView = new FrameLayout(context);
        lampRootView.setAlpha(0);
        FrameLayout.LayoutParams lampRootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lampRootParams.gravity = Gravity.RIGHT;
        // These margins are raw pixels, unlike the bell size, which is converted from dp.
        lampRootParams.topMargin = 2;
        lampRootParams.rightMargin = 2;
        lampRootView.setLayoutParams(lampRootParams);
        this.addView(lampRootView);
        end();
    }

    /**
     * Each call adds another child to the container. The child stays invisible until the next
     * shakeEnd() animates the container's alpha to 1.
     */
    public void setRemindLamp(View lampView) {
        this.lampRootView.addView(lampView);
    }

    /**
     * Only the container's alpha is reset, so its children stay attached and reappear on the next
     * shakeEnd().
     */
    public void hiddenRemindLampView(){
        if(lampRootView!= null) {
            lampRootView.setAlpha(0);
        }
    }
}
