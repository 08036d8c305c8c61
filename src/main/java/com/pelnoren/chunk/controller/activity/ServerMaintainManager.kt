/*
 * Shows a blocking server-maintenance dialog and removes it when maintenance ends. resetStatus and
 * updateStatus write the state through BaseApplication.updateMaintainState under a lock, and
 * dismiss or show the dialog only when that call returns true. checkServerMaintain reads the
 * stored flag and message and shows the dialog again if the flag is still set. Show and dismiss
 * repost themselves to the main looper when called from another thread. Once the dialog is up it
 * cannot be cancelled, and both its button and its 30-second countdown end the app through
 * exitApp.
 */
package com.pelnoren.chunk.controller.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.AppUtils
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.party.R

import java.util.concurrent.locks.ReentrantLock

class ServerMaintainManager {
    companion object {
        @JvmStatic
        val loadManager by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ServerMaintainManager()
        }
    }

    /**
     * Serializes the read and write calls to the maintenance state in BaseApplication; dialog work
     * runs after the lock is released.
     */
    private val lock = ReentrantLock()

    /**
     * Last dialog shown; it is never cleared, so isShowing is what decides whether to skip a new
     * show or to dismiss.
     */
    private var mDialogHint: DialogHint? = null

    private fun showServerMaintainDialog(content: String?) {
        // Off the main thread, the same call is queued on the UI thread and this one returns, so
        // the checks below always run on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()){
            Task(258){ _, _, _ ->
                showServerMaintainDialog(content)
            }.postToUI()
            return
        }
        // Stops several maintenance updates in a row from stacking dialogs.
        if (mDialogHint?.isShowing == true) {
            return
        }

        // If the top unfinished activity is not a FragmentActivity nothing is shown, but the
        // stored state stays set, so a later checkServerMaintain call can still show it.
        val top = ActivityStack.getTopWithoutFinish()
        if(top is FragmentActivity) {
            // A null message is shown as empty text.
            val dialogUI = ServerMaintainDialog(content ?: "")
            dialogUI.setDependentActivity(top)
            val make = DialogHint.make(dialogUI)
            make.show()
            mDialogHint = make
        }
    }

    private fun dismissServerMaintainDialog() {
        // Reposts to the UI thread the same way as showServerMaintainDialog.
        if (Looper.myLooper() != Looper.getMainLooper()){
            Task(258){ _, _, _ ->
                dismissServerMaintainDialog()
            }.postToUI()
            return
        }

        if (mDialogHint != null && mDialogHint!!.isShowing) {
            mDialogHint?.dismiss()
        }
    }

    /**
     * Stores maintenance as off at serTimeMs; the dialog is dismissed only when
     * updateMaintainState returns true.
     */
    fun resetStatus(serTimeMs: Long) {
        var updateMaintainState = false
        try {
            lock.lock()
            updateMaintainState = BaseApplication.updateMaintainState(serTimeMs, false)
        }finally {
            lock.unlock()
        }
        if(updateMaintainState) {
            dismissServerMaintainDialog()
        }
    }

    /**
     * Stores maintenance as on with the server message and shows that message only when
     * updateMaintainState returns true.
     */
    fun updateStatus(msg: String, serTimeMs: Long) {
        var updateMaintainState = false
        try {
            lock.lock()
            updateMaintainState = BaseApplication.updateMaintainState(serTimeMs, true, msg)
        }finally {
            lock.unlock()
        }
        if(updateMaintainState) {
            showServerMaintainDialog(msg)
        }
    }

    /**
     * Shows the dialog from the stored state, where first is the maintenance flag and second the
     * message, for example after the dialog could not be shown earlier.
     */
    fun checkServerMaintain() {
        var pair: Pair<Boolean, String?>
        try {
            lock.lock()
            pair = BaseApplication.getMaintainStatePair()
        } finally {
            lock.unlock()
        }
        if (pair.first) {
            showServerMaintainDialog(pair.second)
        }
    }

    /**
     * Called from the dialog button and when the countdown ends; activities are finished first,
     * then the process is killed.
     */
    fun exitApp() {
        ActivityStack.exit()
        AppUtils.killApp()
    }

    /**
     * Non-cancellable maintenance dialog that reports priority 400 to DialogHint and owns its
     * views and countdown through ServerMaintainHolder.
     */
    class ServerMaintainDialog(private val content: String): BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
        private val mHolder = ServerMaintainHolder()

        override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
            return mHolder.initView(inflater, container)
        }

        override fun onViewCreated() {
            super.onViewCreated()
            mHolder.setErrMsg(content)
            supportStatusBar(false, false)
        }

        override fun onDialogCreated(dialog: Dialog) {
            super.onDialogCreated(dialog)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // Back presses are consumed by the holder's key handler, on top of
            // setCancelable(false).
            dialog.setOnKeyListener(mHolder::onDialogKey)
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // Without cancelling here, a dialog dismissed because maintenance ended would still
            // kill the app when the countdown ran out.
            mHolder.timeCountDown.cancel()
        }

        override fun provideDialogFragmentStyle(): Int {
            return androidx.fragment.app.DialogFragment.STYLE_NO_FRAME
        }

        override fun providePriority(): Int {
            return 400
        }

        override fun provideTag(): String {
            return "ServerMaintainDialog"
        }

        override fun provideThemeStyle(): Int {
            return R.style.CustomDialogFragmentWithClipBoard
        }

        /**
         * Holds the message and button views and the countdown that drives the button label.
         */
        class ServerMaintainHolder {
            var confirm: BaseTextView? = null
            var content: BaseTextView? = null
            // The app exits when this countdown finishes
            val timeCountDown = TimeCountDown(30 * 1000, 300)

            fun initView(inflater: LayoutInflater, container: ViewGroup?): View {
                val inflate = inflater.inflate(R.layout.server_maintain_layout, container, false)
                content = inflate.findViewById<BaseTextView>(com.net.ping.R.id.content)
                confirm = inflate.findViewById<BaseTextView>(R.id.confirm)?.apply {
                    setOnClickListener(object : OnBaseClickListener() {
                        override fun onBaseClick(v: View?) {
                            loadManager.exitApp()
                        }
                    })
                }
                // The countdown starts as soon as the view is inflated, before the message is set
                // in onViewCreated.
                initData()
                return inflate
            }

            private fun initData() {
                timeCountDown.setOnTimeCountListener(object : TimeCountDown.ITimeCount {
                    override fun onFinish() {
                        loadManager.exitApp()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        confirm?.apply {
                            // Rounds to the nearest second for the label: 29,700 ms gives (29,700
                            // + 500) / 1000 = 30, and 29,400 ms gives 29.
                            val seconds = ((millisUntilFinished + 500) / 1000).toInt()
                            text = context.getString(R.string.server_maintain_confirm, seconds)
                        }
                    }
                })
                timeCountDown.start()
            }

            fun setErrMsg(errMsg: String) {
                content?.text = errMsg
            }

            /**
             * Returns true for KEYCODE_BACK so the key is swallowed; any other key returns false
             * and is handled normally.
             */
            fun onDialogKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                return if (keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else {
                    false
                }
            }
        }
    }
}
