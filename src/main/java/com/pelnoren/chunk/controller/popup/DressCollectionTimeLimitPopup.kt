/*
 * Shows a small non-focusable popup below an anchor view, places it from the anchor's horizontal
 * centre, and fades it in and out by animating the content view's alpha. The constructor inflates
 * and measures the layout once, and that measured size serves as both the window size and the
 * input to the x offset. The anchor is held weakly, so show() fails without error once the anchor
 * is gone or detached. dismiss(true) runs a fade-out and then calls dismiss(false), which is the
 * step that actually closes the window.
 */
package com.pelnoren.chunk.controller.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class DressCollectionTimeLimitPopup(inflater: LayoutInflater, anchor: View) {
    private val offsetX: Int

    private val mAnchorReference: WeakReference<View>
    private val mView: View
    private val mPopWindow: PopupWindow
    private var mFadeInAnimator: ObjectAnimator? = null
    private var mFadeOutAnimator: ObjectAnimator? = null


    init {
        // 15dp converted to pixels; show() uses it to push the popup to the right of the anchor's
        // centre.
        offsetX = DipPxConversion.dip2px(15.0f)
        mAnchorReference = WeakReference(anchor);
        mView = inflater.inflate(R.layout.dress_collection_time_limit_popup, null, false)
        // Both specs are 0, which is UNSPECIFIED mode, so the view reports its natural content
        // size.
        mView.measure(0, 0)
        mPopWindow = PopupWindow(mView, mView.measuredWidth, mView.measuredHeight)
        mPopWindow.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isFocusable = false
            isOutsideTouchable = true
            isTouchable = true
            isClippingEnabled = true
        }
        // Built only once, fading from the view's current alpha to 1. Its end listener sets the
        // field to null, so only the first successful show() fades in and later shows appear at
        // the view's existing alpha.
        mFadeInAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.alpha, 1f);
        mFadeInAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation === mFadeInAnimator) {
                    mFadeInAnimator = null
                }
            }
        })
        mFadeInAnimator?.duration = 500
    }

    fun show(): Boolean {
        if (mPopWindow.isShowing) {
            return true
        }
        val anchor = mAnchorReference.get()
        var ret = false
        if (null != anchor && anchor.isAttachedToWindow) {
            try {
                // The x offset puts the popup's right edge offsetX past the anchor's centre, and
                // the +0.5 rounds the value. Example: anchor 200px, popup 120px, offsetX 45px
                // gives 100-120+45+0.5=25.5, which becomes 25, so the popup spans from 25 to 145
                // while the centre is at 100.
                mPopWindow.showAsDropDown(anchor, (anchor.width / 2.0F - mView.measuredWidth + offsetX + 0.5f).toInt(), 0)
                mFadeInAnimator?.start()
                ret = true
            } catch (e: RuntimeException) {
                ret = false
            }
        }
        return ret;
    }

    fun dismiss(doAnim: Boolean) {
        if (doAnim) {
            // Each call makes a new animator and replaces the field. An earlier animator that ends
            // later fails the identity check, so only the latest fade-out dismisses the window.
            mFadeOutAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.alpha, 0f);
            mFadeOutAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    if (animation === mFadeOutAnimator) {
                        mFadeOutAnimator = null
                        dismiss(false)
                    }
                }
            })
            mFadeOutAnimator?.duration = 500
            mFadeOutAnimator?.start()
        } else {
            try {
                if (mPopWindow.isShowing) {
                    mPopWindow.dismiss()
                }
            } catch (ignored: Exception) {

            }
        }
    }

    fun isShowing(): Boolean {
        return mPopWindow.isShowing
    }
}
