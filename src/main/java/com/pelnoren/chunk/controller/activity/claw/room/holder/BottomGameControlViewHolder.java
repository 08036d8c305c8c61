/*
 * Shows the in-round claw controls: four direction buttons, a claw button, a video-switch button
 * and a countdown. Direction presses reach IActionListener as a move call on touch down and a
 * stopMove call on release or cancel, while the claw and switch buttons go through onBaseClick.
 * Callers set setEndTime before addParent. addParent starts a main-thread handler loop that
 * redraws the remaining time once per second until it reaches zero or the player has grabbed. The
 * loop also ends when the view detaches or when removeParent or onClawed cancels it.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.claw.room.tool.StrokeTextViewChangeOnTouchListener;
import com.pelnoren.party.R;

public class BottomGameControlViewHolder extends BaseViewHolder {

    private View downBtn;
    private View upBtn;
    private View leftBtn;
    private View rightBtn;
    private IActionListener actionListener;
    private StrokeTextView timeCountTv;
    /**
     * The difference endTime minus TimeFormat.getServerTimeByLocal() is shown as is, so both
     * values must use the same unit.
     */
    private long endTime;
    private boolean isGrabbed;
    /**
     * Set by the attach-state listener, so a tick that arrives while the view is off-screen ends
     * the loop.
     */
    private boolean detachedFromWindow = false;


    public BottomGameControlViewHolder(FrameLayout parent) {
        super(parent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_bottom_game_control_view;
    }

    @Override
    protected void intView() {
        View switchBtn = findViewById(R.id.switchVideoBtn);
        downBtn = findViewById(R.id.downBtn);
        upBtn = findViewById(R.id.upBtn);
        leftBtn = findViewById(R.id.leftBtn);
        rightBtn = findViewById(R.id.rightBtn);

        // onBaseClick has no branch for this id, so clicks on the intercept view trigger no
        // action.
        View interceptView = findViewById(R.id.clickInterceptView);
        if (interceptView != null)
            interceptView.setOnClickListener(this);

        FrameLayout clawDollBtn = findViewById(R.id.clawDollBtn);
        timeCountTv = findViewById(R.id.timeCountTv);

        if (switchBtn != null) {
            switchBtn.setOnClickListener(this);
        }
        if (clawDollBtn != null) {
            clawDollBtn.setOnClickListener(this);
        }


        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                v.getParent().requestLayout();
                detachedFromWindow = false;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                detachedFromWindow = true;
                // Cancels the pending tick; re-attaching does not restart the countdown, only
                // addParent does.
                uiHandler.removeMessages(UI_HANDLER_WHAT_CHECK_END_TIME);
            }
        });

        Context context = getRootView().getContext();
        int normalStrokeColor = ContextCompat.getColor(context, R.color.white);

        if (switchBtn != null) {
            switchBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new StrokeTextView[]{findViewById(R.id.switchBtnText)}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_ffbd83), 1.0f));
        }
        if (clawDollBtn != null) {
            clawDollBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new StrokeTextView[]{findViewById(R.id.clawTv), findViewById(R.id.timeCountTv)}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_ffb6b6), 1.0f));
        }

    }

    /**
     * Message id for the countdown tick; removeMessages with this id cancels the loop.
     */
    private static final int UI_HANDLER_WHAT_CHECK_END_TIME = 256;
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UI_HANDLER_WHAT_CHECK_END_TIME) {
                // The flags are re-checked on every tick, so setting isGrabbed or detaching ends
                // the loop without removing messages.
                if (detachedFromWindow || isGrabbed) {
                    return;
                }
                // Example: endTime 1030 and server time 1000 give 30, so another tick is queued
                // for 1000 ms later and 30 is shown; at 0 or below nothing is queued and 0 is
                // shown.
                int endTimeMinus = (int) (endTime - TimeFormat.getServerTimeByLocal());
                int time;
                if (endTimeMinus > 0) {
                    uiHandler.sendEmptyMessageDelayed(UI_HANDLER_WHAT_CHECK_END_TIME, 1000);
                }
                time = Math.max(endTimeMinus, 0);
                timeCountTv.setText(timeCountTv.getContext().getString(R.string.claw_doll_game_claw_time_count, time));
            }
        }
    };

    /**
     * Only stores the values. The running loop reads them at its next tick, and a new loop starts
     * only from addParent.
     */
    public void setEndTime(long endTime, boolean isGrabbed) {
        this.endTime = endTime;
        this.isGrabbed = isGrabbed;
    }

    public void setActionListener(IActionListener listener) {
        this.actionListener = listener;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            IActionListener actionListener = BottomGameControlViewHolder.this.actionListener;
            // Each press gives one move call at touch down and one stopMove call at release or
            // cancel, chosen by the view id.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (actionListener != null) {
                    int id = v.getId();
                    if (id == R.id.upBtn) {
                        actionListener.moveUp();
                    } else if (id == R.id.leftBtn) {
                        actionListener.moveLeft();
                    } else if (id == R.id.rightBtn) {
                        actionListener.moveRight();
                    } else if (id == R.id.downBtn) {
                        actionListener.moveDown();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (actionListener != null) {
                    actionListener.stopMove();
                }
            }
            // Returning false leaves the event to the button's own touch handling.
            return false;
        }
    };

    @Override
    public void onBaseClick(View v) {
        IActionListener actionListener = this.actionListener;
        if (actionListener != null) {
            int id = v.getId();
            if (id == R.id.switchVideoBtn) {
                actionListener.switchVideo();
            } else if (id == R.id.clawDollBtn) {
                actionListener.claw();
            }
        }
    }

    /**
     * Both addParent overloads reach this override, because the two-argument one in BaseViewHolder
     * delegates here.
     */
    @Override
    public void addParent(ViewGroup parent, ViewGroup.LayoutParams lp, boolean clearParent) {
        super.addParent(parent, lp, clearParent);
        // An immediate tick starts the countdown from the endTime set before this call.
        uiHandler.sendEmptyMessage(UI_HANDLER_WHAT_CHECK_END_TIME);

        // Direction listeners are attached here rather than in intView, so before the first
        // addParent the buttons send no moves.
        downBtn.setOnTouchListener(touchListener);
        upBtn.setOnTouchListener(touchListener);
        leftBtn.setOnTouchListener(touchListener);
        rightBtn.setOnTouchListener(touchListener);
    }

    @Override
    public void removeParent() {
        super.removeParent();
        uiHandler.removeMessages(UI_HANDLER_WHAT_CHECK_END_TIME);
    }

    public void onClawed() {
        // Only cancels pending ticks; the countdown text keeps its last value.
        uiHandler.removeMessages(UI_HANDLER_WHAT_CHECK_END_TIME);
    }

    public interface IActionListener {
        void switchVideo();

        void moveDown();

        void moveUp();

        void moveLeft();

        void moveRight();

        void stopMove();

        void claw();
    }

}
