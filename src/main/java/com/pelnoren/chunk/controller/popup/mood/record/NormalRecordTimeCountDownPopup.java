/*
 * Shows a transparent, non-touchable popup centred on the activity that counts down 3, 2, 1 and
 * then runs the supplied action. Each number is a one-second step that pops in from zero scale.
 * show() attaches the popup and starts the first step, and each step's end listener starts the
 * next one. The last step runs the action and calls stopNormalRecordTimeCountDown, which blanks
 * the view and dismisses the popup. The steps, pause() and resume() share mCurrentCountDownTime
 * and isPause, so a paused countdown never advances until resume().
 */
package com.pelnoren.chunk.controller.popup.mood.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import static com.pelnoren.chunk.app.utils.DipPxConversion.dip2px;

public class NormalRecordTimeCountDownPopup {

    private final Runnable mAction;
    private final WeakReference<Activity> mActivity;
    private final PopupWindow mPopWindow;
    private boolean isPause = false;
    /**
     * Number on screen. It goes 3, 2, 1 and becomes 0 once the action has run, after which pause()
     * and resume() do nothing.
     */
    private int mCurrentCountDownTime = 3;
    /**
     * Animator of the step in progress. End listeners compare against it, so only the current step
     * can advance the countdown.
     */
    private ValueAnimator mNormalRecordTimeCountDownAnimator;
    private final BaseTextView mAnimationView;

    public NormalRecordTimeCountDownPopup(Activity activity, boolean useWhiteText, Runnable action) {
        mActivity = new WeakReference<>(activity);
        mAction = action;
        mAnimationView = new BaseTextView(activity);
        mAnimationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 100 dp is converted to pixels and set in px units, so the size is not scaled a second
        // time.
        mAnimationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(100));
        // If the font asset cannot be loaded, the exception is swallowed and the default typeface
        // stays.
        try {
            mAnimationView.setTypeface(Typeface.createFromAsset(mAnimationView.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {

        }

        if (useWhiteText) {
            mAnimationView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            mAnimationView.setShadowLayer(dip2px(1.5F), 0, dip2px(1), ContextCompat.getColor(activity, R.color.yc_black_60));
        } else {
            mAnimationView.setTextColor(ContextCompat.getColor(activity, R.color.color_ff734b));
        }
        mAnimationView.setGravity(Gravity.CENTER);
        mPopWindow = new PopupWindow(mAnimationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither focusable nor touchable, so the popup does not take input from the activity.
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(false);
        mPopWindow.setClippingEnabled(true);
    }

    public boolean show() {
        // Returns early without starting a second chain of step animators.
        if (mPopWindow.isShowing()) {
            return true;
        }
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            Window window = activity.getWindow();
            // Success is reported once the window exists. The countdown only starts when a decor
            // view is there to anchor the popup.
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    mPopWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                    startNormalRecordTimeCountDown(mCurrentCountDownTime, mAction);
                }
                return true;
            }
        } catch (RuntimeException e) {

        }
        return false;
    }

