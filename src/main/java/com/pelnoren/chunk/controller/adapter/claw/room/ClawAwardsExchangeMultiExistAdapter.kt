/*
 * Lists award check results by name, with a status label that is visible only for entries whose
 * isHad() is true. setData replaces the whole content. It keeps a private list, copied from the
 * caller's list on first use and then cleared and refilled in place.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.model.claw.award.AwardCheckResultEntity
import com.pelnoren.party.R

class ClawAwardsExchangeMultiExistAdapter : RecyclerView.Adapter<ClawAwardsExchangeMultiExistAdapter.ViewHolder>() {
    private var layoutInflater: LayoutInflater? = null
    private var listData: ArrayList<AwardCheckResultEntity?>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Created once from the first parent's context and reused for later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext())
        }
        return ViewHolder(layoutInflater!!.inflate(R.layout.item_claw_awards_exchange_single_exist, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(listData?.get(position))
    }

    override fun getItemCount(): Int {
        return if (listData == null) 0 else listData!!.size
    }

    /**
     * Removes all old rows and then inserts all new ones; for example, going from 3 to 5 items
     * sends remove(0, 3) and then insert(0, 5). A null input clears the list and sends only the
     * removal. An empty input sends no insert because the new count is 0.
     */
    fun setData(listData: List<AwardCheckResultEntity?>?) {
        val count = itemCount
        if (this.listData != null) {
            this.listData!!.clear()
        }
        if (count > 0) {
            notifyItemRangeRemoved(0, count)
        }
        if (listData != null) {
            if (this.listData == null) {
                this.listData = ArrayList(listData)
            } else {
                this.listData!!.addAll(listData)
            }
            val newCount = itemCount
            if (newCount > 0) {
                notifyItemRangeInserted(0, newCount)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemClawAwardsExchangeMultiExistAdapterTvName: TextView
        private val itemClawAwardsExchangeMultiExistAdapterTvStatus: TextView

        init {
            itemClawAwardsExchangeMultiExistAdapterTvName = itemView.findViewById<TextView>(R.id.itemClawAwardsExchangeMultiExistAdapter_tvName)
            itemClawAwardsExchangeMultiExistAdapterTvStatus = itemView.findViewById<TextView>(R.id.itemClawAwardsExchangeMultiExistAdapter_tvStatus)
        }

        fun bindData(resultEntity: AwardCheckResultEntity?) {
            itemClawAwardsExchangeMultiExistAdapterTvName.setText(resultEntity?.name)
            // INVISIBLE rather than GONE keeps the label's space in the layout. A null result
            // hides the label.
            itemClawAwardsExchangeMultiExistAdapterTvStatus.setVisibility(if (resultEntity != null && resultEntity.isHad()) View.VISIBLE else View.INVISIBLE)
        }
    }
}
