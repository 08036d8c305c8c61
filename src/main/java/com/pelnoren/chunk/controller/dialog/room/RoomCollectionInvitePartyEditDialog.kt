/*
 * A dialog fragment that lets the user edit a room's party invitation text, shows the room name
 * and room code, and on send hands the trimmed text to the listener before closing. The
 * constructor values are kept in fields; onInflateView finds the views and attaches click, text
 * and focus listeners, and onViewCreated then fills in the text. One click listener handles every
 * button. Focus on the edit field decides whether the edit icon or the length counter is shown and
 * whether the soft keyboard is requested or hidden.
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

class RoomCollectionInvitePartyEditDialog(
    private val roomInviteContent: String?,
    private val serverDefaultInviteContent: MultiLanguageString?,
    private val roomName: String?,
    private val roomCode: String?,
    private val mListener: IRoomCollectionInvitePartyEditDialogListener?
) : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * With this constructor every value is null, so pressing send with text only dismisses the
     * dialog and no listener is called.
     */
    constructor() : this(null, null, null, null, null)

    interface IRoomCollectionInvitePartyEditDialogListener {

        /**
         *  打开"房间收集邀请派对确认弹窗"
         *
         * @param inviteContent 邀请的内容
         */
        fun onOpenRoomCollectionInvitePartyConfirmDialog(inviteContent: String)
    }

    private var roomCollectionRoomName: BaseTextView? = null
    private var roomCollectionRoomCode: BaseTextView? = null
    private var roomCollectionPartyInvitationEdit: BaseEditText? = null

    private var ivEdit: ImageView? = null
    private var tvNum: BaseTextView? = null


    /**
     * Any clicked view other than the edit field requests focus first. This takes focus away from
     * the edit field, so its focus listener shows the edit icon and hides the keyboard.
     * clMidContent has no branch below, so a click on it does only this focus step.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val clickView = v ?: return
            if (clickView != roomCollectionPartyInvitationEdit) {
                clickView.requestFocus()
            }
            when (clickView.id) {
                R.id.ivClose -> {
                    dismiss()
                }
                R.id.ivEdit -> {
                    roomCollectionPartyInvitationEdit?.requestFocus()
                }
                R.id.roomCollectionInvitePartySend -> {
                    // Trimming makes whitespace-only input such as "   " empty, so it gets the
                    // toast and the dialog stays open. A missing edit field gives null and takes
                    // the same path.
                    val inviteContent = roomCollectionPartyInvitationEdit?.text?.trim()
                    if (inviteContent.isNullOrEmpty()) {
                        ToastUtils.showText(R.string.room_collection_party_invitation_content_empty_hint)
                    } else {
                        mListener?.onOpenRoomCollectionInvitePartyConfirmDialog(inviteContent.toString())
                        dismiss()
                    }
                }
            }
        }
    }


    /**
     * Back press and a touch outside both close the dialog. The window layout is applied only when
     * the dialog has a window.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            setWindowWidthMatchParentAfterDialogCreated(
                dialog,
                DipPxConversion.dip2px(30f),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false)
        val view = inflater.inflate(R.layout.dialog_room_collection_invite_party_edit, container, false)

        view.findViewById<View>(R.id.clMidContent).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.ivClose).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.roomCollectionInvitePartySend).setOnClickListener(onClickListener)
        ivEdit = view.findViewById<ImageView>(R.id.ivEdit)?.apply {
            setOnClickListener(onClickListener)
        }

        roomCollectionRoomName = view.findViewById(R.id.roomCollectionRoomName)
        roomCollectionRoomCode = view.findViewById(R.id.roomCollectionRoomCode)
        roomCollectionPartyInvitationEdit = view.findViewById(R.id.roomCollectionPartyInvitationEdit)
        tvNum = view.findViewById<BaseTextView>(R.id.tvNum)

        // The counter is bound only if tvNum exists in the layout. The field is also made
        // focusable in touch mode so that the requestFocus calls from the click listener can move
        // focus into it.
        roomCollectionPartyInvitationEdit?.apply {
            tvNum?.let {
                bindTextLengthView(it)
            }
            isFocusableInTouchMode = true
            // Returning true consumes an Enter key event. When event is null, as for IME action
            // buttons, the listener returns false and default handling runs.
            setOnEditorActionListener { _, _, event ->
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val oldText = s ?: return
                    // Newlines become spaces, so the content always stays on one line. Setting
                    // the text fires this watcher again, but the second pass finds nothing to
                    // change and stops there.
                    val newText = oldText.toString().replace("\n", " ")
                    if (!TextUtils.equals(s, newText)) {
                        roomCollectionPartyInvitationEdit?.setText(newText)
                        // setText moves the caret, so it is put back at the end of the new text.
                        roomCollectionPartyInvitationEdit?.setSelection(roomCollectionPartyInvitationEdit?.text?.length ?: 0)
                    }
                }

            })
            // On gaining focus the icon is swapped for the counter, the keyboard is requested and
            // the caret goes to the end. On losing focus this is reversed and the keyboard is
            // hidden.
            setOnFocusChangeListener { v, hasFocus ->
                val inputManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (hasFocus) {
                    ivEdit?.visibility = View.GONE
                    tvNum?.visibility = View.VISIBLE
                    inputManager?.showSoftInput(v, 0)
                    roomCollectionPartyInvitationEdit?.setSelection(roomCollectionPartyInvitationEdit?.text?.length ?: 0)
                } else {
                    ivEdit?.visibility = View.VISIBLE
                    tvNum?.visibility = View.GONE
                    inputManager?.hideSoftInputFromWindow(v.windowToken, 16)
                }
            }
        }

        return view
    }

    /**
     * This runs after onInflateView, so the view fields are already set. Text set here also passes
     * through the newline watcher, so a multi-line default is shown on one line.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roomCollectionPartyInvitationEdit?.let { edit ->
            if (roomInviteContent.isNullOrEmpty()) {
                edit.setText(LangManager.instance().findValidText(serverDefaultInviteContent))
            } else {
                edit.setText(roomInviteContent)
            }
        }
        roomCollectionRoomName?.text = roomName
        // The room code is formatted into a string resource using the text view's own context.
        roomCollectionRoomCode?.text = roomCollectionRoomCode?.context?.getString(R.string.room_collection_party_invitation_room_code, roomCode)
    }

    override fun provideTag(): String? {
        return "RoomCollectionInvitePartyEditDialog"
    }

    override fun provideDialogFragmentStyle(): Int {
        // DialogFragment.STYLE_NO_FRAME
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }
}
