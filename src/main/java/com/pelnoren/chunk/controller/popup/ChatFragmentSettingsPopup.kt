/*
 * Shows a two-entry settings menu in a PopupWindow below an anchor view, reporting taps through
 * ChatSettingsPopListener. The constructor inflates, measures and builds the window once, show
 * positions it against a weakly held anchor, and dismiss and isShowing act on that same window.
 */
package com.pelnoren.chunk.controller.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class ChatFragmentSettingsPopup constructor(context: Context, anchor: View?, morePopListener: ChatSettingsPopListener?) {

    private val mAnchorReference: WeakReference<View>
    private val mView: View?
    private val mPopWindow: PopupWindow?
    private val chatFragmentSettingsPopup_ll_noticeSettings: View?
    private val chatFragmentSettingsPopup_ll_privacySettings: View?

    init {
        // Created first so both entries can be wired as soon as they are found; each tap calls the
        // listener, then closes the popup.
        val clickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                when (v.id) {
                    R.id.chatFragmentSettingsPopup_ll_noticeSettings -> {
                        morePopListener?.onNoticeSettings()
                        dismiss()
                    }
                    R.id.chatFragmentSettingsPopup_ll_privacySettings -> {
                        morePopListener?.onPrivacySettings()
                        dismiss()
                    }
                }
            }
        }

        this.mAnchorReference = WeakReference(anchor)
        this.mView = LayoutInflater.from(context).inflate(R.layout.chat_fragment_settings_popup, null, false)

        // Both branches assign every val field, which Kotlin requires; in the else branch the
        // window stays null, so dismiss does nothing and isShowing reports false.
        if (this.mView != null) {

            chatFragmentSettingsPopup_ll_noticeSettings = mView.findViewById(R.id.chatFragmentSettingsPopup_ll_noticeSettings)
            chatFragmentSettingsPopup_ll_noticeSettings?.setOnClickListener(clickListener)
            chatFragmentSettingsPopup_ll_privacySettings = mView.findViewById(R.id.chatFragmentSettingsPopup_ll_privacySettings)
            chatFragmentSettingsPopup_ll_privacySettings?.setOnClickListener(clickListener)

            // The window is sized to the content's unconstrained measured size, and show reuses
            // measuredWidth for its offset.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mView.measure(widthSpec, heightSpec)

            this.mPopWindow = PopupWindow(this.mView, mView.measuredWidth, mView.measuredHeight)
            this.mPopWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.mPopWindow!!.isFocusable = true
            this.mPopWindow!!.isTouchable = true
            this.mPopWindow!!.isClippingEnabled = false
        } else {
            chatFragmentSettingsPopup_ll_noticeSettings = null
            chatFragmentSettingsPopup_ll_privacySettings = null
            this.mPopWindow = null
        }


    }


    public fun show(): Boolean {
        // Returns true if already showing; false when the anchor is collected or not attached, or
        // when showAsDropDown throws a RuntimeException.
        return if (this.mPopWindow !== null && mPopWindow.isShowing) {
            true
        } else if (this.mAnchorReference?.get() !== null && this.mAnchorReference?.get()!!.isAttachedToWindow) {
            try {
                val popupWidth = mView?.measuredWidth ?: 0
                // The right edge lands dip2px(18.6F) past the anchor's centre: an 80 px anchor, a
                // 200 px popup and dip2px giving 40 yield x = 40 - 200 + 40 = -120; y rises 5 dp.
                mPopWindow?.showAsDropDown(
                    this.mAnchorReference?.get(), (this.mAnchorReference?.get()!!.width.toFloat() / 2 - popupWidth + DipPxConversion.dip2px(18.6F)).toInt(), -DipPxConversion.dip2px(5F)
                )
            } catch (e: RuntimeException) {
                return false
            }
            true
        } else {
            false
        }
    }

    fun dismiss() {
        // Failures while dismissing are ignored.
        try {
            if (this.mPopWindow != null && this.mPopWindow.isShowing) {
                this.mPopWindow.dismiss()
            }
        } catch (e: Exception) {

        }

    }

    public val isShowing:Boolean
        get(){
            return this.mPopWindow != null && mPopWindow!!.isShowing
        }

    interface ChatSettingsPopListener {
        public fun onNoticeSettings()
        public fun onPrivacySettings()
    }
}
