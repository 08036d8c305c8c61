/*
 * Shows a login QR code in a bottom-anchored, cancelable dialog and deletes the image at imageUri
 * once the dialog goes away. The constructor supplies the image source and cancel listener.
 * onViewCreated sets up cancel behavior and window placement, then loads the image, and onDismiss
 * posts a background delete of the same path. Back key, outside touch and the close button all
 * reach the caller through cancelListener. updateUIOfQrcodeScanned shows a cover view found in
 * onViewCreated, so it only has a visible effect after the view exists.
 */
package com.pelnoren.chunk.controller.dialog.login

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.party.R

/**
 * context is used only in init, so a context that is not a FragmentActivity leaves no dependent
 * activity set.
 */
class LoginQrCodeDialog(val imageUri: String, context: Context, val cancelListener: DialogInterface.OnCancelListener?) : BaseDialogFragmentBizarreTypeDialog() {

    init {
        if (context is FragmentActivity) {
            setDependentActivity(context)
        }
    }

    /**
     * Stays null until onViewCreated runs, and also stays null if the layout lacks tv_qr_cover.
     */
    private var qrCover: View? = null

    private val clickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            // cancel() runs the cancel listener set in onViewCreated and then dismisses the
            // dialog, so onDismiss also deletes the image.
            dialog?.cancel()
        }

    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_login_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.apply {
            //是否点击对话框外或者按返回键都可以取消对话框
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnCancelListener {
                cancelListener?.onCancel(it)
            }

            window?.apply {
                // Wrapped height and BOTTOM gravity make the dialog a sheet sized to its content
                // along the screen's bottom edge.
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT

                attributes.gravity = Gravity.BOTTOM
            }

        }
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener(clickListener)

        val qr = view.findViewById<AppCompatImageView>(R.id.iv_qr)
        qr?.run {
            // Memory and disk caching are both off, so each display reads the source again.
            val options = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build()
            // If the value is neither a network URL nor an existing local path, no image is set.
            when {
                URLUtil.isNetworkUrl(imageUri) -> ImageLoader.ins().displayImage(imageUri, this, options)
                SDCardUtils.isPathExist(imageUri) -> ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), this, options)
            }
        }

        qrCover = view.findViewById(R.id.tv_qr_cover)


    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        return LoginQrCodeDialog::class.java.name
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun onDismiss(dialog: DialogInterface) {
         // Runs on every dismiss, however the dialog closed, and the file work happens off the
         // main thread.
         Task(0, { _, _, _ -> SDCardUtils.delete(imageUri) }).postToBackground()
        super.onDismiss(dialog)
    }

    fun updateUIOfQrcodeScanned() {
        qrCover?.visibility = View.VISIBLE
    }

}
