/*
 * Shows a cancelable dialog that explains either guide works or demonstration works, chosen by an
 * int type stored in the arguments under "key_1". Both public openers in the companion go through
 * open, which builds the fragment, binds it to the activity, stores the type and returns it
 * wrapped by DialogHint.make. When the view is created, the type picks the title and the
 * HTML-formatted content, and the single button only dismisses. onDialogCreated sets the window
 * size with 40dp converted to pixels, wrap-content height and centre gravity.
 */
package com.pelnoren.chunk.controller.activity.mood.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 *Description:引导或展示作品
 */
class GuideOrDemoPostDialogFragment: BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider{

    private var dialogGuideOrDemoPostTitle : BaseTextView? = null
    private var dialogUserGuideOrDemoPostContent : BaseTextView? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        isCancelable = true
        return inflater.inflate(R.layout.dialog_guide_demopost_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle gives null and a missing key gives TYPE_GUIDE, so both show
        // the guide text; any value other than TYPE_GUIDE, not only TYPE_DEMOPOST, shows the
        // demonstration text.
        val type = arguments?.getInt("key_1", TYPE_GUIDE)
        dialogGuideOrDemoPostTitle = view.findViewById(R.id.dialogGuideOrDemoPostTitle)
        dialogUserGuideOrDemoPostContent = view.findViewById(R.id.dialogUserGuideOrDemoPostContent)
        if (type == null || type == TYPE_GUIDE){
            dialogGuideOrDemoPostTitle!!.setText(R.string.mood_detail_template_guide_work_title)
            // The content string is parsed as HTML in legacy mode so that markup inside the string
            // resource renders as styled text.
            dialogUserGuideOrDemoPostContent!!.text = HtmlCompat.fromHtml(view.context.getString(R.string.mood_detail_template_guide_work_content), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }else{
            dialogGuideOrDemoPostTitle!!.setText(R.string.mood_detail_template_demonstration_work_title)
            dialogUserGuideOrDemoPostContent!!.text = HtmlCompat.fromHtml(view.context.getString(R.string.mood_detail_template_demonstration_work_content), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        view.findViewById<BaseTextView>(R.id.dialogUserGuideOrDemoPostBtn).apply {
            setOnClickListener {
                // dismissAllowingStateLoss lets the button close the dialog even after the host's
                // state has been saved, instead of throwing.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Together with isCancelable in onInflateView, this lets back presses and outside touches
        // close the dialog.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog,DipPxConversion.dip2px(40F),ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER)
    }

    override fun provideTag(): String {
        return "GuideOrDemoPostDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        return 200
    }

    companion object {
        const val TYPE_GUIDE = 0
        const val TYPE_DEMOPOST = 1
        @JvmStatic
        fun openGuide(activity: FragmentActivity):DialogHint{
            return open(activity, TYPE_GUIDE)
        }
        @JvmStatic
        fun openDemoPost(activity: FragmentActivity):DialogHint{
            return open(activity, TYPE_DEMOPOST)
        }

        @JvmStatic
        private fun open(activity: FragmentActivity, type : Int):DialogHint{
            val dialog = GuideOrDemoPostDialogFragment()
            dialog.setDependentActivity(activity)
            // The type travels in the arguments bundle, which the fragment framework restores on
            // recreation, and onViewCreated reads it back under the same key.
            dialog.arguments = Bundle().apply {
                putInt("key_1",type)
            }
            return DialogHint.make(dialog)
        }
    }
}
