/*
 * Runs a countdown dialog that asks the host to start or to drop the host role, and drops it
 * automatically on timeout. The outer Dialog subclass adds no behaviour; the nested Builder is the
 * object handed to the hint system. The Builder inflates the content once and computes the width.
 * Each show() builds a fresh dialog, starts a TimeCountDown and wires both buttons. setTotalTime
 * must be called before show, since build reads totalTime. After the first start, drop or timeout
 * callback the listener is cleared, so only one of them reaches it until setListener is called
 * again.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.party.R;

/**
 * 主播倒计时弹窗封装
 */
public class RoomCompereCountDownDialog2 extends Dialog {

    public RoomCompereCountDownDialog2(Context context) {
        super(context);
    }

    public RoomCompereCountDownDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static class Builder implements DialogHint.BizarreTypeDialog,DialogHint.AutoPriorityProvider{
        private final Activity context;
        private final int resId;
        private long totalTime;
        /**
         * Cleared to null after the first callback, so a later click or timeout cannot report a
         * second outcome.
         */
        RoomCompereCountDownDialogListener mListener;
        private final View contentView;
        private final int mDialogWidth;

        private final Handler handler = new Handler();

        private TimeCountDown mTimer;

        public Builder(Activity context) {
            this.context = context;
            this.resId = R.layout.dialog_compere_countdown;

            this.contentView = LayoutInflater.from(context).inflate(resId, (ViewGroup) context.
                    getWindow().getDecorView(), false);
            // Width is the screen width minus twice the value dip2px gives for 60. For example, a
            // 1080 px screen with 180 returned gives 1080 − 360 = 720.
            this.mDialogWidth = context.getWindowManager().getDefaultDisplay().
                    getWidth() - (DipPxConversion.dip2px(context, 60) << 1);
        }

        public long getTotalTime() {
            return totalTime;
        }

        /**
         * 设置倒计时
         */
        public void setTotalTime(long totalTime) {
            // Caps the countdown at 15000 ms: 20000 becomes 15000, while 8000 stays 8000.
            this.totalTime = totalTime > 15 * 1000 ? 15 * 1000 : totalTime;

        }

        public void setListener(RoomCompereCountDownDialogListener mListener) {
            this.mListener = mListener;
        }
        public interface RoomCompereCountDownDialogListener{
            void onStartClicked();
            void onDropCompere(boolean isTimeout);
        }

        @Override
        public void show() {
            RoomCompereCountDownDialog2 dialog = build();
            dialog.show();
        }

        @Override
        public void dismiss() {
            // Activity.isDestroyed exists only from API 17, so older systems check isFinishing
            // instead before dismissing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if (mDialog!=null && mDialog.isShowing() && !context.isDestroyed()){
                    mDialog.dismiss();
                }
            }else {
                if (mDialog!=null && mDialog.isShowing() && !context.isFinishing()){
                    mDialog.dismiss();
                }
            }
            // The timer is cancelled even when the dialog was not showing, which stops a pending
            // onFinish from firing later.
            if (mTimer!=null) mTimer.cancel();
        }

        /**
         * Replaced on every build, so dismiss and isShowing only see the most recent dialog.
         */
        private RoomCompereCountDownDialog2 mDialog;

        private RoomCompereCountDownDialog2 build() {
            mDialog = new RoomCompereCountDownDialog2(context, R.style.theme_dialog);
            mDialog.setContentView(contentView);
            mDialog.setCancelable(false);

            TextView tv_drop = contentView.findViewById(R.id.micCompereCountDown_tv_drop);
            BaseTextView tv_start = contentView.findViewById(R.id.micCompereCountDown_b_start);
            // The timer is created and started before the listeners below are attached.
            mTimer = new TimeCountDown(totalTime+1000, 1000);
            mTimer.start();

            tv_start.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    // Dismisses the dialog directly, then reports start once, clears the listener
                    // and stops the timer so a timeout cannot follow.
                    mDialog.dismiss();
                    if (mListener!=null) mListener.onStartClicked();
                    mListener = null;
                    mTimer.cancel();
                }
            });

            tv_drop.setOnClickListener(new OnBaseClickListener() {

                @Override
                public void onBaseClick(View v) {
                    // Reports a manual drop with isTimeout false, then clears the listener and
                    // stops the timer.
                    mDialog.dismiss();
                    if (mListener!=null) mListener.onDropCompere(false);
                    mListener = null;

                    mTimer.cancel();
                }
            });
            final Resources resources = context.getResources();

            // The first label uses whole seconds of totalTime: 15000 shows 15 and 8500 shows 8.
            tv_drop.setText(resources.getString(R.string.room_mic_countdown_drop_compere, totalTime / 1000));

            mTimer.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 14999 ms remaining shows 14.
                    int second = (int) (millisUntilFinished / 1000);
                    tv_drop.setText(resources.getString(R.string.room_mic_countdown_drop_compere, second));
                }

                @Override
                public void onFinish() {
                    // After a 100 ms delay, reports a timeout drop with isTimeout true. It then
                    // calls the Builder's dismiss, which closes the dialog and cancels the timer.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener!=null)mListener.onDropCompere(true);
                            mListener = null;
                            dismiss();
                        }
                    }, 100);
                }
            });

            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = mDialogWidth;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.CENTER);
                // getWindow returns the same window checked above, so this applies the width,
                // wrap-content height and centering to it.
                mDialog.getWindow().setAttributes(params);
            }

            return mDialog;
        }

        @Override
        public boolean isShowing() {
            return mDialog!=null&&mDialog.isShowing();
        }

        @Nullable
        @Override
        public Activity provideActivity() {
            return context;
        }

        @Override
        public int providePriority() {
            // Same priority value as the stream-failure dialogs, above the 200 of the other hints.
            return 300;
        }
    }
}
