/*
 * Runs an online photo album screen: it loads a user's photos through the model, switches between
 * a normal mode and an edit mode for sorting and deleting, and opens camera, local album and
 * preview activities. The view supplies the activity and the list currently shown, and the model
 * performs requests and reports back through the ICallback methods implemented here. It relies on
 * onIViewReceivedIntent running before onIViewCreated, since that step registers this presenter as
 * the model's callback and reads the user id that isSelf and every request use. On entering edit
 * mode the shown list is copied into memoryCacheBeforeEditAlbumEntity, and isDataMoved compares
 * against that copy to decide whether a save or a discard prompt is needed.
 */
package com.pelnoren.chunk.controller.album.online

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProviderRecyclerViewImpl
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity
import com.pelnoren.chunk.controller.album.info.OnlineAlbumResponse
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.controller.album.preview.PreviewActivity
import com.pelnoren.chunk.controller.album.preview.PreviewTransformHolder
import com.pelnoren.chunk.controller.dialog.AlbumGuideDialog
import com.pelnoren.party.R

class OnlineAlbumPresenter : OnlineAlbumContract.IPresenter(), OnlineAlbumContract.IModel.ICallback {
    /**
     * Stays 0 when the intent or its "userId" extra is missing, and isSelf then compares 0 with
     * the logged-in user's id.
     */
    private var userIdInt: Int = 0 // 目标用户ID
    /**
     * Holds SORT_SINGLE in normal mode and SORT_MULTIPLE in edit mode, and isEdit reports true
     * only for SORT_MULTIPLE.
     */
    private var mCurrentState: Int = SORT_SINGLE // 当前状态
    /**
     * Replaced by each successful album response; while it is null, showNewFeatureDialog shows
     * nothing.
     */
    private var introductoryVideos: Array<String>? = null
    /**
     * Filled in onRightClick when edit mode starts, and kept in step by the item-delete, sort and
     * delete callbacks so that isDataMoved only reports real reordering.
     */
    private var memoryCacheBeforeEditAlbumEntity: MutableList<OnlineAlbumPhotoEntity> = mutableListOf() // 进入编辑前接口返回的数据，方便状态切换时做对比
    /**
     * Null until the first onIViewStarted registers the permission launcher; both add actions
     * check for null and show a warning instead.
     */
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    override fun isSelf(): Boolean {
        return userIdInt == BaseUserConfig.ins().getUserIdInt()
    }

    /**
     * Returns early if the activity is finishing; otherwise only the album owner keeps the right
     * text and sees the bottom layout, then the first load is requested with isInitialRequest set
     * to true.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing) {
            return
        }
        if (isSelf()) {
            mView.setBottomLayoutStatus(true)
        } else {
            mView.setRightTextGone()
            mView.setBottomLayoutStatus(false)
        }
        mModel.requestOnlineAlbum(activity, userIdInt, true)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mModel.setCallback(this)
        userIdInt = intent?.getIntExtra("userId", 0) ?: 0
    }

    /**
     * Reload that is not an initial request, used when edit mode ends with no snapshot to restore.
     */
    override fun requestOnlineAlbum() {
        mModel.requestOnlineAlbum(mView.onProvideViewInstance(), userIdInt, false)
    }

    override fun isEdit(): Boolean = mCurrentState == SORT_MULTIPLE

    override fun getIntroductoryVideos(): Array<String>? = introductoryVideos

    /**
     * Removes the item from the snapshot by equality, so a deleted photo does not later count as a
     * size change in isDataMoved.
     */
    override fun onReceiveItemDelete(entity: OnlineAlbumPhotoEntity) {
        memoryCacheBeforeEditAlbumEntity.remove(entity)
    }

