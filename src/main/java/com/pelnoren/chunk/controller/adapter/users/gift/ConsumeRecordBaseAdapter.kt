/*
 * Gives record adapters a two-type scheme: normal rows whose layout and holder come from the
 * subclass, and a tip footer wherever isFooterItem says so. The footer holder copies
 * footViewHolderTextStringID when it is created, so subclasses set that id before any holder
 * exists, as in an init block.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.party.R

abstract class ConsumeRecordBaseAdapter<T> : BaseMoreAdapter<T>() {
    protected abstract fun isFooterItem(position: Int): Boolean
    
    var footViewHolderTextStringID = 0
    
    /**
     * viewType 一般
     */
    private var itemViewTypeNormal = 0
    
    /**
     * viewType 尾部
     */
    private val itemViewTypeFoot = 1
    abstract fun deleteData(position: Int, strId: String)
    /**
     * These defaults return true and 0 unless a subclass overrides them.
     */
    open fun isEmpty(): Boolean {
        return true
    }

    open fun getLastOffsetTime(): Long {
        return 0L
    }

    /**
     * Any type other than the normal one builds a footer holder.
     */
    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewTypeNormal) {
            onCreateNormalViewHolder(view)
        } else {
            val footViewHolder = ConsumeRecordFootViewHolder(view)
            footViewHolder.textId = footViewHolderTextStringID
            footViewHolder
        }
    }
    
    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == itemViewTypeNormal) {
            provideNormalLayout()
        } else {
            R.layout.commen_consume_record_last_14_day
        }
    }
    
    /**
     * Binds through ConsumeRecordBaseViewHolder with getItem(position) rather than itemData; other
     * holders are skipped.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: T?) {
        if (holder is ConsumeRecordBaseViewHolder) {
            holder.onBindUI(position, getItem(position))
        }
    }

    override fun getNorItemType(position: Int): Int {
        return if (isFooterItem(position)) {
            itemViewTypeFoot
        } else {
            itemViewTypeNormal
        }
    }
    
    protected abstract fun provideNormalLayout(): Int
    
    protected abstract fun onCreateNormalViewHolder(itemView: View): ConsumeRecordBaseViewHolder
}
