/*
 * Drives an image preview screen whose behaviour depends on an integer mode read from the
 * launching Intent. The modes cover showing a select button, deleting or reporting album photos,
 * reporting a voice room, or removing items from a list passed in by the caller.
 * onIViewReceivedIntent must run first: it registers this presenter as the model's callback, reads
 * the extras and loads the location provider. onIViewCreated then asks the model for photos or
 * feeds the passed list to onRequestAllPhotosSucceed, which sends the photos, start index and
 * start rectangle to the view. Model results return through the callback overrides, which adjust
 * the index, show toasts or close the screen via handleBackPressed.
 */
package com.pelnoren.chunk.controller.album.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProvider
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.util.CheckImageUtil
import com.pelnoren.chunk.controller.report.ReportManager
import com.pelnoren.party.R

import java.util.Locale

class PreviewPresenter : PreviewContract.IPresenter(), PreviewContract.IModelDataCallback {
    /**
     * Read from the "type" extra, default 0. It picks the branch in onIViewCreated,
     * onRightOperationCurrent and handleBackPressed.
     */
    private var mFormPreview: Int = 0
    private var previewList: ArrayList<LocalAlbumEntity>? = null
    /**
     * Starting page. It is decremented after a successful delete and never goes below 0.
     */
    private var albumIndex: Int = 0
    /**
     * Defaults to 0 when the extra is absent. Then maxCountSize > selectedCount is false for any
     * count of 0 or more, so every choice goes to inspectChangeLocalAlbumChoice.
     */
    private var maxCountSize: Int = 0
    private var locationProvider: AlbumImageLocationProvider? = null
    private var mNeedSaveBtn = true

