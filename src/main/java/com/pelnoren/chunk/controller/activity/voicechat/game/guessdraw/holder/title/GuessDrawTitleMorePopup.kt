/*
 * Shows a drop-down menu by inflating a layout into a container view, placing it under an anchor
 * view and fading it in; dismissing fades it out and then removes it. The score and invite entries
 * pass their clicks to the listener and then dismiss. The invite entry is dimmed and made
 * unclickable either when the invite flag is off or while a want-play cooldown is still ahead of
 * the server clock. A time-binder subscription made in show and dropped in dismiss keeps that
 * entry's state and label current. Container and anchor are held weakly, so show can fail once
 * either is gone.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class GuessDrawTitleMorePopup(container: ViewGroup, anchor: View, private var isInviteBtnAble: Boolean, private val wantPlayInfo: RoomWantPlayInfo?, val morePopListener: GuessDrawTitleMorePopListener?) {

    private val mContainerReference = WeakReference(container)
    private val mAnchorReference = WeakReference(anchor)
    private var viewRoot : View? = null
    private var guess_draw_tv_invite: BaseTextView? = null
    private var guess_draw_iv_invite: ImageView? = null
    private var guess_draw_ll_invite: LinearLayout? = null
    private var mWantPlayTimeSubscription: DataBindingSubscription? = null
    private var mWantPlayTimeBinder: RoomWantPlayInfo.RoomWantPlayInfoTimeBinder? = null

    /**
     * Returns false and still reports onPopDismiss when the container or anchor has been
     * collected, so the caller gets a dismissal either way.
     */
    fun show() : Boolean {
        val container = mContainerReference.get() ?: run {
            morePopListener?.onPopDismiss()
            return false
        }
        val anchor = mAnchorReference.get() ?: run {
            morePopListener?.onPopDismiss()
            return false
        }
        val viewRoot = LayoutInflater.from(container.context).inflate(R.layout.guess_draw_title_drop_down_popup, container, false)
        // Returning false leaves the touch unconsumed, so this runs for touches that no clickable
        // child takes, such as taps on the backdrop.
        viewRoot.setOnTouchListener { view, motionEvent ->
            dismiss()
            false
        }
        val clickListener = object : OnBaseClickListener(){
            override fun onBaseClick(v: View) {
                when(v.id){
                    R.id.guess_draw_ll_score ->{
                        morePopListener?.onPopScoreClick()
                        dismiss()
                    }
                    R.id.guess_draw_ll_invite ->{
                        morePopListener?.onPopInviteClick()
                        dismiss()
                    }
                }
            }
        }
        // No branch below matches this id; the listener makes the popup body clickable so taps
        // inside it are consumed and do not reach the root's dismiss-on-touch.
        viewRoot.findViewById<View>(R.id.guess_draw_ll_popup)?.setOnClickListener(clickListener)
        viewRoot.findViewById<LinearLayout>(R.id.guess_draw_ll_score)?.setOnClickListener(clickListener)
        guess_draw_ll_invite = viewRoot.findViewById(R.id.guess_draw_ll_invite)
        guess_draw_ll_invite?.setOnClickListener(clickListener)
        guess_draw_iv_invite = viewRoot.findViewById(R.id.guess_draw_iv_invite)
        guess_draw_tv_invite = viewRoot.findViewById(R.id.guess_draw_tv_invite)
        mWantPlayTimeBinder = RoomWantPlayInfo.RoomWantPlayInfoTimeBinder { roomWantPlayInfo, time ->
            if (roomWantPlayInfo.getNextInviteTime() - TimeFormat.getServerTimeMillisByLocal() > 0) {
                guess_draw_iv_invite?.alpha = 0.5f
                guess_draw_tv_invite?.apply {
                    alpha = 0.5f
                    text = resources.getString(R.string.private_chat_invitation_btn_text) + " " + roomWantPlayInfo.getShowTime()
                }
                guess_draw_ll_invite?.isClickable = false
            } else {
                refreshInviteBtnView(isInviteBtnAble)
                guess_draw_tv_invite?.setText(R.string.private_chat_invitation_btn_text)
            }
        }
        // Any earlier subscription is unbound before rebinding. When wantPlayInfo is null the
        // subscription stays null and only the flag governs the invite entry.
        mWantPlayTimeSubscription?.unbind()
        mWantPlayTimeSubscription = wantPlayInfo?.bind(1, mWantPlayTimeBinder, true)
        // Dims the entry when the flag is off; the binder's else branch also respects this flag.
        if (!isInviteBtnAble){
            guess_draw_iv_invite?.alpha = 0.5f
            guess_draw_tv_invite?.alpha = 0.5f
            guess_draw_ll_invite?.isClickable = false
        }
        val maxWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
        val popup = viewRoot.findViewById<View>(R.id.guess_draw_ll_popup)
        popup.measure(maxWidth, maxWidth)
        // Subtracting the container's window position from the anchor's gives the anchor's offset
        // inside the container. For example, an anchor at (120, 300) and a container at (0, 80)
        // give (120, 220). With an anchor height of 40 and 3dp equal to 9px, popupY becomes 269.
        val anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)
        var popupX = anchorLocation[0] + 0
        var popupY = anchorLocation[1] + 0
        val containerLocation = IntArray(2)
        container.getLocationInWindow(containerLocation)
        popupX -= containerLocation[0]
        popupY -= containerLocation[1]

        popupY += anchor.height + DipPxConversion.dip2px(3.0f)

        val lp = popup.layoutParams
        // Margins are used when the layout params support them; otherwise the offset is applied as
        // translation.
        if (lp is ViewGroup.MarginLayoutParams){
            lp.leftMargin = popupX
            lp.topMargin = popupY
        }else{
            popup.translationX = popupX.toFloat()
            popup.translationY = popupY.toFloat()
        }
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(viewRoot, "alpha", 0f, 1f)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        // The root is added above the container's existing children.
        container.addView(viewRoot)
        this.viewRoot = viewRoot
        return true
    }

    /**
     * Removal and onPopDismiss happen only when the fade ends, so isShowing stays true for those
     * 300 ms. The subscription is unbound at once, even when the root is not attached.
     */
    fun dismiss(){
        try {
            val viewRoot = viewRoot
            val parent = viewRoot?.parent
            if (parent is ViewGroup){
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(viewRoot, "alpha", 1f, 0f)
                animator.duration = 300
                animator.interpolator = DecelerateInterpolator()
                animator.addListener(object : AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        parent.removeView(viewRoot)
                        morePopListener?.onPopDismiss()
                    }
                })
                animator.start()
            }
            mWantPlayTimeSubscription?.unbind()
            mWantPlayTimeSubscription = null
        } catch (e: Exception) {
        }
    }

    /**
     * False before show and again once the fade-out has removed the root.
     */
    fun isShowing() : Boolean{
        val parent = viewRoot?.parent
        return parent is ViewGroup
    }

    /**
     * Stores the flag so later binder calls outside the cooldown use it, and applies it now until
     * the binder's next call re-checks the cooldown.
     */
    fun refreshInviteBtn(inviteBtnAble : Boolean){
        this.isInviteBtnAble = inviteBtnAble
        refreshInviteBtnView(inviteBtnAble)
    }

    private fun refreshInviteBtnView(inviteBtnAble: Boolean) {
        if (inviteBtnAble){
            guess_draw_iv_invite?.alpha = 1.0f
            guess_draw_tv_invite?.alpha = 1.0f
            guess_draw_ll_invite?.isClickable = true
        }else{
            guess_draw_iv_invite?.alpha = 0.5f
            guess_draw_tv_invite?.alpha = 0.5f
            guess_draw_ll_invite?.isClickable = false
        }
    }





    /**
     * onPopDismiss fires after the fade-out finishes or when show cannot run.
     */
    interface GuessDrawTitleMorePopListener{
        fun onPopScoreClick()
        fun onPopInviteClick()
        fun onPopDismiss()
    }


}
