/*
 * Builds a drop-down menu in a PopupWindow below an anchor view, whose entries report taps through
 * ChatMorePopListener. The constructor inflates and measures the layout once and creates the
 * window at that size; show places it against the anchor, while dismiss and isShowing act on the
 * same window. The anchor is held weakly, so show returns false once it has been collected or
 * detached.
 */
package com.pelnoren.chunk.controller.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class ChatFragmentMorePopup constructor(context: Context, anchor: View?, showSan: Boolean, morePopListener: ChatMorePopListener?) {

    private var mAnchorReference: WeakReference<View>? = null
    private var mView: View? = null
    private var mPopWindow: PopupWindow? = null
    private var llAddFriendView: View? = null
    private var llChatView: View? = null
    private var llScanView: View? = null

    init {
        this.mAnchorReference = WeakReference(anchor)
        this.mView = LayoutInflater.from(context).inflate(R.layout.chat_fragment_more_popup, null, false)

        this.mView?.let {

            llAddFriendView = it.findViewById(R.id.llAddFriendView)
            llChatView = it.findViewById(R.id.llChatView)
            llScanView = it.findViewById(R.id.llScanView)
            // showSan only decides whether the scan entry is visible; when GONE it takes no space
            // and is left out of the measured size below.
            if (showSan) {
                llScanView?.visibility = View.VISIBLE
            } else {
                llScanView?.visibility = View.GONE
            }

            val onBaseClickListener = object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    when (v.id) {
                        R.id.llChatView -> {
                            morePopListener?.onChat()
                            dismiss()
                        }
                        R.id.llAddFriendView -> {
                            morePopListener?.onAddFriend()
                            dismiss()
                        }
                        R.id.llScanView -> {
                            morePopListener?.onScan()
                            dismiss()
                        }
                        // Unlike the other three entries, create-group only forwards the tap and
                        // leaves the popup open, so closing it is up to the listener.
                        R.id.llCreateGroupView -> {
                            morePopListener?.onCreateGroup()
                        }
                    }
                }
            }

            it.findViewById<View>(R.id.llCreateGroupView).setOnClickListener(onBaseClickListener)

            val llCreateGroupViewVip = it.findViewById<ImageView>(R.id.llCreateGroupViewVip)
            // Levels 1 to 8 each pick their own badge image; any other value leaves the image the
            // layout defines.
            when (BaseUserConfig.ins().createGroupMinVipLevel) {
                1 ->{
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_1_60)
                }
                2 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_2_60)
                }
                3 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_3_60)
                }
                4 ->{
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_4_60)
                }
                5 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_5_60)
                }
                6 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_6_60)
                }
                7 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_7_60)
                }
                8 -> {
                    llCreateGroupViewVip.setImageResource(R.drawable.vip_logo_8_60)
                }
            }

            llAddFriendView?.setOnClickListener(onBaseClickListener)
            llChatView?.setOnClickListener(onBaseClickListener)
            llScanView?.setOnClickListener(onBaseClickListener)

            // UNSPECIFIED lets the content take its natural size; the window is created at exactly
            // that width and height, and show reuses the measured width to position it.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            it.measure(widthSpec, heightSpec)

            this.mPopWindow = PopupWindow(this.mView, it.measuredWidth, it.measuredHeight)
            // A non-null background plus focusable lets the window take focus and key events such
            // as back; disabled clipping lets it extend past the screen edge.
            this.mPopWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.mPopWindow!!.isFocusable = true
            this.mPopWindow!!.isTouchable = true
            this.mPopWindow!!.isClippingEnabled = false
        }


    }


    public fun show(): Boolean {
        // Already showing counts as success, so repeated calls never open a second window.
        return if (this.mPopWindow !== null && mPopWindow!!.isShowing) {
            true
        } else if (this.mAnchorReference!!.get() !== null && this.mAnchorReference!!.get()!!.isAttachedToWindow) {
            try {
                val popupWidth = mView?.measuredWidth ?: 0
                // The x offset puts the popup's right edge dip2px(18.6F) right of the anchor's
                // centre: with a 100 px anchor, a 240 px popup and dip2px giving 50, x = 50 - 240
                // + 50 = -140. The negative y offset lifts it 5 dp onto the anchor.
                mPopWindow?.showAsDropDown(
                    this.mAnchorReference!!.get(), (this.mAnchorReference!!.get()!!.width.toFloat() / 2 - popupWidth + DipPxConversion.dip2px(18.6F)).toInt(), -DipPxConversion.dip2px(5F)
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
        // Exceptions while dismissing are swallowed, so the entry handlers can call this at any
        // time.
        try {
            if (this.mPopWindow != null && this.mPopWindow!!.isShowing) {
                this.mPopWindow!!.dismiss()
            }
        } catch (e: Exception) {

        }

    }

    public val isShowing:Boolean
        get(){
            return this.mPopWindow != null && this.mPopWindow!!.isShowing
        }

    interface ChatMorePopListener {
        public fun onChat()
        public fun onAddFriend()
        public fun onScan()
        public fun onCreateGroup()
    }
}
