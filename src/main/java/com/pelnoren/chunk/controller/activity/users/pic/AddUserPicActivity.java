/*
 * Lets the user pick photos from the camera or the album and upload them as personal pictures. The
 * selection lives in LocalAlbumManager, not in this activity. onResume, the grid's view click,
 * onUpload and the back handling all re-read it, and the grid and button background are refreshed
 * from it. onUpload shows a progress dialog and has FileImageUploadManger sign and start the
 * upload. On completion it reports the transaction to UserPicData, clears the selection and closes
 * the screen. Leaving with a non-empty selection asks for confirmation, and confirming discards
 * the selection.
 */
package com.pelnoren.chunk.controller.activity.users.pic;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.permission.PermissionsManager;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.upload.FileImageUploadManger;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUpload;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUploadManger;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.pic.album.CameraOrAlbumManager;
import com.pelnoren.chunk.controller.activity.users.pic.album.LocalAlbumManager;
import com.pelnoren.chunk.controller.adapter.users.pic.AddUserPicAdapter;
import com.pelnoren.chunk.controller.dialog.MyWordDialog;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.accompany.Avatar;
import com.pelnoren.chunk.model.user.pic.UserPicData;
import com.pelnoren.party.R;

import java.util.List;

public class AddUserPicActivity extends BaseActivity {