    /**
     * In edit mode with reordered photos, a non-cancelable prompt either saves with isCloseEdit
     * true, which shows progress state 1 and leaves edit mode in onRequestSortSuccess, or discards
     * the changes through changeToNormal; without reordering, edit mode ends at once, and in
     * normal mode the back press goes to the hosting activity.
     */
    override fun onBack() {
        if (mCurrentState == SORT_MULTIPLE) {
            if (isDataMoved()) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), R.string.album_save_prompt, R.string.album_save_confirm,
                        {
                            mView.onReceiveUpdateState(1)
                            onSaveSort(mView.getAlbum(), true)
                        }, R.string.album_save_cancel, { changeToNormal() }).show()
            } else {
                changeToNormal()
            }
        } else {
            // 退出相册页
            mView.provideFragmentAct()?.onBackPressed()
        }
    }

    /**
     * 关闭编辑模式
     */
    private fun changeToNormal() {
        mCurrentState = SORT_SINGLE
        mView.onReceiveChangeToNormal()
        // A non-empty snapshot is sent back to the view, which undoes unsaved reordering without a
        // request; an empty one falls through to a server reload, and the callers that clear the
        // snapshot first use this to force that reload.
        if (memoryCacheBeforeEditAlbumEntity.isNotEmpty()) {
            val list = memoryCacheBeforeEditAlbumEntity
            mView.onReceiveOnlineAlbum(false, list)
            memoryCacheBeforeEditAlbumEntity.clear()
        } else {
            requestOnlineAlbum()
        }
    }

    /**
     * The first press enters edit mode, takes the snapshot and may show the guide; a later press
     * saves only if isDataMoved reports a change, so an unchanged order sends no request.
     */
    override fun onRightClick(items: List<OnlineAlbumPhotoEntity>) {
        if (mCurrentState == SORT_SINGLE) {
            mCurrentState = SORT_MULTIPLE
            mView.onReceiveChangeToEdit()
            memoryCacheBeforeEditAlbumEntity.clear()
            memoryCacheBeforeEditAlbumEntity.addAll(items)
            if (HelperUtils.getHelperAppInstance().canShowAlbumNewbieGuide()) {
                showNewFeatureDialog()
            }
        } else {
            if (isDataMoved()) {
                mView.onReceiveUpdateState(1)
                onSaveSort(items)
            }
        }
    }

    /**
     * The item list is not used; the view decides whether to select all or clear.
     */
    override fun onSelectAll(items: List<OnlineAlbumPhotoEntity>) {
        mView.onReceiveSelectAllOrClear()
    }

    override fun onPreview(rv: RecyclerView?, position: Int) {
        // The location provider is stored before launch so the preview screen can find image
        // positions in this RecyclerView.
        PreviewTransformHolder.saveLocationProvider(AlbumImageLocationProviderRecyclerViewImpl(rv))
        val intent = Intent()
        val activity = mView.onProvideViewInstance() as FragmentActivity
        intent.setClass(activity, PreviewActivity::class.java)
        intent.putExtra("album_index", position)
        // Type 7 is sent for the owner in edit mode, 8 for the owner in normal mode and 9 for
        // another user's album.
        if (isSelf()) {
            if (mCurrentState == SORT_MULTIPLE) {
                intent.putExtra("type", 7)
            } else {
                intent.putExtra("type", 8)
            }
        } else {
            intent.putExtra("type", 9)
        }
        // The album goes to the preview through a static holder, not intent extras, and any edited
        // list comes back the same way in handleActivityResult.
        AlbumEntityStaticDataTransfer.setOnlineAlbum(mView.getAlbum())
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, OPEN_PREVIEW_CODE)
    }

    override fun onIViewStarted() {
        // The null check keeps the launcher from being registered again on later starts, and
        // registration happens before super.onIViewStarted runs.
        if (mPermissionNoticeUtils == null) registerForActivityResult()
        super.onIViewStarted()
    }

    /**
     * 注册事件
     */
    private fun registerForActivityResult() {
        // The launcher is registered on the first start of the view, and the result is published
        // through EventProxy keyed by this utility's hashCode, so only the PermissionNoticeUtils
        // that made the request picks it up.
        mPermissionNoticeUtils = PermissionNoticeUtils((mView.onProvideViewInstance() as FragmentActivity).registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
                ActivityResultCallback { result: Map<String, Boolean> ->
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
                }))
    }

    /**
     * Shows a two-item sheet: camera, limited to one photo, and local album, limited to 12; each
     * asks for its permission through mPermissionNoticeUtils, then starts its activity with
     * request code 1012, whose OK result reloads the album.
     */
    override fun onClickAdd() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing) return
        OperatorTable.make(OperatorConfig.Type.One, activity)
                .addItems(*arrayOf(
                        OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_camera))
                                .setAction { // 拍一张
                                    try {
                                        // Null means onIViewStarted has not registered the
                                        // launcher yet, so no permission request can be made.
                                        if (mPermissionNoticeUtils == null) {
                                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                                            return@setAction
                                        }
                                        mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, object : SimpleIonDialogClickListener() {
                                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                                // A denied permission does nothing further here.
                                                if (hasPermissions) {
                                                    try {
                                                        val intent = Intent()
                                                        intent.setClass(activity, CameraActivity::class.java)
                                                        intent.putExtra("max", 1)
                                                        intent.putExtra("type", 3)
                                                        activity.startActivityForResult(intent, 1012)
                                                    } catch (e: Exception) {
                                                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                                                    }
                                                }
                                            }

                                            override fun onDismiss() {
                                            }
                                        })
                                    } catch (e: Exception) {
                                        // This outer catch covers failures while showing the
                                        // permission dialog itself, separate from the inner catch
                                        // around the launch.
                                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                                    }
                                }.showSelected(false),
                        OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_local))
                                .setAction { // 选择本地(可选多张）
                                    // Same guard as the camera item, with the album-specific
                                    // warning text.
                                    if (mPermissionNoticeUtils == null) {
                                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                                        return@setAction
                                    }
                                    mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, object : SimpleIonDialogClickListener() {
                                        override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                            if (hasPermissions) {
                                                try {
                                                    val intent = Intent()
                                                    intent.setClass(activity, LocalAlbumActivity::class.java)
                                                    intent.putExtra("max", 12)
                                                    intent.putExtra("type", 3)
                                                    activity.startActivityForResult(intent, 1012)
                                                } catch (e: Exception) {
                                                    DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                                                }
                                            }
                                        }

                                        override fun onDismiss() {
                                        }
                                    })
                                }.showSelected(false)
                ))
                .show()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both the camera and the local album use 1012, so either one's OK result triggers a
            // reload that is not an initial request.
            1012 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mModel.requestOnlineAlbum(mView.onProvideViewInstance(), userIdInt, false)
                }
            }
            OPEN_PREVIEW_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A non-empty list from the preview refreshes the view; an empty one clears
                    // the snapshot so that changeToNormal reloads from the server.
                    val list: List<OnlineAlbumPhotoEntity> = AlbumEntityStaticDataTransfer.getOnline()
                    if (list.isNotEmpty()) {
                        mView.onReceiveRefreshAlbumFromPreview(list)
                    } else {
                        memoryCacheBeforeEditAlbumEntity.clear()
                        changeToNormal()
                    }
                }
            }
        }
    }

    /**
     * The delete request is sent only after the user confirms; progress state 1 is posted at that
     * point, and both delete callbacks post state 3 afterwards.
     */
    override fun onClickDelete(ids: Array<String>, isAll: Boolean) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing) {
            DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, R.string.str_delete_text,
                    R.string.confirm, { // 删除请求
                        mModel.requestDelOnlineAlbum(activity, ids, isAll)
                        // 显示进度
                        mView.onReceiveUpdateState(1, true)
                    }, R.string.cancel, null).show()
        }
    }

    override fun showNewFeatureDialog() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing) {
            return
        }
        // The guide is shown only after a response has supplied videos, and showAlbumNewbieGuide
        // on the helper is called just before the dialog opens.
        val introductoryVideos: Array<String>? = getIntroductoryVideos()
        if (introductoryVideos != null) {
            HelperUtils.getHelperAppInstance().showAlbumNewbieGuide()
            AlbumGuideDialog.show(activity, introductoryVideos)
        }
    }

    /**
     * 单独排序
     * @param id 当前要调整的Id
     * @param previousId 要调整到当前Id之前面的id(下标查找的上一个)
     */
    override fun requestAlbumSortSingle(id: String?, previousId: String) {
        // A null id returns without any request.
        val photoId: String = id ?: return
        mModel.requestAlbumSortSingle(mView.onProvideViewInstance(), photoId, previousId)
    }

    /**
     * 编辑排序后保存
     * @param isCloseEdit 是否关闭编辑模式排序完成后
     */
    override fun onSaveSort(photos: List<OnlineAlbumPhotoEntity>, isCloseEdit: Boolean) {
        // isCloseEdit is passed through the model and comes back unchanged in
        // onRequestSortSuccess.
        mModel.requestAlbumSortMultiple(mView.onProvideViewInstance(), photos, isCloseEdit)
    }

    override fun onRequestOnlineAlbumSuccess(isInitialRequest: Boolean, response: OnlineAlbumResponse) {
        introductoryVideos = response.introductoryVideos
        // A response without an album passes null to the view.
        val album: List<OnlineAlbumPhotoEntity>? = response.album?.getPhotos()
        mView.onReceiveOnlineAlbum(isInitialRequest, album)
    }

    /**
     * @param isCloseEdit 是否排序完成后，关闭编辑模式
     */
    override fun onRequestSortSuccess(album: List<OnlineAlbumPhotoEntity>, isCloseEdit: Boolean) {
        // State 3 is posted on both success and failure, matching the state 1 set before the save.
        mView.onReceiveUpdateState(3)
        mView.onReceivedToastNotify(R.string.album_sort_save_success)
        if (isCloseEdit) { // 保存后关闭编辑模式
            // Clearing first makes changeToNormal reload from the server instead of restoring the
            // order from before the save.
            memoryCacheBeforeEditAlbumEntity.clear()
            changeToNormal()
        } else {
            // 赋值给缓存，方便做是否变化的判断和刷新处理
            memoryCacheBeforeEditAlbumEntity.clear()
            // The saved order becomes the new baseline, so isDataMoved returns false until the
            // user drags again.
            memoryCacheBeforeEditAlbumEntity.addAll(album) // 一定要add，而不是浅拷贝
        }
    }

    override fun onRequestSortFailed() {
        mView.onReceiveUpdateState(3)
        mView.onReceivedToastNotify(R.string.album_sort_save_failed)
    }

    override fun onRequestDelOnlineAlbumSuccess(ids: Array<String>, isAll: Boolean) {
        mView.onReceiveUpdateState(3)
        // Clearing the snapshot before changeToNormal makes the emptied album reload from the
        // server.
        if (isAll) {
            // 全部删除
            memoryCacheBeforeEditAlbumEntity.clear()
            changeToNormal()
        } else {
            mView.onReceiveDelPhotos(ids)
            mView.onReceivedToastNotify(R.string.me_work_delete_succeed_hint)
            // Only edit mode holds a snapshot; for example, ids [a, c] against a snapshot of [a,
            // b, c] leave [b], and ids not found (index -1) are skipped.
            if (mCurrentState == SORT_MULTIPLE) {
                // 同步删除缓存
                ids.forEach {
                    memoryCacheBeforeEditAlbumEntity.indexOfFirst {entity ->
                        entity.photoId == it
                    }.let { index ->
                        if (index != -1) {
                            memoryCacheBeforeEditAlbumEntity.removeAt(index)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestDelOnlineAlbumFailed() {
        mView.onReceiveUpdateState(3)
    }

    /**
     * A failed load changes no state and shows nothing.
     */
    override fun onRequestOnlineAlbumFailed(errno: Int, errMsg: String?) {
    }


    /**
     * Compares only photoId at each position: current [p1, p3, p2] against snapshot [p1, p2, p3]
     * gives true at index 1, a size of 3 against 2 gives true at once, and two empty lists give
     * false.
     */
    private fun isDataMoved(): Boolean {
        mView.getAlbum().let { first ->
            memoryCacheBeforeEditAlbumEntity.let { second ->
                if (first.size != second.size) return true
                 for ((index) in first.withIndex()) {
                    if (first[index].photoId != second[index].photoId) return true
                }
                return false
            }
        }
    }

    /**
     * SORT_MULTIPLE is 0 and marks edit mode, and OPEN_PREVIEW_CODE must stay different from 1012
     * so handleActivityResult can tell the results apart.
     */
    companion object {
        /**
         * 排序 -- 多张
         */
        private const val SORT_MULTIPLE = 0

        /**
         * 排序 -- 单张
         */
        private const val SORT_SINGLE = 1

        /**
         * 打开预览模式
         */
        private const val OPEN_PREVIEW_CODE = 4098
    }
}
