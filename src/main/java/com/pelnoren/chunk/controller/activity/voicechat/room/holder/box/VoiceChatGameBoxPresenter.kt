/*
 * Drives the voice chat room's game box panel. It subscribes to the model for game box data and
 * room admin changes, and turns each event into a view state. A small bit set records whether the
 * subject holder was shown, whether a request has returned and whether a subject exists.
 * onIViewCreated must run before the request methods, since it initializes the model, registers
 * both subscribers and sends the first request; onIViewDestroyed releases the model and
 * unsubscribes. Choosing or editing a subject loads static web resources, then opens a bottom
 * sheet browser at half the device height.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.webintent.jsweb.dialog.BrowserBottomSheetDialogFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.BrowserBottomDialogListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.web.statics.WebStaticsManager
import com.pelnoren.party.R

import java.io.File

class VoiceChatGameBoxPresenter : VoiceChatGameBoxContract.IPresenter() {

	/**
	 * Last noSpace value reported by the resource listener, passed back on every later resource
	 * request.
	 */
	private var isResNoSpace = false

	/**
	 * Set from the intent; when true, an empty game box result opens subject selection at once.
	 */
	private var isOpenGameBoxNow = false
	/**
	 * Set before each resource request and read later by the listener, where true appends the edit
	 * parameter to both URLs and marks the dialog as editing.
	 */
	private var isGameBoxEditMode = false
	//标志位，用于记录游戏盒相关是否存在的状态
	private var mFlags = 0
	/**
	 * Each flag is a separate bit, so the helpers can test or change one without touching the
	 * others; only FLAG_IS_EXIST_SUBJECT is ever removed again.
	 */
	private val FLAG_IS_SUBJECT_HOLDER = 0x00000001
	private val FLAG_IS_EXIST_SUBJECT = 0x00000004
	private val FLAG_IS_REQUEST_SUBJECT = 0x00000008
	//单次进房仅显示1次，默认false
	private var isInitialPage = false
	/**
	 * Last panel data from a success or change event, reused when the admin state changes so the
	 * view can redraw with the new permission.
	 */
	private var dataTemp: VoiceChatRoomGameBoxPanelEntity? = null
	private var mGameBoxSubscription: Subscription? = null
	override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
		super.onIViewReceivedIntent(intent, isRestored, savedState)
		intent?.let {
			// A missing extra counts as false, so the entrance animation is enabled unless the
			// intent sets this extra to true.
			if (!it.getBooleanExtra("is", false)) {
				isInitialPage = true
			}
			isOpenGameBoxNow = it.getBooleanExtra("key_1", false)
		}
	}

	override fun onIViewCreated() {
		super.onIViewCreated()
		mModel.init()
		//主持模块—游戏盒监听
		mGameBoxSubscription = mModel.subscribe(mVoiceChatGameBoxSubscriber)
		//房间信息监听
		mRoomSubscription = mModel.subscribe(mVoiceChatGameBoxRoomSubscriber)

		onRequestGameBox()
	}

	override fun onIViewDestroyed() {
		super.onIViewDestroyed()
		mModel.release()
		mGameBoxSubscription?.unsubscribe()
		mRoomSubscription?.unsubscribe()
	}
	override fun isShowAnime(): Boolean {
		return isInitialPage
	}

	override fun hideShowAnime() {
		isInitialPage = false
	}

	override fun onRequestGameBox() {
		// The holder state is shown only once per presenter; later requests only show loading.
		if(!hasFlag(FLAG_IS_SUBJECT_HOLDER)) {
			addFlag(FLAG_IS_SUBJECT_HOLDER)
			mView.onReceivedShowVoiceChatSubjectState()
		}
		mView.onReceivedShowVoiceChatSubjectLoading()
		mModel.onRequestGameBox(mView.provideFragmentAct())
	}

	override fun onGameBoxChooseSubject(justLoad: Boolean) {
		if(!isOwnerOrManager()) {
			mView.onReceivedToastNotify(R.string.create_puzzle_no_permission)
			return
		}
		isGameBoxEditMode = false
		mView.provideFragmentAct()?.let {
			// With justLoad no listener is passed, so resources are fetched but
			// mIWebStaticsResListener never opens the dialog from this call.
			WebStaticsManager().getWebStaticsRes(it, 1, if(justLoad) null else mIWebStaticsResListener, "web_statics", noSpace = isResNoSpace)
		}
	}

	override fun onGameBoxEdit() {
		isGameBoxEditMode = true
		mView.provideFragmentAct()?.let {
			// Same request as choosing a subject, but always with the listener and with edit mode
			// on, so the opened page gets the edit parameter.
			WebStaticsManager().getWebStaticsRes(it, 1, mIWebStaticsResListener, "web_statics", noSpace = isResNoSpace)
		}
	}

	override fun onGameBoxClose() {
		// Permission is checked inside the confirm callback, at the moment the user confirms, not
		// when the dialog opens.
		mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_close_game_box_hint, R.string.confirm, R.string.cancel, {
			if(!isOwnerOrManager()) {
				mView.onReceivedToastNotify(R.string.create_puzzle_no_permission)
			} else {
				mModel.onRequestGameBoxClose(mView.provideFragmentAct())
			}
		},null)
	}

	override fun onGameBoxClear() {
		mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_box_choose_subject_clear_board_hint, R.string.confirm, R.string.cancel, {
			if(!isOwnerOrManager()) {
				mView.onReceivedToastNotify(R.string.create_puzzle_no_permission)
			} else {
				mModel.onRequestGameBoxClear(mView.provideFragmentAct())
			}
		},null)
	}

	/**
	 * True only while the latest success or change event carried classified data and no failure
	 * has followed.
	 */
	override fun onNeedClear(): Boolean {
		return hasFlag(FLAG_IS_EXIST_SUBJECT)
	}

	/**
	 * 游戏盒相关静态资源回调
	 */
	private val mIWebStaticsResListener = object : WebStaticsManager.IWebStaticsResListener {
		override fun onFileResult(id: Int, name: String?, onlineUrl: String?, result: File?, noSpace: Boolean, version: Long) {
			// If no activity is available the result is dropped, and isResNoSpace is not updated
			// either.
			val activity = mView.provideFragmentAct() ?: return
			isResNoSpace = noSpace
			val urlDefault = "https://xpartylocalweb/index.html?rid=${mModel.provideConsole().room().provideRoomId()}${if(isGameBoxEditMode) "&edit=1" else ""}" //离线包已获取则加载本地地址
			val urlOnLine = "$onlineUrl?rid=${mModel.provideConsole().room().provideRoomId()}${if(isGameBoxEditMode) "&edit=1" else ""}" //离线包未获取到则加载在线URL
			// A non-null result loads the local page with version passed through; a null result
			// loads onlineUrl plus the room id, and version becomes -1.
			val url = if(result != null) urlDefault else urlOnLine
			// Height is half the screen, e.g. 1920 pixels gives 960; the online URL is always
			// passed as well.
			BrowserBottomSheetDialogFragment.open(activity, url, urlOnLine,(DeviceConfig.deviceHeightPixels() / 2), null, null, fileTagPrefix = "$id/${result?.name}", version = if(result != null) version else -1L, isEdit = isGameBoxEditMode, listener = object: BrowserBottomDialogListener{
				override fun onDialogDismissed() {
					mView.onReceivedBrowserBottomSheetDialogDismissed()
				}
			}).show()
		}
	}

	private val mVoiceChatGameBoxSubscriber = object : VoiceChatGameBoxContract.IModel.VoiceChatGameBoxSubscriber {
		override fun onReceivedShowVoiceChatSubjectState() {
			if(!hasFlag(FLAG_IS_SUBJECT_HOLDER)) {
				addFlag(FLAG_IS_SUBJECT_HOLDER)
				mView.onReceivedShowVoiceChatSubjectState()
			}
		}

		override fun onReceivedGameBoxSuccess(data: VoiceChatRoomGameBoxPanelEntity?) {
			dataTemp = data
			addFlag(FLAG_IS_REQUEST_SUBJECT)
			// Data without a classification counts as empty, the same as null.
			if(data != null && data.hasClassify()) {
				mView.onReceivedShowVoiceChatSubjectSuccess(isOwnerOrManager(), data)
				if(!hasFlag(FLAG_IS_EXIST_SUBJECT)) {
					addFlag(FLAG_IS_EXIST_SUBJECT)
				}
			} else {
				mView.onReceivedShowVoiceChatSubjectEmpty(isOwnerOrManager())
				if(hasFlag(FLAG_IS_EXIST_SUBJECT)) {
					removeFlag(FLAG_IS_EXIST_SUBJECT)
				}
				// Auto opening happens only on this response, never on panel change events.
				if(isOpenGameBoxNow) {
					onGameBoxChooseSubject()
				}
			}
		}

		override fun onReceivedGameBoxFail(errno: Int, errMsg: String?) {
			// A failure still marks the request as returned, so a later admin change can show the
			// empty state.
			addFlag(FLAG_IS_REQUEST_SUBJECT)
			if(hasFlag(FLAG_IS_EXIST_SUBJECT)) {
				removeFlag(FLAG_IS_EXIST_SUBJECT)
			}
			mView.onReceivedShowVoiceChatSubjectFail()
		}

		override fun onReceivedGameBoxPanelOpen(notice: MultiLanguageString?, userId: Int) {
		}

		override fun onReceivedGameBoxPanelClose(notice: MultiLanguageString?) {
		}

		override fun onReceivedGameBoxPanelChange(data: VoiceChatRoomGameBoxPanelEntity?, changeTag: Array<String>?, notice: MultiLanguageString?) {
			dataTemp = data
			addFlag(FLAG_IS_REQUEST_SUBJECT)
			if(data != null && data.hasClassify()) {
				mView.onReceivedShowVoiceChatSubjectSuccess(isOwnerOrManager(), data, changeTag)
				if(!hasFlag(FLAG_IS_EXIST_SUBJECT)) {
					addFlag(FLAG_IS_EXIST_SUBJECT)
				}
			} else {
				mView.onReceivedShowVoiceChatSubjectEmpty(isOwnerOrManager())
				if(hasFlag(FLAG_IS_EXIST_SUBJECT)) {
					removeFlag(FLAG_IS_EXIST_SUBJECT)
				}
			}
		}

	}
	private var mRoomSubscription: Subscription? = null //房间信息代理
	private val mVoiceChatGameBoxRoomSubscriber = object : VoiceChatGameBoxContract.IModel.VoiceChatGameBoxRoomSubscriber {
		// Cached classified data is redrawn with the new permission; otherwise the empty state is
		// shown only once a request has returned, so nothing appears before the first response.
		override fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
			var isNotified = false
			dataTemp?.let {
				if(it.hasClassify()) {
					isNotified = true
					dataTemp?.let {
						mView.onReceivedShowVoiceChatSubjectSuccess(postIsAdmin,it)
					}
				}
			}
			if(!isNotified) {
				if(hasFlag(FLAG_IS_REQUEST_SUBJECT)) {
					mView.onReceivedShowVoiceChatSubjectEmpty(postIsAdmin)
				}
			}
			//成为管理员时预加载游戏盒资源
			if(postIsAdmin) {
				// Preloads resources without opening the dialog; the permission check in
				// onGameBoxChooseSubject still applies.
				onGameBoxChooseSubject(true)
			}
		}
	}

	private fun hasFlag(flag: Int): Boolean {
		// Example: with mFlags 0x9, hasFlag(0x4) is false and hasFlag(0x8) is true.
		return flag and mFlags != 0
	}
	private fun addFlag(flag: Int) {
		mFlags = mFlags or flag
	}
	private fun removeFlag(flag: Int) {
		// inv clears only the given bit, e.g. 0xD with 0x4 removed gives 0x9.
		mFlags = mFlags and flag.inv()
	}

	private fun isOwnerOrManager(): Boolean {
		// Queried again on every call, so the result follows admin changes.
		return mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
	}

}
