/*
 * Builds two views for a video recording screen, both inflated without being attached to the
 * parent. One is a display area with the video view, a gesture surface and two chorus overlays.
 * The other is a top area with the control buttons, a resume countdown and a filter name label.
 * Both root layouts get the same aspect ratio from the video size. Taps, horizontal swipes and
 * four button clicks are forwarded to one optional Listener. Control visibility comes from a
 * stored state combined with an always-hide flag, and the filter name label is shown for two
 * seconds after each filter change.
 */
package com.pelnoren.chunk.controller.activity.mood.record.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.AutoAdaptHeightFrameLayout;
import com.pelnoren.chunk.app.widget.AutoAdaptWidthFrameLayout;
import com.pelnoren.chunk.app.widget.GestureView;
import com.pelnoren.party.R;
import com.mc.videokit.kit.widget.MCVideoView;

public final class MoodVideoRecordHolder {

    /**
     * These are the values for changeControlAreaState. NONE shows the control area without the
     * sticker button, PAUSE shows both, and HIDDEN hides both.
     */
    public static final int CONTROL_AREA_STATE_NONE = 0;
    public static final int CONTROL_AREA_STATE_PAUSE = 1;
    public static final int CONTROL_AREA_STATE_HIDDEN = 2;
    /**
     * Each callback is reached only through handlers that the constructor installs when a non-null
     * listener is passed.
     */
    public interface Listener {

        void onVideoAreaClicked();
        void onTouchFromLeftToRight();
        void onTouchFromRightToLeft();

        void onFaceBeautyClicked();
        void onFaceStickerClicked();
        void onFilterClicked();
        void onSwitchCameraClicked();
    }

    /**
     * This may be null. In that case no gesture or click handlers are installed, so the inner
     * callbacks never dereference a null listener.
     */
    private final Listener mListener;

    public final View displayArea;
    public final MCVideoView videoView;
    private final LinearLayout moodRecordVideoHolder_ll_chorusMongolia;
    public final GestureView moodRecordVideoHolder_gv_gesture;
    private final AutoAdaptWidthFrameLayout moodRecordVideoHolder_fl_chorusVideoLoading;
    public final View topArea;
    private final View controlArea;
    private final TextView moodRecordVideoHolder_tv_willResumeTimeCountdown;
    private final FrameLayout moodRecordVideoHolder_fl_faceSticker;
    private final FrameLayout moodRecordVideoHolder_fl_filter;
    private final FrameLayout moodRecordVideoHolder_fl_faceBeauty;
    private final FrameLayout moodRecordVideoHolder_fl_switchCamera;
    private final TextView moodRecordVideoHolder_tv_filterName;

    /**
     * Holds the last requested state, so setAlwaysHideControlArea can re-apply it when the flag
     * flips.
     */
    private int mControlAreaState = CONTROL_AREA_STATE_NONE;
    /**
     * When true, this overrides every state and keeps both the control area and the sticker button
     * gone.
     */
    private boolean isAlwaysHideControlArea = false;

