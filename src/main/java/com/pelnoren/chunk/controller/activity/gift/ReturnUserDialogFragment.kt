/*
 * Shows a dialog whose panel image is loaded from the data module given to setData, with a loading
 * view covering the wait. Tapping the panel or the loading view opens the module's link in a web
 * page and notifies the callback. setData must be called before show(), because show() does
 * nothing without a module. Closing the dialog by back key, close button or panel tap runs through
 * dismiss(). That method shrinks the panel and loading views toward the rectangle given by
 * setDismissLocation before the real dismissal.
 */
package com.pelnoren.chunk.controller.activity.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.model.gift.ReturnUserInfo
import com.pelnoren.party.R

class ReturnUserDialogFragment(
    callback: IBackUserGiftCallback? = null
) : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {


    /**
     * Bound in onViewCreated and null before it, so every use goes through a safe call.
     */
    private var returnUserDialogFragment_iv_close: View? = null
    private var returnUserDialogFragment_cl_loading: View? = null
    private var returnUserDialogFragment_iv_panel: ImageView? = null

    /**
     * Set only by setData and read by show(), the image load and the click handler's link.
     */
    private var mPanelModule: ReturnUserInfo.Module? = null
    /**
     * May be null, and may be assigned after construction instead of through the constructor.
     */
    var callback: IBackUserGiftCallback? = callback

    /**
     * Null until setDismissLocation runs. While null, no dismiss animation is built and the dialog
     * closes at once.
     */
    private var mDismissTargetSize: IntArray? = null
    /**
     * Index 0 holds the top margin and index 1 the end margin of the dismiss target.
     */
    private var mDismissTargetMarginTopAndEnd: IntArray? = null
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // The key listener can fire for both the key-down and key-up of one press. The
        // isDismissing guard in dismiss() makes the second call do nothing.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_return_user, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        returnUserDialogFragment_iv_close = findViewById(R.id.returnUserDialogFragment_iv_close)
        returnUserDialogFragment_iv_close?.setOnClickListener(mOnClickListener)

        returnUserDialogFragment_iv_panel = findViewById(R.id.returnUserDialogFragment_iv_panel)
        returnUserDialogFragment_iv_panel?.setOnClickListener(mOnClickListener)

        returnUserDialogFragment_cl_loading = findViewById(R.id.returnUserDialogFragment_cl_loading)
        returnUserDialogFragment_cl_loading?.setOnClickListener(mOnClickListener)


        // The loading view is hidden first and only shown again once onLoadingStarted fires. With
        // no module, no image is requested.
        mPanelModule?.apply {
            returnUserDialogFragment_cl_loading?.setVisibility(View.GONE)
            ImageLoader.ins().displayImage(
                mPanelModule!!.icon, returnUserDialogFragment_iv_panel, object : ImageLoadingListener {
                    override fun onLoadingStarted(imageUri: String?, view: View?) {
                        returnUserDialogFragment_iv_panel?.setVisibility(View.INVISIBLE)
                        returnUserDialogFragment_cl_loading?.setVisibility(View.VISIBLE)
                    }

                    // Only the panel is hidden here, so a loading view shown by onLoadingStarted
                    // stays visible.
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        returnUserDialogFragment_iv_panel?.setVisibility(View.INVISIBLE)
                    }

                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        returnUserDialogFragment_iv_panel?.setVisibility(View.VISIBLE)
                        returnUserDialogFragment_cl_loading?.setVisibility(View.GONE)
                    }

                    override fun onLoadingCancelled(imageUri: String?, view: View?) {
                        returnUserDialogFragment_iv_panel?.setVisibility(View.INVISIBLE)
                    }

                }
            )
        }
    }

    override fun providePriority(): Int {
        return 300
    }

    override fun provideTag(): String {
        return "ReturnUserDialogFragment"
    }

    private var isDismissing = false
    /**
     * Without setData the call is silently dropped and the dialog never appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (mPanelModule != null) {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        // The flag is never cleared, so one instance runs at most one dismiss sequence.
        if (isDismissing) {
            return
        }
        isDismissing = true

        returnUserDialogFragment_iv_close?.setVisibility(View.INVISIBLE)

        // A view gets a holder only if it has a positive size, setDismissLocation has been called
        // and the window's decor view exists. Otherwise the list stays empty and the else branch
        // dismisses without animation.
        val holders = ArrayList<DismissAnimationPropertiesHolder>()
        returnUserDialogFragment_cl_loading?.let {
            val holder = generateDismissAnimationPropertiesHolder(it)
            if (holder != null) {
                holders.add(holder)
            }
        }
        returnUserDialogFragment_iv_panel?.let {
            val holder = generateDismissAnimationPropertiesHolder(it)
            if (holder != null) {
                holders.add(holder)
            }
        }
        if (holders.size > 0) {
            val dismissAnimator = ValueAnimator.ofFloat(0f, 1f)
            dismissAnimator.setDuration(250)
            // Every holder receives the same fraction from 0 to 1 over 250 ms, so both views move
            // in step.
            dismissAnimator.addUpdateListener { animation ->
                val fraction = animation.getAnimatedFraction()
                for (holder in holders) {
                    holder.updateFraction(fraction)
                }
            }
            dismissAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The base dismiss runs only after the animation ends. Calling it earlier
                    // would remove the window before the shrink could be seen.
                    super@ReturnUserDialogFragment.dismiss()
                }
            })
            dismissAnimator.start()
        } else {
            super.dismiss()
        }
    }


    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        public override fun onBaseClick(v: View) {
            // Tapping the loading view opens the link and calls the callback but leaves the dialog
            // open. Only a panel tap also dismisses it.
            if (v === returnUserDialogFragment_iv_panel || v === returnUserDialogFragment_cl_loading) {
                WebIntent.Builder(getContext()).setData(mPanelModule?.link)
                    .build().show()
                callback?.showUserBackPage()
                if (v === returnUserDialogFragment_iv_panel) {
                    dismiss()
                }
            } else if (v === returnUserDialogFragment_iv_close) {
                dismiss()
            }
        }
    }

    fun setData(panelModule: ReturnUserInfo.Module) {
        mPanelModule = panelModule
    }

    /**
     * The two arrays are allocated on the first call and overwritten in place on later calls.
     */
    fun setDismissLocation(width: Int, height: Int, marginTop: Int, marginEnd: Int) {
        if (mDismissTargetSize == null) {
            mDismissTargetSize = IntArray(2)
        }
        val sizeLoc: IntArray? = mDismissTargetSize
        if (sizeLoc != null) {
            sizeLoc[0] = width
            sizeLoc[1] = height
        }
        if (mDismissTargetMarginTopAndEnd == null) {
            mDismissTargetMarginTopAndEnd = IntArray(2)
        }
        val marginLoc: IntArray? = mDismissTargetMarginTopAndEnd
        if (marginLoc != null) {
            marginLoc[0] = marginTop
            marginLoc[1] = marginEnd
        }
    }

    /**
     * Computes how far the view's center must travel, and how much it must scale, to land on the
     * target rectangle. The target is anchored to the window's top-end corner below
     * statusBarHeight. For example, take a decor width of 1080, marginEnd 30 and a target width of
     * 120. The end center X is then 1080 - 30 - 60 = 990. A view 800 wide at window x 140 has its
     * center at 540, giving a delta of 450 and a scale of 120 / 800 = 0.15.
     */
    private fun generateDismissAnimationPropertiesHolder(target: View): DismissAnimationPropertiesHolder? {
        var holder: DismissAnimationPropertiesHolder? = null
        val targetSizeLoc: IntArray? = mDismissTargetSize
        val targetMarginTopAndEnd: IntArray? = mDismissTargetMarginTopAndEnd
        val dialog: Dialog? = dialog
        val decorView: View? = dialog?.window?.decorView
        if (targetSizeLoc != null && targetMarginTopAndEnd != null && decorView != null && target.width > 0 && target.height > 0
        ) {
            val locationInWindow = IntArray(2)
            target.getLocationInWindow(locationInWindow)
            // Window coordinates are used for the view's position so it is measured in the same
            // frame as the decor view width it is compared with.
            val targetCenterX = locationInWindow[0] + target.width / 2.0f
            val targetCenterY = locationInWindow[1] + target.height / 2.0f
            val endCenterX =
                (decorView.width - targetMarginTopAndEnd.get(1).toFloat() - targetSizeLoc[0] / 2.0f)
            val endCenterY =
                (statusBarHeight + targetMarginTopAndEnd[0] + targetSizeLoc[1] / 2.0f)
            val endScaleX = targetSizeLoc[0].toFloat() / target.width
            val endScaleY = targetSizeLoc[1].toFloat() / target.height
            holder = DismissAnimationPropertiesHolder(
                target,
                (endCenterX - targetCenterX),
                (endCenterY - targetCenterY),
                endScaleX,
                endScaleY
            )
        }
        return holder
    }


    /**
     * Implemented by the caller to react when the user opens the return page from the panel.
     */
    interface IBackUserGiftCallback {
        /**
         * 打开回归用户页面
         */
        fun showUserBackPage()
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

}
