/*
 * Shows a bottom-anchored dialog offering up to two users' portraits and names, plus a separate
 * "me" choice, and reports the tapped choice through OnPortraitListener. Callers build it with
 * newInstance, which stores the activity weakly along with the two pairs and the listener, and
 * then call show. onViewCreated fills the views from the stored pairs, and onStart stretches the
 * window to full width at the bottom. Every choice, and a tap on the root view, dismisses it. For
 * the DialogHint interfaces it returns its activity and a fixed priority.
 */
package com.pelnoren.chunk.controller.activity.mood

import android.app.Activity
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 选择模式
 */
class SingingSelectionPanelDialog : BaseDialogFragment(), DialogHint.BizarreTypeDialog,
    DialogHint.AutoPriorityProvider {

    /**
     * Held weakly, so the dialog does not keep a destroyed activity alive; show and
     * provideActivity read it at call time.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null
    private var mOnCollectListener: OnPortraitListener? = null
    /**
     * Set only by newInstance and never changed afterward; second is the user shown in slot one,
     * and the listener also needs first to be non-null.
     */
    private var mPair: Pair<String?, BaseUserEntity?>? = null
    private var mPair2: Pair<String?, BaseUserEntity?>? = null

    init {
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    fun setOnPortraitListener(click: OnPortraitListener?) {
        mOnCollectListener = click
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        supportStatusBarAndShowNav(false)
        return inflater.inflate(R.layout.singing_selection_panel_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(rootView: View) {
        val iconOne: View = rootView.findViewById(R.id.cl_singing_panel_icon_one)
        val iconTwo: View = rootView.findViewById(R.id.cl_singing_panel_icon_two)
        val iconMe: View = rootView.findViewById(R.id.cl_singing_panel_icon_me)
        val iconIconOne: ImageView = rootView.findViewById(R.id.singing_panel_icon_one)
        val iconOneName: TextView = rootView.findViewById(R.id.singing_panel_name_one)
        val iconIconTwo: ImageView = rootView.findViewById(R.id.singing_panel_icon_two)
        val iconTwoName: TextView = rootView.findViewById(R.id.singing_panel_name_two)
        rootView.findViewById<View>(R.id.root_view).setOnClickListener{ dismiss() }

        val displayImageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
        // Order matters: this block hides slot two, and the next block turns it back on when
        // mPair2 has a user. With users in both pairs, both slots show. If neither pair has a
        // user, the layout's own visibility is left unchanged.
        if ( mPair?.second != null){
            iconOne.visibility = View.VISIBLE
            iconTwo.visibility = View.GONE
            iconOneName.text = mPair?.second?.nickname
            ImageLoader.ins().displayImage(mPair?.second?.portrait, iconIconOne, displayImageOptions)
        }
        if(mPair2?.second != null){
            iconOne.visibility = View.VISIBLE
            iconTwo.visibility = View.VISIBLE
            iconTwoName.text = mPair2?.second?.nickname
            ImageLoader.ins().displayImage(mPair2?.second?.portrait, iconIconTwo, displayImageOptions)
        }
        iconOne.setOnClickListener{
            // The pair is forwarded only when both of its parts are set, but the dialog closes
            // either way.
            if (mPair?.first != null && mPair?.second != null && mOnCollectListener != null){
                mOnCollectListener?.clickPortrait(mPair!!)
            }
            dismiss()
        }
        iconTwo.setOnClickListener {
            if (mPair2?.first != null && mPair2?.second != null && mOnCollectListener != null){
                mOnCollectListener?.clickPortrait(mPair2!!)
            }
            dismiss()
        }
        iconMe.setOnClickListener {
            // A pair of two nulls tells the listener that the "me" slot was chosen rather than
            // another user.
            mOnCollectListener?.clickPortrait(Pair(null, null))
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog exists, so the window can be given full width, content height and
        // bottom gravity, which makes it sit like a bottom sheet.
        dialog!!.let { dialog ->
            dialog.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val lp = window.attributes
                lp.gravity = Gravity.BOTTOM
                window.attributes = lp
            }
        }
    }

    override fun show() {
        // If the activity has already been collected, nothing is shown and no error is raised.
        if (mActivity?.get() != null) {
            val fragmentManager = mActivity?.get()!!.supportFragmentManager
            super.show(fragmentManager, "SingingSelectionPanelDialog")
        }
    }

    override fun dismiss() {
        try {
            // Allowing state loss lets it close after the activity has saved its state, and any
            // exception from dismissing is ignored.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun isShowing(): Boolean {
        // Before the dialog is created, or after it is cleared, this reports false.
        dialog?.let {
            return it.isShowing
        }
        return false
    }

    override fun provideActivity(): Activity? {
        return mActivity!!.get()
    }

    override fun providePriority(): Int {
        // A constant value; this dialog always reports the same priority.
        return 200
    }


    interface OnPortraitListener {
        fun clickPortrait(mPair: Pair<String?, BaseUserEntity?>)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            activity: FragmentActivity,
            pair: Pair<String?, BaseUserEntity?>,
            pair2: Pair<String?, BaseUserEntity?>?,
            callback: OnPortraitListener
        ): SingingSelectionPanelDialog{
            // Fields are assigned directly on the new instance rather than through fragment
            // arguments.
            val singingSelectionPanelDialog = SingingSelectionPanelDialog()
            singingSelectionPanelDialog.mActivity = WeakReference(activity)
            singingSelectionPanelDialog.mPair = pair
            singingSelectionPanelDialog.mPair2 = pair2
            singingSelectionPanelDialog.mOnCollectListener = callback
            return singingSelectionPanelDialog
        }
    }


}
