/*
 * Shows a non-cancelable progress dialog for an upload and lets the caller drive it. show() builds
 * the window and binds its views. The caller then pushes progress with updateDownloadIngView,
 * switches to the failed state with updateDownloadFailView, and ends the dialog with closeDialog.
 * The dismiss icon and the retry button report back through the IDownLoadStateListener set by
 * setDownLoadCompleteListener. The view fields stay null until show() succeeds, so every update
 * method checks them first and does nothing before then.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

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

public class AccompanyUploadDialog {

    private final Context mContext;
    private IDownLoadStateListener listener;

    /**
     * Built lazily in createDialog and reset to null by closeDialog, so a later show() creates a
     * fresh Dialog.
     */
    private Dialog customDialog = null;
    private SimpleCircleProgressBar progressView;
    private BaseTextView progressTv;
    private BaseTextView failedTv;
    private BaseTextView downloadHint;
    private Button retryBtn;

    public AccompanyUploadDialog(Context businessContext) {
        mContext = businessContext;
    }

    public void show() {
        if (mContext == null) {
            return;
        }
        createDialog(mContext);
    }

    /**
     * Shows the dialog before setting its content view, then looks the views up from the decor
     * view. Returns true only when all of that finished. A BadTokenException from show(), such as
     * when the context's window is gone, is swallowed; the result stays false and the view fields
     * stay unset.
     */
    private boolean createDialog(Context context) {
        boolean customDialogShow = false;
        if (customDialog == null) customDialog = new Dialog(context, R.style.theme_dialog);
        Window window = customDialog.getWindow();
        if (window != null) {
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            try {
                customDialog.show();
                window.setContentView(R.layout.dialog_upload_accompany);
                final View windowDecorView = window.getDecorView();
                progressView = windowDecorView.findViewById(R.id.progressView);
                progressTv = windowDecorView.findViewById(R.id.progressTv);
                failedTv = windowDecorView.findViewById(R.id.failedTv);
                retryBtn = windowDecorView.findViewById(R.id.retryBtn);
                downloadHint = windowDecorView.findViewById(R.id.downloadHint);
                ImageView dismissIv = windowDecorView.findViewById(R.id.iv_dismiss);
                dismissIv.setOnClickListener(clickListener);
                retryBtn.setOnClickListener(clickListener);

                customDialogShow = true;
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
        return customDialogShow;
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Ignores clicks that arrive after the dialog was closed or when it never showed.
            if (customDialog == null || !customDialog.isShowing()) return;
            int id = v.getId();
            if (id == R.id.iv_dismiss) {
                if (listener != null) listener.onCloseDialog();
            } else if (id == R.id.retryBtn) {
                onReUpload();
            }
        }
    };

    private void onReUpload() {
        // The code pairs network state 0 with the no-network toast. In that case neither the views
        // nor the listener are touched.
        if (NetworkUtils.getNetWorkState() == 0) {
            ToastUtils.showText(R.string.http_network_none);
            return;
        }
        // Restores the in-progress look that updateDownloadFailView replaced, and resets the label
        // to 0% before the listener restarts the work.
        if (failedTv != null) failedTv.setVisibility(View.GONE);
        if (downloadHint != null) downloadHint.setVisibility(View.VISIBLE);
        if (retryBtn != null) retryBtn.setVisibility(View.GONE);
        if (progressTv != null) {
            progressTv.setText("0%");
            progressTv.setVisibility(View.VISIBLE);
        }
        if (listener != null) listener.onReUpload();
    }

    /**
     * 更新界面
     *
     * @param percent 进度
     */
    public void updateDownloadIngView(int percent) {
        // percent is on a 0–100 scale, but the bar takes a fraction, so 45 becomes 0.45f while the
        // label reads "45%". Locale.ENGLISH keeps the digits ASCII.
        if (progressView != null) progressView.setProgress(percent / 100f);
        if (progressTv != null)
            progressTv.setText(String.format(Locale.ENGLISH, "%d%%", percent));
    }

    public void updateDownloadFailView() {
        // Inverse of the state set by onReUpload: hides the percentage, shows the failure text and
        // retry button, and empties the bar. downloadHint uses INVISIBLE, so it keeps its space in
        // the layout.
        if (progressTv != null) progressTv.setVisibility(View.GONE);
        if (failedTv != null) failedTv.setVisibility(View.VISIBLE);
        if (retryBtn != null) retryBtn.setVisibility(View.VISIBLE);
        if (downloadHint != null) downloadHint.setVisibility(View.INVISIBLE);
        if (progressView != null) progressView.setProgress(0L);
    }

    public void closeDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            // Exceptions from dismiss are swallowed and the field is cleared in finally, so
            // isShowing() returns false afterwards either way.
            try {
                customDialog.dismiss();
            } catch (Exception ignored) {
            } finally {
                customDialog = null;
            }
        }
    }

    public boolean isShowing() {
        return customDialog != null && customDialog.isShowing();
    }

    /**
     * Returns this so it can be chained after the constructor. It may be called before or after
     * show(), since the listener is only read at click time.
     */
    public AccompanyUploadDialog setDownLoadCompleteListener(IDownLoadStateListener listener) {
        this.listener = listener;
        return this;
    }

    public interface IDownLoadStateListener {
        void onCloseDialog();

        void onReUpload();
    }

    public void updateDownloadHint(String filePath) {
        // Replaces the hint label's text; does nothing before show() has bound the views.
        if (downloadHint != null) {
            downloadHint.setText(filePath);
        }
    }
}
