/*
 * Runs the resource check and download for the Singer Duel play mode inside a modal dialog that
 * cannot be cancelled, and shows progress on a disabled seek bar and a percent label. make sets
 * the config, the listener and the host activity before the dialog is shown. onViewCreated adds
 * the interceptors, binds the views and starts the check with a lazily built callback. Progress
 * events go through notifyProgress, and the prepared event closes the dialog. Cancel requests from
 * the back button or the back key go to the listener, and any hint it returns is closed along with
 * the dialog.
 */
package com.pelnoren.chunk.game.singerduel.resource

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog.AbsVoiceChatRoomGameResourceDownloadDialogListener
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * 歌手对决资源下载对话框
 */
class SingerDuelResourceDownloadDialogFragment: BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, DialogInterface.OnKeyListener, AbsVoiceChatRoomGameResourceDownloadDialog {

    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity, resourceConfig: VoiceChatRoomGameResourceConfigEntity?, listener: AbsVoiceChatRoomGameResourceDownloadDialogListener?): SingerDuelResourceDownloadDialogFragment {
            return SingerDuelResourceDownloadDialogFragment().also {
                it.resourceConfig = resourceConfig
                it.listener = listener
                it.setDependentActivity(activity)
            }
        }
    }

    private var flSingerDuelResDownloadBack: FrameLayout? = null

    private var sbSingerDuelResDownloadBottomProgress: SeekBar? = null

    private var tvSingerDuelResDownloadBottomProgress: BaseTextView? = null

    private var resourceConfig: VoiceChatRoomGameResourceConfigEntity? = null
    private var listener: AbsVoiceChatRoomGameResourceDownloadDialogListener? = null
    /**
     * Holds the hint the listener returned for the latest cancel request, so dismiss and
     * onViewDestroyed can close it with the dialog.
     */
    private var _bindingDialogHint: DialogHint? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Cancelling is also turned off on the Dialog in onDialogCreated, so the only way out is a
        // cancel request to the listener.
        setCancelable(false)
        return inflater.inflate(R.layout.dialog_singer_duel_resource_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each addInterceptor here is matched by a removeInterceptor in onViewDestroyed, so the
        // two calls must stay in balance.
        BaseApplication.getAppStatusConfig()?.addInterceptor()
        ImmersiveHint.addInterceptor()

        flSingerDuelResDownloadBack = view.findViewById(R.id.flSingerDuelResDownloadBack)

        sbSingerDuelResDownloadBottomProgress = view.findViewById(R.id.sbSingerDuelResDownloadBottomProgress)
        tvSingerDuelResDownloadBottomProgress = view.findViewById(R.id.tvSingerDuelResDownloadBottomProgress)

        // The dialog does not close itself here; the listener decides, and the hint it returns
        // replaces the stored one.
        flSingerDuelResDownloadBack?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                _bindingDialogHint = listener?.onCancelClicked()
            }
        })

        // The bar only displays progress, so touch, focus and enabled state are all switched off.
        sbSingerDuelResDownloadBottomProgress?.let {
            it.isClickable = false
            it.isFocusable = false
            it.isEnabled = false
        }

        // If there is no host activity, the check cannot start, so the dialog closes at once.
        activity?.let {
            VoiceChatRoomGameResourceManager.checkGameResource(
                it,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                resourceConfig,
                _resourceCheckCallback
            )
        } ?: run {
            dismiss()
        }
    }

    /**
     * Lazy, so the object passed to checkGameResource is the same one later passed to
     * removeGameResourceCheckCallback in onDestroy.
     */
    private val _resourceCheckCallback: VoiceChatRoomGameResourceCheckCallbackWithDownloadState by lazy {
        object : VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {

            /**
             * Closes the dialog on either outcome, because isDownloadSucceed is not checked here.
             */
            override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
                dismiss()
            }

            override fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager, progress: Int, max: Int) {
                notifyProgress(progress, max)
            }

        }
    }

    override fun providePriority(): Int {
        return 150
    }

    override fun provideTag(): String {
        return SingerDuelResourceDownloadDialogFragment::class.java.simpleName
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * Example at density 3 with a 1080 px window: the cap is 370dp = 1110 px, so the width stays
     * 1080 and the layout width is 1080 - 288 = 792 px. With a 1440 px window the cap applies,
     * giving 1110 - 288 = 822 px.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(this)

        dialog.window?.let {
            val windowWidth = getWindowWidth(it.windowManager)
            val maxDialogWidth = DipPxConversion.dip2px(370F)

            val dialogWidth = if (windowWidth > maxDialogWidth) maxDialogWidth else windowWidth
            val dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT

            it.attributes?.let { attributes ->
                attributes.gravity = Gravity.CENTER
                it.attributes = attributes
                it.setLayout(dialogWidth - DipPxConversion.dip2px(96F), dialogHeight)
            }
        }
    }

    /**
     * Closes the pending cancel hint as well, so it does not stay on screen after this dialog is
     * gone.
     */
    override fun dismiss() {
        super.dismiss()
        _bindingDialogHint?.dismiss()
        _bindingDialogHint = null
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        BaseApplication.getAppStatusConfig()?.removeInterceptor()
        ImmersiveHint.removeInterceptor()
        _bindingDialogHint?.dismiss()
        _bindingDialogHint = null
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback in onDestroy so the manager stops calling into this fragment.
        VoiceChatRoomGameResourceManager.removeGameResourceCheckCallback(_resourceCheckCallback)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key release triggers a cancel request, so one press sends one request;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            _bindingDialogHint = listener?.onCancelClicked()
            return true
        }
        return false
    }

    private var _downloadingPercentValue: Int = 0
    /**
     * One Runnable is reused for every post. It reads the percent when it runs, so several queued
     * posts all show the newest value.
     */
    private val _updatePercentTextTask: Runnable by lazy {
        Runnable {
            tvSingerDuelResDownloadBottomProgress?.let {
                it.text = it.context.getString(R.string.percent, _downloadingPercentValue)
            }
        }
    }

    /**
     * Example: progress 37 with max 120 gives 37 / 120 * 100 = 30.83, which rounds to 31. The text
     * is posted only when the rounded percent changes, so small byte-level updates do not queue
     * redundant work.
     */
    internal fun notifyProgress(progress: Int, max: Int) {
        sbSingerDuelResDownloadBottomProgress?.let {
            if (it.max != max) {
                it.max = max
            }
            // Max is updated first because SeekBar clamps progress to the current max; setting
            // progress before a larger max would cut the value short.
            sbSingerDuelResDownloadBottomProgress?.progress = progress
        }
        val percentValue = ((progress.toFloat() / max.toFloat()) * 100).roundToInt()
        if (_downloadingPercentValue != percentValue) {
            _downloadingPercentValue = percentValue
            tvSingerDuelResDownloadBottomProgress?.let {
                it.post(_updatePercentTextTask)
            }
        }
    }

    override fun providePlayMode(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum {
        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
    }

}
