/*
 * Confirms, sends and reports a yacht gift to one friend from a dialog, then opens the chat with
 * that friend. The companion show() stores the activity and friend through set() and hands the
 * dialog to DialogHint to display. Tapping the send view opens a confirmation hint whose confirm
 * action calls YachtGiftModel.requestSend. The model answers through onSendFailed or
 * onSendSuccess. On success the typed wish, or a stock text when blank, goes out as a chat
 * message, and its finish callback toasts, hides hints, starts ChatActivity and dismisses. Focus
 * on the text field keeps the edit icon and soft keyboard in step.
 */
package com.pelnoren.chunk.controller.activity.chat.yacht

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.MessageBackstageOperator
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class YachtGiftDialog : BaseDialogFragment(),
    DialogHint.BizarreTypeDialog,
    DialogHint.AutoPriorityProvider,
    YachtGiftModel.IModelDataCallback {

    /**
     * Weak reference so the dialog does not keep the activity from being collected. It stays null
     * until set() runs.
     */
    private var mActRef: WeakReference<FragmentActivity>? = null
    private var mRootView: View? = null
    private var mFriendsInfo: FriendsInfo? = null
    private var giveTextView: BaseEditText? = null
    private var mEditImageView: View? = null
    val myTag = "YachtGiftDialog"
    private var mGiftModel: YachtGiftModel? = null

    /**
     * The model is created and wired back to this dialog here, so its callback is in place before
     * any request can be made.
     */
    init {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput)
        isCancelable = true
        mGiftModel = YachtGiftModel()
        mGiftModel!!.setIModelDataCallback(this)
    }

    /**
     * Only the companion show() calls this, so a dialog recreated by the system has a null friend,
     * and sending is then skipped.
     */
    private fun set(activity: FragmentActivity?, friendsInfo: FriendsInfo?) {
        mFriendsInfo = friendsInfo
        mActRef = WeakReference(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.yacht_gift_layout, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRootView?.apply {
            val nameView = findViewById<BaseTextView>(R.id.nameView)
            // Without friend info the name view keeps whatever the layout gives it.
            if (mFriendsInfo != null) {
                nameView.text = mFriendsInfo!!.nickname
            }
            findViewById<View>(R.id.sendWishView).setOnClickListener(onBaseClickListener)
            findViewById<View>(R.id.rootView).setOnClickListener(onBaseClickListener)
            findViewById<View>(R.id.commentView).setOnClickListener(onBaseClickListener)
            mEditImageView = findViewById<View>(R.id.editView)
            mEditImageView?.setOnClickListener(onBaseClickListener)
            giveTextView = findViewById<BaseEditText>(R.id.giveTextView)
            // While the field has focus the edit icon is hidden. Losing focus shows the icon again
            // and closes the keyboard.
            giveTextView?.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (mEditImageView != null) {
                        mEditImageView?.visibility = View.INVISIBLE
                    }
                } else {
                    if (mEditImageView != null) {
                        mEditImageView?.visibility = View.VISIBLE
                    }
                    hideSoftKeyboard()
                }
            }
        }
    }

    /**
     * Does nothing when there is no live activity. The IllegalStateException that showing after
     * state is saved can raise is swallowed.
     */
    override fun show() {
        try {
            val activity = provideActivity()
            if (activity != null && !activity.isFinishing) {
                show(activity.supportFragmentManager, myTag)
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Does nothing before the field exists, and any failure while hiding is ignored.
     */
    private fun hideSoftKeyboard() {
        try {
            giveTextView?.apply {
                var imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                if (imm != null) {
                    imm = imm as InputMethodManager
                    imm.hideSoftInputFromWindow(giveTextView!!.windowToken, 0);
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The keyboard is hidden first, while the field still has its window token. Dismissing with
     * state loss allowed keeps a late dismiss from throwing.
     */
    override fun dismiss() {
        try {
            hideSoftKeyboard()
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * Reports whether the attached activity is alive, not whether the dialog itself is on screen.
     */
    override fun isShowing(): Boolean {
        val act = activity
        return act != null && !act.isFinishing
    }

    /**
     * Falls back to the attached activity when set() was never called, as after recreation.
     */
    override fun provideActivity(): FragmentActivity? {
        return mActRef?.get() ?: activity
    }

    /**
     * Used only from onViewCreated, which runs after this property has been initialized.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.sendWishView -> {
                    val hostActivity = provideActivity()
                    if (mFriendsInfo != null && hostActivity != null && !hostActivity.isFinishing) {
                        // The confirm action reads the fragment's current activity rather than
                        // hostActivity. If the dialog has been detached by then, no request is
                        // sent.
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, hostActivity, getString(R.string.give_yacht_hint, mFriendsInfo!!.nickname), R.string.confirm, {
                            activity?.let { act ->
                                mFriendsInfo?.apply {
                                    mGiftModel?.requestSend(act, userId)
                                }
                            }
                        }, R.string.cancel, null).show()
                    }
                }
                R.id.editView -> {
                    giveTextView?.requestFocus()
                    giveTextView?.apply {
                        // Moves the cursor to the end of the existing text, so "hi" puts it at
                        // position 2, and an empty field puts it at 0.
                        setSelection(if (giveTextView?.text != null) giveTextView!!.text!!.length else 0)
                    }
                    val editContext = giveTextView?.context
                    if (editContext != null) {
                        val imm = editContext.getSystemService(Context.INPUT_METHOD_SERVICE)
                        (imm as InputMethodManager).showSoftInput(giveTextView, 0)
                    }
                }
                R.id.commentView -> {
                    mEditImageView?.visibility = View.VISIBLE
                    hideSoftKeyboard()
                }
                // A tap on the outer root view closes the dialog.
                R.id.rootView -> {
                    dismiss()
                    hideSoftKeyboard()
                }
            }
        }
    }


    /**
     * Only these four codes, the same ones the model passes to filterErrorCode, get a dialog with
     * the server message; confirming it closes this dialog. Any other code is ignored here.
     */
    override fun onSendFailed(errno: Int, errMsg: String?) {
        when (errno) {
            478020, 478021, 478019, 478022 -> {
                activity?.apply {
                    errMsg?.apply {
                        DialogHint.make(activity, errMsg, R.string.confirm, {
                            dismiss()
                        }).show()
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onSendSuccess() {
        // Input that is empty or only whitespace is replaced by the stock hint string, or by an
        // empty string when the field has no context.
        var message = giveTextView?.text?.toString()?.trim()
        if (message.isNullOrEmpty()) {
            message = giveTextView?.context?.resources?.getString(R.string.yacht_gift_diamond_hint) ?: ""
        }

        IMManagerParty.instance().extChat.messageSender.sendYacht(mFriendsInfo, message, object : MessageBackstageOperator.MessageSendCallback {
            override fun onSendStarted(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?): Boolean {
                return false
            }

            override fun onSendFinished(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {
                ToastUtils.showText(R.string.yacht_give_succeed)
                // Any hint dialog DialogHint holds for this activity is hidden before the chat
                // screen is started.
                DialogHint.hideOwnDialog(activity)
                // Chat opens only if an activity is still alive. The dialog is dismissed either
                // way.
                provideActivity()?.takeIf { !it.isFinishing }?.apply {
                    val intent= Intent(context, ChatActivity::class.java)
                    intent.putExtra("chat_from", 12)
                    intent.putExtra("base_user_entity", mFriendsInfo as Parcelable?)
                    intent.putExtra("show_unread_tip", false)
                    // This flag lets the chat screen start from the context given by the receiver.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                dismiss()
            }

            override fun onSendProcessing(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {

            }

        })

    }

    override fun providePriority(): Int = 150

    companion object {
        /**
         * Returns null when the activity is missing or finishing. Otherwise it returns whatever
         * DialogHint.make gives for the dialog, which may itself be null.
         */
        @JvmStatic
        fun show(activity: FragmentActivity?, friendsInfo: FriendsInfo): DialogHint? {
            return if (activity != null && !activity.isFinishing) {
                val dialog = YachtGiftDialog()
                dialog.set(activity, friendsInfo)
                val component = DialogHint.make(dialog)
                component?.show()
                component
            } else {
                null
            }
        }
    }

}
