/*
 * Collects a text report with attached images for the id and type received in the intent, uploads
 * the images, then confirms the report with a PUT request. The image grid's adapter calls back
 * into onAddImageView and onShowBigImage. These open the album picker, after a storage permission
 * prompt, or the preview screen. Both screens return through onActivityResult, which pushes the
 * returned image list back into the adapter. Submitting runs report(): it checks the text, shows a
 * loading dialog, drops the adapter's placeholder item and starts the upload, keeping its
 * CancelTask. Each upload or request callback hides the loading dialog, and only a successful
 * request closes the screen.
 */
package com.pelnoren.chunk.controller.activity.report;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.Upload;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NoScrollGridView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText;
import com.pelnoren.chunk.controller.activity.chat.BaseSoftKeyboardActivity;
import com.pelnoren.chunk.controller.adapter.report.ReportInputImageAdapter;
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProviderAbsListViewImpl;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.album.preview.PreviewActivity;
import com.pelnoren.chunk.controller.album.preview.PreviewTransformHolder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 描述 举报
 */
public class ReportActivity extends BaseSoftKeyboardActivity implements ReportInputImageAdapter.IItemHandleListener {
    /**
     * 举报的 Id
     */
    private String reportId;
    /**
     * 举报的 Type
     */
    private String reportType;

    private NoScrollGridView reportActivity_nsgv_images;
    private BaseTextView count_tv;
    private ReportInputImageAdapter mAdapter;
    /**
     * Its text is trimmed in report(), so a report made only of spaces counts as empty and is
     * refused.
     */
    private ScrollViewEditText editText;

    /**
     * 任务停止接口
     */
    private CancelTask mCancelTask;

