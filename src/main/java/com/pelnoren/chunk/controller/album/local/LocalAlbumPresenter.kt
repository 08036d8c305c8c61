/*
 * Drives a local photo-picker screen: it reads launch extras, requests storage permission, and
 * only after permission is granted loads the albums through the model. User actions (picking,
 * previewing, submitting, leaving) go from the view to this presenter, which routes them by
 * formType to the model or to a crop or preview screen. The model answers through the
 * IModelDataCallback methods (recover*, notice*), and the presenter forwards those results to the
 * view. formType and the other launch fields must be set in onIViewReceivedIntent before anything
 * else reads them.
 */
package com.pelnoren.chunk.controller.album.local

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.album.cut.CutPhotosActivity
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProviderRecyclerViewImpl
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import com.pelnoren.chunk.controller.album.preview.PreviewActivity
import com.pelnoren.chunk.controller.album.preview.PreviewTransformHolder
import com.pelnoren.chunk.controller.album.util.CheckImageUtil
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.party.R
import org.json.JSONArray

/**
 * Acts as both the presenter and the model's data callback; created() registers it with the model
 * so that query, selection and upload results come back here.
 */
class LocalAlbumPresenter : LocalAlbumContract.IPresenter(),
	LocalAlbumContract.IModelDataCallback {

	companion object {
		/**
		 * Default for every missing int extra. If maxCountSize stays -1, the limit check in
		 * updateLocalAlbumChoice fails for any selected count of zero or more, so every choice
		 * goes to inspectChangeLocalAlbumChoice.
		 */
		private const val INVALID_VALUE = -1
	}

	/**
	 * Resolved on first use; the view instance must be a FragmentActivity or the cast throws.
	 */
	private val mActivity: FragmentActivity by lazy { mView.onProvideViewInstance() as FragmentActivity }
	private var mRoomId: String? = null

	/**
	 * 需要跳转的类型
	 * <p>1: 跳转到剪切【注：裁剪照片】界面</p>
	 * <p>2: 封面裁剪</p>
	 * <p>3: 上传图片</p>
	 * <p>4: 图片信息返回【本地】</p>
	 * <p>5: 图片信息返回【云端】</p>
	 * <p>6: 返回备忘录</p>
	 * <p>7: </p>
	 * <p>8: 返回备忘录【云端】</p>
	 * <p>9: 上传话题选择图片返回</p>
	 * <p>10: 上传【陪玩】配置图片返回</p>
	 * <p>11: 裁剪标签图片</p>
	 * <p>12: 结合室内事件返回【暂时只支持一张】<em>注：封面信息】</em></p>
	 * <p>13: 室内语聊的房间背景【只能选择一张，不能进行选择回调，点击直接跳入剪切界面】</p>
	 * <p>14: 室内的主播人物墙【只能选择一张，不能进行选择回调，点击直接跳入剪切界面】</p>
	 * <p>15: 更换背景图返回</p>
	 */
	private var formType = INVALID_VALUE
	/**
	 * Read from the "max" extra, then used as the selection limit, passed to the preview screen
	 * and shown in the limit toast.
	 */
	private var maxCountSize = INVALID_VALUE

	/** 自身的userId */
	private var selfUserId: Int = INVALID_VALUE
	/**
	 * Entries already chosen before launch (the "info" extra); they are compared against the first
	 * full album result.
	 */
	private var oldDataSelected: ArrayList<LocalAlbumEntity>? = null

	// mood cover tag
	private var moodCoverWidth: Int = INVALID_VALUE
	private var moodCoverHeight: Int = INVALID_VALUE
	/**
	 * Read from the "id" extra and forwarded unchanged to the crop screen.
	 */
	private var playlistId: String? = null

	/**
	 * Used as the request code for both the crop and the preview launches; handleActivityResult
	 * checks it only for the non-crop types.
	 */
	private val OPEN_PREVIEW_CODE = 0x1001

	/**
	 * Position of the category shown now, 0 until a category is picked; seePreviewList queries the
	 * selection for this index.
	 */
	private var displayClassificationItemAlbumsIndex: Int = 0

	/**
	 * 动态申请读写权限
	 */
	private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

	/**
	 * If the intent is null, every field keeps its default. isRestored and savedState are only
	 * passed to super.
	 */
	override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean,
									   savedState: Bundle?) {
		super.onIViewReceivedIntent(intent, isRestored, savedState)
		intent?.let {
			formType = it.getIntExtra("type", INVALID_VALUE)
			maxCountSize = it.getIntExtra("max", INVALID_VALUE)
			selfUserId = it.getIntExtra("userId", INVALID_VALUE)
			oldDataSelected =
				it.getParcelableArrayListExtraCompat("info", LocalAlbumEntity::class.java)
			//mood cover
			moodCoverWidth = it.getIntExtra("mood_cover_width", INVALID_VALUE)
			moodCoverHeight = it.getIntExtra("mood_cover_height", INVALID_VALUE)
			playlistId = it.getStringExtra("id")
			mRoomId = it.getStringExtra("room_id")
		}
	}

	override fun onIViewCreated() {
		super.onIViewCreated()
		startRequestReadWritePermission()
	}

	override fun onIViewStarted() {
		// The null check means only one launcher is registered, even when the view is started
		// again.
		if (mPermissionNoticeUtils == null) registerForActivityResult()
		super.onIViewStarted()
	}

	private fun registerForActivityResult() {
		val launcher =
			(mView.onProvideViewInstance() as FragmentActivity).registerForActivityResult(
				ActivityResultContracts.RequestMultiplePermissions()
			) { result ->
				EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, result)
			}
		mPermissionNoticeUtils = PermissionNoticeUtils(launcher)
	}

	private fun startRequestReadWritePermission() {
		// The safe call means no permission request is made while mPermissionNoticeUtils is null.
		mPermissionNoticeUtils?.showDialogOfNew(
			mActivity,
			PermissionsTypeV2.STORAGE_UPLOAD_PIC,
			object : SimpleIonDialogClickListener() {

				override fun onPermissionResult(
					hasPermissions: Boolean,
					typeV2: PermissionsTypeV2?,
					intervalTime: Long
				) {
					// Albums are loaded only on a grant; a denial or a dismiss leaves the screen
					// without a query.
					if (hasPermissions) {
						created()
					}
				}

				override fun onDismiss() {

				}
			}
		)
	}

	/**
	 * Hides the bottom selection bar for the crop and single-pick types and shows it with the
	 * current count for the rest. The model callback is registered before queryAllAlbums so that
	 * the result reaches this presenter.
	 */
	fun created() {
		when (formType) {
			1, 2, 11 -> mView.hideBottomSelectionList()
			13, 14, 15, 16 -> {
				//隐藏选择信息提示列
				mView.hideBottomSelectionList()
			}
			else -> {
				mView.displayBottomSelectionList()
				mView.setBottomSelectionList(mModel.getSelectedCount())
			}
		}
		mModel.setIModelDataCallback(this)
		mView.setTitleText(mView.onProvideViewInstance().getString(R.string.all_photos))
		mView.setDetermineViewText(0)
		mModel.queryAllAlbums(mView.onProvideViewInstance(), mView.getAlbumManager())
	}

	override fun queryAllItemAlbums() {
		mModel.queryAllItemAlbums(mView.onProvideViewInstance())
	}

	/**
	 * Shows the chosen category, titles the screen with its name, and makes its images the set
	 * that preview pages through.
	 */
	override fun displayClassificationItemAlbums(tag: LocalAlbumListEntity, p: Int) {
		displayClassificationItemAlbumsIndex = p
		val images: ArrayList<LocalAlbumEntity> = tag.images
		mView.recoverQueryAllAlbumsSuccess(images, formType)
		mView.setTitleText(tag.name)
		//刷新
		mModel.addPreviewedLocalAlbumEntity(tag.images)
	}

	/**
	 * Images that fail CheckImageUtil are ignored. With max 9, a count of 8 goes to
	 * updateLocalAlbumChoice and a count of 9 goes to inspectChangeLocalAlbumChoice; this also
	 * applies when checked is false at the limit.
	 */
	override fun updateLocalAlbumChoice(info: LocalAlbumEntity?, checked: Boolean) {
		info?.let {
			//这里需要检测图片信息是否合理
			val checkImageUtil = CheckImageUtil(it, 100)
			if (!checkImageUtil.checkImageLegitimacy()) {
				return
			}
			val previousSelectedCount = mModel.getSelectedCount()
			//检测是否到达了最大张数
			if (maxCountSize > previousSelectedCount) {
				mModel.updateLocalAlbumChoice(it, checked)
			} else {
				mModel.inspectChangeLocalAlbumChoice(it)
			}
			// Only types that show the bottom bar refresh its count.
			when (formType) {
				1, 2, 11 -> {
				}
				13, 14, 15, 16 -> {
				}
				else -> {
					mView.setBottomSelectionList(mModel.getSelectedCount())
				}
			}
		}
	}

	override fun deleteLocalAlbumChoice(info: LocalAlbumEntity?) {
		// A null info is passed straight to the model.
		mModel.updateLocalAlbumChoice(info, false)
		when (formType) {
			1, 2, 11 -> {
			}
			13, 14, 15, 16 -> {
			}
			else -> {
				mView.setBottomSelectionList(mModel.getSelectedCount())
			}
		}
	}

	override fun onClickSubmit() {
		// Type 3 starts an upload, and the listed types return the selection to the caller. Any
		// other type does nothing on submit.
		when (formType) {
			//如果需要进行上传信息
			3 -> {
				mModel.requestUploadSignature(mView.onProvideViewInstance())
			}
			4, 5, 6, 8, 9, 12, 15
			-> mModel.requestAssemblyDataReturn(mView.onProvideViewInstance())
		}
	}

	/**
	 * The previewed set is replaced before validation, so it stays replaced even if the check
	 * fails. The check uses 500 for type 2 and 100 otherwise. An out-of-range index or any other
	 * exception is swallowed and no screen opens.
	 */
	override fun seePreviewList(rv: RecyclerView?, index: Int) {
		//获取到该分类中的全部信息
		val list = mModel.querySelectedListAlbums(displayClassificationItemAlbumsIndex)
		//维护预览状态下的数据集合
		mModel.addPreviewedLocalAlbumEntity(list)
		try {
			list?.let { new ->
				val item: LocalAlbumEntity = new[index]
				//进行照片加载验证
				val checkImageUtil = CheckImageUtil(
					item,
					if (formType == 2)
						500
					else
						100
				)
				//这里需要检测图片信息是否合理
				if (!checkImageUtil.checkImageLegitimacy()) {
					return
				} else {
					//跳转到预览界面
					gotoPreviewActivity(rv, index)
				}
			}
		} catch (e: Exception) {
		}
	}

	override fun seePreview(rv: RecyclerView?, index: Int) {
		//维护预览状态下的数据集合
		when (formType) {
			1, 2, 11, 13, 14 ->
				mModel.addPreviewedLocalAlbumEntity(mModel.queryPreviewedLocalAlbumEntity())
			else -> mModel.addPreviewedLocalAlbumEntity(mModel.querySelectedAlbums())
		}
		gotoPreviewActivity(rv, index)
	}

	private fun gotoPreviewActivity(view: RecyclerView?, index: Int) {
		// Crop types open CutPhotosActivity with size, index, type and id, and add userId only for
		// type 1. All other types store a location provider for the preview transition and open
		// PreviewActivity with type 3 and key_1 false.
		when (formType) {
			1, 2, 11, 13, 14, 15, 16 -> {
				val activity = mView.onProvideViewInstance() as FragmentActivity
				val intent = Intent()
				intent.setClass(activity, CutPhotosActivity::class.java)
				intent.putExtra("mood_cover_width", moodCoverWidth)
				intent.putExtra("mood_cover_height", moodCoverHeight)
				intent.putExtra("album_index", index)
				intent.putExtra("type", formType)
				intent.putExtra("id", playlistId)
				if (formType == 1) {
					intent.putExtra("userId", selfUserId)
				}
				activity.startActivityForResult(intent, OPEN_PREVIEW_CODE)
			}
			else -> {
				//进行预览状态的坐标信息存储
				PreviewTransformHolder.saveLocationProvider(
					AlbumImageLocationProviderRecyclerViewImpl(view)
				)
				val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
				val intent = Intent()
				intent.setClass(activity, PreviewActivity::class.java)
				intent.putExtra("album_index", index)
				intent.putExtra("max", maxCountSize)
				intent.putExtra("type", 3)
				intent.putExtra("key_1", false)
				activity.startActivityForResult(intent, OPEN_PREVIEW_CODE)
			}
		}
	}

	/**
	 * 当中间页面返回结果时，需要进行处理
	 */
	override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.handleActivityResult(requestCode, resultCode, data)
		// Types 1 and 2 finish on RESULT_OK. Types 11 and 13–16 finish only on result code 1 and
		// pass on the returned "data" string. Other types refresh the selection after any preview
		// return, whatever the result code.
		when (formType) {
			1, 2 -> {
				//直接进行相应数据的返回
				if (resultCode == Activity.RESULT_OK) {
					mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
				}
			}
			11, 13, 14, 15, 16 -> {
				//直接进行相应数据的返回
				if (resultCode == 1) {
					val intent = Intent()
					intent.putExtra("data", data?.getStringExtra("data"))
					mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
				}
			}
			else -> when (requestCode) {
				OPEN_PREVIEW_CODE -> {
					//图片被删除了，进行对应的数据修改工作
					mModel.refreshSelectedAlbumsUi()
				}
				else -> {
				}
			}
		}
	}

	override fun getMaxCountSize(): Int {
		return maxCountSize
	}

	override fun recoverQueryAllAlbumsFail() {
	}

	override fun recoverQueryAllAlbumsSuccess(info: ArrayList<LocalAlbumEntity>) {
		//将返回的结果与旧数据进行一次对比
		oldDataSelected?.let {
			if (it.size != 0)
				mModel.onCompareOldDataSign(it)
		}
		mView.recoverQueryAllAlbumsSuccess(info, formType)
		//维护预览状态下的数据集合
		mModel.addPreviewedLocalAlbumEntity(info)
	}

	override fun recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity: ArrayList<LocalAlbumListEntity>) {
		mView.recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity)
	}

	override fun recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>) {
		// The confirm button text shows the size of the selected list.
		mView.setDetermineViewText(memoryCacheDisplayLocalAlbumEntity.size)
		mView.recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity)
	}

	override fun recoverRefreshSelectedAlbumsUi(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>) {
		// Re-applies the bar visibility after a preview. Type 16 is not listed here, so it falls
		// to the branch that shows the bar.
		when (formType) {
			1, 2, 11 -> {
				mView.hideBottomSelectionList()
			}
			13, 14, 15 -> mView.hideBottomSelectionList()
			else -> {
				mView.displayBottomSelectionList()
				mView.setBottomSelectionList(mModel.getSelectedCount())
			}
		}
		recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity)
	}

	override fun recoverUpdateLocalAlbumChoiceCancel(choiceArray: ArrayList<LocalAlbumEntity>) {
		//更新UI
		recoverUpdateLocalAlbumChoiceSuccess(choiceArray)
	}

	override fun recoverInspectChangeLocalAlbumChoiceCancel() {
		// Toast text includes maxCountSize.
		mView.onReceivedToastNotify(
			mView.onProvideViewInstance().getString(R.string.max_count, maxCountSize)
		)
	}

	override fun recoverRequestUploadSignatureSuccess(
		transactionId: String,
		cdnResponseArray: JSONArray?
	) {
		//通知后台上传完成
		mModel.noticeUploadUserPicComplete(
			mView.onProvideViewInstance(),
			transactionId,
			cdnResponseArray
		)
	}

	override fun recoverRequestUploadSignatureFail() {
		// Closes the progress dialog before showing the error text.
		mView.recoverUpdateCloseDialog()
		mView.recoverUpdateFailText(mView.onProvideViewInstance().getString(R.string.me_work_upload_error_hint))
	}

	override fun onCloseDialog() {
		// Closing the progress dialog cancels the upload in progress.
		mModel.cancelUpload()
	}

	/**
	 * 用户进行操作时没有选择照片
	 */
	override fun recoverRequestUploadSignatureNoChoice() {
		LogUtil.e("tag", "用户没有选择相片")
	}

	override fun recoverRequestAssemblyDataReturnSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>) {
		//封装信息到返回的实体中去
		val intent = Intent()
		// Uses the same "info" key that onIViewReceivedIntent reads for the old selection.
		intent.putParcelableArrayListExtra("info", memoryCacheDisplayLocalAlbumEntity)
		mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
	}

	override fun recoverUpdateShowDialog() {
		//展示进度面板
		mView.recoverUpdateShowDialog()
	}

	override fun recoverUpdateLocalAlbumProgress(progress: Float) {
		//更新进度面板数据
		mView.recoverUpdateLocalAlbumProgress(progress)
	}

	override fun noticeUploadSuccess() {
		//关闭进度面板
		mView.recoverUpdateCloseDialog()
		// Clears the model's stored state before finishing with RESULT_OK and no data.
		mModel.clear()
		mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
	}

	override fun noticeUploadFail(errno: Int, errMsg: String?) {
		//关闭进度面板
		mView.recoverUpdateCloseDialog()
		mView.recoverUpdateFailText(mView.onProvideViewInstance().getString(R.string.me_work_upload_error_hint))
	}

	override fun noticeCommonFileUploadSuccess(url: String) {
		// 通知上层已经完成页面上传
		mView.recoverUpdateCloseDialog()
		// Ends the same way as noticeUploadSuccess.
		mModel.clear()
		mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
	}

	override fun finish() {
		// Only type 3 with pending selection tips asks for confirmation. Confirm clears the model
		// and finishes, and cancel (null) keeps the screen open. If the activity is already
		// finishing, it finishes without a dialog.
		if (mModel.onCheckSelectedTips() && formType == 3) {
			//进行信息提示
			val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
			if (!activity.isFinishing) {
				DialogHint.make(
					DialogConfig.Type.UnCancelable,
					activity,
					R.string.str_upload_error_text,
					R.string.confirm,
					{
						//摧毁掉原有存储信息
						mModel.clear()
						mView.onReceivedFinishInstructions()
					},
					R.string.cancel,
					null
				).show()
			} else {
				mView.onReceivedFinishInstructions()
			}
		} else {
			mView.onReceivedFinishInstructions()
		}
	}
}
