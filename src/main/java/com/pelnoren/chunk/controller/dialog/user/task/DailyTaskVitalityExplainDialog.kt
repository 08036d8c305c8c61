package com.pelnoren.chunk.controller.dialog.user.task

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.users.task.TaskRewardConfigAdapter
import com.pelnoren.chunk.model.user.tasks.TaskBoxInfo
import com.pelnoren.party.R

/**
 * Explains the vitality boxes of the daily tasks: for each box the vitality it needs and the
 * rewards it holds.
 */
class DailyTaskVitalityExplainDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var boxes: List<TaskBoxInfo>? = null

    companion object {
        fun make(activity: FragmentActivity?, boxes: List<TaskBoxInfo>?) =
            DailyTaskVitalityExplainDialog().apply {
                setDependentActivity(activity)
                this.boxes = boxes
            }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.dialog_daily_task_vitality_explain, container, false)

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        findViewById<RecyclerView>(R.id.dailyTaskVitalityExplainDialog_rv_boxes)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = BoxAdapter(boxes.orEmpty())
        }
        findViewById<View>(R.id.dailyTaskVitalityExplainDialog_tv_confirm)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard

    override fun providePriority(): Int = 200

    override fun provideTag(): String = "DailyTaskVitalityExplainDialog"

    private class BoxAdapter(private val boxes: List<TaskBoxInfo>) : BaseRecyclerViewAdapter<BoxViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder =
            BoxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_daily_task_vitality_explain, parent, false))

        override fun getItemCount(): Int = boxes.size

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            holder.bind(boxes[position])
        }
    }

    private class BoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val vitalityExplainItem_tv_energy: TextView? = itemView.findViewById(R.id.vitalityExplainItem_tv_energy)
        private val rewardAdapter = TaskRewardConfigAdapter(TaskRewardConfigAdapter.TYPE_LIST, null)

        init {
            itemView.findViewById<RecyclerView?>(R.id.vitalityExplainItem_rv_rewards)?.let {
                it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = rewardAdapter
            }
        }

        fun bind(box: TaskBoxInfo) {
            vitalityExplainItem_tv_energy?.text = itemView.resources.getString(R.string.daily_task_vitality_value, box.energy)
            rewardAdapter.setData(box.awards)
        }
    }
}
