/*
 * Presenter for an online photo album screen that works out whether the viewer owns the album,
 * drives a four-state selection mode behind the right-hand label, and turns the model's callbacks
 * into label, selection-box and list updates on the view. The intent handler must run first: it
 * registers this class as the model's callback and stores the album owner's id, which every later
 * request and ownership check reads. The first start registers a multiple-permission launcher, and
 * the camera and local-album actions depend on it. Adding, previewing and deleting all return
 * through activity results or model callbacks, which re-request or refresh the list and reset
 * mCurrentState.
 */
package com.pelnoren.chunk.controller.album.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProviderRecyclerViewImpl
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.preview.PreviewActivity
import com.pelnoren.chunk.controller.album.preview.PreviewTransformHolder
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.party.R

class OnLineAlbumPresenter: OnLineAlbumContract.IPresenter(), OnLineAlbumContract.IModelDataCallback{

    /**
     * State codes. The value names the label the right-hand text offers next: CHOICE is browsing,
     * COMPLETE is edit mode with nothing selected, ALL is edit mode with some items selected, and
     * NOT_ALL is edit mode with every item selected.
     */
    private var CHOICE = 0
    /**
     * Preference key for a flag read with a default of true; the novice guide shows only while it
     * is true, and the flag is then set to false, so the guide appears once.
     */
    private val FIRST_TIME_ALBUM = "first_time_album_tag"
    private val NOT_ALL = 1
    private val ALL = 2
    private val COMPLETE = 3
    private var mCurrentState = CHOICE
    private var userIdInt = 0
    /**
     * Preview request code; the camera and local-album screens share the literal code 1012
     * instead, and handleActivityResult tells the two apart by it.
     */
    private val OPEN_PREVIEW_CODE = 0x1002
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    /**
     * Ownership test against the logged-in id; userIdInt is 0 when the intent carried no "userId"
     * extra.
     */
    private fun yourself(): Boolean {
        return userIdInt == BaseUserConfig.ins().getUserIdInt()
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // The callback is set before onIViewCreated issues the first model request, so that
        // request's results reach this presenter.
        mModel.setIModelDataCallback(this)
        this.userIdInt = intent?.getIntExtra("userId", 0) ?: 0
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing) {
            if (yourself()) {
                mView.setBottomText(R.string.add)
            } else {
                mView.setRightTextGone()
                mView.setBottomTextGone()
            }
        }
        // The tips request goes out even when the activity is finishing; only the label updates
        // are skipped.
        mModel.onRequestUserOnlinePhotoShowTips(activity, userIdInt)
    }

    /**
     * Handles a tap on the right-hand label. Traced transitions: CHOICE goes to COMPLETE with
     * boxes shown and a count of 0; COMPLETE clears the selection and goes back to CHOICE; ALL
     * selects everything and goes to NOT_ALL; NOT_ALL clears the selection and goes to COMPLETE.
     */
    override fun onSwitchEditMode(checked: Boolean) {
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing)
            return
        when (mCurrentState) {
            NOT_ALL -> {
                mView.setRightText(R.string.complete)
                mModel.onUpdateSelectedStatus(false)
                mView.setBottomText(R.string.delete_edit_pic_text, 0)
                mView.recoverSelectionBox(true)
                mCurrentState = COMPLETE
            }
            ALL -> {
                mView.setRightText(R.string.not_all)
                // onUpdateSelectedStatus returns the number of items now selected, and that number
                // feeds the delete label, e.g. 6 photos give a count of 6.
                val selectedCount = mModel.onUpdateSelectedStatus(true)
                mView.setBottomText(R.string.delete_edit_pic_text, selectedCount)
                mView.recoverSelectionBox(true)
                mCurrentState = NOT_ALL
            }
            CHOICE -> {
                //完成，进入编辑态
                mView.setBottomText(R.string.delete_edit_pic_text, 0)
                mView.setRightText(R.string.complete)
                mView.recoverSelectionBox(true)
                mCurrentState = COMPLETE
            }
            COMPLETE -> {
                //选择,清除所有选择
                mView.setRightText(R.string.choice)
                mModel.onUpdateSelectedStatus(false)
                mView.recoverSelectionBox(false)
                mView.setBottomText(R.string.add)
                mCurrentState = CHOICE
            }
        }
    }

    override fun onPreview(rv: RecyclerView?, position: Int) {
        // The RecyclerView-backed location provider is saved before launch so the preview screen
        // can find where each item sits in the list.
        PreviewTransformHolder.saveLocationProvider(AlbumImageLocationProviderRecyclerViewImpl(rv))
        val intent = Intent()
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        intent.setClass(activity, PreviewActivity::class.java)
        intent.putExtra("album_index", position)
        val currentMode = mCurrentState
        // Preview type: 8 for the owner while browsing (CHOICE), 7 for the owner in any edit
        // state, 9 for another user's album.
        if (yourself()) {
            if (currentMode == CHOICE) {
                intent.putExtra("type", 8)
            } else {
                intent.putExtra("type", 7)
            }
        } else {
            intent.putExtra("type", 9)
        }
        // The model's current entity list goes to the preview screen through a static holder, not
        // through the intent.
        AlbumEntityStaticDataTransfer.set((mModel as OnLineAlbumContract.IModel).onQueryLineAlbumEntity())
        activity.startActivityForResult(intent, OPEN_PREVIEW_CODE)
    }

    override fun onIViewStarted() {
        // The null check keeps registration to one launcher per presenter, because
        // registerForActivityResult is only called here.
        if (mPermissionNoticeUtils == null) registerForActivityResult()
        super.onIViewStarted()
    }

    private fun registerForActivityResult() {
        val presenter = this
        // Registered from onIViewStarted on the first start only; the camera and local-album
        // actions see null until the first start has run.
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        val activityResultLauncher = activity.registerForActivityResult<Array<String>, Map<String, Boolean>>(
        ActivityResultContracts.RequestMultiplePermissions())
        {
            // The result map is broadcast under the hashCode of the PermissionNoticeUtils field.
            // The callback runs after assignment, so the key matches the instance created below.
            EventProxy.notifyEvent(presenter.mPermissionNoticeUtils.hashCode(), it)
        }
        presenter.mPermissionNoticeUtils = PermissionNoticeUtils(activityResultLauncher)
    }

    override fun onClickAdd() {
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        if (activity.isFinishing)
            return

        // Shows a two-item sheet: camera (at most 1 picture) and local album (at most 12). Both
        // use type 3 and request code 1012, so a successful return triggers a full re-request.
        OperatorTable.make(OperatorConfig.Type.One, activity).addItems(*arrayOf(

            OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_camera)).setAction {
                    try {
                        if(mPermissionNoticeUtils == null){
                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                            return@setAction
                        }
                        // The camera screen opens only when the permission result reports granted;
                        // a denial and onDismiss do nothing here.
                        mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, object : SimpleIonDialogClickListener(){
                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                if(hasPermissions) {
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
                        // Catches anything thrown while building or showing the permission dialog
                        // itself.
                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                    }

            }.showSelected(false),

                OperatorConfig.OneItem<Any>(activity.getString(R.string.friend_circle_cover_type_local)).setAction {
                        if(mPermissionNoticeUtils == null){
                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                            return@setAction
                        }
                        // Same flow as the camera item, but with the storage permission type and
                        // the local album screen.
                        mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, object : SimpleIonDialogClickListener() {
                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                if(hasPermissions) {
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

        )).show()
    }

    override fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.handleActivityResult(requestCode, resultCode, data)
        // 1012 (camera or local album) re-requests the album from the model; the preview code only
        // refreshes the model's cached copy. Results other than RESULT_OK are ignored for both.
        if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                //刷新空间接口
                mModel.onRequestUserOnlinePhoto((mView as OnLineAlbumContract.IView).onProvideViewInstance() as Context, userIdInt)
            }
        }
        else if(requestCode == OPEN_PREVIEW_CODE){
            if(resultCode == Activity.RESULT_OK){
                mModel.onRefreshCacheUserOnlinePhoto()
            }
        }
    }

    override fun onClickDelete() {
        // With zero selected items no dialog appears. Confirming calls the model's delete, and its
        // success arrives through recoverRequestDelUserOnlinePhotoSuccess.
        val mQueryAllSelected: Int = mModel.onQueryAllSelected()
        if (mQueryAllSelected != 0) {
            val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
            if (!activity.isFinishing) {
                val mHintDialog = DialogHint.make(DialogConfig.Type.Cancelable, 1
                    , activity, R.string.str_delete_text
                    , R.string.confirm, {
                     mModel.onRequestDelUserOnlinePhoto(activity)
                    }, R.string.cancel, null)
                mHintDialog.show()
            }
        }
    }

    /**
     * Called after a single item is toggled; recomputes the right-hand label and state from the
     * model's selection. When nothing is selected an edit state returns to COMPLETE, and the bottom
     * text depends on whether the page is still in CHOICE.
     */
    override fun onCheckSelection() {
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        if(activity.isFinishing)
            return
        val checkSelectionAll: Boolean = mModel.onCheckSelectionAll()
        // Every item is selected, e.g. 4 of 4: the label offers "not all" and the state becomes
        // NOT_ALL.
        if (checkSelectionAll) {
            mView.setRightText(R.string.not_all)
            mCurrentState = NOT_ALL
            val mQueryAllSelected: Int = mModel.onQueryAllSelected()
            mView.setBottomText(R.string.delete_edit_pic_text, mQueryAllSelected)
        } else {
            val mQueryAllSelected: Int = mModel.onQueryAllSelected()
            if (mQueryAllSelected == 0) {
                mView.setRightText(R.string.complete)
                // When nothing is selected while still in CHOICE, the state stays CHOICE even
                // though the right label now reads "complete".
                if (mCurrentState != CHOICE) {
                    mCurrentState = COMPLETE
                    mView.setBottomText(R.string.delete_edit_pic_text, 0)
                } else {
                    mView.setBottomText(R.string.add)
                }
            } else {
                // Some items are selected, e.g. 2 of 4: the label offers "all" and the state
                // becomes ALL, with the count 2 on the delete label.
                mView.setRightText(R.string.all)
                mCurrentState = ALL
                mView.setBottomText(R.string.delete_edit_pic_text, mQueryAllSelected)
            }
        }
        // Selection boxes stay visible after any toggle, whatever branch ran.
        mView.recoverSelectionBox(true)
    }

    override fun onDrag(id: String, previousId: String) {
        // Passes the moved item's id and the id it was dropped relative to; the model makes the
        // request.
        mModel.onRequestDrag((mView as OnLineAlbumContract.IView).onProvideViewInstance() as Context, id, previousId)
    }

    override fun onUpdateSort(mInfo: ArrayList<LocalAlbumEntity>) {
        (mModel as OnLineAlbumContract.IModel).onUpdateSort(mInfo)
    }

    /**
     * Reordering is allowed only for the owner and only while browsing, so drag never mixes with
     * selection.
     */
    override fun needDrag(): Boolean {
        return yourself() && CHOICE == mCurrentState
    }

    override fun onReRequestAlbumData() {
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing) {
            mModel.onRequestUserOnlinePhoto(activity, userIdInt)
        }
    }

    override fun recoverRequestUserOnlinePhotoSuccess(
        line: ArrayList<LocalAlbumEntity>,
        count: Int,
        b: Boolean
    ) {
        val activity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        // An empty list hides the right label for everyone; only the owner keeps the "add" text at
        // the bottom.
        if (line.size == 0) {
            mView.recoverRequestUserOnlinePhotoEmpty()
            mView.recoverSelectionBox(false)
            mView.setRightTextGone()
            if (yourself()) {
                mView.setBottomText(R.string.add)
            } else {
                mView.setBottomTextGone()
            }
        } else {
            (mView as OnLineAlbumContract.IView).recoverRequestUserOnlinePhoto(line)
            // The guide requires both the model's flag b and ownership, and then the stored
            // first-time flag.
            if (b && yourself()) {
                if (HelperUtils.getHelperAppInstance().getBValue(FIRST_TIME_ALBUM, true)) {
                    mView.onShowNoviceGuide()
                    HelperUtils.getHelperAppInstance().setValue(FIRST_TIME_ALBUM, false)
                }
            }
            // Selection boxes are hidden on every successful load. mCurrentState is not changed
            // here.
            mView.recoverSelectionBox(false)
            if (yourself()) {
                mView.setRightText(R.string.choice)
                mView.setBottomText(R.string.add)
            } else {
                mView.setBottomTextGone()
                mView.setRightTextGone()
            }
        }
    }

    override fun recoverRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?) {
        mView.recoverRequestUserOnlinePhotoFailed()
    }

    /**
     * Both delete paths re-fetch through the refresh request, whose result lands in
     * recoverRefreshRequestUserOnlinePhotoSuccess.
     */
    override fun recoverRequestDelUserAllOnlinePhotoSuccess() {
        mModel.onRefreshRequestUserOnlinePhoto((mView as OnLineAlbumContract.IView).onProvideViewInstance() as Context, userIdInt)
    }

    override fun recoverRequestDelUserOnlinePhotoSuccess() {
        mModel.onRefreshRequestUserOnlinePhoto((mView as OnLineAlbumContract.IView).onProvideViewInstance() as Context, userIdInt)
    }

    override fun recoverRefreshRequestUserOnlinePhotoSuccess(
        line: ArrayList<LocalAlbumEntity>,
        count: Int
    ) {
        if (line.size == 0) {
            mView.recoverRequestUserOnlinePhotoEmpty()
        } else {
            (mView as OnLineAlbumContract.IView).recoverRequestUserOnlinePhoto(line)
            mView.setBottomText(R.string.delete_edit_pic_text, 0)
        }
        val activity: FragmentActivity = (mView as OnLineAlbumContract.IView).onProvideViewInstance() as FragmentActivity
        // Every refresh result, empty or not, ends in browsing mode with boxes hidden, and shows
        // the delete-success toast.
        mCurrentState = CHOICE
        mView.setRightText(R.string.choice)
        mView.recoverSelectionBox(false)
        mView.setBottomText(R.string.add)
        ToastUtils.showText(R.string.me_work_delete_succeed_hint)
    }

    override fun recoverRefreshRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?) {
        // A refresh failure is only logged; the view and mCurrentState keep their edit-mode
        // values.
        LogUtil.e("tag", "recoverRefreshRequestUserOnlinePhotoFailed")
    }

    override fun recoverUpdateUserOnlinePhoto(memoryCachePreviewedLineAlbumEntity: ArrayList<LocalAlbumEntity>) {
        // Runs after the preview screen changed the cached list. An empty list shows the empty
        // state with "add"; otherwise the delete label takes the model's current selection count.
        if(memoryCachePreviewedLineAlbumEntity.size == 0) {
            mView.recoverRequestUserOnlinePhotoEmpty()
            mView.setBottomText(R.string.add)
        }else {
            val mQueryAllSelected: Int = mModel.onQueryAllSelected()
            mView.setBottomText(R.string.delete_edit_pic_text, mQueryAllSelected)
            (mView as OnLineAlbumContract.IView).recoverRequestUserOnlinePhoto(memoryCachePreviewedLineAlbumEntity)
        }
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()
        // Clears the model's in-memory album data once the screen is finishing, after the
        // superclass handling.
        mModel.onEmptyMemoryCacheData()
    }

}
