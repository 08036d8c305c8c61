/*
 * Shows a bottom sheet listing novice tasks, loaded through NoviceTaskData with this dialog as the
 * result listener. StateFrameLayout is set to 1 before each request, to 3 after a success and to 2
 * only when a request fails and the list is empty; retry reloads the list. Tapping receive on a
 * finished task asks for its reward, while an unfinished task opens its guide link and closes the
 * dialog. After any successful receive, rewardReceived goes to the dismiss listener whether the
 * dialog is dismissed or cancelled. The companion show() builds the dialog and hands it to
 * DialogHint.make(...).show().
 */
package com.pelnoren.chunk.controller.dialog.novicetask

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.NoviceTaskAdapter
import com.pelnoren.chunk.model.novicetask.NoviceTaskData
import com.pelnoren.chunk.model.novicetask.NoviceTaskResponse
import com.pelnoren.party.R
import kotlin.math.roundToInt

/**
 * 新手任务
 */
class NoviceTaskDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, NoviceTaskData.IRequestNoviceTaskListener {

    /**
     * Set only by the companion show(); it is told on close whether a reward was received.
     */
    private var dismissListener: IOnDismissListener? = null

    /**
     * Starts false and, once set by a successful receive, stays true for the life of this dialog.
     */
    private var rewardReceived: Boolean = false

    private var rvNoviceTask: RecyclerView? = null
    private var tvPrompt: BaseTextView? = null
    private var tvPrompt2: BaseTextView? = null
    private var ivPrompt2Icon: ImageView? = null
    private var stateFrameLayout: StateFrameLayout? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_novice_task, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true) //是否返回键dismiss
        dialog.setCanceledOnTouchOutside(true) //是否触摸空白区域dismiss

        dialog.window?.let {
            it.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                // For example, a 2400 px tall device gives a sheet height of 1800 px.
                height = (DeviceConfig.deviceHeightPixels() * (0.75f)).roundToInt()
                gravity = Gravity.BOTTOM
                horizontalMargin = 0f
                verticalMargin = 0f
                // Writing the changed params back through the attributes setter is what makes the
                // window apply them.
                it.attributes = this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvNoviceTask = view.findViewById(R.id.rvNoviceTask)
        tvPrompt = view.findViewById(R.id.tvPrompt)
        tvPrompt2 = view.findViewById(R.id.tvPrompt2)
        ivPrompt2Icon = view.findViewById(R.id.ivPrompt2Icon)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)

        val imgClose = view.findViewById<View>(R.id.imgClose)
        imgClose.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.apply {
                    dismiss()
                }
            }
        })

        initRecycler()

        // Retry from the state layout runs the same load as the first open.
        stateFrameLayout?.resetOnRetryListener {
            loadData()
        }

        loadData()

    }

    private fun loadData() {
        // Nothing is requested while detached; the result comes back later through
        // onRequestSuccess or onRequestFail.
        context?.let {
            stateFrameLayout?.setState(1)
            NoviceTaskData.getNoviceTask(it, this)
        }
    }

    private fun initRecycler() {
        rvNoviceTask?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    /**
     * Built on first use in initRecycler, so the same adapter gets both the full list from setData
     * and the single-item updates from refreshItemStatus.
     */
    private val mAdapter: NoviceTaskAdapter by lazy {
        NoviceTaskAdapter().apply {
            setOnItemChildClickListener(object : NoviceTaskAdapter.OnItemChildClickListener {
                override fun onRewardClick(link: String) {
                    activity?.apply {
                        // A finishing activity is skipped, so no web page is opened from it.
                        if (!isFinishing) {
                            WebIntent.Builder(this).setData(link).build().show()
                        }
                    }
                }

                override fun onReceiveClick(position: Int, taskId: Int, notFinished: Boolean, link: String?) {
                    context?.apply {
                        if (notFinished) {
                            onNoviceTaskNotFinish(link)
                        } else {
                            stateFrameLayout?.setState(1)
                            // Inside context?.apply, `this` is the Context, so the dialog itself
                            // is named as the listener.
                            NoviceTaskData.receiveReward(this, taskId, this@NoviceTaskDialog)
                        }
                    }
                }

            })
        }
    }

    override fun onRequestSuccess(data: NoviceTaskResponse) {
        stateFrameLayout?.setState(3)

        tvPrompt?.text = data.tipText

        // The second prompt line and its icon are shown together only when the response allows it,
        // and both are hidden otherwise.
        if (data.showSongquizTitle()) {
            tvPrompt2?.text = data.sproutText
            tvPrompt2?.visibility = View.VISIBLE
            ivPrompt2Icon?.visibility = View.VISIBLE
        } else {
            tvPrompt2?.visibility = View.GONE
            ivPrompt2Icon?.visibility = View.GONE
        }

        mAdapter.setData(data.tasks)
    }

    override fun onReceiveSuccess(taskId: Int) {
        context?.apply {
            ToastUtils.showText(resources.getString(R.string.guess_song_novice_task_receive_reward))
            rewardReceived = true

            stateFrameLayout?.setState(3)

            // Only the item with this taskId is refreshed; the list is not reloaded.
            mAdapter.refreshItemStatus(taskId)
        }
    }

    override fun onRequestFail(errNo: Int, errMsg: String) {
        // When a list is already shown, for example after a failed reward request, the content
        // stays visible and no toast appears; only an empty list switches to state 2 with retry.
        if (mAdapter.itemCount > 0) {
            stateFrameLayout?.setState(3)
        } else {
            stateFrameLayout?.setState(2)
            if (errMsg.isNotBlank()) {
                ToastUtils.showText(errMsg)
            }
        }

    }

    /**
     * 任务未完成
     */
    internal fun onNoviceTaskNotFinish(link: String?) {
        // Both the activity check and checkRun must pass before the guide opens and the dialog
        // closes; otherwise the tap does nothing.
        val activity = provideActivity() ?: return
        if (!checkRun(activity)) return

        goPlayGuide(link)
        dismiss()
    }

    /**
     * 跳玩法攻略
     */
    private fun goPlayGuide(link: String?) {
        val activity = provideActivity() ?: return
        if (!checkRun(activity)) return

        // A null link opens nothing, but onNoviceTaskNotFinish still dismisses the dialog
        // afterwards.
        link?.apply {
            WebIntent.Builder(activity).setData(this).build().show()
        }
    }

    override fun provideTag(): String = TAG

    override fun providePriority(): Int = 200

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun dismiss() {
        super.dismiss()
        // The listener runs after super.dismiss() with the current reward flag.
        dismissListener?.onDismiss(rewardReceived)
    }

    /**
     * Back key and outside touches close the dialog without calling dismiss, so the listener runs here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissListener?.onDismiss(rewardReceived)
    }

    fun interface IOnDismissListener {
        fun onDismiss(rewardReceived: Boolean)
    }

    companion object {
        private const val TAG = "NoviceTaskDialog"

        @JvmStatic
        @JvmOverloads
        fun show(activity: FragmentActivity?, dismissListener: IOnDismissListener? = null) {
            // A null or finishing activity means no dialog is built.
            if (activity == null || activity.isFinishing) return
            val dialog = NoviceTaskDialog().also {
                it.dismissListener = dismissListener
                it.setDependentActivity(activity)
            }
            DialogHint.make(dialog).show()

        }
    }

}
