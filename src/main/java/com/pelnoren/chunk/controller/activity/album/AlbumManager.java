/*
 * Starts either a camera capture or the in-app album picker from the given context, which the
 * casts require to be an Activity, and turns the returned image into an Avatar for the
 * IonAlbumListener. Results arrive through onActivityResult, which the owning Activity has to
 * forward. Request code 1006 is the camera, whose photo is sent on to PhotoCropActivity. Request
 * code 1012 is the picker or crop reply carrying image_path. The isChatAlbum flag set by openChat
 * or open decides whether that path is reported as is or uploaded first, so the same instance must
 * receive the result.
 */
package com.pelnoren.chunk.controller.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.provider.CameraFileProvider;
import com.pelnoren.chunk.app.tools.fileupload.FileUploadManger;
import com.pelnoren.chunk.app.tools.fileupload.OnUploadListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.accompany.Avatar;
import com.pelnoren.party.R;

import java.io.File;

public class AlbumManager {
    /**
     * 相机图片
     */
    private File mCameraTargetPhotoFile;
    /**
     * 聊天相册
     */
    private boolean isChatAlbum = false;
    private final Context mContext;
    private IonAlbumListener mIonAlbumListener;

    public AlbumManager(final Context context) {
        mContext = context;
    }

    /**
     * Chat mode: the picked path is returned to the listener without uploading.
     */
    public void openChat(final AlbumType type) {
        isChatAlbum = true;
        switch (type) {
            case CAMERA:
                onSelectCamera();
                break;
            case ALBUM:
                onSelectAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Avatar mode: the picked path is uploaded before the listener is told.
     */
    public void open(final AlbumType type) {
        isChatAlbum = false;
        switch (type) {
            case CAMERA:
                onSelectCamera();
                break;
            case ALBUM:
                onSelectAlbum();
                break;
            default:
                break;
        }
    }

    private void onSelectCamera() {
        // Opens and at once releases the default camera; any failure here is ignored and the
        // capture intent is still sent.
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
        } finally {
            if (null != camera) {
                camera.release();
            }
        }

        String uid = BaseUserConfig.ins().getUserId();
        // Example: user id u7 at 123456 ms gives u7_123456.jpg in the CROP_PHOTO directory, and
        // that file is kept in mCameraTargetPhotoFile for the 1006 result.
        String filename = uid + "_" + System.currentTimeMillis() + ".jpg";

        try {
            File file = new File(SDCardConfig.CROP_PHOTO);
            if (!file.exists()) {
                file.mkdirs();
            }
            mCameraTargetPhotoFile = new File(file, filename);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraTargetPhotoFile));
            Uri photoUri;
            // From Android N on, the target is shared through CameraFileProvider with read and
            // write grants; the later EXTRA_OUTPUT put replaces the file URI set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                photoUri = CameraFileProvider.getUriForFile(mContext.getApplicationContext(), mCameraTargetPhotoFile);
            } else {
                photoUri = Uri.fromFile(mCameraTargetPhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            ((Activity) mContext).startActivityForResult(intent, 1006);
        } catch (Exception e) {
            // Any failure, including a context that is not an Activity, ends silently without a
            // listener call.
            return;
        }
    }

    private void onSelectAlbum() {
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, AlbumListActivity.class);
            // The flag travels unchanged through the list, detail and crop screens.
            intent.putExtra("album_result", isChatAlbum);
            ((Activity) mContext).startActivityForResult(intent, 1012);
        } catch (Exception e) {
            DialogUtil.showWarningDlg(mContext, mContext.getString(R.string.photo_album_fail));
        }
    }

    public void setIonAlbumListener(final IonAlbumListener list) {
        this.mIonAlbumListener = list;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (1012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A RESULT_OK reply without data or without a listener is ignored; any other
                // result code reports onError.
                if (mIonAlbumListener != null && null != data) {
                    String filePath = data.getStringExtra("image_path");

                    if (isChatAlbum) {
                        Avatar avatar = new Avatar();
                        avatar.setUrl(filePath);
                        if (mIonAlbumListener != null) {
                            mIonAlbumListener.onSucceed(avatar);
                        }
                    } else {
                        requestUserHeadPicture(filePath);
                    }
                }
            } else {
                if (mIonAlbumListener != null) {
                    mIonAlbumListener.onError();
                }
            }
        } else if (1006 == requestCode) {
            // A cancelled capture reports nothing to the listener.
            if (Activity.RESULT_OK == resultCode) {
                if (mIonAlbumListener != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, PhotoCropActivity.class);
                    if (isChatAlbum) {
                        intent.putExtra("album_result", true);
                    }
                    if (null != mCameraTargetPhotoFile) {
                        String path = mCameraTargetPhotoFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(path)) {
                            // Example: /dir/u7_123456.jpg yields the name u7_123456, the text
                            // between the last slash and the last dot.
                            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

                            // The url extra is the path of the file returned by
                            // BitmapUtil.onBitmapRotating; when that call returns null, no url is
                            // sent.
                            File rotatingFile = BitmapUtil.onBitmapRotating(path);
                            if (rotatingFile != null) {
                                intent.putExtra("url", rotatingFile.getAbsolutePath());
                            }
                            if (!TextUtils.isEmpty(name)) {
                                intent.putExtra("name", name);
                            }
                            // The crop screen is started with 1012, so its reply comes back
                            // through the first branch above, just like a picked image.
                            intent.putExtra("camera", true);

                            ((Activity) mContext).startActivityForResult(intent, 1012);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without a listener call when the path is empty or there is no network; otherwise it
     * shows a loading dialog when the context is an Activity and uploads the file.
     */
    public void requestUserHeadPicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkType.UNAVAILABLE) {
            ToastUtils.showText(mContext.getString(R.string.http_network_none));
            return;
        }

        if (mContext instanceof Activity) {
            DialogHint.makeLoadingDialog((Activity) mContext).show();
        }

        FileUploadManger.getIns().uploadAvatar(mContext, new OnUploadListener<String, Avatar>() {

            @Override
            public void onWaitting(final String key) {

            }

            @Override
            public void onStart(final String key) {

            }

            @Override
            public void onPercentChange(final String key, final int percent) {

            }

            @Override
            public void onError(final String key, final UploadCodeEnum codeEnum) {
                // Removes the loading dialog before reporting the failure.
                DialogHint.hideBelowPriority(-2);

                if (mIonAlbumListener != null) {
                    mIonAlbumListener.onError();
                }
            }

            @Override
            public void onComplete(final String key, final Avatar avatar) {
                if (mIonAlbumListener != null) {
                    mIonAlbumListener.onSucceed(avatar);
                }
            }
        }, path, "/api/upload/transaction");
    }

    public enum AlbumType {
        /**
         * 照相机
         */
        CAMERA,
        /**
         * 相册
         */
        ALBUM,
    }

    public interface IonAlbumListener {
        void onSucceed(Avatar avatar);

        void onError();
    }
}
