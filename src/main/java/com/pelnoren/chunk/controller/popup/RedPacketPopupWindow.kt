/*
 * Plays a single non-looping Lottie animation in a full-height, click-through popup at the top
 * centre of an activity, and dismisses it when the animation ends. The constructor sizes the
 * window from the decor view's height and the entity's aspect ratio, and starts the animation
 * before show() is called. show() needs the activity to be alive and not finishing, and it returns
 * false if the window cannot be attached.
 */
package com.pelnoren.chunk.controller.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import java.lang.ref.WeakReference

class RedPacketPopupWindow(activity: Activity, entity: AbsLottieAnimationEntity) {
    private val mActivity: WeakReference<Activity>
    private var mPopWindow: PopupWindow
    private var mAnimationView: AutoWidthDefaultAnimationView
    private var mHeight: Int
    private var mAnimatorListener: EffectAnimationListenerAdapter

    init {
        mActivity = WeakReference(activity)
        val eWidth = entity.width.toFloat()
        val eHeight = entity.height.toFloat()
        // Read once at construction time. A decor view that has not been laid out yet gives 0,
        // which makes both window dimensions 0.
        val decorViewHeight = activity.window.decorView.height.toFloat()
        mHeight = decorViewHeight.toInt()
        // When the animation ends, the popup dismisses itself.
        mAnimatorListener = object : EffectAnimationListenerAdapter() {
            override fun onAnimationEnd() {
                dismiss()
            }
        }
        mAnimationView = AutoWidthDefaultAnimationView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setLoop(false)
            // Playback starts here, in the constructor, so any time before show() uses up part of
            // the animation.
            prepareAndPlayAnimation(entity)
            addAnimatorListener(mAnimatorListener)
        }
        // The width keeps the entity's aspect ratio at full decor height. Example: a 1920px decor
        // with a 750x1334 entity gives 1920/1334*750 ≈ 1079.46, which becomes 1079.
        mPopWindow = PopupWindow(mAnimationView, (decorViewHeight / eHeight * eWidth).toInt(), mHeight)
        mPopWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isFocusable = false
            // The window is not touchable, so touches pass through to the activity. With clipping
            // off, a window wider than the screen is not pulled back inside it.
            isTouchable = false
            isClippingEnabled = false
        }
    }

    fun show(): Boolean {
        if (mPopWindow.isShowing) {
            return true
        }
        val activity = mActivity.get()
        var result = false
        if (null != activity && !activity.isFinishing) {
            try {
                mPopWindow.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
                result = true
            } catch (e: WindowManager.BadTokenException) {
                result = false
            }
        }
        return result
    }

    fun dismiss() {
        if (mPopWindow.isShowing) {
            // The end listener is removed before closing, so dismiss does not run again from a
            // later animation end.
            mAnimationView.removeAnimatorListener(mAnimatorListener)
            mPopWindow.dismiss()
        }
    }

    fun isShowing() = mPopWindow.isShowing

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener): RedPacketPopupWindow {
        mPopWindow.setOnDismissListener(listener)
        return this
    }
}
