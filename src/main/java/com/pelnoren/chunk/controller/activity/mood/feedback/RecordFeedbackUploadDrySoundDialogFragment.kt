/*
 * Shows a non-cancelable, centered dialog that tracks an upload with a circular progress bar, a
 * numeric label and a close button that starts hidden. Progress values are passed to the message
 * sender, which onViewCreated binds to an InnerHandler on the main looper. That handler writes Int
 * payloads into the views. show() notifies the listener that the upload may start, and the close
 * button notifies it when the upload is abandoned. onViewDestroyed cancels the delayed reveal and
 * releases the sender.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class RecordFeedbackUploadDrySoundDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    /**
     * Created lazily, but it is first touched in onViewCreated, where it is bound to a handler.
     */
    private val mMessageSender by lazy {
        MessageSender()
    }
    private var mScpbRecordFeedbackUploadDrySoundProgress: SimpleCircleProgressBar? = null
    private var mTvRecordFeedbackUploadDrySoundProgress: BaseTextView? = null
    private var mFlRecordFeedbackUploadDrySoundClose: FrameLayout? = null
    /**
     * Set by the caller before show(); while it is null, the start and close events go nowhere.
     */
    var mListener: IOnUploadCloseProcessListener? = null
    /**
     * Holds only the delayed close-button reveal, so that onViewDestroyed can cancel it.
     */
    private var task: Task? = null

    companion object {
        /**
         * The `what` code that InnerHandler matches to treat msg.obj as a progress value.
         */
        private const val msgProgressSucceed = 1

        @JvmStatic
        fun newInstance(activity: FragmentActivity): RecordFeedbackUploadDrySoundDialogFragment {
            val fragment = RecordFeedbackUploadDrySoundDialogFragment()
            fragment.setDependentActivity(activity)
            return fragment
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Back presses and outside taps cannot dismiss the dialog; the close button or the caller
        // must do it.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_record_feedback_upload_dry_sound, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window
        if (window != null) {
            // Sizes the window to its content and centers it, instead of using the theme's default
            // layout.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = window.attributes
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Releases any earlier binding before a handler for this view is attached.
        mMessageSender.release()
        mMessageSender.initial(InnerHandler(this))
        mScpbRecordFeedbackUploadDrySoundProgress = view.findViewById(R.id.mScpbRecordFeedbackUploadDrySoundProgress)
        mTvRecordFeedbackUploadDrySoundProgress = view.findViewById(R.id.mTvRecordFeedbackUploadDrySoundProgress)
        mFlRecordFeedbackUploadDrySoundClose = view.findViewById(R.id.mFlRecordFeedbackUploadDrySoundClose)
        mFlRecordFeedbackUploadDrySoundClose!!.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mListener?.onUploadClose()
                // Allowing state loss lets the tap dismiss the dialog even after the activity has
                // saved its state.
                dismissAllowingStateLoss()
            }
        })
        // A max of 100 makes progress a percentage, so updateProgress(42) fills 42% of the ring.
        mScpbRecordFeedbackUploadDrySoundProgress!!.max = 100L
        // Each new view starts at 0, even if an earlier view showed more.
        updateProgress(0)
        // Reveal the close button if the upload is still running after 30 seconds
        task = Task(1, { _, _, _ ->
            mFlRecordFeedbackUploadDrySoundClose?.visibility = View.VISIBLE
        })
        task?.postToUI(30 * 1000L)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Fires 500 ms after show. mListener is read at that moment, so it must be assigned before
        // then.
        Task(2, { _, _, _ ->
            mListener?.onUploadStart()
        }).postToUI(500)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Cancelling the task stops the pending reveal from running after this view is gone.
        task?.cancel()
        mMessageSender.release()
    }

    /**
     * Uses the main looper so that view updates run on the UI thread. The weak reference keeps
     * pending messages from holding the fragment.
     */
    private class InnerHandler internal constructor(dialogFragment: RecordFeedbackUploadDrySoundDialogFragment) : Handler(Looper.getMainLooper()) {
        private val mModelRef: WeakReference<RecordFeedbackUploadDrySoundDialogFragment>

        override fun handleMessage(msg: Message) {
            // Drops the message if the fragment has already been collected.
            val fragment = mModelRef.get() ?: return
            val message = msg.obj
            when (msg.what) {
                msgProgressSucceed -> {
                    // Payloads that are not Int are ignored.
                    if (message is Int) {
                        fragment.updateProgressByUI(message)
                    }
                }
            }
        }

        init {
            mModelRef = WeakReference(dialogFragment)
        }
    }

    /**
     * Does not touch the views directly. The value reaches updateProgressByUI through the message
     * sender and InnerHandler.
     */
    fun updateProgress(progress: Int) {
        mMessageSender.s(msgProgressSucceed, progress)
    }

    private fun updateProgressByUI(progress: Int) {
        mScpbRecordFeedbackUploadDrySoundProgress?.progress = progress.toLong()
        // Shows the bare number, so 42 becomes "42" with no percent sign.
        mTvRecordFeedbackUploadDrySoundProgress?.text = "" + progress
    }

    /**
     * Lets the caller show the close button before the timed reveal.
     */
    fun showCloseButton() {
        mFlRecordFeedbackUploadDrySoundClose?.visibility = View.VISIBLE
    }

    override fun provideTag(): String {
        return "RecordFeedbackUploadDrySoundDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.theme_dialog
    }

    override fun providePriority(): Int {
        return 300
    }

    interface IOnUploadCloseProcessListener {
        fun onUploadStart()
        fun onUploadClose()
    }
}
