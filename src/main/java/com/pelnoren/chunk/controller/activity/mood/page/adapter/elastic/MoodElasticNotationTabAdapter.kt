/*
 * Feeds a strip of category tabs and tracks one selected index. Both setCloseScript and
 * onPageSelected record the old count and rebind through notify, so the holders can restyle the
 * selected tab. Tab clicks go through one shared listener, which reads the position each holder
 * stores under tag_0 and passes it to callback.onItemClick.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticScriptTabCallback
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.party.R

class MoodElasticNotationTabAdapter(var c: Context, var callback: MoodElasticScriptTabCallback) : BaseRecyclerViewAdapter<MoodElasticNotationTabAdapterHolder>() {
    private val mCategories = ArrayList<NotationCategoryEntity>()
    private var mSelectedPosition = 0
    /**
     * Both text sizes are read from resources once and passed to every holder, so binding does no
     * resource lookups.
     */
    private var fontLargerPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_larger)
    private var fontNormalPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_normal)
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                val tag = getTag(R.id.tag_0)
                // A tag that is not an Int is ignored and no callback fires.
                if (tag is Int) {
                    callback.onItemClick(tag)
                }
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodElasticNotationTabAdapterHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_mood_elastic_script_tabs, parent, false)
        return MoodElasticNotationTabAdapterHolder(inflate, mOnBaseClickListener, fontLargerPixelSize, fontNormalPixelSize)
    }

    override fun getItemCount(): Int {
        return mCategories.size
    }

    override fun onBindViewHolder(holder: MoodElasticNotationTabAdapterHolder, position: Int) {
        holder.onBind(mCategories[position],position,mSelectedPosition)
    }

    /**
     * A null list clears every tab. mSelectedPosition is kept, so if it is past the new size no
     * tab is shown as selected.
     */
    fun setCloseScript(scripts: List<NotationCategoryEntity>?) {
        val itemCount = itemCount
        mCategories.clear()
        scripts?.run {
            mCategories.addAll(this)
        }
        notify(itemCount)
    }

    /**
     * Any index is stored as given, and an index outside 0 until itemCount leaves every tab in the
     * normal style.
     */
    fun onPageSelected(position: Int) {
        val itemCount = itemCount
        mSelectedPosition =position
        notify(itemCount)
    }

}
