/*
 * Shows a panel with one user's portrait, nickname and a description text. The user and
 * description come from the constructor, and a null user makes onViewCreated dismiss the dialog
 * right away. A tap on the root view closes the dialog. Back press and taps outside close it as
 * well.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class AIChatXiaoPaDialog(private val _user: BaseUserEntity?, private var mDescription: String? = "") : BaseDialogFragmentBizarreTypeDialog() {

    companion object {
        fun make(act: FragmentActivity): AIChatCategoryDialog {
            val dialog = AIChatCategoryDialog()
            dialog.setDependentActivity(act)
            return dialog
        }
    }

    /**
     * Leaves both the user and the description null, so an instance built this way dismisses
     * itself once its view is created.
     */
    constructor() : this(null, null)


    private var aIChatReplyPanel_root: View? = null
    private var aIChatReplyPanel_panel: View? = null

    /**
     * Only the root view has a branch, so a tap on the area around the panel dismisses the dialog.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                aIChatReplyPanel_root -> {
                    dismiss()
                }
            }
        }
    }




    override fun onInflateView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.ai_chat_xiao_pa_panel_layout, parent, false)
    }

    override fun onViewCreated() {
        if (_user != null) {
            findViewById<ImageFilterView?>(R.id.aIChatReplyPanel_imageFilterView)?.also {
                // Loads the user's portrait into the image view, passing the default head drawable
                // to the load options builder.
                ImageLoader.ins().displayImage(_user.portrait, it, LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build())
            }

            aIChatReplyPanel_root = findViewById(R.id.aIChatReplyPanel_root)
            aIChatReplyPanel_root?.setOnClickListener(mClickListener)

            aIChatReplyPanel_panel = findViewById(R.id.aIChatReplyPanel_panel)
            // With a listener the panel is clickable, so taps inside it are consumed there and
            // never reach the root's dismiss branch.
            aIChatReplyPanel_panel?.setOnClickListener(mClickListener)

            findViewById<BaseTextView?>(R.id.aIChatReplyPanel_textCount)?.also {
                it.text = mDescription
            }

            findViewById<BaseTextView?>(R.id.aIChatReplyPanel_name)?.also {
                it.text = _user.nickname
            }
        } else {
            dismiss()
        }
    }

    /**
     * Back press and outside taps cancel the dialog, in addition to the root-tap dismiss.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewDestroyed() {

    }

    override fun provideTag(): String = "AIChatXiaoPaDialog"

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    @StyleRes
    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoardSupportInput




}
