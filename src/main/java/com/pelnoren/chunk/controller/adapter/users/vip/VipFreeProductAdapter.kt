/*
 * Shows free VIP products as rows with a day count and a free quantity, and keeps at most one
 * product selected. setData selects the first entry. A tap on a row clears the current selection,
 * selects the tapped item, redraws the changed rows and then reports the item to the listener set
 * through setVipFreeProductListener. Selection lives in each entity's isSelected flag, which
 * getSelectItem reads back and bindData turns into a row background. Each row's content view
 * carries its adapter position as a tag, so the shared click listener can find its item.
 */
package com.pelnoren.chunk.controller.adapter.users.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.user.shop.VipFreeProductEntity
import com.pelnoren.party.R

class VipFreeProductAdapter : RecyclerView.Adapter<VipFreeProductAdapter.ViewHolder>() {

    private var listener: IVipFreeProductListener? = null
    private val list: MutableList<VipFreeProductEntity> = mutableListOf()

    fun setData(list: List<VipFreeProductEntity>) {
        this.list.clear()
        this.list.addAll(list)
        // Selection is written into the first entity itself; an empty list selects nothing.
        this.list.firstOrNull()?.isSelected = true
        notifyItemRangeChanged(0, list.size)
    }

    fun clearSelect() {
        // Only the first selected entry is cleared and redrawn; a list with no selection is left
        // unchanged.
        list.withIndex().firstOrNull { it.value.isSelected }?.let {
            it.value.isSelected = false
            notifyItemChanged(it.index)
        }
    }

    fun getSelectItem() : VipFreeProductEntity? = list.firstOrNull { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_vip_gift_order, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    private fun getItem(position: Int): VipFreeProductEntity? {
        return list.getOrNull(position)
    }

    private val onItemClick = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val position = v?.tag
            // A tag that is not an Int is ignored, and a position past the end of the list returns
            // with no change.
            if (position is Int) {
                val item = getItem(position) ?: return
                clearSelect()
                item.isSelected = true
                notifyItemChanged(position)
                // The listener is told only after the new selection is set, so getSelectItem
                // already returns this item.
                listener?.onVipFreeProductClick(item)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val content: View = view.findViewById(R.id.item_content_view)
        private val tvSymbol: BaseTextView = view.findViewById(R.id.symbol)
        private val tvName: BaseTextView = view.findViewById(R.id.name)
        private val tvPrice: BaseTextView = view.findViewById(R.id.price)
        private val tvFreeCount: BaseTextView = view.findViewById(R.id.tvFreeCount)

        init {
            content.setOnClickListener(onItemClick)
        }

        fun bindData(entity: VipFreeProductEntity?) {
            entity ?: return
            tvSymbol.visibility = View.GONE
            tvPrice.visibility = View.GONE
            tvFreeCount.visibility = View.VISIBLE
            // entity.day both picks the plural form and fills in the number, so 1 and 3 can take
            // different wordings.
            tvName.text = tvName.context.resources.getQuantityString(R.plurals.remain_days, entity.day, entity.day)
            tvFreeCount.text = tvFreeCount.context.getString(R.string.vip_gift_free_product_num, entity.num)
            content.setBackgroundResource(if (entity.isSelected) R.drawable.shape_soild_faefe6_stroke_f1caab_2_radius_15 else R.drawable.shape_soild_white_stroke_f1caab_2_radius_15)
            // The position is stored on every bind, so a recycled row reports its current place
            // when tapped.
            content.tag = bindingAdapterPosition
        }

    }

    fun setVipFreeProductListener(listener: IVipFreeProductListener?) {
        this.listener = listener
    }

    interface IVipFreeProductListener {
        fun onVipFreeProductClick(entity: VipFreeProductEntity)
    }

}
