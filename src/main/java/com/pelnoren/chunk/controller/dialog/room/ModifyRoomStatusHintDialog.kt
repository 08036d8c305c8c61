/*
 * Lists the room settings that must change before inviting, one row per ChatRoomPermissionHint,
 * and offers to make those changes. make stores the activity, the hint list and an IActionCallback
 * on the new instance. onViewCreated finds the views and then inflates a row into needModifyLayout
 * for each hint. The modify-and-invite button dismisses the dialog and then calls
 * onModifyAndInvite, while the close icon only dismisses.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.ChatRoomPermissionHint
import com.pelnoren.party.R

/**
 *description: 邀请前需修改的房间状态提示
 */
class ModifyRoomStatusHintDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.layout_modify_room_status, container, false)

    companion object {

        // @JvmStatic lets Java callers call ModifyRoomStatusHintDialog.make directly, without
        // going through Companion.
        @JvmStatic
        fun make(fragmentActivity: FragmentActivity?, permissionList: List<ChatRoomPermissionHint>, callback: IActionCallback) =
            ModifyRoomStatusHintDialog().apply {
                setDependentActivity(fragmentActivity)
                this.permissionList = permissionList
                this.callback = callback
            }
    }

    private var permissionList: List<ChatRoomPermissionHint>? = null

    private var callback: IActionCallback? = null

    override fun onViewCreated() {
        super.onViewCreated()
        closeIv = findViewById(R.id.closeIv)
        closeIv?.setOnClickListener(clickListener)
        modifyAndInvite = findViewById(R.id.modifyAndInvite)
        modifyAndInvite?.setOnClickListener(clickListener)

        // needModifyLayout must be found before the loop below, because each row is added to it.
        needModifyLayout = findViewById(R.id.needModifyLayout)

        // An empty list adds no rows, and rows are added in list order.
        permissionList?.let {
            for (item in it) {
                buildNeedModifyItem(item.titleResId, item.subTitleResId)
            }
        }
    }

    /**
     * Both arguments are string resource ids passed to setText. The row is inflated with
     * needModifyLayout as parent for its layout params but not attached, then added explicitly. If
     * needModifyLayout is null, the row is inflated but never added.
     */
    private fun buildNeedModifyItem(text1: Int, text2: Int){
        LayoutInflater.from(context).inflate(R.layout.layout_modify_room_status_itme, needModifyLayout, false)
            .apply {
                findViewById<BaseTextView>(R.id.tv1).setText(text1)
                findViewById<BaseTextView>(R.id.tv2).setText(text2)
                needModifyLayout?.addView(this)
            }

    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        setWindowWidthMatchParentAfterDialogCreated(
            dialog,
            DipPxConversion.dip2px(48f),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    }


    private var closeIv: ImageView? = null

    private var modifyAndInvite: BaseTextView? = null

    private var needModifyLayout: LinearLayoutCompat? = null


    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                closeIv -> {
                    dismiss()
                }
                modifyAndInvite -> {
                    // Dismisses before invoking the callback, so the callback runs while the
                    // dialog is already closing.
                    dismiss()
                    callback?.onModifyAndInvite()
                }
            }
        }
    }

    /**
     * Implemented by the caller and fired only from the modify-and-invite button.
     */
    interface IActionCallback {
        fun onModifyAndInvite()
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideTag(): String {
        return "ModifyRoomStatusHintDialog"
    }
}
