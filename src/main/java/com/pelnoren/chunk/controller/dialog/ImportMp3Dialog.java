/*
 * Shows a non-cancelable dialog with a clip-drawable progress image and a percentage label for an
 * MP3 import. show() creates or reuses the Dialog and binds its views, and updateProgress then
 * drives both. closeDialog drops the Dialog so the next show() builds a new one.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

import java.util.Locale;

public class ImportMp3Dialog {
    private Dialog customDialog = null;
    private final Context mContext;
    private ClipDrawable downloadViewBig; //录音下载上传进度图
    private BaseTextView tv_progress; //百分比
    private BaseTextView tv_prompt; //提示，现在还没用起

    public ImportMp3Dialog(Context mContext) {
        this.mContext = mContext;
    }

    public void show() {
        if (mContext == null) {
            return;
        }
        createDialog();
    }

    private void createDialog() {
        if (customDialog == null) {
            customDialog = new Dialog(mContext, R.style.theme_dialog);
        }
        Window window = customDialog.getWindow();
        if (window == null) {
            return;
        }
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);     //阻止返回按键
        customDialog.show();  //如果 activity 被销毁掉 了则会 崩溃
        window.setContentView(R.layout.dialog_import_mp3);

        View view = customDialog.getWindow().getDecorView();

        ImageView downloadViewIv = view.findViewById(R.id.downloadView);
        // The image's drawable must be a ClipDrawable, or this cast throws.
        downloadViewBig = (ClipDrawable) downloadViewIv.getDrawable();
        tv_prompt = view.findViewById(R.id.tv_prompt);
        tv_progress = view.findViewById(R.id.tv_progress);
        // The prompt label is hidden and the percentage starts at 0%.
        tv_prompt.setVisibility(View.GONE);
        tv_progress.setText("0%");
    }

    /**
     * 更新进度
     */
    public void updateProgress(int progress) {
        // ClipDrawable levels run from 0 to 10000, so a percentage of 0–100 times 100 covers the
        // full range: 50 gives level 5000, which reveals half the image; this is only valid after
        // show() has bound the views.
        downloadViewBig.setLevel(progress * 100);
        tv_progress.setText(String.format(Locale.ENGLISH,"%1$d%%", progress));
    }

    public void closeDialog() {
        // The reference is nulled even when the dialog is not showing, and any exception from
        // dismiss is swallowed.
        if (customDialog != null) {
            try {
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            } catch (Exception e) {

            } finally {
                customDialog = null;
            }
        }
    }

    public boolean isShowing() {
        return customDialog != null && customDialog.isShowing();
    }

}
