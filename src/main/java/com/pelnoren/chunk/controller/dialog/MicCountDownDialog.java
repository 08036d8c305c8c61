/*
 * Defines a dialog subclass whose Builder runs a microphone countdown before singing. The user can
 * start singing with or without recording, drop the song, or toggle a saved skip-prelude option;
 * if nobody acts before the countdown ends, the song is dropped automatically. The content view,
 * total time, record flag and checkbox flag must be set before show(), because show() calls
 * build(), which reads them to set up the views and start a fresh TimeCountDown. The Builder also
 * implements DialogHint's dialog and priority interfaces. Its dismiss() closes the dialog and
 * cancels the countdown together.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.party.R;

public class MicCountDownDialog extends Dialog{
    public MicCountDownDialog(Context context) {
        super(context);
    }

    /**
     * Private so that only the Builder creates the themed variant.
     */
    private MicCountDownDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
        /**
         * Must be set through setContentView before show(), because build() looks up every button
         * inside it.
         */
        private View contentView;
        private final Activity context;
        private long totalTime; //countdown的总时间，不超过15000毫秒
        /**
         * Computed once in the constructor from the device width and applied to the window in
         * build().
         */
        private final int mDialogWidth;
        /**
         * Replaced by a new instance on every build(), so only the latest countdown can be
         * cancelled.
         */
        private TimeCountDown timeCount; //TimeCountDown为自定义类，自己设置倒计时和从startTime--0的各个事件
        /**
         * Assigned by build(); dismiss(), isShowing() and the click handlers all act on this
         * latest instance.
         */
        private MicCountDownDialog dialog;
        private boolean canRecord;//是否可以录音
        private ImageView prelude_state_iv;
        private TextView prelude_state_tv;
        /**
         * Reloaded from HelperUtils on every build(), so this initial false is overwritten before
         * it is used.
         */
        private boolean ifJumpOver = false;//是否默认跳过前奏
        /**
         * Tied to the main looper, so the delayed automatic drop runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public boolean isShowJumpCheckbox() {
            return isShowJumpCheckbox;
        }

        /**
         * Controls both the visibility of the skip-prelude row and the margins of the button
         * layout in build().
         */
        private boolean isShowJumpCheckbox;

        public void setIsShowJumpCheckbox(boolean showJumpCheckbox) {
            isShowJumpCheckbox = showJumpCheckbox;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(long time) {
            // For example, 20000 becomes 15000, while 8000 stays 8000.
            totalTime = (time>15000L)?15000L:time;//有外部设置，但总时间不能超过15s;
        }

        public Builder(Activity context) {
            this.context = context;
            // The dialog width is the screen width minus 60 dp on each side: on a 1080-pixel
            // screen where 60 dp is 180 pixels, 1080 - 360 = 720.
            int deviceWidth = DeviceConfig.deviceWidthPixels();
            int marge = 60;
            int padding = DipPxConversion.dip2px(context, marge);
            mDialogWidth = deviceWidth - (padding << 1);
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public Builder setContentView(int layoutResID) {
            // Inflated without a parent view, using the Activity as the inflation context.
            contentView = LayoutInflater.from(context).inflate(layoutResID, null);
            return this;
        }

        @Override
        public void show() {
            // Builds a new dialog and timer on every call; the countdown starts inside build(),
            // before the dialog is shown.
            MicCountDownDialog dialog = build();
            dialog.show();
        }

        @Override
        public void dismiss() {
            // Activity.isDestroyed exists only from API 17, so older versions fall back to
            // isFinishing; in either case a dialog whose activity is gone is not dismissed, while
            // the timer below is still cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (dialog != null && dialog.isShowing() && !context.isDestroyed()) {
                    dialog.dismiss();
                }
            }else {
                if(dialog != null && dialog.isShowing() && !context.isFinishing()){
                    dialog.dismiss();
                }
            }
            if (timeCount != null) {
                timeCount.cancel();
            }
        }

        @Override
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public Activity provideActivity() {
            return context;
        }

        private MicCountDownDialog build() {
            // The skip-prelude preference is read from storage on each build, so the toggle state
            // carries over between countdowns.
            ifJumpOver = HelperUtils.getHelperAppInstance().hasJumpOverForMicCountDown();//从缓存中得到
            InnerClickListener clickListener = new InnerClickListener();
            dialog = new MicCountDownDialog(context, R.style.theme_dialog);
            dialog.setContentView(contentView);//引入布局
            dialog.setCancelable(false);//点击外部不可取消
            BaseTextView beginSingDropSing = (BaseTextView) contentView.findViewById(R.id.btn_begin_sing_drop_sing);//放弃唱本首
            LinearLayout jump_prelude_cb = (LinearLayout) contentView.findViewById(R.id.jump_prelude_cb);//是否跳过前奏
            LinearLayout ll_song_jump = (LinearLayout) contentView.findViewById(R.id.ll_song_jump);
            prelude_state_iv = (ImageView) contentView.findViewById(R.id.prelude_state_iv);//前奏状态图片
            prelude_state_tv = (TextView) contentView.findViewById(R.id.prelude_state_tv);//前奏状态文字
            initState(prelude_state_iv, ifJumpOver, prelude_state_tv);//初始设置
            ll_song_jump.setVisibility(isShowJumpCheckbox ? View.VISIBLE : View.GONE);
            BaseTextView beginSing = (BaseTextView) contentView.findViewById(R.id.btn_begin_sing);//开始唱（无录音）
            View btnLayout = contentView.findViewById(R.id.btn_layout);//左右两个按钮所在的布局
            ViewGroup.LayoutParams layoutParams = btnLayout.getLayoutParams();//一个可以设置部分layout的边距方法
            // Without the checkbox row, the buttons get a 10 dp top margin, and when recording is
            // also off the bottom margin is set to zero; layout params that are not margin params
            // are left as inflated.
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams) && !isShowJumpCheckbox) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DipPxConversion.dip2px(contentView.getContext(), 10);
                if (!canRecord) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                }
            }
            // The timer runs one second longer than totalTime with one-second ticks: a 10000 ms
            // total gives an 11000 ms countdown, and an unset totalTime of 0 gives a one-second
            // countdown.
            timeCount = new TimeCountDown(totalTime + 1000L, 1000L);//倒计时设置，最后传进去时间，再初始化的时候有进行/1000结果
            timeCount.start();  //开始倒计时

            final Resources resources = context.getResources();
            // The first label shows whole seconds, for example 15 for 15000 ms, until the first
            // tick refreshes it.
            beginSingDropSing.setText(resources.getString(R.string.room_mic_countdown_drop_sing, totalTime / 1000L));
            BaseTextView beginSingWithRecord = (BaseTextView) contentView.findViewById(R.id.btn_begin_sing_with_record);//开始唱（有录音）
            beginSingWithRecord.setVisibility(canRecord ? View.VISIBLE : View.GONE);

            int padding_max = contentView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_max);
            // Top padding is added only when the recording button is visible.
            btnLayout.setPadding(0, canRecord ? padding_max : 0, 0, 0);
            timeCount.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                @Override
                public void onFinish() {
                    if(handler!=null){
                        // The automatic drop reports onDropSing(true), unlike the user's own drop,
                        // which reports false, and then dismisses through the Builder so the timer
                        // is cancelled as well.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (onSingCountListener != null) {
                                    onSingCountListener.onDropSing(true);//放弃唱本首
                                }
                                dismiss();
                            }
                        },100);//还是延迟100ms
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 8999 ms remaining shows as 8.
                    int onTimeCount = (int) (millisUntilFinished / 1000);//剩余的时间
                    //放弃唱本首 刷新倒计时逻辑： 开始倒计时后 过1秒 显示9秒 ，再过1秒显示8秒 以此类推
                    beginSingDropSing.setText(resources.getString(R.string.room_mic_countdown_drop_sing, onTimeCount));
                }
            });
            jump_prelude_cb.setOnClickListener(clickListener);
            beginSingDropSing.setOnClickListener(clickListener);
            beginSing.setOnClickListener(clickListener);
            beginSingWithRecord.setOnClickListener(clickListener);

            // The width is forced to mDialogWidth, the height wraps the content, and the window is
            // centered.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = mDialogWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//动态设置高度
                window.setGravity(Gravity.CENTER);
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }


        /**
         * Used once in build() to match the icon and text color to the stored preference.
         */
        private void initState(ImageView prelude_state_iv, boolean selected, TextView prelude_state_tv) {
            setState(prelude_state_iv, selected, prelude_state_tv);
        }

        private void setState(ImageView prelude_state_iv, boolean selected, TextView prelude_state_tv) {
            if (selected) {
                prelude_state_iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkbox_circle_selected));
                prelude_state_tv.setTextColor(ContextCompat.getColor(context, R.color.selected_color));
            } else {
                prelude_state_iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkbox_circle_default));
                prelude_state_tv.setTextColor(ContextCompat.getColor(context, R.color.grey_9b));
            }
        }

        private class InnerClickListener extends OnBaseClickListener {

            @Override
            public void onBaseClick(View v) {
                int id = v.getId();
                // Each action button dismisses the dialog, reports its choice, and then cancels
                // the countdown, which would otherwise end in an automatic drop.
                if (id == R.id.btn_begin_sing) {
                    dialog.dismiss();
                    if (onSingCountListener != null) {
                        onSingCountListener.startSing(ifJumpOver, false);//无录音
                    }
                    timeCount.cancel();
                } else if (id == R.id.btn_begin_sing_with_record) {
                    dialog.dismiss();
                    if (onSingCountListener != null) {
                        onSingCountListener.startSing(ifJumpOver, true); //有录音
                    }
                    timeCount.cancel();
                } else if (id == R.id.btn_begin_sing_drop_sing) {
                    dialog.dismiss();
                    if (onSingCountListener != null) {
                        onSingCountListener.onDropSing(false);//放弃唱本首
                    }
                    timeCount.cancel();
                } else if (id == R.id.jump_prelude_cb) {//是否跳过前奏
                    // The toggle is saved at once, so it persists even if the song is later
                    // dropped, and startSing receives the latest value.
                    ifJumpOver = !ifJumpOver;
                    HelperUtils.getHelperAppInstance().setJumpOverForMicCountDown(ifJumpOver);//存入缓存
                    setState(prelude_state_iv,
                            ifJumpOver,
                            prelude_state_tv);
                }
            }
        }
        /**
         * Read at click time and when the countdown finishes, not in build(), so it can be set
         * before or after show().
         */
        OnSingCountListener onSingCountListener;

        public void setOnSingCountListener(OnSingCountListener onSingCountListener) {
            this.onSingCountListener = onSingCountListener;
        }


        /**
         * build() uses this to decide whether the record button is shown and whether the button
         * row gets top padding.
         */
        public void setCanRecord(boolean canRecord) {
            this.canRecord = canRecord;
        }

        public interface OnSingCountListener {
            /**
             * autoJump is true when the countdown ran out and false when the user pressed the drop
             * button.
             */
            void onDropSing(boolean autoJump);      //放弃唱本首
            void startSing(boolean ifJumpOver, boolean record);
        }

        @Override
        public int providePriority() {
            // Fixed priority reported to DialogHint, numerically higher than the 200 of
            // LevelUpNotificationDialog.
            return 300;
        }
    }
}
