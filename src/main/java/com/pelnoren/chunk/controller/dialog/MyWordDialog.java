/*
 * Shows a download progress dialog that can't be cancelled by back or outside taps and is driven
 * from outside. show builds and displays it, updateProgress fills a clip drawable and a percentage
 * label, updateDownloadFailView switches to a message with a retry button, and closeDialog
 * dismisses it. The close and retry controls report through IDownLoadStateListener, and retry
 * first checks the network and resets the label to 0%. The view fields stay null until show
 * succeeds, so each update path checks them before use.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;

import java.util.Locale;

public class MyWordDialog {
    private final Context mContext;
    private Dialog customDialog = null;

    private ClipDrawable downloadViewBig;//进度图片动画
    private BaseTextView tv_progress;//下载进度显示的位置
    private BaseTextView tv_prompt;//下载失败提示的位置
    private Button btn_retry;//重下按钮

    private IDownLoadStateListener listener;

    public MyWordDialog(Context context) {
        mContext = context;
    }

    /**
     * Does nothing without a context.
     */
    public void show() {
        if (mContext == null) {
            return;
        }
        createDialog();
    }

    private void createDialog() {
        // An existing Dialog is reused. closeDialog clears it, so the next show builds a new one.
        if (customDialog == null) {
            customDialog = new Dialog(mContext, R.style.theme_dialog);
        }
        Window window = customDialog.getWindow();
        if (window == null) {
            return;
        }
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        try {
            // The dialog is shown before setContentView and the view lookups. Any exception in
            // this block is swallowed, which can leave view fields unset.
            customDialog.show();
            window.setContentView(R.layout.dialog_download_style);
            View root_view = customDialog.getWindow().getDecorView();
            // The ImageView's drawable must be a ClipDrawable. Any other type throws, and the
            // catch below absorbs it.
            downloadViewBig = (ClipDrawable) ((ImageView) root_view.findViewById(R.id.downloadView)).getDrawable();
            tv_prompt = root_view.findViewById(R.id.tv_prompt);
            tv_progress = root_view.findViewById(R.id.tv_progress);
            btn_retry = root_view.findViewById(R.id.btn_retry);
            ImageView iv_dismiss = root_view.findViewById(R.id.iv_dismiss);
            btn_retry.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
            iv_dismiss.setOnClickListener(clickListener);
            btn_retry.setOnClickListener(clickListener);
        } catch (Exception e) {

        }
    }


    public void updateProgress(int progress) {
        if (downloadViewBig != null) {
            // Expects a percentage: ClipDrawable levels run 0 to 10000, so progress 45 gives level
            // 4500, and the label reads "45%" because %% prints a literal percent sign.
            downloadViewBig.setLevel(progress * 100);
        }
        if (tv_progress != null) {
            tv_progress.setText(String.format(Locale.ENGLISH, "%1$d%%", progress));
        }
    }

    private void reDownLoad() {
        // A state of 0 only shows a toast and leaves the failure view as it is. The click handler
        // still calls onReDownLoad afterwards.
        if (NetworkUtils.getNetWorkState() == 0) {
            ToastUtils.showText(mContext.getString(R.string.http_network_none));
            return;
        }
        if (tv_prompt != null) {
            tv_prompt.setVisibility(View.GONE);
        }
        if (btn_retry != null) {
            btn_retry.setVisibility(View.GONE);
        }
        if (tv_progress != null) {
            tv_progress.setText("0%");
            tv_progress.setVisibility(View.VISIBLE);
        }
    }

    public void updateDownloadFailView(String message) {
        if (tv_prompt != null) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(message);
        }
        if (btn_retry != null) {
            btn_retry.setVisibility(View.VISIBLE);
        }
        if (tv_progress != null) {
            tv_progress.setVisibility(View.GONE);
        }
        // Empties the progress image so a retry starts visually from zero.
        if (downloadViewBig != null) {
            downloadViewBig.setLevel(0);
        }
    }

    public void closeDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            try {
                customDialog.dismiss();
            } catch (Exception e) {

            } finally {
                // Cleared in finally, even if dismiss throws, so isShowing reports false and a
                // later show creates a new Dialog.
                customDialog = null;
            }
        }
    }

    public boolean isShowing() {
        return customDialog != null && customDialog.isShowing();
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks are ignored unless the dialog is showing. Close dismisses before notifying
            // the listener.
            if (customDialog != null && customDialog.isShowing()) {
                int id = v.getId();
                if (id == R.id.iv_dismiss) {
                    closeDialog();
                    if (listener != null) {
                        listener.onCloseDialog();
                    }
                } else if (id == R.id.btn_retry) {
                    reDownLoad();
                    if (listener != null) {
                        listener.onReDownLoad();
                    }
                }
            }
        }
    };

    public interface IDownLoadStateListener {
        void onCloseDialog();

        void onReDownLoad();
    }

    /**
     * Returns this for chaining after the constructor.
     */
    public MyWordDialog setIDownLoadCompleteListener(IDownLoadStateListener listener) {
        this.listener = listener;
        return this;
    }
}