    public void dismiss() {
        try {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    /**
     * 录歌界面的录音倒计时
     * @param times 当前显示的倒计时数字
     * @param action 倒计时结束后执行的操作
     */
    private void startNormalRecordTimeCountDown(final int times, final Runnable action) {
        // While paused no step begins, and resume() later restarts from mCurrentCountDownTime.
        if (isPause) {
            return;
        }
        mAnimationView.setScaleX(0F);
        mAnimationView.setScaleY(0F);
        mAnimationView.setText(String.valueOf(times));
        mAnimationView.setVisibility(View.VISIBLE);
        // Measures the view at its natural size so the pivot sits at its centre and the number
        // grows outward from there.
        mAnimationView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mAnimationView.setPivotX(mAnimationView.getMeasuredWidth() / 2F);
        mAnimationView.setPivotY(mAnimationView.getMeasuredHeight() / 2F);
        mNormalRecordTimeCountDownAnimator = ValueAnimator.ofFloat(0, 1);
        mNormalRecordTimeCountDownAnimator.setDuration(1000);
        mNormalRecordTimeCountDownAnimator.addUpdateListener(animation ->  {
            if (mAnimationView != null) {
                float fraction = animation.getAnimatedFraction();
                // Over the first fifth of the second, scale is fraction × 5, so 0.1 gives 0.5 and
                // 0.2 gives 1.0. For the remaining 800 ms it is pinned at 1, and the checks skip
                // redundant setter calls.
                if (fraction <= 0.2F) {
                    mAnimationView.setScaleX(fraction * 5);
                    mAnimationView.setScaleY(fraction * 5);
                } else {
                    if (mAnimationView.getScaleX() != 1) {
                        mAnimationView.setScaleX(1);
                    }
                    if (mAnimationView.getScaleY() != 1) {
                        mAnimationView.setScaleY(1);
                    }
                }
            }
        });
        mNormalRecordTimeCountDownAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are dropped first so this body runs at most once per animator.
                animation.removeAllListeners();
                if (isPause) {
                    return;
                }
                // Ignores the end of an animator that has since been replaced or cleared.
                if (animation == mNormalRecordTimeCountDownAnimator) {
                    // Steps go 3 → 2 → 1, and any other value ends the countdown. The field is
                    // updated before the next step so pause() and resume() see the new number.
                    if (times == 3) {
                        mNormalRecordTimeCountDownAnimator = null;
                        mCurrentCountDownTime = 2;
                        startNormalRecordTimeCountDown(mCurrentCountDownTime, action);
                    } else if (times == 2) {
                        mNormalRecordTimeCountDownAnimator = null;
                        mCurrentCountDownTime = 1;
                        startNormalRecordTimeCountDown(mCurrentCountDownTime, action);
                    } else {
                        // Zero marks completion. The action runs before the popup is dismissed.
                        mCurrentCountDownTime = 0;
                        if (action != null) {
                            action.run();
                        }
                        stopNormalRecordTimeCountDown();
                    }
                }
            }
        });
        mNormalRecordTimeCountDownAnimator.start();
    }

    /**
     * 停止录歌界面的录音倒计时
     */
    private void stopNormalRecordTimeCountDown() {
        if (mNormalRecordTimeCountDownAnimator != null) {
            // Listeners are removed before end() so ending the animator cannot re-enter the end
            // listener and schedule another step.
            mNormalRecordTimeCountDownAnimator.removeAllListeners();
            mNormalRecordTimeCountDownAnimator.end();
            mNormalRecordTimeCountDownAnimator = null;
        }
        mAnimationView.setText(R.string.def_string);
        mAnimationView.setScaleX(0F);
        mAnimationView.setScaleY(0F);
        mAnimationView.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * 继续录歌界面的录音倒计时
     */
    public void resume() {
        int time = this.mCurrentCountDownTime;
        // No-op once the countdown has finished or when it is not paused.
        if (time <= 0) {
            return;
        }
        if (!isPause) {
            return;
        }
        isPause = false;
        // A paused step continues where it stopped. With no animator, as when pause() came before
        // show() started a step, a fresh step starts showing the current number.
        if (mNormalRecordTimeCountDownAnimator != null) {
            mNormalRecordTimeCountDownAnimator.resume();
        } else {
            startNormalRecordTimeCountDown(time, mAction);
        }
    }

    /**
     * 暂停录歌界面的录音倒计时
     */
    public void pause() {
        // No-op after completion or when already paused. With no step running, only the flag is
        // set, which stops the next step from starting.
        if (mCurrentCountDownTime <= 0) {
            return;
        }
        if (isPause) {
            return;
        }
        isPause = true;
        if (mNormalRecordTimeCountDownAnimator != null) {
            mNormalRecordTimeCountDownAnimator.pause();
        }
    }

}
