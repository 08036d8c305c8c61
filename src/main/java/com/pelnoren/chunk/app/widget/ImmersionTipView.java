/*
 * Shows a tip bar with optional left text, right text and button; it slides down into view, waits,
 * then slides back up. Callers set the texts, listener and timings first, then call showTipView,
 * which applies them and starts the animation. retractView or an upward swipe ends the display
 * early. The constructors inflate the layout, so they must finish before any setter runs, because
 * setLeftText already uses the left text view. onTouchEvent consumes touches that begin outside
 * the button's area.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * description:Tips 提示类
 */
public class ImmersionTipView extends LinearLayout {
    private String leftText;
    private String rightText;
    private String btnText;
    private View rootView;
    /**
     * The gesture's down position (touchX1, touchY1) and release height (touchY2), compared in
     * onTouchEvent for the swipe and button tests.
     */
    private float touchX1, touchY1, touchY2;
    private RelativeLayout mainView;
    private BaseTextView tv_left;
    private BaseTextView tv_right;
    private Button btn_confirm;
    private Context context;
    /**
     * Button position captured on each touch down, in its parent's coordinates.
     */
    private float btnX = 0f;
    private float btnY = 0f;
    private int durationAnim = 400;//动画时间
    private int delayAnim = 2000;//收起动画延迟时间
    /**
     * Created by the first showTipView; until then retractView and hideView do nothing.
     */
    AnimatorSet animSet;
    ObjectAnimator fadeAnim1;
    ObjectAnimator fadeAnim2;


    public void setLeftText(String leftText) {
        this.leftText = leftText;
        // Screen width in dp. Above 360, the left text is capped at the width minus 250 dp, so 411
        // dp gives a 161 dp maximum. Narrower screens leave the maximum width unchanged.
        int widthDip = (int) (DeviceConfig.displayWidthPixels() / DeviceConfig.getDensity());
        if (widthDip > 360) {
            tv_left.setMaxWidth(DipPxConversion.dip2px(context, widthDip - 250));
        }
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }


    public void setDurationAnim(int durationAnim) {
        this.durationAnim = durationAnim;
    }

    public void setDelayAnim(int delayAnim) {
        this.delayAnim = delayAnim;
    }

    public void setOnBtnClickListener(OnBaseClickListener onBtnClickListener) {
        // The listener is attached to the button only when showTipView runs.
        this.btnClickListener = onBtnClickListener;
    }

    /**
     * description:手动收起提示栏
     */
    public void retractView() {
        if (animSet != null) {
            hideView();
        }
    }

    public void showTipView() {
        // Each part is shown only for non-empty text, so null or empty strings hide it.
        if (!TextUtils.isEmpty(leftText)) {
            tv_left.setText(leftText);
            tv_left.setVisibility(VISIBLE);
        } else {
            tv_left.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tv_right.setText(rightText);
            tv_right.setVisibility(VISIBLE);
        } else {
            tv_right.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(btnText)) {
            btn_confirm.setText(btnText);
            btn_confirm.setVisibility(VISIBLE);
        } else {
            btn_confirm.setVisibility(GONE);
        }

        // Re-applied on every show, so a listener set after an earlier show still takes effect.
        btn_confirm.setOnClickListener(btnClickListener);
        showAnimator();
    }

    private void showAnimator() {
        // Stops any running slide before new animators replace it, so a repeated show starts again
        // from the top.
        if (animSet != null) {
            animSet.cancel();
        }
        fadeAnim1 = ObjectAnimator.ofFloat(this, "translationY", new float[]{-DipPxConversion.dip2px(context, 48.0f), DipPxConversion.dip2px(context, 48.0f)});
        fadeAnim1.setDuration(durationAnim);
        fadeAnim2 = ObjectAnimator.ofFloat(this, "translationY", new float[]{DipPxConversion.dip2px(context, 48.0f), -DipPxConversion.dip2px(context, 48.0f)});
        fadeAnim2.setDuration(durationAnim);
        fadeAnim2.setStartDelay(delayAnim);
        animSet = new AnimatorSet();
        // The upward slide starts only after the downward one ends, and its start delay adds to
        // that. With the defaults the bar animates for 400 + 2000 + 400 = 2800 ms.
        animSet.play(fadeAnim2).after(fadeAnim1);
        animSet.start();
    }

    /**
     * @description 初始化View
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, then added as a child of this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_immersion_tip, null);
        mainView = (RelativeLayout) rootView.findViewById(R.id.mainView);
        tv_left = (BaseTextView) rootView.findViewById(R.id.tv_left);
        tv_right = (BaseTextView) rootView.findViewById(R.id.tv_right);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        addView(rootView);
    }

    OnBaseClickListener btnClickListener;

    public ImmersionTipView(Context context) {
        super(context);
        init(context);
    }

    public ImmersionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImmersionTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void hideView() {
        if (animSet == null) {
            return;
        }
        animSet.cancel();
        // Cancels the scheduled return and runs a separate upward slide, which always starts from
        // 48 dp below.
        ObjectAnimator fadeAnim3 = ObjectAnimator.ofFloat(this, "translationY", new float[]{DipPxConversion.dip2px(context, 48.0f), -DipPxConversion.dip2px(context, 48.0f)});
        fadeAnim3.setDuration(durationAnim);
        fadeAnim3.start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event records where the gesture began and where the button is at that moment.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX1 = ev.getX();
            touchY1 = ev.getY();
            btnX = btn_confirm.getX();
            btnY = btn_confirm.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchY2 = ev.getY();
            // Moving up more than 10 dp between down and up hides the bar and consumes the
            // release.
            if ((touchY1 - touchY2) > DipPxConversion.dip2px(context, 10.0f)) {
                hideView();
                return true;
            }
        }
        // The hit area is the button's measured size plus 5 dp of height. Every event is tested
        // against the down point, so a gesture that begins on the button goes to View's handling
        // and any other gesture is consumed.
        final int touchX = btn_confirm.getMeasuredWidth();
        final int touchY = btn_confirm.getMeasuredHeight() + DipPxConversion.dip2px(context, 5.0f);
        if (touchX1 >= btnX && touchX1 <= (btnX + touchX) && touchY1 >= btnY && touchY1 <= (btnY + touchY)) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }
}
