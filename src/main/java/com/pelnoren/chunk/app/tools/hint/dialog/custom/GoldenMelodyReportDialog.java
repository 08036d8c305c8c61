/*
 * In-layout report prompt rather than a window: the constructor inflates a panel for the given
 * parent, fills in the user's avatar, nickname and a localized tip, wires its buttons and starts a
 * countdown at once. show() adds the panel to the parent and slides it up from its own height,
 * waiting for the first layout when that height is still unknown. Each tick rewrites the decline
 * button's seconds and the end dismisses; decline and close dismiss, while confirm runs the
 * HintAction. dismiss() stops the timer, slides the panel down and then removes it, and isShowing
 * means the panel has a parent.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GoldenMelodyReportDialog implements DialogHint.BizarreTypeDialog {
    /**
     * Tick interval of the countdown in milliseconds.
     */
    public static final int TIME = 1000;
    /**
     * Held weakly; show() does nothing once it has been cleared.
     */
    private final WeakReference<ViewGroup> parent;
    private final HintAction nHintAction;
    private final View rootView;
    private CountDownTimer mCountDownTimer;
    private BaseTextView goldenMelodyRoomMainFragment_reportUserNoBtn;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public GoldenMelodyReportDialog(final ViewGroup parent, final Activity activity, BaseUserEntity nBaseUserEntity, final int time,
                                    MultiLanguageString language, HintAction nHintAction, DialogInterface.OnCancelListener cancelListener) {
        this.parent = new WeakReference<>(parent);
        this.nHintAction = nHintAction;
        // Inflated against the parent with attachToRoot false, so layout params suit the container
        // but the panel is added only in show().
        rootView = LayoutInflater.from(activity).inflate(R.layout.golden_melody_room_report_layout, parent, false);

        ImageView icv_head = rootView.findViewById(R.id.userAvatar);
        // With no user the constructor stops here, leaving avatar, tip, click listeners and
        // countdown unset.
        if (nBaseUserEntity == null) {
            return;
        }
        DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.ins().displayImage(nBaseUserEntity.getPortrait(), icv_head, options);
        NicknameView reportNickname = rootView.findViewById(R.id.icv_nickname);
        reportNickname.setNickname(nBaseUserEntity);
        BaseTextView goldenMelodyRoomMainFragment_reportTipsView = rootView.findViewById(R.id.reportTipsView);

        // An empty result keeps the layout's default tip text.
        String text = LangManager.instance().findValidText(null, language);
        if (!TextUtils.isEmpty(text)) {
            goldenMelodyRoomMainFragment_reportTipsView.setText(text);
        }
        goldenMelodyRoomMainFragment_reportUserNoBtn = rootView.findViewById(R.id.goldenMelodyRoomMainFragment_reportUserNoBtn);
        goldenMelodyRoomMainFragment_reportUserNoBtn.setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.yesBtn).setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.goldenMelodyRoomMainFragment_reportUserCloseView).setOnClickListener(onBaseClickListener);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The time argument is in seconds; for example 5 gives 5000 ms and an initial label of 5.
        int countdownMill= time * 1000;
        goldenMelodyRoomMainFragment_reportUserNoBtn.setText(String.format(activity.getResources().getString(R.string.golden_melody_room_target_report_no), String.valueOf(countdownMill / 1000)));
        mCountDownTimer = new CountDownTimer(countdownMill, TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so a tick with 4999 ms left shows 4.
                goldenMelodyRoomMainFragment_reportUserNoBtn.setText(String.format(activity.getResources().getString(R.string.golden_melody_room_target_report_no), String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Reaching zero dismisses the prompt just as the decline button does.
                dismiss();
            }
        };
        // Started at construction, not in show(), so the time runs from when the prompt is
        // created.
        mCountDownTimer.start();
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Confirm runs the action but leaves the prompt and its countdown running.
            if (id == R.id.goldenMelodyRoomMainFragment_reportUserNoBtn || id ==  R.id.goldenMelodyRoomMainFragment_reportUserCloseView){
                dismiss();
            }else if(id == R.id.yesBtn && nHintAction != null){
                nHintAction.onAction();
            }
        }
    };

    @Override
    public void show() {
        ViewGroup parent = this.parent.get();
        if (parent != null) {
            parent.addView(rootView);
            // Before the first layout the height is 0, which would make the slide-in start at 0,
            // so the listener waits for layout and removes itself before animating.
            if (rootView.getHeight() <= 0) {
                if (mLayoutListener == null) {
                    mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onGlobalLayout() {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            inGoldenMelodyReportDialogAnimation();
                        }
                    };
                }
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            } else {
                inGoldenMelodyReportDialogAnimation();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void dismiss() {
        // Cancelling stops onFinish from calling dismiss again later.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Removes a pending layout listener so an early dismiss does not trigger the slide-in
        // afterward.
        if(mLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        // Only an attached panel animates out; removal happens when the animation ends, so
        // isShowing stays true until then.
        if (rootView.getParent() != null) {
            outGoldenMelodyReportDialogAnimation();
        }
    }

    @Override
    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    @Override
    public Activity provideActivity() {
        // The panel's context comes from the activity's inflater; a context that is not an
        // Activity yields null.
        Context context = rootView.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * 加载dialog动画
     */
    private void inGoldenMelodyReportDialogAnimation() {
        // Starts one panel height below its place and moves up to 0 over 350 ms, accelerating.
        float dialogTranslationHeight = rootView.getHeight();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rootView, "translationY", dialogTranslationHeight, 0);
        objectAnimator.setDuration(350);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);

            }
        });
        animatorSet.start();
    }

    /**
     * 移除dialog动画
     */
    private void outGoldenMelodyReportDialogAnimation() {
        // The view slides down by its own height, then detaches from whatever parent it has at
        // that time.
        float dialogTranslationHeight = rootView.getHeight();
        // Takes 350 ms with the default interpolator, unlike the accelerating slide-in.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rootView, "translationY", 0, dialogTranslationHeight);
        objectAnimator.setDuration(350);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeListener(this);
                ViewParent parent = GoldenMelodyReportDialog.this.rootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(GoldenMelodyReportDialog.this.rootView);
                }
            }
        });
        objectAnimator.start();
    }
}
