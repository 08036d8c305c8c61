/*
 * Shows a progress dialog while a file is being converted, and neither the back key nor an outside
 * touch closes it, so only code can dismiss it. Instances come from the companion, which binds
 * each one to a FragmentActivity. newDialogHintInstance additionally wraps it in a DialogHint.
 */
package com.pelnoren.chunk.controller.dialog.logo

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * 文件转换中对话框
 */
class FileTransformingDialog : BaseDialogFragmentBizarreTypeDialog() {

    override fun provideTag(): String {
        return "FileTransformingDialog"
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragment

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_file_transforming, container, false)
    }

    /**
     * Runs once the Dialog exists, and turning off both flags here leaves programmatic dismissal
     * as the only way out.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {

            //是否点击对话框外或者按返回键都可以取消对话框
            setCancelable(false)
            setCanceledOnTouchOutside(false)

        }
    }


    companion object {
        /**
         * Binds the activity before the caller shows the dialog, and each call builds a new
         * dialog.
         */
        fun newInstance(fa: FragmentActivity): FileTransformingDialog {
            return FileTransformingDialog().apply {
                setDependentActivity(fa)
            }
        }

        /**
         * Wraps a new dialog each time, so two calls produce two separate hints.
         */
        fun newDialogHintInstance(fa: FragmentActivity): DialogHint {
            return DialogHint.make(newInstance(fa))
        }
    }


}
