/*
 * Lets a user import an accompaniment by pasting a link, as the view side of an MVP trio whose
 * presenter and model are created here. Startup shows a loading state and requests an import
 * config, whose title and content fill the page. Tapping import sends the pasted text to the
 * presenter, which then drives a download dialog through the progress, success, failure and hint
 * callbacks. An activity-result launcher is exposed so a started screen's result decides whether
 * the presenter uploads or shows a guide dialog.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.link

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.dialog.ImportDownLoadDialog
import com.pelnoren.chunk.model.accompany.link.LinkImportConfig
import com.pelnoren.party.R

class ImportAccompanyFromLinkActivity : BaseSoftKeyboardMVPFrameActivity<ImportFromLinkContract.IPresenter, ImportFromLinkContract.IModel>(), ImportFromLinkContract.IView {

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.link_import_accompany_layout)
        findViewById<TopView>(R.id.toView).initCommonTop(R.string.accompany_import_accompany_by_link)
        stateFrameLayout = findViewById<StateFrameLayout>(R.id.stateFrameLayout)
        // Retry reruns initData, so a failed config load shows loading again and re-requests the
        // config.
        stateFrameLayout?.resetOnRetryListener { initData() }
        importLinkTitleTv = findViewById(R.id.importLinkTitleTv)
        importLinkTv = findViewById(R.id.importLinkTv)
        importBtn = findViewById(R.id.importBtn)
        editText = findViewById(R.id.editText)

        importLinkTv?.setLinkHasUnderline(true)
        importLinkTv?.setFontHighlight(true)?.setFontParseSize(true)
        // Links inside the config-supplied content are forwarded to the presenter instead of being
        // opened here.
        importLinkTv?.setOnLinkClickListener { url ->
            mPresenter.openLin(url)
        }
        importLinkTv?.movementMethod = BaseEmojiTextView.LocalLinkMovementMethod()

        importBtn?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val linkText = editText?.text
                // Only null or empty text is rejected, so whitespace-only input still reaches
                // requestImport.
                if (!linkText.isNullOrEmpty()) {
                    mPresenter.requestImport(linkText.toString())
                }
            }
        })
    }

    override fun initData() {
        onReceivedLoading()
        mPresenter.requestConfig()
    }

    private var editText: ScrollViewEditText? = null

    override fun providePresenter(): ImportFromLinkContract.IPresenter {
        return ImportAccompanyIPresenter()
    }

    override fun provideModel(): ImportFromLinkContract.IModel {
        // The model reports back through the presenter, so this cast throws ClassCastException if
        // the presenter does not implement the model callback interface.
        return ImportFromLinkModel(mPresenter as ImportFromLinkContract.IModel.IModelCallBack)
    }

    private var stateFrameLayout: StateFrameLayout? = null

    override fun onReceivedLoading() {
        stateFrameLayout?.setState(1)
    }

    override fun onReceivedCancelLoading() {
        stateFrameLayout?.setState(3)
    }

    private var importLinkTitleTv: BaseTextView? = null
    private var importLinkTv: BaseEmojiTextView? = null
    private var importBtn: Button? = null
    override fun onReceivedImportConfig(config: LinkImportConfig) {
        stateFrameLayout?.setState(3)
        importLinkTitleTv?.text = config.downloadTitle
        importLinkTv?.setText(config.downloadContent)
        stateFrameLayout?.setState(3)
    }

    override fun onRequestConfigFailed() {
        stateFrameLayout?.setState(2)
    }

    private var downLoadDialog: ImportDownLoadDialog? = null
    override fun onStartDownload() {
        stateFrameLayout?.setState(3)
        // Any earlier dialog is closed before being replaced, so a repeated start leaves no
        // orphaned dialog on screen.
        downLoadDialog?.closeDialog()
        downLoadDialog = ImportDownLoadDialog(this@ImportAccompanyFromLinkActivity)
        downLoadDialog?.setDownLoadCompleteListener(object : ImportDownLoadDialog.IDownLoadStateListener {
            override fun onReDownLoad() {
                // Retry closes this dialog and leaves the next step to the presenter.
                downLoadDialog?.closeDialog()
                mPresenter.requestRetryDownload()
            }

            // Closing the dialog also cancels the import through the presenter.
            override fun onCloseDialog() {
                downLoadDialog?.closeDialog()
                mPresenter.requestCancelImport()
            }
        })
        downLoadDialog?.show()
    }


    /**
     * The progress value is passed through unchanged; its range is set by the caller.
     */
    override fun onReceivedDownloadProgress(progress: Int) {
        downLoadDialog?.updateDownloadIngView(progress)
    }

    override fun onReceivedDownloadSuccess() {
        downLoadDialog?.closeDialog()
    }

    /**
     * On failure the dialog stays open and switches to its fail view, so the user can still retry
     * or close.
     */
    override fun onReceivedDownloadFailed() {
        downLoadDialog?.updateDownloadFailView()
    }

    override fun onReceivedDownloadHintChange(downloadHint: String) {
        downLoadDialog?.updateDownloadHint(downloadHint)
    }

    /**
     * The registration happens in a property initializer, which satisfies the androidx rule that
     * launchers be registered before the activity is started. Only RESULT_OK uploads; any other
     * result, including a cancel, opens the guide dialog.
     */
    private val mStartActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            mPresenter.uploadAccompany()
        } else {
            mPresenter.openUploadAccompanyGuideDialog()
        }
    }

    /**
     * The same launcher instance is returned on each call, so every launch made through it reports
     * to the callback above.
     */
    override fun onProvideActivityLauncher(): ActivityResultLauncher<Intent> {
        return mStartActivityLauncher
    }
}
