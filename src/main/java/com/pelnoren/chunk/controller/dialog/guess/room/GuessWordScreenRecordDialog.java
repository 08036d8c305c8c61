/*
 * Shows a bottom sheet before screen recording in the word-guessing game. It displays the maximum
 * recording time and, when a headset is plugged in, a headset hint. show() stores the values and
 * listener on the new instance before queueing it through DialogHint, and onViewCreated reads them
 * into the views. The start button notifies the listener and closes the dialog, while the close
 * button only closes it.
 */
package com.pelnoren.chunk.controller.dialog.guess.room;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

public class GuessWordScreenRecordDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    final static private String TAG = "GuessScreenRecordDialog";

    private TextView guessWordScreenRecordDialog_tv_maxTimeHint;
    private TextView guessWordScreenRecordDialog_tv_headsetHint;
    private View guessWordScreenRecordDialog_v_startRecord;
    private ImageView guessWordScreenRecordDialog_iv_close;

    /**
     * Formatted into the time-limit hint in onViewCreated.
     */
    private long maxRecordTimeMinutes;
    /**
     * Controls whether the headset hint is visible.
     */
    private boolean isHeadsetIn;
    private GuessWordScreenRecordListener mListener;

    public static GuessWordScreenRecordDialog show(FragmentActivity context,
                                                   boolean isHeadsetIn,
                                                   long maxRecordTimeMinutes,
                                                   GuessWordScreenRecordListener listener) {
        // Fields are assigned before show() queues the dialog, so they are set by the time
        // onViewCreated reads them.
        GuessWordScreenRecordDialog dialog = new GuessWordScreenRecordDialog();
        dialog.setDependentActivity(context);
        dialog.maxRecordTimeMinutes = maxRecordTimeMinutes;
        dialog.isHeadsetIn = isHeadsetIn;
        dialog.mListener = listener;
        DialogHint.make(dialog).show();
        return dialog;
    }

    @Override
    protected View onInflateView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.dialog_guess_word_screen_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 如果不为空，则设置其布局，如果为空，就让系统用默认的。
            Window window = dialog.getWindow();
            if (window != null) {
                // Full width, content height and bottom gravity with zero margins, so the sheet
                // sits flush with the screen's bottom edge.
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // 默认为包裹内容
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // 设置Dialog在底部显示
                    attributes.gravity = Gravity.BOTTOM;
                    attributes.horizontalMargin = 0F;
                    attributes.verticalMargin = 0F;
                    // 设置应用布局参数
                    window.setAttributes(attributes);
                }
            }
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Back and an outside touch both dismiss without calling the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        supportStatusBar(false, false);

        guessWordScreenRecordDialog_tv_maxTimeHint = view.findViewById(R.id.guessWordScreenRecordDialog_tv_maxTimeHint);
        guessWordScreenRecordDialog_tv_headsetHint = view.findViewById(R.id.guessWordScreenRecordDialog_tv_headsetHint);
        guessWordScreenRecordDialog_v_startRecord = view.findViewById(R.id.guessWordScreenRecordDialog_v_startRecord);
        guessWordScreenRecordDialog_iv_close = view.findViewById(R.id.guessWordScreenRecordDialog_iv_close);


        // The minutes fill the format argument of guess_word_record_time_upper; for example, 5 is
        // substituted into that string's placeholder.
        guessWordScreenRecordDialog_tv_maxTimeHint.setText(view.getContext().getResources()
                .getString(R.string.guess_word_record_time_upper, maxRecordTimeMinutes));
        // INVISIBLE instead of GONE keeps the hint's space, so the sheet's height does not change
        // with the headset state.
        guessWordScreenRecordDialog_tv_headsetHint.setVisibility(isHeadsetIn ? View.VISIBLE : View.INVISIBLE);


        guessWordScreenRecordDialog_v_startRecord.setOnClickListener(mClickListener);
        guessWordScreenRecordDialog_iv_close.setOnClickListener(mClickListener);
    }

    //<editor-fold desc="PositiveButtonClickListener">

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View view) {
            // Compares view references rather than ids; for start, the listener is called before
            // dismissing, and a null listener just dismisses.
            if (view == guessWordScreenRecordDialog_iv_close) {
                GuessWordScreenRecordDialog.this.dismiss();
            } else if (view == guessWordScreenRecordDialog_v_startRecord) {
                if (mListener != null) mListener.onStartRecordClicked();
                GuessWordScreenRecordDialog.this.dismiss();
            }
        }
    };

    //</editor-fold>

    //<editor-fold desc="AutoPriorityProvider">

    /**
     * 对话框的展示优先级
     */
    @Override
    public int providePriority() {
        // Same priority as ChatRoomBgMusicDialog in the DialogHint queue.
        return 200;
    }
    //</editor-fold>

    //<editor-fold desc="DialogStyleProvider">

    /**
     * 对话框的外观风格提供者
     * 根据不同的风格实现最终构建{@link BaseDialogFragmentBizarreTypeDialog}
     */
    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    /**
     * 此方法提供了一种自定义{@link Dialog}外观的方式 或 获取预定义样式
     */
    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimNoFloating;
    }
    //</editor-fold>

    /**
     * 对话框的标签
     */
    @Override
    protected String provideTag() {
        return TAG;
    }

    public interface GuessWordScreenRecordListener {
        /**
         * Called once per tap on the start button, just before the dialog dismisses itself.
         */
        void onStartRecordClicked();
    }
}