    private AddUserPicAdapter mAddUserPicAdapter;
    private UserPicData mUserPicData;
    private StandardButton2View mStandardButton2View;
    private MyWordDialog mMyWordDialog;
    private boolean isCloseDialog = false;         //是否关闭个人页面
    /**
     * Created in initData; the null checks where it is used cover callbacks that arrive before
     * then.
     */
    private CameraOrAlbumManager mCameraOrAlbumManager;
    /**
     * Stays null until the first onUpload and is replaced by a new instance on every call,
     * including retries started from the dialog.
     */
    private FileImageUploadManger mFileImageUploadManger;

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.user_pic_layout);
        TopView topView = (TopView) findViewById(R.id.topView);
        mStandardButton2View = (StandardButton2View) findViewById(R.id.addPicView);
        mStandardButton2View.setText(R.string.upload_text);
        mStandardButton2View.setAvailable(true);
        mUserPicData = new UserPicData(this);
        mMyWordDialog = new MyWordDialog(this);
        // Retry in the dialog's failure view calls onUpload again, which builds a fresh upload
        // manager for the current selection.
        mMyWordDialog.setIDownLoadCompleteListener(new MyWordDialog.IDownLoadStateListener() {
            //重新上传
            @Override
            public void onReDownLoad() {
                onUpload();
            }

            @Override
            public void onCloseDialog() {
                // Closing the dialog cancels any upload that is running. The screen itself is
                // finished only when isCloseDialog was set by a completed upload.
                if (mFileImageUploadManger != null) {
                    mFileImageUploadManger.onCancelUpload(true);
                }
                if (isCloseDialog) {
                    finish();
                    LocalAlbumManager.clear();
                }
            }
        });
        mStandardButton2View.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View view) {
                onUpload();
            }
        });
        topView.initCommonTop(getString(R.string.add_pic_text));
        GridView gridView = (GridView) findViewById(R.id.gridView);
        mAddUserPicAdapter = new AddUserPicAdapter(this);
        gridView.setAdapter(mAddUserPicAdapter);
        mAddUserPicAdapter.setIOnClickListener(new AddUserPicAdapter.IOnClickListener() {
            @Override
            public void onClick(View view) {
                onOperatorTable();
            }

            @Override
            public void onViewClick(View view) {
                // Re-reads the whole selection instead of editing the adapter's list, so the grid
                // and the button background follow LocalAlbumManager.
                List<AlbumImageInfo> selectAllPic = LocalAlbumManager._ins().getElectAllPic();
                mAddUserPicAdapter.setData(selectAllPic);
                onRefButtonBg(selectAllPic);
            }
        });
    }

    /**
     * 上传图片
     */
    public void onUpload() {
        // With an empty selection the call does nothing, even though the button was made available
        // in initViews.
        if (LocalAlbumManager._ins().getElectAllPic().size() != 0) {
            if (mMyWordDialog != null) {
                mMyWordDialog.show();
            }
            // A new manager is made for each call, and its listener is attached before onAutograph
            // and onStarted run further down.
            mFileImageUploadManger = new FileImageUploadManger();
            mFileImageUploadManger.setFileListener(new BaseFileUploadManger.IOnUploadListener() {
                @Override
                public void onComplete() {
                    // Set before anything else, so a later onCloseDialog call finishes the screen
                    // and clears the selection instead of only cancelling.
                    isCloseDialog = true;
                    if (mUserPicData != null) {
                        mUserPicData.uploadUserPicComplete(FileImageUploadManger.getTransaction());
                    }
                    if (mAddUserPicAdapter != null) {
                        mAddUserPicAdapter.setData(null);
                    }
                    if (mMyWordDialog != null) {
                        mMyWordDialog.closeDialog();
                    }
                    LocalAlbumManager.clear();
                    finish();
                }

                @Override
                public void onSingleComplete() {

                }

                @Override
                public void onProgress(double progress) {
                    if (mMyWordDialog != null) {
                        // Progress is truncated to an int, so 42.9 is shown as 42.
                        mMyWordDialog.updateProgress((int) progress);
                    }
                }

                @Override
                public void onFailure(final BaseFileUpload.EUpload2Error error) {
                    // A callback on a worker thread is posted to the UI thread and re-enters this
                    // same method there, so the dialog is only touched on the main thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        if (!isFinishing()) {
                            if (mMyWordDialog != null) {
                                // A cancelled upload or a signature error just closes the dialog.
                                // Any other failure switches the dialog to its retry view with the
                                // error hint.
                                if (!mFileImageUploadManger.getCancelled() && error != BaseFileUpload.EUpload2Error.SIGNATURE_ERROR) { // 上传失败
                                    mMyWordDialog.updateDownloadFailView(getString(R.string.me_work_upload_error_hint));
                                } else {
                                    mMyWordDialog.closeDialog();
                                }
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFailure(error);
                            }
                        });
                    }
                }
            });
            // The selection is read again here. onAutograph receives it before onStarted begins
            // the upload.
            List<AlbumImageInfo> selectPic = LocalAlbumManager._ins().getElectAllPic();
            if (selectPic != null) {
                mFileImageUploadManger.onAutograph(this, selectPic);
                mFileImageUploadManger.onStarted();
            }
        }
    }

    /**
     * 按钮背景进行改变
     *
     * @param albumList
     */
    private void onRefButtonBg(List<AlbumImageInfo> albumList) {
        // A null list leaves the background unchanged. A non-empty list selects the red drawable,
        // and an empty one selects the other drawable.
        if (albumList != null) {
            if (albumList.size() != 0) {
                mStandardButton2View.setTextBg(R.drawable.user_pic_bg_red);
            } else {
                mStandardButton2View.setTextBg(R.drawable.user_pic_bg_20b);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up photos chosen in the camera or album screens, since the album
        // listener callbacks set in initData do nothing.
        List<AlbumImageInfo> selectAllPic = LocalAlbumManager._ins().getElectAllPic();
        if (mAddUserPicAdapter != null) {
            mAddUserPicAdapter.setData(selectAllPic);
        }
        onRefButtonBg(selectAllPic);
    }

    /**
     * 弹出拍照/相册选择
     */
    private void onOperatorTable() {
        OperatorTable.make(OperatorConfig.Type.One, this)
                .addItems(new OperatorConfig.OneItem[]{
                        new OperatorConfig.OneItem<Void>(getString(R.string.friend_circle_cover_type_camera)).setAction(new HintAction2<Void>() {
                            @Override
                            public void onAction(Void types) {
                                // The camera opens only from the permission manager's donShow
                                // callback; display does nothing.
                                PermissionsManager._ins().show(AddUserPicActivity.this, PermissionsType.CAMERA, new PermissionsManager.IOnShowListener() {
                                    @Override
                                    public void display() {

                                    }

                                    @Override
                                    public void donShow() {
                                        if (mCameraOrAlbumManager != null) {
                                            mCameraOrAlbumManager.open(CameraOrAlbumManager.AlbumType.CAMERA);
                                        }
                                    }
                                });
                            }
                        }).showSelected(false),
                        new OperatorConfig.OneItem<Void>(getString(R.string.friend_circle_cover_type_local)).setAction(new HintAction2<Void>() {
                            @Override
                            public void onAction(Void types) {
                                PermissionsManager._ins().show(AddUserPicActivity.this, PermissionsType.ALBUM, new PermissionsManager.IOnShowListener() {
                                    @Override
                                    public void display() {
                                    }

                                    @Override
                                    public void donShow() {
                                        if (mCameraOrAlbumManager != null) {
                                            // The album is opened with 9 passed alongside the
                                            // type, while the camera call passes only the type.
                                            mCameraOrAlbumManager.open(CameraOrAlbumManager.AlbumType.ALBUM, 9);
                                        }
                                    }
                                });
                            }
                        }).showSelected(false)
                }).show();
    }

    @Override
    public void initData() {
        mCameraOrAlbumManager = new CameraOrAlbumManager(this);
        // Both callbacks are empty, so chosen photos reach the grid through LocalAlbumManager and
        // onResume instead.
        mCameraOrAlbumManager.setIonAlbumListener(new CameraOrAlbumManager.IonAlbumListener() {
            @Override
            public void onSucceed(Avatar avatar) {

            }

            @Override
            public void onError() {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only on key down and only while photos are selected. It is then
        // routed to onBackPressed and consumed; otherwise the default handling runs.
        boolean isUpload = LocalAlbumManager._ins().getElectAllPic().size() != 0;
        if (isUpload && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        boolean isUpload = LocalAlbumManager._ins().getElectAllPic().size() != 0;
        if (isUpload) {
            // Confirm discards the selection held in LocalAlbumManager and finishes the screen.
            // Cancel has a null action and keeps both the screen and the selection.
            DialogHint.make(DialogConfig.Type.UnCancelable, this, R.string.str_upload_error_text, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    LocalAlbumManager.clear();
                    finish();
                }
            }, R.string.cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera or album screens are handed on to mCameraOrAlbumManager, which
        // is null only before initData has run.
        if (mCameraOrAlbumManager != null) {
            mCameraOrAlbumManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
