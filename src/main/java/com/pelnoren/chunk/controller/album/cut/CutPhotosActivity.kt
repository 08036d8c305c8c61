/*
 * Shows the crop screen: an ImageClipView holding the photo, a cancel button that finishes, and a
 * send button whose action depends on the presenter's form type. The presenter drives it through
 * the IView methods, setting the image, the clip size, the button labels and a MyWordDialog
 * progress dialog. It gets the cropped bitmap back through pickUp. Loading requests are counted,
 * so nested show and hide calls share one dialog.
 */
package com.pelnoren.chunk.controller.album.cut

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.image.ImageClipView
import com.pelnoren.chunk.controller.dialog.MyWordDialog
import com.pelnoren.party.R

/**
 * 图片裁剪
 */
class CutPhotosActivity : BaseMVPFrameActivity<CutPhotosContract.IPresenter, CutPhotosContract.IModel>(), CutPhotosContract.IView {
    private var photoView: ImageClipView? = null
    private var cancelView: StrokeTextView? = null
    private var cutPhotosSendView: BaseTextView? = null
    private var loadingDialog: DialogHint? = null
    /**
     * Number of outstanding show requests; the loading dialog hides only when this drops back to
     * zero.
     */
    private var loadingDialogCount: Int = 0
    private var mMyWordDialog: MyWordDialog? = null
    override fun provideModel(): CutPhotosContract.IModel {
        return CutPhotosModel()
    }

    override fun providePresenter(): CutPhotosContract.IPresenter {
        return CutPhotosPresenter()
    }

    override fun onInitFuture() {
        supportStatusBar(false)
    }

    override fun initData() {
        mMyWordDialog = MyWordDialog(this)
        // Closing the progress dialog is forwarded to the presenter; a re-download request does
        // nothing.
        mMyWordDialog!!.setIDownLoadCompleteListener(object : MyWordDialog.IDownLoadStateListener {
            override fun onCloseDialog() {
                mPresenter.onCloseDialog()
            }

            override fun onReDownLoad() {
            }
        })
    }

    override fun initViews() {
        setContentView(R.layout.cut_photos_layout)
        photoView = findViewById(R.id.photoView)
        cutPhotosSendView = findViewById(R.id.cutPhotosSendView)
        // Form type 11 reserves space in the clip area: the status bar height plus 25dp at the top
        // and 100dp at the bottom, converted to pixels.
        if (mPresenter.getFormType() == 11) {
            photoView?.setClipRectMarginTopAndBottom(getStatusBarHeight() + DipPxConversion.dip2px(25f), DipPxConversion.dip2px(100f))
        }
        cutPhotosSendView?.setOnClickListener {
            // Types 2, 11, 13, 14 and 15 crop only when the view can clip, 3 uploads the camera
            // image, 1 and 16 pass the clicked view on, and any other type ignores the tap.
            when (mPresenter.getFormType()) {
                2, 11, 13, 14 -> {
                    if (null != photoView && photoView!!.canClip()) {
                        mPresenter.clip()
                    }
                }
                3 -> {
                    mPresenter.uploadCameraImage()
                }
                1 -> {
                    mPresenter.sendPrivateChat(it)
                }
                16 -> {
                    mPresenter.sendReturnImg(it)
                }
                15 -> {
                    if (null != photoView && photoView!!.canClip()) {
                        mPresenter.clip()
                    }
                }
            }
        }
        cancelView = findViewById(R.id.cancelView)
        cancelView?.setOnClickListener { finish() }
    }

    override fun switch2ClipMode(width: Int, ratios: Float) {
        photoView?.setClipSize(width, ratios)
    }

    override fun recoverUpdateLocalAlbumProgress(size: Float) {
        mMyWordDialog?.updateProgress(size.toInt())
    }

    override fun recoverUpdateFailText(string: String?) {
        mMyWordDialog?.updateDownloadFailView(string)
    }

    override fun recoverUpdateCloseDialog() {
        mMyWordDialog?.closeDialog()
    }

    override fun recoverUpdateShowDialog() {
        mMyWordDialog?.show()
    }

    override fun recoverSetPhotoView(uri: String) {
        photoView?.setUri(uri)
    }

    override fun setLeftText(res: Int) {
        cancelView?.text = getString(res)
    }

    override fun setRightText(res: Int) {
        cutPhotosSendView?.text = getString(res)
    }

    override fun clipImage() {
        if (null != photoView && photoView!!.canClip()) {
            // The cropped bitmap goes to the presenter through pickUp; nothing happens when there
            // is no view or it cannot clip yet.
            photoView?.clipBitmap { bitmap -> mPresenter.pickUp(bitmap) }
        }
    }

    override fun onReceivedDisplayLoadingInstructions() {
        // For example, two show calls followed by one dismiss leave the dialog up, and the second
        // dismiss hides it.
        loadingDialogCount++
        var dialog: DialogHint? = loadingDialog
        // The dialog is built lazily and reused until the count returns to zero.
        if (dialog == null) {
            dialog = DialogHint.makeLoadingDialog(this)
            loadingDialog = dialog
        }
        if (!dialog!!.isShowing) {
            dialog.show()
        }
    }

    override fun onReceivedDismissLoadingInstructions() {
        loadingDialogCount--
        if (loadingDialogCount <= 0) {
            // Clamping to zero keeps extra dismiss calls from making a later show need several
            // dismisses; the dialog is dropped here and rebuilt on the next show.
            loadingDialogCount = 0
            val dialog = loadingDialog
            loadingDialog = null
            dialog?.let { if (it.isShowing) it.dismiss() }
        }
    }
}
