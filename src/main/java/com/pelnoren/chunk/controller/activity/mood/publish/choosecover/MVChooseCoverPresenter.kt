/*
 * Presenter for a cover-picking screen. It reads a video path (or a default cover path) and the
 * cover size from the launch intent, extracts keyframe images into files under a fixed SD-card
 * prefix, and hands them to the view. onIViewReceivedIntent fills the fields and onIViewStarted
 * creates the permission helper; onStartKeyframeExport, called from onIViewCreated, finishes the
 * view if that helper is still missing. Background extraction posts its result code as message 18
 * to iTaskHandler. Picking a frame or a photo returns a result to the caller, and on destroy every
 * extracted file except the chosen one is deleted.
 */
package com.pelnoren.chunk.controller.activity.mood.publish.choosecover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.party.R
import com.mc.videokit.kit.analysis.MCVideoFrameAnalyzer
import com.mc.videokit.kit.analysis.param.MCVideoFrameAnalyzeParams
import java.io.File

class MVChooseCoverPresenter : MVChooseCoverConsole.IPresenter(), MVChooseCoverConsole.IModel {
    //封面选择轮盘
    private var chorusPlate: Int = 0

    //视频地址或者默认封面图片地址
    private var videoOrDefaultCoverPath: String? = null

    //此处做判断是：是使用自己选择的图片,还是使用轮盘中的图片
    private var hasChoosePath: String? = null
    /**
     * Stays -1 unless the intent carries a position; it is passed unchanged to onResolveSuccess.
     */
    private var hasChoosePosition: Int = -1
    private var coverStickerLayerPath = ""

    //图片的最高宽度
    private var moodCoverWidth: Int = -1

    //图片的最高高度
    private var moodCoverHeight: Int = -1

    //图片的宽高比
    private var moodCoverWidthHeightDimensionRatio: Float = 1.0f

