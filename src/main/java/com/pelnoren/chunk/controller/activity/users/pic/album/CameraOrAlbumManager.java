/*
 * Launches either the system camera or the in-app album list from an Activity context and, for the
 * camera, puts the captured photo into the shared LocalAlbumManager selection. A caller builds it
 * with the Activity, may set a listener, calls open, and must pass its own onActivityResult calls
 * through so that request code 1006 is handled. The target file chosen in onSelectCamera is the
 * state carried between the launch and the result. The album request uses code 1012, which
 * onActivityResult here does not process.
 */
package com.pelnoren.chunk.controller.activity.users.pic.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.provider.CameraFileProvider;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.accompany.Avatar;
import com.pelnoren.party.R;

import java.io.File;

public class CameraOrAlbumManager {

    private final Context mContext;

    private IonAlbumListener mIonAlbumListener;
    /**
     * Set by onSelectCamera just before the capture intent starts. onActivityResult reads it to
     * find where the camera wrote the photo; it stays null until the first camera launch.
     */
    private File mCameraTargetPhotoFile;

    /**
     * The context must be an Activity, because both launchers cast it to call
     * startActivityForResult. A non-Activity context fails inside their try blocks and shows the
     * warning dialog.
     */
    public CameraOrAlbumManager(Context mContext) {
        this.mContext = mContext;
    }

    public void setIonAlbumListener(IonAlbumListener mIonAlbumListener) {
        this.mIonAlbumListener = mIonAlbumListener;
    }

    public void open(AlbumType type, int maxNumber) {
        // The count is stored in the LocalAlbumManager singleton before opening, so it also caps
        // later selections made through onChangeCheckState.
        LocalAlbumManager._ins().setMaxFileSize(maxNumber);
        open(type);
    }

    public void open(AlbumType type) {
        switch (type) {
            case CAMERA:// 调用相机;
                onSelectCamera();
                break;
            case ALBUM:// 调用相册;
                onSelectAlbum();
                break;
        }
    }

    /**
     * The camera is probed by opening and releasing it. A failed probe only logs and sets
     * isShowFailHint; it does not stop the launch, which can still fail later and reach the catch
     * below.
     */
    private void onSelectCamera() {
        boolean isShowFailHint = false;

        boolean mIsCanUseCarmara = false;

        Camera mCameraDevice = null;

        try {
            mCameraDevice = Camera.open();

            if (mCameraDevice != null) {
                mIsCanUseCarmara = true;
            }
        } catch (Exception e) {
            Log.e("tag", mContext.getString(R.string.photo_camera_fail_auth));
            isShowFailHint = true;
        } finally {
            // The device is released only when open succeeded, so the probe does not hold the
            // camera the capture app needs.
            if (mIsCanUseCarmara) {
                mCameraDevice.release();
            }
        }
        String userId = BaseUserConfig.ins().getUserId();
        // The name is built from user id and current millis, for example user "u1" at 123 gives
        // "u1_123.jpg", so repeated captures do not overwrite each other.
        String fileName = userId + "_" + System.currentTimeMillis() + ".jpg";

        try {
            File dir = new File(SDCardConfig.CROP_PHOTO);
            if (!dir.exists())
                dir.mkdirs();
            mCameraTargetPhotoFile = new File(dir, fileName);

            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takeIntent.putExtra("orientation", 0);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//android 7.0
                takeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takeIntent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                uri = CameraFileProvider.getUriForFile(mContext.getApplicationContext(), mCameraTargetPhotoFile);
            }else{
                uri = Uri.fromFile(mCameraTargetPhotoFile);
            }

            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    uri);
            ((Activity) mContext).startActivityForResult(takeIntent,
                    1006);
        } catch (Exception e) {
            // isShowFailHint keeps the same message from being logged twice when the probe already
            // failed; the dialog and onError still run.
            if (!isShowFailHint) {
                Log.e("tag", mContext.getString(R.string.photo_camera_fail_auth));
            }
            DialogUtil.showWarningDlg(mContext, mContext.getString(R.string.photo_camera_fail_auth));
            if (mIonAlbumListener != null) {
                mIonAlbumListener.onError();
            }
        }
    }

    private void onSelectAlbum() {
        try {
            Intent album = new Intent();
            album.setClass(mContext, UserAlbumListActivity.class);
            ((Activity) mContext).startActivityForResult(album,
                    1012);
        } catch (Exception e) {
            DialogUtil.showWarningDlg(mContext, mContext.getString(R.string.photo_album_fail));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                // Needs both a listener and a target file, although the listener is not called on
                // this path.
                if (mIonAlbumListener != null && mCameraTargetPhotoFile != null) {
                    String mPath = mCameraTargetPhotoFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(mPath)) {
                        // The name is the file name without extension, e.g. ".../u1_123.jpg" gives
                        // "u1_123". Rotation is corrected before the image is entered as selected
                        // at the front of the shared selection list.
                        String mName = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.lastIndexOf("."));
                        BitmapUtil.onBitmapRotating(mPath);
                        AlbumImageInfo info = new AlbumImageInfo(mPath, mName, 0);
                        info.setSelect(true);
                        LocalAlbumManager._ins().setSelectPic(info, true);
                    }
                }
            }
        }
    }

    public enum AlbumType {
        CAMERA, ALBUM
    }

    public interface IonAlbumListener {
        void onSucceed(Avatar mAvatar);

        void onError();
    }
}
