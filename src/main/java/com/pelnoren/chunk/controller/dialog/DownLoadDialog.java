/*
 * Shows a non-cancelable download progress dialog with a clipped progress image, a percentage
 * label, and a failure prompt and retry button that start hidden. The caller builds it with a
 * context and an operation type, sets a listener, and calls show. It then drives
 * updateDownloadIngView with percentages and updateDownloadFailView on failure. Retry checks the
 * network (and, for the room-on-wheat operation, the mic queue permission), resets the view to 0%
 * and asks the listener to download again. The close icon only notifies the listener; closeDialog
 * is what dismisses and drops the Dialog, so a later show builds a new one.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.Locale;

public final class DownLoadDialog {
    private final Context mContext;
    /**
     * Null until the first show and again after closeDialog; reused when show is called while it
     * still exists.
     */
    private       Dialog  customDialog = null;
    private       ClipDrawable downloadViewBig;
    private BaseTextView          tvPrompt;
    private BaseTextView          tvProgress;
    private Button                btnRetry;
    private IDownLoadStateListener listener;
    private final AccompanyOperateEnum mAccompanyOperateEnum;

    public DownLoadDialog(Context context, AccompanyOperateEnum accompanyOperateEnum) {
        mContext = context;
        mAccompanyOperateEnum = accompanyOperateEnum;
    }

    public void show() {
        if (mContext == null) return;
        createDialog(mContext);
    }

    /**
     * The views are bound only after show succeeds. If show throws BadTokenException, this returns
     * false and the view fields stay as they were, so the update methods do nothing through their
     * null checks.
     */
    private boolean createDialog(Context context) {
        if (customDialog == null) {
            customDialog = new Dialog(context, R.style.theme_dialog);
        }
        Window window = customDialog.getWindow();
        boolean created = false;
        if (window != null) {
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            try {
                customDialog.show();
                // The content is set after show and the views are looked up from the decor view.
                window.setContentView(R.layout.dialog_download_style);

                View view = window.getDecorView();
                ImageView downloadView = view.findViewById(R.id.downloadView);
                // The layout's image must carry a ClipDrawable, or this cast throws.
                downloadViewBig = (ClipDrawable) downloadView.getDrawable();
                tvPrompt = view.findViewById(R.id.tv_prompt);

                tvProgress = view.findViewById(R.id.tv_progress);

                btnRetry = view.findViewById(R.id.btn_retry);
                ImageView ivDismiss = view.findViewById(R.id.iv_dismiss);

                btnRetry.setVisibility(View.GONE);
                tvPrompt.setVisibility(View.GONE);

                ivDismiss.setOnClickListener(clickListener);
                btnRetry.setOnClickListener(clickListener);
                created = true;
            } catch (WindowManager.BadTokenException e) {
            }
        }
        return created;
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks arriving after the dialog is gone are ignored.
            if (customDialog == null || !customDialog.isShowing()) return;
            int id = v.getId();
            if (id == R.id.iv_dismiss) {
                if (listener != null) listener.onCloseDialog();
            } else if (id == R.id.btn_retry) {
                reDownLoad();
            }
        }
    };

    private void reDownLoad() {
        // A network state of 0 is handled as no connection: a toast is shown and nothing is reset.
        if (NetworkUtils.getNetWorkState() == 0) {
            ToastUtils.showText(R.string.http_network_none);
            return;
        } else {
            // Only the room-on-wheat operation needs mic queue permission. When there is no
            // current RoomManager, the check is skipped and the retry goes ahead.
            if (mAccompanyOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    if (!manager.getConfigurationManager().hasMicQueuePermission()) {
                        ToastUtils.showText(R.string.text_format_sys_chat_room_ban_mic_no_permission);
                        return;
                    }
                }
            }
            // The view goes back to the in-progress state at 0% before the listener restarts the
            // download.
            if (tvPrompt != null) tvPrompt.setVisibility(View.GONE);
            if (btnRetry != null) btnRetry.setVisibility(View.GONE);
            if (tvProgress != null) {
                tvProgress.setText("0%");
                tvProgress.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onReDownLoad();
            }
        }
    }

    /**
     * radio is a percentage and ClipDrawable levels run from 0 to 10000, so 45 becomes level 4500,
     * which reveals 45% of the image and shows "45%".
     */
    public void updateDownloadIngView(int radio) {
        if (downloadViewBig != null)
            downloadViewBig.setLevel(radio * 100);


        if (tvProgress != null)
            tvProgress.setText(String.format(Locale.ENGLISH, "%d%%", radio));

    }

    /**
     * isUpdate picks the update-failed or download-failed message. The progress label is hidden
     * and the bar is reset to level 0.
     */
    public void updateDownloadFailView(boolean isUpdate) {
        if (tvPrompt != null) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(isUpdate ? mContext.getString(R.string.record_update_fail) : mContext.getString(R.string.down_load_fail));
        }
        if (btnRetry != null) {
            btnRetry.setVisibility(View.VISIBLE);
        }
        if (tvProgress != null) {
            tvProgress.setVisibility(View.GONE);
        }

        if (downloadViewBig != null)
            downloadViewBig.setLevel(0);
    }

    public void closeDialog() {
        // customDialog is nulled in finally, so even a failing dismiss lets the next show create a
        // fresh Dialog.
        if (customDialog != null && customDialog.isShowing()) {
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

    public interface IDownLoadStateListener {
        void onCloseDialog();

        void onReDownLoad();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public DownLoadDialog setDownLoadCompleteListener(IDownLoadStateListener listener) {
        this.listener = listener;
        return this;
    }
}
