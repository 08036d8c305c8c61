/*
 * Shows a form for binding a room to a family by entering a room code and choosing a room type.
 * The type label toggles between two values on each tap. Confirming posts the family id, code and
 * type to "/v2/api/family/room" and shows a blocking loading dialog while the request runs. On
 * success, the parsed bound-room list goes to the IFamilyBindRoomDialog callback and the dialog
 * closes. Callers set the family id and the callback through the setters; the id otherwise stays
 * 0.
 */
package com.pelnoren.chunk.controller.dialog.family.home

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

class FamilyBindRoomDialog : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * Stays 0 until setFamilyId is called; it is sent as the familyId parameter.
     */
    private var mFamilyId: Int = 0
    private var mFamilyBindRoomTvRoomTypeView: TextView? = null
    private var mFamilyBindRoomEtRoomCodeView: EditText? = null
    /**
     * Starts as Normal and flips on each tap of the type label; its type value is sent as
     * roomType.
     */
    private var mRoomType: RoomTypeEnum = RoomTypeEnum.Normal

    /**
     * Optional. When it is null, a successful bind just closes the dialog.
     */
    private var mIFamilyBindRoomDialog: IFamilyBindRoomDialog? = null

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // Both the back key and a touch outside the dialog can close it.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The 48dp value is passed in pixels, -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, and
        // the window is centred.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), -2, Gravity.CENTER)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_family_bind_room, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        mFamilyBindRoomTvRoomTypeView = findViewById(R.id.dialogFamilyBindRoom_tv_roomTypeView)
        mFamilyBindRoomTvRoomTypeView?.let {
            // Normal shows the song_room label, and any other type shows search_guess_room_title;
            // the click handler repeats this rule.
            it.text = if (mRoomType == RoomTypeEnum.Normal) it.context.getString(R.string.song_room) else it.context.getString(R.string.search_guess_room_title)
            it.setOnClickListener(mOnClickListener)
        }
        mFamilyBindRoomEtRoomCodeView = findViewById(R.id.dialogFamilyBindRoom_et_roomCodeView)
        mFamilyBindRoomEtRoomCodeView?.let {
            // The code field takes focus and opens the keyboard, so the user can type right away.
            it.requestFocus()
            SoftKeyboardUtils.showSoftInput(it.context, it)
        }
        findViewById<View>(R.id.dialogFamilyBindRoom_tv_cancelView)?.setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.dialogFamilyBindRoom_tv_sureView)?.setOnClickListener(mOnClickListener)
    }

    fun setFamilyId(familyId: Int) {
        mFamilyId = familyId
    }

    fun setFamilyBindRoomDialogCallback(callback: IFamilyBindRoomDialog) {
        mIFamilyBindRoomDialog = callback
    }

    /**
     * This property is initialised during construction, before onViewCreated runs, so it is
     * already set when the views receive it.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val viewId = v?.id
            when (viewId) {
                R.id.dialogFamilyBindRoom_tv_roomTypeView -> {
                    // The toggle sends Normal to VoiceChat and every other value back to Normal.
                    mRoomType = if (mRoomType == RoomTypeEnum.Normal) RoomTypeEnum.VoiceChat else RoomTypeEnum.Normal
                    mFamilyBindRoomTvRoomTypeView?.let { it.text = if (mRoomType == RoomTypeEnum.Normal) it.context.getString(R.string.song_room) else it.context.getString(R.string.search_guess_room_title) }
                }
                R.id.dialogFamilyBindRoom_tv_cancelView -> dismiss()
                // The raw text is passed untrimmed, so a code of only spaces passes the emptiness
                // check in requestBindRoom.
                R.id.dialogFamilyBindRoom_tv_sureView -> requestBindRoom(mFamilyBindRoomEtRoomCodeView?.text?.toString())
            }
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        return "javaClass"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNo
    }

    private fun requestBindRoom(roomCode: String?) {
        // A null or empty code shows a toast and sends no request.
        if (roomCode.isNullOrEmpty()) {
            ToastUtils.showText(R.string.family_home_bind_room_input_empty)
            return
        }
        // If the fragment has no context, the request is silently skipped.
        context?.let {
            OwnRequest.OwnRequestBuilder(it, object : OwnRequest.OwnRequestCallback<List<FamilyRoomEntity>>() {

                // A null response gives null, and a missing "boundRooms" array gives an empty
                // list. Each array slot is wrapped in a FamilyRoomEntity as is, including null
                // from optJSONObject for entries that are not objects.
                override fun onParseData(jsonObject: JSONObject?): List<FamilyRoomEntity>? {
                    jsonObject ?: return null
                    val result = mutableListOf<FamilyRoomEntity>()
                    val jsonArray = jsonObject.optJSONArray("boundRooms")
                    if (jsonArray != null) {
                        val length = jsonArray.length()
                        if (length > 0) {
                            for (i in 0 until length) {
                                val familyRoomEntity = FamilyRoomEntity(jsonArray.optJSONObject(i))
                                result.add(familyRoomEntity)
                            }
                        }
                    }
                    return result
                }

                override fun onRequestSuccess(result: List<FamilyRoomEntity>) {
                    // The callback receives the list before the dialog closes.
                    mIFamilyBindRoomDialog?.onBindSuccess(result)
                    dismiss()
                }

                // The loading dialog is stored here so that onRequestEnd can close the same
                // instance it opened.
                private var loadingDialog: DialogHint? = null

                override fun onRequestStart() {
                    super.onRequestStart()
                    val act = activity
                    // The loading dialog is shown only while the activity is not finishing. It
                    // cannot be cancelled by back or an outside touch, which blocks input until
                    // the request ends.
                    if (act is Activity && !act.isFinishing) {
                        val dialog = DialogHint.makeLoadingDialog(act)
                                .priority(-1)
                                .redefineCancelable(false)
                                .redefineCancelableOutsideTouch(false)
                        dialog.show()
                        loadingDialog = dialog
                    }
                }

                override fun onRequestEnd() {
                    super.onRequestEnd()
                    loadingDialog?.dismiss()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                }
            })
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .interfaceName("/v2/api/family/room")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param("familyId", mFamilyId.toString())
                    .param("roomCode", roomCode)
                    .param("roomType", this@FamilyBindRoomDialog.mRoomType.type)
                    .buildOwn()
                    .enqueue()

        }
    }

    /**
     * Implemented by the caller to receive the updated list of bound rooms after a successful
     * bind.
     */
    interface IFamilyBindRoomDialog {
        fun onBindSuccess(result: List<FamilyRoomEntity>)
    }

}
