/*
 * Requests entry to a flash duet room and reports the result through
 * RequestFlashCarouselRoomCallback. It first records the pending room with the app status config.
 * Success and failure reach the caller only when equalAndClearRequestingRoom returns true, and
 * failures pass through processEnterRoomError first.
 */
package com.pelnoren.chunk.model.flashroom

import android.app.Activity
import android.content.Context

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

class FlashCarouselRoomRequest {

	/**
	 * 进入闪电对唱房间
	 */
	fun requestEnterFlashCarouselRoom(
		context: Context?,
		lobbyId: String?,
		@RoomConfig.EnterRoomSource source: String?,
		from: String?,
		callback: RequestFlashCarouselRoomCallback?
	) {
		// Without a callback nothing is sent; without a context the caller gets errno 0 and an
		// empty message.
		if (callback == null) return
		if (null == context) {
			callback.onRequestFailed(0, "")
			return
		}

		// The loading dialog is skipped only when from equals FlashCarouselMiddleActivity; a null
		// from still shows it.
		val needLoading = null == from || from != "FlashCarouselMiddleActivity"
		BaseApplication.getAppStatusConfig()?.saveRequestingRoom(lobbyId?:"", RoomConfig.RoomTypeEnum.FlashCarousel)
		OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<FlashCarouselRoomEntity>() {
			override fun onRequestStart() {
				if (context is Activity && !context.isFinishing && needLoading) {
					DialogHint.makeLoadingDialog(context)
						.priority(-1)
						.redefineCancelable(false)
						.redefineCancelableOutsideTouch(false)
						.show()
				}
			}

			override fun onRequestSuccess(response: FlashCarouselRoomEntity) {
				val appStatus = BaseApplication.getAppStatusConfig()
				if(appStatus?.equalAndClearRequestingRoom("",RoomConfig.RoomTypeEnum.FlashCarousel) == true){
					callback.onRequestSucceed(response)
				}
			}

			override fun onParseData(jsonObject: JSONObject?): FlashCarouselRoomEntity? {
				return if (null == jsonObject) null else FlashCarouselRoomEntity(jsonObject)
			}

			override fun onRequestFailed(errno: Int, errMsg: String?) {
				val appStatus = BaseApplication.getAppStatusConfig()
				if(appStatus?.equalAndClearRequestingRoom("",RoomConfig.RoomTypeEnum.FlashCarousel) == true){
					processEnterRoomError(context, errno, errMsg)
					callback.onRequestFailed(errno, errMsg)
				}
			}

			// Hides dialogs with hideBelowPriority at the same -1 level that onRequestStart gave
			// the loading dialog.
			override fun onRequestEnd() {
				if (context is Activity) {
					DialogHint.hideBelowPriority(context, -1)
				}
			}
		})
			.interfaceName("/v3/api/flashduet")
			.httpMethodEnum(HttpMethodEnum.POST)
			.filterErrorCode(460086)
			.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
			.apply {
				// Kotlin's null.equals(x) is true only for a null x, so lobbyId is added only when
				// it is non-null and not blank; source below follows the same rule.
				if (!null.equals(lobbyId) && !lobbyId!!.isBlank()) {
					this.param("lobbyId", lobbyId)
				}
			}.apply {
				if (!null.equals(source) && !source!!.isBlank()) {
					this.param("source", source)
				}
			}
			.isShowToast(false)
			.buildOwn()
			.enqueue()
	}

	private fun processEnterRoomError(context: Context?, errno: Int, errMsg: String?) {
		// Error 460086 in an Activity gets a cancelable dialog with the server message. Any other
		// error, or 460086 without an Activity, gets a toast.
		if (460086 == errno && context is Activity) {
			DialogHint.make(
				DialogConfig.Type.Cancelable,
				1,
				context,
				errMsg?:"",
				R.string.permissions_determine,
				null
			).show()
		} else {
			ToastUtils.showText(errMsg)
		}
	}

	interface RequestFlashCarouselRoomCallback {
		fun onRequestSucceed(room: FlashCarouselRoomEntity?)
		fun onRequestFailed(errno: Int, errMsg: String?)
	}

}
