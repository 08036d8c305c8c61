/*
 * Collects feedback text, an optional contact string and a list of picked images, then submits
 * them. Typing in the content box sets the submit button's enabled state and updates both
 * character counters. Tapping submit runs checkSubmit, which drops the adapter's placeholder entry
 * and then either sends a plain request through UserFeedbackData or starts a file upload through
 * Upload. A successful upload is followed by a completion call that carries the upload's
 * transaction id and CDN results. Picked images come back through onActivityResult from the album
 * and preview screens, and album access first goes through the permission helper.
 */
package com.pelnoren.chunk.controller.activity.users.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.Upload;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.CollectionUtils;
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
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.user.setting.UserFeedbackData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Map;

public class FeedbackActivity extends BaseSoftKeyboardActivity implements ReportInputImageAdapter.IItemHandleListener {
    private ScrollViewEditText edt_content;
    private Button btn_submit;
    private BaseTextView tv_contentNum;
    private BaseEditText edt_email;
    private BaseTextView tv_contactNum;
    /**
     * Holds the LOGIN_TYPE extra. It is sent with every request, and when it equals LOGIN_TYPE it
     * selects the login log module for uploads.
     */
    private String type;//login为登录界面反馈
    public static final String LOGIN_TYPE = "login";
    private NoScrollGridView feedbackActivity_nsgv_images;
    private ReportInputImageAdapter mAdapter;
    /**
     * Handle for a started image upload. It stays null until an upload with at least one image
     * starts, and both finish() and cancelling the loading dialog cancel it.
     */
    private CancelTask mCancelTask;
    private DialogHint mLoadingDialog;
    /**
     * Created lazily by the first submit and reused, so later requests and the upload completion
     * call share one instance.
     */
    private UserFeedbackData mUserFeedbackData;


    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be absent, leaving type null. TextUtils.equals treats null as not
            // equal to LOGIN_TYPE, so the general log module is used.
            type = intent.getStringExtra(LOGIN_TYPE);
        }

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        this.setContentView(R.layout.activity_user_feedback);
        TopView topView = (TopView) findViewById(R.id.topview);
        topView.setAppTitle(getString(R.string.me_more_suggest));
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

        edt_content = (ScrollViewEditText) findViewById(R.id.edt_content);
        tv_contentNum = (BaseTextView) findViewById(R.id.tv_contentNum);
        // Counter is seeded with 0 because afterTextChanged only fires on the first edit.
        tv_contentNum.setText(getString(R.string.suggest_content_num_hint, 0));
        edt_email = (BaseEditText) findViewById(R.id.edt_email);
        tv_contactNum = (BaseTextView) findViewById(R.id.tv_contactNum);
        tv_contactNum.setText(getString(R.string.suggest_mail_num_hint, 0));
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(onBaseClickListener);
        // Stays disabled until the content box holds at least one character; the watcher below
        // enables it.
        btn_submit.setEnabled(false);
        setListener();

        // The adapter calls back into this activity through IItemHandleListener when an image is
        // added or tapped for preview.
        mAdapter = new ReportInputImageAdapter(this, this);
        feedbackActivity_nsgv_images = findViewById(R.id.image_grid_view);
        feedbackActivity_nsgv_images.setAdapter(mAdapter);
    }

    @Override
    public void receiveParam() {

    }

    private void setListener() {
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_contentNum.setText(getString(R.string.suggest_content_num_hint, editable.length()));
                // Uses the raw length, so content made only of spaces enables the button.
                // checkSubmit trims that content to empty and rejects it with a toast.
                btn_submit.setEnabled(editable.length() > 0);
            }
        });

        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The contact field only updates its counter and never affects the submit button.
                tv_contactNum.setText(getString(R.string.suggest_mail_num_hint, editable.length()));
            }
        });
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {

        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.btn_submit:
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getFeedback(), XLogHelper.getLoginClickName().getSubmit(), null);
                    // isUploading is reset to false in every failure path and is set to true when
                    // a text-only request starts, so this guard blocks repeated taps on that path.
                    if (isUploading) {
                        return;
                    }
                    checkSubmit();
                    break;
            }
        }
    };

    /**
     * Trims both fields and stops with a hint when the trimmed content is empty. Example: content
     * "  " trims to "" and nothing is sent, while content "hi" whose image list holds only the
     * placeholder ends in requestSubmit.
     */
    private void checkSubmit() {
        String content = null;
        Editable editable = edt_content.getText();
        if (editable != null) {
            content = editable.toString().trim();
        }

        String email = null;

        Editable editableEmail = edt_email.getText();
        if (editableEmail != null) {
            email = editableEmail.toString().trim();
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(getString(R.string.feed_back_submit_check));
        } else {
            // The adapter list can hold a placeholder whose id and path are both "tag". The first
            // such entry is removed from the list returned by getData() before deciding, so a list
            // holding only the placeholder goes to the text-only request.
            if (mAdapter != null && mAdapter.getData().size() > 0) {//是否添加了图片
                ArrayList<LocalAlbumEntity> data = mAdapter.getData();
                if (data != null) {
                    LocalAlbumEntity tempEntryFind = null;
                    for (int i = 0; i < data.size(); i++) {
                        LocalAlbumEntity entity = data.get(i);
                        if ("tag".equals(entity.getId()) && "tag".equals(entity.getPath())) {
                            tempEntryFind = entity;
                            break;
                        }
                    }
                    if (tempEntryFind != null) {
                        data.remove(tempEntryFind);
                    }
                }
                if (!CollectionUtils.isEmpty(data)) {
                    requestSubmitWidthImage(content, email, data);
                } else {
                    requestSubmit(content, email);
                }
            } else {
                requestSubmit(content, email);
            }
        }
    }

    private boolean isUploading = false;

    /**
     * Sets isUploading before the request so the click guard ignores further taps. onError clears
     * the flag, and on success the activity finishes.
     */
    private void requestSubmit(String content, String contactInfo) {
        isUploading = true;
        if (mUserFeedbackData == null) {
            mUserFeedbackData = new UserFeedbackData(this);
        }
        String deviceModel = AudioDevice.getDeviceName();
        mUserFeedbackData.requestFeedBack(content, contactInfo, deviceModel, type, new UserFeedbackData.IOnFeedbackListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showText(getString(R.string.feed_back_submit_success));
                isUploading = false;
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                isUploading = false;
                // Only error codes above 5 show a toast, using the server message or a default
                // string when it is empty. Codes of 5 or below just clear the flag.
                if (errorCode > 5) {
                    ToastUtils.showText(TextUtils.isEmpty(msg) ? getString(R.string.me_more_content_err) : msg);
                }
            }
        });
    }

    /**
     * Shows the loading dialog first. Every failure callback below dismisses it and shows the same
     * failure toast, and every success finishes the activity.
     */
    private void requestSubmitWidthImage(String content, String contactInfo, ArrayList<LocalAlbumEntity> data) {
        showLoading();
        if (mUserFeedbackData == null) {
            mUserFeedbackData = new UserFeedbackData(this);
        }
        String deviceModel = AudioDevice.getDeviceName();

        // With no images, the with-image request is sent with null in the image slot, and the
        // upload step is skipped.
        if (data == null || data.size() == 0) {
            if (mUserFeedbackData == null) {
                mUserFeedbackData = new UserFeedbackData(this);
            }
            mUserFeedbackData.requestFeedBackWithImage(content, contactInfo, null, deviceModel, type, new UserFeedbackData.IOnFeedbackListener() {
                @Override
                public void onSuccess() {
                    ToastUtils.showText(getString(R.string.feed_back_submit_success));
                    // finish() is called before stopLoading(), and the dialog is still dismissed
                    // afterwards.
                    finish();
                    stopLoading();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    isUploading = false;
                    stopLoading();
                    showFailedHint();
                }
            });
            return;
        }
        // Runs in two steps. Upload sends the files, and onComplete then reports the transaction
        // id and CDN response array through feedBackImageUploadComplete. Only the success of that
        // second call counts as submitted.
        mCancelTask = Upload.feedbackUpload(content, contactInfo, data, deviceModel, type).start(this, TextUtils.equals(type, LOGIN_TYPE) ? V2AppLogs.LogsModule.loginSuggestUpload : V2AppLogs.LogsModule.suggestUpload, new FileUploadCallback() {
            @Override
            public void onComplete(UploadResultParamEntity resultParamBuild) {
                // Relies on mUserFeedbackData, which is created above before the upload starts.
                mUserFeedbackData.feedBackImageUploadComplete(FeedbackActivity.this, resultParamBuild.getTransactionId(), type, resultParamBuild.getCdnResponseArray(), new UserFeedbackData.IUploadCompleteListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showText(getString(R.string.feed_back_submit_success));
                        finish();
                        stopLoading();
                    }

                    @Override
                    public void onFiled(int errorCode, String message) {
                        isUploading = false;
                        showFailedHint();
                        stopLoading();
                    }
                });
            }

            @Override
            public void onFailed() {
                isUploading = false;
                stopLoading();
                showFailedHint();
            }

            @Override
            public void onError(int code, String message) {
                isUploading = false;
                stopLoading();
                showFailedHint();
            }
        });
    }

    // Forwards the permission request result to the notice helper's listeners
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // The grant map is posted with the helper's hashCode as the event key, which ties the
            // result to this activity's helper instance.
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });

    /**
     * Java runs field initializers and instance blocks in textual order, so the launcher above is
     * already registered when the block below builds the helper. The callback reads this field
     * only once a result arrives, after construction has finished.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils;

    {
        mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1012 comes from the album screen opened in onAddImageView, and 200 from the
        // preview screen opened in onShowBigImage. Both return the updated image list under
        // "info".
        if (requestCode == 1012 || requestCode == 200) {
            ReportInputImageAdapter adapter = mAdapter;
            if (resultCode == RESULT_OK) {
                ArrayList<LocalAlbumEntity> entitys = data.getParcelableArrayListExtra("info");
                if (adapter != null) {
                    adapter.setImage(entitys);
                }
            } else {
                // On cancel, a grid holding at most one item is reset to the adapter's default
                // data; a grid with more items keeps its current images.
                if (mAdapter.getCount() <= 1) {
                    mAdapter.setDefaultData();
                }
            }
        }
    }

    @Override
    public void onAddImageView(ArrayList<LocalAlbumEntity> data) {
        if (mPermissionNoticeUtils == null) {
            DialogUtil.showWarningDlg(this, getString(R.string.photo_album_fail));
            return;
        }
        mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onPermissionResult(boolean isGrant, PermissionsTypeV2 permissionsType, long requestCode) {
                try {
                    // Opens the album only when permission was granted and the activity is not
                    // finishing. The current list goes in under "info" so earlier picks carry
                    // over, and the "max" value of 4 and "type" value of 9 are read by
                    // LocalAlbumActivity.
                    if (isGrant && !isFinishing()) {
                        Intent intent = new Intent();
                        intent.setClass(FeedbackActivity.this, LocalAlbumActivity.class);
                        intent.putExtra("max", 4);
                        intent.putParcelableArrayListExtra("info", data);
                        intent.putExtra("type", 9);
                        startActivityForResult(intent, 1012);
                    }
                } catch (Exception e) {
                    // Any exception while starting the album shows the same warning dialog used
                    // when the permission helper is missing.
                    DialogUtil.showWarningDlg(FeedbackActivity.this, getString(R.string.photo_album_fail));
                }
            }
        });
    }

    @Override
    public void onShowBigImage(int position, ArrayList<LocalAlbumEntity> data) {
        // Stores a location provider over the image grid in PreviewTransformHolder before the
        // preview screen is launched.
        PreviewTransformHolder.saveLocationProvider(new AlbumImageLocationProviderAbsListViewImpl(feedbackActivity_nsgv_images));
        Intent intent = new Intent();
        intent.setClass(this, PreviewActivity.class);
        intent.putParcelableArrayListExtra("info", data);
        intent.putExtra("album_index", position);
        intent.putExtra("type", 5);
        startActivityForResult(intent, 200);
    }


    @Override
    public final void finish() {
        if (null != mCancelTask) {
            mCancelTask.cancel();
        }
        super.finish();
    }

    private void showLoading() {
        // The dialog can be cancelled with back but not by touching outside it. Cancelling it
        // cancels the upload task once one has been created.
        mLoadingDialog = DialogHint.makeLoadingDialog(this).redefineCancelable(true).redefineCancelableOutsideTouch(false)
                .priority(150)
                .extraSetOutsideCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mCancelTask != null) {
                            mCancelTask.cancel();
                        }
                    }
                });
        mLoadingDialog.show();
    }

    private void stopLoading() {
        // Clears the field before dismissing, so a second call finds null and does nothing.
        DialogHint hint = mLoadingDialog;
        this.mLoadingDialog = null;
        if (hint != null && hint.isShowing()) {
            hint.dismiss();
        }
    }

    private void showFailedHint() {
        ToastUtils.showText(R.string.report_complete_failed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view each time the screen resumes, not only when it first opens.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getFeedback());
    }

}
