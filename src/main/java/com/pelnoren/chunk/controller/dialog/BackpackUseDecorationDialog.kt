/*
 * Lets the user pick how many of one backpack decoration to use, and whether to wear it too, and
 * then passes that choice to a listener. The static show builds the fragment and sets its
 * activity, item and listener before the view exists, so bindView can read them once onViewCreated
 * has found and wired the views. The seek bar's progress holds the chosen count: the minus and
 * plus buttons only move it, and its change callback updates the buttons and the count label.
 */
package com.pelnoren.chunk.controller.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class BackpackUseDecorationDialog : BaseDialogFragment(), DialogHint.BizarreTypeDialog {

    companion object {
        const val TAG = "BackpackUseDecorationDialog"
        /**
         * Returns null when the activity is null or finishing; otherwise it returns a DialogHint
         * that has already been told to show.
         */
        @JvmStatic
        fun show(
            activity: FragmentActivity?,
            item: BackpackItemDetailEntity,
            listener: IBackpackUseDecorationDialogListener
        ): DialogHint? {
            var dialogHint: DialogHint? = null
            if (activity != null && !activity.isFinishing) {
                val fragment = BackpackUseDecorationDialog()
                fragment.setFragmentActivity(activity)
                fragment.item = item
                fragment.listener = listener
                dialogHint = DialogHint.make(fragment)
                dialogHint.show()
            }
            return dialogHint
        }
    }

    /**
     * A weak reference, so the dialog does not keep the activity alive; it is only read back
     * through provideActivity.
     */
    private var mActRef: WeakReference<FragmentActivity>? = null
    private var listener: IBackpackUseDecorationDialogListener? = null


    private var rootView: View? = null
    private var item: BackpackItemDetailEntity? = null
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder().build()

    private var decorationImage: ImageView? = null
    private var decorationNameTv: TextView? = null
    private var limitTimeFlag:TextView? = null


    private var decorationNum: TextView? = null
    private var subtract: ImageView? = null
    private var add: ImageView? = null
    private var seekBar: SeekBar? = null
    private var userNumTv: TextView? = null
    private var useCheck: CheckBox? = null
    private var use: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.backpack_user_decoration_layout, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        decorationImage = rootView?.findViewById(R.id.decorationImage)
        rootView?.findViewById<View>(R.id.topExit)?.setOnClickListener(clickListener)
        decorationNameTv = rootView?.findViewById(R.id.decorationNameTv)

        limitTimeFlag = rootView?.findViewById(R.id.limitTimeFlag)

        decorationNum = rootView?.findViewById(R.id.decorationNum)
        subtract = rootView?.findViewById(R.id.subtract)
        subtract?.setOnClickListener(clickListener)
        add = rootView?.findViewById(com.net.ping.R.id.add)
        add?.setOnClickListener(clickListener)
        seekBar = rootView?.findViewById(R.id.seekBar)
        userNumTv = rootView?.findViewById(R.id.userNumTv)
        useCheck = rootView?.findViewById(R.id.useCheck)
        use = rootView?.findViewById(R.id.use)
        use?.setOnClickListener(clickListener)
        // Keeps the buttons and label in step with the count. For example, with item.num 5 and
        // progress 5, plus is disabled, minus is enabled and the label is formatted with 5 and 5.
        seekBar?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // At least one item is always selected
                if (progress == 0){
                    // Setting progress to 1 calls this callback again with 1, which then updates
                    // the buttons and label. A minus tap at 1 asks for 0 and ends up back here.
                    seekBar?.progress = 1
                    return
                }
                add?.isEnabled = !(item != null && progress == item?.num)
                // Elvis binds tighter than the comparison, so this reads (item?.num ?: 1) > 1. A
                // null item counts as one, which keeps minus disabled.
                subtract?.isEnabled = progress > 1 && item?.num ?: 1 > 1
                userNumTv?.text = userNumTv?.context?.getString(R.string.input_statistics_text, progress, item?.num)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // The checkbox only changes the button text here; its state is read again when use is
        // tapped.
        useCheck?.setOnCheckedChangeListener { _, isChecked -> use?.text = use?.context?.getString(if (isChecked) R.string.back_pack_limit_time_dress_use_and_dress else R.string.back_pack_limit_time_dress_use) }

        bindView()
    }

    /**
     * This is a property initializer, so it is set when the fragment is built and is already
     * non-null when onViewCreated passes it to the views.
     */
    private val clickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.topExit -> {
                    dismiss()
                }
                R.id.subtract -> {
                    // There is no lower-bound check here; going below 1 is handled by the zero
                    // rule in the seek bar callback.
                    seekBar?.progress = (seekBar?.progress ?: 1) - 1
                }
                com.net.ping.R.id.add -> {
                    // Progress past max is clamped by SeekBar itself, so plus stays within
                    // item.num.
                    seekBar?.progress = seekBar?.progress?.plus(1) ?: 1
                }
                // The dialog is dismissed first, then the listener gets the count (1 if the seek
                // bar is missing) and the checkbox state (false if missing).
                R.id.use -> {
                    dismiss()
                    listener?.onUse(seekBar?.progress ?: 1, useCheck?.isChecked ?: false)
                }
            }
        }

    }

    private fun bindView() {
        // Without an item, no views are filled and the seek bar keeps its layout defaults.
        if (item == null) return
        ImageLoader.ins().displayImage(item?.iconNormalUrl, decorationImage, options)
        decorationNameTv?.text = item?.name
        // With no decorationInfo, limitTimeFlag keeps whatever visibility the layout gives it.
        item?.decorationInfo?.let {
            if (it.day > 0){
                limitTimeFlag?.visibility = View.VISIBLE
                limitTimeFlag?.text = limitTimeFlag?.context?.resources?.getString(R.string.limit_time_day2, it.day)
            }else{
                limitTimeFlag?.visibility = View.GONE
            }
        }
        decorationNum?.text = decorationNum?.context?.getString(R.string.mood_gift_number, item?.num)
        // The maximum is the owned count, so the count can range from 1 to item.num.
        seekBar?.max = item?.num ?: 1
        seekBar?.progress = 1
    }

    /**
     * An IllegalStateException thrown while showing is swallowed, and the dialog then simply does
     * not appear.
     */
    override fun show() {
        try {
            val act = provideActivity()
            if (act != null && !act.isFinishing) {
                show(act.supportFragmentManager, TAG)
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Reports true whenever the fragment is attached to a live activity, whether or not the dialog
     * window is visible.
     */
    override fun isShowing(): Boolean {
        val act = activity
        return act != null && !act.isFinishing
    }

    override fun provideActivity(): FragmentActivity? {
        return mActRef?.get()
    }

    private fun setFragmentActivity(act: FragmentActivity) {
        mActRef = WeakReference(act)
    }



    /**
     * onUse gets the chosen count, at least 1 through the seek bar, and whether the wear checkbox
     * was ticked.
     */
    interface IBackpackUseDecorationDialogListener {
        fun onUse(num: Int, isDress: Boolean)
    }

}
