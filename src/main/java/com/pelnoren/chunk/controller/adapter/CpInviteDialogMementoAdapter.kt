/*
 * Lists memento items for an invite dialog and tracks one selected index, which starts at 0 and
 * returns to 0 whenever setData replaces the list. Each holder stores its item and position as
 * view tags in bind, and the shared clickListener reads them back. The listener then moves the
 * selection, reports the chosen item through ISelectListener and clears the item's new flag.
 * Selection changes redraw only the old and new rows through notifyItemChanged.
 */
package com.pelnoren.chunk.controller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.model.cp.MementoForInvite
import com.pelnoren.party.R

class CpInviteDialogMementoAdapter(context: Context, private val mSelectListener: ISelectListener) : RecyclerView.Adapter<CpInviteDialogMementoAdapter.MementoViewHolder>() {
    private var selectIndex = 0
    private val inflater: LayoutInflater
    private val dp10: Int
    private val optionImg: DisplayImageOptions
    private val data = mutableListOf<MementoForInvite>()
    /**
     * Works from the tags set in bind, so a view without them is ignored. Picking a different row
     * rebinds the old row to hide its highlight and the new row to show it; for example, selecting
     * 3 while 0 is selected notifies 0 and then 3. Clicking the selected row again skips onSelect
     * but still clears isNew.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                val data = it.tag
                if (data is MementoForInvite) {
                    val pos = it.getTag(R.id.tag_1)
                    if (pos is Int) {
                        if (selectIndex != pos) {
                            notifyItemChanged(selectIndex)
                            selectIndex = pos
                            mSelectListener.onSelect(data)
                            notifyItemChanged(selectIndex)
                        }
                        data.isNew = false
                        // Rebinding the selected row again hides its new badge now that isNew is
                        // false.
                        notifyItemChanged(selectIndex)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MementoViewHolder {
        return MementoViewHolder(inflater.inflate(R.layout.cp_invite_memento_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: MementoViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(mementoList: MutableList<MementoForInvite>?) {
        data.clear()
        mementoList?.let {
            data.addAll(it)
        }
        // The first row becomes selected after each reload, without a call to onSelect.
        selectIndex = 0
        notifyDataSetChanged()
    }

    inner class MementoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val selectBg: View = view.findViewById(R.id.selectBg)
        private val mementoIcon: ImageView = view.findViewById(R.id.mementoIcon)
        private val mementoNameTv: TextView = view.findViewById(R.id.mementoNameTv)
        private val buyHintIcon: ImageView = view.findViewById(R.id.buyHintIcon)
        private val buyHintLayer: View = view.findViewById(R.id.buyHintLayer)
        private val itemNew: View = view.findViewById(R.id.itemNew)

        init {
            view.setOnClickListener(clickListener)
            ViewHelper.setViewOutline(mementoIcon, dp10, 0)
            ViewHelper.setViewOutline(buyHintLayer, dp10, 0)
        }

        fun bind(info: MementoForInvite, position: Int) {
            itemView.tag = info
            itemView.setTag(R.id.tag_1, position)
            selectBg.visibility = if (position == selectIndex) View.VISIBLE else View.GONE
            mementoIcon.setBackgroundColor(info.backgroundColor)
            // Clears the previous item's image before the load starts, so a recycled row does not
            // show it.
            mementoIcon.setImageResource(0)
            itemNew.visibility = if (info.isNew) View.VISIBLE else View.GONE
            ImageLoader.ins().displayImage<ImageView>(info.sliceImage, mementoIcon, optionImg)
            mementoNameTv.text = info.name ?: ""
            // The buy hint icon and layer appear only for items that are not owned.
            if (info.hasOwned()) {
                buyHintIcon.visibility = View.GONE
                buyHintLayer.visibility = View.GONE
            } else {
                buyHintIcon.visibility = View.VISIBLE
                buyHintLayer.visibility = View.VISIBLE
            }
        }
    }

    interface ISelectListener {
        fun onSelect(mementoInfo: MementoForInvite)
    }

    init {
        inflater = LayoutInflater.from(context)
        dp10 = DipPxConversion.dip2px(10f)
        optionImg = LoadImageUtils.getBuilder().build()
    }
}
