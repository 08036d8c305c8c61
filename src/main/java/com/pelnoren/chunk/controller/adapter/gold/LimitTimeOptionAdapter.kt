/*
 * Lists a product's validity options as fixed-width radio buttons and keeps one of them selected
 * by index. Each button carries its position and EffectivenessInfo in view tags. One shared check
 * listener reads those tags when a button becomes checked, updates selectIndex and reports the
 * choice. The selectIndex setter then calls notify so every bound button re-reads its checked
 * state.
 */
package com.pelnoren.chunk.controller.adapter.gold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo
import com.pelnoren.party.R

class LimitTimeOptionAdapter(private val itemWidth: Int, private val effectivenessInfo: List<EffectivenessInfo>, private val itemCheckChangedListener: OnItemCheckChangedListener) : BaseRecyclerViewAdapter<LimitTimeOptionAdapter.ViewHolder>() {

    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener

    init {
        // It reacts only when a button becomes checked at a position other than the current one,
        // so rebinding the selected button does not report it again.
        checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView != null) {
                val position = buttonView.getTag(R.id.tag_0) as Int
                if (selectIndex != position) {
                    selectIndex = position
                    itemCheckChangedListener.onItemCheckChanged(
                        selectIndex,
                        buttonView.getTag(R.id.tag_1) as EffectivenessInfo?
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(itemWidth, LayoutInflater.from(parent.context).inflate(R.layout.limit_time_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(position, effectivenessInfo[position], checkedChangeListener)
    }

    override fun getItemCount(): Int {
        return effectivenessInfo.size
    }

    inner class ViewHolder constructor(itemWidth: Int, view: View) : RecyclerView.ViewHolder(view) {
        private val radioButton: RadioButton

        init {
            radioButton = view as RadioButton
            // Every option gets the same width, passed in by the caller.
            radioButton.layoutParams.width = itemWidth
        }

        fun bindData(position: Int, effectivenessInfo: EffectivenessInfo?, checkedChangeListener: CompoundButton.OnCheckedChangeListener) {
            // The tags are set before isChecked because a recycled button still holds the shared
            // listener, which would otherwise read the old position when the change fires.
            radioButton.setTag(R.id.tag_0, position)
            radioButton.setTag(R.id.tag_1, effectivenessInfo)
            radioButton.isChecked = position == selectIndex
            radioButton.setOnCheckedChangeListener(checkedChangeListener)
            effectivenessInfo?.run {
                // A positive duration, e.g. 3, serves as both the plural quantity and the format
                // argument; zero or less shows the forever text.
                if (duration > 0) {
                    radioButton.text = radioButton.resources.getQuantityString(R.plurals.limit_time_day, duration, duration)
                } else {
                    radioButton.setText(R.string.limit_time_forever)
                }
            }
        }
    }


    interface OnItemCheckChangedListener {
        fun onItemCheckChanged(index: Int, effectivenessInfo: EffectivenessInfo?)
    }

    /**
     * It starts at 0, so the first option is checked on first bind without any callback.
     */
    var selectIndex = 0
        set(value) {
            field = value
            notify(itemCount)
        }
}