    /**
     * Both areas are inflated with attachToRoot false, so the caller must add displayArea and
     * topArea to a hierarchy itself. The video size is used only to derive the aspect ratio.
     */
    public MoodVideoRecordHolder(@NonNull ViewGroup parent, @Nullable Listener listener, int videoWidth, int videoHeight) {
        // A zero height would divide by zero, so the ratio falls back to 1. For example, 720 by
        // 1280 gives 0.5625.
        float videoRatio = 1;
        if (videoHeight != 0) {
            videoRatio = videoWidth * 1.0f / videoHeight;
        }
        mListener = listener;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        displayArea = inflater.inflate(R.layout.part_mood_record_video_display_area, parent, false);
        AutoAdaptHeightFrameLayout displayRootView = displayArea.findViewById(R.id.moodRecordVideoHolder_display_rootView);
        displayRootView.setAspectHeightRatio(videoRatio);
        videoView = displayArea.findViewById(R.id.moodRecordVideoHolder_mcvv_video);
        moodRecordVideoHolder_ll_chorusMongolia = displayArea.findViewById(R.id.moodRecordVideoHolder_ll_chorusMongolia);
        moodRecordVideoHolder_gv_gesture = displayArea.findViewById(R.id.moodRecordVideoHolder_gv_gesture);
        moodRecordVideoHolder_fl_chorusVideoLoading = displayArea.findViewById(R.id.moodRecordVideoHolder_fl_chorusVideoLoading);
        // The chorus loading overlay uses half the video ratio, so 0.5625 becomes about 0.28.
        // switchChorusVideoLoadingGravity later pins it to the start or end edge.
        moodRecordVideoHolder_fl_chorusVideoLoading.setAspectRatio(videoRatio / 2);
        // Without a listener, the gesture view gets no gesture listener at all, so taps and swipes
        // do nothing here.
        if (listener != null) {
            moodRecordVideoHolder_gv_gesture.setGestureListener(new GestureView.GestureListener() {
                @Override
                public void onClick() {
                    mListener.onVideoAreaClicked();
                }

                @Override
                public void onTouchFromRightToLeft() {
                    mListener.onTouchFromRightToLeft();
                }

                @Override
                public void onTouchFromLeftToRight() {
                    mListener.onTouchFromLeftToRight();
                }
            });
        }

        topArea = inflater.inflate(R.layout.part_mood_record_video_control_area, parent, false);
        AutoAdaptHeightFrameLayout controlRootView = topArea.findViewById(R.id.moodRecordVideoHolder_control_rootView);
        // The control root receives the same ratio as the display root, so the two areas keep
        // matching proportions.
        controlRootView.setAspectHeightRatio(videoRatio);
        controlArea = topArea.findViewById(R.id.moodRecordVideoHolder_fl_controlArea);
        moodRecordVideoHolder_tv_willResumeTimeCountdown = topArea.findViewById(R.id.moodRecordVideoHolder_tv_willResumeTimeCountdown);
        // Loads a bundled font for the countdown digits. Any failure, such as a missing asset, is
        // swallowed and the view keeps its default typeface.
        try {
            moodRecordVideoHolder_tv_willResumeTimeCountdown.setTypeface(Typeface.createFromAsset(moodRecordVideoHolder_tv_willResumeTimeCountdown.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception ignore) {
        }
        moodRecordVideoHolder_fl_faceSticker = topArea.findViewById(R.id.moodRecordVideoHolder_fl_faceSticker);
        moodRecordVideoHolder_fl_filter = topArea.findViewById(R.id.moodRecordVideoHolder_fl_filter);
        moodRecordVideoHolder_fl_faceBeauty = topArea.findViewById(R.id.moodRecordVideoHolder_fl_faceBeauty);
        moodRecordVideoHolder_fl_switchCamera = topArea.findViewById(R.id.moodRecordVideoHolder_fl_switchCamera);
        moodRecordVideoHolder_tv_filterName = topArea.findViewById(R.id.moodRecordVideoHolder_tv_filterName);
        if (mListener != null) {
            // A single shared handler dispatches on the view id. Any id other than the four
            // buttons falls through without a callback.
            OnBaseClickListener clickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    switch (v.getId()) {
                        case R.id.moodRecordVideoHolder_fl_faceSticker: {
                            mListener.onFaceStickerClicked();
                            break;
                        }
                        case R.id.moodRecordVideoHolder_fl_filter: {
                            mListener.onFilterClicked();
                            break;
                        }
                        case R.id.moodRecordVideoHolder_fl_faceBeauty: {
                            mListener.onFaceBeautyClicked();
                            break;
                        }
                        case R.id.moodRecordVideoHolder_fl_switchCamera: {
                            mListener.onSwitchCameraClicked();
                            break;
                        }
                    }
                }
            };
            moodRecordVideoHolder_fl_faceSticker.setOnClickListener(clickListener);
            moodRecordVideoHolder_fl_filter.setOnClickListener(clickListener);
            moodRecordVideoHolder_fl_faceBeauty.setOnClickListener(clickListener);
            moodRecordVideoHolder_fl_switchCamera.setOnClickListener(clickListener);
        }
    }

