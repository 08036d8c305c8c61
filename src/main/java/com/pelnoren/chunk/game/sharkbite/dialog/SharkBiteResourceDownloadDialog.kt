/*
 * Shows a dialog with a close button, a clipped progress view and a percent label while Shark Bite
 * resources download. make builds it with its activity and an Intent carrying the resource config
 * and hint flag. Progress arrives through onReceivedResourceDownloadProgress, possibly on a worker
 * thread, so values are stored in fields and posted to the views as Runnables. A close click asks
 * the listener for a DialogHint; dismiss and onViewDestroyed close that hint along with the
 * dialog.
 */
package com.pelnoren.chunk.game.sharkbite.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPDialogFragmentBizarreTypeDialog2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog.AbsVoiceChatRoomGameResourceDownloadDialogListener
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadContract
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadModel
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadPresenter
import com.pelnoren.party.R
import kotlin.math.roundToInt

/**
 * Intent extra keys set in make: KEY_1 carries the resource config entity and KEY_2 the
 * resource-check-hint flag.
 */
private const val KEY_1 = "key_1"
private const val KEY_2 = "key_2"


class SharkBiteResourceDownloadDialog :
        BaseMVPDialogFragmentBizarreTypeDialog2<SharkBiteResourceDownloadContract.IView<*>, SharkBiteResourceDownloadContract.IPresenter, SharkBiteResourceDownloadContract.IModel>(),
        SharkBiteResourceDownloadContract.IView<DialogFragment>,
        AbsVoiceChatRoomGameResourceDownloadDialog {

    //监听点击事件
    private val _clickListener by lazy {
        // Only the close button is handled. The DialogHint returned by onCancelClicked is kept for
        // later cleanup, and a null listener stores null.
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    sharkBiteResourceDownloadDialog_iv_close -> {
                        _bindingDialogHint = _listener?.onCancelClicked()
                    }
                }
            }
        }
    }
    //view
    private var sharkBiteResourceDownloadDialog_v_downloadProgress: View? = null
    var sharkBiteResourceDownloadDialog_iv_close: ImageView? = null
    private var sharkBiteResourceDownloadDialog_stv_downloadProgress: StrokeTextView? = null

    //变更信息
    private var _progressDrawableLevel = 0
    /**
     * Last percent sent to the label. Like the drawable level above, it lets repeated progress
     * values skip posting.
     */
    private var _progressPercentText = 0

    /**
     * Set by make; it is asked for a hint when close is clicked.
     */
    var _listener: AbsVoiceChatRoomGameResourceDownloadDialogListener? = null


    companion object {
        @JvmStatic
        fun make(dependentAct: FragmentActivity?, resourceConfig: VoiceChatRoomGameResourceConfigEntity?, shouldProcessResourceCheckHint: Boolean, listener: AbsVoiceChatRoomGameResourceDownloadDialogListener?): SharkBiteResourceDownloadDialog? {
            // Without an activity, no dialog is built and callers get null.
            if (dependentAct == null) {
                return null
            }
            val dialog = SharkBiteResourceDownloadDialog()
            dialog.setDependentActivity(dependentAct)
            // The arguments travel in an Intent under the file's keys, and resourceConfig may be
            // null.
            val intent = Intent().apply {
                putExtra(KEY_1, resourceConfig)
                putExtra(KEY_2, shouldProcessResourceCheckHint)
            }
            dialog.setIntent(intent)
            dialog._listener = listener
            return dialog
        }
    }

    override fun providePresenter() = SharkBiteResourceDownloadPresenter()

    override fun provideModel() = SharkBiteResourceDownloadModel()

    override fun provideTag() = "SharkBiteResourceDownloadDialog"

    override fun provideDialogFragmentStyle() = DialogFragment.STYLE_NO_FRAME

    override fun provideThemeStyle() = R.style.CustomDialogFragmentWithClipBoard

    override fun providePlayMode() = VoiceRoomPlayModeEnum.SharkBite

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_shark_bite_resource_download, container, false)
        // If the layout lacks this id, ?.apply leaves the field null and no click listener is set.
        sharkBiteResourceDownloadDialog_iv_close =
                view.findViewById<ImageView>(R.id.sharkBiteResourceDownloadDialog_iv_close)?.apply {
                    setOnClickListener(_clickListener)
                }
        sharkBiteResourceDownloadDialog_stv_downloadProgress =
                view.findViewById<StrokeTextView>(R.id.sharkBiteResourceDownloadDialog_stv_downloadProgress).apply {
                    if (this != null) {
                        // If loading the asset font fails, the error is swallowed and the label
                        // keeps its default typeface.
                        try {
                            setTypeface(Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf"))
                        } catch (e: Exception) {
                        }
                    }
                }
        sharkBiteResourceDownloadDialog_v_downloadProgress = view.findViewById(R.id.sharkBiteResourceDownloadDialog_v_downloadProgress)

        return view
    }

    /**
     * The base class's card animator hooks do nothing in this dialog.
     */
    override fun onDestroyCardAnimatorInstruction() {
    }

    override fun onStartCardAnimatorInstruction() {
    }

    override fun onStopCardAnimatorInstruction() {
    }

    /**
     * Back presses and outside taps can't close the dialog, so the close button is the way out.
     * The window is sized through setWindowWidthMatchParentAfterDialogCreated with the
     * design_space_96 offset, wrap-content height and centre gravity.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            activity?.resources?.apply {
                setWindowWidthMatchParentAfterDialogCreated(dialog, getDimensionPixelOffset(R.dimen.design_space_96), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            }
        }
    }

    /**
     * Both displays come from progress/max. For example, 3 of 8 gives ratio 0.375, which becomes
     * ClipDrawable level 3750 on its 0 to 10000 scale and percent 38, since 37.5 rounds up. Each
     * value is posted only when it changes. The Runnables read the fields when they run, so a
     * burst of calls ends with the latest value shown.
     */
    override fun onReceivedResourceDownloadProgress(progress: Int, max: Int, isWorkerThread: Boolean) {
        val ratio = progress.toFloat() / max
        val drawableLevel = (ratio * 10000f).roundToInt()
        if (_progressDrawableLevel != drawableLevel) {
            _progressDrawableLevel = drawableLevel
            // If the view is null, nothing is posted, but the field has already changed. A later
            // equal value will therefore not repost.
            sharkBiteResourceDownloadDialog_v_downloadProgress?.post(_progressDrawableUpdateTask)
        }
        val percentTextValue = (ratio * 100f).roundToInt()
        if (_progressPercentText != percentTextValue) {
            _progressPercentText = percentTextValue
            sharkBiteResourceDownloadDialog_stv_downloadProgress?.post(_progressPercentTextUpdateTask)
        }
    }

    /**
     * The stored level is applied only when the view's background is a ClipDrawable; any other
     * background is left untouched.
     */
    private val _progressDrawableUpdateTask by lazy {
        Runnable {
            val drawable = sharkBiteResourceDownloadDialog_v_downloadProgress?.background
            if (drawable is ClipDrawable) {
                drawable.level = _progressDrawableLevel
            }
        }
    }
    /**
     * Formats the stored percent through the percent string resource, and a null label skips the
     * update.
     */
    private val _progressPercentTextUpdateTask by lazy {
        Runnable {
            val textView = sharkBiteResourceDownloadDialog_stv_downloadProgress
            if (textView != null) {
                textView.text = textView.resources.getString(R.string.percent, _progressPercentText)
            }
        }
    }

    /**
     * Hint returned by the listener's cancel callback, tied to this dialog's lifetime and cleared
     * whenever the dialog or its view goes away.
     */
    var _bindingDialogHint: DialogHint? = null

    /**
     * The hint is closed after the dialog, then the reference is dropped so a later
     * onViewDestroyed does not dismiss it again.
     */
    override fun dismiss() {
        super.dismiss()
        _bindingDialogHint?.dismiss()
        _bindingDialogHint = null
    }

    /**
     * Covers view teardown that doesn't pass through dismiss, so the hint does not outlive this
     * dialog.
     */
    override fun onViewDestroyed() {
        super.onViewDestroyed()
        _bindingDialogHint?.dismiss()
        _bindingDialogHint = null
    }
}
