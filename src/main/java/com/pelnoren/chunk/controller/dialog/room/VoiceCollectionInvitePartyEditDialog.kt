/*
 * Shows an editable party invitation, prefilled from the room's own text or else from the server
 * default resolved by LangManager, together with the room name and the formatted room code.
 * onInflateView finds the views and keeps them in nullable fields, and onViewCreated fills them
 * afterwards, so the fields must be set by inflation first. One shared click listener handles
 * close, edit and send. Send passes the trimmed, non-empty text to the listener and dismisses. The
 * editor's focus listener switches between the edit icon and the length counter and shows or hides
 * the keyboard, while a text watcher keeps the text on one line.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

class VoiceCollectionInvitePartyEditDialog(
    private val roomInviteContent :String?,// 如果这个参数为空或则为null，就用下面这个参数
    private val serverDefaultInviteContent : MultiLanguageString?,
    private val roomName:String?,
    private val roomCode:String?,
    private val mListener: IRoomCollectionInvitePartyEditDialogListener?,
) : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * Passes null for every argument. With this constructor, send only dismisses because mListener
     * is null, and the editor text comes from findValidText(null).
     */
    constructor() : this(null, null, null, null, null)

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let {
            // Runs only when the dialog has a window. It sizes the dialog through the base helper
            // with 30dp converted to pixels, a wrap-content height and centred gravity.
            setWindowWidthMatchParentAfterDialogCreated(dialog , DipPxConversion.dip2px(30f) , ViewGroup.LayoutParams.WRAP_CONTENT , Gravity.CENTER)
        }
    }

    private val onClickListener : OnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v ?: return
            // A click on any view other than the editor moves focus to that view where it can take
            // it. This clears the editor's focus, so its focus listener hides the keyboard and
            // brings back the edit icon.
            if (v != roomCollectionPartyInvitationEdit) {
                v.requestFocus()
            }
            when (v.id) {
                R.id.ivClose -> {
                    this@VoiceCollectionInvitePartyEditDialog.dismiss()
                }
                R.id.ivEdit -> {
                    roomCollectionPartyInvitationEdit?.requestFocus()
                }
                R.id.roomCollectionInvitePartySend -> {
                    // Trimming removes leading and trailing whitespace, so input such as "   "
                    // counts as empty and only raises the toast.
                    val textStr = roomCollectionPartyInvitationEdit?.text?.trim()
                    if (textStr.isNullOrEmpty()) {
                        ToastUtils.showText(R.string.room_collection_party_invitation_content_empty_hint)
                        return
                    }
                    // The trimmed text is handed over before dismiss. For example, " Join us "
                    // arrives as "Join us".
                    mListener?.onOpenRoomCollectionInvitePartyConfirmDialog(textStr.toString())
                    this@VoiceCollectionInvitePartyEditDialog.dismiss()
                }
            }
        }
    }

    private var roomCollectionRoomName : BaseTextView ?= null
    private var roomCollectionRoomCode : BaseTextView ?= null

    private var roomCollectionPartyInvitationEdit : BaseEditText ?= null
    private var tvNum : BaseTextView ?= null
    private var ivEdit: ImageView ?= null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false)
        val view = inflater.inflate(R.layout.dialog_voice_collection_invite_party_edit, container, false)
        // This view has no branch in the when. Its click therefore only moves focus away from the
        // editor.
        view.findViewById<View>(R.id.clMidContent).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.ivClose).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.roomCollectionInvitePartySend).setOnClickListener(onClickListener)
        ivEdit = view.findViewById<ImageView>(R.id.ivEdit)
        ivEdit?.setOnClickListener(onClickListener)
        roomCollectionRoomName = view.findViewById<BaseTextView>(R.id.roomCollectionRoomName)
        roomCollectionRoomCode = view.findViewById<BaseTextView>(R.id.roomCollectionRoomCode)
        roomCollectionPartyInvitationEdit = view.findViewById<BaseEditText>(R.id.roomCollectionPartyInvitationEdit)
        tvNum = view.findViewById<BaseTextView>(R.id.tvNum)

        roomCollectionPartyInvitationEdit?.let {
            tvNum?.let { lengthView -> it.bindTextLengthView(lengthView) }
            it.isFocusableInTouchMode = true
            // Consumes the action only for an Enter key event. Editor actions that come without a
            // key event (event null) return false and are handled normally.
            it.setOnEditorActionListener { _, _, event ->
                return@setOnEditorActionListener event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            }
            it.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    s ?: return
                    val src = s.toString()
                    // Newlines become spaces, so the invitation stays a single line. For example
                    // "Hi\nall" becomes "Hi all".
                    val dst = src.replace("\n", " ")
                    // setText here re-enters this watcher. On that second pass the text has no
                    // newline, so src equals dst and the recursion stops.
                    if (!TextUtils.equals(src, dst)) {
                        //文本内容有变，需要同步到编辑框
                        roomCollectionPartyInvitationEdit?.setText(dst)
                        // The cursor is moved to the end of the replaced text, or to 0 if the text
                        // is null.
                        roomCollectionPartyInvitationEdit?.let { tvRoomChatEdit ->
                            tvRoomChatEdit.setSelection(
                                roomCollectionPartyInvitationEdit?.text?.length ?: 0)
                        }
                    }
                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            })

            // The edit icon and the length counter are never visible together. Focus shows the
            // counter and the keyboard, and losing focus restores the icon and hides the keyboard.
            it.setOnFocusChangeListener { v, hasFocus ->
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (hasFocus) {
                    ivEdit?.visibility = View.GONE
                    tvNum?.visibility = View.VISIBLE
                    imm?.showSoftInput(v, 0)
                    // Placing the cursor at the end lets typing continue after the prefilled
                    // invitation.
                    roomCollectionPartyInvitationEdit?.setSelection(roomCollectionPartyInvitationEdit?.text?.length ?: 0)
                } else {
                    ivEdit?.visibility = View.VISIBLE
                    tvNum?.visibility = View.GONE
                    imm?.hideSoftInputFromWindow(v.windowToken, 16)
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields used here were assigned in onInflateView, which runs before this method.
        roomCollectionPartyInvitationEdit?.let {
            // 如果这个参数为空或则为null，就用下面这个参数
            if (roomInviteContent.isNullOrEmpty()) {
                it.setText(LangManager.instance().findValidText(serverDefaultInviteContent))
            } else {
                it.setText(roomInviteContent)
            }
        }
        roomCollectionRoomName?.text = roomName
        roomCollectionRoomCode?.let {
            // The room code is inserted into a formatted string resource. If the context is null,
            // the text is set to null.
            val roomCode = it.context?.getString(R.string.room_collection_party_invitation_room_code , roomCode)
            it.text = roomCode
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        // The tag is the class's simple name.
        return VoiceCollectionInvitePartyEditDialog::class.java.simpleName
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * Receives the trimmed, non-empty invitation text when send is pressed.
     */
    interface IRoomCollectionInvitePartyEditDialogListener{
        fun onOpenRoomCollectionInvitePartyConfirmDialog(inviteContent: String)
    }
}