    public void enableChorusMongolia(boolean enable) {
        moodRecordVideoHolder_ll_chorusMongolia.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void enableChorusVideoAreaLoading(boolean enable) {
        moodRecordVideoHolder_fl_chorusVideoLoading.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Gravity changes only when the overlay's parent uses FrameLayout params; with any other
     * params the call does nothing. Setting the same params object again is what makes the view
     * lay out anew.
     */
    public void switchChorusVideoLoadingGravity(boolean isOnLeft) {
        ViewGroup.LayoutParams layoutParams = moodRecordVideoHolder_fl_chorusVideoLoading.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            frameLayoutParams.gravity = isOnLeft ? Gravity.START : Gravity.END;
            moodRecordVideoHolder_fl_chorusVideoLoading.setLayoutParams(layoutParams);
        }
    }

    /**
     * The text is always updated, but the label only appears when the control area is visible. A
     * filter change while the controls are hidden just stores the name without showing it.
     */
    public void animationFilterName(int nameResId) {
        moodRecordVideoHolder_tv_filterName.setText(nameResId);
        if (controlArea.getVisibility() == View.VISIBLE) {
            startFilterNameAnimation();
        }
    }

    /**
     * The state is stored before visibility is worked out, so it survives the always-hide flag.
     * For example, PAUSE with the flag on hides everything; clearing the flag later shows both the
     * control area and the sticker button.
     */
    public void changeControlAreaState(int controlAreaState) {
        mControlAreaState = controlAreaState;
        if (isAlwaysHideControlArea || controlAreaState == CONTROL_AREA_STATE_HIDDEN) {
            controlArea.setVisibility(View.GONE);
            moodRecordVideoHolder_fl_faceSticker.setVisibility(View.GONE);
        } else {
            controlArea.setVisibility(View.VISIBLE);
            if (controlAreaState == CONTROL_AREA_STATE_PAUSE) {
                moodRecordVideoHolder_fl_faceSticker.setVisibility(View.VISIBLE);
            } else {
                moodRecordVideoHolder_fl_faceSticker.setVisibility(View.GONE);
            }
        }
    }

    public boolean isAlwaysHideControlArea() {
        return isAlwaysHideControlArea;
    }

    /**
     * The state is re-applied only on a real change, so repeated calls with the same value leave
     * visibility alone.
     */
    public void setAlwaysHideControlArea(boolean alwaysHideControlArea) {
        if (isAlwaysHideControlArea != alwaysHideControlArea) {
            isAlwaysHideControlArea = alwaysHideControlArea;
            changeControlAreaState(mControlAreaState);
        }
    }

    /**
     * The number is shown as plain text, so 3 becomes "3". The view stays visible until
     * dismissWillResumeTimeCountdown is called.
     */
    public void showWillResumeTimeCountdown(int second) {
        moodRecordVideoHolder_tv_willResumeTimeCountdown.setText(String.valueOf(second));
        moodRecordVideoHolder_tv_willResumeTimeCountdown.setVisibility(View.VISIBLE);
    }

    public void dismissWillResumeTimeCountdown() {
        moodRecordVideoHolder_tv_willResumeTimeCountdown.setVisibility(View.GONE);
    }

    /**
     * Holds the animator currently driving the filter label, or null. The callbacks compare
     * against this field, so a stale animator that ends late cannot hide a label owned by a newer
     * one.
     */
    @Nullable
    private ObjectAnimator mFilterNameAnimation;

    private void startFilterNameAnimation() {
        // Any running label animation is stopped first, so rapid filter changes restart the
        // two-second window instead of stacking.
        finishFilterNameAnimation();
        // This checks topArea itself, which is separate from the controlArea check in
        // animationFilterName.
        if (topArea.getVisibility() != View.VISIBLE) {
            return;
        }
        // Alpha goes from 1 to 1, so the label never fades. The animator only acts as a two-second
        // timer that shows the label on start and hides it on end.
        mFilterNameAnimation = ObjectAnimator.ofFloat(moodRecordVideoHolder_tv_filterName, "alpha", 1, 1);
        mFilterNameAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mFilterNameAnimation == animation) {
                    moodRecordVideoHolder_tv_filterName.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are dropped on every end, so the finished animator keeps no callback
                // into this holder. Only the current animator clears the field and hides the
                // label.
                animation.removeAllListeners();
                if (mFilterNameAnimation == animation) {
                    moodRecordVideoHolder_tv_filterName.setVisibility(View.GONE);
                    mFilterNameAnimation = null;
                }
            }
        });
        mFilterNameAnimation.setDuration(2000);
        mFilterNameAnimation.start();
    }

    /**
     * The field is cleared and the listeners are removed before end(), so ending does not run the
     * end callback. The label is then hidden directly.
     */
    private void finishFilterNameAnimation() {
        ObjectAnimator filterNameAnimation = mFilterNameAnimation;
        mFilterNameAnimation = null;
        if (filterNameAnimation == null) {
            return;
        }
        filterNameAnimation.removeAllListeners();
        filterNameAnimation.end();
        moodRecordVideoHolder_tv_filterName.setVisibility(View.GONE);
    }
}
