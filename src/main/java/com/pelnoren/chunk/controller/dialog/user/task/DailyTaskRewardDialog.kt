package com.pelnoren.chunk.controller.dialog.user.task

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.adapter.users.task.TaskRewardConfigAdapter
import com.pelnoren.chunk.model.user.tasks.TaskRewardConfigInfo
import com.pelnoren.party.R

/**
 * Shows the rewards just received for a daily task or a vitality box.
 */
class DailyTaskRewardDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var rewards: List<TaskRewardConfigInfo>? = null

    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity?, rewards: List<TaskRewardConfigInfo>?) =
            DailyTaskRewardDialog().apply {
                setDependentActivity(activity)
                this.rewards = rewards
            }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.dialog_daily_task_reward, container, false)

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        findViewById<RecyclerView>(R.id.dailyTaskRewardDialog_rv_rewards)?.let {
            val count = rewards?.size ?: 0
            it.layoutManager = GridLayoutManager(it.context, count.coerceIn(1, 3))
            it.adapter = TaskRewardConfigAdapter(TaskRewardConfigAdapter.TYPE_DIALOG, rewards)
        }
        findViewById<View>(R.id.dailyTaskRewardDialog_tv_confirm)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard

    override fun providePriority(): Int = 200

    override fun provideTag(): String = "DailyTaskRewardDialog"
}