    override fun updateLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?, checked: Boolean) {
        if (itemCurrentLocalAlbumEntity == null) {
            return
        }
        val checkImageUtil =
            CheckImageUtil(
                info = itemCurrentLocalAlbumEntity,
                min = 100
            )
        // Images rejected by CheckImageUtil with min 100 are ignored without any feedback.
        if (checkImageUtil.checkImageLegitimacy().not()) {
            return
        }
        val selectedCount = mModel.getSelectedCount()
        // For example, with max 9: at 8 selected the model updates the choice, while at 9 selected
        // it inspects the change instead.
        if (maxCountSize > selectedCount) {
            mModel.updateLocalAlbumChoice(itemCurrentLocalAlbumEntity, checked)
        } else {
            mModel.inspectChangeLocalAlbumChoice(itemCurrentLocalAlbumEntity)
        }
    }

    override fun onRightOperationCurrent(currentItem: Int) {
        when (mFormPreview) {
            // Deletion starts only when the user confirms the dialog. Cancel does nothing.
            7 -> {
                DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    mView.onProvideViewInstance() as FragmentActivity,
                    R.string.str_delete_text,
                    R.string.confirm,
                    { mModel.onDelLineAlbum(mView.onProvideViewInstance() as Activity, currentItem) },
                    R.string.cancel,
                    null
                ).show()
            }
            9 -> {
                DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    mView.onProvideViewInstance() as FragmentActivity,
                    R.string.report_album_hint,
                    R.string.confirm,
                    {
                        mModel.onReportLineAlbum(mView.onProvideViewInstance() as Activity, currentItem)
                        // The toast is shown as soon as the report request is issued, without
                        // waiting for onReportPhotoSucceed.
                        mView.onReceivedToastNotify(R.string.report_text)
                    },
                    R.string.cancel,
                    null
                ).show()
            }
            10 -> {
                // Reports the current voice room and does nothing when no room instance exists.
                val currentInstance = VoiceChatRoomManager.currentNullableInstance() ?: return
                ReportManager.reportRoom(mView.onProvideViewInstance(), ReportManager.ReportType.chatRoom, currentInstance.provideRoomId())
            }
            else -> {
                // The remaining modes edit the in-memory list directly. An out-of-range index is
                // ignored. For example, with 3 items and currentItem 2, the last item is removed
                // and the view is sent 2 items.
                previewList?.apply {
                    if (size <= currentItem) {
                        return
                    }
                    previewList?.removeAt(currentItem)
                    // Removing the last item finishes the screen with RESULT_OK and an empty
                    // Intent.
                    if (previewList?.size == 0) {
                        val intent = Intent()
                        mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                    } else {
                        // The position and rectangle passed here come from albumIndex, while the
                        // title count uses currentItem.
                        mView.onReceivedAllPhotos(previewList!!, albumIndex, locationProvider?.provideLocation(albumIndex))
                        mView.setTitleCount(previewList?.size ?: 0, currentItem)
                    }
                }
            }
        }
    }

    override fun handleBackPressed(currentPosition: Int?) {
        // The model is updated before closing, whatever the mode.
        mModel.updateLocalAlbum()
        var rectF: RectF? = null
        // A null position means the finish animation gets no rectangle.
        if (currentPosition != null) {
            rectF = locationProvider?.provideLocation(currentPosition)
        }
        when (mFormPreview) {
            4, 5, 6 -> {
                // Modes 4 to 6 return the edited list under "info". When the list is empty or
                // null, none of the view calls here run, so this method does not finish the
                // screen.
                previewList?.takeIf { it.size != 0 }?.also {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("info", it)
                    mView.onReceivedConfigureResultInstructions(Activity.RESULT_OK, intent)
                    mView.onReceivedFinishWithAnimationInstructions(rectF)
                }
            }
            7 -> {
                // Mode 7 returns RESULT_OK without any data.
                mView.onReceivedConfigureResultInstructions(Activity.RESULT_OK, null)
                mView.onReceivedFinishWithAnimationInstructions(rectF)
            }
            else -> mView.onReceivedFinishWithAnimationInstructions(rectF)
        }
    }

    override fun handlePageSelected(position: Int) {
        locationProvider?.onImageSelected(position)
    }

    override fun saveImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }

        val context: Context = mView.onProvideViewInstance() as FragmentActivity
        // Gives a name like party_image_<millis>.png, so each save gets its own file name.
        val fileName = String.format(Locale.ENGLISH, "party_image_%1\$d.png", System.currentTimeMillis())
        val saveImageToDCIM = SDCardUtils.saveImageToDCIM(context, fileName, bitmap)
        if (saveImageToDCIM) {
            mView.onReceivedToastNotify(R.string.album_saved_toast)
        }

        // The bitmap is recycled whether or not the save succeeded, so callers must not use it
        // afterwards.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mModel.setIModelDataCallback(this)
        // With a null Intent the defaults stay: mode 0, index 0, max 0, no list and the save
        // button shown.
        if (intent != null) {
            mFormPreview = intent.getIntExtra("type", 0)
            albumIndex = intent.getIntExtra("album_index", 0)
            maxCountSize = intent.getIntExtra("max", 0)
            previewList = intent.getParcelableArrayListExtraCompat("info", LocalAlbumEntity::class.java)
            mNeedSaveBtn = intent.getBooleanExtra("key_1", true)
        }

        // Loaded even when there is no Intent, so the rectangle lookups depend only on this
        // holder.
        locationProvider = PreviewTransformHolder.loadLocationProvider()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Modes 3, 7, 8 and 9 fetch photos from the model. Modes 4 to 6 and 10 use the passed
        // list. Any other mode, including the default 0, sends no photos to the view.
        when (mFormPreview) {
            3 -> {
                mModel.requestAllPhotos()
                mView.displaySelectAlbumButtonStyle()
            }
            8 -> {
                mModel.requestAllPhotos()
            }
            7 -> {
                mModel.requestAllPhotos()
                mView.displayDelView()
            }
            9 -> {
                mModel.requestAllPhotos()
                mView.displayReportView()
            }
            4, 5, 6 -> {
                previewList?.apply {
                    if (size != 0) {
                        mView.displayDelView()
                        // Calls the success callback directly, so a passed list is displayed the
                        // same way as model results.
                        onRequestAllPhotosSucceed(this)
                    }
                }
            }

            10 -> {
                previewList?.apply {
                    if (size != 0) {
                        mView.displayReportView()
                        onRequestAllPhotosSucceed(this)
                    }
                }
            }
        }
    }

    override fun onRequestAllPhotosSucceed(previewedLocalAlbumEntity: ArrayList<LocalAlbumEntity>) {
        mView.onReceivedAllPhotos(previewedLocalAlbumEntity, albumIndex, locationProvider?.provideLocation(albumIndex))
        mView.setTitleCount(previewedLocalAlbumEntity.size, albumIndex)
    }

    override fun recoverUpdateLocalAlbumChoiceCancel() {
        mView.setSelectIndex(0)
    }

    override fun recoverUpdateLocalAlbumChoiceSelect(memoryCacheDisplayLocalAlbumEntitySize: Int) {
        mView.setSelectIndex(memoryCacheDisplayLocalAlbumEntitySize)
    }

    override fun recoverInspectChangeLocalAlbumChoiceCancel() {
        mView.onReceivedToastNotify(mView.onProvideViewInstance().getString(R.string.max_count, maxCountSize))
    }

    override fun recoverRequestDelUserAllOnlinePhotoSuccess(memoryCachePreviewedLine: ArrayList<LocalAlbumEntity>) {
        // For example, an index of 3 becomes 2, while 0 becomes -1 and is then reset to 0.
        --albumIndex
        if (albumIndex <= 0) {
            albumIndex = 0
        }
        onRequestAllPhotosSucceed(memoryCachePreviewedLine)
        mView.onReceivedToastNotify(R.string.me_work_delete_succeed_hint)
        // Once nothing is left, the screen closes without an animation rectangle.
        if (memoryCachePreviewedLine.size == 0) {
            handleBackPressed(null)
        }
    }

    override fun recoverRequestDelUserAllOnlinePhotoFail(errno: Int, errMsg: String?) {
    }

    override fun onSaveCanShow(): Boolean {
        return mNeedSaveBtn
    }

    override fun onReportPhotoFailed(errno: Int, errMsg: String?) {
        // Only a non-empty error message produces a toast.
        errMsg?.takeIf { it.isNotEmpty() }?.let { mView.onReceivedToastNotify(it) }
    }

    override fun onReportPhotoSucceed() {

    }
}