    @Override
    public void receiveParam() {
        // Read once from the intent extras and passed unchanged to Upload.reportImageUpload when
        // submitting.
        reportId = getIntent().getStringExtra("reportId");
        reportType = getIntent().getStringExtra("reportType");
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_report_layout);
        TopView topView = findViewById(R.id.top_view);
        topView.initCommonTop(R.string.report_title);
        reportActivity_nsgv_images = findViewById(R.id.grid_view);
        count_tv = findViewById(R.id.count_tv);
        // Starts the counter at zero, since the watcher below only runs once the text changes.
        count_tv.setText(getString(R.string.report_content_count_format, 0));
        findViewById(R.id.submit_btn).setOnClickListener(clickListener);
        editText = findViewById(R.id.content_edit);
        editText.clearFocus();
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the raw length, spaces included; for example, typing "ab " shows 3 even
                // though report() trims it to "ab".
                count_tv.setText(getString(R.string.report_content_count_format, s.length()));
            }
        });

        // The activity is passed in and implements the adapter's IItemHandleListener, which is how
        // taps in the grid reach onAddImageView and onShowBigImage.
        mAdapter = new ReportInputImageAdapter(this, this);
        reportActivity_nsgv_images.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

    }

    /**
     * Registered in a field initializer so the launcher exists during construction, before the
     * activity starts, which the AndroidX result API requires.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // Posts the permission grant map through EventProxy, keyed by the hash code of the
            // helper below, so the result goes back to the PermissionNoticeUtils that launched the
            // request.
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });
    /**
     * Must be declared after mActivityResultLauncher: Java runs field initializers in order, and
     * declaring it first would hand the helper a null launcher.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    public void onAddImageView(ArrayList<LocalAlbumEntity> data) {
        if (this.mPermissionNoticeUtils == null) {
            DialogUtil.showWarningDlg(this, getString(R.string.photo_album_fail));
            return;
        }
        // The album only opens from the permission callback, so nothing is launched until the
        // storage prompt for uploading pictures has been answered.
        this.mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_UPLOAD_PIC,
                new SimpleIonDialogClickListener() {
                    @Override
                    public void onPermissionResult(boolean isGranted, PermissionsTypeV2 permissionsType, long timeOfRequestStart) {
                        try {
                            // Stops when permission is refused or the activity is already closing,
                            // so the picker is never started over a screen that is going away.
                            if (!isGranted || isFinishing()) {
                                return;
                            }

                            Intent gotoLocalAlbumIntent = new Intent();
                            gotoLocalAlbumIntent.setClass(ReportActivity.this, LocalAlbumActivity.class);
                            // Hands the current image list to the picker under "info", with "max"
                            // and "type" extras, and uses request code 1012, which
                            // onActivityResult checks.
                            gotoLocalAlbumIntent.putParcelableArrayListExtra("info", data);
                            gotoLocalAlbumIntent.putExtra("max", 4);
                            gotoLocalAlbumIntent.putExtra("type", 8);
                            startActivityForResult(gotoLocalAlbumIntent, 1012);
                        } catch (Exception e) {
                            DialogUtil.showWarningDlg(ReportActivity.this, getString(R.string.photo_album_fail));
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    @Override
    public void onShowBigImage(int index, ArrayList<LocalAlbumEntity> data) {
        // Stores a location provider built from the grid view before PreviewActivity starts, so it
        // is already in PreviewTransformHolder when the preview opens.
        PreviewTransformHolder.saveLocationProvider(new AlbumImageLocationProviderAbsListViewImpl(reportActivity_nsgv_images));
        Intent gotoLocalAlbumIntent = new Intent();
        gotoLocalAlbumIntent.setClass(this, PreviewActivity.class);
        gotoLocalAlbumIntent.putParcelableArrayListExtra("info", data);
        gotoLocalAlbumIntent.putExtra("album_index", index);
        gotoLocalAlbumIntent.putExtra("type", 4);
        // Request code 200 comes back through the same onActivityResult branch as the picker's
        // 1012, so both screens update the grid the same way.
        startActivityForResult(gotoLocalAlbumIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1012 || requestCode == 200) {
            ReportInputImageAdapter imageAdapter = this.mAdapter;
            if (resultCode == RESULT_OK) {
                // On success the list returned under "info" replaces the adapter's images, so
                // deletions made in the preview or picker are carried over.
                ArrayList<LocalAlbumEntity> images = data.getParcelableArrayListExtra("info");
                if (imageAdapter != null) {
                    imageAdapter.setImage(images);
                }
            } else {
                // When the picker or preview is left without a result, a grid holding one item or
                // none is reset through setDefaultData; a larger grid keeps its current images.
                if (imageAdapter.getCount() <= 1) {
                    imageAdapter.setDefaultData();
                }
            }
        }
    }

    final private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.submit_btn) {
                report();
            }
        }
    };

    /**
     * 上传数据进行举报
     */
    private void report() {
        Editable reportText = editText.getText();
        String reportContent = reportText != null ? reportText.toString().trim() : "";
        // This check runs before showLoading, so an empty report shows only a toast and no dialog
        // needs hiding.
        if (TextUtils.isEmpty(reportContent)) {
            ToastUtils.showText(R.string.report_input_content);
            return;
        }
        showLoading();
        // Works on a copy so that removing the placeholder does not change the list the adapter is
        // showing.
        ArrayList<LocalAlbumEntity> picImage = new ArrayList<>(mAdapter.getData());
        LocalAlbumEntity albumEntity = null;
        // 去掉"添加图片"占位项
        for (int i = 0; i < picImage.size(); i++) {
            LocalAlbumEntity data = picImage.get(i);
            // The placeholder is the entry whose id and path both equal "tag"; the loop stops at
            // the first match, so only one such entry is removed.
            if ("tag".equals(data.getId()) && "tag".equals(data.getPath())) {
                albumEntity = data;
                break;
            }
        }
        if (albumEntity != null) {
            picImage.remove(albumEntity);
        }
        // The loading dialog is already showing at this point, so this early return must call
        // stopLoading itself.
        if (picImage.size() == 0) {
            ToastUtils.showText(R.string.report_input_image);
            stopLoading();
            return;
        }

        // The returned CancelTask is kept so that dismissing the loading dialog or leaving the
        // screen can cancel the upload.
        mCancelTask = Upload.reportImageUpload(this.reportType, this.reportId, reportContent, picImage).start(this,
                V2AppLogs.LogsModule.reportUpload,new FileUploadCallback() {

                    @Override
                    public void onComplete(UploadResultParamEntity uploadResultParamEntity) {
                        // Holds transactionId and, when the upload returned one, the CDN response
                        // array as JSON text; "cdn" is left out entirely when that array is null.
                        HashMap<String, String> param = new HashMap<>(2);
                        param.put("transactionId", uploadResultParamEntity.getTransactionId());
                        JSONArray cdnResponseArray = uploadResultParamEntity.getCdnResponseArray();
                        if (cdnResponseArray != null) {
                            param.put("cdn", cdnResponseArray.toString());
                        }
                        reportData(param);
                    }

                    /**
                     * 发送举报请求
                     *
                     * @param param 参数
                     */
                    private void reportData(HashMap<String, String> param) {
                        // The same thread check is used in every callback: off the main thread the
                        // UI work is posted with runOnUiThread, on it the work runs at once.
                        new OwnRequest.OwnRequestBuilder(ReportActivity.this, new OwnRequest.SimpleCallback() {
                            @Override
                            protected void onRequestSuccess(Object result) {
                                if (Looper.getMainLooper() != Looper.myLooper()) {
                                    runOnUiThread(() -> {
                                        stopLoading();
                                        ToastUtils.showText(R.string.report_complete_succeed);
                                        // Only this success path closes the screen; the failure
                                        // callbacks keep it open so the user can submit again.
                                        finish();
                                    });
                                } else {
                                    // On the main thread this path calls stopLoading, then
                                    // onBackPressed and then finish.
                                    stopLoading();
                                    onBackPressed();
                                    ToastUtils.showText(R.string.report_complete_succeed);
                                    finish();
                                }
                            }

                            @Override
                            protected void onRequestFailed(int errorCode, String msg) {
                                if (Looper.getMainLooper() != Looper.myLooper()) {
                                    runOnUiThread(() -> {
                                        stopLoading();
                                        ToastUtils.showText(R.string.report_complete_failed);
                                    });
                                } else {
                                    stopLoading();
                                    ToastUtils.showText(R.string.report_complete_failed);
                                }
                            }
                        })
                                .interfaceName("/api/upload/report")
                                .httpMethodEnum(HttpMethodEnum.PUT)
                                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                .param(param)
                                .isShowToast(false)
                                .buildOwn().enqueue();
                    }

                    @Override
                    public void onFailed() {
                        if (Looper.getMainLooper() != Looper.myLooper()) {
                            runOnUiThread(() -> {
                                stopLoading();
                                ToastUtils.showText(R.string.report_complete_failed);
                            });
                        } else {
                            stopLoading();
                            ToastUtils.showText(R.string.report_complete_failed);
                        }
                    }
                });
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // Cancelable, but not by touching outside, and given priority 300, the same value
        // stopLoading passes to hideBelowPriority.
        DialogHint.makeLoadingDialog(this)
                .redefineCancelable(true)
                .redefineCancelableOutsideTouch(false)
                .priority(300)
                .extraSetOutsideCancelListener(dialog -> {
                    // Cancelling the dialog also cancels the running upload when one has been
                    // started.
                    if (mCancelTask != null) {
                        mCancelTask.cancel();
                    }
                })
                .show();
    }

    /**
     * 停止loading
     */
    private void stopLoading() {
        DialogHint.hideBelowPriority(300);
    }

    @Override
    public final void finish() {
        if (mCancelTask != null) {
            mCancelTask.cancel();
        }
        super.finish();
    }
}
