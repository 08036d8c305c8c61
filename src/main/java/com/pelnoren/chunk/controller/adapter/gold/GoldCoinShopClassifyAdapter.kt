/*
 * Shows gold coin shop categories, keeping the selection in each entity's isSelected flag rather
 * than in an adapter index. setData copies the given entities into the adapter's own list, and
 * bindData styles each row by its flag. A row tap reads the index from the view tag, moves the
 * flag with setSelectPosition, then hands the entity to the listener. Selected rows show the
 * highlight background with bold 13 sp white text; other rows hide it and use 12 sp normal text in
 * white_70.
 */
package com.pelnoren.chunk.controller.adapter.gold

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinClassifyEntity
import com.pelnoren.party.R

import java.util.ArrayList

class GoldCoinShopClassifyAdapter : BaseRecyclerViewAdapter<GoldCoinShopClassifyAdapter.ViewHolder>() {

    /**
     * Only the list belongs to the adapter. The entities are shared with the caller, so changes to
     * isSelected show on the caller's objects.
     */
    private val data: MutableList<GoldCoinClassifyEntity> = ArrayList()

    fun setData(list: List<GoldCoinClassifyEntity>?) {
        val itemCount = this.itemCount
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notify(itemCount)
    }

    /**
     * Unflags the first selected entity and flags the one at position, rebinding both rows.
     * Example: with row 2 selected, setSelectPosition(5) unflags 2 and flags 5. A position out of
     * range, such as -1 from cancelSelect, only clears the selection.
     */
    fun setSelectPosition(position: Int) {
        // 只取消第一个已选中的项
        data.withIndex().firstOrNull { it.value.isSelected }?.let {
            it.value.isSelected = false
            notifyItemChanged(it.index)
        }
        data.getOrNull(position)?.let {
            it.isSelected = true
            notifyItemChanged(position)
        }
    }

    fun cancelSelect() {
        setSelectPosition(-1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gold_coin_classify, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    private fun getItem(position: Int): GoldCoinClassifyEntity? {
        return data.getOrNull(position)
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val vSelectedBg = view.findViewById<View>(R.id.vSelectedBg)
        private val ivClassify = view.findViewById<ImageView>(R.id.ivClassify)
        private val tvClassifyName = view.findViewById<BaseTextView>(R.id.tvClassifyName)

        init {
            view.setOnClickListener(clickListener)
        }

        fun bindData(entity: GoldCoinClassifyEntity?) {
            entity?.let {
                tvClassifyName.text = LangManager.instance().findValidText(entity.name)
                ImageLoader.ins().displayImage(entity.icon, ivClassify)
                if (entity.isSelected) {
                    vSelectedBg.visibility = View.VISIBLE
                    tvClassifyName.textSize = 13f
                    tvClassifyName.setTextColor(ContextCompat.getColor(tvClassifyName.context, R.color.white))
                    tvClassifyName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    vSelectedBg.visibility = View.GONE
                    tvClassifyName.textSize = 12f
                    tvClassifyName.setTextColor(ContextCompat.getColor(tvClassifyName.context, R.color.white_70))
                    tvClassifyName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                // This is RecyclerView.NO_POSITION when the holder is not bound to this adapter. A
                // tap on such a row only clears the selection and calls no listener.
                view.tag = bindingAdapterPosition
            }
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(entity: GoldCoinClassifyEntity)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Handles a tap on any view id and ignores a tag that is not an Int. The entity passed to the
     * listener already has isSelected set.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (v.id) {
                    else -> {
                        val position = it.tag as? Int
                        position?.let {
                            setSelectPosition(position)
                            val item = getItem(position)
                            if (item != null) {
                                onItemClickListener?.onItemClick(item)
                            }
                        }
                    }
                }
            }
        }
    }

}
