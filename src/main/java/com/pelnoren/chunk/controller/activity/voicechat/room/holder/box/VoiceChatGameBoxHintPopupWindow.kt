/*
 * Shows a small drop-down popup under an anchor view that offers clear, question and close choices
 * for the game box, and passes the chosen one to a listener. The popup is built once in the
 * constructor. It stays null if the activity, anchor or window is unusable, and then show does
 * nothing. Activity and anchor are held weakly, and show checks that both are still alive and
 * attached before displaying.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.view.ViewCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class VoiceChatGameBoxHintPopupWindow(act: Activity, anchor: View?, private val needClear: Boolean, private val listener:IVoiceChatGameBoxHintListener?): DialogHint.BizarreTypeDialog,
    PopupWindow.OnDismissListener {

    private var mPopupWindow: PopupWindow? = null
    private var mTvVoiceChatGameBoxSubjectClear: View? = null
    private var mTvVoiceChatGameBoxSubjectQuestion:View? = null
    private var mTvVoiceChatGameBoxSubjectClose:View? = null
    private var mRootView: View? = null
    private var mActivity: WeakReference<Activity>? = null
    private var mAnchor: WeakReference<View>? = null
    /**
     * Each button dismisses the popup before notifying the listener, which may be null.
     */
    private val mOnBaseClickListener = object: OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == mTvVoiceChatGameBoxSubjectClear) {
                dismiss()
                listener?.onGameBoxChooseSubjectClear()
            } else if (v == mTvVoiceChatGameBoxSubjectQuestion) {
                dismiss()
                listener?.onGameBoxChooseSubjectQuestion()
            } else if (v == mTvVoiceChatGameBoxSubjectClose) {
                dismiss()
                listener?.onGameBoxChooseSubjectClose()
            }
        }

    }


    /**
     * Inflates the layout against the decor view without attaching it, measures it unconstrained
     * to size the popup, and wires the buttons. The clear button is shown only when needClear is
     * set.
     */
    private fun init(act: Activity?, anchor: View?) {
        if (act == null || anchor == null) {
            return
        }
        val window = act.window ?: return
        val decorView = window.decorView
        if (decorView !is ViewGroup) {
            return
        }
        val inflater = window.layoutInflater
        mRootView = inflater.inflate(R.layout.popup_voice_chat_game_box_hint, decorView, false)
        mRootView?.let { rootView ->
            mTvVoiceChatGameBoxSubjectClear = rootView.findViewById(R.id.mTvVoiceChatGameBoxSubjectClear)
            mTvVoiceChatGameBoxSubjectQuestion = rootView.findViewById(R.id.mTvVoiceChatGameBoxSubjectQuestion)
            mTvVoiceChatGameBoxSubjectClose = rootView.findViewById(R.id.mTvVoiceChatGameBoxSubjectClose)
            mTvVoiceChatGameBoxSubjectClear?.visibility = if (needClear) View.VISIBLE else View.GONE
            mTvVoiceChatGameBoxSubjectClear?.setOnClickListener(mOnBaseClickListener)
            mTvVoiceChatGameBoxSubjectQuestion?.setOnClickListener(mOnBaseClickListener)
            mTvVoiceChatGameBoxSubjectClose?.setOnClickListener(mOnBaseClickListener)
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            // An UNSPECIFIED spec lets the layout report its natural size. For example, content
            // needing 160x90 px yields a 160x90 popup.
            rootView.measure(measureSpec, measureSpec)
            mPopupWindow = PopupWindow(mRootView, rootView.measuredWidth, rootView.measuredHeight)
            // Gives the popup a transparent background, and makes it focusable so it receives key
            // input such as back.
            mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
            mPopupWindow!!.setOnDismissListener(this)
            mPopupWindow!!.isFocusable = true
            rootView.measure(0, 0)
        }
    }

    /**
     * This block must stay after the property declarations, because Kotlin runs initializers in
     * order. Placed earlier, the = null initializers would wipe mPopupWindow and the views after
     * they were built, and mOnBaseClickListener would still be null when the buttons are wired.
     */
    init {
        mActivity = WeakReference(act)
        mAnchor = WeakReference(anchor)
        init(act, anchor)
    }

    override fun provideActivity(): Activity? {
        return mActivity?.get()
    }

    override fun show() {
        val activity = mActivity?.get()
        val anchor = mAnchor?.get()
        if (mPopupWindow == null || activity == null || activity.isFinishing) {
            return
        }
        // isDestroyed exists only from API 17, hence the version check. An anchor that is no
        // longer attached to a window also stops the show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
            return
        }
        if (anchor == null || !ViewCompat.isAttachedToWindow(anchor)) {
            return
        }

        try {
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            anchor.measure(measureSpec, measureSpec)
            // The offsets move the popup 18dp left and 4dp down from its default drop-down spot.
            // Any exception from showing is ignored.
            mPopupWindow?.showAsDropDown(anchor, -DipPxConversion.dip2px(18f), + DipPxConversion.dip2px(4f))
        } catch (e: Exception) {

        }
    }

    override fun dismiss() {
        // Does nothing when the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow?.dismiss()
        }
    }

    override fun isShowing(): Boolean {
        // Returns false when the popup was never built.
        return mPopupWindow?.isShowing == true
    }

    override fun onDismiss() {

    }

    /**
     * One callback per button, matching the clear, question and close views.
     */
    interface IVoiceChatGameBoxHintListener {
        fun onGameBoxChooseSubjectClear()

        fun onGameBoxChooseSubjectQuestion()

        fun onGameBoxChooseSubjectClose()
    }

}