    //本地封面选择图片储存的sdcard地址
    private val coverUrlPrefix: String = SDCardConfig.VIDEO_KEYFRAME_ROOT
    /**
     * Keyframe target files: one slot when chorusPlate is 2, otherwise ten. It is null until
     * resolveIntent receives a non-null intent.
     */
    private var localVideoCoverPath: Array<File>? = null
    /**
     * Lazy, so the first access fixes the value: if mView is null at that moment, null is cached
     * and never re-read.
     */
    private val mActivity by lazy {
        mView?.onProvideViewInstance()
    }
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        //获取启动所携带的参数
        resolveIntent(intent)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        onStartKeyframeExport()
    }

    override fun onIViewStarted() {
        // androidx requires result launchers to be registered before the lifecycle reaches
        // STARTED, so this runs ahead of the super call, on the first start only.
        if (mPermissionNoticeUtils == null) registerForActivityResult()
        super.onIViewStarted()
    }

    private fun registerForActivityResult() {
        val activity = mView?.onProvideViewInstance()
        // The result callback runs only after this assignment has finished, so hashCode() is taken
        // on the created helper and serves as the event key for the permission result. Without an
        // activity the helper is built with a null launcher.
        mPermissionNoticeUtils = PermissionNoticeUtils(
            if (activity != null) {
                activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
                }
            } else {
                null
            }
        )
    }

    /**
     * Handles only message 18, where args[0] is the extraction error code and 0 means success. A
     * failed cast or a null localVideoCoverPath lands in the catch and is reported as a failure.
     */
    private var iTaskHandler = ITaskHandler { _, msg, args ->
        if (msg == 18) {
            try {
                val error = args[0] as Int
                if (0 == error) {
                    // Passes 8 to the view when chorusPlate is 0, otherwise 0.
                    mView?.onChorusPlate(if (chorusPlate == 0) 8 else 0)
                    mView?.onResolveSuccess(coverStickerLayerPath, ArrayList(localVideoCoverPath!!.toList()), hasChoosePath, hasChoosePosition)
                } else {
                    mView?.onResolveFailure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mView?.onResolveFailure()
            }
        }
    }


    /**
     * Assumes the 10-slot array, so it is called only when chorusPlate is not 2. Files are named
     * prefix + index, for example prefix+"0" through prefix+"9", and each is created before the
     * analyzer writes into it.
     */
    private fun setLocalVideoCoverUrl() {
        for (i in 0 until 10) {
            localVideoCoverPath!![i] = File(coverUrlPrefix + i)
            SDCardUtils.createFile(localVideoCoverPath!![i])
        }
    }

    private fun resolveIntent(intent: Intent?) {
        if (intent != null) {
            videoOrDefaultCoverPath = intent.getStringExtra("data")
            hasChoosePath = intent.getStringExtra("mood_cover_path")
            hasChoosePosition = intent.getIntExtra("mood_cover_position", -1)
            coverStickerLayerPath = intent.getStringExtra("mood_cover_sticker_layer_path") ?: ""
            moodCoverWidth = intent.getIntExtra("mood_cover_width", -1)
            moodCoverHeight = intent.getIntExtra("mood_cover_height", -1)
            chorusPlate = intent.getIntExtra("chorus_plate", 0)
            // Computed from the intent width before the chorusPlate adjustment below, so the ratio
            // keeps the original proportions. With both extras missing it is -1/-1 = 1.0.
            moodCoverWidthHeightDimensionRatio = moodCoverWidth * 1.0f / moodCoverHeight

            //类型2只有一张封面
            localVideoCoverPath = Array(if (chorusPlate == 2) 1 else 10) { File("") }
            //按封面类型调整宽度
            if (chorusPlate == 2) {
                // For example, height 800 gives width 400.
                moodCoverWidth = moodCoverHeight / 2
            } else if (chorusPlate == 1) {
                // For example, height 500 gives width 200 (500 * 2 / 5).
                moodCoverWidth = (moodCoverHeight * 2.0f / 5).toInt()
            }
        }
    }

    override fun onBackPressed() {
        //后退
        mView?.onReceivedFinishInstructions()
    }

    override fun onChooseImage(url: String?, position: Int) {
        //点击轮盘，返回封面信息
        val intent = Intent()
        // A null url leaves the earlier choice in place, but "data" is still sent as null.
        // hasChoosePath also decides which file onIViewDestroyed keeps.
        if (null != url) {
            hasChoosePath = url
        }
        intent.putExtra("data", url)
        intent.putExtra("mood_cover_position", position)
        mView?.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
    }

    override fun getMoodCoverWidthHeightDimensionRatio(): Float {
        return moodCoverWidthHeightDimensionRatio
    }

    override fun onPortraitDialog() {
        //弹出选择图片的地址
        showPortraitDialog()
    }

    /**
     * 根据key帧获取封面照片
     */
    override fun onStartKeyframeExport() {
        // Without the helper, no permission can be asked, so the screen closes at once.
        if (mPermissionNoticeUtils == null) {
            mView?.onReceivedFinishInstructions()
            return
        }
        mPermissionNoticeUtils?.showDialogOfNew(mActivity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, object : SimpleIonDialogClickListener() {
            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                if (hasPermissions) {
                    mView?.onShowLoadingView()
                    // Checked only after permission is granted, so the loading view is already
                    // showing when a failure is reported.
                    if (TextUtils.isEmpty(videoOrDefaultCoverPath)) {
                        mView?.onResolveFailure()
                        return
                    }
                    // In this mode the supplied path is itself the only cover. Nothing is
                    // extracted, and success (code 0) is posted after 10 ms.
                    if (chorusPlate == 2) {
                        localVideoCoverPath!![0] = File(videoOrDefaultCoverPath.toString())
                        Task(18, iTaskHandler, 0).postToUI(10L)
                    } else {
                        setLocalVideoCoverUrl()
                        // Runs on a background thread because frame analysis writes every target
                        // file. Its error code is then posted back to the UI thread through
                        // iTaskHandler.
                        Task(18, { _: Task?, _: Int, _: Array<out Any> ->
                            val analyzer = MCVideoFrameAnalyzer(File(videoOrDefaultCoverPath.toString()))
                            val analyzeParams = MCVideoFrameAnalyzeParams.Builder().build()
                            val error = analyzer.analyzeVideoFrame(analyzeParams, *localVideoCoverPath!!)
                            Task(18, iTaskHandler, error).postToUI(10L)
                        }).postToBackground()
                    }
                } else {
                    // Denial, an external dismiss and a plain dismiss all close the screen.
                    mView?.onReceivedFinishInstructions()
                }
            }

            override fun onExternalDismiss() {
                mView?.onReceivedFinishInstructions()
            }

            override fun onDismiss() {
                mView?.onReceivedFinishInstructions()
            }
        })
    }

    //删除未被选中的关键帧封面文件
    override fun onIViewDestroyed() {
        // With chorusPlate 2 the only entry is the caller's own file, so nothing is deleted.
        if (chorusPlate != 2) {
            for (file in localVideoCoverPath!!) {
                // Keeps the file whose absolute path matches the chosen path; every other
                // extracted frame is removed.
                if (!TextUtils.equals(file.getAbsolutePath(), hasChoosePath)) {
                    SDCardUtils.delete(file)
                }
            }
        }
        super.onIViewDestroyed()
    }

    /**
     * 选择封面图片来源的Dialog界面
     */
    private fun showPortraitDialog() {
        // Does nothing when no activity was available on the first access.
        mActivity?.let { activity ->
            OperatorTable.make(OperatorConfig.Type.One, activity).addItems(
                    OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_camera)).setAction {
                        try {
                            if (!activity.isFinishing) {
                                // The elvis branch shows the warning whenever this expression is
                                // null, which includes a null mPermissionNoticeUtils. Any
                                // exception thrown here shows the same warning.
                                mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, object : SimpleIonDialogClickListener() {
                                    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                        if (hasPermissions) {
                                            openCamera(activity)
                                        }
                                    }
                                }) ?: DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                            }
                        } catch (e: Exception) {
                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                        }
                    }.showSelected(false),
                    OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_local)).setAction {
                        // Same pattern as the camera item: the local album opens only when
                        // permission is granted, and the album warning is shown when the
                        // expression is null.
                        mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, object : SimpleIonDialogClickListener() {
                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                if (hasPermissions) {
                                    openLocalAlbum(activity)
                                }
                            }
                        }) ?: DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                    }.showSelected(false)
            ).show()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // 1012 is the request code that both openCamera and openLocalAlbum use.
        if (requestCode == 1012 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val path = data.getStringExtra("data")
                // A missing "data" extra throws at path!! and is swallowed, so the view is not
                // told.
                mView?.onChoosePhotoSuccess(path!!)
            } catch (e: Exception) {
            }
        }
    }

    private fun openCamera(mContext: Activity) {
        try {
            val intent = Intent()
            intent.setClass(mContext, CameraActivity::class.java)
            intent.putExtra("max", 1)
            intent.putExtra("mood_cover_width", moodCoverWidth)
            intent.putExtra("mood_cover_height", moodCoverHeight)
            // Sends 13 when chorusPlate is 0, otherwise 11. openLocalAlbum uses the same mapping
            // and the same extras.
            intent.putExtra("type", if (chorusPlate == 0) 13 else 11)
            mContext.startActivityForResult(intent, 1012)
        } catch (e: Exception) {
            // A failure to start the activity shows the camera warning instead of crashing.
            DialogUtil.showWarningDlg(mContext, mContext.getString(R.string.photo_camera_fail_auth))
        }
    }

    private fun openLocalAlbum(mContext: Activity) {
        try {
            val intent = Intent()
            intent.setClass(mContext, LocalAlbumActivity::class.java)
            intent.putExtra("max", 1)
            intent.putExtra("mood_cover_width", moodCoverWidth)
            intent.putExtra("mood_cover_height", moodCoverHeight)
            intent.putExtra("type", if (chorusPlate == 0) 13 else 11)
            mContext.startActivityForResult(intent, 1012)
        } catch (e: Exception) {
            DialogUtil.showWarningDlg(mContext, mContext.getString(R.string.photo_album_fail))
        }
    }

}
