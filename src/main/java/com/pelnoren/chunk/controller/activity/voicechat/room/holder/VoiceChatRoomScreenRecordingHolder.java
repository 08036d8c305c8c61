/*
 * Shows a screen-recording status panel, inflated from one of two layouts chosen by isGlobal,
 * whose child views are switched for each state by updateState. The caller drives it with state
 * changes and progress updates, and places it with addToContainer, removeFromContainer and
 * setVisibility. The whole panel is clickable, but a click reaches Listener.onStopRecordClicked
 * only while the state is STATE_RECORDING.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.party.R;

public final class VoiceChatRoomScreenRecordingHolder {

    /**
     * States accepted by updateState. STATE_NONE is the initial state and, like any value outside
     * this set, leaves every child view hidden.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_RECORDING = 0;
    public static final int STATE_PROCESSING_ENDING_FRAMES = 1;
    public static final int STATE_SAVE_SUCCEED = 2;
    public static final int STATE_SAVE_FAILED = 3;

    private final View mLayout;
    private final View guessWordScreenRecordRecordingPart_v_screenRecordHint;
    private final ImageView guessWordScreenRecordRecordingPart_iv_endingFramesProcessing;
    private final ImageView guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon;
    private final TextView guessWordScreenRecordRecordingPart_tv_endingFramesProcessing;
    private final TextView guessWordScreenRecordRecordingPart_tv_screenRecordProgress;
    private final TextView guessWordScreenRecordRecordingPart_tv_screenRecordResultText;
    private final SimpleCircleProgressBar guessWordScreenRecordRecordingPart_scpb_screenRecordProgress;

    /**
     * Last state applied; it starts at STATE_NONE, so a first call of updateState(STATE_NONE) does
     * nothing.
     */
    private int mCurrentState;
    private final Listener mListener;

    public VoiceChatRoomScreenRecordingHolder(boolean isGlobal, LayoutInflater inflater, ViewGroup container, Listener listener) {
        // Inflated unattached; container only supplies layout params until addToContainer is
        // called.
        mLayout = inflater.inflate(isGlobal ? R.layout.part_guess_word_screen_record_area_room : R.layout.part_guess_word_screen_record_area_gaming, container, false);
        guessWordScreenRecordRecordingPart_v_screenRecordHint = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_v_screenRecordHint);
        guessWordScreenRecordRecordingPart_iv_endingFramesProcessing = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_iv_endingFramesProcessing);
        guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon);
        guessWordScreenRecordRecordingPart_tv_endingFramesProcessing = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_tv_endingFramesProcessing);
        guessWordScreenRecordRecordingPart_tv_screenRecordProgress = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_tv_screenRecordProgress);
        guessWordScreenRecordRecordingPart_tv_screenRecordResultText = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_tv_screenRecordResultText);
        guessWordScreenRecordRecordingPart_scpb_screenRecordProgress = mLayout.findViewById(R.id.guessWordScreenRecordRecordingPart_scpb_screenRecordProgress);
        mCurrentState = STATE_NONE;
        mListener = listener;
        // The click handler sits on the root layout rather than on a dedicated button.
        mLayout.setOnClickListener(mClickListener);
    }

    /**
     * Moves the layout into container, detaching it from any other parent first, since addView
     * rejects a view that already has one; no-op when it is already there.
     */
    public void addToContainer(ViewGroup container) {
        ViewParent parent = mLayout.getParent();
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLayout);
            }
            container.addView(mLayout);
        }
    }

    public void removeFromContainer() {
        ViewParent parent = mLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mLayout);
        }
    }

    /**
     * Toggles only the root view; the child visibility set by updateState is kept.
     */
    public void setVisibility(int visibility) {
        mLayout.setVisibility(visibility);
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks in any other state are ignored, so the panel can stay on screen after
            // recording without reporting a stop again.
            if (v == mLayout && mCurrentState == STATE_RECORDING && mListener != null) {
                mListener.onStopRecordClicked();
            }
        }
    };

    public void updateState(int currentState) {
        // Repeating the current state returns early, so icons and texts are not reset. Otherwise
        // all seven child views are hidden first and the switch shows only those for the new
        // state; STATE_SAVE_FAILED, for example, ends with just the result icon and result text
        // visible.
        if (mCurrentState != currentState) {
            mCurrentState = currentState;
            guessWordScreenRecordRecordingPart_v_screenRecordHint.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_iv_endingFramesProcessing.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_tv_endingFramesProcessing.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_tv_screenRecordProgress.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_tv_screenRecordResultText.setVisibility(View.GONE);
            guessWordScreenRecordRecordingPart_scpb_screenRecordProgress.setVisibility(View.GONE);
            //更新状态
            switch (currentState) {
                case STATE_RECORDING:
                    guessWordScreenRecordRecordingPart_v_screenRecordHint.setVisibility(View.VISIBLE);
                    guessWordScreenRecordRecordingPart_tv_screenRecordProgress.setVisibility(View.VISIBLE);
                    guessWordScreenRecordRecordingPart_scpb_screenRecordProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_PROCESSING_ENDING_FRAMES: {
                    guessWordScreenRecordRecordingPart_iv_endingFramesProcessing.setVisibility(View.VISIBLE);
                    guessWordScreenRecordRecordingPart_tv_endingFramesProcessing.setVisibility(View.VISIBLE);
                }
                break;
                case STATE_SAVE_SUCCEED: {
                    // Both result states share one icon and one text view and set their content
                    // before showing them.
                    guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon.setImageResource(R.drawable.delete_sumbmitted);
                    guessWordScreenRecordRecordingPart_tv_screenRecordResultText.setText(R.string.guess_word_record_saved);
                    guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon.setVisibility(View.VISIBLE);
                    guessWordScreenRecordRecordingPart_tv_screenRecordResultText.setVisibility(View.VISIBLE);
                }
                break;
                case STATE_SAVE_FAILED: {
                    guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon.setImageResource(R.drawable.albumpage_preview_button_delete);
                    guessWordScreenRecordRecordingPart_tv_screenRecordResultText.setText(R.string.guess_word_record_save_error);
                    guessWordScreenRecordRecordingPart_iv_screenRecordResultIcon.setVisibility(View.VISIBLE);
                    guessWordScreenRecordRecordingPart_tv_screenRecordResultText.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Does not check the state, so it updates the views even while they are hidden. The progress
     * bar gets totalDuration as its max and currentDuration as its progress unchanged, while the
     * text narrows currentDuration to int before formatting, so values above Integer.MAX_VALUE are
     * truncated by the cast.
     */
    public void updateRecordingProgress(long currentDuration, long totalDuration) {
        guessWordScreenRecordRecordingPart_scpb_screenRecordProgress.setMaxAndProgress(totalDuration, currentDuration);
        guessWordScreenRecordRecordingPart_tv_screenRecordProgress.setText(TimeFormat.formatDurationMillis((int) currentDuration));
    }

    /**
     * Implemented by the caller and may be null; it is called only from the root click while
     * recording.
     */
    public interface Listener {
        //停止录制按钮被点击
        void onStopRecordClicked();
    }
}
