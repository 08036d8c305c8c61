/*
 * Wraps a non-cancelable Android dialog that shows download progress for an import. It switches
 * between a downloading state (progress ring, percentage, hint) and a failed state (failure text,
 * retry button). show() creates or reuses the Dialog and binds its views. The owner then drives it
 * with updateDownloadIngView, updateDownloadFailView and updateDownloadHint, and closeDialog drops
 * the Dialog so the next show() builds a fresh one. The close icon and retry button share one
 * click listener and report back through IDownLoadStateListener, and retry checks the network
 * state first.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.party.R;

import java.util.Locale;

public class ImportDownLoadDialog {

    /**
     * Null until the first show() and reset to null by closeDialog, so a show() after a close
     * creates and binds a new Dialog.
     */
    private Dialog customDialog = null;
    private final Context mContext;
    /**
     * These view fields stay null until createDialog binds them, which is why every update method
     * null-checks them and does nothing before show().
     */
    private SimpleCircleProgressBar progressView;   //进度视图View
    private BaseTextView progressTv;           //进度文字
    private BaseTextView failedTv;             //下载失败提示
    private BaseTextView downloadHint;         //正在下载提示词
    private Button retryBtn;                      //点击重新下载

    /**
     * Optional; when null, clicking close does nothing and retry resets the views without
     * reporting anything.
     */
    private IDownLoadStateListener listener;

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {    //多次点击处理
        @Override
        public void onBaseClick(View v) {
            // Clicks that arrive while the dialog is not showing are dropped, so a late click
            // cannot fire the listener or reset views of a gone window.
            if (customDialog == null || !customDialog.isShowing()) {
                return;
            }

            int viewId = v.getId();
            // The close icon does not dismiss anything itself; closing is left to the listener,
            // which can call closeDialog.
            if (viewId == R.id.iv_dismiss) {
                if (listener != null) {
                    listener.onCloseDialog();
                }
            } else if (viewId == R.id.retryBtn) {
                reDownLoad();
            }
        }
    };

    public ImportDownLoadDialog(Context mContext) {
        this.mContext = mContext;
    }

    public void show() {
        final Context context = mContext;
        if (context == null) {
            return;
        }
        createDialog(context);
    }

    private boolean createDialog(Context context) {
        if (customDialog == null) {
            // Reused across show() calls until closeDialog, so repeated shows rebind the views on
            // the same Dialog.
            customDialog = new Dialog(context, R.style.theme_dialog);
        }
        Window window = customDialog.getWindow();
        if (window == null) {
            return false;
        }
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);     //阻止返回按键
        // The dialog is shown before setContentView and findViewById so that the window's decor
        // view exists; if the window token is gone, BadTokenException is caught, false is returned
        // and the view fields are not reassigned.
        try {
            customDialog.show();  //如果 activity 被销毁掉 了则会 崩溃
            window.setContentView(R.layout.dialog_download_link_import);
            View view = window.getDecorView();
            progressView = view.findViewById(R.id.progressView);
            progressTv = view.findViewById(R.id.progressTv);
            failedTv = view.findViewById(R.id.failedTv);
            retryBtn = view.findViewById(R.id.retryBtn);
            downloadHint = view.findViewById(R.id.downloadHint);
            ImageView dismissIv = view.findViewById(R.id.iv_dismiss);

            dismissIv.setOnClickListener(clickListener);
            retryBtn.setOnClickListener(clickListener);
            return true;
        } catch (WindowManager.BadTokenException e) {
            return false;
        }
    }

    private void reDownLoad() {
        // A state of 0 is treated as no network: the user gets a toast and the dialog stays in its
        // failed state with the retry button still visible.
        final int netWorkState = NetworkUtils.getNetWorkState();
        if (netWorkState == 0) {
            ToastUtils.showText(R.string.http_network_none);
            return;
        }

        // Reverts what updateDownloadFailView changed and restarts the label at 0% before the
        // listener is told to download again.
        if (failedTv != null) {
            failedTv.setVisibility(View.GONE);
        }

        if (downloadHint != null) {
            downloadHint.setVisibility(View.VISIBLE);
        }

        if (retryBtn != null) {
            retryBtn.setVisibility(View.GONE);
        }

        if (progressTv != null) {
            progressTv.setText("0%");
            progressTv.setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.onReDownLoad();
        }
    }

    /**
     * 更新View
     */
    public void updateDownloadIngView(int progress) {
        // progress is a percentage, while the ring takes a fraction, so 45 becomes 0.45 and the
        // label reads "45%"; Locale.ENGLISH keeps the digits ASCII whatever the device language.
        if (progressView != null) {
            progressView.setProgress(progress / 100f);
        }
        if (progressTv != null) {
            progressTv.setText(String.format(Locale.ENGLISH, "%d%%", progress));
        }
    }

    /**
     * 下载失败回调处理
     */
    public void updateDownloadFailView() {
        // The hint is made INVISIBLE rather than GONE so it keeps its space in the layout, and the
        // ring is reset to zero so a retry starts empty.
        if (progressTv != null) {
            progressTv.setVisibility(View.GONE);
        }

        if (failedTv != null) {
            failedTv.setVisibility(View.VISIBLE);
        }

        if (retryBtn != null) {
            retryBtn.setVisibility(View.VISIBLE);
        }

        if (downloadHint != null) {
            downloadHint.setVisibility(View.INVISIBLE);
        }

        if (progressView != null) {
            progressView.setProgress(0L);
        }
    }

    /**
     * 关闭Dialog
     */
    public void closeDialog() {
        // Only a showing dialog is dismissed and cleared; any exception from dismiss is swallowed
        // and the reference is still nulled in finally.
        if (customDialog != null && customDialog.isShowing()) {
            try {
                customDialog.dismiss();
            } catch (Exception e) {
            } finally {
                customDialog = null;
            }
        }
    }

    public boolean isShowing() {
        return customDialog != null && customDialog.isShowing();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ImportDownLoadDialog setDownLoadCompleteListener(IDownLoadStateListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * 更新提示
     */
    public void updateDownloadHint(String palyUrl) {
        // Replaces the downloading hint text with the given string; does nothing before show().
        if (downloadHint != null) {
            downloadHint.setText(palyUrl);
        }
    }

    public interface IDownLoadStateListener{
        void onCloseDialog();   //dialog点关闭按钮
        void onReDownLoad();
    }

}
