/*
 * Drives the camera screen. It reads crop size, type and id from the launching intent and asks for
 * camera permission. It then opens the system camera with a new timestamped JPEG under
 * SDCardConfig.CROP_PHOTO as output, and on success hands that path to CutPhotosActivity. The
 * permission launcher is registered in onIViewStarted and wrapped in PermissionNoticeUtils, whose
 * results come back through EventProxy. pendingImagePath, the form fields and mIntent are set
 * before the camera opens and read again in handleActivityResult, which also decides whether this
 * screen finishes at once or stays behind the crop screen.
 */
package com.pelnoren.chunk.controller.album.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.provider.CameraFileProvider
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.album.cut.CutPhotosActivity
import java.io.File

class CameraPresenter : CameraContract.IPresenter(), CameraContract.IModelDataCallback {
    private val mActivity by lazy { mView.onProvideViewInstance() }
    /**
     * Crop size passed on to CutPhotosActivity; it stays -1 when the launching intent lacks the
     * extra.
     */
    private var moodCoverWidth = -1
    private var moodCoverHeight = -1
    /**
     * Launching intent, kept so that its extras ride along when it is reused to start the crop
     * screen.
     */
    private var mIntent: Intent? = null
    //图片路径
    private var pendingImagePath: String? = null
    /**
     * Chooses what the crop screen does and whether this screen finishes after a capture; it is 0
     * when the extra is absent.
     */
    private var formType = 0
    private var playlistId: String? = null
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Registers itself for model callbacks before reading the extras; a null intent leaves
        // every field at its default.
        mModel.setIModelDataCallback(this)
        if (intent != null) {
            formType = intent.getIntExtra("type", 0)
            moodCoverWidth = intent.getIntExtra("mood_cover_width", -1)
            moodCoverHeight = intent.getIntExtra("mood_cover_height", -1)

            playlistId = intent.getStringExtra("id")
            mIntent = intent
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        startRequestCameraPermission()
    }

    override fun onIViewStarted() {
        // The null check keeps the permission launcher registered only once, even if the view is
        // started again.
        if (mPermissionNoticeUtils == null) registerForActivityResult()
        super.onIViewStarted()
    }

    private fun registerForActivityResult() {
        val launcher = (mView.onProvideViewInstance() as FragmentActivity).registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Posts the permission result map under the hash code of mPermissionNoticeUtils, the
            // object built on the next line, as the event key.
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), it)
        }
        mPermissionNoticeUtils = PermissionNoticeUtils(launcher)
    }

    /**
     * 请求拍照权限
     */
    private fun startRequestCameraPermission() {
        // If onIViewStarted has not yet created mPermissionNoticeUtils, the ?. call skips the
        // request. Otherwise the camera opens only when the listener reports granted permissions,
        // and dismissing the dialog does nothing.
        mPermissionNoticeUtils?.showDialogOfNew(mActivity, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, object : SimpleIonDialogClickListener() {
            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                if (hasPermissions) startSystemCameraWithPermission()
            }

            override fun onDismiss() {
            }
        })
    }


    /**
     * 调用系统相机
     */
    private fun startSystemCameraWithPermission() {
        try {
            val folder = SDCardConfig.CROP_PHOTO
            //拍照所得的相片保存目录
            val imageFile = File(folder)
            // Creates the folder when it is missing; if the path is an existing file, it returns
            // without opening the camera or finishing.
            if (!imageFile.exists()) {
                imageFile.mkdirs()
            } else if (imageFile.isFile) {
                return
            }

            // Names the photo by the current millisecond, so 123456 gives 123456.jpg; the path is
            // stored for the crop screen.
            val imageFileName = String.format("%d.jpg", System.currentTimeMillis())
            val file = File(imageFile, imageFileName)
            pendingImagePath = file.path

            // One exact, case-sensitive device name gets the secure capture action; every other
            // device uses the normal one.
            val intent = if ("ASUS_Z01R_1".equals(Build.DEVICE, ignoreCase = false)) {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)
            } else {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent.putExtra("orientation", 0)
            }
            val fileUri: Uri
            // From Android N on, a content URI from CameraFileProvider with read, write and prefix
            // grants replaces the raw file URI. Assigning flags first clears any earlier flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                fileUri = CameraFileProvider.getUriForFile(mView.onProvideViewInstance() as Context, file)
            } else {
                fileUri = Uri.fromFile(file)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)// 文件保存
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            (mView.onProvideViewInstance() as FragmentActivity).startActivityForResult(intent, 1006)
        } catch (e: Exception) {
            // Any exception while building or launching the capture ends the screen through the
            // base finish call.
            mView.onReceivedFinishInstructions()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so results from the camera and from the crop screen, both
        // started with 1006, all land here and are told apart only by resultCode.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Reuses the launching intent when there is one, so its extras reach
                // CutPhotosActivity along with the crop size, the captured path, the type and the
                // id.
                var intent = mIntent
                if (intent == null) {
                    intent = Intent()
                }
                val activity = mView.onProvideViewInstance() as FragmentActivity
                if (!activity.isFinishing && intent != null) {
                    intent.setClass(activity, CutPhotosActivity::class.java)
                    intent.putExtra("mood_cover_width", moodCoverWidth)
                    intent.putExtra("mood_cover_height", moodCoverHeight)
                    intent.putExtra("url", pendingImagePath)
                    intent.putExtra("type", formType)
                    intent.putExtra("id", playlistId)
                    activity.startActivityForResult(intent, 1006)
                }
                // For types 11, 13, 14, 15 and 16 this screen stays open under the crop screen;
                // any other type finishes at once with RESULT_OK and no data.
                when (formType) {
                    11, 13, 14, 15, 16 -> {
                    }
                    else -> {
                        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
                    }
                }
            }
            // A result code of 1 finishes with RESULT_OK and passes the returned data through
            // unchanged.
            1 -> {
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, data)
            }
            else -> {
                // Cancellation or any other code finishes without a result.
                mView.onReceivedFinishInstructions()
            }
        }
    }


}
