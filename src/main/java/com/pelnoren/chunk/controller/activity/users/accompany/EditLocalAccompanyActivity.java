/*
 * Lets the user name a local audio file, optionally attach lyrics, convert it into an
 * accompaniment and then offer to upload it. receiveParam reads the file path, id and song name
 * from the launching intent, initViews wires the screen and the import button, and initData fills
 * the name views; initData needs initViews to have run first. The name and lyric rows open editor
 * screens whose results come back through onActivityResult into the mSongName, mSingerName and
 * mLyric fields. A successful conversion stores its AccompanyInfo in mUploadInfo and opens the
 * upload guide; a successful upload removes the local record and files in the background, then
 * finishes with RESULT_OK.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.UploadAccompanyWebActivity;
import com.pelnoren.chunk.controller.dialog.ImportMp3Dialog;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadDialog;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadGuideDialog;
import com.pelnoren.chunk.model.accompany.AccompanyCodecManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.upload.AccompanyUploadManager;
import com.pelnoren.party.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditLocalAccompanyActivity extends BaseActivity {//导入本地伴奏

    /**
     * Matches one or more '<' or '>' characters; find() is used, so a single bracket anywhere in a
     * name rejects it.
     */
    private static final Pattern mPattern = Pattern.compile("[<>]+");

    /**
     * Request codes for the editor screens; they must differ so onActivityResult can tell which
     * field a result belongs to.
     */
    private static final int EDIT_SONG = 100;
    private static final int EDIT_SINGER = 101;
    private static final int EDIT_LYRIC = 102;

    /**
     * After receiveParam, song name, singer name and path are never null; mId stays null when the
     * extra is absent.
     */
    private String mSongName;
    private String mSingerName;
    private String mPath;
    private String mId;

    private BaseTextView editLocalAccompaniment_tv_songName;
    private BaseTextView editLocalAccompaniment_tv_singerName;
    private BaseTextView editLocalAccompaniment_tv_lyric;

    /**
     * Built on the first import tap and set back to null in both the success and failure
     * callbacks, so each import after a finished one gets a fresh manager.
     */
    private AccompanyCodecManager helper;
    private ImportMp3Dialog mImportMp3Dialog;

    /**
     * Upper bound for the value SDCardUtils.getFileSize(file, 2) returns; any file above it is
     * refused with sizeOutOfRange.
     */
    private static final double MAX_IMPORT_BEAT_SIZE = 30;
    //导入时是否删除本地文件
    private boolean deleteOnFinish = false;
    // 上传
    private AccompanyUploadDialog mAccompanyUploadDialog;
    /**
     * Replaced on every uploadAccompany call; the upload dialog's retry and close actions act on
     * whichever manager is current.
     */
    private AccompanyUploadManager mAccompanyUploadManager;
    private String mLyricPath;
    private String mLyric;
    /**
     * Set when conversion succeeds and read again by mStartActivityLauncher after the agreement
     * page returns.
     */
    private AccompanyInfo mUploadInfo;


    /**
     * Missing name and path extras become "" so new File(mPath) and name checks never see null.
     * The singer name is reset to "" whatever the intent holds, so an import fails with
     * singerNameNull until the user edits the singer.
     */
    @Override
    public void receiveParam() {
        // 接受参数
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                mId = bundle.getString("import_media_video_id");
                mSongName = bundle.getString("accompanimentName");
                if (mSongName == null) {
                    mSongName = "";
                }
                mPath = bundle.getString("accompanimentPath");
                if (mPath == null) {
                    mPath = "";
                }
                deleteOnFinish = bundle.getBoolean("accompaniment_delete_file");
            }
        }
        mSingerName = "";//未知歌手
    }

    @Override
    public void initData() {
        // Writes to views found in initViews, so this fails if called before them.
        editLocalAccompaniment_tv_songName.setText(mSongName);
        editLocalAccompaniment_tv_singerName.setText(mSingerName);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_edit_local_accompaniment_layout);


        TopView editLocalAccompaniment_tv_topView = (TopView) findViewById(R.id.editLocalAccompaniment_tv_topView);
        editLocalAccompaniment_tv_songName = (BaseTextView) findViewById(R.id.editLocalAccompaniment_tv_songName);
        editLocalAccompaniment_tv_singerName = (BaseTextView) findViewById(R.id.editLocalAccompaniment_tv_singerName);
        editLocalAccompaniment_tv_lyric = (BaseTextView) findViewById(R.id.editLocalAccompaniment_tv_lyric);

        findViewById(R.id.editLocalAccompaniment_fl_editSongName).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.editLocalAccompaniment_fl_editSingerName).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.editLocalAccompaniment_fl_editLyric).setOnClickListener(mOnBaseClickListener);

        editLocalAccompaniment_tv_topView.setLeftImageResource(R.drawable.public_return);
        editLocalAccompaniment_tv_topView.setLeftImgOnClickListener();
        editLocalAccompaniment_tv_topView.setAppTitle(R.string.importAccompaniment);
        editLocalAccompaniment_tv_topView.setRightTextViewText(R.string.doImport);
        editLocalAccompaniment_tv_topView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Song name is checked before singer name; each failed check shows one dialog and
                // stops the import.
                if (!isNameLegal(mSongName, false)) {
                    return;
                }

                if (!isNameLegal(mSingerName, true)) {
                    return;
                }

                // Checks run in order and only the first failure shows a dialog: storage mounted,
                // file exists, readable, enough free space, size limit. For example, a
                // 5,000,000-byte file with 4,000,000 free fails at the free-space step with
                // error_disk_full.
                File file = new File(mPath);
                if (!checkSDCardAvailable()) {
                    showSingleButtonDialog(R.string.error_sdcard_unmounted);
                } else if (!file.exists()) {
                    showSingleButtonDialog(R.string.error_file_not_exit);
                } else if (TextUtils.isEmpty(mId) && !file.canRead()) {
                    showSingleButtonDialog(R.string.error_unknown);
                } else if (!checkSizeAvailable(file.length())) {
                    showSingleButtonDialog(R.string.error_disk_full);
                } else if (SDCardUtils.getFileSize(file, 2) > MAX_IMPORT_BEAT_SIZE) {
                    showSingleButtonDialog(R.string.sizeOutOfRange);
                } else {
                    // A full list shows a warning with the count 1000 and returns before any lyric
                    // file is written or conversion starts.
                    if(!RecordController.getInstance().isCanAdd(true,null)){
                        DialogUtil.showWarningDlgWithPlurals(EditLocalAccompanyActivity.this, R.plurals.accompany_import_max_num_out, 1000, 1000);
                        return;

                    }
                    // The lyric file is written before conversion starts so its path can be handed
                    // to startConvert. The name hashes user id, song, singer and the current time,
                    // so importing the same song twice gives two lyric files rather than
                    // overwriting one. If mLyric is empty, mLyricPath is cleared so no lyric file
                    // is passed.
                    if (!TextUtils.isEmpty(mLyric)) {
                        String userId = BaseUserConfig.ins().getUserId();
                        mLyricPath = SDCardConfig.ACCOMPANY + new HashUtils().md5String(userId + mSongName + mSingerName + System.currentTimeMillis()) + ".txt";
                        FileUtils.saveStr2File(mLyric, mLyricPath);
                    } else {
                        mLyricPath = null;
                    }
                    // Built again here because closeImportDialog clears the field after each
                    // conversion.
                    if (mImportMp3Dialog == null) {
                        mImportMp3Dialog = new ImportMp3Dialog(EditLocalAccompanyActivity.this);
                    }
                    mImportMp3Dialog.show();
                    if (helper == null) {
                        helper = new AccompanyCodecManager(new AccompanyCodecManager.ImportConvertM4aCallback() {
                            @Override
                            public void convertProgress(int progress) {
                                // Progress reaches the dialog only while it is still showing.
                                if (mImportMp3Dialog != null && mImportMp3Dialog.isShowing()) {
                                    mImportMp3Dialog.updateProgress(progress);
                                }
                            }

                            @Override
                            public void convertFail(int error) {
                                // The progress dialog is closed before the error dialog opens.
                                // Codes 3 and 5 each have their own message; every other code gets
                                // error_import_unknown.
                                closeImportDialog();
                                if (error == 3) {
                                    showSingleButtonDialog(R.string.error_import_limit_10_minute);
                                } else if (error == 5) {
                                    showSingleButtonDialog(R.string.error_import_limit_15_seconds);
                                } else {
                                    showSingleButtonDialog(R.string.error_import_unknown);
                                }
                                helper = null;
                            }

                            @Override
                            public void convertSuccess(final AccompanyInfo info) {
                                // The event is logged and the result kept in mUploadInfo before
                                // the guide opens, so the launcher callback can reopen the guide
                                // or start the upload later.
                                helper = null;
                                closeImportDialog();
                                BehaviorManager.ins().singleEvent("beatImportedByMobile");
                                mUploadInfo = info;
                                openUploadAccompanyGuideDialog(info);
                            }
                        });
                    }
                    // mId may be null and mLyricPath null when no lyric was entered.
                    helper.startConvert(mId, file, mSongName, mSingerName, mLyricPath);
                }
            }
        });
    }

    /**
     * The field is cleared before closing, so a second call finds null and does nothing, and the
     * next import creates a new dialog.
     */
    private void closeImportDialog() {
        ImportMp3Dialog importMp3Dialog = mImportMp3Dialog;
        mImportMp3Dialog = null;
        if (importMp3Dialog != null) {
            importMp3Dialog.closeDialog();
        }
    }

    /**
     * Song and singer rows open the same name editor, told apart by the extra key ("songName" or
     * "singerName") and the request code; each editor gets the current value.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            Intent intent = null;
            int id = v.getId();
            if (id == R.id.editLocalAccompaniment_fl_editSongName) {

                intent = new Intent(EditLocalAccompanyActivity.this, EditLocalAccompanyNameActivity.class);
                intent.putExtra("songName", mSongName);
                startActivityForResult(intent, EDIT_SONG);

            } else if (id == R.id.editLocalAccompaniment_fl_editSingerName) {

                intent = new Intent(EditLocalAccompanyActivity.this, EditLocalAccompanyNameActivity.class);
                intent.putExtra("singerName", mSingerName);
                startActivityForResult(intent, EDIT_SINGER);

            } else if (id == R.id.editLocalAccompaniment_fl_editLyric) {
                intent = new Intent(EditLocalAccompanyActivity.this, EditLocalAccompanyLyricActivity.class);
                intent.putExtra("edit_lyric", mLyric);
                startActivityForResult(intent, EDIT_LYRIC);
            }
        }
    };

    /**
     * The source file is deleted only when the caller passed accompaniment_delete_file; this
     * happens on destroy whether or not the import succeeded.
     */
    @Override
    protected void onDestroy() {
        if (deleteOnFinish) {
            BackgroundFileCleaner backgroundFileCleaner = new BackgroundFileCleaner();
            File path = new File(mPath);
            backgroundFileCleaner.clean(new File[]{path}, false, true);
        }
        super.onDestroy();
    }

    private boolean checkSDCardAvailable() {
        // Only MEDIA_MOUNTED passes; a read-only mount reports a different state and counts as
        // unavailable.
        return TextUtils.equals(  Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    private boolean checkSizeAvailable(long size) {
        // Equal values pass: a file exactly as large as the reported free space is accepted.
        return SDCardUtils.sizeOfAvailableLong() >= size;
    }

    /**
     * 检测歌曲||歌手的名字是否合法
     *
     * @return 名字是否合法
     */
    public boolean isNameLegal(String name, boolean isSinger) {
        name = name == null ? "" : name;
        boolean flag = false;
        if (name.length() == 0) {
            showSingleButtonDialog(isSinger ? R.string.singerNameNull : R.string.songNameNull);
        } else if (FormatRulesUtils.getWordSize(name) > 14) {
            showSingleButtonDialog(isSinger ? R.string.singerNameFull : R.string.songNameFull);
        } else if (name.startsWith(" ") || name.endsWith(" ")) {
            showSingleButtonDialog(isSinger ? R.string.singerNameHeaderOrFooterEmpty : R.string.songNameHeaderOrFooterEmpty);
        } else {
            Matcher mMatcher = mPattern.matcher(name);
            if (mMatcher.find()) {
                showSingleButtonDialog(isSinger ? R.string.import_local_accompany_singer_name_not_legal : R.string.import_local_accompany_song_name_not_legal);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void showSingleButtonDialog(int resid, Object... objects) {
        // Formats the string resource with the given arguments before showing it as a warning.
        DialogUtil.showWarningDlg(EditLocalAccompanyActivity.this, getString(resid, objects));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors leave the previous value unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == EDIT_SONG && data != null) {
            mSongName = data.getStringExtra("songName");
            // A missing extra becomes "" so the name check reports it as empty rather than failing
            // on null.
            mSongName = mSongName == null ? "" : mSongName;

            editLocalAccompaniment_tv_songName.setText(mSongName);
        } else if (requestCode == EDIT_SINGER && data != null) {
            mSingerName = data.getStringExtra("singerName");
            mSingerName = mSingerName == null ? "" : mSingerName;

            editLocalAccompaniment_tv_singerName.setText(mSingerName);

        } else if (requestCode == EDIT_LYRIC && data != null) {
            // mLyric can be null here when the extra is absent; the import step treats null like
            // empty.
            mLyric = data.getStringExtra("edit_lyric");
            if (!TextUtils.isEmpty(mLyric)) {
                // Only the first line is shown: "verse one\nverse two" displays "verse one", while
                // the full text stays in mLyric.
                int firstIdx = mLyric.indexOf("\n");
                if (firstIdx != -1) {
                    editLocalAccompaniment_tv_lyric.setText(mLyric.substring(0, firstIdx));
                } else {
                    editLocalAccompaniment_tv_lyric.setText(mLyric);
                }
            } else {
                // Clearing the lyric restores the hint text.
                editLocalAccompaniment_tv_lyric.setText("");
                editLocalAccompaniment_tv_lyric.setHint(R.string.import_accompany_lyric_hint);
            }
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. An OK result from the agreement page starts the upload;
     * any other result reopens the guide.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            uploadAccompany(mUploadInfo);
        } else {
            openUploadAccompanyGuideDialog(mUploadInfo);
        }
    });

    /** 打开上传伴奏引导Dialog */
    private void openUploadAccompanyGuideDialog(AccompanyInfo info) {
        if (info == null) {
            return;
        }
        AccompanyUploadGuideDialog dialog = AccompanyUploadGuideDialog.makeDialog(this,  new AccompanyUploadGuideDialog.IUploadGuideListener() {
            @Override
            public void goUpload() {
                uploadAccompany(info);
            }

            @Override
            public void openAgreement() {
                String disclaimerUrl = HelperUtils.getHelperAppInstance().getUploadDisclaimerUrl();
                if (!TextUtils.isEmpty(disclaimerUrl)) {
                    UploadAccompanyWebActivity.openPage(EditLocalAccompanyActivity.this, disclaimerUrl, mStartActivityLauncher);
                } else {
                    UploadAccompanyWebActivity.openEmptyPage(EditLocalAccompanyActivity.this);
                }
            }
            @Override
            public void cancel() {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();

    }

    // 上传数量超限提示
    private void showMaxUploadHint() {
        // The limit shown in the message is 1000.
        String msg = getString(R.string.accompany_import_upload_max_hint, Integer.valueOf(1000));
        DialogHint.make(DialogConfig.Type.Cancelable, 1, this, msg, R.string.confirm , null).show();
    }

    /** 上传伴奏 */
    private void uploadAccompany(AccompanyInfo info) {
        if (info == null) {
            return;
        }
        mAccompanyUploadManager = new AccompanyUploadManager(this,  false);
        mAccompanyUploadManager.setUploadInterceptor(() -> {
            // Returning true blocks the upload; the progress dialog is closed and the limit hint
            // shown first.
            boolean isLimit = AccompanyConfig.isUploadAccompanyMaxNumLimit(HelperUtils.getHelperAppInstance().getUploadAccompanyCount());
            if (isLimit) {
                closeUploadDialog();
                showMaxUploadHint();
            }
            return isLimit;
        });
        mAccompanyUploadManager.setCallback(new AccompanyUploadManager.AccompanyUploadCallBack() {

            @Override
            public boolean onUploadCheck(AccompanyInfo info) {
                // Always allows the upload; the count limit is enforced only by the interceptor
                // and onUploadAllComplete.
                return true;
            }

            @Override
            public void onUploadStart(AccompanyInfo info) {
                showUploadDialog();
            }

            @Override
            public void onUploadAPiSuccess(AccompanyInfo info) {
                closeUploadDialog();
                ToastUtils.showText(R.string.accompany_import_upload_success);
                // Task 1000 runs in the background with info as its argument, deleting the
                // download record and the local accompaniment files. Task 1001 then posts to the
                // UI thread to finish with RESULT_OK, so the activity closes only after the
                // deletion step has run.
                new Task(1000, (task, id, args) -> {
                    if (args != null && args[0] instanceof AccompanyInfo) {
                        AccompanyInfo accompanyInfo = (AccompanyInfo) args[0];
                        RecordSelectedSongDao recordSelectedSongDao = new RecordSelectedSongDao();
                        recordSelectedSongDao.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(accompanyInfo));
                        RecordController.getInstance().deleteAccompanyFiles(info);
                    }
                    new Task(1001, (uiTask, uiId, uiArgs) -> {
                        setResult(RESULT_OK);
                        finish();
                    }).postToUI();
                }, info).postToBackground();

            }

            @Override
            public void onUploadAPiFail(AccompanyInfo info, int taskId, String message) {
                // Failures switch the dialog to its failure view, where the user can retry or
                // close.
                showFailStyle();
            }

            @Override
            public void onUploadFail(AccompanyInfo info) {
                showFailStyle();
            }


            @Override
            public void onUploadProgress(AccompanyInfo info, float progress) {
                if (mAccompanyUploadDialog != null) {
                    // Progress is cast to int, so 42.9 shows as 42.
                    mAccompanyUploadDialog.updateDownloadIngView((int) progress);
                }
            }

            @Override
            public void onUploadError(AccompanyInfo info, int taskId, String message) {
                showFailStyle();
            }

            @Override
            public void onUploadAllComplete(int callBackCode) {
                // Only the upload-limit code is handled here; any other completion code is
                // ignored.
                if (callBackCode == ErrorCodeConfig.UPLOAD_ACCOMPANY_LIMIT_MAX) {
                    closeUploadDialog();
                    showMaxUploadHint();
                }
            }

        });
        mAccompanyUploadManager.uploadAccompany(info);
    }

    /**
     * The dialog and its listener are created once and reused until closeUploadDialog clears the
     * field.
     */
    private void showUploadDialog() {
        if (mAccompanyUploadDialog == null) {
            mAccompanyUploadDialog = new AccompanyUploadDialog(this);
            mAccompanyUploadDialog.setDownLoadCompleteListener(new AccompanyUploadDialog.IDownLoadStateListener() {
                @Override
                public void onReUpload() {
                    if (mAccompanyUploadManager != null) {
                        // Retry is sent to the current manager, if there is one.
                        mAccompanyUploadManager.reUpload();
                    }
                }

                @Override
                public void onCloseDialog() {
                    if (mAccompanyUploadManager != null) {
                        // Closing cancels the upload before dismissing the dialog.
                        mAccompanyUploadManager.cancelUpload();
                    }
                    closeUploadDialog();
                }
            });
        }
        mAccompanyUploadDialog.show();
    }

    private void closeUploadDialog() {
        // The field is cleared first so later progress or failure callbacks see null and skip the
        // dialog; it is closed only if still showing.
        AccompanyUploadDialog accompanyUploadDialog = mAccompanyUploadDialog;
        mAccompanyUploadDialog = null;
        if (null != accompanyUploadDialog && accompanyUploadDialog.isShowing()) {
            accompanyUploadDialog.closeDialog();
        }
    }

    private void showFailStyle() {
        // Does nothing once the dialog has been closed.
        if (mAccompanyUploadDialog != null) {
            mAccompanyUploadDialog.updateDownloadFailView();
        }
    }
}
