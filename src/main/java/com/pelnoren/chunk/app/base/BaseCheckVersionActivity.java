/*
 * Offers an in-app upgrade built from stored latest-version data. Shortly after an activity is
 * created it reads the stored update type and shows a new-version panel. On confirm it either
 * opens the stored store URL (Google channel) or downloads the APK. The download path checks for
 * storage and free space, and on Android O and later for the unknown-sources install permission,
 * detouring through the settings screen and resuming in onActivityResult. It then downloads to a
 * temp file, verifies its MD5, renames it to the install path and starts the installer. A forced
 * update (type 2) makes prompts non-cancelable and lets several failure paths exit the app, while
 * the static isFirstUpdateTip flag, shared by every subclass, suppresses later optional prompts
 * once one has been answered.
 */
package com.pelnoren.chunk.app.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.party.R;

import java.io.File;

public abstract class BaseCheckVersionActivity extends BaseAutoControlSoftKeyboardActivity {
    protected boolean ignoreUpdate = false;
    /**
     * 是否是新版本升级提示
     */
    public static boolean isFirstUpdateTip = true;
    /**
     * The download details from the last checkDownload call are kept so onActivityResult can
     * restart the download after the user returns from the unknown-sources settings screen.
     */
    private String mAddress;
    private String mMd5File;
    private boolean isForeUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check is posted as a Task with a 250 delay instead of running inline, and it runs
        // for every created activity, so any subclass instance may show the panel.
        new Task(0, (t, id, data) -> onCheckUpdateState()).postToUI(250L);
    }

    private void onCheckUpdateState() {
        XMLSPHelperExtend xmlSPHelperExtend = HelperUtils.getHelperAppInstance();
        // Type 0 means there is nothing to show and 2 marks a forced update. Any other non-zero
        // value is an optional update, shown only while isFirstUpdateTip is still true.
        int type = xmlSPHelperExtend.getLatestVersionCheckUpdate();
        if (type == 0) {
            return;
        }
        boolean isNeedUse = type == 2;
        if (!isNeedUse) {
            // 并非 必须更新的时候
            if (!isFirstUpdateTip) {
                // 非首个版本升级, 则不需要弹窗提示升级
                return;
            }
        }

        String description = xmlSPHelperExtend.getLatestVersionDescription();
        String url = xmlSPHelperExtend.getLatestVersionUrl();
        String sign = xmlSPHelperExtend.getLatestVersionMd5Code();
        long length = xmlSPHelperExtend.getLatestVersionSize();
        // bind must come before the panel is shown, because the holder reads the force flag and
        // the description when it inflates. For optional updates the listener clears
        // isFirstUpdateTip whether the user confirms or dismisses, so later activities stop
        // prompting for the rest of the process.
        AppNewVersionHintPanelDialog dialog = new AppNewVersionHintPanelDialog().bind(isNeedUse, description, new AppNewVersionHintPanelDialog.AppNewVersionClickListener() {
            @Override
            public void onUpdateClick(boolean force) {
                if (!force) {
                    isFirstUpdateTip = false;
                }
                // Google-channel builds only open the store URL; other builds download the APK
                // using the stored URL, MD5 and size.
                if (AppConfig.isGoogleChannel()) {
                    onJumpGoogle();
                } else {
                    checkDownload(url, sign, length, force);
                }
            }

            @Override
            public void onDismiss(boolean force) {
                if (!force) {
                    isFirstUpdateTip = false;
                }
            }
        });
        dialog.setDependentActivity(this);
        // The DialogHint is handed back to the panel so that its holder can close the panel
        // through the same DialogHint that showed it.
        DialogHint p = DialogHint.make(dialog);
        dialog.bind(p);
        p.show();
    }

    /**
     * 跳转到google市场
     */
    private void onJumpGoogle() {
        XMLSPHelperExtend xmlSPHelperExtend = HelperUtils.getHelperAppInstance();
        String googleAppStoreUrl = xmlSPHelperExtend.getGoogleAppStoreUrl();
        // An empty store URL does nothing and gives the user no feedback.
        if (!TextUtils.isEmpty(googleAppStoreUrl)) {
            new WebIntent.Builder(this)
                    .setData(googleAppStoreUrl)
                    .setIgnoreLoginState()
                    .build()
                    .show();
        }
    }

    private void checkDownload(String address, String md5File, long length, boolean isAbsolute) {
        mAddress = address;
        mMd5File = md5File;
        isForeUpdate = isAbsolute;
        // Checks run in order: storage present, then enough free space, then install permission.
        // Each failure shows its own dialog and stops the flow. The missing-storage dialog has no
        // confirm action, and every dialog here can be cancelled only for optional updates.
        if (!SDCardUtils.isAvailable()) {
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.error_devicesdcard, R.string.confirm, null)
                    .title(getString(R.string.user_version_update))
                    .redefineCancelable(!isAbsolute)
                    .show();
        } else {
            // The byte length is divided by 1024 twice before the comparison, so for example
            // 52428800 bytes becomes 50.0. When space is short, the confirm button exits the
            // activity stack only for a forced update.
            if (SDCardUtils.sizeOfAvailable() < (length / 1024F / 1024F)) {
                DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.home_version_space_less, R.string.confirm, () -> {
                    if (isAbsolute) {
                        ActivityStack.exit();
                    }
                })
                        .title(getString(R.string.user_version_update))
                        .redefineCancelable(!isAbsolute)
                        .show();
            } else {
                // 判断是否是8.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //获取权限
                    if (hasInstallPermissionWithO(this)) {
                        //有权限--直接下载
                        downloadApkFile(address, md5File, isAbsolute);
                    } else {
                        //没有权限---去开启安装应用权限
                        showInstallPermissionsFailDialog(isAbsolute, getString(R.string.error_install_permission_denied));
                    }
                } else {
                    //8.0以下--直接下载
                    downloadApkFile(address, md5File, isAbsolute);
                }
            }
        }
    }

    /**
     * Nothing happens if the activity is finishing or the message is empty. A forced update shows
     * a toast and goes straight to settings, killing the app if that screen cannot open. An
     * optional update first shows a non-cancelable dialog at priority 200, whose confirm opens
     * settings without that kill fallback.
     */
    private void showInstallPermissionsFailDialog(boolean isAbsolute, String message) {
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(message)) {
                if (isAbsolute) {
                    ToastUtils.showText(message);
                    startActivitySetting(true);
                } else {
                    DialogHint.make(DialogConfig.Type.UnCancelable, this, message, R.string.confirm, () -> {
                        startActivitySetting(false);
                    }).priority(200).show();
                }
            }
        }
    }

    /**
     * The result arrives in onActivityResult under ACTION_MANAGE_UNKNOWN_APP_SOURCES_CODE, where
     * the saved mAddress and mMd5File resume the download.
     */
    private void startActivitySetting(boolean ensureKill) {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        try {
            startActivityForResult(intent, ACTION_MANAGE_UNKNOWN_APP_SOURCES_CODE);
        } catch (Exception e) {
            if (ensureKill) {
                kill();
            }
        }
    }

    private void startInstallActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            if (isForeUpdate) {
                kill();
            }
            return;
        }
        // Once the installer activity starts, the app is killed after an 800 delay for both forced
        // and optional updates. If the installer fails to start, only a forced update exits.
        new Task(0, (t, id, data) -> kill()).postToUI(800L);
    }

    private final int ACTION_MANAGE_UNKNOWN_APP_SOURCES_CODE = 150;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES_CODE) {
            // Lost download details exit the app; any result other than RESULT_OK exits it only
            // for a mandatory update.
            if (resultCode == RESULT_OK) {
                String address = mAddress;
                String md5File = mMd5File;
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(md5File)) {
                    downloadApkFile(address, md5File, isForeUpdate);
                } else {
                    kill();
                }
            } else if (isForeUpdate) {
                kill();
            }
        }
    }

    /**
     * Clears the activity stack, finishes this activity, then ends the process through
     * AppUtils.killApp.
     */
    private void kill() {
        ActivityStack.exit();
        finish();
        AppUtils.killApp();
    }

    /**
     * 8.0 用于判断是否有 未知应用的 安装权限
     */
    private boolean hasInstallPermissionWithO(Context context) {
        // Only reached on Android O and later, where canRequestPackageInstalls exists. A null
        // context or a null PackageManager counts as no permission.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        return packageManager.canRequestPackageInstalls();
    }

    private void downloadApkFile(String address, String md5File, boolean isAbsolute) {
        //判断下载文件是否是网络地址
        if (!URLUtil.isNetworkUrl(address)) {
            // A non-network address goes straight to the retry dialog, and retrying repeats this
            // same check.
            downloadFailed(address, md5File, isAbsolute);
            return;
        }
        //下载临时文件
        File downloadTempFile = new File(SDCardConfig.APP_DOWNLOAD_INSTALL_TEMP_FILE);
        // 弹出进度
        AlertDialog updateDlg = DialogUtil.showUpdateDlg(this, getString(R.string.home_version_tip), String.format(getString(R.string.home_version_update), 0));
        // The user cannot close the progress dialog; only onSuccess and onFailure close it.
        updateDlg.setCancelable(false);
        updateDlg.setCanceledOnTouchOutside(false);
        DownloadCallback callback = new DownloadCallback() {

            @Override
            public void onPrepare() {
                //先删除已有的临时文件
                File installTempFile = downloadTempFile;
                // A temp file left over from an earlier attempt is removed before the new download
                // writes to the same path.
                if (installTempFile != null && installTempFile.exists()) {
                    SDCardUtils.delete(downloadTempFile);
                }
            }

            @Override
            public void onStart(long size) {

            }

            @Override
            public void onDownloading(long size, long given) {
                // Percent done is bytes received over total, so given 3145728 of size 12582912
                // gives 25. Multiplying before dividing keeps integer precision. The text update
                // is posted with runOnUiThread.
                long progress = (100 * given) / size;
                int fixedProgress = (int) progress;
                runOnUiThread(() -> {
                    if (updateDlg == null) {
                        return;
                    }
                    TextView textView = updateDlg.findViewById(R.id.messageTextView);
                    if (textView != null) {
                        textView.setText(String.format(getString(R.string.home_version_update), fixedProgress));
                    }
                });
            }

            @Override
            public void onSuccess(File file) {
                // The progress dialog is closed first, and exceptions from dismiss are ignored.
                // The computed MD5 is then compared with the expected value; a null file, a
                // mismatch, or a failed move or install step all lead to the retry dialog.
                String md5 = new HashUtils().md5File(file);
                AlertDialog dialog = updateDlg;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                if (file == null || !TextUtils.equals(md5File, md5) || !onDownloadApkSuccess(file)) {
                    downloadFailed(address, md5File, isAbsolute);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The error code is only logged. The progress dialog is closed if it is showing,
                // and retry is offered.
                LogUtil.d("errorCode=" + errorCode);
                try {
                    if (updateDlg != null && updateDlg.isShowing()) {
                        updateDlg.dismiss();
                    }
                } catch (Exception e) {
                }
                downloadFailed(address, md5File, isAbsolute);
            }

        };
        new DownloadTask(address, downloadTempFile, callback).submit();
    }

    private void downloadFailed(String address, String md5File, boolean isAbsolute) {
        // Retry calls downloadApkFile again with the same arguments. Cancel exits the activity
        // stack only for a forced update, which otherwise cannot be cancelled.
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.home_version_download_failed, R.string.record_retry, () -> downloadApkFile(address, md5File, isAbsolute), R.string.cancel, () -> {
            if (isAbsolute) {
                ActivityStack.exit();
            }
        })
                .title(getString(R.string.home_version_tip))
                .redefineCancelable(!isAbsolute)
                .show();
    }

    /**
     * Returns false only when the file or install path is missing or the rename fails, and the
     * caller treats that as a failed download. Once the rename succeeds it returns true even if
     * the installer intent is null or fails to start, because those cases are handled here.
     */
    private boolean onDownloadApkSuccess(File file) {
        if (file == null) {
            return false;
        }
        File install = null;
        try {
            install = new File(SDCardConfig.APP_DOWNLOAD_INSTALL_FILE);
        } catch (Exception e) {
        }
        if (install == null) {
            return false;
        }
        //先删除已有文件,再进行重命名操作
        if (install.exists()) {
            SDCardUtils.delete(install);
        }
        // renameTo reports failure by returning false, and the final exists check confirms the
        // file now sits at the install path.
        if (file.exists() && file.renameTo(install) && install.exists()) {
            ToastUtils.showText(R.string.down_load_success);
            //启动新版本安装程序
            Intent intent = CommonUtils.installApp(this, new File(SDCardConfig.APP_DOWNLOAD_INSTALL_FILE));
            if (intent != null) {
                startInstallActivity(intent);
            } else {
                if (isForeUpdate) {
                    ActivityStack.exit();
                }
                AppUtils.killApp();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Full-screen, frameless new-version panel shown through DialogHint at priority 400.
     * Touch-outside and back cannot cancel it directly, so every close goes through its holder,
     * which ignores close requests on a forced update.
     */
    public static class AppNewVersionHintPanelDialog extends BaseDialogFragmentBizarreTypeDialog
            implements DialogHint.AutoPriorityProvider {

        @Override
        protected int provideDialogFragmentStyle() {
            return STYLE_NO_FRAME;
        }

        @Override
        protected int provideThemeStyle() {
            return R.style.CustomDialogFragmentWithClipBoard;
        }

        @Override
        protected String provideTag() {
            return AppNewVersionHintPanelDialog.class.getSimpleName();
        }

        /**
         * The holder closes the panel through mDialogHint, which stays null until bind(DialogHint)
         * is called; until then, close requests do nothing.
         */
        private final AppNewVersionHintPanelHolder mHolder = new AppNewVersionHintPanelHolder() {


            @Override
            void callDialogDismiss() {
                final DialogHint p = mDialogHint;
                if (p != null) {
                    p.dismiss();
                }
            }
        };

        /**
         * Must run before the view is inflated. initView reads desc and hasForce only once, so
         * later calls do not change the shown text or the close button's visibility.
         */
        public AppNewVersionHintPanelDialog bind(boolean hasForce, String desc, AppNewVersionClickListener mListener) {
            mHolder.hasForce = hasForce;
            mHolder.desc = desc;
            mHolder.mListener = mListener;
            return this;
        }

        @Override
        protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
            return mHolder.initView(inflater, container);
        }

        @Override
        protected void onViewCreated() {
            super.onViewCreated();
            supportStatusBar(false, false);
        }

        @Override
        protected void onDialogCreated(Dialog dialog) {
            super.onDialogCreated(dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Back-key handling is delegated to the holder, so a forced update cannot be closed
            // with back.
            dialog.setOnKeyListener(mHolder::onDialogKey);
        }

        private DialogHint mDialogHint;

        public void bind(DialogHint p) {
            mDialogHint = p;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every dismissal, whatever its path, reports to the listener's onDismiss together
            // with the force flag.
            mHolder.onDialogDismiss();
        }

        @Override
        public int providePriority() {
            return 400;
        }

        interface AppNewVersionClickListener {

            void onUpdateClick(boolean hasForce);

            void onDismiss(boolean force);
        }

        static abstract class AppNewVersionHintPanelHolder {
            private AppNewVersionClickListener mListener;
            private boolean hasForce;
            private String desc;

            /**
             * Tapping the root or close view only closes an optional panel. Confirm closes an
             * optional panel before calling onUpdateClick, while a forced panel is left open.
             */
            private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    int vId = v.getId();
                    if (vId == R.id.rootView || vId == R.id.closeView) {
                        if (!hasForce) {
                            callDialogDismiss();
                        }
                    } else if (vId == R.id.confirm_btn) {
                        if (!hasForce) {
                            callDialogDismiss();
                        }
                        if (mListener != null) {
                            mListener.onUpdateClick(hasForce);
                        }
                    }
                }
            };

            public View initView(LayoutInflater inflater, ViewGroup container) {
                View root = inflater.inflate(R.layout.dialog_app_new_version_panel1, container, false);
                View rootView = root.findViewById(R.id.rootView);
                if (rootView != null) {
                    rootView.setOnClickListener(mClickListener);
                }
                // This content view id is taken from com.net.ping.R rather than the app's own R.
                BaseTextView contentView = root.findViewById(com.net.ping.R.id.content);
                if (contentView != null) {
                    contentView.setText(desc);
                }
                View confirmView = root.findViewById(R.id.confirm_btn);
                if (confirmView != null) {
                    confirmView.setOnClickListener(mClickListener);
                }
                View closeView = root.findViewById(R.id.closeView);
                if (closeView != null) {
                    // INVISIBLE rather than GONE keeps the close button's space in the layout on
                    // forced updates.
                    closeView.setVisibility(hasForce ? View.INVISIBLE : View.VISIBLE);
                    closeView.setOnClickListener(mClickListener);
                }
                return root;
            }

            abstract void callDialogDismiss();

            boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Keys other than back pass through. Every back event is consumed, but only
                // ACTION_UP closes the panel, and only when it is not forced.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                if (!hasForce) {
                    callDialogDismiss();
                }
                return true;
            }

            void onDialogDismiss() {
                if (mListener != null) {
                    mListener.onDismiss(hasForce);
                }
            }
        }

    }
}
