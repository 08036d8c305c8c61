/*
 * Shows the result of being eliminated from a shark bite round in a dialog that cannot be
 * cancelled, displaying the round number, bite count and card count it was created with. The
 * companion keeps at most one live instance through a weak reference. make either returns the live
 * instance tied to the same activity or builds a new one, stores the counts and queues it through
 * DialogHint. onViewCreated later copies the stored counts into the text views and loads the
 * images, and every dismissal runs through clear, so the shared reference is dropped only by the
 * dialog it points to.
 */
package com.pelnoren.chunk.game.sharkbite.dialog

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SharkBiteEliminateDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {


    /**
     * Reports a fixed value of 150 to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }

    /**
     * 当前第几回合被淘汰
     */
    private var roundNum = 0

    /**
     * 当前淘汰时您咬了几牙
     */
    private var teethNum = 0

    /**
     * 当前淘汰时您踹饭卡了几次
     */
    private var cardNum = 0


    companion object {
        /**
         * Reuses, replaces or creates the single instance. If the weak reference still holds a
         * dialog of the same activity, that dialog is returned unchanged and the passed counts are
         * not applied. A dialog owned by another activity is dismissed first, and a collected
         * referent just resets the reference.
         */
        @JvmStatic
        fun make(dependencyAct: FragmentActivity, roundNum: Int, teethNum: Int, cardNum: Int): SharkBiteEliminateDialog {
            var dialog: SharkBiteEliminateDialog? = null
            val reference = gInstance
            if (reference != null) {
                val current = reference.get()
                if (current != null) {
                    // A fragment that is not attached has a null activity, so it also counts as
                    // belonging to another activity and is dismissed.
                    if (current.activity != dependencyAct) {
                        current.dismiss()
                        gInstance = null
                    } else {
                        dialog = current
                    }
                } else {
                    gInstance = null
                }
            }
            if (dialog == null) {
                dialog = SharkBiteEliminateDialog()
                dialog.setDependentActivity(dependencyAct)
                // The counts must be set before the hint is shown, because onViewCreated reads
                // them once to fill the text views.
                dialog.roundNum = roundNum
                dialog.teethNum = teethNum
                dialog.cardNum = cardNum
                // The reference is stored before showing, so a second make call for the same
                // activity in the meantime receives this instance.
                gInstance = WeakReference(dialog)
                val hint = DialogHint.make(dialog)
                hint.show()
            }
            return dialog
        }

        /**
         * Weak, so the companion does not keep a finished dialog from being collected; a collected
         * referent is treated as having no instance.
         */
        private var gInstance: WeakReference<SharkBiteEliminateDialog>? = null
        /**
         * The identity check (===) stops an older dialog that is being dismissed from dropping the
         * reference to a newer instance.
         */
        fun clear(dialog: SharkBiteEliminateDialog) {
            if (gInstance != null) {
                if (gInstance!!.get() === dialog) {
                    gInstance!!.clear()
                    gInstance = null
                }
            }
        }

        fun close() {
            // Locks on the class object. The reference is nulled before dismiss, so the clear call
            // inside dismiss finds nothing to compare and leaves it null.
            synchronized(SharkBiteEliminateDialog::class.java) {
                if (gInstance != null) {
                    val dialog = gInstance!!.get()
                    gInstance = null
                    dialog?.dismiss()
                }
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.shark_bite_eliminate_dialog, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // With back presses and outside touches disabled, closing it needs a dismiss call, such as
        // the one from the known button.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER)
    }

    /**
     * Clears the companion reference before the base dismiss, so a make call made during dismissal
     * builds a fresh dialog instead of returning this one.
     */
    override fun dismiss() {
        clear(this)
        super.dismiss()
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Every later use of these views goes through a safe call, so any view left null is
        // skipped instead of causing a crash.
        sharkBitePressTeeth_lottie_top = findViewById(R.id.sharkBitePressTeeth_lottie_top)
        sharkBiteEliminate_cl_root = findViewById(R.id.sharkBiteEliminate_cl_root)
        sharkBiteEliminate_iv_out = findViewById(R.id.sharkBiteEliminate_iv_out)
        sharkBitePressTeeth_ll_detail = findViewById(R.id.sharkBitePressTeeth_ll_detail)
        sharkBitePressTeeth_tv_roundNum = findViewById(R.id.sharkBitePressTeeth_tv_roundNum)
        sharkBitePressTeeth_tv_cardNum = findViewById(R.id.sharkBitePressTeeth_tv_cardNum)
        sharkBitePressTeeth_tv_teethNum = findViewById(R.id.sharkBitePressTeeth_tv_teethNum)
        sharkBitePressTeeth_tv_known = findViewById(R.id.sharkBitePressTeeth_tv_known)
        sharkBitePressTeeth_tv_known?.setOnClickListener(mOnClickListener)
        // The counts are shown as plain decimal text; for example, a teethNum of 3 becomes "3".
        sharkBitePressTeeth_tv_teethNum?.text = teethNum.toString()
        sharkBitePressTeeth_tv_cardNum?.text = cardNum.toString()
        sharkBitePressTeeth_tv_roundNum?.text = roundNum.toString()
        loadImageResource()
    }

    /**
     * The Lottie animation loops for as long as it is shown. The panel, title image and detail
     * backgrounds and the nine-patch button are all loaded by file name through
     * SharkBiteConfig.Resources.
     */
    private fun loadImageResource() {
        sharkBitePressTeeth_lottie_top?.apply {
            setLoop(true)
            SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_shark_cry", this)
        }
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_out_panel.webp", sharkBiteEliminate_cl_root, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_you_out.webp", sharkBiteEliminate_iv_out, true)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_out_panel_bg.webp", sharkBitePressTeeth_ll_detail, false)
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_green.9.png", sharkBitePressTeeth_tv_known, false)
    }

    private var sharkBitePressTeeth_lottie_top: FixedSizeAnimationView? = null
    private var sharkBiteEliminate_cl_root: ConstraintLayout? = null
    private var sharkBiteEliminate_iv_out: ImageView? = null

    /**
     * 回合
     */
    private var sharkBitePressTeeth_tv_roundNum: BaseTextView? = null

    /**
     * 踹饭卡次数
     */
    private var sharkBitePressTeeth_tv_cardNum: BaseTextView? = null

    /**
     * 咬牙次数
     */
    private var sharkBitePressTeeth_tv_teethNum: BaseTextView? = null

    /**
     * 知道了
     */
    private var sharkBitePressTeeth_tv_known: BaseTextView? = null
    private var sharkBitePressTeeth_ll_detail: LinearLayout? = null

    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Matches on the view id. Only the known button is handled, and clicks from other
            // views do nothing.
            when (v?.id) {
                R.id.sharkBitePressTeeth_tv_known -> {
                    dismiss()
                }
            }
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String {
        return "javaClass"
    }
}
